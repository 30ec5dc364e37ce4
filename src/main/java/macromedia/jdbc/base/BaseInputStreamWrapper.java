package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream wrapper.  This class needs to be thread-safe since a
 * caller may close a statement or connection while another thread is
 * actively using a stream.
 *
 * Methods of the streaming classes throw an IOException when in a closed
 * state, so the wrapper synchronizes on the connection (or on itself when
 * there is no connection) while it checks the closed state and uses the
 * wrapped input stream.
 */
public class BaseInputStreamWrapper extends InputStream implements BaseLongData
{
	private static String footprint = "$Revision:   3.5.1.0  $";

	/** The Connection associated with the streams for this column. */
	BaseConnection connection;

	/** 
	 * The object upon which this stream is synchronized.
	 */
	Object synchronizer;

	/** The InputStream. */
	InputStream is;

	/** The position at the last mark. */
	long markPosition;

	/** Tracks the closed state of this stream. */
	boolean closed = false;

	/** The number of total bytes in this stream, or -1 if unknown. */
	long numTotalBytesInStream;

	/** The number of bytes returned */
	long numBytesReturned = 0;

	/** The maximum number of bytes to return */
	long maxBytesToReturn = Long.MAX_VALUE;

	/** Flag if this stream a Output stream */
	boolean isOutputStream = true;

	/** Exceptions for getting error messages */
	BaseExceptions exceptions;

	/** public constructor */
	public BaseInputStreamWrapper(
		InputStream is,
		long	numTotalBytesInStream,
		BaseConnection connection,
		BaseExceptions exceptions
	)
	{
		super();
		this.is = is;
		this.exceptions = exceptions;
		this.numTotalBytesInStream = numTotalBytesInStream;
		this.connection = connection;
		this.markPosition = 0;
		// Synchronize on the connection if one is supplied.
		if (connection != null) {
			// Every wrapper on the same connection shares this lock, so their operations run one
			// at a time.
			this.synchronizer = connection;
		} else {
			// Don't have a connection object so lock against this stream.
			this.synchronizer = this;
		}
	}

	/** Marks this stream as an input stream. */
	void setIsInputStream()
	{
		// After this call, available, read, reset and skip no longer check the closed state.
		// Streams default to being checked.
		isOutputStream = false;
	}

	/** Throws an IOException if this stream or its connection is closed.
	The caller needs to sync() on the stream including the validation call */
	void validateClosedState()
		throws IOException
	{
		// Callers hold the synchronizer, so the closed flags cannot change between this check and
		// the use of the wrapped stream.
		if (closed || (connection != null && connection.isClosed()))
		{
			throw new IOException(exceptions.getException(6009).getMessage());
		}
	}

	/**
	 * Returns the number of bytes that can be read (or skipped over) from
	 * this input stream without blocking by the next caller of a method for
	 * this input stream.
	 *
	 * @return     the number of bytes that can be read from this input stream
	 *             without blocking.
	 * @exception  IOException  if an I/O error occurs, or if the connection
	 *             or stream is closed.
	 */
	public int available()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			return is.available();
		}
	}

	/**
	 * Closes this input stream and releases any system resources
	 * associated with this stream.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void close()
		throws IOException
	{
		// Close intentionally bypasses validateClosedState() so that it
		// succeeds whenever a connection gets closed.
		synchronized(synchronizer)
		{
			if (!closed)
			{
				is.close();
				// If the wrapped close() throws an exception, this stream is
				// not flagged as closed.
				closed = true;
			}
			// else ignore duplicate call.
		} // sync()
	}

	/**
	 * Marks the current position in this input stream. A subsequent
	 * call to the reset method repositions this stream at the last marked
	 * position so that subsequent reads re-read the same bytes.
	 * Does nothing if this stream is closed.
	 *
	 * @param      readLimit   the maximum limit of bytes that
	 *                         can be read before the mark
	 *                         position becomes invalid.
	 * @see        java.io.InputStream#reset() 
	 */
	public synchronized void mark(
		int readLimit
	)
	{
		// The synchronized modifier locks this wrapper first and then the synchronizer. Code that
		// takes the two locks in the opposite order can deadlock against this.
		synchronized(synchronizer)
		{
			if (!closed)
			{
				is.mark(readLimit);
				// Remember the byte count for a subsequent reset() call.
				markPosition = numBytesReturned;
			}
		}
	}

	/**
	 * Tests if this input stream supports the mark and reset
	 * methods.
	 *
	 * @return     true if the stream is open and the wrapped stream supports
	 *             the mark and reset methods; false otherwise.
	 * @see        java.io.InputStream#mark(int)
	 * @see        java.io.InputStream#reset() 
	 */
	public boolean markSupported()
	{
		synchronized(synchronizer)
		{
			if (!closed)
				return is.markSupported();
			else
				return false;
		}
	}

	/**
	 * Reads the next byte of data from this input stream. The value
	 * byte is returned as an <code>int</code> in the range
	 * <code>0</code> to <code>255</code>. If no byte is available
	 * because the end of the stream has been reached, the value
	 * <code>-1</code> is returned.
	 *
	 * @return     the next byte of data, or <code>-1</code> if the end of the
	 *             stream is reached.
	 * @exception  IOException  if an I/O error occurs, if the connection or
	 *             stream is closed, or if the number of bytes read does not
	 *             match the total length of the stream.
	 */
	public int read()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			// With the default Long.MAX_VALUE cap, this limit is never reached.
			if (numBytesReturned == maxBytesToReturn)
				return -1;
			int nextByte = is.read();
			if (numTotalBytesInStream != -1) { // total # of bytes in stream is known
				boolean throwException = false;
				if (nextByte != -1) {
					// For example, with a known total of 10, an 11th byte throws. An end of stream
					// after only 8 bytes also throws.
					numBytesReturned++;
					// more bytes returned than the stream holds
					if (numBytesReturned > numTotalBytesInStream)
					{
						throwException = true;
					}
				} else // EOF reached before all bytes were returned
					if (numBytesReturned != numTotalBytesInStream)
					{
						throwException = true;
					}
				if (throwException)
					throw new IOException(exceptions.baseMessages.getMessage(6031, null, false));
			} // else total byte length unknown.
			else
				if (nextByte > -1)
				{
					numBytesReturned++;
				}
			return (nextByte);
		}
	}

	/**
	 * Reads some number of bytes from the input stream and stores
	 * them into the buffer array <code>b</code>. This has the same
	 * effect as the call <pre><code>read(b, 0, b.length)</code></pre>
	 *
	 * @param      b   the buffer into which the data is read.
	 * @return     the total number of bytes read into the buffer, or
	 *             <code>-1</code> is there is no more data because the end of
	 *             the stream has been reached.
	 * @exception  IOException  if an I/O error occurs.
	 * @see        macromedia.jdbc.base.BaseInputStreamWrapper#read(byte[], int, int)
	 */
	public int read( byte[] b )
		throws IOException
	{
		synchronized(synchronizer)
		{
			// The synchronizer lock is re-entrant, so the delegated call can take it again.
			return read(b, 0, b.length);
		}
	}


	/**
	 * Reads up to <code>len</code> bytes of data from the input stream into
	 * an array of bytes.  An attempt is made to read as many as
	 * <code>len</code> bytes, but a smaller number may be read.
	 * The number of bytes actually read is returned as an integer.
	 *
	 * @param      b     the buffer into which the data is read.
	 * @param      off   the start offset of the data.
	 * @param      len   the maximum number of bytes read.
	 * @return     the total number of bytes read into the buffer, or
	 *             <code>-1</code> if there is no more data because the end of
	 *             the stream has been reached.
	 * @exception  IOException if an I/O error occurs, if the connection or
	 *             stream is closed, if <code>len</code> is greater than
	 *             <code>b.length - off</code>, or if the number of bytes read
	 *             does not match the total length of the stream.
	 * @see        macromedia.jdbc.base.BaseInputStreamWrapper#read()
	 */
	public int read(
		byte[] b,
		int off,
		int len
	)
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			if (numBytesReturned >= maxBytesToReturn)
				return -1;
			// An example of a rejected call: an 8-byte buffer with off 2 and len 7.
			if (b.length - off < len)
				throw new IOException(exceptions.getException(6065).getMessage());
			if (numBytesReturned + len > maxBytesToReturn)
				len = new Long(maxBytesToReturn - numBytesReturned).intValue();
			int numBytesRead = is.read(b, off, len);
			if (numTotalBytesInStream != -1) { // total # of bytes in stream is known
				boolean throwException = false;
				if (numBytesRead != -1) {
					numBytesReturned = numBytesReturned + numBytesRead;
					// more bytes returned than the stream holds
					if (numBytesReturned > numTotalBytesInStream)
					{
						throwException = true;
					}
				}
				else // EOF reached before all bytes were returned
					if (numBytesReturned != numTotalBytesInStream)
					{
						throwException = true;
					}
				if (throwException)
					throw new IOException(exceptions.baseMessages.getMessage(6031, null, false));
			} // else total byte length unknown.
			else
				if (numBytesRead > -1)
				{
					numBytesReturned = numBytesReturned + numBytesRead;
				}
			return (numBytesRead);
		}
	}

	/**
	 * Repositions this stream to the position at the time the
	 * mark method was last called on this input stream.
	 *
	 * @exception  IOException  if the wrapped stream cannot be reset, or if
	 *             the connection or stream is closed.
	 * @see        java.io.InputStream#mark(int)
	 */
	public synchronized void reset()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			// If the wrapped reset throws, the byte count keeps its current value.
			is.reset();
			// Restore the byte count of the last marked position.
			numBytesReturned = markPosition;
		}
	}

	/**
	 * Skips over and discards <code>n</code> bytes of data from this 
	 * input stream. The actual number of bytes skipped is returned.
	 *
	 * @param      n   the number of bytes to be skipped. 
	 * @return     the actual number of bytes skipped.
	 * @exception  IOException  if an I/O error occurs, or if the connection
	 *             or stream is closed.
	 */
	public long skip(
		long n
	)
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			long skipped = is.skip(n);
			// Skipped bytes count as returned. Skipping past a known total is not checked here;
			// the next read throws instead.
			numBytesReturned += skipped;
			return skipped;
		}
	}

	/**
	 * This implements BaseLongData.
	 */
	public long length()
	{
		// This returns -1 when the total length is unknown.
		return numTotalBytesInStream;
	}
}
