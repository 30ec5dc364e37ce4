package macromedia.jdbc.sqlserver;

import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.sqlserver.tds.TDSCursorRequest;

/**
 * This class implements a server-side SQL Server ResultSet, i.e., one based on a cursor.
 */
public class SQLServerImplResultSetServerSideCursor extends SQLServerImplResultSet
{
	// Intra-Driver Constants
	private static String footprint = "$Revision:   3.3.1.0  $";

	// Local attributes
	TDSCursorRequest tdsCursorRequest;
	/**
	 * Tracks whether the server cursor sits on a row; relative() refuses to move unless it is
	 * true, and it is cleared by any failed fetch or a before-first/after-last move.
	 */
	boolean positionedOnValidRow;
	
	/**
	 * SQLServerImplResultSetServerSideCursor.
	 * @param tdsCursorRequest Request which created this Result Set
	 */
	public SQLServerImplResultSetServerSideCursor(TDSCursorRequest tdsCursorRequest)
	{
		super(tdsCursorRequest);
		
		// Set default attributes
		this.tdsCursorRequest = tdsCursorRequest;
		positionedOnValidRow = false;

		cursorPosition = 0;
		// Starts with no row fetched; cursorPosition is counted locally only for forward-only
		// cursors.
		maxCursorPosition = -1;
	}
	
	/**
	 * Get the result set scroll type.
	 * @return The scroll type.
	 */
	public int getScrollType() {
		return tdsCursorRequest.getScrollTypeToReport();
	}
	
    /**
     * Position the cursor on the given row.
     * @param position Row to position the cursor on
     * @return boolean, false if row does not exist.
     */
    public boolean fetchAtPosition(int position) throws SQLException
    {
    	// A forward-only result set cannot fetch by absolute position on the server cursor, so
    	// positioning goes through the base class.
    	if (getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
    		return super.fetchAtPosition(position);
    	}

    	if (isClosed) {
            return false;
        }

        return ((TDSCursorRequest)tdsRequest).fetchAbsolute(position, warnings);
    }

    protected boolean isCursorPositionValid() throws SQLException {
    	// When a row limit is set, every navigation method defers to the base class, whose
    	// bookkeeping can enforce the limit; the server-cursor path is used only when getMaxRows()
    	// is 0.
    	if(implStatement.getMaxRows() != 0)
    	{
    		return super.isCursorPositionValid();
    	}
        return positionedOnValidRow;
    }
	
    /**
     * Move the cursor forward by one row.
     * @return true if another row exists, false otherwise
     */
    protected boolean next() throws SQLException {
    	if(implStatement.getMaxRows() != 0)
    	{
    		return super.next();
    	}
    	
        if (isClosed) {
            return false;
        }

        if (tdsCursorRequest.fetchNext(warnings)) {
            positionedOnValidRow = true;
            // Only forward-only cursors count rows here; scrollable ones ask the server for the
            // position in getRow().
            if (getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
	            cursorPosition++;
            }
            return true;
        } else {
            // For TYPE_FORWARD_ONLY, close the cursor when last row is fetched.
            if (getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
            	// A forward-only cursor cannot be reused once exhausted, so it is closed as soon
            	// as a fetch finds no row.
            	close();
            }
            positionedOnValidRow = false;
            return false;
        }
    }

    /**
     * Move the cursor back by one row.
     * @return true if another row exists, false otherwise
     */
    protected boolean previous() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.previous();
    	}
    	
        if (isClosed) {
            return false;
        }

        if (tdsCursorRequest.fetchPrevious(warnings)) {
            positionedOnValidRow = true;
            return true;
        } else {
            positionedOnValidRow = false;
            return false;
        }
    }
    
    /**
     * Move the cursor to the first row.
     * @return true if another row exists, false otherwise
     */
    protected boolean first() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.first();
    	}
    	
        if (isClosed) {
            return false;
        }

        if (tdsCursorRequest.fetchFirst(warnings)) {
            positionedOnValidRow = true;
            return true;
        } else {
            positionedOnValidRow = false;
            return false;
        }
    }
    
    /**
     * Move the cursor to the last row.
     * @return true if another row exists, false otherwise
     */
    protected boolean last() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.last();
    	}
    	
        if (isClosed) {
            return false;
        }

        if (tdsCursorRequest.fetchLast(warnings)) {
            positionedOnValidRow = true;
            return true;
        } else {
            positionedOnValidRow = false;
            return false;
        }
    }

    /**
     * Move the cursor to immediately before the first row.
     */
    protected void beforeFirst() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		super.beforeFirst();
    	} else {
	    	if (isClosed) {
	            return;
	        }
	
	        tdsCursorRequest.positionBeforeFirst(warnings);
	        positionedOnValidRow = false;
    	}
    }
    
    /**
     * Move the cursor to immediately after the last row.
     */
    protected void afterLast() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		super.afterLast();
    	} else {
	    	if (isClosed) {
	            return;
	        }
	
	        tdsCursorRequest.positionAfterLast(warnings);
	        positionedOnValidRow = false;
    	}
    }
    
    /**
     * Move the cursor to a specific row.
     * @param row Row to position the cursor on
     * @return boolean, false if row does not exist.
     */
    protected boolean absolute(int row) throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.absolute(row);
    	}
    	
        if (isClosed) {
            return false;
        }
        
        // Row 0 is not a valid absolute position, so it is rejected with an error rather than sent
        // to the server.
        if (row == 0) {
            throw exceptions.getException(6041, "HY107");
        }

        if (tdsCursorRequest.fetchAbsolute(row, warnings)) {
            positionedOnValidRow = true;
            return true;
        } else {
            positionedOnValidRow = false;
            return false;
        }
    }
    
    /**
     * Move the cursor a relative number of rows, either positive or negative.
     * @param offset Offset from current position.
     * @return boolean, false if row does not exist.
     */
    protected boolean relative(int offset) throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.relative(offset);
    	}
    	
        if (isClosed) {
            return false;
        }
        
        // A relative move needs a current row to count from; refreshRow() relies on this too,
        // since it calls relative(0).
        if (!positionedOnValidRow) {
            throw exceptions.getException(6042, "HY109");
        }

        if (tdsCursorRequest.fetchRelative(offset, warnings)) {
            positionedOnValidRow = true;
            return true;
        } else {
            positionedOnValidRow = false;
            return false;
        }
    }
    
    /**
     * Get the current row position of the cursor.
     * @return Row number of current record.  First row is one.  getRow() returns zero
     * if there is no current row.
     */
    protected int getRow() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.getRow();
    	}
    	
        if (isClosed) {
            return 0;
        }

        // Forward-only cursors report the locally counted position, e.g. 3 after three successful
        // next() calls.
        if (getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
            return cursorPosition;
        }
        return tdsCursorRequest.getCurrentPosition(warnings);
    }
    
    /**
     * Determine if the cursor is after the last row.
     * @return true if cursor is after the last row, false otherwise
     */
    protected boolean isAfterLast() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.isAfterLast();
    	}
    	    	
        if (isClosed) {
            return false;
        }
        return tdsCursorRequest.isAfterLastRow(warnings);
    }
    
    /**
     * Determine if the cursor is before the first row.
     * @return true if cursor is before the first row, false otherwise
     */
    protected boolean isBeforeFirst() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.isBeforeFirst();
    	}
    	
        if (isClosed) {
            return false;
        }
        return tdsCursorRequest.isBeforeFirstRow(warnings);
    }

    /**
     * Determine if the cursor is on the first row.
     * @return true if cursor is on the first row, false otherwise
     */
    protected boolean isFirst() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.isFirst();
    	}
    	
        if (isClosed) {
            return false;
        }
        return tdsCursorRequest.isOnFirstRow(warnings);
    }

    /**
     * Determine if the cursor is on the last row.
     * @return true if cursor is on the last row, false otherwise
     */
    protected boolean isLast() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		return super.isLast();
    	}
    	
        if (isClosed) {
            return false;
        }
        return tdsCursorRequest.isOnLastRow(warnings);
    }

    
    /**
     * Refresh the data in the current row by re-fetching the row from the table.
     * 
     */
    protected void refreshRow() throws SQLException {
    	if (implStatement.getMaxRows() != 0) {
    		super.refreshRow();
    	} else {
    		// Just re-fetch the current row
    		if (!relative(0)) {
    			// Ignore
    		}
    	}
    }

    /**
     * Only a scroll-sensitive cursor can see rows deleted after the fetch; other types always
     * report false.
     */
    public boolean onDeletedRow() throws SQLException {
        // Need a scroll-sensitive result set to have a deleted row
        if (getScrollType() != ResultSet.TYPE_SCROLL_SENSITIVE) {
            return false;
        }

        // Get the value on the rowstat column by fetching it manually
        int OPCODE_DELETE = 2;
        // Reads the row-status column directly; the value 2 in that column marks the row as
        // deleted.
        if (getData(tdsCursorRequest.getRowstatOrdinal(), 4).getInteger(exceptions) ==
            OPCODE_DELETE) {
            return true;
        }

        return false;
    }

}
