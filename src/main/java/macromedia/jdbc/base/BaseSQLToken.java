/*
 * Plain holder pairing a token's text with its numeric type code.
 */
package macromedia.jdbc.base;

public class BaseSQLToken
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    public String value;
    public int type;
}
