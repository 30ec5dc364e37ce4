package macromedia.jdbc.base;

import java.util.Properties;

import macromedia.util.UtilResource;

/**
 * The driver settings a user may supply in the properties resource
 * <code>macromedia/jdbc/base/jdbc.properties</code> on the class path of the
 * driver. The driver ships no such resource; without one every property is absent.
 * The keys read are <code>applicationKey</code> and
 * <code>&lt;root&gt;.eval.expiration</code>.
 */
public class BasePropertiesFile
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The name of the resource, relative to this class's package. */
	private static final String RESOURCE_NAME = "jdbc.properties";

	/** The properties read, empty when the resource is absent or unreadable. */
	private Properties properties;

	/**
	 * Reads the properties resource, if the user supplied one.
	 */
	public BasePropertiesFile()
	{
		try
		{
			// Any exception, not just a missing resource, leaves the driver with no properties
			// rather than failing construction.
			properties = new UtilResource(BasePropertiesFile.class, RESOURCE_NAME).getAsProperties();
		}
		catch (Exception e)
		{
			// A missing or unreadable resource means no property is set.
			properties = new Properties();
		}
	}

	/**
	 * Returns the value of a property.
	 *
	 * @param key the property name
	 * @return the value, or null when the property is absent
	 */
	public String getProperty(String key)
	{
		// The fallback Properties has no defaults, so an absent key gives null.
		return properties.getProperty(key);
	}
}
