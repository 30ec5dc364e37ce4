package macromedia.jdbcx.oracle;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

/**
 * Oracle XADataSource class with extended properties, i.e. SID.
 */
public class OracleDataSource extends BaseXADataSource
{
	private static String footprint = "$Revision:   3.1.2.0  $";

	String SID;
	String refCursorSupportString;

	/**
	 * Oracle DataSource driver constructor
	 */
	public OracleDataSource()
	{
		super();
		// The port defaults to 1521 unless setPortNumber is called later.
		setPortNumber(1521);
	}

	/**
	 * Get the Oracle SID
	 *
	 * @return the Oracle SID
	 */
	public String getSID()
	{
		return SID;
	}
	
	public String getrefCursorSupport()
	{
		return refCursorSupportString;
	}
	
	/**
	 * @param string
	 *            the refCursorSupport value
	 */
	public void setrefCursorSupport(String string)
	{
		refCursorSupportString = string;
	}

	/**
	 * Sets Oracle SID value
	 *
	 * @param SID
	 *            the Oracle SID
	 */
	public void setSID(String SID)
	{
		this.SID = SID;
	}

	protected void implAddProperties(Reference ref)
	{
		if (SID != null)
		{
			ref.add(new StringRefAddr("SID", SID));
		}
			
		if(refCursorSupportString != null) {
			ref.add(new StringRefAddr("refCursorSupport",  refCursorSupportString));
		}
	}

	/**
	 * Returns null when neither property is set, and "SID=orcl;refCursorSupport=true" when both
	 * are set.
	 */
	protected String implGetPropertyNameValuePairs()
		throws java.sql.SQLException
	{
		String url = null;
		if (SID != null)
		{
			url = "SID=" + SID;
		}
		if (refCursorSupportString != null)
		{
			url = (url == null ? "" : url + ";") + "refCursorSupport=" + refCursorSupportString;
		}
		return url;
	}

	protected BaseImplXAResource createImplXAResource(BaseConnection conn)
	{
		return new OracleImplXAResource(conn);
	}

}
