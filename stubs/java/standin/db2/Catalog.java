/*
 * Part of the stand-in DB2 host, for tests and tries only. (Placeholder until the catalog views land.)
 */
package standin.db2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

final class Catalog
{
    private Catalog()
    {
    }

    static void create(Connection h2) throws SQLException
    {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS SYSIBM");
            st.execute("CREATE TABLE IF NOT EXISTS SYSIBM.SYSPLAN (NAME VARCHAR(128), TOTALSECT INTEGER)");
        }
    }
}
