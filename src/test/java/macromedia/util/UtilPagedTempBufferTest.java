package macromedia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * The paged temp buffer across page boundaries and spilled to its file.
 */
class UtilPagedTempBufferTest
{
	@Test
	void dataCrossesPagesAndSpillsToTheFile() throws Exception
	{
		// Pages of 16 bytes, two of them in memory: the rest goes to the temp file.
		UtilPagedTempBuffer buffer = new UtilPagedTempBuffer(16, 2);
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		// 100 bytes in 16-byte pages fill 7 pages, more than the 2 kept in memory, so the reads
		// below cross into the file.
		assertEquals(100, buffer.write(0, data, 0, data.length));
		buffer.writeInt(0x11223344);
		buffer.writeLong(-5L);

		// 100 + 4 for the int + 8 for the long = 112.
		assertEquals(112, buffer.getSize());
		byte[] part = new byte[40];
		// Offsets 10 to 49 span the first four pages.
		assertEquals(40, buffer.read(10, part, 0, 40));
		assertArrayEquals(java.util.Arrays.copyOfRange(data, 10, 50), part);
		assertEquals(0x11223344, buffer.readInt(100));
		assertEquals(-5L, buffer.readLong(104));

		buffer.write(30, new byte[] {1, 2, 3});
		InputStream in = buffer.getInputStream();
		in.skip(30);
		assertEquals(1, in.read());

		// Truncating at 31 keeps offset 30; a read at the new end returns 0 bytes.
		buffer.truncate(31);
		assertEquals(31, buffer.getSize());
		assertEquals(0, buffer.read(31, part, 0, 1));
	}
}
