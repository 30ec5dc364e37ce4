/*
 * Strips an 8-byte header from each incoming packet, keeping its message type and status and
 * taking the packet length from it; after a packet whose status has the low bit set, no more data
 * is read.
 */
package macromedia.jdbc.sybase;

import macromedia.util.UtilDataProvider;
import macromedia.util.UtilDepacketizingDataProvider;
import macromedia.util.UtilException;

public class SybaseDepacketizingDataProvider extends UtilDepacketizingDataProvider {
    static private String footprint = "$Revision:   3.0.2.0  $";

    private int messageType;
    private int statusField;
    private byte[] header = new byte[8];

    public SybaseDepacketizingDataProvider(UtilDataProvider dataProvider) {
        super(dataProvider);
    }

    protected void signalStartOfPacket() throws UtilException {

        int bytesLeft = 8;

        // getArrayOfBytes may return fewer bytes than asked, so reading repeats until all 8 header
        // bytes are in.
        while (bytesLeft > 0)
            bytesLeft -= dataProvider.getArrayOfBytes(header, 8 - bytesLeft, bytesLeft);

        messageType = header[0];
        statusField = header[1];

        // Bytes 2 and 3 hold an unsigned big-endian length, e.g. 0x02, 0x00 gives 512.
        setPacketSize(((header[2] & 0xff) << 8) + (header[3] & 0xff));

        // The header bytes count as already read from this packet.
        numBytesReadFromCurrentPacket = 8;
    }

    protected void signalEndOfPacket() throws UtilException {
        super.signalEndOfPacket();
        if ((statusField & 0x01) != 0)
            noMoreDataToRead = true;
    }
}
