package macromedia.util;

/**
 * The checked exception raised by the utility layer: sockets, packet framing,
 * byte-ordered readers and writers, transliterators and temp buffers.
 *
 * <p>Each exception carries a reason code.  The drivers test some codes
 * themselves (1001, end of the current reply, is a normal end for the reply
 * loops; 1018 is a lost connection) and report the others with the reason as
 * the vendor code.  The message text is built here from the reason and its
 * details, because it is passed on verbatim.
 */
public class UtilException extends Exception
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * No more data is available in the current reply or message.
	 */
	public static final int NO_MORE_DATA = 1001;

	/**
	 * A stream or a value is shorter or longer than it was declared to be.
	 */
	public static final int BAD_LENGTH = 1002;

	/**
	 * A character set or code page is not known.
	 */
	public static final int UNKNOWN_CHARACTER_SET = 1010;

	/**
	 * An I/O operation on the temporary storage failed.
	 */
	public static final int TEMP_STORAGE_FAILED = 1011;

	/**
	 * The connection to the server was lost (end of stream or socket error).
	 */
	public static final int CONNECTION_LOST = 1018;

	private int reason;

	/**
	 * Constructs an exception for a reason code.
	 *
	 * @param reason the reason code
	 */
	public UtilException(int reason)
	{
		// With no details, the message is only the text for the reason.
		this(reason, null);
	}

	/**
	 * Constructs an exception for a reason code with details that complete
	 * its message.
	 *
	 * @param reason the reason code
	 * @param details the values the message names, or null
	 */
	public UtilException(int reason, String[] details)
	{
		// The message is fixed here and later passed on unchanged.
		super(buildMessage(reason, details));
		this.reason = reason;
	}

	/**
	 * Returns the reason code.
	 */
	public int getReason()
	{
		return reason;
	}

	private static String buildMessage(int reason, String[] details)
	{
		String text;

		switch (reason)
		{
			case NO_MORE_DATA:
				text = "No more data is available in the reply.";
				break;
			case BAD_LENGTH:
				text = "The data does not have the length that was declared.";
				break;
			case UNKNOWN_CHARACTER_SET:
				text = "Unknown character set or code page.";
				break;
			case TEMP_STORAGE_FAILED:
				text = "Temporary storage could not be read or written.";
				break;
			case CONNECTION_LOST:
				text = "The connection to the server was lost.";
				break;
			default:
				// An unlisted reason gives, for example, "Error 1234."
				text = "Error " + reason + ".";
				break;
		}

		if (details != null)
		{
			for (int i = 0; i < details.length; i++)
			{
				// Details are appended as " [a, b]". For example, 1011 with {"disk full"} gives
				// "Temporary storage could not be read or written. [disk full]". A null element
				// appears as "null".
				text += (i == 0 ? " [" : ", ") + details[i];
			}
			// An empty details array adds no brackets.
			if (details.length > 0)
				text += "]";
		}

		return text;
	}
}
