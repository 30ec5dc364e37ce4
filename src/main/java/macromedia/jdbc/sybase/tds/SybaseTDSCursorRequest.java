package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TDS Cursor request.
 * Sends the cursor statement, configures the fetch size and fetches
 * rows in batches; the cursor is closed when row processing completes.
 */
public class SybaseTDSCursorRequest extends SybaseTDSRequest
{
    private static String footprint = "$Revision:   3.6.1.0  $";
  String sql;
  boolean isOpen;
  int cursorId;

  private int fetchSize;
  private static final int DEFAULT_FETCH_SIZE = 1024;

    /**
     * Shared by all instances; each open takes the next number, giving names S1000, S1001 and so
     * on.
     */
    static int cursorNumber = 1000;

  public SybaseTDSCursorRequest(SybaseTDSCommunication comm,
								  UtilByteOrderedDataReader reader,
								  UtilByteOrderedDataWriter writer,
								  String sql)
	{
		super(comm, reader, writer, 15);
		this.sql = sql;
		this.cursorId = -1;
		this.processMode = 2;
		fetchSize = DEFAULT_FETCH_SIZE;
		isOpen = false;
	}

	/**
	 * The user setting, or 1024 if it is not positive, is then capped by a smaller positive
	 * option. For example, user 5000 and option 500 give 500.
	 */
	public void setFetchSize(int optionSetting, int userSetting){
		if(userSetting > 0)
			fetchSize = userSetting;
		else
			fetchSize = DEFAULT_FETCH_SIZE;

		// A smaller option setting takes precedence.
		if(optionSetting > 0 && optionSetting < fetchSize)
			fetchSize = optionSetting;
	}
	/**
	 * The openCursor() method.
	 * @exception java.sql.SQLException error
	 */
  public void openCursor(BaseWarnings warnings) throws SQLException{
  	String cursorName = "S" + String.valueOf(cursorNumber++);
  	
	 try{
      	int encodedSqlLength[] = new int[1];
      	writer.getTransliterator().encode(sql, encodedSqlLength);
     	
     	int sqlLength = encodedSqlLength[0];
 
         //
         // Read any pending message from the server before sending.
 	    //
 	    clearReplyChannel();
 
 	    synchronized (comm.cancelInfo) {
  			/**
  			* First step: send the cursor SQL statement
  			* along with any parameter formats.
  			*
  			*/
  			      comm.setMessageType(messageType);

  				  // Name-length byte + name + fixed 1 + parameter flag + 2-byte SQL length + SQL +
  				  // 1-byte status. With "S1000" and 20 SQL bytes: 1+5+1+1+2+20+1 = 31.
  				  int size = 1 + cursorName.length() + 1 + 1 + 2 + sqlLength + 1;
  				  if(comm.supportsWideTables) {
  					writer.writeInt8(35);
  					// Wide tables add 3 bytes: a 4-byte SQL length instead of 2, and a 2-byte
  					// status instead of 1.
  					size += 3;
  					writer.writeInt32(size);
  				  }
  				  else {
  					writer.writeInt8(-122);
  					writer.writeInt16(size);
  				  }
  				  writer.writeStringWithLength8(cursorName);
  				  writer.writeInt8(1);
  				  writer.writeInt8(hasParameters() ? 1 : 0);
  				  if(comm.supportsWideTables) {
  					writer.writeStringWithLength32(sql);
  					writer.writeInt16(0); // status
  				  }
  				  else {
  					writer.writeStringWithLength16(sql);
  					writer.writeInt8(0);
  				  }

  				  /**
					* Write out the parameter formats. If there are no paramters nothing
					* will be written
					*/
					if(hasParameters())
						writeParamFormats();

                  /**
					* Second step: open the cursor with any parameter data
					*
					*/
				writer.writeInt8(-124);
				// 4-byte status + name-length byte + name + parameter flag.
				writer.writeInt16(5 + cursorName.length() + 1);
				writer.writeInt32(0);// status
				writer.writeStringWithLength8(cursorName);				//name
				if(hasParameters()){									//parameters follow
					writer.writeInt8(1);

					/**
					* write out the parameter formats
					*/
					writeParamFormats();
					writeParamData();
				}else
					writer.writeInt8(0);

			  writer.send();
               }
		reader.receive();
		processReply(warnings);

		//
		// Reader has been consumed; clear it out
		//
		clearReplyChannel();
		// Set only after the open reply is processed; if it throws, closeCursor() returns without
		// sending anything.
		isOpen = true;

  			synchronized (comm.cancelInfo) {
  				  /*
  				  * Third step: send the CONFIGURE CURSOR message
  				  */
  				  comm.setMessageType(messageType);

  				  writer.writeInt8(-125);
  				  // 11 = 4-byte cursor id + 1 + 2 + 4-byte fetch size.
  				  writer.writeInt16(11);
  				  // cursorId comes from the -125 reply token handled in processReplyToken.
  				  writer.writeInt32(cursorId);
  				  writer.writeInt8(1);
  				  writer.writeInt16(32);
  				  writer.writeInt32(fetchSize);

  				  writer.send();
				  }

  			  reader.receive();
  			  processReply(warnings);

  			  /*
  			  * Fourth step: send the first cursor fetch
  			  */
  			  sendCursorFetch();

  			  /*
  			  * Fifth step: Wait for the results.
  			  */
  			 
  			//peek ahead in the reader to see if there any result rows. 
  			reader.pushByte(reader.readInt8()); 
  			// Reset after peeking at the reply without consuming it.
  			resultType = 0;
  		}
  		catch (UtilException ue) {
  			throw comm.exceptions.getException(ue);
  		}
    
  }
  
  private void sendCursorFetch()throws SQLException{
  	try {
    	clearReplyChannel();
    synchronized (comm.cancelInfo) {
        comm.setMessageType(messageType);
        
        writer.writeInt8(-126);
        // 4-byte cursor id + 1 byte.
        writer.writeInt16(5);
		writer.writeInt32(cursorId); 
  		writer.writeInt8(1);

  		writer.send();
      }
		reader.receive();    
  		
  	}catch (UtilException ue) {
		throw comm.exceptions.getException(ue);
	}
  }
  
  public boolean getRow(BaseWarnings warnings)throws SQLException{
  	
  	  // When the fetched batch is used up, one more fetch is sent. False is returned only if that
  	  // batch is empty too.
  	  if(super.getRow(warnings) )
  	  	return true;
  	 //super.getRow() hit the end of the fetched rows, so issue another fetch 
  	  //request
  	  sendCursorFetch();
  	  return super.getRow(warnings);
  	
  }
  public void completeRowProcessing(BaseWarnings warnings)throws SQLException{
  	//Only one result set is expected from a cursor, so close the cursor here.
  	closeCursor(warnings);
  }
  
  public void closeCursor(BaseWarnings warnings)throws SQLException{

	// A repeat call, or a call on a cursor never opened, sends nothing.
	if(!isOpen)
		return;

	try {
    	clearReplyChannel();
        synchronized (comm.cancelInfo) {
        comm.setMessageType(messageType);
        /**
        * Write out a close cursor message
        */
       writer.writeInt8(-128);
       writer.writeInt16(5);
	   writer.writeInt32(cursorId);
  	   writer.writeInt8(1);
  	   writer.send();
      }
		reader.receive();
		processReply(warnings);
		isOpen = false;
      }
		catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
  }
  /**

   * The processReplyToken() method.
   */
  public boolean processReplyToken(byte token, BaseWarnings warnings)throws SQLException{
    try {
		switch (token) {case -125 :
        reader.readInt16();
        cursorId = reader.readInt32();
        
        //discard cursor name
        if(cursorId == 0){
        	// The name is read only when the returned id is 0.
        	reader.readString(reader.readInt8());
        }
        //discard cursor command
        reader.readInt8();  
        //cursor status
		int status = reader.readInt16();
		//discard cursor number of rows;
		if((status & 0x20) != 0)
			reader.readInt32();		 		
		
			break;
		default:
			// Any other token is handled by the base class.
			return super.processReplyToken(token, warnings);
		}
		return true;
    }
	catch (UtilException ue) {
        throw comm.exceptions.getException(ue);
    }
  }

}
