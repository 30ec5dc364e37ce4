/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Listener;

/**
 * DDM objects of the DB2 stand-in (tests and tries only), big-endian: a {@link Ddm} is one object
 * being written, whose nested parameters get their lengths when they end; {@link Ddm.Reader} reads
 * the objects of a request; {@link Ddm.Chain} frames the objects of a reply into DSSs, each but
 * the last with the chain bit (0x40), so that the client reads them as one reply.
 */
final class Ddm
{
    /** The CCSID of DDM names: EBCDIC 500. */
    static final Charset EBCDIC = Charset.forName("IBM500");

    /** The CCSID of the data: 1208, UTF-8. */
    static final Charset DATA = StandardCharsets.UTF_8;

    private byte[] buf = new byte[256];

    private int size;

    private final List<Integer> starts = new ArrayList<Integer>();

    /** Starts an object or parameter: a length to come, then its code point. */
    Ddm begin(int codePoint)
    {
        starts.add(size);
        u16(0);
        u16(codePoint);
        return this;
    }

    /** Ends the object or parameter begun last, setting its length. */
    Ddm end()
    {
        int start = starts.remove(starts.size() - 1);
        int length = size - start;
        buf[start] = (byte) (length >> 8);
        buf[start + 1] = (byte) length;
        return this;
    }

    /** A parameter of fixed bytes. */
    Ddm scalar(int codePoint, byte[] value)
    {
        return begin(codePoint).bytes(value).end();
    }

    /** A parameter holding a 2-byte value. */
    Ddm scalar16(int codePoint, int value)
    {
        return begin(codePoint).u16(value).end();
    }

    /** A parameter holding a 1-byte value. */
    Ddm scalar8(int codePoint, int value)
    {
        return begin(codePoint).u8(value).end();
    }

    /** A parameter holding a name in EBCDIC. */
    Ddm name(int codePoint, String value)
    {
        return scalar(codePoint, value.getBytes(EBCDIC));
    }

    Ddm u8(int value)
    {
        ensure(1);
        buf[size++] = (byte) value;
        return this;
    }

    Ddm u16(int value)
    {
        return u8(value >> 8).u8(value);
    }

    Ddm i32(int value)
    {
        return u16(value >> 16).u16(value);
    }

    Ddm i64(long value)
    {
        return i32((int) (value >> 32)).i32((int) value);
    }

    Ddm bytes(byte[] value)
    {
        return bytes(value, 0, value.length);
    }

    Ddm bytes(byte[] value, int offset, int length)
    {
        ensure(length);
        System.arraycopy(value, offset, buf, size, length);
        size += length;
        return this;
    }

    /** A string in the data CCSID, cut or padded with blanks to length bytes. */
    Ddm fixed(String value, int length)
    {
        byte[] b = Arrays.copyOf(value.getBytes(DATA), length);
        for (int i = Math.min(value.getBytes(DATA).length, length); i < length; i++) {
            b[i] = ' ';
        }
        return bytes(b);
    }

    /**
     * A nullable character field as the client reads it: a 2-byte length and the bytes in the
     * mixed CCSID, then an empty single-byte string.
     */
    Ddm varchar(String value)
    {
        byte[] b = value == null ? new byte[0] : value.getBytes(DATA);
        return u16(b.length).bytes(b).u16(0);
    }

    int size()
    {
        return size;
    }

    byte[] toBytes()
    {
        return Arrays.copyOf(buf, size);
    }

    private void ensure(int more)
    {
        if (size + more > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + more));
        }
    }

    // ------------------------------------------------------------------ requests

    /** The objects of a request chain, each the payload of one DSS, with its correlator. */
    static final class Request
    {
        final List<Reader> objects = new ArrayList<Reader>();
    }

    /**
     * Reads one request chain: DSSs up to the first without the chain bit. A DSS of length
     * 0xFFFF, an EXTDTA too long for one DSS, holds 32767 bytes and goes on in segments, each
     * after a 2-byte length that is 0xFFFF while more follow. Returns null at the end of the
     * stream.
     */
    static Request read(InputStream in) throws IOException
    {
        Request request = new Request();
        byte[] header = new byte[6];
        while (true) {
            if (!Listener.readFully(in, header, request.objects.isEmpty())) {
                return null;
            }
            int length = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
            byte[] payload = new byte[Math.max(0, (length == 0xFFFF ? 32767 : length) - 6)];
            Listener.readFully(in, payload, false);
            if (length == 0xFFFF) {
                ByteArrayOutputStream segments = new ByteArrayOutputStream();
                segments.write(payload);
                int segment;
                do {
                    byte[] b = new byte[2];
                    Listener.readFully(in, b, false);
                    segment = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
                    byte[] data = new byte[segment == 0xFFFF ? 32765 : segment - 2];
                    Listener.readFully(in, data, false);
                    segments.write(data);
                }
                while (segment == 0xFFFF);
                payload = segments.toByteArray();
            }
            Reader object = new Reader(payload, 0, payload.length);
            object.correlator = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
            request.objects.add(object);
            if ((header[3] & 0x40) == 0) {
                return request;
            }
        }
    }

    /** Reads the objects and parameters of a DDM payload, big-endian. */
    static final class Reader
    {
        final byte[] data;

        int position;

        final int end;

        int correlator;

        /** The code point of the object or parameter read last by next(). */
        int codePoint;

        /** The length of its value. */
        int length;

        Reader(byte[] data, int position, int end)
        {
            this.data = data;
            this.position = position;
            this.end = end;
        }

        boolean hasMore()
        {
            return position + 4 <= end;
        }

        /**
         * Reads the header of the next object or parameter; its value is read by value(). A
         * length of 0x8008 is followed by the 4-byte length of the value.
         */
        Reader next()
        {
            length = u16() - 4;
            codePoint = u16();
            if (length == 0x8008 - 4) {
                length = i32();
            }
            return this;
        }

        /** A reader over the value of the object or parameter read last, moving past it. */
        Reader value()
        {
            Reader value = new Reader(data, position, position + length);
            position += length;
            return value;
        }

        byte[] bytes()
        {
            return bytes(end - position);
        }

        byte[] bytes(int n)
        {
            byte[] b = Arrays.copyOfRange(data, position, position + n);
            position += n;
            return b;
        }

        int u8()
        {
            return data[position++] & 0xFF;
        }

        int u16()
        {
            return (u8() << 8) | u8();
        }

        int i32()
        {
            return (u16() << 16) | u16();
        }

        long i64()
        {
            return ((long) i32() << 32) | (i32() & 0xFFFFFFFFL);
        }

        String ebcdic(int n)
        {
            return new String(bytes(n), EBCDIC);
        }

        String string(int n)
        {
            return new String(bytes(n), DATA);
        }
    }

    // ------------------------------------------------------------------ replies

    /** The objects of one reply, framed into a DSS each when the reply is sent. */
    static final class Chain
    {
        private final List<byte[]> objects = new ArrayList<byte[]>();

        private final List<int[]> kinds = new ArrayList<int[]>();

        /** A reply message (DSS type 2). */
        void reply(int correlator, Ddm object)
        {
            add(2, correlator, object.toBytes());
        }

        /** A reply object such as SQLCARD or QRYDTA (DSS type 3). */
        void object(int correlator, Ddm object)
        {
            add(3, correlator, object.toBytes());
        }

        /** A reply object already framed as one DDM object. */
        void object(int correlator, byte[] object)
        {
            add(3, correlator, object);
        }

        private void add(int type, int correlator, byte[] object)
        {
            objects.add(object);
            kinds.add(new int[] { type, correlator });
        }

        /**
         * Writes the DSSs, each chained to the next but the last. An object too long for one
         * DSS, an EXTDTA, goes in continued segments: a first DSS of length 0xFFFF holding 32767
         * bytes, then 2-byte segment lengths, 0xFFFF for a full segment with more to follow.
         */
        void send(OutputStream out) throws IOException
        {
            for (int i = 0; i < objects.size(); i++) {
                byte[] object = objects.get(i);
                int[] kind = kinds.get(i);
                boolean last = i == objects.size() - 1;
                int flags = last ? 0 : 0x40;
                if (!last && kinds.get(i + 1)[1] == kind[1]) {
                    flags |= 0x10;
                }
                if (object.length + 6 <= 32767) {
                    header(out, object.length + 6, kind[0] | flags, kind[1]);
                    out.write(object);
                    continue;
                }
                header(out, 0xFFFF, kind[0] | flags, kind[1]);
                int first = 32767 - 6;
                out.write(object, 0, first);
                int offset = first;
                while (offset < object.length) {
                    int n = Math.min(32765, object.length - offset);
                    boolean more = offset + n < object.length;
                    int segment = more ? 0xFFFF : n + 2;
                    out.write(segment >> 8);
                    out.write(segment);
                    out.write(object, offset, n);
                    offset += n;
                }
            }
            out.flush();
            objects.clear();
            kinds.clear();
        }

        private static void header(OutputStream out, int length, int format, int correlator) throws IOException
        {
            out.write(new byte[] { (byte) (length >> 8), (byte) length, (byte) 0xD0, (byte) format,
                (byte) (correlator >> 8), (byte) correlator });
        }
    }
}
