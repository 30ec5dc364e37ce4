package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;

/**
* This class represents a transaction request.
* This class is used to handle commits and rollbacks.
*/


public class DRDATransactionRequest extends DRDARequest
	{

	private static String		footprint	= "$Revision:   3.3.1.0  $";

	/**
	 * Set from the reply and checked once the SQLCARD arrives; 1 means commit and 2 means
	 * rollback.
	 */
	private int disposition = 0;			//Disposition of transaction on the Client 

	/**
	* The Transaction Request Class constructor
	* @param connection			The connection object used to execute this Transaction Request.
	* @param communicationBuffer	The Object used to obtain and manage the communications buffer.
	* @param reader				The object containing the DRDA response stream
	* @param writer				The object containing the DRDA request stream
	*/
	public DRDATransactionRequest(DB2ImplConnection connection, DRDACommunication communicationBuffer, DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer)
	{
		super(connection, communicationBuffer, reader, writer);
	}

	/**
	* Submits a transaction request for processing and
	* receives the reply to it.
	* @param 	endTransaction	1 to issue a commit, any other value
	*							to issue a rollback.
	* @throws	SQLException		if a database or communications error occurs.
	*/
	public void submitRequest (int endTransaction) throws SQLException
	{
	  
	  	try
		{
	  		// Unread data left from an earlier reply is dropped so it cannot be taken as part of
	  		// this reply.
	  		reader.empty();
		  	// Get the attributes for the result packet header for each request packet we send.
  	  		int				packetInfo;
        	packetInfo = writePacketHeader((short)1,
						(short)(0),
						(short)1);

  		  // 1 commits the transaction, anything else rolls it back.
		  	int finish_opcode  = writeCodePoint (endTransaction == 1 ? (short)(0x200e):(short)0x200f);
			writeCodePointLength(finish_opcode);		// write the length
	  		writePacketLength(packetInfo);

		  // send the request to server
		  writer.send();

	  	  // get the server reply
		  reader.receive();
		}
		catch (Exception c)
		{
			try
			{
				// Emptied on failure so a partial commit or rollback is not sent along with a
				// later request.
				writer.empty ();
			}
			catch (UtilException ue)
			{
				// Ignore
			}

			if ( c instanceof UtilException )
				throw comm.exceptions.getException ((UtilException) c);
			else
				throw (SQLException) c;
		}
	}

	/**
	* Processes a code point from a transaction reply message.
	* Overrides DRDARequest.processCodePoint.  Handles codepoints 2115, 220c and 2408;
	* any other code point is passed to DRDARequest.processCodePoint().
	* @return true if the code point has been fully processed and false otherwise
	* @throws SQLException if a database or communications error occurs
	*/
	public boolean processCodePoint (int codePointLength, int codePoint, BaseWarnings warnings) throws SQLException
	{
		try
        {            
			switch( codePoint )
			{
            case 0x2115: // 2115 disposition
                disposition = reader.readInt8( );
	            break;
			case 0x220C: // 220c
                break;
		
            case 0x2408: // 2408 sqlcard
                // The SQLCARD comes after the disposition code point, so by this point the
                // disposition has already been read.
                reader.readAndDiscardBytes (codePointLength); 				//ignore sqlcard
			 	// The disposition should have only included two values: 1 - commit AND 2 - rollback.
            	if ( (disposition != 1) && (disposition != 2) )
				{
					exception = comm.exceptions.getException (7038, null, "00000", 0);
				}
				break;
		 	default:
	            return super.processCodePoint (codePointLength, codePoint, warnings);
			}

			return true;
        }
        catch (UtilException ue)
        {
            throw comm.exceptions.getException (ue);
        }
	}
}
