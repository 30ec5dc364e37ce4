package macromedia.util;

/**
 * Helpers for strings.
 */
public class UtilStringFunctions
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Fills a template: each occurrence of the delimiter values[0] is
	 * replaced in turn by values[1], values[2], ... and the result is
	 * appended to out.  A delimiter with no value left stays as it is.
	 *
	 * @param template the text holding the delimiters
	 * @param values the delimiter, then the values in order
	 * @param out where the result is appended
	 * @param quoteValues unused; the values are put in as they are
	 */
	public static void replaceStringDelimiters(String template, String[] values,
		StringBuffer out, boolean quoteValues)
	{
		String delimiter = values[0];
		int next = 1;
		int from = 0;
		int at;

		// Stops when either the delimiters or the values run out; e.g. template "a?b?c?" with
		// values {"?", "1", "2"} gives "a1b2c?".
		while ((at = template.indexOf(delimiter, from)) != -1 && next < values.length)
		{
			out.append(template, from, at);
			out.append(values[next++]);
			from = at + delimiter.length();
		}
		out.append(template.substring(from));
	}

	/**
	 * Returns the index of the first occurrence of a word in a string,
	 * regardless of case, or -1.
	 */
	public static int searchStringCi(String s, String word)
	{
		// Negative when word is longer than s, so the loop never runs and -1 is returned; an empty
		// word matches at 0.
		int last = s.length() - word.length();
		for (int i = 0; i <= last; i++)
		{
			if (s.regionMatches(true, i, word, 0, word.length()))
				return i;
		}
		return -1;
	}
}
