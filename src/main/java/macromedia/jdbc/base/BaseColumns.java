package macromedia.jdbc.base;

import java.util.Vector;

/**
 * The ordered list of the column descriptions of a result. Columns are numbered from 1.
 * Hidden columns (added by the server or by the driver) are counted apart from the
 * columns the application sees; the counts are kept until resetCount is called.
 */
public class BaseColumns
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The BaseColumn objects, column 1 at index 0. */
	private Vector columns = new Vector();

	/** The number of columns that are not hidden, or -1 when it must be counted again. */
	private int visibleCount = -1;

	public BaseColumns()
	{
	}

	/**
	 * Appends a column description.
	 *
	 * @param column the description of the next column
	 */
	public void add(BaseColumn column)
	{
		columns.addElement(column);
		// Any added column may be hidden, so the cached count is dropped.
		visibleCount = -1;
	}

	/**
	 * Returns the description of a column.
	 *
	 * @param ordinal the 1-based column number
	 * @return the description of the column
	 */
	public BaseColumn get(int ordinal)
	{
		// Ordinals start at 1. Vector throws ArrayIndexOutOfBoundsException for 0 or for one past
		// the last column.
		return (BaseColumn) columns.elementAt(ordinal - 1);
	}

	/**
	 * Returns a number of columns.
	 *
	 * @param which 1 for the columns that are not hidden, any other value for all the columns
	 * @return the number of columns asked for
	 */
	public int count(int which)
	{
		if (which != 1)
			return columns.size();

		// The count is cached until add or resetCount. Setting isHidden directly on a column needs
		// a call to resetCount afterwards.
		if (visibleCount == -1) {
			int n = 0;
			for (int i = 0; i < columns.size(); i++) {
				if (!((BaseColumn) columns.elementAt(i)).isHidden)
					n++;
			}
			visibleCount = n;
		}
		return visibleCount;
	}

	/**
	 * Forgets the counted columns, so they are counted again after the hidden or key flags
	 * of the columns changed.
	 */
	public void resetCount()
	{
		visibleCount = -1;
	}

	/**
	 * Marks the columns from firstOrdinal to the last one as key columns.
	 *
	 * @param firstOrdinal the 1-based number of the first key column
	 * @param hide true when these columns were added by the driver and must be hidden
	 */
	public void markColumnsAsKeyStartingAt(int firstOrdinal, boolean hide)
	{
		// A firstOrdinal past the last column marks nothing, but the count is still reset.
		for (int i = firstOrdinal; i <= columns.size(); i++) {
			BaseColumn column = get(i);
			column.isKey = true;
			if (hide)
				column.isHidden = true;
		}
		resetCount();
	}

	/**
	 * Tells whether a column number names a column the application sees.
	 *
	 * @param ordinal the 1-based column number
	 * @return true when ordinal is between 1 and the number of visible columns
	 */
	public boolean isValidColumnOrdinal(int ordinal)
	{
		// Ordinals are compared with the visible count, so trailing columns added by the driver
		// fall outside the valid range.
		return ordinal >= 1 && ordinal <= count(1);
	}
}
