/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.api.ErrorCode;

/**
 * The database behind a stand-in server, for tests and tries only: one in-memory H2 database per
 * server, in the compatibility mode of the server it stands in for. Each client connection of the
 * stand-in gets its own H2 session from {@link #openSession()}, so transactions, autocommit and
 * isolation are per client while the data is shared. The database lives until {@link #close()}.
 */
public class H2Host
{
    private static final AtomicInteger counter = new AtomicInteger();

    private final String url;

    private Connection keeper;

    /**
     * Creates a new, empty in-memory database with a name of its own.
     *
     * @param prefix  first part of the database name, e.g. "sqlserver"
     * @param mode    H2 compatibility mode, e.g. "MSSQLServer"
     */
    public H2Host(String prefix, String mode) throws SQLException
    {
        String name = prefix + "_" + counter.incrementAndGet() + "_" + System.nanoTime();
        url = "jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
        // One session stays open so the database lives as long as this object.
        keeper = DriverManager.getConnection(url, "sa", "");
    }

    /**
     * Opens a new H2 session on this database, in autocommit mode. Like a real server, the session
     * runs no JDBC escapes: its statements have escape processing off, and a text that H2 would
     * translate before preparing it is refused as a syntax error.
     */
    public Connection openSession() throws SQLException
    {
        return withoutEscapes(DriverManager.getConnection(url, "sa", ""));
    }

    /** An H2 session that runs no JDBC escapes, as {@link #openSession()} gives one. */
    public static Connection withoutEscapes(Connection h2)
    {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if ((name.equals("prepareStatement") || name.equals("prepareCall"))
                    && !h2.nativeSQL((String) args[0]).equals(args[0])) {
                    throw new SQLSyntaxErrorException("Syntax error in SQL statement \"" + args[0] + "\"", "42000",
                        ErrorCode.SYNTAX_ERROR_1);
                }
                try {
                    Object result = method.invoke(h2, args);
                    if (name.equals("createStatement")) {
                        ((Statement) result).setEscapeProcessing(false);
                    }
                    return result;
                }
                catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    /**
     * Drops the database and everything in it.
     */
    public synchronized void close()
    {
        if (keeper == null) {
            return;
        }
        try (Statement statement = keeper.createStatement()) {
            statement.execute("SHUTDOWN");
        }
        catch (SQLException e) {
            // already gone
        }
        try {
            keeper.close();
        }
        catch (SQLException e) {
            // already closed by the shutdown
        }
        keeper = null;
    }

    /**
     * Closes an H2 session, ignoring errors; for the end of a client connection.
     */
    public static void closeQuietly(AutoCloseable closeable)
    {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch (Exception e) {
            // nothing to do at the end of a connection
        }
    }
}
