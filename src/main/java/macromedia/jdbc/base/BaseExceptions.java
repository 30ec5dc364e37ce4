package macromedia.jdbc.base;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilResource;

/**
 * This class acts as an exception factory for the driver
 * implementation. This class is constructed with a string passed in that
 * identifies what directory to get at the properties from. Then when
 * exceptions are needed, they should be constructed though an instance
 * of this class.
 */
public final class BaseExceptions
{
	private static final String footprint = "$Revision:   3.4.1.0  $";

	//--------------------------------------------------------------
	// Class Constants
	//--------------------------------------------------------------

	/** The default SQL state (not predefined by the JDBC Java API) to use
	* if a more specific one is not given to a constructor.
	*/
	private static final String generalErrorSqlState = "HY000";


	//--------------------------------------------------------------
	// Class Members
	//--------------------------------------------------------------

	/**
	* The object managing the warning mesages displated with your 
	* driver. Clients of BaseExceptions may need to access this object for attaching
	* messages to the warning object.
	*/
	protected BaseMessages baseMessages;

	/**
	* Whether or not exceptions generated support unsynchronized Java codes for
	* logging. If the boolean is not set (the default), then the exception
	* generated through this object will not use any logging related functions
	* with synchronization.
	*
	* Setting this to true should only be done on VMs that define the output
	* stream used for the getMessage() method as being able to handle unsync'd
	* output.
	*/
	protected boolean useUnsyncLogging;

	//--------------------------------------------------------------
	// Public Constants
	//--------------------------------------------------------------

	/** Using this as a value for arrayPosition in chainExceptions will cause
	* the newly generated exception to be added as the first exception in the
	* chain of SQLExceptions.
	*/
	public static final int ADD_AT_BEGINNING = 0;

	/** Using this as a value for arrayPosition in chainExceptions will cause
	* the newly generated exception to be added as the last exceptin in the
	* chain of SQLExceptions.
	*/
	public static final int ADD_AT_END = 1;

	//--------------------------------------------------------------
	// Private Members
	//--------------------------------------------------------------

	/** If we should return the vendor code or not */
	private boolean returnVendorCode = false;


	//--------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------

	/**
	* Constructor. Sets up the directory this object looks in to get the
	* error message text for exception / warnings.
	*
	* @param driverDir root directory under which the providers resources reside.
	*/
	public BaseExceptions(String driverDir) throws SQLException
	{
		useUnsyncLogging = false;
		baseMessages = new BaseMessages(driverDir);
		// Whether the error key is reported as the vendor code is read once, at construction, from
		// the driver's properties resource.
		returnVendorCode = (returnVendorCode(driverDir)) ? true : false;
	}

	/**
	* Allows access to the messages object directly. This is mainly for clients
	* of the BasExceptions object that need to attach some text to a warning object.
	*
	* @return the messages object used for generating messages
  	*/
	public final BaseMessages getMessages()
	{
		return (baseMessages);
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. This is the principle way to get an 
	* exception from within the driver.
	*
	* @param chainArrayPosition indicates how the new exception is added to
	* the already existing chain of exceptions. Values allowed are
	* <i>ADD_AT_BEGINNING</i> and <i>ADD_AT_END</i>
	* @param errorKey the string index of the error key to view on
	*/
	public SQLException getException(SQLException e, int chainArrayPosition,
		int errorKey, String [] args, String sqlState, int vendorCode)
	{
		// The overloads that take an explicit vendorCode pass true to getMessage, and all the
		// others pass false.
		String msg = baseMessages.getMessage(errorKey, args, true);
		SQLException e2 = createException(msg, sqlState, vendorCode);
		return (chainExceptions(e, e2, chainArrayPosition));
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param chainArrayPosition indicates how the new exception is added to
	* the already existing chain of exceptions. Values allowed are
	* <i>ADD_AT_BEGINNING</i> and <i>ADD_AT_END</i>
	* @param errorKey the string index of the error key to view on
	*/
	public SQLException getException(SQLException e, int chainArrayPosition,
		int errorKey, String [] args, String sqlState)
	{
		String msg = baseMessages.getMessage(errorKey, args, false);
		// When returnVendorCode is set, the error key itself becomes the SQLException vendor code.
		// Otherwise the vendor code stays at the SQLException default.
		SQLException e2 = returnVendorCode?createException(msg,sqlState, errorKey):createException(msg,sqlState);
		return (chainExceptions(e, e2, chainArrayPosition));
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param chainArrayPosition indicates how the new exception is added to
	* the already existing chain of exceptions. Values allowed are
	* <i>ADD_AT_BEGINNING</i> and <i>ADD_AT_END</i>
	* @param errorKey the string index of the error key to view on
	*/
	public SQLException getException(SQLException e, int chainArrayPosition,
		int errorKey, String sqlState)
	{
		String msg = baseMessages.getMessage(errorKey, null, false);
		SQLException e2 = returnVendorCode?createException(msg,sqlState,errorKey):createException(msg,sqlState);
		return (chainExceptions(e, e2, chainArrayPosition));
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param chainArrayPosition indicates how the new exception is added to
	* the already existing chain of exceptions. Values allowed are
	* <i>ADD_AT_BEGINNING</i> and <i>ADD_AT_END</i>
	* @param errorKey the string index of the error key to view on
	*/
	public SQLException getException(SQLException e, int chainArrayPosition,
		int errorKey, String [] args)
	{
		String msg = baseMessages.getMessage(errorKey, args, false);
		// Overloads without a sqlState fall back to the general state HY000.
		SQLException e2 = returnVendorCode?createException(msg,generalErrorSqlState,errorKey):createException(msg,generalErrorSqlState);
		return (chainExceptions(e, e2, chainArrayPosition));
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param chainArrayPosition indicates how the new exception is added to
	* the already existing chain of exceptions. Values allowed are
	* <i>ADD_AT_BEGINNING</i> and <i>ADD_AT_END</i>
	* @param errorKey the string index of the error key to view on
	*/
	public SQLException getException(SQLException e, int chainArrayPosition,
		int errorKey)
	{
		String msg = baseMessages.getMessage(errorKey, null, false);
		SQLException e2 = returnVendorCode?createException(msg,
			generalErrorSqlState,errorKey):createException(msg,
				generalErrorSqlState);
		return (chainExceptions(e, e2, chainArrayPosition));
	}




 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. This is the principle way to get an exception
	* from within the driver.
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(SQLException e, int errorKey,
		String [] args, String sqlState, int vendorCode)
	{
		// The overloads without a position always put the new exception at the head of the chain.
		return (getException(e, ADD_AT_BEGINNING, errorKey, args, sqlState, vendorCode));
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(SQLException e, int errorKey,
		String [] args, String sqlState)
	{
		return (getException(e, ADD_AT_BEGINNING, errorKey, args, sqlState));
	}


 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(SQLException e, int errorKey,String sqlState)
	{
		return (getException(e, ADD_AT_BEGINNING, errorKey,sqlState));
	}


 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(SQLException e, int errorKey, String [] args)
	{
		return (getException(e, ADD_AT_BEGINNING, errorKey, args));
	}



 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message and chain it. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(SQLException e, int errorKey)
	{
		return (getException(e, ADD_AT_BEGINNING, errorKey));
	}





 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message. This is the principle way to get an exception
	* from within the driver.
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(int errorKey, String [] args, String sqlState, int vendorCode)
	{
		String msg = baseMessages.getMessage(errorKey, args, true);
		return createException(msg, sqlState, vendorCode);
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(int errorKey, String [] args, String sqlState)
	{
		SQLException e2 = null;

		String msg = baseMessages.getMessage(errorKey, args, false);
		if(returnVendorCode)
			e2 = createException(msg, sqlState, errorKey);
		else
			e2 = createException(msg, sqlState);
		return e2;
	}


 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(int errorKey, String sqlState)
	{
		SQLException e2 = null;

		String msg = baseMessages.getMessage(errorKey, null, false);
		if(returnVendorCode)
			e2 = createException(msg, sqlState, errorKey);
		else
			e2 = createException(msg, sqlState);

		return e2;
	}

 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(int errorKey, String [] args)
	{
		SQLException e2 = null;
		String msg = baseMessages.getMessage(errorKey, args, false);

		if(returnVendorCode)
			e2 = createException(msg, generalErrorSqlState, errorKey);
		else
			e2 = createException(msg, generalErrorSqlState);

		return e2;
	}



 	/**
	* Called to generate a provider-specific exception with the given error code 
	* and message. 
	*
	* @param errorKey the string index of the error key to view on.
	*/
	public SQLException getException(int errorKey)
	{
		SQLException e2 = null;
		String msg = baseMessages.getMessage(errorKey, null, false);

		if(returnVendorCode)
			e2 = createException(msg, generalErrorSqlState, errorKey);
		else
			e2 = createException(msg, generalErrorSqlState);

		return e2;
	}

	/**
	* Generates an unchained SQLException from a non-SQLException passed in. This
	* can be used when non-SQLExceptions are caught but an SQLException must be
	* thrown.
	*/
	public SQLException getException(Exception e)
	{
		SQLException newException = null;

		// A UtilException with reason 1018 is always reported as SQLSTATE 08S01, whatever
		// returnVendorCode is set to. Other UtilExceptions carry their reason as the vendor code
		// only when returnVendorCode is set.
		if(e instanceof UtilException && ((UtilException)e).getReason() == 1018)
			newException = getException(e, "08S01");
		else if(e instanceof UtilException && returnVendorCode)
			newException = createException(baseMessages.formatMessage(e.getMessage(), null, false), "HY000", ((UtilException)e).getReason());
		else
			newException = createException(baseMessages.formatMessage(e.getMessage(), null, false), "HY000");

		return newException;
	}

	/**
	* Generates an unchained SQLException from a non-SQLException passed in. This
	* can be used when non-SQLExceptions are caught but an SQLException must be
	* thrown.
	*/
	public SQLException getException(Exception e, String sqlState)

	{
		SQLException newException = null;

		if(e instanceof UtilException && returnVendorCode)
			newException = createException(baseMessages.formatMessage(e.getMessage(),
				null, false), sqlState, ((UtilException)e).getReason());
		else
			newException = createException(baseMessages.formatMessage(e.getMessage(), null,
					false), sqlState);

		return newException;
	}

	/**
	* Generates an unchained SQLException from a non-SQLException passed in. This
	* can be used when non-SQLExceptions are caught but an SQLException must be
	* thrown.
	*/
	public SQLException getException(Exception e, String sqlState, int vendorCode)
	{
		String msg = baseMessages.formatMessage(e.getMessage(), null,
					false);
		return createException(msg, sqlState, vendorCode);
	}

	/**
	* Allows the caller to turn on and off whether or not the definition for this
	* exceptions generation object generates use of JDBC that hits synchronized
	* versions of logging Java calls.
	*
	* @param anUseUnsyncLogging whether or not generated exceptions should make
	* calls to unsynced logging methods. The default is false. Note that setting this
	* to true can only be done if the this object is constructed only on Java
	* VMs where the <i>java.lang.Object.toString()</i> code makes *no* sync'd calls.)
  	*/
	public void setUnsyncLogExceptions(boolean anUseUnsyncLogging)
	{
		useUnsyncLogging = anUseUnsyncLogging;
	}

	/**
	* Returns the current state of whether this exception generation object is
	* using synced or unsynced logging code from within the Java language.
	*
	* @returns whether this object uses logging code that has no synchronization
  	*/
	public boolean getUnsyncLogExceptions()
	{
		return useUnsyncLogging;
	}

	//--------------------------------------------------------------
	// Private Methods
	//--------------------------------------------------------------

	/**
	* Combines two exceptions by setting one's nextException to item, and
	* returning the one that last in the chain with respect to the position
	* desired.
	*
	* @param list the SQLException that is first in the chain of reported
	* exceptions.
	* @param item the SQLException to add to the chain of exceptions.
	* @param arrayPosition where in the chain of exceptions <i>item</i> needs to be
	* added. This needs to be one of the ADD_AT_* values of this class.
	*/
	private SQLException chainExceptions(SQLException list, SQLException item, int arrayPosition)
	{
		SQLException returnValue;

		// With no existing chain, the new exception is returned alone, whatever the position.
		if (list != null)
		{
			if (arrayPosition == ADD_AT_BEGINNING)
			{
				// ADD_AT_BEGINNING makes the new exception the head, and the old chain follows it.
				item.setNextException(list);
				returnValue = item;
			}
			else
			{
				// Any position other than ADD_AT_BEGINNING is treated as ADD_AT_END once the debug
				// assertion has run. The new exception is set as list's next exception, which
				// replaces any link list already had.
				UtilDebug.assert_("Bad chain value specified",
					arrayPosition == ADD_AT_END);
				list.setNextException(item);
				returnValue = list;
			}
		}
	else
	{
		returnValue = item;
	}
	return returnValue;
	}

	/**
	* createException actually generates the right kind of exception from this class
	* based on whether we are using sync'd or unsync'd logging.
	*
	* @param theMessage the message to pass to the exception created
	* @param theSqlState the SQL state to pass to the exception created
  	*/
	private SQLException createException(String theMessage, String theSqlState, int vendorCode)
	{
		// BaseSQLException is used only when unsynchronized logging was enabled through
		// setUnsyncLogExceptions.
		if (useUnsyncLogging)
			return new BaseSQLException(theMessage, theSqlState, vendorCode);
		else
			return new SQLException(theMessage, theSqlState, vendorCode);
	}

	/**
	* createException actually generates the right kind of exception from this class
	* based on whether we are using sync'd or unsync'd logging.
	*
	* @param theMessage the message to pass to the exception created
	* @param theSqlState the SQL state to pass to the exception created
  	*/
	private SQLException createException(String theMessage, String theSqlState)
	{
		if (useUnsyncLogging)
			return new BaseSQLException(theMessage, theSqlState);
		else
			return new SQLException(theMessage, theSqlState);
	}

	private boolean returnVendorCode(String dir)
	{
		// Example: dir "Xyz" loads "xyz.properties" relative to the class
		// macromedia.jdbc.xyz.XyzConnection.
		String lowerDir = dir.toLowerCase();
    		try
    		{
			String resourceLocation = lowerDir +
				".properties";
			String packageName = "macromedia.jdbc." + lowerDir + "." + dir +
				"Connection";
			Class connectionClass = Class.forName(packageName);
        		UtilResource resource = new
				UtilResource(connectionClass, resourceLocation);
        		Properties properties =
				resource.getAsProperties();
			String returnCode =
				properties.getProperty("returnVendorCode", "false");
			// Only the value "true", in any letter case, turns vendor codes on, and the default is
			// "false".
			if(returnCode.equalsIgnoreCase("true"))
				return true;
  		}
	
		catch (ClassNotFoundException e)
    		{
    		}
		catch (IOException e)
		{
		}
		catch(PrivilegedActionException e)
		{
		}

		// A missing connection class, a missing or unreadable resource, or a privileged-action
		// failure all leave vendor codes off without an error.
		return false;
	}

}
