/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.io.IOException;
import java.io.OutputStream;

import standin.TdsWriter;

/**
 * The reply side of the SQL Server stand-in (tests and tries only): writes TDS 7.1 tokens,
 * little-endian, in the framing of {@link TdsWriter}.
 */
final class TdsOutput extends TdsWriter
{
    /** Collation sent in ENVCHANGE 7 and after character types: LCID 0x0409, sort id 52 (code page 1252). */
    static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };

    TdsOutput(OutputStream out, int packetSize)
    {
        super(out, packetSize, true);
    }

    // ------------------------------------------------------------------ strings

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

    // ------------------------------------------------------------------ tokens

    @Override
    public void envChange(int type, String newValue, String oldValue) throws IOException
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
        // The procedure name is always empty and the line number always 1, whereas SQL Server
        // reports the procedure and the line the message came from.
        bVarchar("");
        u16(1);
    }

    /** COLMETADATA for the given columns; null for none (count 0xFFFF), as before fetched rows. */
    void columnMetadata(Column[] columns) throws IOException
    {
        settle();
        u8(0x81);
        if (columns == null) {
            u16(0xFFFF);
            return;
        }
        u16(columns.length);
        for (Column column : columns) {
            column.writeDescription(this);
        }
    }

    /** COLINFO that marks the last of the given number of columns hidden (status 0x10). */
    void hideLastColumn(int count) throws IOException
    {
        settle();
        u8(0xA5);
        u16(3 * count);
        for (int i = 1; i <= count; i++) {
            u8(i);
            u8(0);
            u8(i == count ? 0x10 : 0);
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
        // The parameter name is always sent empty, while SQL Server sends the name the output
        // parameter was declared with.
        u8(0);
        u8(1);
        u16(0);
        u16(0);
        type.writeTypeInfo(this, false);
        type.writeValue(this, value, Integer.MAX_VALUE);
    }
}
