package macromedia.jdbcx.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;

/**
 * A base implementation of javax.sql.XAConnection over one physical
 * connection.  getConnection hands out a logical connection whose close
 * resets the physical one and tells the listeners; close closes the
 * physical connection.  The object is also the lock that serializes the
 * XA calls of its resource.
 */
public class BaseXAConnection implements XAConnection
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private BaseConnection connection;
	private BaseExceptions exceptions;
	private BaseImplXAResource implXAResource;
	private BaseXAResource xaResource;
	/**
	 * The listeners are added and removed without the object's lock.
	 */
	private Vector listeners = new Vector();
	/**
	 * Passed to resetXA and closeXA so the connection is reset or closed according to whether a
	 * global transaction is active.
	 */
	private boolean globalTransaction;
	private Connection logicalConnection;

	public BaseXAConnection(BaseXADataSource ds, BaseConnection connection, BaseExceptions exceptions)
		throws SQLException
	{
		this.connection = connection;
		this.exceptions = exceptions;
		implXAResource = ds.createImplXAResource(connection);
		// The resource manager is opened before the resource wrapper is made; if it fails, the
		// constructor throws.
		implXAResource.open();
		xaResource = new BaseXAResource(this, implXAResource);
	}

	/**
	 * Marks whether a global transaction is active on the connection.
	 */
	void setGlobalTransaction(boolean globalTransaction)
	{
		this.globalTransaction = globalTransaction;
	}

	public XAResource getXAResource() throws SQLException
	{
		validateOpen();
		return xaResource;
	}

	/**
	 * Returns a new logical connection; one handed out before is closed
	 * first, as a pooled connection allows one at a time.
	 */
	public synchronized Connection getConnection() throws SQLException
	{
		validateOpen();
		if (logicalConnection != null) {
			// Replacing logicalConnection turns the earlier handle closed, since its isClosed
			// compares with this field. Its listeners get no connectionClosed event.
			connection.resetXA(globalTransaction);
		}
		// The logical connection has every interface of the physical one, and statements and
		// metadata of the physical connection give it back as their connection.
		Vector interfaces = new Vector();
		// getInterfaces gives only each class's own interfaces, so the walk goes up the
		// superclasses. Repeats are left out because Proxy rejects a list naming an interface
		// twice.
		for (Class c = connection.getClass(); c != null; c = c.getSuperclass()) {
			Class[] declared = c.getInterfaces();
			for (int i = 0; i < declared.length; i++) {
				if (!interfaces.contains(declared[i])) {
					interfaces.addElement(declared[i]);
				}
			}
		}
		// The connection's class loader must see every interface collected.
		logicalConnection = (Connection) Proxy.newProxyInstance(
			connection.getClass().getClassLoader(),
			(Class[]) interfaces.toArray(new Class[interfaces.size()]),
			new LogicalConnection());
		connection.logicalConnection = logicalConnection;
		return logicalConnection;
	}

	/**
	 * Closes the resource and the physical connection.
	 */
	public synchronized void close() throws SQLException
	{
		// A second close returns quietly.
		if (connection == null) {
			return;
		}
		// The physical connection is closed and the fields cleared even if the resource's close
		// throws; that exception still propagates.
		try {
			implXAResource.close();
		}
		finally {
			connection.logicalConnection = null;
			connection.closeXA(globalTransaction);
			connection = null;
			logicalConnection = null;
		}
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.addElement(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.removeElement(listener);
	}

	public void addStatementEventListener(StatementEventListener listener)
	{
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
	}

	private void validateOpen() throws SQLException
	{
		if (connection == null) {
			// Every call after close() throws exception 6009.
			throw exceptions.getException(6009);
		}
	}

	/**
	 * Tells the listeners that the logical connection was closed.
	 */
	private void notifyClosed()
	{
		// Called from the logical connection's close while this object's lock is held, so
		// listeners run under it.
		ConnectionEvent event = new ConnectionEvent(this);
		// The copy lets a listener remove itself during the callback.
		Vector copy = (Vector) listeners.clone();
		for (int i = 0; i < copy.size(); i++) {
			((ConnectionEventListener) copy.elementAt(i)).connectionClosed(event);
		}
	}

	/**
	 * The logical connection: every call goes to the physical connection
	 * but close, which resets it and gives it back to the pool, and equals
	 * and hashCode, which answer for the handle itself, as toString does
	 * once the handle is closed.
	 */
	private class LogicalConnection implements InvocationHandler
	{
		private boolean closed;

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			// equals and hashCode use the handle's identity and take no lock, so they work on a
			// closed handle too.
			if (name.equals("equals") && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if (name.equals("hashCode") && (args == null || args.length == 0)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			// The same lock as getConnection and close, so a handle cannot be replaced or closed
			// while a call checks it.
			synchronized (BaseXAConnection.this) {
				if (name.equals("isClosed")) {
					// True after the handle's own close, after a newer handle replaced it, and
					// after the XA connection closed.
					return Boolean.valueOf(closed || logicalConnection != proxy);
				}
				if (closed || logicalConnection != proxy) {
					if (name.equals("close")) {
						return null;
					}
					if (name.equals("toString") && (args == null || args.length == 0)) {
						// proxy.hashCode comes back through invoke as the identity hash, so this
						// does not call toString again.
						return proxy.getClass().getName() + "@" + Integer.toHexString(proxy.hashCode());
					}
					throw exceptions.getException(6009);
				}
				if (name.equals("close")) {
					closed = true;
					logicalConnection = null;
					connection.logicalConnection = null;
					connection.resetXA(globalTransaction);
					notifyClosed();
					return null;
				}
			}
			try {
				// The call runs on the physical connection outside the lock.
				return method.invoke(connection, args);
			}
			catch (InvocationTargetException e) {
				// Unwrapped so the caller sees the physical connection's own exception.
				throw e.getTargetException();
			}
		}
	}
}
