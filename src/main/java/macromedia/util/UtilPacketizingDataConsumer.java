package macromedia.util;

/**
 * The base of the consumers that split a request into protocol packets.
 *
 * <p>A packet is opened on the first byte written to it: the base calls
 * signalStartOfPacket, where a subclass writes its header with writeInt8 and
 * writeInt16 and adds the header length to numBytesInCurrentPacket.  A full
 * packet is closed only when another byte follows it, with
 * signalEndOfPacket(false); send closes the open packet with
 * signalEndOfPacket(true), so the last packet of a message is always marked
 * as the last even when it is exactly full.
 */
public abstract class UtilPacketizingDataConsumer implements UtilDataConsumer
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The consumer the packets are written to. */
	protected UtilDataConsumer dataConsumerObject;

	/** The size of a full packet, header included. */
	protected int packetSize;

	/** The bytes in the open packet, header included; 0 when no packet is open. */
	protected int numBytesInCurrentPacket;

	/** The packets closed since the last send. */
	protected int numPacketsCreatedSinceSend;

	/**
	 * Constructs a packetizer over the given consumer.
	 *
	 * @param dataConsumer the consumer the packets are written to
	 * @param packetSize the size of a full packet, header included
	 */
	public UtilPacketizingDataConsumer(UtilDataConsumer dataConsumer, int packetSize)
	{
		this.dataConsumerObject = dataConsumer;
		this.packetSize = packetSize;
		this.numBytesInCurrentPacket = 0;
		this.numPacketsCreatedSinceSend = 0;
	}

	/**
	 * Writes the header of a new packet.
	 */
	protected abstract void signalStartOfPacket() throws UtilException;

	/**
	 * Completes the header of the open packet before it is closed.
	 *
	 * @param lastPacket true for the last packet of the message
	 */
	public abstract void signalEndOfPacket(boolean lastPacket) throws UtilException;

	/**
	 * Sets the size of a full packet, header included.
	 *
	 * @param packetSize the packet size
	 */
	public void setPacketSize(int packetSize)
	{
		this.packetSize = packetSize;
	}

	/**
	 * Writes one byte straight to the consumer below, not counted in the packet.
	 *
	 * @param value the byte in the low 8 bits
	 */
	protected void writeInt8(int value) throws UtilException
	{
		// Header bytes bypass numBytesInCurrentPacket; the subclass adds the header length itself.
		dataConsumerObject.putByte((byte) value);
	}

	/**
	 * Writes two bytes big-endian straight to the consumer below, not counted
	 * in the packet.
	 *
	 * @param value the value in the low 16 bits
	 */
	protected void writeInt16(int value) throws UtilException
	{
		// High byte first. For example, 0x1234 is written as 0x12 then 0x34.
		dataConsumerObject.putByte((byte) (value >> 8));
		dataConsumerObject.putByte((byte) value);
	}

	/**
	 * Writes one byte of the message, opening and closing packets as needed.
	 */
	public void putByte(byte b) throws UtilException
	{
		// The first byte of a message, or the first after a packet was closed, opens a packet and
		// its header.
		if (numBytesInCurrentPacket == 0)
		{
			signalStartOfPacket();
		}
		else if (numBytesInCurrentPacket >= packetSize)
		{
			signalEndOfPacket(false);
			numPacketsCreatedSinceSend++;
			// Reset before signalStartOfPacket, so the header length the subclass adds counts from
			// 0.
			numBytesInCurrentPacket = 0;
			signalStartOfPacket();
		}

		dataConsumerObject.putByte(b);
		numBytesInCurrentPacket++;
	}

	/**
	 * Returns the position of the consumer below.
	 */
	public int getPosition() throws UtilException
	{
		return dataConsumerObject.getPosition();
	}

	/**
	 * Moves the position of the consumer below.
	 */
	public void setPosition(int position) throws UtilException
	{
		dataConsumerObject.setPosition(position);
	}

	/**
	 * Closes the open packet as the last one and sends the message.
	 */
	public void send() throws UtilException
	{
		try
		{
			// With nothing written, no packet is closed and only the consumer below is sent.
			if (numBytesInCurrentPacket > 0)
				signalEndOfPacket(true);

			dataConsumerObject.send();
		}
		finally
		{
			// Runs even when sending fails, so the next message starts with no open packet and no
			// packet count.
			numBytesInCurrentPacket = 0;
			numPacketsCreatedSinceSend = 0;
		}
	}
}
