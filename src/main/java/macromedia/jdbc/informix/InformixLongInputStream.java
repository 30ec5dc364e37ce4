package macromedia.jdbc.informix;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * The content of a TEXT or BYTE value, named by the descriptor its row holds. It is fetched from
 * the server on the first read, whole, into a temp buffer, so the connection is free again for
 * other requests while the stream is read.
 */
public class InformixLongInputStream extends InputStream
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    private InformixImplStatement implStatement;

    /**
     * The 56-byte descriptor from the row, sent as it is with LONG_FETCH.
     */
    private byte blobDescriptor[];

    // The fetched content, null until the first read.
    private UtilPagedTempBuffer content = null;
    private InputStream contentStream = null;

    // *********************************************************************
    // MAIN METHODS

    public InformixLongInputStream(InformixImplStatement implStatement, byte blobDescriptor[])
    {
        this.implStatement = implStatement;
        this.blobDescriptor = blobDescriptor;
    }

    public int read() throws IOException
    {
        // The first read, of either form, fetches the whole value. Later reads come from the temp
        // buffer.
        return getContentStream().read();
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        return getContentStream().read(b, off, len);
    }

    /**
     * Gives back the temp buffer.
     */
    public void close() throws IOException
    {
        try
        {
            // Nothing was fetched if no read happened, so there is nothing to give back.
            if (content != null)
                content.truncate();
        }
        catch (UtilException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private InputStream getContentStream() throws IOException
    {
        if (contentStream == null)
        {
            content = new UtilPagedTempBuffer();

            // A fresh request, so no cursor or row state of another request is touched.
            InformixSQLIRequest request = new InformixSQLIRequest(implStatement.comm, implStatement);

            try
            {
                request.readLongData(blobDescriptor, content.getOutputStream());
            }
            catch (SQLException e)
            {
                throw new IOException(e.getMessage());
            }

            // This is set only after the fetch succeeds, so a failed fetch is tried again on the
            // next read.
            contentStream = content.getInputStream();
        }

        return contentStream;
    }
}
