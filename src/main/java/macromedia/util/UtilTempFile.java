package macromedia.util;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files for data that does not fit in memory.
 */
public class UtilTempFile
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Creates an empty temporary file that is deleted when the virtual
	 * machine exits, unless the caller deletes it first.
	 *
	 * @param prefix the start of the file's name
	 */
	public static File createTempFile(String prefix) throws IOException
	{
		// The prefix must have at least three characters, or File.createTempFile throws
		// IllegalArgumentException.
		File file = File.createTempFile(prefix, ".tmp");
		file.deleteOnExit();
		return file;
	}
}
