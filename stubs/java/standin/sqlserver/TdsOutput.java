/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The reply side of the SQL Server stand-in (tests and tries only): writes TDS 7.1 tokens,
 * little-endian, into packets of type 0x04 whose last one carries status 0x01, so that every
 * reply is exactly one message.
 *
 * A DONE-type token is held back until the next token or the end of the message, so that it can
 * carry the "more" bit (0x01) when something follows it and not when it ends the reply.
 */
final class TdsOutput
{
    static final int DONE = 0xFD;
    static final int DONEPROC = 0xFE;
    static final int DONEINPROC = 0xFF;

    static final int DONE_MORE = 0x01;
    static final int DONE_ERROR = 0x02;
    static final int DONE_COUNT = 0x10;
    static final int DONE_ATTN = 0x20;

    /** Collation sent in ENVCHANGE 7 and after character types: LCID 0x0409, sort id 52 (code page 1252). */
    static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };

    private final OutputStream out;

    private final byte[] packet;

    private int position = 8;

    private int packetNumber = 1;

    private boolean donePending;

    private int pendingToken;

    private int pendingStatus;

    private int pendingCommand;

    private long pendingCount;

    private boolean doneWritten;

    TdsOutput(OutputStream out, int packetSize)
    {
        this.out = out;
        this.packet = new byte[packetSize];
    }

    // ------------------------------------------------------------------ primitive values

    void u8(int value) throws IOException
    {
        if (position == packet.length) {
            flushPacket(false);
        }
        packet[position++] = (byte) value;
    }

    void u16(int value) throws IOException
    {
        u8(value);
        u8(value >> 8);
    }

    void u32(long value) throws IOException
    {
        u16((int) value);
        u16((int) (value >> 16));
    }

    void u64(long value) throws IOException
    {
        u32(value);
        u32(value >> 32);
    }

    void bytes(byte[] data) throws IOException
    {
        bytes(data, 0, data.length);
    }

    void bytes(byte[] data, int offset, int length) throws IOException
    {
        while (length > 0) {
            if (position == packet.length) {
                flushPacket(false);
            }
            int n = Math.min(length, packet.length - position);
            System.arraycopy(data, offset, packet, position, n);
            position += n;
            offset += n;
            length -= n;
        }
    }

    /** UCS-2 characters, no length. */
    void ucs2(String s) throws IOException
    {
        for (int i = 0; i < s.length(); i++) {
            u16(s.charAt(i));
        }
    }

    /** u8 character count and UCS-2 characters. */
    void bVarchar(String s) throws IOException
    {
        s = clip(s, 255);
        u8(s.length());
        ucs2(s);
    }

    /** u16 character count and UCS-2 characters. */
    void usVarchar(String s) throws IOException
    {
        s = clip(s, 65535);
        u16(s.length());
        ucs2(s);
    }

    static String clip(String s, int max)
    {
        if (s == null) {
            return "";
        }
        return s.length() > max ? s.substring(0, max) : s;
    }

    // ------------------------------------------------------------------ tokens

    /**
     * Writes any held-back DONE with the "more" bit; every token but DONE calls this first.
     */
    void settle() throws IOException
    {
        if (donePending) {
            donePending = false;
            writeDone(pendingToken, pendingStatus | DONE_MORE, pendingCommand, pendingCount);
        }
    }

    /** A DONE, DONEPROC or DONEINPROC token, held back until the next token. */
    void done(int token, int status, int command, long count) throws IOException
    {
        settle();
        donePending = true;
        pendingToken = token;
        pendingStatus = status;
        pendingCommand = command;
        pendingCount = count;
    }

    private void writeDone(int token, int status, int command, long count) throws IOException
    {
        u8(token);
        u16(status);
        u16(command);
        u32(count);
        doneWritten = true;
    }

    /** ENVCHANGE with string values (database 1, language 2, charset 3, packet size 4). */
    void envChange(int type, String newValue, String oldValue) throws IOException
    {
        settle();
        newValue = clip(newValue, 255);
        oldValue = clip(oldValue, 255);
        u8(0xE3);
        u16(3 + 2 * newValue.length() + 2 * oldValue.length());
        u8(type);
        bVarchar(newValue);
        bVarchar(oldValue);
    }

    /** ENVCHANGE with byte values (SQL collation 7). */
    void envChange(int type, byte[] newValue, byte[] oldValue) throws IOException
    {
        settle();
        u8(0xE3);
        u16(3 + newValue.length + oldValue.length);
        u8(type);
        u8(newValue.length);
        bytes(newValue);
        u8(oldValue.length);
        bytes(oldValue);
    }

    /** LOGINACK for TDS 7.1; the version is written big-endian, as the client reads it. */
    void loginAck(String programName, int major, int minor, int build) throws IOException
    {
        settle();
        programName = clip(programName, 127);
        u8(0xAD);
        u16(1 + 4 + 1 + 2 * programName.length() + 4);
        u8(1);
        u8(0x07);
        u8(0x01);
        u8(0x00);
        u8(0x00);
        bVarchar(programName);
        u8(major);
        u8(minor);
        u8(build >> 8);
        u8(build);
    }

    /** ERROR (0xAA) or INFO (0xAB). */
    void message(boolean error, int number, int state, int severity, String text, String server) throws IOException
    {
        settle();
        text = clip(text, 65535);
        server = clip(server, 255);
        u8(error ? 0xAA : 0xAB);
        u16(4 + 1 + 1 + 2 + 2 * text.length() + 1 + 2 * server.length() + 1 + 2);
        u32(number);
        u8(state);
        u8(severity);
        usVarchar(text);
        bVarchar(server);
        bVarchar("");
        u16(1);
    }

    /** RETURNSTATUS. */
    void returnStatus(int status) throws IOException
    {
        settle();
        u8(0x79);
        u32(status);
    }

    /** COLMETADATA for the given columns. */
    void columnMetadata(Column[] columns) throws IOException
    {
        settle();
        u8(0x81);
        u16(columns.length);
        for (Column column : columns) {
            column.writeDescription(this);
        }
    }

    /** One ROW of values, already read from H2 in column order. */
    void row(Column[] columns, Object[] values, int textSize) throws IOException
    {
        Object[] normalized = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            normalized[i] = columns[i].normalize(values[i]);
        }
        settle();
        u8(0xD1);
        for (int i = 0; i < columns.length; i++) {
            columns[i].writeValue(this, normalized[i], textSize);
        }
    }

    /** RETURNVALUE of an output parameter, nameless, in the type the parameter was sent with. */
    void returnValue(int ordinal, Column type, Object value) throws IOException
    {
        value = type.normalize(value);
        settle();
        u8(0xAC);
        u16(ordinal);
        u8(0);
        u8(1);
        u16(0);
        u16(0);
        type.writeTypeInfo(this, false);
        type.writeValue(this, value, Integer.MAX_VALUE);
    }

    // ------------------------------------------------------------------ framing

    /**
     * Ends the reply: the held-back DONE goes out without the "more" bit (or a plain DONE when
     * the reply has none), and the last packet is sent with status 0x01.
     */
    /** Set when the client's attention arrives while a request runs; endMessage acknowledges it. */
    volatile boolean attention;

    void endMessage() throws IOException
    {
        boolean cancelled = attention;
        attention = false;
        if (donePending) {
            donePending = false;
            writeDone(pendingToken, cancelled ? pendingStatus | DONE_MORE : pendingStatus & ~DONE_MORE, pendingCommand, pendingCount);
        }
        else if (!doneWritten && !cancelled) {
            writeDone(DONE, 0, 0, 0);
        }
        if (cancelled) {
            // an attention arrived while this request ran: its reply ends with the acknowledgement
            writeDone(DONE, DONE_ATTN, 0, 0);
        }
        flushPacket(true);
        packetNumber = 1;
        doneWritten = false;
    }

    private void flushPacket(boolean last) throws IOException
    {
        packet[0] = 0x04;
        packet[1] = (byte) (last ? 0x01 : 0x00);
        packet[2] = (byte) (position >> 8);
        packet[3] = (byte) position;
        packet[4] = 0;
        packet[5] = 0;
        packet[6] = (byte) packetNumber++;
        packet[7] = 0;
        out.write(packet, 0, position);
        if (last) {
            out.flush();
        }
        position = 8;
    }
}
