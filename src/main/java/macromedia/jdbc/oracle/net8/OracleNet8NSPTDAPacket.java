package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Carries TTI messages in NS DATA packets (type 6). A request is built by appending messages,
 * which are written at once to the connection's writer, and goes out with sendRequest; the reply
 * is then read message by message: getNextTTCCode gives the code of the next message and
 * getNextNextTTISubpacket reads its body.
 * <p>
 * A non-buffered packet keeps no state of its own: it reads the reply where the connection's
 * reader stands, so one object may send a request and another read its reply. A buffered packet
 * takes its whole reply into memory in receiveReply and reads it from there, so that the reply
 * can stay unread while other requests use the connection.
 */
public class OracleNet8NSPTDAPacket {

	private static String footprint = "$Revision:   3.0.0.0  $";

	private OracleNet8Communication comm;
	private boolean buffered;

	// Buffered packets only: the last reply, its valid length, and the reader over it.
	private byte[] replyBytes;
	private UtilByteArrayDataProvider replyProvider;
	private UtilByteOrderedDataReader replyReader;

	public OracleNet8NSPTDAPacket(OracleNet8Communication comm)
	{
		this(comm, false);
	}

	public OracleNet8NSPTDAPacket(OracleNet8Communication comm, boolean buffered)
	{
		this.comm = comm;
		this.buffered = buffered;

		if (buffered)
		{
			// Until the first reply the buffer holds no valid bytes, so getNextTTCCode gives -1.
			replyBytes = new byte[4096];
			replyProvider = new UtilByteArrayDataProvider(replyBytes);
			replyProvider.resetByteArray(0);
			replyReader = new UtilByteOrderedDataReader(replyProvider);
		}
	}

	/**
	 * Writes one TTI message to the request: its TTC code, for a function message also the
	 * function code (no sequence number follows), then the body. The first message of a request
	 * is preceded by the two NS data flag bytes, 00 00; the packetizer sets 0x20 in the second
	 * one on packets that are full.
	 */
	public void appendTTISubPacket(TTIDataPacket p) throws SQLException
	{
		UtilByteOrderedDataWriter writer = comm.getWriter();

		try
		{
			// The flag bytes come once per request, not once per packet or per message, so the
			// flag lives in the shared connection object.
			if (!comm.dataFlagsWritten)
			{
				comm.setNSPTPacketType(6);
				writer.writeInt8(0);
				writer.writeInt8(0);
				comm.dataFlagsWritten = true;
			}

			writer.writeInt8(p.TTCCode);
			if (p instanceof TTIFUNDataPacket)
				writer.writeInt8(((TTIFUNDataPacket)p).FUNCode);

			p.streamOut(writer);
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Sends the request written so far; the packetizer fills in the packet lengths.
	 */
	public void sendRequest() throws SQLException
	{
		// The flag is cleared before sending, so even after a failed send the next request starts
		// with its own flag bytes.
		comm.dataFlagsWritten = false;

		try
		{
			comm.getWriter().send();
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Drops what is left unread of the previous reply and reads the header of the next one.
	 * A MARKER packet means the server broke off the request after a cancel: each break marker
	 * is answered with a reset marker, the server's reset marker is skipped, and the DATA packet
	 * that follows carries the error. A buffered packet then takes the rest of the reply into
	 * memory.
	 */
	public void receiveReply() throws SQLException
	{
		UtilByteOrderedDataReader reader = comm.getReader();

		try
		{
			// Unread bytes of an earlier reply would otherwise be taken as the start of this one.
			reader.empty();
			reader.receive();

			int type = comm.depacketizer.getNSPTPacketType();

			// The server may send several markers; the loop goes on until a packet that is not a
			// marker arrives.
			while (type == 12)
			{
				// Marker body: 01, 00, then 01 for break or 02 for reset.
				byte[] marker = new byte[3];
				reader.readBytes(marker, 0, 3);
				// Only a break (1) is answered, with a reset (2); the server's reset is just
				// skipped.
				if (marker[2] == 1)
					comm.sendMarkerPacket(2);

				reader.receive();
				type = comm.depacketizer.getNSPTPacketType();
			}

			// Any type other than DATA is reported as 7002.
			if (type != 6)
				throw comm.exceptions.getException(7002, "08001");

			// The two data flag bytes
			reader.readInt16();

			if (buffered)
			{
				// Read up to the end of the reply (reason 1001), through the depacketizer so that
				// its FullReplySize covers the whole reply.
				int count = 0;
				try
				{
					while (true)
					{
						// The buffer doubles when full, from 4096 to 8192 to 16384, so each read
						// has room for at least one byte.
						if (count == replyBytes.length)
						{
							byte[] larger = new byte[replyBytes.length * 2];
							System.arraycopy(replyBytes, 0, larger, 0, count);
							replyBytes = larger;
						}
						// The loop ends only through the NO_MORE_DATA exception below; any other
						// failure is thrown on.
						count += comm.depacketizer.getArrayOfBytes(replyBytes, count, replyBytes.length - count);
					}
				}
				catch (UtilException e)
				{
					if (e.getReason() != UtilException.NO_MORE_DATA)
						throw e;
				}

				// replyBytes may now be a larger array, so the provider is built anew over it with
				// the valid count.
				replyProvider = new UtilByteArrayDataProvider(replyBytes);
				replyProvider.resetByteArray(count);
				// The reader keeps the connection reader's transliterator and is set to
				// little-endian to match TTI.
				replyReader = new UtilByteOrderedDataReader(replyProvider, reader.getTransliterator());
				replyReader.setToLittleEndian();
			}
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Reads the code of the next message of the reply (0-255), or returns -1 at the end of the
	 * reply without waiting for more.
	 */
	public int getNextTTCCode() throws SQLException
	{
		try
		{
			// The code is read unsigned, so 0 to 255 never clashes with the -1 end marker.
			return getReplyReader().readUnsignedInt8();
		}
		catch (UtilException e)
		{
			// Reason 1001 is the end of the reply.
			if (e.getReason() == UtilException.NO_MORE_DATA)
				return -1;
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Reads the body of the message whose code getNextTTCCode just gave into p.
	 */
	public void getNextNextTTISubpacket(TTIDataPacket p) throws SQLException
	{
		try
		{
			p.streamIn(getReplyReader());
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Sends a break marker, from any thread, while a request is being served; the reply of that
	 * request then ends in the cancel error.
	 */
	public void SendBreakMarkerPacket() throws UtilException
	{
		// This goes straight to the socket, so it does not touch a request another thread is
		// writing.
		comm.sendMarkerPacket(1);
	}

	private UtilByteOrderedDataReader getReplyReader()
	{
		if (buffered)
			return replyReader;
		// A non-buffered packet reads wherever the connection's reader stands.
		return comm.getReader();
	}
}
