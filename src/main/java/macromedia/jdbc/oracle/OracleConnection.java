package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;

/**
 * OracleConnection object.  This object stores the metadata and connection details
 * for access to a Oracle data source.  
 */
public class OracleConnection extends BaseConnection {

private static String footprint = "$Revision:   3.2.2.0  $";
	
	public OracleImplDatabaseMetaData oidm = null;
	public OracleImplConnection oic = null;
	
	public OracleConnection () {
	}
	
	protected void getImplPropertyInfo (BaseDriverPropertyInfos info) {
		info.put ("user", "Oracle user", "", null, true);
		info.put ("password", "Oracle Password", "", null, true);
		info.put ("serverName", "Database Server Host Name", "", null, true);
		info.put ("portNumber", "Database Server Port Number", "1521", null, false);
		info.put ("SID", "Oracle SID", "ORCL", null, false);
		info.put ("refCursorSupport", "REFCURSOR variables returned as multiple result sets", "true", null, false);
	}
	
	/*
	 * getBatchIsJDBCCompliant method returns false
	 */
	public boolean getBatchIsJDBCCompliant() {
		return false;	
	}
	
	/**
	 * The version fields are filled only when createImplConnection has already run. With oic null,
	 * the metadata keeps its defaults.
	 */
	public BaseImplDatabaseMetaData createImplDatabaseMetaData (BaseConnectionProperties props) throws SQLException {
		oidm = new OracleImplDatabaseMetaData();
		if (oic != null) {
			// Update some Oracle specific version information.
			oidm.databaseProductVersion = oic.OraVersionString;
			// The digits before the first dot and the character after it are parsed, so "9.2.0" gives 9 and 2.
			// Any parse or index failure sets both to 8.1.
			try {
				int dot = oic.OraVersionString.indexOf('.');
				oidm.databaseMajorVersion = new Integer(Integer.parseInt(oic.OraVersionString.substring(0,dot)));
				oidm.databaseMinorVersion = new Integer(Integer.parseInt(oic.OraVersionString.substring(dot+1,dot+2)));
			}
			catch (Exception e) {
				// Fall back to version 8.1
				oidm.databaseMajorVersion = new Integer(8);
				oidm.databaseMinorVersion = new Integer(1);
			}
		}
		return oidm;
	}
	
	/**
	 * Kept in oic so createImplDatabaseMetaData can read the server version string.
	 */
	protected BaseImplConnection createImplConnection (BaseConnectionProperties props) throws SQLException {
		// The props parameter is not needed here.
		oic = new OracleImplConnection(this);
		return oic;
	}
	
	public BaseEscapeTranslator createEscapeTranslator () throws SQLException {
		return (BaseEscapeTranslator)(new OracleEscapeTranslator());
	}
	
}
