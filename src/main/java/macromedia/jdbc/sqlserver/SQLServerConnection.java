package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseDriverPropertyInfos;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.sqlserver.tds.TDSDTCRequest;

/**
 * TDS implementation of a blueprint JDBC connection.
 */
public class SQLServerConnection extends macromedia.jdbc.base.BaseConnection {
    private static String footprint="$Revision:   3.6.1.1  $";

	/**
	 * Instance of database implemented connection proxied by the current instance.
	 */
	SQLServerImplConnection implConnection = null;
	
	/**
	 * Instance of a class for this connection that implements
	 * database metadata using the {@link SQLServerImplDatabaseMetaData} class.
	 */
	SQLServerImplDatabaseMetaData databaseMetaData = null;
    
    /**
     * Setting determines whether string parameters should be sent as Unicode (true) or non-Unicode (false).
     */
    Boolean sendStringParametersAsUnicode = null;

    /**
     * Only user, password and serverName are marked required; the defaults listed here are the
     * values that get advertised.
     */
    protected void getImplPropertyInfo(BaseDriverPropertyInfos driverPropertyInfos) {
		// Login ID.
		driverPropertyInfos.put("user", "Login ID", "", null, true);

		// Login Password.
		driverPropertyInfos.put("password", "Login Password", "", null, true);

		// Database name.
		driverPropertyInfos.put("databaseName", "Database name", "", null, false);

		// Server name.
		driverPropertyInfos.put("serverName", "Server name", "", null, true);

		// Port number.
		driverPropertyInfos.put("portNumber", "Port number", "1433", null, false);

		// Select method to fetch rows from the database with.
		String[] selectMethodChoices = new String[] {"cursor", "direct"};
		driverPropertyInfos.put("selectMethod", "Select Method", "direct", selectMethodChoices, false);
		
        // Whether to send string parameters as Unicode. Default is true.
        String[] sendStringParametersAsUnicodeChoices = new String[] {"false", "true"};
        // The choices run false then true; a value other than "false" in any case is treated as
        // true when the connection is created.
        driverPropertyInfos.put("sendStringParametersAsUnicode", "Send UCS2 String Parameters As Unicode","true", sendStringParametersAsUnicodeChoices, false);
		
		// Application program name field.
		driverPropertyInfos.put("programName", "Name of the application program", "", null, false);

		// Workstation's process ID number.
		driverPropertyInfos.put("hostProcess", "Workstation process ID number", "0", null, false);
		
		// Workstation's network interface card address.
		driverPropertyInfos.put("netAddress", "Workstation's network interface card address", "000000000000", null, false);
		
		// WSID.
		driverPropertyInfos.put("WSID", "Workstation's ID", "", null, false);
	}

	protected BaseImplConnection createImplConnection(BaseConnectionProperties connectionProperties) {
		// Create an instance of an object that implements data and protocol interaction directly with the database.
        
        // Determine whether to send strings as Unicode or not; only
        // "false" turns it off.
        if (sendStringParametersAsUnicode == null) {
            // This is read only on the first call, because later calls keep the cached Boolean
            // even if the properties change.
            String tempString = connectionProperties.get("sendStringParametersAsUnicode");
            if ((tempString != null) && tempString.equalsIgnoreCase("false"))
                sendStringParametersAsUnicode = new Boolean(false);
            else
                sendStringParametersAsUnicode = new Boolean(true);
        }
        
		// A new impl connection replaces the field every time, so createTDSDTCRequest uses
		// whichever was created last.
		implConnection = new SQLServerImplConnection(this);

		return implConnection;
	}

	public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties connectionProperties) throws SQLException {
		// Created lazily once per connection; later properties are ignored after the first call.
		if (databaseMetaData == null)
		{
			databaseMetaData = new SQLServerImplDatabaseMetaData(connectionProperties);
		}

		return databaseMetaData;
	}

	/**
	* Returns an instance of a class that the base classes can use to assist in
	* performing SQL-92 escape sequence translation.
	*
	* @see SQLServerEscapeTranslator
	*/
	public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
		return new SQLServerEscapeTranslator();
	}

	/**
	* Get a new TDSDTCRequest on this connection
	*/
	public TDSDTCRequest createTDSDTCRequest() {
	    // This needs createImplConnection and open to have run first, since otherwise
	    // implConnection or its streams are null.
	    return new TDSDTCRequest(implConnection.conn, implConnection.reader, implConnection.writer);
	}
}
