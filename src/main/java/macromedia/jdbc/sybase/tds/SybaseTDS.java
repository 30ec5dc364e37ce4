package macromedia.jdbc.sybase.tds;

/**
 * The common root of the TDS 5.0 requests and parameters. The token and data type codes of the
 * protocol are written as literals where they are used, so this class holds no members.
 */
public abstract class SybaseTDS
{
	/**
	 * Revision marker of this file, kept as a string constant.
	 */
	private static String footprint = "$Revision:   3.0.0.0  $";
}
