/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
     * FD:OCA type, length (or precision) and scale into formats.
     *
     * @return whether a parameter is a LOB locator
     */
    static boolean read(Ddm.Reader sqldta, List<Object> values, Map<Integer, byte[]> locators, List<int[]> formats)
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
                case 0x17:
                    values.add(data.i64());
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
                    values.add(locators.get(data.i32()));
                    break;
                default:
                    throw new IllegalArgumentException("FD:OCA type 0x" + Integer.toHexString(type) + " is not supported");
            }
        }
        return locator;
    }

    /** Reads the values of an SQLDTA; whether a parameter is a LOB locator. */
    static boolean read(Ddm.Reader sqldta, List<Object> values, Map<Integer, byte[]> locators)
    {
        return read(sqldta, values, locators, null);
    }
}
