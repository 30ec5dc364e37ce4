package macromedia.jdbcx.informix;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
 * This factory loads properties specific to the Informix DataSource. The
 * InitialContext will call this factory to create an Informix connection pooled
 * DataSource after it is retrieved from JNDI.
 */
public class InformixDataSourceFactory extends BaseDataSourceFactory
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * This is called by the super loadProperties method to set Informix specific
	 * properties of the DataSource when it is loaded.
	 *
	 * @param ref
	 *            Reference object the DataSource was stored as.
	 * @param objNew
	 *            The new object to load with the Reference's properties.
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource objNew)
	{
		// Throws ClassCastException unless objNew is an InformixDataSource.
		InformixDataSource ds = (InformixDataSource) objNew;

		try
		{
			// Reference.get returns null when no "informixServer" entry was stored; the resulting
			// NullPointerException is caught, so the field stays null.
			ds.informixServer =
				(String) ref.get("informixServer").getContent();
		}
		catch (NullPointerException e)
		{
		}
	}

}
