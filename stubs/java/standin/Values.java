/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Conversions of the values the stand-ins read from H2 or from their clients (tests and tries
 * only): to the Java type a column or parameter is written in, and between LocalDateTime and the
 * TDS datetime, days since 1900-01-01 and 1/300 s since midnight.
 */
public final class Values
{
    private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);

    private Values()
    {
    }

    public static long toLong(Object value)
    {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).setScale(0, RoundingMode.DOWN).longValueExact();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return new BigDecimal(value.toString().trim()).setScale(0, RoundingMode.DOWN).longValueExact();
    }

    /**
     * The value as an integer of the given size in bytes: 1 unsigned (0 to 255), 2, 4 or 8
     * signed; a value out of range fails as the servers' arithmetic overflow.
     */
    public static long toLong(Object value, int length)
    {
        long v = toLong(value);
        long min = length == 1 ? 0 : length == 2 ? Short.MIN_VALUE : length == 4 ? Integer.MIN_VALUE : Long.MIN_VALUE;
        long max = length == 1 ? 255 : length == 2 ? Short.MAX_VALUE : length == 4 ? Integer.MAX_VALUE : Long.MAX_VALUE;
        if (v < min || v > max) {
            throw new ArithmeticException("Arithmetic overflow error converting " + value + " to an integer of " + length + " bytes.");
        }
        return v;
    }

    /** The value at the given scale, rounded; more digits than the precision fail as an overflow. */
    public static BigDecimal toBigDecimal(Object value, int precision, int scale)
    {
        BigDecimal scaled = toBigDecimal(value).setScale(scale, RoundingMode.HALF_UP);
        if (scaled.precision() - scaled.scale() > precision - scale) {
            throw new ArithmeticException("Arithmetic overflow error converting " + value + " to data type numeric.");
        }
        return scaled;
    }

    public static double toDouble(Object value)
    {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return Double.parseDouble(value.toString().trim());
    }

    public static boolean toBoolean(Object value)
    {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim();
        return s.equalsIgnoreCase("true") || (!s.equalsIgnoreCase("false") && Double.parseDouble(s) != 0);
    }

    public static BigDecimal toBigDecimal(Object value)
    {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    public static LocalDateTime toLocalDateTime(Object value)
    {
        if (value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        if (value instanceof java.sql.Timestamp) {
            return ((java.sql.Timestamp) value).toLocalDateTime();
        }
        if (value instanceof java.sql.Date) {
            return ((java.sql.Date) value).toLocalDate().atStartOfDay();
        }
        if (value instanceof java.sql.Time) {
            return BASE_DATE.atTime(((java.sql.Time) value).toLocalTime());
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay();
        }
        if (value instanceof LocalTime) {
            return BASE_DATE.atTime((LocalTime) value);
        }
        if (value instanceof OffsetDateTime) {
            return ((OffsetDateTime) value).toLocalDateTime();
        }
        if (value instanceof ZonedDateTime) {
            return ((ZonedDateTime) value).toLocalDateTime();
        }
        if (value instanceof java.time.OffsetTime) {
            return BASE_DATE.atTime(((java.time.OffsetTime) value).toLocalTime());
        }
        if (value instanceof java.util.Date) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime()).toLocalDateTime();
        }
        String s = value.toString().trim();
        if (s.length() == 10) {
            return LocalDate.parse(s).atStartOfDay();
        }
        return java.sql.Timestamp.valueOf(s).toLocalDateTime();
    }

    /** The LocalDateTime of a TDS datetime: days since 1900-01-01 and 1/300 s since midnight, to the millisecond. */
    public static LocalDateTime fromDateTime(long days, long ticks)
    {
        long millis = Math.round(ticks * 10 / 3.0);
        return BASE_DATE.plusDays(days).atStartOfDay().plus(millis, ChronoUnit.MILLIS);
    }

    public static byte[] toBytes(Object value)
    {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        try {
            if (value instanceof Blob) {
                Blob blob = (Blob) value;
                return blob.getBytes(1, (int) blob.length());
            }
        }
        catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return toStringValue(value).getBytes(StandardCharsets.UTF_8);
    }

    public static String toStringValue(Object value)
    {
        try {
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                return clob.getSubString(1, (int) clob.length());
            }
            if (value instanceof java.sql.Array) {
                return java.util.Arrays.deepToString((Object[]) ((java.sql.Array) value).getArray());
            }
        }
        catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** The days since 1900-01-01 and the 1/300 s since midnight of a TDS datetime, rounded. */
    public static long[] toDateTime(LocalDateTime t)
    {
        // Dates before 1753-01-01 are converted here, with a negative day count, whereas the
        // datetime of SQL Server and Sybase rejects them as out of range.
        long days = ChronoUnit.DAYS.between(BASE_DATE, t.toLocalDate());
        long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 300.0 / 1_000_000_000L);
        if (ticks >= 300L * 86400) {
            days++;
            ticks = 0;
        }
        return new long[] { days, ticks };
    }
}
