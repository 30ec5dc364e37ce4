/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.sql.SQLException;

import org.h2.api.ErrorCode;

/**
 * An error as the Informix stand-in sends it (tests and tries only): the Informix sqlcode (the
 * vendor code), an ISAM code, the SQLSTATE and the message. {@link #of} gives the Informix error
 * of an H2 error: -206 table not found (42S02), -217 column not found (42S22), -268 unique
 * constraint (23000), -391 NULL into a NOT NULL column (23000), -691 and -692 referential
 * constraint (23000), -530 check constraint (23000), -201 syntax error (42000), -1202 division by
 * zero (22012), -310 table exists (42S01), -316 index exists, -319 index not found, -674 routine
 * not found, -1213 conversion error (22018), -1279 value too long (22001), -1226 value out of
 * range (22003), -329 database not found, -243 lock timeout and -143 deadlock (40001); any other
 * H2 error keeps its SQLSTATE with sqlcode -999.
 */
final class InformixError extends SQLException
{
    private static final long serialVersionUID = 1L;

    final int isam;

    InformixError(int sqlcode, int isam, String state, String message)
    {
        super(message, state, sqlcode);
        this.isam = isam;
    }

    InformixError(int sqlcode, String state, String message)
    {
        this(sqlcode, 0, state, message);
    }

    /** The Informix error of an H2 error (or the error itself if it is one already). */
    static InformixError of(SQLException e)
    {
        if (e instanceof InformixError) {
            return (InformixError) e;
        }
        // The message is H2's own text, cut before "; SQL statement:", so it never matches the
        // text Informix gives for the same sqlcode.
        String message = e.getMessage() == null ? e.toString() : e.getMessage();
        int cut = message.indexOf("; SQL statement:");
        if (cut > 0) {
            message = message.substring(0, cut);
        }
        switch (e.getErrorCode()) {
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
                return new InformixError(-206, -111, "42S02", message);
            case ErrorCode.COLUMN_NOT_FOUND_1:
                return new InformixError(-217, "42S22", message);
            case ErrorCode.DUPLICATE_KEY_1:
                return new InformixError(-268, -100, "23000", message);
            case ErrorCode.NULL_NOT_ALLOWED:
                return new InformixError(-391, "23000", message);
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
                return new InformixError(-691, -111, "23000", message);
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
                return new InformixError(-692, -111, "23000", message);
            case ErrorCode.CHECK_CONSTRAINT_VIOLATED_1:
                return new InformixError(-530, "23000", message);
            case ErrorCode.SYNTAX_ERROR_1:
            case ErrorCode.SYNTAX_ERROR_2:
                return new InformixError(-201, "42000", message);
            case ErrorCode.DIVISION_BY_ZERO_1:
                return new InformixError(-1202, "22012", message);
            case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
                return new InformixError(-310, "42S01", message);
            case ErrorCode.INDEX_ALREADY_EXISTS_1:
                return new InformixError(-316, "42S11", message);
            case ErrorCode.INDEX_NOT_FOUND_1:
                return new InformixError(-319, "42S12", message);
            case ErrorCode.FUNCTION_NOT_FOUND_1:
                return new InformixError(-674, "42000", message);
            case ErrorCode.DATA_CONVERSION_ERROR_1:
                return new InformixError(-1213, "22018", message);
            case ErrorCode.VALUE_TOO_LONG_2:
                return new InformixError(-1279, "22001", message);
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_1:
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_2:
                return new InformixError(-1226, "22003", message);
            case ErrorCode.SCHEMA_NOT_FOUND_1:
                return new InformixError(-329, -111, "IX000", message);
            case ErrorCode.LOCK_TIMEOUT_1:
                return new InformixError(-243, -154, "IX000", message);
            case ErrorCode.DEADLOCK_1:
                return new InformixError(-143, -143, "40001", message);
            default:
                String state = e.getSQLState() == null ? "IX000" : e.getSQLState();
                return new InformixError(-999, state, message);
        }
    }
}
