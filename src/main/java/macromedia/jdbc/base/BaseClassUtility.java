package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * Finds the classes of a driver by its root name. The root name is the simple
 * class name of a driver class without its suffix: <code>SQLServerDriver</code> and
 * <code>SQLServerConnection</code> both have the root name <code>SQLServer</code>,
 * and the connection class of root <code>Xyz</code> is
 * <code>macromedia.jdbc.xyz.XyzConnection</code>.
 */
public class BaseClassUtility
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Constructor; subclasses add lookups for further kinds of objects.
	 */
	public BaseClassUtility()
	{
	}

	/**
	 * Returns the root name of a driver.
	 *
	 * @param driver the driver
	 * @return the simple class name of the driver without "Driver"
	 */
	public static String getRootName(BaseDriver driver)
	{
		return getRootName(driver.getClass().getName(), "Driver");
	}

	/**
	 * Returns the root name of a connection.
	 *
	 * @param connection the connection
	 * @return the simple class name of the connection without "Connection"
	 */
	public static String getRootName(BaseConnection connection)
	{
		return getRootName(connection.getClass().getName(), "Connection");
	}

	/**
	 * Returns the root name held in a class name, or in the text Object.toString()
	 * gives (<code>package.ClassName@hash</code>).
	 *
	 * @param text the class name or object text
	 * @param suffix the part of the simple class name that follows the root name
	 * @return the simple class name up to the suffix; the whole simple class name
	 *         when it does not contain the suffix
	 */
	public static String getRootName(String text, String suffix)
	{
		String name = text;
		// Text from Object.toString() ends in "@hash"; it is cut first so the last '.' found below
		// lies in the class name. For example,
		// "macromedia.jdbc.sqlserver.SQLServerConnection@1b6d" with suffix "Connection" gives
		// "SQLServer".
		int at = name.indexOf('@');
		if (at >= 0)
			name = name.substring(0, at);
		name = name.substring(name.lastIndexOf('.') + 1);
		// This is the last occurrence, so anything after the suffix is dropped and a root that
		// contains the suffix keeps it: "DriverDriver" gives "Driver".
		int suffixStart = name.lastIndexOf(suffix);
		if (suffixStart >= 0)
			name = name.substring(0, suffixStart);
		return name;
	}

	/**
	 * Returns the parser of connection URLs for a driver.
	 *
	 * @param rootName the root name of the driver
	 */
	public static BaseURLParser getURLParser(String rootName)
	{
		// Every driver uses the same URL form.
		return new BaseURLParserConnectDrivers();
	}

	/**
	 * Creates a new, unopened connection of a driver.
	 *
	 * @param driver the driver
	 * @return the connection
	 * @exception SQLException if the connection class cannot be instantiated
	 */
	public static BaseConnection getConnection(BaseDriver driver)
		throws SQLException
	{
		String rootName = getRootName(driver);
		try
		{
			return newConnection(rootName);
		}
		catch (Exception e)
		{
			// Any failure becomes a SQLException here: a missing class, a missing no-argument
			// constructor, or a class that is not a BaseConnection.
			throw new BaseExceptions(rootName).getException(e);
		}
	}

	/**
	 * Creates a new, unopened connection of the driver with the given root name.
	 *
	 * @param rootName the root name of the driver
	 * @return the connection, or null if the connection class cannot be instantiated
	 */
	public static BaseConnection getConnection(String rootName)
	{
		try
		{
			return newConnection(rootName);
		}
		catch (Exception e)
		{
			// Unlike the driver form, this form reports every failure as null.
			return null;
		}
	}

	/**
	 * Instantiates <code>macromedia.jdbc.&lt;root lower case&gt;.&lt;root&gt;Connection</code>.
	 */
	private static BaseConnection newConnection(String rootName)
		throws Exception
	{
		// Locale.ROOT makes the package name the same under every default locale; a Turkish locale
		// would otherwise lower 'I' to a dotless i.
		String className = "macromedia.jdbc." + rootName.toLowerCase(java.util.Locale.ROOT) + "." + rootName + "Connection";
		// The cast throws ClassCastException for a class that is not a BaseConnection; both
		// callers catch it as Exception.
		return (BaseConnection) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
