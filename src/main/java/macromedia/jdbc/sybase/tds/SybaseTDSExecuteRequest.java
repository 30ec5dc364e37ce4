package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TDS Execute request.
 */
public class SybaseTDSExecuteRequest extends SybaseTDSRequest
{
    private static String footprint = "$Revision:   3.3.1.0  $";

    String sql;

	public SybaseTDSExecuteRequest(SybaseTDSCommunication comm,
								  UtilByteOrderedDataReader reader,
								  UtilByteOrderedDataWriter writer,
								  String sql)
	{
		super(comm, reader, writer, 15);
		this.sql = sql;
	}

	/**
	 * The submitRequest() method.
	 * @exception java.sql.SQLException error
	 */
    public void submitRequest() throws SQLException
	{
		try {
			int byteCount[] = new int[1];
			// Encoded before taking the lock, so the byte count is known for the length field.
			byte[] sqlBytes = writer.getTransliterator().encode(sql, byteCount);

                        //
                        // Read any pending message from the server before sending.
			//
			clearReplyChannel();

			synchronized (comm.cancelInfo) {
			    // The base request runs under the same lock, before this message's type is set.
			    super.submitRequest();
			    comm.setMessageType(messageType);
			    writer.writeInt8(33);
			    // Counts the SQL bytes plus the one-byte parameter flag written next. For example,
			    // 10 SQL bytes give 11.
			    writer.writeInt32(byteCount[0]+1);
			    writer.writeInt8(hasParameters() ? 1 : 0);
			    writer.writeBytes(sqlBytes, 0, byteCount[0]);

			    if(hasParameters()) {
					/**
					 * Write out the parameter formats. If there are no paramters nothing
					 * will be written
					 */
					writeParamFormats();
                    writeParamData();
               }
			   
			   writer.send();
            }
            // The reply is read after the lock is released, so only sending is serialized.
            reader.receive();
		}
		catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
    }
}
