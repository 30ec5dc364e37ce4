package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.oracle.OracleByteOrderedDataReader;
import macromedia.jdbc.oracle.OracleDepacketizingDataProvider;
import macromedia.jdbc.oracle.OraclePacketizingDataConsumer;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilSocketDataProvider;

/**
 * Owns the socket and the one reader and one writer over it that every NS packet of the
 * connection goes through. Reads go socket, buffer, NS depacketizer, reader; writes go writer,
 * NS packetizer, buffer, socket. Both start big-endian for the NS connect exchange; the
 * connection switches them to little-endian for TTI once it is connected.
 */
public class OracleNet8Communication {

	private static String footprint = "$Revision:   3.0.0.0  $";

	private Socket socket;
	private OraclePacketizingDataConsumer packetizer;
	private UtilByteOrderedDataWriter writer;
	private OracleByteOrderedDataReader reader;

	public BaseExceptions exceptions;

	public OracleDepacketizingDataProvider depacketizer;

	// The maximum NS packet size agreed after ACCEPT; until then the framing classes' own default.
	private int maxPacketSize = 2047;

	// Set once the two NS data flag bytes of the request being written are out; the DATA
	// packets of every request share the one writer, so this lives here and not in a packet.
	boolean dataFlagsWritten = false;

	/**
	 * Opens the socket. Any failure, a port that is not a number included, is reported as error
	 * 6001 with SQLSTATE 08001 and the cause's message as its argument. The warnings are not kept.
	 */
	public OracleNet8Communication(String host, String port, BaseExceptions ex, BaseWarnings warn)
		throws SQLException
	{
		this.exceptions = ex;

		try
		{
			// A port that is not a number throws NumberFormatException, which the catch below
			// turns into 6001 as well.
			socket = UtilSocketCreator.getSocket(host, Integer.parseInt(port));
		}
		catch (Exception e)
		{
			String[] args = new String[1];
			args[0] = e.getMessage();
			throw exceptions.getException(6001, args, "08001");
		}

		// Write stack from bottom to top: socket, buffer (so the packetizer can patch lengths and
		// flags in place), NS packetizer.
		UtilSocketDataConsumer socketConsumer = new UtilSocketDataConsumer(socket);
		// The packetizer patches the lengths and flags in the buffered bytes, so it needs this
		// layer under it.
		UtilBufferedDataConsumer bufferedConsumer = new UtilBufferedDataConsumer(socketConsumer);
		packetizer = new OraclePacketizingDataConsumer(bufferedConsumer);
		writer = new UtilByteOrderedDataWriter(packetizer);

		// Read stack: socket, buffer, NS depacketizer. The depacketizer probes the buffer and the
		// socket itself to tell whether a full-size packet is followed by more.
		UtilSocketDataProvider socketProvider = new UtilSocketDataProvider(socket);
		UtilBufferedDataProvider bufferedProvider = new UtilBufferedDataProvider(socketProvider);
		depacketizer = new OracleDepacketizingDataProvider(bufferedProvider);
		// With the socket, the depacketizer can tell whether a full-size packet is followed by
		// more.
		depacketizer.setSocket(socket);
		reader = new OracleByteOrderedDataReader(depacketizer);
	}

	public UtilByteOrderedDataReader getReader()
	{
		return reader;
	}

	public UtilByteOrderedDataWriter getWriter()
	{
		return writer;
	}

	/**
	 * Client packets then hold at most maxSize + 1 bytes; a reply packet shorter than maxSize
	 * ends the reply.
	 */
	public void setMaxPacketSize(int maxSize)
	{
		maxPacketSize = maxSize;
		// The packetizer and the depacketizer must get the same size, or requests and replies
		// would be framed with different limits.
		packetizer.setMaxPacketSize(maxSize);
		depacketizer.setMaxPacketSize(maxSize);
	}

	public int getMaxPacketSize()
	{
		return maxPacketSize;
	}

	/**
	 * The NS type of the packets the writer starts from now on: 1 CONNECT, 6 DATA.
	 */
	void setNSPTPacketType(int type)
	{
		packetizer.setNSPTPacketType(type);
	}

	/**
	 * Writes one NS MARKER packet (type 12) with body 01 00 markerType (1 break, 2 reset) straight
	 * to the socket in one write, so that a request being built in the writer is not disturbed.
	 */
	void sendMarkerPacket(int markerType) throws UtilException
	{
		// This is an 8-byte NS header, with length 00 0B (11, the whole packet), checksum, type
		// 12, flags and header checksum, then the 3-byte body.
		byte[] marker = {0, 11, 0, 0, 12, 0, 0, 0, 1, 0, (byte)markerType};

		try
		{
			// Writing to the socket's own stream skips the buffered writer, so bytes of a request
			// still being built are neither flushed nor mixed in.
			OutputStream out = socket.getOutputStream();
			out.write(marker);
			out.flush();
		}
		catch (IOException e)
		{
			// Any write failure means the connection is gone.
			throw new UtilException(UtilException.CONNECTION_LOST);
		}
	}

	/**
	 * Closes the socket; a failure is reported as error 7001.
	 */
	public void close() throws SQLException
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			throw exceptions.getException(7001);
		}
	}
}
