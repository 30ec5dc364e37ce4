package macromedia.jdbc.db2;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDACursorRequest;
import macromedia.jdbc.db2.drda.DRDAParameter;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * Implementation of an Blob locator.
 * 
 * <P>This class is an implementation-specific class, and is not
 * intended to be used by applications or external programs. This
 * class might change significantly between releases.
 *
*/

public class DB2ImplBlob extends BaseImplBlob {
  private static String footprint = "$Revision:   3.7.1.0  $";

  /**
 * This is the maximum size for a LOB, 2147483647 (2 ^ 31 - 1) bytes
*/
  public static final int MAX_BLOB_SIZE = 2147483647; // 2^31 -1

  // reference to the main connection
  DB2ImplConnection con;
  
  // ResultSet used to get the blob data
  DB2ImplResultSet results;
  
  // The length of the LOB
  private long length;

  // The locator for the LOB
  private byte[] locator;

  // Data for the blob
  private UtilPagedTempBuffer blobData;
  /**
   * initBlobData sets this before any server call, so a failed fetch is not retried by the later
   * checks.
   */
  private boolean isInitialized;

/**
 * Creates the blob for the given locator and retrieves its data.
*/
  public DB2ImplBlob(byte[] loc, DB2ImplConnection con) throws SQLException {
    super(con.exceptions);
    locator = loc;
    length = -1;
    this.con = con;
    isInitialized = false;
    initBlobData();
  }
  
  private void initBlobData() throws SQLException {
	isInitialized = true;
	  
    // send query to retrieve blob data
    String blobQuery 
      = "SELECT CAST (? AS " 
          + "BLOB(" + MAX_BLOB_SIZE + ")"
          + ") FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY";
    UtilByteArrayDataProvider dataProvider = new UtilByteArrayDataProvider(con.comm.getDepacketizer());
    DRDAByteOrderedDataReader dataReader = new DRDAByteOrderedDataReader(dataProvider);
    dataReader.setTransliterator(con.comm.defaultCCSIDTransliterator);
    dataReader.setToBigEndian();
    BaseParameters paramSet = new BaseParameters(1, con.exceptions);
    // 2004 is java.sql.Types.BLOB. The locator bytes are bound as parameter 1.
    BaseParameter bp = new BaseParameter(2004, 2, locator);
    paramSet.set(1, 1, bp);
    DRDAParameter dp = new DRDAParameter(bp, 25 
                          , 4, 0, false);
    dp.isLobLocator = true;
    int uniqueSectionNum 
      = con.getAvailableSectionNumber(false, false);
    String packageName = con.packageName + "A";
    DRDAPkgNamCsn pkgnamcsn = new DRDAPkgNamCsn(con.databaseName, con.collectionId, 
                                              packageName, uniqueSectionNum, null);
    DRDACursorRequest request = new DRDACursorRequest(con, con.comm, dataReader, con.dataWriter, 
                                   con.databaseName, pkgnamcsn, con.inAutoCommit, paramSet);

    request.lobLocParam = dp;
    // The order is fixed: prepare and open are queued and submitted together, then the reply is
    // processed before the result set can be read.
    request.writePRPSQLSTT(blobQuery, true, false);
    request.openCursor(con.warnings, false);
    request.submitRequest();
    request.processMode = 1;
    request.processReply(con.warnings);

    results = new DB2ImplResultSet(request, con.comm);
    request.useOUTOVRlob = false;
    // Row 0, column 1 yields the length before the LOB bytes are requested.
    results.fetchAtPosition(0);

    // get the length of the blob
    length = results.getData(1, 5).getLong(con.exceptions);

    // get the blob data
    request.discardReplyBytes();
    request.continueQuery(con.warnings);
    request.submitRequest();
    request.processReply(con.warnings);
    this.blobData = request.lobBuffer;
  }

  /**
 * Get the length of the BLOB
 * 
 * @return length of the database BLOB
*/
  public long getLength() throws SQLException{
    if (!isInitialized) {
      initBlobData();
    }
    return length;
  }

  /**
 * Close the BLOB.  You can call this function multiple times.
*/
  public void close() throws SQLException{
    // After close, readData and writeData throw 6009. Calling close again is harmless.
    blobData = null;
  }

  /**
 * Read binary data from the LOB.
 * 
 * @param buffer byte[] to place data
 * @param buffOffset the offset to begin placing data in the buffer
 * @param pos the offset to use to retrieve data
 * @param numBytes the number of bytes to read
*/
  public int readData(byte[] buffer, int buffOffset, long pos, int numBytes) throws SQLException {
	if (!isInitialized) {
      initBlobData();
    }
    int numBytesRetrieved = 0;

    if (blobData == null) {
      throw exceptions.getException(6009);
    }

    try {
      // pos is 1-based, so pos 1 reads from buffer offset 0.
      numBytesRetrieved = blobData.read((pos - 1), buffer, buffOffset, numBytes);
    }
    catch (UtilException ue) {
      // wrap UtilExceptions before returning to user
      throw con.exceptions.getException(ue);
    }

    return numBytesRetrieved;
  }

/**
 * Write binary data to the LOB.  This is can be characterized as "insertBytes" or 
 * "appendBytes".
 * 
 * @param pos the offset that we want to read from
 * @param buffer byte array containing the data
 * @param buffOffset the offset to use when writing bytes from the buffer
 * @param numBytes the total number of bytes to write to the buffer, this is also the
 *                 same as the length of the buffer - buffOffset
*/
  public int writeData(long pos, byte[] buffer, int buffOffset, int numBytes) throws SQLException {
	if (!isInitialized) {
      initBlobData();
    }
    int numBytesWritten = 0;

    // out of bounds checking
    if ((numBytes + pos - 1) > MAX_BLOB_SIZE) {
      String[] msgArgs = { String.valueOf(DB2ImplBlob.MAX_BLOB_SIZE) };
      throw exceptions.getException(7078, msgArgs);
    }
    // write past EOF generate exception
    else if ((pos - 1) > length) {
      String[] msgArgs = { String.valueOf(pos), String.valueOf(length) };
      throw exceptions.getException(7082, msgArgs);
    }

    if (blobData == null) {
      throw exceptions.getException(6009);
    }

    try {
      numBytesWritten = blobData.write((pos - 1), buffer, buffOffset, numBytes);
    }
    catch (UtilException ue) {
      // wrap UtilExceptions before returning to user
      throw con.exceptions.getException(ue);
    }

    // An empty BLOB takes the written byte count as its length. Otherwise the buffer size is used,
    // which also covers overwrites inside the data.
    if (length == 0) {
      length = numBytesWritten;
    }
    else {
      length = blobData.getSize();
    }
    
    return numBytesWritten;
  }

  /**
 * Returns true if this driver and data source support
 * search functions in a BLOB
 * 
 * @return true if search or pattern searches are supported, false otherwise
*/
  public boolean supportsSearch() {
    return true;
  }

  /* 
 * Searches the blob for the given byte pattern.
 * 
 * @param pattern byte array
 * @param start  starting point in search
 * @return position of pattern in LOB
 * 
*/
  public long find(byte[] pattern, long start) throws SQLException {
    long positionFound = -1;
    start = start - 1;
    try {
      InputStream in = blobData.getInputStream();
      in.skip(start);
      int patternIndex = 0;
      int currentLocation = (int) start;
      while (patternIndex < pattern.length && currentLocation < length) {
        // read the next byte and extend the longest pattern prefix that ends at it
        byte b = (byte) in.read();
        currentLocation++;
        patternIndex = nextMatchIndex(pattern, patternIndex, b);
      }

      if (patternIndex == pattern.length && currentLocation <= length) {
        // we found the pattern
        // get the position of the search
        positionFound = currentLocation - pattern.length;
      }
    }
    catch (IOException ioe) {
      throw exceptions.getException(ioe);
    }

    // add 1 to convert offset of 0 to position 1
    if (positionFound != -1) {
      positionFound = positionFound + 1;
    }

    return positionFound;
  }

  static int nextMatchIndex(byte[] pattern, int matched, byte b) {
    for (int k = matched; k >= 0; k--) {
      boolean same = pattern[k] == b;
      for (int i = 0; same && i < k; i++) {
        same = pattern[matched - k + i] == pattern[i];
      }
      if (same) {
        return k + 1;
      }
    }
    return 0;
  }

/**
 * Truncates the blob to newLength
 * 
 * @param newLength the new length to which the blob is to be truncated
*/
  public void truncate(long newLength) throws SQLException {
    try
    {
        // length changes only if the buffer truncation succeeds.
        blobData.truncate(newLength);
    }
    catch (UtilException exc)
    {
        throw exceptions.getException(exc);
    }
    this.length = newLength;
  }
}
