/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;


/**
 * The DRDA description of one result column in the DB2 stand-in (tests and tries only): its
 * SQLDA entry (DB2 SQL type, length, CCSID, name), its FD:OCA type in QRYDSC, and how its values
 * are written in QRYDTA, big-endian, characters in CCSID 1208.
 *
 * H2 types map as follows: BOOLEAN, TINYINT and SMALLINT to SMALLINT; INTEGER; BIGINT; REAL;
 * DOUBLE, FLOAT and DECFLOAT to DOUBLE; DECIMAL and NUMERIC to packed DECIMAL; DATE, TIME and
 * TIMESTAMP as their DB2 character forms; CHAR and VARCHAR up to 32672 characters to VARCHAR,
 * longer ones to LONG VARCHAR; CLOB to CLOB, sent inline like LONG VARCHAR; BINARY and VARBINARY
 * to the FOR BIT DATA types; BLOB to BLOB, sent as a locator; anything else to VARCHAR as text.
 */
final class Column
{
    static final int SMALLINT = 1;
    static final int INTEGER = 2;
    static final int BIGINT = 3;
    static final int REAL = 4;
    static final int DOUBLE = 5;
    static final int DECIMAL = 6;
    static final int DATE = 7;
    static final int TIME = 8;
    static final int TIMESTAMP = 9;
    static final int VARCHAR = 10;
    static final int LONGVARCHAR = 11;
    static final int CLOB = 12;
    static final int BINARY = 13;
    static final int VARBINARY = 14;
    static final int BLOB = 15;

    int kind;
    boolean nullable;
    int length;
    int precision;
    int scale;
    String name = "";

    private Column(int kind, int length)
    {
        this.kind = kind;
        this.length = length;
    }

    /** Describes column i of an H2 result. */
    static Column fromH2(ResultSetMetaData md, int i) throws SQLException
    {
        Column c;
        long p = md.getPrecision(i);
        if ("DECFLOAT".equalsIgnoreCase(md.getColumnTypeName(i))) {
            // DECFLOAT is sent as an 8-byte DOUBLE, so values keep only double precision. A DB2
            // DECFLOAT column keeps its 16 or 34 decimal digits, and those extra digits are lost
            // here.
            c = new Column(DOUBLE, 8);
        }
        else {
            switch (md.getColumnType(i)) {
                case Types.BOOLEAN:
                case Types.BIT:
                case Types.TINYINT:
                case Types.SMALLINT:
                    c = new Column(SMALLINT, 2);
                    break;
                case Types.INTEGER:
                case Types.NULL:
                    c = new Column(INTEGER, 4);
                    break;
                case Types.BIGINT:
                    c = new Column(BIGINT, 8);
                    break;
                case Types.REAL:
                    c = new Column(REAL, 4);
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    c = new Column(DOUBLE, 8);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    c = new Column(DECIMAL, 0);
                    c.precision = (int) Math.max(1, Math.min(p, 31));
                    c.scale = Math.max(0, Math.min(md.getScale(i), c.precision));
                    c.length = c.precision * 256 + c.scale;
                    break;
                case Types.DATE:
                    c = new Column(DATE, 10);
                    break;
                case Types.TIME:
                case Types.TIME_WITH_TIMEZONE:
                    c = new Column(TIME, 8);
                    break;
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    c = new Column(TIMESTAMP, 26);
                    break;
                case Types.CLOB:
                case Types.NCLOB:
                    c = new Column(CLOB, (int) Math.min(p, Integer.MAX_VALUE));
                    break;
                case Types.BINARY:
                    c = p > 0 && p <= 254 ? new Column(BINARY, (int) p) : new Column(VARBINARY, 32672);
                    break;
                case Types.VARBINARY:
                    c = new Column(VARBINARY, p > 0 && p <= 32672 ? (int) p : 32672);
                    break;
                case Types.BLOB:
                case Types.LONGVARBINARY:
                    c = new Column(BLOB, (int) Math.min(p, Integer.MAX_VALUE));
                    break;
                default:
                    c = p > 0 && p <= 32672 ? new Column(VARCHAR, (int) p) : new Column(LONGVARCHAR, 32700);
                    break;
            }
        }
        c.name = md.getColumnLabel(i);
        c.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
        return c;
    }

    /** The DB2 SQL type of the SQLDA, odd when the column can be null. */
    private int sqlType()
    {
        int[] types = { 0, 500, 496, 492, 480, 480, 484, 384, 388, 392, 448, 456, 408, 452, 448, 404 };
        return types[kind] + (nullable ? 1 : 0);
    }

    /** The FD:OCA type of QRYDSC, odd when the column can be null. */
    private int fdocaType()
    {
        int[] types = { 0, 0x04, 0x02, 0x16, 0x0C, 0x0A, 0x0E, 0x20, 0x22, 0x24, 0x32, 0x34, 0x34, 0x26, 0x28, 0xC8 };
        return types[kind] + (nullable ? 1 : 0);
    }

    /**
     * The SQLDA entry: precision, scale, length, type, CCSID (1208 for characters, 0xFFFF for
     * binary data), name, label, and empty comments.
     */
    void writeSqlda(Ddm d)
    {
        d.u16(precision).u16(scale).i32(length).u16(sqlType());
        d.u16(kind >= VARCHAR && kind <= CLOB ? 1208 : kind >= BINARY ? 0xFFFF : 0);
        d.varchar(name).varchar(name).u16(0).u16(0);
    }

    /** The FD:OCA entry of QRYDSC: type, then the length, or precision and scale. */
    void writeFdoca(Ddm d)
    {
        d.u8(fdocaType());
        if (kind == DECIMAL) {
            d.u8(precision).u8(scale);
        }
        else {
            d.u16(kind == LONGVARCHAR || kind == CLOB ? 32700 : kind == BLOB ? 4 : Math.min(length, 32767));
        }
    }

    /** Reads the value of column i of the current H2 row. */
    Object read(ResultSet rs, int i) throws SQLException
    {
        Object value;
        switch (kind) {
            case VARCHAR:
            case LONGVARCHAR:
            case CLOB:
                value = rs.getString(i);
                break;
            case BINARY:
            case VARBINARY:
            case BLOB:
                value = rs.getBytes(i);
                break;
            default:
                value = rs.getObject(i);
                break;
        }
        return rs.wasNull() ? null : value;
    }

    /**
     * Writes a value as its FD:OCA type gives it (see {@link Parameters#write}); a BLOB as the
     * 4-byte locator given, or, for a query whose parameter was a locator, as its length, whose
     * bytes then follow in an EXTDTA.
     */
    void writeValue(Ddm d, Object value, int locator)
    {
        if (kind == BLOB) {
            if (nullable) {
                d.u8(value == null ? 0xFF : 0);
            }
            if (value != null) {
                d.i32(locator);
            }
            return;
        }
        Parameters.write(d, new int[] { fdocaType(), kind == DECIMAL ? precision : length, scale }, value);
    }

    /** A packed decimal of precision digits and a sign nibble (C positive, D negative). */
    static byte[] packed(BigDecimal value, int precision)
    {
        String digits = value.unscaledValue().abs().toString();
        StringBuilder nibbles = new StringBuilder();
        for (int i = digits.length(); i < precision; i++) {
            nibbles.append('0');
        }
        nibbles.append(digits).append(value.signum() < 0 ? 'D' : 'C');
        if (nibbles.length() % 2 != 0) {
            nibbles.insert(0, '0');
        }
        byte[] b = new byte[nibbles.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(nibbles.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** The value of a packed decimal of the given precision and scale. */
    static BigDecimal unpacked(byte[] b, int scale)
    {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            digits.append(b[i] >> 4 & 0x0F);
            if (i < b.length - 1) {
                digits.append(b[i] & 0x0F);
            }
        }
        BigDecimal value = new BigDecimal(new BigInteger(digits.toString()), scale);
        return (b[b.length - 1] & 0x0F) == 0x0D ? value.negate() : value;
    }

    /** A DB2 date, time or timestamp in character form as a Java value for H2. */
    static Object dateTime(int fdocaType, String text)
    {
        switch (fdocaType | 1) {
            case 0x21:
                return Date.valueOf(text.trim());
            case 0x23:
                return Time.valueOf(text.trim().replace('.', ':'));
            default: {
                String t = text.trim();
                return Timestamp.valueOf(t.substring(0, 10) + " " + t.substring(11, 19).replace('.', ':') + t.substring(19));
            }
        }
    }
}
