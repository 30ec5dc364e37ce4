package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The bottom link of a reply chain: reads bytes from a socket.
 *
 * <p>An I/O error, a read timeout or the end of the stream is raised as a
 * UtilException with reason 1018 (connection lost).  The socket has no notion
 * of replies, so receive and empty do nothing here.
 */
public class UtilSocketDataProvider implements UtilDataProvider
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private Socket socket;

	private InputStream inputStream;

	/**
	 * Constructs a provider that reads from the given socket.
	 *
	 * @param socket the connected socket
	 */
	public UtilSocketDataProvider(Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * Sets the read timeout of the socket in milliseconds; 0 waits forever.
	 *
	 * @param timeout the timeout in milliseconds
	 */
	public void setTimeoutValue(int timeout)
	{
		try
		{
			socket.setSoTimeout(timeout);
		}
		catch (SocketException e)
		{
			// A closed socket keeps its old timeout; the next read reports the failure.
		}
	}

	/**
	 * Reads one byte, waiting until it arrives.
	 */
	public byte getByte() throws UtilException
	{
		int value;

		try
		{
			// Blocks until a byte arrives or the timeout from setTimeoutValue ends the wait; a
			// timeout comes as an IOException and so becomes a lost connection.
			value = getInputStream().read();
		}
		catch (IOException e)
		{
			throw new UtilException(UtilException.CONNECTION_LOST);
		}
		// -1 means the server closed the stream; it is reported as a lost connection, never
		// returned as a byte.
		if (value < 0)
			throw new UtilException(UtilException.CONNECTION_LOST);

		return (byte) value;
	}

	/**
	 * Reads between 1 and len bytes, waiting until at least one arrives, and
	 * returns the count read.
	 */
	public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException
	{
		// Keeps a zero or negative length away from the stream, which would throw
		// IndexOutOfBoundsException for a negative one.
		if (len <= 0)
			return 0;

		int count;

		try
		{
			count = getInputStream().read(b, off, len);
		}
		catch (IOException e)
		{
			throw new UtilException(UtilException.CONNECTION_LOST);
		}
		// A short count is normal; a caller that needs exactly len bytes has to call again.
		if (count < 0)
			throw new UtilException(UtilException.CONNECTION_LOST);

		return count;
	}

	/**
	 * Does nothing: the socket does not know where replies begin.
	 */
	public void receive() throws UtilException
	{
	}

	/**
	 * Does nothing: the socket does not know where replies end.
	 */
	public void empty() throws UtilException
	{
	}

	private InputStream getInputStream() throws IOException
	{
		// Fetched once and reused for every later read.
		if (inputStream == null)
			inputStream = socket.getInputStream();
		return inputStream;
	}
}
