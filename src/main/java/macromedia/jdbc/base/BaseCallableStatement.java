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
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * BaseCallableStatement adds output parameters to the prepared statement.
 * <p>
 * registerOutParameter places an OUT parameter (direction 2) in the current parameter set
 * beside any IN value. The impl statement stores each output value into that OUT parameter
 * during or after the execution, and the getters read it back through the BaseData
 * conversions. Some servers send the output values only after the last result, so a getter
 * first moves past any pending result sets and update counts. Parameters are addressed by
 * ordinal only; the named forms throw the not supported error.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** True when the last output parameter read was SQL NULL. */
	private boolean lastValueWasNull = false;

	// --------------------------- constructors ------------------------------

	/**
	 * Prepares the call with the requested result set type and concurrency.
	 */
	public BaseCallableStatement (BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		super (connection, sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * Builds the forward-only, read-only statement for the batch callback request
	 * "--!ddtc!\n{call ddtc(?)}", outside the statement pool. Like prepareCall, it fails on a
	 * closed or locked connection.
	 */
	public BaseCallableStatement (BaseConnection connection) throws SQLException
	{
		// The checks run inside the this(...) arguments because no statement may come before that
		// call, and they must run before the prepare done by the super constructor.
		this (checkConnection (connection), "--!ddtc!\n{call ddtc(?)}",
			ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Makes the checks prepareCall makes before it builds a statement.
	 */
	private static BaseConnection checkConnection (BaseConnection connection) throws SQLException
	{
		// Closed is checked before locked, so errors come in the same order as from prepareCall.
		connection.validateClosedState ();
		connection.validatedUnlocked ();
		return connection;
	}

	// --------------------------- output parameters -------------------------

	/**
	 * Registers the parameter as an output parameter of the given java.sql.Types type.
	 */
	public void registerOutParameter (int parameterIndex, int sqlType) throws SQLException
	{
		// A scale of -1 means none was given.
		registerOutParameter (parameterIndex, sqlType, -1);
	}

	/**
	 * Registers the parameter as an output parameter with a scale for DECIMAL and NUMERIC.
	 */
	public void registerOutParameter (int parameterIndex, int sqlType, int scale) throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState ();
			validateParameterIndex (parameterIndex);
			// The OUT parameter is stored beside any IN value at the same index, so an IN/OUT
			// parameter keeps its input. Its Java type is derived from the SQL type, and its data
			// starts as null.
			currentParameters.set (parameterIndex, BaseParameter.DIR_OUT,
				new BaseParameter (sqlType, BaseData.mapJDBCTypeToJavaObjectType (sqlType), null, scale));
		}
	}

	/**
	 * The type name is not used; user-defined types are not supported.
	 */
	public void registerOutParameter (int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		// typeName is ignored; the call is the same as registering without a scale.
		registerOutParameter (parameterIndex, sqlType, -1);
	}

	/**
	 * Returns the OUT parameter at the index, after moving past any pending results so that
	 * the output values have arrived, and records whether its value is SQL NULL.
	 */
	private BaseParameter getOutParameter (int parameterIndex) throws SQLException
	{
		validateClosedState ();
		validateParameterIndex (parameterIndex);
		// Only the OUT slot is looked up, so an index holding just an IN value gives 6010.
		BaseParameter param = currentParameters.get (parameterIndex, BaseParameter.DIR_OUT);
		if (param == null) {
			// the parameter was not registered as an output parameter
			throw exceptions.getException (6010, "07009");
		}
		// Reading an output parameter discards every pending result set and update count.
		// getMoreResults closes open results, and the loop ends once the state leaves executed or
		// the result type changes.
		while (state == STATE_EXECUTED && (currentResultType == 2 || currentResultType == 3)) {
			getMoreResults (Statement.CLOSE_ALL_RESULTS);
		}
		// The flag is recorded before any conversion, so wasNull reflects the raw value even if
		// the getter then throws.
		lastValueWasNull = (param.data == null);
		return param;
	}

	/**
	 * Reports whether the last output parameter read was SQL NULL.
	 */
	public boolean wasNull () throws SQLException
	{
		synchronized (synchronizer) {
			// The answer comes from the last getter call on this statement, including one whose
			// conversion failed.
			validateClosedState ();
			return lastValueWasNull;
		}
	}

	public String getString (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getString (-1, exceptions);
		}
	}

	public boolean getBoolean (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getBoolean (exceptions);
		}
	}

	public byte getByte (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getByte (exceptions);
		}
	}

	public short getShort (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getShort (exceptions);
		}
	}

	public int getInt (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getInteger (exceptions);
		}
	}

	public long getLong (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getLong (exceptions);
		}
	}

	public float getFloat (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getFloat (exceptions);
		}
	}

	public double getDouble (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getDouble (exceptions);
		}
	}

	/**
	 * Returns the value rescaled to the given scale.
	 */
	public BigDecimal getBigDecimal (int parameterIndex, int scale) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getBigDecimal (scale, exceptions);
		}
	}

	public BigDecimal getBigDecimal (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getBigDecimal (exceptions);
		}
	}

	public byte[] getBytes (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getBytes (-1, exceptions);
		}
	}

	public Date getDate (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getDate (exceptions);
		}
	}

	public Time getTime (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getTime (exceptions);
		}
	}

	public Timestamp getTimestamp (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getTimestamp (exceptions);
		}
	}

	/**
	 * The fields the value has in the time zone of the JVM are taken as its fields in the time
	 * zone of the Calendar.
	 */
	public Date getDate (int parameterIndex, Calendar cal) throws SQLException
	{
		synchronized (synchronizer) {
			// The inner getDate takes the same lock again. Java monitors are reentrant, so this
			// does not deadlock.
			return BaseData.applyCalender (getDate (parameterIndex), cal, false);
		}
	}

	/**
	 * The fields the value has in the time zone of the JVM are taken as its fields in the time
	 * zone of the Calendar.
	 */
	public Time getTime (int parameterIndex, Calendar cal) throws SQLException
	{
		synchronized (synchronizer) {
			return BaseData.applyCalender (getTime (parameterIndex), cal, false);
		}
	}

	/**
	 * The fields the value has in the time zone of the JVM are taken as its fields in the time
	 * zone of the Calendar.
	 */
	public Timestamp getTimestamp (int parameterIndex, Calendar cal) throws SQLException
	{
		synchronized (synchronizer) {
			return BaseData.applyCalender (getTimestamp (parameterIndex), cal, false);
		}
	}

	/**
	 * Returns the value as held; BLOB and CLOB values come back as Blob and Clob objects.
	 */
	public Object getObject (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			BaseParameter param = getOutParameter (parameterIndex);
			// Only types 19 and 20 are wrapped; every other value is returned as held.
			switch (param.type) {
				case 19:
					return toBlob (param);
				case 20:
					return toClob (param);
				default:
					return param.data;
			}
		}
	}

	/**
	 * The map is not used, since there are no user-defined types.
	 */
	public Object getObject (int parameterIndex, Map<String, Class<?>> map) throws SQLException
	{
		// The map is ignored.
		return getObject (parameterIndex);
	}

	/**
	 * Converts the value to the requested class through the matching getter.
	 */
	public <T> T getObject (int parameterIndex, Class<T> type) throws SQLException
	{
		synchronized (synchronizer) {
			Object value;
			if (type == String.class) value = getString (parameterIndex);
			else if (type == Boolean.class) value = Boolean.valueOf (getBoolean (parameterIndex));
			else if (type == Byte.class) value = Byte.valueOf (getByte (parameterIndex));
			else if (type == Short.class) value = Short.valueOf (getShort (parameterIndex));
			else if (type == Integer.class) value = Integer.valueOf (getInt (parameterIndex));
			else if (type == Long.class) value = Long.valueOf (getLong (parameterIndex));
			else if (type == Float.class) value = Float.valueOf (getFloat (parameterIndex));
			else if (type == Double.class) value = Double.valueOf (getDouble (parameterIndex));
			else if (type == BigDecimal.class) value = getBigDecimal (parameterIndex);
			else if (type == byte[].class) value = getBytes (parameterIndex);
			else if (type == Date.class) value = getDate (parameterIndex);
			else if (type == Time.class) value = getTime (parameterIndex);
			else if (type == Timestamp.class) value = getTimestamp (parameterIndex);
			else value = getObject (parameterIndex);

			// The flag was set by the getter just called, so SQL NULL gives null rather than a
			// default such as 0 or false.
			if (lastValueWasNull) {
				return null;
			}
			// A primitive class such as int.class is never isInstance of a boxed value, so it
			// fails with 6008. A null type falls through to getObject first and then fails here.
			if (type == null || !type.isInstance (value)) {
				throw exceptions.getException (6008);
			}
			return type.cast (value);
		}
	}

	public Blob getBlob (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return toBlob (getOutParameter (parameterIndex));
		}
	}

	public Clob getClob (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return toClob (getOutParameter (parameterIndex));
		}
	}

	/**
	 * Returns the value as a character stream.
	 */
	public Reader getCharacterStream (int parameterIndex) throws SQLException
	{
		synchronized (synchronizer) {
			return getOutParameter (parameterIndex).getCharacterStreamReader (-1, connection, exceptions);
		}
	}

	/**
	 * A BLOB value from the driver is wrapped in a BaseBlob; a Blob is returned as is.
	 */
	private Blob toBlob (BaseParameter param) throws SQLException
	{
		// A null value stays null, and a value that is already a Blob is returned unchanged.
		if (param.data == null || param.data instanceof Blob) {
			return (Blob) param.data;
		}
		if (param.data instanceof BaseImplBlob) {
			// Each call wraps the implementation in a new BaseBlob. Freeing one wrapper leaves the
			// implementation for later calls.
			return new BaseBlob ((BaseImplBlob) param.data, connection, exceptions);
		}
		// null is returned only if unsupportedConversion returns without throwing.
		param.unsupportedConversion (exceptions);
		return null;
	}

	/**
	 * A CLOB value from the driver is wrapped in a BaseClob; a Clob is returned as is.
	 */
	private Clob toClob (BaseParameter param) throws SQLException
	{
		if (param.data == null || param.data instanceof Clob) {
			return (Clob) param.data;
		}
		if (param.data instanceof BaseImplClob) {
			// Each call wraps the implementation in a new BaseClob.
			return new BaseClob ((BaseImplClob) param.data, connection, exceptions);
		}
		param.unsupportedConversion (exceptions);
		return null;
	}

	// ------------------ output types that are not supported ------------------

	public Ref getRef (int parameterIndex) throws SQLException
	{
		// These types always throw, whatever the index or statement state.
		throw notSupported ("CallableStatement.getRef");
	}

	public Array getArray (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getArray");
	}

	public URL getURL (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getURL");
	}

	public RowId getRowId (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getRowId");
	}

	public NClob getNClob (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getNClob");
	}

	public SQLXML getSQLXML (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getSQLXML");
	}

	public String getNString (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getNString");
	}

	public Reader getNCharacterStream (int parameterIndex) throws SQLException
	{
		throw notSupported ("CallableStatement.getNCharacterStream");
	}

	// ------------------ named parameters are not supported -------------------

	public void registerOutParameter (String parameterName, int sqlType) throws SQLException
	{
		// Every name-based method throws without a closed check, so a closed statement gives the
		// same not-supported error.
		throw notSupported ("CallableStatement.registerOutParameter");
	}

	public void registerOutParameter (String parameterName, int sqlType, int scale) throws SQLException
	{
		throw notSupported ("CallableStatement.registerOutParameter");
	}

	public void registerOutParameter (String parameterName, int sqlType, String typeName) throws SQLException
	{
		throw notSupported ("CallableStatement.registerOutParameter");
	}

	public String getString (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getString");
	}

	public boolean getBoolean (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getBoolean");
	}

	public byte getByte (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getByte");
	}

	public short getShort (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getShort");
	}

	public int getInt (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getInt");
	}

	public long getLong (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getLong");
	}

	public float getFloat (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getFloat");
	}

	public double getDouble (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getDouble");
	}

	public BigDecimal getBigDecimal (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getBigDecimal");
	}

	public byte[] getBytes (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getBytes");
	}

	public Date getDate (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getDate");
	}

	public Date getDate (String parameterName, Calendar cal) throws SQLException
	{
		throw notSupported ("CallableStatement.getDate");
	}

	public Time getTime (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getTime");
	}

	public Time getTime (String parameterName, Calendar cal) throws SQLException
	{
		throw notSupported ("CallableStatement.getTime");
	}

	public Timestamp getTimestamp (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getTimestamp");
	}

	public Timestamp getTimestamp (String parameterName, Calendar cal) throws SQLException
	{
		throw notSupported ("CallableStatement.getTimestamp");
	}

	public Object getObject (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getObject");
	}

	public Object getObject (String parameterName, Map<String, Class<?>> map) throws SQLException
	{
		throw notSupported ("CallableStatement.getObject");
	}

	public <T> T getObject (String parameterName, Class<T> type) throws SQLException
	{
		throw notSupported ("CallableStatement.getObject");
	}

	public Ref getRef (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getRef");
	}

	public Blob getBlob (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getBlob");
	}

	public Clob getClob (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getClob");
	}

	public Array getArray (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getArray");
	}

	public URL getURL (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getURL");
	}

	public RowId getRowId (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getRowId");
	}

	public NClob getNClob (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getNClob");
	}

	public SQLXML getSQLXML (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getSQLXML");
	}

	public String getNString (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getNString");
	}

	public Reader getNCharacterStream (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getNCharacterStream");
	}

	public Reader getCharacterStream (String parameterName) throws SQLException
	{
		throw notSupported ("CallableStatement.getCharacterStream");
	}

	public void setURL (String parameterName, URL val) throws SQLException
	{
		throw notSupported ("CallableStatement.setURL");
	}

	public void setNull (String parameterName, int sqlType) throws SQLException
	{
		throw notSupported ("CallableStatement.setNull");
	}

	public void setNull (String parameterName, int sqlType, String typeName) throws SQLException
	{
		throw notSupported ("CallableStatement.setNull");
	}

	public void setBoolean (String parameterName, boolean x) throws SQLException
	{
		throw notSupported ("CallableStatement.setBoolean");
	}

	public void setByte (String parameterName, byte x) throws SQLException
	{
		throw notSupported ("CallableStatement.setByte");
	}

	public void setShort (String parameterName, short x) throws SQLException
	{
		throw notSupported ("CallableStatement.setShort");
	}

	public void setInt (String parameterName, int x) throws SQLException
	{
		throw notSupported ("CallableStatement.setInt");
	}

	public void setLong (String parameterName, long x) throws SQLException
	{
		throw notSupported ("CallableStatement.setLong");
	}

	public void setFloat (String parameterName, float x) throws SQLException
	{
		throw notSupported ("CallableStatement.setFloat");
	}

	public void setDouble (String parameterName, double x) throws SQLException
	{
		throw notSupported ("CallableStatement.setDouble");
	}

	public void setBigDecimal (String parameterName, BigDecimal x) throws SQLException
	{
		throw notSupported ("CallableStatement.setBigDecimal");
	}

	public void setString (String parameterName, String x) throws SQLException
	{
		throw notSupported ("CallableStatement.setString");
	}

	public void setBytes (String parameterName, byte[] x) throws SQLException
	{
		throw notSupported ("CallableStatement.setBytes");
	}

	public void setDate (String parameterName, Date x) throws SQLException
	{
		throw notSupported ("CallableStatement.setDate");
	}

	public void setDate (String parameterName, Date x, Calendar cal) throws SQLException
	{
		throw notSupported ("CallableStatement.setDate");
	}

	public void setTime (String parameterName, Time x) throws SQLException
	{
		throw notSupported ("CallableStatement.setTime");
	}

	public void setTime (String parameterName, Time x, Calendar cal) throws SQLException
	{
		throw notSupported ("CallableStatement.setTime");
	}

	public void setTimestamp (String parameterName, Timestamp x) throws SQLException
	{
		throw notSupported ("CallableStatement.setTimestamp");
	}

	public void setTimestamp (String parameterName, Timestamp x, Calendar cal) throws SQLException
	{
		throw notSupported ("CallableStatement.setTimestamp");
	}

	public void setAsciiStream (String parameterName, InputStream x) throws SQLException
	{
		throw notSupported ("CallableStatement.setAsciiStream");
	}

	public void setAsciiStream (String parameterName, InputStream x, int length) throws SQLException
	{
		throw notSupported ("CallableStatement.setAsciiStream");
	}

	public void setAsciiStream (String parameterName, InputStream x, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setAsciiStream");
	}

	public void setBinaryStream (String parameterName, InputStream x) throws SQLException
	{
		throw notSupported ("CallableStatement.setBinaryStream");
	}

	public void setBinaryStream (String parameterName, InputStream x, int length) throws SQLException
	{
		throw notSupported ("CallableStatement.setBinaryStream");
	}

	public void setBinaryStream (String parameterName, InputStream x, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setBinaryStream");
	}

	public void setCharacterStream (String parameterName, Reader reader) throws SQLException
	{
		throw notSupported ("CallableStatement.setCharacterStream");
	}

	public void setCharacterStream (String parameterName, Reader reader, int length) throws SQLException
	{
		throw notSupported ("CallableStatement.setCharacterStream");
	}

	public void setCharacterStream (String parameterName, Reader reader, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setCharacterStream");
	}

	public void setObject (String parameterName, Object x) throws SQLException
	{
		throw notSupported ("CallableStatement.setObject");
	}

	public void setObject (String parameterName, Object x, int targetSqlType) throws SQLException
	{
		throw notSupported ("CallableStatement.setObject");
	}

	public void setObject (String parameterName, Object x, int targetSqlType, int scale) throws SQLException
	{
		throw notSupported ("CallableStatement.setObject");
	}

	public void setRowId (String parameterName, RowId x) throws SQLException
	{
		throw notSupported ("CallableStatement.setRowId");
	}

	public void setNString (String parameterName, String value) throws SQLException
	{
		throw notSupported ("CallableStatement.setNString");
	}

	public void setNCharacterStream (String parameterName, Reader value) throws SQLException
	{
		throw notSupported ("CallableStatement.setNCharacterStream");
	}

	public void setNCharacterStream (String parameterName, Reader value, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setNCharacterStream");
	}

	public void setNClob (String parameterName, NClob value) throws SQLException
	{
		throw notSupported ("CallableStatement.setNClob");
	}

	public void setNClob (String parameterName, Reader reader) throws SQLException
	{
		throw notSupported ("CallableStatement.setNClob");
	}

	public void setNClob (String parameterName, Reader reader, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setNClob");
	}

	public void setClob (String parameterName, Clob x) throws SQLException
	{
		throw notSupported ("CallableStatement.setClob");
	}

	public void setClob (String parameterName, Reader reader) throws SQLException
	{
		throw notSupported ("CallableStatement.setClob");
	}

	public void setClob (String parameterName, Reader reader, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setClob");
	}

	public void setBlob (String parameterName, Blob x) throws SQLException
	{
		throw notSupported ("CallableStatement.setBlob");
	}

	public void setBlob (String parameterName, InputStream inputStream) throws SQLException
	{
		throw notSupported ("CallableStatement.setBlob");
	}

	public void setBlob (String parameterName, InputStream inputStream, long length) throws SQLException
	{
		throw notSupported ("CallableStatement.setBlob");
	}

	public void setSQLXML (String parameterName, SQLXML xmlObject) throws SQLException
	{
		throw notSupported ("CallableStatement.setSQLXML");
	}
}
