package macromedia.jdbcspy;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * The spy logger of a data source: it writes a trace of the calls made
 * through the data source's objects.  The spyAttributes property sets where
 * it goes, as "log=System.out" (the default) or "log=(file)path".
 */
public class SpyLoggerForDataSource
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private PrintWriter out;

	/**
	 * Makes the logger that spyAttributes describes for a data source.
	 */
	public SpyLoggerForDataSource(Object dataSource, String spyAttributes)
	{
		// Attributes are separated by ';' and trimmed. Those without the "log=(file)" prefix are
		// skipped, and the last such attribute decides the file.
		StringTokenizer tokens = new StringTokenizer(spyAttributes, ";");
		while (tokens.hasMoreTokens()) {
			String attribute = tokens.nextToken().trim();
			if (attribute.startsWith("log=(file)")) {
				try {
					// substring(10) drops the ten characters of "log=(file)". The file is appended
					// to, and each line is flushed.
					out = new PrintWriter(new FileWriter(attribute.substring(10), true), true);
				}
				catch (IOException e) {
					// A file that cannot be opened sends the log to System.out.
					out = null;
				}
			}
		}
		if (out == null) {
			out = new PrintWriter(System.out, true);
		}
		println("spy logging for " + dataSource.getClass().getName());
	}

	/**
	 * Writes a line to the log.
	 */
	public void println(String text)
	{
		out.println(text);
	}
}
