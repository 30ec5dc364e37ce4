package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * <p>Title: BaseConnectionStartup</p>
 *
 */
final class BaseConnectionStartup
    extends Thread
{
    private static String footprint = "$Revision:   3.0.2.0  $";
    private BaseImplConnection implConnection;
    private boolean hasTimedOut; //true once timeout expires
    private boolean connectedBeforeTimeout; //true if was able to get a connection
    private SQLException sqle;
    /**
     * The constructor blocks the caller for up to timeout seconds while run() opens the connection
     * on this thread. A thread error is rethrown here.
     */
    BaseConnectionStartup(BaseImplConnection implConnection,
                          int timeout, BaseExceptions exceptions) throws SQLException
    {
        this.implConnection = implConnection;
        hasTimedOut = false;
        connectedBeforeTimeout = false;
        sqle = null;
        implConnection.exceptions.setUnsyncLogExceptions(true);
        start();
        try
        {
            join(timeout * 1000L);
            // Set once the wait ends, so an open that finishes later is closed by run() instead of
            // being kept.
            hasTimedOut = true;
        }
        catch (Exception e)
        {
        }
        finally
        {
            implConnection.exceptions.setUnsyncLogExceptions(false);
        }
        // rethrow an error raised by the connecting thread
        if (sqle != null)
        {
            throw sqle;
        }
        // With no error and no success in time, this throws 6049 with SQLState HYT00.
        if (!connectedBeforeTimeout)
        {
            throw exceptions.getException(6049,
                                          "HYT00");
        }
    }
    public void run()
    {
        try
        {
            implConnection.open();
            if (hasTimedOut)
            {
                implConnection.close();
            }
            else
            {
                connectedBeforeTimeout = true;
            }
        }
        catch (Throwable e)
        {
            // Other throwables are wrapped so the constructor can rethrow them as SQLException.
            if (e instanceof SQLException)
            {
                sqle = (SQLException)e;
            }
            else
            {
                sqle = new SQLException(e.toString());
            }
        }
    }
}
