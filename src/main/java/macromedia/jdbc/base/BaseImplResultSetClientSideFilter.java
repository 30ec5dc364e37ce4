package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * A client side resultset that only returns the rows of the sub resultset
 * that match the restrictions of a filter descriptor.
 */
public final class BaseImplResultSetClientSideFilter
extends BaseImplResultSetService
{
    /**
     * Version
     */
	private static String footprint = "$Revision:   3.1.1.0  $";
	
	BaseResultSetFilterDescriptor filterDescriptor;
	boolean sendEndOfResultSetNotification = false;
	
	public void setFilterCriteria(BaseResultSetFilterDescriptor filterDescriptor)
	{
		this.filterDescriptor = filterDescriptor;
	}

	public boolean fetchAtPosition(int position)
	throws SQLException
	{
		boolean moved = false;
		do
		{
			// Each call advances the sub result set by one row until a match, whatever position is
			// asked for, so rows are only read forward.
			moved = subImplResultSet.next();
			if(!moved)
				// If there are no more rows to fetch.
				return false;
		}while(!currentSubResultSetRowMatches());
		
		return true;	
	}

	private boolean currentSubResultSetRowMatches()
	throws SQLException
	{
		BaseData data = null;
		Object filterObject = null;
        boolean matches = true;
        
		for(int i = 0; ((i < filterDescriptor.getRestrictionCount()) && matches); ++i)
		{
			filterObject = filterDescriptor.getRestrictionByIndex(i);
			// A null restriction places no limit on its column.
			if(filterObject == null)
			{
				continue;
			}
			
			int columnIndex = filterDescriptor.getRestrictionColumnByIndex(i);
			boolean isPattern = filterDescriptor.isPatternByIndex(i);
			//The following call to columns.get() is ok, as subImplResultSet may have more columns. 
			data = subImplResultSet.getData(columnIndex, BaseData.mapJDBCTypeToJavaObjectType(columns.get(columnIndex).type));
			// The loop condition stops at the first restriction that fails.
			matches = matches(data, filterObject, isPattern);
		}
		
		return matches;
	}
	
	private boolean matches(BaseData data, Object filterObject, boolean isPattern)
	{
       // Matching is not implemented; every row matches.
        return true;
	}
}
