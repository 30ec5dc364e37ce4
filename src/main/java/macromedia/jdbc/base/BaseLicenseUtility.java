package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Date;

/**
 * Driver license validation.
 */
public final class BaseLicenseUtility
{
	private static String footprint = "$Revision:   3.1.2.0  $";

	/**
	 * This method constructs an instance of the proper driver license class.
	 * The existence of the class allows the driver to operate. If the class
	 * isn't found, a trial expiration is checked to see if the driver is
	 * current.
	 */
	public static boolean isLocked(
		BaseConnection	connection
	)
		throws SQLException
	{
		boolean isLocked = true;
		// For a root name "Abc", the class looked for is "macromedia.jdbc.abc.AbcLicense".
		String driverName = BaseClassUtility.getRootName(connection);

		// create a driver license class name
		String className = "macromedia.jdbc." +
			driverName.toLowerCase() +
			"." +
			driverName +
			"License";

		try
		{
			// instantiate the license class
			BaseLicense license = (BaseLicense)
				Class.forName(className).newInstance();
			isLocked = false;
		}
		catch (ClassNotFoundException cnf)
		{
			// check for evaluation or embedded mode.
			int evalState = checkEval(driverName);
			// State 2 without a class-name key leaves isLocked true. Only state 1 throws here.
			if (evalState == 0) {
				// still in evaluation, continue
				isLocked = false;
			} else if (evalState == 1) {
				// expired trial
				throw connection.exceptions.getException(6044);
			}
			else if (evalState == 2)
				// check if embedded with class name
				if (isEmbeddedWithClassName()) {
					// embedded with a class name
					isLocked = false;
				}
		}
		catch (InstantiationException ie)
		{
			throw connection.exceptions.getException(ie);
		}
		catch (IllegalAccessException iae)
		{
			throw connection.exceptions.getException(iae);
		}

		return isLocked;
	}

	/**
	 * Returns true if the applicationKey property in the properties file
	 * equals the given key.
	 */
	static boolean unlock(String partnerKey)
	{
		BasePropertiesFile pf = new BasePropertiesFile();

		String applicationKey = pf.getProperty("applicationKey");

		// A missing applicationKey never matches, even when partnerKey is null.
		if (applicationKey != null && applicationKey.equals(partnerKey))
			return true;
		else
			return false;
	}

	/**
	 * This method returns the evaluation state of the driver:
	 * 0 = Evaluation Period
	 * 1 = Expired Evaluation Period
	 * 2 = Regular Full Product (no evaluation)
	 */
	private static int checkEval(
		String driver
	)
	{
		int mode = 0;
		String expirationPropertyString = driver.toLowerCase()
								+ ".eval.expiration";
		BasePropertiesFile pf = new BasePropertiesFile();
		String prop = pf.getProperty(expirationPropertyString);

		Date currentDate = new Date();
		if (prop != null) {
			// The property is read as milliseconds since the epoch. A non-numeric value throws
			// NumberFormatException, which isLocked does not catch.
			Date d = new Date(Long.parseLong(prop));
			if (currentDate.after(d))
				mode = 1;
		} else
			mode = 2;
		return mode;
	}

	/**
	 * Returns true if the applicationKey property has the form
	 * "class:name" and the named class can be loaded.
	 */
	private static boolean isEmbeddedWithClassName()
	{
		boolean retval = false;
		BasePropertiesFile pf = new BasePropertiesFile();
		String appKey = pf.getProperty("applicationKey");
		boolean regMatch = false;
		// The prefix match ignores case. For example, "CLASS:a.B" leads to loading "a.B".
		if (appKey != null)
			regMatch = appKey.regionMatches(true, 0, "class:", 0, 6);
		if (regMatch) {
			try {
				Class c = Class.forName(appKey.substring(6, appKey.length()));
				if (c != null) {
					retval = true;
				}
			} catch (ClassNotFoundException cnfe) {
			}
		}
		return retval;
	}
}
