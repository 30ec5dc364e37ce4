package macromedia.jdbc.base;

import java.sql.SQLException;

/**
* Base of the BLOB implementations that add a service (caching, chunking) on top of
* another BLOB implementation. Every call that a subclass does not override is passed
* on to the wrapped implementation.
*/
public abstract class BaseImplBlobService extends BaseImplBlob
{
  private static String footprint = "$Revision:   3.0.0.0  $";

  /** The implementation this service works on. */
  protected BaseImplBlob subImplBlob;

  /**
  * Constructor.
  *
  * @param inSubImplBlob the implementation to wrap
  * @param inExceptions the exception generator object the instance will use
  */
  public BaseImplBlobService(BaseImplBlob inSubImplBlob, BaseExceptions inExceptions)
  {
    super(inExceptions);
    // Must not be null: every method a subclass does not override calls through it.
    subImplBlob = inSubImplBlob;
  }

  /**
   * Reports whether the wrapped implementation supports search. Callers then call find here, which
   * goes straight to the wrapped implementation.
   */
  public boolean supportsSearch()
  {
    return subImplBlob.supportsSearch();
  }

  public long find(byte[] pattern, long searchOffset)
    throws SQLException
  {
    return subImplBlob.find(pattern, searchOffset);
  }

  public long getMaxChunkSize()
  {
    return subImplBlob.getMaxChunkSize();
  }

  public int readData(byte[] byteBuffer, int bbOffset, long blobOffset,
    int numBytesToRead)
    throws SQLException
  {
    return subImplBlob.readData(byteBuffer, bbOffset, blobOffset, numBytesToRead);
  }

  public int writeData(long blobOffset, byte[] byteBuffer, int bbOffset,
    int numBytesToWrite)
    throws SQLException
  {
    return subImplBlob.writeData(blobOffset, byteBuffer, bbOffset, numBytesToWrite);
  }

  public long getLength() throws SQLException
  {
    return subImplBlob.getLength();
  }

  public void truncate(long newLength) throws SQLException
  {
    subImplBlob.truncate(newLength);
  }

  /**
   * Closing the service also closes the wrapped implementation.
   */
  public void close() throws SQLException
  {
    subImplBlob.close();
  }
}
