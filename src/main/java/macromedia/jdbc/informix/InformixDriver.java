/*
 * Registers one InformixDriver instance with BaseDriver when the class loads; main prints the
 * driver's information and, on failure, writes the exception's message to standard error.
 */
package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseDriver;

/**
 * The Informix JDBC driver.
 */
public class InformixDriver extends BaseDriver {
    private static String footprint = "$Revision:   3.0.2.0  $";

    static {
        BaseDriver.registerDriver(new InformixDriver());
    }

    public static void main(String[] args) {
        try {
            BaseDriver.dumpDriverInfo(new InformixDriver());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
