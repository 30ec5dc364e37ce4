package macromedia.jdbcx.base;

import java.sql.SQLException;

import macromedia.jdbcspy.SpyLoggerForDataSource;

/**
 * Static helpers through which the data sources log to a spy logger.
 */
class BaseLog
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Returns the spy logger the attributes describe for a data source.
	 */
	static Object GetSpyLoggerForDataSource(BaseDataSource ds, String spyAttributes)
	{
		// Each call makes a new logger and opens its log again; BaseDataSource keeps the first one
		// it gets.
		return new SpyLoggerForDataSource(ds, spyAttributes);
	}

	/**
	 * Writes a line to a spy logger.
	 */
	static void Println(Object spyLogger, String text)
	{
		((SpyLoggerForDataSource) spyLogger).println(text);
	}

	/**
	 * Logs an exception and returns it, for the caller to throw.
	 */
	static SQLException GetSqlException(Object spyLogger, SQLException e)
	{
		((SpyLoggerForDataSource) spyLogger).println("*** SQLException caught *** " + e.getMessage()
			+ " (SQLState " + e.getSQLState() + ", vendor code " + e.getErrorCode() + ")");
		// Returned unchanged, so the caller throws the original exception.
		return e;
	}
}
