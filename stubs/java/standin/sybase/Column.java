/*
 * Part of the stand-in Sybase host, for tests and tries only: a small TDS 5.0 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sybase;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;

import standin.Values;

/**
 * The TDS 5.0 description of one column or parameter in the Sybase stand-in (tests and tries
 * only): how an H2 type is sent in a ROWFMT or PARAMFMT, and how a value is written in a ROW or
 * PARAMS token, big-endian.
 *
 * H2 types map as follows: BOOLEAN to BIT when the column cannot be null, else INTN 1; TINYINT and
 * SMALLINT to INTN 2; INTEGER to INTN 4; BIGINT to NUMERIC(19); REAL to FLTN 4; DOUBLE, FLOAT and
 * DECFLOAT to FLTN 8; DECIMAL and NUMERIC to DECN/NUMN (precision at most 38); DATE, TIME and
 * TIMESTAMP to DATETIMN 8; CHAR and VARCHAR up to 255 characters to char (user type 1) and
 * VARCHAR; longer ones to LONGCHAR; CLOB to TEXT; BINARY and VARBINARY up to 255 bytes to binary
 * (user type 3) and VARBINARY; longer ones to LONGBINARY; BLOB to IMAGE; anything else to LONGCHAR
 * as text. Characters are in the server's character set, iso_1.
 */
final class Column
{
    static final int BIT = 0x32;
    static final int INTN = 0x26;
    static final int FLTN = 0x6D;
    static final int DECN = 0x6A;
    static final int NUMN = 0x6C;
    static final int DATETIMN = 0x6F;
    static final int VARCHAR = 0x27;
    static final int VARBINARY = 0x25;
    static final int LONGCHAR = 0xAF;
    static final int LONGBINARY = 0xE1;
    static final int TEXT = 0x23;
    static final int IMAGE = 0x22;

    /** The server's character set. */
    static final Charset ISO_1 = StandardCharsets.ISO_8859_1;

    private static final byte[] TEXT_POINTER = new byte[16];

    private static final byte[] TEXT_TIMESTAMP = new byte[8];

    int type;
    int length;
    int precision;
    int scale;
    int userType;
    int status;
    String name = "";
    String table = "";

    private Column(int type, int length)
    {
        this.type = type;
        this.length = length;
    }

    /**
     * Describes column i of an H2 result. With allowLong false, long character and binary data
     * is sent as LONGCHAR/LONGBINARY, for results whose readers expect plain values.
     */
    static Column fromH2(ResultSetMetaData md, int i, boolean allowLong) throws SQLException
    {
        boolean nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
        Column c = of(md.getColumnType(i), md.getColumnTypeName(i), md.getPrecision(i), md.getScale(i), nullable, allowLong);
        c.name = md.getColumnLabel(i);
        String table = md.getTableName(i);
        c.table = table == null ? "" : table;
        if (nullable) {
            c.status |= 0x20;
        }
        if (md.isAutoIncrement(i)) {
            c.status |= 0x40;
        }
        return c;
    }

    /** Describes parameter i of a prepared H2 statement, for the reply to a dynamic prepare. */
    static Column fromParameter(ParameterMetaData md, int i) throws SQLException
    {
        return of(md.getParameterType(i), md.getParameterTypeName(i), md.getPrecision(i), md.getScale(i), true, true);
    }

    private static Column of(int jdbcType, String typeName, long p, int s, boolean nullable, boolean allowLong)
    {
        if ("DECFLOAT".equalsIgnoreCase(typeName)) {
            return new Column(FLTN, 8);
        }
        Column c;
        switch (jdbcType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return nullable ? new Column(INTN, 1) : new Column(BIT, 1);
            case Types.TINYINT:
            case Types.SMALLINT:
                return new Column(INTN, 2);
            case Types.INTEGER:
            case Types.NULL:
                return new Column(INTN, 4);
            case Types.BIGINT:
                c = new Column(NUMN, 17);
                c.precision = 19;
                return c;
            case Types.REAL:
                return new Column(FLTN, 4);
            case Types.FLOAT:
            case Types.DOUBLE:
                return new Column(FLTN, 8);
            case Types.NUMERIC:
            case Types.DECIMAL:
                c = new Column(jdbcType == Types.NUMERIC ? NUMN : DECN, 17);
                c.precision = (int) Math.max(1, Math.min(p, 38));
                c.scale = Math.max(0, Math.min(s, c.precision));
                return c;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return new Column(DATETIMN, 8);
            case Types.CHAR:
            case Types.NCHAR:
            case Types.VARCHAR:
            case Types.NVARCHAR:
                if (p > 0 && p <= 255) {
                    c = new Column(VARCHAR, (int) p);
                    c.userType = jdbcType == Types.CHAR || jdbcType == Types.NCHAR ? 1 : 2;
                    return c;
                }
                return new Column(LONGCHAR, (int) Math.min(p, Integer.MAX_VALUE));
            case Types.CLOB:
            case Types.NCLOB:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                return new Column(allowLong ? TEXT : LONGCHAR, Integer.MAX_VALUE);
            case Types.BINARY:
            case Types.VARBINARY:
                if (p > 0 && p <= 255) {
                    c = new Column(VARBINARY, (int) p);
                    c.userType = jdbcType == Types.BINARY ? 3 : 4;
                    return c;
                }
                return new Column(LONGBINARY, (int) Math.min(p, Integer.MAX_VALUE));
            case Types.BLOB:
            case Types.LONGVARBINARY:
                return new Column(allowLong ? IMAGE : LONGBINARY, Integer.MAX_VALUE);
            default:
                return new Column(LONGCHAR, Integer.MAX_VALUE);
        }
    }

    /**
     * The type in which an output parameter goes back: the type the client declared it with
     * (VARCHAR, VARBINARY, LONGCHAR or LONGBINARY for character and binary data); a bit that is
     * null goes as INTN 1.
     */
    static Column forParameter(Request.Param p, Object value)
    {
        Column c;
        switch (p.type) {
            case BIT:
                return value == null ? new Column(INTN, 1) : new Column(BIT, 1);
            case INTN:
            case FLTN:
            case DATETIMN:
                return new Column(p.type, p.length);
            case DECN:
            case NUMN:
                c = new Column(p.type, 17);
                c.precision = Math.max(1, Math.min(p.precision, 38));
                c.scale = Math.min(p.scale, c.precision);
                return c;
            case VARCHAR:
            case VARBINARY:
                return new Column(p.type, 255);
            default:
                return new Column(p.type, Integer.MAX_VALUE);
        }
    }

    /** Reads the value of column i of the current H2 row. */
    Object read(ResultSet rs, int i) throws SQLException
    {
        Object value;
        switch (type) {
            case VARCHAR:
            case LONGCHAR:
            case TEXT:
                value = rs.getString(i);
                break;
            case VARBINARY:
            case LONGBINARY:
            case IMAGE:
                value = rs.getBytes(i);
                break;
            default:
                value = rs.getObject(i);
                break;
        }
        return rs.wasNull() ? null : value;
    }

    // ------------------------------------------------------------------ writing

    /** A ROWFMT or PARAMFMT entry: name, status, user type, type, type info, no locale. */
    void writeFormat(TdsOutput out) throws IOException
    {
        out.string8(name);
        out.u8(status);
        out.u32(userType);
        out.u8(type);
        switch (type) {
            case INTN:
            case FLTN:
            case DATETIMN:
                out.u8(length);
                break;
            case DECN:
            case NUMN:
                out.u8(length);
                out.u8(precision);
                out.u8(scale);
                break;
            case VARCHAR:
            case VARBINARY:
                out.u8(length);
                break;
            case LONGCHAR:
            case LONGBINARY:
                out.u32(length);
                break;
            case TEXT:
            case IMAGE:
                out.u32(length);
                out.u16(table.length());
                out.bytes(table.getBytes(ISO_1));
                break;
            default:
                break;
        }
        out.u8(0);
    }

    /**
     * Converts a value to the Java type this column writes (Long, Boolean, Double, BigDecimal at
     * the column's scale, LocalDateTime, byte[] or String), so that a value that does not fit
     * fails before any of its row is written.
     */
    Object normalize(Object value)
    {
        if (value == null) {
            return null;
        }
        switch (type) {
            case INTN:
                return Values.toLong(value, length);
            case BIT:
                return Values.toBoolean(value);
            case FLTN:
                return Values.toDouble(value);
            case DECN:
            case NUMN:
                return Values.toBigDecimal(value, precision, scale);
            case DATETIMN:
                return Values.toLocalDateTime(value);
            case VARBINARY:
            case LONGBINARY:
            case IMAGE:
                return Values.toBytes(value);
            default:
                return Values.toStringValue(value);
        }
    }

    /**
     * Writes one value, already normalized; null as the type's NULL. Long values are cut to
     * textSize bytes, as SET TEXTSIZE asks; VARCHAR and VARBINARY values to 255 bytes.
     */
    void writeValue(TdsOutput out, Object value, int textSize) throws IOException
    {
        switch (type) {
            case BIT:
                out.u8(value != null && (Boolean) value ? 1 : 0);
                break;
            case INTN:
                out.intN(length, (Long) value);
                break;
            case FLTN:
                out.fltN(length, (Double) value);
                break;
            case DECN:
            case NUMN: {
                if (value == null) {
                    out.u8(0);
                    break;
                }
                BigDecimal d = (BigDecimal) value;
                byte[] magnitude = d.unscaledValue().abs().toByteArray();
                out.u8(1 + magnitude.length);
                out.u8(d.signum() < 0 ? 1 : 0);
                out.bytes(magnitude);
                break;
            }
            case DATETIMN:
                out.dateTimeN((LocalDateTime) value);
                break;
            case VARCHAR:
            case VARBINARY: {
                byte[] b = value == null ? new byte[0] : bytes(value);
                int n = Math.min(b.length, 255);
                out.u8(n);
                out.bytes(b, 0, n);
                break;
            }
            case LONGCHAR:
            case LONGBINARY: {
                byte[] b = value == null ? new byte[0] : bytes(value);
                out.u32(b.length);
                out.bytes(b);
                break;
            }
            case TEXT:
            case IMAGE: {
                if (value == null) {
                    // no text pointer
                    out.u8(0);
                    break;
                }
                byte[] b = bytes(value);
                int n = textSize >= 0 ? Math.min(b.length, textSize) : b.length;
                // Every value gets the same fixed text pointer and timestamp, which locate nothing
                // stored; Sybase sends ones that locate the stored value, so later reads through
                // them cannot work here.
                out.u8(TEXT_POINTER.length);
                out.bytes(TEXT_POINTER);
                out.bytes(TEXT_TIMESTAMP);
                out.u32(n);
                out.bytes(b, 0, n);
                break;
            }
            default:
                throw new IllegalStateException("type " + type);
        }
    }

    /** The bytes of a character or binary value. */
    private static byte[] bytes(Object value)
    {
        return value instanceof byte[] ? (byte[]) value : ((String) value).getBytes(ISO_1);
    }
}
