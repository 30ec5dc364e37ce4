package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.LicenceCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.sybase.Server;

/**
 * The Sybase driver's jobs, from DriverManager against the stand-in Sybase
 * host.
 */
public class SybaseDriverTest
{
	private static Server server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = Server.start(0);
		url = "jdbc:sybase://127.0.0.1:" + server.getPort() + ";databaseName=test";
		Class.forName("macromedia.jdbc.sybase.SybaseDriver");
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table emp (id int primary key, name varchar(40), salary decimal(10,2), hired datetime, notes text, photo image)");
			s.execute("insert into emp values (1, 'Ann', 1000.50, '2001-02-03 10:20:30', 'first', null)");
			s.execute("insert into emp values (2, 'Bob', 2000.00, '2002-03-04 00:00:00', null, null)");
			s.execute("create alias addUp for \"" + SybaseDriverTest.class.getName() + ".addUp\"");
		}
	}

	@AfterAll
	static void stopServer()
	{
		server.close();
	}

	/**
	 * The stored procedure of the call test: returns status 7, and sets its
	 * output parameter to its input plus 40.
	 */
	public static Integer[] addUp(Integer a, Integer sum)
	{
		return new Integer[] {7, a, a + 40};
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
		assertTrue(driver instanceof SybaseDriver);
		assertTrue(driver.acceptsURL("jdbc:macromedia_direct:sybase://h:5000"));
		assertFalse(driver.acceptsURL("jdbc:sqlserver://h:1433"));
		assertTrue(Arrays.stream(driver.getPropertyInfo(url, new Properties())).anyMatch(p -> p.name.equals("selectMethod")));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SybaseDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Sybase"), printed.toString());
		assertTrue(printed.toString().contains(driver.getMajorVersion() + "." + driver.getMinorVersion()), printed.toString());
	}

	@Test
	void connectsAndRefusesAWrongPassword() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertEquals("test", c.getCatalog());
			assertFalse(c.isClosed());
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sa", "wrong"));
		assertEquals("08001", e.getSQLState());
		assertEquals(4002, e.getErrorCode());
		e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:sybase://127.0.0.1", "sa", "sa"));
		assertEquals("08001", e.getSQLState());
	}

	@Test
	void licenceCheckRefusesStatements() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertEquals("Adaptive Server Enterprise", c.getMetaData().getDatabaseProductName());
			SQLException e = assertThrows(SQLException.class, c::createStatement);
			assertTrue(e.getMessage().contains("Driver support has expired"), e.getMessage());
			assertThrows(SQLException.class, () -> c.prepareStatement("select 1"));
			assertThrows(SQLException.class, () -> c.prepareCall("{call addUp(?, ?)}"));
		}
	}

	@Test
	void statementsRunQueriesUpdatesBatchesAndSeveralResults() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table stmt_t (a int)");
			assertEquals(1, s.executeUpdate("insert into stmt_t values (1)"));
			s.addBatch("insert into stmt_t values (2)");
			s.addBatch("insert into stmt_t values (3)");
			s.addBatch("update stmt_t set a = a + 10 where a > 1");
			assertArrayEquals(new int[] {1, 1, 2}, s.executeBatch());

			assertTrue(s.execute("select count(*) from stmt_t; select max(a) from stmt_t"));
			try (ResultSet rs = s.getResultSet()) {
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
			}
			assertTrue(s.getMoreResults());
			try (ResultSet rs = s.getResultSet()) {
				assertTrue(rs.next());
				assertEquals(13, rs.getInt(1));
			}
			assertFalse(s.getMoreResults());
			assertEquals(-1, s.getUpdateCount());

			s.setMaxRows(2);
			try (ResultSet rs = s.executeQuery("select a from stmt_t order by a")) {
				int rows = 0;
				while (rs.next()) rows++;
				assertEquals(2, rows);
			}

			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from no_such_table"));
			assertEquals("42S02", e.getSQLState());
			assertEquals(208, e.getErrorCode());
		}
	}

	@Test
	void cursorSelectsFetchInBlocksAndFallBackWithTheirParameters() throws SQLException
	{
		try (Connection c = connect("selectMethod", "cursor"); Statement s = c.createStatement()) {
			s.execute("create table cur_t (a int)");
			for (int i = 1; i <= 5; i++)
				s.executeUpdate("insert into cur_t values (" + i + ")");
			s.setFetchSize(2);
			try (ResultSet rs = s.executeQuery("select a from cur_t order by a")) {
				int sum = 0;
				while (rs.next()) sum += rs.getInt(1);
				assertEquals(15, sum);
			}
			// Two queries cannot share one cursor: the server refuses it (3804), and the
			// driver runs them directly, with the parameter.
			try (PreparedStatement p = c.prepareStatement("select a from cur_t where a = ?; select count(*) from cur_t")) {
				p.setInt(1, 4);
				assertTrue(p.execute());
				try (ResultSet rs = p.getResultSet()) {
					assertTrue(rs.next());
					assertEquals(4, rs.getInt(1));
					assertFalse(rs.next());
				}
				assertTrue(p.getMoreResults());
			}
			// The catalog list is a select, so it goes through a cursor too.
			try (ResultSet rs = c.getMetaData().getCatalogs()) {
				List<String> catalogs = new ArrayList<>();
				while (rs.next()) catalogs.add(rs.getString("TABLE_CAT"));
				assertTrue(catalogs.containsAll(Arrays.asList("master", "test")), catalogs.toString());
			}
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
			assertEquals("Bob", rs.getString("name"));
			assertTrue(rs.first());
			assertEquals("1000.50", rs.getString(3));
			assertEquals(1000, rs.getInt(3));
			assertEquals(new BigDecimal("1000.50"), rs.getBigDecimal("salary"));
			assertEquals(Timestamp.valueOf("2001-02-03 10:20:30"), rs.getTimestamp(4));
			assertEquals("2001-02-03", rs.getDate(4).toString());
			assertTrue(rs.absolute(2));
			assertTrue(rs.previous());
			assertEquals(1, rs.getLong(1));

			ResultSetMetaData md = rs.getMetaData();
			assertEquals(4, md.getColumnCount());
			assertEquals("name", md.getColumnName(2).toLowerCase());
			assertEquals(Types.INTEGER, md.getColumnType(1));
			assertEquals(Types.DECIMAL, md.getColumnType(3));
			assertEquals(Types.TIMESTAMP, md.getColumnType(4));
		}
	}

	@Test
	void relativeMoveBeforeTheFirstRowLeavesTheCursorBeforeFirst() throws SQLException
	{
		try (Connection c = connect();
			 Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			 ResultSet rs = s.executeQuery("select id from emp order by id")) {
			assertTrue(rs.absolute(1));
			assertFalse(rs.relative(-2));
			assertTrue(rs.isBeforeFirst());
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
		try (Connection c = connect("maxPooledStatements", "5")) {
			try (Statement s = c.createStatement()) {
				s.execute("create table prep_t (i int, b numeric(19,0), d decimal(10,3), f float, s varchar(20), t datetime, x varbinary(10), bit_c bit)");
			}
			String insert = "insert into prep_t values (?, ?, ?, ?, ?, ?, ?, ?)";
			try (PreparedStatement p = c.prepareStatement(insert)) {
				assertEquals(8, p.getParameterMetaData().getParameterCount());
				assertEquals(Types.DECIMAL, p.getParameterMetaData().getParameterType(3));
				p.setInt(1, 1);
				p.setLong(2, 1L << 40);
				p.setBigDecimal(3, new BigDecimal("-12.345"));
				p.setDouble(4, 2.5);
				p.setString(5, "\u00e9t\u00e9");
				p.setTimestamp(6, Timestamp.valueOf("2003-04-05 06:07:08"));
				p.setBytes(7, new byte[] {1, 2, 3});
				p.setBoolean(8, true);
				assertEquals(1, p.executeUpdate());
				p.setInt(1, 2);
				p.setNull(2, Types.BIGINT);
				p.setNull(7, Types.VARBINARY);
				p.addBatch();
				p.setInt(1, 3);
				p.addBatch();
				assertArrayEquals(new int[] {1, 1}, p.executeBatch());
			}
			PreparedStatement first = c.prepareStatement("select b, d, f, s, t, x, bit_c from prep_t where i = ?");
			assertEquals(Types.VARBINARY, first.getMetaData().getColumnType(6));
			first.setInt(1, 1);
			try (ResultSet rs = first.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(1L << 40, rs.getLong(1));
				assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(2));
				assertEquals(2.5, rs.getDouble(3));
				assertEquals("\u00e9t\u00e9", rs.getString(4));
				assertEquals(Timestamp.valueOf("2003-04-05 06:07:08"), rs.getTimestamp(5));
				assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(6));
				assertTrue(rs.getBoolean(7));
			}
			BasePreparedStatement pooled = first.unwrap(BasePreparedStatement.class);
			first.close();
			try (PreparedStatement again = c.prepareStatement("select b, d, f, s, t, x, bit_c from prep_t where i = ?")) {
				assertSame(pooled, again.unwrap(BasePreparedStatement.class));
				again.setInt(1, 2);
				try (ResultSet rs = again.executeQuery()) {
					assertTrue(rs.next());
					assertEquals(0, rs.getLong(1));
					assertTrue(rs.wasNull());
					assertNull(rs.getBytes(6));
				}
			}
		}
	}

	@Test
	void callableStatementReturnsStatusAndOutputParameter() throws SQLException
	{
		try (Connection c = connect(); CallableStatement call = c.prepareCall("{? = call addUp(?, ?)}")) {
			call.registerOutParameter(1, Types.INTEGER);
			call.setInt(2, 2);
			call.registerOutParameter(3, Types.INTEGER);
			call.execute();
			assertEquals(7, call.getInt(1));
			assertEquals(42, call.getInt(3));
			call.setInt(2, 5);
			call.execute();
			assertEquals(45, call.getInt(3));
			// An error inside the procedure stays an error.
			call.setNull(2, Types.INTEGER);
			assertThrows(SQLException.class, call::execute);
		}
	}

	@Test
	void statementRunsAQueryAfterAProcedure() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create alias nowMillis for \"java.lang.System.currentTimeMillis\"");
			s.execute("exec nowMillis");
			try (ResultSet rs = s.executeQuery("select count(*) from emp")) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
		}
	}

	@Test
	void transactionsCommitRollBackAndKeepSavepoints() throws SQLException
	{
		try (Connection c = connect(); Connection other = connect(); Statement s = c.createStatement()) {
			s.execute("create table tx_t (a int)");
			c.setAutoCommit(false);
			s.executeUpdate("insert into tx_t values (1)");
			Savepoint one = c.setSavepoint("one");
			s.executeUpdate("insert into tx_t values (2)");
			c.rollback(one);
			c.commit();
			s.executeUpdate("insert into tx_t values (3)");
			c.rollback();
			c.setAutoCommit(true);
			try (ResultSet rs = other.createStatement().executeQuery("select sum(a), count(*) from tx_t")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				assertEquals(1, rs.getInt(2));
			}
			c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			c.setCatalog("master");
			assertEquals("master", c.getCatalog());
		}
	}

	@Test
	void setCatalogSwitchesToAnotherDatabase() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			c.setCatalog("other");
			s.execute("create table other_t (a int)");
			assertThrows(SQLException.class, () -> s.executeQuery("select id from emp"));
			try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
				assertTrue(rs.next());
				assertEquals("other", rs.getString("TABLE_CAT"));
				assertEquals("dbo", rs.getString("TABLE_SCHEM"));
				assertEquals("OTHER_T", rs.getString("TABLE_NAME").toUpperCase());
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void metaDataAnswersFromTheCatalog() throws SQLException
	{
		try (Connection c = connect()) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals("12.5", md.getDatabaseProductVersion());
			assertEquals(12, md.getDatabaseMajorVersion());
			try (ResultSet rs = md.getTables(null, null, "EMP", new String[] {"TABLE"})) {
				assertTrue(rs.next());
				assertEquals("EMP", rs.getString("TABLE_NAME").toUpperCase());
				assertFalse(rs.next());
			}
			try (ResultSet rs = md.getColumns(null, null, "EMP", "%")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME").toUpperCase());
				assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
				assertEquals(1, rs.getInt("ORDINAL_POSITION"));
				assertTrue(rs.next());
				assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, "EMP")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME").toUpperCase());
			}
			try (ResultSet rs = md.getIndexInfo(null, null, "EMP", false, false)) {
				assertTrue(rs.next());
				assertEquals(DatabaseMetaData.tableIndexStatistic, rs.getShort("TYPE"));
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME").toUpperCase());
				assertFalse(rs.next());
			}
			try (ResultSet rs = md.getProcedures(null, null, "ADDUP")) {
				assertTrue(rs.next());
				assertEquals("ADDUP", rs.getString("PROCEDURE_NAME").toUpperCase());
			}
			// The rows of the server's sp_datatype_info, as the driver reads them.
			try (ResultSet rs = md.getTypeInfo()) {
				do {
					assertTrue(rs.next());
				} while (!rs.getString("TYPE_NAME").equals("NUMERIC"));
				assertEquals(Types.NUMERIC, rs.getInt("DATA_TYPE"));
				assertEquals(10, rs.getInt("NUM_PREC_RADIX"));
			}
		}
	}

	@Test
	void textAndImageColumnsReadAsLobsAndStreams() throws Exception
	{
		try (Connection c = connect()) {
			byte[] image = new byte[20000];
			for (int i = 0; i < image.length; i++) image[i] = (byte) i;
			String text = "x".repeat(5000) + "y".repeat(15000);
			try (PreparedStatement p = c.prepareStatement("update emp set notes = ?, photo = ? where id = 2")) {
				p.setString(1, text);
				p.setBytes(2, image);
				assertEquals(1, p.executeUpdate());
			}
			try (ResultSet rs = c.createStatement().executeQuery("select notes, photo from emp where id = 2")) {
				assertTrue(rs.next());
				assertEquals(text, rs.getString(1));
				assertArrayEquals(image, rs.getBinaryStream(2).readAllBytes());
			}
			try (ResultSet rs = c.createStatement().executeQuery("select notes from emp where id = 1")) {
				assertTrue(rs.next());
				java.io.Reader reader = rs.getCharacterStream(1);
				char[] chars = new char[10];
				assertEquals(5, reader.read(chars));
				assertEquals("first", new String(chars, 0, 5));
			}
		}
	}

	@Test
	void escapesReachTheServerTranslated() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement();
			 ResultSet rs = s.executeQuery("select {fn ucase(e1.name)}, {fn length(e1.name)} from emp e1 {oj left outer join emp e2 on e1.id = e2.id + 1} where e1.hired < {ts '2002-01-01 00:00:00'}")) {
			assertTrue(rs.next());
			assertEquals("ANN", rs.getString(1));
			assertEquals(3, rs.getInt(2));
			assertFalse(rs.next());
		}
	}

	@Test
	void misuseAndFailuresReportSqlExceptions() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table err_t (a int primary key)");
			s.addBatch("insert into err_t values (1)");
			s.addBatch("insert into err_t values (1)");
			s.addBatch("insert into err_t values (2)");
			BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
			assertEquals(1, e.getUpdateCounts()[0]);
			assertEquals("23000", e.getSQLState());

			try (ResultSet rs = s.executeQuery("select a from err_t")) {
				assertThrows(SQLException.class, rs::previous);
				assertThrows(SQLException.class, () -> rs.getInt(1));
			}
			try (PreparedStatement p = c.prepareStatement("select a from err_t where a = ?")) {
				assertThrows(SQLException.class, p::executeQuery);
			}
			SQLException zero = assertThrows(SQLException.class, () -> s.executeQuery("select 1 / 0"));
			assertEquals("22012", zero.getSQLState());
			s.close();
			assertThrows(SQLException.class, () -> s.executeQuery("select a from err_t"));
		}
	}

	@Test
	void parametersTheServerCannotTakeAreRefused() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table par_t (d decimal(38,0), t datetime, b bit)");
			try (PreparedStatement p = c.prepareStatement("insert into par_t values (?, ?, ?)")) {
				p.setBigDecimal(1, BigDecimal.ONE);
				p.setTimestamp(2, Timestamp.valueOf("2001-02-03 04:05:06"));
				p.setNull(3, Types.BIT);
				assertEquals("23000", assertThrows(SQLException.class, p::executeUpdate).getSQLState());
				p.setBoolean(3, false);
				p.setBigDecimal(1, new BigDecimal("1" + "0".repeat(39)));
				assertEquals("JZ00B", assertThrows(SQLException.class, p::executeUpdate).getSQLState());
				p.setBigDecimal(1, BigDecimal.TEN);
				p.setTimestamp(2, Timestamp.valueOf("1700-01-01 00:00:00"));
				assertThrows(SQLException.class, p::executeUpdate);
				p.setTimestamp(2, Timestamp.valueOf("1753-01-01 00:00:00"));
				assertEquals(1, p.executeUpdate());
			}
		}
	}

	@Test
	void queryTimeoutCancelsALongQuery() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.setQueryTimeout(1);
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery(
				"select count(*) from system_range(1, 100000) a, system_range(1, 100000) b where a.x + b.x = 7"));
			assertEquals("HYT00", e.getSQLState());
			s.setQueryTimeout(0);
			try (ResultSet rs = s.executeQuery("select count(*) from emp")) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
		}
	}
}
