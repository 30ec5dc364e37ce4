package macromedia.jdbc.sqlserver;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSCursorRequest;
import macromedia.jdbc.sqlserver.tds.TDSRequest;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * Class that provides database row fetches with an implementation
 * that adheres to the TDS protocol.  This class is not thread-safe
 * and wrapping instances of this class should synchronize the class as
 * appropriate, especially when access to instance variables is being done.
 */
public class SQLServerImplResultSet extends macromedia.jdbc.base.BaseImplResultSet {
    
    private static String footprint="$Revision:   3.5.1.0  $";

    /**
     * The information on columns and row data for this result set.  It may
     * be a cursor request or a direct execute request.
     */
    TDSRequest      tdsRequest;
    
    // Has the implementation request been closed for this instance of the
    // class?
    boolean isClosed;

	/**
	 * Constructor.
	 *
	 * @param   selectRequest  Instance of a SELECT-based TDS request.
	 */
	public SQLServerImplResultSet(TDSRequest selectRequest)
	{
		// The request belongs to this result set from here on, and close completes it.
		tdsRequest = selectRequest;
        isClosed   = false;
	}

	/**
	 * Gets the TDS connection used by the statement associated with
     * the ResultSet.
	 *
	 * @return  The TDS connection associated with the ResultSet.
	 */
	public TDSConnection getTDSConnection()
	{
		// Alias for the base statement implementation object.
		SQLServerImplStatement implSQLServerStatement = (SQLServerImplStatement)implStatement;
		return implSQLServerStatement.conn;
	}
    
	/**
	 * Set fetch size based on the specified count.
     *
	 * @param   count  How many rows to specify for a cursor block.
	 */
    public void setFetchSize(int count) {
        // Fetch size affects only cursor requests, so it is ignored when rows are selected
        // directly.
        if (tdsRequest instanceof TDSCursorRequest) {
            ((TDSCursorRequest)tdsRequest).setFetchSize(implStatement.getMaxRows(), count);
        }
    }

	/**
	 * Gets the method this instance uses to access columns.
	 *
	 * @return  Indication of how this instance can access columns.
	 */
    public int getColumnAccess() {
        // 2 is the column access mode expected by the base class.
        return 2;
    }
    
    /**
     * Closes the result set by completing the request issued to the server.
     *
     * @exception  SQLException  Thrown if row processing cannot be completed
     *                           and the request closed properly.
     */
    public void close() throws SQLException {
        // This can be called more than once; the request is completed only the first time.
        if (!isClosed) {
            tdsRequest.completeRowProcessing(warnings);
            isClosed = true;
        }
    }

	/**
	 * Fetches the row specified.
	 *
	 * @param   rowNum  Index of the row to be fetched.
     *
	 * @return  Whether the row was retrieve successfully (i.e., the row exists).
	 */
    public boolean fetchAtPosition(int rowNum) throws SQLException {
        // Short-circuit if the result set is already closed.
        if (isClosed)
            return false;
        
        // Just read the next row.
        if (tdsRequest.getRow(warnings)) {
            return true;
        }
        else {
            // Close the result set, as we've got no more rows to read.
            close();
            // Reaching the last row closes the request, so later fetches return false without
            // touching the stream. rowNum is not used, so only forward reads are possible.
            return false;
        }
    }
    
	/**
	 * Returns column data for the current row.
	 *
	 * @param   inxColumn  Index into the column array that describes the
     *                     columns in the row.
	 * @param   inxDataType   Requested BaseData type for the column.
     *
	 * @return  Object that represents converted result column data.
	 */
    public BaseData getData(int inxColumn, int inxDataType) throws SQLException {
        // The column's data has to be loaded for the current row before any of the metadata
        // rewrites below read it.
        tdsRequest.getColumnDataForRow(inxColumn);
        
        // Some database metadata result sets need columns adjusted,
        // replaced or remapped before they are returned.
        
        switch (implStatement.databaseMetaDataResultSet) {
            // For metadata kind 1, columns after 5 come back as null.
            case 1:
                if (inxColumn > 5) {
                    return new BaseData(null);
                }
                break;
            case 2:
                if (inxColumn == 5) {
                    // ODBC type codes are mapped to JDBC codes; the value must come back as an
                    // Integer.
                    short toRet = SQLServerImplDatabaseMetaData.mapODBCTypeToJDBCType(((Integer)tdsRequest.getColumn(inxColumn).getData()).shortValue());
                    return new BaseData(new Integer((int)toRet));
                }
                else if (inxColumn > 18) {
                    return new BaseData(null);
                }
                break;
            case 5:
                if (inxColumn == 3) {
                    String temp = (String)
                        tdsRequest.getColumn(inxColumn).getData();
                    // This keeps the text before the first ';'. If there is no ';', indexOf gives
                    // -1 and substring throws.
                    int semi = temp.indexOf(";");
                    return new BaseData(temp.substring(0,semi));
                }
                break;
            case 6:
                if (inxColumn == 3) {
                    String temp = (String)
                            tdsRequest.getColumn(inxColumn).getData();
                        int semi = temp.indexOf(";");
                        return new BaseData(temp.substring(0,semi));
                }
                else if (inxColumn == 6) {
                    short toRet = SQLServerImplDatabaseMetaData.mapODBCTypeToJDBCType(((Integer)tdsRequest.getColumn(inxColumn).getData()).shortValue());
                    return new BaseData(new Integer((int)toRet));
                }
                break;
            case 7:
            case 18:
                if (inxColumn == 3) {
                    short toRet = SQLServerImplDatabaseMetaData.mapODBCTypeToJDBCType(((Integer)tdsRequest.getColumn(inxColumn).getData()).shortValue());
                    return new BaseData(new Integer((int)toRet));
                }
                break;
            case 13:
                // NULL values in these columns are replaced by defaults.
                if (inxColumn == 4) {
                    if (tdsRequest.getColumn(inxColumn).getData() == null) {
                        // For kind 13, a null column 4 becomes false and a null column 8 becomes
                        // 0; other values pass through.
                        return new BaseData(new Boolean(false));
                    }
                    break;
                }
                if (inxColumn == 8 &&
                    tdsRequest.getColumn(inxColumn).getData() == null) {
                    return new BaseData(new Integer(0));
                }
                break;
            case 15:
                // Columns 1 and 2 are swapped.
                if (inxColumn == 1) {
                    // For kind 15, columns 1 and 2 are swapped. Column 2 needs its data loaded
                    // here because only column 1 was loaded above.
                    inxColumn = 2;
                    tdsRequest.getColumnDataForRow(inxColumn);
                } else if (inxColumn == 2) {
                    inxColumn = 1;
                }
                break;
            default: ;
        }
		SQLServerColumn column = tdsRequest.getColumn(inxColumn);
        
        BaseData toReturn = null;
        
        // We need to do special handling (streams/readers) if this is a
        // long column (text, ntext or image).
		if (column.isLongColumn())
		{
			// Determine the BaseData type of the returned stream or reader.
			int dataType;
            
            // The stream type is decided by the TDS type: image is 14 and ntext is 18. Text
            // becomes 15 only when ASCII is requested, and 18 otherwise.
            if (column.getTDSType() == 34) {        // image
				dataType = 14;
            }
            else if (column.getTDSType() == 99) {   // ntext
				dataType = 18;
            }
			else if (inxDataType == 15) {
				dataType = 15;
            }
			else {
				dataType = 18;
            }

			// Use the associated connection to get the current transliterators.

			Object dataTemp = null; // This will be a stream or a reader.
			
            TDSConnection conn;
            InputStream breader;
            // When the data is null, dataTemp stays null, so the BaseData keeps the stream type
            // but holds a null value.
            if (column.getData() != null) {
				conn = getTDSConnection();

				// Retrieve a stream from this column.
				breader = ((UtilPagedTempBuffer)column.getData()).getInputStream();

				// Transliterate this data into an available reader for the long value.
                try {
                    switch (column.getTDSType()) {
                    case 34:
                        // For binary data, simply set the data temp object and return.
                        dataTemp = breader;
                        break;
                    case 35:
                        if (inxDataType == 15) {
                            // Text uses the non-Unicode transliterator. Ntext always uses the
                            // Unicode one and always comes back as a reader.
                            dataTemp = conn.nonUnicodeTransliterator.
                                decodeAsAsciiStream(breader);
                        }
                        else {
                            dataTemp = conn.nonUnicodeTransliterator.
                                decodeAsReader(breader);
                        }
                        break;
                    case 99:
                        dataTemp = conn.unicodeTransliterator.
                            decodeAsReader(breader);
                        break;
                    default:
                }
			    } catch (UtilException exception2) {
			        // A transliteration failure is wrapped as an SQLException.
			        throw exceptions.getException(exception2);
				}
            }

			toReturn = new BaseData(dataType, dataTemp);

		}
        else
        {
            // If this is a regular column and not a long column, then we can
            // just return the data of the column as is.
            toReturn = new BaseData(column.baseDataType, column.getData());
        }
        
        return toReturn;
	}
}
