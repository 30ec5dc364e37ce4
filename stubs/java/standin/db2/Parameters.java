/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Values;

/**
 * The parameters of a request as the DB2 stand-in reads them (tests and tries only): an SQLDTA
 * holds an FDODSC, FD:OCA triplets with a type and a length (or precision and scale) for each
 * parameter, then an FDODTA, a row indicator and each value after a null indicator when its type
 * is odd. Character values are in CCSID 1208; dates, times and timestamps in DB2's character
 * forms; a BLOB or CLOB locator stands for the value it was handed out for.
 */
final class Parameters
{
    private Parameters()
    {
    }

    /**
     * Reads the values of an SQLDTA into values and, when formats is not null, each parameter's
     * FD:OCA type, length (or precision) and scale into formats. The value of a BLOB or CLOB
     * parameter is the next of the EXTDTAs given.
     *
     * @return whether a parameter is a LOB locator
     */
    static boolean read(Ddm.Reader sqldta, List<byte[]> extdta, List<Object> values, Map<Integer, byte[]> locators,
                        List<int[]> formats)
    {
        List<int[]> types = new ArrayList<int[]>();
        Ddm.Reader data = null;
        while (sqldta.hasMore()) {
            sqldta.next();
            Ddm.Reader value = sqldta.value();
            if (sqldta.codePoint == Session.FDODSC) {
                while (value.position < value.end) {
                    int length = value.u8();
                    int id = value.u8();
                    int stop = value.position - 2 + length;
                    if (id == 0x76 || id == 0x7F) {
                        value.u8();
                        while (value.position + 3 <= stop) {
                            types.add(new int[] { value.u8(), value.u8(), value.u8() });
                        }
                    }
                    value.position = stop;
                }
            }
            else if (sqldta.codePoint == Session.FDODTA) {
                data = value;
            }
        }
        boolean locator = false;
        data.u8();
        for (int[] t : types) {
            int type = t[0];
            int length = (t[1] << 8) | t[2];
            if (formats != null) {
                formats.add(new int[] { type, type == 0x0E || type == 0x0F ? t[1] : length, t[2] });
            }
            if ((type & 1) != 0 && data.u8() == 0xFF) {
                values.add(null);
                continue;
            }
            switch (type | 1) {
                case 0x03:
                    values.add(data.i32());
                    break;
                case 0x05:
                    values.add((int) (short) data.u16());
                    break;
                case 0x0B:
                    values.add(Double.longBitsToDouble(data.i64()));
                    break;
                case 0x0D:
                    values.add((double) Float.intBitsToFloat(data.i32()));
                    break;
                case 0x0F:
                    values.add(Column.unpacked(data.bytes(t[1] / 2 + 1), t[2]));
                    break;
                case 0x21:
                    values.add(Column.dateTime(type, data.string(10)));
                    break;
                case 0x23:
                    values.add(Column.dateTime(type, data.string(8)));
                    break;
                case 0x25:
                    values.add(Column.dateTime(type, data.string(26)));
                    break;
                case 0x31:
                    values.add(data.string(length));
                    break;
                case 0x33:
                case 0x35:
                    values.add(data.string(data.u16()));
                    break;
                case 0x27:
                    values.add(data.bytes(length));
                    break;
                case 0x29:
                case 0x2B:
                    values.add(data.bytes(data.u16()));
                    break;
                case 0x19:
                case 0x1B:
                    locator = true;
                    // A locator number that was never handed out binds as null here, unlike DB2,
                    // which rejects a statement that uses a locator that is not valid.
                    values.add(locators.get(data.i32()));
                    break;
                case 0xC9:
                    data.i32();
                    values.add(extdta.remove(0));
                    break;
                case 0xCF:
                    data.i32();
                    values.add(new String(extdta.remove(0), Ddm.DATA));
                    break;
                default:
                    throw new IllegalArgumentException("FD:OCA type 0x" + Integer.toHexString(type) + " is not supported");
            }
        }
        return locator;
    }

    /** Writes a value in the given format: FD:OCA type, length (or precision) and scale. */
    static void write(Ddm d, int[] format, Object value)
    {
        int type = format[0];
        if ((type & 1) != 0) {
            d.u8(value == null ? 0xFF : 0);
        }
        if (value == null) {
            return;
        }
        switch (type | 1) {
            case 0x03:
                d.i32((int) Values.toLong(value, 4));
                break;
            case 0x05:
                d.u16((int) Values.toLong(value, 2));
                break;
            case 0x17:
                d.i64(Values.toLong(value, 8));
                break;
            case 0x0B:
                d.i64(Double.doubleToLongBits(Values.toDouble(value)));
                break;
            case 0x0D:
                d.i32(Float.floatToIntBits((float) Values.toDouble(value)));
                break;
            case 0x0F:
                d.bytes(Column.packed(Values.toBigDecimal(value, format[1], format[2]), format[1]));
                break;
            case 0x21:
                d.fixed(Values.toLocalDateTime(value).toLocalDate().toString(), 10);
                break;
            case 0x23:
                d.fixed(Values.toLocalDateTime(value).toLocalTime().withNano(0).toString().replace(':', '.'), 8);
                break;
            case 0x25: {
                String s = java.sql.Timestamp.valueOf(Values.toLocalDateTime(value)).toString();
                d.fixed(s.substring(0, 10) + "-" + s.substring(11, 19).replace(':', '.') + "." + (s.substring(20) + "000000").substring(0, 6), 26);
                break;
            }
            case 0x31:
                d.fixed(Values.toStringValue(value), format[1]);
                break;
            case 0x27:
                d.bytes(Arrays.copyOf(Values.toBytes(value), format[1]));
                break;
            case 0x29:
            case 0x2B: {
                byte[] b = Values.toBytes(value);
                d.u16(b.length).bytes(b);
                break;
            }
            default: {
                // at most 32767 bytes, cut between characters
                byte[] b = Values.toStringValue(value).getBytes(Ddm.DATA);
                int n = Math.min(b.length, 32767);
                while (n < b.length && (b[n] & 0xC0) == 0x80) {
                    n--;
                }
                d.u16(n).bytes(b, 0, n);
                break;
            }
        }
    }
}
