package macromedia.jdbcx.oracle;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXid;

/**
 * Each XAResource call runs one function of the server's JAVA_XA package on the connection, which
 * returns the XA return code: a negative code or a rollback code (XA_RBBASE to XA_RBEND) becomes an
 * XAException carrying it. The prepared branches are read from DBA_PENDING_TRANSACTIONS.
 */
public class OracleImplXAResource extends BaseImplXAResource
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	BaseConnectionProperties connectProps;

	/**
	 * In seconds, 0 until set; it goes to the server with each xa_start.
	 */
	int timeout;

	public OracleImplXAResource(BaseConnection connection)
	{
		this.connection = connection;
		// Read once here; getRmIdentification reads these properties.
		this.connectProps = connection.getConnectProperties();
	}

	protected void start(Xid xid, int flags) throws XAException
	{
		// Passed after the xid in this order: timeout, then flags.
		call("xa_start", xid, new int[] {timeout, flags});
	}

	protected void end(Xid xid, int flags) throws XAException
	{
		call("xa_end", xid, new int[] {flags});
	}

	protected int prepare(Xid xid) throws XAException
	{
		// Any code other than XA_RDONLY that is not an error reports the branch as prepared.
		return (call("xa_prepare", xid, new int[0]) == XAResource.XA_RDONLY) ?
			XAResource.XA_RDONLY : XAResource.XA_OK;
	}

	protected void commit(Xid xid, boolean onePhase) throws XAException
	{
		// onePhase goes to the server as 1 or 0.
		call("xa_commit", xid, new int[] {onePhase ? 1 : 0});
	}

	protected void rollback(Xid xid) throws XAException
	{
		call("xa_rollback", xid, new int[0]);
	}

	protected void forget(Xid xid) throws XAException
	{
		call("xa_forget", xid, new int[0]);
	}

	protected Xid[] recover(int flags) throws XAException
	{
		// The flags do not change the query; every call returns every pending row.
		Vector xids = new Vector();
		try
		{
			PreparedStatement statement = connection.prepareStatement(
				"SELECT FORMATID, GLOBALID, BRANCHID FROM SYS.DBA_PENDING_TRANSACTIONS");
			try
			{
				ResultSet rs = statement.executeQuery();
				while (rs.next())
				{
					xids.addElement(new BaseXid(rs.getInt(1), rs.getBytes(2), rs.getBytes(3)));
				}
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			// Any SQL failure becomes XAER_RMFAIL, without the SQLException.
			throw new XAException(XAException.XAER_RMFAIL);
		}
		Xid[] result = new Xid[xids.size()];
		xids.copyInto(result);
		return result;
	}

	protected boolean setTransactionTimeout(int seconds) throws XAException
	{
		// The timeout goes to the server with the start of each later branch.
		if (seconds < 0)
		{
			throw new XAException(XAException.XAER_INVAL);
		}
		// 0 is accepted.
		timeout = seconds;
		return true;
	}

	protected int getTransactionTimeout() throws XAException
	{
		return timeout;
	}

	// Get a unique resource manager identifier
	protected String getRmIdentification() throws XAException
	{
		String serverName = connectProps.get("serverName");
		String portNumber = connectProps.get("portNumber");
		String sid = connectProps.get("SID");
		String userid = connectProps.get("user");

		// Server "db", port "1521", SID "orcl" and user "u1" give "db_1521_orcl_u1". A missing
		// property shows as "null", so the result is never null.
		return serverName + "_" + portNumber + "_" + sid + "_" + userid;
	}

	/**
	 * Calls JAVA_XA.function with the xid's format id, global transaction id and branch qualifier
	 * followed by the numbers, and returns the XA return code.
	 */
	int call(String function, Xid xid, int[] numbers) throws XAException
	{
		// call("xa_commit", xid, {1}) builds "{? = call JAVA_XA.xa_commit(?, ?, ?, ?)}". Parameter
		// 1 is the code, 2 to 4 the xid, and 5 onward the numbers.
		StringBuffer sql = new StringBuffer("{? = call JAVA_XA.");
		sql.append(function).append("(?, ?, ?");
		for (int i = 0; i < numbers.length; i++)
		{
			sql.append(", ?");
		}
		sql.append(")}");

		int code;
		try
		{
			CallableStatement call = connection.prepareCall(sql.toString());
			try
			{
				call.registerOutParameter(1, Types.INTEGER);
				call.setInt(2, xid.getFormatId());
				call.setBytes(3, xid.getGlobalTransactionId());
				call.setBytes(4, xid.getBranchQualifier());
				for (int i = 0; i < numbers.length; i++)
				{
					call.setInt(5 + i, numbers[i]);
				}
				call.execute();
				code = call.getInt(1);
			}
			finally
			{
				call.close();
			}
		}
		catch (SQLException e)
		{
			// A call that cannot be run reports XAER_RMFAIL.
			throw new XAException(XAException.XAER_RMFAIL);
		}
		// Other codes, such as XA_OK and XA_RDONLY, go back to the caller.
		if (code < 0 || (code >= XAException.XA_RBBASE && code <= XAException.XA_RBEND))
		{
			throw new XAException(code);
		}
		return code;
	}
}
