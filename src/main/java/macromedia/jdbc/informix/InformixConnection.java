/*
 * Supplies the Informix-specific pieces that BaseConnection asks for: the six connection
 * properties it advertises, the InformixImplConnection it builds, and an escape translator.
 * createImplConnection stores the new implementation in implConnection, and createEscapeTranslator
 * and getCommunication read from that field, so they need that call to have happened first. The
 * metadata object returned is the databaseMetaData field as it stands; nothing in this class
 * assigns it.
 */
package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;

/**
 * The Informix implementation of the driver's internal API Connection class.
 * This is where connection information is kept, and where clients select
 * implementation-specific behavior for their supported database.
 */
public class InformixConnection extends BaseConnection {
    private static String footprint = "$Revision:   3.1.2.0  $";

    InformixImplConnection implConnection = null;
    InformixImplDatabaseMetaData databaseMetaData = null;

    protected void getImplPropertyInfo(BaseDriverPropertyInfos info) {
        // serverName and portNumber are put with a final flag of false, while user, password,
        // informixServer and databaseName are put with true.
        info.put("serverName", "Database Server Host Name", "", null, false);
        info.put("portNumber", "Database Server Port Number", "", null, false);
        info.put("user", "Login ID", "", null, true);
        info.put("password", "Login Password", "", null, true);
        info.put("informixServer", "Informix Server Name", "", null, true);
        info.put("databaseName", "Database Name", "", null, true);
    }

    protected BaseImplConnection createImplConnection(BaseConnectionProperties connectionProperties) {
        implConnection = new InformixImplConnection(this);
        return implConnection;
    }

    public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties connectionProperties) throws java.sql.SQLException {
        return databaseMetaData;
    }

    public BaseEscapeTranslator createEscapeTranslator() throws java.sql.SQLException {
        // Passes the server version from the implementation connection so the translator can
        // decide which escapes need rewriting.
        return new InformixEscapeTranslator(databaseMetaData,
                                            implConnection.versionNumber);
    }

    public InformixSQLICommunication getCommunication() {
        return implConnection.comm;
    }

}
