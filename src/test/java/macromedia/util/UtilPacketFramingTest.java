package macromedia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import macromedia.jdbc.sqlserver.SQLServerDepacketizingDataProvider;
import macromedia.jdbc.sqlserver.SQLServerPacketizingDataConsumer;
import org.junit.jupiter.api.Test;

/**
 * Packet framing through the packetizing and depacketizing bases, as the TDS
 * driver joins them.
 */
class UtilPacketFramingTest
{
	private static byte[] packetize(byte[] payload, int packetSize) throws UtilException
	{
		UtilByteOrderedDataTest.Capture capture = new UtilByteOrderedDataTest.Capture();
		SQLServerPacketizingDataConsumer packetizer =
			new SQLServerPacketizingDataConsumer(new UtilBufferedDataConsumer(capture));
		// The message type is the first byte of every packet header.
		packetizer.setMessageType(1);
		packetizer.setPacketSize(packetSize);
		UtilByteOrderedDataWriter writer = new UtilByteOrderedDataWriter(packetizer);
		writer.writeBytes(payload);
		writer.send();
		return capture.sent.toByteArray();
	}

	@Test
	void messageIsSplitIntoPacketsAndJoinedAgain() throws Exception
	{
		byte[] payload = new byte[20];
		for (int i = 0; i < payload.length; i++)
			payload[i] = (byte) i;

		// Each packet carries an 8-byte header, so a 16-byte packet holds 8 payload bytes, and 20
		// bytes go out as 8 + 8 + 4.
		byte[] wire = packetize(payload, 16);

		// 8 payload bytes in each 16-byte packet: three packets, the last with 4 bytes.
		assertEquals(20 + 3 * 8, wire.length);
		// The status byte is 4 while more packets follow and 1 on the last one. The length is
		// big-endian and includes the header: 16, then 8 + 4 = 12 for the last packet. Byte 6
		// counts the packets from 1.
		assertArrayEquals(new byte[] {1, 4, 0, 16, 0, 0, 1, 0}, Arrays.copyOfRange(wire, 0, 8));
		assertArrayEquals(new byte[] {1, 4, 0, 16, 0, 0, 2, 0}, Arrays.copyOfRange(wire, 16, 24));
		assertArrayEquals(new byte[] {1, 1, 0, 12, 0, 0, 3, 0}, Arrays.copyOfRange(wire, 32, 40));

		UtilByteOrderedDataReader reader = new UtilByteOrderedDataReader(
			new SQLServerDepacketizingDataProvider(new UtilByteArrayDataProvider(wire)));
		// receive has to come before the first read of the message.
		reader.receive();
		byte[] read = new byte[20];
		reader.readBytes(read, 0, 20);
		assertArrayEquals(payload, read);
		// The headers are consumed, not read as data: after the 20 payload bytes nothing is left.
		assertEquals(1001, assertThrows(UtilException.class, reader::readInt8).getReason());
	}

	@Test
	void messageFillingItsLastPacketStillMarksItLast() throws Exception
	{
		// 16 payload bytes in 16-byte packets give two full packets. The second one must still
		// carry status 1 (byte 17) while the first carries 4 (byte 1).
		byte[] wire = packetize(new byte[16], 16);

		assertEquals(32, wire.length);
		assertEquals(4, wire[1]);
		assertEquals(1, wire[17]);
	}
}
