/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bind variables of one OALL7 request of the Oracle stand-in (tests and tries only): their
 * definitions (type, scale, maximum length) and the values of the RXD messages that follow the
 * request, one message per set of values.
 *
 * <p>The driver writes a value only for a bind that has an input; a LONG or LONG RAW stream
 * (bind type 8 or 24) goes after all the others, and only one of them (LONG RAW first). In SQL
 * every bind has an input, so a set holds one value per bind less the streams but one; in a
 * PL/SQL block the values are those of the binds the block reads, which {@link #map} is told.
 *
 * <p>Values for H2: types 1, 96 and 8 are text in the server character set (type 1 of length 100
 * or 140, the driver's numbers, as a number); 12 and 180 an Oracle DATE or TIMESTAMP; 23 and 24
 * bytes; 112, 113 and 114 a locator of the session's {@link Lobs}; an empty value is NULL.
 */
final class Binds
{
    final int[] types;
    final int[] scales;
    final int[] lengths;

    /** The values of each RXD message, as read. */
    final List<List<byte[]>> sets = new ArrayList<List<byte[]>>();

    Binds(int count)
    {
        types = new int[count];
        scales = new int[count];
        lengths = new int[count];
    }

    int count()
    {
        return types.length;
    }

    /** Reads bind i's definition: type, 01, precision, scale, length, B4, B4, B1, B2, B2, B1. */
    void readDefinition(int i, Tti.Reader r)
    {
        types[i] = r.u8();
        r.u8();
        r.u8();
        scales[i] = (byte) r.u8();
        lengths[i] = r.b4();
        r.b4();
        r.b4();
        r.u8();
        r.b2();
        r.b2();
        r.u8();
    }

    /**
     * Reads the RXD messages to the end of the request: for SQL one set of values per message,
     * for a PL/SQL block (one message) every value there is.
     */
    void readSets(Tti.Reader r, boolean plsql)
    {
        int perSet = count() - streams() + (streams() > 0 ? 1 : 0);
        while (r.more()) {
            int code = r.u8();
            if (code != 7) {
                throw new IllegalStateException("RXD expected, TTC code " + code);
            }
            List<byte[]> set = new ArrayList<byte[]>();
            while (r.more() && (plsql || set.size() < perSet)) {
                set.add(r.clr());
            }
            sets.add(set);
        }
    }

    private int streams()
    {
        int n = 0;
        for (int t : types) {
            if (t == Column.LONG || t == Column.LONG_RAW) {
                n++;
            }
        }
        return n;
    }

    /**
     * The values of a set given to the binds: element i is bind i's value, or null when the
     * bind got none. input says which binds the driver wrote a value for; when the count does
     * not fit, every bind is taken as input, and failing that the values go to the first binds.
     */
    byte[][] map(int set, boolean[] input)
    {
        List<byte[]> values = set < sets.size() ? sets.get(set) : new ArrayList<byte[]>();
        if (values.size() != expected(input)) {
            boolean[] all = new boolean[count()];
            Arrays.fill(all, true);
            if (values.size() == expected(all) || expected(input) < values.size()) {
                input = all;
            }
        }
        byte[][] mapped = new byte[count()][];
        int stream = -1;
        for (int i = 0; i < count(); i++) {
            if (input[i] && types[i] == Column.LONG_RAW) {
                stream = i;
            }
        }
        for (int i = 0; stream < 0 && i < count(); i++) {
            if (input[i] && types[i] == Column.LONG) {
                stream = i;
            }
        }
        int at = 0;
        for (int i = 0; i < count() && at < values.size(); i++) {
            boolean isStream = types[i] == Column.LONG || types[i] == Column.LONG_RAW;
            if (input[i] && !isStream) {
                mapped[i] = values.get(at++);
            }
        }
        if (stream >= 0 && at < values.size()) {
            mapped[stream] = values.get(values.size() - 1);
        }
        return mapped;
    }

    private int expected(boolean[] input)
    {
        int n = 0;
        boolean stream = false;
        for (int i = 0; i < count(); i++) {
            if (input[i]) {
                if (types[i] == Column.LONG || types[i] == Column.LONG_RAW) {
                    stream = true;
                }
                else {
                    n++;
                }
            }
        }
        return n + (stream ? 1 : 0);
    }

    /** Bind i's value for H2 from its bytes; null for none or an empty value. */
    Object value(int i, byte[] raw, Lobs lobs) throws OracleError
    {
        if (raw == null || raw.length == 0) {
            return null;
        }
        switch (types[i]) {
            case Column.DATE:
            case Column.TIMESTAMP:
                return Column.dateTime(raw);
            case Column.RAW:
            case Column.LONG_RAW:
                return raw;
            case Column.BLOB:
            case Column.CLOB:
            case Column.BFILE:
                return lobs.value(raw);
            case Column.REF_CURSOR:
                return null;
            default:
                String s = new String(raw, StandardCharsets.ISO_8859_1);
                // Oracle converts a text bind by the column or expression it meets. Here a
                // VARCHAR2 bind of length 100 or 140 becomes a number wherever it is used, and a
                // bind of any other length stays text.
                if (types[i] == Column.VARCHAR2 && (lengths[i] == 100 || lengths[i] == 140)) {
                    try {
                        return new BigDecimal(s.trim());
                    }
                    catch (NumberFormatException e) {
                        return s;
                    }
                }
                return s;
        }
    }

    /** Bind i's value as a number (for the arguments of the fixed blocks). */
    static long number(byte[] raw)
    {
        if (raw == null || raw.length == 0) {
            return 0;
        }
        return new BigDecimal(new String(raw, StandardCharsets.ISO_8859_1).trim()).longValue();
    }
}
