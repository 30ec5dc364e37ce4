package macromedia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out transliterators by code page, making each one once and keeping
 * it for later requests.  Code pages are given as decimal numbers, as DB2
 * reports its CCSIDs ("500", "1208").  When more code pages are in use than
 * the pool holds, the one unused longest is dropped; a later request for it
 * makes a new transliterator.
 */
public class UtilTransliteratorPool
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private final int capacity;
	private final LinkedHashMap<String, UtilTransliterator> transliterators;

	/**
	 * Constructs an empty pool.
	 *
	 * @param capacity the number of code pages the pool keeps
	 */
	public UtilTransliteratorPool(int capacity)
	{
		// At least one, so a zero or negative capacity still keeps the latest code page.
		this.capacity = Math.max(capacity, 1);
		// Access order (true) makes get move an entry to the end, so the eldest is the one unused
		// longest.
		this.transliterators = new LinkedHashMap<String, UtilTransliterator>(16, 0.75f, true)
		{
			protected boolean removeEldestEntry(Map.Entry<String, UtilTransliterator> eldest)
			{
				// Checked after each put; with capacity 2, adding a third code page drops the
				// least recently used.
				return size() > UtilTransliteratorPool.this.capacity;
			}
		};
	}

	/**
	 * Returns the transliterator for a code page.
	 *
	 * @param ccsid the code page as a decimal number
	 * @exception UtilException the code page is not known
	 */
	public synchronized UtilTransliterator getTransliteratorForCodePage(String ccsid) throws UtilException
	{
		UtilTransliterator transliterator = transliterators.get(ccsid);

		if (transliterator == null)
		{
			transliterator = UtilTransliterator.GetNewTransliterator(ccsid);
			// Keys are stored as given, so "0500" and "500" are separate entries for the same code
			// page.
			transliterators.put(ccsid, transliterator);
		}

		return transliterator;
	}
}
