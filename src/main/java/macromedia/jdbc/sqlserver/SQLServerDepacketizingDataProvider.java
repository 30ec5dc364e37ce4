package macromedia.jdbc.sqlserver;

import macromedia.util.UtilDataProvider;
import macromedia.util.UtilDepacketizingDataProvider;
import macromedia.util.UtilException;

/**
 * This class strips packets from the TDS protocol.
 */
public class SQLServerDepacketizingDataProvider extends UtilDepacketizingDataProvider {
    
    private static String footprint="$Revision:   3.0.2.0  $";

    // Used as placeholders while processing a packet...
    private int messageType;
    private int statusField;
    /**
     * The header is always 8 bytes, and the buffer is reused for every packet.
     */
    private byte headerBuff[] = new byte[8];
    
	/**
	 * Constructor.
	 */
    public SQLServerDepacketizingDataProvider(UtilDataProvider dataProvider) {
        super(dataProvider);
    }

	/**
	* Processes the packet header at the start of a packet.  The TDS protocol
	* stores the contents of the packet length field in big-endian order.
	*
	* <pre>
	* The TDS packet header layout is:
	*
	*	--------------------------------------------
	*	| Name           | Size | Notes             |
	*	-------------------------------------------- 
	*	| Message type   | 1    |                   |
	*	--------------------------------------------
	*	| Status         | 1    | Status bit field  |
	*	--------------------------------------------
	* 	| Packet len     | 2	  | Big-endian        |
	*	--------------------------------------------
	*	| Remaining      | 4    | Ignored           |
	*	--------------------------------------------
	*
	* Status bit 0x01 marks the last packet of the message.
	* </pre>
	 *
	 * @exception UtilException Thrown if the message cannot be properly read
     * in terms of the packet size, etc.
	*/
	protected void signalStartOfPacket() throws UtilException {

		// Get header of the next packet from the data provider -- it
		// should be 8 bytes in length.

        dataProvider.getArrayOfBytes(headerBuff, 0, headerBuff.length);
        // These are stored as signed bytes, so a type or status at or above 0x80 reads as
        // negative; the 0x01 test on the status still works because of that sign.
        messageType = headerBuff[0];
        statusField = headerBuff[1];
		
		// Start with bit fields representing wire contents...
		int reportedPacketSize = (headerBuff[2] & 0x00ff) << 8;
		// The length is big-endian: bytes 0x02 and 0x10 give 0x0210, which is 528. Masking with
		// 0xff stops sign extension.
		reportedPacketSize += (headerBuff[3] & 0x00ff) << 0;

		// The reported size covers the 8-byte header as well, which is why the header bytes are
		// counted as already read.
		setPacketSize(reportedPacketSize);

        // Mark that we've read 8 bytes in the packet header.

		numBytesReadFromCurrentPacket += headerBuff.length;
	}

	/**
	* Processes the packet header at the end of a packet.  The TDS protocol
	* uses a special bit to indicate that no more data is available in the
	* message.
	 *
	 * @exception macromedia.util.UtilException Thrown if the message cannot be
     *  processed properly at the end of a packet.
	*/
	protected void signalEndOfPacket() throws UtilException {

		// The base class finishes its packet bookkeeping first; only then is the end-of-message
		// bit checked.
		super.signalEndOfPacket();

		// Check to see if EOM has been reached...

		if ((statusField & 0x01) != 0) {
            noMoreDataToRead = true;
        }
	}
}
