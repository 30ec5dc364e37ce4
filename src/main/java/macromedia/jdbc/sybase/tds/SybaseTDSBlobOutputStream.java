package macromedia.jdbc.sybase.tds;

import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Implementation of OutputStreams for TDS Blobs, Images etc. 
 * The blobs are divied into reasonable sized chunks and sent to the server;
 * Each chunk has A length prefixed to it and a 0 delimits the 
 * entire blob/image.
 */
public class SybaseTDSBlobOutputStream extends java.io.OutputStream {

    /**
     * Not used by any of the code shown here.
     */
    private static String footprint = "$Revision:   3.0.2.0  $";

    /** Max size of each send chunk */

	public static final int CHUNKSIZE = 2048;

    /** it is quite typical to supply data one byte at a time, so instead 
     * of writing directly to the writer; we keep a chunk sized buffer and
     * push it out when required. */
    
    private byte[] chunk;
    
    private int    chunkLength;
    
    /**
     * Counts every byte accepted; close() uses it only to tell an empty stream from a non-empty
     * one.
     */
    private long   totalWritten = 0; 
    
    private boolean headerWritten;
    
    UtilByteOrderedDataWriter writer;
    
    /**
   	 * The constructor method.
   	 * @param   writer the writer for the stream
   	 */
    
	SybaseTDSBlobOutputStream (UtilByteOrderedDataWriter writer){
        chunk = new byte [CHUNKSIZE];
        chunkLength = 0;
        this.writer = writer;
        headerWritten = false;
        
    } 
    
	/**
	   * The writeHeader() method.
	   */
    private void writeHeader() throws UtilException{
    		// The three zero bytes are written once, before the first data or at close() if
    		// nothing was written.
    		if (!headerWritten){
    			writer.writeInt8(0);
    			writer.writeInt8(0);
    			writer.writeInt8(0);
    			headerWritten = true;
    		}
    }
    
	/**
	   * The write(int i) method.
	   */
  public void write (int i) throws java.io.IOException{
       try{
       	totalWritten++;
       	writeHeader();
       	// A full buffer is sent only when one more byte arrives, so the final chunk always stays
       	// buffered for close() to send with its real length.
       	if (chunkLength == CHUNKSIZE) {
       		// Adding Integer.MIN_VALUE sets the high bit on the chunk length: 2048 is written as
       		// 0x80000800.
       		writer.writeInt32(CHUNKSIZE + Integer.MIN_VALUE);
       		writer.writeBytes(chunk, 0, chunkLength);
       		chunkLength = 0;
       	}
        chunk[chunkLength++] = (byte) i;
       }catch(UtilException ignored){
       	throw new java.io.IOException();
       }
    }
    
	/**
	   * The write(byte data[], int arrayOffset,
	   * int length) method.
	   */
  public void write (byte data[], int arrayOffset, int length) throws java.io.IOException{
        int count = length;
        try{
        	writeHeader();
        	totalWritten += length;
        	// Tops a part-filled buffer up to one full chunk. For example, with 500 buffered and
        	// length 3000, 500 + 1548 bytes go out and count becomes 3000 - 2048 + 500 = 1452.
        	if (chunkLength!=0 && length + chunkLength > CHUNKSIZE ) {
                writer.writeInt32(CHUNKSIZE + Integer.MIN_VALUE);
	        	writer.writeBytes(chunk, 0, chunkLength);
	        	writer.writeBytes(data, arrayOffset, CHUNKSIZE-chunkLength);
	        	arrayOffset += CHUNKSIZE-chunkLength;
	        	count = length-CHUNKSIZE+chunkLength;
	        	chunkLength = 0;	        	     
        	}
        	
        	// Whole chunks are sent straight from the caller's array without copying.
        	while (count >= CHUNKSIZE) {
                writer.writeInt32(CHUNKSIZE + Integer.MIN_VALUE);
	        	writer.writeBytes(data, arrayOffset, CHUNKSIZE);
	        	arrayOffset += CHUNKSIZE;
	        	count -= CHUNKSIZE;        	
        	}
        	
        	// The leftover is always less than CHUNKSIZE, so it fits in the buffer.
        	if (count > 0){
        		System.arraycopy(data, arrayOffset, chunk, chunkLength, count);
        		chunkLength += count;
        	}
        	
        }catch(UtilException ignored){        	
        	throw new java.io.IOException();
        }    
    }
    
	/**
	   * The close() method.
	   */
  public void close() throws java.io.IOException{
        try{
        	writeHeader();
        	// An empty blob still sends one chunk header, with length 0 and the high bit set.
        	if (totalWritten == 0) writer.writeInt32(Integer.MIN_VALUE);
	        else if (chunkLength > 0) {
        		writer.writeInt32(chunkLength + Integer.MIN_VALUE);
        		writer.writeBytes(chunk, 0, chunkLength);        		
        	}
        	// A zero length ends the whole blob.
        	writer.writeInt32(0);
       	
        }catch(UtilException ignored){
        	throw new java.io.IOException();
        }
      }

}
