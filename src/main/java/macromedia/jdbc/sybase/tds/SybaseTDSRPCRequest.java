package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/*
* This class is used to generate RPC messages
*/
public class SybaseTDSRPCRequest extends SybaseTDSRequest {
	private static String footprint = "$Revision:   3.2.1.0  $";
	
	String procedureName;

	public SybaseTDSRPCRequest(SybaseTDSCommunication comm, UtilByteOrderedDataReader reader, UtilByteOrderedDataWriter writer, String procedureName) {
		super(comm, reader, writer, 15);
		this.procedureName = procedureName;
	}
	
	/**
	 * Send the actual RPC request
	 */
	public void submitRequest() throws SQLException {
		
		try {
			
			int[] length = new int[1];
			// The name is encoded before the lock so that less work happens inside it.
			byte[] bytes = writer.getTransliterator().encode(procedureName, length);
			int nameLength = length[0];
			clearReplyChannel(); // clean out the reply channel
			// don't allow a cancel to get processed in the middle of a send.
			synchronized(comm.cancelInfo) {
					
				comm.setMessageType(messageType);
									
				// Counts the name-length byte, the encoded name and the 2-byte options.
				int totalLength = 1 + nameLength + 2;	
				writer.writeInt8(-26);
				writer.writeInt16(totalLength);
				writer.writeInt8(nameLength);
				writer.writeBytes(bytes, 0, nameLength);
				if (!hasParameters())
					writer.writeInt16(0); // no options
				else {
					// Option 2 tells the server that parameter formats and data follow the name.
					writer.writeInt16(2);
					writeParamFormats();
					writeParamData();
				}
				writer.send();
			}
			reader.receive();

		} catch (UtilException ex) {
			throw comm.exceptions.getException(ex);
		}
	}
} //end class SybaseTDSRPCRequest
