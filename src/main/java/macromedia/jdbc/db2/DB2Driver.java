package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseDriver;

/**
 * <P>DB2Driver is the main DB2 JDBC Driver class.
 * DB2Driver implements the JDBC Driver class which keeps
 * track of all the DB2Connections, and handles creation 
 * of DB2Connection objects.
 */

public class DB2Driver extends BaseDriver {
  private static String footprint = "$Revision:   3.0.1.0  $";

  static {
    // Runs when the class is loaded, so loading DB2Driver by name is enough to register one
    // instance.
    BaseDriver.registerDriver(new DB2Driver());
  }

/**
 * This method is used to dump driver information to standard out.
*/
  public static void main(String[] args) {
    try {
      BaseDriver.dumpDriverInfo(new DB2Driver());
    }
    catch (Exception e) {
      // Failures are only printed, never rethrown.
      System.err.println(e.getMessage());
    }
  }
}
