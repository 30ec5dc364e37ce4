/*
 * Adds pattern search to a cached BLOB. find first loads the bytes from searchOffset to the end of
 * the BLOB into the inherited cache, then runs a search strategy over the cache array starting at
 * that offset.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.util.UtilBoyerMooreSearchStrategy;
import macromedia.util.UtilBruteForceSearchStrategy;
import macromedia.util.UtilException;
import macromedia.util.UtilSearchStrategy;

public class BaseImplBlobSearchable extends BaseImplBlobCached
{
        private static String footprint = "$Revision:   3.0.2.0  $";
        /**
         * Shared by every multi-byte find call on this instance.
         */
        private UtilSearchStrategy searchStrategy = new UtilBoyerMooreSearchStrategy();

        public BaseImplBlobSearchable(BaseImplBlob inSubImplBlob, BaseExceptions inExceptions)
        {
                super(inSubImplBlob, inExceptions);
        }

        public long find(byte[] pattern, long searchOffset) throws SQLException
        {
                // Single byte patterns use a brute force search for this call only
                UtilSearchStrategy strategy = searchStrategy;
                if(pattern.length == 1)
                        strategy = new UtilBruteForceSearchStrategy();
                // Cache indexes are ints, so larger offsets cannot be addressed.
                if(searchOffset > Integer.MAX_VALUE)
                        throw exceptions.getException(6068);

                // Determine the search size
                int searchSize = new Long(getLength() - searchOffset + 1).intValue();

                // Offset from zero
                int offset = new Long(searchOffset).intValue();
                // The cache array is indexed by BLOB offset: with length 10 and searchOffset 4,
                // searchSize is 7, filling indexes 4 through 10.
                try
                {
                        // Fetch data to cache and search for pattern
                        super.fetchDataToCache(searchOffset, searchSize);
                        return(strategy.find(getCachedData(), pattern, offset));
                }
                catch(UtilException ue)
                {
                        // getException maps reason 1018 to SQL state 08S01, others to HY000.
                        throw exceptions.getException(ue);
                }
        }

        public boolean supportsSearch()
        {
                return(true);
        }
}
