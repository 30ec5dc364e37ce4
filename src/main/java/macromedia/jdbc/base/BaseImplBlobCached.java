package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.util.UtilDebug;

public class BaseImplBlobCached extends BaseImplBlobService
{
  private static String footprint = "$Revision:   3.0.2.0  $";
        /**
         * The cached range is inclusive at both ends, and -1 in both fields means nothing is
         * cached yet.
         */
        private int cacheStartOffset;
        private int cacheEndOffset;
        private byte[] cachedData = null;

        /**
        * Constructor
        */
        public BaseImplBlobCached(BaseImplBlob inSubImplBlob, BaseExceptions inExceptions)
        {
                super(inSubImplBlob, inExceptions);
                cacheStartOffset = -1;
                cacheEndOffset = -1;
        }

        /**
        * Reads numBytesToRead bytes from a BLOB at location blobOffset into the
        * specified byteBuffer at the specified offset.
        */
        public int readData(byte[] byteBuffer, int bbOffset, long blobOffset, int numBytesToRead) throws SQLException
        {
                // Make sure the column data is cached
                fetchDataToCache(blobOffset, numBytesToRead);

                // The cache is indexed by blob offset itself, so blob position n is stored at
                // cachedData[n].
                int offset = new Long(blobOffset).intValue();
                System.arraycopy(cachedData, offset, byteBuffer, bbOffset, numBytesToRead);

                return(numBytesToRead);
        }

        protected byte[] getCachedData()
        {
                return(cachedData);
        }

        /**
        * Caches blob data from underlying impl blob.
        */
        protected void fetchDataToCache(long blobOffset,
                                                               int numBytesToRead) throws SQLException
        {
                UtilDebug.assert_("blobOffset must be positive", blobOffset > 0);
                UtilDebug.assert_("numBytesToRead must be non-negative", numBytesToRead >= 0);

                // The buffer is sized to the whole blob on first use, so later reads only fill
                // gaps within it.
                createCacheBuffer();

                // Determine what to read now
                if((blobOffset + numBytesToRead) > Integer.MAX_VALUE)
                        throw exceptions.getException(6066);

                // The int conversion is safe because the sum was checked against Integer.MAX_VALUE
                // just above.
                int startOffset = new Long(blobOffset).intValue();
                int endOffset = startOffset + numBytesToRead;

                // Read any data that is not already in the cache
                if((cacheStartOffset != -1) && (cacheEndOffset != -1))
                {
                        // See if we need to read any data into the cache
                        if(startOffset < cacheStartOffset)
                        {
                                // we have some data that needs to be read
                                int len = cacheStartOffset - startOffset;
                                if(len > 0)
                                {
                                        // read the data
                                        subImplBlob.readData(cachedData, startOffset, startOffset, len);
                                        // The cache grows only at its edges. A request before the
                                        // cached range is read from its start up to
                                        // cacheStartOffset.
                                        cacheStartOffset = startOffset;
                                }
                        }
                        if(endOffset > cacheEndOffset)
                        {
                                // we have data after the end that needs to be read
                                int offset = cacheEndOffset + 1;
                                int len = endOffset - offset;
                                if(len > 0)
                                {
                                        // read the data
                                        subImplBlob.readData(cachedData, offset, offset, len);
                                        // cacheEndOffset stays inclusive, so the request's
                                        // exclusive endOffset is stored minus one.
                                        cacheEndOffset = endOffset - 1;
                                }
                        }
                }
                else
                {
                        // Read all the data and prime the cache
                        UtilDebug.assert_("Invalid Cache State",
                                                         (cacheStartOffset == -1) && (cacheEndOffset == -1));
                        int len = endOffset - startOffset;
                        if(len > 0)
                        {
                                // read the data
                                subImplBlob.readData(cachedData, startOffset, startOffset, len);
                                cacheStartOffset = startOffset;
                                cacheEndOffset = endOffset - 1;
                        }
                }
        }

        private void createCacheBuffer() throws SQLException
        {
                // Force the cache to be loaded
                if(cachedData == null)
                {
                        // Create the cache byte array buffer and load if necessary
                        int size = 0;
                        try
                        {
                                // Any failure while getting the length, not only overflow, is
                                // reported as error 6066.
                                size = new Long(subImplBlob.getLength()).intValue();
                        }
                        catch(Exception e)
                        {
                                throw exceptions.getException(6066);
                        }
                        // The extra byte lets offsets from 1 up to the blob length, which the
                        // offsets above rely on, index the array directly.
                        cachedData = new byte[size + 1];
                }
        }
}
