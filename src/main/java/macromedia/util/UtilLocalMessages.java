package macromedia.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized message texts looked up by number in a resource bundle whose
 * keys are the message numbers.
 */
public class UtilLocalMessages
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * The bundle holding the message texts.
	 */
	protected ResourceBundle messages;

	/**
	 * Constructs an object with no bundle; setResourceBundle sets it.
	 */
	public UtilLocalMessages()
	{
	}

	/**
	 * Sets the bundle holding the message texts.
	 */
	public void setResourceBundle(ResourceBundle messages)
	{
		this.messages = messages;
	}

	/**
	 * Returns the raw text of a message; the caller substitutes the
	 * arguments.
	 *
	 * @param key the message number
	 * @param args the message arguments (not used here)
	 * @exception MissingResourceException if the bundle has no such message
	 */
	public String getString(int key, String[] args)
		throws MissingResourceException
	{
		// The key is the decimal number, for example 1018 becomes "1018". Before
		// setResourceBundle, messages is null and this throws NullPointerException. args is
		// ignored, so placeholders stay in the text.
		return messages.getString(Integer.toString(key));
	}
}
