package macromedia.jdbc.base;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A client side resultset that returns the rows of its sub resultset in the
 * order of a sort descriptor. The sub resultset must allow random access, as
 * BaseImplResultSetClientSideInsensitive does.
 */
public final class BaseImplResultSetClientSideSorter
extends BaseImplResultSetService
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	BaseResultSetSortDescriptor sortDescriptor;

	/**
	 * The sub resultset position of each sorted row; entry 0 is sorted row 1.
	 */
	private int[] rowOrder;

	public void setSortCriteria(BaseResultSetSortDescriptor sortDescriptor)
	{
		this.sortDescriptor = sortDescriptor;
	}

	/**
	 * Reads the sort columns of every row of the sub resultset and sorts the
	 * rows by them. Rows with equal sort values keep their order, and NULL sorts
	 * before any value.
	 */
	public void postSetupInitialize()
	throws SQLException
	{
		super.postSetupInitialize();

		final int sortCount = sortDescriptor.getSortCount();
		final Vector keys = new Vector();
		// Positions start at 1, and the loop ends when the sub resultset reports no row at a
		// position.
		for(int position = 1; subImplResultSet.fetchAtPosition(position); ++position)
		{
			Object[] key = new Object[sortCount];
			for(int i = 0; i < sortCount; ++i)
			{
				int column = sortDescriptor.getSortColumnOrdinal(i);
				key[i] = comparable(subImplResultSet.getData(column, BaseData.mapJDBCTypeToJavaObjectType(columns.get(column).type)).data);
			}
			keys.addElement(key);
		}

		Integer[] order = new Integer[keys.size()];
		for(int i = 0; i < order.length; ++i)
			order[i] = new Integer(i);

		// Arrays.sort on an object array is stable, so rows with equal keys keep their sub
		// resultset order.
		Arrays.sort(order, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				Object[] keyA = (Object[])keys.elementAt(((Integer)a).intValue());
				Object[] keyB = (Object[])keys.elementAt(((Integer)b).intValue());
				for(int i = 0; i < sortCount; ++i)
				{
					int result;
					if(keyA[i] == null)
						result = (keyB[i] == null) ? 0 : -1;
					else if(keyB[i] == null)
						result = 1;
					else
						result = ((Comparable)keyA[i]).compareTo(keyB[i]);
					if(result != 0)
						return result;
				}
				return 0;
			}
		});

		rowOrder = new int[order.length];
		for(int i = 0; i < order.length; ++i)
			rowOrder[i] = order[i].intValue() + 1;
		maxCursorPosition = rowOrder.length;
	}

	/**
	 * A sort value that compares with the others of its column: numbers and
	 * booleans, which a driver's getData may hand in different classes for one
	 * column (a Boolean for the statistics row of getIndexInfo and a Short for
	 * its index rows), become BigDecimal, a boolean 0 or 1.
	 */
	private static Object comparable(Object value)
	{
		if(value instanceof Boolean)
			return ((Boolean)value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		if((value instanceof Number) && !(value instanceof BigDecimal))
			return new BigDecimal(value.toString());
		return value;
	}

	/**
	 * Moves the sub resultset to the row that sorts at the given position.
	 */
	public boolean fetchAtPosition(int position)
	throws SQLException
	{
		if((position < 1) || (position > rowOrder.length))
			return false;
		return subImplResultSet.fetchAtPosition(rowOrder[position - 1]);
	}
}
