package macromedia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A growable store of bytes, addressed from offset 0, that holds large values
 * (LOBs, long text and image columns, cached rows).
 *
 * <p>The bytes are kept in pages of a fixed size.  The first pages are kept
 * in memory; the bytes past them go to a temporary file, which is made when
 * it is first needed.  A write may start anywhere up to the current end, so
 * the store never has holes.  Integers are stored big-endian.
 */
public class UtilPagedTempBuffer
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private static final int DEFAULT_PAGE_SIZE = 8192;
	private static final int DEFAULT_PAGES_IN_MEMORY = 16;

	private final int pageSize;
	private final int pagesInMemory;

	/**
	 * The number of bytes the memory pages hold; byte memoryLimit + n is byte
	 * n of the temporary file.
	 */
	private final long memoryLimit;

	private byte[][] pages;
	private File tempFile;
	private RandomAccessFile file;
	private long size;
	/**
	 * A scratch array shared by the int and long methods. It must be used only while holding the
	 * lock.
	 */
	private final byte[] number = new byte[8];

	/**
	 * Constructs an empty buffer that keeps 16 pages of 8192 bytes in memory.
	 */
	public UtilPagedTempBuffer()
	{
		this(DEFAULT_PAGE_SIZE, DEFAULT_PAGES_IN_MEMORY);
	}

	/**
	 * Constructs an empty buffer.
	 *
	 * @param pageSize the number of bytes of a page
	 * @param pagesInMemory the number of pages kept in memory before bytes go
	 *        to the temporary file
	 */
	public UtilPagedTempBuffer(int pageSize, int pagesInMemory)
	{
		// A page size of 0 or less falls back to 8192. A pagesInMemory of 0 is kept, and then
		// every byte goes to the file.
		this.pageSize = (pageSize > 0) ? pageSize : DEFAULT_PAGE_SIZE;
		this.pagesInMemory = (pagesInMemory >= 0) ? pagesInMemory : DEFAULT_PAGES_IN_MEMORY;
		// Multiplied as long to avoid int overflow. The defaults give 8192 * 16 = 131072.
		this.memoryLimit = (long) this.pageSize * this.pagesInMemory;
		this.pages = new byte[this.pagesInMemory][];
	}

	/**
	 * Returns the number of bytes in the buffer.
	 */
	public synchronized long getSize()
	{
		return size;
	}

	/**
	 * Returns a stream that reads the buffer from offset 0.  The stream sees
	 * the bytes the buffer holds at the time of each read.
	 */
	public InputStream getInputStream()
	{
		return new BufferInputStream();
	}

	/**
	 * Returns a stream whose writes are appended at the end of the buffer.
	 */
	public OutputStream getOutputStream()
	{
		return new BufferOutputStream();
	}

	/**
	 * Empties the buffer and gives back its memory pages and its temporary
	 * file.
	 *
	 * @exception UtilException the temporary file could not be closed
	 */
	public synchronized void truncate() throws UtilException
	{
		size = 0;
		// A fresh array gives up every memory page.
		pages = new byte[pagesInMemory][];
		if (file != null)
		{
			RandomAccessFile f = file;
			// Cleared before close, so even a failing close leaves no file attached. The finally
			// block deletes the file in every case.
			file = null;
			try
			{
				f.close();
			}
			catch (IOException e)
			{
				throw failed(e);
			}
			finally
			{
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	/**
	 * Shortens the buffer.
	 *
	 * @param len the new number of bytes, at most the current size
	 * @exception UtilException len is negative or past the end, or the
	 *            temporary file could not be shortened
	 */
	public synchronized void truncate(long len) throws UtilException
	{
		if (len < 0 || len > size)
		{
			throw new UtilException(UtilException.BAD_LENGTH);
		}
		// Memory pages keep their old bytes past len. Reads stop at size, and writes overwrite
		// those bytes before size reaches them again.
		size = len;
		if (file != null)
		{
			try
			{
				// The file holds only the bytes past memoryLimit. For example, with memoryLimit
				// 131072 and len 140000, the file becomes 8928 bytes; any len up to memoryLimit
				// empties it.
				file.setLength(Math.max(0L, len - memoryLimit));
			}
			catch (IOException e)
			{
				throw failed(e);
			}
		}
	}

	/**
	 * Copies bytes from the buffer.
	 *
	 * @param pos the offset of the first byte in the buffer
	 * @param b receives the bytes
	 * @param off the index in b of the first byte
	 * @param len the largest number of bytes to copy
	 * @return the number of bytes copied: len, or fewer at the end of the
	 *         buffer, and 0 when pos is at or past the end
	 * @exception UtilException pos or len is negative, or the temporary
	 *            file could not be read
	 */
	public synchronized int read(long pos, byte[] b, int off, int len) throws UtilException
	{
		if (pos < 0 || len < 0 || off < 0 || off + len > b.length)
		{
			throw new UtilException(UtilException.BAD_LENGTH);
		}
		if (pos >= size)
		{
			return 0;
		}

		// count is at most len, so it fits in an int.
		int count = (int) Math.min((long) len, size - pos);
		int left = count;

		// Offsets below memoryLimit are in memory, so the memory part is copied before any file
		// part.
		while (left > 0 && pos < memoryLimit)
		{
			// For example, with pageSize 8192, pos 20000 is in page 2 at index 3616.
			int page = (int) (pos / pageSize);
			int inPage = (int) (pos % pageSize);
			int n = Math.min(left, pageSize - inPage);
			// Every page below size exists, because writes never leave holes.
			System.arraycopy(pages[page], inPage, b, off, n);
			pos += n;
			off += n;
			left -= n;
		}

		if (left > 0)
		{
			try
			{
				// File offset 0 holds buffer byte memoryLimit.
				file.seek(pos - memoryLimit);
				file.readFully(b, off, left);
			}
			catch (IOException e)
			{
				throw failed(e);
			}
		}

		return count;
	}

	/**
	 * Returns the four bytes at an offset as an int.
	 *
	 * @param pos the offset of the first byte
	 * @exception UtilException the buffer ends before the four bytes
	 */
	public synchronized int readInt(long pos) throws UtilException
	{
		if (read(pos, number, 0, 4) != 4)
		{
			throw new UtilException(UtilException.BAD_LENGTH);
		}
		// Big-endian. For example, bytes 00 00 01 02 give 258.
		return ((number[0] & 0xff) << 24) | ((number[1] & 0xff) << 16)
			| ((number[2] & 0xff) << 8) | (number[3] & 0xff);
	}

	/**
	 * Returns the eight bytes at an offset as a long.
	 *
	 * @param pos the offset of the first byte
	 * @exception UtilException the buffer ends before the eight bytes
	 */
	public synchronized long readLong(long pos) throws UtilException
	{
		if (read(pos, number, 0, 8) != 8)
		{
			throw new UtilException(UtilException.BAD_LENGTH);
		}
		long value = 0;
		for (int i = 0; i < 8; i++)
		{
			// The first byte ends up in the top 8 bits.
			value = (value << 8) | (number[i] & 0xff);
		}
		return value;
	}

	/**
	 * Writes all of an array at an offset.
	 *
	 * @param pos the offset of the first byte, at most the current size
	 * @param b the bytes
	 * @return the number of bytes written
	 * @exception UtilException pos is negative or past the end, or the
	 *            temporary file could not be written
	 */
	public int write(long pos, byte[] b) throws UtilException
	{
		return write(pos, b, 0, b.length);
	}

	/**
	 * Writes bytes at an offset, replacing the bytes there and growing the
	 * buffer as needed.
	 *
	 * @param pos the offset of the first byte, at most the current size
	 * @param b the bytes
	 * @param off the index in b of the first byte
	 * @param len the number of bytes
	 * @return the number of bytes written, len
	 * @exception UtilException pos is negative or past the end, or the
	 *            temporary file could not be written
	 */
	public synchronized int write(long pos, byte[] b, int off, int len) throws UtilException
	{
		// pos must be at most size, which keeps the store free of holes and every page below size
		// allocated.
		checkWrite(pos, len);
		if (off < 0 || off + len > b.length)
		{
			throw new UtilException(UtilException.BAD_LENGTH);
		}

		int left = len;

		while (left > 0 && pos < memoryLimit)
		{
			// Each copy stops at the page end.
			int n = Math.min(left, pageSize - (int) (pos % pageSize));
			System.arraycopy(b, off, page(pos), (int) (pos % pageSize), n);
			pos += n;
			off += n;
			left -= n;
		}

		if (left > 0)
		{
			try
			{
				RandomAccessFile f = file();
				f.seek(pos - memoryLimit);
				f.write(b, off, left);
			}
			catch (IOException e)
			{
				throw failed(e);
			}
			pos += left;
		}

		// Only a write past the old end grows size; an overwrite inside the buffer keeps it.
		if (pos > size)
		{
			size = pos;
		}

		return len;
	}

	/**
	 * Writes bytes read from a data provider at an offset, replacing the
	 * bytes there and growing the buffer as needed.
	 *
	 * @param pos the offset of the first byte, at most the current size
	 * @param src the provider of the bytes
	 * @param len the number of bytes to copy
	 * @return the number of bytes written, len
	 * @exception UtilException pos is negative or past the end, the provider
	 *            failed or gave no bytes, or the temporary file could not be
	 *            written
	 */
	public synchronized int write(long pos, UtilDataProvider src, int len) throws UtilException
	{
		// Checked before any byte is taken from src.
		checkWrite(pos, len);

		byte[] chunk = null;
		int left = len;

		while (left > 0)
		{
			int n;

			if (pos < memoryLimit)
			{
				// Read straight into the page.
				int inPage = (int) (pos % pageSize);
				// The provider may return fewer bytes than asked for. The loop continues from the
				// new position.
				n = src.getArrayOfBytes(page(pos), inPage, Math.min(left, pageSize - inPage));
			}
			else
			{
				if (chunk == null)
				{
					// Allocated once and at most one page long, then reused for every file chunk.
					chunk = new byte[Math.min(left, pageSize)];
				}
				n = src.getArrayOfBytes(chunk, 0, Math.min(left, chunk.length));
				if (n > 0)
				{
					try
					{
						RandomAccessFile f = file();
						f.seek(pos - memoryLimit);
						f.write(chunk, 0, n);
					}
					catch (IOException e)
					{
						throw failed(e);
					}
				}
			}

			// A read of 0 bytes ends the copy with BAD_LENGTH instead of looping. Bytes already
			// copied stay, and size includes them.
			if (n <= 0)
			{
				throw new UtilException(UtilException.BAD_LENGTH);
			}

			pos += n;
			left -= n;
			// size is updated after every chunk, so a later failure still counts the bytes already
			// copied.
			if (pos > size)
			{
				size = pos;
			}
		}

		return len;
	}

	/**
	 * Appends an int, big-endian.
	 *
	 * @param value the value
	 * @exception UtilException the temporary file could not be written
	 */
	public synchronized void writeInt(int value) throws UtilException
	{
		number[0] = (byte) (value >>> 24);
		number[1] = (byte) (value >>> 16);
		number[2] = (byte) (value >>> 8);
		number[3] = (byte) value;
		// Writing at size appends.
		write(size, number, 0, 4);
	}

	/**
	 * Appends a long, big-endian.
	 *
	 * @param value the value
	 * @exception UtilException the temporary file could not be written
	 */
	public synchronized void writeLong(long value) throws UtilException
	{
		// Fills from the last byte backwards. For example, 0x0102030405060708 is stored as 01 02
		// ... 08.
		for (int i = 7; i >= 0; i--)
		{
			number[i] = (byte) value;
			value >>>= 8;
		}
		write(size, number, 0, 8);
	}

	private void checkWrite(long pos, int len) throws UtilException
	{
		if (pos < 0 || pos > size || len < 0)
		{
			throw new UtilException(UtilException.BAD_LENGTH);
		}
	}

	/**
	 * Returns the memory page that holds an offset below memoryLimit,
	 * making it if needed.
	 */
	private byte[] page(long pos)
	{
		// Valid only for pos below memoryLimit.
		int page = (int) (pos / pageSize);
		if (pages[page] == null)
		{
			pages[page] = new byte[pageSize];
		}
		return pages[page];
	}

	/**
	 * Returns the temporary file, making it if needed.
	 */
	private RandomAccessFile file() throws IOException
	{
		if (file == null)
		{
			// The file is made on the first write past memoryLimit. Reads never need it before
			// that, because no byte lies there until it is written.
			tempFile = UtilTempFile.createTempFile("ptb_");
			file = new RandomAccessFile(tempFile, "rw");
		}
		return file;
	}

	private static UtilException failed(IOException e)
	{
		// getMessage may return null, which String.valueOf turns into "null".
		return new UtilException(UtilException.TEMP_STORAGE_FAILED, new String[] { String.valueOf(e.getMessage()) });
	}

	/**
	 * Reads the buffer from offset 0.
	 */
	private class BufferInputStream extends InputStream
	{
		private long pos;
		private final byte[] one = new byte[1];

		public int read() throws IOException
		{
			// A negative count means the end, so this returns -1; otherwise it returns the byte as
			// 0 to 255.
			return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xff);
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			// A zero-length read returns 0, not -1, as InputStream requires.
			if (len == 0)
			{
				return 0;
			}
			int n;
			try
			{
				// Each read consults the current size, so bytes appended after the stream was made
				// are seen.
				n = UtilPagedTempBuffer.this.read(pos, b, off, len);
			}
			catch (UtilException e)
			{
				throw new IOException(e.getMessage(), e);
			}
			if (n <= 0)
			{
				return -1;
			}
			pos += n;
			return n;
		}

		public long skip(long n)
		{
			// Clamped to between 0 and the bytes left, so a negative n skips nothing.
			long k = Math.max(0L, Math.min(n, getSize() - pos));
			pos += k;
			return k;
		}

		public int available()
		{
			// Clamped to Integer.MAX_VALUE, because the buffer size is a long.
			return (int) Math.max(0L, Math.min((long) Integer.MAX_VALUE, getSize() - pos));
		}
	}

	/**
	 * Appends to the buffer.
	 */
	private class BufferOutputStream extends OutputStream
	{
		public void write(int b) throws IOException
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			try
			{
				// Holds the lock while size is read and used, so two streams appending at once
				// cannot write at the same end.
				synchronized (UtilPagedTempBuffer.this)
				{
					UtilPagedTempBuffer.this.write(size, b, off, len);
				}
			}
			catch (UtilException e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
	}
}
