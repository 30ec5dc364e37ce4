package macromedia.jdbcspy;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * An XAConnection that logs each call to a spy logger and passes it to the
 * connection it wraps.
 */
public class SpyXAConnection implements XAConnection
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private XAConnection xaConnection;
	private SpyLoggerForDataSource logger;

	public SpyXAConnection(XAConnection xaConnection, SpyLoggerForDataSource logger)
	{
		this.xaConnection = xaConnection;
		this.logger = logger;
	}

	public XAResource getXAResource() throws SQLException
	{
		// The leading newline sets each call's entry apart in the trace.
		logger.println("\nXAConnection.getXAResource()");
		return xaConnection.getXAResource();
	}

	public Connection getConnection() throws SQLException
	{
		logger.println("\nXAConnection.getConnection()");
		return xaConnection.getConnection();
	}

	public void close() throws SQLException
	{
		logger.println("\nXAConnection.close()");
		xaConnection.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
		logger.println("\nXAConnection.addConnectionEventListener()");
		xaConnection.addConnectionEventListener(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
		logger.println("\nXAConnection.removeConnectionEventListener()");
		xaConnection.removeConnectionEventListener(listener);
	}

	/**
	 * Statement listener calls are passed on without a log line.
	 */
	public void addStatementEventListener(StatementEventListener listener)
	{
		xaConnection.addStatementEventListener(listener);
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
		xaConnection.removeStatementEventListener(listener);
	}
}
