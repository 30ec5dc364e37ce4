/*
 * Declares the SQL Server driver's numeric error codes as public constants, numbered 7001 to 7015,
 * in a class that extends BaseLocalMessages.
 */
package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseLocalMessages;

/**
 * Contains translation resources for the SQL Server driver.
 */
public class SQLServerLocalMessages extends BaseLocalMessages
{

	// Attributes
	private static String footprint = "$Revision:   3.8.1.0  $";

	// Error codes.
	public static final int ERROR_ON_DISCONNECT = 7001;
	/**
	 * The codes run in steps of one from 7001, with no gaps or repeats, so each number names just
	 * one error.
	 */
	public static final int ERROR_DURING_LOGON_ATTEMPT = 7002;
	public static final int UNHANDLED_TOKEN_TYPE = 7003;
	public static final int UNEXPECTED_TOKEN_TYPE = 7004;
	public static final int UNHANDLED_DATA_TYPE = 7005;
	public static final int UDT_NOT_SUPPORTED = 7006;
	public static final int UNSPECIFIED_DBMS_ERROR = 7007;
	public static final int FRACTIONAL_SECOND_TRUNCATION = 7008;
	public static final int JTA_NOT_SUPPORTED_IN_DIRECT = 7009;
	public static final int UNEXPECTED_LCID = 7010;
	public static final int ERROR_FETCH_DB_METADATA = 7011;
	public static final int INVALID_YEAR = 7012;
	public static final int INVALID_DECIMAL = 7013;
	public static final int INVALID_OR_INACTIVE_INSTANCE = 7014;
	/**
	 * 7015 is the highest code in use, so the next free number here is 7016.
	 */
	public static final int UNEXPECTED_SORTID = 7015;

}
