package macromedia.util;

/**
 * Reads ahead from the provider below it into a buffer, so that the layers
 * above can ask for a few bytes at a time without a socket read for each.
 *
 * <p>getArrayOfBytes always returns the whole count asked for, waiting for
 * more input as needed.  The buffer does not know where replies end, so
 * receive and empty are passed down and the buffered bytes are kept.
 */
public class UtilBufferedDataProvider implements UtilDataProvider
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private UtilDataProvider dataProvider;

	private byte[] buffer;

	/** The next unread byte in buffer. */
	private int position;

	/** The number of valid bytes in buffer. */
	private int count;

	/**
	 * Constructs a provider with a buffer of the default size.
	 *
	 * @param dataProvider the provider to read from
	 */
	public UtilBufferedDataProvider(UtilDataProvider dataProvider)
	{
		this(dataProvider, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Constructs a provider with a buffer of the given size.
	 *
	 * @param dataProvider the provider to read from
	 * @param bufferSize the size of the buffer in bytes
	 */
	public UtilBufferedDataProvider(UtilDataProvider dataProvider, int bufferSize)
	{
		this.dataProvider = dataProvider;
		// A size of 0 or less falls back to 8192 bytes.
		this.buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE];
		this.position = 0;
		this.count = 0;
	}

	/**
	 * Returns true when no unread bytes are held in the buffer.
	 */
	public boolean isCacheEmpty()
	{
		return position >= count;
	}

	/**
	 * Reads one byte.
	 */
	public byte getByte() throws UtilException
	{
		// After fill, position is 0 and count is at least 1, so the index is in range.
		if (position >= count)
			fill();
		return buffer[position++];
	}

	/**
	 * Reads exactly len bytes into b at off and returns len.
	 */
	public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
	{
		int done = 0;

		while (done < len)
		{
			if (position >= count)
				fill();

			// n is at least 1 here, so each pass moves forward; a len of 0 or less reads nothing
			// and returns 0.
			int n = Math.min(count - position, len - done);
			System.arraycopy(buffer, position, b, off + done, n);
			position += n;
			done += n;
		}

		return done;
	}

	/**
	 * Passes the start of a new reply down; buffered bytes are kept.
	 */
	public void receive() throws UtilException
	{
		dataProvider.receive();
	}

	/**
	 * Passes the request down; buffered bytes are kept, because they may
	 * already belong to the next reply.
	 */
	public void empty() throws UtilException
	{
		dataProvider.empty();
	}

	private void fill() throws UtilException
	{
		position = 0;
		count = 0;
		// Repeats reads that return no bytes, so fill returns only with at least one unread byte
		// in the buffer.
		while (count == 0)
			count = dataProvider.getArrayOfBytes(buffer, 0, buffer.length);
	}
}
