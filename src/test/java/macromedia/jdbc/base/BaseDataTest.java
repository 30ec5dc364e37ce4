package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Conversions of held values between the types the getters ask for.
 */
class BaseDataTest
{
	private static BaseExceptions exceptions;

	@BeforeAll
	static void setUp() throws SQLException
	{
		exceptions = new BaseExceptions("Base");
	}

	@Test
	void stringsConvertToNumbersDatesAndBack() throws SQLException
	{
		// Blanks around a number in a string are ignored.
		assertEquals(42, new BaseData(10, " 42 ").getInteger(exceptions));
		// Scale 2 pads "1.5" to 1.50; BigDecimal.equals compares scale, so "1.5" would not match.
		assertEquals(new BigDecimal("1.50"), new BaseData(10, "1.5").getBigDecimal(2, exceptions));
		assertTrue(new BaseData(10, "1").getBoolean(exceptions));
		assertEquals(Timestamp.valueOf("2001-02-03 10:20:30.5"),
			new BaseData(10, "2001-02-03 10:20:30.5").getTimestamp(exceptions));
		assertEquals("2001-02-03", new BaseData(13, Timestamp.valueOf("2001-02-03 10:20:30")).getDate(exceptions).toString());
		assertEquals("12.5", new BaseData(7, Double.valueOf(12.5)).getString(-1, exceptions));
		// The fraction is dropped, not rounded: 7.9 gives 7.
		assertEquals(7, new BaseData(8, new BigDecimal("7.9")).getInteger(exceptions));
	}

	@Test
	void bytesAndHexStringsConvertBothWays() throws SQLException
	{
		// Bytes become two upper-case hex digits each; -1 is FF.
		assertEquals("0AFF", new BaseData(2, new byte[] {10, -1}).getString(-1, exceptions));
		// Lower-case hex is read as well.
		assertArrayEquals(new byte[] {10, -1}, new BaseData(10, "0aff").getBytes(-1, exceptions));
		SQLException e = assertThrows(SQLException.class, () -> new BaseData(10, "zz").getBytes(-1, exceptions));
		assertTrue(e.getMessage().contains("Hex string"), e.getMessage());
	}

	@Test
	void unreadableOrUnsupportedConversionsFail() throws SQLException
	{
		SQLException e = assertThrows(SQLException.class, () -> new BaseData(10, "abc").getInteger(exceptions));
		assertTrue(e.getMessage().contains("Can't convert"), e.getMessage());
		assertThrows(SQLException.class, () -> new BaseData(11, java.sql.Date.valueOf("2001-02-03")).getInteger(exceptions));
		// A null held value gives null rather than an exception.
		assertNull(new BaseData(10, null).getString(-1, exceptions));
		assertEquals(4, BaseData.mapJDBCTypeToJavaObjectType(Types.INTEGER));
	}
}
