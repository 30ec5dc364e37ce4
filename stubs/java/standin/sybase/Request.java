/*
 * Part of the stand-in Sybase host, for tests and tries only: a small TDS 5.0 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sybase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import standin.Values;

/**
 * A client message of the Sybase stand-in as it is read (tests and tries only): its tokens one
 * after the other, big-endian, with the strings in the server's character set, and the
 * parameters of a PARAMFMT and PARAMS pair.
 */
final class Request
{
    /** One parameter: its format and its value. */
    static final class Param
    {
        int status;
        int type;
        int length;
        int precision;
        int scale;
        Object value;

        boolean isOutput()
        {
            return (status & 0x01) != 0;
        }
    }

    private final ByteBuffer in;

    Request(byte[] message)
    {
        this.in = ByteBuffer.wrap(message);
    }

    boolean hasMore()
    {
        return in.hasRemaining();
    }

    int u8()
    {
        return in.get() & 0xFF;
    }

    int u16()
    {
        return in.getShort() & 0xFFFF;
    }

    int i32()
    {
        return in.getInt();
    }

    byte[] bytes(int n)
    {
        byte[] b = new byte[n];
        in.get(b);
        return b;
    }

    void skip(int n)
    {
        in.position(in.position() + n);
    }

    String string(int n)
    {
        return new String(bytes(n), Column.ISO_1);
    }

    /** A string after its one-byte length. */
    String string8()
    {
        return string(u8());
    }

    /**
     * Reads a PARAMFMT token (whose token byte is next) and, when withValues is set, the PARAMS
     * token that follows it.
     */
    List<Param> params(boolean withValues)
    {
        List<Param> params = new ArrayList<Param>();
        expect(0xEC);
        u16();
        int count = u16();
        for (int i = 0; i < count; i++) {
            Param p = new Param();
            // The parameter name is read and dropped, as is the user type after the status, so
            // values bind by position only; Sybase matches named parameters by name.
            string8();
            p.status = u8();
            i32();
            p.type = u8();
            switch (p.type) {
                case Column.INTN:
                case Column.FLTN:
                case Column.DATETIMN:
                case Column.VARCHAR:
                case Column.VARBINARY:
                    p.length = u8();
                    break;
                case Column.DECN:
                case Column.NUMN:
                    p.length = u8();
                    p.precision = u8();
                    p.scale = u8();
                    break;
                case Column.LONGCHAR:
                case Column.LONGBINARY:
                    p.length = i32();
                    break;
                case 0x24:
                    // a blob: class 3 holds characters, 4 bytes
                    p.type = u8() == 3 ? Column.LONGCHAR : Column.LONGBINARY;
                    p.length = -1;
                    skip(u16());
                    break;
                case Column.BIT:
                    break;
                default:
                    throw new IllegalArgumentException("Parameter type 0x" + Integer.toHexString(p.type) + " is not supported");
            }
            skip(u8());
            params.add(p);
        }
        if (withValues) {
            expect(0xD7);
            for (Param p : params) {
                p.value = value(p);
            }
        }
        return params;
    }

    private void expect(int token)
    {
        int found = u8();
        if (found != token) {
            throw new IllegalArgumentException("Token 0x" + Integer.toHexString(token) + " expected, 0x"
                + Integer.toHexString(found) + " found");
        }
    }

    /** The value of a parameter in the PARAMS token; a length of 0 is null but for LONGCHAR. */
    private Object value(Param p)
    {
        if (p.length == -1) {
            return blob(p.type == Column.LONGCHAR);
        }
        switch (p.type) {
            case Column.BIT:
                // an output-only bit sends no value
                return in.hasRemaining() ? (Object) (u8() != 0) : null;
            case Column.INTN: {
                int n = u8();
                return n == 0 ? null : n == 1 ? (Object) u8() : n == 2 ? (Object) (int) in.getShort()
                    : n == 4 ? (Object) in.getInt() : (Object) in.getLong();
            }
            case Column.FLTN: {
                int n = u8();
                return n == 0 ? null : n == 4 ? (Object) (double) in.getFloat() : (Object) in.getDouble();
            }
            case Column.DECN:
            case Column.NUMN: {
                int n = u8();
                if (n == 0) {
                    return null;
                }
                int sign = u8();
                return new BigDecimal(new BigInteger(sign == 1 ? -1 : 1, bytes(n - 1)), p.scale);
            }
            case Column.DATETIMN: {
                int n = u8();
                return n == 0 ? null : Values.fromDateTime(in.getInt(), in.getInt());
            }
            case Column.VARCHAR: {
                int n = u8();
                return n == 0 ? null : string(n);
            }
            case Column.VARBINARY: {
                int n = u8();
                return n == 0 ? null : bytes(n);
            }
            case Column.LONGCHAR:
                return string(i32());
            default:
                return bytes(i32());
        }
    }

    /**
     * A blob value: three bytes, then chunks of data, each after a length with the high bit set,
     * up to a length of 0.
     */
    private Object blob(boolean characters)
    {
        skip(3);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int chunk;
        while ((chunk = i32()) != 0) {
            data.write(bytes(chunk & 0x7FFFFFFF), 0, chunk & 0x7FFFFFFF);
        }
        return characters ? new String(data.toByteArray(), Column.ISO_1) : data.toByteArray();
    }
}
