package macromedia.jdbc.base;

import java.util.Vector;

/**
 * A helper class to facilitate fetching table type information.
 */

public class BaseTableTypes
{
	private static String footprint = "$Revision:   3.0.2.0  $";
	Vector tableTypes = new Vector();

	/**
	 * Adds a table type to the list of types returned by
	 * DatabaseMetaData.getTableTypes().
	 */
	public void add(String tableType)
	{
		tableTypes.addElement(tableType);
	}

	/**
	 * Returns a table type.
	 */
	public String get(int index)
	{
		return((String) tableTypes.elementAt(index));
	}

	/**
	 * Returns the number of table types.
	 */
	public int count()
	{
		return(tableTypes.size());
	}
}
