/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.H2Host;
import standin.Xa;

/**
 * One client connection of the Informix stand-in (tests and tries only). It reads each message
 * (tokens up to 12, see {@link Sqli}) and carries out its tokens in order, answering with one
 * reply ended by 12; when a token fails, the rest of the message is read but not carried out, and
 * the reply is just the ERROR. The SQL goes through {@link InformixSql#toH2} and runs on this
 * connection's own H2 session (logged in as an H2 user of the login's name, made when missing),
 * or between an XA start and end on the branch's session ({@link Xa}).
 *
 * <p>A PREPARE makes a statement (ids from 1 up) and describes it: statement type, and for a
 * SELECT or EXECUTE PROCEDURE its result columns, for an INSERT or UPDATE its parameters, each
 * with the type of the column it meets ({@link Column}). A BIND keeps its values for the EXECUTE
 * or OPEN that follows it in the message. An OPEN runs the statement and keeps its H2 result as
 * the cursor, which FETCH reads in TUPLEs, NOMOREROWS once no row is left; CLOSE drops the
 * cursor, RELEASE the statement too.
 *
 * <p>Each database is an H2 schema. Transactions: in a logged database each statement commits by
 * itself until BEGIN WORK, then the work waits for COMMIT or ROLLBACK WORK (without BEGIN, these
 * fail with -255); in an ANSI database the H2 session never commits by itself, and BEGIN WORK is
 * accepted and does nothing. DATABASE, SET ISOLATION and the others of
 * {@link InformixSql#command} are carried out here; an isolation level set while the transaction
 * has changed something takes effect when it ends, since H2 would commit to change it.
 */
final class Session
{
    private static final int CHUNK = 32000;

    private final Server server;

    private final Sqli.Reader in;

    private final OutputStream out;

    /** This connection's own H2 session, and the one its statements run on (a branch's while in one). */
    private Connection own;

    private Connection h2;

    private Xa.Branch branch;

    private String user;

    /** The current database, "" when none is open. */
    private String database = "";

    private boolean ansi;

    /** Whether BEGIN WORK opened a transaction in a logged database. */
    private boolean inTransaction;

    /** An isolation level set in a transaction, for its end (H2 would commit to change it), or -1. */
    private int pendingIsolation = -1;

    private final Map<Integer, Stmt> statements = new HashMap<Integer, Stmt>();

    private int nextStatement = 1;

    /** The values of the last BIND, for the EXECUTE or OPEN after it. */
    private Binds binds;

    /** The TEXT/BYTE values of fetched rows, by descriptor number. */
    private final Map<Integer, byte[]> longValues = new HashMap<Integer, byte[]>();

    private int nextLong = 1;

    /** The open smart LOBs, by descriptor. */
    private final Map<Integer, Lobs.Open> lobs = new HashMap<Integer, Lobs.Open>();

    private int nextFd = 1;

    /** The smart LOBs this session made, dropped at its end. */
    private final List<Long> madeLobs = new ArrayList<Long>();

    /** The size of the LOB that a LOB_WRITE of this message wrote to, -1 if there was none. */
    private long writtenLobSize = -1;

    /** A prepared statement and its cursor. */
    static final class Stmt
    {
        final int id;
        final String sql;
        final int type;
        /** A statement the session carries out itself, or null. */
        final List<String> command;
        String h2Sql;
        PreparedStatement ps;
        /** The H2 session and schema ps was prepared on. */
        Connection on;
        String schema;
        /** The result columns (SELECT, procedure) or the parameters (INSERT, UPDATE). */
        Column[] columns = new Column[0];
        ResultSet rs;
        boolean open;
        /** Whether rs stands on a row not sent yet. */
        boolean ahead;

        Stmt(int id, String sql)
        {
            this.id = id;
            this.sql = sql;
            this.type = InformixSql.statementType(sql);
            this.command = InformixSql.command(sql);
        }

        void closeCursor()
        {
            H2Host.closeQuietly(rs);
            rs = null;
            open = false;
            ahead = false;
        }

        void close()
        {
            closeCursor();
            H2Host.closeQuietly(ps);
            ps = null;
            on = null;
        }

        /** Whether the describe's columns are the result's (not the parameters'). */
        boolean hasResult()
        {
            return type == 2 || type == 56;
        }
    }

    Session(Server server, Socket socket) throws IOException
    {
        this.server = server;
        this.in = new Sqli.Reader(new BufferedInputStream(socket.getInputStream()));
        this.out = socket.getOutputStream();
    }

    /**
     * Serves the connection until the client closes it or sends EXIT.
     */
    void run() throws IOException
    {
        try {
            for (;;) {
                int token = in.token();
                if (token < 0) {
                    return;
                }
                Sqli.Writer w = new Sqli.Writer();
                InformixError error = null;
                boolean exit = false;
                writtenLobSize = -1;
                while (token != Sqli.EOT) {
                    try {
                        exit |= token(token, w, error != null);
                    }
                    catch (SQLException e) {
                        error = InformixError.of(e);
                    }
                    catch (RuntimeException e) {
                        error = new InformixError(-999, "IX000", "Stand-in failure: " + e);
                    }
                    token = in.token();
                    if (token < 0) {
                        return;
                    }
                }
                if (error != null) {
                    w.reset();
                    byte[] message = Sqli.text(error.getMessage() == null ? "" : error.getMessage());
                    w.int16(Sqli.ERROR).int32(error.getErrorCode()).int32(error.isam).str16(error.getSQLState());
                    w.int16(Math.min(message.length, 32000)).bytes(message, 0, Math.min(message.length, 32000))
                        .pad(Math.min(message.length, 32000));
                    binds = null;
                }
                w.int16(Sqli.EOT);
                if (error == null && writtenLobSize >= 0) {
                    // The end of a LOB write: the new size, then a second end of reply.
                    w.int16(Sqli.LOBREPLY).int32((int) writtenLobSize).int16(Sqli.EOT);
                }
                out.write(w.toByteArray());
                out.flush();
                if (exit) {
                    return;
                }
            }
        }
        finally {
            end();
        }
    }

    /** Frees what the connection holds. */
    private void end()
    {
        for (Stmt s : statements.values()) {
            s.close();
        }
        statements.clear();
        server.lobs().drop(madeLobs);
        if (own != null) {
            try {
                own.rollback();
            }
            catch (SQLException e) {
                // the database may be gone already
            }
            H2Host.closeQuietly(own);
        }
    }

    /**
     * Reads a token's payload and, unless skip, carries it out; true when the connection is to
     * end after the reply.
     */
    private boolean token(int token, Sqli.Writer w, boolean skip) throws IOException, SQLException
    {
        switch (token) {
            case Sqli.LOGIN:
                String name = in.str16();
                String password = in.str16();
                String informixServer = in.str16();
                String db = in.str16();
                if (!skip) {
                    login(name, password, informixServer, db, w);
                }
                return false;
            case Sqli.EXIT:
                return !skip;
            default:
                break;
        }
        if (h2 == null && !skip) {
            // Read the payload, then refuse.
            token(token, w, true);
            throw new InformixError(-1803, "08003", "Connection does not exist.");
        }
        switch (token) {
            case Sqli.PREPARE: {
                String sql = in.str16();
                in.int16();
                if (!skip) {
                    prepare(sql, w);
                }
                break;
            }
            case Sqli.EXECUTE_IMMEDIATE: {
                String sql = in.str16();
                if (!skip) {
                    Stmt s = new Stmt(0, sql);
                    try {
                        w.int16(Sqli.DONE).int32(execute(s, null));
                        if (s.command != null && s.command.get(0).equals("DATABASE")) {
                            loginAck(w);
                        }
                    }
                    finally {
                        s.close();
                    }
                }
                break;
            }
            case Sqli.BIND: {
                Binds b = Binds.read(in);
                if (!skip) {
                    binds = b;
                }
                break;
            }
            case Sqli.EXECUTE: {
                int id = in.int32();
                if (!skip) {
                    Binds b = binds;
                    binds = null;
                    w.int16(Sqli.DONE).int32(execute(statement(id), b));
                }
                break;
            }
            case Sqli.OPEN: {
                int id = in.int32();
                if (!skip) {
                    Binds b = binds;
                    binds = null;
                    open(statement(id), b);
                }
                break;
            }
            case Sqli.FETCH: {
                int id = in.int32();
                int rows = in.int32();
                if (!skip) {
                    fetch(statement(id), rows, w);
                }
                break;
            }
            case Sqli.CLOSE: {
                int id = in.int32();
                if (!skip) {
                    statement(id).closeCursor();
                }
                break;
            }
            case Sqli.RELEASE: {
                int id = in.int32();
                if (!skip) {
                    Stmt s = statements.remove(id);
                    if (s != null) {
                        s.close();
                    }
                }
                break;
            }
            case Sqli.BEGIN:
                if (!skip) {
                    begin();
                }
                break;
            case Sqli.COMMIT:
            case Sqli.ROLLBACK:
                if (!skip) {
                    end(token == Sqli.COMMIT);
                }
                break;
            case Sqli.LONG_FETCH: {
                byte[] descriptor = in.bytes(Column.DESCRIPTOR_LENGTH);
                if (!skip) {
                    longFetch(descriptor, w);
                }
                break;
            }
            case Sqli.LOB_WRITE:
                lobWrite(w, skip);
                break;
            case Sqli.LOB:
                lob(in.int16(), w, skip);
                break;
            case Sqli.XA_ROLLBACK:
            case Sqli.XA_COMMIT:
            case Sqli.XA_END:
            case Sqli.XA_FORGET:
            case Sqli.XA_PREPARE:
            case Sqli.XA_START:
            case Sqli.XA_RECOVER:
                xa(token, w, skip);
                break;
            default:
                throw new IOException("SQLI token " + token + " not known");
        }
        return false;
    }

    // ------------------------------------------------------------------ login and databases

    private void login(String name, String password, String informixServer, String db, Sqli.Writer w) throws SQLException
    {
        if (!informixServer.equalsIgnoreCase(Server.INFORMIX_SERVER)) {
            throw new InformixError(-25596, "08001",
                "The INFORMIXSERVER value is not listed in the sqlhosts file or the Registry: " + informixServer);
        }
        if (!server.accepts(name, password)) {
            throw new InformixError(-951, "28000", "Incorrect password or user " + name + " is not known on the database server.");
        }
        user = name;
        // The H2 session logs in as an H2 user of the same name (upper case), so that USER is the login's.
        String quoted = "\"" + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
        Connection session;
        try (Connection admin = server.openSession(); Statement s = admin.createStatement()) {
            s.execute("CREATE USER IF NOT EXISTS " + quoted + " PASSWORD '' ADMIN");
            session = H2Host.withoutEscapes(DriverManager.getConnection(admin.getMetaData().getURL(), name.toUpperCase(Locale.ROOT), ""));
        }
        own = session;
        h2 = own;
        if (!db.isEmpty()) {
            try {
                useDatabase(db);
            }
            catch (SQLException e) {
                H2Host.closeQuietly(own);
                own = null;
                h2 = null;
                throw e;
            }
        }
        loginAck(w);
    }

    /**
     * LOGINACK, after the login and after each DATABASE: the product and its version, whether the
     * database now open is in ANSI mode, its name, and the user.
     */
    private void loginAck(Sqli.Writer w)
    {
        w.int16(Sqli.LOGINACK).str16(Server.PRODUCT).str16(Server.VERSION).int16(ansi ? 1 : 0).str16(database).str16(user);
    }

    /** Opens a database, making it if it is new. */
    private void useDatabase(String name) throws SQLException
    {
        if (inTransaction) {
            throw new InformixError(-759, "IX000", "Cannot use database commands in an explicit transaction.");
        }
        String schema = server.database(name);
        try (Statement s = own.createStatement()) {
            s.execute("SET SCHEMA " + quote(schema));
        }
        if (h2 != own) {
            try (Statement s = h2.createStatement()) {
                s.execute("SET SCHEMA " + quote(schema));
            }
        }
        database = name;
        ansi = server.isAnsi(name);
        own.setAutoCommit(!ansi);
    }

    static String quote(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The statements of {@link InformixSql#command}; the rows they changed (none). */
    private int command(List<String> words) throws SQLException
    {
        String first = words.get(0);
        String second = words.size() > 1 ? words.get(1) : "";
        switch (first) {
            case "DATABASE":
                useDatabase(second);
                return 0;
            case "SET":
                isolation(words);
                return 0;
            case "BEGIN":
                begin();
                return 0;
            default:
                end(first.equals("COMMIT"));
                return 0;
        }
    }

    /** SET ISOLATION TO DIRTY READ | COMMITTED READ | CURSOR STABILITY | REPEATABLE READ. */
    private void isolation(List<String> words) throws SQLException
    {
        String level = String.join(" ", words.subList(Math.min(3, words.size()), words.size()));
        int h2Level;
        if (level.startsWith("DIRTY READ")) {
            h2Level = Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        else if (level.startsWith("COMMITTED READ") || level.startsWith("CURSOR STABILITY")) {
            // Cursor Stability gets the same H2 level as Committed Read here, so the row a cursor
            // stands on is not kept locked, unlike Informix, where Cursor Stability holds a lock
            // on the current row until the cursor moves on.
            h2Level = Connection.TRANSACTION_READ_COMMITTED;
        }
        else if (level.startsWith("REPEATABLE READ")) {
            h2Level = Connection.TRANSACTION_REPEATABLE_READ;
        }
        else {
            throw new InformixError(-201, "42000", "A syntax error has occurred.");
        }
        if (branch == null && uncommitted()) {
            pendingIsolation = h2Level;
        }
        else {
            h2.setTransactionIsolation(h2Level);
        }
    }

    // ------------------------------------------------------------------ transactions

    /** Whether the H2 session's open transaction has changed anything. */
    private boolean uncommitted() throws SQLException
    {
        try (PreparedStatement ps = h2.prepareStatement(
            "SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()");
             ResultSet rs = ps.executeQuery()) {
            return rs.next() && rs.getBoolean(1);
        }
    }

    private void begin() throws SQLException
    {
        if (branch != null) {
            throw new InformixError(-535, "IX000", "Already in transaction.");
        }
        if (ansi) {
            return;
        }
        if (inTransaction) {
            throw new InformixError(-535, "IX000", "Already in transaction.");
        }
        if (database.isEmpty()) {
            throw new InformixError(-349, "IX000", "Database not selected yet.");
        }
        own.setAutoCommit(false);
        inTransaction = true;
    }

    private void end(boolean commit) throws SQLException
    {
        if (branch != null) {
            throw new InformixError(-255, "IX000", "Not in transaction.");
        }
        if (!ansi && !inTransaction) {
            throw new InformixError(-255, "IX000", "Not in transaction.");
        }
        if (commit) {
            own.commit();
        }
        else {
            own.rollback();
        }
        if (!ansi) {
            own.setAutoCommit(true);
            inTransaction = false;
        }
        if (pendingIsolation >= 0) {
            own.setTransactionIsolation(pendingIsolation);
            pendingIsolation = -1;
        }
    }

    // ------------------------------------------------------------------ statements

    private Stmt statement(int id) throws InformixError
    {
        Stmt s = statements.get(id);
        if (s == null) {
            throw new InformixError(-410, "IX000", "Prepare statement failed or was not executed (statement " + id + ").");
        }
        return s;
    }

    /** PREPARE: the statement, described. */
    private void prepare(String sql, Sqli.Writer w) throws SQLException
    {
        Stmt s = new Stmt(nextStatement, sql);
        if (s.command == null) {
            prepared(s);
            describe(s);
        }
        nextStatement++;
        statements.put(s.id, s);
        w.int16(Sqli.DESCRIBE).int16(s.type).int32(s.id).int16(s.columns.length);
        StringBuilder names = new StringBuilder();
        int dataOffset = 0;
        for (Column c : s.columns) {
            c.describe(w, names.length(), dataOffset);
            names.append(c.name).append('\0');
            dataOffset += c.fixedLength();
        }
        w.str16(names.toString());
    }

    /** The statement's H2 statement, prepared again when the session or database changed. */
    private PreparedStatement prepared(Stmt s) throws SQLException
    {
        if (s.ps == null || s.on != h2 || !database.equals(s.schema)) {
            H2Host.closeQuietly(s.ps);
            s.ps = null;
            if (s.h2Sql == null) {
                s.h2Sql = InformixSql.toH2(s.sql);
            }
            s.ps = h2.prepareStatement(s.h2Sql);
            s.on = h2;
            s.schema = database;
        }
        return s.ps;
    }

    /** The result columns or the parameters of a prepared statement. */
    private void describe(Stmt s) throws SQLException
    {
        if (s.hasResult()) {
            ResultSetMetaData md = s.ps.getMetaData();
            s.columns = md == null ? new Column[0] : columns(md);
            if (s.type == 56 && s.columns.length == 1 && md.getColumnType(1) == Types.NULL) {
                // A procedure that returns nothing.
                s.columns = new Column[0];
            }
        }
        else if (s.type == 6 || s.type == 4) {
            s.columns = parameters(s);
        }
    }

    /** The columns of an H2 result, with the domains and identities of their table columns. */
    private Column[] columns(ResultSetMetaData md) throws SQLException
    {
        Column[] columns = new Column[md.getColumnCount()];
        Map<String, Map<String, Object[]>> tables = new HashMap<String, Map<String, Object[]>>();
        for (int i = 1; i <= columns.length; i++) {
            String table = md.getTableName(i);
            Object[] info = null;
            if (table != null && !table.isEmpty()) {
                String key = md.getSchemaName(i) + "." + table;
                Map<String, Object[]> byName = tables.get(key);
                if (byName == null) {
                    byName = tableColumns(md.getSchemaName(i), table);
                    tables.put(key, byName);
                }
                info = byName.get(md.getColumnName(i));
            }
            String domain = info == null ? null : (String) info[0];
            boolean identity = info != null && (Boolean) info[1];
            columns[i - 1] = Column.of(name(md.getColumnLabel(i)), md.getColumnTypeName(i), md.getColumnType(i),
                md.getPrecision(i), md.getScale(i), domain, identity, md.isNullable(i) == ResultSetMetaData.columnNoNulls);
        }
        return columns;
    }

    /**
     * The columns of a table: name to {domain, identity, not null, name}, and "#n" to the same
     * for the n-th column.
     */
    private Map<String, Object[]> tableColumns(String schema, String table) throws SQLException
    {
        Map<String, Object[]> byName = new HashMap<String, Object[]>();
        try (PreparedStatement ps = h2.prepareStatement(
            "SELECT COLUMN_NAME, DOMAIN_NAME, IS_IDENTITY, IS_NULLABLE, ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] info = { rs.getString(2), "YES".equals(rs.getString(3)), "NO".equals(rs.getString(4)),
                        rs.getString(1) };
                    byName.put(rs.getString(1), info);
                    byName.put("#" + rs.getInt(5), info);
                }
            }
        }
        return byName;
    }

    /** The name a column is sent by: lower case when H2 folded it, "(expression)" for none. */
    static String name(String label)
    {
        if (label == null || label.isEmpty()) {
            return "(expression)";
        }
        if (label.equals("_ROWID_")) {
            return "rowid";
        }
        if (label.matches("[A-Z_][A-Z0-9_$]*")) {
            return label.toLowerCase(Locale.ROOT);
        }
        if (label.matches("[\\p{L}_][\\p{L}0-9_$]*")) {
            return label;
        }
        return "(expression)";
    }

    /** The parameters of an INSERT or UPDATE, each typed as the column it meets. */
    private Column[] parameters(Stmt s) throws SQLException
    {
        ParameterMetaData pm = s.ps.getParameterMetaData();
        Column[] params = new Column[pm.getParameterCount()];
        List<String> meets = InformixSql.parameterColumns(s.sql);
        Map<String, Object[]> columns = new HashMap<String, Object[]>();
        if (meets != null) {
            String table = meets.get(0);
            String schema = currentSchema();
            int dot = table.lastIndexOf('.');
            if (dot > 0) {
                schema = table.substring(0, dot);
                table = table.substring(dot + 1);
            }
            columns = tableColumns(h2Name(schema), h2Name(table));
        }
        for (int i = 0; i < params.length; i++) {
            String column = meets != null && i + 1 < meets.size() ? meets.get(i + 1) : null;
            Object[] info = column == null ? null : columns.get(column.startsWith("#") ? column : h2Name(column));
            String name = info == null ? "(expression)" : name((String) info[3]);
            int type = pm.getParameterType(i + 1);
            params[i] = Column.of(name, pm.getParameterTypeName(i + 1), type, pm.getPrecision(i + 1), pm.getScale(i + 1),
                info == null ? null : (String) info[0], info != null && (Boolean) info[1], info != null && (Boolean) info[2]);
        }
        return params;
    }

    private String currentSchema() throws SQLException
    {
        return h2.getSchema();
    }

    /** An Informix name as H2 keeps it: unquoted names in upper case. */
    private static String h2Name(String name)
    {
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) {
            return name.substring(1, name.length() - 1).replace("\"\"", "\"");
        }
        return name.toUpperCase(Locale.ROOT);
    }

    /** Sets the bound values on the H2 statement. */
    private void bind(PreparedStatement ps, Binds b) throws SQLException
    {
        if (b == null) {
            return;
        }
        b.resolve(server.lobs());
        int n = Math.min(b.values.length, ps.getParameterMetaData().getParameterCount());
        for (int i = 0; i < n; i++) {
            ps.setObject(i + 1, b.values[i]);
        }
    }

    /** EXECUTE or EXECUTE_IMMEDIATE: runs the statement; the rows it changed. */
    private int execute(Stmt s, Binds b) throws SQLException
    {
        if (s.command != null) {
            return command(s.command);
        }
        s.closeCursor();
        PreparedStatement ps = prepared(s);
        bind(ps, b);
        if (ps.execute()) {
            H2Host.closeQuietly(ps.getResultSet());
            return 0;
        }
        return Math.max(ps.getUpdateCount(), 0);
    }

    /** OPEN: runs the statement and keeps its result as the cursor. */
    private void open(Stmt s, Binds b) throws SQLException
    {
        if (s.command != null) {
            command(s.command);
            return;
        }
        s.closeCursor();
        PreparedStatement ps = prepared(s);
        bind(ps, b);
        if (ps.execute()) {
            s.rs = ps.getResultSet();
            if (s.columns.length == 0 && s.hasResult()) {
                // A procedure that returns nothing.
                H2Host.closeQuietly(s.rs);
                s.rs = null;
            }
        }
        s.open = true;
    }

    /** FETCH: up to the rows wanted, then NOMOREROWS when none is left. */
    private void fetch(Stmt s, int wanted, Sqli.Writer w) throws SQLException
    {
        if (!s.open) {
            throw new InformixError(-400, "24000", "Fetch attempted on unopen cursor.");
        }
        int n = 0;
        while (s.rs != null && n < Math.max(wanted, 1) && (s.ahead || s.rs.next())) {
            s.ahead = false;
            Sqli.Writer tuple = new Sqli.Writer();
            for (int i = 0; i < s.columns.length; i++) {
                Column c = s.columns[i];
                c.write(tuple, c.read(s.rs, i + 1), this);
            }
            w.int16(Sqli.TUPLE).int32(tuple.size()).bytes(tuple.toByteArray()).pad(tuple.size());
            n++;
        }
        boolean more = s.rs != null && (s.ahead || s.rs.next());
        s.ahead = more;
        if (!more) {
            H2Host.closeQuietly(s.rs);
            s.rs = null;
            w.int16(Sqli.NOMOREROWS);
        }
    }

    // ------------------------------------------------------------------ TEXT/BYTE and smart LOBs

    /** The 56-byte descriptor of a fetched TEXT/BYTE value: its number and size. */
    byte[] descriptor(byte[] value)
    {
        int id = nextLong++;
        longValues.put(id, value);
        byte[] d = new byte[Column.DESCRIPTOR_LENGTH];
        for (int i = 0; i < 4; i++) {
            d[i] = (byte) (id >>> (24 - 8 * i));
            d[4 + i] = (byte) (value.length >>> (24 - 8 * i));
        }
        return d;
    }

    /** The locator of a new smart LOB holding a fetched BLOB or CLOB value. */
    byte[] locator(byte[] value)
    {
        long id = server.lobs().create(value);
        madeLobs.add(id);
        return Lobs.locator(id);
    }

    /** LONG_FETCH: the value a descriptor names, in LONGDATA chunks, then 39 0. */
    private void longFetch(byte[] descriptor, Sqli.Writer w) throws InformixError
    {
        int id = ((descriptor[0] & 0xFF) << 24) | ((descriptor[1] & 0xFF) << 16) | ((descriptor[2] & 0xFF) << 8) | (descriptor[3] & 0xFF);
        byte[] value = longValues.get(id);
        if (value == null) {
            throw new InformixError(-608, "IX000", "Illegal attempt to convert Text/Byte blob type.");
        }
        for (int off = 0; off < value.length; off += CHUNK) {
            int n = Math.min(CHUNK, value.length - off);
            w.int16(Sqli.LONGDATA).int16(n).bytes(value, off, n).pad(n);
        }
        w.int16(Sqli.LONGDATA).int16(0);
    }

    private Lobs.Open fd(int fd) throws InformixError
    {
        Lobs.Open open = lobs.get(fd);
        if (open == null) {
            throw new InformixError(-9810, "IX000", "Smart-large-object error: descriptor " + fd + " is not open.");
        }
        return open;
    }

    private int openLob(Lobs.Lob lob, int mode)
    {
        int fd = nextFd++;
        lobs.put(fd, new Lobs.Open(lob, mode));
        return fd;
    }

    /** LOB_WRITE: Int32 fd, Int32 length, chunks Int16 n, bytes, pad; Int16 0 ends. */
    private void lobWrite(Sqli.Writer w, boolean skip) throws IOException, SQLException
    {
        int fd = in.int32();
        in.int32();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (;;) {
            int n = in.int16() & 0xFFFF;
            if (n == 0) {
                break;
            }
            data.write(in.bytes(n));
            in.pad(n);
        }
        if (skip) {
            return;
        }
        Lobs.Open open = fd(fd);
        open.write(data.toByteArray());
        w.int16(Sqli.DONE).int32(data.size());
        writtenLobSize = open.lob.size;
    }

    /** The smart LOB operations. */
    private void lob(int op, Sqli.Writer w, boolean skip) throws IOException, SQLException
    {
        switch (op) {
            case 1:
                if (!skip) {
                    long id = server.lobs().create(new byte[0]);
                    madeLobs.add(id);
                    byte[] locator = Lobs.locator(id);
                    int fd = openLob(server.lobs().find(locator, 0), Lobs.WRITE);
                    w.int16(Sqli.LOBREPLY).int32(fd).bytes(locator);
                }
                break;
            case 2: {
                byte[] locator = in.bytes(Column.LOCATOR_LENGTH);
                int mode = in.int32();
                if (!skip) {
                    w.int16(Sqli.LOBREPLY).int32(openLob(server.lobs().find(locator, 0), mode));
                }
                break;
            }
            case 3: {
                int fd = in.int32();
                long offset = in.int64();
                if (!skip) {
                    fd(fd).position = Math.max(offset, 0);
                }
                break;
            }
            case 4: {
                int fd = in.int32();
                int len = in.int32();
                if (!skip) {
                    byte[] data = fd(fd).read(len);
                    w.int16(Sqli.LOBREPLY).int32(data.length).bytes(data).pad(data.length);
                }
                break;
            }
            case 5: {
                int fd = in.int32();
                int len = in.int32();
                byte[] data = in.bytes(len);
                in.pad(len);
                if (!skip) {
                    fd(fd).write(data);
                    w.int16(Sqli.LOBREPLY).int32(len);
                }
                break;
            }
            case 6: {
                int fd = in.int32();
                if (!skip) {
                    fd(fd);
                    lobs.remove(fd);
                }
                break;
            }
            case 7: {
                int fd = in.int32();
                if (!skip) {
                    Lobs.Open open = fd(fd);
                    w.int16(Sqli.LOBREPLY).int16(16).int32(fd).int32(open.mode).int32(open.lob.size).int32(0);
                }
                break;
            }
            case 8: {
                int fd = in.int32();
                long length = in.int64();
                if (!skip) {
                    fd(fd).truncate(length);
                }
                break;
            }
            default:
                throw new IOException("smart LOB operation " + op + " not known");
        }
    }

    // ------------------------------------------------------------------ XA

    /**
     * An XA request: the xid (Int32 format id, gtrid and bqual lengths, the bytes, zero fill to
     * 128), Int32 rm id, Int32 flags; recover: Int32 10, rm id, flags. The reply is the status
     * (for recover the count of prepared xids, then each one in the request's layout).
     */
    private void xa(int token, Sqli.Writer w, boolean skip) throws IOException, SQLException
    {
        byte[] xid = null;
        if (token == Sqli.XA_RECOVER) {
            in.int32();
        }
        else {
            int formatId = in.int32();
            int gtridLength = in.int32();
            int bqualLength = in.int32();
            byte[] data = in.bytes(128);
            if (gtridLength >= 0 && bqualLength >= 0 && gtridLength + bqualLength <= 128) {
                xid = Xa.xid(formatId, Arrays.copyOfRange(data, 0, gtridLength),
                    Arrays.copyOfRange(data, gtridLength, gtridLength + bqualLength));
            }
        }
        in.int32();
        int flags = in.int32();
        if (skip) {
            return;
        }
        Xa xa = server.xa();
        int status;
        switch (token) {
            case Sqli.XA_START:
                status = branch != null ? Xa.XAER_PROTO : xa.start(xid, flags);
                if (status == Xa.XA_OK) {
                    Xa.Branch b = xa.branch(xid);
                    branch = b;
                    h2 = b.h2;
                    if (!database.isEmpty()) {
                        try (Statement s = h2.createStatement()) {
                            s.execute("SET SCHEMA " + quote(server.database(database)));
                        }
                    }
                }
                break;
            case Sqli.XA_END:
                status = xa.end(xid, flags);
                if (status == Xa.XA_OK) {
                    branch = null;
                    h2 = own;
                    if (flags == Xa.TMFAIL) {
                        // The driver sends nothing for the rollback of a failed branch.
                        xa.rollback(xid);
                    }
                }
                break;
            case Sqli.XA_PREPARE:
                status = xa.prepare(xid);
                break;
            case Sqli.XA_COMMIT:
                status = xa.commit(xid, (flags & Xa.TMONEPHASE) != 0);
                break;
            case Sqli.XA_ROLLBACK:
                status = xa.rollback(xid);
                break;
            case Sqli.XA_FORGET:
                status = xa.forget(xid);
                break;
            default:
                List<byte[]> xids = (flags & 0x01000000) != 0 || flags == Xa.TMNOFLAGS ? xa.recover() : new ArrayList<byte[]>();
                w.int16(Sqli.XA_STATUS).int16(xids.size());
                for (byte[] x : xids) {
                    byte[] gtrid = Xa.gtrid(x);
                    byte[] bqual = Xa.bqual(x);
                    w.int32(Xa.formatId(x)).int32(gtrid.length).int32(bqual.length).bytes(gtrid).bytes(bqual);
                    w.bytes(new byte[128 - gtrid.length - bqual.length]);
                }
                return;
        }
        w.int16(Sqli.XA_STATUS).int16(status);
    }
}
