package macromedia.jdbcx.db2;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Reference;

import macromedia.jdbc.base.LicenceCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.db2.Server;

/**
 * The DB2 DataSource: connections and its JNDI Reference, against the
 * stand-in DB2 host.
 */
class DB2DataSourceTest
{
	private static Server server;

	@BeforeAll
	static void startServer() throws Exception
	{
		// Every data source in this class takes its port from getPort(), so nothing here depends
		// on which port start(0) ends up with.
		server = Server.start(0);
	}

	@AfterAll
	static void stopServer()
	{
		server.close();
	}

	@Test
	void referenceRebuildsTheDataSourceThatConnects() throws Exception
	{
		DB2DataSource ds = new DB2DataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(server.getPort());
		ds.setDatabaseName("TEST");
		ds.setUser("sa");
		ds.setPassword("sa");
		ds.setCreateDefaultPackage(true);
		ds.setPackageName("DSPKG");
		ds.setDynamicSections(20);
		ds.setWithHoldCursors(true);

		// The copy is built only from the Reference, so each getter asserted below checks that its
		// property is stored by getReference and restored by the factory.
		Reference ref = ds.getReference();
		DB2DataSource copy = (DB2DataSource) new DB2DataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals(server.getPort(), copy.getPortNumber());
		assertEquals("DSPKG", copy.getPackageName());
		assertEquals(20, copy.getDynamicSections());
		assertTrue(copy.getWithHoldCursors());
		try (Connection c = LicenceCheck.behind(copy.getConnection());
			 ResultSet rs = c.createStatement().executeQuery("select count(*) from sysibm.sysplan where name like 'DSPKG%'")) {
			assertEquals("TEST", c.getCatalog());
			assertTrue(rs.next());
			// Passes only if connecting through the rebuilt copy leaves exactly three plans whose
			// names start with DSPKG.
			assertEquals(3, rs.getInt(1));
		}
	}
}
