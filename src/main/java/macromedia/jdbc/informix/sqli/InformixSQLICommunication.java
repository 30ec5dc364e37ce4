package macromedia.jdbc.informix.sqli;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.informix.InformixImplConnection;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilSocketDataProvider;
import macromedia.util.UtilTransliterator;

/**
 * One per connection: owns the socket, the one reader and the one writer over it, the code set
 * transliterator and the smart large object helper. SQLI is a plain stream of big-endian Int16
 * tokens with their payloads, with no packet header; a message and a reply each end with token
 * 12.
 */
public class InformixSQLICommunication {

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // Code set of the server's text data.
    private static final String SERVER_CODE_SET = "ISO8859-1";

    // *********************************************************************
    // INSTANCE MEMBERS.

    private Socket socket;
    /**
     * Both directions share the one socket. The buffered layers sit between it and the reader and
     * writer.
     */
    private UtilSocketDataConsumer socketConsumer;
    private UtilBufferedDataConsumer bufferedConsumer;
    private UtilSocketDataProvider socketProvider;
    private UtilBufferedDataProvider bufferedProvider;

    private UtilByteOrderedDataReader reader;
    private UtilByteOrderedDataWriter writer;

    private InformixSQLISmartLob smartLob;

    InformixImplConnection implConn;

    public BaseExceptions exceptions;

    public BaseWarnings warnings;

    /** Encodes and decodes the text data of the server. */
    public UtilTransliterator backendTransliterator;

    // *********************************************************************
    // MAIN METHODS

    public InformixSQLICommunication(String host, int port, UtilDebug debug,
                                     InformixImplConnection implConn)
        throws SQLException
    {
        this.implConn = implConn;
        this.exceptions = implConn.exceptions;
        this.warnings = implConn.warnings;

        try
        {
            // Any failure, an unknown host as well as a refused connection, is reported as error
            // 6001 with SQLSTATE 08001 and the cause's message.
            socket = UtilSocketCreator.getSocket(host, port);
        }
        catch (Exception e)
        {
            String args[] = new String[1];
            args[0] = e.getMessage();
            throw exceptions.getException(6001, args, "08001");
        }

        try
        {
            // This is made before the reader and writer, which take it for every string they
            // encode or decode.
            backendTransliterator = UtilTransliterator.GetNewTransliterator(SERVER_CODE_SET);
        }
        catch (UtilException e)
        {
            // The socket is already open, so it is closed before the error is raised.
            close();
            throw exceptions.getException(e, "08001");
        }

        // Writes collect a whole message in the buffer until submitRequest sends it; reads go
        // through a read-ahead buffer. Both sides are big-endian.
        socketConsumer = new UtilSocketDataConsumer(socket);
        bufferedConsumer = new UtilBufferedDataConsumer(socketConsumer);
        writer = new UtilByteOrderedDataWriter(bufferedConsumer, backendTransliterator);
        writer.setToBigEndian();

        socketProvider = new UtilSocketDataProvider(socket);
        bufferedProvider = new UtilBufferedDataProvider(socketProvider);
        reader = new UtilByteOrderedDataReader(bufferedProvider, backendTransliterator);
        reader.setToBigEndian();

        // There is one per connection. The LOBREPLY tokens of any request on this connection are
        // read into it.
        smartLob = new InformixSQLISmartLob();
    }

    public InformixImplConnection getImplConnection()
    {
        return implConn;
    }

    public UtilByteOrderedDataReader getReader()
    {
        return reader;
    }

    public UtilByteOrderedDataWriter getWriter()
    {
        return writer;
    }

    public InformixSQLISmartLob getSmartLob()
    {
        return smartLob;
    }

    /**
     * Reads one string of a reply: Int16 length, the bytes in the server's code set, and one pad
     * byte when the length is odd.
     */
    public String readString() throws UtilException
    {
        // Unsigned, so a length up to 65535 is read as positive.
        int length = reader.readUnsignedInt16();
        String s = reader.readString(length);

        // The pad keeps the next token on an even byte count. A 5-byte string takes 2 + 5 + 1 = 8
        // bytes.
        if (length % 2 == 1)
            reader.readAndDiscardBytes(1);

        return s;
    }

    /**
     * Drops a message that was only partly written, so the next one starts clean.
     */
    void reset()
    {
        bufferedConsumer.clearBuffer();
    }

    /**
     * Closing the socket ends both directions of the stream. An IOException here is ignored, so
     * close never fails.
     */
    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException ex)
        {
        }
    }
}
