/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.sql.SQLException;

import org.h2.api.ErrorCode;

/**
 * An error of the Oracle stand-in (tests and tries only) as it goes to the driver: an ORA number
 * (the vendor code, from which the driver takes the SQLSTATE) and its text, "ORA-nnnnn: ...".
 * {@link #of(SQLException)} maps H2's errors: table or view missing 942, column or function
 * missing 904, object exists 955, unique key 1, NULL into NOT NULL 1400, parent key missing 2291,
 * child rows exist 2292, division by zero 1476, syntax 900, invalid number 1722, value too large
 * 1401, numeric overflow 1438, too few values 947, variable not bound 1008, cancelled 1013, lock
 * timeout 54, deadlock 60, bad date 1861; any other becomes ORA-20000 with H2's message.
 */
final class OracleError extends SQLException
{
    private static final long serialVersionUID = 1L;

    OracleError(int code, String message)
    {
        super(message, null, code);
    }

    /** The ORA error for an H2 error (an OracleError stays as it is). */
    static OracleError of(SQLException e)
    {
        if (e instanceof OracleError) {
            return (OracleError) e;
        }
        String detail = e.getMessage() == null ? "" : e.getMessage();
        int cut = detail.indexOf("; SQL statement:");
        if (cut >= 0) {
            detail = detail.substring(0, cut);
        }
        detail = detail.trim();
        switch (e.getErrorCode()) {
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
            case ErrorCode.SCHEMA_NOT_FOUND_1:
                return new OracleError(942, "ORA-00942: table or view does not exist (" + detail + ")");
            case ErrorCode.COLUMN_NOT_FOUND_1:
            case ErrorCode.FUNCTION_NOT_FOUND_1:
            case ErrorCode.FUNCTION_ALIAS_NOT_FOUND_1:
                return new OracleError(904, "ORA-00904: invalid identifier (" + detail + ")");
            case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
            case ErrorCode.INDEX_ALREADY_EXISTS_1:
            case ErrorCode.VIEW_ALREADY_EXISTS_1:
            case ErrorCode.SEQUENCE_ALREADY_EXISTS_1:
            case ErrorCode.CONSTRAINT_ALREADY_EXISTS_1:
            case ErrorCode.FUNCTION_ALIAS_ALREADY_EXISTS_1:
                return new OracleError(955, "ORA-00955: name is already used by an existing object (" + detail + ")");
            case ErrorCode.DUPLICATE_KEY_1:
                return new OracleError(1, "ORA-00001: unique constraint violated (" + detail + ")");
            case ErrorCode.NULL_NOT_ALLOWED:
                return new OracleError(1400, "ORA-01400: cannot insert NULL (" + detail + ")");
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
                return new OracleError(2291, "ORA-02291: integrity constraint violated - parent key not found (" + detail + ")");
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
                return new OracleError(2292, "ORA-02292: integrity constraint violated - child record found (" + detail + ")");
            case ErrorCode.DIVISION_BY_ZERO_1:
                return new OracleError(1476, "ORA-01476: divisor is equal to zero");
            case ErrorCode.SYNTAX_ERROR_1:
            case ErrorCode.SYNTAX_ERROR_2:
                return new OracleError(900, "ORA-00900: invalid SQL statement (" + detail + ")");
            case ErrorCode.DATA_CONVERSION_ERROR_1:
                return new OracleError(1722, "ORA-01722: invalid number (" + detail + ")");
            case ErrorCode.VALUE_TOO_LONG_2:
                return new OracleError(1401, "ORA-01401: inserted value too large for column (" + detail + ")");
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_1:
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_2:
                return new OracleError(1438, "ORA-01438: value larger than specified precision allowed for this column");
            // H2 uses this code for too many values as well as too few, so both become ORA-00947
            // here, where Oracle reports too many as ORA-00913.
            case ErrorCode.COLUMN_COUNT_DOES_NOT_MATCH:
                return new OracleError(947, "ORA-00947: not enough values (" + detail + ")");
            case ErrorCode.PARAMETER_NOT_SET_1:
                return new OracleError(1008, "ORA-01008: not all variables bound (" + detail + ")");
            case ErrorCode.STATEMENT_WAS_CANCELED:
                return new OracleError(1013, "ORA-01013: user requested cancel of current operation");
            case ErrorCode.LOCK_TIMEOUT_1:
                return new OracleError(54, "ORA-00054: resource busy (" + detail + ")");
            case ErrorCode.DEADLOCK_1:
                return new OracleError(60, "ORA-00060: deadlock detected while waiting for resource");
            case ErrorCode.INVALID_DATETIME_CONSTANT_2:
                return new OracleError(1861, "ORA-01861: literal does not match format string (" + detail + ")");
            default:
                return new OracleError(20000, "ORA-20000: " + detail);
        }
    }
}
