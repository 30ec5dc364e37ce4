package macromedia.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The bottom link of a request chain: writes bytes to a socket.
 *
 * <p>Bytes are collected in a stream buffer and go out on send.  The position
 * is the number of bytes written since the last send; bytes handed to the
 * socket cannot be rewritten, so the position can only be moved to the end.
 * An I/O error is raised as a UtilException with reason 1018 (connection lost).
 */
public class UtilSocketDataConsumer implements UtilDataConsumer
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private Socket socket;

	private OutputStream outputStream;

	private int numBytesSinceSend;

	/**
	 * Constructs a consumer that writes to the given socket.
	 *
	 * @param socket the connected socket
	 */
	public UtilSocketDataConsumer(Socket socket)
	{
		// The socket's stream is not fetched here but on the first write or send, so a consumer
		// for an unusable socket fails only then.
		this.socket = socket;
		this.numBytesSinceSend = 0;
	}

	/**
	 * Writes one byte.
	 */
	public void putByte(byte b) throws UtilException
	{
		try
		{
			// The write usually only fills the 8192-byte buffer; a full buffer may reach the
			// socket before send is called.
			getOutputStream().write(b);
		}
		catch (IOException e)
		{
			throw new UtilException(UtilException.CONNECTION_LOST);
		}
		// Counted only after a successful write, so a failed byte leaves the position unchanged.
		numBytesSinceSend++;
	}

	/**
	 * Returns the number of bytes written since the last send.
	 */
	public int getPosition() throws UtilException
	{
		return numBytesSinceSend;
	}

	/**
	 * Accepts only a position at or past the end, which leaves the position
	 * at the end.
	 *
	 * @exception UtilException reason 1002 for a position before the end
	 */
	public void setPosition(int position) throws UtilException
	{
		// A position past the end is accepted and changes nothing; the count moves only with
		// writes and send.
		if (position < numBytesSinceSend)
			throw new UtilException(UtilException.BAD_LENGTH);
	}

	/**
	 * Sends the bytes written since the last send.
	 */
	public void send() throws UtilException
	{
		try
		{
			getOutputStream().flush();
		}
		catch (IOException e)
		{
			throw new UtilException(UtilException.CONNECTION_LOST);
		}
		// Reset only after the flush succeeds; when it fails the count still includes the unsent
		// bytes.
		numBytesSinceSend = 0;
	}

	private OutputStream getOutputStream() throws IOException
	{
		if (outputStream == null)
			outputStream = new BufferedOutputStream(socket.getOutputStream(), 8192);
		return outputStream;
	}
}
