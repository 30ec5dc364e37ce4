package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * The NS CONNECT packet (type 1), big-endian. After the 8-byte NS header come the fixed fields
 * below (26 bytes) and then the connect descriptor in ASCII at offset 34 of the packet.
 */
public class OracleNet8NSPTCNPacket {

	private static String footprint = "$Revision:   3.0.0.0  $";

	private OracleNet8Communication comm;
	private String connectDescriptor;

	public OracleNet8NSPTCNPacket(OracleNet8Communication comm, String connectDescriptor)
	{
		this.comm = comm;
		this.connectDescriptor = connectDescriptor;
	}

	/**
	 * Sends the CONNECT packet and reads the header of the reply, whose type
	 * getReplyNSPTPacketType then gives; the body is left to the packet class of that type.
	 */
	public void submitRequest() throws SQLException
	{
		UtilByteOrderedDataWriter writer = comm.getWriter();
		int length = connectDescriptor.length();

		try
		{
			// The type is set before the first write so the packetizer starts a CONNECT packet.
			comm.setNSPTPacketType(1);

			writer.writeInt16(0x0136);		// version
			writer.writeInt16(0x012C);		// lowest compatible version
			writer.writeInt16(0);			// service options
			writer.writeInt16(0x0800);		// session data unit size
			writer.writeInt16(0x7FFF);		// transport data unit size
			writer.writeInt16(0x7F08);		// NT protocol characteristics
			writer.writeInt16(0);			// line turnaround
			writer.writeInt16(1);			// value of 1 in hardware
			// The count of chars equals the count of bytes, since each char is written as one
			// byte.
			writer.writeInt16(length);		// connect data length
			// 34 is the 8-byte header plus the 26 fixed bytes written here.
			writer.writeInt16(34);			// connect data offset, from the packet start
			writer.writeInt32(0);			// max receivable connect data
			writer.writeInt8(0);			// connect flags 0
			writer.writeInt8(0);			// connect flags 1

			// The descriptor is plain ASCII, one byte per char.
			for (int i = 0; i < length; i++)
				writer.writeInt8(connectDescriptor.charAt(i));

			writer.send();
			// This reads only the reply header. The body stays unread for the class of the reply's
			// type.
			comm.getReader().receive();
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * The NS type of the reply: 2 ACCEPT, 4 REFUSE, 5 REDIRECT, 11 RESEND.
	 */
	public int getReplyNSPTPacketType()
	{
		return comm.depacketizer.getNSPTPacketType();
	}
}
