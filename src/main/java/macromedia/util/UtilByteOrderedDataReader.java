package macromedia.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads integers, floating point numbers, bytes and strings from a reply, in
 * big-endian (the default) or little-endian byte order.
 *
 * <p>All bytes come from the provider held in dataProviderObject, which a
 * subclass may replace.  Strings are decoded with the current transliterator
 * unless one is given.  Bytes pushed back with pushByte and pushUnsignedInt16
 * are read again first, the last pushed first.
 */
public class UtilByteOrderedDataReader
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The provider all bytes are read from. */
	protected UtilDataProvider dataProviderObject;

	private UtilTransliterator transliterator;

	private boolean bigEndian;

	/** Pushed-back bytes; the last one is read first. */
	private byte[] pushedBytes;

	private int numPushedBytes;

	private byte[] work;

	/**
	 * Constructs a big-endian reader with no transliterator.
	 *
	 * @param dataProvider the provider to read from
	 */
	public UtilByteOrderedDataReader(UtilDataProvider dataProvider)
	{
		this(dataProvider, null);
	}

	/**
	 * Constructs a big-endian reader.
	 *
	 * @param dataProvider the provider to read from
	 * @param transliterator the transliterator that decodes strings
	 */
	public UtilByteOrderedDataReader(UtilDataProvider dataProvider, UtilTransliterator transliterator)
	{
		this.dataProviderObject = dataProvider;
		this.transliterator = transliterator;
		this.bigEndian = true;
		// Four bytes hold two 16-bit pushes; pushByte doubles the array beyond that.
		this.pushedBytes = new byte[4];
		this.numPushedBytes = 0;
		// Eight bytes hold the widest value read, a 64-bit integer.
		this.work = new byte[8];
	}

	/**
	 * Reads multi-byte values most significant byte first.
	 */
	public void setToBigEndian()
	{
		bigEndian = true;
	}

	/**
	 * Reads multi-byte values least significant byte first.
	 */
	public void setToLittleEndian()
	{
		bigEndian = false;
	}

	/**
	 * Sets the transliterator that decodes strings.
	 */
	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}

	/**
	 * Returns the transliterator that decodes strings.
	 */
	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	/**
	 * Returns the provider this reader reads from.
	 */
	public UtilDataProvider getDataProvider()
	{
		return dataProviderObject;
	}

	/**
	 * Starts reading the next reply.
	 */
	public void receive() throws UtilException
	{
		dataProviderObject.receive();
	}

	/**
	 * Drops the unread rest of the reply, pushed-back bytes included.
	 */
	public void empty() throws UtilException
	{
		// Pushed bytes belong to the reply being dropped, so they must not be read as the start of
		// the next one.
		numPushedBytes = 0;
		dataProviderObject.empty();
	}

	/**
	 * Takes the rest of the reply into memory, so that the connection can
	 * serve another request meanwhile.
	 *
	 * @return true if the rest of the reply is held in memory
	 */
	public boolean bufferAllData() throws UtilException
	{
		// For any other provider nothing is read and false is returned.
		if (dataProviderObject instanceof UtilIntelligentBufferingDataProvider)
			return ((UtilIntelligentBufferingDataProvider) dataProviderObject).bufferAllData();
		return false;
	}

	/**
	 * Pushes one byte back; it is read again before the bytes that follow.
	 */
	public void pushByte(byte b)
	{
		if (numPushedBytes == pushedBytes.length)
		{
			byte[] larger = new byte[pushedBytes.length * 2];
			System.arraycopy(pushedBytes, 0, larger, 0, numPushedBytes);
			pushedBytes = larger;
		}
		pushedBytes[numPushedBytes++] = b;
	}

	/**
	 * Pushes an unsigned 16-bit value back, so that the next readUnsignedInt16
	 * returns it in the current byte order.
	 */
	public void pushUnsignedInt16(int value)
	{
		byte high = (byte) (value >> 8);
		byte low = (byte) value;

		// Pushed bytes come back last first, so the byte to be read first is pushed last: 0x1234
		// big-endian pushes 0x34, then 0x12.
		if (bigEndian)
		{
			pushByte(low);
			pushByte(high);
		}
		else
		{
			pushByte(high);
			pushByte(low);
		}
	}

	/**
	 * Reads a signed byte.
	 */
	public byte readInt8() throws UtilException
	{
		if (numPushedBytes > 0)
			return pushedBytes[--numPushedBytes];
		return dataProviderObject.getByte();
	}

	/**
	 * Reads an unsigned byte.
	 */
	public short readUnsignedInt8() throws UtilException
	{
		// Masking turns byte -1 into 255.
		return (short) (readInt8() & 0xff);
	}

	/**
	 * Reads a signed 16-bit integer.
	 */
	public short readInt16() throws UtilException
	{
		return (short) readValue(2);
	}

	/**
	 * Reads an unsigned 16-bit integer.
	 */
	public int readUnsignedInt16() throws UtilException
	{
		// readValue sign-extends, so bytes FF FE give -2; the mask turns that into 65534.
		return (int) readValue(2) & 0xffff;
	}

	/**
	 * Reads a signed 32-bit integer.
	 */
	public int readInt32() throws UtilException
	{
		return (int) readValue(4);
	}

	/**
	 * Reads an unsigned 32-bit integer.
	 */
	public long readUnsignedInt32() throws UtilException
	{
		return readValue(4) & 0xffffffffL;
	}

	/**
	 * Reads a signed 64-bit integer.
	 */
	public long readInt64() throws UtilException
	{
		return readValue(8);
	}

	/**
	 * Reads an IEEE 754 single precision number.
	 */
	public float readIEEE32BitFloat() throws UtilException
	{
		return Float.intBitsToFloat(readInt32());
	}

	/**
	 * Reads an IEEE 754 double precision number.
	 */
	public double readIEEE64BitDouble() throws UtilException
	{
		return Double.longBitsToDouble(readInt64());
	}

	/**
	 * Reads exactly len bytes into b at off.
	 *
	 * @return len
	 */
	public int readBytes(byte[] b, int off, int len) throws UtilException
	{
		int done = 0;

		// Pushed-back bytes are taken before any byte from the provider.
		while (done < len && numPushedBytes > 0)
			b[off + done++] = pushedBytes[--numPushedBytes];

		// Providers may return fewer bytes than asked, so this repeats until len bytes are in.
		while (done < len)
			done += dataProviderObject.getArrayOfBytes(b, off + done, len - done);

		return len;
	}

	/**
	 * Reads and drops numBytes bytes.
	 */
	public void readAndDiscardBytes(int numBytes) throws UtilException
	{
		if (numBytes <= 0)
			return;

		// Chunks of at most 4096 bytes keep memory bounded when a large count is skipped.
		byte[] discard = new byte[Math.min(numBytes, 4096)];

		while (numBytes > 0)
		{
			int n = Math.min(numBytes, discard.length);
			readBytes(discard, 0, n);
			numBytes -= n;
		}
	}

	/**
	 * Reads numBytes bytes and decodes them with the current transliterator.
	 */
	public String readString(int numBytes) throws UtilException
	{
		return readEncodedString(numBytes, transliterator);
	}

	/**
	 * Reads numBytes bytes and decodes them with the given transliterator.
	 */
	public String readEncodedString(int numBytes, UtilTransliterator transliterator) throws UtilException
	{
		byte[] b = new byte[numBytes];
		readBytes(b, 0, numBytes);
		return transliterator.decode(b, 0, numBytes);
	}

	/**
	 * Reads numBytes bytes and splits them at each delimiter byte into
	 * strings decoded with the given transliterator.  Text after the last
	 * delimiter forms a last token when it is not empty.
	 *
	 * @param numBytes the number of bytes to read
	 * @param delimiter the delimiter byte value
	 * @param transliterator the transliterator that decodes the tokens
	 */
	public String[] readDelimitedString(int numBytes, int delimiter, UtilTransliterator transliterator)
		throws UtilException
	{
		byte[] b = new byte[numBytes];
		readBytes(b, 0, numBytes);

		Vector<String> tokens = new Vector<String>();
		int start = 0;
		for (int i = 0; i < numBytes; i++)
		{
			// Both sides are masked, so a delimiter of 255 or -1 matches the byte 0xFF.
			if ((b[i] & 0xff) == (delimiter & 0xff))
			{
				// Adjacent delimiters give empty tokens and a trailing one adds none: "a,,b,"
				// gives "a", "", "b".
				tokens.addElement(transliterator.decode(b, start, i - start));
				start = i + 1;
			}
		}
		if (start < numBytes)
			tokens.addElement(transliterator.decode(b, start, numBytes - start));

		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}

	/**
	 * Reads the next len bytes and returns them as a stream of bytes.
	 */
	public InputStream getInputStream(int len) throws UtilException
	{
		return new ByteArrayInputStream(readByteArray(len));
	}

	/**
	 * Reads the next len bytes and returns them decoded with the current
	 * transliterator as a stream of ASCII bytes.
	 */
	public InputStream getAsciiStream(int len) throws UtilException
	{
		return transliterator.decodeAsAsciiStream(new ByteArrayInputStream(readByteArray(len)));
	}

	/**
	 * Reads the next len bytes and returns them decoded with the current
	 * transliterator as a stream of characters.
	 */
	public Reader getReader(int len) throws UtilException
	{
		return transliterator.decodeAsReader(new ByteArrayInputStream(readByteArray(len)));
	}

	private byte[] readByteArray(int len) throws UtilException
	{
		byte[] b = new byte[len];
		readBytes(b, 0, len);
		return b;
	}

	/**
	 * Reads numBytes bytes and puts them together in the current byte order.
	 */
	private long readValue(int numBytes) throws UtilException
	{
		readBytes(work, 0, numBytes);

		long value = 0;
		if (bigEndian)
		{
			// Bytes 01 02 give 0x0102 here and 0x0201 in little-endian order.
			for (int i = 0; i < numBytes; i++)
				value = (value << 8) | (work[i] & 0xff);
		}
		else
		{
			for (int i = numBytes - 1; i >= 0; i--)
				value = (value << 8) | (work[i] & 0xff);
		}

		// Sign-extend from the width read.
		int shift = 64 - 8 * numBytes;
		// Moves the top byte read into bit 63 and shifts back arithmetically: 2 bytes FF FE give
		// 0xFFFE, which ends as -2; 8 bytes shift by 0.
		return (value << shift) >> shift;
	}
}
