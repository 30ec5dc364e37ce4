package macromedia.util;

/**
 * Serves a whole reply from memory.
 *
 * <p>Over another provider, receive reads the complete reply from it (up to
 * the end-of-data reason 1001) into memory, so that the reply can be read at
 * any pace, measured and backed up in.  Over a plain byte array, the caller
 * fills the array and calls resetByteArray.  Reading past the valid bytes
 * raises a UtilException with reason 1001.
 */
public class UtilByteArrayDataProvider implements UtilDataProvider
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private static final int INITIAL_REPLY_SIZE = 32768;

	/** The provider replies are read from, or null. */
	private UtilDataProvider dataProvider;

	/** The bytes being served. */
	private byte[] data;

	/** The number of valid bytes in data. */
	private int numValidBytes;

	/** The next byte to read. */
	private int readPosition;

	/**
	 * Constructs a provider over a byte array that the caller fills.
	 *
	 * @param data the array; all of it is valid until resetByteArray is called
	 */
	public UtilByteArrayDataProvider(byte[] data)
	{
		this.dataProvider = null;
		this.data = data;
		this.numValidBytes = data.length;
		this.readPosition = 0;
	}

	/**
	 * Constructs a provider that reads each reply whole from another provider.
	 *
	 * @param dataProvider the provider replies are read from
	 */
	public UtilByteArrayDataProvider(UtilDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
		this.data = new byte[0];
		this.numValidBytes = 0;
		this.readPosition = 0;
	}

	/**
	 * Constructs a provider that first serves, from its start, a reply saved
	 * in a temp buffer whose first validBytes bytes are valid, and reads later
	 * replies from another provider.
	 *
	 * @param dataProvider the provider later replies are read from
	 * @param savedReply the saved reply
	 * @param validBytes the number of valid bytes in the saved reply
	 * @exception UtilException if the temp buffer cannot be read
	 */
	public UtilByteArrayDataProvider(UtilDataProvider dataProvider, UtilPagedTempBuffer savedReply, int validBytes)
		throws UtilException
	{
		this.dataProvider = dataProvider;

		int size = (int) savedReply.getSize();
		this.data = new byte[size];

		int done = 0;
		while (done < size)
		{
			int n = savedReply.read(done, data, done, size - done);
			// A read giving no bytes would otherwise loop forever, so it is reported as a bad
			// length.
			if (n <= 0)
				throw new UtilException(UtilException.BAD_LENGTH);
			done += n;
		}

		// Capped at the copied size, so reads never index past the array when validBytes is
		// larger.
		this.numValidBytes = Math.min(validBytes, size);
		this.readPosition = 0;
	}

	/**
	 * Returns the read position within the reply.
	 */
	public long getReadPosition()
	{
		return readPosition;
	}

	/**
	 * Returns true when the whole reply has been read.
	 */
	public boolean atEndOfReply()
	{
		return readPosition >= numValidBytes;
	}

	/**
	 * Returns the number of bytes of the reply not read yet.
	 */
	public long getNumBytesLeftInCurrentReply()
	{
		return numValidBytes - readPosition;
	}

	/**
	 * Moves the read position back by numBytes.
	 *
	 * @param numBytes the number of bytes to read again
	 */
	public void backup(int numBytes)
	{
		readPosition -= numBytes;
	}

	/**
	 * Restarts reading at the start of the array, with numValidBytes valid
	 * bytes in it.
	 *
	 * @param numValidBytes the number of valid bytes
	 */
	public void resetByteArray(int numValidBytes)
	{
		this.numValidBytes = numValidBytes;
		this.readPosition = 0;
	}

	/**
	 * Reads one byte.
	 *
	 * @exception UtilException reason 1001 at the end of the reply
	 */
	public byte getByte() throws UtilException
	{
		if (readPosition >= numValidBytes)
			throw new UtilException(UtilException.NO_MORE_DATA);
		return data[readPosition++];
	}

	/**
	 * Reads up to len bytes and returns the count read.
	 *
	 * @exception UtilException reason 1001 at the end of the reply
	 */
	public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
	{
		// Checked before the end test, so a zero length returns 0 without raising 1001 at the end
		// of the reply.
		if (len <= 0)
			return 0;
		if (readPosition >= numValidBytes)
			throw new UtilException(UtilException.NO_MORE_DATA);

		int n = Math.min(len, numValidBytes - readPosition);
		System.arraycopy(data, readPosition, b, off, n);
		readPosition += n;
		return n;
	}

	/**
	 * Reads the next reply whole from the provider below.  Over a plain array
	 * there is no next reply and nothing changes.
	 */
	public void receive() throws UtilException
	{
		// Over a plain array, the caller refills it and calls resetByteArray instead.
		if (dataProvider == null)
			return;

		// Reset before reading, so a failed receive leaves an empty reply rather than the previous
		// one.
		readPosition = 0;
		numValidBytes = 0;
		dataProvider.receive();

		// Allocated on the first reply only; later replies reuse the array at the largest size it
		// has reached.
		if (data.length == 0)
			data = new byte[INITIAL_REPLY_SIZE];

		int count = 0;
		try
		{
			while (true)
			{
				// Doubles when full, 32768 to 65536 and so on, keeping the count bytes already
				// read.
				if (count == data.length)
				{
					byte[] larger = new byte[data.length * 2];
					System.arraycopy(data, 0, larger, 0, count);
					data = larger;
				}
				// The loop ends only by an exception: reason 1001 marks the end of the reply, and
				// any other reason leaves numValidBytes at 0.
				count += dataProvider.getArrayOfBytes(data, count, data.length - count);
			}
		}
		catch (UtilException e)
		{
			if (e.getReason() != UtilException.NO_MORE_DATA)
				throw e;
		}

		numValidBytes = count;
	}

	/**
	 * Drops the unread rest of the reply and lets the provider below drop
	 * whatever it still holds of it.
	 */
	public void empty() throws UtilException
	{
		// Moving to the end makes atEndOfReply true, and later reads raise 1001 until the next
		// receive or resetByteArray.
		readPosition = numValidBytes;

		if (dataProvider != null)
			dataProvider.empty();
	}
}
