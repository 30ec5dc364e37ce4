package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TDS Option command request: sets a server option of the session with a TDS_OPTIONCMD token.
 */
public class SybaseTDSOptionCmdRequest extends SybaseTDSRequest
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	public SybaseTDSOptionCmdRequest(SybaseTDSCommunication comm,
									 UtilByteOrderedDataReader reader,
									 UtilByteOrderedDataWriter writer)
	{
		super(comm, reader, writer, 15);
	}

	/**
	 * Turns an option on or off and reads the server's reply.
	 *
	 * @param option the option number, e.g. 34 for ANSI null behaviour, 35 for quoted identifiers
	 * @param value whether the option is on
	 * @param warnings receives the warnings of the reply
	 * @exception java.sql.SQLException error
	 */
	public void setOption(byte option, Boolean value, BaseWarnings warnings) throws SQLException
	{
		try {
			clearReplyChannel();
			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);
				writer.writeInt8(-90);
				// The command, the option, the argument length and the one-byte argument.
				writer.writeInt16(4);
				// command 1 sets the option
				writer.writeInt8(1);
				writer.writeInt8(option);
				writer.writeInt8(1);
				// value is unboxed, so it must not be null.
				writer.writeInt8(value.booleanValue() ? 1 : 0);
				writer.send();
			}
			reader.receive();
			// The reply is read to its end, and its warnings go to the caller's list.
			processReply(PROCESS_UNTIL_END, warnings);
		}
		catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
	}
}
