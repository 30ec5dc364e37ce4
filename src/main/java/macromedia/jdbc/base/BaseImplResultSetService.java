/*
 * Wraps another result set implementation and forwards cursor, data, blob and clob scratch-file,
 * and lifecycle calls to it. setSubResultSet must run before setWarnings, the blob and clob
 * methods and setupForNextResultSetInMultipleResult, which use the sub result set without a null
 * check. The other forwarding methods return 0, false or null, or do nothing, while no sub result
 * set is set.
 */
package macromedia.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * This abstract subclass of BaseImplResultSet forwards its operations to an
 * underlying sub result set.
 */
public abstract class BaseImplResultSetService extends BaseImplResultSet
{
	private static String footprint = "$Revision:   3.3.1.0  $";

	/**
	 * Target of every forwarded call; null until setSubResultSet runs.
	 */
	protected BaseImplResultSet subImplResultSet;
	protected BaseColumns columns;		// Column information

	public void setSubResultSet(BaseImplResultSet subImplResultSet)
	{
		this.subImplResultSet = subImplResultSet;
	}

	public void setColumns(BaseColumns columns)
	{
		this.columns = columns;
	}

	public void postSetupInitialize() throws SQLException
	{
		if(subImplResultSet != null)
		{
			subImplResultSet.postSetupInitialize();
		}
	}

	public void setWarnings(BaseWarnings warnings)
	{
		// The list is stored here and passed down so both objects add to the same warnings.
		this.warnings = warnings;
		subImplResultSet.setWarnings(warnings);
	}

	public void close() throws SQLException
	{
		if(subImplResultSet != null)
		{
			subImplResultSet.close();
		}
	}

	public int getColumnAccess()
	{
		if(subImplResultSet != null)
		{
			return subImplResultSet.getColumnAccess();
		}

		// With no sub result set this reports 0, as do getConcurrency and getScrollType.
		return 0;
	}

	public int getConcurrency()
	{
		if(subImplResultSet != null)
		{
			return subImplResultSet.getConcurrency();
		}

		return 0;
	}

	public int getScrollType()
	{
		if(subImplResultSet != null)
		{
			return subImplResultSet.getScrollType();
		}

		return 0;
	}

	public void setFetchSize(int rows)
	{
		if(subImplResultSet != null)
		{
			subImplResultSet.setFetchSize(rows);
		}
	}

	public boolean fetchAtPosition(int position) throws SQLException
	{
		if(subImplResultSet != null)
		{
			return subImplResultSet.fetchAtPosition(position);
		}
		// No sub result set means no row can be fetched, so the fetch reports failure.
		return false;
	}

	public boolean onDeletedRow() throws SQLException
	{
		if(subImplResultSet != null)
		{
			return subImplResultSet.onDeletedRow();
		}
		return false;
	}

	public BaseData getData(int row, int column) throws SQLException
	{
		if(subImplResultSet != null)
		{
			return subImplResultSet.getData(row, column);
		}

		// Callers get null data for any row and column when no sub result set is set.
		return null;
	}

	public void writeBlob(RandomAccessFile scratchPad, BaseImplBlob inputBlob)
		throws SQLException, IOException
	{
		// Scratch-file reads and writes of blobs and clobs depend fully on the sub result set's
		// format.
		subImplResultSet.writeBlob(scratchPad, inputBlob);
	}

	public BaseImplBlob readBlob(RandomAccessFile scratchPad)
		throws SQLException, IOException
	{
		return subImplResultSet.readBlob(scratchPad);
	}

	public void writeClob(RandomAccessFile scratchPad, BaseImplClob inputClob)
		throws SQLException, IOException
	{
		subImplResultSet.writeClob(scratchPad, inputClob);
	}

	public BaseImplClob readClob(RandomAccessFile scratchPad)
		throws SQLException, IOException
	{
		return subImplResultSet.readClob(scratchPad);
	}

	protected boolean setupForNextResultSetInMultipleResult() throws SQLException
	{
		// Whether another result follows in a multi-result execution is decided only by the sub
		// result set.
		return subImplResultSet.setupForNextResultSetInMultipleResult();
	}
}
