package macromedia.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * A JNDI factory that rebuilds a data source from the Reference made by
 * BaseDataSource.getReference.  Subclasses load the driver-specific
 * properties.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Returns the data source a Reference describes, or null when the
	 * object is not such a Reference.
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
		throws Exception
	{
		// Null tells the naming service this factory cannot make the object.
		if (!(obj instanceof Reference)) {
			return null;
		}
		Reference ref = (Reference) obj;
		// The class named in the Reference needs a no-argument constructor and must extend
		// BaseDataSource, or this throws.
		BaseDataSource ds = (BaseDataSource) Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();

		ds.setServerName(content(ref, "serverName"));
		ds.setDatabaseName(content(ref, "databaseName"));
		ds.setUser(content(ref, "user"));
		ds.setPassword(content(ref, "password"));
		ds.setDescription(content(ref, "description"));
		ds.setSpyAttributes(content(ref, "spyAttributes"));
		String value = content(ref, "portNumber");
		// A missing port or timeout leaves the default 0; a value that is not a number throws
		// NumberFormatException.
		if (value != null) {
			ds.setPortNumber(Integer.parseInt(value));
		}
		value = content(ref, "loginTimeout");
		if (value != null) {
			ds.setLoginTimeout(Integer.parseInt(value));
		}

		implLoadProperties(ref, ds);
		return ds;
	}

	private static String content(Reference ref, String name)
	{
		RefAddr addr = ref.get(name);
		// The content must be a String, as the StringRefAddr entries of getReference are.
		return addr == null ? null : (String) addr.getContent();
	}

	/**
	 * Loads the driver-specific properties of the Reference into the data
	 * source.
	 */
	protected abstract void implLoadProperties(Reference ref, BaseDataSource ds);
}
