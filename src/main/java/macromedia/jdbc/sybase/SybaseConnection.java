package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;

/**
 * Sybase-specific Connection.
 * <p/>
 */
public class SybaseConnection extends BaseConnection {
    static private String footprint = "$Revision:   3.5.1.0  $";

    // Sybase DB Meta Data implementation object
    // Keep this as a <code>SybaseImplDatabaseMetaData</code>
    // since no modifications are needed for Sybase meta data.
    // Keep the same object for the life of this connection
    // and return it to all callers.
    SybaseImplDatabaseMetaData databaseMetaData = null;

    // Server version. ex: 4.19, 5.1, 6.2, 11.92, etc.
    private float serverVersion;

    // Page size used on this connection.
    private int pageSize;

    public String serverDefaultCharSet;

    /**
     * default constructor
     */
    public SybaseConnection() {
        serverVersion = 0;
        pageSize = 0;
        serverDefaultCharSet = null;
    }

    /**
     * Gets the Sybase server version.
     *
     * @return The server version.
     */

    public float getServerVersion() {
        return serverVersion;
    }

    /**
     * Sets the Sybase server version.
     *
     * @param major The major server version.
     * @param minor The minor server version.
     */
    public void setServerVersion(int major, int minor) {
        // The version is built as text and then parsed as a float. Example: 11 and 92 give 11.92.
        // A minor of 5 gives 11.5, which is smaller than 11.10, so minor numbers with different
        // digit counts do not compare correctly.
        serverVersion = Float.valueOf(new StringBuffer().append(major).append(".")
                .append(minor).toString()).floatValue();
    }

    /**
     * Gets the page size used on this connection.
     *
     * @return The page size used on this connection.
     */

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Sets the page size used on this connection.
     *
     * @param psize The page size for this connection.
     */
    public void setPageSize(int psize) {
        pageSize = psize;
    }

    /**
     * getImplPropertyInfo
     * Prepares the property info array for DriverManager.getConnection.
     *
     * @param propObj The object used to keep track of property info and
     *                default values.  Add entries to this object to return DriverPropertyInfo
     *                objects to the caller (DriverManager.getConnection).
     */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos propObj) {
        // User and password are marked required, and the other properties are optional.
        // selectMethod defaults to "direct", and its allowed values are "cursor" and "direct".
        propObj.put("user", "Login ID", "", null, true);
        propObj.put("password", "Login Password", "", null, true);

        propObj.put("databaseName", "Database Name", "", null, false);
        propObj.put("selectMethod", "Select Method",
                "direct", new String[]{"cursor", "direct"}, false);
    }

    /**
     * createImplConnection
     * Creates a new implementation connection object.
     *
     * @param cp The propertie mapping for the current connection.
     * @return The new IMplConnection object.
     */
    protected BaseImplConnection createImplConnection(
            BaseConnectionProperties cp) {
        return new SybaseImplConnection(this);
    }

    /**
     * Create a single ImplDatabaseMetaData to be used by all.
     *
     * @param cp The properties mapping for the current connection.
     * @return The newly-constructed metadata object.
     * @throws SQLException if some impl-specific error occurs
     */
    public BaseImplDatabaseMetaData createImplDatabaseMetaData(
            BaseConnectionProperties cp) throws SQLException {
        // Later calls ignore cp and return the object built from the first properties.
        if (databaseMetaData == null) {      // Create one DB Meta implementation
            databaseMetaData = new SybaseImplDatabaseMetaData(cp); // Sybase specific DB MetaData
        }
        return databaseMetaData;
    }

    /**
     * Creates an escape translator object
     *
     * @return The newly-constructed escape translator object.
     * @throws SQLException if some impl-specific error occurs
     */
    public BaseEscapeTranslator createEscapeTranslator()
            throws SQLException {
        // The translator gets the version that is current at this call, which is 0 until
        // setServerVersion runs.
        return new SybaseEscapeTranslator(serverVersion);
    }
}
