package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * OVERSION TTI function
 *
 *
 */
public class TTIFUN_OVERSION extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.1.2.0  $";

	public String RdbmsVersion;
	public int RetVerNum;
	private boolean wireCSmatchesOracleCS;

	/**
	 * Constructs oversion data packet
	 * @param isWireCharSetMatchesOracleCharSet flag for character set match
	 */
	public TTIFUN_OVERSION(boolean isWireCharSetMatchesOracleCharSet) {
		wireCSmatchesOracleCS = isWireCharSetMatchesOracleCharSet;
		TTCCode = 3;
		FUNCode = 59;
	}

	/**
	 * Writes the data into the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
		writeBoolean(out,true);
		// 0x100 is 256, the buffer size announced for the version text.
		writeB2(out,(short)0x100);  /* Size of buffer allocated to store version */
		writeBoolean(out,true);
		writeBoolean(out,true);
	}

	/**
	 * Constructs the object from the reader
	 * @param in byte ordered reader
	 * @exception UtilException if stream fails
	 */
	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {
		short versionLength;
		versionLength = readB2(in);
		// When the charsets match, the string is read directly. Otherwise it arrives as CLR bytes
		// and goes through the transliterator.
		if (wireCSmatchesOracleCS) {
			RdbmsVersion = in.readString(versionLength);
		} else {
			UtilTransliterator transliterator = in.getTransliterator(); 
			byte[] buf = readCLR(in, versionLength);
			RdbmsVersion = transliterator.decode(buf, 0, buf.length);
		}
		RetVerNum = readB4(in);
	}
}
