package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.util.UtilDebug;
import macromedia.util.UtilDummyPrintWriter;

/**
 * Base for concrete drivers; the concrete class decides the root name used to find the URL parser,
 * connection class and messages.
 */
abstract public class BaseDriver implements Driver { 

    private static String footprint = "$Revision:   3.3.1.0  $";

    protected static void dumpDriverInfo(BaseDriver driver) { 
    	String rootName;
    	try { 
			rootName = BaseClassUtility.getRootName(driver);
    		BaseMessages exceptions = new BaseMessages(rootName);
    		String[] messageArgs = { BaseDatabaseMetaData.getDriverVersion(rootName) };
    		System.out.flush();
            System.out.println(exceptions.getMessage(6016, messageArgs, false));
    	} catch(Exception e) { 
    		System.err.println(e.getMessage());
    	}
    }


    /**
     * Any failure to register is swallowed, so a driver that did not register gives no sign of it
     * here.
     */
    protected static void registerDriver(BaseDriver driver) {
        try	{ 
    	    DriverManager.registerDriver(driver);
        } catch(Exception e) { }
    }


    // per the JDBC specification, all method calls on this
    // object will not be synchronized.
    public UtilDebug debug;
	public BaseExceptions exceptions;
	

    /**
     * Parsing with null properties only checks whether the URL belongs to this driver; nothing is
     * recorded.
     */
    final public boolean acceptsURL(String url) throws SQLException {

	    setupExceptionHandling();
		String rootName = BaseClassUtility.getRootName(BaseDriver.this);
		BaseURLParser urlParser = BaseClassUtility.getURLParser(rootName);
		return urlParser.parse(rootName, url, null);
	}


    /**
     * Returns null when the URL is not for this driver, as DriverManager expects, so it can try
     * the next one.
     */
    final public Connection connect(String url, Properties props) throws SQLException {

		BaseConnectionProperties connectionProps = new BaseConnectionProperties();
		BaseConnection connectionObject = BaseClassUtility.getConnection(this);
		// Defaults go in first so that URL values and then caller properties can override them.
		connectionProps.putDefaults(connectionObject.getPropertyInfo());

		setupExceptionHandling();
		// The current DriverManager login timeout is set before parsing, so a loginTimeout in the
		// URL or in props replaces it.
		connectionProps.put("loginTimeout", String.valueOf(DriverManager.getLoginTimeout()));

		String rootName = BaseClassUtility.getRootName(BaseDriver.this);
		BaseURLParser urlParser = BaseClassUtility.getURLParser(rootName);
		BaseConnection rtnConnection;
		
		if (urlParser.parse(rootName, url, connectionProps) == true) {

			// SpyAttributes property specified in the url; nothing is done with it here
			if ((String)(connectionProps.get("SpyAttributes")) != null) {
			}

			// user specified properties, override the defaults in "connectionProps"
			if (props != null) {
				connectionProps.putUserSpecifed(props);
			}
			
			// setup tracing, if required
			try { 
				// Stored on the instance, so each connect replaces the debug object any earlier
				// connect left here.
				debug = setupDebugging(connectionProps);
				connectionObject.open(connectionProps, exceptions, debug);
				rtnConnection = connectionObject;

			} catch(SQLException e) { 
				throw e;
			}
		} else { 
			// the url is ours but could not be parsed together with the connection properties
			if (urlParser.parse(rootName, url, null) == true) { 
				throw exceptions.getException(6030);
			} else { 
				// the url is not for us, so return a null Connection instance
				rtnConnection = null;
			}
		}
		return rtnConnection;
	}


    final public int getMajorVersion() {
		return BaseDatabaseMetaData.getVersionInternal("driverMajorVersion", BaseDriver.this);
	}


    
    final public int getMinorVersion() {
        return BaseDatabaseMetaData.getVersionInternal("driverMinorVersion", BaseDriver.this);
	}


    /**
     * Returns null rather than an empty array when the URL is not accepted.
     */
    final public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws java.sql.SQLException {
	
		setupExceptionHandling();
		DriverPropertyInfo[] driverPropertyInfo = null;
		
		String rootName = BaseClassUtility.getRootName(BaseDriver.this);
		BaseURLParser urlParser = BaseClassUtility.getURLParser(rootName);
	
		// we might not accept this URL, in which case driverPropertyInfo will be null
		if (urlParser.parse(rootName, url, null)) {
			driverPropertyInfo = BaseClassUtility.getConnection(BaseDriver.this).getPropertyInfo().get();
		}

		return driverPropertyInfo;
	}


    final public boolean jdbcCompliant() {
		return true;
	}
	
	/**
	 * The drivers log through their own tracing, not java.util.logging; this is the parent
	 * namespace of their packages.
	 */
	public java.util.logging.Logger getParentLogger() {
		return java.util.logging.Logger.getLogger("macromedia.jdbc");
	}

	// lazily creates the exceptions object on first use
	private void setupExceptionHandling() throws SQLException { 
		if ( exceptions == null ) { 
			try { 
				exceptions = new BaseExceptions(BaseClassUtility.getRootName(BaseDriver.this));
			} catch(SQLException e) { 
				throw e;
			}
		}
	}

	/**
	 * Output always goes to a dummy writer; the debug_to_standard_out value has no effect here.
	 */
	static public UtilDebug setupDebugging(BaseConnectionProperties connectionProps) {
		UtilDebug debug = new UtilDebug();
		try { 
			String val = (String)connectionProps.get("debug_to_standard_out");
			if (val != null && val.equalsIgnoreCase("true")) { 
			}
			debug.setPrintWriter(new UtilDummyPrintWriter());
		} catch(Exception e) {}
		return debug;
	}

}
