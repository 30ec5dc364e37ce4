package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Locale;

/**
 * Converts character data between Java strings or streams and the bytes of
 * a server's character set or code page.
 *
 * <p>Instances are made by {@link #GetNewTransliterator(String)} from the
 * name a driver uses for the character set: a code page or CCSID number
 * ("500", "1252", "1208"), a server character set name ("iso_1", "utf8",
 * "ROMAN8"), an Oracle character set id ("ORA871") or "UCS2".  Characters
 * that the character set cannot hold are encoded as its replacement byte,
 * and bytes that do not decode become U+FFFD.
 *
 * <p>A transliterator keeps no state between calls, so one instance may be
 * shared.
 */
public abstract class UtilTransliterator
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Marks the names that are served by the UCS-2 transliterator.
	 */
	private static final String UCS2 = "UCS2";

	/**
	 * Marks the names that are served by the HP Roman-8 table below.
	 */
	private static final String ROMAN8 = "ROMAN8";

	/**
	 * Names that do not follow the general rules of
	 * {@link #GetNewTransliterator(String)}, upper case, with the Java
	 * character set that serves each.
	 */
	private static final String[][] NAMES =
	{
		// Unicode
		{ "UCS2", UCS2 },
		{ "1200", UCS2 },			// UTF-16 big-endian
		{ "13488", UCS2 },			// UCS-2 big-endian
		{ "1208", "UTF-8" },
		{ "UTF8", "UTF-8" },

		// Windows code pages whose IBM code page has the same number
		{ "874", "x-windows-874" },
		{ "932", "windows-31j" },
		{ "936", "x-mswin-936" },
		{ "949", "x-windows-949" },
		{ "950", "x-windows-950" },

		// IBM code pages known under another number
		{ "954", "EUC-JP" },
		{ "1051", ROMAN8 },
		{ "1386", "GBK" },
		{ "5026", "x-IBM930" },
		{ "5035", "x-IBM939" },

		// Names of server character sets
		{ "ISO8859-1", "ISO-8859-1" },
		{ "ISO_1", "ISO-8859-1" },
		{ "ASCII_8", "ISO-8859-1" },
		{ "ISO88592", "ISO-8859-2" },
		{ "ISO88595", "ISO-8859-5" },
		{ "ISO88596", "ISO-8859-6" },
		{ "ISO88597", "ISO-8859-7" },
		{ "ISO88598", "ISO-8859-8" },
		{ "ISO88599", "ISO-8859-9" },
		{ "ISO15", "ISO-8859-15" },
		{ "ROMAN8", ROMAN8 },
		{ "MAC", "x-MacRoman" },
		{ "KOI8", "KOI8-R" },
		{ "TIS620", "TIS-620" },
		{ "SJIS", "Shift_JIS" },
		{ "EUCJIS", "EUC-JP" },
		{ "EUCGB", "GB2312" },
		{ "EUCKSC", "EUC-KR" },
		{ "BIG5", "Big5" },

		// Oracle character set ids
		{ "ORA1", "US-ASCII" },			// US7ASCII
		{ "ORA31", "ISO-8859-1" },		// WE8ISO8859P1
		{ "ORA32", "ISO-8859-2" },		// EE8ISO8859P2
		{ "ORA35", "ISO-8859-5" },		// CL8ISO8859P5
		{ "ORA37", "ISO-8859-7" },		// EL8ISO8859P7
		{ "ORA38", "ISO-8859-8" },		// IW8ISO8859P8
		{ "ORA39", "ISO-8859-9" },		// WE8ISO8859P9
		{ "ORA46", "ISO-8859-15" },		// WE8ISO8859P15
		{ "ORA170", "windows-1250" },	// EE8MSWIN1250
		{ "ORA171", "windows-1251" },	// CL8MSWIN1251
		{ "ORA174", "windows-1253" },	// EL8MSWIN1253
		{ "ORA175", "windows-1255" },	// IW8MSWIN1255
		{ "ORA177", "windows-1254" },	// TR8MSWIN1254
		{ "ORA178", "windows-1252" },	// WE8MSWIN1252
		{ "ORA179", "windows-1257" },	// BLT8MSWIN1257
		{ "ORA560", "windows-1256" },	// AR8MSWIN1256
		{ "ORA830", "EUC-JP" },			// JA16EUC
		{ "ORA832", "Shift_JIS" },		// JA16SJIS
		{ "ORA846", "x-windows-949" },	// KO16MSWIN949
		{ "ORA850", "GB2312" },			// ZHS16CGB231280
		{ "ORA852", "GBK" },			// ZHS16GBK
		{ "ORA854", "GB18030" },		// ZHS32GB18030
		{ "ORA865", "Big5" },			// ZHT16BIG5
		{ "ORA867", "x-windows-950" },	// ZHT16MSWIN950
		{ "ORA870", "UTF-8" },			// AL24UTFFSS
		{ "ORA871", "UTF-8" },			// UTF8
		{ "ORA873", "UTF-8" },			// AL32UTF8
	};

	private static final HashMap<String, String> charsetNames = new HashMap<String, String>();

	/**
	 * The map is filled only here, during class initialization, and is only read afterwards.
	 */
	static
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			// Keys must be upper case and without leading zeros, because lookups use the key as
			// normalized below.
			charsetNames.put(NAMES[i][0], NAMES[i][1]);
		}
	}

	/**
	 * The character set of the server data.
	 */
	protected Charset charset;

	/**
	 * Constructs a transliterator for a character set.
	 *
	 * @param charset the character set of the server data
	 */
	protected UtilTransliterator(Charset charset)
	{
		this.charset = charset;
	}

	/**
	 * Returns a new transliterator for a character set or code page name.
	 *
	 * <p>The name is matched without regard to case or surrounding blanks:
	 * <ul>
	 * <li>"UCS2", "1200" and "13488" give a big-endian
	 *     {@link UtilTransliteratorForUCS2}.
	 * <li>A number, or "cp" and a number, is an IBM or Windows code page
	 *     (a DB2 CCSID, a SQL Server code page).
	 * <li>"ORA" and a number is an Oracle character set id; only the common
	 *     ids are known.
	 * <li>The names of server character sets such as "iso_1", "roman8",
	 *     "utf8" and "sjis" are known, and so are the names of the Java
	 *     character sets.
	 * </ul>
	 *
	 * @param name the name of the character set
	 * @exception UtilException the name is not known
	 */
	public static UtilTransliterator GetNewTransliterator(String name) throws UtilException
	{
		// A null name is reported as unknown rather than failing later; the message then holds
		// "null".
		if (name == null)
		{
			throw unknown(name);
		}

		// Locale.ROOT keeps case folding independent of the default locale, so "iso_1" always
		// becomes "ISO_1".
		String key = name.trim().toUpperCase(Locale.ROOT);

		// "cp850", "0850" and "850" are the same code page.
		if (key.startsWith("CP") && isNumber(key.substring(2)))
		{
			// The prefix is dropped only when the rest is all digits; other names starting with
			// "CP" go on unchanged.
			key = key.substring(2);
		}
		if (isNumber(key))
		{
			// Drops leading zeros, so "0850" becomes "850"; isNumber allows at most nine digits,
			// so parseInt cannot overflow.
			key = String.valueOf(Integer.parseInt(key));
		}

		String javaName = charsetNames.get(key);

		if (javaName == null)
		{
			if (isNumber(key))
			{
				// Java names the IBM and Windows code pages "Cp" and at least
				// three digits: Cp037, Cp500, Cp1252.
				javaName = "Cp" + (key.length() == 1 ? "00" : key.length() == 2 ? "0" : "") + key;
			}
			else if (key.startsWith("ORA"))
			{
				// Oracle ids missing from the table are refused rather than tried as Java names.
				throw unknown(name);
			}
			else
			{
				// The trimmed name in its original case; Charset.forName ignores case.
				javaName = name.trim();
			}
		}

		// UCS2 and ROMAN8 are markers, not Java names, so they must be handled before
		// Charset.forName.
		if (javaName.equals(UCS2))
		{
			return new UtilTransliteratorForUCS2();
		}

		if (javaName.equals(ROMAN8))
		{
			return new ForCharset(Roman8Charset.INSTANCE);
		}

		Charset cs;
		try
		{
			cs = Charset.forName(javaName);
		}
		catch (IllegalArgumentException e)
		{
			// Both the illegal and the unsupported name exceptions.
			throw unknown(name);
		}
		// Character sets that can only decode are refused, since every transliterator must also
		// encode.
		if (!cs.canEncode())
		{
			throw unknown(name);
		}

		return new ForCharset(cs);
	}

	private static boolean isNumber(String s)
	{
		// Nine digits at most keep Integer.parseInt in range; an empty string is not a number.
		if (s.length() == 0 || s.length() > 9)
		{
			return false;
		}
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
			{
				return false;
			}
		}
		return true;
	}

	private static UtilException unknown(String name)
	{
		return new UtilException(UtilException.UNKNOWN_CHARACTER_SET, new String[] { String.valueOf(name) });
	}

	/**
	 * Returns the bytes of a string.
	 *
	 * @param s the string
	 */
	public byte[] encode(String s) throws UtilException
	{
		// getBytes with a Charset replaces unmappable characters with the character set's
		// replacement bytes instead of throwing.
		return s.getBytes(charset);
	}

	/**
	 * Returns the bytes of a string and puts their number in lenOut[0].
	 *
	 * @param s the string
	 * @param lenOut receives the number of bytes in its first element
	 */
	public byte[] encode(String s, int[] lenOut) throws UtilException
	{
		byte[] b = s.getBytes(charset);
		// lenOut must have at least one element.
		lenOut[0] = b.length;
		return b;
	}

	/**
	 * Encodes characters from a reader and writes the bytes to a stream.
	 * Reading stops after numChars characters or at the end of the reader,
	 * whichever comes first; a negative numChars reads to the end.  The
	 * output stream is neither flushed nor closed.
	 *
	 * @param in the characters
	 * @param numChars the number of characters to encode
	 * @param out receives the bytes
	 * @exception UtilException reading or writing failed
	 */
	public void encode(Reader in, int numChars, OutputStream out) throws UtilException
	{
		CharsetEncoder encoder = newEncoder();
		CharBuffer chars = CharBuffer.allocate(4096);
		// Room for a full char buffer at the widest encoding plus slack for flush; e.g. UTF-8 at 3
		// bytes per char gives 4096 * 3 + 16 = 12304 bytes. An overflow is still handled by
		// writing out and retrying.
		ByteBuffer bytes = ByteBuffer.allocate(4096 * getMaxBytesPerChar() + 16);
		int remaining = numChars;

		try
		{
			// A negative count never reaches 0, so then only the end of the reader stops the loop;
			// a count of 0 reads nothing but still flushes the encoder.
			while (remaining != 0)
			{
				int want = chars.remaining();
				if (remaining > 0 && remaining < want)
				{
					want = remaining;
				}
				// Reads into the array after any leftover the last compact kept, and never more
				// than the characters still wanted.
				int n = in.read(chars.array(), chars.position(), want);
				if (n < 0)
				{
					break;
				}
				// Reading into the backing array does not move the buffer, so the position is
				// advanced by hand.
				chars.position(chars.position() + n);
				if (remaining > 0)
				{
					remaining -= n;
				}
				chars.flip();
				encodeChars(encoder, chars, bytes, false, out);
				// Keeps unencoded leftovers, such as a trailing high surrogate, at the front for
				// the next round.
				chars.compact();
			}
			// The final call with endOfInput true encodes any leftover and flushes; a lone
			// surrogate left here becomes the replacement.
			chars.flip();
			encodeChars(encoder, chars, bytes, true, out);
		}
		catch (IOException e)
		{
			// Failures of both the reader and the output stream become reason BAD_LENGTH carrying
			// the I/O message.
			throw new UtilException(UtilException.BAD_LENGTH, new String[] { e.getMessage() });
		}
	}

	/**
	 * Encodes the characters of an ASCII stream, one byte per character
	 * (ISO 8859-1), and writes the bytes to a stream.  Reading stops after
	 * numBytes bytes or at the end of the input, whichever comes first; a
	 * negative numBytes reads to the end.  The output stream is neither
	 * flushed nor closed.
	 *
	 * @param asciiIn the characters, one byte each
	 * @param numBytes the number of bytes to read
	 * @param out receives the encoded bytes
	 * @exception UtilException reading or writing failed
	 */
	public void encode(InputStream asciiIn, int numBytes, OutputStream out) throws UtilException
	{
		CharsetEncoder encoder = newEncoder();
		byte[] ascii = new byte[4096];
		CharBuffer chars = CharBuffer.allocate(4096);
		ByteBuffer bytes = ByteBuffer.allocate(4096 * getMaxBytesPerChar() + 16);
		int remaining = numBytes;

		try
		{
			while (remaining != 0)
			{
				int want = ascii.length;
				if (remaining > 0 && remaining < want)
				{
					want = remaining;
				}
				int n = asciiIn.read(ascii, 0, want);
				if (n < 0)
				{
					break;
				}
				if (remaining > 0)
				{
					remaining -= n;
				}
				// Chars made from single bytes are never surrogates, so the previous round
				// consumed them all and clearing loses nothing.
				chars.clear();
				for (int i = 0; i < n; i++)
				{
					// The mask reads the byte as unsigned, so 0xE9 becomes U+00E9 instead of a
					// negative value.
					chars.put((char) (ascii[i] & 0xff));
				}
				chars.flip();
				encodeChars(encoder, chars, bytes, false, out);
			}
			// An empty buffer lets the final call just flush the encoder.
			chars.clear();
			chars.flip();
			encodeChars(encoder, chars, bytes, true, out);
		}
		catch (IOException e)
		{
			throw new UtilException(UtilException.BAD_LENGTH, new String[] { e.getMessage() });
		}
	}

	/**
	 * Encodes the characters left in a buffer and writes the bytes out.  At
	 * the end of the input the encoder is also flushed; otherwise a lone
	 * leading surrogate may stay in the buffer for the next call.
	 */
	private void encodeChars(CharsetEncoder encoder, CharBuffer chars, ByteBuffer bytes,
		boolean endOfInput, OutputStream out) throws IOException
	{
		// With errors replaced, the encoder stops only on underflow or overflow.
		while (encoder.encode(chars, bytes, endOfInput).isOverflow())
		{
			// Emptying the buffer lets the encoder continue where it stopped.
			writeBytes(bytes, out);
		}
		if (endOfInput)
		{
			// Flush is allowed only after an encode call with endOfInput true, hence the order.
			while (encoder.flush(bytes).isOverflow())
			{
				writeBytes(bytes, out);
			}
		}
		// Writes whatever is left, so no bytes stay in the buffer between calls.
		writeBytes(bytes, out);
	}

	private static void writeBytes(ByteBuffer bytes, OutputStream out) throws IOException
	{
		if (bytes.position() > 0)
		{
			out.write(bytes.array(), 0, bytes.position());
			bytes.clear();
		}
	}

	/**
	 * Returns the string held in a range of bytes.
	 *
	 * @param b the bytes
	 * @param off the index of the first byte
	 * @param len the number of bytes
	 */
	public String decode(byte[] b, int off, int len) throws UtilException
	{
		// Bytes that do not decode become U+FFFD here instead of raising an error.
		return new String(b, off, len, charset);
	}

	/**
	 * Returns a stream of the characters held in a stream of bytes, one
	 * byte per character: characters up to U+00FF give their own value
	 * (ISO 8859-1), and the others give '?'.  The bytes are decoded as the
	 * returned stream is read.
	 *
	 * @param in the encoded bytes
	 */
	public InputStream decodeAsAsciiStream(InputStream in) throws UtilException
	{
		return new AsciiStream(decodeAsReader(in));
	}

	/**
	 * Returns a reader of the characters held in a stream of bytes.  The
	 * bytes are decoded as the reader is read.
	 *
	 * @param in the encoded bytes
	 */
	public Reader decodeAsReader(InputStream in) throws UtilException
	{
		CharsetDecoder decoder = charset.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// Passing the decoder itself makes the reader use its replace actions.
		return new InputStreamReader(in, decoder);
	}

	/**
	 * Returns the largest number of bytes one character can take.
	 */
	public int getMaxBytesPerChar()
	{
		// Rounds a fractional maximum up; UTF-8 reports 3.0 and gives 3.
		return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
	}

	/**
	 * Returns true when every character takes the same number of bytes.
	 */
	public boolean isFixedBytesPerChar()
	{
		// At most one byte per char means a fixed width.
		return charset.newEncoder().maxBytesPerChar() <= 1.0f;
	}

	private CharsetEncoder newEncoder()
	{
		return charset.newEncoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * A transliterator for a Java character set.
	 */
	private static final class ForCharset extends UtilTransliterator
	{
		ForCharset(Charset charset)
		{
			super(charset);
		}
	}

	/**
	 * A stream of one byte per character read from a reader.
	 */
	private static final class AsciiStream extends InputStream
	{
		private Reader reader;
		private char[] chars = new char[4096];

		AsciiStream(Reader reader)
		{
			this.reader = reader;
		}

		public int read() throws IOException
		{
			int c = reader.read();
			if (c < 0)
			{
				return -1;
			}
			// Characters above U+00FF do not fit in one byte and become '?'.
			return (c <= 0xff) ? c : '?';
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			// A zero length returns 0 at once, as InputStream requires, without touching the
			// reader.
			if (len == 0)
			{
				return 0;
			}
			// At most one buffer's worth per call; at the end n is -1, the loop is skipped and -1
			// is returned.
			int n = reader.read(chars, 0, Math.min(len, chars.length));
			for (int i = 0; i < n; i++)
			{
				char c = chars[i];
				b[off + i] = (byte) ((c <= 0xff) ? c : '?');
			}
			return n;
		}

		public void close() throws IOException
		{
			reader.close();
		}
	}

	/**
	 * The HP Roman-8 character set: ASCII, the C1 controls, and a table for
	 * the bytes 0xA0 to 0xFE.  The byte 0xFF is not used.
	 */
	private static final class Roman8Charset extends Charset
	{
		static final Roman8Charset INSTANCE = new Roman8Charset();

		/**
		 * The characters of the bytes 0xA0 to 0xFF.
		 */
		private static final String HIGH =
			"\u00A0\u00C0\u00C2\u00C8\u00CA\u00CB\u00CE\u00CF\u00B4\u02CB\u02C6\u00A8\u02DC\u00D9\u00DB\u20A4" +
			"\u00AF\u00DD\u00FD\u00B0\u00C7\u00E7\u00D1\u00F1\u00A1\u00BF\u00A4\u00A3\u00A5\u00A7\u0192\u00A2" +
			"\u00E2\u00EA\u00F4\u00FB\u00E1\u00E9\u00F3\u00FA\u00E0\u00E8\u00F2\u00F9\u00E4\u00EB\u00F6\u00FC" +
			"\u00C5\u00EE\u00D8\u00C6\u00E5\u00ED\u00F8\u00E6\u00C4\u00EC\u00D6\u00DC\u00C9\u00EF\u00DF\u00D4" +
			"\u00C1\u00C3\u00E3\u00D0\u00F0\u00CD\u00CC\u00D3\u00D2\u00D5\u00F5\u0160\u0161\u00DA\u0178\u00FF" +
			"\u00DE\u00FE\u00B7\u00B5\u00B6\u00BE\u2014\u00BC\u00BD\u00AA\u00BA\u00AB\u25A0\u00BB\u00B1\uFFFD";

		private final HashMap<Character, Byte> bytesOfChars = new HashMap<Character, Byte>();

		private Roman8Charset()
		{
			// The character set has no aliases.
			super("x-hp-roman8", null);
			for (int i = 0; i < HIGH.length(); i++)
			{
				// The unused 0xFF slot is skipped, so no character ever encodes to it.
				if (HIGH.charAt(i) != '\uFFFD')
				{
					// Index i stands for byte 0xA0 + i; e.g. index 0 is byte 0xA0.
					bytesOfChars.put(Character.valueOf(HIGH.charAt(i)), Byte.valueOf((byte) (0xA0 + i)));
				}
			}
		}

		public boolean contains(Charset cs)
		{
			// Only itself and ASCII count as contained; Roman-8 keeps ASCII below 0x80.
			return cs == this || cs.name().equals("US-ASCII");
		}

		char toChar(int b)
		{
			// Bytes below 0xA0 are their own code point; the mask in the caller keeps b in 0 to
			// 255.
			return (b < 0xA0) ? (char) b : HIGH.charAt(b - 0xA0);
		}

		Byte toByte(char c)
		{
			// null means the character has no byte; the encoder then reports it as unmappable.
			return (c < 0xA0) ? Byte.valueOf((byte) c) : bytesOfChars.get(Character.valueOf(c));
		}

		public CharsetDecoder newDecoder()
		{
			return new CharsetDecoder(this, 1.0f, 1.0f)
			{
				protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out)
				{
					while (in.hasRemaining())
					{
						if (!out.hasRemaining())
						{
							// Checked before reading input, so no byte is consumed without room
							// for its character.
							return CoderResult.OVERFLOW;
						}
						out.put(toChar(in.get() & 0xff));
					}
					return CoderResult.UNDERFLOW;
				}
			};
		}

		public CharsetEncoder newEncoder()
		{
			return new CharsetEncoder(this, 1.0f, 1.0f)
			{
				protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out)
				{
					while (in.hasRemaining())
					{
						if (!out.hasRemaining())
						{
							return CoderResult.OVERFLOW;
						}
						char c = in.get();
						Byte b = toByte(c);
						if (b == null)
						{
							// Steps back so the unmappable character sits at the input position,
							// where the encoder's replace action expects it.
							in.position(in.position() - 1);
							return CoderResult.unmappableForLength(1);
						}
						out.put(b.byteValue());
					}
					return CoderResult.UNDERFLOW;
				}
			};
		}
	}
}
