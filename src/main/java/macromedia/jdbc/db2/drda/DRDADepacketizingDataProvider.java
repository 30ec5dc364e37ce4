package macromedia.jdbc.db2.drda;

import macromedia.util.UtilDataProvider;
import macromedia.util.UtilDepacketizingDataProvider;
import macromedia.util.UtilException;

/**
 * Strips 6-byte DSS headers from the input stream and joins chained DSSs and split LOB segments
 * into one continuous stream of bytes.
 */
public class DRDADepacketizingDataProvider extends UtilDepacketizingDataProvider {

    private static String footprint = "$Revision:   3.7.1.0  $";

    private int dssType;

    private int dssFlags;

    private int corrId;

    private byte[] header;

    private boolean depacketizingLobData;

    private short lobChunkLen;

    private int lobHeaderLen;

    private int numPushedBytes;

    private byte[] pushedBytes;

    public DRDADepacketizingDataProvider(UtilDataProvider dataProvider_p) {
        super(dataProvider_p);
        header = new byte[6];
        depacketizingLobData = false;
        lobChunkLen = 0;
        lobHeaderLen = 0;
        numPushedBytes = 0;
        pushedBytes = new byte[2];
    }

    @Override
    protected void signalStartOfPacket()
            throws UtilException
    {
        // Parse out the (6 bytes) DSS header
        int bytesToRead = 6;
        // In LOB continuation mode there is no new DSS header, so the previous header bytes are
        // reused and only a 2-byte chunk size is read.
        if (!depacketizingLobData)
        {
            int bytesGot = 0;
            while (bytesToRead > 0)
            {
                bytesGot =
                        dataProvider.getArrayOfBytes(header,
                        6 - bytesToRead,
                        bytesToRead);
                bytesToRead = bytesToRead - bytesGot;
            }
        }
        // The first 2 bytes are the packetsize in big-endian form;
        // treat them as unsigned.

        int packetSize =
                (((header[0] & 0xFF) << 8) + ((header[1] & 0xFF) << 0));

        // Provide for long DRDA messages that cannot fit in a single
        // DSS.
        // These are indicated by the 0xFFFF packetsize.
        if (packetSize == 0xFFFF || depacketizingLobData)
        {
            if (depacketizingLobData)
            {
                // The next two bytes are the LOB chunk size
                byte[] chunkSize = new byte[2];
                int chunkBytesGot = 0;
                while (chunkBytesGot < 2)
                {
                    chunkBytesGot += dataProvider.getArrayOfBytes(chunkSize, chunkBytesGot, 2 - chunkBytesGot);
                }
                int chunkSize_INT =
                        (((chunkSize[0] & 0xFF) << 8) + ((chunkSize[1] & 0xFF) << 0));
                short chunkSize_SHORT = (short)chunkSize_INT;
                // A chunk size of 0xFFFF means more chunks follow; the packet is set to 32767
                // bytes.
                if (chunkSize_SHORT == -1)
                {
                    packetSize = 32768 - 1;
                    lobChunkLen = -1;
                }
                else
                {
                    packetSize = chunkSize_INT;
                    // If not last chunk, reduce chunk size by 2, and reset
                    // packet size
                    lobChunkLen =
                            (short)((((chunkSize[0] & 0xFF) << 8) +
                            ((chunkSize[1] & 0xFF) << 0)) - 2);
                }
                lobHeaderLen = 2;
            }
            else
            {
                // Not expecting LOB size, just a standard sized packet.
                // Let's push back the chunk size again.
                int pushedBytesGot = 0;
                while (pushedBytesGot < 2)
                {
                    pushedBytesGot += dataProvider.getArrayOfBytes(pushedBytes, pushedBytesGot, 2 - pushedBytesGot);
                }
                numPushedBytes = 2;
                if ((byte)pushedBytes[0] == (byte)0x80
                        && (byte)pushedBytes[1] == (byte)0x08)
                {
                    depacketizingLobData = true;
                    packetSize = 32768 - 1;
                    lobChunkLen = -1;
                    lobHeaderLen = 8;
                }
            }
        }
        dssType = header[3] & 0x0F;
        dssFlags = header[3] & 0xF0;
        corrId =
                (((header[4] & 0xFF) << 8) + ((header[5] & 0xFF) << 0));

        // Translate the DSS header into packetizing length and
        // internal flags.

        setPacketSize(packetSize);

        if (!depacketizingLobData)
        {
            numBytesReadFromCurrentPacket = 6;
        }
        else
        {
            // Counting the chunk header as already read keeps getNumBytesLeftInCurrentPacket
            // correct.
            numBytesReadFromCurrentPacket = lobHeaderLen;
            if (lobChunkLen != -1)
            {
                // Stop LOB, return to normal packet mode
                depacketizingLobData = false;
            }
        }
    }

    /**
     * Whether the current DSS is chained to the next one.
     */
    public boolean isChained()
    {
        // Bit 0x40 of the DSS format byte is the chain flag, the same value closeCursor sets to
        // chain requests.
        return ((dssFlags & 0x40) != 0) ? true : false;
    }

    public final int getNumBytesLeftInCurrentPacket()
            throws UtilException
    {
        if (noMoreDataToRead)
        {
            return 0;
        }
        else
        {
            return (packetSize - numBytesReadFromCurrentPacket);
        }
    }

    @Override
    protected void signalEndOfPacket()
            throws UtilException
    {
        super.signalEndOfPacket();
        // See if the packet is "chained". If it is, we are still in
        // the same DDM object,
        // and there is still more data to read.

        if ((dssFlags & 0x40) != 0)
        {
            noMoreDataToRead = false;
        }
        // Have we still got LOB data, and not the last chunk?
        else if (depacketizingLobData && lobChunkLen == -1)
        {
            noMoreDataToRead = false;
        }
        else
        {
            // The packet is a singleton. We got all the data for the
            // current ddm.
            noMoreDataToRead = true;
        }
    }

    @Override
    public byte getByte()
            throws UtilException
    {
        // Pushed back bytes are handed out in the order they were read
        if (numPushedBytes > 0)
            return pushedBytes[pushedBytes.length - numPushedBytes--];
        else
            return super.getByte();
    }

    public int getArrayOfBytes(byte[] arrayToFillUp_p,
        int startIndex_p,
        int howMany_p)
        throws UtilException
    {
        if (howMany_p <= 0)
        {
            return 0;
        }
        else if (noMoreDataToRead)
        {
            throw new UtilException(1001);
        }
        // A new packet header is read only when no bytes of the current packet have been consumed
        // yet; this can also fill pushedBytes.
        if (this.numBytesReadFromCurrentPacket == 0)
        {
            this.signalStartOfPacket();
        }
        int numReadFromPushedBack = 0;
        if (numPushedBytes > 0)
        {
            numReadFromPushedBack = Math.min(howMany_p, numPushedBytes);
            for (int i = 0; i < numReadFromPushedBack; i++)
            {
                arrayToFillUp_p[startIndex_p + i] = pushedBytes[pushedBytes.length - numPushedBytes];
                numPushedBytes--;
            }
            howMany_p -= numReadFromPushedBack;
            startIndex_p += numReadFromPushedBack;
        }
        if (howMany_p > 0)
        {
            return (numReadFromPushedBack + super.getArrayOfBytes(arrayToFillUp_p, startIndex_p, howMany_p));
        }
        else
        {
            return numReadFromPushedBack;
        }
    }
}
