/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;

/**
 * The reply side of the TDS stand-ins (tests and tries only): writes tokens into packets of type
 * 0x04 whose last one carries status 0x01, so that every reply is exactly one message, with the
 * integers in the protocol's byte order (little-endian for TDS 7, big-endian for TDS 5).
 *
 * A DONE-type token is held back until the next token or the end of the message, so that it can
 * carry the "more" bit (0x01) when something follows it and not when it ends the reply.
 */
public abstract class TdsWriter
{
    public static final int DONE = 0xFD;
    public static final int DONEPROC = 0xFE;
    public static final int DONEINPROC = 0xFF;

    public static final int DONE_MORE = 0x01;
    public static final int DONE_ERROR = 0x02;
    public static final int DONE_COUNT = 0x10;
    public static final int DONE_ATTN = 0x20;

    private final OutputStream out;

    private final byte[] packet;

    private final boolean littleEndian;

    private int position = 8;

    private int packetNumber = 1;

    private boolean donePending;

    private int pendingToken;

    private int pendingStatus;

    private int pendingCommand;

    private long pendingCount;

    private boolean doneWritten;

    /** Set when the client's attention arrives while a request runs; endMessage acknowledges it. */
    public volatile boolean attention;

    protected TdsWriter(OutputStream out, int packetSize, boolean littleEndian)
    {
        this.out = out;
        this.packet = new byte[packetSize];
        this.littleEndian = littleEndian;
    }

    // ------------------------------------------------------------------ primitive values

    public void u8(int value) throws IOException
    {
        if (position == packet.length) {
            flushPacket(false);
        }
        packet[position++] = (byte) value;
    }

    public void u16(int value) throws IOException
    {
        u8(littleEndian ? value : value >> 8);
        u8(littleEndian ? value >> 8 : value);
    }

    public void u32(long value) throws IOException
    {
        u16((int) (littleEndian ? value : value >> 16));
        u16((int) (littleEndian ? value >> 16 : value));
    }

    public void u64(long value) throws IOException
    {
        u32(littleEndian ? value : value >> 32);
        u32(littleEndian ? value >> 32 : value);
    }

    public void bytes(byte[] data) throws IOException
    {
        bytes(data, 0, data.length);
    }

    public void bytes(byte[] data, int offset, int length) throws IOException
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

    public static String clip(String s, int max)
    {
        if (s == null) {
            return "";
        }
        return s.length() > max ? s.substring(0, max) : s;
    }

    /** An integer of 1, 2, 4 or 8 bytes after its length; null as length 0. */
    public void intN(int length, Long value) throws IOException
    {
        if (value == null) {
            u8(0);
            return;
        }
        u8(length);
        long v = value;
        if (length == 1) {
            u8((int) v);
        }
        else if (length == 2) {
            u16((int) v);
        }
        else if (length == 4) {
            u32(v);
        }
        else {
            u64(v);
        }
    }

    /** A float of 4 or 8 bytes after its length; null as length 0. */
    public void fltN(int length, Double value) throws IOException
    {
        if (value == null) {
            u8(0);
        }
        else if (length == 4) {
            u8(4);
            u32(Float.floatToIntBits(value.floatValue()));
        }
        else {
            u8(8);
            u64(Double.doubleToLongBits(value));
        }
    }

    /** A datetime, days since 1900-01-01 and 1/300 s since midnight, after its length 8; null as length 0. */
    public void dateTimeN(LocalDateTime value) throws IOException
    {
        if (value == null) {
            u8(0);
            return;
        }
        long[] dateTime = Values.toDateTime(value);
        u8(8);
        u32(dateTime[0]);
        u32(dateTime[1]);
    }

    // ------------------------------------------------------------------ tokens

    /** ENVCHANGE with string values (database 1, language 2, charset 3, packet size 4). */
    public abstract void envChange(int type, String newValue, String oldValue) throws IOException;

    /**
     * Writes any held-back DONE with the "more" bit; every token but DONE calls this first.
     */
    public void settle() throws IOException
    {
        if (donePending) {
            donePending = false;
            writeDone(pendingToken, pendingStatus | DONE_MORE, pendingCommand, pendingCount);
        }
    }

    /**
     * A DONE, DONEPROC or DONEINPROC token, held back until the next token. The command is
     * TDS 7's current command, TDS 5's transaction state.
     */
    public void done(int token, int status, int command, long count) throws IOException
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

    /** RETURNSTATUS. */
    public void returnStatus(int status) throws IOException
    {
        settle();
        u8(0x79);
        u32(status);
    }

    // ------------------------------------------------------------------ framing

    /**
     * Ends the reply: the held-back DONE goes out without the "more" bit (or a plain DONE when
     * the reply has none), and the last packet is sent with status 0x01.
     */
    public void endMessage() throws IOException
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

    /**
     * Bytes 4 and 5 (the SPID) and byte 7 are always 0 here, whereas SQL Server puts the session's
     * process id in bytes 4 and 5 of every reply packet.
     */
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
