/*
 * Gives JDBC clob access to a server-side smart large object identified by a locator byte array,
 * with the same call pattern as the blob class. Each operation opens a descriptor through the
 * connection's smart-lob helper, runs one seek plus read or write, info query or truncate, and
 * closes the descriptor before returning normally. Reading and length use open mode 4, and writing
 * and truncation use mode 8. One request built in the constructor serves every call, and helper
 * UtilExceptions become SQLExceptions through the inherited exception factory.
 */
package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbc.informix.sqli.InformixSQLISmartLob;
import macromedia.util.UtilException;

public class InformixImplClob extends BaseImplClob
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.2.2.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    InformixSQLICommunication	comm;

    /**
     * Server handle for the lob; passed to every lobOpen and handed back unchanged by getLocator
     * for serialization.
     */
    byte[] locator;

    InformixSQLISmartLob smartLob = null;

    /**
     * Created once in the constructor and shared by all lob calls on this instance.
     */
    InformixSQLIRequest  request = null;

    /**
     * Raw info block from the latest getLength; only bytes 8 to 11 are read from it.
     */
    byte [] blobInfo = null;

    // *********************************************************************
    // INTERNAL METHODS

    public InformixImplClob(
            InformixSQLICommunication comm,
            byte[] locator)
    {
        // The connection's exception factory is used so the catch blocks convert errors the same
        // way as the rest of the connection.
        super(comm.exceptions);

        this.comm	= comm;
        this.locator	= locator;

        this.smartLob = comm.getSmartLob();
        this.request = new InformixSQLIRequest(comm, null);
    }

    public byte[] getLocator() 
    {
        return this.locator;
    }

    /**
     * Works on raw bytes, not characters. It returns the count from lobReadData, and the open,
     * seek, read and close steps must run in that order because the seek and read use the
     * descriptor from lobOpen.
     */
    public int readData(byte[] bytes, int offset, long userOffset, int userLen) throws SQLException 
    {
        // TBD: I think this is buggy, if an error occurs after lobOpen is called...
        int descriptor = -1;
        try
        {
            if(descriptor == -1)
            {
                // open mode 4: read
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, this.locator, 4);
            }

            InformixSQLISmartLob.lobSeek(smartLob, request, descriptor, userOffset);

            int length = InformixSQLISmartLob.lobReadData(smartLob, request, descriptor, bytes, offset, userLen);
            // Closed before returning so a successful read leaves no descriptor open on the
            // server.
            InformixSQLISmartLob.lobClose(smartLob, request, descriptor);
            return length;
        } catch (UtilException e)
        {
            throw exceptions.getException(e);
        }
        
    }

    public long getLength()  throws SQLException 
    {

        int descriptor = -1;

        try
        {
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
       
        // Example: bytes 8 to 11 of 00 00 00 40 decode to 64; the value is a byte count taken from
        // the lob info.
        length = ((this.blobInfo[8] & 0xff) << 24) + 
                ((this.blobInfo[9] & 0xff) << 16) +
                ((this.blobInfo[10] & 0xff) << 8) + 
                ((this.blobInfo[11] & 0xff) << 0);
        
        return length;
    }

    /**
     * Nothing to release, since every method opens and closes its own descriptor.
     */
    public void close() throws SQLException 
    {
    
    }

    /**
     * Reports the constant encoding code 1 for every clob, whatever its locator.
     */
    public int getCharacterEncoding()
    {
        return 1;
    }
    
    /**
     * Writes userLen bytes from bytes at offset into the lob at position userOffset, and returns
     * the count from lobWriteData.
     */
    public int writeData (long userOffset, byte[] bytes, int offset, int userLen) throws SQLException 
    {
        int length = 0;
        int descriptor = -1;
        
        try {
            if(descriptor == -1)
            {
                // open mode 8: write
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, this.locator, 8);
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
                descriptor = InformixSQLISmartLob.lobOpen(smartLob, request, this.locator, 8);
            }
            
            // Sets the lob size to length using the write-mode descriptor, then closes it.
            InformixSQLISmartLob.lobTruncate(smartLob, request, descriptor, length);
            InformixSQLISmartLob.lobClose(smartLob, request, descriptor);
        }
        
        catch (UtilException e)
        {
            throw exceptions.getException(e);
        }
        
    }
    
} // end class
