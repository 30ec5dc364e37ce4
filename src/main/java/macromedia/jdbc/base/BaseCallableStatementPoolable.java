package macromedia.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The CallableStatement handed out while statement pooling is on.
 * <p>
 * Like BasePreparedStatementPoolable, it passes every call on to the pooled
 * BaseCallableStatement, and close() hands that statement back to the pool as a callable
 * statement.
 */
public class BaseCallableStatementPoolable extends BasePreparedStatementPoolable implements CallableStatement
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * The statement given here is the one returnToPool later casts back to BaseCallableStatement,
	 * so only accepting that type here keeps the cast from failing.
	 */
	public BaseCallableStatementPoolable (BaseCallableStatement cs, BaseStatementPool pool)
	{
		super (cs, pool);
	}

	/**
	 * Hands the statement back to the pool as a callable statement.
	 */
	void returnToPool ()
	{
		// The cast always holds because the constructor only takes a BaseCallableStatement.
		pool.putCallableStatement ((BaseCallableStatement) ps);
	}

	/**
	 * Returns the pooled callable statement, or throws the closed error once this wrapper has
	 * given it back to the pool.
	 */
	BaseCallableStatement getPooledCallableStatement () throws SQLException
	{
		// Every method below fetches the statement through here on each call, so calls made after
		// the wrapper has returned the statement fail instead of reaching it.
		return (BaseCallableStatement) getPooledStatement ();
	}

	// The remaining methods pass the call on to the pooled statement.

	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
	{
		// Out parameters are registered before the statement runs. The registration is kept on the
		// pooled statement, not on this wrapper, and is read back by the getters below.
		getPooledCallableStatement().registerOutParameter(parameterIndex, sqlType);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
	{
		getPooledCallableStatement().registerOutParameter(parameterIndex, sqlType, scale);
	}

	public boolean wasNull() throws SQLException
	{
		// This reports on the last getter called on the pooled statement. Every getter here goes
		// to that same statement, so the getter and wasNull pair up across the wrapper.
		return getPooledCallableStatement().wasNull();
	}

	public String getString(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getString(parameterIndex);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getBoolean(parameterIndex);
	}

	public byte getByte(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getByte(parameterIndex);
	}

	public short getShort(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getShort(parameterIndex);
	}

	public int getInt(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getInt(parameterIndex);
	}

	public long getLong(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getLong(parameterIndex);
	}

	public float getFloat(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getFloat(parameterIndex);
	}

	public double getDouble(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getDouble(parameterIndex);
	}

	/**
	 * This scale form is deprecated in JDBC. It stays because CallableStatement still declares it,
	 * and it is passed on unchanged.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
	{
		return getPooledCallableStatement().getBigDecimal(parameterIndex, scale);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getBytes(parameterIndex);
	}

	public Date getDate(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getDate(parameterIndex);
	}

	public Time getTime(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getTime(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getTimestamp(parameterIndex);
	}

	public Object getObject(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getObject(parameterIndex);
	}

	/**
	 * This form takes the scale from the returned value instead of from a caller-supplied scale.
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getBigDecimal(parameterIndex);
	}

	/**
	 * The map goes to the pooled statement as given, along with its SQL type names and Java
	 * classes. This wrapper does not read it.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
	{
		return getPooledCallableStatement().getObject(parameterIndex, map);
	}

	public Ref getRef(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getRef(parameterIndex);
	}

	public Blob getBlob(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getBlob(parameterIndex);
	}

	public Clob getClob(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getClob(parameterIndex);
	}

	public Array getArray(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getArray(parameterIndex);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException
	{
		return getPooledCallableStatement().getDate(parameterIndex, cal);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException
	{
		return getPooledCallableStatement().getTime(parameterIndex, cal);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
	{
		return getPooledCallableStatement().getTimestamp(parameterIndex, cal);
	}

	/**
	 * The typeName form serves user-defined and reference out parameters, which need a type name
	 * besides the sqlType code.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		getPooledCallableStatement().registerOutParameter(parameterIndex, sqlType, typeName);
	}

	/**
	 * From here on, most methods name the parameter instead of giving its index. How names are
	 * matched is left entirely to the pooled statement.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException
	{
		getPooledCallableStatement().registerOutParameter(parameterName, sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
	{
		getPooledCallableStatement().registerOutParameter(parameterName, sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
	{
		getPooledCallableStatement().registerOutParameter(parameterName, sqlType, typeName);
	}

	public URL getURL(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getURL(parameterIndex);
	}

	/**
	 * The named setters fill input parameters of the call. They follow the same order and null
	 * handling as the pooled statement, since nothing is checked here.
	 */
	public void setURL(String parameterName, URL x) throws SQLException
	{
		getPooledCallableStatement().setURL(parameterName, x);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException
	{
		getPooledCallableStatement().setNull(parameterName, sqlType);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException
	{
		getPooledCallableStatement().setBoolean(parameterName, x);
	}

	public void setByte(String parameterName, byte x) throws SQLException
	{
		getPooledCallableStatement().setByte(parameterName, x);
	}

	public void setShort(String parameterName, short x) throws SQLException
	{
		getPooledCallableStatement().setShort(parameterName, x);
	}

	public void setInt(String parameterName, int x) throws SQLException
	{
		getPooledCallableStatement().setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException
	{
		getPooledCallableStatement().setLong(parameterName, x);
	}

	public void setFloat(String parameterName, float x) throws SQLException
	{
		getPooledCallableStatement().setFloat(parameterName, x);
	}

	public void setDouble(String parameterName, double x) throws SQLException
	{
		getPooledCallableStatement().setDouble(parameterName, x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
	{
		getPooledCallableStatement().setBigDecimal(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException
	{
		getPooledCallableStatement().setString(parameterName, x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException
	{
		getPooledCallableStatement().setBytes(parameterName, x);
	}

	public void setDate(String parameterName, Date x) throws SQLException
	{
		getPooledCallableStatement().setDate(parameterName, x);
	}

	public void setTime(String parameterName, Time x) throws SQLException
	{
		getPooledCallableStatement().setTime(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException
	{
		getPooledCallableStatement().setTimestamp(parameterName, x);
	}

	/**
	 * These stream setters take an int length. The long-length forms are further down, and the
	 * forms with no length read until the stream ends.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
	{
		getPooledCallableStatement().setAsciiStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
	{
		getPooledCallableStatement().setBinaryStream(parameterName, x, length);
	}

	/**
	 * The scale only affects numeric and decimal target types. It is passed through unchanged for
	 * all others.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
	{
		getPooledCallableStatement().setObject(parameterName, x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
	{
		getPooledCallableStatement().setObject(parameterName, x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException
	{
		getPooledCallableStatement().setObject(parameterName, x);
	}

	public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException
	{
		getPooledCallableStatement().setCharacterStream(parameterName, x, length);
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
	{
		getPooledCallableStatement().setDate(parameterName, x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
	{
		getPooledCallableStatement().setTime(parameterName, x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
	{
		getPooledCallableStatement().setTimestamp(parameterName, x, cal);
	}

	/**
	 * Use this form of setNull for user-defined or reference parameters, where the type name
	 * matters.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
	{
		getPooledCallableStatement().setNull(parameterName, sqlType, typeName);
	}

	public String getString(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getString(parameterName);
	}

	public boolean getBoolean(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getBoolean(parameterName);
	}

	public byte getByte(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getByte(parameterName);
	}

	public short getShort(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getShort(parameterName);
	}

	public int getInt(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getInt(parameterName);
	}

	public long getLong(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getLong(parameterName);
	}

	public float getFloat(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getFloat(parameterName);
	}

	public double getDouble(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getDouble(parameterName);
	}

	public byte[] getBytes(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getBytes(parameterName);
	}

	public Date getDate(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getDate(parameterName);
	}

	public Time getTime(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getTime(parameterName);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getTimestamp(parameterName);
	}

	public Object getObject(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getObject(parameterName);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getBigDecimal(parameterName);
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
	{
		return getPooledCallableStatement().getObject(parameterName, map);
	}

	public Ref getRef(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getRef(parameterName);
	}

	public Blob getBlob(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getBlob(parameterName);
	}

	public Clob getClob(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getClob(parameterName);
	}

	public Array getArray(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getArray(parameterName);
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException
	{
		return getPooledCallableStatement().getDate(parameterName, cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException
	{
		return getPooledCallableStatement().getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
	{
		return getPooledCallableStatement().getTimestamp(parameterName, cal);
	}

	public URL getURL(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getURL(parameterName);
	}

	/**
	 * RowId, NClob, SQLXML and the N-string methods come from JDBC 4.0. This wrapper adds no
	 * checks of its own to them.
	 */
	public RowId getRowId(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getRowId(parameterIndex);
	}

	public RowId getRowId(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getRowId(parameterName);
	}

	public void setRowId(String parameterName, RowId x) throws SQLException
	{
		getPooledCallableStatement().setRowId(parameterName, x);
	}

	public void setNString(String parameterName, String x) throws SQLException
	{
		getPooledCallableStatement().setNString(parameterName, x);
	}

	public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException
	{
		getPooledCallableStatement().setNCharacterStream(parameterName, x, length);
	}

	public void setNClob(String parameterName, NClob x) throws SQLException
	{
		getPooledCallableStatement().setNClob(parameterName, x);
	}

	public void setClob(String parameterName, Reader x, long length) throws SQLException
	{
		getPooledCallableStatement().setClob(parameterName, x, length);
	}

	public void setBlob(String parameterName, InputStream x, long length) throws SQLException
	{
		getPooledCallableStatement().setBlob(parameterName, x, length);
	}

	public void setNClob(String parameterName, Reader x, long length) throws SQLException
	{
		getPooledCallableStatement().setNClob(parameterName, x, length);
	}

	public NClob getNClob(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getNClob(parameterIndex);
	}

	public NClob getNClob(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getNClob(parameterName);
	}

	public void setSQLXML(String parameterName, SQLXML x) throws SQLException
	{
		getPooledCallableStatement().setSQLXML(parameterName, x);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getSQLXML(parameterIndex);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getSQLXML(parameterName);
	}

	public String getNString(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getNString(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getNString(parameterName);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getNCharacterStream(parameterIndex);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getNCharacterStream(parameterName);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		return getPooledCallableStatement().getCharacterStream(parameterIndex);
	}

	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		return getPooledCallableStatement().getCharacterStream(parameterName);
	}

	public void setBlob(String parameterName, Blob x) throws SQLException
	{
		getPooledCallableStatement().setBlob(parameterName, x);
	}

	public void setClob(String parameterName, Clob x) throws SQLException
	{
		getPooledCallableStatement().setClob(parameterName, x);
	}

	/**
	 * These are the long-length stream setters. The length is not narrowed to int here, so values
	 * past the int range reach the pooled statement intact.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
	{
		getPooledCallableStatement().setAsciiStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
	{
		getPooledCallableStatement().setBinaryStream(parameterName, x, length);
	}

	public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException
	{
		getPooledCallableStatement().setCharacterStream(parameterName, x, length);
	}

	/**
	 * With no length given, the stream is read to its end. Its size is therefore unknown until
	 * then.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException
	{
		getPooledCallableStatement().setAsciiStream(parameterName, x);
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException
	{
		getPooledCallableStatement().setBinaryStream(parameterName, x);
	}

	public void setCharacterStream(String parameterName, Reader x) throws SQLException
	{
		getPooledCallableStatement().setCharacterStream(parameterName, x);
	}

	public void setNCharacterStream(String parameterName, Reader x) throws SQLException
	{
		getPooledCallableStatement().setNCharacterStream(parameterName, x);
	}

	public void setClob(String parameterName, Reader x) throws SQLException
	{
		getPooledCallableStatement().setClob(parameterName, x);
	}

	public void setBlob(String parameterName, InputStream x) throws SQLException
	{
		getPooledCallableStatement().setBlob(parameterName, x);
	}

	public void setNClob(String parameterName, Reader x) throws SQLException
	{
		getPooledCallableStatement().setNClob(parameterName, x);
	}

	/**
	 * This typed getObject comes from JDBC 4.1. The conversion to the given class is done wholly
	 * by the pooled statement.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
	{
		return getPooledCallableStatement().getObject(parameterIndex, type);
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException
	{
		return getPooledCallableStatement().getObject(parameterName, type);
	}

}
