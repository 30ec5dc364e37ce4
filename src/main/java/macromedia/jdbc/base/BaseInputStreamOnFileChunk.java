package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * An input stream on a chunk of a file.
 * This implements BaseLongData to detect streams passed in our API.
 */
class BaseInputStreamOnFileChunk extends InputStream implements BaseLongData
{
	private static String footprint = "$Revision:   3.1.1.0  $";

	/** The file stream to work on. */
	RandomAccessFile file;

	/** The length of this stream. */
	long length;

	/** The current position in this stream. */
	long position;

	/** The offset of stream in file */
	long offset;

	/** protected constructor */
	protected BaseInputStreamOnFileChunk(
		RandomAccessFile file,
		long offset,
		long length
	)
	{
		super();
		this.file = file;
		this.offset = offset;
		this.length = length;
		position = 0;
	}

	/**
	 * Returns the number of bytes remaining in this stream.
	 */
	public int available()
		throws IOException
	{
		// The count is cast to int, so it is only exact while the remaining length fits in an int.
		return (int) (length - position);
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
	public synchronized void mark(
		int readLimit
	)
	{
	}

	/**
	 * Tests if this input stream supports the mark and reset methods.<p>
	 */
	public boolean markSupported()
	{
		return false;
	}

	/**
	 * Reads the next byte of data from this input stream.<p>
	 */
	public int read()
		throws IOException
	{
		// The file is positioned only on the first read. Later reads continue from the file's
		// current pointer, so nothing else may move that pointer between reads of this stream.
		if (position == 0)
			file.seek(offset);
		int retval;
		if (position == length)
			retval = -1;
		else {
			// The mask keeps byte 0xFF as 255, so it can never be mistaken for the -1
			// end-of-stream value.
			retval = 0xff & file.readByte();
			position++;
		}
		return retval;
	}

	/**
	 * Reads some number of bytes from the input stream and stores them
	 * into the buffer array b.<p>
	 */
	public int read(byte [] buffer)
		throws IOException
	{
		int i = 0;
		int b = 0;

		// The loop stops at the first -1, and -1 is returned only when no byte was read. For
		// example, with 3 bytes left and a 10-byte buffer, this returns 3.
		for (int j = 0; j < buffer.length && b > -1; j++) {
			b=read();
			if (b!=-1) {
				buffer[j] = (byte) b;
				i++;
			}
		}

		return (i==0)?-1:i;
	}

	/**
	 * Reads up to len bytes of data from the input stream into an array
	 * of bytes.<p>
	 */
	public int read(
		byte [] buffer,
		int off,
		int len
	)
		throws IOException
	{
		int i = 0;
		int b = 0;

		for (int j = 0; j < len && b > -1; j++) {
			b=read();
			if (b!=-1) {
				buffer[off+j] = (byte) b;
				i++;
			}
		}

		return (i==0)?-1:i;
	}

	/**
	 * Reset is not supported.
	 */
	public synchronized void reset()
		throws IOException
	{
	}

	/**
	 * Skips over and discards n bytes of data from this input stream.<p>
	 */
	public long skip(
		long n
	)
		throws IOException
	{
		long remaining = length-position;
		if (n > remaining)
			n = remaining;
		// A zero or negative n skips nothing and is returned unchanged.
		if (n > 0) {
			// Position the file on the chunk before the first skip
			if (position == 0)
				file.seek(offset);
			// The cast is safe because n has already been clamped to the remaining length.
			file.skipBytes((int)n);
			position += n;
		}
		return n;
	}
}
