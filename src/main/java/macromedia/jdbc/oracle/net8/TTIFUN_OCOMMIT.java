package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Commit call. The function code alone is the request: it has no arguments and no reply body is
 * parsed.
 */
public class TTIFUN_OCOMMIT extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * Constructs ocommit data packet
	 */
	public TTIFUN_OCOMMIT() {
		TTCCode = 3;
		FUNCode = 14;
	}

	/**
	 * Writes the data into the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
	}

	/**
	 * Constructs the object from the reader
	 * @param in byte ordered reader
	 * @exception UtilException if stream fails
	 */
	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {
	}
}
