package macromedia.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.DriverManager;

/**
 * Holds a whole request in memory until it is sent, so that fields already
 * written (lengths, status bytes) can be rewritten in place.
 *
 * <p>Writing at a position below the end overwrites; setPosition clamps to
 * the end, so Integer.MAX_VALUE moves back to the end.  send passes every
 * byte up to the furthest one written to the consumer below, calls its send
 * and starts over with an empty buffer.
 */
public class UtilBufferedDataConsumer implements UtilDataConsumer
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private static final int INITIAL_BUFFER_SIZE = 8192;

	private UtilDataConsumer dataConsumer;

	private byte[] buffer;

	/** Where the next byte is written. */
	private int position;

	/** One past the furthest byte written. */
	private int end;

	/** When true, each request sent is dumped in hex to the DriverManager log writer. */
	private boolean debugInfo;

	/**
	 * Constructs a buffer over the given consumer.
	 *
	 * @param dataConsumer the consumer the buffer is sent to
	 */
	public UtilBufferedDataConsumer(UtilDataConsumer dataConsumer)
	{
		this.dataConsumer = dataConsumer;
		this.buffer = new byte[INITIAL_BUFFER_SIZE];
		this.position = 0;
		this.end = 0;
		this.debugInfo = false;
	}

	/**
	 * Writes one byte at the current position.
	 */
	public void putByte(byte b) throws UtilException
	{
		// Grows by doubling, 8192 to 16384 and so on; copying up to end keeps every byte written,
		// since position never passes end.
		if (position == buffer.length)
		{
			byte[] larger = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, larger, 0, end);
			buffer = larger;
		}
		buffer[position++] = b;
		if (position > end)
			end = position;
	}

	/**
	 * Returns the current write position.
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * Moves the write position; a value past the end moves it to the end.
	 *
	 * @param position the new position
	 */
	public void setPosition(int position)
	{
		// Clamping keeps position at or below end, so bytes between them are overwritten and never
		// skipped over.
		this.position = (position > end) ? end : position;
	}

	/**
	 * Drops the bytes not sent yet.
	 */
	public void clearBuffer()
	{
		position = 0;
		end = 0;
	}

	/**
	 * Sends the buffered bytes through the consumer below.  The buffer is
	 * empty afterwards, even when sending fails.
	 */
	public void send() throws UtilException
	{
		if (debugInfo)
			dump();

		try
		{
			// Sends up to end, not position, so moving back to patch a length field does not
			// shorten the request.
			for (int i = 0; i < end; i++)
				dataConsumer.putByte(buffer[i]);
			dataConsumer.send();
		}
		finally
		{
			// Resetting in finally means a failed send drops this request instead of sending its
			// bytes ahead of the next one.
			position = 0;
			end = 0;
		}
	}

	/**
	 * Turns on a hex dump of each request sent, written to the DriverManager
	 * log writer when one is set.
	 */
	public void enableDebugInfo() throws IOException
	{
		debugInfo = true;
	}

	/**
	 * Turns the hex dump off.
	 */
	public void disableDebugInfo()
	{
		debugInfo = false;
	}

	private void dump()
	{
		PrintWriter log = DriverManager.getLogWriter();
		// With no log writer set, nothing is dumped even while debug info is on.
		if (log == null)
			return;

		StringBuffer line = new StringBuffer();
		for (int i = 0; i < end; i++)
		{
			// Sixteen bytes per line after an eight-digit hex offset, so the third line starts
			// with 00000020:.
			if (i % 16 == 0)
			{
				if (i > 0)
				{
					log.println(line);
					line.setLength(0);
				}
				String offset = Integer.toHexString(i);
				for (int pad = offset.length(); pad < 8; pad++)
					line.append('0');
				line.append(offset).append(':');
			}
			line.append(' ');
			// Masking drops the sign bits, so byte -91 prints as a5; forDigit gives lower-case
			// digits.
			line.append(Character.forDigit((buffer[i] >> 4) & 0x0f, 16));
			line.append(Character.forDigit(buffer[i] & 0x0f, 16));
		}
		if (line.length() > 0)
			log.println(line);
		log.flush();
	}
}
