package macromedia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * Character data through the code pages the drivers ask for.
 */
class UtilTransliteratorTest
{
	private static final String JAPANESE = "\u65e5\u672c\u8a9eabc";

	@Test
	void multiByteCodePageEncodesAndDecodes() throws Exception
	{
		UtilTransliterator sjis = UtilTransliterator.GetNewTransliterator("932");
		byte[] bytes = sjis.encode(JAPANESE);
		// Three kanji at 2 bytes each plus "abc" at 1 byte each: 6 + 3 = 9. Because the width
		// varies, isFixedBytesPerChar is false.
		assertEquals(9, bytes.length);
		assertFalse(sjis.isFixedBytesPerChar());
		assertEquals(JAPANESE, sjis.decode(bytes, 0, bytes.length));

		int[] len = new int[1];
		// This form may return a larger array; only the first len[0] bytes are the encoding.
		byte[] sized = sjis.encode(JAPANESE, len);
		assertArrayEquals(bytes, java.util.Arrays.copyOf(sized, len[0]));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only JAPANESE.length() characters are read, so "tail" is left in the reader and must not
		// be written.
		sjis.encode(new StringReader(JAPANESE + "tail"), JAPANESE.length(), out);
		assertArrayEquals(bytes, out.toByteArray());

		Reader reader = sjis.decodeAsReader(new ByteArrayInputStream(bytes));
		char[] chars = new char[20];
		// A single read is expected to return all six characters.
		int n = reader.read(chars);
		assertEquals(JAPANESE, new String(chars, 0, n));
	}

	@Test
	void namesOfEachDriverAreFoundAndUnknownOnesRefused() throws Exception
	{
		assertTrue(UtilTransliterator.GetNewTransliterator("UCS2") instanceof UtilTransliteratorForUCS2);
		// A code page must also be reachable through a pool, not only through
		// GetNewTransliterator.
		assertArrayEquals(new byte[] {(byte) 0xc1}, new UtilTransliteratorPool(10).getTransliteratorForCodePage("500").encode("A"));
		// ORA871 encodes é as two bytes, as UTF-8 does; iso_1 encodes it as the single Latin-1
		// byte.
		assertArrayEquals(new byte[] {(byte) 0xc3, (byte) 0xa9}, UtilTransliterator.GetNewTransliterator("ORA871").encode("\u00e9"));
		assertArrayEquals(new byte[] {(byte) 0xe9}, UtilTransliterator.GetNewTransliterator("iso_1").encode("\u00e9"));
		// An unknown name throws instead of giving null.
		assertThrows(UtilException.class, () -> UtilTransliterator.GetNewTransliterator("ORA99999"));
	}
}
