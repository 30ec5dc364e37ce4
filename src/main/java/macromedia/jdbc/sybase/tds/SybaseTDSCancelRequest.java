/*
 * Sends a TDS cancel message (message type 6) with an empty body, then records that one more
 * cancel is outstanding in the connection's shared cancel counter. The send and the count update
 * happen as one step under the same lock the other request classes take.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TDS Cancel message.
 */
public class SybaseTDSCancelRequest extends SybaseTDSRequest
{
	/**
	 * The default version.
	 */
	private static String footprint = "$Revision:   3.1.1.0  $";

	/**
	 * The constructor method.
	 */
	public SybaseTDSCancelRequest(SybaseTDSCommunication comm,
					UtilByteOrderedDataReader reader,
					UtilByteOrderedDataWriter writer)
	{
		// message type 6: cancel
		super(comm, reader, writer, 6);
        }

	/**
	 * The submitRequest() method.
	 * @exception java.sql.SQLException error
	 */
	public void submitRequest() throws SQLException
	{
		try {
		    // Holding the cancelInfo monitor keeps the message-type switch, the send and the
		    // counter increment together, so no other request can write packets in between.
		    synchronized(comm.cancelInfo)
		    {
			comm.setMessageType(messageType);
			writer.send();
			comm.cancelInfo.incrementCancelCount();
		    }
		}
		catch (UtilException ue) {
		    // Wire-level failures are turned into SQLExceptions through the connection's exception
		    // factory.
		    throw comm.exceptions.getException(ue);
		}
        }
}
