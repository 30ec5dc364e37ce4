package macromedia.jdbc.sybase;

import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilException;
import macromedia.util.UtilPacketizingDataConsumer;

//
// Splits outgoing TDS messages into packets, each starting with an
// 8 byte header.
//
public class SybasePacketizingDataConsumer extends UtilPacketizingDataConsumer
{
	private static String footprint = "$Revision:   3.1.1.0  $";

	private static int DEFAULT_PACKET_SIZE = 512;

	private int messageType;

	// Required for handling building out of a packet.
	int savedStatusFieldPos;

	//  Constructor for class
	//  @param theDataConsumer the object where the message will be dumped
	public SybasePacketizingDataConsumer(UtilBufferedDataConsumer theDataConsumer)
	{
		super(theDataConsumer, DEFAULT_PACKET_SIZE);
	}

	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}

	protected void signalStartOfPacket()
		throws UtilException
	{
		//
		// Packets after the first of a message of type 2 are sent
		// with type 0x0F.
		//
		if (messageType == 2 &&
			numPacketsCreatedSinceSend >= 1)
			writeInt8(15);
		else
			writeInt8(messageType);

		// The position of the status byte is kept so signalEndOfPacket and send can go back and
		// patch this header.
		savedStatusFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition();

		// For normal packet the length is the same. We do the real set in
		// signalEndOfPacket()
		writeInt8(0); // status: the last packet is marked in send()
		writeInt16(packetSize); // Packet length. Will be set again if we're the last packet in signalEndOfPacket()
		writeInt16(0); // spid is ignored in client to server communications
		writeInt8(1);  // packet number is ignored in client to server communications
		writeInt8(0);  // packet window is ignored in client to server communications

		numBytesInCurrentPacket += 8; // Size of packet header
	}

	public void signalEndOfPacket(boolean isLast)
		throws UtilException
	{
		// Only a short packet needs its length field rewritten; the length sits one byte after the
		// status.
		if (numBytesInCurrentPacket < packetSize)
		{
			((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos + 1);
			writeInt16(numBytesInCurrentPacket);
			((UtilBufferedDataConsumer)dataConsumerObject).setPosition(Integer.MAX_VALUE);	// Set to end
		}
	}

	public void send() throws UtilException
	{
		// Messages of type 6 get one more packet header before sending.
		if (messageType == 6)
		{
			signalStartOfPacket();
		}

		// Mark the current packet as the last one.
		((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedStatusFieldPos);
		writeInt8(1);
		super.send();
	}
}
