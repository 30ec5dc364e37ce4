package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The java.sql.Blob given to applications. It works on a driver BLOB
 * implementation; positions are 1-based. Reads and writes go through a
 * BaseImplBlobChunked when the implementation limits the size of one transfer,
 * and searches through a BaseImplBlobSearchable when the implementation cannot
 * search. Every operation synchronizes on the connection and fails once the
 * connection is closed or the Blob is freed.
 */
public class BaseBlob implements Blob
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The size of the pieces the streams move when the implementation sets no limit. */
	private static final int DEFAULT_CHUNK_SIZE = 32768;

	/** The connection the BLOB belongs to. */
	BaseConnection connection;

	/** The object upon which operations synchronize. */
	Object synchronizer;

	/** The driver implementation of the BLOB, null once freed. */
	private BaseImplBlob implBlob;

	/** The implementation reads and writes go through, null once freed. */
	private BaseImplBlob transferImplBlob;

	/** The size of the pieces the streams move. */
	private int chunkSize;

	/** Exceptions for getting error messages */
	BaseExceptions exceptions;

	/**
	 * Constructor.
	 *
	 * @param implBlob the driver implementation of the BLOB
	 * @param connection the connection the BLOB belongs to
	 * @param exceptions the exception generator
	 */
	public BaseBlob(
		BaseImplBlob implBlob,
		BaseConnection connection,
		BaseExceptions exceptions
	)
	{
		this.implBlob = implBlob;
		this.connection = connection;
		this.exceptions = exceptions;
		// Locking on the connection keeps BLOB work from interleaving with other work on it. A
		// Blob without a connection locks on itself.
		if (connection != null)
			synchronizer = connection;
		else
			synchronizer = this;
		long maxChunkSize = implBlob.getMaxChunkSize();
		if (maxChunkSize > 0) {
			// With a cap, reads and writes pass through the chunked wrapper, and the streams move
			// pieces of exactly the cap.
			transferImplBlob = new BaseImplBlobChunked((int) maxChunkSize, implBlob, exceptions);
			chunkSize = (int) maxChunkSize;
		} else {
			transferImplBlob = implBlob;
			// A cap of zero or less means none.
			chunkSize = DEFAULT_CHUNK_SIZE;
		}
	}

	/**
	 * Returns the driver implementation of this BLOB, or null once it is freed.
	 */
	public BaseImplBlob getNativeImplBlob()
	{
		return implBlob;
	}

	/**
	 * Throws 6009 if this Blob is freed or its connection closed. The caller holds
	 * the synchronizer.
	 */
	void validateClosedState()
		throws SQLException
	{
		// A freed Blob has a null implBlob. The unsynchronized closed check is used because the
		// caller already holds the lock.
		if (implBlob == null || (connection != null && connection.isClosedUnSync()))
			throw exceptions.getException(6009);
	}

	/**
	 * Returns error 6069, invalid argument.
	 */
	private SQLException invalidArgument()
	{
		return exceptions.getException(6069);
	}

	/**
	 * Reads up to length bytes from position pos into buffer at offset; fewer when
	 * the data ends first. The caller holds the synchronizer.
	 *
	 * @return the number of bytes read
	 */
	private int readBytes(
		long pos,
		byte[] buffer,
		int offset,
		int length
	)
		throws SQLException
	{
		int done = 0;
		while (done < length) {
			// readData may return fewer bytes than asked for. The loop continues from the advanced
			// offset and position until length is met or a read returns zero or less, which marks
			// the end of the data.
			int count = transferImplBlob.readData(buffer, offset + done, pos + done, length - done);
			if (count <= 0)
				break;
			done += count;
		}
		return done;
	}

	/**
	 * Returns the number of bytes in the BLOB.
	 */
	public long length()
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			return implBlob.getLength();
		}
	}

	/**
	 * Returns up to length bytes starting at position pos; fewer when the BLOB ends
	 * first.
	 */
	public byte[] getBytes(
		long pos,
		int length
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (pos < 1 || length < 0)
				throw invalidArgument();
			// This counts the bytes from pos through the last byte, so a 10-byte BLOB read at pos
			// 4 has 7. A pos past the end gives a negative count, clamped to 0, so an empty array
			// comes back.
			long available = implBlob.getLength() - pos + 1;
			if (available < 0)
				available = 0;
			int count = (int) Math.min(length, available);
			byte[] bytes = new byte[count];
			int read = readBytes(pos, bytes, 0, count);
			// The array is trimmed when the data ends before the reported length.
			if (read < count) {
				byte[] shorter = new byte[read];
				System.arraycopy(bytes, 0, shorter, 0, read);
				bytes = shorter;
			}
			return bytes;
		}
	}

	/**
	 * Returns a stream on the whole BLOB.
	 */
	public InputStream getBinaryStream()
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			return new BlobInputStream(1, implBlob.getLength());
		}
	}

	/**
	 * Returns a stream on length bytes of the BLOB starting at position pos.
	 */
	public InputStream getBinaryStream(
		long pos,
		long length
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			long blobLength = implBlob.getLength();
			// The range must lie inside the BLOB. With a 10-byte BLOB, pos 4 and length 7 end at
			// byte 10 and pass, while length 8 fails. Because pos must not exceed the length, an
			// empty BLOB always fails here.
			if (pos < 1 || pos > blobLength || length < 0 || pos + length > blobLength + 1)
				throw invalidArgument();
			return new BlobInputStream(pos, length);
		}
	}

	/**
	 * Returns the position of the first occurrence of pattern at or after start, or
	 * -1 when there is none.
	 */
	public long position(
		byte[] pattern,
		long start
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (pattern == null || start < 1)
				throw invalidArgument();
			if (implBlob.supportsSearch())
				return implBlob.find(pattern, start);
			// On the fallback path, an empty pattern or a start past the end gives -1 without
			// reading any data.
			if (pattern.length == 0 || start > implBlob.getLength())
				return -1;
			// The searchable cache is made for this search only, so it never holds data
			// that a later write has changed.
			return new BaseImplBlobSearchable(transferImplBlob, exceptions).find(pattern, start);
		}
	}

	/**
	 * Returns the position of the first occurrence of the bytes of pattern at or
	 * after start, or -1 when there is none.
	 */
	public long position(
		Blob pattern,
		long start
	)
		throws SQLException
	{
		if (pattern == null)
			throw invalidArgument();
		// The whole pattern Blob is read into memory before the search.
		return position(pattern.getBytes(1, (int) pattern.length()), start);
	}

	/**
	 * Writes bytes at position pos.
	 *
	 * @return the number of bytes written
	 */
	public int setBytes(
		long pos,
		byte[] bytes
	)
		throws SQLException
	{
		if (bytes == null)
			throw invalidArgument();
		return setBytes(pos, bytes, 0, bytes.length);
	}

	/**
	 * Writes len bytes of bytes, from offset on, at position pos.
	 *
	 * @return the number of bytes written
	 */
	public int setBytes(
		long pos,
		byte[] bytes,
		int offset,
		int len
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (bytes == null || pos < 1 || offset < 0 || len < 0 || offset + len > bytes.length)
				throw invalidArgument();
			// A zero-length write returns 0 without reaching the implementation, even at a
			// position past the end.
			if (len == 0)
				return 0;
			// Writing through transferImplBlob splits writes larger than the cap.
			return transferImplBlob.writeData(pos, bytes, offset, len);
		}
	}

	/**
	 * Returns a stream that writes to the BLOB from position pos on. Bytes reach the
	 * BLOB when the stream's buffer fills, and on flush and close.
	 */
	public OutputStream setBinaryStream(
		long pos
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (pos < 1)
				throw invalidArgument();
			return new BlobOutputStream(pos);
		}
	}

	/**
	 * Cuts the BLOB to len bytes.
	 */
	public void truncate(
		long len
	)
		throws SQLException
	{
		synchronized (synchronizer) {
			validateClosedState();
			if (len < 0)
				throw invalidArgument();
			// Truncation goes to the implementation directly, not through the chunked wrapper.
			implBlob.truncate(len);
		}
	}

	/**
	 * Releases this Blob; later calls other than free fail with 6009. The driver
	 * implementation is left open, since the result set that made this Blob may
	 * hand it out again.
	 */
	public void free()
		throws SQLException
	{
		synchronized (synchronizer) {
			// Only the references are dropped. There is no state check, so freeing twice does no
			// harm.
			implBlob = null;
			transferImplBlob = null;
		}
	}

	/**
	 * Turns a SQLException into an IOException for the stream methods.
	 */
	private static IOException toIOException(SQLException e)
	{
		return new IOException(e.getMessage(), e);
	}

	/**
	 * Reads a range of the BLOB piece by piece.
	 */
	private class BlobInputStream extends InputStream
	{
		/** The next position to read. */
		private long position;

		/** The position after the last byte of the range. */
		private long end;

		private boolean closed = false;

		BlobInputStream(long pos, long length)
		{
			position = pos;
			// end is exclusive: pos 4 with length 7 gives end 11.
			end = pos + length;
		}

		public int read()
			throws IOException
		{
			byte[] one = new byte[1];
			int count = read(one, 0, 1);
			return (count <= 0) ? -1 : (one[0] & 0xff);
		}

		public int read(byte[] b, int off, int len)
			throws IOException
		{
			if (closed)
				throw new IOException(exceptions.getException(6009).getMessage());
			if (b.length - off < len || off < 0 || len < 0)
				throw new IOException(exceptions.getException(6065).getMessage());
			if (len == 0)
				return 0;
			if (position >= end)
				return -1;
			// Each call reads at most one chunk and never passes end. The lock is held per call,
			// so other work on the connection can run between reads.
			int count = (int) Math.min(Math.min(len, end - position), chunkSize);
			int read;
			try {
				synchronized (synchronizer) {
					validateClosedState();
					read = readBytes(position, b, off, count);
				}
			} catch (SQLException e) {
				throw toIOException(e);
			}
			// The data ended before the range did.
			if (read <= 0)
				return -1;
			position += read;
			return read;
		}

		public long skip(long n)
			throws IOException
		{
			// skip reads nothing and does not check closed. It is clamped so that position never
			// passes end.
			if (n <= 0)
				return 0;
			long skipped = Math.min(n, end - position);
			if (skipped < 0)
				skipped = 0;
			position += skipped;
			return skipped;
		}

		public void close()
		{
			// Closing only marks the stream; the Blob stays usable.
			closed = true;
		}
	}

	/**
	 * Collects bytes and writes them to the BLOB when its buffer fills, and on flush
	 * and close.
	 */
	private class BlobOutputStream extends OutputStream
	{
		/** The position the buffered bytes go to. */
		private long position;

		/**
		 * The buffer is one chunk long, so each flush writes at most one chunk.
		 */
		private byte[] buffer = new byte[chunkSize];

		private int count = 0;

		private boolean closed = false;

		BlobOutputStream(long pos)
		{
			position = pos;
		}

		public void write(int b)
			throws IOException
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len)
			throws IOException
		{
			if (closed)
				throw new IOException(exceptions.getException(6009).getMessage());
			if (off < 0 || len < 0 || b.length - off < len)
				throw new IOException(exceptions.getException(6065).getMessage());
			while (len > 0) {
				int n = Math.min(len, buffer.length - count);
				System.arraycopy(b, off, buffer, count, n);
				count += n;
				off += n;
				len -= n;
				// A full buffer is written at once, so the stream never holds more than one chunk.
				if (count == buffer.length)
					flush();
			}
		}

		public void flush()
			throws IOException
		{
			if (count == 0)
				return;
			try {
				int written = setBytes(position, buffer, 0, count);
				// On a failed or short write, count and position stay as they were, and the
				// buffered bytes are kept.
				if (written != count)
					throw new IOException(exceptions.getException(6079).getMessage());
				position += written;
				count = 0;
			} catch (SQLException e) {
				throw toIOException(e);
			}
		}

		public void close()
			throws IOException
		{
			// If flush throws, closed stays false, so close can be called again. A second
			// successful close does nothing.
			if (!closed) {
				flush();
				closed = true;
			}
		}
	}
}
