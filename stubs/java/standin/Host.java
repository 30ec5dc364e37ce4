/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A stand-in host, for tests and tries only: a {@link Listener} with its H2 database, in the
 * compatibility mode of the server it stands in for, and its users. Any user name is accepted,
 * except that a listed user must give the listed password.
 */
public abstract class Host extends Listener
{
    private final H2Host database;

    private final Properties users;

    /**
     * @param port   the port, or 0 for a free one
     * @param name   thread and database name prefix, e.g. "sqlserver"
     * @param mode   H2 compatibility mode, e.g. "MSSQLServer"
     * @param users  user name to password; null for the default user "sa" with password "sa"
     */
    protected Host(int port, String name, String mode, Properties users) throws IOException, SQLException
    {
        super(port, name);
        this.database = new H2Host(name, mode);
        if (users == null) {
            users = new Properties();
            users.setProperty("sa", "sa");
        }
        this.users = users;
    }

    /**
     * Stops the server, ends every connection and drops the database.
     */
    @Override
    public void close()
    {
        super.close();
        database.close();
    }

    /** Whether the user may log in with the password. */
    public boolean accepts(String user, String password)
    {
        // Any unlisted user gets in with any password, unlike a real server, which refuses unknown
        // logins.
        String expected = users.getProperty(user);
        return expected == null || expected.equals(password);
    }

    /** A new H2 session on the host's database. */
    public Connection openSession() throws SQLException
    {
        return database.openSession();
    }
}
