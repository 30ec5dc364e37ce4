package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;

/**
 * The driver-specific side of an XAResource: each driver carries out the XA
 * operations with its own protocol.  BaseXAResource checks the arguments and
 * serializes the calls.
 */
public abstract class BaseImplXAResource
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * The connection whose work the resource controls.
	 */
	protected BaseConnection connection;

	/**
	 * Opens the resource manager when the XA connection is made.
	 */
	protected void open() throws SQLException
	{
	}

	/**
	 * Closes the resource manager when the XA connection is closed.
	 */
	protected void close() throws SQLException
	{
	}

	protected abstract void start(Xid xid, int flags) throws XAException;
	protected abstract void end(Xid xid, int flags) throws XAException;
	protected abstract int prepare(Xid xid) throws XAException;
	protected abstract void commit(Xid xid, boolean onePhase) throws XAException;
	protected abstract void rollback(Xid xid) throws XAException;
	protected abstract void forget(Xid xid) throws XAException;
	protected abstract Xid[] recover(int flag) throws XAException;
	protected abstract boolean setTransactionTimeout(int seconds) throws XAException;
	protected abstract int getTransactionTimeout() throws XAException;

	/**
	 * Names the resource manager: two resources with the same name are the
	 * same resource manager.
	 */
	protected abstract String getRmIdentification() throws XAException;

	/**
	 * Tells whether another resource works on the same resource manager.
	 */
	boolean isSameRM(BaseImplXAResource other) throws XAException
	{
		// A null identification never matches, not even itself, so resources without one are never
		// the same resource manager. other is asked only when this id is not null.
		String id = getRmIdentification();
		return id != null && id.equals(other.getRmIdentification());
	}
}
