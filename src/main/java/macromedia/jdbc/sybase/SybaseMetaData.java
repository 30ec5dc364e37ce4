/*
 * Plain field holder describing one parameter's type; SybaseImplStatement reads sqlType, typeName,
 * isSigned, precision and scale when building prepared-statement parameter info.
 */
package macromedia.jdbc.sybase;

public class SybaseMetaData
{
	private static String footprint = "$Revision:   3.3.1.0  $";

	public long statusFlags;
	public short nativeType;
	public int userType;
	public int displaySize;
	public int precision;
	public int scale;
	public boolean isSigned;
	public int isSearchable;
	public boolean isCaseSensitive;
	public boolean isCurrency;
	public int sqlType;
	public String typeName;
	public String tableNameForLongType = null;
}
