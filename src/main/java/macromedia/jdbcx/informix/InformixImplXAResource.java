/*
 * Carries the base class's XA calls to the server as SQLI requests on the connection's own
 * communication channel. Each operation hands a numeric token, the Xid and flags to one shared
 * InformixSQLIXARequest and turns any exception it throws into XAER_RMFAIL. checkStatus then
 * raises a negative status from the reply as an XAException with that code. Results such as
 * recovered Xids are read from the request straight after the call. A branch ended with TMFAIL is
 * remembered so that its later rollback sends nothing.
 */
package macromedia.jdbcx.informix;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.informix.InformixConnection;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbcx.base.BaseImplXAResource;

public class InformixImplXAResource extends BaseImplXAResource
{
	private static String footprint = "$Revision:   3.1.2.0  $";

	BaseConnectionProperties connectProps;

	int timeout;
	InformixSQLIXARequest request;
	/**
	 * Xid of the last branch ended with TMFAIL. It is cleared when that Xid is ended again with
	 * other flags, or when it is rolled back.
	 */
	Xid failedTxnXid;

	
	public InformixImplXAResource(BaseConnection connection)
	{
		this.connection = connection;
		this.connectProps = connection.getConnectProperties();
		// The cast needs an InformixConnection; any other BaseConnection throws ClassCastException
		// here.
		InformixSQLICommunication comm = ((InformixConnection) connection).getCommunication();

		this.request = new InformixSQLIXARequest(comm);
		this.failedTxnXid = null;
	}

	protected void start(Xid xid, int flags) throws XAException
	{
		// Send the start request (token 72)
		try
		{
			request.executeXA(72, xid, flags);
		}
		catch (Exception e)	
		{
			throw new XAException(XAException.XAER_RMFAIL);
		}
		checkStatus();
	}

	protected void end(Xid xid, int flags) throws XAException
	{
		// Send the end request (token 68)
		try
		{
			request.executeXA(68, xid, flags);
		}
		catch (Exception e)	
		{
			throw new XAException(XAException.XAER_RMFAIL);
		}
		checkStatus();
		// Because this runs after checkStatus, an end that fails on the server leaves failedTxnXid
		// unchanged.
		if (flags == XAResource.TMFAIL)
		{
			failedTxnXid = xid;
		}
		else if (xid.equals(failedTxnXid))
		{
			failedTxnXid = null;
		}
	}

	protected int prepare(Xid xid) throws XAException
	{
        try
        {
            request.executeXA(70, xid, 0);
        }
        catch (Exception e)
        {
            throw new XAException(XAException.XAER_RMFAIL);
        }
        checkStatus();
		// Any non-negative status other than XA_OK is reported as XA_RDONLY: status 0 gives XA_OK,
		// status 3 gives XA_RDONLY.
		return (request.xaStatus == XAResource.XA_OK) ?
				XAResource.XA_OK : XAResource.XA_RDONLY;
	}

	protected void commit(Xid xid, boolean onePhase) throws XAException
	{
	// Note : setting onePhase flag is done at execute command
		try
		{
			int flags = (onePhase) ? XAResource.TMONEPHASE : 0;

			request.executeXA(67, xid, flags);
		}
		catch (Exception e)	
		{
			throw new XAException(XAException.XAER_RMFAIL);
		}
		checkStatus();
	}

	protected void rollback(Xid xid) throws XAException
	{
		// Check if failed txn xid, then ignore.
		if (xid.equals(failedTxnXid))
		{
			// A branch remembered from TMFAIL is not sent to the server. Only the record is
			// cleared, so a second rollback of the same Xid would be sent.
			failedTxnXid = null;
		}
		else
		{
            try
            {
                request.executeXA(65, xid, 0);
            }
            catch (Exception e)
            {
                throw new XAException(XAException.XAER_RMFAIL);
            }
            checkStatus();
		}
	}

	protected void forget(Xid xid) throws XAException
	{
        try
        {
            request.executeXA(69, xid, 0);
        }
        catch (Exception e)
        {
            throw new XAException(XAException.XAER_RMFAIL);
        }
        checkStatus();
	}

	protected Xid[] recover(int flags) throws XAException
	{
		// Send the recover request (token 71)
 		try
		{
			request.executeXA(71, null, flags);
 		}
		catch (Exception e)	
		{
			throw new XAException(XAException.XAER_RMFAIL);
		}
		checkStatus();
        // A recover reply with status 0 leaves an empty array here. The array is replaced by the
        // next recover.
        return request.recoverXids;
	}

	protected boolean setTransactionTimeout(int seconds) throws XAException
	{
		if (seconds < 0)
		{
			throw new XAException(XAException.XAER_INVAL);
		}
		// The value is only stored for getTransactionTimeout; returning false reports that it was
		// not applied.
		timeout = seconds;
		return false;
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
		String database = connectProps.get("databaseName");
		String userid = connectProps.get("user");

		// For example, host, 1526, db and user give "host_1526_db_user". A missing property
		// appears as the text "null".
		return serverName + "_" + portNumber + "_" +
			   database + "_" + userid;
	}
	
	void checkStatus() throws XAException
	{
		// Zero and positive statuses pass; a negative status becomes the XAException error code
		// unchanged.
		if (request.xaStatus >= 0)
			return;
		throw new XAException(request.xaStatus);
	}
}
