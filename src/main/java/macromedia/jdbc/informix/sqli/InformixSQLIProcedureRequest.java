package macromedia.jdbc.informix.sqli;

import macromedia.jdbc.informix.InformixImplStatement;

/**
 * Request of a prepared procedure call ("execute procedure"): the description gives the values
 * the procedure returns, and executePrepared opens a cursor over them when there are any.
 */
public class InformixSQLIProcedureRequest extends InformixSQLIRequest
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // MAIN METHODS

    public InformixSQLIProcedureRequest(
        InformixSQLICommunication comm,
        InformixImplStatement stmt,
        String sql,
        int resultSetType,
        int resultSetConcurrency)
    {
        // The description read by prepare decides whether executePrepared opens a cursor or just
        // executes.
        super(comm, stmt);

        // The cursor is always forward-only; scrolling and updating are left to the base layer,
        // so the result set type and concurrency are not sent.
        this.sql = sql;
    }
}
