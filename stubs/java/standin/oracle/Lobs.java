/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The LOB store of one session of the Oracle stand-in (tests and tries only), keyed by locator.
 * A locator is 86 opaque bytes (the size the driver keeps in its scrollable result sets): a
 * marker, the kind (B for BLOB, C for CLOB) and a number. A LOB column's value is copied into the
 * store when it is fetched, and a temporary LOB is made by dbms_lob.createtemporary; the dbms_lob
 * calls of the driver read and change the copy, and binding its locator hands the copy's value to
 * H2. Changes to a fetched LOB reach the table only through such a bind (e.g. an UPDATE). A BLOB
 * holds bytes, a CLOB characters; positions and amounts count bytes or characters, from 1.
 */
final class Lobs
{
    static final int LOCATOR_LENGTH = 86;

    private static final byte[] MARK = "STANDIN-LOB".getBytes(StandardCharsets.ISO_8859_1);

    /** The values: a ByteArrayOutputStream-like byte store for a BLOB, a StringBuilder for a CLOB. */
    private final Map<Long, Object> values = new HashMap<Long, Object>();

    private long next = 1;

    /** A new LOB holding the value (bytes, or a String for a CLOB), and its locator. */
    byte[] create(boolean clob, Object value)
    {
        long id = next++;
        values.put(id, clob ? new StringBuilder((String) value) : new Bytes((byte[]) value));
        byte[] locator = new byte[LOCATOR_LENGTH];
        System.arraycopy(MARK, 0, locator, 0, MARK.length);
        locator[MARK.length] = (byte) (clob ? 'C' : 'B');
        for (int i = 0; i < 8; i++) {
            locator[MARK.length + 1 + i] = (byte) (id >>> (56 - 8 * i));
        }
        return locator;
    }

    /** Whether the locator is one of a CLOB. */
    static boolean isClob(byte[] locator)
    {
        return locator.length > MARK.length && locator[MARK.length] == 'C';
    }

    /** The value a locator names: byte[] for a BLOB, String for a CLOB. */
    Object value(byte[] locator) throws OracleError
    {
        Object v = values.get(id(locator));
        return v instanceof Bytes ? ((Bytes) v).toByteArray() : v.toString();
    }

    long length(byte[] locator) throws OracleError
    {
        Object v = values.get(id(locator));
        return v instanceof Bytes ? ((Bytes) v).size() : ((StringBuilder) v).length();
    }

    /** Up to amount bytes or characters from the 1-based offset; empty past the end. */
    Object read(byte[] locator, int amount, int offset) throws OracleError
    {
        Object v = value(locator);
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            // An offset or amount below 1, which Oracle's dbms_lob.read rejects with
            // INVALID_ARGVAL, is clamped here, and an offset past the end gives an empty value
            // where Oracle raises NO_DATA_FOUND.
            int from = Math.min(Math.max(offset - 1, 0), b.length);
            return Arrays.copyOfRange(b, from, Math.min(b.length, from + Math.max(amount, 0)));
        }
        String s = (String) v;
        int from = Math.min(Math.max(offset - 1, 0), s.length());
        return s.substring(from, Math.min(s.length(), from + Math.max(amount, 0)));
    }

    /** Writes the data at the 1-based offset, filling a gap with zero bytes or spaces. */
    void write(byte[] locator, int offset, Object data) throws OracleError
    {
        Object v = values.get(id(locator));
        // An offset below 1 is taken as 1 here, where Oracle's dbms_lob.write raises
        // INVALID_ARGVAL.
        int at = Math.max(offset - 1, 0);
        if (v instanceof Bytes) {
            ((Bytes) v).write(at, (byte[]) data);
        }
        else {
            StringBuilder s = (StringBuilder) v;
            while (s.length() < at) {
                s.append(' ');
            }
            String d = (String) data;
            s.replace(at, Math.min(s.length(), at + d.length()), d);
        }
    }

    void trim(byte[] locator, int size) throws OracleError
    {
        Object v = values.get(id(locator));
        if (size < 0 || size > length(locator)) {
            throw new OracleError(22926, "ORA-22926: specified trim length is greater than current LOB value's length");
        }
        if (v instanceof Bytes) {
            ((Bytes) v).truncate(size);
        }
        else {
            ((StringBuilder) v).setLength(size);
        }
    }

    /** The 1-based position of the pattern at or after the offset, or 0. */
    long instr(byte[] locator, Object pattern, int offset) throws OracleError
    {
        Object v = value(locator);
        int from = Math.max(offset - 1, 0);
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            byte[] p = (byte[]) pattern;
            for (int i = from; i + p.length <= b.length; i++) {
                if (Arrays.equals(b, i, i + p.length, p, 0, p.length)) {
                    return i + 1;
                }
            }
            return 0;
        }
        int i = ((String) v).indexOf((String) pattern, from);
        return i + 1;
    }

    private long id(byte[] locator) throws OracleError
    {
        boolean ours = locator != null && locator.length == LOCATOR_LENGTH
            && Arrays.equals(locator, 0, MARK.length, MARK, 0, MARK.length);
        long id = 0;
        if (ours) {
            for (int i = 0; i < 8; i++) {
                id = (id << 8) | (locator[MARK.length + 1 + i] & 0xFF);
            }
        }
        if (!ours || !values.containsKey(id)) {
            throw new OracleError(22275, "ORA-22275: invalid LOB locator specified");
        }
        return id;
    }

    /** The bytes of a BLOB, growable and writable in place. */
    private static final class Bytes extends ByteArrayOutputStream
    {
        Bytes(byte[] b)
        {
            super(Math.max(b.length, 32));
            write(b, 0, b.length);
        }

        void write(int at, byte[] data)
        {
            while (count < at) {
                write(0);
            }
            int end = at + data.length;
            while (count < end) {
                write(0);
            }
            System.arraycopy(data, 0, buf, at, data.length);
        }

        void truncate(int size)
        {
            count = size;
        }
    }
}
