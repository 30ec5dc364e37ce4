package macromedia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The byte-ordered writer and reader: byte order, length prefixes and
 * push-back.
 */
class UtilByteOrderedDataTest
{
	/**
	 * A consumer that keeps what is sent, as the socket would receive it.
	 */
	static class Capture implements UtilDataConsumer
	{
		ByteArrayOutputStream sent = new ByteArrayOutputStream();

		public void putByte(byte b) { sent.write(b); }
		public int getPosition() { return sent.size(); }
		/**
		 * setPosition and send do nothing here: only the bytes passed to putByte reach the array,
		 * and getPosition is the number of bytes received so far.
		 */
		public void setPosition(int position) { }
		public void send() { }
	}

	private static byte[] written(UtilByteOrderedDataWriter writer, Capture capture) throws UtilException
	{
		// The writer sends through the buffered consumer, so the capture is read only after send
		// has pushed the bytes through.
		writer.send();
		return capture.sent.toByteArray();
	}

	@Test
	void writesBigEndianUntilSwitchedAndReadsBack() throws Exception
	{
		Capture capture = new Capture();
		UtilByteOrderedDataWriter writer = new UtilByteOrderedDataWriter(new UtilBufferedDataConsumer(capture));
		// 0xfffe is written as the bytes ff fe while the writer is big-endian, and it is read back
		// unsigned as 65534, not -2.
		writer.writeInt16(0xfffe);
		writer.writeInt32(0x01020304);
		// The byte order changes in the middle of the stream: the same 0x01020304 then goes out as
		// 04 03 02 01.
		writer.setToLittleEndian();
		writer.writeInt32(0x01020304);
		writer.writeInt64(-2L);
		writer.writeIEEE64BitDouble(1.5);
		byte[] bytes = written(writer, capture);

		// Only the first 10 bytes are checked: 2 + 4 + 4. The long and the double follow them and
		// are checked by reading them back.
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xfe, 1, 2, 3, 4, 4, 3, 2, 1}, java.util.Arrays.copyOf(bytes, 10));

		UtilByteOrderedDataReader reader = new UtilByteOrderedDataReader(new UtilByteArrayDataProvider(bytes));
		assertEquals(0xfffe, reader.readUnsignedInt16());
		assertEquals(0x01020304, reader.readInt32());
		// The reader has to switch byte order at the same point the writer did.
		reader.setToLittleEndian();
		assertEquals(0x01020304, reader.readInt32());
		assertEquals(-2L, reader.readInt64());
		assertEquals(1.5, reader.readIEEE64BitDouble());
	}

	@Test
	void lengthPrefixCountsEncodedBytes() throws Exception
	{
		UtilTransliteratorForUCS2 ucs2 = new UtilTransliteratorForUCS2();
		// The transliterator's byte order sets the order of each UCS-2 code unit; the writer's
		// byte order, set below, sets the order of the length prefix.
		ucs2.setToLittleEndian();
		Capture capture = new Capture();
		UtilByteOrderedDataWriter writer = new UtilByteOrderedDataWriter(new UtilBufferedDataConsumer(capture), ucs2);
		writer.setToLittleEndian();
		writer.writeStringWithLength16("h\u00e9!");
		byte[] bytes = written(writer, capture);

		// The prefix is 6, the number of encoded bytes (3 characters × 2 bytes), not the number of
		// characters.
		assertArrayEquals(new byte[] {6, 0, 'h', 0, (byte) 0xe9, 0, '!', 0}, bytes);

		UtilByteOrderedDataReader reader = new UtilByteOrderedDataReader(new UtilByteArrayDataProvider(bytes), ucs2);
		reader.setToLittleEndian();
		// readString takes a byte count, so the prefix is passed to it unchanged.
		assertEquals("h\u00e9!", reader.readString(reader.readUnsignedInt16()));
	}

	@Test
	void pushedBackBytesComeFirstLastInFirstOut() throws Exception
	{
		UtilByteOrderedDataReader reader = new UtilByteOrderedDataReader(new UtilByteArrayDataProvider(new byte[] {9}));
		reader.setToLittleEndian();
		reader.pushByte((byte) 7);
		// The pushed bytes are read before the provider's 9, last pushed first: the 16-bit value,
		// then 7, then 9.
		reader.pushUnsignedInt16(0x0102);
		assertEquals(0x0102, reader.readUnsignedInt16());
		assertEquals(7, reader.readInt8());
		assertEquals(9, reader.readInt8());

		reader.pushByte((byte) 5);
		// empty() also discards the pushed 5, so the next read finds nothing and throws.
		reader.empty();
		UtilException e = assertThrows(UtilException.class, reader::readInt8);
		assertEquals(1001, e.getReason());
	}
}
