/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The smart LOBs of the Informix stand-in (tests and tries only), shared by all sessions of one
 * server and keyed by locator. A locator is 72 bytes: "SLOB", the LOB's number as an Int64, zeros
 * to byte 68 and four zero bytes; its first 68 bytes name the LOB. A LOB is bytes (a clob's
 * characters in the server's code set). One is made empty by a create, or with a value when a
 * BLOB or CLOB column is fetched; binding its locator hands the value to H2, so the table changes
 * only through a bind (the fetched locator is a copy of the column's value). The LOBs a session
 * made are dropped when it ends.
 *
 * <p>A session opens a LOB by locator for reading (mode 4) or writing (mode 8) and gets a
 * descriptor ({@link Open}) with a position from 0; reads and writes move it, a write past the end
 * fills the gap with zero bytes. Writing or truncating through a descriptor opened for reading is
 * refused with sqlcode -9810.
 */
final class Lobs
{
    static final int WRITE = 8;

    private static final byte[] MARK = { 'S', 'L', 'O', 'B' };

    /** One smart LOB: its bytes and size. */
    static final class Lob
    {
        byte[] data;
        int size;

        Lob(byte[] value)
        {
            data = value.clone();
            size = value.length;
        }

        byte[] value()
        {
            return Arrays.copyOf(data, size);
        }

        void write(long position, byte[] b)
        {
            int end = (int) position + b.length;
            if (end > data.length) {
                data = Arrays.copyOf(data, Math.max(end, data.length * 2));
            }
            if (position > size) {
                Arrays.fill(data, size, (int) position, (byte) 0);
            }
            System.arraycopy(b, 0, data, (int) position, b.length);
            size = Math.max(size, end);
        }

        void truncate(long length)
        {
            if (length < size) {
                size = (int) Math.max(length, 0);
            }
        }
    }

    /** A LOB opened by a session: the mode it was opened in and the position. */
    static final class Open
    {
        final Lob lob;
        final int mode;
        long position;

        Open(Lob lob, int mode)
        {
            this.lob = lob;
            this.mode = mode;
        }

        byte[] read(int len)
        {
            int from = (int) Math.min(position, lob.size);
            int to = (int) Math.min((long) from + Math.max(len, 0), lob.size);
            position = to;
            return Arrays.copyOfRange(lob.data, from, to);
        }

        void write(byte[] b) throws InformixError
        {
            writable();
            lob.write(position, b);
            position += b.length;
        }

        void truncate(long length) throws InformixError
        {
            writable();
            lob.truncate(length);
        }

        private void writable() throws InformixError
        {
            if ((mode & WRITE) == 0) {
                throw new InformixError(-9810, "IX000", "Smart-large-object error: the LOB is open for reading only.");
            }
        }
    }

    private final Map<Long, Lob> lobs = new HashMap<Long, Lob>();

    private long next = 1;

    /** A new LOB holding the value; its number (see {@link #locator}). */
    synchronized long create(byte[] value)
    {
        long id = next++;
        lobs.put(id, new Lob(value));
        return id;
    }

    /** The locator of a LOB. */
    static byte[] locator(long id)
    {
        byte[] locator = new byte[Column.LOCATOR_LENGTH];
        System.arraycopy(MARK, 0, locator, 0, MARK.length);
        for (int i = 0; i < 8; i++) {
            locator[4 + i] = (byte) (id >>> (56 - 8 * i));
        }
        return locator;
    }

    /** The LOB a locator (at offset in the bytes) names. */
    synchronized Lob find(byte[] b, int offset) throws InformixError
    {
        Lob lob = null;
        if (b.length >= offset + 12 && Arrays.equals(Arrays.copyOfRange(b, offset, offset + 4), MARK)) {
            long id = 0;
            for (int i = 0; i < 8; i++) {
                id = (id << 8) | (b[offset + 4 + i] & 0xFF);
            }
            lob = lobs.get(id);
        }
        if (lob == null) {
            throw new InformixError(-9810, "IX000", "Smart-large-object error: no such large object.");
        }
        return lob;
    }

    /** Drops LOBs a session made. */
    synchronized void drop(Iterable<Long> ids)
    {
        for (Long id : ids) {
            lobs.remove(id);
        }
    }
}
