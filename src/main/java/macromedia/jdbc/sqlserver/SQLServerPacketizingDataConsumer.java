package macromedia.jdbc.sqlserver;

import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilException;
import macromedia.util.UtilPacketizingDataConsumer;

/**
 * SQLServerPacketizingDataConsumer.
 *
 * This class is used to create streams of data partitioned up into TDS Packets
 * before actually sending them on the Socket
 */
public class SQLServerPacketizingDataConsumer extends UtilPacketizingDataConsumer
{
	/*
	 * ATTRIBUTES
	 */

	// Intra-driver constants
	private static String footprint = "$Revision:   3.1.1.0  $";
	/**
	 * Each packet header states this size until signalEndOfPacket overwrites it with the real byte
	 * count.
	 */
	private static int DEFAULT_PACKET_SIZE = 4096;

	// Message type
	private int messageType;

	// Position where the status field was stored
	int savedStatusFieldPos;


	/*
	 * CONSTRUCTORS
	 */

	/**
	 * Constructs a new DataConsumer.
	 *
	 * @param dataConsumer Underlying buffered data consumer
	 */
	public SQLServerPacketizingDataConsumer(UtilBufferedDataConsumer dataConsumer)
	{
		super(dataConsumer, DEFAULT_PACKET_SIZE);
	}

	/*
	 * METHODS
	 */

	// Set the message type
	/**
	 * Set message type
	 */
	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}


	// Signal start of packet
	/**
	 * Signal the start of a new packet.
	 *
	 * @exception UtilException	An exception thrown by the SQLServerDataConsumer.
	 *
	 */
	protected void signalStartOfPacket()
		throws UtilException
	{
		// Header layout: type (1), status (1), length (2), spid (2), packet number (1), window
		// (1), which is 8 bytes in all.
		writeInt8(messageType);

		// save the position of the the status field
		savedStatusFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition();

		// Set status field to a temporary value
		writeInt8(0x04);

		// Packet size
		writeInt16(DEFAULT_PACKET_SIZE);

		// Fill spid number
		writeInt16(0);

		// Set packet number
		writeInt8(numPacketsCreatedSinceSend + 1);

		// Write the window number
		writeInt8(0x0);

		// We've put 8 bytes into this packet so add that in
		numBytesInCurrentPacket += 8;
	}

	// Signal end of packet
	/**
	* Signal the end of a new packet.  This method is responsible for correctly
	* setting the status field, and overwriting it just before finishing the packet.
	*
	* @param lastPacket true if this is the last packet
	* @exception UtilException	An exception thrown by the SQLServerDataConsumer.
	*/
	public void signalEndOfPacket(boolean lastPacket)
		throws UtilException
	{
		// The status byte is written at the saved position; for the last packet it is overwritten
		// with 0x01. In both cases the length that follows it is then rewritten with the bytes
		// actually in the packet.
		if (lastPacket)
		{
			// Set the "last packet" bit for the status field
			((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos);
			writeInt8(0x01);

		}
		else
		{
			((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos + 1);
		}
		// Set the length of this packet
		writeInt16(numBytesInCurrentPacket);

		// Set position to end no matter what
		((UtilBufferedDataConsumer)dataConsumerObject).setPosition(Integer.MAX_VALUE);
	}

	// Send bytes
	/**
	 * Send bytes, first explicitly placing the header when the message type requires it.
	 */
	public void send()
		throws UtilException
	{
		// Note: only send method which has to signal a new packet instead
		// of letting the auto-send algorithm do it

		// Only signal the start of a packet when the message type requires it.
		if (messageType == 0x0D || messageType == 0x6)
		{
			this.signalStartOfPacket();
		}

		super.send();
	}
}
