package macromedia.jdbc.base;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A base messages class that allows the user to retrieve messages from
 * both the driver and underlying implementation.
 */
public final class BaseMessages
{
	/**
	 * The shared base messages are loaded once in the static initializer; if the base bundle is
	 * missing, class initialization fails and no BaseMessages can be built.
	 */
	private static final String footprint = "$Revision:   3.4.1.0  $";

	/**
	 * Messages shared by all drivers, loaded once per class.
	 */
	private static BaseLocalMessages	baseLocalMessages;

	static {
		ResourceBundle bundle = java.util.ResourceBundle.getBundle("macromedia.jdbc.base.BaseLocal");
		baseLocalMessages = new BaseLocalMessages();
		baseLocalMessages.setResourceBundle(bundle);
	}


	/**
	 * This is our implementation-dependent list of localizable messages.
	 */
	private BaseLocalMessages implLocalMessages;

	/**
	 * The JDBC driver name.
	 */
	private String driverName;

	
	/**
	 * Create an instance of ourselves for the given driver.
	 *
	 * @param driverName The driver name used to locate the driver's
	 * message resources and prepended to all messages that come out
	 * of this object.
	 */
	public BaseMessages(
		String driverName
	)
		throws SQLException
	{
		// The name must be set before loading, because it decides both the bundle name and the
		// messages class name.
		this.driverName = driverName;
		loadImplLocalMessages();
	}

	/**
	 * Loads the driver-specific resource bundle and messages class.
	 */
	private void loadImplLocalMessages()
		throws SQLException
	{
		String className;
		ResourceBundle bundle;
		
		// For a driver name such as "Foo" this gives "macromedia.jdbc.foo.FooLocal": the package
		// part is lower-cased and the class part keeps the caller's case.
		className =
			"macromedia.jdbc." + driverName.toLowerCase(java.util.Locale.ROOT) + "." + driverName + "Local";

		// Any failure here (missing bundle, missing class, wrong class type, instantiation error)
		// becomes one SQLException carrying only the cause's message, so the constructor either
		// fully succeeds or throws.
		try {
			bundle = ResourceBundle.getBundle(className);

			// The class that extends BaseLocalMessages is named after
			// the resource bundle + Messages, ie,
			// 'db2Local'+ 'Messages'.
			className =
				className + "Messages";

			// The class must have a public no-argument constructor and extend BaseLocalMessages,
			// or the cast and newInstance fail into the catch below.
			implLocalMessages =
				(BaseLocalMessages) Class.forName(className).newInstance();
			implLocalMessages.setResourceBundle(bundle);

		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}


	/**
	 * A get method that allows the client to retrive the implLocalMessages object.
	 */
	public final BaseLocalMessages getImplLocalMessages() {  return implLocalMessages;  }

	
	/**
	 * A get method that allows the client to retrive the baseLocalMessages object.
	 */
	public final BaseLocalMessages getBaseLocalMessages() {  return baseLocalMessages;  }

	
	/**
	 * Get the formatted message associated with a given message number.
	 * The driver-specific messages are searched first, then the
	 * messages shared by all drivers.
	 *
	 * @param messageNumber The message number to retrieve in the
	 * current locale, associated with a hard-coded integer in either
	 * BaseLocalMessages or a derived class.
	 * @param arguments The (optional) arguments to be inserted into
	 * the message.
	 * @param wantTwoPortions If true, append a second bracketed
	 * driver name to the message prefix.
	 * @return The formatted message, or an internal error message
	 * if the number is not found.
	 */
	public String getMessage(
		int messageNumber,
		String [] arguments,
		boolean wantTwoPortions
	)
	{
		// A null result from the driver lookup, as well as a missing key, falls through to the
		// shared base messages.
		String rawMessage = null;

		if (implLocalMessages != null) {
			try {
				rawMessage = implLocalMessages.getString(messageNumber, arguments);

			} catch (java.util.MissingResourceException e) {
			}
		}

		// Driver messages take priority, so a driver can override the text of a base message
		// number by defining the same key.
		if (rawMessage == null) {
			try {
				rawMessage = baseLocalMessages.getString(messageNumber, arguments);

			} catch (java.util.MissingResourceException e) {
				// The arguments are dropped so that the fallback text is not run through
				// MessageFormat with arguments it has no placeholders for.
				rawMessage = "(Internal Error) Message not found.";
				arguments = null;
			}
		}

		return formatMessage(rawMessage, arguments, wantTwoPortions);
	}


	/**
	 * Prefix a raw message with the driver name and insert the
	 * arguments into it.
	 *
	 * @param rawMessage The message text.
	 * @param arguments The (optional) arguments to be inserted into
	 * the message.
	 * @param wantTwoPortions If true, append a second bracketed
	 * driver name to the message prefix.
	 * @return The formatted message.
	 */
	protected String formatMessage(String rawMessage,
				       String [] arguments,
				       boolean wantTwoPortions)
	{
		String result;

		// The prefix is joined before formatting, so any quote or brace characters in the driver
		// name are also interpreted by MessageFormat when arguments are given.
		result = "[Macromedia][" + driverName + " JDBC Driver]";

		if (wantTwoPortions) {
			result = result + "[" + driverName + "]";
		}

		result = result + rawMessage;

		// Without arguments the text is returned unformatted, so placeholders such as {0} stay
		// literally in the message.
		if (arguments != null) {
			result = MessageFormat.format(result, arguments);
		}

		return result;
	}
}
