/*
 * Adds operation codes 0 through 8 for escape parse nodes, covering table and correlation names,
 * the three outer-join kinds, search conditions and table references.
 */
package macromedia.jdbc.base;

public class BaseEscapeParseInfoTreeNode extends BaseParseInfoTreeNode { 

	private static String footprint = "$Revision:   3.0.2.0  $";

	public static int EMPTY_OP = 0;
	public static int TABLE_NAME_OP = 1;
	public static int CORRELATION_NAME_OP = 2;
	public static int O_CORRELATION_NAME_OP = 3;
	public static int LEFT_OUTER_JOIN_OP = 4;
	public static int RIGHT_OUTER_JOIN_OP = 5;
	public static int FULL_OUTER_JOIN_OP = 6;
	public static int SEARCH_CONDITION_OP = 7;
	public static int TABLE_REFERENCE_OP = 8;
		
}
