package macromedia.jdbc.oracle;

import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilException;
import macromedia.util.UtilPacketizingDataConsumer;

public class OraclePacketizingDataConsumer extends UtilPacketizingDataConsumer {
    private static String footprint="$Revision:   3.0.2.0  $";
    private int NSPacketType ;
    int savedPacketSizeFieldPos ;
    int savedMoreToComeFieldPos ;
	/**
	 * The stored maximum is one less than the packet size handed to the superclass, matching the
	 * 2048 passed in the constructor.
	 */
	private int maxPacketSize=2047 ;

    public OraclePacketizingDataConsumer(UtilBufferedDataConsumer dataConsumerObject) {
	super(dataConsumerObject,2048) ;
    }

    public void setMaxPacketSize(int maxpsize) {
	maxPacketSize = maxpsize ;
	// Reserving one byte means a packet filled exactly to maxPacketSize + 1 counts as full.
	super.setPacketSize(maxPacketSize+1) ;
    }

    public void setNSPTPacketType(int type){
	NSPacketType = type ;
    }

    //Callback when a new packet starts
    protected void signalStartOfPacket() throws UtilException {
		savedPacketSizeFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition() ;
		// The length written here is a placeholder; it is rewritten in signalEndOfPacket when the
		// packet ends short.
		writeInt16 (packetSize) ; 	         //packet length
		writeInt16 (0) ;		                   //packet checksum
		writeInt8(NSPacketType) ;	           //packet type
		writeInt8(0) ;		                   //internal header flags
		writeInt16 (0) ;	                     //header checksum

		// Type 6 packets carry a two-byte data flag after the eight-byte header.
		if (NSPacketType==6) { //data packets carry additional data flag bytes
	    //byte indicating if some more packets on the way
	    //we will set this to actual value on all packets except the first
	    if ( numPacketsCreatedSinceSend > 0) {
		      dataConsumerObject.putByte((byte) 0) ;
		      savedMoreToComeFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition() ;
		      dataConsumerObject.putByte((byte)0) ;
		      numBytesInCurrentPacket += 2 ;
		} else {
	    //on the first packet the flag byte sits one byte past the current position
		    savedMoreToComeFieldPos = ((UtilBufferedDataConsumer)dataConsumerObject).getPosition() + 1 ;
		}
	    }

		numBytesInCurrentPacket += 8 ;		//length of packet header
    }
     
    //Callback when a packet ends
    public void signalEndOfPacket(boolean doingBufferFull) throws UtilException {
	// A packet shorter than packetSize is the last one, so its real length goes back into the
	// header.
	if (numBytesInCurrentPacket < packetSize) {
	  // end of last packet. fill in the required fields in the header
	  ((UtilBufferedDataConsumer)dataConsumerObject).setPosition (savedPacketSizeFieldPos) ;
	  writeInt16(numBytesInCurrentPacket) ; 	   //packet length
	  // reset the position to the end of packet. there should be no unnecessary data in the packet
	  ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(0x7fffffff) ;
	} 
	else if (numBytesInCurrentPacket == packetSize) {
	    //if there are more packets coming, we will set the data packet header - more data flag
	    //on. Its value will be 0x20.
	    ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(savedMoreToComeFieldPos) ;

	    // Only a completely full packet marks more to come; a short final packet leaves the flag
	    // at 0.
	    writeInt8(0x20) ;

	    ((UtilBufferedDataConsumer)dataConsumerObject).setPosition(0x7fffffff) ;
	}

    }

    protected void writeInt8(int data) throws UtilException {
	dataConsumerObject.putByte((byte)(data)) ;
    }

    protected void writeInt16(int data) throws UtilException {
	// Values are written big-endian, with only the low 16 bits kept, so 70000 is stored as 4464.
	dataConsumerObject.putByte((byte)((data>>8) & 0xff)) ;
	dataConsumerObject.putByte((byte)((data>>0) & 0xff)) ;
    }
}
