package macromedia.util;

/**
 * A way of finding a pattern of bytes in data.  An implementation holds no
 * state between calls, so one instance may be reused.
 */
public interface UtilSearchStrategy
{
	/**
	 * Returns the index of the first occurrence of pattern in data at or
	 * after startOffset, or -1.
	 */
	public int find(byte[] data, byte[] pattern, int startOffset) throws UtilException;
}
