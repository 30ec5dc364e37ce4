/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import standin.Host;
import standin.Xa;

/**
 * A stand-in for an Oracle 9.2 server, for tests and tries only: a small server on 127.0.0.1
 * that speaks Net8 and TTI as the Oracle driver does (see {@link Session}) and hands the SQL to an
 * in-memory H2 database in Oracle mode, which does the real work. It serves the SID "ORCL" (any
 * other is refused with ERR=12505), reports release 9.2.0.1.0 and the character set
 * WE8ISO8859P1 (id 31). The data dictionary views the driver's metadata reads are made in schema
 * SYS at start ({@link Catalog}), and the Oracle SQL the driver sends is turned into H2's
 * ({@link OracleSql}). Each client connection has its own H2 session, whose schema is the user's
 * name in upper case, created when missing; every server has its own database.
 *
 * <p>Starting it:
 * <ul>
 * <li>in a test: {@code Server server = Server.start(0);} then connect to
 *     {@code "jdbc:oracle://127.0.0.1:" + server.getPort() + ";SID=ORCL"} as "sa"/"sa", and
 *     {@code server.close()} at the end;</li>
 * <li>by hand: {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.oracle.Server -Dexec.args=1521}.</li>
 * </ul>
 *
 * <p>Users: any user name is let in, except that a user listed in the Properties given to
 * {@link #start(int, Properties)} (name to password; by default "sa" with password "sa") must give
 * that password, compared without regard to case as the driver's logon does, or the logon fails
 * with ORA-01017.
 *
 * <p>Stored procedures: a procedure is an H2 alias of a public static Java method, created in the
 * user's schema with {@code CREATE ALIAS p FOR "some.Class.method"} and called as
 * {@code {call p(?, ...)}} or {@code {? = call p(?, ...)}}. A method that returns an array (e.g.
 * {@code Integer[]}) is a procedure whose parameters are all IN OUT: element 0 is the function's
 * return value (ignored for a procedure), element i the value of parameter i after the call; the
 * caller sets every parameter and registers every one as an output, since the driver's binds do
 * not tell the host which ones it reads back. A method that
 * returns a {@code java.sql.ResultSet} is a function returning a REF CURSOR, which the driver
 * reads as a result set (H2 calls it once with null arguments on a "jdbc:columnlist:connection"
 * to learn its columns). A void method is a procedure with IN parameters. Any other method is a
 * function returning that value, its parameters IN.
 * The package JAVA_XA (xa_start, xa_end, xa_prepare, xa_commit, xa_rollback, xa_forget) is the
 * host's own, over the branches of {@link Xa}; SYS.DBA_PENDING_TRANSACTIONS lists the prepared
 * ones.
 */
public final class Server extends Host
{
    /** The one SID served. */
    static final String SID = "ORCL";

    /** The banner of the protocol negotiation; the driver takes the version after the last '-'. */
    static final String BANNER = "STANDIN/H2-9.2.0";

    /** The version text; the driver takes the release between "Release " and " -". */
    static final String VERSION = "Oracle9i Enterprise Edition (stand-in over H2) Release 9.2.0.1.0 - Production";

    static final int VERSION_NUMBER = 0x09201000;

    private final Properties users;

    private final Xa xa = new Xa(this);

    private Server(int port, Properties users) throws IOException, SQLException
    {
        super(port, "oracle", "Oracle", users);
        if (users == null) {
            users = new Properties();
            users.setProperty("sa", "sa");
        }
        this.users = users;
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

    /**
     * The password a listed user must give (user names compared without regard to case), or
     * null for a user who is not listed. The logon needs it in clear to check the cipher text.
     */
    String password(String user)
    {
        for (String name : users.stringPropertyNames()) {
            if (name.equalsIgnoreCase(user)) {
                return users.getProperty(name);
            }
        }
        // An unlisted user gets null and then logs in with any password, unlike Oracle, which
        // refuses a user it does not know with ORA-01017.
        return null;
    }

    /** The distributed transactions, shared by all sessions of this server. */
    Xa xa()
    {
        return xa;
    }

    @Override
    protected void serve(Socket socket) throws Exception
    {
        new Session(this, socket).run();
    }

    /**
     * Runs a server by hand until the process is stopped.
     *
     * @param args  the port (default 1521)
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 1521;
        Server server = start(port);
        System.out.println("Oracle stand-in listening on 127.0.0.1:" + server.getPort()
            + " (SID " + SID + ", user sa, password sa; e.g. jdbc:oracle://127.0.0.1:" + server.getPort() + ";SID=" + SID + ")");
        Thread.currentThread().join();
    }
}
