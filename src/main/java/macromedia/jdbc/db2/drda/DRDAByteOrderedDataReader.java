package macromedia.jdbc.db2.drda;

import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * The DRDAByteOrderedDataReader class adds a getCurrentReadPosition
 * method to the UtilByteOrderedDataReader class, in order to allow backup of
 * the read position in either a byte array reply or the DRDA
 * depacketizing data provider.
 */
public class DRDAByteOrderedDataReader extends UtilByteOrderedDataReader 
{


	private static String footprint = "$Revision:   3.6.1.0  $";

	/**
	 * Just call the super constructor
	 */
	public DRDAByteOrderedDataReader (UtilDataProvider dataProviderObject) {
		super (dataProviderObject);
	}
	
	/**
	 * Just call the super constructor
	 */
	public DRDAByteOrderedDataReader (UtilDataProvider dataProviderObject,
			UtilTransliterator dataTransliterator) {
		super (dataProviderObject, dataTransliterator);
	}
	
	/**
	 * Get the read position.  This value is used to back up if necessary.
	 * 
	 * @return current read position for the Byte Array provider
	 *         or the DRDA Depacketizing Data provider
	 */
	public long getCurrentReadPosition () {
		
		// Byte array providers report a position in the whole reply. The depacketizer reports one
		// only within the current packet. Any other provider type fails the cast.
		if (dataProviderObject instanceof UtilByteArrayDataProvider)
			return ((UtilByteArrayDataProvider)dataProviderObject).getReadPosition();
		else
			return ((DRDADepacketizingDataProvider)dataProviderObject).getNumBytesReadFromCurrentPacket();
	}
	
	/**
	 * Are we at the end of the reply?
	 * 
	 * @return true if the reply has been read to its end
	 */
	public boolean atEndOfReply () throws UtilException {
		
		if (dataProviderObject instanceof UtilByteArrayDataProvider) {
			return ((UtilByteArrayDataProvider)dataProviderObject).atEndOfReply();
		}
		else {
			DRDADepacketizingDataProvider dddp = (DRDADepacketizingDataProvider)dataProviderObject;
			// For packetized data, the reply ends when the current packet is not chained.
			return !dddp.isChained();
		}
	}
		
	/**
	 * How many bytes left to read in the reply.
	 *
	 * @return bytes left to read in the reply
	 */
	public final long getRemainingBytes() throws UtilException {
		
		if (dataProviderObject instanceof UtilByteArrayDataProvider)
			return ((UtilByteArrayDataProvider)dataProviderObject).getNumBytesLeftInCurrentReply();
		else
			return ((DRDADepacketizingDataProvider)dataProviderObject).getNumBytesLeftInCurrentPacket();
	}

	/**
	 * peekAhead reads the next two bytes, then backs up so that
	 * they are read again, and tells whether they match the value
	 * passed in
	 * @param value expected next bytes
	 * @return true if the value is found
	 */
	public boolean peekAhead(int value) throws UtilException {
		// readInt16 is signed, so a value above 32767 never matches. For example, 65535 compares
		// against -1. The backup needs a byte array provider.
		short val = readInt16();
		((UtilByteArrayDataProvider)dataProviderObject).backup(2); 
		if(value == val) {
			return true;
		}
		return false;
	}
	
	public void setDataProvider(UtilDataProvider provider)
	{
		// Later position and end checks follow the new provider's type.
		this.dataProviderObject = provider;
	}

	public UtilDataProvider getDataProvider()
	{
		return(dataProviderObject);
	}

}
