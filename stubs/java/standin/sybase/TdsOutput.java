/*
 * Part of the stand-in Sybase host, for tests and tries only: a small TDS 5.0 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sybase;

import java.io.IOException;
import java.io.OutputStream;

import standin.TdsWriter;

/**
 * The reply side of the Sybase stand-in (tests and tries only): writes TDS 5.0 tokens,
 * big-endian, with strings in the server's character set, in the framing of {@link TdsWriter}.
 */
final class TdsOutput extends TdsWriter
{
    TdsOutput(OutputStream out, int packetSize)
    {
        super(out, packetSize, false);
    }

    /** A string after its one-byte length, cut to 255 bytes. */
    void string8(String s) throws IOException
    {
        byte[] b = clip(s, 255).getBytes(Column.ISO_1);
        u8(b.length);
        bytes(b);
    }

    @Override
    public void envChange(int type, String newValue, String oldValue) throws IOException
    {
        settle();
        newValue = clip(newValue, 127);
        oldValue = clip(oldValue, 127);
        u8(0xE3);
        u16(3 + newValue.length() + oldValue.length());
        u8(type);
        string8(newValue);
        string8(oldValue);
    }

    /** LOGINACK: status 5 (succeeded), TDS 5.0, the program's name and version. */
    void loginAck(String programName, int major, int minor) throws IOException
    {
        settle();
        programName = clip(programName, 255);
        u8(0xAD);
        u16(1 + 4 + 1 + programName.length() + 4);
        u8(5);
        bytes(new byte[] { 5, 0, 0, 0 });
        string8(programName);
        bytes(new byte[] { (byte) major, (byte) minor, 0, 0 });
    }

    /** CAPABILITY with the request and response masks. */
    void capability(byte[] request, byte[] response) throws IOException
    {
        settle();
        u8(0xE2);
        u16(2 + request.length + 2 + response.length);
        u8(1);
        u8(request.length);
        bytes(request);
        u8(2);
        u8(response.length);
        bytes(response);
    }

    /** EED: an error (severity above 10) or a message, with its number and SQLSTATE. */
    void eed(int number, int severity, String sqlState, String text, String server) throws IOException
    {
        settle();
        byte[] message = clip(text, 4000).getBytes(Column.ISO_1);
        sqlState = clip(sqlState, 8);
        server = clip(server, 255);
        u8(0xE5);
        u16(4 + 1 + 1 + 1 + sqlState.length() + 1 + 2 + 2 + message.length + 1 + server.length() + 1 + 2);
        u32(number);
        u8(1);
        u8(severity);
        string8(sqlState);
        u8(0);
        u16(0);
        u16(message.length);
        bytes(message);
        string8(server);
        // The procedure name is always empty and the line number always 1. A real server reports
        // the procedure and the line where the message arose.
        string8("");
        u16(1);
    }

    /** ROWFMT (0xEE) or PARAMFMT (0xEC) for the given columns. */
    void format(int token, Column[] columns) throws IOException
    {
        settle();
        u8(token);
        u16(2 + formatLength(columns));
        u16(columns.length);
        for (Column column : columns) {
            column.writeFormat(this);
        }
    }

    private static int formatLength(Column[] columns)
    {
        int length = 0;
        for (Column c : columns) {
            int info = c.type == Column.DECN || c.type == Column.NUMN ? 3
                : c.type == Column.LONGCHAR || c.type == Column.LONGBINARY ? 4
                : c.type == Column.TEXT || c.type == Column.IMAGE ? 6 + c.table.getBytes(Column.ISO_1).length
                : c.type == Column.BIT ? 0 : 1;
            length += 1 + clip(c.name, 255).getBytes(Column.ISO_1).length + 1 + 4 + 1 + info + 1;
        }
        return length;
    }

    /** One ROW, or with token PARAMS the values of a PARAMFMT, already read in column order. */
    void values(int token, Column[] columns, Object[] values, int textSize) throws IOException
    {
        Object[] normalized = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            normalized[i] = columns[i].normalize(values[i]);
        }
        settle();
        u8(token);
        for (int i = 0; i < columns.length; i++) {
            columns[i].writeValue(this, normalized[i], textSize);
        }
    }

    /** DYNAMIC acknowledgement of a prepared statement's id. */
    void dynamicAck(String id) throws IOException
    {
        settle();
        byte[] b = id.getBytes(Column.ISO_1);
        u8(0xE7);
        u16(3 + b.length);
        u8(0x20);
        u8(0);
        string8(id);
    }

    /** CURINFO of a cursor: its id, command 3 (inform), status, and the row count when status has 0x20. */
    void curInfo(int id, int status, int rows) throws IOException
    {
        settle();
        u8(0x83);
        u16(4 + 1 + 2 + ((status & 0x20) != 0 ? 4 : 0));
        u32(id);
        u8(3);
        u16(status);
        if ((status & 0x20) != 0) {
            u32(rows);
        }
    }
}
