package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.regex.Pattern;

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
	
	/**
	 * A String[] restriction matches any of its values, a Boolean or Integer one the
	 * value of that type, and a String one the value itself; a pattern String takes %
	 * for any run of characters, _ for any one character and \ before a literal one.
	 * A NULL value is compared as an empty string.
	 */
	private boolean matches(BaseData data, Object filterObject, boolean isPattern)
	throws SQLException
	{
		String value = (data.data == null) ? "" : data.getString(-1, exceptions);
		if(filterObject instanceof String[])
			return Arrays.asList((String[])filterObject).contains(value.trim());
		if(filterObject instanceof Boolean)
			return data.getBoolean(exceptions) == ((Boolean)filterObject).booleanValue();
		if(filterObject instanceof Integer)
			return data.getInteger(exceptions) == ((Integer)filterObject).intValue();
		if(!isPattern)
			return value.equals(filterObject);
		String pattern = (String)filterObject;
		StringBuffer regex = new StringBuffer();
		for(int i = 0; i < pattern.length(); ++i)
		{
			char c = pattern.charAt(i);
			if(c == '%')
				regex.append(".*");
			else if(c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf((c == '\\' && i + 1 < pattern.length()) ? pattern.charAt(++i) : c)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
