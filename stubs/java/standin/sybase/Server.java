/*
 * Part of the stand-in Sybase host, for tests and tries only: a small TDS 5.0 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sybase;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

import standin.Host;

/**
 * A stand-in for a Sybase host, for tests and tries only: a small server on 127.0.0.1 that
 * speaks TDS 5.0 as the Sybase driver does (login with capabilities, language, procedure calls,
 * dynamic statements, cursors, options, cancel, logout) and hands the SQL to an in-memory H2
 * database in MSSQLServer mode, which does the real work. It reports itself as version 12.5 with
 * the character set iso_1 and a page size of 16384. Each client connection has its own H2
 * session; every server has its own database.
 *
 * <p>Starting it:
 * <ul>
 * <li>in a test: {@code Server server = Server.start(0);} then connect to
 *     {@code "jdbc:sybase://127.0.0.1:" + server.getPort() + ";databaseName=test"} as "sa"/"sa",
 *     and {@code server.close()} at the end;</li>
 * <li>by hand: {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.sybase.Server -Dexec.args=5000}.</li>
 * </ul>
 *
 * <p>Users: any user name is accepted, except that a user listed in the Properties given to
 * {@link #start(int, Properties)} (name to password; by default "sa" with password "sa") must give
 * that password, or the login fails with error 4002.
 *
 * <p>Stored procedures: a procedure is an H2 alias of a public static Java method, as for the
 * SQL Server stand-in: {@code CREATE ALIAS p FOR "some.Class.method"}. The call
 * {@code {? = call p(?, ?)}} runs as H2 {@code CALL p(?, ?)}; a method that returns an array
 * gives the return status in element 0 and the value of the i-th argument after the call in
 * element i, sent back for the output parameters; an integer is the return status; a result set
 * is sent as rows. Catalog procedures (sp_tables, sp_columns, sp_server_info, ...) are answered
 * by {@link standin.Catalog}.
 */
public final class Server extends Host
{
    static final String NAME = "STANDIN";
    static final String PROGRAM_NAME = "Adaptive Server Enterprise";
    static final int MAJOR_VERSION = 12;
    static final int MINOR_VERSION = 5;
    static final String CHARSET = "iso_1";
    static final int PAGE_SIZE = 16384;
    static final int PACKET_SIZE = 512;

    private Server(int port, Properties users) throws IOException, SQLException
    {
        super(port, "sybase", "MSSQLServer", users);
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
        new Session(this, socket).run(0x02, "sybase");
    }

    /**
     * Runs a server by hand until the process is stopped.
     *
     * @param args  the port (default 5000)
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 5000;
        Server server = start(port);
        System.out.println("Sybase stand-in listening on 127.0.0.1:" + server.getPort()
            + " (user sa, password sa; e.g. jdbc:sybase://127.0.0.1:" + server.getPort() + ";databaseName=test)");
        Thread.currentThread().join();
    }
}
