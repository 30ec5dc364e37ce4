/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.UUID;

import standin.Values;

/**
 * The TDS 7.1 description of one column or output parameter in the SQL Server stand-in (tests
 * and tries only): how an H2 column type is sent (COLMETADATA, RETURNVALUE type info) and how a
 * value is written in a ROW or RETURNVALUE.
 *
 * H2 types map as follows: BOOLEAN to BITN; TINYINT, SMALLINT, INTEGER, BIGINT to INTN 1/2/4/8;
 * REAL to FLTN 4; DOUBLE, FLOAT and DECFLOAT to FLTN 8; DECIMAL and NUMERIC to DECIMALN/NUMERICN
 * (precision at most 38); DATE, TIME and TIMESTAMP to DATETIMN 8; CHAR and VARCHAR up to 4000
 * characters to NCHAR/NVARCHAR; longer or unbounded character data (text, ntext, varchar(max),
 * CLOB) to NTEXT; BINARY and VARBINARY up to 8000 bytes to BIGBINARY/BIGVARBINARY; longer binary
 * data (image, BLOB) to IMAGE; UUID to GUID; anything else to NVARCHAR as text.
 */
final class Column
{
    static final int INTN = 0x26;
    static final int BITN = 0x68;
    static final int FLTN = 0x6D;
    static final int DECIMALN = 0x6A;
    static final int NUMERICN = 0x6C;
    static final int MONEYN = 0x6E;
    static final int DATETIMN = 0x6F;
    static final int GUID = 0x24;
    static final int BIGVARBINARY = 0xA5;
    static final int BIGVARCHAR = 0xA7;
    static final int BIGBINARY = 0xAD;
    static final int BIGCHAR = 0xAF;
    static final int NVARCHAR = 0xE7;
    static final int NCHAR = 0xEF;
    static final int IMAGE = 0x22;
    static final int TEXT = 0x23;
    static final int NTEXT = 0x63;

    /** Code page of the non-Unicode types, as the collation sent at login says (sort id 52). */
    static final Charset CP1252 = Charset.forName("windows-1252");

    private static final byte[] TEXT_POINTER = new byte[16];

    private static final byte[] TEXT_TIMESTAMP = new byte[8];

    int type;
    int length;
    int precision;
    int scale;
    int flags;
    String name = "";
    String table = "";

    /** How the value is read from H2: 0 getObject, 1 date-time, 2 string, 3 bytes, 4 UUID. */
    private int readAs;

    private Column(int type, int length)
    {
        this.type = type;
        this.length = length;
    }

    /**
     * Describes column i of an H2 result. With allowLong false, long character and binary data
     * is sent as NVARCHAR/BIGVARBINARY, for results whose readers expect plain values.
     */
    static Column fromH2(ResultSetMetaData md, int i, boolean allowLong) throws SQLException
    {
        int jdbcType = md.getColumnType(i);
        String typeName = md.getColumnTypeName(i);
        long p = md.getPrecision(i);
        int s = md.getScale(i);
        Column c;
        if ("UUID".equalsIgnoreCase(typeName)) {
            c = new Column(GUID, 16);
            c.readAs = 4;
        }
        else if ("DECFLOAT".equalsIgnoreCase(typeName)) {
            c = new Column(FLTN, 8);
        }
        else {
            switch (jdbcType) {
                case Types.BOOLEAN:
                case Types.BIT:
                    c = new Column(BITN, 1);
                    break;
                case Types.TINYINT:
                    c = new Column(INTN, 1);
                    break;
                case Types.SMALLINT:
                    c = new Column(INTN, 2);
                    break;
                case Types.INTEGER:
                case Types.NULL:
                    c = new Column(INTN, 4);
                    break;
                case Types.BIGINT:
                    c = new Column(INTN, 8);
                    break;
                case Types.REAL:
                    c = new Column(FLTN, 4);
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    c = new Column(FLTN, 8);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    c = new Column(jdbcType == Types.NUMERIC ? NUMERICN : DECIMALN, 17);
                    c.precision = (int) Math.max(1, Math.min(p, 38));
                    c.scale = Math.max(0, Math.min(s, c.precision));
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.TIME_WITH_TIMEZONE:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    c = new Column(DATETIMN, 8);
                    c.readAs = 1;
                    break;
                case Types.CHAR:
                case Types.NCHAR:
                case Types.VARCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case Types.LONGNVARCHAR:
                    if (p > 0 && p <= 4000) {
                        boolean fixed = jdbcType == Types.CHAR || jdbcType == Types.NCHAR;
                        c = new Column(fixed ? NCHAR : NVARCHAR, (int) p * 2);
                    }
                    else {
                        c = allowLong ? new Column(NTEXT, Integer.MAX_VALUE) : new Column(NVARCHAR, 8000);
                    }
                    c.readAs = 2;
                    break;
                case Types.CLOB:
                case Types.NCLOB:
                    c = allowLong ? new Column(NTEXT, Integer.MAX_VALUE) : new Column(NVARCHAR, 8000);
                    c.readAs = 2;
                    break;
                case Types.BINARY:
                case Types.VARBINARY:
                    if (p > 0 && p <= 8000) {
                        c = new Column(jdbcType == Types.BINARY ? BIGBINARY : BIGVARBINARY, (int) p);
                    }
                    else {
                        c = allowLong ? new Column(IMAGE, Integer.MAX_VALUE) : new Column(BIGVARBINARY, 8000);
                    }
                    c.readAs = 3;
                    break;
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    c = allowLong ? new Column(IMAGE, Integer.MAX_VALUE) : new Column(BIGVARBINARY, 8000);
                    c.readAs = 3;
                    break;
                default:
                    c = new Column(NVARCHAR, 8000);
                    c.readAs = 2;
                    break;
            }
        }
        c.name = md.getColumnLabel(i);
        String table = md.getTableName(i);
        c.table = table == null ? "" : table;
        if (md.isNullable(i) != ResultSetMetaData.columnNoNulls) {
            c.flags |= 0x01;
        }
        if (md.isAutoIncrement(i)) {
            c.flags |= 0x10;
        }
        // A column of a table is reported updatable (0x08), a computed one read-only.
        if (c.table.length() > 0 && !md.isReadOnly(i)) {
            c.flags |= 0x08;
        }
        return c;
    }

    /**
     * The type in which an output parameter goes back: the type the client declared it with,
     * where RETURNVALUE allows it.
     */
    static Column forParameter(Rpc.Param p)
    {
        switch (p.type) {
            case INTN:
                return new Column(INTN, p.maxLength == 1 || p.maxLength == 2 || p.maxLength == 8 ? p.maxLength : 4);
            case 0x30:
                return new Column(INTN, 1);
            case 0x34:
                return new Column(INTN, 2);
            case 0x38:
                return new Column(INTN, 4);
            case 0x7F:
                return new Column(INTN, 8);
            case BITN:
            case 0x32:
                return new Column(BITN, 1);
            case FLTN:
                return new Column(FLTN, p.maxLength == 4 ? 4 : 8);
            case 0x3B:
                return new Column(FLTN, 4);
            case 0x3E:
                return new Column(FLTN, 8);
            case DECIMALN:
            case NUMERICN: {
                Column c = new Column(p.type, 17);
                c.precision = Math.max(1, Math.min(p.precision, 38));
                c.scale = Math.min(p.scale, c.precision);
                return c;
            }
            case MONEYN:
            // A money or smallmoney output parameter goes back as DECIMALN(19,4) in this stub,
            // while SQL Server returns it in its declared money type.
            case 0x3C:
            case 0x7A: {
                Column c = new Column(DECIMALN, 17);
                c.precision = 19;
                c.scale = 4;
                return c;
            }
            // A smalldatetime output parameter goes back as DATETIMN of length 8 here, while SQL
            // Server keeps the 4-byte length it was declared with.
            case DATETIMN:
            case 0x3D:
            case 0x3A:
                return new Column(DATETIMN, 8);
            case GUID:
                return new Column(GUID, 16);
            case BIGVARBINARY:
            case BIGBINARY:
            case IMAGE:
                return new Column(BIGVARBINARY, 8000);
            // Character output parameters, varchar among them, come back as NVARCHAR(8000) in this
            // stub, while SQL Server returns each in the type it was declared with.
            default:
                return new Column(NVARCHAR, 8000);
        }
    }

    /** The row status column that ends the rows of a scrollable cursor: 1 a row, 2 a deleted row. */
    static Column rowStatus()
    {
        Column c = new Column(INTN, 4);
        c.name = "ROWSTAT";
        return c;
    }

    boolean isLong()
    {
        return type == TEXT || type == NTEXT || type == IMAGE;
    }

    /** Reads the value of column i of the current H2 row. */
    Object read(ResultSet rs, int i) throws SQLException
    {
        Object value;
        switch (readAs) {
            case 1:
                value = rs.getObject(i);
                break;
            case 2:
                value = rs.getString(i);
                break;
            case 3:
                value = rs.getBytes(i);
                break;
            case 4: {
                Object o = rs.getObject(i);
                value = o instanceof UUID ? o : (o == null ? null : UUID.fromString(o.toString()));
                break;
            }
            default:
                value = rs.getObject(i);
                break;
        }
        return rs.wasNull() ? null : value;
    }

    // ------------------------------------------------------------------ writing

    /** Column description in COLMETADATA: user type, flags, type info, [table], name. */
    void writeDescription(TdsOutput out) throws IOException
    {
        out.u16(0);
        out.u16(flags);
        writeTypeInfo(out, true);
        if (isLong()) {
            out.usVarchar(table);
        }
        out.bVarchar(name);
    }

    /** The type byte and its length, precision, scale and collation. */
    void writeTypeInfo(TdsOutput out, boolean inMetadata) throws IOException
    {
        out.u8(type);
        switch (type) {
            case INTN:
            case BITN:
            case FLTN:
            case MONEYN:
            case DATETIMN:
            case GUID:
                out.u8(length);
                break;
            case DECIMALN:
            case NUMERICN:
                out.u8(length);
                out.u8(precision);
                out.u8(scale);
                break;
            case BIGVARBINARY:
            case BIGBINARY:
                out.u16(length);
                break;
            case BIGVARCHAR:
            case BIGCHAR:
            case NVARCHAR:
            case NCHAR:
                out.u16(length);
                out.bytes(TdsOutput.COLLATION);
                break;
            case IMAGE:
                out.u32(length);
                break;
            case TEXT:
            case NTEXT:
                out.u32(length);
                out.bytes(TdsOutput.COLLATION);
                break;
            default:
                throw new IllegalStateException("type " + type);
        }
    }

    /**
     * Converts a value to the Java type this column writes (Long, Boolean, Double, BigDecimal at
     * the column's scale, LocalDateTime, UUID, byte[] or String), so that a value that does not
     * fit fails before any of its row is written.
     */
    Object normalize(Object value)
    {
        if (value == null) {
            return null;
        }
        switch (type) {
            case INTN:
                return Values.toLong(value, length);
            case BITN:
                return Values.toBoolean(value);
            case FLTN:
                return Values.toDouble(value);
            case DECIMALN:
            case NUMERICN:
                return Values.toBigDecimal(value, precision, scale);
            case DATETIMN:
                return Values.toLocalDateTime(value);
            case GUID:
                return value instanceof UUID ? value : UUID.fromString(value.toString());
            case BIGVARBINARY:
            case BIGBINARY:
            case IMAGE:
                return Values.toBytes(value);
            default:
                return Values.toStringValue(value);
        }
    }

    /**
     * Writes one value, already normalized; null as the type's NULL. Long values are cut to
     * textSize bytes, as SET TEXTSIZE asks.
     */
    void writeValue(TdsOutput out, Object value, int textSize) throws IOException
    {
        if (value == null) {
            writeNull(out);
            return;
        }
        switch (type) {
            case INTN:
                out.intN(length, (Long) value);
                break;
            case BITN:
                out.u8(1);
                out.u8((Boolean) value ? 1 : 0);
                break;
            case FLTN:
                out.fltN(length, (Double) value);
                break;
            case DECIMALN:
            case NUMERICN:
                writeDecimal(out, (BigDecimal) value);
                break;
            case DATETIMN:
                out.dateTimeN((LocalDateTime) value);
                break;
            case GUID: {
                UUID u = (UUID) value;
                byte[] b = new byte[16];
                long hi = u.getMostSignificantBits();
                long lo = u.getLeastSignificantBits();
                for (int k = 0; k < 8; k++) {
                    b[k] = (byte) (hi >>> (56 - 8 * k));
                    b[8 + k] = (byte) (lo >>> (56 - 8 * k));
                }
                out.u8(16);
                out.bytes(new byte[] { b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6] });
                out.bytes(b, 8, 8);
                break;
            }
            case BIGVARBINARY:
            case BIGBINARY: {
                byte[] b = (byte[]) value;
                int n = Math.min(b.length, 65534);
                out.u16(n);
                out.bytes(b, 0, n);
                break;
            }
            case NVARCHAR:
            case NCHAR: {
                String s = TdsOutput.clip((String) value, 32767);
                out.u16(s.length() * 2);
                out.ucs2(s);
                break;
            }
            case BIGVARCHAR:
            case BIGCHAR: {
                byte[] b = ((String) value).getBytes(CP1252);
                int n = Math.min(b.length, 65534);
                out.u16(n);
                out.bytes(b, 0, n);
                break;
            }
            case IMAGE:
            case TEXT:
            case NTEXT: {
                byte[] b;
                if (type == IMAGE) {
                    b = (byte[]) value;
                }
                else if (type == TEXT) {
                    b = ((String) value).getBytes(CP1252);
                }
                else {
                    b = ((String) value).getBytes(StandardCharsets.UTF_16LE);
                }
                int n = b.length;
                if (textSize >= 0 && n > textSize) {
                    n = type == NTEXT ? textSize & ~1 : textSize;
                }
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

    private void writeNull(TdsOutput out) throws IOException
    {
        switch (type) {
            case BIGVARBINARY:
            case BIGBINARY:
            case BIGVARCHAR:
            case BIGCHAR:
            case NVARCHAR:
            case NCHAR:
                out.u16(0xFFFF);
                break;
            case IMAGE:
            case TEXT:
            case NTEXT:
                // no text pointer
                out.u8(0);
                break;
            default:
                out.u8(0);
                break;
        }
    }

    private void writeDecimal(TdsOutput out, BigDecimal scaled) throws IOException
    {
        byte[] big = scaled.unscaledValue().abs().toByteArray();
        byte[] little = new byte[16];
        for (int k = 0; k < 16 && k < big.length; k++) {
            little[k] = big[big.length - 1 - k];
        }
        out.u8(17);
        out.u8(scaled.signum() < 0 ? 0 : 1);
        out.bytes(little);
    }
}
