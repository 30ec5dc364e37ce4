/*
 * Declares Oracle-specific message numbers 7001 through 7010 as named public constants, in a
 * subclass of the base message class.
 */
package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseLocalMessages;

public class OracleLocalMessages extends BaseLocalMessages {
    private static String footprint="$Revision:   3.4.1.0  $";

    /**
     * The codes run consecutively from 7001 with no gaps, so each number appears only once here.
     */
    public static final int CANNOT_CLOSE_SOCKET=7001;
	public static final int NET8_PROTOCOL_ERROR=7002;
	public static final int NET8_PWDENCRYPTION_ERROR=7003;
	public static final int OPERATION_CANCELLED=7004;
	public static final int WRN_FRACTIONAL_TRUNCATION=7005;
	public static final int ERR_MAX_ONE_LONGTYPE_PARAM=7006;
	public static final int ERR_PROCEDURECALLPARSINGFAILURE=7007;
	public static final int ERR_BFILE_IS_READONLY=7008;
	public static final int ERR_TIL_NOT_SUPPORTED=7009;
	public static final int ERR_LONGPARAM_IN_COMPLEX_SQL=7010;
}
