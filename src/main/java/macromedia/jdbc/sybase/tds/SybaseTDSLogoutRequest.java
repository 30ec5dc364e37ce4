package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TDS Logout request: a TDS_LOGOUT token. The caller closes the socket afterwards, so the
 * server's reply is not read.
 */
public class SybaseTDSLogoutRequest extends SybaseTDSRequest
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	public SybaseTDSLogoutRequest(SybaseTDSCommunication comm,
								  UtilByteOrderedDataReader reader,
								  UtilByteOrderedDataWriter writer)
	{
		// Message type 15 is shared with the option command request.
		super(comm, reader, writer, 15);
	}

	/**
	 * The submitRequest() method.
	 * @exception java.sql.SQLException error
	 */
	public void submitRequest() throws SQLException
	{
		try {
			// Any reply still pending is cleared before the logout is written.
			clearReplyChannel();
			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);
				// TDS_LOGOUT and its options byte
				writer.writeInt8(113);
				writer.writeInt8(0);
				writer.send();
			}
			reader.receive();
		}
		catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
	}
}
