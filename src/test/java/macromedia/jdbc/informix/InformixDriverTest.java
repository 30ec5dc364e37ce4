package macromedia.jdbc.informix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import macromedia.jdbc.base.LicenceCheck;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.informix.Server;

/**
 * The Informix driver's jobs, from DriverManager against the stand-in
 * Informix host; database "test" is logged without ANSI mode, "ansidb" is in
 * ANSI mode.
 */
public class InformixDriverTest
{
	private static Server server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = Server.start(0, null, "ansidb");
		url = "jdbc:informix://127.0.0.1:" + server.getPort() + ";informixServer=ol_standin;databaseName=test";
		Class.forName("macromedia.jdbc.informix.InformixDriver");
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table emp (id integer primary key, name varchar(40), salary decimal(10,2), hired datetime year to second)");
			s.execute("insert into emp values (1, 'Ann', 1000.50, datetime(2001-02-03 10:20:30) year to second)");
			s.execute("insert into emp values (2, 'Bob', 2000.00, datetime(2002-03-04 00:00:00) year to second)");
			s.execute("create alias richer for \"" + InformixDriverTest.class.getName() + ".richer\"");
			s.execute("create alias raise for \"" + InformixDriverTest.class.getName() + ".raise\"");
		}
	}

	@AfterAll
	static void stopServer()
	{
		server.close();
	}

	/**
	 * A procedure returning rows: the employees earning more than the amount.
	 */
	public static ResultSet richer(Connection h2, BigDecimal amount) throws SQLException
	{
		PreparedStatement p = h2.prepareStatement("select id, name from emp where salary > ? order by id");
		p.setBigDecimal(1, amount);
		return p.executeQuery();
	}

	/**
	 * A procedure returning nothing: raises the salary of one employee.
	 */
	public static void raise(Connection h2, Integer id) throws SQLException
	{
		try (PreparedStatement p = h2.prepareStatement("update emp set salary = salary + 1 where id = ?")) {
			p.setInt(1, id);
			p.executeUpdate();
		}
	}

	private static Connection connect() throws SQLException
	{
		return LicenceCheck.behind(DriverManager.getConnection(url, "sa", "sa"));
	}

	@Test
	void driverRegistersAndDescribesItself() throws SQLException
	{
		Driver driver = DriverManager.getDriver(url);
		assertTrue(driver instanceof InformixDriver);
		assertTrue(driver.acceptsURL("jdbc:macromedia_direct:informix://h:1526"));
		assertFalse(driver.acceptsURL("jdbc:oracle://h:1521"));
		assertTrue(Arrays.stream(driver.getPropertyInfo(url, new Properties())).anyMatch(p -> p.name.equals("informixServer")));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			InformixDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Informix"), printed.toString());
		assertTrue(printed.toString().contains(driver.getMajorVersion() + "." + driver.getMinorVersion()), printed.toString());
	}

	@Test
	void connectsAndRefusesAWrongPasswordOrServer() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertEquals("test", c.getCatalog());
			assertEquals("9.40.UC1", c.getMetaData().getDatabaseProductVersion());
			assertEquals(40, c.getMetaData().getDatabaseMinorVersion());
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "sa", "wrong"));
		assertEquals("28000", e.getSQLState());
		assertEquals(-951, e.getErrorCode());
	}

	@Test
	void connectsUnderATurkishDefaultLocale() throws SQLException
	{
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try (Connection c = connect()) {
			assertEquals("test", c.getCatalog());
			assertTrue(c.getMetaData().getURL().startsWith("jdbc:informix://"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void licenceCheckRefusesStatements() throws SQLException
	{
		try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
			assertEquals("Informix Dynamic Server", c.getMetaData().getDatabaseProductName());
			SQLException e = assertThrows(SQLException.class, c::createStatement);
			assertTrue(e.getMessage().contains("Driver support has expired"), e.getMessage());
			assertThrows(SQLException.class, () -> c.prepareStatement("select id from emp"));
			assertThrows(SQLException.class, () -> c.prepareCall("{call raise(?)}"));
		}
	}

	@Test
	void statementsRunQueriesUpdatesAndFetchInBatches() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table stmt_t (a integer, pad varchar(100))");
			assertEquals(1, s.executeUpdate("insert into stmt_t values (1, 'x')"));
			try (PreparedStatement p = c.prepareStatement("insert into stmt_t values (?, ?)")) {
				for (int i = 100; i < 350; i++) {
					p.setInt(1, i);
					p.setString(2, "y".repeat(90));
					p.executeUpdate();
				}
			}
			assertEquals(250, s.executeUpdate("update stmt_t set a = a + 1 where a >= 100"));
			s.setFetchSize(7);
			try (ResultSet rs = s.executeQuery("select a, pad from stmt_t order by a")) {
				long sum = 0;
				while (rs.next()) sum += rs.getInt(1);
				assertEquals(1 + 56125 + 250, sum);
			}
			s.setMaxRows(2);
			try (ResultSet rs = s.executeQuery("select a from stmt_t order by a")) {
				int rows = 0;
				while (rs.next()) rows++;
				assertEquals(2, rows);
			}
		}
	}

	@Test
	void resultSetsScrollAndUpdateThroughRowid() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table upd_t (id integer primary key, v varchar(10))");
			s.execute("insert into upd_t values (1, 'one')");
			s.execute("insert into upd_t values (2, 'two')");
			try (Statement u = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				 ResultSet rs = u.executeQuery("select id, v from upd_t order by id")) {
				assertTrue(rs.last());
				assertEquals(2, rs.getRow());
				assertTrue(rs.first());
				rs.updateString(2, "uno");
				rs.updateRow();
				assertTrue(rs.next());
				rs.deleteRow();
			}
			try (ResultSet rs = s.executeQuery("select id, v from upd_t order by id")) {
				assertTrue(rs.next());
				assertEquals("uno", rs.getString(2));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void scrollInsensitiveResultSetKeepsTextUpToTheMaxFieldSize() throws SQLException
	{
		String text = "x".repeat(10000);
		try (Connection c = connect(); Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			s.execute("create table long_t (t text)");
			try (PreparedStatement p = c.prepareStatement("insert into long_t values (?)")) {
				p.setString(1, text);
				p.executeUpdate();
			}
			s.setMaxFieldSize(20000);
			try (ResultSet rs = s.executeQuery("select t from long_t")) {
				assertTrue(rs.first());
				assertEquals(text.length(), rs.getString(1).length());
			}
		}
	}

	@Test
	void preparedStatementsBindEachTypeAndDescribeTheirParameters() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table prep_t (i integer, sm smallint, b int8, d decimal(10,3), f float, r smallfloat, s varchar(20), ch char(3), da date, ti datetime hour to second, t datetime year to fraction(5), bo boolean, tx text, by byte)");
			String insert = "insert into prep_t values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			try (PreparedStatement p = c.prepareStatement(insert)) {
				ParameterMetaData pmd = p.getParameterMetaData();
				assertEquals(14, pmd.getParameterCount());
				assertEquals(Types.DECIMAL, pmd.getParameterType(4));
				assertEquals(Types.SMALLINT, pmd.getParameterType(2));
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
				p.setTimestamp(11, Timestamp.valueOf("2003-04-05 06:07:08.12345"));
				p.setBoolean(12, true);
				p.setCharacterStream(13, new StringReader("x".repeat(40000)), 40000);
				p.setBinaryStream(14, new ByteArrayInputStream(new byte[] {1, 2, 3}), 3);
				assertEquals(1, p.executeUpdate());
				p.setInt(1, 2);
				p.setNull(3, Types.BIGINT);
				p.setNull(13, Types.LONGVARCHAR);
				p.setNull(14, Types.LONGVARBINARY);
				assertEquals(1, p.executeUpdate());
			}
			try (PreparedStatement p = c.prepareStatement("select sm, b, d, f, r, s, ch, da, ti, t, bo, tx, by from prep_t where i = ?")) {
				p.setInt(1, 1);
				try (ResultSet rs = p.executeQuery()) {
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
					assertEquals(Timestamp.valueOf("2003-04-05 06:07:08.12345"), rs.getTimestamp(10));
					assertTrue(rs.getBoolean(11));
					Reader text = rs.getCharacterStream(12);
					char[] chars = new char[40001];
					int n = 0;
					for (int k; (k = text.read(chars, n, chars.length - n)) > 0; ) n += k;
					assertEquals(40000, n);
					assertArrayEquals(new byte[] {1, 2, 3}, rs.getBinaryStream(13).readAllBytes());
					ResultSetMetaData md = rs.getMetaData();
					assertEquals(Types.DECIMAL, md.getColumnType(3));
					assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));
				}
				p.setInt(1, 2);
				try (ResultSet rs = p.executeQuery()) {
					assertTrue(rs.next());
					assertEquals(0, rs.getLong(2));
					assertTrue(rs.wasNull());
					assertNull(rs.getCharacterStream(12));
				}
			}
		}
	}

	@Test
	void smartLobsAreReadWrittenAndTruncated() throws Exception
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table lob_t (id integer, b blob, c clob)");
			byte[] bytes = new byte[50000];
			for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
			String text = "z".repeat(30000);
			try (PreparedStatement p = c.prepareStatement("insert into lob_t values (?, ?, ?)")) {
				p.setInt(1, 1);
				p.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
				p.setString(3, text);
				assertEquals(1, p.executeUpdate());
			}
			Blob b;
			Clob cl;
			try (ResultSet rs = s.executeQuery("select b, c from lob_t")) {
				assertTrue(rs.next());
				b = rs.getBlob(1);
				cl = rs.getClob(2);
				assertEquals(bytes.length, b.length());
				assertArrayEquals(Arrays.copyOfRange(bytes, 99, 109), b.getBytes(100, 10));
				assertEquals(text.length(), cl.length());
				assertEquals(3, b.setBytes(1, new byte[] {9, 9, 9}));
				b.truncate(10);
				assertEquals(10, b.length());
				assertEquals(2, cl.setString(2, "ab"));
				assertEquals("zabzz", cl.getSubString(1, 5));
			}
			// The changed values are stored when they are bound again.
			try (PreparedStatement p = c.prepareStatement("update lob_t set b = ?, c = ? where id = 1")) {
				p.setBlob(1, b);
				p.setClob(2, cl);
				assertEquals(1, p.executeUpdate());
			}
			try (ResultSet rs = s.executeQuery("select b, c from lob_t")) {
				assertTrue(rs.next());
				assertArrayEquals(new byte[] {9, 9, 9, bytes[3], bytes[4], bytes[5], bytes[6], bytes[7], bytes[8], bytes[9]}, rs.getBytes(1));
				assertEquals("zabzz", rs.getClob(2).getSubString(1, 5));
			}
		}
	}

	@Test
	void callsRunProceduresWithAndWithoutRows() throws SQLException
	{
		try (Connection c = connect()) {
			try (CallableStatement call = c.prepareCall("{call richer(?)}")) {
				call.setBigDecimal(1, new BigDecimal("1500"));
				try (ResultSet rs = call.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("Bob", rs.getString(2));
					assertFalse(rs.next());
				}
			}
			try (CallableStatement call = c.prepareCall("{call raise(?)}")) {
				call.setInt(1, 2);
				call.execute();
			}
			try (ResultSet rs = c.createStatement().executeQuery("select salary from emp where id = 2")) {
				assertTrue(rs.next());
				assertEquals(new BigDecimal("2001.00"), rs.getBigDecimal(1));
			}
		}
	}

	@Test
	void transactionsCommitAndRollBackInLoggedAndAnsiDatabases() throws SQLException
	{
		for (String database : new String[] {"test", "ansidb"}) {
			Properties props = new Properties();
			props.put("user", "sa");
			props.put("password", "sa");
			props.put("databaseName", database);
			try (Connection c = LicenceCheck.behind(DriverManager.getConnection(url, props));
				 Connection other = LicenceCheck.behind(DriverManager.getConnection(url, props));
				 Statement s = c.createStatement()) {
				s.execute("create table tx_t (a integer)");
				c.setAutoCommit(false);
				s.executeUpdate("insert into tx_t values (1)");
				c.commit();
				s.executeUpdate("insert into tx_t values (2)");
				c.rollback();
				c.setAutoCommit(true);
				s.executeUpdate("insert into tx_t values (3)");
				try (ResultSet rs = other.createStatement().executeQuery("select sum(a), count(*) from tx_t")) {
					assertTrue(rs.next());
					assertEquals(4, rs.getInt(1), database);
					assertEquals(2, rs.getInt(2), database);
				}
				// An ANSI database names the catalog's owner in its metadata queries.
				try (ResultSet rs = c.getMetaData().getTables(null, null, "tx_t", null)) {
					assertTrue(rs.next(), database);
				}
				c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}
		}
	}

	@Test
	void catalogSwitchesBetweenLoggedAndAnsiDatabases() throws SQLException
	{
		try (Connection c = connect(); Connection other = connect(); Statement s = c.createStatement()) {
			for (String database : new String[] {"ansidb", "test"}) {
				c.setCatalog(database);
				assertEquals(database, c.getCatalog());
				s.execute("create table cat_t (a integer)");
				s.executeUpdate("insert into cat_t values (1)");
				try (ResultSet rs = s.executeQuery("select {fn database()} from cat_t")) {
					assertTrue(rs.next());
					assertEquals(database, rs.getString(1).trim());
				}
				try (ResultSet rs = other.createStatement().executeQuery("select count(*) from " + database + ":cat_t")) {
					assertTrue(rs.next());
					assertEquals(1, rs.getInt(1), database);
				}
			}
		}
	}

	@Test
	void metaDataAnswersFromTheSystemCatalog() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table dept (no integer primary key, boss integer references emp(id), title varchar(20) unique)");
			DatabaseMetaData md = c.getMetaData();
			try (ResultSet rs = md.getCatalogs()) {
				List<String> names = new ArrayList<>();
				while (rs.next()) names.add(rs.getString(1).trim());
				assertTrue(names.contains("test"), names.toString());
			}
			try (ResultSet rs = md.getTables(null, null, "%", new String[] {"TABLE"})) {
				List<String> names = new ArrayList<>();
				while (rs.next()) names.add(rs.getString("TABLE_NAME"));
				assertTrue(names.containsAll(Arrays.asList("dept", "emp")), names.toString());
			}
			try (ResultSet rs = md.getColumns(null, null, "emp", "%")) {
				assertTrue(rs.next());
				assertEquals("id", rs.getString("COLUMN_NAME"));
				assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
				assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
				assertTrue(rs.next());
				assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
				assertEquals(40, rs.getInt("COLUMN_SIZE"));
				assertTrue(rs.next());
				assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
				assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, "emp")) {
				assertTrue(rs.next());
				assertEquals("id", rs.getString("COLUMN_NAME"));
			}
			try (ResultSet rs = md.getImportedKeys(null, null, "dept")) {
				assertTrue(rs.next());
				assertEquals("emp", rs.getString("PKTABLE_NAME"));
				assertEquals("boss", rs.getString("FKCOLUMN_NAME"));
			}
			try (ResultSet rs = md.getIndexInfo(null, null, "dept", true, false)) {
				List<String> columns = new ArrayList<>();
				while (rs.next()) columns.add(rs.getString("COLUMN_NAME"));
				assertEquals(Arrays.asList("title", "no"), columns);
			}
			try (ResultSet rs = md.getProcedureColumns(null, null, "richer", "%")) {
				assertTrue(rs.next());
				assertEquals("p1", rs.getString("COLUMN_NAME"));
				assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
				assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
			}
		}
	}

	@Test
	void escapesReachTheServerTranslated() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement();
			 ResultSet rs = s.executeQuery("select {fn left(e1.name, 2)}, {fn length(e1.name)} from {oj emp e1 left outer join emp e2 on e1.id = e2.id + 1} where e1.hired < {ts '2002-01-01 00:00:00'}")) {
			assertTrue(rs.next());
			assertEquals("An", rs.getString(1));
			assertEquals(3, rs.getInt(2));
			assertFalse(rs.next());
		}
	}

	@Test
	void misuseAndFailuresReportSqlExceptions() throws SQLException
	{
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("create table err_t (a integer)");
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
