package macromedia.jdbcx.base;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriver;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.util.UtilDebug;

/**
 * A base implementation of the javax.sql.DataSource interface.  The driver
 * is chosen by the root name of the subclass (SQLServerDataSource gives
 * "SQLServer"), and the bean properties become the connection properties.
 */
public class BaseDataSource
	implements DataSource, Referenceable, Serializable
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private String serverName;
	private int portNumber;
	private String databaseName;
	private String user;
	private String password;
	private String description;
	/**
	 * In seconds, as setLoginTimeout's parameter says; 0 when never set.
	 */
	private int loginTimeout;

	/**
	 * Spy logging: the attributes set on the data source, and the logger
	 * made from them on first use.
	 */
	protected String spyAttributes;
	/**
	 * The transient fields are not serialized. spyLogger, exceptions and debug are made again on
	 * the next getConnection, since each one is made when null.
	 */
	protected transient Object spyLogger;

	protected transient BaseExceptions exceptions;
	protected transient UtilDebug debug;
	private transient PrintWriter logWriter;

	public BaseDataSource()
	{
	}

	/**
	 * Opens a connection with the data source's user and password.
	 */
	public Connection getConnection() throws SQLException
	{
		// Uses the bean properties; either may be null.
		return getConnection(user, password);
	}

	/**
	 * Opens a connection with the user and password given.
	 */
	public Connection getConnection(String user, String password)
		throws SQLException
	{
		// The logger is made once, on the first call with spyAttributes set; a later change to
		// spyAttributes does not replace it.
		if (spyLogger == null && spyAttributes != null) {
			spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
		}
		if (spyLogger != null) {
			BaseLog.Println(spyLogger, "\nDataSource.getConnection()");
		}
		try
		{
			// exceptions must exist before conn.open, which is given it.
			setupExceptionHandling();
			BaseConnection conn = BaseClassUtilityX.getConnection(this);
			BaseConnectionProperties props = getConnectionProperties(conn);
			// Put after getConnectionProperties, so the arguments take the place of the bean user
			// and password, nulls included.
			props.put("user", user);
			props.put("password", password);
			// Debugging is set up from the merged properties, so driver pairs and defaults count
			// too.
			debug = BaseDriver.setupDebugging(props);
			conn.open(props, exceptions, debug);
			return conn;
		}
		catch (SQLException ex1) {
			if (spyLogger != null) {
				// The logger records the exception and gives back the same one to throw.
				throw BaseLog.GetSqlException(spyLogger, ex1);
			}
			throw ex1;
		}
	}

	/**
	 * Makes the exceptions object of the data source's driver.
	 */
	protected void setupExceptionHandling() throws SQLException
	{
		if (exceptions == null) {
			// The root name picks the driver, so SQLServerDataSource gives "SQLServer".
			exceptions = new BaseExceptions(BaseClassUtilityX.getRootName(this));
		}
	}

	/**
	 * Returns the connection properties: the connection's defaults, then
	 * the data source's properties, then the driver-specific pairs.
	 */
	protected BaseConnectionProperties getConnectionProperties(BaseConnection conn)
		throws SQLException
	{
		BaseConnectionProperties props = new BaseConnectionProperties();
		// Put in this order, so a driver pair with a bean property's name is put after it, and
		// both come after the defaults.
		props.putDefaults(conn.getPropertyInfo());
		props.put("serverName", serverName);
		// portNumber and loginTimeout go in even when unset, as "0".
		props.put("portNumber", String.valueOf(portNumber));
		props.put("databaseName", databaseName);
		props.put("user", user);
		props.put("password", password);
		props.put("spyAttributes", spyAttributes);
		props.put("loginTimeout", String.valueOf(loginTimeout));

		String pairs = implGetPropertyNameValuePairs();
		if (pairs != null) {
			StringTokenizer tokens = new StringTokenizer(pairs, ";");
			while (tokens.hasMoreTokens()) {
				String pair = tokens.nextToken();
				int equals = pair.indexOf('=');
				// A pair with no '=' or an empty name ("=x") is skipped. The value runs to the
				// end, so "a=b=c" gives a the value "b=c", and "a=" gives it "".
				if (equals > 0) {
					props.put(pair.substring(0, equals), pair.substring(equals + 1));
				}
			}
		}
		return props;
	}

	/**
	 * Returns the driver-specific properties as "name=value;..." pairs.
	 * This base class has none.
	 */
	protected String implGetPropertyNameValuePairs() throws SQLException
	{
		return null;
	}

	/**
	 * Adds the driver-specific properties to a Reference.  This base class
	 * has none.
	 */
	protected void implAddProperties(Reference ref)
	{
	}

	/**
	 * Returns a Reference from which the data source's factory rebuilds it.
	 */
	public Reference getReference() throws NamingException
	{
		String className = getClass().getName();
		// The factory is the class name plus "Factory", so SQLServerDataSource gives
		// SQLServerDataSourceFactory. No factory location is given.
		Reference ref = new Reference(className, className + "Factory", null);
		addProperty(ref, "serverName", serverName);
		// Port and timeout are always added, 0 included; addProperty leaves out null strings,
		// which the factory then reads as null.
		addProperty(ref, "portNumber", String.valueOf(portNumber));
		addProperty(ref, "databaseName", databaseName);
		addProperty(ref, "user", user);
		addProperty(ref, "password", password);
		addProperty(ref, "description", description);
		addProperty(ref, "spyAttributes", spyAttributes);
		addProperty(ref, "loginTimeout", String.valueOf(loginTimeout));
		implAddProperties(ref);
		return ref;
	}

	private static void addProperty(Reference ref, String name, String value)
	{
		if (value != null) {
			ref.add(new StringRefAddr(name, value));
		}
	}

	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public int getPortNumber() { return portNumber; }
	public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
	public String getDatabaseName() { return databaseName; }
	public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getSpyAttributes() { return spyAttributes; }
	public void setSpyAttributes(String spyAttributes) { this.spyAttributes = spyAttributes; }

	public int getLoginTimeout() { return loginTimeout; }
	public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
	public PrintWriter getLogWriter() { return logWriter; }
	public void setLogWriter(PrintWriter out) { logWriter = out; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		// exceptions may still be null here if no connection was opened yet.
		setupExceptionHandling();
		throw exceptions.getException(6069);
	}

	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}
}
