/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;

import standin.Values;

/**
 * One result column of the Oracle stand-in (tests and tries only): its Oracle type as the driver's
 * describe (ODNY) reads it, and the bytes of its values in a fetch. The same encoders write the
 * output values of a PL/SQL call and read the values the driver binds.
 *
 * <p>H2 types map as follows: BOOLEAN, TINYINT, SMALLINT, INTEGER and BIGINT to NUMBER(1, 3, 5,
 * 10, 19); NUMERIC and DECIMAL to NUMBER(p, s); DECFLOAT (Oracle's NUMBER without precision),
 * REAL and DOUBLE to NUMBER with scale -127, which the driver reads as FLOAT; CHAR to CHAR;
 * VARCHAR to VARCHAR2 (at most 4000); LONGVARCHAR to LONG; BINARY and VARBINARY to RAW (at most
 * 2000); LONGVARBINARY to LONG RAW; CLOB to CLOB and
 * BLOB to BLOB, sent as locators of the session's LOB store; TIMESTAMP without fraction (Oracle's
 * DATE), DATE and TIME to DATE; TIMESTAMP with a fraction to TIMESTAMP; anything else to VARCHAR2
 * as text. Values go as the driver defines them: numbers as plain decimal text (integral values
 * without a decimal point), text in the server character set ISO-8859-1, DATE as 7 bytes
 * (century + 100, year + 100, month, day, hour + 1, minute + 1, second + 1), TIMESTAMP as 11 (the
 * 7 and the nanoseconds, big-endian).
 */
final class Column
{
    static final int VARCHAR2 = 1;
    static final int NUMBER = 2;
    static final int LONG = 8;
    static final int DATE = 12;
    static final int RAW = 23;
    static final int LONG_RAW = 24;
    static final int CHAR = 96;
    static final int REF_CURSOR = 102;
    static final int CLOB = 112;
    static final int BLOB = 113;
    static final int BFILE = 114;
    static final int TIMESTAMP = 180;

    /** The server character set, id 31. */
    static final int CHARSET = 31;

    final int type;
    final String name;
    /** Byte length for character and binary types; the describe's maximum length. */
    final int length;
    final int precision;
    final int scale;
    final boolean nullable;
    /** For NUMBER: whether H2 gives a floating-point value. */
    private final boolean floating;

    private Column(int type, String name, int length, int precision, int scale, boolean nullable, boolean floating)
    {
        this.type = type;
        this.name = name;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.floating = floating;
    }

    /** Describes column i of an H2 result. */
    static Column fromH2(ResultSetMetaData md, int i) throws SQLException
    {
        String name = md.getColumnLabel(i);
        boolean nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
        long p = md.getPrecision(i);
        int s = md.getScale(i);
        String typeName = md.getColumnTypeName(i);
        switch (md.getColumnType(i)) {
            case Types.BOOLEAN:
            case Types.BIT:
                return new Column(NUMBER, name, 22, 1, 0, nullable, false);
            case Types.TINYINT:
                return new Column(NUMBER, name, 22, 3, 0, nullable, false);
            case Types.SMALLINT:
                return new Column(NUMBER, name, 22, 5, 0, nullable, false);
            case Types.INTEGER:
                return new Column(NUMBER, name, 22, 10, 0, nullable, false);
            case Types.BIGINT:
                return new Column(NUMBER, name, 22, 19, 0, nullable, false);
            case Types.NUMERIC:
            case Types.DECIMAL:
                if ("DECFLOAT".equalsIgnoreCase(typeName) || p > 38) {
                    return new Column(NUMBER, name, 22, 0, -127, nullable, false);
                }
                return new Column(NUMBER, name, 22, (int) p, s, nullable, false);
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                // Oracle has BINARY_FLOAT and BINARY_DOUBLE types of its own. Here REAL and DOUBLE
                // are always described as a NUMBER of binary precision 126 with scale -127, and
                // their values go as decimal text.
                return new Column(NUMBER, name, 22, 126, -127, nullable, true);
            case Types.CHAR:
            case Types.NCHAR:
                return new Column(CHAR, name, clip(p, 2000), 0, 0, nullable, false);
            case Types.BINARY:
            case Types.VARBINARY:
                return new Column(RAW, name, clip(p, 2000), 0, 0, nullable, false);
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                return new Column(LONG, name, 0, 0, 0, nullable, false);
            case Types.LONGVARBINARY:
                return new Column(LONG_RAW, name, 0, 0, 0, nullable, false);
            case Types.BLOB:
                return new Column(BLOB, name, 86, 0, 0, nullable, false);
            case Types.CLOB:
            case Types.NCLOB:
                return new Column(CLOB, name, 86, 0, 0, nullable, false);
            case Types.DATE:
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return new Column(DATE, name, 7, 0, 0, nullable, false);
            case Types.TIMESTAMP:
            // Oracle describes TIMESTAMP WITH TIME ZONE as a type of its own and sends the zone in
            // the value. Here such a column is DATE or TIMESTAMP, and its offset is dropped while
            // the local time is kept.
            case Types.TIMESTAMP_WITH_TIMEZONE:
                if (s == 0) {
                    return new Column(DATE, name, 7, 0, 0, nullable, false);
                }
                return new Column(TIMESTAMP, name, 11, 0, s, nullable, false);
            default:
                return new Column(VARCHAR2, name, clip(p, 4000), 0, 0, nullable, false);
        }
    }

    private static int clip(long length, int max)
    {
        return (int) Math.max(1, Math.min(length, max));
    }

    /**
     * The column's entry in a describe reply: type, flags, precision, scale (B2 for NUMBER and
     * TIMESTAMP, B1 otherwise), maximum length, two unused B4, an empty VCS, an unused B2, the
     * character set id and form, the nullable flag, an unused B1, the name and two empty VCS.
     */
    void describe(Tti.Writer w)
    {
        boolean text = type == VARCHAR2 || type == CHAR || type == LONG || type == CLOB;
        w.u8(type).u8(0).u8(precision);
        if (type == NUMBER || type == TIMESTAMP) {
            w.b2(scale);
        }
        else {
            w.u8(scale);
        }
        w.b4(length).b4(0).b4(0).vcs(new byte[0]).b2(0);
        w.b2(text ? CHARSET : 0).u8(text ? 1 : 0);
        w.u8(nullable ? 1 : 0).u8(0);
        w.vcs(text(name)).vcs(new byte[0]).vcs(new byte[0]);
    }

    /** Reads the value of column i in the Java form {@link #encode} takes; null for SQL NULL. */
    Object read(ResultSet rs, int i) throws SQLException
    {
        Object v;
        switch (type) {
            case NUMBER:
                v = floating ? (Object) rs.getDouble(i) : rs.getObject(i);
                break;
            case RAW:
            case LONG_RAW:
            case BLOB:
                v = rs.getBytes(i);
                break;
            case DATE:
            case TIMESTAMP:
                // H2's java.sql dates and times stand in the session's time zone, its java.time ones in none.
                v = rs.getObject(i);
                if (v instanceof java.sql.Time) {
                    v = rs.getObject(i, LocalTime.class);
                }
                else if (v instanceof java.util.Date) {
                    v = rs.getObject(i, LocalDateTime.class);
                }
                break;
            default:
                v = rs.getString(i);
                break;
        }
        return rs.wasNull() ? null : v;
    }

    /** The bytes of a value that is not null as the given Oracle type is sent. */
    static byte[] encode(int type, Object v, Lobs lobs) throws SQLException
    {
        switch (type) {
            case DATE:
                return date(dateTime(v), false);
            case TIMESTAMP:
                return date(dateTime(v), true);
            case RAW:
            case LONG_RAW:
                return Values.toBytes(v);
            case BLOB:
                return lobs.create(false, Values.toBytes(v));
            case CLOB:
                return lobs.create(true, Values.toStringValue(v));
            default:
                if (v instanceof byte[]) {
                    // already in the server character set
                    return (byte[]) v;
                }
                return text(v instanceof String ? (String) v : numberText(v));
        }
    }

    /** Text in the server character set. */
    static byte[] text(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A number as plain decimal text, integral values without a decimal point; others as text. */
    static String numberText(Object v)
    {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return Double.toString(d);
            }
            String plain = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
            return plain.length() > 40 ? Double.toString(d) : plain;
        }
        if (v instanceof BigDecimal) {
            BigDecimal b = (BigDecimal) v;
            return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
        }
        return Values.toStringValue(v);
    }

    private static LocalDateTime dateTime(Object v)
    {
        if (v instanceof LocalTime) {
            return LocalDate.of(1970, 1, 1).atTime((LocalTime) v);
        }
        if (v instanceof OffsetTime) {
            return LocalDate.of(1970, 1, 1).atTime(((OffsetTime) v).toLocalTime());
        }
        if (v instanceof java.sql.Time) {
            return LocalDate.of(1970, 1, 1).atTime(((java.sql.Time) v).toLocalTime());
        }
        if (v instanceof OffsetDateTime) {
            return ((OffsetDateTime) v).toLocalDateTime();
        }
        return Values.toLocalDateTime(v);
    }

    /** An Oracle DATE (7 bytes), or with the nanoseconds a TIMESTAMP (11 bytes). */
    static byte[] date(LocalDateTime t, boolean nanos)
    {
        byte[] b = new byte[nanos ? 11 : 7];
        b[0] = (byte) (t.getYear() / 100 + 100);
        b[1] = (byte) (t.getYear() % 100 + 100);
        b[2] = (byte) t.getMonthValue();
        b[3] = (byte) t.getDayOfMonth();
        b[4] = (byte) (t.getHour() + 1);
        b[5] = (byte) (t.getMinute() + 1);
        b[6] = (byte) (t.getSecond() + 1);
        if (nanos) {
            int n = t.getNano();
            b[7] = (byte) (n >>> 24);
            b[8] = (byte) (n >>> 16);
            b[9] = (byte) (n >>> 8);
            b[10] = (byte) n;
        }
        return b;
    }

    /** The date and time of an Oracle DATE or TIMESTAMP value (7 or 11 bytes). */
    static LocalDateTime dateTime(byte[] b)
    {
        int year = ((b[0] & 0xFF) - 100) * 100 + (b[1] & 0xFF) - 100;
        int nanos = 0;
        if (b.length >= 11) {
            nanos = ((b[7] & 0xFF) << 24) | ((b[8] & 0xFF) << 16) | ((b[9] & 0xFF) << 8) | (b[10] & 0xFF);
        }
        return LocalDateTime.of(year, b[2], b[3], b[4] - 1, b[5] - 1, b[6] - 1, nanos);
    }
}
