package macromedia.jdbc.base;

import java.io.IOException;
import java.io.Reader;

/**
 * A character stream wrapper, the Reader twin of BaseInputStreamWrapper. This class
 * needs to be thread-safe since a caller may close a statement or connection while
 * another thread is actively using a stream.
 *
 * The wrapper synchronizes on the connection (or on itself when there is no
 * connection) while it checks the closed state and uses the wrapped reader. When the
 * length is known, reading more or fewer characters than that length throws an
 * IOException.
 */
public class BaseCharacterStreamWrapper extends Reader implements BaseLongData
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The Connection associated with the streams for this column. */
	BaseConnection connection;

	/**
	 * The object upon which this stream is synchronized.
	 */
	Object synchronizer;

	/** The Reader. */
	Reader reader;

	/** The position at the last mark. */
	long markPosition;

	/** Tracks the closed state of this stream. */
	boolean closed = false;

	/** The number of total characters in this stream, or -1 if unknown. */
	long numTotalCharsInStream;

	/** The number of characters returned */
	long numCharsReturned = 0;

	/** Flag if this stream a Output stream */
	boolean isOutputStream = true;

	/** Exceptions for getting error messages */
	BaseExceptions exceptions;

	/** public constructor */
	public BaseCharacterStreamWrapper(
		Reader reader,
		long numTotalCharsInStream,
		BaseConnection connection,
		BaseExceptions exceptions
	)
	{
		super();
		this.reader = reader;
		this.exceptions = exceptions;
		this.numTotalCharsInStream = numTotalCharsInStream;
		this.connection = connection;
		this.markPosition = 0;
		// Synchronize on the connection if one is supplied.
		if (connection != null) {
			// Streams that share a connection share its lock, so a closed check and the read after
			// it cannot be split by another stream of that connection.
			this.synchronizer = connection;
		} else {
			// Don't have a connection object so lock against this stream.
			this.synchronizer = this;
		}
	}

	/** Marks this stream as an input stream. */
	void setIsInputStream()
	{
		// After this call, read, ready, reset and skip no longer check the closed state.
		isOutputStream = false;
	}

	/** Throws an IOException if this stream or its connection is closed.
	The caller needs to sync() on the stream including the validation call */
	void validateClosedState()
		throws IOException
	{
		// Without a connection, only this stream's own closed flag counts.
		if (closed || (connection != null && connection.isClosed()))
		{
			throw new IOException(exceptions.getException(6009).getMessage());
		}
	}

	/**
	 * Counts the characters just read and checks them against the known total.
	 *
	 * @param numCharsRead the count returned by the wrapped reader, -1 at its end
	 * @exception IOException if the stream holds more or fewer characters than its
	 *            declared length
	 */
	private void countCharsRead(
		long numCharsRead
	)
		throws IOException
	{
		if (numTotalCharsInStream != -1) { // total # of chars in stream is known
			boolean throwException = false;
			if (numCharsRead != -1) {
				// With a total of 10 and 8 already returned, reading 3 more makes 11 and throws.
				numCharsReturned = numCharsReturned + numCharsRead;
				// more characters returned than the stream holds
				if (numCharsReturned > numTotalCharsInStream)
					throwException = true;
			}
			else // EOF reached before all characters were returned
				if (numCharsReturned != numTotalCharsInStream)
					throwException = true;
			if (throwException)
				throw new IOException(exceptions.baseMessages.getMessage(6031, null, false));
		} // else total length unknown.
		else
			if (numCharsRead > -1)
				numCharsReturned = numCharsReturned + numCharsRead;
	}

	/**
	 * Closes this stream and the wrapped reader.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void close()
		throws IOException
	{
		// Close bypasses validateClosedState() so that it succeeds whenever a
		// connection gets closed.
		synchronized(synchronizer)
		{
			if (!closed)
			{
				// If the reader's close throws, closed stays false and a later close tries again.
				reader.close();
				closed = true;
			}
			// else ignore duplicate call.
		}
	}

	/**
	 * Marks the current position in this stream. Does nothing if this stream is
	 * closed.
	 *
	 * @param      readAheadLimit   the number of characters that can be read before
	 *                              the mark becomes invalid.
	 * @exception  IOException  if the wrapped reader does not support mark.
	 */
	public void mark(
		int readAheadLimit
	)
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (!closed)
			{
				reader.mark(readAheadLimit);
				// Remember the character count for a subsequent reset() call.
				markPosition = numCharsReturned;
			}
		}
	}

	/**
	 * Tests if this stream supports the mark and reset methods.
	 *
	 * @return     true if the stream is open and the wrapped reader supports
	 *             the mark and reset methods; false otherwise.
	 */
	public boolean markSupported()
	{
		synchronized(synchronizer)
		{
			// A closed stream reports no mark support instead of throwing.
			if (!closed)
				return reader.markSupported();
			else
				return false;
		}
	}

	/**
	 * Reads a single character.
	 *
	 * @return     the character read, or -1 if the end of the stream is reached.
	 * @exception  IOException  if an I/O error occurs, if the connection or
	 *             stream is closed, or if the number of characters read does not
	 *             match the total length of the stream.
	 */
	public int read()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			int nextChar = reader.read();
			// One character counts as 1, and an end of stream passes -1 to the length check.
			countCharsRead((nextChar == -1) ? -1 : 1);
			return nextChar;
		}
	}

	/**
	 * Reads characters into an array.
	 *
	 * @param      cbuf   the buffer into which the data is read.
	 * @return     the number of characters read, or -1 if the end of the stream
	 *             has been reached.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public int read(
		char[] cbuf
	)
		throws IOException
	{
		synchronized(synchronizer)
		{
			// Java monitors are reentrant, so taking the lock again inside the three-argument read
			// is allowed.
			return read(cbuf, 0, cbuf.length);
		}
	}

	/**
	 * Reads up to <code>len</code> characters into a portion of an array.
	 *
	 * @param      cbuf  the buffer into which the data is read.
	 * @param      off   the start offset of the data.
	 * @param      len   the maximum number of characters read.
	 * @return     the number of characters read, or -1 if the end of the stream
	 *             has been reached.
	 * @exception  IOException if an I/O error occurs, if the connection or
	 *             stream is closed, if <code>len</code> is greater than
	 *             <code>cbuf.length - off</code>, or if the number of characters
	 *             read does not match the total length of the stream.
	 */
	public int read(
		char[] cbuf,
		int off,
		int len
	)
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			// The bounds are checked before reading, so a bad request consumes nothing.
			if (cbuf.length - off < len)
				throw new IOException(exceptions.getException(6065).getMessage());
			int numCharsRead = reader.read(cbuf, off, len);
			countCharsRead(numCharsRead);
			return numCharsRead;
		}
	}

	/**
	 * Tells whether this stream is ready to be read.
	 *
	 * @exception  IOException  if an I/O error occurs, or if the connection
	 *             or stream is closed.
	 */
	public boolean ready()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			return reader.ready();
		}
	}

	/**
	 * Repositions this stream to the position of the last mark.
	 *
	 * @exception  IOException  if the wrapped reader cannot be reset, or if
	 *             the connection or stream is closed.
	 */
	public void reset()
		throws IOException
	{
		synchronized(synchronizer)
		{
			if (isOutputStream)
				validateClosedState();
			// If the reader's reset throws, the count is left unchanged.
			reader.reset();
			// Restore the character count of the last marked position.
			numCharsReturned = markPosition;
		}
	}

	/**
	 * Skips characters.
	 *
	 * @param      n   the number of characters to skip.
	 * @return     the number of characters actually skipped.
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
			long skipped = reader.skip(n);
			// Skipped characters count as returned; the next read checks the total.
			numCharsReturned += skipped;
			return skipped;
		}
	}

	/**
	 * Returns the length in characters given when the stream was wrapped, or -1
	 * when it is unknown.
	 */
	public long length()
	{
		// This is not locked, because the total is only set in the constructor.
		return numTotalCharsInStream;
	}
}
