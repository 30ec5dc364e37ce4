package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.util.UtilDebug;

/**
* Each instance of this class is responsible for reading data from BLOB column.
*/
public abstract class BaseImplBlob
{
  private static String footprint = "$Revision:   3.0.2.0  $";

  protected BaseExceptions exceptions;


  /**
  * Constructor. This is the only time that the blob implementation class gets
  * the polymorphic exceptions object. It is expected that instances
  * of this class will have to hold on to this object for later use.
  *
  * @param inExceptions the exception generator object the instance wil use
  */
  public BaseImplBlob(BaseExceptions inExceptions)
  {
    // A null exception factory is rejected only through the debug assertion. The base find method
    // depends on this factory to report that search is unsupported.
    UtilDebug.assert_("Must supply an exception generator", inExceptions != null);
    exceptions = inExceptions;
  }

  /**
  * Does Blob search support from server.
  *
  * @return true If server supports Blob search otherwise false
  **/
  public boolean supportsSearch()
  {
    // When this returns false, find is expected to throw rather than search.
    return false;
  }

  /**
  * Queries the BLOB data based on the specified pattern.
  *
  * @param pattern The byte array that defines the pattern that is 
  * to be searched for within the BLOB.
  * @param searchOffset The position in the BLOB where the search should begin.
  */
  public long find(byte[] pattern, long searchOffset)
	throws SQLException
  {
    // Error key 6003 is raised for every search on a blob type that does not override find.
    throw exceptions.getException(6003, new String[] {"Blob.position"});
  }

  /**
  * Return max chunk size handled by BLOB service.
  *
  * Some jdbc servers requires large (LOB) data to be sent in smaller chunks. For
  * such servers this method returns size of the chunk, which can be sent to the 
  * server. For servers, which do not require separate chunks to be sent, it returns
  * 0 value.
  *
  * @return maximum chunk size or 0L if no separate chunked data send support provided by the server.
  **/
  public long getMaxChunkSize()
  {
    // A return of 0 means the server needs no chunked transfer. A positive value is the largest
    // number of bytes to send per call.
    return 0;
  }

  /**
  * Reads data from a BLOB for the specified offset and length into the specified byte array buffer.
  * 
  * @param byteBuffer The byte array to write into.
  * @param bbOffset Position in byte buffer to begin writing blob data into.
  * @param blobOffset Offset into the BLOB from which to read data.
  * @param numBytesToRead The number of bytes to retrieve.
  *
  * @return the actual number of bytes read.
  */
  abstract public int readData(byte[] byteBuffer,
    int bbOffset, long blobOffset, 
    int numBytesToRead) 
    throws SQLException;

  /**
  * Write data into the BLOB at the specified byte offset.
  * 
  * @param blobOffset The offset into the blob to write the data.
  * @param byteBuffer The buffer of bytes to write into the blob.
  * @param bbOffset Position that starts the bytes in the byte buffer to write.
  * @param numBytesToWrite The number of bytes to write.
  *
  * @return the actual number of bytes written into the BLOB.
  */
  abstract public int writeData(long blobOffset, byte[] byteBuffer,
    int bbOffset, int numBytesToWrite) 
    throws SQLException;

  /**
  * Returns the length (in bytes) of the BLOB.
  *
  * @return the length of the BLOB.
  */
  abstract public long getLength() throws SQLException;

  /**
  * Forces the BLOB length to be truncated to the specified length.
  *
  * @param newLength The number of bytes to truncate the blob down to.
  */
  abstract public void truncate(long newLength) throws SQLException;

  /**
  * Expected to close any cursors and free resources for the BLOB.
  */
  abstract public void close() throws SQLException;
}
