/*
 * Supplies the DB2-specific pieces that BaseConnection asks for: the catalogue of driver
 * properties, the DB2ImplConnection, a DatabaseMetaData object built over that connection, and an
 * escape translator. The metadata object wraps implCon, so createImplConnection has to run before
 * createImplDatabaseMetaData, or the metadata is built over a null connection. The metadata object
 * is created once and then reused for the life of this connection.
 */
package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.db2.drda.DRDAConstants;

/**
 * DB2Connection is the main DB2 JDBC connection class.
 * It interacts with the application and contains methods
 * for creating DB2ImplStatement objects.
 *
 * <P>This class is an implementation-specific class, and is not
 * intended to be used by applications or external programs. This
 * class might change significantly between releases.
 */

public class DB2Connection extends BaseConnection {
  private static String footprint = "$Revision:   3.1.1.1  $";

  /**
   * Set by each createImplConnection call, and a later call replaces it. Other classes in the
   * package reach the DB2 protocol state through this field.
   */
  public DB2ImplConnection implCon;
  /**
   * Built lazily on first request and kept afterwards. If implCon is replaced later, this object
   * still wraps the connection it was built with.
   */
  DB2ImplDatabaseMetaData databaseMetaData = null;

/**
 * Get specific driver properties
 *
 * @param infoSet Properties information
*/
  protected void getImplPropertyInfo(BaseDriverPropertyInfos infoSet) {
    // Package-related entries take their defaults from DRDAConstants, so changing a constant there
    // changes the default reported here.
    infoSet.put("collectionId",
        "Collection ID",
        DRDAConstants.DEFAULT_COLLECTION_ID_PROP,
        null,
        true);
    // Neither databaseName nor locationName has a default. By their descriptions, which one
    // applies depends on the kind of server being reached.
    infoSet.put("databaseName",
        "Database name, Used for connections to UDB",
        null,
        null,
        false);
    infoSet.put("locationName",
        "Location Name, Used for connections to OS/390, zOS, and AS/400",
        null,
        null,
        false);
    infoSet.put("packageName",
        "Package Name",
        DRDAConstants.DEFAULT_PACKAGE_NAME,
        null,
        true);
    infoSet.put("password", "Login Password", "", null, true);
    infoSet.put("user", "User name", "", null, true);
    // Defaults are given as strings, so the port default is the text "50000" rather than a number.
    infoSet.put("portNumber", "Port number", "50000", null, false);
    infoSet.put("addtoCreateTable",
        "Specifies the String to append to each CREATE statement.",
        null,
        null,
        false);
    infoSet.put("forceFixRow",
        "forces the driver to fetch rows using the Fix Row Protocol.",
        DRDAConstants.DEFAULT_NEGATIVE_PROP,
        null,
        false);
    infoSet.put("withholdcursors",
        "With Hold Cursors",
        DRDAConstants.DEFAULT_NEGATIVE_PROP,
        null,
        false);
    infoSet.put("stripNewlines", "Strips newline characters from SQL statements before prepare.", DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
    infoSet.put("createDefaultPackage", "Creates DB2 JDBC Default Package.", DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
    infoSet.put("dropDefaultPackage", "Drops DB2 JDBC specified PackageName.", DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
    // The tab characters inside this description are part of the string as shown, so any text
    // built from it will contain them.
    infoSet.put("dynamicSections", "Specifies the number of statements\tthat the the DB2 driver package can\tprepare for a single user.", DRDAConstants.DEFAULT_DYNAMIC_SECTIONS_STRING, null, false);
	infoSet.put("grantee", "The userId to GRANT execute privileges to", DRDAConstants.DEFAULT_GRANTEE_PROP, null, false);
    infoSet.put("grantExecute", "Performs GRANT execute privileges to the specified grantee", DRDAConstants.DEFAULT_AFFIRMATIVE_PROP, null, false);
    infoSet.put("isolationLevel", "String specifies the isolation level used when SQL statements in the package are executed.", DRDAConstants.DEFAULT_ISOLATION_LEVEL_PROP, null, false);
    infoSet.put("packageOwner", "Owner of the package.", null, null, false);
	infoSet.put("defaultQualifier", "String specifies the AuthId used to complete any unqualified (one-part) table names in the SQL executed through this package. When not set, it defaults to the current SQLID.", null, null, false);
	infoSet.put("replacePackage", "Replace Existing Package", DRDAConstants.DEFAULT_NEGATIVE_PROP, null, false);
    infoSet.put("versionName", "Package Version", DRDAConstants.DEFAULT_VERNAME_PROP, null, false);
  }

  protected BaseImplConnection createImplConnection(
    BaseConnectionProperties conProps) {
    // The new implementation connection is handed this object, so the two refer to each other.
    implCon = new DB2ImplConnection(this);
    return implCon;
  }

/**
 * Create implementation specific DatabaseMetaData instance.
*/
  public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties conProps) throws java.sql.SQLException {
    // A null check makes the construction lazy, and later calls ignore conProps.
    if (databaseMetaData == null)
      databaseMetaData = new DB2ImplDatabaseMetaData(implCon);
    return databaseMetaData;
  }

  public BaseEscapeTranslator createEscapeTranslator() throws java.sql.SQLException{
    // A fresh translator is returned on every call, so no translator state is shared between
    // callers.
    return new DB2EscapeTranslator();
  }
}
