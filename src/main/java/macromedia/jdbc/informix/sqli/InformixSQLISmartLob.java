package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Smart large object operations: each is one exchange of a LOB message (Int16 97, Int16
 * operation, its payload) and its reply. One instance per connection keeps the operation in
 * progress and what its LOBREPLY carries; the operations are static methods that take it first.
 */
public class InformixSQLISmartLob
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    // The operation whose LOBREPLY is read next.
    private int operation;

    // Its answer: a descriptor, a locator, a count of bytes read or written, or the status
    // record.
    private int descriptor;
    private byte locator[];
    private byte data[];
    private int dataOffset;
    private int count;
    private byte info[];

    // *********************************************************************
    // OPERATIONS

    /**
     * Create a smart large object; its 72-byte locator is copied into locator, and the
     * descriptor returned is open for writing.
     */
    public static int lobCreate(InformixSQLISmartLob lob, InformixSQLIRequest request, byte locator[])
        throws SQLException, UtilException
    {
        // readReply fills this array from the LOB_CREATE reply, so the caller's array must hold
        // LOCATOR_SIZE bytes and is set before the request goes out.
        lob.locator = locator;
        start(lob, request, InformixSQLIDefine.LOB_CREATE);
        finish(request);
        return lob.descriptor;
    }

    /**
     * Open a smart large object by its locator; mode 4 reads, 8 writes.
     */
    public static int lobOpen(InformixSQLISmartLob lob, InformixSQLIRequest request, byte locator[], int mode)
        throws SQLException, UtilException
    {
        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_OPEN);
        writer.writeBytes(locator, 0, InformixSQLIDefine.LOCATOR_SIZE);
        writer.writeInt32(mode);
        finish(request);
        return lob.descriptor;
    }

    /**
     * Move to an absolute position. The callers pass the JDBC position, 1 for the first byte;
     * the server counts from 0.
     */
    public static void lobSeek(InformixSQLISmartLob lob, InformixSQLIRequest request, int fd, long offset)
        throws SQLException, UtilException
    {
        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_SEEK);
        writer.writeInt32(fd);
        // JDBC positions start at 1 and server offsets at 0, so position 101 is sent as offset
        // 100.
        writer.writeInt64(offset - 1);
        finish(request);
    }

    /**
     * Read up to len bytes into buf at off; returns the count read.
     */
    public static int lobReadData(InformixSQLISmartLob lob, InformixSQLIRequest request, int fd,
                                  byte buf[], int off, int len)
        throws SQLException, UtilException
    {
        // readReply copies the reply bytes straight into the caller's buffer at off. The buffer
        // must hold the count the server sends from off, and no check is made here.
        lob.data = buf;
        lob.dataOffset = off;
        // Reset so that a reply carrying no LOBREPLY returns 0 bytes read.
        lob.count = 0;

        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_READ);
        writer.writeInt32(fd);
        writer.writeInt32(len);
        finish(request);

        // The instance lives as long as the connection, so it drops the reference to the caller's
        // buffer.
        lob.data = null;
        return lob.count;
    }

    /**
     * Write len bytes of buf from off; returns the count written.
     */
    public static int lobWriteData(InformixSQLISmartLob lob, InformixSQLIRequest request, int fd,
                                   byte buf[], int off, int len)
        throws SQLException, UtilException
    {
        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_WRITEDATA);
        writer.writeInt32(fd);
        writer.writeInt32(len);
        writer.writeBytes(buf, off, len);
        // The payload is padded to an even length: len 5 goes out as 5 bytes and one zero byte.
        // The read reply is unpadded the same way.
        if (len % 2 == 1)
            writer.writeInt8(0);
        finish(request);
        // This is the count the server reports as written, which can be less than len.
        return lob.count;
    }

    public static void lobClose(InformixSQLISmartLob lob, InformixSQLIRequest request, int fd)
        throws SQLException, UtilException
    {
        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_CLOSE);
        writer.writeInt32(fd);
        finish(request);
    }

    /**
     * The status record of an open smart large object: the size is the big-endian Int32 at
     * bytes 8 to 11.
     */
    public static byte[] lobInfo(InformixSQLISmartLob lob, InformixSQLIRequest request, int fd)
        throws SQLException, UtilException
    {
        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_INFO);
        writer.writeInt32(fd);
        finish(request);
        return lob.info;
    }

    public static void lobTruncate(InformixSQLISmartLob lob, InformixSQLIRequest request, int fd, long length)
        throws SQLException, UtilException
    {
        UtilByteOrderedDataWriter writer = start(lob, request, InformixSQLIDefine.LOB_TRUNCATE);
        writer.writeInt32(fd);
        writer.writeInt64(length);
        finish(request);
    }

    // *********************************************************************
    // INTERNAL METHODS

    private static UtilByteOrderedDataWriter start(InformixSQLISmartLob lob, InformixSQLIRequest request, int operation)
        throws UtilException
    {
        // Must be set before the reply is read, since readReply, called from processReply, uses it
        // to pick how to parse the LOBREPLY.
        lob.operation = operation;
        request.writer.writeInt16(InformixSQLIDefine.LOB);
        request.writer.writeInt16(operation);
        return request.writer;
    }

    private static void finish(InformixSQLIRequest request)
        throws SQLException, UtilException
    {
        // EOT ends the message; the reply is only read after it is sent, and readReply runs inside
        // processReply.
        request.writePacket(InformixSQLIDefine.EOT);
        request.submitRequest();
        request.processReply();
    }

    /**
     * Read the LOBREPLY of the operation in progress; the request's reply loop calls this.
     */
    static void readReply(InformixSQLISmartLob lob, UtilByteOrderedDataReader reader)
        throws UtilException
    {
        // Seek, close and truncate carry nothing here, so their replies leave every field as it
        // was.
        switch (lob.operation)
        {
        case InformixSQLIDefine.LOB_CREATE:
            lob.descriptor = reader.readInt32();
            reader.readBytes(lob.locator, 0, InformixSQLIDefine.LOCATOR_SIZE);
            break;

        case InformixSQLIDefine.LOB_OPEN:
            lob.descriptor = reader.readInt32();
            break;

        case InformixSQLIDefine.LOB_READ:
            lob.count = reader.readInt32();
            reader.readBytes(lob.data, lob.dataOffset, lob.count);
            // An odd count is followed by one pad byte, so a reply of 7 bytes takes 8 on the wire.
            if (lob.count % 2 == 1)
                reader.readAndDiscardBytes(1);
            break;

        case InformixSQLIDefine.LOB_WRITEDATA:
            lob.count = reader.readInt32();
            break;

        case InformixSQLIDefine.LOB_INFO:
            {
                // The length is an Int16. An odd length such as 11 is followed by one pad byte.
                int length = reader.readInt16();
                lob.info = new byte[length];
                reader.readBytes(lob.info, 0, length);
                if (length % 2 == 1)
                    reader.readAndDiscardBytes(1);
            }
            break;
        }
    }
}
