package macromedia.jdbc.base;

import java.util.Vector;

/**
 * A helper class to hold type information fetched from the server. It implements the getTypeInfo() method on the DatabaseMetaData object.
 */
public class BaseTypeInfos
{
	private static String footprint = "$Revision:   3.0.2.0  $";
	
	Vector typeInfos = new Vector();

	public BaseTypeInfos()
	{
	}
	
	/**
	 * Appends a type to the list of types.
	 *
	 * @param <i>typeInfo</i> The type to be added.
	 */
	public void add(BaseTypeInfo typeInfo)
	{
		typeInfos.addElement(typeInfo);
	}

	/**
	 * Returns a type.
	 *
	 * @param <i>index</i> The position in the list of the type to be returned.
	 */
	public BaseTypeInfo get(int index)
	{
		return((BaseTypeInfo) typeInfos.elementAt(index));
	}

	/**
	 * Returns the number of type entries in this object.
	 */
	public int count()
	{
		return(typeInfos.size());
	}
	
    /**
     * Replaces an entry in place and returns the old one, which makes the list usable as a mutable
     * view.
     */
    public Object set(int index, Object o)
    {
    	Object previous = typeInfos.elementAt(index);
    	typeInfos.setElementAt(o, index);
    	return previous;
    }
}
