/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.Listener;

/**
 * The wire of the Oracle stand-in (tests and tries only): the TTI encodings of the values in a
 * request ({@link Reader}) and in a reply ({@link Writer}), and the NS packets they travel in
 * ({@link Link}).
 *
 * <p>Encodings: B1 is one byte; B2 and B4 are a length byte (0 to 2, or 0 to 4; bit 0x80 marks a
 * negative B2) followed by that many big-endian bytes of the magnitude; a CLR is a length byte and
 * that many bytes, or 0xFE, chunks of a length byte and at most 64 bytes, and a 0 byte; 0x00,
 * 0xFD and 0xFF are an empty value.
 */
final class Tti
{
    static final int CONNECT = 1;
    static final int ACCEPT = 2;
    static final int REFUSE = 4;
    static final int DATA = 6;
    static final int MARKER = 12;

    /**
     * The packet size the driver sets after the connect: a reply packet shorter than the
     * driver's maximum ends the reply, and the maximum starts here.
     */
    static final int CLIENT_MAX = 2000;

    /** The size of every packet of a reply but the last: the client raises its maximum to it. */
    static final int FULL = 2047;

    private Tti()
    {
    }

    /** Reads the TTI values of one request, in order. */
    static final class Reader
    {
        private final byte[] b;

        private int pos;

        Reader(byte[] b)
        {
            this.b = b;
        }

        boolean more()
        {
            return pos < b.length;
        }

        int u8()
        {
            if (pos >= b.length) {
                throw new IllegalStateException("The request ends early.");
            }
            return b[pos++] & 0xFF;
        }

        int b2()
        {
            int l = u8();
            boolean negative = (l & 0x80) != 0;
            int v = (int) number(l & 0x7F);
            return negative ? -v : (short) v;
        }

        int b4()
        {
            return (int) number(u8());
        }

        private long number(int length)
        {
            long v = 0;
            for (int i = 0; i < length; i++) {
                v = (v << 8) | u8();
            }
            return v;
        }

        byte[] bytes(int n)
        {
            if (n < 0 || pos + n > b.length) {
                throw new IllegalStateException("The request ends early.");
            }
            byte[] r = new byte[n];
            System.arraycopy(b, pos, r, 0, n);
            pos += n;
            return r;
        }

        /** A CLR value; an empty one (the driver's null) is a zero-length array. */
        byte[] clr()
        {
            int l = u8();
            if (l == 0 || l == 0xFD || l == 0xFF) {
                return new byte[0];
            }
            if (l != 0xFE) {
                return bytes(l);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            while ((n = u8()) != 0) {
                out.write(b, pos, n);
                bytes(n);
            }
            return out.toByteArray();
        }
    }

    /** Builds the TTI values of one reply. */
    static final class Writer
    {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer u8(int v)
        {
            out.write(v);
            return this;
        }

        Writer bytes(byte[] v)
        {
            out.write(v, 0, v.length);
            return this;
        }

        Writer le16(int v)
        {
            return u8(v & 0xFF).u8((v >> 8) & 0xFF);
        }

        /** B2: 00, 01 v or 02 hi lo; a negative value as its magnitude with bit 0x80 in the length. */
        Writer b2(int v)
        {
            int m = Math.abs(v);
            int flag = v < 0 ? 0x80 : 0;
            if (m == 0) {
                return u8(0);
            }
            if (m < 0x100) {
                return u8(1 | flag).u8(m);
            }
            return u8(2 | flag).u8((m >> 8) & 0xFF).u8(m & 0xFF);
        }

        /** B4: the fewest big-endian bytes of a value that is not negative. */
        Writer b4(long v)
        {
            int length = 0;
            for (long x = v; x != 0; x >>>= 8) {
                length++;
            }
            u8(length);
            for (int i = length - 1; i >= 0; i--) {
                u8((int) (v >>> (8 * i)) & 0xFF);
            }
            return this;
        }

        /** A CLR: one chunk up to 64 bytes, chunks of 64 after 0xFE beyond that. */
        Writer clr(byte[] v)
        {
            if (v.length <= 64) {
                return u8(v.length).bytes(v);
            }
            u8(0xFE);
            for (int at = 0; at < v.length; at += 64) {
                int n = Math.min(64, v.length - at);
                u8(n);
                out.write(v, at, n);
            }
            return u8(0);
        }

        /** A VCS: the length as B4, then the bytes as a CLR when there are any. */
        Writer vcs(byte[] v)
        {
            b4(v.length);
            return v.length > 0 ? clr(v) : this;
        }

        /**
         * An OER message, the end of every reply: the row count, the error number (0 for none),
         * the cursor, and for an error its text.
         */
        Writer oer(long rows, int code, int cursor, String message)
        {
            u8(4).b4(rows).b2(code).b2(0).b2(0).b2(cursor).b2(0);
            u8(0).u8(0).b2(0).b2(0).u8(0).u8(0);
            b4(0).b2(0).u8(0).b4(0).b2(0).b4(0);
            u8(0).u8(0).b2(0).b4(0);
            if (code != 0) {
                clr(message.getBytes(StandardCharsets.ISO_8859_1));
            }
            return this;
        }

        /** Drops what was written, for an error reply instead. */
        void reset()
        {
            out.reset();
        }

        byte[] toByteArray()
        {
            return out.toByteArray();
        }
    }

    /** One NS packet as read: its type and what follows the 8-byte header. */
    static final class Packet
    {
        final int type;
        final byte[] body;

        Packet(int type, byte[] body)
        {
            this.type = type;
            this.body = body;
        }

        /** Whether it is a marker packet of the given kind: 1 break, 2 reset. */
        boolean isMarker(int kind)
        {
            return type == MARKER && body.length >= 3 && body[2] == kind;
        }
    }

    /**
     * The NS side of a connection. A reader thread takes the client's packets off the socket as
     * they come: DATA packets flagged 0x20 (more to come) are joined with the ones after them
     * into one request, and a break marker is passed to {@link Session#breakArrived()} at once,
     * while a statement may be running, and queued as well. The session takes the packets in
     * order with {@link #next()}.
     */
    static final class Link
    {
        /** How long a request whose last packet was full waits for more. */
        private static final int MORE_WAIT = 50;

        private final Socket socket;

        private final InputStream in;

        private final OutputStream out;

        private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

        private final Session session;

        /** The driver's maximum packet size as it stands: 2000 after the connect, raised by longer packets. */
        private int clientMax = CLIENT_MAX;

        Link(Socket socket, Session session) throws IOException
        {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
            this.session = session;
        }

        void start(String name)
        {
            Thread reader = new Thread(this::readLoop, name);
            reader.setDaemon(true);
            reader.start();
        }

        /** The next packet (a DATA packet holds a whole request, flags dropped), or null at the end. */
        Packet next() throws IOException
        {
            Object o;
            try {
                o = queue.take();
            }
            catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (o instanceof IOException) {
                queue.add(o);
                if (o instanceof EOFException) {
                    return null;
                }
                throw (IOException) o;
            }
            return (Packet) o;
        }

        private void readLoop()
        {
            try {
                ByteArrayOutputStream request = null;
                while (true) {
                    Packet p;
                    if (request != null) {
                        p = read(MORE_WAIT);
                        if (p == null || p.type != DATA) {
                            queue.add(new Packet(DATA, request.toByteArray()));
                            request = null;
                            if (p == null) {
                                continue;
                            }
                        }
                    }
                    else {
                        p = read(0);
                        if (p == null) {
                            continue;
                        }
                    }
                    if (p.type == DATA) {
                        if (request == null) {
                            request = new ByteArrayOutputStream();
                        }
                        if (p.body.length > 2) {
                            request.write(p.body, 2, p.body.length - 2);
                        }
                        boolean more = p.body.length >= 2 && (p.body[1] & 0x20) != 0;
                        if (!more) {
                            queue.add(new Packet(DATA, request.toByteArray()));
                            request = null;
                        }
                        continue;
                    }
                    if (p.isMarker(1)) {
                        session.breakArrived();
                    }
                    queue.add(p);
                }
            }
            catch (IOException e) {
                queue.add(e instanceof EOFException ? e : new EOFException(e.toString()));
            }
        }

        /** Reads one packet; null when timeout (ms, 0 for none) passes before its first byte. */
        private Packet read(int timeout) throws IOException
        {
            byte[] first = new byte[1];
            socket.setSoTimeout(timeout);
            try {
                if (!Listener.readFully(in, first, true)) {
                    throw new EOFException();
                }
            }
            catch (SocketTimeoutException e) {
                return null;
            }
            finally {
                socket.setSoTimeout(0);
            }
            byte[] header = new byte[7];
            Listener.readFully(in, header, false);
            int length = ((first[0] & 0xFF) << 8) | (header[0] & 0xFF);
            if (length < 8) {
                throw new IOException("NS packet length " + length);
            }
            byte[] body = new byte[length - 8];
            Listener.readFully(in, body, false);
            return new Packet(header[3] & 0xFF, body);
        }

        /** Sends one packet of the given type and body. */
        synchronized void send(int type, byte[] body) throws IOException
        {
            out.write(header(body.length + 8, type));
            out.write(body);
            out.flush();
        }

        /** Sends a marker packet: 1 break, 2 reset. */
        void marker(int kind) throws IOException
        {
            send(MARKER, new byte[] { 1, 0, (byte) kind });
        }

        /**
         * Sends a reply in DATA packets the way the driver's depacketizer reads them: a packet
         * shorter than the client's maximum ends the reply, one at least as long says more may
         * follow and raises that maximum to its size. A reply that does not fit in one packet goes
         * in packets of {@link #FULL} bytes (or of the maximum, when less than that is left) and
         * ends with a shorter one; when nothing is left for it, an empty DATA packet ends it.
         */
        synchronized void reply(byte[] payload) throws IOException
        {
            ByteArrayOutputStream all = new ByteArrayOutputStream(payload.length + 64);
            int at = 0;
            while (payload.length - at + 10 >= clientMax) {
                int n = payload.length - at >= FULL - 10 ? FULL - 10 : clientMax - 10;
                packet(all, payload, at, n);
                at += n;
                clientMax = Math.max(clientMax, n + 10);
            }
            packet(all, payload, at, payload.length - at);
            all.writeTo(out);
            out.flush();
        }

        private static void packet(ByteArrayOutputStream all, byte[] payload, int at, int n)
        {
            byte[] h = header(n + 10, DATA);
            all.write(h, 0, h.length);
            all.write(0);
            all.write(0);
            all.write(payload, at, n);
        }

        private static byte[] header(int length, int type)
        {
            return new byte[] { (byte) (length >> 8), (byte) length, 0, 0, (byte) type, 0, 0, 0 };
        }
    }
}
