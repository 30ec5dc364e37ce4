package macromedia.jdbcx.informix;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

/**
 * This is an extension to XADataSource with Informix specific features and
 * properties. This DataSource should be used to make any XA capable Informix
 * Connections
 */
public class InformixDataSource extends BaseXADataSource
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	String informixServer;

	/**
	 * Get the Informix Server instance name
	 *
	 * @return the server instance name
	 */
	public String getInformixServer()
	{
		return informixServer;
	}

	/**
	 * Set the Informix Server instance name.
	 *
	 * @param informixServer
	 *            the server instance name
	 */
	public void setInformixServer(String informixServer)
	{
		this.informixServer = informixServer;
	}

	protected void implAddProperties(Reference ref)
	{
		if (informixServer != null)
		{
			ref.add(new StringRefAddr("informixServer",
					informixServer));
		}
	}

	/**
	 * Returns "" when no server is set, otherwise a single pair such as "informixServer=srv1".
	 */
	protected String implGetPropertyNameValuePairs()
	throws java.sql.SQLException
	{
		String url = "";
		if (informixServer != null)
		{
			url += "informixServer=" + informixServer;	
		}
		return url;
	}
	
	protected BaseImplXAResource createImplXAResource(BaseConnection conn)
	{
		return new InformixImplXAResource(conn);
	}

}
