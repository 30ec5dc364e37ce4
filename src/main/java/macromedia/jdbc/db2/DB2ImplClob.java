package macromedia.jdbc.db2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.util.UtilBoyerMooreSearchStrategy;
import macromedia.util.UtilBruteForceSearchStrategy;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilSearchStrategy;

    /**
     * This class defines methods that make this Clob, 
     * read and write CLOB data to and from a database.  This is an 
     * implementation specific class.
     *
     * <P>This class is an implementation-specific class, and is not
     * intended to be used by applications or external programs. This
     * class might change significantly between releases.
     *
     *
    */

public class DB2ImplClob extends BaseImplClob {
  private static String footprint = "$Revision:   3.4.1.0  $";

  private long length = -1;

  // Clob data
  private byte[] clobData = null;

  /**
 * The maximum number of characters a CLOB is allowed to hold.
*/
  private static final int MAX_CLOB_SIZE = 32700;



  /*
    * Public Methods
  */

  /**
 * DB2ImplClob constructor.
 *
 * @param r Reader for the clob data
 * @param con Implementation specific connection to use for Clob
 * @exception SQLException if an error occurs.
*/
  public DB2ImplClob(Reader r, DB2ImplConnection con) throws SQLException {
    super(con.exceptions);
    try {
      initClobData(r);
    }
    catch (SQLException sqle) {
      throw sqle;
    }
  }


  private void initClobData(Reader r) throws SQLException {
    // read the clob data from the reader
    int index = 0;
    BufferedReader br = new BufferedReader(r);

    clobData = new byte[MAX_CLOB_SIZE];
    try {
      for (int i = br.read(); i != -1; i = br.read()) {
        if (index >= MAX_CLOB_SIZE) {
          String[] msgArgs = { String.valueOf(DB2ImplClob.MAX_CLOB_SIZE) };
          throw exceptions.getException(7077, msgArgs);
        }
        // Keeps only the low 8 bits of each character, one byte per character. 'A' (65) stays 65,
        // and U+0141 (321) also becomes 65.
        clobData[index] = (new Integer(i & 0xFF)).byteValue();
        index++;
      }
      // The length is the number of characters read, so an empty reader gives 0.
      length = index;
    }
    catch (IOException ioe) {
      UtilDebug.assert_("Error reading clob data", false);
      // After a read error, readData and writeData throw 6009, and length stays -1.
      clobData = null;
    }

  }

  /**
   * Returns the internal array, which is MAX_CLOB_SIZE bytes long. Only the first length bytes are
   * data.
   */
  public byte[] getData()
  {
      return clobData;
  }
  /**
 * Return the length of the CLOB in characters
 *
 * @return the length of the LOB
 * @exception SQLException if an error occurs.
*/
  public long getLength() throws SQLException
  {
      return length;
  }

  /**
 * Closes the clob and frees any resources.
 * This method can be called more than once.
 *
 * @exception SQLException if an error occurs.
*/
  public void close() throws SQLException{
      // Free any Objects
      clobData = null;
  }

  /**
   * Returns the character encoding method so the stream functions can convert the characters
   * to the correct encoding before reading or writing.
   */
   public int getCharacterEncoding() {
       return(1);
   }

  /**
 * Read binary data from the clob.
 *
 * @param buffer byte[] to place data
 * @param buffOffset the offset to begin placing data in the buffer
 * @param pos the offset to use to retrieve data
 * @param numBytes the number of bytes to read
 * @exception SQLException if an error occurs.
*/
  public int readData(byte[] buffer, int buffOffset, long pos, int numBytes) throws SQLException {
    if (clobData == null) {
      throw exceptions.getException(6009);
    }
    // pos is 1-based, and there is no check against length. Bytes past the data come from the
    // zero-filled rest of the array.
    System.arraycopy(clobData,
                        (new Long(pos - 1)).intValue(),
                        buffer,
                        buffOffset,
                        numBytes);
    return numBytes;
  }

  /**
 * Write binary data to the clob.
 *
 * @param pos the offset that we want to read from
 * @param buffer byte array containing the data
 * @param buffOffset the offset to use when writing bytes from the buffer
 * @param numBytes the total number of bytes to write to the buffer, this is also the
 * same as the length of the buffer - buffOffset
 * @exception SQLException if an error occurs.
*/
  public int writeData(long pos, byte[] buffer, int buffOffset, int numBytes) throws SQLException {
    int numBytesWritten = 0;

    if (clobData == null) {
      throw exceptions.getException(6009);
    }

    // out of bounds checking
    if ((numBytes + pos - 1) > MAX_CLOB_SIZE) {
      String[] msgArgs = { String.valueOf(DB2ImplClob.MAX_CLOB_SIZE) };
      throw exceptions.getException(7077, msgArgs);
    }

    System.arraycopy(buffer,
                        buffOffset,
                        clobData,
                        (new Long(pos - 1)).intValue(),
                        numBytes);

    numBytesWritten = numBytes;
    // The length grows to the end of this write if that lies past the current length. Writing 3
    // bytes at pos 2 into 10 bytes leaves length 10.
    length = Math.max(length, pos - 1 + numBytesWritten);
    return numBytesWritten;
  }

  /**
 * Returns true if this driver and data source support
 * search functions in a CLOB
 *
 * @return true if search or pattern searches are supported, false otherwise
*/
  public boolean supportsSearch() {
    return true;
  }

  /**
 * Find and return the position of the search string/pattern
 *
 * @param pattern String to find
 * @param start point to start looking at
 * @exception SQLException if an error occurs.
 * @return the postion that the String or pattern was found
*/
  public long find(String pattern, long start) throws SQLException {

    UtilSearchStrategy clobSearchStrategy;
    // Patterns longer than two characters use Boyer-Moore, and shorter ones use brute force.
    if (pattern.length() > 2) {
      clobSearchStrategy = new UtilBoyerMooreSearchStrategy();
    }
    else {
      clobSearchStrategy = new UtilBruteForceSearchStrategy();
    }

    int positionOfPattern = -1;
    start = start - 1;
    try {
      try {
        // ISO-8859-1 gives one byte per character, matching how initClobData stored the data. The
        // platform default charset is the fallback.
        positionOfPattern = clobSearchStrategy.find(clobData,
                                                    pattern.getBytes("ISO-8859-1"),
                                                    new Long(start).intValue());
      }
      catch (UnsupportedEncodingException uee) {
        positionOfPattern = clobSearchStrategy.find(clobData,
                                                    pattern.getBytes(),
                                                    new Long(start).intValue());
      }
    }
    catch (UtilException ue) {
      // wrap UtilExceptions before returning to user
      throw new SQLException(ue.getMessage());
    }

    // Returns -1 when the pattern is absent. Otherwise the 0-based offset is made 1-based.
    if (positionOfPattern == -1) {
      return new Integer(positionOfPattern).longValue();
    }
    // add 1 to convert offset of 0 to position 1
    else {
      return new Integer(positionOfPattern + 1).longValue();
    }
  }

  /**
 * Truncate the clob to the given length
 *
 * @param newLength the length of the clob after the operation is complete
 * @exception SQLException if an error occurs.
*/

  public void truncate(long newLength) throws SQLException {
    // Zeroes the bytes from newLength up to the old length so later reads see zeros. A newLength
    // at or above length changes only the length.
    for (long i = newLength; i < length; i++) {
      clobData[(new Long(i)).intValue()] = 0;
    }
    length = newLength;
  }
}
