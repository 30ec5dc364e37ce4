package macromedia.util;

/**
 * Helpers for byte arrays.
 */
public class UtilByteArray
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Returns a new array of a size with every byte set to a value.
	 */
	public static byte[] allocate(int size, int fill)
	{
		byte[] b = new byte[size];
		fill(b, fill);
		return b;
	}

	/**
	 * Returns a new array holding the bytes of a followed by those of b.
	 */
	public static byte[] concatenate(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Sets every byte of an array to a value.
	 */
	public static void fill(byte[] b, int value)
	{
		// Only the low 8 bits of value are kept: 256 fills with 0 and -1 with 0xFF.
		java.util.Arrays.fill(b, (byte) value);
	}

	/**
	 * Reverses the order of the bytes of an array in place.
	 */
	public static void reverse(byte[] b)
	{
		// Swaps from both ends inward; the middle byte of an odd length stays put, and an empty
		// array is left as is.
		for (int i = 0, j = b.length - 1; i < j; i++, j--)
		{
			byte t = b[i];
			b[i] = b[j];
			b[j] = t;
		}
	}
}
