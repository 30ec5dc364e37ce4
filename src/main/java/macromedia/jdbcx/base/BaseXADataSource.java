package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriver;

/**
 * A base implementation of the javax.sql.XADataSource interface.
 */
public class BaseXADataSource
	extends BaseDataSource
	implements XADataSource 
{
	private static String footprint = "$Revision:   3.2.1.0  $";

/**
 * Opens a connection prepared for XA and wraps it in an XAConnection.
 * When spy logging is enabled, the returned object is a spy wrapper.
 */
	public XAConnection getXAConnection() throws SQLException 
	{
		BaseXAConnection	xaConn;

		// The spy logger is created lazily on first use, and only when spy attributes were
		// configured. After that the same logger is reused by every later call.
		if (spyLogger == null && spyAttributes != null ) {
			spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
		}
		if ( spyLogger != null) {
			BaseLog.Println( spyLogger, "\nDataSource.getXAConnection()");
		}
		try 
		{
			BaseConnection conn = getBaseConnectionPreparedForXA();
      xaConn = new BaseXAConnection( this, 
                                     conn,
                                     exceptions );
		}
		catch (SQLException ex1) {
			// With spy logging on, the failure is passed through the spy logger so that it is
			// logged. Otherwise the original exception is rethrown unchanged.
			if ( spyLogger != null) {
				throw BaseLog.GetSqlException(spyLogger, ex1);
			}
			throw ex1;
		}

		// Without spy logging the raw BaseXAConnection is returned. Callers only see the spy
		// wrapper when logging is enabled.
		if ( spyLogger == null ) {
			return xaConn;
		}

		XAConnection 	spyXaConn;

		spyXaConn = BaseXALog.GetSpyXAConnection(xaConn, spyLogger);
		BaseLog.Println( spyLogger, "OK (" + spyXaConn + ")");
		return spyXaConn;
	}


/**
 * Opens a connection prepared for XA with the given user and password
 * and wraps it in an XAConnection.
 * When spy logging is enabled, the returned object is a spy wrapper.
 */
	public XAConnection getXAConnection(String user, String password) 
	throws SQLException 
	{
		BaseXAConnection	xaConn;

		if (spyLogger == null && spyAttributes != null ) {
			spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
		}
		if ( spyLogger != null) {
			BaseLog.Println( spyLogger, "\nDataSource.getXAConnection(String user, String password)");
			BaseLog.Println( spyLogger, "user = " + user);
			// The password value is never written to the log; a fixed mask is logged in its place.
			BaseLog.Println( spyLogger, "password = " + "********");
		}
		try
		{
			BaseConnection conn = getBaseConnectionPreparedForXA(user, password);
      xaConn = new BaseXAConnection(
      	this, 
      	conn,
      	exceptions);
		}
		catch (SQLException ex1) {
			if ( spyLogger != null) {
				throw BaseLog.GetSqlException(spyLogger, ex1);
			}
			throw ex1;
		}

		if ( spyLogger == null ) {
			return xaConn;
		}

		XAConnection 	spyXaConn;

		spyXaConn = BaseXALog.GetSpyXAConnection(xaConn, spyLogger);
		BaseLog.Println( spyLogger, "OK (" + spyXaConn + ")");
		return spyXaConn;
	}


	/**
	 * This base class returns null. Subclasses supply the resource for their database.
	 */
	protected BaseImplXAResource createImplXAResource(BaseConnection conn) {
		return null;
	}


/**
 * Return a connection with
 * additional setup for XA operation.
 */
	private BaseConnection getBaseConnectionPreparedForXA()
	throws SQLException
	{
		// This must run before open, because the exceptions object it prepares is handed to both
		// open and the BaseXAConnection.
		setupExceptionHandling();
		BaseConnection conn = BaseClassUtilityX.getConnection(this);
		BaseConnectionProperties props = getConnectionProperties(conn);
		// The shared debug field is overwritten on every connection request, so the last request's
		// properties decide it.
		debug = BaseDriver.setupDebugging(props);
		// XA preparation is done before open, so the connection opens already in XA mode.
		conn.prepareForXA();
		conn.open(props, exceptions, debug);
		return conn;

	}

/**
 * Return a connection with
 * additional setup for XA operation.
 */
	private BaseConnection getBaseConnectionPreparedForXA(String user, String password)
	throws SQLException
	{
		setupExceptionHandling();
		BaseConnection conn = BaseClassUtilityX.getConnection(this);
		BaseConnectionProperties props = getConnectionProperties(conn);
		// The explicit user and password replace any values taken from the data source's own
		// properties for this connection only.
		props.put("user", user);
		props.put("password", password);
		debug = BaseDriver.setupDebugging(props);
		conn.prepareForXA();
		conn.open(props, exceptions, debug);
		return conn;
	}

}
