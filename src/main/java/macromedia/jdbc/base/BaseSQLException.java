package macromedia.jdbc.base;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * This class implements an SQLException.  SQLExceptions are used
 * by JDBC to report errors, and other problems encountered by
 * JDBC.
 *
 */
class BaseSQLException extends SQLException
{
	private static final String footprint = "$Revision:   3.0.2.0  $";

    /**
     * These replace the SQLException state. The superclass is built with no arguments, so
     * getSQLState, getErrorCode and getMessage are overridden to return these fields.
     */
    private String SQLState;
    private int vendorCode;
    private String message;

    /**
     * Construct a new BaseSQLException object.
     * <P>
     * @param message the exception message.
     * @param SQLState the SQLState that matches the error message.
     * @param vendorCode the vendor code for the error message.
     */
    public BaseSQLException(String message, String SQLState, int vendorCode)
    {
        // The fields must be set before logException, which reads the message through getMessage.
        this.message = message;
        this.SQLState = SQLState;
        this.vendorCode = vendorCode;
        logException(new StringBuffer().append("BaseSQLException: SQLState(").append(SQLState).append(") vendor code(").append(vendorCode).append(")").toString());
    }


    /**
     * Construct a new BaseSQLException object.  The vendor code defaults to 0.
     * <P>
     * @param message the exception message.
     * @param SQLState the SQLState that matches the error message.
     */
    public BaseSQLException(String message, String SQLState)
    {
        this.message = message;
        this.SQLState = SQLState;
        vendorCode = 0;
        logException(new StringBuffer().append("BaseSQLException: SQLState(").append(SQLState).append(")").toString());
    }

    /**
     * Construct a new BaseSQLException object.  The vendor code defaults
     * to 0, and the SQLState is null.
     * <P>
     * @param message the exception message.
     */
    public BaseSQLException(String message)
    {
        // Unlike the constructors that take a SQLState, this constructor and the no-argument one
        // write nothing to the log.
        this.message = message;
        this.SQLState = null;
        this.vendorCode = 0;
    }

    /**
     * Construct a new BaseSQLException object.  The vendor code defaults to 0.
     * The message is null, and the SQLState is left null.
     */
    public BaseSQLException()
    {
        this.message = null;
        this.SQLState = null;
        this.vendorCode = 0;
    }

    /**
    * Return the SQLState.  This overrides the SQLState method in
    * SQLException so that we can return the SQLState that is
    * stored in this instance variable.
    */
    public String getSQLState()
    {
        return SQLState;
    }

    /**
    * Return the vendor code for this exception.  This overrides
    * the method in SQLException so that vendor code can be set via
    * this object directly.
    */
    public int getErrorCode()
    {
        return vendorCode;
    }

    /**
    * Get the exception message for this exception.
    */
    public String getMessage()
    {
        return message;
    }

    private void logException (String stateString) {
	PrintWriter jdbcLog;
	jdbcLog = DriverManager.getLogWriter();

	// Logging happens only when a DriverManager log writer is set. Each entry is flushed at once.
	if (jdbcLog != null) {
	    jdbcLog.println(new StringBuffer().append("BaseSQLException: ").append(getMessage()).toString());
	    jdbcLog.println(stateString);
	    jdbcLog.flush();
	}
    }
}
