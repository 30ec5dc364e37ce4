package macromedia.jdbc.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;

/**
 * A client side updatable resultset. Updates, deletes and inserts are made
 * with UPDATE, DELETE and INSERT statements on the table of the query, with
 * the values as parameters. A row is found by the values of the key columns
 * of the resultset, as its sub resultset read them.
 */
public final class BaseImplResultSetClientSideUpdatable
extends BaseImplResultSetService
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private BaseConnection connection;
	private String tableSpecification;
	/**
	 * Null or blank means the names go into the statements unquoted.
	 */
	private String identifierQuoteString;

	/**
	 * The values given for the current row or the insert row, by column - 1;
	 * null when none was given.
	 */
	private BaseData[] updatedValues;

	private boolean onInsertRow = false;

	/**
	 * The positions of the rows deleted through this resultset, as Integer objects.
	 */
	private HashSet deletedRows = new HashSet();

	/**
	 * Constructor.
	 *
	 * @param conn the connection the statements run on.
	 * @param tableSpecification the table the rows come from.
	 * @param columns the columns of the resultset; the key columns are marked isKey.
	 * @param identifierQuoteString the string that quotes identifiers.
	 */
	public BaseImplResultSetClientSideUpdatable(BaseConnection conn, String tableSpecification,
			BaseColumns columns, String identifierQuoteString)
	{
		this.connection = conn;
		this.tableSpecification = tableSpecification;
		this.columns = columns;
		this.identifierQuoteString = identifierQuoteString;
	}

	/**
	 * Returns ResultSet.CONCUR_UPDATABLE.
	 */
	public int getConcurrency()
	{
		return ResultSet.CONCUR_UPDATABLE;
	}

	/**
	 * Returns the value given for the column, if any; on the insert row a column
	 * without a value reads as NULL.
	 */
	public BaseData getData(int columnIndex, int targetType)
	throws SQLException
	{
		// A value given through updateData wins over the sub resultset, so the getters show the
		// pending value before updateRow writes it.
		if((updatedValues != null) && (updatedValues[columnIndex - 1] != null))
		{
			return updatedValues[columnIndex - 1];
		}
		if(onInsertRow)
		{
			// The insert row has no row in the sub resultset to fall back on.
			return new BaseData();
		}
		return super.getData(columnIndex, targetType);
	}

	/**
	 * Keeps the value for the column until the row is updated or inserted.
	 */
	public void updateData(int columnIndex, BaseData columnData)
	throws SQLException
	{
		if(updatedValues == null)
		{
			// The array exists only once a value is given. Until then updateRow has nothing to
			// write and returns without running a statement.
			updatedValues = new BaseData[columns.count(0)];
		}
		updatedValues[columnIndex - 1] = columnData;
	}

	/**
	 * Writes the values given for the current row to the table.
	 */
	public void updateRow()
	throws SQLException
	{
		if(onInsertRow)
		{
			throw exceptions.getException(6058);
		}
		if(onDeletedRow())
		{
			throw exceptions.getException(6089);
		}
		if(updatedValues == null)
		{
			return;
		}
		StringBuffer sql = new StringBuffer("update ").append(tableSpecification).append(" set ");
		Vector parameters = new Vector();
		// The SET list and its parameters follow column order. For example, values for columns 2
		// and 4 give "set B = ?, D = ?" with parameters for 2 then 4, and the key parameters
		// follow, matching the placeholder order.
		for(int i = 1; i <= updatedValues.length; ++i)
		{
			if(updatedValues[i - 1] != null)
			{
				sql.append(parameters.isEmpty() ? "" : ", ").append(quote(columns.get(i).name)).append(" = ?");
				parameters.addElement(new Object[] {new Integer(i), updatedValues[i - 1]});
			}
		}
		int count = execute(appendWhereClause(sql, parameters), parameters);
		if(count == 0)
		{
			// No table row matched the key values read for this row.
			throw exceptions.getException(6057);
		}
		if(count > 1)
		{
			// The keys matched several rows. All of them were changed, and the update stands with
			// a warning.
			warnings.add(6056);
		}
		// Cleared only after success, so after an error the values are still there to retry or
		// cancel. The getters then read the sub resultset, which this class does not change.
		updatedValues = null;
	}

	/**
	 * Deletes the current row from the table.
	 */
	public void deleteRow()
	throws SQLException
	{
		if(onInsertRow)
		{
			throw exceptions.getException(6058);
		}
		if(onDeletedRow())
		{
			throw exceptions.getException(6089);
		}
		StringBuffer sql = new StringBuffer("delete from ").append(tableSpecification);
		Vector parameters = new Vector();
		int count = execute(appendWhereClause(sql, parameters), parameters);
		if(count == 0)
		{
			throw exceptions.getException(6060);
		}
		if(count > 1)
		{
			warnings.add(6059);
		}
		// The sub resultset still holds the row; this set makes onDeletedRow report it as deleted.
		deletedRows.add(new Integer(cursorPosition));
		updatedValues = null;
	}

	/**
	 * Moves to the insert row, which starts without values.
	 */
	public void prepareInsertRow()
	throws SQLException
	{
		onInsertRow = true;
		// Values given for the current row are dropped, not kept for later.
		updatedValues = null;
	}

	/**
	 * Leaves the insert row and drops its values.
	 */
	public void cancelInsertRow()
	throws SQLException
	{
		if(onInsertRow)
		{
			onInsertRow = false;
			updatedValues = null;
		}
	}

	/**
	 * Inserts the insert row into the table. A row without values is inserted
	 * with the empty row syntax of the connection.
	 */
	public void insertRow()
	throws SQLException
	{
		if(!onInsertRow)
		{
			throw exceptions.getException(6061);
		}
		StringBuffer sql = new StringBuffer("insert into ").append(tableSpecification);
		StringBuffer values = new StringBuffer();
		Vector parameters = new Vector();
		// The guard lets an insert row with no value given reach the empty row branch.
		for(int i = 1; (updatedValues != null) && (i <= updatedValues.length); ++i)
		{
			if(updatedValues[i - 1] != null)
			{
				sql.append(parameters.isEmpty() ? " (" : ", ").append(quote(columns.get(i).name));
				values.append(parameters.isEmpty() ? "?" : ", ?");
				parameters.addElement(new Object[] {new Integer(i), updatedValues[i - 1]});
			}
		}
		if(!parameters.isEmpty())
		{
			sql.append(") values (").append(values).append(")");
		}
		else
		{
			// 1: DEFAULT VALUES, 2: an empty value list, 3: DEFAULT for the first column.
			switch(implStatement.implConnection.getEmptyRowInsertSyntax())
			{
				case 1:
					sql.append(" default values");
					break;
				case 2:
					sql.append(" values ()");
					break;
				case 3:
					sql.append(" (").append(quote(columns.get(1).name)).append(") values (default)");
					break;
				default:
					// No empty row form is known for any other value of the setting.
					throw exceptions.getException(6076);
			}
		}
		if(execute(sql, parameters) == 0)
		{
			throw exceptions.getException(6062);
		}
		// The resultset stays on the insert row, and the next insert starts without values.
		updatedValues = null;
	}

	/**
	 * Drops the values given for the current row.
	 */
	public void cancelUpdates()
	throws SQLException
	{
		// On the insert row the values are kept; only cancelInsertRow or prepareInsertRow drop
		// them.
		if(!onInsertRow)
		{
			updatedValues = null;
		}
	}

	/**
	 * A row deleted through this resultset, or one the sub resultset reports
	 * deleted, is a deleted row.
	 */
	public boolean onDeletedRow()
	throws SQLException
	{
		// Integer compares by value, so a new Integer finds the one deleteRow added.
		return deletedRows.contains(new Integer(cursorPosition)) || super.onDeletedRow();
	}

	/**
	 * Drops the values given for the current row and reads it again through the
	 * sub resultset.
	 */
	protected void refreshRow()
	throws SQLException
	{
		updatedValues = null;
		subImplResultSet.refreshRow();
	}

	/**
	 * Appends the WHERE clause that finds the current row by its key columns,
	 * and adds the key values to the parameters. A NULL key is tested with IS
	 * NULL, and columns that cannot be searched are left out.
	 */
	private StringBuffer appendWhereClause(StringBuffer sql, Vector parameters)
	throws SQLException
	{
		String separator = " where ";
		for(int i = 1; i <= columns.count(0); ++i)
		{
			BaseColumn column = columns.get(i);
			// Columns whose isSearchable is 1 are not put in the WHERE clause.
			if(column.isKey && (column.isSearchable != 1))
			{
				// The key is read from the sub resultset, not from updatedValues. A row whose key
				// column was given a new value is therefore still found by its old key.
				BaseData data = subImplResultSet.getData(i, column.baseDataType);
				sql.append(separator).append(quote(column.name));
				// "= ?" with a NULL never matches in SQL, so a NULL key is tested with IS NULL and
				// takes no parameter.
				if((data == null) || (data.data == null))
				{
					sql.append(" is null");
				}
				else
				{
					sql.append(" = ?");
					parameters.addElement(new Object[] {new Integer(i), new BaseData(data.type, data.data)});
				}
				separator = " and ";
			}
		}
		// The separator changes only once a key column was appended.
		if(separator.equals(" where "))
		{
			// Without a key column every row of the table would be hit.
			throw exceptions.getException(6054);
		}
		return sql;
	}

	/**
	 * Runs the statement with the parameters, each an array of the column and
	 * its BaseData, and returns the number of rows it changed.
	 */
	private int execute(StringBuffer sql, Vector parameters)
	throws SQLException
	{
		connection.validateClosedState();
		connection.validatedUnlocked();
		// A new statement is made per change and closed in finally, even when the update throws.
		BasePreparedStatement statement = new BasePreparedStatement(connection, sql.toString(),
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try
		{
			for(int i = 0; i < parameters.size(); ++i)
			{
				Object[] parameter = (Object[])parameters.elementAt(i);
				BaseData data = (BaseData)parameter[1];
				// Placeholders are numbered from 1 in the order of the vector. Each value is sent
				// as the type of its column.
				statement.setObjectInternal(i + 1, data.data, data.type,
						columns.get(((Integer)parameter[0]).intValue()).type, -1);
			}
			return statement.executeUpdate();
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * Quotes a name that is not a plain identifier; plain names, such as a rowid
	 * pseudo column, are used as they are.
	 */
	private String quote(String name)
	{
		if((identifierQuoteString == null) || (identifierQuoteString.trim().length() == 0))
		{
			return name;
		}
		for(int i = 0; i < name.length(); ++i)
		{
			char c = name.charAt(i);
			// A name with any other character is quoted. For example, "order id" is quoted, while
			// ROW_ID or A$1 stay as they are.
			if(!Character.isLetterOrDigit(c) && (c != '_') && (c != '$') && (c != '#'))
			{
				return identifierQuoteString + name + identifierQuoteString;
			}
		}
		return name;
	}
}
