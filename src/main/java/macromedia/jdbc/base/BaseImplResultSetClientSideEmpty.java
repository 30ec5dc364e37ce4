package macromedia.jdbc.base;

public class BaseImplResultSetClientSideEmpty extends BaseImplResultSet
{
    /**
     * Version
     */
	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * An empty client Resultset implementation. This is used internally by the 
	 * driver in the case where the client resultset has no data. It might happen
	 * for queries like 'select * from table where 1 = 0'.
	 */

	public BaseImplResultSetClientSideEmpty()
	{
		// maxCursorPosition 0 marks the result as known empty, so the cursor methods return false
		// without fetching.
		cursorPosition = 0;
		maxCursorPosition = 0;
	}
	
	public void close()
	{
	}
	
	public BaseData getData(int column, int javaObjectType)
	{
		// No row is ever reachable, so there is never data to return.
		return null;
	}
	
}
