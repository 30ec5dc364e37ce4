/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Values;

/**
 * An RPC request (packet type 0x03) as the SQL Server stand-in decodes it (tests and tries only):
 * u16 name length, UCS-2 name, u16 option flags, then parameters, each u8 name length, name,
 * u8 status (0x01 = output), u8 type, type info and value, in the TDS 7.1 layout (5-byte
 * collation after character types).
 */
final class Rpc
{
    /** One RPC parameter. */
    static final class Param
    {
        String name;
        int status;
        int type;
        int maxLength;
        int precision;
        int scale;
        Object value;

        boolean isOutput()
        {
            return (status & 0x01) != 0;
        }

        /** The value as an int, e.g. a handle. */
        int intValue()
        {
            return value == null ? 0 : (int) Values.toLong(value);
        }

        /** The value as text, e.g. a statement or parameter definitions; null stays null. */
        String stringValue()
        {
            return value == null ? null : Values.toStringValue(value);
        }
    }

    String procedure;

    int options;

    final List<Param> params = new ArrayList<Param>();

    /**
     * Decodes the payload of an RPC message.
     */
    static Rpc decode(byte[] payload)
    {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        Rpc rpc = new Rpc();
        int nameLength = in.getShort() & 0xFFFF;
        if (nameLength == 0xFFFF) {
            rpc.procedure = procedureById(in.getShort() & 0xFFFF);
        }
        else {
            rpc.procedure = ucs2(in, nameLength * 2);
        }
        rpc.options = in.getShort() & 0xFFFF;
        while (in.hasRemaining()) {
            Param p = new Param();
            p.name = ucs2(in, (in.get() & 0xFF) * 2);
            p.status = in.get() & 0xFF;
            p.type = in.get() & 0xFF;
            readParam(in, p);
            rpc.params.add(p);
        }
        return rpc;
    }

    private static String procedureById(int id)
    {
        switch (id) {
            case 1: return "sp_cursor";
            case 2: return "sp_cursoropen";
            case 3: return "sp_cursorprepare";
            case 4: return "sp_cursorexecute";
            case 5: return "sp_cursorprepexec";
            case 6: return "sp_cursorunprepare";
            case 7: return "sp_cursorfetch";
            case 8: return "sp_cursoroption";
            case 9: return "sp_cursorclose";
            case 10: return "sp_executesql";
            case 11: return "sp_prepare";
            case 12: return "sp_execute";
            case 13: return "sp_prepexec";
            case 14: return "sp_prepexecrpc";
            case 15: return "sp_unprepare";
            default: return "#" + id;
        }
    }

    private static void readParam(ByteBuffer in, Param p)
    {
        switch (p.type) {
            // fixed-length types, no type info
            case 0x30:
                p.value = in.get() & 0xFF;
                return;
            case 0x32:
                p.value = in.get() != 0;
                return;
            case 0x34:
                p.value = (int) in.getShort();
                return;
            case 0x38:
                p.value = in.getInt();
                return;
            case 0x7F:
                p.value = in.getLong();
                return;
            case 0x3B:
                p.value = (double) in.getFloat();
                return;
            case 0x3E:
                p.value = in.getDouble();
                return;
            case 0x3D:
                p.value = Values.fromDateTime(in.getInt(), in.getInt());
                return;
            case 0x3A:
                p.value = Values.fromDateTime(in.getShort() & 0xFFFF, (in.getShort() & 0xFFFF) * 18000L);
                return;
            case 0x3C:
                p.value = money(in, 8);
                return;
            case 0x7A:
                p.value = money(in, 4);
                return;
            // u8 length types
            case Column.INTN: {
                p.maxLength = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                p.value = n == 0 ? null : n == 1 ? (Object) (int) in.get() : n == 2 ? (Object) (int) in.getShort()
                    : n == 4 ? (Object) in.getInt() : (Object) in.getLong();
                return;
            }
            case Column.BITN: {
                p.maxLength = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                p.value = n == 0 ? null : (Object) (in.get() != 0);
                return;
            }
            case Column.FLTN: {
                p.maxLength = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                p.value = n == 0 ? null : n == 4 ? (Object) (double) in.getFloat() : (Object) in.getDouble();
                return;
            }
            case Column.MONEYN: {
                p.maxLength = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                p.value = n == 0 ? null : money(in, n);
                return;
            }
            case Column.DATETIMN: {
                p.maxLength = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                if (n == 8) {
                    p.value = Values.fromDateTime(in.getInt(), in.getInt());
                }
                else if (n == 4) {
                    p.value = Values.fromDateTime(in.getShort() & 0xFFFF, (in.getShort() & 0xFFFF) * 18000L);
                }
                return;
            }
            case Column.GUID: {
                p.maxLength = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                if (n == 16) {
                    byte[] b = new byte[16];
                    in.get(b);
                    long hi = 0;
                    long lo = 0;
                    int[] order = { 3, 2, 1, 0, 5, 4, 7, 6 };
                    for (int k = 0; k < 8; k++) {
                        hi = (hi << 8) | (b[order[k]] & 0xFF);
                        lo = (lo << 8) | (b[8 + k] & 0xFF);
                    }
                    p.value = new java.util.UUID(hi, lo);
                }
                return;
            }
            case Column.DECIMALN:
            case Column.NUMERICN: {
                p.maxLength = in.get() & 0xFF;
                p.precision = in.get() & 0xFF;
                p.scale = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                if (n > 0) {
                    int sign = in.get() & 0xFF;
                    byte[] little = new byte[n - 1];
                    in.get(little);
                    byte[] big = new byte[little.length];
                    for (int k = 0; k < little.length; k++) {
                        big[k] = little[little.length - 1 - k];
                    }
                    p.value = new BigDecimal(new BigInteger(sign == 0 ? -1 : 1, big), p.scale);
                }
                return;
            }
            // u16 length types
            case Column.BIGVARBINARY:
            case Column.BIGBINARY: {
                p.maxLength = in.getShort() & 0xFFFF;
                int n = in.getShort() & 0xFFFF;
                p.value = n == 0xFFFF ? null : bytes(in, n);
                return;
            }
            case Column.BIGVARCHAR:
            case Column.BIGCHAR: {
                p.maxLength = in.getShort() & 0xFFFF;
                // The five collation bytes are skipped, and the value is always decoded as
                // windows-1252 whatever code page they name, while SQL Server reads non-Unicode
                // data by that collation.
                in.position(in.position() + 5);
                int n = in.getShort() & 0xFFFF;
                p.value = n == 0xFFFF ? null : new String(bytes(in, n), Column.CP1252);
                return;
            }
            case Column.NVARCHAR:
            case Column.NCHAR: {
                p.maxLength = in.getShort() & 0xFFFF;
                in.position(in.position() + 5);
                int n = in.getShort() & 0xFFFF;
                p.value = n == 0xFFFF ? null : ucs2(in, n);
                return;
            }
            // u32 length types
            case Column.IMAGE: {
                p.maxLength = in.getInt();
                int n = in.getInt();
                p.value = n == -1 ? null : bytes(in, n);
                return;
            }
            case Column.TEXT: {
                p.maxLength = in.getInt();
                in.position(in.position() + 5);
                int n = in.getInt();
                p.value = n == -1 ? null : new String(bytes(in, n), Column.CP1252);
                return;
            }
            case Column.NTEXT: {
                p.maxLength = in.getInt();
                in.position(in.position() + 5);
                int n = in.getInt();
                p.value = n == -1 ? null : ucs2(in, n);
                return;
            }
            default:
                throw new IllegalArgumentException("RPC parameter type 0x" + Integer.toHexString(p.type) + " is not supported");
        }
    }

    private static BigDecimal money(ByteBuffer in, int n)
    {
        long v;
        if (n == 8) {
            long high = in.getInt();
            long low = in.getInt() & 0xFFFFFFFFL;
            v = (high << 32) | low;
        }
        else {
            v = in.getInt();
        }
        return BigDecimal.valueOf(v, 4);
    }

    private static byte[] bytes(ByteBuffer in, int n)
    {
        byte[] b = new byte[n];
        in.get(b);
        return b;
    }

    private static String ucs2(ByteBuffer in, int byteCount)
    {
        return new String(bytes(in, byteCount), StandardCharsets.UTF_16LE);
    }
}
