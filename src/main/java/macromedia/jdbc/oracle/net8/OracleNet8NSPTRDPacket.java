package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilException;

/**
 * The NS REDIRECT packet (type 5), whose header OracleNet8NSPTCNPacket.submitRequest has read:
 * data length (2 bytes) and the redirect data, a connect string naming the address to go to.
 */
public class OracleNet8NSPTRDPacket {

	private static String footprint = "$Revision:   3.0.0.0  $";

	private OracleNet8Communication comm;

	public String conString;

	public OracleNet8NSPTRDPacket(OracleNet8Communication comm)
	{
		this.comm = comm;
	}

	public void receiveReply() throws SQLException
	{
		UtilByteOrderedDataReader reader = comm.getReader();

		try
		{
			// The length is an unsigned 16-bit count of bytes, so at most 65535; zero leaves
			// conString as "".
			int length = reader.readUnsignedInt16();

			// The data is plain ASCII, one byte per char.
			StringBuffer buffer = new StringBuffer(length);
			for (int i = 0; i < length; i++)
				buffer.append((char)reader.readUnsignedInt8());
			conString = buffer.toString();
		}
		catch (UtilException e)
		{
			// Reader failures leave as the connection's SQLException, so callers handle one
			// exception type only.
			throw comm.exceptions.getException(e);
		}
	}
}
