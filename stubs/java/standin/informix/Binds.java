/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * The parameter values of a BIND (tests and tries only), read as the driver writes its parameter
 * block: Int16 count, then per parameter Int16 type, for boolean (45) and smart LOBs (44) the
 * type's owner and name as str16, Int16 indicator (-1 NULL), Int16 precision (just 0 for NULL),
 * then the value: char and varchar (0, 13, 15, 16) a str16, smallint Int16, integer Int32, int8
 * Int16 sign and the magnitude's low and high Int32, smallfloat and float IEEE, decimal Int16
 * length, an exponent byte and base-100 digit pairs (a negative number's pairs are the 99
 * complement of its magnitude less one unit of the last pair), date Int32 days since 1899-12-31,
 * datetime as a decimal of its fields (hour, minute, second for precision 1642; century, year,
 * month, day, hour, minute, second and three fraction pairs for 4879), boolean Int32 1, the byte
 * and a pad byte, byte and text 56 zero bytes (the data follows in the long-data section: Int16
 * 41, the count, each value as chunks Int16 39, Int16 n, n bytes and pad, ended by 39, 0, and the
 * section ended by 39, 0), smart LOB the 72-byte locator (after an Int32 72 the 68 bytes that
 * follow it) and an Int32 0.
 *
 * <p>The values are kept in the Java types H2 takes: String, Short, Integer, Long, Float, Double,
 * BigDecimal, LocalDate, LocalTime, LocalDateTime, Boolean, byte[] for byte, String for text, and
 * for a smart LOB the LOB's value, byte[] for a blob, String for a clob, once {@link #resolve}d.
 */
final class Binds
{
    private static final LocalDate DAY_ZERO = LocalDate.of(1899, 12, 31);

    final Object[] values;

    /** For a smart LOB parameter, its locator and where the locator's 68 bytes begin in it. */
    private final byte[][] locators;

    private final int[] locatorOffsets;

    private final boolean[] clobs;

    private Binds(int n)
    {
        values = new Object[n];
        locators = new byte[n][];
        locatorOffsets = new int[n];
        clobs = new boolean[n];
    }

    /** Reads a parameter block. */
    static Binds read(Sqli.Reader r) throws IOException
    {
        int n = r.int16();
        Binds binds = new Binds(n);
        int[] types = new int[n];
        int longs = 0;
        for (int i = 0; i < n; i++) {
            int type = r.int16();
            types[i] = type;
            String extended = "";
            if (type == 44 || type == 45) {
                r.str16();
                extended = r.str16();
            }
            int indicator = r.int16();
            if (indicator == -1) {
                r.int16();
                continue;
            }
            int precision = r.int16();
            switch (type) {
                case 0:
                case 13:
                case 15:
                case 16:
                    binds.values[i] = r.str16();
                    break;
                case 1:
                    binds.values[i] = (short) r.int16();
                    break;
                case 2:
                    binds.values[i] = r.int32();
                    break;
                case 17:
                    int sign = r.int16();
                    long low = r.int32() & 0xFFFFFFFFL;
                    long high = r.int32();
                    long magnitude = (high << 32) | low;
                    binds.values[i] = sign < 0 ? -magnitude : magnitude;
                    break;
                case 4:
                    binds.values[i] = r.ieee32();
                    break;
                case 3:
                    binds.values[i] = r.ieee64();
                    break;
                case 5:
                    binds.values[i] = decimal(r.bytes16());
                    break;
                case 7:
                    binds.values[i] = DAY_ZERO.plusDays(r.int32());
                    break;
                case 10:
                    binds.values[i] = datetime(r.bytes16(), precision);
                    break;
                case 45:
                    int length = r.int32();
                    byte[] b = r.bytes(length);
                    r.pad(length);
                    binds.values[i] = length > 0 && b[0] != 0;
                    break;
                case 11:
                case 12:
                    r.bytes(Column.DESCRIPTOR_LENGTH);
                    binds.values[i] = new byte[0];
                    longs++;
                    break;
                case 44:
                    byte[] locator = r.bytes(Column.LOCATOR_LENGTH);
                    r.int32();
                    binds.locators[i] = locator;
                    binds.locatorOffsets[i] = locator[0] == 0 && locator[1] == 0 && locator[2] == 0 && locator[3] == 0x48 ? 4 : 0;
                    binds.clobs[i] = extended.equals("clob");
                    break;
                default:
                    // Only the type codes above are read here, so a BIND with any other type, such
                    // as money (8) or interval (14), fails with this error, where an Informix
                    // server takes those types.
                    throw new IOException("parameter type " + type + " not known");
            }
        }
        if (longs > 0) {
            if (r.int16() != Sqli.LONG_SECTION) {
                throw new IOException("long data section expected");
            }
            int count = r.int16();
            int k = 0;
            for (int i = 0; i < n && k < count; i++) {
                if ((types[i] == 11 || types[i] == 12) && binds.values[i] != null) {
                    byte[] data = longData(r);
                    binds.values[i] = types[i] == 12 ? Sqli.text(data) : data;
                    k++;
                }
            }
            // The end of the section.
            r.int16();
            r.int16();
        }
        return binds;
    }

    /** One TEXT/BYTE value of the long-data section. */
    private static byte[] longData(Sqli.Reader r) throws IOException
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (;;) {
            if (r.int16() != Sqli.LONGDATA) {
                throw new IOException("long data chunk expected");
            }
            int n = r.int16() & 0xFFFF;
            if (n == 0) {
                return data.toByteArray();
            }
            data.write(r.bytes(n));
            r.pad(n);
        }
    }

    /** Puts the values of the smart LOB parameters in place of their locators. */
    void resolve(Lobs lobs) throws InformixError
    {
        for (int i = 0; i < values.length; i++) {
            if (locators[i] != null) {
                byte[] value = lobs.find(locators[i], locatorOffsets[i]).value();
                values[i] = clobs[i] ? Sqli.text(value) : value;
            }
        }
    }

    /**
     * A decimal: the exponent byte (bit 0x80 set for a positive number, the low 7 bits inverted
     * for a negative one, 64 + the count of base-100 pairs before the point) and the pairs.
     */
    static BigDecimal decimal(byte[] b)
    {
        int exp = b[0] & 0xFF;
        int pairs = b.length - 1;
        boolean positive = (exp & 0x80) != 0;
        StringBuilder digits = new StringBuilder();
        boolean zero = true;
        for (int i = 1; i < b.length; i++) {
            int pair = b[i] & 0xFF;
            zero &= pair == 0;
            digits.append((char) ('0' + pair / 10)).append((char) ('0' + pair % 10));
        }
        if (!positive && zero) {
            return BigDecimal.ZERO;
        }
        int e = positive ? (exp & 0x7F) - 64 : ((exp ^ 0x7F) & 0x7F) - 64;
        BigInteger unscaled;
        if (positive) {
            unscaled = new BigInteger(digits.length() == 0 ? "0" : digits.toString());
        }
        else {
            StringBuilder complement = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                complement.append((char) ('9' - digits.charAt(i) + '0'));
            }
            unscaled = new BigInteger(complement.toString()).add(BigInteger.ONE).negate();
        }
        return new BigDecimal(unscaled, 2 * (pairs - e));
    }

    /**
     * A datetime sent as a decimal of its fields: a time (hour, minute, second) when there are
     * three pairs before the point or the precision's qualifier starts at the hour, else a
     * timestamp (century, year, month, day, hour, minute, second).
     */
    static Object datetime(byte[] b, int precision)
    {
        int exp = b[0] & 0xFF;
        int e = (exp & 0x7F) - 64;
        int[] pairs = new int[Math.max(b.length - 1, 10)];
        for (int i = 1; i < b.length; i++) {
            pairs[i - 1] = b[i] & 0xFF;
        }
        int start = (precision >> 4) & 0xF;
        if (e == 3 || (e != 7 && start == Column.HOUR)) {
            int nanos = (pairs[3] * 10000 + pairs[4] * 100 + pairs[5]) * 1000;
            return LocalTime.of(pairs[0], pairs[1], pairs[2], nanos);
        }
        int nanos = (pairs[7] * 10000 + pairs[8] * 100 + pairs[9]) * 1000;
        return LocalDateTime.of(pairs[0] * 100 + pairs[1], pairs[2], pairs[3], pairs[4], pairs[5], pairs[6], nanos);
    }
}
