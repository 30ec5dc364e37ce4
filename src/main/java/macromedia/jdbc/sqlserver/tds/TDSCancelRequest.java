package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TDS packet which cancels the currently executing operation.  
 *
 */

public class TDSCancelRequest extends TDSRequest
{	
	/**
	 * Revision marker kept as a string constant; no code in this class reads it.
	 */
	private static String footprint = "$Revision:   3.1.1.0  $";
	
    //-------------------------------------------------------------------------
    //------------------------ interface ------------------------------------
    //-------------------------------------------------------------------------

    /**
     * Creates an attention request (message type 6).
     */
    public TDSCancelRequest( TDSConnection conn,
                             UtilByteOrderedDataReader reader,
                             UtilByteOrderedDataWriter writer )
    {
        // Message type 6 is the packet type the packetizer stamps on every packet this request
        // sends.
        super(conn, reader, writer, 6);
    }

    /**
     * Submit the current request so that is sent to the server.
     */
    public void submitRequest() throws SQLException
    {
        // Any UtilException from the send is turned into a SQLException through the connection's
        // exception factory.
        try
        {
            // Keep track of the number of cancel requests we've sent
            //
            conn.numOutstandingCancelRequests++;

            // Synchronize on the connection while sending
            synchronized(conn)
            {
                // The type is set and the data sent inside one lock so that another thread holding
                // the connection cannot change the type between the two steps.
                conn.setMessageType(messageType);
                writer.send();
            }
        }
        catch (UtilException e)
        {
            throw conn.exceptions.getException(e);
        }
    }
}
