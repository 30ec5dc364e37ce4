package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.util.UtilDebug;

/**
 * The driver side of a connection. BaseConnection calls these hooks, and each driver implements
 * them with its own protocol. The order of calls is: the driver constructor, setup, setReadOnly,
 * prepareForXA (XA connections only), then open.
 */
public abstract class BaseImplConnection
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The connection properties, after defaults, URL values and caller properties are merged. */
	protected BaseConnectionProperties connectProps;

	/** The warning list of the connection. */
	public BaseWarnings warnings;

	/** Builds the exceptions of the connection. */
	public BaseExceptions exceptions;

	/** The tracing object of the connection. */
	protected UtilDebug debug;

	/**
	 * The character that quotes string literals in SQL. Drivers may set it in their constructor
	 * or in open; setup leaves it alone.
	 */
	public char quotingChar = '\'';


	/**
	 * Stores the objects the connection shares with its implementation. Called once, before open.
	 */
	final void setup(BaseConnectionProperties connectProps, BaseWarnings warnings,
		BaseExceptions exceptions, UtilDebug debug)
	{
		// Until this runs, connectProps, warnings, exceptions and debug are null, so a driver
		// constructor must not use them.
		this.connectProps = connectProps;
		this.warnings = warnings;
		this.exceptions = exceptions;
		this.debug = debug;
	}


	//-----------------------------------------------
	//	Hooks every driver implements
	//-----------------------------------------------

	/**
	 * Opens the physical session with the server and logs in.
	 */
	public abstract void open() throws SQLException;

	/**
	 * Closes the physical session.
	 */
	public abstract void close() throws SQLException;

	/**
	 * Creates the driver statement behind a Statement with the given scroll type and concurrency.
	 */
	protected abstract BaseImplStatement createImplStatement(int resultSetType,
		int resultSetConcurrency) throws SQLException;

	/**
	 * Turns auto-commit off.
	 */
	protected abstract void startManualTransactionMode() throws SQLException;

	/**
	 * Turns auto-commit back on.
	 */
	protected abstract void stopManualTransactionMode() throws SQLException;

	/**
	 * Commits the current transaction.
	 */
	protected abstract void commitTransaction() throws SQLException;

	/**
	 * Rolls back the current transaction.
	 */
	protected abstract void rollbackTransaction() throws SQLException;

	/**
	 * Returns the current catalog (database) name.
	 */
	protected abstract String getCatalog() throws SQLException;

	/**
	 * Returns the isolation level of the session, a java.sql.Connection constant.
	 */
	protected abstract int getTransactionIsolation() throws SQLException;

	/**
	 * Sets the isolation level of the session, a java.sql.Connection constant.
	 */
	protected abstract void setTransactionIsolation(int level) throws SQLException;


	//-----------------------------------------------
	//	Hooks with a default
	//-----------------------------------------------

	/**
	 * Switches to another catalog. By default the request is ignored, as JDBC allows for a
	 * driver without catalogs.
	 */
	protected void setCatalog(String catalog) throws SQLException
	{
	}

	/**
	 * Sets a named savepoint. By default savepoints are not supported.
	 */
	protected void setSavepoint(String savepointName) throws SQLException
	{
		// The one message argument is the public JDBC method name, so the error names what the
		// caller invoked rather than this hook.
		String parm[] = {
			"Connection.setSavepoint"
		};

		// exceptions is set by setup, so this default works only after setup has run.
		throw exceptions.getException(6003, parm);
	}

	/**
	 * Releases a named savepoint. By default nothing is sent, since the savepoint ends with the
	 * transaction anyway.
	 */
	protected void releaseSavepoint(String savepointName) throws SQLException
	{
	}

	/**
	 * Rolls back to a named savepoint. By default savepoints are not supported.
	 */
	protected void rollbackTransaction(String savepointName) throws SQLException
	{
		// Same message id as setSavepoint. A driver that overrides one savepoint hook needs the
		// other too, or a savepoint can be set but not rolled back to.
		String parm[] = {
			"Connection.rollback(Savepoint)"
		};

		throw exceptions.getException(6003, parm);
	}

	/**
	 * Returns the session to its starting state for reuse by a pool. Nothing to do by default.
	 */
	public void reset() throws SQLException
	{
	}

	/**
	 * Called before open for a connection that takes part in XA transactions. Nothing to do by
	 * default.
	 */
	public void prepareForXA()
	{
	}

	/**
	 * Passes the read-only mode on to the server. Ignored by default.
	 */
	protected void setReadOnly(boolean readOnly) throws SQLException
	{
	}

	/**
	 * Tells BaseConnection.isClosed how to check an open connection: 1 means it is closed, 2
	 * means run a statement to find out, anything else means it is open. The default is 0.
	 */
	protected int testConnection()
	{
		// 0 falls under "anything else", so by default isClosed reports an open connection without
		// a round trip to the server.
		return 0;
	}

	/**
	 * Whether statements can be cancelled while they run. False by default.
	 */
	public boolean supportsCancel()
	{
		return false;
	}

	/**
	 * Whether the driver enforces a query timeout itself. False by default; a driver that can
	 * cancel then gets the timeout enforced by a timer thread.
	 */
	public boolean supportsQueryTimeout()
	{
		return false;
	}

	/**
	 * Whether the server accepts "select *, col from ...". True by default.
	 */
	public boolean supportsSelectStarCommaColumn()
	{
		return true;
	}

	/**
	 * The aggregate functions whose result has the type of their argument, or null for none.
	 */
	protected String[] getAggregateFunctions()
	{
		// Callers get null, not an empty array, when there are no such functions.
		return null;
	}

	/**
	 * The number of bytes of a long column kept in the client-side cache; 0, the default, means
	 * the statement's max field size is used.
	 */
	protected int getMaxLongDataFieldCacheSize()
	{
		return 0;
	}

	/**
	 * Whether a catalog query that the server rejects gives an empty DatabaseMetaData result set
	 * instead of the error. True by default, so a catalog call that can match nothing (an empty
	 * name, for example) answers with no rows.
	 */
	protected boolean exposeEmptyDBMDResultSetOnExecutionError()
	{
		return true;
	}

	/**
	 * Whether PreparedStatement.setUnicodeStream is offered. True by default.
	 */
	protected boolean shouldExposeGetSetUnicodeStream()
	{
		return true;
	}

	/**
	 * Maps the value code of an object passed to setObject(int, Object) to the java.sql.Types
	 * value sent with it. The pairs are the ones the typed setters of BasePreparedStatement use.
	 */
	protected int mapJavaTypeToSQLType(int javaObjectType)
	{
		// Codes 15 to 18 all map to LONGVARCHAR, and any code outside 1 to 20 maps to Types.OTHER.
		// A new value code must be added here, or its values are sent as OTHER.
		switch (javaObjectType)
		{
			case 1:  return Types.TINYINT;
			case 2:  return Types.VARBINARY;
			case 3:  return Types.SMALLINT;
			case 4:  return Types.INTEGER;
			case 5:  return Types.BIGINT;
			case 6:  return Types.REAL;
			case 7:  return Types.DOUBLE;
			case 8:  return Types.NUMERIC;
			case 9:  return Types.BIT;
			case 10: return Types.VARCHAR;
			case 11: return Types.DATE;
			case 12: return Types.TIME;
			case 13: return Types.TIMESTAMP;
			case 14: return Types.LONGVARBINARY;
			case 15:
			case 16:
			case 17:
			case 18: return Types.LONGVARCHAR;
			case 19: return Types.BLOB;
			case 20: return Types.CLOB;
			default: return Types.OTHER;
		}
	}

	/**
	 * Decides whether a column marked for a later look-up is auto-incremented, and sets
	 * column.isAutoIncrement. Nothing to do by default.
	 */
	protected void fixupAutoIncrement(BaseColumn column) throws SQLException
	{
	}

	/**
	 * The form of INSERT the server accepts for a row with no values given, or 0 if there is none.
	 */
	public int getEmptyRowInsertSyntax()
	{
		// 0 means the server has no such form, so callers check for it before building an INSERT
		// with no values.
		return 0;
	}

	/**
	 * Whether rows can be found again by a row id. False by default.
	 */
	protected boolean supportsRowId()
	{
		return false;
	}
}
