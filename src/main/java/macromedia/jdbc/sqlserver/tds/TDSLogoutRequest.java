/*
 * Sends a logout message, type 13, with no body, then waits for the server's reply; the empty
 * processReply override means no reply tokens are parsed here.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSLogoutRequest extends TDSRequest {

    private static String footprint = "$Revision:   3.1.1.0  $";

    public TDSLogoutRequest(TDSConnection conn, 
                            UtilByteOrderedDataReader reader,
                            UtilByteOrderedDataWriter writer) {

        super(conn, reader, writer, 13);                           
    }

    public void submitRequest() throws SQLException {
		try {
			clearReplyChannel();
			// Holding the connection lock keeps setting the message type and sending together, so
			// another thread synchronizing on the connection cannot interleave its own message.
			synchronized(conn) {
				conn.setMessageType(messageType);
				writer.send();
			}
			reader.receive();
		}
		catch (UtilException e) {
			throw conn.exceptions.getException(e);
		}
    }
	
    /**
     * Left empty on purpose, so nothing from the logout reply is interpreted.
     */
    public void processReply(BaseWarnings warnings) throws SQLException {
    }

} // end of TDSLogoutRequest class
