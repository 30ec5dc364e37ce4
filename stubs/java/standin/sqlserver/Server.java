/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

import standin.Host;
import standin.Xa;

/**
 * A stand-in for a SQL Server host, for tests and tries only: a small server on 127.0.0.1 that
 * speaks TDS 7.1 as the SQL Server driver does (LOGIN7, SQL batches, RPCs, attention) and hands
 * the SQL to an in-memory H2 database in MSSQLServer mode, which does the real work. Each client
 * connection has its own H2 session; every server has its own database.
 *
 * <p>Starting it:
 * <ul>
 * <li>in a test: {@code Server server = Server.start(0);} then connect to
 *     {@code "jdbc:sqlserver://127.0.0.1:" + server.getPort() + ";databaseName=test"} as "sa"/"sa",
 *     and {@code server.close()} at the end;</li>
 * <li>by hand: {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.sqlserver.Server -Dexec.args=1433}.</li>
 * </ul>
 *
 * <p>Users: any user name is accepted, except that a user listed in the Properties given to
 * {@link #start(int, Properties)} (name to password; by default "sa" with password "sa") must give
 * that password, or the login fails with error 18456.
 *
 * <p>Stored procedures: a procedure is an H2 alias of a public static Java method, created with
 * {@code CREATE ALIAS p FOR "some.Class.method"} (or {@code CREATE ALIAS p AS $$ ... $$}). The call
 * {@code EXEC [@P1 =] p @P2, @P3 OUTPUT} (what {@code {? = call p(?, ?)}} becomes) runs as H2
 * {@code CALL p(?, ?)} with the arguments in order; an output-only argument arrives as null, so
 * declare boxed parameter types. What the method returns decides the reply:
 * <ul>
 * <li>an array such as {@code Integer[]} or {@code String[]} (H2 cannot return {@code Object[]}):
 *     element 0 is the return status, element i the value of the i-th argument after the call,
 *     sent back for the arguments marked OUTPUT (converted to the type the client declared);</li>
 * <li>an {@code int} or {@code Integer}: the return status, output arguments keep their values;</li>
 * <li>a {@code java.sql.ResultSet}: sent as a result set, return status 0.</li>
 * </ul>
 * For example {@code public static Integer[] addUp(Integer a, Integer sum) { return new Integer[]
 * { 7, a, a + 40 }; }} with {@code CREATE ALIAS addUp FOR "pkg.Procs.addUp"} answers
 * {@code {? = call addUp(?, ?)}} with return value 7 and output parameter 2 = first argument + 40.
 *
 * <p>Catalog procedures (sp_tables, sp_columns, ...) are answered by {@link Catalog}; the XA
 * procedures master..xp_jdbc_open, start, end, prepare, commit, ... by {@link Xa}, which keeps the
 * distributed transactions of all sessions. A server cursor (selectMethod=cursor, or a
 * scroll-insensitive or scroll-sensitive result set) is an H2 result kept open until the client
 * closes it; a cursor request on text that is not a single query is answered with INFO 16954
 * and the statement's results, which the client reads as direct results.
 */
public final class Server extends Host
{
    static final String NAME = "STANDIN";
    static final String PROGRAM_NAME = "SQL Server";
    static final int MAJOR_VERSION = 8;
    static final int MINOR_VERSION = 0;
    static final int BUILD = 194;
    /**
     * The reply always sets this packet size, whatever size the client asks for at login, whereas
     * SQL Server takes the size the client requests within its limits.
     */
    static final int PACKET_SIZE = 4096;

    private final Xa xa = new Xa(this);

    private Server(int port, Properties users) throws IOException, SQLException
    {
        super(port, "sqlserver", "MSSQLServer", users);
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

    /** The distributed transactions, shared by all sessions of this server. */
    Xa xa()
    {
        return xa;
    }

    @Override
    protected void serve(Socket socket) throws Exception
    {
        new Session(this, socket).run(0x10, "sqlserver");
    }

    /**
     * Runs a server by hand until the process is stopped.
     *
     * @param args  the port (default 1433)
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 1433;
        Server server = start(port);
        System.out.println("SQL Server stand-in listening on 127.0.0.1:" + server.getPort()
            + " (user sa, password sa; e.g. jdbc:sqlserver://127.0.0.1:" + server.getPort() + ";databaseName=test)");
        Thread.currentThread().join();
    }
}
