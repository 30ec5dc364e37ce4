package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * Parses a JDBC connection URL.  This version is used to
 * parse the connection URL for switching between JDBC drivers.
 */
public class BaseURLParserConnectDrivers implements BaseURLParser
{
	private static String footprint = "$Revision:   3.3.2.0  $";
	
	protected String driverName;
	protected String url;
	protected BaseConnectionProperties connectProps;

	/**
	 * Parses a JDBC connection URL.
	 *
	 * @param driverName The name of the JDBC driver to use.
	 * @param url The JDBC connection URL.
 	 * @param connectProps The collection of connection properties.
	 *
	 * @return <b>true</b> if the URL parses successfully or <b>false</b> otherwise.
	 */
	public boolean parse(String driverName, String url, BaseConnectionProperties connectProps) throws SQLException
	{
		boolean success = false;

		// Parser setup where we save information about the URL
		this.driverName = driverName;
		this.url = url;
		this.connectProps = connectProps;

		// JDBC URLs start with jdbc:
		if("jdbc:".regionMatches(true, 0, this.url, 0, 5))
		{
			this.url = this.url.substring(5);

			// The sub protocol determines if we are direct mode or not
			if(parseURLSubProtocol())
			{
				// With null properties, a match on the sub-protocol alone counts as success.
				if(connectProps != null)
				{
					// Parse the server, port and properties
					if(parseURLSubname() && parseURLProperties())
						success = true;
				}
				else
					success = true;
			}
		}

		return(success);
	}

	/**
	 * The "macromedia_direct:" or "merant:" prefix is optional, but when present it must be
	 * followed by a colon.
	 */
	protected final boolean parseURLSubProtocol()
	{
		boolean success = true;
		String merantName = "merant";
		String directName = "macromedia_direct";

		// we could have either direct or merant:direct
		if(url.regionMatches(true, 0, directName, 0, directName.length()))
		{
			// skip over direct
			url = url.substring(directName.length());
			// trim the colon if any
			if(url.charAt(0) == ':')
				url = url.substring(1);
			else
				success = false;
		}
		else if(url.regionMatches(true, 0, merantName, 0, merantName.length()))
		{
			// skip over merant
			url = url.substring(merantName.length());
			// trim the colon if any
			if(url.charAt(0) == ':')
				url = url.substring(1);
			else
				success = false;
		}

		// Okay the protocol is good but is it the driver we are looking for
		if(success)
		{
			success = false;
			if(url.regionMatches(true, 0, driverName, 0, driverName.length()))
			{
				// The driver name must be followed by the end of the string, ':' or ' ', so a name
				// that only starts the same way is rejected.
				url = url.substring(driverName.length());
				// Are we on a property name?
				if(url.length() == 0 || url.charAt(0) == ':' || url.charAt(0) == ' ')
					success = true;
			}
		}

		return(success);
	}

	/**
	 * Pull the server name and port number from the sub-name portion of the URL.
	 */
	protected final boolean parseURLSubname()
	{
		// Assume failure
		boolean success = false;
		boolean portNumberFound = false;
		boolean noPortDelimiterFound = false;

		/*
		 * Look for "subname" the sequence "://"
		 */
		if(url.regionMatches(true, 0, "://", 0, 3))
		{
			url = url.substring(3);

			/*
			 * Find the ":" that indicates that a port number is in the connection
			 * string.
			 */
			int indexOfColon = url.indexOf(":");
			int indexOfSemicolon = url.indexOf(";");
			if(indexOfColon != -1 && (indexOfSemicolon == -1 || indexOfColon < indexOfSemicolon))
			{
				/*
				 * Found the port number delimiter
				 */
				portNumberFound = true;
			}
			else
			{
				/*
				 * Look for the ";" that indicates the end of the server name. No
				 * port number is in the connection string.
				 */
				indexOfColon = url.indexOf(";");
				if(indexOfColon == -1)
				{
					// Without ':' or ';', the whole rest of the URL is the server name.
					indexOfColon = url.length();
					noPortDelimiterFound = true;
				}
			}

			/*
			 * Must have a server name before we hit a ":" and/or ";"
			 */
			if(indexOfColon > 0)
			{
				int indexOfPropertyDelimiter = 0;
				String portNumber = null;

				/*
				 * First fish out the server name
				 */
				if(connectProps != null)
					connectProps.put("serverName", url.substring(0, indexOfColon));

				/*
				 * Re-adjust our pointers.
				 */
				if(noPortDelimiterFound)
					url = "";
				else
					url = url.substring(indexOfColon+1);

				/*
				 * Now find the port number
				 */
				if(portNumberFound)
				{
					/*
					 * Check for either a ';' indicating a property or
					 * the end of the URL.
					 */
					indexOfPropertyDelimiter = url.indexOf(";");
					// An empty port, as in "host:;x=1", leaves portNumber null and the parse
					// fails.
					if(indexOfPropertyDelimiter == -1)
						portNumber = url;
					else if(indexOfPropertyDelimiter > 0)
					portNumber = url.substring(0, indexOfPropertyDelimiter);

					/*
					 * Verify that we have a valid number (sort of); if we take valid to
					 * mean that NumberFormatException was not thrown then it is a
					 * valid number :)
					 */
					if(portNumber != null)
					{
						/*
						 * We have a port number and now I want to verify that it is a
						 * numeric value
						 */
						boolean validNumber = true;
						try
						{
							// Only checks that the port is an int; a negative value or one out of
							// range passes.
							Integer.parseInt(portNumber);
						}
						catch(NumberFormatException e)
						{
							validNumber = false;
						}

						/*
						 * Finally a valid number!
						 */
						if(validNumber)
						{
							success = true;
							if(connectProps != null)
								connectProps.put("portNumber", portNumber);

							/*
							 * Adjust the pointers. If property delimiter
							 * was not found then empty the URL.
							 */
							if(indexOfPropertyDelimiter != -1)
								url = url.substring(indexOfPropertyDelimiter+1);
							else
								url = "";
						}
					}
				}
				else
					success = true;
			}
		}

		return(success);
	}

	/**
	 * Parse the property string for each property.
	 */
	protected boolean parseURLProperties()
	{
		// Assume the best!
		boolean success = true;

		// Used to chop up the URL to parse loop goes until we have no more string left or
		// something goes wrong
		int indexProperty = 0;
		// Stops at the first segment that has no '=', or whose name is empty, and leaves the rest
		// unparsed while still returning true.
		while(url.length() > 0 && success)
		{
			// Reset the success state
			success = false;

			// Verify that there is a property name
			indexProperty = url.indexOf("=");
			if(indexProperty > 0)
			{
				// Get the name
				int indexOfDelimiter = 0;
				String value = null;
				String propertyName = null;
				propertyName = url.substring(0,indexProperty);

				// Reset pointer
				url = url.substring(indexProperty+1);

				// Now verify that there is a property value
				if(url.length() > 0)
				{
					// Look for the end of the property which is nominally a ";" or a null (end of string)
					indexOfDelimiter = url.indexOf(";");

					// Is this the last property?
					if(indexOfDelimiter == -1)
					{
						// No delimiter, so the value runs to the end of the URL
						value = url;

						url = "";
						success = true;
					}
					else if(indexOfDelimiter > 0)
					{
						value = url.substring(0, indexOfDelimiter);

						// Adjust the pointers
						url = url.substring(indexOfDelimiter+1);

						// set the state to true
						success = true;
					}
					// indexOfDelimiter == 0 -- the delimiter is right after the '=' so we are good
					else if(indexOfDelimiter == 0)
					{
						// Adjust the offset
						url = url.substring(1);
						success = true;
					}

					// Finally we can set our property
					if(value != null && connectProps != null)
						connectProps.put(propertyName, value);

				} // Were test for a value; handles delimiter == -1 and > 0
				else
					success = true;
			}
			// no property indicated so we are done
			else
				break;
		}

		return(success);
	}
}
