/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * A column or parameter as the Informix stand-in describes it (tests and tries only): the
 * Informix type of an H2 type, and the value as a tuple carries it.
 *
 * <p>The H2 type decides, by the rule the catalog views follow ({@link Catalog}), as
 * {@link InformixSql} makes the Informix column types in H2: CHARACTER is char, CHARACTER VARYING
 * varchar (lvarchar when longer than 255), SMALLINT and TINYINT smallint, INTEGER integer (serial
 * for an identity column), BIGINT int8 (serial8 for an identity column), REAL smallfloat, DOUBLE
 * PRECISION float, NUMERIC decimal(p,s) (above 32 digits, and DECFLOAT, the floating decimal(32)),
 * DATE date, TIMESTAMP datetime year to second or year to fraction(n) after its scale, TIME
 * datetime hour to second or hour to fraction(n), BOOLEAN boolean, CHARACTER LARGE OBJECT text
 * and BINARY LARGE OBJECT (and the other binary types) byte, but a column of the domain SMARTCLOB
 * clob and one of SMARTBLOB blob. Any other H2 type is sent as char text.
 *
 * <p>Values in a tuple: a null flag byte (1 = NULL), then char, varchar and lvarchar as Int16
 * length and bytes, smallint Int16, integer and serial Int32, int8 and serial8 Int64, smallfloat
 * and float IEEE, decimal and money as Int16 length and the plain decimal text, date as Int32 days
 * since 1899-12-31, datetime as Int16 length and its text over the qualifier's fields, boolean one
 * byte, byte and text the 56-byte descriptor that names the value for a long fetch, blob and clob
 * the 72-byte locator of a smart LOB made with the value.
 */
final class Column
{
    static final int CHAR = 0;
    static final int SMALLINT = 1;
    static final int INTEGER = 2;
    static final int FLOAT = 3;
    static final int SMALLFLOAT = 4;
    static final int DECIMAL = 5;
    static final int SERIAL = 6;
    static final int DATE = 7;
    static final int DATETIME = 10;
    static final int BYTE = 11;
    static final int TEXT = 12;
    static final int VARCHAR = 13;
    static final int INT8 = 17;
    static final int SERIAL8 = 18;
    static final int LVARCHAR = 40;
    static final int UDT = 41;

    static final int EXT_LVARCHAR = 1;
    static final int EXT_BOOLEAN = 5;
    static final int EXT_BLOB = 10;
    static final int EXT_CLOB = 11;

    /** The NOT NULL flag of a described type. */
    static final int NOT_NULL = 0x100;

    /** Datetime field codes of a qualifier; fraction(n) is 10 + n. */
    static final int YEAR = 0;
    static final int MONTH = 2;
    static final int DAY = 4;
    static final int HOUR = 6;
    static final int MINUTE = 8;
    static final int SECOND = 10;

    static final int DESCRIPTOR_LENGTH = 56;
    static final int LOCATOR_LENGTH = 72;

    private static final LocalDate DAY_ZERO = LocalDate.of(1899, 12, 31);

    /** The name sent: lower case unless quoted, "(expression)" for a value without a name. */
    final String name;

    final int type;

    final int extId;

    final int qualifier;

    final boolean notNull;

    Column(String name, int type, int extId, int qualifier, boolean notNull)
    {
        this.name = name;
        this.type = type;
        this.extId = extId;
        this.qualifier = qualifier;
        this.notNull = notNull;
    }

    /**
     * The Informix column of an H2 column or value.
     *
     * @param name       the name to send
     * @param h2Type     H2's type name, e.g. "CHARACTER VARYING"
     * @param jdbcType   its java.sql.Types code
     * @param precision  H2's precision (length for character types)
     * @param scale      H2's scale
     * @param domain     the column's domain, or null
     * @param identity   whether it is an identity column
     * @param notNull    whether it is NOT NULL
     */
    static Column of(String name, String h2Type, int jdbcType, long precision, int scale, String domain,
        boolean identity, boolean notNull)
    {
        String t = h2Type == null ? "" : h2Type.toUpperCase(Locale.ROOT);
        int length = (int) Math.min(Math.max(precision, 1), 32739);
        switch (jdbcType) {
            case Types.CHAR:
            case Types.NCHAR:
                return new Column(name, CHAR, 0, Math.min(length, 32767), notNull);
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                if (precision > 255) {
                    return new Column(name, LVARCHAR, EXT_LVARCHAR, length, notNull);
                }
                return new Column(name, VARCHAR, 0, length, notNull);
            case Types.TINYINT:
            case Types.SMALLINT:
                return new Column(name, SMALLINT, 0, 0, notNull);
            case Types.INTEGER:
                return new Column(name, identity ? SERIAL : INTEGER, 0, 0, notNull);
            case Types.BIGINT:
                return new Column(name, identity ? SERIAL8 : INT8, 0, 0, notNull);
            case Types.REAL:
                return new Column(name, SMALLFLOAT, 0, 0, notNull);
            case Types.FLOAT:
            case Types.DOUBLE:
                return new Column(name, FLOAT, 0, 0, notNull);
            case Types.NUMERIC:
            case Types.DECIMAL:
                if (t.startsWith("DECFLOAT") || precision > 32) {
                    return new Column(name, DECIMAL, 0, (32 << 8) | 0xFF, notNull);
                }
                int p = (int) Math.max(precision, 1);
                return new Column(name, DECIMAL, 0, (p << 8) | Math.min(Math.max(scale, 0), p), notNull);
            case Types.DATE:
                return new Column(name, DATE, 0, 0, notNull);
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return new Column(name, DATETIME, 0, qualifier(YEAR, fractionEnd(scale)), notNull);
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return new Column(name, DATETIME, 0, qualifier(HOUR, fractionEnd(scale)), notNull);
            case Types.BOOLEAN:
            case Types.BIT:
                return new Column(name, UDT, EXT_BOOLEAN, 0, notNull);
            case Types.CLOB:
            case Types.NCLOB:
                if ("SMARTCLOB".equals(domain)) {
                    return new Column(name, UDT, EXT_CLOB, 0, notNull);
                }
                return new Column(name, TEXT, 0, 0, notNull);
            case Types.BLOB:
                if ("SMARTBLOB".equals(domain)) {
                    return new Column(name, UDT, EXT_BLOB, 0, notNull);
                }
                return new Column(name, BYTE, 0, 0, notNull);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return new Column(name, BYTE, 0, 0, notNull);
            default:
                return new Column(name, CHAR, 0, Math.min(length, 32767), notNull);
        }
    }

    /** The end field of a datetime with this many fraction digits: second or fraction(1..5). */
    private static int fractionEnd(int scale)
    {
        return scale <= 0 ? SECOND : SECOND + Math.min(scale, 5);
    }

    /** A datetime qualifier: (digits << 8) | (start << 4) | end. */
    static int qualifier(int start, int end)
    {
        int digits = 0;
        for (int f = start; f <= Math.min(end, SECOND); f += 2) {
            digits += f == YEAR ? 4 : 2;
        }
        if (end > SECOND) {
            digits += end - SECOND;
        }
        return (digits << 8) | (start << 4) | end;
    }

    /** The field code of a qualifier word; fraction takes its digit count (default 3). */
    static int field(String word, String digits)
    {
        switch (word) {
            case "year":
                return YEAR;
            case "month":
                return MONTH;
            case "day":
                return DAY;
            case "hour":
                return HOUR;
            case "minute":
                return MINUTE;
            case "second":
                return SECOND;
            case "fraction":
                int n = 3;
                if (digits != null && digits.matches("[1-5]")) {
                    n = Integer.parseInt(digits);
                }
                return SECOND + n;
            default:
                return -1;
        }
    }

    /** The type word the describe sends with the type, with the NOT NULL flag. */
    int describedType()
    {
        return type | (notNull ? NOT_NULL : 0);
    }

    /** The owner and name of an extended type, empty for a built-in one. */
    String extendedName()
    {
        if (type == LVARCHAR) {
            return "lvarchar";
        }
        if (type != UDT) {
            return "";
        }
        return extId == EXT_BOOLEAN ? "boolean" : extId == EXT_BLOB ? "blob" : "clob";
    }

    /** The fixed part of a value in a tuple: the null flag and the value with its variable parts empty. */
    int fixedLength()
    {
        switch (type) {
            case SMALLINT:
                return 3;
            case INTEGER:
            case SERIAL:
            case DATE:
            case SMALLFLOAT:
                return 5;
            case INT8:
            case SERIAL8:
            case FLOAT:
                return 9;
            case BYTE:
            case TEXT:
                return 1 + DESCRIPTOR_LENGTH;
            case UDT:
                return extId == EXT_BOOLEAN ? 2 : 1 + LOCATOR_LENGTH;
            default:
                return 3;
        }
    }

    /** One column record of a DESCRIBE. */
    void describe(Sqli.Writer w, int nameOffset, int dataOffset)
    {
        String ext = extendedName();
        w.int16(nameOffset).int32(dataOffset).int16(describedType()).int32(extId);
        w.str16(ext.isEmpty() ? "" : "informix").str16(ext);
        // byValue, alignment, source type.
        w.int16(type == UDT || type == LVARCHAR ? 0 : 1).int16(1).int32(0);
        w.int32(qualifier);
    }

    /** The value of the column in the H2 row, in the Java type this column writes. */
    Object read(ResultSet rs, int i) throws SQLException
    {
        Object v;
        switch (type) {
            case SMALLINT:
            case INTEGER:
            case SERIAL:
            case INT8:
            case SERIAL8:
                v = rs.getLong(i);
                break;
            case SMALLFLOAT:
            case FLOAT:
                v = rs.getDouble(i);
                break;
            case DECIMAL:
                v = rs.getBigDecimal(i);
                break;
            case DATE:
                v = rs.getObject(i, LocalDate.class);
                break;
            case DATETIME:
                Object t = rs.getObject(i);
                if (t instanceof java.sql.Time || t instanceof LocalTime || t instanceof java.time.OffsetTime) {
                    v = LocalDate.of(1900, 1, 1).atTime(rs.getObject(i, LocalTime.class));
                }
                else {
                    v = t == null ? null : rs.getObject(i, LocalDateTime.class);
                }
                break;
            case BYTE:
                v = rs.getBytes(i);
                break;
            case TEXT:
                v = rs.getString(i);
                break;
            case UDT:
                v = extId == EXT_BOOLEAN ? (Object) rs.getBoolean(i) : extId == EXT_BLOB ? (Object) rs.getBytes(i) : rs.getString(i);
                break;
            default:
                v = rs.getString(i);
                break;
        }
        return rs.wasNull() ? null : v;
    }

    /**
     * Writes a value into a tuple; the session makes the descriptors and locators of long
     * values.
     */
    void write(Sqli.Writer w, Object v, Session session)
    {
        if (v == null) {
            w.int8(1);
            return;
        }
        w.int8(0);
        switch (type) {
            case SMALLINT:
                w.int16((int) (long) (Long) v);
                break;
            case INTEGER:
            case SERIAL:
                w.int32((int) (long) (Long) v);
                break;
            case INT8:
            case SERIAL8:
                w.int64((Long) v);
                break;
            case SMALLFLOAT:
                w.ieee32((float) (double) (Double) v);
                break;
            case FLOAT:
                w.ieee64((Double) v);
                break;
            case DECIMAL:
                byte[] digits = Sqli.text(((BigDecimal) v).toPlainString());
                w.int16(digits.length).bytes(digits);
                break;
            case DATE:
                w.int32((int) ChronoUnit.DAYS.between(DAY_ZERO, (LocalDate) v));
                break;
            case DATETIME:
                byte[] text = Sqli.text(datetimeText((LocalDateTime) v, qualifier));
                w.int16(text.length).bytes(text);
                break;
            case BYTE:
                w.bytes(session.descriptor((byte[]) v));
                break;
            case TEXT:
                w.bytes(session.descriptor(Sqli.text((String) v)));
                break;
            case UDT:
                if (extId == EXT_BOOLEAN) {
                    w.int8((Boolean) v ? 1 : 0);
                }
                else if (extId == EXT_BLOB) {
                    w.bytes(session.locator((byte[]) v));
                }
                else {
                    w.bytes(session.locator(Sqli.text((String) v)));
                }
                break;
            default:
                byte[] b = Sqli.text(v.toString());
                w.int16(b.length).bytes(b);
                break;
        }
    }

    /** The text of a datetime over the fields of the qualifier, e.g. "2001-02-03 10:20:30.00000". */
    static String datetimeText(LocalDateTime t, int qualifier)
    {
        String full = String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d.%05d", t.getYear(), t.getMonthValue(),
            t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 10000);
        int start = (qualifier >> 4) & 0xF;
        int end = qualifier & 0xF;
        int from = start >= SECOND + 1 ? 20 : start == YEAR ? 0 : 5 + 3 * (start / 2 - 1);
        int to = end > SECOND ? 20 + (end - SECOND) : end == YEAR ? 4 : 7 + 3 * (end / 2 - 1);
        return full.substring(from, to);
    }
}
