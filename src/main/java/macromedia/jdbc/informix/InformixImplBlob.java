/*
 * Gives JDBC blob access to a server-side smart large object identified by a locator byte array.
 * Each operation opens a descriptor through the connection's smart-lob helper. It then does one
 * thing: a seek plus a read or write, an info query, or a truncate. It closes the descriptor
 * before returning normally. Reads and length use open mode 4, while writes and truncation use
 * mode 8. All calls on an instance share one request built in the constructor, and helper
 * UtilExceptions are turned into SQLExceptions by the inherited exception factory.
 */
package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbc.informix.sqli.InformixSQLISmartLob;
import macromedia.util.UtilException;

public class InformixImplBlob extends BaseImplBlob{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.2.2.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    InformixSQLICommunication	comm;

    /**
     * Server handle for the lob; every lobOpen receives it, and getLocator returns this same array
     * so result sets can store it.
     */
    byte[] locator;

    InformixSQLISmartLob smartLob = null;

    /**
     * Built once in the constructor and reused by every lob call on this instance.
     */
    InformixSQLIRequest  request = null;

    /**
     * Raw info block kept from the most recent getLength; only bytes 8 to 11 of it are decoded.
     */
    byte [] blobInfo = null;

    // *********************************************************************
    // INTERNAL METHODS

    public InformixImplBlob(
            InformixSQLICommunication comm,
            byte[] locator)
    {
        // Using the connection's exception factory makes the conversions in the catch blocks below
        // match the rest of the connection.
        super(comm.exceptions);

        this.comm	= comm;
        this.locator	= locator;

        this.smartLob = comm.getSmartLob();
        this.request = new InformixSQLIRequest(comm, null);
    }

    public byte[] getLocator() {
        return this.locator;
    }

    /**
     * Returns the count from lobReadData. The seek and read need the descriptor from lobOpen, so
     * open, seek, read and close must run in this order.
     */
    public int readData(byte[] bytes, int offset, long userOffset, int userLen) throws SQLException {
        // TBD: I think this is buggy, if an error occurs after lobOpen is called...
        int descriptor = -1;
        try {
            if(descriptor == -1)
            {
                // open mode 4: read
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 4);
            }

            InformixSQLISmartLob.lobSeek(smartLob, request, descriptor, userOffset);
            int length = InformixSQLISmartLob.lobReadData(smartLob, request, descriptor, bytes, offset, userLen);
            // Closed before returning so a successful read leaves no descriptor open on the
            // server.
            InformixSQLISmartLob.lobClose(smartLob, request, descriptor);
            return length;
        } catch (UtilException e) {
            throw exceptions.getException(e);
        }
    }

    public long getLength()  throws SQLException {

        int descriptor = -1;

        try {
            if(descriptor == -1)
            {
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 4);
            }

            this.blobInfo = InformixSQLISmartLob.lobInfo(smartLob, request, descriptor);
            InformixSQLISmartLob.lobClose(smartLob, request, descriptor);
        }
        catch (UtilException e)
        {
            throw exceptions.getException(e);
        }
        // the length is stored big-endian in bytes 8..11 of the lob info
        int length = 0;
        // Example: bytes 8 to 11 of 00 00 01 2C decode to 1*256 + 44 = 300.
        length = ((this.blobInfo[8] & 0xff) << 24) +
                ((this.blobInfo[9] & 0xff) << 16) +
                ((this.blobInfo[10] & 0xff) << 8) +
                ((this.blobInfo[11] & 0xff) << 0);
        return length;
    }

    /**
     * Nothing to release here, since each method opens and closes its own descriptor.
     */
    public void close() throws SQLException
    {

    }

    /**
     * Writes userLen bytes from bytes starting at offset into the lob at position userOffset, and
     * returns the count lobWriteData reports.
     */
    public int writeData (long userOffset, byte[] bytes, int offset, int userLen) throws SQLException
    {
        int length = 0;
        int descriptor = -1;

        try {
            if(descriptor == -1)
            {
                // open mode 8: write
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 8);
            }

            InformixSQLISmartLob.lobSeek(smartLob, request, descriptor, userOffset);

            length = InformixSQLISmartLob.lobWriteData(smartLob, this.request, descriptor, bytes, offset, userLen);
            InformixSQLISmartLob.lobClose(smartLob, request, descriptor);
        }
        catch (UtilException e)
        {
            throw exceptions.getException(e);
        }

        return length;

    }

    public void truncate (long length) throws SQLException
    {
        int descriptor = -1;

        try {
            if(descriptor == -1)
            {
                // open mode 8: write, since a read-only descriptor cannot be truncated
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, locator, 8);
            }

            // Sets the lob size to length through the write-mode descriptor, then closes it.
            InformixSQLISmartLob.lobTruncate(smartLob, request, descriptor, length);
            InformixSQLISmartLob.lobClose(smartLob, request, descriptor);
        }
        catch (UtilException e)
        {
            throw exceptions.getException(e);
        }
    }

} // end class
