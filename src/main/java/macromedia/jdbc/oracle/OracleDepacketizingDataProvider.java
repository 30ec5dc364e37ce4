package macromedia.jdbc.oracle;

import java.io.IOException;
import java.net.Socket;

import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilDepacketizingDataProvider;
import macromedia.util.UtilException;

/**
 * We assume that we are positioned at the beginning of a new packet when we
 * enter the class.  The class signals when it reaches the end of the current 
 * packet.  It signals when it begins reading a new packet if there is more 
 * data to be read.  
 */
public class OracleDepacketizingDataProvider extends UtilDepacketizingDataProvider {
	private static String footprint = "$Revision:   3.2.2.0  $";
	// The packet header is 8 bytes.
	private byte[] header = new byte[8];
	private int NSPacketType;
	
	// Total size of this TTC packet in bytes.
	public int   FullPacketSize;
	int FullReplySize = 0;

	// maxPacketSize determines whether a piggybacked packet is coming.
	// Always check to see if the maxPacketSize has changed before using
	//  this field.  If it has changed directly or indirectly, then
	//  we are getting another TTC packet (either new reply packet or a 
	//  piggybacked packet).
	private int maxPacketSize = 2047;
	
	private Socket ourSocket;
	
	// If we get two replies back-to-back, then we will hit the end
	//   of the packet immediately.  If a piggybacked packet is coming,
	//   then we will be at the end of the packet until we hit
	//   signalStartOfPacket and figure out which is which.
	private boolean PiggybackedPacketComing = false;
	private boolean cleaningup = false;
	
	public OracleDepacketizingDataProvider(UtilDataProvider dp) {
		super(dp);
	}

	public void setMaxPacketSize(int maxSize) {
		maxPacketSize = maxSize;
	}
	
	public void setSocket(Socket s) {
		ourSocket = s;
	}
	
	/**
	 * Reads the 8-byte header. Bytes 0-1 are the big-endian total length including the header, and
	 * byte 4 is the packet type. For example, 0x07,0xFF gives 2047, leaving 2039 payload bytes.
	 */
	public void receive() throws UtilException {
		super.receive();
		PiggybackedPacketComing = false;
		dataProvider.getArrayOfBytes(header, 0, 8);
		NSPacketType = (int)header[4];
		FullPacketSize = (((header[0] & 0xff)<<8)) + (header[1] & 0xff);
		// A header-only packet has no payload, so it is started and ended at once with packet size
		// 0.
		if (FullPacketSize ==  8)
		{	signalStartOfPacket();
			signalEndOfPacket();
			packetSize = (FullPacketSize - 8);
		} else setPacketSize(FullPacketSize - 8);
	}		
			
	public void setNSPTPacketType(int x) {
		NSPacketType = x;
	}
	
	public int getNSPTPacketType() {
		return NSPacketType;
	}

	public void signalStartOfPacket() throws UtilException {

		// A header is read here only after an end of packet and outside the drain loop in empty().
		// The payload size is set to total minus 10 when the two type 6 bytes were skipped, and
		// to total minus 8 otherwise.
		if (PiggybackedPacketComing && !cleaningup) {
			// Strip out the 8 header bytes and the 2 data bytes
			dataProvider.getArrayOfBytes(header, 0, 8);
			NSPacketType = (int)header[4];
			if (NSPacketType == 6){
				dataProvider.getByte();
				dataProvider.getByte();
			}
			FullPacketSize = (((header[0] & 0xff)<<8)) + (header[1] & 0xff);
			setPacketSize(FullPacketSize-(NSPacketType == 6 ? 8 + 2 : 8));
		} else FullReplySize = 0;

		// Always reset after determining what this start of packet is
		PiggybackedPacketComing = false;
	}
	
	protected void signalEndOfPacket() throws UtilException {
		numBytesReadFromCurrentPacket = 0;
		// Always set to true, since there is a new reply and we
		//   just determined it is end-of-packet.  The start of
		//   the next reply will determine which packet we are
		//   really getting.
		PiggybackedPacketComing = true;
		// A packet shorter than maxPacketSize ends the reply. A full-size one may be followed by
		// more, so the input is probed.
		if (FullPacketSize < maxPacketSize) {
			noMoreDataToRead = true;
		} else {
			// The maximum rises only to sizes above its current value and no larger than 2047.
			if (FullPacketSize > maxPacketSize && FullPacketSize < 2048) {
				// Raise the maximum packet size to the size actually received
				maxPacketSize = FullPacketSize;
			}
			// If the size is equal to maxPacketSize, then we may or may
			//   not have any more replies.
			// Check if we have any more available to read without blocking.
			// If we have, then we will set noMoreDataToRead to false
			//   assuming that the next reply will be a piggybacked packet.
			// If nothing arrives while waiting, then we have hit the end
			//   of the data.
			try {
				
				  // dataProvider must be a UtilBufferedDataProvider, and setSocket must have been
				  // called, since neither is checked here.
				  if ( ! ((UtilBufferedDataProvider)dataProvider).isCacheEmpty() ) {
					noMoreDataToRead = false;
				  } else {// still not sure, lets try to read with small gap
					  try {
						  //yield once before checking input stream for data
						  Thread.sleep(1);
					  }
					  catch(Exception e2) {
					  }

					  if ( ourSocket.getInputStream().available() > 0 ) { //conn is ok 
						  noMoreDataToRead = false;
					  } else {
						  //lets sleep more 
						  int doubleSleep = 1;
						  int timeToSleep = 0; 
						  try {
							  //yield once before checking input stream for data
							  Thread.sleep(1);
						  }
						  catch(Exception e2) {
						  }
						  
						  //sleeping will be just ONCE for most of the calls
						  while ( timeToSleep < 10000 && //wait up to about 10 seconds 
								  ourSocket.getInputStream().available() == 0 ) {//& while nothing arrives

							  // Each pass doubles the sleep to 2, 4, 8 ms and so on. The loop
							  // exits once the total reaches 10000, so at worst 13 sleeps
							  // totalling 16382 ms.
							  doubleSleep *= 2;
							  timeToSleep += doubleSleep;
							  try {
								  Thread.sleep(doubleSleep);
							  }
							  catch(Exception e2) {
							  }
						  }//while

						  if ( ourSocket.getInputStream().available() > 0 ) { //conn is ok 
							  noMoreDataToRead = false;
						  } else {
							  //nothing arrived, treat as the end of the data
							  noMoreDataToRead = true;
						  }
					  }//ns.available == 0
				  }//UB not empty
			
			} catch (IOException e) {
				// If the socket input cannot be queried, the reply is treated as finished.
				noMoreDataToRead = true;
			}
		}
		
		// Sums packet sizes over one reply. It is reset to 0 at any start of packet that is not
		// piggybacked.
		FullReplySize += FullPacketSize;

	}
	
	/**
	 * Discards the unread rest of the current packet. After a full-size packet, it keeps reading
	 * headers and payloads until a shorter packet arrives.
	 */
	public void empty() throws UtilException {
		if (noMoreDataToRead)
			return;
		if (PiggybackedPacketComing && FullPacketSize != maxPacketSize)
			return;
		int size = packetSize - numBytesReadFromCurrentPacket;
		if (size < 0)
			return;
		byte[] bytes = new byte[size];
		getArrayOfBytes(bytes, 0, size);

		// Make sure piggybacked packet server responses are emptied out,
		// or else we will send out a marker reset while there are still
		// bytes coming in with the marker.
		if (FullPacketSize == maxPacketSize){
			int lastPacketSize = FullPacketSize;
			// While this flag is set, signalStartOfPacket skips its own header read, because this
			// loop reads each header directly.
			cleaningup = true;
			while (lastPacketSize == maxPacketSize){
				dataProvider.getArrayOfBytes(header, 0, 8);
				lastPacketSize = (((header[0] & 0xff)<<8)) + (header[1] & 0xff);
				size = (lastPacketSize - 8);
				bytes = new byte[size];
				getArrayOfBytes(bytes, 0, size);
			}
			cleaningup = false;
		}
	}
}
