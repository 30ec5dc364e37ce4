package macromedia.jdbc.informix;

import java.io.IOException;
import java.io.OutputStream;

import macromedia.jdbc.informix.sqli.InformixSQLIDefine;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Writes the data of a smart large object into the current message: a LOB_WRITE part (Int16 96,
 * Int32 descriptor, Int32 declared length), the data in chunks of at most 32000 bytes (Int16 n,
 * n bytes, a pad byte when n is odd), and on close Int16 0. The caller ends the message.
 */
public class InformixLobOutputStream extends OutputStream
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    private UtilByteOrderedDataWriter writer;

    // Data not yet written as a chunk.
    private byte buffer[] = new byte[InformixSQLIDefine.CHUNK_SIZE];
    /**
     * Bytes held in buffer, from 0 to 32000. A chunk is written only when the buffer is full and
     * more data comes, or on close.
     */
    private int count = 0;

    // The token written before each chunk and before the end, or 0 for none.
    private int chunkToken;

    // *********************************************************************
    // MAIN METHODS

    public InformixLobOutputStream(int lobDescriptor, UtilByteOrderedDataWriter writer, int length)
        throws UtilException
    {
        // Token 0, so the chunks of a LOB_WRITE go as a bare Int16 n and the data.
        this(writer, 0);

        // The header has to come before any chunk, so it is written here, before any data.
        writer.writeInt16(InformixSQLIDefine.LOB_WRITE);
        writer.writeInt32(lobDescriptor);
        writer.writeInt32(length);
    }

    /**
     * A stream that writes its chunks, each after the given token (0 for none), with no header.
     */
    protected InformixLobOutputStream(UtilByteOrderedDataWriter writer, int chunkToken)
    {
        this.writer = writer;
        this.chunkToken = chunkToken;
    }

    public void write(int b) throws IOException
    {
        // A full buffer is written only when another byte is waiting, so the last chunk is always
        // left for close.
        if (count == buffer.length)
            writeChunk();

        buffer[count++] = (byte)b;
    }

    public void write(byte b[], int off, int len) throws IOException
    {
        while (len > 0)
        {
            if (count == buffer.length)
                writeChunk();

            // At most up to the end of the buffer. 50000 bytes into an empty buffer go as one
            // chunk of 32000, with 18000 held for the next write or close.
            int n = Math.min(len, buffer.length - count);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
            off += n;
            len -= n;
        }
    }

    /**
     * Writes the last chunk and the end of the data; not the end of the message.
     */
    public void close() throws IOException
    {
        // This writes nothing when the buffer is empty, so an empty value is just its end.
        writeChunk();

        try
        {
            if (chunkToken != 0)
                writer.writeInt16(chunkToken);
            writer.writeInt16(0);
        }
        catch (UtilException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void writeChunk() throws IOException
    {
        if (count == 0)
            return;

        try
        {
            if (chunkToken != 0)
                writer.writeInt16(chunkToken);
            writer.writeInt16(count);
            writer.writeBytes(buffer, 0, count);
            // This keeps every part on an even byte count. A 7-byte chunk takes 2 + 7 + 1 = 10
            // bytes after its token.
            if (count % 2 == 1)
                writer.writeInt8(0);
        }
        catch (UtilException e)
        {
            throw new IOException(e.getMessage());
        }

        // This is reset only after the chunk is written. After a failure the data stays in the
        // buffer.
        count = 0;
    }
}
