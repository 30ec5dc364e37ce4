package macromedia.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that discards everything written to it.
 */
public class UtilDummyPrintWriter extends PrintWriter
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Constructs a writer that discards its output.
	 */
	public UtilDummyPrintWriter()
	{
		// Writer.nullWriter needs Java 11 or later and discards every write.
		super(Writer.nullWriter());
	}
}
