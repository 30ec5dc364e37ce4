package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Closes the cursor given by cid. The request is just the cursor id, and no reply body is read.
 */
public class TTIFUN_OCLOSE extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	private short cid;

	/**
	 * Constructs oclose data packet
	 */
	public TTIFUN_OCLOSE(short currentcid) {
		TTCCode = 3;
		FUNCode = 8;

		cid = currentcid;
	}

	/**
	 * Writes the data into the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
		writeB2(out,cid);
	}

	/**
	 * Constructs the object from the reader
	 * @param in byte ordered reader
	 * @exception UtilException if stream fails
	 */
	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {
	}
}
