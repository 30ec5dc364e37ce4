package macromedia.jdbc.sybase;

import macromedia.jdbc.base.BaseDriver;

/**
 * A driver for a Sybase server.
 */
public class SybaseDriver extends BaseDriver {
    static private String footprint = "$Revision:   3.0.2.0  $";

    static {
        // Loading this class registers one driver instance.
        SybaseDriver driver = new SybaseDriver();
        BaseDriver.registerDriver(driver);
    }

    /**
     * Allow the driver to check itself.
     *
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        try {
            SybaseDriver driver = new SybaseDriver();
            // Prints only the exception message on failure, and returns normally.
            BaseDriver.dumpDriverInfo(driver);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }
}
