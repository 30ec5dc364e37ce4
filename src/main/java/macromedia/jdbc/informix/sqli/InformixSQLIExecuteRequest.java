package macromedia.jdbc.informix.sqli;

import macromedia.jdbc.informix.InformixImplStatement;

/**
 * Request of a statement that returns no rows: executed at once, or prepared (an INSERT or UPDATE
 * is then described by its input parameters) and executed with parameters.
 */
public class InformixSQLIExecuteRequest extends InformixSQLIRequest
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // MAIN METHODS

    public InformixSQLIExecuteRequest(
        InformixSQLICommunication comm,
        InformixImplStatement stmt,
        String sql)
    {
        super(comm, stmt);

        // The same text serves execute, as EXECUTE_IMMEDIATE, and prepare. A cursor is opened only
        // when the prepared statement has result columns.
        this.sql = sql;
    }
}
