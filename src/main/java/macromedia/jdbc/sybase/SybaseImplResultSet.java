package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.sybase.tds.SybaseTDSCursorRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSRequest;

/**
 * <p>
 * Title: SybaseImplResultSet
 * </p>
 * 
 * <p>
 * Description: ImplResultSet Implementation for Sybase
 * </p>
 * 
 */

public class SybaseImplResultSet extends BaseImplResultSet
{

    private static String footprint = "$Revision:   3.6.1.0  $";

    /**
     * Reply handler for this result set
     */
    SybaseTDSRequest request;

    /**
     * Whether this result set has been closed.
     */
    boolean isClosed;

    /**
     * Constructs a new SybaseImplResultSet object
     * 
     * @param request
     *            the reply handler for this result set
     * 
     */
    public SybaseImplResultSet(SybaseTDSRequest request)
    {
        this.request = request;
        isClosed = false;
    }

    /**
     * Implement resultset close
     * 
     * @exception java.sql.SQLException
     *                Exception thrown in case of an error in java applications
     */
    public void close() throws SQLException
    {
        // Repeated calls do nothing. The first call reads off any rows the request still holds.
        if (!isClosed)
        {
            // process any remaining rows
            request.completeRowProcessing(warnings);
            isClosed = true;
        }
    }

    /**
     * Fetch at a specific position
     * 
     * @return whether a row was fetched
     * @exception java.sql.SQLException
     *                Exception thrown in case of an error in java applications
     */
    public boolean fetchAtPosition(int row) throws SQLException
    {
        // The row argument is not used; each call reads the next row of the reply. After the last
        // row the result set closes itself, so later calls return false.
        if (isClosed)
        {
            return false;
        }

        // if it worked, we're good. get out.
        if (request.getRow(warnings))
        {
            return true;
        }
        // it didn't work. time to close.
        close();
        return false;
    }

    /**
     * Get the data for a column.
     * 
     * @param columnIndex
     *            the 1 based index of the column
     * @param jdbcTypeIn
     *            Base driver representation of SQL type
     * @return column data for this column index
     * @exception java.sql.SQLException
     *                Exception thrown in case of an error in java applications
     */
    public BaseData getData(int columnIndex, int jdbcTypeIn) throws SQLException
    {

        // Without a statement, or for metadata kinds not listed, the column index is used as
        // given.
        if (implStatement != null)
        {

            switch (implStatement.databaseMetaDataResultSet) //lint !e564
            {
                case 1:
                    // Columns past the fifth are returned as null.
                    if (columnIndex > 5)
                    {
                        return new BaseData(null);
                    }
                    break;

                case 2:
                    // Both checks below run in turn. Column 5 becomes 14 and then 16, columns 13
                    // to 18 become 15 to 20, and 6 to 12 are unchanged. Anything above 18 gives
                    // null.
                    if (columnIndex > 18)
                    {
                        return new BaseData(null);
                    }

                    // Column 5 is read from column 14
                    if (columnIndex == 5)
                    {
                        columnIndex = 14;
                    }
                    // Columns from 13 on are shifted by two
                    if (columnIndex >= 13)
                    {
                        columnIndex += 2;
                    }
                    break;

                case 5:
                {
                    // Column 8 is the constant 2 and columns 4 to 6 are null. Other columns are
                    // read as they are.
                    switch (columnIndex)
                    {
                        case 8:
                            return new BaseData(new Integer(2));
                        case 3:
                        {
                            // The table name may have a ';' and a table identifier appended. Strip that off
                            String tablename = (String) request.getColumnData(columnIndex);
                            // For example, "orders;1" is returned as "orders".
                            int index = tablename.indexOf(';');
                            return new BaseData(index >= 0 ? tablename.substring(0, index) : tablename);
                        }
                        case 4:
                        case 5:
                        case 6:
                            return new BaseData(null);
                    }
                    break;
                }

                case 6:
                {
                    switch (columnIndex)
                    {
                        case 3:
                        {
                            // The table name may have a ';' and a table identifier appended. Strip that off
                            String tablename = (String) request.getColumnData(columnIndex);
                            int index = tablename.indexOf(';');
                            return new BaseData(index >= 0 ? tablename.substring(0, index) : tablename);
                        }
                        case 6:
                            // Column 6 is read from column 17. Other columns keep their index.
                            columnIndex = 17;
                            break;
                    }
                    break;
                }

                case 7:
                {
                    switch (columnIndex)
                    {
                        case 8: // always report the constant 1
                            return new BaseData(new Integer(1));
                    }
                    break;
                }

                case 10:
                case 11:
                case 12:
                    // Columns 12 and 13 are null, and column 14 is the constant 5.
                    switch (columnIndex)
                    {
                        case 12:
                        case 13:
                            return new BaseData(null);
                        case 14:
                            return new BaseData(new Integer(5));
                    }
                    break;

                case 13:
                    switch (columnIndex)
                    {
                        case 8:
                        {

                            // use a constant when the server returns a null column
                            Object value = request.getColumnData(8);
                            // A null here becomes the short 0, and a null in column 4 becomes
                            // FALSE. Non-null values pass through unchanged.
                            if (value == null)
                                value = new Short((short) 0); //lint !e569

                            return new BaseData(value);
                        }
                        case 13:
                            return new BaseData(null);
                        case 4: // jdbc needs auto_unique char value
                        {
                            Object value = request.getColumnData(4);
                            if (value == null)
                                value = Boolean.FALSE; //lint !e569

                            return new BaseData(value);
                        }

                    }
                    break;

                case 14:
                {
                    switch (columnIndex)
                    {
                        case 6:
                            return new BaseData(null);
                        default:
                            break;
                    }
                    break;
                }

                case 15:
                    // swap the first two columns
                    if (columnIndex == 1)
                        columnIndex = 2;
                    else if (columnIndex == 2)
                        columnIndex = 1;
                    break;
            }
        }

        return request.getColumnBaseDataObject(columnIndex, jdbcTypeIn);
    }

    /**
     * Sets column access (switch)
     * 
     * @return column access (normal or long columns)
     */
    public int getColumnAccess()
    {
        // Return if there are long columns
        if (request.hasLongColumns())
            return 1;
        // Returns 1 when the reply has long columns and 2 otherwise.
        return 2;
    }

    /**
     * sets fetchSize for server-side cursors
     * 
     * @param fetchSize
     */
    public void setFetchSize(int fetchSize)
    {
        // Only cursor requests take a fetch size; for any other request the call does nothing.
        if (request != null && request instanceof SybaseTDSCursorRequest)
            // pass the statement's max rows along with the fetch size
            ((SybaseTDSCursorRequest) request).setFetchSize(implStatement.getMaxRows(), fetchSize);
    }
}
