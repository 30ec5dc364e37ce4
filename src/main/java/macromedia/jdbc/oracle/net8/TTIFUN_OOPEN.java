package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Opens a cursor. cid stays -1 until streamIn stores the id the server returns.
 */
public class TTIFUN_OOPEN extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.0.2.0  $";

	public short cid;

	/**
	 * Constructs oopen datapacket
	 */
	public TTIFUN_OOPEN() {
		TTCCode = 3;
		FUNCode = 2;

		cid = -1;
	}

	/**
	 * Writes the OOPEN data packet to the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
		// A true flag, then a zero B2.
		writeBoolean(out,true);

		writeB2Zero(out);
	}

	/**
	 * Constructs the object from the reader
	 * @param in byte ordered reader
	 * @exception UtilException if stream fails
	 */
	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {
		cid = readB2(in);
	}
}
