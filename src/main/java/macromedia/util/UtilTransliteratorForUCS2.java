package macromedia.util;

import java.nio.charset.StandardCharsets;

/**
 * Converts character data to and from UCS-2: two bytes for each Java
 * character, with no byte order mark.  The byte order is big-endian until
 * {@link #setToLittleEndian()} is called.
 */
public class UtilTransliteratorForUCS2 extends UtilTransliterator
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Constructs a big-endian UCS-2 transliterator.
	 */
	public UtilTransliteratorForUCS2()
	{
		// UTF-16BE writes no byte order mark, so each char becomes two bytes, the high byte first.
		super(StandardCharsets.UTF_16BE);
	}

	/**
	 * Makes the transliterator put the low byte of each character first.
	 */
	public void setToLittleEndian()
	{
		// charset is read on each call, so the next encode or decode uses the new order, for every
		// user of a shared instance.
		charset = StandardCharsets.UTF_16LE;
	}

	/**
	 * Makes the transliterator put the high byte of each character first.
	 */
	public void setToBigEndian()
	{
		charset = StandardCharsets.UTF_16BE;
	}

	/**
	 * Returns 2, the number of bytes of each character.
	 */
	public int getMaxBytesPerChar()
	{
		return 2;
	}

	/**
	 * Returns true: every character takes two bytes.
	 */
	public boolean isFixedBytesPerChar()
	{
		return true;
	}
}
