package macromedia.util;

/**
 * A source of bytes, one link of the chain that reads a reply from the
 * server (socket, buffering, depacketizing, ...).
 */
public interface UtilDataProvider
{
	/**
	 * Reads one byte.
	 */
	public byte getByte() throws UtilException;

	/**
	 * Reads up to len bytes into b at off and returns the count read.
	 */
	public int getArrayOfBytes(byte[] b, int off, int len) throws UtilException;

	/**
	 * Starts reading a new reply.
	 */
	public void receive() throws UtilException;

	/**
	 * Drops the unread rest of the current reply.
	 */
	public void empty() throws UtilException;
}
