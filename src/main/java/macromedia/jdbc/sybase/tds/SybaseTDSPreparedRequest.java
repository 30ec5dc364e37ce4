package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/*
* This class is used to generate Send-Prepare and Send-Execute-Prepared messages
*/
public class SybaseTDSPreparedRequest extends SybaseTDSRequest {
	private static String footprint = "$Revision:   3.5.1.0  $";
	
	String sql;
	/**
	 * The counter is shared by all instances and is not synchronized, so each request takes the
	 * next number for its procedure name.
	 */
	static int statementIDGenerator = 1000;
	String stmtProcName = "S" + String.valueOf(statementIDGenerator++);
	
	/**
	 * Meta-data for the input parameters
	 */
	public Vector paramDescriptions;

	public SybaseTDSPreparedRequest(SybaseTDSCommunication comm, UtilByteOrderedDataReader reader, UtilByteOrderedDataWriter writer, String sql) {
		super(comm, reader, writer, 15);
		this.sql = sql;
	}

	/**
	 * Send an actual prepare request
	 */
	public void prepare(BaseWarnings warningSink) throws SQLException {
		
		try {
			clearReplyChannel(); // clean out the reply channel
			// don't allow a cancel to get processed in the middle of a send.
			synchronized(comm.cancelInfo) {
				
				super.submitRequest();
				comm.setMessageType(messageType);
											
				String create = "create proc " + stmtProcName + " as " + sql;
				int[] length = new int[1];
				byte[] bytes = writer.getTransliterator().encode(create, length);
				int slen = length[0];
	
				// Counts the operation, status and id-length bytes, a 2-byte statement length, and
				// the statement. With wide tables the statement length is 4 bytes, which adds 2.
				int totalLength = 1 + 1 + 2 + 1 + slen;
				if (comm.supportsWideTables) {	
					writer.writeInt8(98);
					// the statement length takes 4 bytes instead of 2
					totalLength += 2;
					// The token is 98 with a 4-byte header length when wide tables are supported,
					// otherwise -25 with a 2-byte length.
					writer.writeInt32(totalLength);
				}
				else {	
					writer.writeInt8(-25);
					writer.writeInt16(totalLength);
				}
	
				// operation, status and id length
				writer.writeInt8(1);
				writer.writeInt8(0);
				writer.writeInt8(0);
				if (comm.supportsWideTables) {
					writer.writeInt32(slen);
					writer.writeBytes(bytes, 0, slen);
				}
				else {
					writer.writeInt16(slen);
					writer.writeBytes(bytes, 0, slen);
				}
				writer.send();
			}
			reader.receive();
			processReply(warningSink);
		} catch (UtilException ex) {
			throw comm.exceptions.getException(ex);
		} 			
	}

	/**
	 * Send an execute prepared request
	 */
	public void execute(BaseWarnings warningSink) throws SQLException {
		
		try {
			clearReplyChannel(); // clean out the reply channel
			exception = null;
			// don't allow a cancel to get processed in the middle of a send.
			synchronized(comm.cancelInfo) {
					
				super.submitRequest();
				comm.setMessageType(messageType);
									
				// Counts the operation, status and name-length bytes, the name, and a 2-byte
				// statement length. The name is counted in chars, not encoded bytes.
				int totalLength = 1 + 1 + 1 + stmtProcName.length() + 2;
				
				if (comm.supportsWideTables) { 
					writer.writeInt8(98);
					// the statement length takes 4 bytes instead of 2
					totalLength += 2;
					writer.writeInt32(totalLength);
				}
				else {	
					writer.writeInt8(-25);
					writer.writeInt16(totalLength);
				}
				// Operation 2 executes the procedure; the status byte flags whether parameter
				// formats and data follow.
				writer.writeInt8(2);
				writer.writeInt8(hasParameters() ? 1 : 0);
				writer.writeStringWithLength8(stmtProcName);
				if (comm.supportsWideTables)
					writer.writeInt32(0);
				else
					writer.writeInt16(0);
				if (hasParameters()) {
					writeParamFormats();
					writeParamData();
				}				
				writer.send();
			}
			// Unlike prepare, the reply is not processed here.
			reader.receive();
		} catch (UtilException ex) {
			throw comm.exceptions.getException(ex);
		} 
	}
		
	/**
	 * Process a reply for this request
	 */
	public boolean processReplyToken(byte tokenType, BaseWarnings warningSink) throws SQLException {

		try {
			switch(tokenType) {
				case -25:
				case 98: {
					// The reply token echoes the request; its fields are read and discarded.
					if (tokenType == -25)
						reader.readInt16();
					else
						reader.readInt32();
					reader.readInt8();
					reader.readInt8();
					byte nameLen = reader.readInt8();
					reader.readString(nameLen);
				}
				break;
			
				case -20:
				case 32: {
					if (tokenType == -20)
						reader.readInt16();
					else
						reader.readInt32();
					// Parameter metadata is stored in order; its size comes from the 16-bit count.
					int numParams = reader.readInt16();
					paramDescriptions = new Vector(numParams);
					for (int i = 0; i < numParams; i++)
						paramDescriptions.addElement(readMetaData(tokenType));
				}
				break;
				
				default:
				return super.processReplyToken(tokenType, warningSink);
			}
			return true;
		} catch (UtilException ex) {
			throw comm.exceptions.getException(ex);
		}
	}		
} //end class SybaseTDSPreparedRequest
