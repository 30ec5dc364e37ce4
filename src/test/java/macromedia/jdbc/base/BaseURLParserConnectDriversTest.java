package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Connection URLs: the sub-protocols, host and port, and the properties that
 * follow.
 */
class BaseURLParserConnectDriversTest
{
	private final BaseURLParser parser = new BaseURLParserConnectDrivers();

	@Test
	void hostPortAndPropertiesBecomeConnectionProperties() throws SQLException
	{
		BaseConnectionProperties props = new BaseConnectionProperties();
		// Keys are normalized: DatabaseName is read back as databaseName and user as USER.
		assertTrue(parser.parse("SQLServer", "jdbc:macromedia_direct:sqlserver://db.local:1533;DatabaseName=pubs;user=sa", props));
		assertEquals("db.local", props.get("serverName"));
		assertEquals("1533", props.get("portNumber"));
		assertEquals("pubs", props.get("databaseName"));
		assertEquals("sa", props.get("USER"));
	}

	@Test
	void otherDriversAndMalformedUrlsAreRefused() throws SQLException
	{
		// null properties are accepted when the URL belongs to the driver.
		assertTrue(parser.parse("Sybase", "jdbc:sybase://h:5000", null));
		// The sub-protocol must match exactly; a longer name sharing its start is refused.
		assertFalse(parser.parse("Sybase", "jdbc:sybasex://h:5000", null));
		assertFalse(parser.parse("SQLServer", "jdbc:oracle://h:1521", null));
		// A matching driver name is not enough; this URL without a //host part is refused.
		assertFalse(parser.parse("SQLServer", "jdbc:sqlserver:h", new BaseConnectionProperties()));
	}
}
