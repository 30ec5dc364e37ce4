package macromedia.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * BaseImplResultSet contains methods and attributes that are common to
 * jdbc30 and jdbc20 ImplResultSet classes.
 */
public abstract class BaseImplResultSet
{
    /**
     * Version
     */
	private static String footprint = "$Revision:   3.4.1.0  $";

	/**
	 * Holds the statement set through setImplStatement; absolute() and relative() use exceptions,
	 * so setImplStatement must run before those are called.
	 */
	protected BaseImplStatement     implStatement;
	protected BaseExceptions        exceptions;
	protected BaseWarnings          warnings;
	/**
	 * current position in the resultSet, 0 is beforefirst.
	 */
	protected int                   cursorPosition          = 0;
	/**
	 * max cursor position, if -1 then unknown.
	 */
	protected int                   maxCursorPosition       = -1;

	/**
	 * This result set can only access columns in an increasing order. This is
	 * a normal result set.
	 */
	protected static final int COLUMN_ACCESS_IN_ORDER = 1;

	/**
	 * This result set does not have a limitation on the column access order.
	 * This is a cached result set.
	 */
	protected static final int COLUMN_ACCESS_UNLIMITED = 2;

	/**
	 * Sets the maximum cursor position for this resultset. This can be
	 * used if the number of rows is known before execution.
	 *
	 *@param  num  the maximum cursor position.
	 */
	public void setMaxCursorPosition(int num)
	{
		// Setting 0 marks the result set as known empty: next, previous and absolute then return
		// false without calling fetchAtPosition.
		maxCursorPosition = num;
	}

	/**
	 * Associates between this resultSet and a statement.
	 *
	 *@param is the implStatement.
	 */
	public void setImplStatement(BaseImplStatement is)
	{
		this.implStatement = is;
		// The exceptions object is taken from the statement's connection, so is must already have
		// an implConnection.
		this.exceptions = is.implConnection.exceptions;
	}

	/**
	 * Sets the warnings object for the resultSet.
	 *
	 * Calling setWarnings is optional.
	 */
	public void setWarnings(BaseWarnings warnings)
	{
		this.warnings = warnings;
	}

	/**
	 * postSetupInitialize is invoked after metadata is set up. Client side Resultset 
	 * overrides this method to fetch rows in memory etc.  
	 */	
	public void postSetupInitialize()
	throws SQLException
	{
	}

    /**
     * closes the resultset and releases all resources held by it.
     * 
     */    
	public abstract void close() throws SQLException;

	//--------------------------------------------------------------------------
	// Accessing data, methods called from the ResultSet classes and other
	// ImplResultSet classes.
	//--------------------------------------------------------------------------

    
	/**
	 * Returns column access type, COLUMN_ACCESS_UNLIMITED or
	 * COLUMN_ACCESS_IN_ORDER.
	 *
	 * @return  the column access type.
	 */
	public int getColumnAccess()
	{
		// Subclasses that cache whole rows override this to return COLUMN_ACCESS_UNLIMITED.
		return COLUMN_ACCESS_IN_ORDER;
	}

    /**
     * returns the concurrency type.
     * 
     * @return concurrency type.
     */
	public int getConcurrency()
	{
		return ResultSet.CONCUR_READ_ONLY;
	}

    /**
     * returns the scroll type of this resultSet.
     * 
     * @return scroll type.
     */
	public int getScrollType()
	{
		return ResultSet.TYPE_FORWARD_ONLY;
	}

    /**
     * hint that tells the ImplResultset about the fetchsize.
     * 
     * @param fetchHint hint for fetchsize. 
     */
	public void setFetchSize(int fetchHint)
	{
	}

    /**
     * retrieves the data at the given column index. Column index
     * starts from 1.
     * 
     * @param columnIndex column index. starts from 1.
     * @param targetType target type in which the data must be returned.
     * @return BaseData interface that has a method to get the data out.
     * @throws SQLException
     */
	public abstract BaseData getData(int columnIndex, int targetType)
	throws SQLException;

	//--------------------------------------------------------------------------
	// Updating data, methods called from the ResultSet classes and other
	// ImplResultSet classes.
	//--------------------------------------------------------------------------

    /**
     * updates the data of the given column. Does nothing by default.
     *
     * @param columnIndex
     * @param columnData
     */
	public void updateData(int columnIndex, BaseData columnData)
	throws SQLException
	{
	}

	public void updateRow()
	throws SQLException
	{
	}

	public void deleteRow()
	throws SQLException
	{
	}

	public void prepareInsertRow()
	throws SQLException
	{
	}

	public void cancelInsertRow()
	throws SQLException
	{
	}

	public void insertRow()
	throws SQLException
	{
	}

	public void cancelUpdates()
	throws SQLException
	{
	}

	/**
	 * This is the most basic method of resultsets. This moves the cursor to the
	 * given position, starting from 1. If there is no row at the given position,
	 * then false is returned.
	 *
	 *@param  position  the position of the next row in the rowset. Starts from 1.
	 *@return true if the position is valid.  false if there are no rows, or if
	 *      the maxCursorPosition has been reached.
	 */
	public boolean fetchAtPosition(int position)
	throws SQLException
	{
		// The base version reports every position as present, so next() never finds the end unless
		// a subclass overrides this or maxCursorPosition is set.
		return true;
	}

	/**
	 * Moves the cursor to the next row in the result set.
	 *
	 * If maxCursorPosition is unknown, then next will continue till there are no
	 * more rows in the result set. Once next returns false, maxCursorPosition
	 * is set correctly.
	 *
	 * If the maxCursorPosition is known, then next
	 * only returns true if the current cursorPosition is less than the maxCursorPosition.
	 *
	 * @return  true if the next row was found, false if there are no more rows.
	 */
	protected boolean next()
	throws SQLException
	{
		boolean row = true;
		// Known empty result set: the cursor is parked at 1, which is past maxCursorPosition 0, so
		// it reads as afterLast.
		if (maxCursorPosition == 0)
		{
			cursorPosition = 1;
			row = false;
		}
		else
		{
			if (maxCursorPosition > -1)
			{
				// On the last known row, stepping once more moves to afterLast, for example from 5
				// to 6 when there are 5 rows.
				if (maxCursorPosition == cursorPosition)
				{
					// This will set the cursor to be afterLast.
					++cursorPosition;
					row = false;
				}
				else if (maxCursorPosition < cursorPosition)
				{
					// Row stays false because we are afterLast.
					row = false;
				}
			}
		}

		if (row)
		{
			// This increments the cursorPosition.
			++cursorPosition;
			// The cursor is advanced before the fetch, so a failed fetch leaves it one past the
			// last row, which is the afterLast position.
			row = fetchAtPosition(cursorPosition);

			// Example: fetch at 6 fails, so maxCursorPosition becomes 5 and cursorPosition stays
			// 6.
			if (row == false)
			{
				// If there are no rows at the next cursorPosition, then maxCursorPosition
				// can be set. As when we are at the position > maxCursorPosition,
				// row is in afterLast state.
				maxCursorPosition = cursorPosition - 1;
			}
		}

		return row;
	}

	/**
	 * Moves the cursor to the previous row in the result set.
	 *
	 * From the afterLast position this moves the cursor onto the last row.
	 *
	 *@return  true if the previous row was found, false if there are no more
	 *      rows.
	 */
	protected boolean previous()
	throws SQLException
	{
		boolean row;

		if (maxCursorPosition == 0)
		{
			// we know for sure that all the rows are fetched and the rowset is empty.
			row = false;
		}
		else
		{
			// From afterLast, for example 6 with 5 rows, this steps to 5 and fetches the last row;
			// at 0 the cursor stays beforeFirst.
			if (cursorPosition > 0)
			{
				--cursorPosition;
			}

			if (cursorPosition == 0)
			{
				row = false;
			}
			else
			{
				// Fetch the row at this cursorPosition.
				row = fetchAtPosition(cursorPosition);
			}
		}

		return row;
	}

	/**
	 * Moves the cursor to the given row number in the result set.
	 *
	 * If the row number is positive, the cursor moves to the given row
	 * number with respect to the beginning of the result set. The first
	 * row is row 1, the second is row 2, and so on.
	 *
	 * If the row number is negative, the cursor moves to the absolute row
	 * position with respect to the end of the result set. For example,
	 * calling absolute(-1) positions the cursor on the last row;
	 * calling absolute(-2) moves the cursor to the next-to-last row,
	 * and so on.
	 *
	 * An attempt to position the cursor beyond the first/last row in the
	 * result set leaves the cursor before the first row or after the last row.
	 *
	 *@return  true if the cursor is on the result set; false otherwise
	 */
	protected boolean absolute(int newCursorPosition)
	throws SQLException
	{
		boolean row = true;
		if (newCursorPosition == 0)
		{
			// Row 0 is not a valid absolute position; callers that want beforeFirst use
			// beforeFirst().
			throw exceptions.getException(6041, "HY107");
		}

		if (maxCursorPosition == 0)
		{
			// we know for sure that all the rows are fetched and the rowset is empty.
			row = false;
		}
		else if (newCursorPosition > 0)
		{
			int absPos = 0;
			// A position past a known end goes straight to afterLast without calling
			// fetchAtPosition.
			if ((maxCursorPosition != -1) && (newCursorPosition > maxCursorPosition))
			{
				cursorPosition = maxCursorPosition + 1;
				row = false;
			}

			if (row)
			{
				row = fetchAtPosition(newCursorPosition);
				// When the end was unknown, a failed fetch may have set maxCursorPosition, and the
				// cursor is parked just after it. If maxCursorPosition is still -1, the position
				// becomes 0.
				if((row == false) && (newCursorPosition > maxCursorPosition))
				{
					// Move the cursor to afterLast position from the unknown position,
					// before we go away.
					cursorPosition = maxCursorPosition + 1;
				}
			}
		}
		else // if (newCursorPosition < 0)
		{
			// Get the row at abs(newCursorPosition) from the last row.
			row = last();
			if (row)
			{
				// Counts back from the last row. Example: with 10 rows, -1 gives 10, -3 gives 8,
				// and -11 gives 0, which falls to beforeFirst.
				newCursorPosition = maxCursorPosition + newCursorPosition + 1;
				if (newCursorPosition < 1)
				{
					row = false;
					cursorPosition = 0; // BeforeFirst.
				}
				else
				{
					// now fetch the row at the calculated position from first.
					row = fetchAtPosition(newCursorPosition);
				}
			}
		}

		if(row == true)
		{
			// A successful move always records the requested position, including one computed from
			// a negative argument.
			cursorPosition = newCursorPosition;
		}

		return row;
	}

	/**
	 * Moves the cursor to the specified number of rows in the result set
	 * from the current row position. If the specified number is positive,
	 * the cursor moves down that number of rows (from the current position).
	 * If it is negative, the cursor moves up that number of rows.
	 * If the new position is exactly 0, the cursor moves before the first row.
	 *
	 * The cursor must be on a row, otherwise an exception is thrown.
	 *
	 *@return  true if the cursor is on a row in the result set; false otherwise
	 */
	protected boolean relative(int rows)
	throws SQLException
	{
		boolean row;
		// The cursor has to be on a row. A position past a known maxCursorPosition means
		// afterLast.
		if ((maxCursorPosition == 0) || (cursorPosition == 0)
				|| ((maxCursorPosition > -1) && (cursorPosition > maxCursorPosition)))
		{
			// if the row set is empty or we are not on a row.
			throw exceptions.getException(6042, "HY109");
		}

		if (rows == 0)
		{
			// rows == 0 does not move the cursor.
			row = true;
		}
		else
		{
			int newCursorPositon = cursorPosition + rows;
			// Landing on 0 or before it means beforeFirst; this is handled here because absolute(0)
			// throws and absolute counts negative positions from the end.
			if (newCursorPositon <= 0)
			{
				row = false;
				cursorPosition = 0;
			}
			else
			{
				// Moves past the end are handled by absolute, which leaves the cursor
				// afterLast.
				row = absolute(newCursorPositon);
			}
		}

		return row;
	}

	/**
	 * Moves the cursor to the first row in the result set.
	 *
	 *@return  true if the cursor is on the result set; false otherwise
	 */
	protected boolean first()
	throws SQLException
	{
		int absPos = 0;
		boolean row = fetchAtPosition(1);
		if (row)
		{
			cursorPosition = 1;
		}
		return row;
	}

	/**
	 * Moves the cursor to the last row in the result set.
	 *
	 *@return  true if the cursor is on the result set; false otherwise
	 */
	protected boolean last()
	throws SQLException
	{
		boolean row = false;
		// When the row count is unknown this walks the whole result set with next(), so
		// maxCursorPosition is always known afterwards.
		afterLast(); // Move the cursor to end.

		// After afterLast the cursor is maxCursorPosition + 1, so a value above 1 means there is
		// at least one row.
		if (cursorPosition > 1)
		{
			row = fetchAtPosition(maxCursorPosition);
			if (row)
			{
				cursorPosition = maxCursorPosition;
			}
		}
		return row;
	}

	/**
	 * Moves the cursor to the front of the result set, just before the first row.
	 */
	protected void beforeFirst()
	throws SQLException
	{
		cursorPosition = 0;
	}

	/**
	 * Moves the cursor to the end of the result set, just after the last row.
	 *
	 * This does not fetch the row at cursorPosition.
	 */
	protected void afterLast()
	throws SQLException
	{
		// With the end unknown, each next() fetches a row until one fails, and that failure sets
		// maxCursorPosition.
		if (maxCursorPosition == -1)
		{
			// Now the rowset does not have a maxCursorPosition. Keep moving the cursorPosition
			// to the end till 'next()' returns false.  maxCursorPosition is set in next()
			// to the cursorPosition when false is returned.
			while (next())
			{}
		}

		// After the last row is the position after maxCursorPosition.
		cursorPosition = maxCursorPosition + 1;
	}

	/**
	 * Indicates whether the cursor is on the first row of the result set.
	 *
	 *@return  boolean true if on the first row; false otherwise.
	 */
	protected boolean isFirst()
	throws SQLException
	{
		if ((maxCursorPosition != 0) && (cursorPosition == 1))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Indicates whether the cursor is on the last row of the result set.
	 * Returns false while maxCursorPosition is unknown.
	 *
	 *@return  boolean true if on the last row; false otherwise.
	 */
	protected boolean isLast()
	throws SQLException
	{
		if ((maxCursorPosition > 0) && (cursorPosition == maxCursorPosition))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Indicates whether the cursor is before the first row in the result set.
	 * If the result set is empty, then false is returned.
	 *
	 *@return  boolean true if before the first row; false otherwise.
	 */
	protected boolean isBeforeFirst()
	throws SQLException
	{
		if (maxCursorPosition == 0)
		{
			return false;
		}
		else if (cursorPosition == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Indicates whether the cursor is after the last row of the result set.
	 * If the result set is empty, then false is returned.
	 *
	 */
	protected boolean isAfterLast()
	throws SQLException
	{
		if ((maxCursorPosition > 0) && (cursorPosition > maxCursorPosition))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Retrieves whether the cursor is on a row that has just been
	 * deleted.
	 *
	 * @return true if the row has been deleted and deletions are visible;
	 * false if deletions are not visible or if a row has not been deleted
	 */
	public boolean onDeletedRow()
	throws SQLException
	{
		return false; // Many ResultSet types don't have this concept.
	}

	/**
	 * Retrieves the current cursor position number in the result set.
	 * The first row is number 1, the second number 2, etc.
	 *
	 *@return the current cursor position; returns zero if there is no
	 *         current row.
	 */
	protected int getRow()
	throws SQLException
	{
		// While the end is unknown, any non zero position counts as a row; once the end is known,
		// only positions up to maxCursorPosition count.
		if( (cursorPosition != 0)
				&& ((maxCursorPosition <= -1) || ((maxCursorPosition > -1) && (cursorPosition <= maxCursorPosition))))
		{
			return cursorPosition;
		}
		else
		{
			return 0;
		}

	}

	/**
	 * Refreshes the current row with its most recent value in
	 * the database. Does nothing by default.
	 */
	protected void refreshRow()
	throws SQLException
	{
	}


	/**
	 * isCursorPositionValid is a method the other internal classes 
	 * can call to check if the resultSet cursorPosition is valid.
	 *  
	 * @return true if the cursor is on a row.
	 * @throws SQLException
	 */
	protected boolean isCursorPositionValid()
	throws SQLException
	{
		boolean valid = true;
		// An unknown end (-1) is taken as still on a row for any positive position.
		if((cursorPosition <= 0)
			|| ((maxCursorPosition != -1) && (cursorPosition > maxCursorPosition)))
		{
			valid = false;
		}

		return valid;
	}
	
	
	//--------------------------------------------------------------------------
	// Caching blobs and clobs.
	//--------------------------------------------------------------------------

	/**
	 * Writes the given BLOB into a file for cacheing purposes, typically by a
	 * cacheing result set. The BLOB written here is read back by readBlob()
	 * of the same result set class.
	 *
	 * @param  out
	 * @param  blob
	 */
	public void writeBlob(RandomAccessFile out, BaseImplBlob blob)
	throws SQLException, IOException
	{
	}

	/**
	 * Reads a BLOB (as written by writeBlob()) from the given file and returns
	 * it.
	 *
	 * @param  blobStream file positioned at the BLOB data
	 * @return a BaseImplBlob object
	 */
	public BaseImplBlob readBlob(RandomAccessFile blobStream)
	throws SQLException, IOException
	{
		return null;
	}

	/**
	 * Writes the given CLOB into a file for cacheing purposes, typically by a
	 * cacheing result set. The CLOB written here is read back by readClob()
	 * of the same result set class.
	 *
	 * @param  out
	 * @param  clob
	 */
	public void writeClob(RandomAccessFile out, BaseImplClob clob)
	throws SQLException, IOException
	{
	}

	/**
	 * Reads a CLOB (as written by writeClob()) from the given file and returns
	 * it.
	 *
	 * @param  clobStream file positioned at the CLOB data
	 * @return a BaseImplClob object
	 */
	public BaseImplClob readClob(RandomAccessFile clobStream)
	throws SQLException, IOException
	{
		return null;
	}
	
	/**
	 * Prepares the ResultSet object to accept next resultset in multiple result
	 * scenario, typically the resultSet data has to be completely fetched before
	 * next results are available, or the whole resultSet has to be cached.
	 *
	 */
	protected boolean setupForNextResultSetInMultipleResult()
	throws SQLException
	{
	    // The base version reports that it cannot prepare for the next result.
	    return false;
	}
}
