package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.util.UtilDebug;

/**
* Each instance of this class is responsible for reading and writing the data of a
* CLOB column. Positions are 1-based and count characters. The data moves in byte
* buffers whose characters are encoded as getCharacterEncoding() tells: encoding 1
* holds one byte per character (ISO-8859-1), encoding 2 holds two bytes per
* character (UCS-2, big-endian).
*/
public abstract class BaseImplClob
{
  private static String footprint = "$Revision:   3.0.0.0  $";

  /** Encoding code of ISO-8859-1 data, one byte per character. */
  static final int ENCODING_ISO_8859_1 = 1;

  /** Encoding code of UCS-2 big-endian data, two bytes per character. */
  static final int ENCODING_UCS2 = 2;

  protected BaseExceptions exceptions;


  /**
  * Constructor. This is the only time that the clob implementation class gets
  * the polymorphic exceptions object. Instances hold on to it for later use.
  *
  * @param inExceptions the exception generator object the instance will use
  */
  public BaseImplClob(BaseExceptions inExceptions)
  {
    // Every error path, such as find below, goes through this object, so a null would fail only
    // later.
    UtilDebug.assert_("Must supply an exception generator", inExceptions != null);
    exceptions = inExceptions;
  }

  /**
  * Returns the name of the Java character encoding that matches an encoding code
  * returned by getCharacterEncoding().
  *
  * @param encoding 1 (ISO-8859-1) or 2 (UCS-2 big-endian)
  * @return the encoding name, or null for any other code
  */
  public static String getEncodingName(int encoding)
  {
    // The codes are those returned by getCharacterEncoding().
    switch (encoding)
    {
      case ENCODING_ISO_8859_1:
        return "ISO-8859-1";
      case ENCODING_UCS2:
        // Java's name for UTF-16 big-endian without a byte-order mark, which gives two bytes per
        // character with no leading marker.
        return "UnicodeBigUnmarked";
      default:
        // Callers must handle null. getBytesPerChar gives 1 for these same codes.
        return null;
    }
  }

  /**
  * Returns the number of bytes each character of the given clob takes in the
  * buffers of readData and writeData.
  *
  * @param clob the clob whose encoding is asked for
  * @return 2 for UCS-2 data, otherwise 1
  */
  public static int getBytesPerChar(BaseImplClob clob)
  {
    // Any code other than 2 counts as one byte per character. Ten characters of UCS-2 data take 20
    // bytes.
    return (clob.getCharacterEncoding() == ENCODING_UCS2) ? 2 : 1;
  }

  /**
  * Does Clob search support from server.
  *
  * @return true If server supports Clob search otherwise false
  **/
  public boolean supportsSearch()
  {
    // When this returns false, callers search the data themselves instead of calling find.
    return false;
  }

  /**
  * Finds a string in the CLOB.
  *
  * @param pattern The string to search for.
  * @param searchOffset The 1-based character position where the search begins.
  * @return the 1-based position of the match, or -1 when there is none.
  */
  public long find(String pattern, long searchOffset)
    throws SQLException
  {
    String detail[] = { "Clob.position" };
    // Subclasses whose supportsSearch returns true override this. The detail names the JDBC method
    // that led here.
    throw exceptions.getException(6003, detail);
  }

  /**
  * Return max chunk size handled by CLOB service, in characters.
  *
  * @return maximum chunk size or 0L if the server takes data of any size in one call.
  **/
  public long getMaxChunkSize()
  {
    // 0 means no limit, not a chunk size of zero. Callers must not split data into chunks of this
    // size when it is 0.
    return 0;
  }

  /**
  * Returns the encoding of the bytes read and written: 1 for ISO-8859-1 (one byte
  * per character), 2 for UCS-2 big-endian (two bytes per character).
  */
  abstract public int getCharacterEncoding();

  /**
  * Reads characters from the CLOB into the byte buffer, encoded as
  * getCharacterEncoding() tells.
  *
  * @param byteBuffer The byte array to write into.
  * @param bbOffset Position in byte buffer to begin writing clob data into.
  * @param clobOffset 1-based character position in the CLOB from which to read.
  * @param numCharsToRead The number of characters to retrieve.
  *
  * @return the number of bytes placed in the buffer.
  */
  abstract public int readData(byte[] byteBuffer,
    int bbOffset, long clobOffset,
    int numCharsToRead)
    throws SQLException;

  /**
  * Writes characters into the CLOB at the given position.
  *
  * @param clobOffset The 1-based character position in the clob to write at.
  * @param byteBuffer The encoded characters to write.
  * @param bbOffset Position of the first byte to write in the byte buffer.
  * @param numCharsToWrite The number of characters to write.
  *
  * @return the number of characters written into the CLOB.
  */
  abstract public int writeData(long clobOffset, byte[] byteBuffer,
    int bbOffset, int numCharsToWrite)
    throws SQLException;

  /**
  * Returns the length (in characters) of the CLOB.
  */
  abstract public long getLength() throws SQLException;

  /**
  * Forces the CLOB length to be truncated to the specified number of characters.
  */
  abstract public void truncate(long newLength) throws SQLException;

  /**
  * Expected to close any cursors and free resources for the CLOB.
  */
  abstract public void close() throws SQLException;
}
