package macromedia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Writes integers, floating point numbers, bytes, strings and streams to a
 * request, in big-endian (the default) or little-endian byte order.
 *
 * <p>All bytes go to the consumer held in dataConsumerObject.  Strings are
 * encoded with the current transliterator unless one is given; a length
 * prefix is the number of encoded bytes, in the current byte order.
 */
public class UtilByteOrderedDataWriter
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The consumer all bytes are written to. */
	protected UtilDataConsumer dataConsumerObject;

	private UtilTransliterator transliterator;

	private boolean bigEndian;

	/**
	 * Constructs a big-endian writer with no transliterator.
	 *
	 * @param dataConsumer the consumer to write to
	 */
	public UtilByteOrderedDataWriter(UtilDataConsumer dataConsumer)
	{
		this(dataConsumer, null);
	}

	/**
	 * Constructs a big-endian writer.
	 *
	 * @param dataConsumer the consumer to write to
	 * @param transliterator the transliterator that encodes strings
	 */
	public UtilByteOrderedDataWriter(UtilDataConsumer dataConsumer, UtilTransliterator transliterator)
	{
		this.dataConsumerObject = dataConsumer;
		this.transliterator = transliterator;
		this.bigEndian = true;
	}

	/**
	 * Writes multi-byte values most significant byte first.
	 */
	public void setToBigEndian()
	{
		bigEndian = true;
	}

	/**
	 * Writes multi-byte values least significant byte first.
	 */
	public void setToLittleEndian()
	{
		bigEndian = false;
	}

	/**
	 * Sets the transliterator that encodes strings.
	 */
	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}

	/**
	 * Returns the transliterator that encodes strings.
	 */
	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	/**
	 * Sends what has been written.
	 */
	public void send() throws UtilException
	{
		dataConsumerObject.send();
	}

	/**
	 * Writes the low 8 bits of value.
	 */
	public void writeInt8(int value) throws UtilException
	{
		// The cast keeps the low 8 bits, so 300 is written as 0x2C.
		dataConsumerObject.putByte((byte) value);
	}

	/**
	 * Writes the low 16 bits of value.
	 */
	public void writeInt16(int value) throws UtilException
	{
		writeValue(value, 2);
	}

	/**
	 * Writes a 32-bit integer.
	 */
	public void writeInt32(int value) throws UtilException
	{
		writeValue(value, 4);
	}

	/**
	 * Writes a 64-bit integer.
	 */
	public void writeInt64(long value) throws UtilException
	{
		writeValue(value, 8);
	}

	/**
	 * Writes an IEEE 754 single precision number.
	 */
	public void writeIEEE32BitFloat(float value) throws UtilException
	{
		// floatToIntBits writes every NaN with one canonical bit pattern.
		writeInt32(Float.floatToIntBits(value));
	}

	/**
	 * Writes an IEEE 754 double precision number.
	 */
	public void writeIEEE64BitDouble(double value) throws UtilException
	{
		writeInt64(Double.doubleToLongBits(value));
	}

	/**
	 * Writes all bytes of b.
	 */
	public void writeBytes(byte[] b) throws UtilException
	{
		writeBytes(b, 0, b.length);
	}

	/**
	 * Writes len bytes of b from off.
	 */
	public void writeBytes(byte[] b, int off, int len) throws UtilException
	{
		for (int i = 0; i < len; i++)
			dataConsumerObject.putByte(b[off + i]);
	}

	/**
	 * Writes count copies of value.
	 */
	public void writeFillerBytes(byte value, int count) throws UtilException
	{
		for (int i = 0; i < count; i++)
			dataConsumerObject.putByte(value);
	}

	/**
	 * Writes s encoded with the current transliterator, with no length.
	 */
	public void writeString(String s) throws UtilException
	{
		writeBytes(transliterator.encode(s));
	}

	/**
	 * Writes s encoded with the current transliterator after an 8-bit count
	 * of its encoded bytes.
	 */
	public void writeStringWithLength8(String s) throws UtilException
	{
		byte[] b = transliterator.encode(s);
		// Only the low 8 bits of the count are written, so 300 encoded bytes give a prefix of 44.
		writeInt8(b.length);
		writeBytes(b);
	}

	/**
	 * Writes s encoded with the current transliterator after a 16-bit count
	 * of its encoded bytes.
	 *
	 * @return the number of encoded bytes, the prefix not included
	 */
	public int writeStringWithLength16(String s) throws UtilException
	{
		byte[] b = transliterator.encode(s);
		// Only the low 16 bits are written, so 65536 encoded bytes give a prefix of 0; the
		// returned count is not cut.
		writeInt16(b.length);
		writeBytes(b);
		return b.length;
	}

	/**
	 * Writes s encoded with the current transliterator after a 32-bit count
	 * of its encoded bytes.
	 */
	public void writeStringWithLength32(String s) throws UtilException
	{
		writeEncodedStringWithLength32(s, transliterator);
	}

	/**
	 * Writes s encoded with the given transliterator, with no length.
	 */
	public void writeEncodedString(String s, UtilTransliterator transliterator) throws UtilException
	{
		writeBytes(transliterator.encode(s));
	}

	/**
	 * Writes s encoded with the given transliterator after a 16-bit count of
	 * its encoded bytes.
	 */
	public void writeEncodedStringWithLength16(String s, UtilTransliterator transliterator) throws UtilException
	{
		byte[] b = transliterator.encode(s);
		writeInt16(b.length);
		writeBytes(b);
	}

	/**
	 * Writes s encoded with the given transliterator after a 32-bit count of
	 * its encoded bytes.
	 */
	public void writeEncodedStringWithLength32(String s, UtilTransliterator transliterator) throws UtilException
	{
		byte[] b = transliterator.encode(s);
		writeInt32(b.length);
		writeBytes(b);
	}

	/**
	 * Writes exactly len bytes: s encoded with the given transliterator, cut
	 * to len bytes or padded with pad up to len.
	 */
	public void writeFixedLengthEncodedString(String s, UtilTransliterator transliterator, int len, byte pad)
		throws UtilException
	{
		byte[] b = transliterator.encode(s);
		// Cuts at a byte count, not a character count; "ab" encoded as 2 bytes with len 5 gives
		// the 2 bytes plus 3 pad bytes.
		int n = Math.min(b.length, len);
		writeBytes(b, 0, n);
		// A negative len makes n negative too, so nothing is written.
		writeFillerBytes(pad, len - n);
	}

	/**
	 * Copies exactly len bytes from in, with no length.
	 *
	 * @exception UtilException reason 1002 if the stream ends early or fails
	 */
	public void writeStream(InputStream in, int len) throws UtilException
	{
		// The buffer is at most 8192 bytes; a negative len gives an empty buffer and the loop does
		// not run.
		byte[] b = new byte[Math.max(0, Math.min(len, 8192))];
		int left = len;

		while (left > 0)
		{
			int n;
			try
			{
				n = in.read(b, 0, Math.min(left, b.length));
			}
			catch (IOException e)
			{
				// An I/O failure is reported with the same reason as a stream that ends early.
				throw new UtilException(UtilException.BAD_LENGTH);
			}
			// Bytes copied before an early end have already gone to the consumer.
			if (n < 0)
				throw new UtilException(UtilException.BAD_LENGTH);
			writeBytes(b, 0, n);
			left -= n;
		}
	}

	/**
	 * Copies exactly len bytes from in after a 16-bit length.
	 */
	public void writeStreamWithLength16(InputStream in, int len) throws UtilException
	{
		// The prefix goes out before the stream is read, so it must equal the number of bytes the
		// stream really holds.
		writeInt16(len);
		writeStream(in, len);
	}

	/**
	 * Copies exactly len bytes from in after a 32-bit length.
	 */
	public void writeStreamWithLength32(InputStream in, int len) throws UtilException
	{
		writeInt32(len);
		writeStream(in, len);
	}

	/**
	 * Reads len ASCII bytes from in, encodes them with the current
	 * transliterator and writes them after a 16-bit count of the encoded bytes.
	 */
	public void writeAsciiStreamWithLength16(InputStream in, int len) throws UtilException
	{
		// Encoded into memory first, since the prefix counts encoded bytes, which are known only
		// after encoding and may differ from len.
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		transliterator.encode(in, len, encoded);
		writeInt16(encoded.size());
		writeBytes(encoded.toByteArray());
	}

	/**
	 * Reads len ASCII bytes from in, encodes them with the current
	 * transliterator and writes them after a 32-bit count of the encoded bytes.
	 */
	public void writeAsciiStreamWithLength32(InputStream in, int len) throws UtilException
	{
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		transliterator.encode(in, len, encoded);
		writeInt32(encoded.size());
		writeBytes(encoded.toByteArray());
	}

	/**
	 * Reads numChars characters from in, encodes them with the current
	 * transliterator and writes them after a 16-bit count of the encoded bytes.
	 */
	public void writeReaderWithLength16(Reader in, int numChars) throws UtilException
	{
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		// numChars counts characters, while the prefix counts the encoded bytes.
		transliterator.encode(in, numChars, encoded);
		writeInt16(encoded.size());
		writeBytes(encoded.toByteArray());
	}

	/**
	 * Reads numChars characters from in, encodes them with the current
	 * transliterator and writes them after a 32-bit count of the encoded bytes.
	 */
	public void writeReaderWithLength32(Reader in, int numChars) throws UtilException
	{
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		transliterator.encode(in, numChars, encoded);
		writeInt32(encoded.size());
		writeBytes(encoded.toByteArray());
	}

	/**
	 * Writes the low numBytes bytes of value in the current byte order.
	 */
	private void writeValue(long value, int numBytes) throws UtilException
	{
		if (bigEndian)
		{
			// 0x01020304 over 4 bytes goes out as 01 02 03 04 here and 04 03 02 01 in
			// little-endian order; bytes above numBytes are dropped.
			for (int shift = 8 * (numBytes - 1); shift >= 0; shift -= 8)
				dataConsumerObject.putByte((byte) (value >> shift));
		}
		else
		{
			for (int i = 0; i < numBytes; i++)
				dataConsumerObject.putByte((byte) (value >> (8 * i)));
		}
	}
}
