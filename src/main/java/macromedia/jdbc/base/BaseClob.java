package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * The java.sql.Clob given to applications. It works on a driver CLOB
 * implementation; positions are 1-based and count characters. Data moves in pieces
 * of at most the implementation's chunk size, encoded as the implementation's
 * character encoding tells. When the implementation cannot search, position() reads
 * the data and searches it here. Every operation synchronizes on the connection and
 * fails once the connection is closed or the Clob is freed.
 */
public class BaseClob implements Clob
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The size of the pieces moved when the implementation sets no limit. */
	private static final int DEFAULT_CHUNK_SIZE = 32768;

	/** The connection the CLOB belongs to. */
	BaseConnection connection;

	/** The object upon which operations synchronize. */
	Object synchronizer;

	/** The driver implementation of the CLOB, null once freed. */
	private BaseImplClob implClob;

	/** The size, in characters, of the pieces moved. */
	private int chunkSize;

	/** Exceptions for getting error messages */
	BaseExceptions exceptions;

	/**
	 * Constructor.
	 *
	 * @param implClob the driver implementation of the CLOB
	 * @param connection the connection the CLOB belongs to
	 * @param exceptions the exception generator
	 */
	public BaseClob(
		BaseImplClob implClob,
		BaseConnection connection,
		BaseExceptions exceptions
	)
	{
		this.implClob = implClob;
		this.connection = connection;
		this.exceptions = exceptions;
		// Sharing the connection's lock keeps CLOB calls from interleaving with other work on the
		// same connection. Without a connection, the Clob locks on itself.
		if (connection != null)
			synchronizer = connection;
		else
			synchronizer = this;
		long maxChunkSize = implClob.getMaxChunkSize();
		// A maximum of 0 or less means the implementation sets no limit.
		chunkSize = (maxChunkSize > 0) ? (int) maxChunkSize : DEFAULT_CHUNK_SIZE;
	}

	/**
	 * Returns the driver implementation of this CLOB, or null once it is freed.
	 */
	public BaseImplClob getNativeImplClob()
	{
		return implClob;
	}

	/**
	 * Throws 6009 if this Clob is freed or its connection closed. The caller holds
	 * the synchronizer.
	 */
	void validateClosedState()
		throws SQLException
	{
		// The unsynchronized check is used because every caller already holds the synchronizer.
		if (implClob == null || (connection != null && connection.isClosedUnSync()))
			throw exceptions.getException(6009);
	}

	/**
	 * Returns the Java name of the implementation's encoding; 6070 for an unknown
	 * encoding.
	 */
	private String getEncodingName()
		throws SQLException
	{
		String name = BaseImplClob.getEncodingName(implClob.getCharacterEncoding());
		if (name == null)
			throw exceptions.getException(6070);
		return name;
	}

	/**
	 * Reads up to length characters from position pos; fewer when the data ends
	 * first. The caller holds the synchronizer.
	 */
	private String readString(
		long pos,
		int length
	)
		throws SQLException
	{
		String encoding = getEncodingName();
		int bytesPerChar = BaseImplClob.getBytesPerChar(implClob);
		StringBuffer result = new StringBuffer(length);
		// The buffer holds one piece in bytes: a chunk of 32768 at 2 bytes per character takes
		// 65536 bytes. A length of 0 allocates nothing and skips the loop.
		byte[] buffer = new byte[Math.min(length, chunkSize) * bytesPerChar];
		try {
			while (result.length() < length) {
				int count = Math.min(chunkSize, length - result.length());
				int bytesRead = implClob.readData(buffer, 0, pos + result.length(), count);
				// An incomplete last character is not counted: 5 bytes at 2 bytes per character
				// give 2 characters. The next read starts right after those 2 characters.
				int charsRead = (bytesRead > 0) ? bytesRead / bytesPerChar : 0;
				// Stopping on an empty read ends the loop at the end of the data instead of
				// spinning.
				if (charsRead == 0)
					break;
				result.append(new String(buffer, 0, charsRead * bytesPerChar, encoding));
			}
		} catch (UnsupportedEncodingException e) {
			throw exceptions.getException(e);
		}
		return result.toString();
	}

	/**
	 * Writes the characters of str at position pos. The caller holds the
	 * synchronizer.
	 *
	 * @return the number of characters written
	 */
	private int writeString(
		long pos,
		String str
	)
		throws SQLException
	{
		int bytesPerChar = BaseImplClob.getBytesPerChar(implClob);
		byte[] bytes;
		try {
			// The string is encoded in one go. The offsets below assume exactly bytesPerChar bytes
			// per character: with 2 bytes per character, character 32768 starts at byte 65536.
			bytes = str.getBytes(getEncodingName());
		} catch (UnsupportedEncodingException e) {
			throw exceptions.getException(e);
		}
		int total = str.length();
		int done = 0;
		while (done < total) {
			int count = Math.min(chunkSize, total - done);
			int written = implClob.writeData(pos + done, bytes, done * bytesPerChar, count);
			// A write of nothing stops early; the caller sees a count below str.length().
			if (written <= 0)
				break;
			done += written;
		}
		return done;
	}

	/**
	 * Returns the number of characters in the CLOB.
	 */
	public long length()
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			return implClob.getLength();
		}
	}

	/**
	 * Returns up to length characters starting at position pos; fewer when the CLOB
	 * ends first.
	 */
	public String getSubString(
		long pos,
		int length
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (pos < 1)
				throw exceptions.getException(6071);
			if (length < 0)
				throw exceptions.getException(6069);
			// For example, a length of 10 and a pos of 8 leave 3 characters. A pos past the end
			// leaves 0, so an empty string is returned rather than an error.
			long available = implClob.getLength() - pos + 1;
			if (available < 0)
				available = 0;
			return readString(pos, (int) Math.min(length, available));
		}
	}

	/**
	 * Returns a stream on the whole CLOB.
	 */
	public Reader getCharacterStream()
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			return new ClobReader(1, implClob.getLength());
		}
	}

	/**
	 * Returns a stream on length characters of the CLOB starting at position pos.
	 */
	public Reader getCharacterStream(
		long pos,
		long length
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			long clobLength = implClob.getLength();
			// Unlike getSubString, this form rejects a start past the end and a range running past
			// the end. pos + length equal to clobLength + 1 is a range that ends on the last
			// character.
			if (pos < 1 || pos > clobLength)
				throw exceptions.getException(6071);
			if (length < 0 || pos + length > clobLength + 1)
				throw exceptions.getException(6069);
			return new ClobReader(pos, length);
		}
	}

	/**
	 * Returns a byte stream on the whole CLOB, one byte per character; a character
	 * above 0xFF becomes '?'.
	 */
	public InputStream getAsciiStream()
		throws SQLException
	{
		// The state is checked once here. The stream then locks and checks again for each piece it
		// reads.
		final Reader reader = getCharacterStream();
		return new InputStream() {
			public int read()
				throws IOException
			{
				int c = reader.read();
				if (c == -1)
					return -1;
				return (c > 0xff) ? '?' : c;
			}

			public int read(byte[] b, int off, int len)
				throws IOException
			{
				if (off < 0 || len < 0 || b.length - off < len)
					throw new IOException(exceptions.getException(6065).getMessage());
				if (len == 0)
					return 0;
				char[] chars = new char[len];
				// At the end of the data, count is -1; the loop does not run and -1 is passed on.
				int count = reader.read(chars, 0, len);
				for (int i = 0; i < count; i++)
					b[off + i] = (byte) ((chars[i] > 0xff) ? '?' : chars[i]);
				return count;
			}

			public void close()
				throws IOException
			{
				reader.close();
			}
		};
	}

	/**
	 * Returns the position of the first occurrence of searchstr at or after start,
	 * or -1 when there is none.
	 */
	public long position(
		String searchstr,
		long start
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (searchstr == null)
				throw exceptions.getException(6069);
			if (start < 1)
				throw exceptions.getException(6071);
			// The implementation's own search is preferred; the loop below reads the data into
			// memory piece by piece.
			if (implClob.supportsSearch())
				return implClob.find(searchstr, start);

			// Search piece by piece; the last characters of a piece are kept in front of
			// the next one, so a match across two pieces is found.
			long length = implClob.getLength();
			long piecePosition = start;
			String carried = "";
			while (piecePosition <= length) {
				// For example, a length of 100, a piecePosition of 90 and a chunk of 32768 read 11
				// characters.
				int count = (int) Math.min(chunkSize, length - piecePosition + 1);
				String piece = readString(piecePosition, count);
				if (piece.length() == 0)
					break;
				String text = carried + piece;
				int index = text.indexOf(searchstr);
				if (index >= 0)
					return piecePosition - carried.length() + index;
				// Keeping one character fewer than searchstr is enough for any match that spans
				// two pieces; a full-length match would already have been found. An empty
				// searchstr matches at index 0 first, so keep is never negative.
				int keep = Math.min(searchstr.length() - 1, text.length());
				carried = text.substring(text.length() - keep);
				piecePosition += piece.length();
			}
			return -1;
		}
	}

	/**
	 * Returns the position of the first occurrence of the text of searchstr at or
	 * after start, or -1 when there is none.
	 */
	public long position(
		Clob searchstr,
		long start
	)
		throws SQLException
	{
		if (searchstr == null)
			throw exceptions.getException(6069);
		// The whole search Clob is read into memory, and its length must fit in an int.
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	/**
	 * Writes str at position pos.
	 *
	 * @return the number of characters written
	 */
	public int setString(
		long pos,
		String str
	)
		throws SQLException
	{
		if (str == null)
			throw exceptions.getException(6069);
		// Delegating keeps the position and range checks in one place.
		return setString(pos, str, 0, str.length());
	}

	/**
	 * Writes len characters of str, from offset on, at position pos.
	 *
	 * @return the number of characters written
	 */
	public int setString(
		long pos,
		String str,
		int offset,
		int len
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (pos < 1)
				throw exceptions.getException(6071);
			if (str == null || offset < 0 || len < 0 || offset + len > str.length())
				throw exceptions.getException(6069);
			return writeString(pos, str.substring(offset, offset + len));
		}
	}

	/**
	 * Returns a byte stream that writes to the CLOB from position pos on, one
	 * character per byte (ISO-8859-1).
	 */
	public OutputStream setAsciiStream(
		long pos
	)
		throws SQLException
	{
		final Writer writer = setCharacterStream(pos);
		return new OutputStream() {
			public void write(int b)
				throws IOException
			{
				// Only the low 8 bits are used, as an ISO-8859-1 character.
				writer.write((char) (b & 0xff));
			}

			public void write(byte[] b, int off, int len)
				throws IOException
			{
				if (off < 0 || len < 0 || b.length - off < len)
					throw new IOException(exceptions.getException(6065).getMessage());
				char[] chars = new char[len];
				for (int i = 0; i < len; i++)
					chars[i] = (char) (b[off + i] & 0xff);
				writer.write(chars, 0, len);
			}

			public void flush()
				throws IOException
			{
				writer.flush();
			}

			public void close()
				throws IOException
			{
				writer.close();
			}
		};
	}

	/**
	 * Returns a stream that writes to the CLOB from position pos on. Characters
	 * reach the CLOB when the stream's buffer fills, and on flush and close.
	 */
	public Writer setCharacterStream(
		long pos
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (pos < 1)
				throw exceptions.getException(6071);
			// The writer checks the Clob's state only when it flushes, through setString.
			return new ClobWriter(pos);
		}
	}

	/**
	 * Cuts the CLOB to len characters.
	 */
	public void truncate(
		long len
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (len < 0)
				throw exceptions.getException(6069);
			implClob.truncate(len);
		}
	}

	/**
	 * Releases this Clob; later calls other than free fail with 6009. The driver
	 * implementation is left open, since the result set that made this Clob may
	 * hand it out again.
	 */
	public void free()
		throws SQLException
	{
		synchronized (synchronizer) {
			// Only this wrapper is cut off. Streams already handed out fail on their next server
			// access.
			implClob = null;
		}
	}

	/**
	 * Turns a SQLException into an IOException for the stream methods.
	 */
	private static IOException toIOException(SQLException e)
	{
		// The SQLException is kept as the cause.
		return new IOException(e.getMessage(), e);
	}

	/**
	 * Reads a range of the CLOB piece by piece.
	 */
	private class ClobReader extends Reader
	{
		/** The next position to read. */
		private long position;

		/** The position after the last character of the range. */
		private long end;

		private boolean closed = false;

		ClobReader(long pos, long length)
		{
			position = pos;
			end = pos + length;
		}

		public int read(char[] cbuf, int off, int len)
			throws IOException
		{
			if (closed)
				throw new IOException(exceptions.getException(6009).getMessage());
			if (off < 0 || len < 0 || cbuf.length - off < len)
				throw new IOException(exceptions.getException(6065).getMessage());
			if (len == 0)
				return 0;
			if (position >= end)
				return -1;
			// One call reads at most one chunk and never past the end of the range, so callers
			// must loop.
			int count = (int) Math.min(Math.min(len, end - position), chunkSize);
			String piece;
			try {
				// The lock is held per piece, not for the life of the stream. Other work on the
				// connection may run between reads, and each read checks the state again.
				synchronized (synchronizer) {
					validateClosedState();
					piece = readString(position, count);
				}
			} catch (SQLException e) {
				throw toIOException(e);
			}
			// The data ended before the range did, for example after a truncate.
			if (piece.length() == 0)
				return -1;
			piece.getChars(0, piece.length(), cbuf, off);
			position += piece.length();
			return piece.length();
		}

		public long skip(long n)
			throws IOException
		{
			if (n <= 0)
				return 0;
			// Skipping only moves the position; it never goes past the end of the range and never
			// reaches the server.
			long skipped = Math.min(n, end - position);
			if (skipped < 0)
				skipped = 0;
			position += skipped;
			return skipped;
		}

		public void close()
		{
			// Nothing is released; later reads fail with 6009, and closing again is harmless.
			closed = true;
		}
	}

	/**
	 * Collects characters and writes them to the CLOB when its buffer fills, and on
	 * flush and close.
	 */
	private class ClobWriter extends Writer
	{
		/** The position the buffered characters go to. */
		private long position;

		private StringBuffer buffer = new StringBuffer();

		private boolean closed = false;

		ClobWriter(long pos)
		{
			position = pos;
		}

		public void write(char[] cbuf, int off, int len)
			throws IOException
		{
			if (closed)
				throw new IOException(exceptions.getException(6009).getMessage());
			if (off < 0 || len < 0 || cbuf.length - off < len)
				throw new IOException(exceptions.getException(6065).getMessage());
			buffer.append(cbuf, off, len);
			// A single large write can leave the buffer well above chunkSize; writeString splits
			// it into pieces.
			if (buffer.length() >= chunkSize)
				flush();
		}

		public void flush()
			throws IOException
		{
			if (buffer.length() == 0)
				return;
			try {
				String text = buffer.toString();
				// setString takes the lock and checks the state. On a short write or a failure,
				// the position and buffer are left unchanged, so the characters are still pending.
				int written = setString(position, text);
				if (written != text.length())
					throw new IOException(exceptions.getException(6079).getMessage());
				position += written;
				buffer.setLength(0);
			} catch (SQLException e) {
				throw toIOException(e);
			}
		}

		public void close()
			throws IOException
		{
			// If the flush fails, closed stays false, so a later close tries again.
			if (!closed) {
				flush();
				closed = true;
			}
		}
	}
}
