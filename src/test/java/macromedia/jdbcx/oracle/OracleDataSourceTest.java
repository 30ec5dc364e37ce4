package macromedia.jdbcx.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.LicenceCheck;
import macromedia.jdbcx.base.BaseXid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.oracle.Server;

/**
 * The Oracle DataSource: connections, its JNDI Reference, and XA
 * transactions against the stand-in Oracle host.
 */
class OracleDataSourceTest
{
	private static Server server;
	private static OracleDataSource ds;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = Server.start(0);
		ds = new OracleDataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(server.getPort());
		ds.setSID("ORCL");
		ds.setUser("sa");
		ds.setPassword("sa");
		try (Connection c = LicenceCheck.behind(ds.getConnection())) {
			// The table is created once for the whole class; count() and the XA tests use it.
			c.createStatement().execute("create table xa_t (a number(10))");
		}
	}

	@AfterAll
	static void stopServer()
	{
		server.close();
	}

	/**
	 * Counts on a separate connection, outside any XA branch, so an insert that is prepared but
	 * not committed is not seen.
	 */
	private static int count(int a) throws SQLException
	{
		try (Connection c = LicenceCheck.behind(ds.getConnection());
			 PreparedStatement p = c.prepareStatement("select count(*) from xa_t where a = ?")) {
			p.setInt(1, a);
			try (ResultSet rs = p.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	void referenceRebuildsTheDataSource() throws Exception
	{
		// This is set on the shared ds so that the Reference carries it, and it is put back to
		// null at the end because the other tests use the same ds.
		ds.setrefCursorSupport("false");
		Reference ref = ds.getReference();
		OracleDataSource copy = (OracleDataSource) new OracleDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals(server.getPort(), copy.getPortNumber());
		assertEquals("ORCL", copy.getSID());
		assertEquals("false", copy.getrefCursorSupport());
		try (Connection c = copy.getConnection()) {
			// The product name shows that the rebuilt copy reached this server.
			assertEquals("Oracle", c.getMetaData().getDatabaseProductName());
		}
		ds.setrefCursorSupport(null);
	}

	@Test
	void referenceWithoutSIDKeepsRefCursorSupport() throws Exception
	{
		// No SID is set: refCursorSupport must still travel in the Reference, and the SID must
		// come back as null. No connection is made, so no server settings are needed.
		OracleDataSource noSID = new OracleDataSource();
		noSID.setrefCursorSupport("false");
		OracleDataSource copy = (OracleDataSource) new OracleDataSourceFactory().getObjectInstance(noSID.getReference(), null, null, null);
		assertNull(copy.getSID());
		assertEquals("false", copy.getrefCursorSupport());
	}

	@Test
	void xaBranchesCommitAfterPrepareOrRollBack() throws Exception
	{
		XAConnection xa = ds.getXAConnection();
		try {
			XAResource resource = xa.getXAResource();
			Connection c = LicenceCheck.behind(xa.getConnection());
			// Both branches share format id 4660 and qualifier "bq"; only the global id differs,
			// and recover must return an Xid equal to this one.
			Xid committed = new BaseXid(4660, "gtrid-1".getBytes(), "bq".getBytes());
			resource.start(committed, XAResource.TMNOFLAGS);
			c.createStatement().executeUpdate("insert into xa_t values (1)");
			resource.end(committed, XAResource.TMSUCCESS);
			assertEquals(XAResource.XA_OK, resource.prepare(committed));
			// Prepared but not committed: the row must not be visible to the other connection yet.
			assertEquals(0, count(1));
			// A single call starts and ends the scan, so it returns every in-doubt branch; the
			// prepared one must be the only one.
			Xid[] prepared = resource.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
			assertEquals(1, prepared.length);
			assertEquals(committed, prepared[0]);
			// onePhase is false because the branch was prepared.
			resource.commit(committed, false);
			assertEquals(1, count(1));

			Xid rolledBack = new BaseXid(4660, "gtrid-2".getBytes(), "bq".getBytes());
			resource.start(rolledBack, XAResource.TMNOFLAGS);
			c.createStatement().executeUpdate("insert into xa_t values (2)");
			// This branch ends with TMSUCCESS and is rolled back without being prepared; no row
			// may remain.
			resource.end(rolledBack, XAResource.TMSUCCESS);
			resource.rollback(rolledBack);
			assertEquals(0, count(2));

			// After the rollback the branch is unknown, so even a one-phase commit fails with
			// XAER_NOTA.
			XAException e = assertThrows(XAException.class, () -> resource.commit(rolledBack, true));
			assertEquals(XAException.XAER_NOTA, e.errorCode);
			c.close();
		} finally {
			xa.close();
		}
	}

	@Test
	void recoveryScanContinuesUntilItsEnd() throws Exception
	{
		XAConnection xa = ds.getXAConnection();
		try {
			XAResource resource = xa.getXAResource();
			LicenceCheck.behind(xa.getConnection());
			// The scan is opened with TMSTARTRSCAN alone and the ids it returns are not checked.
			// It must then accept TMNOFLAGS to continue and TMENDRSCAN to close, and both calls
			// must return nothing further.
			resource.recover(XAResource.TMSTARTRSCAN);
			assertEquals(0, resource.recover(XAResource.TMNOFLAGS).length);
			assertEquals(0, resource.recover(XAResource.TMENDRSCAN).length);
		} finally {
			xa.close();
		}
	}
}
