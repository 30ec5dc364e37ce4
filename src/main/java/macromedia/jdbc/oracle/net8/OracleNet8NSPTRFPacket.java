package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilException;

/**
 * The NS REFUSE packet (type 4), whose header OracleNet8NSPTCNPacket.submitRequest has read:
 * user reason (1 byte), system reason (1 byte), data length (2 bytes) and the refuse text, e.g.
 * "(DESCRIPTION=(ERR=12505)...)".
 */
public class OracleNet8NSPTRFPacket {

	private static String footprint = "$Revision:   3.0.0.0  $";

	private OracleNet8Communication comm;

	public int userReason;
	public String errorString;

	public OracleNet8NSPTRFPacket(OracleNet8Communication comm)
	{
		this.comm = comm;
	}

	public void receiveReply() throws SQLException
	{
		UtilByteOrderedDataReader reader = comm.getReader();

		try
		{
			// Only the user reason is kept for the caller.
			userReason = reader.readUnsignedInt8();
			// Read and dropped; skipping it would take the length from one byte too early.
			reader.readUnsignedInt8();		// system reason
			// Unsigned 16 bits, so the refuse text holds at most 65535 chars.
			int length = reader.readUnsignedInt16();

			// The text is plain ASCII, one byte per char; an empty one gives "".
			StringBuffer buffer = new StringBuffer(length);
			for (int i = 0; i < length; i++)
				buffer.append((char)reader.readUnsignedInt8());
			errorString = buffer.toString();
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}
}
