/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Stored procedure calls of the DB2 stand-in (tests and tries only).
 */
final class Procedures
{
    private final Session session;

    Procedures(Session session)
    {
        this.session = session;
    }

    void call(int correlator, String procedure, List<Object> values, List<int[]> formats) throws SQLException, IOException
    {
        throw new SQLException("Procedures are not served yet", "42884", 440);
    }
}
