package macromedia.util;

/**
 * Finds a pattern by trying each position in turn; best for very short
 * patterns.
 */
public class UtilBruteForceSearchStrategy implements UtilSearchStrategy
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Returns the index of the first occurrence of pattern in data at or
	 * after startOffset, or -1.
	 */
	public int find(byte[] data, byte[] pattern, int startOffset)
	{
		// A pattern longer than data makes last negative, so the loop never runs and -1 is
		// returned; an empty pattern matches at the start offset.
		int last = data.length - pattern.length;
		for (int i = Math.max(startOffset, 0); i <= last; i++)
		{
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}
}
