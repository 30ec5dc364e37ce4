/*
 * Casts the data source's spy logger to SpyLoggerForDataSource and wraps an XAConnection in a
 * SpyXAConnection, which BaseXADataSource returns when spy logging is enabled.
 */
package macromedia.jdbcx.base;

import javax.sql.XAConnection;

import macromedia.jdbcspy.SpyLoggerForDataSource;
import macromedia.jdbcspy.SpyXAConnection;

/**
 * Static class used to return Spy wrappers.
 */

class BaseXALog extends BaseLog {
    private static final String footprint = "$Revision:   3.1.2.0  $";

	static XAConnection GetSpyXAConnection(XAConnection xaConn, Object spyLogger) {
        SpyLoggerForDataSource dlog = (SpyLoggerForDataSource) spyLogger;
        return new SpyXAConnection( xaConn, dlog);
    }
}
