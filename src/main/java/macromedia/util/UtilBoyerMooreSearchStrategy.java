package macromedia.util;

/**
 * Finds a pattern with the Boyer-Moore-Horspool rule: the pattern is
 * compared from its end, and a mismatch shifts it by the distance of the
 * byte under its last position from the pattern's end.
 */
public class UtilBoyerMooreSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Returns the index of the first occurrence of pattern in data at or
	 * after startOffset, or -1.
	 */
	public int find(byte[] data, byte[] pattern, int startOffset)
	{
		int m = pattern.length;
		// An empty pattern matches at startOffset, raised to 0 if negative. With data of length 5,
		// a start of 5 gives 5 and a start of 6 gives -1.
		if (m == 0)
			return startOffset <= data.length ? Math.max(startOffset, 0) : -1;

		int[] shift = new int[256];
		java.util.Arrays.fill(shift, m);
		// The last byte is left out so no shift is 0. Pattern {1,2,3,1,2} gives byte 1 a shift of
		// 1, byte 2 a shift of 3, byte 3 a shift of 2, and every other byte 5.
		for (int k = 0; k < m - 1; k++)
			shift[pattern[k] & 0xff] = m - 1 - k;

		// A negative start is read as 0.
		int i = Math.max(startOffset, 0);
		while (i <= data.length - m)
		{
			int j = m - 1;
			while (j >= 0 && data[i + j] == pattern[j])
				j--;
			if (j < 0)
				return i;
			// & 0xff turns the signed byte into an index from 0 to 255.
			i += shift[data[i + m - 1] & 0xff];
		}
		return -1;
	}
}
