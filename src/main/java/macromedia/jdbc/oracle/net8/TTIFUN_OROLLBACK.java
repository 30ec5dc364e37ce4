package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Rollback call. It has no arguments, and streamIn reads nothing from the reply.
 */
public class TTIFUN_OROLLBACK extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * Constructs orollback data packet class
	 */
	public TTIFUN_OROLLBACK() {
		TTCCode = 3;
		FUNCode = 15;
	}

	/**
	 * Writes the data packet to the stream
	 * @param out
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
