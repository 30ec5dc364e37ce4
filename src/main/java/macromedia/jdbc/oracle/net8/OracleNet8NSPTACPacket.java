package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilException;

/**
 * The NS ACCEPT packet (type 2), whose header OracleNet8NSPTCNPacket.submitRequest has read.
 * Only the server's value of 1 is kept; the packet sizes it offers are not used, since the
 * connection works with fixed ones.
 */
public class OracleNet8NSPTACPacket {

	private static String footprint = "$Revision:   3.0.0.0  $";

	private OracleNet8Communication comm;

	// The server's "value of 1 in hardware", 00 01 read big-endian when it is big-endian.
	public int byteOrder;

	public OracleNet8NSPTACPacket(OracleNet8Communication comm)
	{
		this.comm = comm;
	}

	/**
	 * Reads the 16 fixed bytes of the body. Accept data, if any, is dropped with the rest of the
	 * packet when the next reply is received.
	 */
	public void receiveReply() throws SQLException
	{
		UtilByteOrderedDataReader reader = comm.getReader();

		try
		{
			// Nine fields, seven Int16 and two Int8, make the 16 fixed bytes.
			reader.readInt16();				// version
			reader.readInt16();				// service options
			reader.readInt16();				// session data unit size
			reader.readInt16();				// transport data unit size
			// Only this field is kept; the sizes the server offers are read and dropped.
			byteOrder = reader.readInt16();	// value of 1 in hardware
			reader.readInt16();				// accept data length
			reader.readInt16();				// accept data offset
			reader.readInt8();				// connect flags 0
			reader.readInt8();				// connect flags 1
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}
}
