package macromedia.util;

/**
 * Reads ahead over a depacketizer and, on request, takes the whole rest of
 * the current message into memory.
 *
 * <p>Normally it reads up to a packet's payload at a time.  bufferAllData
 * reads the rest of the message into memory, so that the socket is free for
 * another request while this message is still being read; the bytes are then
 * served from memory.  At the end of the message the reason 1001 from the
 * depacketizer passes through.
 *
 * <p>The reply buffer size limits, in bytes, how much of a message
 * bufferAllData may hold; 0 or less means no limit.
 */
public class UtilIntelligentBufferingDataProvider implements UtilDataProvider
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * This is the normal buffer size. A buffer grown by bufferAllData shrinks back to it.
	 */
	private static final int READ_AHEAD_SIZE = 8192;

	private UtilDataProvider dataProvider;

	private int replyBufferSize;

	private byte[] buffer;

	/** The next unread byte in buffer. */
	private int position;

	/** The number of valid bytes in buffer. */
	private int count;

	/**
	 * Constructs a provider over the given depacketizer.
	 *
	 * @param dataProvider the provider to read from
	 * @param replyBufferSize the most bytes bufferAllData may hold; 0 or less for no limit
	 */
	public UtilIntelligentBufferingDataProvider(UtilDataProvider dataProvider, int replyBufferSize)
	{
		this.dataProvider = dataProvider;
		this.replyBufferSize = replyBufferSize;
		this.buffer = new byte[READ_AHEAD_SIZE];
		this.position = 0;
		this.count = 0;
	}

	/**
	 * Reads the rest of the current message into memory.
	 *
	 * @return true when the whole rest is held; false when it is larger than
	 *         the reply buffer size (the bytes read so far are still served)
	 */
	public boolean bufferAllData() throws UtilException
	{
		try
		{
			while (true)
			{
				// The buffer is full, so it is either compacted or grown before the next read.
				if (count == buffer.length)
				{
					int unread = count - position;

					// The limit applies to unread bytes. On false, those bytes stay buffered and
					// are still served.
					if (replyBufferSize > 0 && unread >= replyBufferSize)
						return false;

					byte[] target = buffer;
					// The buffer grows only when more than half is unread; otherwise compacting
					// frees at least half. With 8192 bytes: position 5000 compacts 3192 bytes,
					// while position 1000 (7192 unread) copies into 16384.
					if (unread * 2 > buffer.length)
						target = new byte[buffer.length * 2];
					System.arraycopy(buffer, position, target, 0, unread);
					buffer = target;
					position = 0;
					count = unread;
				}
				// Leaves the loop only by an exception. Reason 1001 from the depacketizer is the
				// normal end.
				count += dataProvider.getArrayOfBytes(buffer, count, buffer.length - count);
			}
		}
		catch (UtilException e)
		{
			// Any reason other than the end of the message passes to the caller.
			if (e.getReason() != UtilException.NO_MORE_DATA)
				throw e;
		}

		return true;
	}

	/**
	 * Reads one byte.
	 */
	public byte getByte() throws UtilException
	{
		// fill throws 1001 at the end of the message.
		if (position >= count)
			fill();
		return buffer[position++];
	}

	/**
	 * Reads len bytes, or fewer when the message ends after at least one, and
	 * returns the count read.
	 *
	 * @exception UtilException reason 1001 when the message has no more data
	 */
	public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
	{
		int done = 0;

		while (done < len)
		{
			if (position >= count)
			{
				try
				{
					fill();
				}
				catch (UtilException e)
				{
					// The message ended after some bytes, so those bytes are returned as a short
					// count. With no bytes read, 1001 passes through.
					if (done > 0 && e.getReason() == UtilException.NO_MORE_DATA)
						return done;
					throw e;
				}
			}

			int n = Math.min(count - position, len - done);
			System.arraycopy(buffer, position, b, off + done, n);
			position += n;
			done += n;
		}

		return done;
	}

	/**
	 * Drops what is held and starts reading a new message.
	 */
	public void receive() throws UtilException
	{
		reset();
		dataProvider.receive();
	}

	/**
	 * Drops what is held and the unread rest of the message.
	 */
	public void empty() throws UtilException
	{
		reset();
		dataProvider.empty();
	}

	private void reset()
	{
		position = 0;
		count = 0;
		// Drops a buffer grown by bufferAllData, so the next message starts at 8192 bytes.
		if (buffer.length > READ_AHEAD_SIZE)
			buffer = new byte[READ_AHEAD_SIZE];
	}

	private void fill() throws UtilException
	{
		// fill runs only once every held byte is read, so shrinking here loses no data.
		if (buffer.length > READ_AHEAD_SIZE)
			buffer = new byte[READ_AHEAD_SIZE];
		position = 0;
		count = 0;
		// The depacketizer returns 0 for a packet without payload. The loop repeats until bytes
		// arrive or 1001 is thrown.
		while (count == 0)
			count = dataProvider.getArrayOfBytes(buffer, 0, buffer.length);
	}
}
