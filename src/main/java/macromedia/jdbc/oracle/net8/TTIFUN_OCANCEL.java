package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Asks the server to cancel work on the cursor given by cid. The reply carries no payload.
 */
public class TTIFUN_OCANCEL extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	private short cid;		/* cursor ID */

	/**
	 * Constructs ocancel data packet
	 * @param cid cursor id
	 */
	public TTIFUN_OCANCEL(short cid) {
		TTCCode = 3;
		FUNCode = 20;

		this.cid = cid;
	}

	/**
	 * Writes the data into the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
		// The only payload is the two-byte cursor id.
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
