package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
 * A resource found next to a class, read with the class's own loader.
 */
public class UtilResource
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private Class anchor;
	private String name;

	/**
	 * Names a resource relative to a class.
	 *
	 * @param anchor the class the resource lies beside
	 * @param name the resource name, relative to the class's package
	 */
	public UtilResource(Class anchor, String name)
	{
		this.anchor = anchor;
		this.name = name;
	}

	/**
	 * Reads the resource as a properties file.
	 *
	 * @exception IOException if the resource is missing or cannot be read
	 * @exception PrivilegedActionException if reading it is not allowed
	 */
	public Properties getAsProperties()
		throws IOException, PrivilegedActionException
	{
		// Under a security manager, the lookup runs with this code's permissions. An IOException
		// thrown in run reaches the caller wrapped in a PrivilegedActionException.
		InputStream in = (InputStream) AccessController.doPrivileged(
			new PrivilegedExceptionAction()
			{
				public Object run() throws IOException
				{
					// A name without a leading slash is resolved in the anchor's package. A
					// missing resource gives null, which becomes an IOException here.
					InputStream stream = anchor.getResourceAsStream(name);
					if (stream == null)
						throw new IOException("Resource not found: " + name);
					return stream;
				}
			});

		Properties properties = new Properties();
		try
		{
			// Properties.load(InputStream) reads the text as ISO 8859-1.
			properties.load(in);
		}
		finally
		{
			// The stream is closed even when loading fails.
			in.close();
		}
		return properties;
	}
}
