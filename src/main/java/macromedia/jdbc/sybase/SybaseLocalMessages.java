/*
 * Declares the Sybase-specific driver message codes as public int constants in a subclass of
 * BaseLocalMessages, numbered consecutively from 7001 to 7018.
 */
package macromedia.jdbc.sybase;

import macromedia.jdbc.base.BaseLocalMessages;

public class SybaseLocalMessages extends BaseLocalMessages
{
	private static String footprint = "$Revision:   3.6.1.0  $";

	/**
	 * Each constant holds a distinct code, so a new message should take the next free number after
	 * 7018 to avoid clashing with these.
	 */
	public static final int ERROR_ON_DISCONNECT = 7001;
	public static final int UNEXPECTED_TOKEN_TYPE = 7002;
	public static final int ERROR_DURING_LOGON_ATTEMPT = 7003;
	public static final int PARAMETER_TOO_LONG = 7004;
	public static final int PARAMETER_NUMERIC_OVERFLOW = 7005;
	public static final int NULL_BIT_COLUMN = 7006;
	public static final int FRACTIONAL_SECOND_TRUNCATION = 7007;
	public static final int NEGOTIATED_LOGIN_ERROR = 7008;
	public static final int UNHANDLED_TOKEN_TYPE = 7009;
	public static final int JTA_NOT_SUPPORTED_IN_DIRECT = 7010;
	public static final int DATE_NOT_REPRESENTABLE = 7011;
	public static final int UNEXPECTED_LOCALE_INFO = 7012;
	public static final int UNHANDLED_DATA_TYPE = 7013;
	public static final int UNHANDLED_OPTION_TYPE = 7014;
	public static final int INVALID_DATAFORMAT_FOR_OPTION = 7015;
	public static final int UNABLE_TO_LOGIN_TO_DBMS = 7016;
	public static final int COMPUTE_NOT_HANDLED = 7017;
	public static final int UNSUPPORTED_VERSION_OF_LOCATE_FUNCTION = 7018;
}
