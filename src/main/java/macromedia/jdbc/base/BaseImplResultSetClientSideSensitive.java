package macromedia.jdbc.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A client side scroll sensitive resultset. Its sub resultset returns the
 * rowid of each row; every time the cursor moves to a row, the row is selected
 * again from the table by its rowid, so changes made to the row since the
 * query ran are seen.
 */
public final class BaseImplResultSetClientSideSensitive
extends BaseImplResultSetService
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private BaseConnection connection;
	private String tableSpecification;
	private String rowIdColumnName;
	private int rowIdOrdinal;

	/**
	 * The rowids of all the rows; entry 0 is the rowid of row 1.
	 */
	private Vector rowIds = new Vector();

	/**
	 * The statement that selects one row by its rowid, prepared on first use.
	 */
	private BasePreparedStatement rowStatement;

	/**
	 * The resultset of the last row selected, or null if the row was not found.
	 */
	private BaseImplResultSet rowImplResultSet;

	/**
	 * The position of the last row selected, 0 if none.
	 */
	private int rowPosition = 0;

	/**
	 * Constructor.
	 *
	 * @param conn the connection the rows are selected through.
	 * @param tableSpecification the table the rows come from.
	 * @param rowIdColumnName the name of the rowid column of that table.
	 * @param rowIdOrdinal the column of the sub resultset that holds the rowid.
	 */
	public BaseImplResultSetClientSideSensitive(BaseConnection conn, String tableSpecification,
			String rowIdColumnName, int rowIdOrdinal)
	{
		this.connection = conn;
		this.tableSpecification = tableSpecification;
		this.rowIdColumnName = rowIdColumnName;
		this.rowIdOrdinal = rowIdOrdinal;
	}

	/**
	 * Reads the rowids of all the rows of the sub resultset, so the row selects
	 * never run while the rowid query is still being read.
	 */
	public void postSetupInitialize()
	throws SQLException
	{
		super.postSetupInitialize();
		// One rowid per row is held in memory. The sub resultset is read to its end here and
		// supplies no row data afterwards.
		while(subImplResultSet.next())
		{
			// The rowid is kept as the data object and later handed to setObject, so its class
			// decides the type sent for the parameter.
			rowIds.addElement(subImplResultSet.getData(rowIdOrdinal, 10).data);
		}
		// Positions run from 1 to the rowid count read here. Rows inserted later are never seen,
		// and rows deleted later read as deleted.
		maxCursorPosition = rowIds.size();
	}

	/**
	 * Returns ResultSet.TYPE_SCROLL_SENSITIVE.
	 */
	public int getScrollType()
	{
		return ResultSet.TYPE_SCROLL_SENSITIVE;
	}

	/**
	 * The row comes from a forward only resultset, so its columns are read in
	 * increasing order.
	 */
	public int getColumnAccess()
	{
		return COLUMN_ACCESS_IN_ORDER;
	}

	/**
	 * Selects the row at the given position again from the table.
	 */
	public boolean fetchAtPosition(int position)
	throws SQLException
	{
		// Out-of-range positions return false without a select, leaving the last selected row and
		// rowPosition unchanged.
		if((position < 1) || (position > rowIds.size()))
		{
			return false;
		}
		selectRow(position);
		return true;
	}

	/**
	 * Selects the current row again from the table.
	 */
	protected void refreshRow()
	throws SQLException
	{
		if(rowPosition > 0)
		{
			// rowPosition is 0 until a row has been selected, so a refresh before that does
			// nothing.
			selectRow(rowPosition);
		}
	}

	/**
	 * A row that is no longer in the table reads as deleted.
	 */
	public boolean onDeletedRow()
	throws SQLException
	{
		return (rowImplResultSet == null);
	}

	/**
	 * Returns the column of the last row selected.
	 */
	public BaseData getData(int columnIndex, int targetType)
	throws SQLException
	{
		// Callers check onDeletedRow first, since rowImplResultSet is null for a row that is no
		// longer in the table.
		return rowImplResultSet.getData(columnIndex, targetType);
	}

	public void close()
	throws SQLException
	{
		super.close();
		// rowStatement is null if no row was ever selected.
		if(rowStatement != null)
		{
			rowStatement.close();
		}
	}

	/**
	 * Selects the row with the rowid of the given position, selecting the same
	 * columns as the query.
	 */
	private void selectRow(int position)
	throws SQLException
	{
		if(rowStatement == null)
		{
			StringBuffer sql = new StringBuffer("select ");
			// Columns are listed in the query's order, so the column indexes of the re-selected
			// row match those of the resultset.
			for(int i = 1; i <= columns.count(0); ++i)
			{
				sql.append((i == 1) ? "" : ", ").append(columns.get(i).name);
			}
			sql.append(" from ").append(tableSpecification).append(" where ").append(rowIdColumnName).append(" = ?");
			connection.validateClosedState();
			connection.validatedUnlocked();
			rowStatement = new BasePreparedStatement(connection, sql.toString(),
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		}
		// Position is 1-based, while the rowid entries are 0-based.
		rowStatement.setObject(1, rowIds.elementAt(position - 1));
		BaseResultSet rowResultSet = (BaseResultSet)rowStatement.executeQuery();
		// Each select replaces the previous row resultset. Only the first row matching the rowid
		// is used.
		rowImplResultSet = rowResultSet.next() ? rowResultSet.implResultSet : null;
		rowPosition = position;
	}
}
