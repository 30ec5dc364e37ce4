package macromedia.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The PreparedStatement handed out while statement pooling is on.
 * <p>
 * It passes every call on to the pooled BasePreparedStatement. close() does not close that
 * statement but hands it back to the BaseStatementPool, which clears the statement's
 * poolWrapper. From then on this wrapper counts as closed and its calls throw the closed
 * error, even when the pool hands the statement out again behind a new wrapper.
 */
public class BasePreparedStatementPoolable implements PreparedStatement
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The pooled statement. */
	BasePreparedStatement ps;

	/** The pool the statement goes back to on close. */
	BaseStatementPool pool;

	public BasePreparedStatementPoolable (BasePreparedStatement ps, BaseStatementPool pool)
	{
		// getPooledStatement and close treat this wrapper as open only while ps.poolWrapper is
		// this very object.
		this.ps = ps;
		this.pool = pool;
	}

	/**
	 * Returns the pooled statement, or throws the closed error (6009) once this wrapper has
	 * given it back to the pool.
	 */
	BasePreparedStatement getPooledStatement () throws SQLException
	{
		// This is an identity test, not a flag. Once the statement was returned and handed out
		// again, poolWrapper points at the newer wrapper, so this old one keeps failing instead of
		// acting on another holder's statement.
		if (ps.poolWrapper != this) {
			// The error comes from the pooled statement's own exception set.
			throw ps.exceptions.getException (6009);
		}
		return ps;
	}

	/**
	 * Gives the statement back to the pool; a second close does nothing.
	 */
	public void close () throws SQLException
	{
		// Locking the statement's synchronizer keeps two closes, or a close and isClosed, from
		// both seeing this wrapper as current. Only one of them returns the statement.
		synchronized (ps.synchronizer) {
			// A close after the statement went back does nothing and throws nothing, even if the
			// statement now sits behind a new wrapper.
			if (ps.poolWrapper == this) {
				returnToPool ();
			}
		}
	}

	/**
	 * Hands the statement back to the pool as a prepared statement.
	 */
	void returnToPool ()
	{
		// The statement stays open for reuse; the pool clears its poolWrapper.
		pool.putPreparedStatement (ps);
	}

	/**
	 * The wrapper is closed once it has given the statement back, or when the statement is closed.
	 */
	public boolean isClosed () throws SQLException
	{
		synchronized (ps.synchronizer) {
			// Unlike the other calls, this does not throw once the wrapper is closed. It also
			// reports true when the pooled statement itself was closed while this wrapper still
			// held it.
			return (ps.poolWrapper != this) || ps.isClosed ();
		}
	}

	/**
	 * Returns this wrapper if it implements the interface, otherwise asks the pooled statement.
	 */
	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		// A null iface is not answered here; the pooled statement gets it. After close, any
		// interface this wrapper does not implement throws the closed error.
		if (iface != null && iface.isInstance (this)) {
			return iface.cast (this);
		}
		return getPooledStatement ().unwrap (iface);
	}

	/**
	 * isWrapperFor
	 */
	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		// The same order as unwrap applies: this wrapper first, then the pooled statement, which
		// throws once this wrapper is closed.
		return (iface != null && iface.isInstance (this)) || getPooledStatement ().isWrapperFor (iface);
	}

	// The remaining methods pass the call on to the pooled statement.

	public ResultSet executeQuery(String sql) throws SQLException
	{
		// Every pass-through checks the wrapper first, so after close each call throws 6009 rather
		// than reaching the statement.
		return getPooledStatement().executeQuery(sql);
	}

	public int executeUpdate(String sql) throws SQLException
	{
		return getPooledStatement().executeUpdate(sql);
	}

	public int getMaxFieldSize() throws SQLException
	{
		return getPooledStatement().getMaxFieldSize();
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		getPooledStatement().setMaxFieldSize(max);
	}

	public int getMaxRows() throws SQLException
	{
		return getPooledStatement().getMaxRows();
	}

	public void setMaxRows(int max) throws SQLException
	{
		// Settings made through the wrapper stay on the pooled statement. This class does not
		// reset them when the statement goes back to the pool.
		getPooledStatement().setMaxRows(max);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		getPooledStatement().setEscapeProcessing(enable);
	}

	public int getQueryTimeout() throws SQLException
	{
		return getPooledStatement().getQueryTimeout();
	}

	public void setQueryTimeout(int seconds) throws SQLException
	{
		getPooledStatement().setQueryTimeout(seconds);
	}

	public void cancel() throws SQLException
	{
		// cancel checks the wrapper as well, so a closed wrapper cannot cancel what the next
		// holder of the statement runs.
		getPooledStatement().cancel();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return getPooledStatement().getWarnings();
	}

	public void clearWarnings() throws SQLException
	{
		getPooledStatement().clearWarnings();
	}

	public void setCursorName(String name) throws SQLException
	{
		getPooledStatement().setCursorName(name);
	}

	public boolean execute(String sql) throws SQLException
	{
		return getPooledStatement().execute(sql);
	}

	public ResultSet getResultSet() throws SQLException
	{
		return getPooledStatement().getResultSet();
	}

	public int getUpdateCount() throws SQLException
	{
		return getPooledStatement().getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException
	{
		return getPooledStatement().getMoreResults();
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		getPooledStatement().setFetchDirection(direction);
	}

	public int getFetchDirection() throws SQLException
	{
		return getPooledStatement().getFetchDirection();
	}

	public void setFetchSize(int rows) throws SQLException
	{
		getPooledStatement().setFetchSize(rows);
	}

	public int getFetchSize() throws SQLException
	{
		return getPooledStatement().getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException
	{
		return getPooledStatement().getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException
	{
		return getPooledStatement().getResultSetType();
	}

	public void addBatch(String sql) throws SQLException
	{
		getPooledStatement().addBatch(sql);
	}

	public void clearBatch() throws SQLException
	{
		getPooledStatement().clearBatch();
	}

	public int[] executeBatch() throws SQLException
	{
		return getPooledStatement().executeBatch();
	}

	public Connection getConnection() throws SQLException
	{
		return getPooledStatement().getConnection();
	}

	public boolean getMoreResults(int current) throws SQLException
	{
		return getPooledStatement().getMoreResults(current);
	}

	public ResultSet getGeneratedKeys() throws SQLException
	{
		return getPooledStatement().getGeneratedKeys();
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		return getPooledStatement().executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		return getPooledStatement().executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException
	{
		return getPooledStatement().executeUpdate(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		return getPooledStatement().execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		return getPooledStatement().execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		return getPooledStatement().execute(sql, columnNames);
	}

	public int getResultSetHoldability() throws SQLException
	{
		return getPooledStatement().getResultSetHoldability();
	}

	public void setPoolable(boolean poolable) throws SQLException
	{
		// close here returns the statement to the pool whatever is set here.
		getPooledStatement().setPoolable(poolable);
	}

	public boolean isPoolable() throws SQLException
	{
		return getPooledStatement().isPoolable();
	}

	public void closeOnCompletion() throws SQLException
	{
		// If the pooled statement closes itself on completion, isClosed on this wrapper reports it
		// through ps.isClosed().
		getPooledStatement().closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		return getPooledStatement().isCloseOnCompletion();
	}

	public ResultSet executeQuery() throws SQLException
	{
		return getPooledStatement().executeQuery();
	}

	public int executeUpdate() throws SQLException
	{
		return getPooledStatement().executeUpdate();
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		getPooledStatement().setNull(parameterIndex, sqlType);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		getPooledStatement().setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		getPooledStatement().setByte(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		getPooledStatement().setShort(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException
	{
		getPooledStatement().setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		getPooledStatement().setLong(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		getPooledStatement().setFloat(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		getPooledStatement().setDouble(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		getPooledStatement().setBigDecimal(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException
	{
		getPooledStatement().setString(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		getPooledStatement().setBytes(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		getPooledStatement().setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		getPooledStatement().setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		getPooledStatement().setTimestamp(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		getPooledStatement().setAsciiStream(parameterIndex, x, length);
	}

	/**
	 * Passed on as it is; whether it is supported is up to the pooled statement.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		getPooledStatement().setUnicodeStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		getPooledStatement().setBinaryStream(parameterIndex, x, length);
	}

	public void clearParameters() throws SQLException
	{
		getPooledStatement().clearParameters();
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		getPooledStatement().setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		getPooledStatement().setObject(parameterIndex, x);
	}

	public boolean execute() throws SQLException
	{
		return getPooledStatement().execute();
	}

	public void addBatch() throws SQLException
	{
		getPooledStatement().addBatch();
	}

	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException
	{
		getPooledStatement().setCharacterStream(parameterIndex, x, length);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		getPooledStatement().setRef(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		getPooledStatement().setBlob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		getPooledStatement().setClob(parameterIndex, x);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		getPooledStatement().setArray(parameterIndex, x);
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return getPooledStatement().getMetaData();
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		getPooledStatement().setDate(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		getPooledStatement().setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		getPooledStatement().setTimestamp(parameterIndex, x, cal);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		getPooledStatement().setNull(parameterIndex, sqlType, typeName);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		getPooledStatement().setURL(parameterIndex, x);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return getPooledStatement().getParameterMetaData();
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		getPooledStatement().setRowId(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException
	{
		getPooledStatement().setNString(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
	{
		getPooledStatement().setNCharacterStream(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException
	{
		getPooledStatement().setNClob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException
	{
		getPooledStatement().setClob(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
	{
		getPooledStatement().setBlob(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException
	{
		getPooledStatement().setNClob(parameterIndex, x, length);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
	{
		getPooledStatement().setSQLXML(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		getPooledStatement().setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		getPooledStatement().setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		getPooledStatement().setBinaryStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
	{
		getPooledStatement().setCharacterStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		getPooledStatement().setAsciiStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		getPooledStatement().setBinaryStream(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException
	{
		getPooledStatement().setCharacterStream(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException
	{
		getPooledStatement().setNCharacterStream(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException
	{
		getPooledStatement().setClob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException
	{
		getPooledStatement().setBlob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException
	{
		getPooledStatement().setNClob(parameterIndex, x);
	}

}
