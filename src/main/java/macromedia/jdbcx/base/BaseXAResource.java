/*
 * Adapts the XAResource calls of a transaction manager to a BaseImplXAResource that does the
 * database work. Each transaction call first checks the Xid and then delegates, all while holding
 * the owning BaseXAConnection's monitor, so calls on one connection never overlap. start and end
 * also flip the connection's global-transaction flag. recover keeps its own scan state in endScan
 * so that a scan started with TMSTARTRSCAN can be continued or closed by later calls.
 */
package macromedia.jdbcx.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Implementation of the javax.transaction.xa.XAResource interface.
 */
public class BaseXAResource implements XAResource {
    private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * The XA connection this resource belongs to; also used as the lock.
     */
    private BaseXAConnection xaConnection;

	private BaseImplXAResource implXAResource;

	/**
	 * True once a recovery scan has been closed with TMENDRSCAN; a new TMSTARTRSCAN clears it.
	 */
	private boolean endScan;

	BaseXAResource(BaseXAConnection xaConnection, BaseImplXAResource implXAResource) 
	{
	   this.xaConnection = xaConnection;
	   this.implXAResource = implXAResource;
	   endScan = false;
	}


	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#start(javax.transaction.xa.Xid, int)
	 */
	public void start(Xid xid, int flags) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			implXAResource.start(xid, flags);
			// Set only after the delegate returns, so a failed start leaves the connection's flag
			// unchanged; end clears it the same way.
			xaConnection.setGlobalTransaction(true);
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#end(javax.transaction.xa.Xid, int)
	 */
	public void end(Xid xid, int flags) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			implXAResource.end(xid, flags);
			xaConnection.setGlobalTransaction(false);
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#prepare(javax.transaction.xa.Xid)
	 */
	public int prepare(Xid xid) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			return implXAResource.prepare(xid);
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#commit(javax.transaction.xa.Xid, boolean)
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			implXAResource.commit(xid, onePhase);
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#rollback(javax.transaction.xa.Xid)
	 */
	public void rollback(Xid xid) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			implXAResource.rollback(xid);
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#forget(javax.transaction.xa.Xid)
	 */
	public void forget(Xid xid) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			implXAResource.forget(xid);
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#recover(int)
	 */
	public Xid[] recover(int flag) throws XAException {
		synchronized(xaConnection) {
			// Only a scan start, alone or combined with the end flag, reaches the database and
			// resets the scan state.
			if (flag == XAResource.TMSTARTRSCAN ||
				flag == (XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) {
				endScan = false;
				Xid[] xids = implXAResource.recover(flag);
				if ((flag & XAResource.TMENDRSCAN) != 0) {
					endScan = true;
				}
				return xids;
			}
			// Continuing or ending a scan returns an empty array without asking the database,
			// because the start call already returned every Xid. Example: TMSTARTRSCAN, then
			// TMNOFLAGS gives an empty array; TMENDRSCAN gives another and sets endScan; a further
			// TMNOFLAGS throws XAER_INVAL. With no prior start, endScan is false, so TMNOFLAGS
			// still returns an empty array.
			if (flag == XAResource.TMNOFLAGS || flag == XAResource.TMENDRSCAN) {
				if (endScan) {
					throw new XAException(XAException.XAER_INVAL);
				}
				Xid[] xids = new Xid[0];
				if (flag == XAResource.TMENDRSCAN) {
					endScan = true;
				}
				return xids;
			}
		}
		// Any other flag value falls through to here and is rejected.
		throw new XAException(XAException.XAER_INVAL);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#setTransactionTimeout(int)
	 */
	public boolean setTransactionTimeout(int seconds) throws XAException {
		return implXAResource.setTransactionTimeout(seconds);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#getTransactionTimeout()
	 */
	public int getTransactionTimeout() throws XAException {
		return implXAResource.getTransactionTimeout();
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#isSameRM(javax.transaction.xa.XAResource)
	 */
	public boolean isSameRM(XAResource xares) throws XAException {
		// A resource from another XAResource class makes the cast fail, and the answer is then
		// false rather than an exception.
		synchronized(xaConnection) {
			try {
				return implXAResource.isSameRM(((BaseXAResource)xares).implXAResource);
			} catch (ClassCastException e) {
				return false;
			}
		}
	}

	/**
	 * Rejects a null Xid and any global transaction id or branch qualifier that is null, empty or
	 * longer than 64 bytes, the XA limit for each part, with XAER_INVAL before anything reaches
	 * the database.
	 */
	private void checkXid(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}
		byte[] globalTransactionId = xid.getGlobalTransactionId();
		if (globalTransactionId == null || globalTransactionId.length == 0 || globalTransactionId.length > 64) {
			throw new XAException(XAException.XAER_INVAL);
		}
		byte[] branchQualifier = xid.getBranchQualifier();
		if (branchQualifier == null || branchQualifier.length == 0 || branchQualifier.length > 64) {
			throw new XAException(XAException.XAER_INVAL);
		}
	}
	
    
}
