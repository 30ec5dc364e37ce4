package macromedia.util;

/**
 * The base of the providers that strip a protocol's packet headers from a
 * reply and hand out the payload of one message.
 *
 * <p>A subclass reads a packet header in signalStartOfPacket, which the base
 * calls whenever a byte is needed and no byte of the current packet has been
 * read yet (numBytesReadFromCurrentPacket is 0).  The subclass sets the packet
 * size with setPacketSize (counting the header if it counts the header bytes
 * as read) and sets numBytesReadFromCurrentPacket to the header bytes it
 * consumed.  When the packet is used up the base calls signalEndOfPacket; a
 * subclass sets noMoreDataToRead there when the message ends.  Reading once
 * noMoreDataToRead is set raises a UtilException with reason 1001.
 *
 * <p>No message is open until receive is called.
 */
public abstract class UtilDepacketizingDataProvider implements UtilDataProvider
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The provider the packets are read from. */
	protected UtilDataProvider dataProvider;

	/** The size of the current packet, as set by the subclass. */
	protected int packetSize;

	/** The bytes of the current packet read so far; 0 before its header is read. */
	protected int numBytesReadFromCurrentPacket;

	/** True when the current message has no more data. */
	protected boolean noMoreDataToRead;

	private byte[] singleByte = new byte[1];

	/**
	 * Constructs a depacketizer over the given provider.
	 *
	 * @param dataProvider the provider the packets are read from
	 */
	public UtilDepacketizingDataProvider(UtilDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
		this.packetSize = 0;
		this.numBytesReadFromCurrentPacket = 0;
		// Starts as true, so a read before receive raises reason 1001.
		this.noMoreDataToRead = true;
	}

	/**
	 * Reads the header at the start of a packet.
	 */
	protected abstract void signalStartOfPacket() throws UtilException;

	/**
	 * Called when the current packet is used up; the next byte read starts a
	 * new packet.  It does not end the message.
	 */
	protected void signalEndOfPacket() throws UtilException
	{
		numBytesReadFromCurrentPacket = 0;
	}

	/**
	 * Sets the size of the current packet.
	 *
	 * @param packetSize the packet size
	 */
	protected void setPacketSize(int packetSize)
	{
		this.packetSize = packetSize;
	}

	/**
	 * Returns the number of bytes of the current packet read so far.
	 */
	public int getNumBytesReadFromCurrentPacket()
	{
		return numBytesReadFromCurrentPacket;
	}

	/**
	 * Reads one byte of the message.
	 */
	public byte getByte() throws UtilException
	{
		// A call returns 0 only when a packet had no payload and was ended. The loop stops once a
		// byte arrives, or once the subclass ends the message and the next call throws 1001.
		while (getArrayOfBytes(singleByte, 0, 1) == 0)
		{
			// An empty packet was ended; go on with the next one.
		}
		return singleByte[0];
	}

	/**
	 * Reads up to len bytes from the current packet, starting the packet if
	 * needed and ending it when it is used up, and returns the count read.
	 *
	 * @exception UtilException reason 1001 when the message has no more data
	 */
	public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
	{
		// This test comes before the end-of-message test, so a zero-length read never throws, even
		// after the message ends.
		if (len <= 0)
			return 0;
		if (noMoreDataToRead)
			throw new UtilException(UtilException.NO_MORE_DATA);

		// The subclass counts its header here. For example, packetSize 512 with an 8-byte header
		// leaves 504 payload bytes.
		if (numBytesReadFromCurrentPacket == 0)
			signalStartOfPacket();

		int count = 0;
		int left = packetSize - numBytesReadFromCurrentPacket;

		if (left > 0)
		{
			// Never asks past the packet end, so the next header is not taken as payload.
			count = dataProvider.getArrayOfBytes(b, off, Math.min(len, left));
			numBytesReadFromCurrentPacket += count;
		}

		// The packet ends as soon as its last byte is read, not on the next call. A packet with no
		// payload ends in this same call with count 0.
		if (numBytesReadFromCurrentPacket >= packetSize)
			signalEndOfPacket();

		return count;
	}

	/**
	 * Starts reading a new message.
	 */
	public void receive() throws UtilException
	{
		noMoreDataToRead = false;
		// The first read of the new message starts by reading a header.
		numBytesReadFromCurrentPacket = 0;
		dataProvider.receive();
	}

	/**
	 * Reads and drops the rest of the current message.
	 */
	public void empty() throws UtilException
	{
		if (noMoreDataToRead)
			return;

		byte[] discard = new byte[512];

		// Ends only when a subclass sets noMoreDataToRead in signalEndOfPacket.
		while (!noMoreDataToRead)
			getArrayOfBytes(discard, 0, discard.length);
	}
}
