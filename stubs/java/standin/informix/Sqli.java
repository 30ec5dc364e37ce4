/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SQLI token stream of the Informix stand-in (tests and tries only): the token numbers, a
 * reader of the client's messages and a writer of the server's replies. Every Int16, Int32 and
 * IEEE value is big-endian, an Int64 is its high Int32 and then its low one, and a str16 is an
 * Int16 byte count, the bytes (ISO-8859-1, the server's code set) and one 0 byte when the count is
 * odd. A message and a reply are sequences of Int16 tokens with their payloads, ended by token 12.
 */
final class Sqli
{
    // Client tokens.
    static final int LOGIN = 1;
    static final int PREPARE = 2;
    static final int EXECUTE_IMMEDIATE = 3;
    static final int BIND = 5;
    static final int OPEN = 6;
    static final int EXECUTE = 7;
    static final int FETCH = 9;
    static final int CLOSE = 10;
    static final int RELEASE = 11;
    static final int COMMIT = 19;
    static final int ROLLBACK = 20;
    static final int BEGIN = 35;
    static final int EXIT = 56;
    static final int LONG_FETCH = 60;
    static final int LOB_WRITE = 96;
    static final int LOB = 97;
    static final int XA_ROLLBACK = 65;
    static final int XA_COMMIT = 67;
    static final int XA_END = 68;
    static final int XA_FORGET = 69;
    static final int XA_PREPARE = 70;
    static final int XA_RECOVER = 71;
    static final int XA_START = 72;

    // Reply tokens; EOT also ends a client message.
    static final int EOT = 12;
    static final int DESCRIBE = 8;
    static final int ERROR = 13;
    static final int TUPLE = 14;
    static final int DONE = 15;
    static final int NOMOREROWS = 16;
    static final int LONGDATA = 39;
    static final int XA_STATUS = 73;
    static final int LOBREPLY = 98;
    static final int LOGINACK = 100;

    /** Marks the long-data section of a bind block. */
    static final int LONG_SECTION = 41;

    private Sqli()
    {
    }

    /** Reads the client's messages. */
    static final class Reader
    {
        private final DataInputStream in;

        Reader(InputStream in)
        {
            this.in = new DataInputStream(in);
        }

        /** The next token of a message, or -1 when the client has closed the connection. */
        int token() throws IOException
        {
            int high = in.read();
            if (high < 0) {
                return -1;
            }
            return (short) ((high << 8) | in.readUnsignedByte());
        }

        int int16() throws IOException
        {
            return in.readShort();
        }

        int int32() throws IOException
        {
            return in.readInt();
        }

        long int64() throws IOException
        {
            return in.readLong();
        }

        float ieee32() throws IOException
        {
            return in.readFloat();
        }

        double ieee64() throws IOException
        {
            return in.readDouble();
        }

        byte[] bytes(int n) throws IOException
        {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }

        /** Skips the 0 byte that follows an odd count of bytes. */
        void pad(int n) throws IOException
        {
            if ((n & 1) != 0) {
                in.readByte();
            }
        }

        /** Int16 n, n bytes and the pad. */
        byte[] bytes16() throws IOException
        {
            int n = in.readUnsignedShort();
            byte[] b = bytes(n);
            pad(n);
            return b;
        }

        String str16() throws IOException
        {
            return new String(bytes16(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Builds one reply. */
    static final class Writer
    {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer int8(int v)
        {
            out.write(v);
            return this;
        }

        Writer int16(int v)
        {
            out.write(v >>> 8);
            out.write(v);
            return this;
        }

        Writer int32(int v)
        {
            return int16(v >>> 16).int16(v);
        }

        Writer int64(long v)
        {
            return int32((int) (v >>> 32)).int32((int) v);
        }

        Writer ieee32(float v)
        {
            return int32(Float.floatToIntBits(v));
        }

        Writer ieee64(double v)
        {
            return int64(Double.doubleToLongBits(v));
        }

        Writer bytes(byte[] b)
        {
            out.write(b, 0, b.length);
            return this;
        }

        Writer bytes(byte[] b, int off, int len)
        {
            out.write(b, off, len);
            return this;
        }

        /** One 0 byte when n is odd. */
        Writer pad(int n)
        {
            if ((n & 1) != 0) {
                out.write(0);
            }
            return this;
        }

        Writer str16(String s)
        {
            byte[] b = text(s);
            return int16(b.length).bytes(b).pad(b.length);
        }

        int size()
        {
            return out.size();
        }

        void reset()
        {
            out.reset();
        }

        byte[] toByteArray()
        {
            return out.toByteArray();
        }
    }

    /** Text in the server's code set. */
    static byte[] text(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static String text(byte[] b)
    {
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
