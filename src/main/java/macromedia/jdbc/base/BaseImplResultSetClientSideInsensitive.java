package macromedia.jdbc.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTempFile;

/**
 * The client side insensitive resultset classes can be used both for forward only resultsets and  
 * scrollable resultsets.  
 */
public final class BaseImplResultSetClientSideInsensitive
extends BaseImplResultSetService
{
    /**
     * Version
     */
	private static String footprint = "$Revision:   3.7.1.0  $";

	// Sizes of the int and long entries written to the row buffers.
	private static final int SIZE_OF_INT = 4;
	/**
	 * Each row has one long in rowPositionBuff, so row n starts at offset n * 8 there.
	 */
	private static final int SIZE_OF_LONG = 8;
	
	boolean tempFilesAreReady = false; 
	
	private File longDataFileHandle;
	private RandomAccessFile longDataFile;
	
	UtilPagedTempBuffer rowDataBuff;
	UtilPagedTempBuffer rowPositionBuff;

	private int rowsFetchedFromSubResultSet = 0;
	// An object that holds data in main memory.
	private BaseData[] rowData;

	private boolean endOfResultSetReached = false;
	private int maxLongDataSize;

	/**
	 * This is used in reading the data from the variable length colunms like
	 * char, varchar etc. One buffer is sufficient for all columns as the
	 * retrieveing order is defined. 
	 */
	byte[] byteArrayForReading;
	static int DEFAULT_BUFF_INCREMENT = 1024;
	
	public void postSetupInitialize()
	throws SQLException
	{
		// Fetch and cache the first row right away, so the temporary files are
		// set up while the subImplResultset is still available.
		tempFilesAreReady = false;
		super.postSetupInitialize();
		// Caches rows 1 and 2 through fetchAtPosition, so the first rows are spooled during setup.
		fetchAtPosition(1);
	}
	
	void setMaxLongDataFieldCacheSize(int maxLongDataFieldCacheSize)
	{
		this.maxLongDataSize = maxLongDataFieldCacheSize;
		
	}
	
	private void setupTempFiles()
	throws SQLException
	{
		try
		{			
			rowDataBuff = new UtilPagedTempBuffer();
			rowPositionBuff = new UtilPagedTempBuffer();
			byteArrayForReading = new byte[DEFAULT_BUFF_INCREMENT];
			longDataFileHandle = UtilTempFile.createTempFile("scb_");
			longDataFile = new RandomAccessFile(longDataFileHandle, "rw");
			tempFilesAreReady = true;
		}
		catch(IOException ioe)
		{
			// I/O failures are wrapped as SQLException with error 6038.
			SQLException wse = ((BaseImplStatement)implStatement).implConnection.exceptions.getException(ioe);
			throw ((BaseImplStatement)implStatement).implConnection.exceptions.getException(wse, 6038);
		}				
	}
		
	public void close()
	throws SQLException
	{
		super.close();
		// Clean up the temp stuff.
		try
		{
			// Each cleanup step may fail on fields that were never set up, for example when no row
			// was cached. Any exception skips the remaining steps.
			rowDataBuff.truncate();
			rowPositionBuff.truncate();
			longDataFile.close();
			longDataFileHandle.delete();
		}
		catch(Exception ioe)
		{
			// Failures while cleaning up are ignored.
		}
	}
		
	/**
	 * Returns ResultSet.TYPE_SCROLL_INSENSITIVE. 
	 * 
	 * @return scroll sensitivity of the cursor.
	 */
	public int getScrollType()
	{
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}
	
	/**
	 * returns COLUMN_ACCESS_UNLIMITED as this is a cached rowset.
	 * 
	 * @return column access order.
	 */
	public int getColumnAccess()
	{
		return COLUMN_ACCESS_UNLIMITED;
	}

	/**
	 * Fetches and caches the rows up to the given position and one row beyond it,
	 * then reads the row at the given position back from the cache. 
	 */
	public boolean fetchAtPosition(int absolutePosition)
	throws SQLException
	{
		boolean fetched = fetch(absolutePosition);
		// Caching one row ahead lets fetchAndCache find the end early and set maxCursorPosition,
		// so isLast works on the last row.
		if(fetched)
			// Also cache the row after the absolutePosition.
			fetch(absolutePosition + 1);

		if(fetched)
		{
			// The look-ahead can fail after fetch succeeded, and that failure also ends the loop.
			// The count still shows whether the requested row is cached.
			if(absolutePosition > rowsFetchedFromSubResultSet)
			{
				fetched = false;
			}
			else
			{
				// You can assume that the subImpl has the row, as we cached the row.
				fetched = getCachedRow(absolutePosition - 1);
			}
		}
		return fetched;
	}
	
	/**
	 * spool the resultset till given position
	 * @param absolutePosition
	 * @return boolean
	 */	
	private boolean fetch(int absolutePosition)	
	throws SQLException
	{
		boolean fetched = true;
		if(absolutePosition > rowsFetchedFromSubResultSet)
			fetched = fetchAndCache(absolutePosition - rowsFetchedFromSubResultSet, false);
		return fetched;
	}
	
	/**
	 * Fetches the given number of rows from the sub resultset and caches them.
	 * If skipfirst is true, the current row of the sub resultset is cached
	 * first without moving it.
	 */
	boolean fetchAndCache(int numRowsToFetch, boolean skipfirst)
	throws SQLException
	{
		boolean fetched = true;
		for(int i = 0; fetched && i < numRowsToFetch; ++i)
		{
			// Once the end is seen the sub result set is not called again.
			if(endOfResultSetReached)
			{
				// If we fetched all the rows and we need more.
				fetched = false;
			}
			else
			{
				if(skipfirst == false)
					fetched = subImplResultSet.next(); 
				else
					skipfirst = false;
			}
			
			if(fetched)
			{
				// The counter goes up before caching, so it always equals the number of position
				// entries written.
				++rowsFetchedFromSubResultSet;
				cacheCurrentRow();
			}
			else
			{
				endOfResultSetReached = true;
				// The sub result set is exhausted, so the total row count is now known.
				maxCursorPosition = rowsFetchedFromSubResultSet;
			}
		}
	
		return fetched;
	}
	
	/**
	 * Caches the current row of the subImplResultset. The start of the row in
	 * rowDataBuff is written to rowPositionBuff; then for each column the
	 * data type is written, followed by either -1 for null, the length and
	 * bytes of the string value, or the location of long data in the long
	 * data file.
	 */  
	void cacheCurrentRow()
	throws SQLException
	{
		try
		{
			if(tempFilesAreReady == false)
			{
				setupTempFiles();
				tempFilesAreReady = true;
			}

			// Make a position entry.
			rowPositionBuff.writeLong(rowDataBuff.getSize());			
			// The layout written here has to match what getCachedRow reads, one entry per column
			// in the same order.
			for(int i = 0; i < columns.count(0); ++i)
			{					
				BaseData data = null;
				BaseColumn column = columns.get(i + 1);
				
				data = subImplResultSet.getData(i + 1, column.baseDataType);

				if (data.data == null) 	
				{
				  rowDataBuff.writeInt(data.type);
				  // A length of -1 marks null, and getCachedRow reads that marker before looking
				  // at the type.
				  rowDataBuff.writeInt(-1);
				}
				else
				{
					switch(data.type)
					{
						// Scalar types, cached as their string form.
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							rowDataBuff.writeInt(data.type);
							String strValue = data.getString(-1, ((BaseImplStatement)implStatement).implConnection.exceptions);
							// The bytes come from getBytes() with the platform charset, and new
							// String in getCachedRow decodes them with the same default.
							byte[] str = strValue.getBytes();
							rowDataBuff.writeInt(str.length);
							// The bytes are appended at the current end of rowDataBuff, right
							// after the length.
							rowDataBuff.write(rowDataBuff.getSize(), str);									
							break;
						// Binary, ascii, unicode and other byte streams.
						case 14:	
						case 15:
						case 16:
						case 17:
							cacheBinaryStream(data.type, (InputStream)data.data);
							break;
						// Character stream.
						case 18:
							cacheCharacterStream(18, (Reader)data.data);
							break;

						// Blob.
						case 19:
							cacheBlob((BaseImplBlob)data.data);
							break;
							
						// Clob.
						case 20:
							cacheClob((BaseImplClob)data.data);
							break;
							
						default:
							// Types not listed here write no entry at all, which would shift every
							// later column when the row is read back.
							break;
					}
				}
			}
		}
		catch(Exception e)
		{
			SQLException wse = ((BaseImplStatement)implStatement).implConnection.exceptions.getException(e);
			throw ((BaseImplStatement)implStatement).implConnection.exceptions.getException(wse, 6039);			
		}		
	}

	private void cacheBinaryStream(int type, InputStream binaryData)
	throws IOException, UtilException
	{
		// Identifier to indicate the type of stream (binary, ascii, unicode or other byte stream)
		rowDataBuff.writeInt(type);
		// 1. Start of data
		rowDataBuff.writeLong(longDataFile.length());
		// 2. Length of data, written after the data is copied.
		long dataLength = 0;

		// Appends at the end of the file, matching the start offset recorded above.
		longDataFile.seek(longDataFile.length());

		// If maxLongDataSize is set, only that much is cached; otherwise
		// the whole stream is copied in 1k chunks.
		int buffSize = 1024;
		byte[] byteArray;
		// A non zero limit makes reads continue until that many bytes are cached or the stream
		// ends.
		if(maxLongDataSize != 0)
			buffSize = maxLongDataSize;
			
		byteArray = new byte[buffSize];
		int numRead = binaryData.read(byteArray, 0, buffSize);
		while(numRead != -1)
		{
			longDataFile.write(byteArray, 0, numRead);
			dataLength += numRead;

			if(maxLongDataSize != 0 && dataLength >= maxLongDataSize)
				break;

			numRead  = binaryData.read(byteArray, 0, maxLongDataSize != 0 ? buffSize - (int)dataLength : buffSize);
		}

		// The length is written after the start, so each stream entry is type, start, length: 4 +
		// 8 + 8 bytes.
		rowDataBuff.writeLong(dataLength);
	}
	
	private void cacheCharacterStream(int type, Reader charData)
	throws IOException, UtilException
	{
		// Identifier to indicate the type of stream
		rowDataBuff.writeInt(type);
		// 1. Start of data
		rowDataBuff.writeLong(longDataFile.length());
		// 2. Length of data in bytes, written after the data is copied.
		long dataLength = 0;
		longDataFile.seek(longDataFile.length());

		int buffSize = 1024;
		char[] charArray;
		if(maxLongDataSize != 0)
			buffSize = maxLongDataSize;

		charArray = new char[buffSize];
		
		int numRead = charData.read(charArray, 0, buffSize);
		while(numRead != -1)
		{
			// Each char takes two bytes in the file.
			for(int j = 0; j < numRead; ++j)
				longDataFile.writeChar(charArray[j]);

			// writeChar stores two bytes per char, so the length is in bytes. Example: 100 chars
			// give 200.
			dataLength += numRead * 2;

			if(maxLongDataSize != 0 && dataLength / 2 >= maxLongDataSize)
				break;

			numRead  = charData.read(charArray, 0, maxLongDataSize != 0 ? buffSize - (int)(dataLength / 2) : buffSize);
		}
		rowDataBuff.writeLong(dataLength);		
	}

	/**
	 * Blobs are written using the <em>writeBlob</em> method of the sub resultset
	 * into the long data file.
	 *
	 */
	private void cacheBlob(BaseImplBlob blob)	throws SQLException, IOException, UtilException
	{  
		// type marker for a blob
		rowDataBuff.writeInt(19);		
		// the start position in the long data file; no length is stored for a blob
		rowDataBuff.writeLong(longDataFile.length());
      
		// The blob is appended at the recorded start, and getCachedBlob seeks to that same offset
		// before readBlob.
		longDataFile.seek(longDataFile.length());
		// the sub resultset writes the blob into the long data file
		subImplResultSet.writeBlob(longDataFile, blob);
	}	
	
	/**
	 * Clobs are written using the <em>writeClob</em> method of the sub resultset
	 * into the long data file.
	 *
	 */
	private void cacheClob(BaseImplClob clob)	throws SQLException, IOException, UtilException
	{     
		// type marker for a clob
		rowDataBuff.writeInt(20);		
		// the start position in the long data file; no length is stored for a clob
		rowDataBuff.writeLong(longDataFile.length());
      
		longDataFile.seek(longDataFile.length());
		// the sub resultset writes the clob into the long data file
		subImplResultSet.writeClob(longDataFile, clob);
	}

	/**
	 * Reads the cached row at the given zero based position back from the
	 * temp buffers into rowData.
	 */
	boolean getCachedRow(int absolutePosition)
	throws SQLException
	{
		boolean ok = true;

		try
		{
			long currentRowPosition = 0;

			// Each position entry is 8 bytes. Example: row index 3 has its offset at byte 24. The
			// cast to int limits rowPositionBuff offsets to the int range.
			currentRowPosition = rowPositionBuff.readLong((int)(absolutePosition * (long)SIZE_OF_LONG));
			intializeRow();

			StringBuffer stringBuff = new StringBuffer();

			for(int i = 0; i < columns.count(0); ++i)
			{
				int type = rowDataBuff.readInt(currentRowPosition);
				// For stream, blob and clob entries this reads the first 4 bytes of their start
				// offset. The value is tested only against the -1 null marker.
				int dataLength = rowDataBuff.readInt(currentRowPosition + SIZE_OF_INT);
				if(dataLength == -1)
				{
					currentRowPosition += SIZE_OF_INT + SIZE_OF_INT;
					rowData[i].data = null;
					rowData[i].type = type;
					continue;
				}
				switch(type)
				{
					// Binary, ascii, unicode and other byte streams.
					case 14:
					case 15:
					case 16:
					case 17:
						// The stream entries are the only ones that take 16 bytes after the type.
						getCachedBinaryStream(type, currentRowPosition + SIZE_OF_INT, rowData[i]);
						// Skips the type, the start and the length: 4 + 8 + 8 = 20 bytes.
						currentRowPosition += SIZE_OF_INT + SIZE_OF_LONG + SIZE_OF_LONG;
						break;
					// Character stream.
					case 18:
						getCachedCharStream(type, currentRowPosition + SIZE_OF_INT, rowData[i]);
						currentRowPosition += SIZE_OF_INT + SIZE_OF_LONG + SIZE_OF_LONG;
						break;

					// Blob.
					case 19:
						 // Get the start position of the blob data
				       long start = rowDataBuff.readLong(currentRowPosition + SIZE_OF_INT);					
					    getCachedBlob(start, rowData[i]);
					    // Only the start position of a blob is stored.
						currentRowPosition += SIZE_OF_INT + SIZE_OF_LONG;
						break;	
						
					// Clob.
					case 20:
						// Get the start position of the clob data
				       start = rowDataBuff.readLong(currentRowPosition + SIZE_OF_INT);					
					   getCachedClob(start, rowData[i]);
					   // Only the start position of a clob is stored.
						currentRowPosition += SIZE_OF_INT + SIZE_OF_LONG;
						break;
					default:
						long textStart = currentRowPosition + SIZE_OF_INT + SIZE_OF_INT;
						stringBuff.setLength(0);

						// Reading from temporary buffer in one go
						if (dataLength > byteArrayForReading.length)
						{
							// Grows with spare room. Example: a 3000 byte value gives a 4024 byte
							// buffer.
							byteArrayForReading = new byte[dataLength + DEFAULT_BUFF_INCREMENT];
						}
						rowDataBuff.read(textStart, byteArrayForReading, 0, dataLength); 
						currentRowPosition = textStart + dataLength;
												
						rowData[i].data = new String(byteArrayForReading, 0, dataLength);
						// Read as a string first, then convert to the original type.
						rowData[i].type = 10;
						switch(type)
						{
							case 9: 
								// The conversion errors are reported through the connection's
								// exceptions, and the catch below wraps them as error 6040.
								rowData[i].data = new Boolean(rowData[i].getBoolean(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 1: 
								rowData[i].data = new Byte(rowData[i].getByte(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 3:
								rowData[i].data = new Short(rowData[i].getShort(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 4: 
								rowData[i].data = new Integer(rowData[i].getInteger(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 5:
								rowData[i].data = new Long(rowData[i].getLong(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 6:
								rowData[i].data = new Float(rowData[i].getFloat(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 7:
								rowData[i].data = new Double(rowData[i].getDouble(((BaseImplStatement)implStatement).implConnection.exceptions));
								break;
							case 8:
								rowData[i].data = rowData[i].getBigDecimal(((BaseImplStatement)implStatement).implConnection.exceptions);
								break;
							case 11:
								rowData[i].data = rowData[i].getDate(((BaseImplStatement)implStatement).implConnection.exceptions);
								break;
							case 12:
								rowData[i].data = rowData[i].getTime(((BaseImplStatement)implStatement).implConnection.exceptions);
								break;
							case 13:
								rowData[i].data = rowData[i].getTimestamp(((BaseImplStatement)implStatement).implConnection.exceptions);
								break;
							case 2:
								rowData[i].data = rowData[i].getBytes(-1, ((BaseImplStatement)implStatement).implConnection.exceptions);
								break;
							default:
								break;
						}
						// Set the type to what was in the original temp file
						rowData[i].type = type;						
				}				
			}
		}
		catch(Exception e)
		{
			SQLException wse = ((BaseImplStatement)implStatement).implConnection.exceptions.getException(e);
			throw ((BaseImplStatement)implStatement).implConnection.exceptions.getException(wse, 6040);			
		}
		
		return ok;
	}
	
	/**
	 * Getting back the binary data from the file as an InputStream
	 * over the cached chunk of the long data file.
	 * @param dataType
	 * @param currentEntryLocationInTempFile
	 * @param data
	 */
	private void getCachedBinaryStream(int dataType, long currentEntryLocationInTempFile, BaseData data)
	throws IOException, UtilException
	{	
		long totalBinaryDataStart = rowDataBuff.readLong(currentEntryLocationInTempFile);		
		long totalBinaryDataLength = rowDataBuff.readLong(currentEntryLocationInTempFile + SIZE_OF_LONG);

		// The stream reads a chunk of the shared long data file, so it stays usable only while
		// that file is open.
		data.data = new BaseInputStreamOnFileChunk(longDataFile, totalBinaryDataStart, totalBinaryDataLength);

		data.type = dataType;
	}

	/**
	 * Returns the char stream of data form the file for the 
	 * desired parameters.
	 * @param dataType
	 * @param currentEntryLocationInTempFile
	 * @param data
	 */
	private void getCachedCharStream(int dataType, long currentEntryLocationInTempFile, BaseData data)
	throws IOException, UtilException
	{
		long totalBinaryDataStart = rowDataBuff.readLong(currentEntryLocationInTempFile);
		long totalBinaryDataLength = rowDataBuff.readLong(currentEntryLocationInTempFile + SIZE_OF_LONG);

		data.data = new BaseCharStreamOnFileChunk(longDataFile, totalBinaryDataStart, totalBinaryDataLength);
		data.type = dataType;
	}
	/**
	 * Returns the the BaseImplBlob object of data from the file for the 
	 * desired parameters.
	 * @param Ptrlocation start of the blob in the long data file
	 * @param data
	 */
	private void getCachedBlob(long Ptrlocation, BaseData data)
	throws SQLException, IOException
	{				
		this.longDataFile.seek(Ptrlocation);
		BaseImplBlob theBlob = this.subImplResultSet.readBlob(this.longDataFile);
		
		data.data = (BaseImplBlob)theBlob; 
		data.type = 19;
	}
		
	
	/**
	 * Returns the the BaseImplClob object of data from the file for the 
	 * desired parameters.
	 * @param Ptrlocation start of the clob in the long data file
	 * @param data
	 */
	
	private void getCachedClob(long Ptrlocation, BaseData data)
	throws SQLException, IOException
	{				
		this.longDataFile.seek(Ptrlocation);
		BaseImplClob theClob = this.subImplResultSet.readClob(this.longDataFile);
		
		data.data = (BaseImplClob)theClob; 
		data.type = 20;
	}
	
	

	private void intializeRow()
	{
		if(rowData == null)
		{
			// The rowData objects are created once and reused for every row, so a BaseData
			// returned by getData is overwritten by the next fetch.
			rowData = new BaseData[columns.count(0)];
			for(int i = 0; i < columns.count(0); ++i)
			{
				BaseColumn col = columns.get(i + 1);
				rowData[i] = new BaseData();			
			}
			return;
		}		
	}

	/**
	 * Retrieves the value of a specific column in the rowData.
	 * 
	 * <P><B>Note:</B> Columns are indexed starting at 1.
	 */
	public BaseData getData(int columnIndex, int javaObjectType)
	throws SQLException
	{
		// Indexes start at 1, and javaObjectType is ignored because the cached values already have
		// their types.
		return rowData[columnIndex - 1];

	}

	/**
	 * A forward only insensitive resultset can also be made ready for multiple
	 * resultset by spooling and caching all the rows.
	 */
	protected boolean setupForNextResultSetInMultipleResult()
	throws SQLException
	{
		// True when the current row of the sub resultset has to be cached
		// before moving it.
		boolean doSpoolTillEndAndReset = false;

		// If this method is called the first time, the temp files need setting up.
		boolean firstCall = (rowDataBuff == null);
		// This has to be read before fetchAndCache moves the sub result set.
		boolean beforeFirst = subImplResultSet.isBeforeFirst();
		if(firstCall) 
		{
			tempFilesAreReady = false;
			// The sub result set's current row has not been cached yet, so skipfirst caches it
			// before moving on.
			if(!beforeFirst)
				// The sub resultset is already on a row.
				doSpoolTillEndAndReset = true;
		}

		// Cache the current row if needed and all the remaining rows.
		fetchAndCache(Integer.MAX_VALUE, doSpoolTillEndAndReset);
		
		if(firstCall && !beforeFirst)
		{
			// Loads row 1 back into rowData so the cursor stays on the row the sub result set was
			// on.
			getCachedRow(0);
			cursorPosition = 1;
		}
		return true;
	}
}
