package macromedia.jdbc.db2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;

import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.LicenceCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.db2.Server;

/**
 * The DB2 driver's jobs, from DriverManager against the stand-in DB2 UDB
 * host.
 */
public class DB2DriverTest
{
	private static Server server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = Server.start(0);
		url = "jdbc:db2://127.0.0.1:" + server.getPort() + ";databaseName=TEST";
		Class.forName("macromedia.jdbc.db2.DB2Driver");
		// The first connection binds the driver's packages.
		try (Connection c = LicenceCheck.behind(DriverManager.getConnection(url + ";createDefaultPackage=true", "sa", "sa"));
			 Statement s = c.createStatement()) {
			s.execute("create table emp (id int primary key, name varchar(40), salary decimal(10,2), hired timestamp)");
			s.execute("insert into emp values (1, 'Ann', 1000.50, '2001-02-03 10:20:30')");
			s.execute("insert into emp values (2, 'Bob', 2000.00, '2002-03-04 00:00:00')");
			s.execute("create alias addUp for \"" + DB2DriverTest.class.getName() + ".addUp\"");
			s.execute("create alias richer for \"" + DB2DriverTest.class.getName() + ".richer\"");
		}
	}

	@AfterAll
	static void stopServer()
	{
		server.close();
	}

	/**
	 * A stored procedure: sets its output parameter to its input plus 40.
	 */
	public static Integer[] addUp(Integer a, Integer sum)
	{
		return new Integer[] {0, a, a + 40};
	}

	/**
	 * A stored procedure with a result set: the employees earning more than
	 * the amount.
	 */
	public static ResultSet richer(Connection h2, BigDecimal amount) throws SQLException
	{
		PreparedStatement p = h2.prepareStatement("select id, name from emp where salary > ? order by id");
		p.setBigDecimal(1, amount);
		return p.executeQuery();
	}

	private static Connection connect() throws SQLException
	{
		return LicenceCheck.behind(DriverManager.getConnection(url, "sa", "sa"));
	}

	private static Connection connect(String name, String value) throws SQLException
	{
		Properties props = new Properties();
		props.put("user", "sa");
		props.put("password", "sa");
		props.put(name, value);
		return LicenceCheck.behind(DriverManager.getConnection(url, props));
	}

	@Test
	void driverRegistersAndDescribesItself() throws SQLException
	{
		Driver driver = DriverManager.getDriver(url);
		assertTrue(driver instanceof DB2Driver);
		assertTrue(driver.acceptsURL("jdbc:macromedia_direct:db2://h:50000"));
		assertFalse(driver.acceptsURL("jdbc:sybase://h:5000"));
		assertTrue(Arrays.stream(driver.getPropertyInfo(url, new Properties())).anyMatch(p -> p.name.equals("packageName")));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DB2Driver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("DB2"), printed.toString());
		assertTrue(printed.toString().contains(driver.getMajorVersion() + "." + driver.getMinorVersion()), printed.toString());
	}

	@Test
	void connectsAndRefusesAWrongPasswordOrNoDatabase() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertEquals("TEST", c.getCatalog());
			assertFalse(c.isClosed());
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sa", "wrong"));
		assertEquals("08004", e.getSQLState());
		e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:db2://127.0.0.1:" + server.getPort(), "sa", "sa"));
		assertTrue(e.getMessage().contains("databaseName"), e.getMessage());
	}

	@Test
	void licenceCheckRefusesStatements() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertTrue(c.getMetaData().getDatabaseProductName().startsWith("DB2"));
			SQLException e = assertThrows(SQLException.class, c::createStatement);
			assertTrue(e.getMessage().contains("Driver support has expired"), e.getMessage());
			assertThrows(SQLException.class, () -> c.prepareStatement("select 1 from emp"));
			assertThrows(SQLException.class, () -> c.prepareCall("{call addUp(?, ?)}"));
		}
	}

	@Test
	void statementsRunQueriesUpdatesBatchesAndFetchInBlocks() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table stmt_t (a int, pad varchar(100))");
			assertEquals(1, s.executeUpdate("insert into stmt_t values (1, 'x')"));
			s.addBatch("insert into stmt_t values (2, 'x')");
			s.addBatch("update stmt_t set a = a + 10 where a > 1");
			assertArrayEquals(new int[] {1, 1}, s.executeBatch());
			try (PreparedStatement p = c.prepareStatement("insert into stmt_t values (?, ?)")) {
				for (int i = 100; i < 1100; i++) {
					p.setInt(1, i);
					p.setString(2, "y".repeat(90));
					p.executeUpdate();
				}
			}
			// 1000 rows of about 100 bytes take several query blocks.
			try (ResultSet rs = s.executeQuery("select a, pad from stmt_t order by a")) {
				long sum = 0;
				while (rs.next()) sum += rs.getInt(1);
				assertEquals(1 + 12 + 599500, sum);
			}
			s.setMaxRows(2);
			try (ResultSet rs = s.executeQuery("select a from stmt_t order by a")) {
				int rows = 0;
				while (rs.next()) rows++;
				assertEquals(2, rows);
			}
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from no_such_table"));
			assertEquals("42704", e.getSQLState());
			assertEquals(-204, e.getErrorCode());
		}
	}

	@Test
	void resultSetsScrollConvertAndDescribe() throws SQLException
	{
		try (Connection c = connect();
			 Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			 ResultSet rs = s.executeQuery("select id, name, salary, hired from emp order by id")) {
			assertTrue(rs.last());
			assertEquals(2, rs.getRow());
			assertEquals("Bob", rs.getString("NAME"));
			assertTrue(rs.first());
			assertEquals("1000.50", rs.getString(3));
			assertEquals(1000, rs.getInt(3));
			assertEquals(new BigDecimal("1000.50"), rs.getBigDecimal("SALARY"));
			assertEquals(Timestamp.valueOf("2001-02-03 10:20:30"), rs.getTimestamp(4));
			assertEquals("2001-02-03", rs.getDate(4).toString());
			assertTrue(rs.absolute(2));
			assertTrue(rs.previous());
			assertEquals(1, rs.getLong(1));

			ResultSetMetaData md = rs.getMetaData();
			assertEquals(4, md.getColumnCount());
			assertEquals("NAME", md.getColumnName(2));
			assertEquals(Types.INTEGER, md.getColumnType(1));
			assertEquals(Types.DECIMAL, md.getColumnType(3));
			assertEquals(10, md.getPrecision(3));
			assertEquals(2, md.getScale(3));
			assertEquals(Types.TIMESTAMP, md.getColumnType(4));
			assertFalse(md.isAutoIncrement(1));
		}
	}

	@Test
	void identityColumnsReadAsAutoIncrement() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table ident_t (a int, g int generated always as identity)");
			s.execute("insert into ident_t (a) values (5)");
			try (ResultSet rs = s.executeQuery("select a, g from ident_t")) {
				assertFalse(rs.getMetaData().isAutoIncrement(1));
				assertTrue(rs.getMetaData().isAutoIncrement(2));
			}
		}
	}

	@Test
	void updatableResultSetChangesRows() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table upd_t (id int primary key, v varchar(10))");
			s.execute("insert into upd_t values (1, 'one'), (2, 'two')");
			try (Statement u = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				 ResultSet rs = u.executeQuery("select id, v from upd_t order by id")) {
				assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
				assertTrue(rs.next());
				rs.updateString(2, "uno");
				rs.updateRow();
				assertTrue(rs.next());
				rs.deleteRow();
				rs.moveToInsertRow();
				rs.updateInt(1, 3);
				rs.updateString(2, "tres");
				rs.insertRow();
			}
			try (ResultSet rs = s.executeQuery("select id, v from upd_t order by id")) {
				assertTrue(rs.next());
				assertEquals("uno", rs.getString(2));
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void preparedStatementsBindEachTypeAndArePooled() throws SQLException
	{
		try (Connection c = connect("maxPooledStatements", "5"); Statement s = c.createStatement()) {
			s.execute("create table prep_t (i int, sm smallint, b bigint, d decimal(10,3), f double, r real, s varchar(20), ch char(3), da date, ti time, t timestamp, x varchar(10) for bit data)");
			String insert = "insert into prep_t values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			try (PreparedStatement p = c.prepareStatement(insert)) {
				p.setInt(1, 1);
				p.setShort(2, (short) -7);
				p.setLong(3, 1L << 40);
				p.setBigDecimal(4, new BigDecimal("-12.345"));
				p.setDouble(5, 2.5);
				p.setFloat(6, 0.25f);
				p.setString(7, "\u00e9t\u00e9");
				p.setString(8, "ab");
				p.setDate(9, Date.valueOf("2003-04-05"));
				p.setTime(10, Time.valueOf("06:07:08"));
				p.setTimestamp(11, Timestamp.valueOf("2003-04-05 06:07:08.123456"));
				p.setBytes(12, new byte[] {1, 2, 3});
				assertEquals(1, p.executeUpdate());
				p.setInt(1, 2);
				p.setNull(3, Types.BIGINT);
				p.addBatch();
				p.setInt(1, 3);
				p.addBatch();
				assertArrayEquals(new int[] {1, 1}, p.executeBatch());
			}
			String select = "select sm, b, d, f, r, s, ch, da, ti, t, x from prep_t where i = ?";
			PreparedStatement first = c.prepareStatement(select);
			first.setInt(1, 1);
			try (ResultSet rs = first.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(-7, rs.getShort(1));
				assertEquals(1L << 40, rs.getLong(2));
				assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(3));
				assertEquals(2.5, rs.getDouble(4));
				assertEquals(0.25f, rs.getFloat(5));
				assertEquals("\u00e9t\u00e9", rs.getString(6));
				assertEquals("ab ", rs.getString(7));
				assertEquals(Date.valueOf("2003-04-05"), rs.getDate(8));
				assertEquals(Time.valueOf("06:07:08"), rs.getTime(9));
				assertEquals(Timestamp.valueOf("2003-04-05 06:07:08.123456"), rs.getTimestamp(10));
				assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(11));
			}
			BasePreparedStatement pooled = first.unwrap(BasePreparedStatement.class);
			first.close();
			try (PreparedStatement again = c.prepareStatement(select)) {
				assertSame(pooled, again.unwrap(BasePreparedStatement.class));
				again.setInt(1, 2);
				try (ResultSet rs = again.executeQuery()) {
					assertTrue(rs.next());
					assertEquals(0, rs.getLong(2));
					assertTrue(rs.wasNull());
				}
				// Only DB2 for OS/390 describes parameters.
				assertThrows(SQLException.class, again::getParameterMetaData);
			}
		}
	}

	@Test
	void decimalsInExponentFormKeepTheirValue() throws SQLException
	{
		try (Connection c = connect(); PreparedStatement p = c.prepareStatement("select id from emp where salary = ?")) {
			p.setBigDecimal(1, new BigDecimal("2E+3"));
			try (ResultSet rs = p.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
		}
	}

	@Test
	void statementsTakeMoreParametersThanOneTripletHolds() throws SQLException
	{
		try (Connection c = connect(); PreparedStatement p = c.prepareStatement("select count(*) from emp where id in (" + "?, ".repeat(167) + "?)")) {
			for (int i = 1; i <= 168; i++) p.setInt(i, i);
			try (ResultSet rs = p.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
		}
	}

	@Test
	void callableStatementsReturnOutputParametersAndResultSets() throws SQLException
	{
		try (Connection c = connect()) {
			try (CallableStatement call = c.prepareCall("{call addUp(?, ?)}")) {
				call.setInt(1, 2);
				call.registerOutParameter(2, Types.INTEGER);
				call.execute();
				assertEquals(42, call.getInt(2));
				call.setInt(1, 5);
				call.execute();
				assertEquals(45, call.getInt(2));
			}
			try (CallableStatement call = c.prepareCall("{call richer(?)}")) {
				call.setBigDecimal(1, new BigDecimal("1500"));
				assertTrue(call.execute());
				try (ResultSet rs = call.getResultSet()) {
					assertTrue(rs.next());
					assertEquals("Bob", rs.getString(2));
					assertFalse(rs.next());
				}
			}
		}
	}

	@Test
	void transactionsCommitAndRollBack() throws SQLException
	{
		try (Connection c = connect(); Connection other = connect(); Statement s = c.createStatement()) {
			s.execute("create table tx_t (a int)");
			c.setAutoCommit(false);
			s.executeUpdate("insert into tx_t values (1)");
			c.commit();
			s.executeUpdate("insert into tx_t values (2)");
			c.rollback();
			c.setAutoCommit(true);
			s.executeUpdate("insert into tx_t values (3)");
			try (ResultSet rs = other.createStatement().executeQuery("select sum(a), count(*) from tx_t")) {
				assertTrue(rs.next());
				assertEquals(4, rs.getInt(1));
				assertEquals(2, rs.getInt(2));
			}
			assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
			// DB2 UDB over DRDA has neither savepoints nor other isolation levels here.
			assertThrows(SQLException.class, () -> c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE));
			c.setAutoCommit(false);
			assertThrows(SQLException.class, c::setSavepoint);
			c.rollback();
		}
	}

	@Test
	void metaDataAnswersFromTheCatalog() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table dept (no int primary key, boss int references emp(id), title varchar(20) unique)");
			DatabaseMetaData md = c.getMetaData();
			assertEquals("8.2", md.getDatabaseProductVersion());
			assertEquals("sa", md.getUserName());
			try (ResultSet rs = md.getCatalogs()) {
				assertTrue(rs.next());
				assertEquals("TEST", rs.getString(1));
			}
			try (ResultSet rs = md.getSchemas()) {
				boolean sa = false;
				while (rs.next()) sa |= rs.getString("TABLE_SCHEM").equals("SA");
				assertTrue(sa);
			}
			try (ResultSet rs = md.getTables(null, "SA", "%", new String[] {"TABLE"})) {
				assertTrue(rs.next());
				assertEquals("DEPT", rs.getString("TABLE_NAME"));
				assertTrue(rs.next());
				assertEquals("EMP", rs.getString("TABLE_NAME"));
			}
			try (ResultSet rs = md.getColumns(null, "SA", "EMP", "%")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME"));
				assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
				assertEquals(1, rs.getInt("ORDINAL_POSITION"));
				assertTrue(rs.next());
				assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
				assertEquals(40, rs.getInt("COLUMN_SIZE"));
			}
			try (ResultSet rs = md.getPrimaryKeys(null, "SA", "EMP")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME"));
			}
			try (ResultSet rs = md.getImportedKeys(null, "SA", "DEPT")) {
				assertTrue(rs.next());
				assertEquals("EMP", rs.getString("PKTABLE_NAME"));
				assertEquals("BOSS", rs.getString("FKCOLUMN_NAME"));
			}
			try (ResultSet rs = md.getIndexInfo(null, "SA", "DEPT", true, false)) {
				assertTrue(rs.next());
				assertFalse(rs.getBoolean("NON_UNIQUE"));
			}
			try (ResultSet rs = md.getBestRowIdentifier(null, "SA", "DEPT", DatabaseMetaData.bestRowSession, false)) {
				assertTrue(rs.next());
				assertEquals("NO", rs.getString("COLUMN_NAME"));
				assertFalse(rs.next());
			}
			try (ResultSet rs = md.getProcedures(null, "SA", "ADDUP")) {
				assertTrue(rs.next());
				assertEquals("SA", rs.getString("PROCEDURE_SCHEM"));
				assertEquals("ADDUP", rs.getString("PROCEDURE_NAME"));
			}
			try (ResultSet rs = md.getProcedureColumns(null, "SA", "ADDUP", "%")) {
				assertTrue(rs.next());
				assertTrue(rs.next());
				assertEquals(DatabaseMetaData.procedureColumnInOut, rs.getInt("COLUMN_TYPE"));
			}
			// Another catalog holds nothing.
			try (ResultSet rs = md.getTables("OTHER", null, "%", null)) {
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void lobsAreReadThroughLocatorsAndWrittenFromStreams() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table lob_t (id int, b blob, c clob)");
			byte[] bytes = new byte[100000];
			for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
			String text = "z".repeat(30000);
			try (PreparedStatement p = c.prepareStatement("insert into lob_t values (?, ?, ?)")) {
				p.setInt(1, 1);
				p.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
				p.setCharacterStream(3, new StringReader(text), text.length());
				assertEquals(1, p.executeUpdate());
			}
			try (ResultSet rs = s.executeQuery("select b, c from lob_t")) {
				assertTrue(rs.next());
				Blob b = rs.getBlob(1);
				assertEquals(bytes.length, b.length());
				assertArrayEquals(Arrays.copyOfRange(bytes, 99, 109), b.getBytes(100, 10));
				assertEquals(100, b.position(Arrays.copyOfRange(bytes, 99, 109), 1));
				assertArrayEquals(bytes, b.getBinaryStream().readAllBytes());
				assertEquals(text, rs.getClob(2).getSubString(1, text.length()));
			}
			try (ResultSet rs = s.executeQuery("select *\nfrom lob_t")) {
				assertTrue(rs.next());
				assertEquals(text, rs.getString(3));
			}
		}
	}

	@Test
	void blobPositionFindsAMatchAfterAPartialOne() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table lob_find (b blob)");
			try (PreparedStatement p = c.prepareStatement("insert into lob_find values (?)")) {
				p.setBinaryStream(1, new ByteArrayInputStream(new byte[] {1, 1, 2, 3}), 4);
				p.executeUpdate();
			}
			try (ResultSet rs = s.executeQuery("select b from lob_find")) {
				assertTrue(rs.next());
				assertEquals(2, rs.getBlob(1).position(new byte[] {1, 2}, 1));
			}
		}
	}

	@Test
	void clobSetStringInsideKeepsTheRest() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table lob_set (c clob)");
			s.execute("insert into lob_set values ('abcdefghij')");
			try (ResultSet rs = s.executeQuery("select c from lob_set")) {
				assertTrue(rs.next());
				Clob clob = rs.getClob(1);
				clob.setString(2, "XYZ");
				assertEquals("aXYZefghij", clob.getSubString(1, (int) clob.length()));
			}
		}
	}

	@Test
	void escapesReachTheServerTranslated() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement();
			 ResultSet rs = s.executeQuery("select {fn ucase(e1.name)}, {fn length(e1.name)} from emp e1 {oj left outer join emp e2 on e1.id = e2.id + 1} where e1.hired < {fn curdate()} and e1.hired < {ts '2002-01-01 00:00:00'} and e1.name like 'A\\_%' {escape '\\'} or e1.id = 1")) {
			assertTrue(rs.next());
			assertEquals("ANN", rs.getString(1));
			assertEquals(3, rs.getInt(2));
			assertFalse(rs.next());
		}
	}

	@Test
	void statementsNeedTheDriversPackagesBound() throws Exception
	{
		Server fresh = Server.start(0);
		try {
			String freshUrl = "jdbc:db2://127.0.0.1:" + fresh.getPort() + ";databaseName=TEST";
			try (Connection c = LicenceCheck.behind(DriverManager.getConnection(freshUrl, "sa", "sa"))) {
				SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select 1 from sysibm.sysdummy1"));
				assertTrue(e.getMessage().contains("section"), e.getMessage());
			}
			LicenceCheck.behind(DriverManager.getConnection(freshUrl + ";createDefaultPackage=true", "sa", "sa")).close();
			try (Connection c = LicenceCheck.behind(DriverManager.getConnection(freshUrl, "sa", "sa"));
				 ResultSet rs = c.createStatement().executeQuery("select 1 from sysibm.sysdummy1")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			fresh.close();
		}
	}

	@Test
	void misuseAndFailuresReportSqlExceptions() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table err_t (a int primary key)");
			s.addBatch("insert into err_t values (1)");
			s.addBatch("insert into err_t values (1)");
			BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
			assertArrayEquals(new int[] {1}, e.getUpdateCounts());
			assertEquals("23505", e.getSQLState());
			assertEquals(-803, e.getErrorCode());

			assertEquals(-104, assertThrows(SQLException.class, () -> s.executeUpdate("insert into err_t vales (2)")).getErrorCode());
			assertEquals("22012", assertThrows(SQLException.class, () -> s.executeQuery("select a / 0 from err_t").next()).getSQLState());
			try (PreparedStatement p = c.prepareStatement("select a from err_t where a = ?")) {
				assertEquals("07009", assertThrows(SQLException.class, p::executeQuery).getSQLState());
			}
			try (ResultSet rs = s.executeQuery("select a from err_t")) {
				assertThrows(SQLException.class, rs::previous);
			}
			// Neither cancel nor a query timeout is offered over DRDA here.
			assertThrows(SQLException.class, s::cancel);
			s.close();
			assertThrows(SQLException.class, () -> s.executeQuery("select a from err_t"));
		}
	}
}
