package macromedia.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * A value and the code of its Java type, plus the conversions of the value to the
 * types asked for by the getXXX methods of JDBC.
 *
 * The type codes are:
 * <pre>
 *  0 unknown            8 BigDecimal        15 ASCII InputStream
 *  1 Byte               9 Boolean           16 InputStream of encoded bytes
 *  2 byte[]            10 String            17 Unicode InputStream (UTF-16, big-endian)
 *  3 Short             11 java.sql.Date     18 Reader
 *  4 Integer           12 java.sql.Time     19 BLOB (BaseImplBlob or java.sql.Blob)
 *  5 Long              13 java.sql.Timestamp 20 CLOB (BaseImplClob or java.sql.Clob)
 *  6 Float             14 binary InputStream
 *  7 Double
 * </pre>
 * A null data is SQL NULL, whatever the type; it converts to null, 0 or false.
 * Binary data is written as a String of two hexadecimal digits per byte, and such a
 * String is read back as binary data. Booleans are written as "1" and "0"; dates,
 * times and timestamps in the JDBC escape forms that their valueOf methods read.
 */
public class BaseData
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The code of the Java type of data, see the class comment. */
	public int type;

	/** The value, null for SQL NULL. */
	public Object data;

	/** The names of the type codes, used in error messages. */
	private static final String[] typeNames = {
		"unknown", "byte", "byte[]", "short", "int", "long", "float", "double",
		"BigDecimal", "boolean", "String", "Date", "Time", "Timestamp",
		"InputStream", "AsciiStream", "InputStream", "UnicodeStream", "Reader",
		"Blob", "Clob"
	};

	/**
	 * Binary data is always written in upper case; hexToBytes reads either case.
	 */
	private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * Creates an empty holder: type 0, SQL NULL.
	 */
	public BaseData()
	{
	}

	/**
	 * Creates a holder whose type follows from the class of data.
	 *
	 * @param data the value; null gives type 0
	 */
	public BaseData(Object data)
	{
		// A null value gives mapJDBCTypeToJavaObjectType(0), which is 0.
		this.type = getJavaObjectType(data, 0);
		this.data = data;
	}

	/**
	 * Creates a holder of the given type and value.
	 *
	 * @param type the type code
	 * @param data the value, of the class the type code names
	 */
	public BaseData(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	/**
	 * Replaces the type and the value.
	 */
	public void setData(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	/**
	 * Replaces the value and keeps the type.
	 */
	public void setData(Object data)
	{
		this.data = data;
	}

	//--------------------------------------------------------------
	// Conversions
	//--------------------------------------------------------------

	/**
	 * Returns the value as a String.
	 *
	 * @param maxLen the largest number of characters returned, -1 for no limit
	 * @param exceptions makes the errors
	 * @exception SQLException if the value cannot be read or converted
	 */
	public String getString(int maxLen, BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		String s;
		switch (type) {
		case 2:
			// At most maxLen bytes are turned into hex. Each gives two characters, and the final
			// cut below then counts characters.
			s = bytesToHex((byte[]) data, limit(((byte[]) data).length, maxLen));
			break;
		case 8:
			// toPlainString avoids exponent notation: a BigDecimal of 1E+3 reads "1000", not
			// "1E+3".
			s = ((BigDecimal) data).toPlainString();
			break;
		case 9:
			s = ((Boolean) data).booleanValue() ? "1" : "0";
			break;
		case 10:
			s = (String) data;
			break;
		case 14:
		case 16:
		case 19: {
			byte[] b = getBytes(maxLen, exceptions);
			s = bytesToHex(b, b.length);
			break;
		}
		case 15:
			// Each byte of an ASCII stream is one character.
			s = new String(readBytes((InputStream) data, maxLen, exceptions), StandardCharsets.ISO_8859_1);
			break;
		case 17:
			// Each UTF-16 character takes two bytes, so the byte limit is doubled.
			s = new String(readBytes((InputStream) data, (maxLen < 0) ? -1 : maxLen * 2, exceptions), StandardCharsets.UTF_16BE);
			break;
		case 18:
			s = readChars((Reader) data, maxLen, exceptions);
			break;
		case 20: {
			Clob clob = getClob(null, exceptions);
			long length = clob.length();
			// Only the characters asked for are fetched from the CLOB.
			int n = (int) ((maxLen >= 0 && maxLen < length) ? maxLen : length);
			// getSubString is not called for an empty CLOB, where position 1 would lie past the
			// end.
			s = (n == 0) ? "" : clob.getSubString(1, n);
			break;
		}
		default:
			// numbers, dates, times and timestamps write their standard forms
			s = data.toString();
			break;
		}

		// This cut applies to every type, including the hex text of binary data.
		if (maxLen >= 0 && s.length() > maxLen)
			s = s.substring(0, maxLen);
		return s;
	}

	/**
	 * Returns the value as bytes: binary data as it is, a String read as hexadecimal digits.
	 *
	 * @param maxLen the largest number of bytes returned, -1 for no limit
	 * @param exceptions makes the errors
	 * @exception SQLException if the value cannot be read or converted
	 */
	public byte[] getBytes(int maxLen, BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		byte[] b;
		switch (type) {
		case 2:
			b = (byte[]) data;
			break;
		case 10:
			b = hexToBytes((String) data, exceptions);
			break;
		case 14:
		case 15:
		case 16:
		case 17:
			// A stream is read from where it stands, so a second read of the same holder gets only
			// what remains.
			return readBytes((InputStream) data, maxLen, exceptions);
		case 19: {
			Blob blob = getBlob(null, exceptions);
			long length = blob.length();
			int n = (int) ((maxLen >= 0 && maxLen < length) ? maxLen : length);
			return (n == 0) ? new byte[0] : blob.getBytes(1, n);
		}
		default:
			// unsupportedConversion always throws; the return is never reached.
			unsupportedConversion(exceptions);
			return null;
		}

		// Uncut, type 2 returns the held array itself, so changes the caller makes reach the held
		// value.
		if (maxLen >= 0 && b.length > maxLen) {
			byte[] shorter = new byte[maxLen];
			System.arraycopy(b, 0, shorter, 0, maxLen);
			b = shorter;
		}
		return b;
	}

	/**
	 * Returns the value as a boolean: numbers are true when not 0, Strings may hold
	 * "true", "false" or a number.
	 */
	public boolean getBoolean(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return false;
		if (type == 9)
			return ((Boolean) data).booleanValue();

		if (isCharacterType(type)) {
			String s = getString(-1, exceptions).trim();
			if (s.equalsIgnoreCase("true"))
				return true;
			if (s.equalsIgnoreCase("false"))
				return false;
			// Text like "yes" fails in parseNumber with a conversion error; " 2.5 " is true.
			return isNotZero(parseNumber(s, "boolean", exceptions));
		}
		return isNotZero(getNumber(exceptions, "boolean"));
	}

	/**
	 * Returns the value as a byte; larger whole numbers keep their low 8 bits, fractions are
	 * cut off.
	 */
	public byte getByte(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return 0;
		// The cast keeps the low 8 bits: 300 gives 44. A fraction is cut toward zero: -1.7 gives
		// -1.
		return (byte) getNumber(exceptions, "byte").longValue();
	}

	/**
	 * Returns the value as a short; larger whole numbers keep their low 16 bits, fractions are
	 * cut off.
	 */
	public short getShort(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return 0;
		return (short) getNumber(exceptions, "short").longValue();
	}

	/**
	 * Returns the value as an int; larger whole numbers keep their low 32 bits, fractions are
	 * cut off.
	 */
	public int getInteger(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return 0;
		return (int) getNumber(exceptions, "int").longValue();
	}

	/**
	 * Returns the value as a long; fractions are cut off.
	 */
	public long getLong(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return 0;
		return getNumber(exceptions, "long").longValue();
	}

	/**
	 * Returns the value as a float.
	 */
	public float getFloat(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return 0;
		return getNumber(exceptions, "float").floatValue();
	}

	/**
	 * Returns the value as a double.
	 */
	public double getDouble(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return 0;
		return getNumber(exceptions, "double").doubleValue();
	}

	/**
	 * Returns the value as a BigDecimal.
	 */
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		// A BigDecimal skips getNumber and is returned unchanged.
		Number n = (type == 8) ? (Number) data : getNumber(exceptions, "BigDecimal");
		try {
			if (n instanceof BigDecimal)
				return (BigDecimal) n;
			if (n instanceof Float)
				return new BigDecimal(n.toString());
			if (n instanceof Double)
				return BigDecimal.valueOf(n.doubleValue());
			// Whole numbers, and booleans as 1 or 0, are exact.
			return BigDecimal.valueOf(n.longValue());
		} catch (NumberFormatException e) {
			// NaN and the infinities have no decimal form
			throw cantConvert("BigDecimal", exceptions);
		}
	}

	/**
	 * Returns the value as a BigDecimal with the given number of digits after the decimal
	 * point, rounding half up.
	 */
	public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions)
		throws SQLException
	{
		BigDecimal b = getBigDecimal(exceptions);
		// HALF_UP rounds 2.345 at scale 2 to 2.35.
		return (b == null) ? null : b.setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * Returns the value as a date. A timestamp loses its time of day; a String must be in the
	 * form yyyy-mm-dd, optionally followed by a time.
	 */
	public java.sql.Date getDate(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		switch (type) {
		case 11:
			return (java.sql.Date) data;
		case 13:
			return dateOf((Timestamp) data);
		default:
			if (isCharacterType(type)) {
				String s = getString(-1, exceptions).trim();
				try {
					// A ':' means a time follows the date; the time of day is dropped in the JVM's
					// time zone.
					if (s.indexOf(':') != -1)
						return dateOf(Timestamp.valueOf(s));
					return java.sql.Date.valueOf(s);
				} catch (IllegalArgumentException e) {
					throw cantConvert("Date", exceptions);
				}
			}
			unsupportedConversion(exceptions);
			return null;
		}
	}

	/**
	 * Returns the value as a time. A timestamp loses its date; a String must be in the form
	 * hh:mm:ss[.f...], optionally preceded by a date.
	 */
	public Time getTime(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		switch (type) {
		case 12:
			return (Time) data;
		case 13:
			return timeOf((Timestamp) data);
		default:
			if (isCharacterType(type)) {
				String s = getString(-1, exceptions).trim();
				try {
					// A '-' means a date precedes the time; the time keeps its fields on
					// 1970-01-01.
					if (s.indexOf('-') != -1)
						return timeOf(Timestamp.valueOf(s));
					return parseTime(s);
				} catch (IllegalArgumentException e) {
					throw cantConvert("Time", exceptions);
				}
			}
			unsupportedConversion(exceptions);
			return null;
		}
	}

	/**
	 * Returns the value as a timestamp. A date gets midnight, a time gets the date
	 * 1970-01-01; a String may hold a timestamp, a date or a time in the JDBC escape forms.
	 */
	public Timestamp getTimestamp(BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		switch (type) {
		case 13:
			return (Timestamp) data;
		case 11:
			return timestampOf((java.util.Date) data, true);
		case 12:
			return timestampOf((java.util.Date) data, false);
		default:
			if (isCharacterType(type)) {
				String s = getString(-1, exceptions).trim();
				try {
					// With neither a '-' nor a ':', parseTime fails and the conversion error is
					// thrown.
					boolean hasDate = (s.indexOf('-') != -1);
					boolean hasTime = (s.indexOf(':') != -1);
					if (hasDate && hasTime)
						return Timestamp.valueOf(s);
					if (hasDate)
						return timestampOf(java.sql.Date.valueOf(s), true);
					return timestampOf(parseTime(s), false);
				} catch (IllegalArgumentException e) {
					throw cantConvert("Timestamp", exceptions);
				}
			}
			unsupportedConversion(exceptions);
			return null;
		}
	}

	/**
	 * Returns the value as a stream of bytes: binary data and byte streams as they are, a BLOB
	 * through its contents, a String read as hexadecimal digits. The length of the stream is
	 * known, except for a stream of the driver's own whose length was never given; such a
	 * stream is passed on as it comes, without being read.
	 *
	 * @param maxLen the largest number of bytes in the stream, -1 for no limit
	 * @param connection the connection the stream synchronizes on, may be null
	 * @param exceptions makes the errors
	 * @return a BaseInputStreamWrapper whose length() is the number of bytes, null for SQL NULL
	 */
	public InputStream getBinaryStream(int maxLen, BaseConnection connection, BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		switch (type) {
		case 14:
		case 15:
		case 16:
		case 17:
			// A wrapper whose length is known and within maxLen is passed on. Otherwise the switch
			// falls through and getBytes reads it into memory.
			if (data instanceof BaseInputStreamWrapper) {
				// a stream bound by the application: one of unknown length is read below
				long length = ((BaseInputStreamWrapper) data).length();
				if (length >= 0 && (maxLen < 0 || length <= maxLen))
					return (InputStream) data;
			} else {
				// The driver's own stream is not read here. Its length is unknown, and
				// maxBytesToReturn caps it at maxLen.
				BaseInputStreamWrapper w = new BaseInputStreamWrapper((InputStream) data, -1, connection, exceptions);
				if (maxLen >= 0)
					w.maxBytesToReturn = maxLen;
				return w;
			}
			break;
		case 19: {
			Blob blob = getBlob(connection, exceptions);
			long length = blob.length();
			// A BLOB longer than maxLen falls through to getBytes, which reads only maxLen bytes.
			if (maxLen < 0 || length <= maxLen)
				return wrap(blob.getBinaryStream(), length, connection, exceptions);
			break;
		}
		default:
			break;
		}

		// The value is read into memory. Types with no byte form, such as numbers, dates, Readers
		// and CLOBs, fail here with 6008.
		byte[] b = getBytes(maxLen, exceptions);
		return wrap(new ByteArrayInputStream(b), b.length, connection, exceptions);
	}

	/**
	 * Returns the value as a stream of characters: character data as it is, an ASCII stream
	 * read as ISO-8859-1, a Unicode stream read as UTF-16 big-endian, a CLOB through its
	 * contents, and any other value through getString. The length of the stream is known,
	 * except for a stream of the driver's own whose length was never given; such a stream is
	 * passed on as it comes, without being read.
	 *
	 * @param maxLen the largest number of characters in the stream, -1 for no limit
	 * @param connection the connection the stream synchronizes on, may be null
	 * @param exceptions makes the errors
	 * @return a BaseCharacterStreamWrapper whose length() is the number of characters, null for
	 *         SQL NULL
	 */
	public Reader getCharacterStreamReader(int maxLen, BaseConnection connection, BaseExceptions exceptions)
		throws SQLException
	{
		if (data == null)
			return null;

		switch (type) {
		case 18:
			if (data instanceof BaseCharacterStreamWrapper) {
				// a stream bound by the application: one of unknown length is read below
				long length = ((BaseCharacterStreamWrapper) data).length();
				if (length >= 0 && (maxLen < 0 || length <= maxLen))
					return (Reader) data;
			} else if (maxLen < 0) {
				return wrap((Reader) data, -1, connection, exceptions);
			}
			break;
		case 15:
		case 17: {
			Charset charset = (type == 15) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE;
			if (data instanceof BaseInputStreamWrapper) {
				long length = ((BaseInputStreamWrapper) data).length();
				if (length >= 0) {
					// one byte per character in ASCII, two in UTF-16
					if (type == 17)
						length = length / 2;
					if (maxLen < 0 || length <= maxLen)
						return wrap(new InputStreamReader((InputStream) data, charset), length, connection, exceptions);
				}
			} else if (maxLen < 0) {
				return wrap(new InputStreamReader((InputStream) data, charset), -1, connection, exceptions);
			}
			break;
		}
		case 20: {
			Clob clob = getClob(connection, exceptions);
			long length = clob.length();
			if (maxLen < 0 || length <= maxLen)
				return wrap(clob.getCharacterStream(), length, connection, exceptions);
			break;
		}
		default:
			break;
		}

		// Everything else goes through its String form; getString applies the maxLen cut.
		String s = getString(maxLen, exceptions);
		return wrap(new StringReader(s), s.length(), connection, exceptions);
	}

	/**
	 * Throws the error for a conversion between types that cannot be converted.
	 *
	 * @exception SQLException always, message 6008
	 */
	protected void unsupportedConversion(BaseExceptions exceptions)
		throws SQLException
	{
		throw exceptions.getException(BaseLocalMessages.ERR_UNSUPPORTED_CONVERSION);
	}

	//--------------------------------------------------------------
	// Static methods
	//--------------------------------------------------------------

	/**
	 * Returns the type code for an object given to setObject.
	 *
	 * @param x the object; when null, the code follows from jdbcType
	 * @param jdbcType the java.sql.Types code asked for
	 * @return the type code, 0 when the object cannot be sent
	 */
	public static int getJavaObjectType(Object x, int jdbcType)
	{
		if (x == null)
			return mapJDBCTypeToJavaObjectType(jdbcType);
		if (x instanceof Byte)
			return 1;
		if (x instanceof byte[])
			return 2;
		if (x instanceof Short)
			return 3;
		if (x instanceof Integer)
			return 4;
		if (x instanceof Long)
			return 5;
		if (x instanceof Float)
			return 6;
		if (x instanceof Double)
			return 7;
		if (x instanceof BigDecimal)
			return 8;
		if (x instanceof Boolean)
			return 9;
		if (x instanceof String)
			return 10;
		if (x instanceof java.sql.Date)
			return 11;
		if (x instanceof Time)
			return 12;
		if (x instanceof Timestamp)
			return 13;
		// This matches every InputStream, including the driver's own wrappers, so codes 15 to 17
		// only come from the two-argument constructor.
		if (x instanceof InputStream)
			return 14;
		if (x instanceof Reader)
			return 18;
		if (x instanceof Blob || x instanceof BaseImplBlob)
			return 19;
		if (x instanceof Clob || x instanceof BaseImplClob)
			return 20;
		return 0;
	}

	/**
	 * Returns the type code in which values of a JDBC type are held.
	 *
	 * @param jdbcType a java.sql.Types code
	 * @return the type code, 0 for a type the driver has no Java form for
	 */
	public static int mapJDBCTypeToJavaObjectType(int jdbcType)
	{
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 9;
		case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
			return 3;
		case Types.INTEGER:
			return 4;
		case Types.BIGINT:
			return 5;
		case Types.REAL:
			return 6;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 7;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 8;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
			return 10;
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
			// Long character data is held as a Reader; FLOAT is the double precision type and is
			// held as a Double.
			return 18;
		case Types.BINARY:
		case Types.VARBINARY:
			return 2;
		case Types.LONGVARBINARY:
			return 14;
		case Types.DATE:
			return 11;
		case Types.TIME:
			return 12;
		case Types.TIMESTAMP:
			return 13;
		case Types.BLOB:
			return 19;
		case Types.CLOB:
		case Types.NCLOB:
			return 20;
		default:
			return 0;
		}
	}

	/**
	 * Returns the name of the Java class that ResultSet.getObject gives for a JDBC type, as
	 * the JDBC specification maps them.
	 *
	 * @param jdbcType a java.sql.Types code
	 * @return the fully qualified class name
	 */
	public static String mapJDBCTypeToJavaObjectTypeName(int jdbcType)
	{
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		// ResultSet.getObject returns TINYINT and SMALLINT as Integer, not in the Byte and Short
		// forms this holder uses.
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return "java.lang.String";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "[B";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		case Types.NCLOB:
			return "java.sql.NClob";
		case Types.ARRAY:
			return "java.sql.Array";
		case Types.REF:
			return "java.sql.Ref";
		case Types.STRUCT:
			return "java.sql.Struct";
		case Types.DATALINK:
			return "java.net.URL";
		default:
			return "java.lang.Object";
		}
	}

	/**
	 * Returns the sizes of a JDBC type whose sizes are fixed.
	 *
	 * @param jdbcType a java.sql.Types code
	 * @return { display size, precision, scale }, each -1 when the type does not fix it
	 */
	public static int[] getInfoForSQLType(int jdbcType)
	{
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return new int[] { 1, 1, 0 };
		case Types.TINYINT:
			// Display sizes count a sign: -128 takes 4 characters and -9223372036854775808 takes
			// 20.
			return new int[] { 4, 3, 0 };
		case Types.SMALLINT:
			return new int[] { 6, 5, 0 };
		case Types.INTEGER:
			return new int[] { 11, 10, 0 };
		case Types.BIGINT:
			return new int[] { 20, 19, 0 };
		case Types.REAL:
			return new int[] { 13, 7, 0 };
		case Types.FLOAT:
		case Types.DOUBLE:
			return new int[] { 22, 15, 0 };
		case Types.DATE:
			// yyyy-mm-dd
			return new int[] { 10, 10, 0 };
		case Types.TIME:
			// hh:mm:ss
			return new int[] { 8, 8, 0 };
		case Types.TIMESTAMP:
			// yyyy-mm-dd hh:mm:ss.fffffffff
			return new int[] { 29, 29, 9 };
		default:
			return new int[] { -1, -1, -1 };
		}
	}

	/**
	 * Tells whether the sizes of a JDBC type come from the server: the character, binary,
	 * LOB and exact numeric types.
	 *
	 * @param jdbcType a java.sql.Types code
	 */
	public static boolean isVariableLengthType(int jdbcType)
	{
		switch (jdbcType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.CLOB:
		case Types.NCLOB:
		case Types.BLOB:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Moves a date between the time zone of a Calendar and that of the JVM, keeping its
	 * fields.
	 *
	 * @param x the date, may be null
	 * @param cal the Calendar whose time zone is used; null returns x
	 * @param toLocal true: the fields x has in the zone of cal become its fields in the zone
	 *        of the JVM (for values sent to the server); false: the fields x has in the zone
	 *        of the JVM become its fields in the zone of cal (for values read from the server)
	 */
	public static java.sql.Date applyCalender(java.sql.Date x, Calendar cal, boolean toLocal)
	{
		if (x == null || cal == null)
			return x;
		return new java.sql.Date(moveBetweenZones(x.getTime(), cal, toLocal));
	}

	/**
	 * Moves a time between the time zone of a Calendar and that of the JVM, keeping its
	 * fields; see applyCalender(java.sql.Date, Calendar, boolean).
	 */
	public static Time applyCalender(Time x, Calendar cal, boolean toLocal)
	{
		if (x == null || cal == null)
			return x;
		return new Time(moveBetweenZones(x.getTime(), cal, toLocal));
	}

	/**
	 * Moves a timestamp between the time zone of a Calendar and that of the JVM, keeping its
	 * fields and nanoseconds; see applyCalender(java.sql.Date, Calendar, boolean).
	 */
	public static Timestamp applyCalender(Timestamp x, Calendar cal, boolean toLocal)
	{
		if (x == null || cal == null)
			return x;
		Timestamp t = new Timestamp(moveBetweenZones(x.getTime(), cal, toLocal));
		// Timestamp(long) carries only milliseconds, so the nanoseconds are copied over to keep
		// digits finer than a millisecond.
		t.setNanos(x.getNanos());
		return t;
	}

	/**
	 * Encodes a String with a transliterator; with no transliterator the JVM's default
	 * character set is used.
	 *
	 * @return the encoded bytes, null for a null String
	 */
	public static byte[] stringToBytes(String s, UtilTransliterator transliterator, BaseExceptions exceptions)
		throws SQLException
	{
		if (s == null)
			return null;
		if (transliterator == null)
			return s.getBytes();
		try {
			return transliterator.encode(s);
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
	}

	//--------------------------------------------------------------
	// Private helpers
	//--------------------------------------------------------------

	/**
	 * True for the types whose value is text: String, ASCII and Unicode streams, Reader and
	 * CLOB.
	 */
	private static boolean isCharacterType(int type)
	{
		switch (type) {
		case 10:
		case 15:
		case 17:
		case 18:
		case 20:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns the value of a numeric, boolean or character type as a Number.
	 */
	private Number getNumber(BaseExceptions exceptions, String target)
		throws SQLException
	{
		switch (type) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return (Number) data;
		case 9:
			return Integer.valueOf(((Boolean) data).booleanValue() ? 1 : 0);
		default:
			if (isCharacterType(type))
				return parseNumber(getString(-1, exceptions).trim(), target, exceptions);
			unsupportedConversion(exceptions);
			return null;
		}
	}

	/**
	 * Reads a number from a String: a whole number as a Long, a decimal number as a BigDecimal,
	 * NaN and the infinities as a Double.
	 */
	private Number parseNumber(String s, String target, BaseExceptions exceptions)
		throws SQLException
	{
		try {
			// A whole number is tried first so it stays exact. A number beyond the range of long,
			// like 99999999999999999999, becomes a BigDecimal.
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			// not a whole number
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			// not a decimal number
		}
		try {
			// Only NaN, Infinity and the like reach the Double form.
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			throw cantConvert(target, exceptions);
		}
	}

	private static boolean isNotZero(Number n)
	{
		if (n instanceof BigDecimal)
			return ((BigDecimal) n).signum() != 0;
		if (n instanceof Float || n instanceof Double)
			return n.doubleValue() != 0;
		return n.longValue() != 0;
	}

	/**
	 * Returns the error for a value of this holder that cannot be read as the target type.
	 */
	private SQLException cantConvert(String target, BaseExceptions exceptions)
	{
		// Type codes outside the table are named "unknown" instead of indexing past the array.
		String from = (type >= 0 && type < typeNames.length) ? typeNames[type] : "unknown";
		String[] args = { from, target };
		return exceptions.getException(BaseLocalMessages.ERR_CANT_CONVERT, args);
	}

	/**
	 * Returns the BLOB value as a java.sql.Blob.
	 */
	private Blob getBlob(BaseConnection connection, BaseExceptions exceptions)
		throws SQLException
	{
		if (data instanceof Blob)
			return (Blob) data;
		if (data instanceof BaseImplBlob)
			return new BaseBlob((BaseImplBlob) data, connection, exceptions);
		unsupportedConversion(exceptions);
		return null;
	}

	/**
	 * Returns the CLOB value as a java.sql.Clob.
	 */
	private Clob getClob(BaseConnection connection, BaseExceptions exceptions)
		throws SQLException
	{
		if (data instanceof Clob)
			return (Clob) data;
		if (data instanceof BaseImplClob)
			return new BaseClob((BaseImplClob) data, connection, exceptions);
		unsupportedConversion(exceptions);
		return null;
	}

	private static int limit(int length, int maxLen)
	{
		return (maxLen >= 0 && maxLen < length) ? maxLen : length;
	}

	/**
	 * Reads a byte stream to its end, or up to maxLen bytes when maxLen is not -1.
	 */
	private static byte[] readBytes(InputStream in, int maxLen, BaseExceptions exceptions)
		throws SQLException
	{
		try {
			if (maxLen >= 0)
				return in.readNBytes(maxLen);
			return in.readAllBytes();
		} catch (IOException e) {
			throw exceptions.getException(e);
		}
	}

	/**
	 * Reads a character stream to its end, or up to maxLen characters when maxLen is not -1.
	 */
	private static String readChars(Reader in, int maxLen, BaseExceptions exceptions)
		throws SQLException
	{
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[4096];
		try {
			// The loop stops at maxLen characters or at -1; a read that returns 0 characters reads
			// again.
			while (maxLen < 0 || sb.length() < maxLen) {
				int want = (maxLen < 0) ? buffer.length : Math.min(buffer.length, maxLen - sb.length());
				int n = in.read(buffer, 0, want);
				if (n == -1)
					break;
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw exceptions.getException(e);
		}
		return sb.toString();
	}

	/**
	 * Wraps a stream of the given length (-1 when unknown); the wrapper synchronizes on the
	 * connection and fails once it is closed.
	 */
	private static InputStream wrap(InputStream in, long length, BaseConnection connection, BaseExceptions exceptions)
	{
		return new BaseInputStreamWrapper(in, length, connection, exceptions);
	}

	/**
	 * Wraps a character stream of the given length (-1 when unknown); the wrapper synchronizes
	 * on the connection and fails once it is closed.
	 */
	private static Reader wrap(Reader in, long length, BaseConnection connection, BaseExceptions exceptions)
	{
		return new BaseCharacterStreamWrapper(in, length, connection, exceptions);
	}

	/**
	 * Writes the first length bytes as two upper case hexadecimal digits each.
	 */
	private static String bytesToHex(byte[] b, int length)
	{
		char[] c = new char[length * 2];
		for (int i = 0; i < length; i++) {
			// The mask drops the sign bits that the shift copies from a negative byte: 0xA5 gives
			// "A5".
			c[2 * i] = hexDigits[(b[i] >> 4) & 0x0F];
			c[2 * i + 1] = hexDigits[b[i] & 0x0F];
		}
		return new String(c);
	}

	/**
	 * Reads bytes written as two hexadecimal digits each, with an optional 0x in front.
	 *
	 * @exception SQLException message 6032 for an odd number of digits or a character that is
	 *            not a hexadecimal digit
	 */
	private static byte[] hexToBytes(String s, BaseExceptions exceptions)
		throws SQLException
	{
		// An empty string or a bare "0x" gives an empty array.
		int start = (s.startsWith("0x") || s.startsWith("0X")) ? 2 : 0;
		int digits = s.length() - start;
		if (digits % 2 != 0)
			throw exceptions.getException(BaseLocalMessages.ERR_INVALID_HEX_STRING, new String[] { s });

		byte[] b = new byte[digits / 2];
		for (int i = 0; i < b.length; i++) {
			int high = Character.digit(s.charAt(start + 2 * i), 16);
			int low = Character.digit(s.charAt(start + 2 * i + 1), 16);
			if (high == -1 || low == -1)
				throw exceptions.getException(BaseLocalMessages.ERR_INVALID_HEX_STRING, new String[] { s });
			b[i] = (byte) ((high << 4) | low);
		}
		return b;
	}

	/**
	 * Reads hh:mm:ss with an optional fraction of a second.
	 */
	private static Time parseTime(String s)
	{
		int dot = s.indexOf('.');
		if (dot == -1)
			return Time.valueOf(s);

		Time t = Time.valueOf(s.substring(0, dot));
		// The fraction is padded or cut to milliseconds: ".5" gives 500 and ".123456" gives 123.
		// Digits past the third are not checked.
		String fraction = (s.substring(dot + 1) + "000").substring(0, 3);
		for (int i = 0; i < fraction.length(); i++) {
			// A sign or a blank in the fraction is rejected, just as valueOf rejects it.
			if (!Character.isDigit(fraction.charAt(i)))
				throw new IllegalArgumentException(s);
		}
		return new Time(t.getTime() + Integer.parseInt(fraction));
	}

	/** Returns the date of a timestamp, at midnight in the JVM's time zone. */
	private static java.sql.Date dateOf(Timestamp ts)
	{
		Calendar c = new GregorianCalendar();
		c.setTime(ts);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	/** Returns the time of day of a timestamp, on 1970-01-01 in the JVM's time zone. */
	private static Time timeOf(Timestamp ts)
	{
		Calendar c = new GregorianCalendar();
		c.setTime(ts);
		// Only the date is replaced; the time fields and milliseconds stay.
		c.set(1970, Calendar.JANUARY, 1);
		return new Time(c.getTimeInMillis());
	}

	/**
	 * Returns a timestamp of a date at midnight (datePart true) or of a time on 1970-01-01
	 * (datePart false), in the JVM's time zone.
	 */
	private static Timestamp timestampOf(java.util.Date d, boolean datePart)
	{
		Calendar c = new GregorianCalendar();
		c.setTime(d);
		if (datePart) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} else {
			c.set(1970, Calendar.JANUARY, 1);
		}
		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * Returns the instant whose fields in one time zone are those millis has in the other:
	 * from the zone of cal to the JVM's zone when toLocal is true, the other way when false.
	 */
	private static long moveBetweenZones(long millis, Calendar cal, boolean toLocal)
	{
		// Clones keep the caller's Calendar unchanged.
		Calendar zoned = (Calendar) cal.clone();
		Calendar local = (Calendar) cal.clone();
		local.setTimeZone(TimeZone.getDefault());

		Calendar from = toLocal ? zoned : local;
		Calendar to = toLocal ? local : zoned;

		from.setTimeInMillis(millis);
		// clear drops fields left over from the clone so that only the copied fields count. For
		// example, with toLocal, a cal zone of UTC and a JVM zone of UTC+2, 10:00 UTC becomes
		// 10:00 local, which is 08:00 UTC.
		to.clear();
		to.set(Calendar.ERA, from.get(Calendar.ERA));
		to.set(Calendar.YEAR, from.get(Calendar.YEAR));
		to.set(Calendar.MONTH, from.get(Calendar.MONTH));
		to.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH));
		to.set(Calendar.HOUR_OF_DAY, from.get(Calendar.HOUR_OF_DAY));
		to.set(Calendar.MINUTE, from.get(Calendar.MINUTE));
		to.set(Calendar.SECOND, from.get(Calendar.SECOND));
		// Each field is set separately, so the ERA field keeps years before year 1 correct.
		to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
		return to.getTimeInMillis();
	}
}
