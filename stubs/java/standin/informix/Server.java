/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import standin.Host;
import standin.Xa;

/**
 * A stand-in for an Informix Dynamic Server 9.40, for tests and tries only: a small server on
 * 127.0.0.1 that speaks SQLI as the Informix driver does (see {@link Sqli} and {@link Session})
 * and hands the SQL to an in-memory H2 database in its regular mode, which does the real work. It
 * answers to the INFORMIXSERVER name "ol_standin" (any other is refused with sqlcode -25596,
 * SQLSTATE 08001) and reports the product "Informix Dynamic Server" version 9.40.UC1, and ISO-8859-1
 * as its code set.
 *
 * <p>Starting it:
 * <ul>
 * <li>in a test: {@code Server server = Server.start(0);} then connect to
 *     {@code "jdbc:informix://127.0.0.1:" + server.getPort() + ";informixServer=ol_standin;databaseName=test"}
 *     as "sa"/"sa", and {@code server.close()} at the end;</li>
 * <li>by hand: {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.informix.Server -Dexec.args=1526}.</li>
 * </ul>
 *
 * <p>Users: any user name is let in, except that a user listed in the Properties given to
 * {@link #start(int, Properties)} (name to password; by default "sa" with password "sa") must give
 * that password, or the login fails with sqlcode -951, SQLSTATE 28000.
 *
 * <p>Databases: each Informix database is an H2 schema of the database's name in upper case, made
 * (with its catalog views, {@link Catalog}) when first opened, by the login's database name or a
 * DATABASE statement. A database is in ANSI mode when its name is given to
 * {@link #start(int, Properties, String...)}; the others are logged databases without ANSI mode
 * (see {@link Session} for their transactions). The SQL goes through {@link InformixSql}, whose comment says which Informix
 * forms become which H2 ones; {@link Column} says how the H2 types are described.
 *
 * <p>Stored procedures: a procedure is an H2 alias of a public static Java method, created in
 * the database with {@code CREATE ALIAS p FOR "some.Class.method"} and called as
 * {@code execute procedure p(...)} (what the driver makes of {@code {call p(?)}}). A method that
 * returns a {@code java.sql.ResultSet} returns those rows, one that returns a value one row of one
 * column, a void one no rows. There are no OUT parameters.
 *
 * <p>XA: the branches are {@link Xa}'s, shared by all connections; between start and end a
 * connection's statements run in the branch, and an end with TMFAIL rolls the branch back at
 * once.
 */
public final class Server extends Host
{
    /** The INFORMIXSERVER name served. */
    static final String INFORMIX_SERVER = "ol_standin";

    static final String PRODUCT = "Informix Dynamic Server";

    static final String VERSION = "9.40.UC1";

    private final Set<String> ansi = new HashSet<String>();

    private final Set<String> databases = new HashSet<String>();

    private final Lobs lobs = new Lobs();

    private final Xa xa = new Xa(this);

    private Server(int port, Properties users, String... ansiDatabases) throws IOException, SQLException
    {
        super(port, "informix", "Regular", users);
        for (String name : ansiDatabases) {
            ansi.add(name.toLowerCase(Locale.ROOT));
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
        return start(port, users, new String[0]);
    }

    /**
     * Starts a server on 127.0.0.1 whose listed users must give their passwords and whose named
     * databases are in ANSI mode.
     *
     * @param port           the port, or 0 for a free one
     * @param users          user name to password; null for the default user "sa" with password "sa"
     * @param ansiDatabases  the names of the ANSI-mode databases
     */
    public static Server start(int port, Properties users, String... ansiDatabases) throws IOException, SQLException
    {
        Server server = new Server(port, users, ansiDatabases);
        server.startAccepting();
        return server;
    }

    /** The H2 schema of a database, made with its catalog views if it is new. */
    synchronized String database(String name) throws SQLException
    {
        String schema = name.toUpperCase(Locale.ROOT);
        if (databases.add(name.toLowerCase(Locale.ROOT))) {
            try (Connection h2 = openSession(); Statement s = h2.createStatement()) {
                s.execute("CREATE SCHEMA IF NOT EXISTS " + Session.quote(schema));
                Catalog.create(h2, name);
            }
        }
        return schema;
    }

    synchronized boolean isAnsi(String name)
    {
        return ansi.contains(name.toLowerCase(Locale.ROOT));
    }

    /** The smart LOBs, shared by all connections. */
    Lobs lobs()
    {
        return lobs;
    }

    /** The distributed transactions, shared by all connections. */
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
     * @param args  the port (default 1526), then the names of ANSI-mode databases
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 1526;
        String[] ansiDatabases = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
        Server server = start(port, null, ansiDatabases);
        System.out.println("Informix stand-in listening on 127.0.0.1:" + server.getPort() + " (INFORMIXSERVER "
            + INFORMIX_SERVER + ", user sa, password sa; e.g. jdbc:informix://127.0.0.1:" + server.getPort()
            + ";informixServer=" + INFORMIX_SERVER + ";databaseName=test)");
        Thread.currentThread().join();
    }
}
