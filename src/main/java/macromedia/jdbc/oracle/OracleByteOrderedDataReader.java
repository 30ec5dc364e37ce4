package macromedia.jdbc.oracle;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilTransliterator;

/**
 * This class parses the data received from Oracle sqlnet stream 
 * and converts into java friendly format.
 */
public class OracleByteOrderedDataReader extends UtilByteOrderedDataReader {
	private static String footprint = "$Revision:   1.0.1.0  $";

	// Determines the language of the current session
    public boolean isJapaneseCharSet;

	/**
	 * Each new reader starts with isJapaneseCharSet false.
	 */
	public OracleByteOrderedDataReader(UtilDataProvider provider, UtilTransliterator ptrans) {
		super(provider, ptrans);
		isJapaneseCharSet = false;
	}

	public OracleByteOrderedDataReader(UtilDataProvider provider) {
		super(provider);
		isJapaneseCharSet = false;
	}
}
