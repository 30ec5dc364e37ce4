package macromedia.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;

/**
 * A character stream on a chunk of a file, the Reader twin of
 * BaseInputStreamOnFileChunk. The chunk holds characters written with
 * RandomAccessFile.writeChar, two bytes each, high byte first.
 * This implements BaseLongData to detect streams passed in our API.
 */
class BaseCharStreamOnFileChunk extends Reader implements BaseLongData
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The file to work on. */
	RandomAccessFile file;

	/** The length of this stream in characters. */
	long length;

	/** The current position in this stream, in characters. */
	long position;

	/** The offset of stream in file, in bytes */
	long offset;

	/**
	 * Constructor.
	 *
	 * @param file the file holding the characters
	 * @param offset the byte offset of the first character in the file
	 * @param lengthInBytes the length of the chunk in bytes, two per character
	 */
	protected BaseCharStreamOnFileChunk(
		RandomAccessFile file,
		long offset,
		long lengthInBytes
	)
	{
		super();
		this.file = file;
		this.offset = offset;
		// Integer division drops a trailing odd byte. For example, 9 bytes give 4 characters.
		this.length = lengthInBytes / 2;
		position = 0;
	}

	/**
	 * Does nothing; the underlying file stays open.
	 */
	public void close()
		throws IOException
	{
	}

	/**
	 * Marking is not supported.
	 */
	public boolean markSupported()
	{
		return false;
	}

	/**
	 * Reads up to len characters into a portion of an array.
	 *
	 * @return the number of characters read, or -1 at the end of the chunk.
	 */
	public int read(
		char [] buffer,
		int off,
		int len
	)
		throws IOException
	{
		// A zero-length request returns 0 even at the end of the chunk, as the Reader contract
		// asks.
		if (len == 0)
			return 0;
		long remaining = length - position;
		if (remaining <= 0)
			return -1;
		if (len > remaining)
			len = (int) remaining;
		// The file is positioned on every call, so other users of the file may move its
		// pointer between reads of this stream.
		byte[] bytes = new byte[len * 2];
		// Each character takes two bytes. With offset 100 and position 3, the seek lands on byte
		// 106.
		file.seek(offset + position * 2);
		file.readFully(bytes);
		for (int i = 0; i < len; i++)
			buffer[off + i] = (char) (((bytes[2 * i] & 0xff) << 8) | (bytes[2 * i + 1] & 0xff));
		position += len;
		return len;
	}

	/**
	 * Tells whether characters remain in the chunk.
	 */
	public boolean ready()
		throws IOException
	{
		return position < length;
	}

	/**
	 * Skips over and discards n characters of this stream.
	 *
	 * @return the number of characters skipped.
	 */
	public long skip(
		long n
	)
		throws IOException
	{
		long remaining = length - position;
		if (n > remaining)
			n = remaining;
		// A zero or negative n skips nothing and returns 0. The position never moves backward.
		if (n > 0)
			position += n;
		else
			n = 0;
		return n;
	}
}
