/*
 * Package-private interface requiring one close method that may throw IOException.
 */
package macromedia.jdbc.base;

import java.io.IOException;

interface BaseLongData
{
	/**
	 * Interface fields are implicitly public static final constants.
	 */
	String footprint = "$Revision:   3.0.2.0  $";
	void close() throws IOException;
}
