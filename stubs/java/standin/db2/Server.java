/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import standin.Host;

/**
 * A stand-in for a DB2 UDB host, for tests and tries only: a small server on 127.0.0.1 that
 * speaks DRDA as the DB2 driver does (see {@link Session}) and hands the SQL to an in-memory H2
 * database in DB2 mode, which does the real work. It reports itself as DB2/LINUX, release SQL 8.2,
 * with CCSID 1208 character data. The catalog tables the driver's metadata reads are views of
 * schema SYSIBM over H2's INFORMATION_SCHEMA, made at start ({@link Catalog}). Each client
 * connection has its own H2 session, whose schema is the user's; every server has its own
 * database.
 *
 * <p>Starting it:
 * <ul>
 * <li>in a test: {@code Server server = Server.start(0);} then connect to
 *     {@code "jdbc:db2://127.0.0.1:" + server.getPort() + ";databaseName=TEST"} as "sa"/"sa", and
 *     {@code server.close()} at the end;</li>
 * <li>by hand: {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.db2.Server -Dexec.args=50000}.</li>
 * </ul>
 *
 * <p>Users: any user name is accepted, except that a user listed in the Properties given to
 * {@link #start(int, Properties)} (name to password; by default "sa" with password "sa") must give
 * that password, or the login fails with SECCHKCD 15.
 *
 * <p>Stored procedures: a procedure is an H2 alias of a public static Java method, created in the
 * user's schema with {@code CREATE ALIAS p FOR "some.Class.method"}. A method that returns an
 * array (e.g. {@code Integer[]}) gives in element i the value of parameter i after the call
 * (element 0 is a return status, which DB2 does not send), sent back for the output parameters;
 * one that returns a result set sends it as the call's result set.
 */
public final class Server extends Host
{
    static final String NAME = "STANDIN";
    static final String CLASS_NAME = "QDB2/LINUX";
    static final String RELEASE_LEVEL = "SQL 8.2";
    static final String PRODUCT_ID = "SQL08020";

    private Server(int port, Properties users) throws IOException, SQLException
    {
        super(port, "db2", "DB2", users);
        try (Connection h2 = openSession()) {
            Catalog.create(h2);
        }
    }

    /**
     * Starts a server on 127.0.0.1 with the default user "sa" (password "sa").
     *
     * @param port  the port, or 0 for a free one ({@link #getPort()} tells which)
     */
    public static Server start(int port) throws IOException, SQLException
    {
        return start(port, null);
    }

    /**
     * Starts a server on 127.0.0.1 whose listed users must give their passwords.
     *
     * @param port   the port, or 0 for a free one
     * @param users  user name to password; null for the default user "sa" with password "sa"
     */
    public static Server start(int port, Properties users) throws IOException, SQLException
    {
        Server server = new Server(port, users);
        server.startAccepting();
        return server;
    }

    @Override
    protected void serve(Socket socket) throws Exception
    {
        new Session(this, socket).run();
    }

    /**
     * Runs a server by hand until the process is stopped.
     *
     * @param args  the port (default 50000)
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 50000;
        Server server = start(port);
        System.out.println("DB2 stand-in listening on 127.0.0.1:" + server.getPort()
            + " (user sa, password sa; e.g. jdbc:db2://127.0.0.1:" + server.getPort() + ";databaseName=TEST)");
        Thread.currentThread().join();
    }
}
