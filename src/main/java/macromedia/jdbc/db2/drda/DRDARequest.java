/*
 * Encodes DB2 DRDA requests and decodes the server's replies for one statement, using the shared
 * DRDACommunication for server traits, transliterators and building exceptions. Writing goes
 * through writer: the packet and code point helpers reserve a 2-byte length, write the body, then
 * patch the length. writeFDODSC must run before writeFDODTA, because it converts each parameter's
 * data into the exact form the data writer later casts it to. Reading goes through reader:
 * submitRequest sends and receives, and processReply walks the code points, handing SQLCA, SQLDA
 * and error objects to handlers that store a pending exception, which processReply throws once it
 * finishes. Rows are decoded lazily, and ensureBytes stitches any value split across two replies
 * in tempColBuffer, which must be set through setTempColBuffer and setTempDataProvider before rows
 * are read.
 */
package macromedia.jdbc.db2.drda;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplBlob;
import macromedia.jdbc.db2.DB2ImplClob;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2LargeImplClob;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

/**
 * Base class of a DRDA protocol request. It writes the DDM request data
 * and decodes the reply data (code points, SQLCA, SQLDA, FDOCA descriptors
 * and row data) sent back by the server.
 */
public abstract class DRDARequest extends DRDAConstants {

  private static String footprint =
        "$Revision:   3.26.1.4  $";

  /**
   * The reader's data provider as it was at construction. ensureBytes counts the bytes left
   * through it, and switches the reader back to it once a value stitched together in tempColBuffer
   * has been read. When it is null, the count comes from the reader itself and no switch back
   * happens.
   */
  UtilDataProvider originalDataProvider;

  //-------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------

  // the communication object for all DRDA requests
  public DRDACommunication comm;

  /**
   * The connection this request belongs to.
   */
  public DB2ImplConnection implConn;

  /**
   * Severity code received from the server.
   */
  int severityCode;

  /**
   * Server diagnostic information received from the server.
   */
  String serverDiagnostics;

  /**
   *  The SQLException that was generated when processing the request on the server.
   */
  SQLException exception;

  /**
   * Data provider over tempColBuffer, used when a column is split across two replies.
   */
  UtilByteArrayDataProvider tempDataProvider;
  /**
   * buffer to hold one column of the row
   */
  byte[] tempColBuffer;

  //indicates if the previous query returned an SQLWarning
  public boolean hasWarnings;

  // set when the SQLCA reported an update count, so that further
  // update counts are looked for in the reply
  public boolean checkingForAdditionalUpdateCounts;

  // FDOCA type mappings read from early descriptor triplets
  private Vector fdocaMap;
  /**
   * Set once processFDODSC has stored an early descriptor in fdocaMap. After that,
   * updateColumnDescriptions translates each column's FDOCA byte through the map before choosing a
   * JDBC type.
   */
  private boolean hasEarlyDesc;


  // indexes of the parameters that are sent as LOBs
  int[] lobColumns;
  // index to lobColumns above
  int lobInsertPos;

  /**
   * Set when a LOB column is described with a locator.
   */
  public boolean useOUTOVRlob;

  /**
   * When set, its FDOCA type and length are used for the parameters.
   */
  public DRDAParameter lobLocParam;

  /**
     * Buffer holding encoded character stream parameter data.
     */
     private UtilPagedTempBuffer clobTempBuffer;

  // columnDescriptions holds java.sql type meta data information for columns
  public BaseColumns columnDescriptions;

  // indicates whether meta data for parameters has been set
  public boolean isParamInfoSet;

  // holds java.sql type meta data information for parameters
  public BaseParameters parameterDescriptions;

    // cached data provider
    UtilDataProvider cachedProvider;


  // vector of DRDAParameters
  private Vector storedProcedureParams;
  /**
   * Changes decoding and encoding in several places: dates with the year last are reordered,
   * declared parameter info overrides the parameter's SQL type, and short input strings are sent
   * as exact-length CHAR.
   */
  public boolean isStoredProcedure;

  // stores the type of result returned by the request
  public int resultType;

  // indicates if a cursor operation is currently in progress
  public boolean isCursorOpen;

  // update count reported in the SQLCA
  int numRowsAffected;

  // length of a QRYDTA segment
  int queryDataLen;
  // ending position of the last QRYDTA segment that has been processed
  int queryDataEndPosition;

  // indicates whether the last row was returned.
  // (transition occurrs from false to true when getNextRow() encounters
  // an end of data condition)
  private boolean lastRowReturned;

  // number of rows fetched so far for the current query
  int numRowsFetched;
  // last column processed for the current row.  column numbers are non-zero
  // based so valid values are from 1..n.  this is used to determine where
  // to continue processing a row.
  int lastColumnProcessedForCurrentRow;

  // name of the database, used in error messages
  public String database;

  // set to true if this request returns clob columns, otherwise false.
  public boolean hasClobColumns;

  // Indicates how far processing should occur on the current
  // reply.
  // request requires processing until a row or update count is found
  public static final short PROCESS_UNTIL_ROW_OR_UPDATECOUNT = 0;
  // request requires processing until a row is found
  public static final short PROCESS_UNTIL_ROW = 1;
  // request requires processing until all reply data is consumed
  public static final short PROCESS_UNTIL_END = 2;
  // request requires processing until descriptor information for the SQL and then stop
  public static final short PROCESS_DESC_ONLY = 3;
  // the reply describes the parameters of a prepared statement
  public static final short PROCESS_PARAM_INFO = 4;

  // indicates how much of the reply should be processed
  public int processMode;

  // used for reading reply data for the request
  public DRDAByteOrderedDataReader reader;
  // used for writing requests to the server
  public DRDAByteOrderedDataWriter writer;
  // pkgnamcsn for use in prepared statement requests
  public DRDAPkgNamCsn packageConsistencyToken;
  // If this request is a prepared statement, it can be cached and reused.
  public boolean isCachedRequest;

  /**
   * Scratch buffer shared by every packed DECIMAL column decoded by this request. It is cleared
   * with setLength(0) before each value, so it never holds more than one value at a time.
   */
  StringBuffer sb;

  //-------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------
  public DRDARequest (DB2ImplConnection implConn, DRDACommunication comm,
			DRDAByteOrderedDataReader reader,
			DRDAByteOrderedDataWriter writer) {
    // Puts a new request in the state of a fresh statement: no rows fetched, no pending exception,
    // row-or-update-count processing mode, and no column descriptions until an SQLDA or FDOCA
    // descriptor is read.
    this.comm = comm;
    this.numRowsAffected = 0;
    this.numRowsFetched = 0;
    this.lastColumnProcessedForCurrentRow = 0;
    this.resultType = 0;
    this.isCursorOpen = false;
    this.processMode = PROCESS_UNTIL_ROW_OR_UPDATECOUNT;
    this.exception = null;
    this.reader = reader;
    this.writer = writer;
    this.columnDescriptions = null;
    this.lastRowReturned = false;

	  isParamInfoSet = false;
	  storedProcedureParams = new Vector();
	  isStoredProcedure = false;
	  isCachedRequest = false;

    // Captured before any ensureBytes call can switch the reader over to tempDataProvider, so this
    // is the provider the reader returns to afterwards.
    originalDataProvider = reader.getDataProvider();
    hasClobColumns = false;

	sb = new StringBuffer();

	//Needed for FDODSC parsing
        fdocaMap = new Vector();
        hasEarlyDesc = false;

        // Holds the 1-based indexes of the parameters that writeFDODSC sends as BLOB or CLOB,
        // filled in order through lobInsertPos. There is room for 84 entries.
        lobColumns = new int[84];
        lobInsertPos = 0;
	this.implConn = implConn;
	this.useOUTOVRlob=false;
	this.hasWarnings=false;

  clobTempBuffer = null;
  checkingForAdditionalUpdateCounts = false;

    }


  public int getNumRowsAffected() {
	return numRowsAffected;
  }

  public int getResultType() {
	return resultType;
  }

  /**
   * Skips the rest of the current QRYDTA segment, so that the next code point of the reply can be
   * read.
   */
  public void discardRemainingRows() throws SQLException {
    try {
      // A read position of 0 is treated as "no row data in progress", the same test that
      // moreRowsToProcess uses, so nothing is skipped then. Otherwise the bytes up to
      // queryDataEndPosition are read and dropped.
      if (reader.getCurrentReadPosition() != 0) {
        reader.readAndDiscardBytes(queryDataEndPosition - 
                          (int)reader.getCurrentReadPosition());
      }
    } catch (UtilException ex) {
      // Reason 1001 is handled as running out of reply data. That is an expected outcome of
      // skipping, so only other failures are raised.
      if (ex.getReason() != 1001) {
        throw comm.exceptions.getException(ex);
      }
    }
  }

  //ResultSet - next
  public boolean getNextRow(BaseWarnings warnings) throws SQLException {
    // Moves to the next row and returns false when none is left. First it makes sure a QRYDTA
    // segment is available. Then it finishes decoding whatever remains of the previous row, so the
    // reader sits at the start of the next row. Next it reads that row's SQLCA, and finally it
    // consumes the row indicator byte. The columns themselves are decoded later, on demand, by
    // getColumnBaseDataObject.
    try {
      if (! moreRowsToProcess(warnings) ) {
          return false;
      }
      // isCursorOpen is cleared when processSQLCA sees SQLCODE 100, so once the end of the data
      // has been reported no further rows are read.
      if (! isCursorOpen) {
        return false;
      }
      // Without this step, a caller who read only some columns would leave the reader inside the
      // previous row, and the SQLCA read below would start on column bytes.
      // lastColumnProcessedForCurrentRow makes the call decode only the columns not yet read.
      if (numRowsFetched > 0) {
        // consume remainder of the previous row
        getColumnDataForRow(0, 0, null, warnings);
      }

      // make sure there are more rows before we proceed
      if (! moreRowsToProcess(warnings)) {
          return false;
      }
      // Each row is preceded by an SQLCA. An error in it is stored in exception rather than thrown
      // by processSQLCA, so it is thrown here, and a warning with SQLSTATE 02000 ends the result
      // set without error.
      processSQLCA(warnings);
      if (exception != null) {
        throw exception;
      } else if (hasWarnings && warnings.get().getSQLState().equals("02000")) {
          // no more data
          return false;
      }
    // ensureBytes(1) fetches the next reply first if the row indicator byte lies beyond the
    // current one.
    ensureBytes(1, warnings);
      if (reader.readInt8() == 1) {
        // the value of the row indicator byte is not used
      }
      // reset this value back to zero for the next row
      lastColumnProcessedForCurrentRow = 0;
      // A positive numRowsFetched is what makes the next call consume this row's unread columns
      // before looking for another row.
      numRowsFetched++;
      lastRowReturned = false;
      // Once SQLCODE 100 has closed the cursor, a row is reported only while reply bytes remain.
      // At the end of the reply, the call reports no row.
      if (!isCursorOpen && reader.atEndOfReply()) {
          return false;
      }
    } catch (UtilException ex) {
      // Running out of reply data (reason 1001) ends the result set instead of raising an error.
      // resultType 1 records that state for getResultType.
      if (ex.getReason() == 1001) {
        lastRowReturned = true;
        resultType = 1;
        return false;
      } else {
        throw comm.exceptions.getException(ex);
      }
    }
    return true;
  }

  //move to the next QRYDTA if available or fetch another block
  private boolean moreRowsToProcess(BaseWarnings warnings) throws UtilException, SQLException {
    // A position equal to queryDataEndPosition means the current QRYDTA segment is used up, and
    // position 0 is treated the same way. If the reply is exhausted, a continue-query round trip
    // is made and its reply is processed, which sets up the next segment. If the reply still has
    // bytes, they are code points other than row data, so they are processed and the result set is
    // marked finished. In every other position rows remain, and true is returned.
    if (reader.getCurrentReadPosition() == queryDataEndPosition ||
             reader.getCurrentReadPosition() == 0) {
        if (reader.atEndOfReply()) {
            // need to fetch more data
            continueQuery(warnings);
            submitRequest();
            processReply(warnings);
        } else {
                processReply(warnings);
                lastRowReturned = true;
                resultType = 1;
                return false;
            }
        }
        return true;
    }

  //decodes the columns of the current row up to 'columnIndex' (all remaining
  //columns when it is zero) and stores the basedata object in each column object
  private void getColumnDataForRow(int columnIndex, int fetchType, 
                       byte[] columnType, BaseWarnings warnings) throws SQLException {
    // Decodes columns lazily. lastColumnProcessedForCurrentRow is the last 1-based column already
    // decoded, and decoding resumes right after it. Example with five columns and column 2 already
    // decoded: a request for column 4 decodes columns 3 and 4 into their baseDataObj fields, a
    // later request for column 1 returns at once, and columnIndex 0 decodes columns 3 through 5.
    // This works because column bytes are consumed strictly in order.
    try {
      // the requested column has already been decoded for this row
      if (columnIndex > 0 && columnIndex <= lastColumnProcessedForCurrentRow) {
    	return;
      }

      int finalColumnIndex = columnDescriptions.count(0);
      // if columnIndex is zero, fetch all the rest of the columns
      if (columnIndex != 0) {
      	finalColumnIndex = columnIndex;
      }
      for (int i = lastColumnProcessedForCurrentRow + 1; i <= finalColumnIndex; i++) {
            DRDAColumn currentColumn = (DRDAColumn) columnDescriptions.get(i);
            //check if column data is null
          boolean isNull = false;
          // Only nullable columns carry a leading indicator byte. 0xff marks SQL NULL; any other
          // value means data follows.
          if (currentColumn.isNullable == 1) {
                ensureBytes(1, warnings);
                if (reader.readUnsignedInt8() == 0xff) {
                    isNull = true;
                }
        }
            if (! isNull) {
                // Most branches call ensureBytes with the value's wire size before reading, so a
                // value split across two replies is read from tempColBuffer. Numeric branches
                // switch to little-endian for servers that are not big-endian; big-endian is
                // restored after the switch.
                switch (currentColumn.type) {
                    case Types.BIGINT:
                        ensureBytes(8, warnings);
                        if (!(comm.isServerBigEndianOS)) {
                            reader.setToLittleEndian();
                        }
                        currentColumn.baseDataObj = 
                          new BaseData(5, new Long(reader.readInt64()));
                        break;
                    // Variable-length binary is a 2-byte length and then that many bytes. The
                    // bytes are copied into the column's own longDataBuffer and exposed as a
                    // stream over just that prefix, so the stream reads from the buffer that the
                    // same column reuses for its next row.
                    case Types.LONGVARBINARY:
                    case Types.VARBINARY:
                        {
                            short varbinLength;
                            ensureBytes(2, warnings);
                            varbinLength = reader.readInt16();
                            ensureBytes(varbinLength, warnings);
                            reader.readBytes(currentColumn.longDataBuffer, 0, varbinLength);
                            currentColumn.baseDataObj = 
                                new BaseData(14, 
                                             new ByteArrayInputStream(currentColumn.longDataBuffer, 
                                                                      0, varbinLength));
                            if (comm.serverType == SRVTYPE_MVS) {
                                currentColumn.isKey = false;
                                columnDescriptions.resetCount();
                            }
                        }
                        break;
                    // Fixed-length binary is exactly fdocaLen bytes with no length prefix, copied
                    // into a new array for each row.
                    case Types.BINARY:
                        {
                            ensureBytes(currentColumn.fdocaLen, warnings);
                            byte[] buffer = new byte[currentColumn.fdocaLen];
                            reader.readBytes(buffer, 0, currentColumn.fdocaLen);
                            currentColumn.baseDataObj = 
                                new BaseData(2, buffer);
                        }
                        break;
                    // A 2-byte length, then the bytes, held in longDataBuffer. fetchType 15
                    // returns them as an ASCII stream; any other fetchType returns a Reader
                    // decoded with the column's own transliterator.
                    case Types.LONGVARCHAR:
                        {
                            short longStringLength;
                            ensureBytes(2, warnings);
                            longStringLength = reader.readInt16();
                            ensureBytes(longStringLength, warnings);
                            reader.readBytes(currentColumn.longDataBuffer, 0, longStringLength);
                            if (fetchType == 15) {
                                currentColumn.baseDataObj = 
                                    new BaseData(15, 
                                                 currentColumn.transliterator.decodeAsAsciiStream(new ByteArrayInputStream(currentColumn.longDataBuffer, 
                                                                                                                          0, longStringLength)));
                            } else {
                                // The reader's transliterator is swapped for the column's and then
                                // put back, so later reads keep the reader's own character set.
                                UtilTransliterator tl = reader.getTransliterator();
                                reader.setTransliterator(currentColumn.transliterator);
                                currentColumn.baseDataObj = 
                                    new BaseData(18, 
                                                 currentColumn.transliterator.decodeAsReader(new ByteArrayInputStream(currentColumn.longDataBuffer, 
                                                                                                                     0, longStringLength)));
                                reader.setTransliterator(tl);
                            }
                        }
                        break;
                    // Fixed-width character data is exactly fdocaLen bytes, decoded through the
                    // column's transliterator, which comes from the column's CCSID.
                    case Types.CHAR:
                        ensureBytes(currentColumn.fdocaLen, warnings);
                        currentColumn.baseDataObj = 
                            new BaseData(10, 
                                reader.readEncodedString(currentColumn.fdocaLen,
                                                         currentColumn.transliterator));
                        break;
                    case Types.NUMERIC:
                        {
                            // zoned decimal: digits as characters, sign in the high nibble of the last byte
                            int decimalLength = currentColumn.fdocaLen;
                            // Zoned example with fdocaLen 3: the first two bytes decode to the
                            // characters "12", and the last byte has high nibble 13 and low nibble
                            // 3, so the buffer becomes "-123", and with scale 1 the value is
                            // -12.3. Only a high nibble of 13 makes the value negative.
                            ensureBytes(decimalLength, warnings);
                            if (!(comm.isServerBigEndianOS)) {
                                reader.setToLittleEndian();
                            }
                            StringBuffer bigDecimalStringBuffer = 
                                new StringBuffer(reader.readEncodedString((decimalLength - 1), 
                                                                          currentColumn.transliterator));
                            byte lastByte = reader.readInt8();
                            if ((lastByte >>> 4 & 0x0f) == 13) {
                                bigDecimalStringBuffer.insert(0, '-');
                            }
                            bigDecimalStringBuffer.append(String.valueOf(lastByte & 0x0f));
                            currentColumn.baseDataObj = 
                                    new BaseData(8, 
                                                 new BigDecimal(new BigInteger(bigDecimalStringBuffer.toString()), 
                                                                currentColumn.scale));
                        }
                        break;
                    case Types.DECIMAL:
                    {
                        // packed decimal: two digits per byte, sign in the low nibble of the last byte
                        int decimalLength = currentColumn.fdocaLen;
                        // Packed example with fdocaLen 3 (precision 5, from precision/2+1): for
                        // bytes 0x12 0x34 0x5D, the low nibble 13 of the last byte gives '-', the
                        // first two bytes give 1234, and the last byte's high nibble gives 5. So
                        // "-12345" with scale 2 becomes -123.45.
                        ensureBytes(decimalLength, warnings);
                        byte[] decimalByteBuff = new byte[decimalLength];
                        if (!(comm.isServerBigEndianOS)) {
                            reader.setToLittleEndian();
                        }
                        reader.readBytes(decimalByteBuff, 0, decimalLength);
                        sb.setLength(0);
                        if ((decimalByteBuff[decimalLength - 1] & 0x0f) == 13) {
                            sb.append('-');
                        }
                        for (int j = 0; j < decimalLength - 1; j++) {
                            int firstDigit = decimalByteBuff[j] >>> 4 & 0x0f;
                            int secondDigit = decimalByteBuff[j] & 0x0f;
                            sb.append(firstDigit);
                            sb.append(secondDigit);
                        }
                        sb.append(decimalByteBuff[decimalLength - 1] >>> 4 & 0x0f);
                        BigInteger internalInteger = 
                                new BigInteger(sb.toString());
                        BigDecimal bigDecimalObj = 
                                new BigDecimal(internalInteger, currentColumn.scale);
                        currentColumn.baseDataObj = 
                                new BaseData(8, bigDecimalObj);
                    }
                    break;
                    case Types.INTEGER:
                        ensureBytes(4, warnings);
                        if (!(comm.isServerBigEndianOS)) {
                            reader.setToLittleEndian();
                        }
                        currentColumn.baseDataObj = 
                            new BaseData(4, 
                                new Integer(reader.readInt32()));
                        break;
                    case Types.SMALLINT:
                        ensureBytes(2, warnings);
                        if (!(comm.isServerBigEndianOS)) {
                            reader.setToLittleEndian();
                        }
                        currentColumn.baseDataObj = 
                          new BaseData(3, 
                              new Short(reader.readInt16()));
                        break;
                    // MVS servers send IBM hexadecimal floating point, so their 8 bytes go through
                    // ibm2IeeeDoubleFloat before becoming a double. Other servers send IEEE bits,
                    // which are read directly.
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        ensureBytes(8, warnings);
                        if (!(comm.isServerBigEndianOS)) {
                            reader.setToLittleEndian();
                        }
                        if (comm.serverType == SRVTYPE_MVS) {
                            long doubleAsLong = ibm2IeeeDoubleFloat(reader.readInt64());
                            currentColumn.baseDataObj = 
                                new BaseData(7, 
                                             new Double(Double.longBitsToDouble(doubleAsLong)));
                        } else {
                            currentColumn.baseDataObj = 
                                new BaseData(7, 
                                             new Double(reader.readIEEE64BitDouble()));
                        }
                        if (comm.serverType == SRVTYPE_MVS) {
                            currentColumn.isKey = false;
                            columnDescriptions.resetCount();
                        }
                        break;
                    // The 4-byte counterpart of the FLOAT branch: MVS values are converted by
                    // ibm2IeeeSingleFloat, and other servers' values are read as IEEE bits.
                    case Types.REAL:
                        ensureBytes(4, warnings);
                        if (!(comm.isServerBigEndianOS)) {
                            reader.setToLittleEndian();
                        }
                        if (comm.serverType == SRVTYPE_MVS) {
                            int fpAsInt = ibm2IeeeSingleFloat(reader.readInt32());
                            currentColumn.baseDataObj = 
                                new BaseData(6, 
                                             new Float(Float.intBitsToFloat(fpAsInt)));
                        }
                        else {
                            currentColumn.baseDataObj = 
                                new BaseData(6, 
                                             new Float(reader.readIEEE32BitFloat()));
                        }
                        break;
                    // A 2-byte length, then that many bytes decoded with the column's
                    // transliterator into a String.
                    case Types.VARCHAR:
                        {
                            short shortLength;
                            ensureBytes(2, warnings);
                            shortLength = reader.readInt16();
                            ensureBytes(shortLength, warnings);
                            currentColumn.baseDataObj = 
                                new BaseData(10, 
                                             reader.readEncodedString(shortLength, 
                                                                      currentColumn.transliterator));
                        }
                        break;
                    case Types.DATE:
                        {
                            ensureBytes(currentColumn.fdocaLen, warnings);
                            Date dateObj;
                            // For stored procedure results, a date where neither position 4 nor
                            // position 7 holds '-' is rebuilt as characters 6 onward, then
                            // characters 0-1, then characters 3-4, joined by '-'. This moves a
                            // trailing year to the front, giving the yyyy-mm-dd form that
                            // Date.valueOf needs. Other requests pass the string through
                            // unchanged.
                            if (isStoredProcedure) {
                                String stringValue = reader.readEncodedString(currentColumn.fdocaLen,
                                                                              comm.SingleByteServerTransliterator);
                                // reorder a date that is not in yyyy-mm-dd form
                                if (stringValue.charAt(4) != '-' && stringValue.charAt(7) != '-') {
                                    StringBuffer tempSb = new StringBuffer(10);
                                    tempSb.append(stringValue.substring(6));
                                    tempSb.append('-');
                                    tempSb.append(stringValue.substring(0, 2));
                                    tempSb.append('-');
                                    tempSb.append(stringValue.substring(3, 5));
                                    dateObj = Date.valueOf(tempSb.toString());
                                } else {
                                    dateObj = Date.valueOf(stringValue);
                                }
                            } else {
                                dateObj = Date.valueOf(reader.readEncodedString(currentColumn.fdocaLen,
                                                                                comm.SingleByteServerTransliterator));
                            }
                            currentColumn.baseDataObj = new BaseData(11, dateObj);
                        }
                        break;
                    // Positions 2 and 5 are overwritten with ':', whatever the server put there,
                    // giving the hh:mm:ss form that Time.valueOf parses.
                    case Types.TIME:
                        {
                            ensureBytes(currentColumn.fdocaLen, warnings);
                            StringBuffer timeStrBuffer = new StringBuffer(reader.readEncodedString(currentColumn.fdocaLen,
                                                                                                  comm.SingleByteServerTransliterator));
                            timeStrBuffer.setCharAt(2, ':');
                            timeStrBuffer.setCharAt(5, ':');
                            currentColumn.baseDataObj = new BaseData(12, Time.valueOf(timeStrBuffer.toString()));
                        }
                        break;
                    // Positions 10, 13 and 16 become ' ', ':' and ':'. This turns the
                    // yyyy-mm-dd-hh.mm.ss.ffffff layout, the same one writeFDODTA produces, into
                    // the form Timestamp.valueOf accepts; the '.' before the fraction at position
                    // 19 is kept.
                    case Types.TIMESTAMP:
                        {
                            ensureBytes(currentColumn.fdocaLen, warnings);
                            StringBuffer tsStrBuffer = new StringBuffer(reader.readEncodedString(currentColumn.fdocaLen,
                                                                                                comm.SingleByteServerTransliterator));
                            tsStrBuffer.setCharAt(10, ' ');
                            tsStrBuffer.setCharAt(13, ':');
                            tsStrBuffer.setCharAt(16, ':');
                            currentColumn.baseDataObj = 
                                new BaseData(13, Timestamp.valueOf(tsStrBuffer.toString()));
                        }
                        break;
                    // The row carries a 4-byte locator, not the data. fetchType 5 returns it as a
                    // Long; otherwise it is wrapped in a DB2ImplBlob bound to this connection.
                    case Types.BLOB:
                        {
                            if (fetchType == 5) {
                                // locator value requested
                                Long longObject = new Long(reader.readInt32());
                                currentColumn.baseDataObj = new BaseData(5, longObject);
                                break;
                            }
                            byte[] locatorBytes = new byte[4];
                            reader.readBytes(locatorBytes, 0, 4);
                            DB2ImplBlob blobLocatorObj = new DB2ImplBlob(locatorBytes, implConn);
                            currentColumn.baseDataObj = new BaseData(19, blobLocatorObj);
                        }
                        break;
                    // On MVS servers a CLOB arrives as a 4-byte locator and is handled like BLOB.
                    // On other servers the data is inline with a 2-byte length, and it is decoded
                    // into a Reader wrapped in a DB2ImplClob that is also kept in the column's
                    // implClobObj.
                    case Types.CLOB:
                	   if (comm.serverType == SRVTYPE_MVS)
				{
		        		if (fetchType == 5) 
				{
					// locator value requested
					Long longObject = new Long(reader.readInt32());
					currentColumn.baseDataObj =
					     new BaseData(5, longObject);
					break;
                    		}
				byte[] locatorBytes = new byte[4];
				// store the locator value this clob column
				reader.readBytes(locatorBytes, 0, 4);
				DB2LargeImplClob clobLocatorObj = new DB2LargeImplClob(locatorBytes, implConn, currentColumn.transliterator);
				currentColumn.baseDataObj = new BaseData(20, clobLocatorObj);
				}
				else
				{
				short longStringLength;
				ensureBytes(2, warnings);
				longStringLength = reader.readInt16();
				ensureBytes(longStringLength, warnings);
				reader.readBytes(currentColumn.longDataBuffer, 0, longStringLength);
				UtilTransliterator tl = reader.getTransliterator();
				reader.setTransliterator(currentColumn.transliterator);
				InputStream inputStream = new ByteArrayInputStream(currentColumn.longDataBuffer, 0, longStringLength);
				currentColumn.implClobObj = new DB2ImplClob(currentColumn.transliterator.decodeAsReader(inputStream), comm.implConn); 
				reader.setTransliterator(tl);
				currentColumn.baseDataObj = new BaseData(20, currentColumn.implClobObj);
				}
				break;
                    default:
                        break;
                }
                // Undoes any little-endian switch made in the branches above, so the next column,
                // or the next code point header, is read big-endian.
                reader.setToBigEndian();
            } else {
                // A null value still gets its own BaseData, replacing the previous row's object
                // for this column. Its type is the requested fetchType.
                currentColumn.baseDataObj = new BaseData(fetchType, null);
            }
            // Asking for 0 bytes always counts as enough. So this call only switches the reader
            // back to originalDataProvider after a column that was read from tempColBuffer.
            ensureBytes(0, warnings);
	  //move to the next column
          lastColumnProcessedForCurrentRow++;
        }
    } catch (UtilException ex) {
	throw comm.exceptions.getException(ex);
    } finally {
        // Runs on every exit, including the early return for an already decoded column, so each
        // path ends with the reader on its original provider.
        ensureBytes(0, warnings);
    }
  }

  /**
   * Makes sure numBytesNeeded bytes can be read in one piece. When the current reply holds fewer,
   * the leftover bytes move to the start of tempColBuffer, another block is fetched through
   * continueQuery, submitRequest and processReply, the rest is appended, and the reader is pointed
   * at tempDataProvider. Example: a BIGINT needs 8 bytes and 3 are left, so bytes 0-2 come from
   * the old reply, bytes 3-7 from the new one, and all 8 are read from the temporary buffer.
   */
  public final void ensureBytes(int numBytesNeeded, BaseWarnings warnings) throws SQLException {
    try {
      long numBytesLeftInCurrentReply;
      //get the remaining bytes
      if (originalDataProvider != null) {
        // Byte-array providers report what is left in the reply. Any other provider is cast to the
        // depacketizer and reports what is left in the current packet, so a value can also be
        // split at a packet boundary.
        if (originalDataProvider instanceof UtilByteArrayDataProvider) {
          numBytesLeftInCurrentReply = 
              ((UtilByteArrayDataProvider)originalDataProvider).getNumBytesLeftInCurrentReply();
        } else //we are using depacketizer.
        {
          numBytesLeftInCurrentReply = 
              ((DRDADepacketizingDataProvider)originalDataProvider).getNumBytesLeftInCurrentPacket();
        }
      } else {
        numBytesLeftInCurrentReply = reader.getRemainingBytes();
      }
      
      //check if we have enough bytes
      if (numBytesLeftInCurrentReply < numBytesNeeded) {
        //move bytes to array
        if (numBytesLeftInCurrentReply != 0) {
          // With nothing left over, the value starts cleanly in the new reply and is read from it
          // directly, without the temporary provider.
          reader.readBytes(tempColBuffer, 0, (int)numBytesLeftInCurrentReply);
        }
        
        //get the next packet
        continueQuery(warnings);
        submitRequest();
        processReply(warnings);
        //copy remaining bytes to tempcolbuffer
        if (numBytesLeftInCurrentReply != 0) {
          // The second read fills positions numBytesLeftInCurrentReply through numBytesNeeded-1 of
          // tempColBuffer, so the buffer must be at least numBytesNeeded long.
          reader.readBytes(tempColBuffer, (int)numBytesLeftInCurrentReply, 
                           (int)(numBytesNeeded - numBytesLeftInCurrentReply));
          //read the column from the temporary buffer
          tempDataProvider.resetByteArray(numBytesNeeded);
          reader.setDataProvider(tempDataProvider);
        }
      } else {
        // There are enough bytes, so any earlier stitched value has been fully read and the reader
        // goes back to the reply's own provider.
        if (originalDataProvider != null) {
          reader.setDataProvider(originalDataProvider);
        }
      }
    } catch (UtilException ex) {
      // Running out of data is recorded as resultType 1 with no error. For other failures, an
      // exception already stored by the reply handlers is thrown in preference to the raw one.
      if (ex.getReason() == 1001) {
        resultType = 1;
      } else {
        if (exception == null) {
          throw comm.exceptions.getException(ex);
        } else {
          throw exception;
        }
      }
    }
  }

  public void setTempDataProvider(UtilByteArrayDataProvider tempDataProvider) {
    this.tempDataProvider = tempDataProvider;
  }

  public void setTempColBuffer(byte[] tempColBuffer) {
    this.tempColBuffer = tempColBuffer;
  }
  /**
   * Decodes up to the requested column and returns its value object. fetchType picks the
   * representation where there is a choice: 15 gives an ASCII stream for LONGVARCHAR, and 5 gives
   * a raw locator for LOB columns. A column decoded earlier in the same row keeps the
   * representation it was given then.
   */
  public BaseData getColumnBaseDataObject(int columnIndex, int fetchType, byte[] columnType, BaseWarnings warnings) throws SQLException {
    getColumnDataForRow(columnIndex, fetchType, columnType, warnings);

    DRDAColumn column = (DRDAColumn)columnDescriptions.get(columnIndex);
    return column.baseDataObj;
  }

  /**
   * Submit this request to the server.
   */
  public void submitRequest() throws SQLException {
    try {

        // Any unread bytes of the previous reply are dropped first, so the reader starts on the
        // reply to this request.
        reader.empty();

      writer.send();

      reader.receive();

    } catch (Exception e) {
      try {
        // On failure, the request bytes still held by the writer are discarded so they do not go
        // out with the next request. An error while discarding them is ignored, so the original
        // failure is the one reported.
        writer.empty();
      } catch (UtilException dsse) { }
		
      if (e instanceof UtilException) {
		  throw comm.exceptions.getException((UtilException) e);
      } else {
		  throw (SQLException) e;
      }
    }
  }

  /**
   * Send a continue Query command to the server to get more data.
   */
    
  public void continueQuery(BaseWarnings warnings) throws SQLException {
    }
    
  /**
   *  Send a close query command to the server
   */
  
  public void closeCursor(BaseWarnings warnings) throws SQLException {
    
  }

  /**
   * Clear out the exception that was generated by this request.
   */
  public void clearExceptions() {
    exception = null;
  }

  //---------------------------------------------------------
  // Common methods for processing DDM replies
  //---------------------------------------------------------
    
  /**
   * Process the code points of the reply until processCodePoint asks to stop
   * or the end of the reply is reached.
   */
  public void processReply(BaseWarnings warnings) throws SQLException {
    // Each DDM object starts with a 2-byte length that includes its own 4-byte header, so 4 is
    // subtracted to get the body length passed to processCodePoint. Example: a header giving
    // length 10 leaves 6 body bytes. The loop ends when a handler returns false.
    boolean keepGoing = true;
    int length;
    short codePoint;
    try {

      while (keepGoing) {
        length = reader.readInt16();
        codePoint = reader.readInt16();
        length = length - 4;
        keepGoing = processCodePoint(length, codePoint, warnings);
      }
      return;
    } catch (UtilException ex) {
        // Reason 1001 marks the end of the reply and ends processing normally. If an update count
        // was found while further counts were being looked for, the flag is cleared and resultType
        // stays 3; otherwise resultType 1 records that no more results are available.
        if (ex.getReason() != 1001) {
          throw comm.exceptions.getException(ex);
        }
        if (checkingForAdditionalUpdateCounts && resultType == 3) {
        	checkingForAdditionalUpdateCounts = false;
        } else {
        	resultType = 1;
        	return;
        }
    } finally {
      // Handlers store errors in exception instead of throwing, so the whole reply is consumed
      // first. The stored error is thrown here on every exit, and in this class only
      // clearExceptions sets it back to null.
      if (exception != null) {
        throw exception;
      }
    }
  }

  /**
   * Processes one code point of the reply. Returns false when reply
   * processing should stop.
   */
  public boolean processCodePoint(int length, int codePoint, BaseWarnings warnings) throws SQLException
  {
	// Each case must consume exactly length body bytes, either by parsing them or by
	// readAndDiscardBytes, so that the next header processReply reads lands on the next object.
	// Error objects become a stored exception built by comm.exceptions from a message number, and
	// processing of the reply continues. Returning false stops processReply's loop.
	try 
	{
	switch (codePoint) {
        // The bodies of these code points carry nothing this request uses, so they are skipped
        // whole.
        case 4420:
        case 8466:
        case 8467:
            reader.readAndDiscardBytes(length);
            break;
        // Reads 2 bytes as severityCode. This consumes the whole body only when length is 2.
        case 4425:
            severityCode = reader.readInt16();
            break;
        case 4435:
            serverDiagnostics = reader.readString(length);
            break;
        case 4624:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7006);
            break;
        case 4632:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7005);
            break;
        case 4636:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7002);
            break;
        case 4658:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7001);
            break;
        case 4659:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7009);
            break;
        // The body holds nested objects, each with its own 2-byte length and code point. The loop
        // runs until endOfData, or until the read position reads 0. Only inner code point 4415 is
        // used: its single byte is turned into a name by getNameForCPType for the message insert.
        case 4677:
            {
                int endOfData = (int) reader.getCurrentReadPosition() + length;
                String[] elements = new String[1];
                do {
                    int realLength = reader.readInt16();
                    short innerCodePoint = reader.readInt16();
                    realLength -= 4;
                    switch (innerCodePoint) {
                        case 4415:
                            elements[0] = getNameForCPType(reader.readInt8());
                            break;
                        default:
                            reader.readAndDiscardBytes(realLength);
                            break;
                    }
                } while (reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);
                exception = comm.exceptions.getException(7007, elements);
            }
            break;
        case 4684:
            {
                // Collects message inserts. Inner code point 12 supplies a hexadecimal suffix in
                // elements[1], and inner 4426 selects elements[0] from a table of local messages
                // by its one-byte code. Example: code 12 selects message 7045, and code 28, which
                // has no case, falls to message 7062.
                int endOfData = (int) reader.getCurrentReadPosition() + length;
                String[] elements = new String[2];
                do {
                    int realLength = reader.readInt16();
                    short innerCodePoint = reader.readInt16();
                    realLength -= 4;
                    switch (innerCodePoint) {
                        case 12:
                            elements[1] = ", " + Integer.toHexString(reader.readInt16());
                            break;
                        case 4425:
                            reader.readAndDiscardBytes(realLength);
                            break;
                        case 4426:
                            // the syntax error code selects the message text
                            switch (reader.readInt8()) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7043, null);
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                    // For codes 7 to 11 from a UDB-compatible server whose class
                                    // name is QDB2 or QAS, exception 7085 is stored directly. The
                                    // null check after the loop then keeps it from being replaced
                                    // by 7010.
                                    if (comm.isUDBCompatible() && (comm.ServerClassName.equalsIgnoreCase("QDB2")
                                            || comm.ServerClassName.equalsIgnoreCase("QAS"))) {
                                        exception = comm.exceptions.getException(7085);
                                        break;
                                    }
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7044, null);
                                    break;
                                case 12:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7045, null);
                                    break;
                                case 13:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7046, null);
                                    break;
                                case 14:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7047, null);
                                    break;
                                case 15:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7048, null);
                                    break;
                                case 16:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7049, null);
                                    break;
                                case 17:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7050, null);
                                    break;
                                case 18:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7051, null);
                                    break;
                                case 19:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7052, null);
                                    break;
                                case 20:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7053, null);
                                    break;
                                case 21:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7054, null);
                                    break;
                                case 22:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7055, null);
                                    break;
                                case 23:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7056, null);
                                    break;
                                case 24:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7057, null);
                                    break;
                                case 25:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7058, null);
                                    break;
                                case 26:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7059, null);
                                    break;
                                case 27:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7060, null);
                                    break;
                                case 29:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7061, null);
                                    break;
                                default:
                                    elements[0] = comm.exceptions.getMessages().getImplLocalMessages()
                                            .getString(7062, null);
                                    break;
                            }
                            break;
                        default:
                            reader.readAndDiscardBytes(realLength);
                            break;
                    }
                } while (reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);
                if (exception == null) {
                    exception = comm.exceptions.getException(7010, elements);
                }
            }
            break;
        case 4688:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7004);
            break;
        case 4689:
            {
                int endOfData = (int) reader.getCurrentReadPosition() + length;
                String[] elements = new String[1];
                do {
                    int realLength = reader.readInt16();
                    short innerCodePoint = reader.readInt16();
                    realLength -= 4;
                    switch (innerCodePoint) {
                        case 12:
                            elements[0] = getNameForCPType(reader.readInt16());
                            break;
                        default:
                            reader.readAndDiscardBytes(realLength);
                            break;
                    }
                } while (reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);
                exception = comm.exceptions.getException(7008, elements);
            }
            break;
        case 4690:
            {
                int endOfData = (int) reader.getCurrentReadPosition() + length;
                String[] elements = new String[1];
                do {
                    int realLength = reader.readInt16();
                    short innerCodePoint = reader.readInt16();
                    realLength -= 4;
                    switch (innerCodePoint) {
                        case 12:
                            elements[0] = getNameForCPType(reader.readInt16());
                            break;
                        default:
                            reader.readAndDiscardBytes(realLength);
                            break;
                    }
                } while (reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);
                exception = comm.exceptions.getException(7012, elements);
            }
            break;
        case 4691:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7034);
            break;
        case 4692:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7003);
            break;
        case 4703:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7011);
            break;
        case 8464:
            reader.readAndDiscardBytes(length);
            break;
        // These database-level errors use the request's database field as their only message
        // insert.
        case 8707:
            {
                reader.readAndDiscardBytes(length);
                String[] elements = {database};
                exception = comm.exceptions.getException(7035, elements);
            }
            break;
        case 8708:
        case 8730:
            {
                reader.readAndDiscardBytes(length);
                String[] elements = {database};
                exception = comm.exceptions.getException(7036, elements);
            }
            break;
        case 8714:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7071);
            break;
        case 8717:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7064);
            break;
        case 8718:
            reader.readAndDiscardBytes(length);
            exception = comm.exceptions.getException(7063);
            break;
        case 8721:
            {
                reader.readAndDiscardBytes(length);
                String[] elements = {database};
                exception = comm.exceptions.getException(7015, elements);
            }
            break;
        case 8723:
            reader.readAndDiscardBytes(length);
            break;
        case 8741:
            {
                String sqlstate = null;
                int sqlcode = 0;
                // Only inner code point 8515 is used: a byte of 1 gives SQLSTATE 2D528 and any
                // other value gives 2D529, both with SQLCODE -426. If that inner object is absent,
                // the exception is built with SQLCODE 0 and a null SQLSTATE.
                int endOfData = (int) reader.getCurrentReadPosition() + length;
                do {
                    int realLength = reader.readInt16();
                    short innerCodePoint = reader.readInt16();
                    realLength -= 4;
                    switch (innerCodePoint) {
                        case 8515:
                            if (reader.readInt8() == 1) {
                                sqlstate = "2D528";
                            } else {
                                sqlstate = "2D529";
                            }
                            sqlcode = -426;
                            break;
                        default:
                            reader.readAndDiscardBytes(realLength);
                            break;
                    }
                } while (reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);
                exception = comm.exceptions.getException(sqlcode, null, sqlstate, sqlcode);
            }
            break;
   	case 9224:
              // An SQLCA object. In PROCESS_UNTIL_ROW_OR_UPDATECOUNT mode, a nonzero count makes
              // the result an update count. Reading then continues only while
              // checkingForAdditionalUpdateCounts is set, which processSQLCA does whenever it sees
              // a positive count, so further SQLCAs are collected until processReply reaches the
              // end of the data.
              processSQLCA(warnings);
   		if (processMode == PROCESS_UNTIL_ROW_OR_UPDATECOUNT &&
       			numRowsAffected != 0) {
          resultType = 3;
	      if (checkingForAdditionalUpdateCounts) {
	      	return true;
	      } else {
	          return false;
	      }
       	}
       		return true;
        case 9233:
            // An SQLDA object rebuilds the column descriptions, or fills the parameter infos in
            // PROCESS_PARAM_INFO mode. PROCESS_DESC_ONLY stops right after it, leaving any
            // following objects unread in the reply.
            processSQLDA(warnings);

            if (processMode == PROCESS_DESC_ONLY) {
                return false;
            } else if (processMode == PROCESS_PARAM_INFO) {
		    // the parameters of the prepared statement are now described
		    isParamInfoSet = true;
		}
            return true;
        default:
            // - Skip over unimplemented codepoints
            {
                // An unknown code point is skipped by its length so parsing can go on, but it
                // still stores exception 7013 with the code point as its insert; for example, 4660
                // appears as 0x1234.
                reader.readAndDiscardBytes(length);
                String[] codePointArray = {getNameForCPType(codePoint)}; 
                exception = comm.exceptions.getException(7013, codePointArray); 
            }
            break;
	}
	return true;
    } catch (UtilException ex) {
        throw comm.exceptions.getException(ex);
        
    }
  }

    /**
     * Walks the nested objects of a body of the given length and returns the text of inner code
     * point 4435, or an empty string when there is none. A later match overwrites an earlier one.
     */
    private final String extractServerDiagnosticInfo(int length) throws UtilException
    {
        int endOfData = (int) reader.getCurrentReadPosition() + length;
        String errorMessage="" ;
    	int realLength;
        do {
            realLength = reader.readInt16() - 4;
            int codePoint = reader.readInt16();
            switch(codePoint){
                case 4435:
                    errorMessage = reader.readString(realLength);
                    break;
                default:
                    reader.readAndDiscardBytes(realLength);
                    break;
            }
        }while(reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);
        
        return errorMessage;
    }

    /**
     * Drops whatever is left of the current reply. A failure while doing so is ignored.
     */
    public void discardReplyBytes () {
		try {
		  reader.empty();
		} catch (UtilException dsse) { }
	}
    
    /**
     * Only 4658 has a symbolic name. Any other code point is shown in hexadecimal; for example,
     * 4425 becomes 0x1149.
     */
    public final String getNameForCPType(int cp) {
        switch (cp) {
            case 4658:
                return "AGNPRMRM";
           
        }
        return "0x" + Integer.toHexString(cp);
    }

  //-------------------------------------------------------------------------
  // SQLCA processing
  //-------------------------------------------------------------------------
  public final void processSQLCA(BaseWarnings warnings) throws 
                          UtilException 
  {
    // Reads one SQLCA and turns it into state: an update count, a closed cursor, warnings, or a
    // stored exception. A leading 0xff means the group is absent and nothing more is read. Numeric
    // fields are in the server's byte order, so little-endian is set for servers that are not
    // big-endian, and big-endian is restored before the token lengths.
    try {
        ensureBytes(1, warnings);
        // Determine Null indicator
        if (reader.readUnsignedInt8() != 0xff) {
            if (!(comm.isServerBigEndianOS)) {
                reader.setToLittleEndian();
            }
            // 17 bytes = 4 for SQLCODE + 5 for SQLSTATE + 8 skipped. The check covers the
            // fixed part read before the next null indicator, which is checked on its own.
            ensureBytes(17, warnings);
            // sqlcode is in 4 byte int
            int sqlcode = reader.readInt32();

            String[] tokenNames = null;

            // The SQLSTATE is read as exactly 5 single-byte characters.
            String sqlstate = reader.readEncodedString(5, comm.SingleByteServerTransliterator );

            // read and discard the following 8 bytes
            reader.readEncodedString(8, comm.SingleByteServerTransliterator);
            ensureBytes(1, warnings);
            // Nullablity of the next set of bytes
            if (reader.readUnsignedInt8() != 0xff) {
                // The detail group holds 18 bytes that are skipped, six 4-byte counters (the third
                // is the rows affected count), and 11 single-byte flags. 18 + 24 + 11 = 53 bytes.
                ensureBytes(53, warnings);
                reader.readAndDiscardBytes(18);

                reader.readInt32();
                reader.readInt32();

                int numAffected = reader.readInt32();

                reader.readInt32();
                reader.readInt32();
                reader.readInt32();

                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();
                reader.readInt8();

                // Only positive counts are recorded, so an SQLCA reporting 0 rows leaves
                // numRowsAffected and resultType as they were.
                if (numAffected > 0) {
                    numRowsAffected = numAffected;
                    resultType = 3;
                    // server has sent an update count, so check
                    // for additional update counts
                    checkingForAdditionalUpdateCounts = true;
                }

                // The token lengths that follow are read big-endian, whatever the server's integer
                // byte order.
                reader.setToBigEndian();

                // message tokens, either multi byte or single byte
                ensureBytes(2, warnings);
                // Message tokens are 0xff-delimited strings. They come either in the multi-byte
                // form, or, when that form's length is 0, in the single-byte form that follows it.
                // After multi-byte tokens, the 2 bytes skipped are the single-byte length field,
                // which is where the else branch reads errTknLen.
                short errmsgLen = reader.readInt16();
                if (errmsgLen != 0) {
                    // Adds 2 so that the single-byte length field skipped after the tokens is in
                    // the same reply as the tokens.
                    ensureBytes(errmsgLen + 2, warnings);
                    tokenNames =
                        reader.readDelimitedString(errmsgLen, (short)0xff, comm.MultiByteServerTransliterator);
                    reader.readAndDiscardBytes(2);
                } else {
                    ensureBytes(2, warnings);
                    short errTknLen = reader.readInt16();
                    ensureBytes(errTknLen, warnings);
                    if (errTknLen != 0) {
                        tokenNames =
                            reader.readDelimitedString(errTknLen, (short)0xff, comm.SingleByteServerTransliterator);
                    }
                }
            }
            //create Warnings
            if (sqlcode > 0) {
                // SQLCODE 100 only closes the cursor and adds no warning. 802 is stored as an
                // error even though it is positive. Any other positive code is added to warnings
                // and sets hasWarnings.
                switch (sqlcode) {
                case 100:
                    isCursorOpen = false;
                    break;
                case 802:
                    exception =
                        comm.exceptions.getException(sqlcode, tokenNames, sqlstate, sqlcode);
                    break;
                default:
                    // indicate that this object has a warning
                    hasWarnings = true;
                    warnings.add(sqlcode, sqlstate, sqlcode);
                    break;
                }
            } else if (sqlcode < 0) {
                SQLException sqlException;

                // SQLCODE -7 with SQLSTATE 42601 and a newline as its first token is reported with
                // local message 7086 instead of the server's generic text.
                if (sqlcode == -7
                    && tokenNames != null
                    && tokenNames[0].equalsIgnoreCase("\n")
                    && sqlstate.equalsIgnoreCase("42601")) {
                    sqlException = comm.exceptions.getException(
                        7086, tokenNames, sqlstate, sqlcode);
                } else {
                    sqlException = comm.exceptions.getException(sqlcode, tokenNames, sqlstate, sqlcode);
                }

                // When an earlier error is already stored, this one is chained behind it, so a
                // reply with several failing SQLCAs reports all of them through the first
                // exception.
                if (exception == null) {
                    exception = sqlException;
                } else {
                    exception.setNextException(sqlException);
                }
            }
        }
        reader.setToBigEndian();
    }
        catch (SQLException se) {
            // SQLExceptions from ensureBytes while the SQLCA is read are stored rather than
            // thrown, because this method declares only UtilException. processReply or getNextRow
            // throw the stored one.
            exception = se;
        }
    }

  /**
   * Reads an SQLDA: an SQLCA, a 2-byte field count, then for each field its precision, scale,
   * length, DB2 SQL type, CCSID, name, label and two skipped fields. Each field becomes a
   * DRDAColumn whose JDBC type, nullability, transliterator and sizes are derived from those
   * values. In PROCESS_PARAM_INFO mode the field is copied into the parameter info at the same
   * position instead, leaving columnDescriptions empty. MVS servers from DDM level 6 and AS400
   * servers from level 5 send an 8-byte length and an extra trailing byte per field.
   */
  public final void processSQLDA(BaseWarnings warnings) throws UtilException, SQLException {

    processSQLCA(warnings);

    if (!(comm.isServerBigEndianOS))
        reader.setToLittleEndian();

    // The field count, like the numeric fields after it, is read in the server's byte order.
    short numFields = reader.readInt16();
    columnDescriptions = null;
    columnDescriptions = new BaseColumns();

    for (int j=0; j< numFields ; j++) {

        if (!(comm.isServerBigEndianOS))
            reader.setToLittleEndian();

	 	short precision = reader.readInt16();
	 	short scale   = reader.readInt16();
	 	int length;
	  if ((comm.DDMAgentLevel >= 6 && comm.serverType == SRVTYPE_MVS) ||
                      (comm.DDMAgentLevel >= 5 && comm.serverType == SRVTYPE_AS400)){
                 length = new Long(reader.readInt64()).intValue();
                }
                else
                    length = reader.readInt32();
         short db2Type = reader.readInt16();

         // The CCSID and everything after it in the field are read big-endian.
         reader.setToBigEndian();
         // CCSID
         short code;
         code = reader.readInt16();
         // a CCSID of 0xffff marks binary (FOR BIT DATA) data
         boolean ccsidSBCS = ((code & 0xffff) == 0xffff);

         // A CCSID of 0xffff turns the character types into their binary counterparts; for
         // example, DB2 type 449 maps to VARBINARY instead of VARCHAR.
         int jdbc2Type = DB2ToJdbcType(db2Type, ccsidSBCS, length);

         DRDAColumn newDRDAColumn = new DRDAColumn(jdbc2Type);

         newDRDAColumn.typeName = getDB2TypeName(db2Type, ccsidSBCS, length);


		// A CCSID that is neither 0 nor 0xffff selects the transliterator for that code page by
		// its decimal number. CCSID 0 and binary columns use the connection's default
		// transliterator.
		if  (code != 0 && !ccsidSBCS)
        {
		 	newDRDAColumn.transliteratorCharSet = Integer.toString(code & 0xffff);
		    newDRDAColumn.transliterator =
		        comm.transliteratorPool.getTransliteratorForCodePage(newDRDAColumn.transliteratorCharSet);
        }
        else
        {
            newDRDAColumn.transliterator = comm.defaultCCSIDTransliterator;
        }


	 	// nullable field
	 	if ((db2Type % 2) == 0)
	 		newDRDAColumn.isNullable = 0;
	 	else
	 		newDRDAColumn.isNullable = 1;

    // Odd DB2 types are the nullable forms of the even ones (497 is nullable INTEGER, 496 is not),
    // which set isNullable above. The switch sets fdocaLen, the byte size used to read each row
    // value, and the metadata sizes. CLOB falls through to the character cases to become case
    // sensitive, and those fall into default.
    switch (jdbc2Type) {
        case Types.BIGINT:
        	newDRDAColumn.fdocaLen = length;
        	newDRDAColumn.precision = 19;
        	newDRDAColumn.displaySize = 20;
        	break;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            newDRDAColumn.fdocaLen = length;
            newDRDAColumn.precision = length;
            newDRDAColumn.displaySize = length * 2;
            newDRDAColumn.isSigned = false;
            break;
        case Types.CLOB:
                if (comm.serverType != SRVTYPE_MVS) {
                    // hasClobColumns makes updateColumnDescriptions keep these columns as CLOB on
                    // non-MVS servers, instead of taking the type mapped from the FDOCA byte.
                    hasClobColumns = true;
                }
                // fall through
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            newDRDAColumn.isCaseSensitive = true;
            // fall through
        default:
            newDRDAColumn.fdocaLen = length;
            newDRDAColumn.precision = length;
            newDRDAColumn.displaySize = length;
            newDRDAColumn.isSigned = false;
            if (jdbc2Type == Types.TIMESTAMP)
                newDRDAColumn.scale = 6;
            else
                newDRDAColumn.scale = scale;
            break;
        // Packed decimals take precision/2+1 bytes: precision 7 gives 4 bytes (7 digit nibbles and
        // the sign nibble), and precision 8 gives 5 bytes, with a leading zero nibble.
        case Types.NUMERIC:
        case Types.DECIMAL:
        	newDRDAColumn.precision = precision;
        	newDRDAColumn.scale = scale;
        	newDRDAColumn.displaySize = newDRDAColumn.precision+3;
        	newDRDAColumn.fdocaLen = (newDRDAColumn.precision/2)+1;
        	break;
        case Types.INTEGER:
        	newDRDAColumn.fdocaLen = length;
        	newDRDAColumn.precision = 10;
        	newDRDAColumn.displaySize = 11;
        	break;
        case Types.SMALLINT:
        	newDRDAColumn.fdocaLen = length;
        	newDRDAColumn.precision = 5;
        	newDRDAColumn.displaySize = 6;
        	break;
        case Types.FLOAT:
        case Types.DOUBLE:
        	newDRDAColumn.fdocaLen = length;
        	newDRDAColumn.precision = 15;
        	newDRDAColumn.displaySize = newDRDAColumn.precision+7;
        	break;
        case Types.REAL:
        	newDRDAColumn.fdocaLen = length;
        	newDRDAColumn.precision = 7;
        	newDRDAColumn.displaySize = newDRDAColumn.precision+6;
        	break;
    }

    		// A name comes either as a 2-byte multi-byte length and string, followed by a 2-byte
    		// single-byte length that is skipped, or, when the first length is 0, as the
    		// single-byte length and string. With both empty, the name is the 1-based position,
    		// such as "3" for the third field. An empty label falls back to the name.
    		short sqlNameALength  = reader.readInt16();
    		if (sqlNameALength  != 0) {
    		    newDRDAColumn.name = reader.readEncodedString(sqlNameALength, comm.MultiByteServerTransliterator);
        		reader.readAndDiscardBytes(2);
    		}
    		else  {
		 	 sqlNameALength  = reader.readInt16();
		 	if (sqlNameALength == 0) {
		 	    newDRDAColumn.name = Integer.toString(j+1);
				}
		 	else
		 	 newDRDAColumn.name  = reader.readEncodedString(sqlNameALength , comm.SingleByteServerTransliterator) ;
		 }
		 short sqlLabelLength  = reader.readInt16();
    		if (sqlLabelLength  != 0) {
        	newDRDAColumn.label = reader.readEncodedString(sqlLabelLength, comm.MultiByteServerTransliterator);
        	reader.readAndDiscardBytes(2);
    		}
    		else  {
		 	 sqlLabelLength  = reader.readInt16();
		 	if (sqlLabelLength == 0) {
		 	    newDRDAColumn.label = newDRDAColumn.name;
				}
		 	else
        	                   newDRDAColumn.label = reader.readEncodedString(sqlLabelLength, comm.SingleByteServerTransliterator);
		  }
		// Skip next two length prefixed fields
    		reader.readAndDiscardBytes(reader.readInt16());
    		// The second of two length-prefixed fields that are skipped unread.
    		reader.readAndDiscardBytes(reader.readInt16());
    		if ((comm.DDMAgentLevel >= 6 && comm.serverType == SRVTYPE_MVS) ||
                       (comm.DDMAgentLevel >= 5 && comm.serverType == SRVTYPE_AS400))
                    reader.readAndDiscardBytes(1);

                if (processMode == PROCESS_PARAM_INFO) {
                    convertColumnDescToParamDesc(newDRDAColumn,j);
                }  else {
                    columnDescriptions.add(newDRDAColumn);
                }
    	}
      }

  /**
   * reads fdoca triplet definitions and updates the column or parameter descriptions.
   */

    public final void processFDODSC(int length, boolean forParams)  throws UtilException
    {
        // Walks FDOCA triplets until length bytes are used up. Each triplet's 1-byte length
        // includes its 2-byte header of length and id, hence the subtraction of 2. Triplets 118
        // and 127 lead into the per-field list, which the update method then reads field by field.
        // It skips the 3-byte continuation header every 84 fields itself, so those continuation
        // triplets are consumed inside that call.
        int endOfData = (int) reader.getCurrentReadPosition() + length;
        int realLength;
        String[] sqlstate=new String[1];
        do {
            realLength = new Short(reader.readUnsignedInt8()).intValue();
            byte tripletId = reader.readInt8();
            realLength -= 2;
            switch (tripletId) {
                case 112:
                case 113:
                    reader.readAndDiscardBytes(realLength);
                    break;
                // One more header byte is skipped before the field list starts.
                case 118:
                    reader.readAndDiscardBytes(1);
                    if (forParams) updateParameterDescriptions();
                    else  updateColumnDescriptions();
                    break;
                // Early descriptor triplet. After a 2-byte field, if the first of the next two
                // bytes is not 1, only one more byte is read. Otherwise the mapped FDOCA type, two
                // skipped bytes and seven values are stored in fdocaMap for
                // updateColumnDescriptions to use.
                case 120:
                    {
                        reader.readInt16();
                        byte[] ccsidArray = new byte[2];
                        reader.readBytes(ccsidArray,0,ccsidArray.length);
                        if(ccsidArray[0] != 1){
                            reader.readInt8();
                            break;
                        }
			byte mappedFdocaType = reader.readInt8();
			reader.readInt8();
			reader.readInt8();

			// [0] local id, [1] fdoca type to use for it, [3] ccsid
			int[] fdocaInfo = new int[7];
			fdocaInfo[0] = reader.readUnsignedInt8();
			fdocaInfo[1] = mappedFdocaType;
			fdocaInfo[2] = reader.readUnsignedInt8();
			fdocaInfo[3] = reader.readInt32();
			fdocaInfo[4] = reader.readInt8();
			fdocaInfo[5] = reader.readInt8();
			fdocaInfo[6] = reader.readInt16();
			fdocaMap.addElement(fdocaInfo);
			hasEarlyDesc = true;
                    }
                    break;
               case 127:
                    if (forParams) updateParameterDescriptions();
                    else  updateColumnDescriptions();
                    break;
                // An unknown triplet id stores exception 7073 with the id in hexadecimal and skips
                // the triplet's body.
                default:
                    sqlstate[0]=Integer.toHexString(tripletId);
                    exception=
                        comm.exceptions.getException(7073, sqlstate);
                    reader.readAndDiscardBytes(realLength);
                    break;
                }
        }while(reader.getCurrentReadPosition() < endOfData && reader.getCurrentReadPosition() != 0);

    }

    /**
     * Reads one field description per existing column, in column order, so columnDescriptions must
     * already hold the columns from an SQLDA. Each field is a one-byte FDOCA type followed by a
     * 2-byte length. The exceptions are NUMERIC and DECIMAL, which have a precision byte and a
     * scale byte, and BLOB and MVS CLOB, which have two bytes that are skipped. After every 84
     * fields, the 3 bytes of a continuation header are skipped, matching the 84-field limit that
     * writeFDODSC uses when writing.
     */
    public void updateColumnDescriptions() throws UtilException {
            DRDAColumn currentColumn;
            int finalColumnIndex = columnDescriptions.count(0);
            for (int i = 0; i < finalColumnIndex; i++) {
                boolean earlyDescFound = false;
                int earlyDescLoc = -1;
                // the descriptor is continued in a new triplet every 84 fields
                if (i % 84 == 0 && i!= 0) {
                    reader.readAndDiscardBytes(3);
                }
                currentColumn = (DRDAColumn) columnDescriptions.get(i + 1);
                currentColumn.fdocaType = reader.readUnsignedInt8();
                // use the fdoca type from an early descriptor if one was sent
                if (hasEarlyDesc) {
                    // Every entry is checked and the last match wins. The column's transliterator
                    // later follows that entry's CCSID when it is nonzero.
                    for (int k = 0; k < fdocaMap.size(); k++ ) {
                        if ( ((int[])fdocaMap.get(k))[0] == currentColumn.fdocaType) {
                            earlyDescFound = true;
                            earlyDescLoc = k;
                            currentColumn.fdocaType = ((int[])fdocaMap.get(k))[1];
                        }
                    }
                }
            // A column the SQLDA already typed CLOB keeps that type on non-MVS servers instead of
            // taking Drda2JdbcType's result.
            if (hasClobColumns && comm.serverType != SRVTYPE_MVS) {
                if (currentColumn.type != Types.CLOB)
                    currentColumn.type = Drda2JdbcType(currentColumn.fdocaType);
            } else {
                currentColumn.type = Drda2JdbcType(currentColumn.fdocaType);
            }
            currentColumn.fdocaScale = 0;
            currentColumn.setLongDataBuffer();
            // Odd FDOCA types are nullable. This decides whether each row value starts with an
            // indicator byte in getColumnDataForRow.
            if ((currentColumn.fdocaType % 2) == 0)
                currentColumn.isNullable = 0;
            else
                currentColumn.isNullable = 1;
            if ( currentColumn.transliterator == null)
                currentColumn.transliterator = comm.SingleByteServerTransliterator;
           // Reset the transliterator if needed
            if (earlyDescFound && (((int[])fdocaMap.get(earlyDescLoc))[3] != 0))
                currentColumn.transliterator = comm.transliteratorPool.getTransliteratorForCodePage(Integer.toString(((int[])fdocaMap.get(earlyDescLoc))[3]));
            switch (currentColumn.type) {
                case Types.BIGINT:
                    currentColumn.fdocaLen = reader.readInt16();
                    currentColumn.precision = 19;
                    currentColumn.displaySize = 20;
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                    currentColumn.fdocaLen = reader.readInt16();
                    currentColumn.precision = currentColumn.fdocaLen;
                    currentColumn.displaySize = currentColumn.fdocaLen * 2;
                    currentColumn.isSigned = false;
                    break;
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    currentColumn.isCaseSensitive = true;
                    // fall through
                default:
		    currentColumn.fdocaLen = reader.readInt16();
		    currentColumn.precision = currentColumn.fdocaLen; 
		    currentColumn.displaySize = currentColumn.fdocaLen;
		    currentColumn.isSigned = false;
		    if (currentColumn.type == Types.TIMESTAMP)
		        currentColumn.scale = 6;
		    else
		        currentColumn.scale = currentColumn.fdocaScale;
		    break;
                // Zoned decimals use one byte per digit, so fdocaLen equals the precision. Packed
                // DECIMAL below uses precision/2+1 instead; for example, precision 9 gives 5
                // bytes.
                case Types.NUMERIC:
                    currentColumn.precision = reader.readInt8();
                    currentColumn.fdocaLen = currentColumn.precision;
                    currentColumn.fdocaScale = reader.readInt8();
                    currentColumn.scale = currentColumn.fdocaScale;
                    currentColumn.displaySize = currentColumn.precision+3;
                    break;
                case Types.DECIMAL:
                    currentColumn.precision = reader.readInt8();
                    currentColumn.fdocaLen = currentColumn.precision / 2 + 1;
                    currentColumn.fdocaScale = reader.readInt8();
                    currentColumn.scale = currentColumn.fdocaScale;
                    currentColumn.displaySize = currentColumn.precision+3;
                    break;
                case Types.INTEGER:
                    currentColumn.fdocaLen = reader.readInt16();
                    currentColumn.precision = 10;
                    currentColumn.displaySize = 11;
                    break;
                case Types.SMALLINT:
                    currentColumn.fdocaLen = reader.readInt16();
                    currentColumn.precision = 5;
                    currentColumn.displaySize = 6;
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    currentColumn.fdocaLen = reader.readInt16();
                    currentColumn.precision = 15;
                    currentColumn.displaySize = currentColumn.precision+7;
                    break;
                case Types.REAL:
                    currentColumn.fdocaLen = reader.readInt16();
                    currentColumn.precision = 7;
                    currentColumn.displaySize = currentColumn.precision+6;
                    break;
                // BLOB rows carry a locator, so useOUTOVRlob is set and the 2-byte length is
                // skipped without setting fdocaLen.
                case Types.BLOB:
            	{
                    // the column data is a locator
                    useOUTOVRlob = true;
                    reader.readUnsignedInt16();
		    currentColumn.isSigned = false;
                    break;
                }
		case Types.CLOB:
		{
                    if (comm.serverType == SRVTYPE_MVS)
		    {
                        // the column data is a locator
                        useOUTOVRlob = true;
                        reader.readUnsignedInt16();
			currentColumn.isSigned = false;
			currentColumn.isCaseSensitive = true;
                        break;
                    }
		    hasClobColumns= true;
		    currentColumn.isCaseSensitive = true;
		    currentColumn.fdocaLen = reader.readInt16();
		    currentColumn.precision = currentColumn.fdocaLen;
		    currentColumn.displaySize = currentColumn.fdocaLen;
		    currentColumn.scale = currentColumn.fdocaScale;
		    currentColumn.isSigned = false;
		    break;
                }
                }
            }
    }


    /**
     * Creates the parameter descriptions of a stored procedure call from
     * the FDOCA descriptor.
     */
    public final void updateParameterDescriptions() throws UtilException {
		
        // Builds storedProcedureParams from the descriptor, one entry per parameter in index
        // order. An output registration (get(index, 2)) is preferred over an input one, and
        // isOutParam records which was found. NUMERIC and DECIMAL read a precision byte and a
        // scale byte; all other types read a 2-byte length with scale 0.
        int numParams = parameterDescriptions.count();

        for (int i = 0; i < numParams; i++) {

            // the descriptor is continued in a new triplet every 84 fields
            if (i % 84 == 0 && i != 0) {
                reader.readAndDiscardBytes(3);
            }

            int paramIndex = i + 1;
            boolean isOutParam = true;
            BaseParameter paramObject =
                parameterDescriptions.get(paramIndex, 2);
            if (paramObject == null) {
                paramObject = parameterDescriptions.get(paramIndex, 1);
                isOutParam = false;
            }

            byte fdocaType = reader.readInt8();
            short fdocaLen;
            byte fdocaScale;
            switch (Drda2JdbcType(fdocaType)) {
                case Types.NUMERIC:
                case Types.DECIMAL:
                    fdocaLen = reader.readInt8();
                    fdocaScale = reader.readInt8();
                    break;
                default:
                    fdocaScale = 0;
                    fdocaLen = reader.readInt16();
                    break;
            }
            storedProcedureParams.add(new DRDAParameter(paramObject, fdocaType, fdocaLen, fdocaScale, isOutParam));
        }
    }
	
	/**
	 * Reads the parameter data of a stored procedure call into the parameters.
	 */
	public final void updateParameterData() throws UtilException {
        // Reads returned parameter values in the order of storedProcedureParams, so
        // updateParameterDescriptions must have run for this reply. A leading 0xff marks the whole
        // group as null, and then no value bytes are read. Otherwise, nullable (odd) types start
        // with an indicator, where 0xff or 0x80 means null. Null output parameters get null data
        // and a type derived from their SQL type; null input parameters are left as they were.
        int numParams = storedProcedureParams.size();
        boolean allNull = false;
		
        // Read the ind byte
        if (reader.readInt8() == (byte)0xff) {
            allNull = true;
        }
            
        for (int i=0; i < numParams; i++) {
            DRDAParameter p = (DRDAParameter)storedProcedureParams.get(i);
			
            boolean isNull = false;
				
            //read the nullability byte value if input param is nullable
            if ((p.fdocaType % 2) != 0 && !allNull) {
                    short nullIndicator = reader.readUnsignedInt8();
                    if(nullIndicator == 0xff || nullIndicator == 0x80 ){
                        isNull = true;
                    }
            } 

            if (!isNull && !allNull) {
                switch (Drda2JdbcType(p.fdocaType)) {
                    case Types.BIGINT:
                        if(!(comm.isServerBigEndianOS))
                           reader.setToLittleEndian();
                        p.baseParam.setData(5,  new Long(reader.readInt64()));
                        break;
                    case Types.LONGVARBINARY:
                    case Types.VARBINARY:
                        {
                            short varbinaryLength = reader.readInt16();
                            byte[] binaryBuffer = new byte[varbinaryLength];
                            if (varbinaryLength != 0)
                                reader.readBytes(binaryBuffer, 0, varbinaryLength);
                            p.baseParam.setData(2, binaryBuffer);
                        }
                        break;
                    case Types.BINARY:
                        {
                            byte[] buffer = new byte[p.fdocaLen];
                            reader.readBytes(buffer, 0, p.fdocaLen);
                            p.baseParam.setData(2, buffer);
                        }
                        break;
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR:
                    case Types.CLOB:
                        {
                            short varcharLen = reader.readInt16();
                            p.baseParam.setData(10,
                                     reader.readEncodedString(varcharLen, comm.SingleByteServerTransliterator));
                        }
                        break;
                    case Types.CHAR:
                        p.baseParam.setData(10,
                                 reader.readEncodedString(p.fdocaLen, comm.SingleByteServerTransliterator));
                        break;
                    case Types.NUMERIC:
                        {
                            // Zoned decimal with one byte per digit, so fdocaLen bytes are read:
                            // the digits first, then a last byte whose high nibble 13 means
                            // negative.
                            int decimalLength = p.fdocaLen;
                            if(!(comm.isServerBigEndianOS))
                               reader.setToLittleEndian();
                            StringBuffer bigDecimalStringBuffer = new StringBuffer(reader.readEncodedString(decimalLength - 1,
                                    comm.SingleByteServerTransliterator));
                            byte lastByte = reader.readInt8();
                            if ((lastByte >>> 4 & 0x0f) == 13)
                                bigDecimalStringBuffer.insert(0, '-');
                            bigDecimalStringBuffer.append(String.valueOf(lastByte & 0x0f));
                            p.baseParam.setData(8, new BigDecimal(new BigInteger(bigDecimalStringBuffer.toString()), p.fdocaScale));
                        }
                        break;
                    case Types.DECIMAL:
                        {
                            // Here fdocaLen holds the precision read by
                            // updateParameterDescriptions, so the packed byte count is worked out
                            // again; for example, precision 5 reads 3 bytes.
                            int decimalLength = p.fdocaLen/2 + 1;
                            byte[] decimalByteBuff = new byte[decimalLength];

                            if(!(comm.isServerBigEndianOS))
                               reader.setToLittleEndian();

                            reader.readBytes(decimalByteBuff, 0, decimalLength);
                            StringBuffer bigDecimalStringBuffer  = new StringBuffer();
                            if ((decimalByteBuff[decimalLength -1] & 0x0f) == 13)
                                bigDecimalStringBuffer.append('-');
                            for (int j = 0; j < decimalLength - 1; j++) {
                                int firstDigit = decimalByteBuff[j] >>> 4 & 0x0f;
                                int secondDigit = decimalByteBuff[j] & 0x0f;
                                bigDecimalStringBuffer.append(new StringBuffer().append(String.valueOf(firstDigit)).append(String.valueOf(secondDigit)).toString());
                            }
                            bigDecimalStringBuffer.append(String.valueOf(decimalByteBuff[decimalLength -1] >>> 4 & 0x0f));
                            p.baseParam.setData(8, new BigDecimal(new BigInteger(bigDecimalStringBuffer.toString()), p.fdocaScale));
                        }
                        break;
                    case Types.INTEGER:
                        if(!(comm.isServerBigEndianOS))
                           reader.setToLittleEndian();
                        p.baseParam.setData(4, new Integer(reader.readInt32()));
                        break;
                    case Types.SMALLINT:
                        if(!(comm.isServerBigEndianOS))
                           reader.setToLittleEndian();
                        p.baseParam.setData(3, new Short(reader.readInt16()));
                        break;
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        if(!(comm.isServerBigEndianOS))
                           reader.setToLittleEndian();
                        if (comm.serverType == SRVTYPE_MVS) {
                            long doubleAsLong = ibm2IeeeDoubleFloat(reader.readInt64());
                            p.baseParam.setData(7,
                                         new Double(Double.longBitsToDouble(doubleAsLong)));
                        }
                        else {
                            p.baseParam.setData(7,  new Double(reader.readIEEE64BitDouble()));
                        }
                        break;
                    case Types.REAL:
                        if(!(comm.isServerBigEndianOS))
                           reader.setToLittleEndian();
                        if (comm.serverType == SRVTYPE_MVS) {
                            int fpAsInt =  ibm2IeeeSingleFloat(reader.readInt32());
                            p.baseParam.setData(6,
                                         new Float(Float.intBitsToFloat(fpAsInt)));
                        }
                        else{
                            p.baseParam.setData(6,  new Float(reader.readIEEE32BitFloat()));
                        }
                        break;
                    case Types.DATE:
                        {
                            Date dateValue;
                            // Unlike the column decoder, this reorders the date whenever position
                            // 4 is not '-', moving characters 6 onward to the front, followed by
                            // characters 0-1 and 3-4.
                            if (isStoredProcedure){
                                String stringValue = reader.readEncodedString(p.fdocaLen, comm.SingleByteServerTransliterator);
                                // reorder a date that is not in yyyy-mm-dd form
                                if ( stringValue.charAt(4) != '-') {
                                    StringBuffer tempSb = new StringBuffer(10);
                                    tempSb.append(stringValue.substring(6));
                                    tempSb.append('-');
                                    tempSb.append(stringValue.substring(0, 2));
                                    tempSb.append('-');
                                    tempSb.append(stringValue.substring(3, 5));
                                    dateValue = Date.valueOf(tempSb.toString());
                                } else
                                    dateValue = Date.valueOf(stringValue);
                            }
                            else {
                                dateValue = Date.valueOf(reader.readEncodedString(p.fdocaLen, comm.SingleByteServerTransliterator));
                            }
                            p.baseParam.setData(11,  dateValue);
                        }
                        break;
                    case Types.TIME:
                        {
                            StringBuffer timeStrBuffer = new StringBuffer(reader.readEncodedString(p.fdocaLen, comm.SingleByteServerTransliterator));
                            timeStrBuffer.setCharAt(2, ':');
                            timeStrBuffer.setCharAt(5, ':');
                            p.baseParam.setData(12,  Time.valueOf(timeStrBuffer.toString()));
                        }
                        break;
                    case Types.TIMESTAMP:
                        {
                            StringBuffer tsStrBuffer = new StringBuffer(reader.readEncodedString(p.fdocaLen, comm.SingleByteServerTransliterator));
                            tsStrBuffer.setCharAt(10, ' ');
                            tsStrBuffer.setCharAt(13, ':');
                            tsStrBuffer.setCharAt(16, ':');
                            p.baseParam.setData(13, Timestamp.valueOf(tsStrBuffer.toString()));
                        }
                        break;
                    default:
                        break;
                }
				
                // Restores big-endian after any little-endian switch in the branches above, so the
                // next parameter starts in the default order.
                reader.setToBigEndian();
            } else if (p.isOutParam) {
                p.baseParam.data = null;
                p.baseParam.type = BaseData.getJavaObjectType(null, p.baseParam.sqlType);
            }
        }
    }

  //-------------------------------------------------------------------------
  // Writing of request data
  //-------------------------------------------------------------------------

  // writes a DSS header with a placeholder length and returns its position
  public final int writePacketHeader(short dssType, short flags, short correlationId) throws UtilException {
    // The header is 6 bytes: 2 length bytes patched later by writePacketLength or
    // writeNewPacketHeaderWithLen, the byte 208, the DSS type ORed with the flags, and the 2-byte
    // correlation id. For example, type 1 with flags 80 writes 81 as the fourth byte.
    int position = writer.getPosition();
    writer.writeFillerBytes((byte) 0, 2);
    writer.writeInt8(208);
    writer.writeInt8(dssType | flags);
    writer.writeInt16(correlationId);
    return position;
  }

  /**
   * Patches a header written earlier with its final length and rewrites its other fields with a
   * new type, flags and correlation id, then moves the writer back to the end. The length runs
   * from the header start to the current position, so it includes the header's own bytes.
   */
  public final void writeNewPacketHeaderWithLen(int headerPosition, short dssType, short flags, short correlationId) throws UtilException {
    int position = writer.getPosition();
    writer.setPosition(headerPosition);
    writer.writeInt16(position - headerPosition);
    writer.writeInt8(208);
    writer.writeInt8(dssType | flags);
    writer.writeInt16(correlationId);
    writer.setPosition(position);
  }

  /**
   * The length covers header and body: a 6-byte header followed by 20 body bytes is patched to 26.
   */
  public final void writePacketLength(int headerPosition) throws UtilException {
    int position = writer.getPosition();
    writer.setPosition(headerPosition);
    writer.writeInt16(position - headerPosition);
    writer.setPosition(position);
  }

  // writes a code point with a placeholder length and returns its position
  public final int writeCodePoint(short codePoint) throws UtilException {
    int position = writer.getPosition();
    writer.writeFillerBytes((byte) 0, 2);
    writer.writeInt16(codePoint);
    return position;
  }

  /**
   * The same patching for a code point. The 2-byte length counts its own 4-byte header, matching
   * the 4 that processReply subtracts when reading.
   */
  public final void writeCodePointLength(int codePointPosition) throws UtilException {
    int position = writer.getPosition();
    writer.setPosition(codePointPosition);
    writer.writeInt16(position - codePointPosition);
    writer.setPosition(position);
  }

  /**
   * Each of the three names is written in a fixed 18-byte field padded with byte 64. The
   * consistency token goes in a fixed 8-byte field encoded with code page 1252, and a 2-byte
   * section number follows.
   */
  public final void writePKGNAMCSN(DRDAPkgNamCsn csn) throws UtilException {
    int codePointPosition = writeCodePoint((short) 8467);
    writer.writeFixedLengthEncodedString(csn.databaseName, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.collectionId, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.packageName, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.consistencyToken,
            comm.transliteratorPool.getTransliteratorForCodePage("1252"), 8, (byte) 64);
    writer.writeInt16(csn.sectionNumber);
    writeCodePointLength(codePointPosition);
  }

  /**
   * The same layout as writePKGNAMCSN without the section number.
   */
  public final void writePKGNAMCT(DRDAPkgNamCsn csn) throws UtilException {
    int codePointPosition = writeCodePoint((short) 8466);
    writer.writeFixedLengthEncodedString(csn.databaseName, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.collectionId, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.packageName, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.consistencyToken,
            comm.transliteratorPool.getTransliteratorForCodePage("1252"), 8, (byte) 64);
    writeCodePointLength(codePointPosition);
  }

  /**
   * Only the three fixed 18-byte names, without token or section number.
   */
  public final void writePKGNAM(DRDAPkgNamCsn csn) throws UtilException {
    int codePointPosition = writeCodePoint((short) 8458);
    writer.writeFixedLengthEncodedString(csn.databaseName, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.collectionId, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writer.writeFixedLengthEncodedString(csn.packageName, comm.defaultCCSIDTransliterator, 18, (byte) 64);
    writeCodePointLength(codePointPosition);
  }

  /**
   * Writes two chained blocks. The first is code point 8205, holding the package name with section
   * and a 5-byte object (code point 8470) whose value byte is 241 when returnSqlda is true and 240
   * otherwise. The second is an object block with code point 9236 holding the SQL text.
   * lastInChain chooses flags 0 for the second block instead of 64.
   */
  public final void writePRPSQLSTT(String sql, boolean returnSqlda, boolean lastInChain) throws SQLException {
    try {
      int headerPosition = writePacketHeader((short) 1, (short) 80, (short) 1);
      int codePointPosition = writeCodePoint((short) 8205);
      writePKGNAMCSN(packageConsistencyToken);
      writer.writeInt16(5);
      writer.writeInt16(8470);
      if (returnSqlda) {
        writer.writeInt8(241);
      } else {
        writer.writeInt8(240);
      }
      writeCodePointLength(codePointPosition);
      writePacketLength(headerPosition);
      int sqlHeaderPosition;
      if (lastInChain) {
        sqlHeaderPosition = writePacketHeader((short) 3, (short) 0, (short) 1);
      } else {
        sqlHeaderPosition = writePacketHeader((short) 3, (short) 64, (short) 1);
      }
      int sqlCodePointPosition = writeCodePoint((short) 9236);
      // Two zero bytes precede the SQL text, which is written with a 2-byte length in the client
      // single-byte encoding.
      writer.writeInt16(0);
      writer.writeEncodedStringWithLength16(sql, comm.SingleByteClientTransliterator);
      writeCodePointLength(sqlCodePointPosition);
      writePacketLength(sqlHeaderPosition);
    } catch (UtilException ex) {
      throw comm.exceptions.getException(ex);
    }
  }

  /**
   * A single request block: code point 8200, holding a 5-byte object with code point 8518 and
   * value 1, then the package name with section number.
   */
  public final void writeDSCSQLSTT() throws SQLException {
    try {
      int headerPosition = writePacketHeader((short) 1, (short) 0, (short) 1);
      int codePointPosition = writeCodePoint((short) 8200);
      writer.writeInt16(5);
      writer.writeInt16(8518);
      writer.writeInt8(1);
      writePKGNAMCSN(packageConsistencyToken);
      writeCodePointLength(codePointPosition);
      writePacketLength(headerPosition);
    } catch (UtilException ex) {
      throw comm.exceptions.getException(ex);
    }
  }

  /**
   * Writes the FDOCA descriptor of the parameters and converts the
   * parameter data to the form written by writeFDODTA.
   */
  public final void writeFDODSC(boolean flag) throws UtilException, SQLException {
    // Each parameter takes 3 descriptor bytes and a triplet header takes 3, so one triplet holds
    // 84 parameters within its 255-byte maximum. Example: 100 parameters give a 255-byte first
    // triplet and one continuation of 3*16+3 = 51 bytes. 168 parameters leave exactly 84 for the
    // second triplet, so continuationTriplets drops from 2 to 1 and that continuation is 255
    // bytes. 10 parameters fit in one 33-byte triplet.
    int numParams = parameterDescriptions.count();
    // a triplet holds at most 84 fields, further fields go into continuation triplets
    int continuationTriplets = 0;
    int remainingFields = 0;
    int tripletLength;
    if (numParams > 84) {
      continuationTriplets = numParams / 84;
      remainingFields = numParams % 84;
      if (remainingFields == 0) {
        continuationTriplets--;
        remainingFields = 84;
      }
      tripletLength = 255;
    } else {
      tripletLength = numParams * 3 + 3;
    }
    // First triplet header: its length, the id 118 and the byte 208.
    writer.writeInt8(tripletLength);
    writer.writeInt8(118);
    writer.writeInt8(208);
    for (int i = 0; i < numParams; i++) {
      boolean isOutParam = false;
      // A continuation header every 84 parameters: length, id 127 and 0. updateColumnDescriptions
      // and updateParameterDescriptions skip these as 3 bytes when reading.
      if (continuationTriplets != 0 && i % 84 == 0 && i != 0) {
        int continuationLength;
        if (continuationTriplets > 1) {
          continuationLength = 255;
        } else {
          continuationLength = 3 * remainingFields + 3;
        }
        writer.writeInt8(continuationLength);
        writer.writeInt8(127);
        writer.writeInt8(0);
        continuationTriplets--;
      }
      int paramIndex = i + 1;
      // The input registration is looked up first, then the output one. For a stored procedure
      // with an input registration, the described parameter info sets the SQL type and scale.
      // Binary values instead keep a binary type chosen from the declared native type name: CHAR
      // becomes BINARY, VARCHAR becomes VARBINARY, and anything else LONGVARBINARY.
      BaseParameter parameter = parameterDescriptions.get(paramIndex, 1);
      BaseParameterInfo info = null;
      if (parameter == null) {
        parameter = parameterDescriptions.get(paramIndex, 2);
        isOutParam = true;
      } else if (isStoredProcedure) {
        if (parameterDescriptions.get(paramIndex, 2) != null) {
          isOutParam = true;
        }
        info = parameterDescriptions.getParameterInfo(i);
        if (parameter.sqlType != Types.VARBINARY && parameter.sqlType != Types.BINARY
                && parameter.sqlType != Types.LONGVARBINARY) {
          parameter.sqlType = info.sqlType;
          parameter.scale = info.scale;
        } else if (info.nativeTypeName.equalsIgnoreCase("CHAR")) {
          parameter.sqlType = Types.BINARY;
        } else if (info.nativeTypeName.equalsIgnoreCase("VARCHAR")) {
          parameter.sqlType = Types.VARBINARY;
        } else {
          parameter.sqlType = Types.LONGVARBINARY;
        }
      }
      // A drdaLength of -1 means no case chose a length, so jdbc2DrdaType's defaults are applied
      // after the switch.
      int drdaType = 0;
      int drdaLength = -1;
      boolean writeLengthAs16 = false;
      int scale;
      if (parameter.scale < 0) {
        scale = 0;
      } else {
        scale = parameter.scale;
      }
      if (parameter != null) {
        switch (parameter.sqlType) {
          // Boolean and tiny integer types are described and sent as SMALLINT, with the data
          // converted to Short.
          case Types.BIT:
          case Types.TINYINT:
          case Types.BOOLEAN:
            parameter.sqlType = Types.SMALLINT;
            // fall through
          case Types.SMALLINT:
            if (parameter.data != null) {
              parameter.data = new Short(parameter.getShort(comm.exceptions));
            }
            parameter.type = 3;
            scale = 0;
            break;
          case Types.BIGINT:
            if (parameter.data != null) {
              parameter.data = new Long(parameter.getLong(comm.exceptions));
            }
            // BIGINT's length goes out as 2 bytes, and its data is kept as a Long for writeFDODTA.
            writeLengthAs16 = true;
            parameter.type = 5;
            break;
          case Types.LONGVARBINARY:
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.BLOB:
            {
              long dataLength = 0;
              if (parameter.data != null) {
                // Streams are used for BLOB-typed values held as bytes, streams or locators (types
                // 2, 14, 19) when no locator parameter is set, and for any Blob or InputStream.
                // Everything else becomes a byte array. Type 14 or 2 then tells writeFDODTA which
                // form to write.
                if (lobLocParam == null && parameter.sqlType == Types.BLOB
                        && (parameter.type == 2 || parameter.type == 14 || parameter.type == 19)
                        || parameter.data instanceof Blob || parameter.data instanceof InputStream) {
                  parameter.data = parameter.getBinaryStream(-1, implConn.db2Connection,
                          implConn.exceptions);
                  dataLength = ((BaseInputStreamWrapper) parameter.data).length();
                  parameter.type = 14;
                } else {
                  parameter.data = parameter.getBytes(-1, comm.exceptions);
                  dataLength = ((byte[]) parameter.data).length;
                  parameter.type = 2;
                }
              }
              // Up to 32704 bytes fit in LONGVARBINARY, the largest inline FDOCA length written.
              // Larger values, and every BLOB-typed value, are sent as BLOB, with their bytes in
              // an EXTDTA.
              if (dataLength <= 32704 && parameter.sqlType != Types.BLOB) {
                parameter.sqlType = Types.LONGVARBINARY;
              } else {
                parameter.sqlType = Types.BLOB;
                lobColumns[lobInsertPos++] = paramIndex;
              }
              int[] drdaInfo = jdbc2DrdaType(parameter.sqlType, true);
              drdaType = drdaInfo[0];
              drdaLength = drdaInfo[1];
              // When a locator parameter is set, its FDOCA type and length replace the computed
              // ones, and the value is sent as plain BINARY bytes.
              if (lobLocParam != null) {
                drdaType = lobLocParam.fdocaType;
                drdaLength = lobLocParam.fdocaLen;
                parameter.sqlType = Types.BINARY;
                parameter.type = 2;
              }
              writeLengthAs16 = true;
            }
            break;
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:
          case Types.CLOB:
            {
              long dataLength = 0;
              boolean useDefaultLength = true;
              if (parameter.data != null) {
                // CLOB-typed values in the listed forms, and any Clob, Reader or InputStream, are
                // read through a character stream wrapper. They are encoded with the client
                // single-byte transliterator into clobTempBuffer and replaced by a byte stream
                // over that buffer with type 16, while dataLength is taken from the wrapper's
                // length.
                if (lobLocParam == null && parameter.sqlType == Types.CLOB && (parameter.type == 18
                        || parameter.type == 10 || parameter.type == 15 || parameter.type == 2
                        || parameter.type == 14 || parameter.type == 17 || parameter.type == 20)
                        || parameter.data instanceof Clob || parameter.data instanceof Reader
                        || parameter.data instanceof InputStream) {
                  if (clobTempBuffer == null) {
                    clobTempBuffer = new UtilPagedTempBuffer();
                  } else {
                    clobTempBuffer.truncate();
                  }
                  parameter.data = parameter.getCharacterStreamReader(-1, implConn.db2Connection,
                          implConn.exceptions);
                  dataLength = ((BaseCharacterStreamWrapper) parameter.data).length();
                  // encode the characters into the temporary buffer and send them as a byte stream
                  comm.SingleByteClientTransliterator.encode((Reader) parameter.data, (int) dataLength,
                          clobTempBuffer.getOutputStream());
                  parameter.data = new BaseInputStreamWrapper(clobTempBuffer.getInputStream(),
                          clobTempBuffer.getSize(), implConn.db2Connection, implConn.exceptions);
                  parameter.type = 16;
                } else if (lobLocParam != null) {
                  parameter.data = parameter.getBytes(-1, comm.exceptions);
                  dataLength = ((byte[]) parameter.data).length;
                  parameter.type = 2;
                } else {
                  parameter.data = BaseData.stringToBytes(parameter.getString(-1,
                          comm.exceptions), comm.SingleByteClientTransliterator,
                          comm.exceptions);
                  dataLength = ((byte[]) parameter.data).length;
                  parameter.type = 10;
                }
              }
              // Up to 32704 bytes stay inline. A stored procedure input of at most 254 bytes with
              // a value is sent as CHAR of its exact length; for example, a 100-byte value gives
              // CHAR length 100, while the same value in a plain statement becomes LONGVARCHAR
              // with the default length 32700. Larger values become CLOB and are listed in
              // lobColumns.
              if (dataLength <= 32704) {
                if (isStoredProcedure && !isOutParam && dataLength <= 254) {
                  if (parameter.data != null) {
                    parameter.sqlType = Types.CHAR;
                    useDefaultLength = false;
                  }
                } else {
                  parameter.sqlType = Types.LONGVARCHAR;
                }
              } else {
                parameter.sqlType = Types.CLOB;
                lobColumns[lobInsertPos++] = paramIndex;
              }
              int[] drdaInfo = jdbc2DrdaType(parameter.sqlType, true);
              drdaType = drdaInfo[0];
              if (useDefaultLength) {
                drdaLength = drdaInfo[1];
              } else {
                drdaLength = (int) dataLength;
              }
              if (lobLocParam != null) {
                drdaType = lobLocParam.fdocaType;
                drdaLength = lobLocParam.fdocaLen;
                parameter.sqlType = Types.BINARY;
                parameter.type = 2;
              }
              writeLengthAs16 = true;
            }
            break;
          case Types.NUMERIC:
          case Types.DECIMAL:
            {
              drdaType = jdbc2DrdaType(parameter.sqlType, true)[0];
              // With no value, an output parameter is described with its declared precision and
              // scale. An input gets precision 31 on AS400 and 0 elsewhere, with scale 0.
              if (parameter.data == null) {
                if (isOutParam) {
                  scale = parameterDescriptions.getParameterInfo(i).scale;
                  drdaLength = parameterDescriptions.getParameterInfo(i).precision;
                } else {
                  if (comm.serverType == SRVTYPE_AS400) {
                    drdaLength = 31;
                  } else {
                    drdaLength = 0;
                  }
                  scale = 0;
                }
                parameter.type = 8;
                break;
              }
              parameter.data = parameter.getBigDecimal(comm.exceptions);
              BigDecimal decimalValue = (BigDecimal) parameter.data;
              // A negative scale is moved to 0, so the scale written in the descriptor is never
              // negative.
              if (decimalValue.scale() < 0) {
                decimalValue = decimalValue.setScale(0);
              }
              parameter.type = 8;
              scale = decimalValue.scale();
              // digits followed by the sign nibble, C positive and D negative
              StringBuffer digitBuffer = new StringBuffer(decimalValue.toPlainString());
              if (digitBuffer.charAt(0) == '-') {
                digitBuffer.append('D');
              } else {
                digitBuffer.append('C');
              }
              for (int k = 0; k < digitBuffer.length(); k++) {
                if (digitBuffer.charAt(k) == '.' || digitBuffer.charAt(k) == '-') {
                  digitBuffer.deleteCharAt(k);
                }
              }
              drdaLength = digitBuffer.length() - 1;
              // Stored procedures send the declared precision and scale, so the digits are padded
              // to fit them. For precision 5, scale 2 and value 1.5, "15C" gets one fraction zero
              // before the sign ("150C"), then two leading zeros ("00150C"), giving bytes 0x00
              // 0x15 0x0C. A value with more fraction digits than the declared scale is refused
              // with exception 7079.
              if (isStoredProcedure) {
                drdaLength = info.precision;
                scale = info.scale;
                if (decimalValue.scale() > scale) {
                  String[] elements = {String.valueOf(paramIndex), String.valueOf(decimalValue.scale()),
                          String.valueOf(scale)};
                  throw comm.exceptions.getException(7079, elements);
                }
                // pad the fraction up to the declared scale
                int scalePadding = info.scale - decimalValue.scale();
                int signPosition = digitBuffer.length() - 1;
                for (int k = 0; k < scalePadding; k++) {
                  digitBuffer.insert(signPosition, 0);
                }
                // pad the integer part up to the declared precision
                int precisionPadding = drdaLength - (digitBuffer.length() - 1);
                for (int k = 0; k < precisionPadding; k++) {
                  digitBuffer.insert(0, 0);
                }
              }
              // The packer needs an even number of characters, so a leading zero nibble is added
              // when the count is odd.
              if (digitBuffer.length() % 2 != 0) {
                digitBuffer.insert(0, 0);
              }
              parameter.data = convertStringBufferToDRDADecimal(digitBuffer);
            }
            break;
          case Types.INTEGER:
            if (parameter.data != null) {
              parameter.data = new Integer(parameter.getInteger(comm.exceptions));
            }
            parameter.type = 4;
            break;
          case Types.FLOAT:
          case Types.DOUBLE:
            if (parameter.data != null) {
              parameter.data = new Double(parameter.getDouble(comm.exceptions));
            }
            parameter.type = 7;
            break;
          case Types.REAL:
            if (parameter.data != null) {
              // In a plain statement, a REAL held as a Float is sent as a double typed FLOAT
              // instead; stored procedures keep the 4-byte REAL.
              if (parameter.type == 6 && !isStoredProcedure) {
                parameter.data = new Double(parameter.getDouble(comm.exceptions));
                parameter.type = 7;
                parameter.sqlType = Types.FLOAT;
                break;
              }
              parameter.data = new Float(parameter.getFloat(comm.exceptions));
              parameter.type = 6;
              break;
            }
            parameter.type = 6;
            break;
          case Types.DATE:
            if (parameter.data != null) {
              parameter.data = parameter.getDate(comm.exceptions);
            }
            parameter.type = 11;
            break;
          case Types.TIME:
            if (parameter.data != null) {
              parameter.data = parameter.getTime(comm.exceptions);
            }
            parameter.type = 12;
            break;
          case Types.TIMESTAMP:
            if (parameter.data != null) {
              parameter.data = parameter.getTimestamp(comm.exceptions);
            }
            parameter.type = 13;
            break;
          default:
            break;
        }
      }
      if (drdaLength == -1) {
        int[] drdaInfo = jdbc2DrdaType(parameter.sqlType, true);
        drdaType = drdaInfo[0];
        drdaLength = drdaInfo[1];
      }
      // Descriptor bytes: the type, then one of three forms. writeLengthAs16 gives a 2-byte
      // length. Decimals give a precision byte then a scale byte. Anything else gives a scale byte
      // then a length byte. With scale 0 the last form matches a big-endian 2-byte length; for
      // example, INTEGER writes 0 then 4.
      writer.writeInt8(drdaType);
      if (writeLengthAs16) {
        if (!comm.isServerBigEndianOS) {
          reader.setToLittleEndian();
        }
        writer.writeInt16(drdaLength);
      } else if (parameter.type == 8) {
        writer.writeInt8(drdaLength);
        writer.writeInt8(scale);
      } else {
        writer.writeInt8(scale);
        writer.writeInt8(drdaLength);
      }
      reader.setToBigEndian();
    }
    // A closing 6-byte triplet with id 113 ends the descriptor. processFDODSC skips triplets with
    // that id when reading.
    writer.writeInt8(6);
    writer.writeInt8(113);
    writer.writeInt8(228);
    writer.writeInt8(208);
    writer.writeInt8(0);
    writer.writeInt8(1);
  }

  /**
   * Writes the parameter data prepared by writeFDODSC.
   */
  public final void writeFDODTA() throws UtilException {
    // Writes a leading 0 byte, then each parameter in index order, input registration first. A
    // null value is the single byte 255. Otherwise a 0 indicator byte precedes the value, except
    // that it is omitted when a locator parameter with an even, non-nullable FDOCA type is set.
    // The data must already be in the forms writeFDODSC produced, because each branch casts it
    // without converting.
    int numParams = parameterDescriptions.count();
    writer.writeInt8(0);
    for (int i = 0; i < numParams; i++) {
      int paramIndex = i + 1;
      BaseParameter parameter = parameterDescriptions.get(paramIndex, 1);
      if (parameter == null) {
        parameter = parameterDescriptions.get(paramIndex, 2);
      }
      if (parameter != null) {
        if (parameter.data == null) {
          writer.writeInt8(255);
        } else {
          // null indicator byte, only written for nullable types
          if (lobLocParam != null) {
            if (lobLocParam.fdocaType % 2 != 0) {
              writer.writeInt8(0);
            }
          } else {
            writer.writeInt8(0);
          }
          switch (parameter.sqlType) {
            case Types.BIT:
              // True and false are written as the single bytes 241 and 240 for servers other than
              // MVS and AS400, and as 49 and 48 for those two.
              if ((Boolean) parameter.data) {
                if (comm.serverType != SRVTYPE_MVS && comm.serverType != SRVTYPE_AS400) {
                  writer.writeInt8(241);
                  break;
                }
                writer.writeInt8(49);
                break;
              }
              if (comm.serverType != SRVTYPE_MVS && comm.serverType != SRVTYPE_AS400) {
                writer.writeInt8(240);
                break;
              }
              writer.writeInt8(48);
              break;
            case Types.BIGINT:
              // Matches jdbc2DrdaType: AS400 describes BIGINT as an 8-byte integer and other
              // servers as an 8-byte float, so for those servers the Long is written as a double.
              if (comm.serverType == SRVTYPE_AS400) {
                writer.writeInt64((Long) parameter.data);
                break;
              }
              writer.writeIEEE64BitDouble(((Long) parameter.data).doubleValue());
              break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
              // Type 14 means writeFDODSC turned the value into a stream. Otherwise it is a byte
              // array, written after its own 2-byte length.
              if (parameter.type == 14) {
                writer.writeStreamWithLength16((InputStream) parameter.data,
                        (int) ((BaseInputStreamWrapper) parameter.data).length());
                break;
              }
              writer.writeInt16(((byte[]) parameter.data).length);
              writer.writeBytes((byte[]) parameter.data);
              break;
            case Types.BINARY:
              writer.writeBytes((byte[]) parameter.data);
              break;
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
              // Type 18 is a Reader, and types 16, 15 and 17 are byte streams (16 is the encoded
              // buffer from writeFDODSC). Anything else is a byte array written after a 2-byte
              // length.
              if (parameter.type == 18) {
                writer.writeReaderWithLength16((Reader) parameter.data,
                        (int) ((BaseCharacterStreamWrapper) parameter.data).length());
                break;
              }
              if (parameter.type != 16 && parameter.type != 15 && parameter.type != 17) {
                writer.writeInt16(((byte[]) parameter.data).length);
                writer.writeBytes((byte[]) parameter.data);
                break;
              }
              writer.writeStreamWithLength16((InputStream) parameter.data,
                      (int) ((BaseInputStreamWrapper) parameter.data).length());
              break;
            case Types.CHAR:
              writer.writeBytes((byte[]) parameter.data);
              break;
            case Types.NUMERIC:
            case Types.DECIMAL:
              writer.writeBytes((byte[]) parameter.data);
              break;
            case Types.INTEGER:
              writer.writeInt32((Integer) parameter.data);
              break;
            case Types.SMALLINT:
              writer.writeInt16(((Short) parameter.data).shortValue());
              break;
            case Types.FLOAT:
            case Types.DOUBLE:
              writer.writeIEEE64BitDouble((Double) parameter.data);
              break;
            case Types.REAL:
              writer.writeIEEE32BitFloat((Float) parameter.data);
              break;
            case Types.DATE:
              writer.writeEncodedString(((Date) parameter.data).toString(),
                      comm.SingleByteClientTransliterator);
              break;
            case Types.TIME:
              {
                Time timeValue = (Time) parameter.data;
                StringBuffer timeStrBuffer = new StringBuffer(timeValue.toString());
                // Times are sent with '.' separators, so hh:mm:ss becomes hh.mm.ss.
                timeStrBuffer.setCharAt(2, '.');
                timeStrBuffer.setCharAt(5, '.');
                writer.writeEncodedString(timeStrBuffer.toString(), comm.SingleByteClientTransliterator);
              }
              break;
            case Types.TIMESTAMP:
              {
                // yyyy-mm-dd-hh.mm.ss.ffffff
                String tsString = ((Timestamp) parameter.data).toString();
                // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f with 1 to 9 fraction digits. The
                // first 20 characters run up to and including the '.', and the fraction is padded
                // with zeros or cut to 6 digits, so ".5" ends in "500000" and nine digits keep
                // their first six. Setting positions 10, 13 and 16 then yields the 26-character
                // form.
                int prefixLength = 20;
                String fraction = tsString.substring(tsString.lastIndexOf(".") + 1);
                if (tsString.length() > prefixLength) {
                  tsString = tsString.substring(0, prefixLength);
                }
                if (fraction.length() <= 6) {
                  while (fraction.length() < 6) {
                    fraction = fraction + "0";
                  }
                } else {
                  fraction = fraction.substring(0, 6);
                }
                StringBuffer tsStrBuffer = new StringBuffer(tsString + fraction);
                tsStrBuffer.setCharAt(10, '-');
                tsStrBuffer.setCharAt(13, '.');
                tsStrBuffer.setCharAt(16, '.');
                writer.writeEncodedString(tsStrBuffer.toString(), comm.SingleByteClientTransliterator);
              }
              break;
            case Types.BLOB:
              // LOB values are not sent inline; only their 4-byte length is written here.
              writer.writeInt32((int) ((BaseInputStreamWrapper) parameter.data).length());
              break;
            case Types.CLOB:
              writer.writeInt32((int) ((BaseInputStreamWrapper) parameter.data).length());
              break;
            default:
              break;
          }
        }
      }
    }
  }

  //-------------------------------------------------------------------------
  // Type mappings
  //-------------------------------------------------------------------------

  public final Integer db2toJdbcTypeName(String typeName) {
    // Maps a trimmed DB2 type name to a JDBC type. GRAPHIC and every name not listed give CHAR.
    Integer jdbcType = new Integer(Types.CHAR);
    String name = typeName.trim();
    if (name.equals("GRAPHIC")) {
      jdbcType = new Integer(Types.CHAR);
    } else if (name.equals("TINYINT")) {
      jdbcType = new Integer(Types.TINYINT);
    } else if (name.equals("SMALLINT")) {
      jdbcType = new Integer(Types.SMALLINT);
    } else if (name.equals("INTEGER")) {
      jdbcType = new Integer(Types.INTEGER);
    } else if (name.equals("NUMERIC")) {
      jdbcType = new Integer(Types.NUMERIC);
    } else if (name.equals("DECIMAL")) {
      jdbcType = new Integer(Types.DECIMAL);
    } else if (name.equals("VARCHAR") || name.equals("CHARACTER VARYING")) {
      jdbcType = new Integer(Types.VARCHAR);
    } else if (name.equals("DATE")) {
      jdbcType = new Integer(Types.DATE);
    } else if (name.equals("TIME")) {
      jdbcType = new Integer(Types.TIME);
    } else if (name.equals("CLOB") || name.equals("CHARACTER LARGE OBJECT")) {
      jdbcType = new Integer(Types.CLOB);
    } else if (name.equals("BLOB") || name.equals("BINARY LARGE OBJECT")) {
      jdbcType = new Integer(Types.BLOB);
    } else if (name.equals("DOUBLE PRECISION") || name.equals("DOUBLE")) {
      jdbcType = new Integer(Types.DOUBLE);
    } else if (name.equals("TIMESTMP") || name.equals("TIMESTAMP")) {
      jdbcType = new Integer(Types.TIMESTAMP);
    } else if (name.equals("LONGVAR") || name.equals("LONG VARCHAR")) {
      jdbcType = new Integer(Types.LONGVARCHAR);
    } else if (name.equals("REAL")) {
      jdbcType = new Integer(Types.REAL);
    } else if (name.equals("FLOAT")) {
      jdbcType = new Integer(Types.FLOAT);
    } else if (name.equals("BIGINT")) {
      jdbcType = new Integer(Types.BIGINT);
    }
    return jdbcType;
  }

/**
 * This method converts a DB2 SQL type to a JDBC type.
 */
public final int DB2ToJdbcType(int db2Type, boolean ccsidSBCS, int length)
{
    // Each DB2 SQL type comes as an even/odd pair, the non-null and nullable forms, and both map
    // alike. For 448, 452 and 456, a binary CCSID picks the binary type. For 480, a length of 4
    // gives REAL, 8 gives DOUBLE, and any other length gives FLOAT. Unknown types map to CHAR.
    int jdbcType;
         switch(db2Type)
        {
         case 384:
         case 385:
                jdbcType = Types.DATE;
                break;
        case 388:
        case 389:
                jdbcType = Types.TIME;
                break;
         case 392:
         case 393:
                jdbcType = Types.TIMESTAMP;
                break;
            case 404:
            case 405:
                jdbcType = Types.BLOB;
                break;
            case 408:
            case 409:
                jdbcType = Types.CLOB;
                break;
            case 448:
            case 449:
                jdbcType = Types.VARCHAR;
                if (ccsidSBCS)
                    jdbcType = Types.VARBINARY;
                break;
            case 452:
            case 453:
                jdbcType = Types.CHAR;
                if (ccsidSBCS)
                    jdbcType = Types.BINARY;
                break;
            case 456:
            case 457:
                jdbcType = Types.LONGVARCHAR;
                if (ccsidSBCS)
                    jdbcType = Types.LONGVARBINARY;
                break;
            case 464:
            case 465:
                jdbcType = Types.VARCHAR;
                break;
            case 468:
            case 469:
                jdbcType = Types.CHAR;
                break;
            case 472:
            case 473:
                jdbcType = Types.LONGVARCHAR;
                break;
            case 480:
            case 481:
                if (length == 4) {
                    jdbcType = Types.REAL;
                } else if (length == 8) {
                    jdbcType = Types.DOUBLE;
                } else {
                    jdbcType = Types.FLOAT;
                }
            break;
            case 484:
            case 485:
                jdbcType = Types.DECIMAL;
                break;
            case 488:
            case 489:
                    jdbcType = Types.NUMERIC;
                    break;
            case 492:
            case 493:
		jdbcType = Types.BIGINT;
                break;
            case 496:
            case 497:
                jdbcType = Types.INTEGER;
                break;
            case 500:
            case 501:
               jdbcType = Types.SMALLINT;
                break;
            default:
                jdbcType = Types.CHAR;
        }
        return jdbcType;

}

  /**
   * Names FDOCA types, again in even/odd pairs for non-null and nullable forms. Types not listed
   * are named CHAR.
   */
  public static String Drda2Db2TypeName(int drdaType) {
    String typeName;
    switch (drdaType) {
      case 2:
      case 3:
        typeName = "INTEGER";
        break;
      case 4:
      case 5:
        typeName = "SMALLINT";
        break;
      case 10:
      case 11:
        typeName = "FLOAT";
        break;
      case 12:
      case 13:
        typeName = "REAL";
        break;
      case 14:
      case 15:
      case 16:
      case 17:
        typeName = "DECIMAL";
        break;
      case 32:
      case 33:
        typeName = "DATE";
        break;
      case 34:
      case 35:
        typeName = "TIME";
        break;
      case 36:
      case 37:
        typeName = "TIMESTAMP";
        break;
      case 38:
      case 39:
        typeName = "CHAR FOR BIT DATA";
        break;
      case 40:
      case 41:
        typeName = "VARCHAR FOR BIT DATA";
        break;
      case 42:
      case 43:
        typeName = "LONG VARCHAR FOR BIT DATA";
        break;
      case 48:
      case 49:
      case 60:
      case 61:
        typeName = "CHAR";
        break;
      case 50:
      case 51:
      case 62:
      case 63:
        typeName = "VARCHAR";
        break;
      case 52:
      case 53:
      case 64:
      case 65:
        typeName = "LONG VARCHAR";
        break;
      case 54:
      case 55:
        typeName = "GRAPHIC";
        break;
      case 56:
      case 57:
        typeName = "VARGRAPHIC";
        break;
      case 58:
      case 59:
        typeName = "LONG VARGRAPHIC";
        break;
      case 202:
      case 203:
        typeName = "CLOB";
        break;
      default:
        typeName = "CHAR";
        break;
    }
    return typeName;
  }

  /**
   * Names the same DB2 type codes that DB2ToJdbcType maps, with the same binary CCSID and length
   * rules, so processSQLDA sets a name and a type that agree for each column.
   */
  public final String getDB2TypeName(int db2Type, boolean isBinary, int length) {
    String typeName;
	switch(db2Type) {
            case 384:
            case 385:
		typeName = "DATE";
		break;
            case 388:
            case 389:
		typeName = "TIME";
                break;
            case 392:
            case 393:
		typeName = "TIMESTAMP";
                break;
            case 404:
            case 405:
		typeName = "BLOB";
                break;
            case 408:
            case 409:
		typeName ="CLOB";
                break;
            case 448:
            case 449:
		if (isBinary)
                    typeName = "VARCHAR FOR BIT DATA";
		else
                    typeName = "VARCHAR";
                break;
            case 452:
            case 453:
		if (isBinary)
                    typeName = "CHAR FOR BIT DATA";
		else
                    typeName = "CHAR";
                break;
            case 456:
            case 457:
		if (isBinary)
                    typeName = "LONG VARCHAR FOR BIT DATA";
		else
                    typeName = "LONG VARCHAR";
                break;
            case 464:
            case 465:
		typeName = "VARCHAR";
                break;
            case 468:
            case 469:
		typeName = "CHAR";
                break;
            case 472:
            case 473:
		typeName = "LONGVARCHAR";
                break;
            case 480:
            case 481:
		if (length == 4) {
                    typeName = "REAL";
		}
		else if (length == 8) {
                    typeName = "DOUBLE";
		}
		else {
                    typeName = "FLOAT";
		}
                break;
            case 484:
            case 485:
		typeName = "DECIMAL";
                break;
            case 488:
            case 489:
		typeName = "NUMERIC";
                break;
            case 492:
            case 493:
		typeName = "BIGINT";
                break;
            case 496:
            case 497:
		typeName = "INTEGER";
                break;
            case 500:
            case 501:
		typeName = "SMALLINT";
                break;
            default:
		typeName = "CHAR";
        }
	return typeName;
  }

 /**
   * This method converts a DRDA FDOCA type to a JDBC type.
   */
    public static int Drda2JdbcType(int drdaType) {
	// Odd FDOCA types are the nullable forms of the even ones. Several families map to the same
	// JDBC type; for example, 48, 54 and 60 all give CHAR, and unknown types also give CHAR.
	switch(drdaType) {
	    case 2:
	    case 3:
		return Types.INTEGER;
	    case 4:
	    case 5:
		return Types.SMALLINT;
	    case 10:
	    case 11:
	        return Types.FLOAT;
	    case 12:
	    case 13:
	        return Types.REAL;
	    case 14:
	    case 15:
	        return Types.DECIMAL;
	    case 16:
	    case 17:
	        return Types.NUMERIC;
            case 22:
            case 23:
                return Types.BIGINT;
	    case 30:
	    case 31:
	        return Types.VARBINARY;
	    case 32:
	    case 33:
		return Types.DATE;
	    case 34:
	    case 35:
		return Types.TIME;
	    case 36:
	    case 37:
		return Types.TIMESTAMP;
	    case 38:
	    case 39:
	        return Types.BINARY;
	    case 40:
	    case 41:
	        return Types.VARBINARY;
	    case 42:
	    case 43:
	        return Types.LONGVARBINARY;
	    case 48:
	    case 49:
	    case 60:
	    case 61:
	        return Types.CHAR;
	    case 50:
	    case 51:
	    case 62:
	    case 63:
		return Types.VARCHAR;
	    case 52:
	    case 53:
	    case 64:
	    case 65:
		 return Types.LONGVARCHAR;
	    case 54:
	    case 55:
	        return Types.CHAR;
	    case 56:
	    case 57:
	        return Types.VARCHAR;
	    case 58:
	    case 59:
	        return Types.LONGVARCHAR;
       case 200:
       case 201:
               return Types.BLOB;
       case 202:
       case 203:
       case 206:
       case 207:
           return Types.CLOB;
			default:
	       return Types.CHAR;
	}
    }

  /**
   * This method converts a JDBC type to a DB2 SQL type.
   */
   public final int JdbcToDB2Type(int jdbcType, boolean nullable){
       // Returns the even, non-null DB2 type, adding 1 when nullable, except OTHER, which stays
       // 386. Types not listed, such as BIGINT, REAL, DOUBLE and BLOB, give 0, or 1 when nullable.
       int db2Type = 0;

       switch(jdbcType){
           case Types.LONGVARBINARY:
           case Types.LONGVARCHAR:
               db2Type = 456;
               break;
           case Types.VARBINARY:
           case Types.VARCHAR:
               db2Type = 448;
               break;
           case Types.BINARY:
           case Types.CHAR:
               db2Type = 452;
               break;
           case Types.NUMERIC:
           case Types.DECIMAL:
               db2Type = 484;
               break;
           case Types.INTEGER:
               db2Type = 496;
               break;
           case Types.SMALLINT:
               db2Type = 500;
               break;
           case Types.FLOAT:
               db2Type = 480;
               break;
           case Types.DATE:
               db2Type = 384;
               break;
           case Types.TIME:
               db2Type = 388;
               break;
           case Types.TIMESTAMP:
               db2Type = 392;
               break;
           case Types.OTHER:
               db2Type = 386;
               break;
           default:
               break;
       }
       if(nullable && jdbcType != Types.OTHER) ++db2Type;
       return db2Type;
   }

  /**
   * Returns the DRDA FDOCA type and length for a JDBC type:
   * int[] -> [fdocaType, fdocaLength]
   */
  public final int[] jdbc2DrdaType(int jdbcType,boolean nullable){
       // Returns {FDOCA type, default length}, with 1 added to the type when nullable; for
       // example, INTEGER gives {3, 4}. writeFDODSC writes these lengths when it chooses none
       // itself, and the LONGVARBINARY length of 32704 equals the inline limit it checks.
       int[] temp = new int[2];
       switch(jdbcType){
           case Types.BIT:
               temp[0] = 38;
               temp[1] = 1;
               break;
           case Types.BIGINT:
               if(comm.serverType == SRVTYPE_AS400) {
                   temp[0] = 22;
                   temp[1] = 8;
                   break;
               }
               temp[0] = 10;
               temp[1] = 8;
               break;
           case Types.LONGVARBINARY:
               temp[0] = 42;
               temp[1] = 32704;
               break;
           case Types.VARBINARY:
               temp[0] = 40;
               temp[1] = 32672;
               break;
           case Types.BINARY:
               temp[0] = 38;
               temp[1] = 254;
               break;
           case Types.LONGVARCHAR:
               temp[0] = 52;
               temp[1] = 32700;
               break;
           case Types.CHAR:
               temp[0] = 48;
               temp[1] = 254;
               break;
           case Types.NUMERIC:
           case Types.DECIMAL:
               temp[0] = 14;
               temp[1] = 0;
               break;
           case Types.INTEGER:
               temp[0] = 2;
               temp[1] = 4;
               break;
           case Types.SMALLINT:
               temp[0] = 4;
               temp[1] = 2;
               break;
           case Types.FLOAT:
           case Types.DOUBLE:
               temp[0] = 10;
               temp[1] = 8;
               break;
           case Types.REAL:
               temp[0] = 12;
               temp[1] = 4;
               break;
           case Types.VARCHAR:
               temp[0] = 50;
               temp[1] = 32672;
               break;
           case Types.DATE:
               temp[0] = 32;
               temp[1] = 10;
               break;
           case Types.TIME:
               temp[0] = 34;
               temp[1] = 8;
               break;
           case Types.TIMESTAMP:
               temp[0] = 36;
               temp[1] = 26;
               break;
           case Types.BLOB:
               temp[0] = 200;
               temp[1] = 32772;
               break;
           case Types.CLOB:
               temp[0] = 206;
               temp[1] = 32772;
               break;
           default:
               temp[0] = 48;
               temp[1] = 254;
               break;
       }
       if(nullable) ++temp[0];
       return temp;
   }

    /**
     * Copies a column description of a described statement into the
     * parameter info at the given position.
     */
    private final void convertColumnDescToParamDesc(BaseColumn currentColumn, int paramPosition) throws SQLException
    {
	// Called by processSQLDA in PROCESS_PARAM_INFO mode with the 0-based field position. mode is
	// set to 0 for every described parameter, and typeClassName holds the constant's name as text,
	// with CHAR for types not listed.
	BaseParameterInfo paramInfo =
	    parameterDescriptions.getParameterInfo(paramPosition);
	paramInfo.precision = currentColumn.precision;
        paramInfo.scale = currentColumn.scale;
        paramInfo.nullable = currentColumn.isNullable;
        paramInfo.nativeTypeName = currentColumn.typeName;
	paramInfo.sqlType = currentColumn.type;
	paramInfo.signed = currentColumn.isSigned;
	paramInfo.mode  = 0;

	switch(paramInfo.sqlType) {
	 case Types.CHAR:
		paramInfo.typeClassName = "java.sql.Types.CHAR";
		break;
	case Types.VARCHAR:
		paramInfo.typeClassName = "java.sql.Types.VARCHAR";
		break;
	case Types.LONGVARCHAR:
		paramInfo.typeClassName = "java.sql.Types.LONGVARCHAR";
		break;
	case Types.NUMERIC:
		paramInfo.typeClassName = "java.sql.Types.NUMERIC";
		break;
	case Types.DECIMAL:
		paramInfo.typeClassName = "java.sql.Types.DECIMAL";
		break;
	case Types.BIT:
		paramInfo.typeClassName = "java.sql.Types.BIT";
		break;
	case Types.TINYINT:
		paramInfo.typeClassName = "java.sql.Types.TINYINT";
		break;
	case Types.SMALLINT:
		paramInfo.typeClassName = "java.sql.Types.SMALLINT";
		break;
	case Types.INTEGER:
		paramInfo.typeClassName = "java.sql.Types.INTEGER";
		break;
	case Types.BIGINT:
		paramInfo.typeClassName = "java.sql.Types.BIGINT";
		break;
	case Types.REAL:
		paramInfo.typeClassName = "java.sql.Types.REAL";
		break;
	case Types.FLOAT:
		paramInfo.typeClassName = "java.sql.Types.FLOAT";
		break;
	case Types.DOUBLE:
		paramInfo.typeClassName = "java.sql.Types.DOUBLE";
		break;
	case Types.DATE:
		paramInfo.typeClassName = "java.sql.Types.DATE";
		break;
	case Types.TIME:
		paramInfo.typeClassName = "java.sql.Types.TIME";
		break;
	case Types.TIMESTAMP:
		paramInfo.typeClassName = "java.sql.Types.TIMESTAMP";
		break;
	case Types.BINARY:
		paramInfo.typeClassName = "java.sql.Types.BINARY";
		break;
	case Types.VARBINARY:
		paramInfo.typeClassName = "java.sql.Types.VARBINARY";
		break;
	case Types.BLOB:
		paramInfo.typeClassName = "java.sql.Types.BLOB";
		break;
	case Types.CLOB:
		paramInfo.typeClassName = "java.sql.Types.CLOB";
		break;
	case Types.LONGVARBINARY:
		paramInfo.typeClassName = "java.sql.Types.LONGVARBINARY";
		break;
	case Types.DATALINK:
		paramInfo.typeClassName = "java.sql.Types.DATALINK";
		break;
	case Types.BOOLEAN:
		paramInfo.typeClassName = "java.sql.Types.BOOLEAN";
		break;
	case Types.OTHER:
		paramInfo.typeClassName = "java.sql.Types.OTHER";
		break;
	case Types.JAVA_OBJECT:
		paramInfo.typeClassName = "java.sql.Types.JAVA_OBJECT";
		break;
	case Types.REF:
		paramInfo.typeClassName = "java.sql.Types.REF";
		break;
	case Types.STRUCT:
		paramInfo.typeClassName = "java.sql.Types.STRUCT";
		break;
	case Types.ARRAY:
		paramInfo.typeClassName = "java.sql.Types.ARRAY";
		break;
	case Types.DISTINCT:
		paramInfo.typeClassName = "java.sql.Types.DISTINCT";
		break;
	case Types.NULL:
		paramInfo.typeClassName = "java.sql.Types.NULL";
		break;
	default:
		paramInfo.typeClassName = "java.sql.Types.CHAR";
	}
    }

    // Packs pairs of digit characters into bytes (packed decimal);
    // 'C' and 'D' become the positive and negative sign nibbles.
    private final byte[] convertStringBufferToDRDADecimal(StringBuffer dvm) {
        // Consumes two characters per byte, so the buffer's length must be even, which writeFDODSC
        // ensures. Digits contribute their low nibble ('0' to '9' are 0x30 to 0x39), and C or D in
        // either case become 0x0C or 0x0D. Example: "012C" packs to 0x01 0x2C.
        byte[] drdaDecimal = new byte[dvm.length()/2];
        int position=0;
        for (int i = 0; i < (dvm.length());) {
	   byte currentByte = (byte)dvm.charAt(i++);
           byte nextByte  = (byte)dvm.charAt(i++);
           switch(nextByte) {
            case 'c': nextByte = (byte)0x0c;
                       break;
            case 'C': nextByte = (byte)0x0c;
                       break;
            case 'd': nextByte = (byte)0x0d;
                       break;
            case 'D': nextByte = (byte)0x0d;
                       break;
            }
            byte toOr = (byte)(((currentByte & 0x0f) << 4) + ((nextByte & 0x0f) << 0));
	    drdaDecimal[position++]  = toOr;
        }
        return drdaDecimal;
    }

    // converts an IBM hexadecimal single precision float to IEEE 754 bits
    public final int ibm2IeeeSingleFloat(int fpAsInt) {
	// IBM single floats hold a sign bit, a 7-bit base-16 exponent with bias 64, and a 24-bit
	// fraction below 1. Shifting the exponent field by 22 instead of 24 multiplies it by 4, making
	// it a base-2 exponent. Subtracting 130 re-biases it for IEEE's bias of 127, one lower for the
	// leading bit that becomes implicit. Example: 1.0 is 0x41100000, whose exponent 65 gives 130;
	// three shifts bring the fraction to 0x800000 and the exponent to 127, giving 0x3F800000.
	int exp;
	exp = (fpAsInt & 0x7F000000) >> 22;
	exp -= 130;
	int fraction = fpAsInt & 0xffffff;
	if (fraction == 0) {
            exp=0;
	}
	// Normalizes one bit at a time until the top fraction bit is set, lowering the exponent at
	// each step. A zero fraction forces exponent 0, so the result is a signed zero.
	while (exp > 0 && ((fraction & 0x800000) == 0)) {
            fraction <<= 1;
            exp -= 1;
	}
	fraction &= 0x7fffff;
	// A value too small for IEEE single precision becomes zero, and one too large becomes infinity
	// (exponent 0xFF, fraction 0). The sign bit is copied unchanged.
	if (exp < 0) {
            exp = 0; fraction = 0;
	}
	if (exp > 0xFE) {
            exp = 0xFF; fraction = 0;
	}
	return (fraction | (exp << 23) | (fpAsInt & 0x80000000));
    }

    // converts an IBM hexadecimal double precision float to IEEE 754 bits
    public final long ibm2IeeeDoubleFloat(long fpAsInt){
        // Works the same way with a 56-bit fraction kept in two ints, 24 high bits in fp[0] and 32
        // in fp[1]. 0x2FE (766) re-biases the quadrupled exponent for IEEE double's bias of 1023.
        // Example: 1.0 is 0x4110000000000000, whose exponent 65 gives 1026; three shifts give
        // 1023, and the result is 0x3FF0000000000000.
        int ieeeExp;
        int tmp[] = {0,0};
        int fp[] = {0, 0};
        tmp[0] = (int) (fpAsInt >>> 32 & 0xFFFFFFFF);
        tmp[1] = (int) (fpAsInt & 0xFFFFFFFF);
        ieeeExp = (tmp[0] & 0x7F000000) >> 22;
        ieeeExp += 0x2FE;

        fp[0] = tmp[0];
        fp[1] = tmp[1];
        fp[0] &= 0xffffff;
        fp[1] &= 0xffffffff;
        if (fp[0] == 0 && fp[1] == 0) {
            ieeeExp = 0;
        }
        while (ieeeExp > 0 && ((fp[0] & 0x800000) == 0)) {
            fp[0] <<= 1;
            if((fp[1] & 0x80000000) == 0x80000000)
                fp[0]|= 1;
            fp[1] <<= 1;
            ieeeExp -= 1;
        }
        fp[0] &= 0x7FFFFF;
        // With the implicit bit removed, the 55 remaining fraction bits are shifted right by 3
        // into IEEE's 52, carrying the low 3 bits of fp[0] into the top of fp[1].
        fp[1] = (fp[0] << 29) | (fp[1] >>> 3);
        fp[0] >>= 3;
        // An exponent of 1274 is the largest IBM exponent, 127 (4*127 + 766), reached when no
        // normalizing shift was needed, and it is turned into infinity.
        if (ieeeExp == 1274) {
            ieeeExp = 2047;
            fp[0] = 0;
            fp[1] = 0;
        }
        fp[0] |= (ieeeExp << 20);
        fp[0] |= (tmp[0] & 0x80000000);
        // Both halves are widened as unsigned 32-bit values, so fp[1]'s top bit does not spread
        // into the high word.
        long tmpFpAsLong = ((fp[0] & 0xFFFFFFFFL) << 32) + (fp[1] & 0xFFFFFFFFL);
	return tmpFpAsLong;
    }
}
