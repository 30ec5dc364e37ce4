package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * An BaseImplResultSet implementation that returns type information data.
 */
public class BaseTypeInfoImplResultSet extends BaseImplResultSet
{
	private static String footprint = "$Revision:   3.1.1.0  $";
	
	private BaseTypeInfos typeInfos;

	/**
	 * Saves the object that contains the types and sets the cursor position and maximum cursor position for the types.
	 *
	 * @param <i>typeInfos</i> The object that contains the types for this result set.
	 **/
	public BaseTypeInfoImplResultSet(BaseTypeInfos typeInfos)
	{
		this.typeInfos = typeInfos;
		cursorPosition = 0;
		maxCursorPosition = typeInfos.count();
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
		return(2);
	}

	/**
	 * Returns data from a single column of single row fetched from the TypeInfo object.
	 *
	 * @param <i>columnIndex</i>        The column to be returned. Columns available are Column 1 to Column 18.
	 * @param <i>dataType</i>           The SQL type of the column being returned.
	 * @return                          The data from the column.
	 * @throws SQLException
	 */
	public BaseData getData(int columnIndex, int dataType) throws SQLException
	{
		// The cursor is 1-based: row 1 reads entry 0.
		BaseTypeInfo typeInfo = typeInfos.get(cursorPosition - 1);
		
		BaseData data = null;				
		
		switch(columnIndex)
		{
			case 1: // TYPE_NAME
				data = new BaseData(10, typeInfo.typeName);
				break;
			
			case 2: // DATA_TYPE
				data = new BaseData(3, typeInfo.dataType);
				break;
			
			case 3: // PRECISION
				data = new BaseData(4, typeInfo.maxPrecision);
				break;
			
			case 4: // LITERAL_PREFIX
				data = new BaseData(10, typeInfo.literalPrefix);
				break;
			
			case 5: // LITERAL_SUFFIX
				data = new BaseData(10, typeInfo.literalSuffix);
				break;
			
			case 6: // CREATE_PARAMS
				data = new BaseData(10, typeInfo.createParams);
				break;
				
			case 7: // NULLABLE
				data = new BaseData(3, typeInfo.nullable);
				break;
			
			case 8: // CASE_SENSITIVE
				data = new BaseData(9, typeInfo.caseSensitive);
				break;
				
			case 9: // SEARCHABLE
				data = new BaseData(3, typeInfo.searchable);
				break;
			
			case 10: // UNSIGNED_ATTRIBUTE
				data = new BaseData(9, typeInfo.unsignedAttribute);
				break;
			
			case 11: // FIXED_PREC_SCALE
				data = new BaseData(9, typeInfo.fixedPrecScale);
				break;
			
			case 12: // AUTO_INCREMENT
				data = new BaseData(9, typeInfo.autoIncrement);
				break;
			
			case 13: // LOCAL_TYPE_NAME
				data = new BaseData(10, typeInfo.localTypeName);
				break;
		  
			case 14: // MINIMUM_SCALE
				data = new BaseData(3, typeInfo.minimumScale);
				break;
		  
			case 15: // MAXIMUM_SCALE
				data = new BaseData(3, typeInfo.maximumScale);
				break;
		  
			case 16: // SQL_DATA_TYPE
			case 17: // SQL_DATETIME_SUB
				// Both columns are always returned as null.
				data = new BaseData(4, null);
				break;
			
			case 18: // NUM_PREC_RADIX
				data = new BaseData(4, typeInfo.numPrecRadix);
				break;
				
			// A column index outside 1 to 18 returns null instead of throwing.
			default:
				break;
		}
		  
		return(data);
	}
}
