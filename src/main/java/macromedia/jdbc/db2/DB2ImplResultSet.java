/*
 * Exposes DB2 query results fetched over DRDA as a driver result set. A DRDARequest supplies the
 * rows and decodes column values into a 32767-byte buffer that this object owns and shares with
 * the request. fetchAtPosition moves the request on by one row, and getData decodes a column and,
 * for database metadata result sets, reshapes certain columns. close drains any remaining rows and
 * replies and closes an open cursor on the server. makeResultSetCached swaps in a stored procedure
 * request that replays bytes already received, and readClob and writeClob move CLOB values to and
 * from a random access file as a long length followed by the bytes.
 */
package macromedia.jdbc.db2;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAConstants;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDARequest;
import macromedia.jdbc.db2.drda.DRDAStoredProcedureRequest;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class DB2ImplResultSet extends BaseImplResultSet {

	private static String footprint =
		"$Revision:   3.16.1.1  $";
	

	
	/**
	 * Supplies rows and decoded column values; makeResultSetCached replaces it with a stored
	 * procedure request that reads cached bytes.
	 */
	DRDARequest request;
	/**
	 * True for a result set built with the no-argument constructor or after close succeeds;
	 * fetchAtPosition then returns false and close does nothing.
	 */
	boolean isClosed;
	
	DRDACommunication comm;
	
	UtilByteArrayDataProvider tempDataProvider;
	byte[] columnBuffer;
	
	boolean isCachedResultSet;
	
	
	public DB2ImplResultSet( DRDARequest request, DRDACommunication comm) throws
		SQLException {
		
		this.request = request;
		// The same 32767-byte array backs tempDataProvider and is handed to the request, and
		// getData passes it again on every column read, so the request decodes each value into
		// this one shared buffer.
		this.columnBuffer = new byte[32767];
		this.tempDataProvider = new UtilByteArrayDataProvider(columnBuffer);
		request.setTempDataProvider(tempDataProvider);
		request.setTempColBuffer(columnBuffer);
        this.isClosed = false;
        this.isCachedResultSet = false;
        this.comm = comm;
	}

	public DB2ImplResultSet() throws SQLException {
		isClosed = true;
	}
	
	/**
	 * The steps run in order: unread rows are discarded, any unconsumed reply is processed, and
	 * only then is a close-cursor request sent and its reply read, so the pending reply is
	 * consumed before a new request goes out.
	 */
	public void close() throws SQLException {

		try {
			if (!isClosed) {
				request.discardRemainingRows();
				if (!request.reader.atEndOfReply()){
					request.processReply(warnings);
				}
				if (request.isCursorOpen) {
					request.closeCursor(warnings);
					request.submitRequest();
					request.processReply(warnings);
					if (comm.implConn.inAutoCommit)
						comm.implConn.updatePackageSections();
				}
				
				// Set only after every step succeeds, so an exception leaves the result set open
				// and close can be called again.
				isClosed = true;
			}
		}
		catch (UtilException utilEx) {
			// Driver utility errors are converted to SQLExceptions through comm.exceptions.
			throw comm.exceptions.getException(utilEx);
		}
	}
	
	
	
	/**
	 * Returns false when closed; otherwise asks the request for the next row and reports whether
	 * one was read.
	 */
	public boolean fetchAtPosition(int whereTo) throws SQLException {
		if (isClosed) {
			return false;	
		}

		if (request.getNextRow(warnings)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * For database metadata result sets, values are reshaped per column. Cases 2, 6 and 7 replace
	 * the DB2 type name with the JDBC type code of the name in the next column. On the AS/400
	 * (server type 8), flag text is mapped to integers. The default case returns the value
	 * unchanged.
	 */
	public BaseData getData(int columnIndex, int type) throws SQLException {

		// The value is decoded into the shared columnBuffer; the reshaping below applies only when
		// the statement marks this as a database metadata result set.
		BaseData temp = request.getColumnBaseDataObject(columnIndex, type, columnBuffer, warnings);

		if ((implStatement != null) && (implStatement.databaseMetaDataResultSet != 0)){
			switch (implStatement.databaseMetaDataResultSet) {
			case 1:
				if (columnIndex == 2)
					if (temp.data != null)
						temp.data = ((String) temp.data).trim();
				return temp;

			case 2:
				if (columnIndex == 2)
					if (temp.data != null)
						temp.data = ((String) temp.data).trim();

				// replace the DB2 type name with the JDBC type code of the one in the next column
				if (columnIndex == 5) {
					// Column 6 is read as type 10 to get the DB2 type name as a string, and
					// db2toJdbcTypeName turns that name into the Integer stored in a new BaseData
					// of type 4.
					BaseData newTemp = request.getColumnBaseDataObject(columnIndex+1, 10, columnBuffer, warnings);
					Integer newTypeName = request.db2toJdbcTypeName(newTemp.getString(-1,exceptions));
					temp = new BaseData(4, newTypeName);
				}
				// AS/400 reports the flag as N/Y
				if (comm.serverType == DRDAConstants.SRVTYPE_AS400) {
					// Compared without regard to case, so "n" gives 0 and "Y" gives 1; any other
					// text gives 2.
					if (columnIndex == 11) {
						if(temp.getString(-1, exceptions).equalsIgnoreCase("N")) {
							return new BaseData(4, new Integer(0));
						}
						else {
							if(temp.getString(-1, exceptions).equalsIgnoreCase("Y")) {
								return new BaseData(4, new Integer(1));
							}
							else
								temp = new BaseData(4, new Integer(2));
						}
					}
				}
				return temp;

			// These kinds do no per-column handling here and fall through to the trim of column 2
			// after the switch.
			case 5:
			case 9:
			case 13:
			case 14:
				break;

			case 6:
				if (columnIndex == 2)
					if (temp.data != null)
						temp.data = ((String) temp.data).trim();
				if (columnIndex == 4 || columnIndex == 7)
					if (temp.data != null)
						temp.data = ((String) temp.data).trim();
				if (columnIndex == 6) {
					BaseData newTemp = request.getColumnBaseDataObject(columnIndex+1, 10, columnBuffer, warnings);
					Integer newTypeName = request.db2toJdbcTypeName(newTemp.getString(-1,exceptions));
				    temp = new BaseData(4, newTypeName);
				}
				// AS/400 reports the parameter mode as text
				if (comm.serverType == DRDAConstants.SRVTYPE_AS400) {
					// IN maps to 1, INOUT to 2 and OUT to 4, compared without regard to case; any
					// other text maps to 0.
					if (columnIndex == 5) {
						if (temp.getString(-1,exceptions).equalsIgnoreCase("IN"))	{
							temp = new BaseData(4, new Integer (1));
						}
						else if (temp.getString(-1,exceptions).equalsIgnoreCase("INOUT")) {
								temp = new BaseData(4, new Integer (2));
						}
						else if (temp.getString(-1,exceptions).equalsIgnoreCase("OUT")) {
								temp = new BaseData(4, new Integer (4));
						}
						else
							temp = new BaseData(4, new Integer(0));
					}
				}
				// AS/400 reports nullability as NO/YES
				if (comm.serverType == DRDAConstants.SRVTYPE_AS400) {
					// NO returns 0 at once and YES returns 1; any other text gives 2.
					if (columnIndex == 12) {
						if (temp.getString(-1,exceptions).equalsIgnoreCase("NO"))	{
							return new BaseData(4, new Integer (0));
						}
						else if (temp.getString(-1,exceptions).equalsIgnoreCase("YES")) {
								return new BaseData(4, new Integer (1));
						}
						else
							temp = new BaseData(4, new Integer (2));
					}
				}
				return temp;

			case 7:
				if (columnIndex == 3){
					BaseData newTemp = request.getColumnBaseDataObject(columnIndex+1, 10, columnBuffer, warnings);
					Integer newTypeName = request.db2toJdbcTypeName(newTemp.getString(-1,exceptions));
					temp = new BaseData(4, newTypeName);
				}
				return temp;

			// Case 10 trims column 6, then has no break and also runs the case 11 and 12 code.
			case 10:
				if (columnIndex == 6)
					if (temp.data != null)
						temp.data = ((String) temp.data).trim();
			case 11:
			case 12:
				if (columnIndex == 2)
					if (temp.data != null)
						temp.data = ((String) temp.data).trim();
				//If we are connected to an AS/400, handle NULLABLE values of 'A', 'C', 'N', 'R'
				if (columnIndex == 11 && comm.serverType == DRDAConstants.SRVTYPE_AS400) {
					// This comparison is case-sensitive, unlike the flag checks above: A gives 3,
					// C gives 0, N gives 2, R gives 1, and any other value gives 3.
					if (temp.getString(-1, exceptions).equals("A"))
						return new BaseData(4, new Integer(3));  //Assume nullable if we get A
					else if(temp.getString(-1, exceptions).equals("C"))
							return new BaseData(4, new Integer(0));
					else if(temp.getString(-1, exceptions).equals("N"))
								return new BaseData(4, new Integer(2));
					else if(temp.getString(-1, exceptions).equals("R"))
								return new BaseData(4, new Integer(1));
					else
						temp = new BaseData(4, new Integer(3));
				}
				return temp;

			case 16:
				// Column 7 is returned with null data for this kind, and column 2 is then trimmed
				// after the switch.
				if (columnIndex == 7)
					if (temp.data != null)
						temp.data = null;
				break;

			default:
				return temp;
		    }

			// Reached only from cases 5, 9, 13, 14 and 16, which break out of the switch.
			if (columnIndex == 2)
				if (temp.data != null)
					temp.data = ((String) temp.data).trim();
		}	
		// end databaseMetaData check

		return temp;
	}

	/**
	 * Rebuilds the request over a copy of the buffer so rows are read locally. The current request
	 * must be a DRDAStoredProcedureRequest. columnDataOffset is the number of bytes cached in the
	 * buffer.
	 */
	public void makeResultSetCached (byte[] buffer, int columnDataOffset, BaseColumns descriptions, BaseParameters outParams, DRDAPkgNamCsn csn) throws SQLException {
        try {
            int dataOffset = columnDataOffset;

            isCachedResultSet = true;
            UtilPagedTempBuffer tempBuffer = new UtilPagedTempBuffer();
            // The whole buffer is copied into a paged temp buffer at offset 0, and the data
            // provider is created with columnDataOffset as its starting offset.
            tempBuffer.write(0, buffer);
            UtilByteArrayDataProvider dataProvider = new UtilByteArrayDataProvider(comm.getDepacketizer(), tempBuffer, dataOffset);

            DRDAByteOrderedDataReader reader = new DRDAByteOrderedDataReader(dataProvider, comm.defaultCCSIDTransliterator);
            // The replacement request reuses the connection, communication, writer, database,
            // autocommit flag and procedure name of the old one, but reads through the cached
            // reader and uses the given out parameters and package name.
            request = new DRDAStoredProcedureRequest(request.implConn, request.comm, reader, request.writer, request.database, csn, ((DRDAStoredProcedureRequest) request).autoCommit, outParams, ((DRDAStoredProcedureRequest) request).spName, (DB2ImplStatement) this.implStatement );
            request.columnDescriptions = descriptions;


            request.isCachedRequest = true;
            ((DRDAStoredProcedureRequest) request).setCachedProvider(dataProvider);


            // processMode is set to 0 before processReply parses the cached bytes; the cursor is
            // then marked open so fetches and close treat it as active.
            request.processMode = 0;
            request.processReply(warnings);
            request.isCursorOpen = true;
        } catch (macromedia.util.UtilException utilEx) {
            throw comm.exceptions.getException(utilEx);
        }
	}
	
	public BaseColumns getColumnDescriptions() {
		// After makeResultSetCached, these are the descriptions passed to it.
		return request.columnDescriptions;
	}

	protected boolean setupForNextResultSetInMultipleResult() throws SQLException {
		// Performs no setup and always reports success.
		return true;
	}	

	public BaseImplClob readClob(RandomAccessFile dataFile) throws SQLException, IOException {
		try {
			// Expects the layout that writeClob produces, a long length followed by that many
			// bytes, which are decoded with the transliterator for code page "1252" into
			// characters for a DB2ImplClob.
			long clobLength = dataFile.readLong();
			int intClobLength = new Long(clobLength).intValue();
			byte[] clobData = new byte[intClobLength];
			dataFile.read(clobData, 0, intClobLength);
			String temp = comm.transliteratorPool.getTransliteratorForCodePage("1252").decode(clobData, 0, clobData.length);
			char[] charClobData = temp.toCharArray();
			CharArrayReader reader = new CharArrayReader(charClobData);
			return new DB2ImplClob(reader, comm.implConn);
		} catch (macromedia.util.UtilException utilEx) {
		  throw new SQLException (utilEx.getMessage());
		}
	}

	public void writeClob(RandomAccessFile dataFile, BaseImplClob clob) throws SQLException, IOException {
		// Writes the length as a long and then the first length bytes of the CLOB's data, the
		// layout that readClob reads back.
		long length = ((DB2ImplClob) clob).getLength();
		dataFile.writeLong(length);
		dataFile.write(((DB2ImplClob) clob).getData(), 0, new Long(length).intValue());
	}

	public int getColumnAccess() 
	{
		return 2;
	}

}
