package macromedia.util;

/**
 * Conversions of raw data to text.
 */
public class UtilDataConversions
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns a byte as two hexadecimal digits.
	 */
	public static String byteToHex(byte b)
	{
		// Masking drops the sign bits, so byte -1 gives "FF"; digits are upper case.
		return new String(new char[] {HEX_DIGITS[(b >> 4) & 0x0f], HEX_DIGITS[b & 0x0f]});
	}
}
