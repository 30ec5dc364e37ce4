package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Function code 13. It has no arguments, and streamIn reads nothing from the reply.
 */
public class TTIFUN_OCOMOFF extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * Constructs the ocomoff data packet
	 */
	public TTIFUN_OCOMOFF() {
		TTCCode = 3;
		FUNCode = 13;
	}

	/**
	 * Writes the data packet into the stream
	 * @param out byte ordered writer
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
