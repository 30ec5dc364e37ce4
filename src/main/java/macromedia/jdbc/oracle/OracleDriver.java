package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseDriver;

/**
 * OracleDriver is an implementation of the JDBC java.sql.Driver.  Users can call
 * getConnection() to make connections to Oracle databases.
 */
public class OracleDriver extends BaseDriver {
	private static String footprint = "$Revision:   3.0.2.0  $";

	// Automatically register an instance of this driver
	// when the class is loaded by the JVM.
	static {
		// Loading this class registers an instance, so Class.forName on it is enough to make the
		// driver available.
		BaseDriver.registerDriver(new OracleDriver());
	}
	
	/**
	 * Main method allows this to be invoked from the command line to dump
	 * driver properties.
	 */
	public static void main(String[] Args) {
		try {
			BaseDriver.dumpDriverInfo(new OracleDriver());
		}
		catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
}
