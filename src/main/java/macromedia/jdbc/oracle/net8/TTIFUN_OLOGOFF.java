package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Logoff call. It has no arguments, and streamIn reads nothing from the reply.
 */
public class TTIFUN_OLOGOFF extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * Constructs ologoff data packet
	 */
	public TTIFUN_OLOGOFF() {
		TTCCode = 3;
		FUNCode = 9;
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
