package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseDriver;

/**
 * The driver class for the SQL Server JDBC implementation.
 * This class just registers the instance.  All implementation
 * is done in BaseDriver.
 */
public class SQLServerDriver extends BaseDriver
{
	private static String footprint="$Revision:   3.0.2.0  $";

	// Initialize the driver.

	static {
		//Register the driver.
		SQLServerDriver driver = new SQLServerDriver();
		// Loading this class registers one driver instance, so Class.forName is enough to make it
		// available.
		BaseDriver.registerDriver(driver);
	}

	/**
	 * Method for informational testing.  No actual functionality.
	 */
	public static void main(String[] args) {
		// Dump driver information.
		try
		{
			// Get a driver instance and dump its information.
            SQLServerDriver driver = new SQLServerDriver();
			// Any failure prints just its message to stderr, and main still returns normally.
			BaseDriver.dumpDriverInfo(driver);
		}
		catch (Exception exception)
		{
			System.err.println(exception.getMessage());
		}
	}
}
