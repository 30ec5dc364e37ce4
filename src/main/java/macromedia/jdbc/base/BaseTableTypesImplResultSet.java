package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * An BaseImplResultSet implementation that returns table type information.
 */
public class BaseTableTypesImplResultSet extends BaseImplResultSet
{
	private static String footprint = "$Revision:   3.0.2.0  $";
	
	private BaseTableTypes tableTypes;

	/**
	 * Saves the object that contains the table types and sets the cursor position and maximum cursor position for the table types.
	 *
	 * @param <i>tableTypes</i> The object that contains the table types for this result set.
	 **/
	public BaseTableTypesImplResultSet(BaseTableTypes tableTypes)
	{
		this.tableTypes      = tableTypes;
		cursorPosition = 0;
		// The cursor is 1-based: position 0 is before the first row, and getData reads entry
		// cursorPosition - 1.
		maxCursorPosition = tableTypes.count();
	}

	/**
	 * Closes any resources allocate by this result set.
	 *
	 * @throws SQLException
	 */
	public void close() throws SQLException
	{
	}


    /**
     * Returns the accessibility access status for the columns in this result set.
     *
     * @return The column access status.
     */
	public int getColumnAccess()
	{
		// Returns 2 as the access status for every column.
		return(2);
	}

	/**
	 * Returns a single column containing the table type at the cursor position.
	 *
	 * @param <i>columnIndex</i>        The column to be returned. Only column 1 is valid.
	 * @param <i>dataType</i>           The SQL type of the column being returned.
	 * @return                          The table type as a <code>BaseData</code> object.
	 * @throws SQLException
	 */
	public BaseData getData(int columnIndex, int dataType) throws SQLException
	{
		// The column index and data type are ignored; every column returns the table type.
		return(new BaseData(tableTypes.get(cursorPosition - 1)));
	}
}
