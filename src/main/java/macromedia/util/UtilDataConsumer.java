package macromedia.util;

/**
 * A sink of bytes, one link of the chain that writes a request to the
 * server (packetizing, buffering, socket).
 */
public interface UtilDataConsumer
{
	/**
	 * Writes one byte at the current position.
	 */
	public void putByte(byte b) throws UtilException;

	/**
	 * Returns the current write position.
	 */
	public int getPosition() throws UtilException;

	/**
	 * Moves the write position; a value past the end moves it to the end.
	 */
	public void setPosition(int position) throws UtilException;

	/**
	 * Sends what has been written.
	 */
	public void send() throws UtilException;
}
