package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseImplBlobChunked extends BaseImplBlobService
{
  private static String footprint = "$Revision:   3.0.2.0  $";
  private int maxChunkSize;

  /**
  * Constructor.
  */
  public BaseImplBlobChunked(int inMaxChunkSize,
    BaseImplBlob inSubImplBlob,
    BaseExceptions inExceptions)
  {
    super(inSubImplBlob, inExceptions);
    maxChunkSize = inMaxChunkSize;
  }

  /**
  * Reads data from a BLOB for the specified offset and length into the 
  * specified byte array buffer. 
  * 
  * @param byteBuffer The byte array to write into.
  * @param bbOffset Position in byte buffer to begin writing blob data into.
  * @param blobOffset Offset into the BLOB from which to read data.
  * @param numBytesToRead The number of bytes to retrieve.
  *
  * @return the number of bytes requested.
  */
  public int readData(byte[] byteBuffer, int bbOffset, 
       long blobOffset, int numBytesToRead) 
       throws SQLException
  {
     int chunkSize = numBytesToRead;
     int bytesRead;
     int sizeToRead;

     // Requests larger than maxChunkSize are split. For example, 10 bytes with a max of 4 are read
     // as 4, 4 and 2. Each step advances by the count actually returned, so a short read is
     // retried from where it stopped.
     while(chunkSize > 0)
     {
        sizeToRead = maxChunkSize;
        if(chunkSize < maxChunkSize)
           sizeToRead = chunkSize;

        bytesRead = subImplBlob.readData(
                            byteBuffer,
                            bbOffset,
                            blobOffset,
                            sizeToRead);
        
        // update counters 
        chunkSize = chunkSize - bytesRead;
        bbOffset = bbOffset + bytesRead;
        blobOffset = blobOffset + bytesRead;
     }
     
     // The requested count is returned, not a running total of the bytes actually read.
     return(numBytesToRead);
  }

  /**
  * Write data into the BLOB at the specified byte offset.
  * 
  * @param blobOffset The offset into the blob to write the data.
  * @param byteBuffer The buffer of bytes to write into the blob.
  * @param bbOffset Position that starts the bytes in the byte buffer to write.
  * @param numBytesToWrite The number of bytes to write.
  *
  * @return the number of bytes requested to be written into the BLOB.
  */
  public int writeData(long blobOffset, 
       byte[] byteBuffer, int bbOffset, 
       int numBytesToWrite) throws SQLException
  {
     int chunkSize = numBytesToWrite;
     int bytesWritten;
     int sizeToWrite;

     while(chunkSize > 0)
     {
        sizeToWrite = maxChunkSize;
        if(chunkSize < maxChunkSize)
           sizeToWrite = chunkSize;

        bytesWritten = subImplBlob.writeData(
                            blobOffset,
                            byteBuffer,
                            bbOffset,
                            sizeToWrite);
        
        // update counters 
        chunkSize = chunkSize - bytesWritten;
        bbOffset = bbOffset + bytesWritten;
        blobOffset = blobOffset + bytesWritten;
     }

     // As with reads, the requested count is returned.
     return(numBytesToWrite);
  }

  public long getMaxChunkSize()
  {
    // This wrapper already splits transfers itself, so it reports 0 and callers do not chunk
    // again.
    return 0;
  }
}
