package macromedia.util;

import java.io.PrintWriter;

/**
 * Debugging support: assertions that report and go on, and the writer that
 * a driver or connection sends its debugging output to.
 */
public class UtilDebug
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Where failed assertions are reported; null reports nothing.
	 */
	private static PrintWriter assertWriter = null;

	/**
	 * Constructs a debugging object that writes nowhere until a writer is set.
	 */
	public UtilDebug()
	{
	}

	/**
	 * Sets the writer that receives the debugging output.
	 */
	public void setPrintWriter(PrintWriter printWriter)
	{
		// assertWriter is static, so setting it on any instance redirects assertion output for
		// every caller.
		assertWriter = printWriter;
	}

	/**
	 * Checks a condition that should always hold.  A failed check is reported
	 * to the debugging writer, and the caller goes on.
	 *
	 * @param message what the failure means
	 * @param condition the condition that should hold
	 */
	public static void assert_(String message, boolean condition)
	{
		// With no writer set, a failed check is silent, and it never throws.
		if (!condition && assertWriter != null)
		{
			assertWriter.println("Assertion failed: " + message);
			assertWriter.flush();
		}
	}
}
