package macromedia.jdbc.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import macromedia.jdbc.base.BasePreparedStatement;
import macromedia.jdbc.base.LicenceCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.oracle.Server;

/**
 * The Oracle driver's jobs, from DriverManager against the stand-in Oracle
 * host.
 */
public class OracleDriverTest
{
	private static Server server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = Server.start(0);
		url = "jdbc:oracle://127.0.0.1:" + server.getPort() + ";SID=ORCL";
		Class.forName("macromedia.jdbc.oracle.OracleDriver");
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table emp (id number(10) primary key, name varchar2(40), salary number(10,2), hired date)");
			s.execute("insert into emp values (1, 'Ann', 1000.50, to_date('2001-02-03 10:20:30', 'YYYY-MM-DD HH24:MI:SS'))");
			s.execute("insert into emp values (2, 'Bob', 2000, to_date('2002-03-04', 'YYYY-MM-DD'))");
			s.execute("create alias addUp for \"" + OracleDriverTest.class.getName() + ".addUp\"");
			s.execute("create alias richer for \"" + OracleDriverTest.class.getName() + ".richer\"");
		}
	}

	@AfterAll
	static void stopServer()
	{
		server.close();
	}

	/**
	 * A stored procedure: sets its second parameter to its first plus 40.
	 */
	public static Integer[] addUp(Integer a, Integer sum)
	{
		return new Integer[] {null, a, a + 40};
	}

	/**
	 * A function returning a REF CURSOR: the employees earning more than the
	 * amount.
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
		assertTrue(driver instanceof OracleDriver);
		assertTrue(driver.acceptsURL("jdbc:macromedia_direct:oracle://h:1521"));
		assertFalse(driver.acceptsURL("jdbc:db2://h:50000"));
		assertTrue(Arrays.stream(driver.getPropertyInfo(url, new Properties())).anyMatch(p -> p.name.equals("SID")));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			OracleDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Oracle"), printed.toString());
		assertTrue(printed.toString().contains(driver.getMajorVersion() + "." + driver.getMinorVersion()), printed.toString());
	}

	@Test
	void connectsAndRefusesAWrongPasswordOrSid() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertFalse(c.isClosed());
			assertEquals("9.2.0.1.0", c.getMetaData().getDatabaseProductVersion());
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sa", "wrong"));
		assertEquals("28000", e.getSQLState());
		assertEquals(1017, e.getErrorCode());
		e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:oracle://127.0.0.1:" + server.getPort() + ";SID=NONE", "sa", "sa"));
		assertEquals("08001", e.getSQLState());
		assertEquals(12505, e.getErrorCode());
	}

	@Test
	void logonGivesTheSessionTheClientsTimeZoneAndDatesStayAsWritten() throws SQLException
	{
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
		Connection c;
		try {
			c = connect();
		} finally {
			TimeZone.setDefault(zone);
		}
		try (c; PreparedStatement p = c.prepareStatement(
			"select extract(timezone_hour from current_timestamp), extract(timezone_minute from current_timestamp), hired from emp where hired = ?")) {
			p.setTimestamp(1, Timestamp.valueOf("2001-02-03 10:20:30"));
			try (ResultSet rs = p.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(5, rs.getInt(1));
				assertEquals(45, rs.getInt(2));
				assertEquals(Timestamp.valueOf("2001-02-03 10:20:30"), rs.getTimestamp(3));
			}
		}
	}

	@Test
	void logonGivesTheSessionTheClientsSummerTime() throws SQLException
	{
		TimeZone zone = TimeZone.getDefault();
		// One hour ahead of UTC, and two in summer time, which lasts all year.
		TimeZone.setDefault(new SimpleTimeZone(3600000, "summer", Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0, 86400000));
		Connection c;
		try {
			c = connect();
		} finally {
			TimeZone.setDefault(zone);
		}
		try (c; ResultSet rs = c.createStatement().executeQuery("select extract(timezone_hour from current_timestamp) from dual")) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	void fractionalNumberReadsAsIntLikeAsLong() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement();
			 ResultSet rs = s.executeQuery("select salary, salary from emp where id = 1")) {
			assertTrue(rs.next());
			assertEquals(1000, rs.getLong(1));
			assertEquals(1000, rs.getInt(2));
		}
	}

	@Test
	void licenceCheckRefusesStatements() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertEquals("Oracle", c.getMetaData().getDatabaseProductName());
			SQLException e = assertThrows(SQLException.class, c::createStatement);
			assertTrue(e.getMessage().contains("Driver support has expired"), e.getMessage());
			assertThrows(SQLException.class, () -> c.prepareStatement("select 1 from dual"));
			assertThrows(SQLException.class, () -> c.prepareCall("{call addUp(?, ?)}"));
		}
	}

	@Test
	void statementsRunQueriesUpdatesBatchesAndFetchInRoundTrips() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table stmt_t (a number(10), pad varchar2(100))");
			assertEquals(1, s.executeUpdate("insert into stmt_t values (1, 'x')"));
			s.addBatch("insert into stmt_t values (2, 'x')");
			s.addBatch("update stmt_t set a = a + 10 where a > 1");
			assertArrayEquals(new int[] {1, 1}, s.executeBatch());
			try (PreparedStatement p = c.prepareStatement("insert into stmt_t values (?, ?)")) {
				for (int i = 100; i < 600; i++) {
					p.setInt(1, i);
					p.setString(2, "y".repeat(90));
					p.addBatch();
				}
				assertEquals(500, p.executeBatch().length);
			}
			// 500 rows of about 100 bytes take several fetches.
			try (ResultSet rs = s.executeQuery("select a, pad from stmt_t order by a")) {
				long sum = 0;
				while (rs.next()) sum += rs.getInt(1);
				assertEquals(1 + 12 + 174750, sum);
			}
			s.setMaxRows(2);
			try (ResultSet rs = s.executeQuery("select a from stmt_t order by a")) {
				int rows = 0;
				while (rs.next()) rows++;
				assertEquals(2, rows);
			}
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from no_such_table"));
			assertEquals("42S02", e.getSQLState());
			assertEquals(942, e.getErrorCode());
		}
	}

	@Test
	void cancelStopsARunningQuery() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			Thread canceller = new Thread(() -> {
				try {
					Thread.sleep(300);
					s.cancel();
				} catch (Exception e) {
					// the assertion below reports it
				}
			});
			canceller.start();
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery(
				"select count(*) from system_range(1, 100000) a, system_range(1, 100000) b where a.x + b.x = 7"));
			canceller.join();
			assertEquals("HY008", e.getSQLState());
			assertEquals(1013, e.getErrorCode());
			try (ResultSet rs = s.executeQuery("select count(*) from emp")) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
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
			assertEquals("Bob", rs.getString("NAME"));
			assertTrue(rs.first());
			assertEquals(1000, rs.getInt(3));
			assertEquals(new BigDecimal("1000.5"), rs.getBigDecimal("SALARY"));
			assertEquals(Timestamp.valueOf("2001-02-03 10:20:30"), rs.getTimestamp(4));
			assertEquals("2001-02-03", rs.getDate(4).toString());
			assertTrue(rs.absolute(2));
			assertTrue(rs.previous());
			assertEquals(1, rs.getLong(1));

			ResultSetMetaData md = rs.getMetaData();
			assertEquals(4, md.getColumnCount());
			assertEquals("NAME", md.getColumnName(2));
			assertEquals(Types.DECIMAL, md.getColumnType(1));
			assertEquals(Types.VARCHAR, md.getColumnType(2));
			assertEquals(10, md.getPrecision(3));
			assertEquals(2, md.getScale(3));
			assertEquals(Types.TIMESTAMP, md.getColumnType(4));
		}
	}

	@Test
	void updatableResultSetChangesRows() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table upd_t (id number(10) primary key, v varchar2(10))");
			s.execute("insert into upd_t values (1, 'one')");
			s.execute("insert into upd_t values (2, 'two')");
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
			s.execute("create table prep_t (i number(10), b number(19), d number(10,3), f float, s varchar2(20), c char(3), t timestamp, dt date, x raw(10))");
			try (PreparedStatement p = c.prepareStatement("insert into prep_t values (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				p.setInt(1, 1);
				p.setLong(2, 1L << 40);
				p.setBigDecimal(3, new BigDecimal("-12.345"));
				p.setDouble(4, 2.5);
				p.setString(5, "\u00e9t\u00e9");
				p.setString(6, "ab");
				p.setTimestamp(7, Timestamp.valueOf("2003-04-05 06:07:08.123456"));
				p.setDate(8, Date.valueOf("2003-04-05"));
				p.setBytes(9, new byte[] {1, 2, 3});
				assertEquals(1, p.executeUpdate());
				p.setInt(1, 2);
				p.setNull(2, Types.BIGINT);
				assertEquals(1, p.executeUpdate());
			}
			String select = "select b, d, f, s, c, t, dt, x from prep_t where i = ?";
			PreparedStatement first = c.prepareStatement(select);
			first.setInt(1, 1);
			try (ResultSet rs = first.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(1L << 40, rs.getLong(1));
				assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(2));
				assertEquals(2.5, rs.getDouble(3));
				assertEquals("\u00e9t\u00e9", rs.getString(4));
				assertEquals("ab ", rs.getString(5));
				assertEquals(Timestamp.valueOf("2003-04-05 06:07:08.123456"), rs.getTimestamp(6));
				assertEquals(Date.valueOf("2003-04-05"), rs.getDate(7));
				assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(8));
			}
			BasePreparedStatement pooled = first.unwrap(BasePreparedStatement.class);
			first.close();
			try (PreparedStatement again = c.prepareStatement(select)) {
				assertSame(pooled, again.unwrap(BasePreparedStatement.class));
				again.setInt(1, 2);
				try (ResultSet rs = again.executeQuery()) {
					assertTrue(rs.next());
					assertEquals(0, rs.getLong(1));
					assertTrue(rs.wasNull());
					assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(2));
				}
			}
		}
	}

	@Test
	void callableStatementsReturnOutputParametersAndRefCursors() throws SQLException
	{
		try (Connection c = connect()) {
			try (CallableStatement call = c.prepareCall("{call addUp(?, ?)}")) {
				call.setInt(1, 2);
				call.setInt(2, 0);
				call.registerOutParameter(1, Types.INTEGER);
				call.registerOutParameter(2, Types.INTEGER);
				call.execute();
				assertEquals(42, call.getInt(2));
				call.setInt(1, 5);
				call.execute();
				assertEquals(45, call.getInt(2));
			}
			try (CallableStatement call = c.prepareCall("{? = call richer(?)}")) {
				call.registerOutParameter(1, Types.OTHER);
				call.setBigDecimal(2, new BigDecimal("1500"));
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
	void transactionsCommitRollBackAndKeepSavepoints() throws SQLException
	{
		try (Connection c = connect(); Connection other = connect(); Statement s = c.createStatement()) {
			s.execute("create table tx_t (a number(10))");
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
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
			assertThrows(SQLException.class, () -> c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED));
		}
	}

	@Test
	void savepointNamedAgainLeavesTheLaterOnesApart() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table sp_t (a number(10))");
			c.setAutoCommit(false);
			c.setSavepoint("again");
			Savepoint before = c.setSavepoint();
			s.executeUpdate("insert into sp_t values (1)");
			c.setSavepoint("again");
			c.setSavepoint();
			c.rollback(before);
			c.commit();
			try (ResultSet rs = s.executeQuery("select count(*) from sp_t")) {
				assertTrue(rs.next());
				assertEquals(0, rs.getInt(1));
			}
		}
	}

	@Test
	void metaDataAnswersFromTheDictionary() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table dept (no number(10) primary key, boss number(10) references emp(id), title varchar2(20) unique)");
			DatabaseMetaData md = c.getMetaData();
			assertEquals(9, md.getDatabaseMajorVersion());
			try (ResultSet rs = md.getSchemas()) {
				List<String> schemas = new ArrayList<>();
				while (rs.next()) schemas.add(rs.getString("TABLE_SCHEM"));
				assertTrue(schemas.contains("SA"), schemas.toString());
			}
			try (ResultSet rs = md.getTables(null, "SA", "%", new String[] {"TABLE"})) {
				List<String> names = new ArrayList<>();
				while (rs.next()) {
					assertEquals("TABLE", rs.getString("TABLE_TYPE"));
					names.add(rs.getString("TABLE_NAME"));
				}
				assertTrue(names.containsAll(Arrays.asList("DEPT", "EMP")), names.toString());
			}
			// System tables are the tables that SYS and SYSTEM own.
			s.execute("create table sys.dict_t (a int)");
			try (ResultSet rs = md.getTables(null, null, "%", new String[] {"SYSTEM TABLE"})) {
				assertTrue(rs.next());
				assertEquals("DICT_T", rs.getString("TABLE_NAME"));
				assertEquals("SYSTEM TABLE", rs.getString("TABLE_TYPE"));
				assertFalse(rs.next());
			}
			try (ResultSet rs = md.getColumns(null, "SA", "EMP", "%")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME"));
				assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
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
				assertEquals(DatabaseMetaData.tableIndexStatistic, rs.getShort("TYPE"));
				List<String> columns = new ArrayList<>();
				while (rs.next()) columns.add(rs.getString("COLUMN_NAME"));
				columns.sort(null);
				assertEquals(Arrays.asList("NO", "TITLE"), columns);
			}
			try (ResultSet rs = md.getProcedures(null, "SA", "ADDUP")) {
				assertTrue(rs.next());
			}
			try (ResultSet rs = md.getProcedureColumns(null, "SA", "ADDUP", "%")) {
				assertTrue(rs.next());
				assertEquals(DatabaseMetaData.procedureColumnInOut, rs.getInt("COLUMN_TYPE"));
			}
		}
	}

	@Test
	void metaDataPatternsTakeTheAdvertisedEscapeAndKeysComeInForeignKeyOrder() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table a_b (id number(10))");
			s.execute("create table axb (id number(10))");
			s.execute("create table z_fk (e number(10) references emp(id))");
			s.execute("create table a_fk (e number(10) references emp(id))");
			DatabaseMetaData md = c.getMetaData();
			String escape = md.getSearchStringEscape();
			try (ResultSet rs = md.getColumns(null, "SA", "A" + escape + "_B", "%")) {
				assertTrue(rs.next());
				assertEquals("A_B", rs.getString("TABLE_NAME"));
				assertFalse(rs.next());
			}
			try (ResultSet rs = md.getExportedKeys(null, "SA", "EMP")) {
				assertTrue(rs.next());
				assertEquals("A_FK", rs.getString("FKTABLE_NAME"));
				String last = null;
				while (rs.next()) last = rs.getString("FKTABLE_NAME");
				assertEquals("Z_FK", last);
			}
		}
	}

	@Test
	void lobsAreReadSearchedWrittenAndTruncated() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table lob_t (id number(10), b blob, c clob)");
			byte[] bytes = new byte[40000];
			for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
			String text = "z".repeat(25000) + "needle";
			try (PreparedStatement p = c.prepareStatement("insert into lob_t values (?, ?, ?)")) {
				p.setInt(1, 1);
				p.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
				p.setString(3, text);
				assertEquals(1, p.executeUpdate());
			}
			try (ResultSet rs = s.executeQuery("select b, c from lob_t")) {
				assertTrue(rs.next());
				Blob b = rs.getBlob(1);
				assertEquals(bytes.length, b.length());
				assertArrayEquals(Arrays.copyOfRange(bytes, 99, 109), b.getBytes(100, 10));
				assertEquals(100, b.position(Arrays.copyOfRange(bytes, 99, 109), 1));
				Clob clob = rs.getClob(2);
				assertEquals(text.length(), clob.length());
				assertEquals(25001, clob.position("needle", 1));
				assertEquals(3, clob.setString(1, "abc"));
				clob.truncate(10);
				assertEquals("abczzzzzzz", clob.getSubString(1, 10));
				assertEquals(10, clob.length());
			}
		}
	}

	@Test
	void commentClosedByTwoAsterisksEnds() throws SQLException
	{
		try (Connection c = connect(); PreparedStatement p = c.prepareStatement("select /** note **/ ? from dual")) {
			p.setString(1, "v");
			try (ResultSet rs = p.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("v", rs.getString(1));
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
			s.execute("create table err_t (a number(10) primary key, b varchar2(5) not null)");
			s.addBatch("insert into err_t values (1, 'x')");
			s.addBatch("insert into err_t values (1, 'x')");
			BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
			assertArrayEquals(new int[] {1}, e.getUpdateCounts());
			assertEquals("23000", e.getSQLState());
			assertEquals(1, e.getErrorCode());

			assertEquals("23000", assertThrows(SQLException.class, () -> s.executeUpdate("insert into err_t (a) values (2)")).getSQLState());
			assertEquals("22012", assertThrows(SQLException.class, () -> s.executeQuery("select a / 0 from err_t").next()).getSQLState());
			assertEquals("42S22", assertThrows(SQLException.class, () -> s.executeQuery("select nope from err_t")).getSQLState());
			try (PreparedStatement p = c.prepareStatement("select a from err_t where a = ?")) {
				assertEquals("07009", assertThrows(SQLException.class, p::executeQuery).getSQLState());
			}
			try (ResultSet rs = s.executeQuery("select a from err_t")) {
				assertThrows(SQLException.class, rs::previous);
			}
			s.close();
			assertThrows(SQLException.class, () -> s.executeQuery("select a from err_t"));
		}
	}
}
