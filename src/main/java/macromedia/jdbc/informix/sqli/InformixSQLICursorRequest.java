package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.jdbc.informix.InformixImplStatement;

/**
 * Request of a query, or of a procedure call run through a cursor: prepares the SQL text and
 * opens its cursor, whose rows fetch and buildRow then deliver.
 */
public class InformixSQLICursorRequest extends InformixSQLIRequest
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // MAIN METHODS

    public InformixSQLICursorRequest(
        InformixSQLICommunication comm,
        InformixImplStatement stmt,
        String sql,
        int resultSetType,
        int resultSetConcurrency)
    {
        super(comm, stmt);

        // The cursor is always forward-only; scrolling and updating are left to the base layer,
        // so the result set type and concurrency are not sent.
        this.sql = sql;
    }

    /**
     * Open the cursor of the prepared statement with the parameters set for this execution.
     */
    public void openPreparedCursor() throws SQLException
    {
        // open first closes a cursor still open from an earlier execution.
        open();
    }

    /**
     * Open the cursor of SQL text with no parameters, preparing it first unless that was done.
     */
    public void openCursor() throws SQLException
    {
        // An id of 0 means nothing is prepared. Once it is prepared, reopening skips the PREPARE
        // exchange.
        if (statementId == 0)
            prepare();

        open();
    }
}
