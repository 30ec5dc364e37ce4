/*
 * Represents a DB2 CLOB addressed by a server locator and loads its contents lazily. The first
 * call to getLength, readData, writeData, find or truncate runs initClobData. That method prepares
 * and opens a cursor over the locator, reads the length from the first row, then pulls the data
 * into a paged temp buffer held in clobData. Later reads, writes, searches and truncation all work
 * on that local buffer, with positions starting at 1, and length is kept in step with it.
 */
package macromedia.jdbc.db2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDACursorRequest;
import macromedia.jdbc.db2.drda.DRDAExecuteRequest;
import macromedia.jdbc.db2.drda.DRDAParameter;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

public class DB2LargeImplClob extends BaseImplClob {

	private static String footprint =
		"$Revision:   3.3.1.0  $";
	
	public static final int MAX_CLOB_SIZE = 2147483647; //maximum CLOB size is 2GB
	
	DB2ImplConnection con;
	DB2ImplResultSet results;
	private long length;
	/**
	 * Filled by initClobData from the request's lob buffer; null before initialization and after
	 * close.
	 */
	private UtilPagedTempBuffer clobData;
	/**
	 * Locator bytes sent to the server as the single parameter of the length and content queries.
	 */
	private byte[] locator; 
	/**
	 * Set at the start of initialization, before any server call, so a failed load is not retried;
	 * clobData then stays null, and readData, find and truncate throw exception 6009.
	 */
	private  boolean isInitialized;
	public UtilTransliterator clobTransliterator;
	
	public DB2LargeImplClob(byte[] clobLocator, DB2ImplConnection con, UtilTransliterator clobTransliterator) throws SQLException {
		super(con.exceptions);
		this.locator = clobLocator;
		// -1 marks the length as not yet read from the server.
		length = -1;
		this.con = con;
		isInitialized = false;
		this.clobTransliterator = clobTransliterator; 
	}	
	// fetch the CLOB length and contents through its locator
	private void initClobData() throws SQLException {
		isInitialized = true;
		// The single parameter is the locator, bound as a CLOB parameter that is flagged below as
		// a lob locator.
		String sqlString = "SELECT CAST (? AS CLOB(2147483647)) FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY";
		UtilByteArrayDataProvider dataProvider = new UtilByteArrayDataProvider(con.comm.getDepacketizer());
		DRDAByteOrderedDataReader reader = new DRDAByteOrderedDataReader(dataProvider);
		reader.setTransliterator(con.comm.defaultCCSIDTransliterator);
		reader.setToBigEndian();
		BaseParameters parameters = new BaseParameters(1, con.exceptions);
		BaseParameter param = new BaseParameter(Types.CLOB, 2, locator);
		parameters.set(1, 1, param);
		DRDAParameter lobLocParam = 
			new DRDAParameter(
				param, 26,
				4, 0,
				false);
		lobLocParam.isLobLocator = true;

		// Takes a section number from the connection and forms the cursor name from the package
		// name plus "A".
		int sectionNum = con.getAvailableSectionNumber(false, false);
		
		String cursorName = con.packageName + "A";
		
		DRDAPkgNamCsn pkgnamcsn =
				new DRDAPkgNamCsn(		//pass in the current connections database name
											con.databaseName,
											con.collectionId,
											cursorName,
											sectionNum,
											null);

		DRDACursorRequest request = new DRDACursorRequest(con, con.comm, reader, con.dataWriter, con.databaseName, pkgnamcsn, con.inAutoCommit, parameters);
		request.lobLocParam = lobLocParam;
		request.writePRPSQLSTT(sqlString, true, false);
		// The statement is prepared and the cursor opened in one submitted request, and
		// processMode is set to 1 before its reply is read.
		request.openCursor(con.warnings, false);
		request.submitRequest();
		request.processMode = 1;
		request.processReply(con.warnings); 
		
		// The request is wrapped in a result set so the first row can be fetched and column 1 read
		// as a long to get the length.
		results = new DB2ImplResultSet(request, con.comm);
	
		request.useOUTOVRlob = false;
		results.fetchAtPosition(0);
		length = results.getData(1, 5).getLong(con.exceptions);
		// Once the length is read, the remaining reply bytes are dropped and a continue query is
		// sent; its reply fills request.lobBuffer, which becomes clobData.
		request.discardReplyBytes();
		request.continueQuery(con.warnings);
		request.submitRequest();
		request.processReply(con.warnings);
		clobData = request.lobBuffer;
	}

	// fetch only the CLOB length through its locator
	private void initClobData2() throws SQLException {
		isInitialized = true;
		UtilByteArrayDataProvider dataProvider = new UtilByteArrayDataProvider(con.comm.getDepacketizer());
		DRDAByteOrderedDataReader reader = new DRDAByteOrderedDataReader(dataProvider);
		reader.setTransliterator(con.comm.defaultCCSIDTransliterator);
		reader.setToBigEndian();
		BaseParameters parameters = new BaseParameters(1, con.exceptions);
		BaseParameter param = new BaseParameter(Types.CLOB, 2, locator);
		parameters.set(1, 1, param);
		DRDAParameter lobLocParam = 
			new DRDAParameter(
				param, 26,
				4, 0,
				false);
		lobLocParam.isLobLocator = true;

		// Unlike initClobData, this uses a fixed section, cursor name, collection and consistency
		// token rather than ones from the connection, and it only executes the statement.
		int sectionNum = 193;
		
		String cursorName = "SQLL7D07";
		
		DRDAPkgNamCsn pkgnamcsn =
				new DRDAPkgNamCsn(		//pass in the current connections database name
											con.databaseName,
											"NULLID",
											cursorName,
											sectionNum,
											"AAAAAfAS");

		DRDAExecuteRequest request = new DRDAExecuteRequest(con, con.comm, reader, con.dataWriter, con.databaseName, pkgnamcsn, false, parameters);
		request.lobLocParam = lobLocParam;
		request.writeEXCSQLSTT();
		request.submitRequest();
		request.processMode = 1;
		request.processReply(con.warnings); 
		
		results = new DB2ImplResultSet(request, con.comm);
	
		request.useOUTOVRlob = false;
		results.fetchAtPosition(0);
		// Only the length is read here; clobData is not set.
		length = results.getData(1, 5).getLong(con.exceptions);
		request.discardReplyBytes();
	}
	
	public long getLength() throws SQLException {
		// load the CLOB data on first use
		if (!isInitialized) 
			initClobData();
		return length;
	}		

	public void close() throws SQLException {
		// Drops the cached content; once the data has loaded, isInitialized stays true, so
		// readData, find and truncate then throw exception 6009.
		clobData = null;
	}	

	public int getCharacterEncoding() {
		return 1;
	}

	public int readData(byte[] out, int offset, long position, int length) throws SQLException {
		int bytesRead = 0;
		if (!isInitialized) 
			initClobData();
		if (clobData == null)
			throw exceptions.getException(6009);
		try {
			InputStream inputStream = clobTransliterator.decodeAsAsciiStream(clobData.getInputStream());
			// Positions start at 1, so position 1 skips 0 characters; each call decodes a new
			// stream from the start of the buffer.
			inputStream.skip(position-1); //-1 because position starts with 1
			bytesRead = inputStream.read(out, offset, length);
		}
		catch (Exception excep) {
			throw con.exceptions.getException(excep);
		}
		return bytesRead;
	}

	public int writeData(long position, byte[] inputBytes, int offset, int length) throws SQLException {
		int bytesWritten = 0;
		if (!isInitialized) 
			initClobData();
		// The last byte written, at position + length - 1, must not pass MAX_CLOB_SIZE.
		if (length + position - 1 > MAX_CLOB_SIZE) {
			String args[] = new String[]{String.valueOf(MAX_CLOB_SIZE)};
			throw exceptions.getException(7077, args);
		}
		// Writes may start anywhere up to one past the end: with length 10, position 11 appends
		// but position 12 throws 7081.
		if (((position-1) > this.length)) {
			String args[] = new String[]{String.valueOf(position), String.valueOf(this.length)};
			throw exceptions.getException(7081, args);
		}
		if (clobData == null)
			throw exceptions.getException(6009);
		try {
			bytesWritten = clobData.write(position-1, inputBytes, offset, length);
		}
		catch (UtilException utilExcep) {
			throw con.exceptions.getException(utilExcep);
		}	
		// An empty CLOB takes the count of bytes written; otherwise length is refreshed from the
		// buffer size, so both overwrites and extensions are reflected.
		if (this.length == 0)
			this.length = bytesWritten;
		else 
			this.length = clobData.getSize();
		return bytesWritten;
	}

	public boolean supportsSearch() {
		return true;
	}

	public long find(String seekStr, long offset) throws SQLException {
		long pos = -1;
		// Converts the 1-based offset to the 0-based index used for skipping and scanning.
		offset--;
		if (!isInitialized) 
			initClobData();
		if (clobData == null)
			throw exceptions.getException(6009);

		byte[] seekBytes;
		try {
			seekBytes = seekStr.getBytes("ISO-8859-1");
		} 
		catch (UnsupportedEncodingException excep) {
			// if ISO-8859-1 encoding isn't supported, use the default encoding
			seekBytes = seekStr.getBytes();
		}
		try { 
			InputStream inputStream = clobTransliterator.decodeAsAsciiStream(clobData.getInputStream());
			inputStream.skip(offset);
			int bytesRead = 0;
			int i = 0, j = 0;
			int value = 0; 
			// The loop stops when the whole pattern has matched or the scan reaches length; i
			// counts the 0-based index just past the last byte read.
			for (i=(int) offset, j=0; (j<seekBytes.length) && (i < this.length); i++) {
				// read char one at a time and extend the longest pattern prefix that ends at it
				j = DB2ImplBlob.nextMatchIndex(seekBytes, j, (byte) inputStream.read());
			}

			// Example: a 3-byte pattern whose last byte is at index 4 leaves i at 5, giving a
			// 0-based start of 2 and a returned position of 3.
			if (j != seekBytes.length) 
				pos = - 1;	//substring not found
			else
				pos = i - seekBytes.length;
		} 
		catch (Exception e) {
			throw exceptions.getException(e);
		}
		if (pos != -1)
			pos++;	//pos is 0-indexed.  We start searches at 1
		return pos;
	}

	public void truncate(long len) throws SQLException {
		if (!isInitialized) 
			initClobData();
		if (clobData == null)
			throw exceptions.getException(6009);
		try {
			// The length field is set to len only after the buffer truncation succeeds.
			clobData.truncate(len);
		}
		catch (UtilException utilExcep) {
			throw exceptions.getException(utilExcep);
		}	
		this.length = len;
	}

}
