package macromedia.jdbcx.oracle;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
 * This factory loads properties specific to the Oracle DataSource. The
 * InitialContext will call this factory to create an Oracle connection pooled
 * DataSource after it is retrieved from JNDI.
 */
public class OracleDataSourceFactory extends BaseDataSourceFactory
{
	private static String footprint = "$Revision:   3.1.2.0  $";

	/**
	 * This is called by the super loadProperties method to set Oracle specific
	 * properties of the DataSource when it is loaded.
	 *
	 * @param ref
	 *            Reference object the DataSource was stored as.
	 * @param objNew
	 *            The new object to load with the Reference's properties.
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource objNew)
	{
		// Throws ClassCastException unless objNew is an OracleDataSource.
		OracleDataSource ds = (OracleDataSource) objNew;

		// Each read has its own try, so a missing entry leaves only its own property unset.
		try
		{
			ds.SID = (String) ref.get("SID").getContent();
		}
		catch (NullPointerException e)
		{
		}
		try
		{
            ds.refCursorSupportString = (String) ref.get("refCursorSupport").getContent();
		}
		catch (NullPointerException e)
		{
		}
	}

}
