/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.h2.api.ErrorCode;

import standin.Catalog;
import standin.H2Host;
import standin.TSql;
import standin.TdsSession;
import standin.Values;
import standin.Xa;

/**
 * One client connection of the SQL Server stand-in (tests and tries only): reads TDS messages
 * (LOGIN7, SQL batch, RPC, attention), runs the SQL on this connection's own H2 session through
 * {@link TdsSession}, and answers each message with exactly one TDS 7.1 reply computed from H2's
 * results.
 *
 * Besides what {@link TdsSession} handles, it answers @@MAX_PRECISION and @@VERSION, the
 * sp_prepare, sp_execute and sp_cursor procedures, and the XA procedures of {@link Xa}. A server
 * cursor is an H2 result kept open: scrollable for the scroll types, fetched a block at a time
 * for forward-only cursors; a cursor request on text that is not a single query runs it directly
 * (INFO 16954). A transaction manager request enlists the session in a distributed transaction
 * branch kept by {@link Xa}.
 */
final class Session extends TdsSession
{
    private final Server server;

    private final TdsOutput out;

    private final Map<Integer, String[]> prepared = new HashMap<Integer, String[]>();

    private int nextHandle = 1;

    /** The open cursors, by id. */
    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

    private int nextCursor = 1;

    /**
     * An open cursor: the H2 result it reads, its columns (those of a scrollable cursor end with
     * the row status), its kind as scrollopt tells it (1 sensitive, 8 insensitive, else
     * forward-only) and, when scrollable, its number of rows.
     */
    private static final class Cursor
    {
        PreparedStatement statement;
        ResultSet rs;
        Column[] columns;
        int kind;
        int rows = -1;

        boolean scrollable()
        {
            return kind == 1 || kind == 8;
        }

        void close()
        {
            H2Host.closeQuietly(rs);
            H2Host.closeQuietly(statement);
        }
    }

    /** The distributed transaction branch this session is enlisted in, or null. */
    private Xa.Branch branch;

    /** This session's own H2 session while h2 is the branch's. */
    private Connection own;

    Session(Server server, Socket socket) throws IOException
    {
        this(server, socket, new TdsOutput(new BufferedOutputStream(socket.getOutputStream(), 65536), Server.PACKET_SIZE));
    }

    private Session(Server server, Socket socket, TdsOutput out) throws IOException
    {
        super(socket, out, new Catalog(false, Server.PROGRAM_NAME,
            Server.MAJOR_VERSION + "." + Server.MINOR_VERSION + "." + Server.BUILD));
        this.server = server;
        this.out = out;
    }

    /** A SQL batch, an RPC, or a transaction manager request. */
    @Override
    protected boolean request(byte[] message) throws IOException
    {
        switch (messageType) {
            case 0x01:
                batch(new String(message, StandardCharsets.UTF_16LE));
                break;
            case 0x03:
                rpc(message);
                break;
            case 0x0E:
                transactionManager(message);
                break;
            default:
                out.message(true, 50000, 1, 16, "Packet type " + messageType + " is not supported.", Server.NAME);
                out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
                out.endMessage();
                break;
        }
        return true;
    }

    // ------------------------------------------------------------------ distributed transactions

    /**
     * A transaction manager request: u16 1, u16 cookie length, cookie. A cookie from
     * xp_jdbc_start enlists the session in that branch, so its statements run in the branch's
     * transaction; length 0 unenlists it.
     */
    private void transactionManager(byte[] m) throws IOException
    {
        int length = m.length >= 4 ? (m[2] & 0xFF) | ((m[3] & 0xFF) << 8) : -1;
        // Only request type 1 is read, and any other type is refused with error 50000. SQL Server
        // also answers other transaction manager request types, such as asking for the DTC
        // address.
        if (length < 0 || m.length < 4 + length || ((m[0] & 0xFF) | ((m[1] & 0xFF) << 8)) != 1) {
            out.message(true, 50000, 1, 16, "The transaction manager request could not be read.", Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
        }
        else if (length == 0) {
            unenlist();
            out.done(TdsOutput.DONE, 0, 0, 0);
        }
        else {
            byte[] cookie = new byte[length];
            System.arraycopy(m, 4, cookie, 0, length);
            Xa.Branch b = server.xa().enlist(cookie);
            if (b == null) {
                out.message(true, 50000, 1, 16, "The distributed transaction named by the cookie is not active.", Server.NAME);
                out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            }
            else {
                if (branch == null) {
                    own = h2;
                }
                branch = b;
                h2 = b.h2;
                savepoints.clear();
                try {
                    h2.setSchema(database);
                    out.done(TdsOutput.DONE, 0, 0, 0);
                }
                catch (SQLException e) {
                    error(e, TdsOutput.DONE);
                }
            }
        }
        out.endMessage();
    }

    /** Refuses to end a distributed transaction's work from an enlisted session. */
    @Override
    protected void checkTransactionEnd(String verb) throws SQLException
    {
        if (branch != null) {
            throw new ServerError(verb + " is not allowed here: the session is enlisted in a distributed transaction,"
                + " which only its transaction manager ends.", "25000", 50000);
        }
    }

    /** While enlisted, the session's own H2 session, whose autocommit the client sets. */
    @Override
    protected Connection ownSession()
    {
        return branch != null ? own : h2;
    }

    /** Takes the session out of its branch, back to its own H2 session; closes the cursors left open. */
    @Override
    protected void end()
    {
        unenlist();
        for (Cursor cursor : cursors.values()) {
            cursor.close();
        }
    }

    /** Takes the session out of its branch, back to its own H2 session. */
    private void unenlist()
    {
        if (branch != null) {
            h2 = own;
            own = null;
            branch = null;
            savepoints.clear();
        }
    }

    // ------------------------------------------------------------------ login

    @Override
    protected boolean login(byte[] m) throws IOException
    {
        String user = loginString(m, 40, false);
        String password = loginString(m, 44, true);
        String requested = loginString(m, 68, false);
        // A user name not listed is accepted with any password. SQL Server would refuse a login it
        // does not know with this same error 18456.
        if (!server.accepts(user, password)) {
            out.message(true, 18456, 1, 14, "Login failed for user '" + user + "'.", Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return false;
        }
        database = requested.length() == 0 ? "master" : requested;
        try {
            h2 = server.openSession();
            use(database);
        }
        catch (SQLException e) {
            out.message(true, 4060, 1, 11, "Cannot open database \"" + requested + "\": " + e.getMessage(), Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return false;
        }
        out.envChange(1, database, "master");
        out.envChange(7, TdsOutput.COLLATION, new byte[0]);
        out.envChange(4, String.valueOf(Server.PACKET_SIZE), String.valueOf(Server.PACKET_SIZE));
        out.loginAck(Server.PROGRAM_NAME, Server.MAJOR_VERSION, Server.MINOR_VERSION, Server.BUILD);
        out.done(TdsOutput.DONE, 0, 0, 0);
        out.endMessage();
        return true;
    }

    /** A LOGIN7 string from its offset/length pair at the given place; passwords are unscrambled. */
    private static String loginString(byte[] m, int place, boolean password)
    {
        int offset = (m[place] & 0xFF) | ((m[place + 1] & 0xFF) << 8);
        int chars = (m[place + 2] & 0xFF) | ((m[place + 3] & 0xFF) << 8);
        byte[] b = new byte[chars * 2];
        System.arraycopy(m, offset, b, 0, b.length);
        if (password) {
            for (int i = 0; i < b.length; i++) {
                int x = (b[i] & 0xFF) ^ 0xA5;
                b[i] = (byte) (((x & 0x0F) << 4) | (x >> 4));
            }
        }
        return new String(b, StandardCharsets.UTF_16LE);
    }

    // ------------------------------------------------------------------ SQL batch

    private void batch(String text) throws IOException
    {
        doneToken = TdsOutput.DONE;
        try {
            runText(text, new HashMap<String, Object>(), null);
        }
        catch (SQLException e) {
            error(e, TdsOutput.DONE);
        }
        catch (RuntimeException e) {
            out.message(true, 50000, 1, 16, String.valueOf(e.getMessage()), Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
        }
        fmtOnly = false;
        out.endMessage();
    }

    @Override
    protected Map<String, String> variables() throws SQLException
    {
        Map<String, String> v = super.variables();
        v.put("@@MAX_PRECISION", "38");
        // The form of the real server's text: product, two spaces, release, version and build.
        v.put("@@VERSION", String.format("'Microsoft %s  2000 - %d.%02d.%d (stand-in over H2 %s)'", Server.PROGRAM_NAME,
            Server.MAJOR_VERSION, Server.MINOR_VERSION, Server.BUILD, org.h2.engine.Constants.VERSION));
        return v;
    }

    /**
     * SQL Server's parser itself takes the ODBC escapes its driver leaves in the text: CONVERT becomes
     * a CAST, and H2 translates the others.
     */
    @Override
    protected TSql.Bound bind(String statement) throws SQLException
    {
        TSql.Bound bound = super.bind(statement);
        bound.sql = h2.nativeSQL(TSql.odbcConvert(bound.sql));
        return bound;
    }

    @Override
    protected void sendCount(String verb, int count) throws IOException
    {
        switch (verb) {
            case "INSERT":
                out.done(doneToken, TdsOutput.DONE_COUNT, 195, count);
                break;
            case "DELETE":
                out.done(doneToken, TdsOutput.DONE_COUNT, 196, count);
                break;
            case "UPDATE":
            case "MERGE":
                out.done(doneToken, TdsOutput.DONE_COUNT, 197, count);
                break;
            case "CREATE":
                out.done(doneToken, 0, 198, 0);
                break;
            case "DROP":
                out.done(doneToken, 0, 199, 0);
                break;
            default:
                out.done(doneToken, TdsOutput.DONE_COUNT, 0, count);
                break;
        }
    }

    private Column[] describe(ResultSetMetaData md, boolean allowLong) throws SQLException
    {
        Column[] columns = new Column[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = Column.fromH2(md, i + 1, allowLong);
        }
        return columns;
    }

    /**
     * Sends a result set: COLMETADATA, its rows, and a DONE with the row count. With allowLong
     * false (catalog results) no column is sent as text, ntext or image.
     */
    @Override
    protected void sendResult(ResultSet rs, boolean allowLong) throws SQLException, IOException
    {
        try {
            Column[] columns = describe(rs.getMetaData(), allowLong);
            out.columnMetadata(columns);
            long rows = 0;
            Object[] values = new Object[columns.length];
            while (rs.next()) {
                for (int i = 0; i < columns.length; i++) {
                    values[i] = columns[i].read(rs, i + 1);
                }
                out.row(columns, values, textSize);
                rows++;
            }
            out.done(doneToken, TdsOutput.DONE_COUNT, 193, rows);
        }
        finally {
            rs.close();
        }
    }

    // ------------------------------------------------------------------ procedures

    /** The XA procedures (master..xp_jdbc_*), which {@link Xa} answers. */
    @Override
    protected Object[] callSpecial(TSql.Exec exec, Map<String, Object> params) throws SQLException
    {
        if (!exec.procedure.toLowerCase(Locale.ROOT).startsWith("xp_jdbc_")) {
            return null;
        }
        Object[] arguments = new Object[exec.arguments.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = params.get(exec.arguments.get(i).toUpperCase(Locale.ROOT));
        }
        return xa(exec.procedure, arguments);
    }

    /**
     * Runs an XA procedure. The answer is as a procedure's array: element 0 the return status,
     * element i the value of argument i after the call. start(xid, flags, cookie OUTPUT) gives
     * the cookie of the branch; recover(flags, xids OUTPUT) returns the number of prepared
     * branches and their xids one after the other.
     *
     * @param procedure  the procedure name without database and owner
     * @param args       the argument values in order
     */
    private Object[] xa(String procedure, Object[] args) throws SQLException
    {
        Xa xa = server.xa();
        Object[] values = new Object[args.length + 1];
        System.arraycopy(args, 0, values, 1, args.length);
        String op = procedure.toLowerCase(Locale.ROOT).substring("xp_jdbc_".length());
        byte[] xid = args.length > 0 && args[0] instanceof byte[] ? (byte[]) args[0] : null;
        int flags = args.length > 1 && args[1] != null ? (int) Values.toLong(args[1]) : Xa.TMNOFLAGS;
        switch (op) {
            case "open":
            case "close":
                values[0] = Xa.XA_OK;
                break;
            case "recover":
                List<byte[]> xids = xa.recover();
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                for (byte[] x : xids) {
                    packed.write(x, 0, x.length);
                }
                if (values.length > 2) {
                    values[2] = packed.toByteArray();
                }
                values[0] = xids.size();
                break;
            case "start":
                values[0] = xa.start(xid, flags);
                if (values.length > 3 && (Integer) values[0] == Xa.XA_OK) {
                    values[3] = xa.branch(xid).cookie.clone();
                }
                break;
            case "end":
                values[0] = xa.end(xid, flags);
                break;
            case "prepare":
                values[0] = xa.prepare(xid);
                break;
            case "commit":
                values[0] = flags != Xa.TMNOFLAGS && flags != Xa.TMONEPHASE ? Xa.XAER_INVAL
                    : xa.commit(xid, flags == Xa.TMONEPHASE);
                break;
            case "rollback":
                values[0] = xa.rollback(xid);
                break;
            case "forget":
                values[0] = xa.forget(xid);
                break;
            default:
                throw new SQLException("Could not find stored procedure '" + procedure + "'.", "42000", 2812);
        }
        return values;
    }

    @Override
    protected void sendReturnStatus(int status) throws IOException
    {
        out.returnStatus(status);
        out.done(doneToken, 0, 0, 0);
    }

    @Override
    protected void sendColumns(ResultSetMetaData md) throws SQLException, IOException
    {
        out.columnMetadata(describe(md, true));
    }

    // ------------------------------------------------------------------ RPC

    private void rpc(byte[] payload) throws IOException
    {
        doneToken = TdsOutput.DONEINPROC;
        Rpc rpc;
        try {
            rpc = Rpc.decode(payload);
        }
        catch (RuntimeException e) {
            out.message(true, 8009, 1, 16, "The RPC request could not be read: " + e, Server.NAME);
            out.done(TdsOutput.DONEPROC, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return;
        }
        List<Rpc.Param> p = rpc.params;
        List<Rpc.Param> userParams = new ArrayList<Rpc.Param>();
        Map<String, Object> outputs = new HashMap<String, Object>();
        try {
            switch (rpc.procedure.toLowerCase(Locale.ROOT)) {
                case "sp_prepexec": {
                    int handle = prepare(p.get(2).stringValue(), p.get(1).stringValue());
                    out.returnValue(0, Column.forParameter(p.get(0)), handle);
                    execute(handle, p, 3, userParams, outputs);
                    break;
                }
                case "sp_prepare": {
                    int handle = prepare(p.get(2).stringValue(), p.get(1).stringValue());
                    out.returnValue(0, Column.forParameter(p.get(0)), handle);
                    break;
                }
                case "sp_execute":
                    execute(p.get(0).intValue(), p, 1, userParams, outputs);
                    break;
                case "sp_executesql": {
                    String definitions = p.size() > 1 ? p.get(1).stringValue() : null;
                    run(p.get(0).stringValue(), definitions, p, 2, userParams, outputs);
                    break;
                }
                case "sp_unprepare":
                case "sp_cursorunprepare":
                    prepared.remove(p.get(0).intValue());
                    break;
                case "sp_cursoropen": {
                    String definitions = p.size() > 5 ? p.get(5).stringValue() : null;
                    openCursor(new String[] { p.get(1).stringValue(), definitions }, p, 0, 2, 6, userParams, outputs);
                    break;
                }
                case "sp_cursorprepexec": {
                    int handle = prepare(p.get(3).stringValue(), p.get(2).stringValue());
                    out.returnValue(0, Column.forParameter(p.get(0)), handle);
                    openCursor(prepared(handle), p, 1, 4, 7, userParams, outputs);
                    break;
                }
                case "sp_cursorprepare": {
                    int handle = prepare(p.get(2).stringValue(), p.get(1).stringValue());
                    out.returnValue(0, Column.forParameter(p.get(0)), handle);
                    break;
                }
                case "sp_cursorexecute":
                    openCursor(prepared(p.get(0).intValue()), p, 1, 2, 5, userParams, outputs);
                    break;
                case "sp_cursorclose":
                    cursor(p.get(0).intValue());
                    cursors.remove(p.get(0).intValue()).close();
                    break;
                case "sp_cursorfetch":
                    fetch(p, userParams);
                    break;
                default:
                    throw new ServerError("Could not find stored procedure '" + rpc.procedure + "'.", "42000", 2812);
            }
            out.returnStatus(0);
            for (int i = 0; i < userParams.size(); i++) {
                Rpc.Param param = userParams.get(i);
                if (param.isOutput()) {
                    Object value = outputs.containsKey(param.name) ? outputs.get(param.name) : param.value;
                    Column type = Column.forParameter(param);
                    out.returnValue(p.indexOf(param), type, value);
                }
            }
            out.done(TdsOutput.DONEPROC, 0, 0, 0);
        }
        catch (SQLException e) {
            error(e, TdsOutput.DONEPROC);
        }
        catch (RuntimeException e) {
            out.message(true, 50000, 1, 16, String.valueOf(e.getMessage()), Server.NAME);
            out.done(TdsOutput.DONEPROC, TdsOutput.DONE_ERROR, 0, 0);
        }
        fmtOnly = false;
        out.endMessage();
    }

    /**
     * The answer to a cursor request on text that is not a single query: no cursor is opened;
     * INFO 16954 tells the client that the statement runs directly, and its results follow as
     * ordinary results.
     */
    private void directInsteadOfCursor() throws IOException
    {
        out.message(false, 16954, 1, 10, "Executing SQL directly; no cursor.", Server.NAME);
    }

    private int prepare(String statement, String definitions)
    {
        int handle = nextHandle++;
        prepared.put(handle, new String[] { statement, definitions });
        return handle;
    }

    /** The statement text and parameter definitions prepared under the handle. */
    private String[] prepared(int handle) throws SQLException
    {
        String[] statement = prepared.get(handle);
        if (statement == null) {
            throw new ServerError("Could not find prepared statement with handle " + handle + ".", "HY000", 8179);
        }
        return statement;
    }

    private void execute(int handle, List<Rpc.Param> p, int first, List<Rpc.Param> userParams, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        String[] statement = prepared(handle);
        run(statement[0], statement[1], p, first, userParams, outputs);
    }

    /** Runs statement text with the parameters from index first on, named as the definitions say. */
    private void run(String statement, String definitions, List<Rpc.Param> p, int first, List<Rpc.Param> userParams,
                     Map<String, Object> outputs) throws SQLException, IOException
    {
        runText(statement, byName(definitions, p, first, userParams), outputs);
    }

    /**
     * The parameters from index first on by upper-case name, as the definitions name them; each
     * is added to userParams.
     */
    private static Map<String, Object> byName(String definitions, List<Rpc.Param> p, int first, List<Rpc.Param> userParams)
    {
        List<String> names = TSql.definitionNames(definitions);
        Map<String, Object> byName = new HashMap<String, Object>();
        for (int i = first; i < p.size(); i++) {
            Rpc.Param param = p.get(i);
            int k = i - first;
            String name = param.name != null && param.name.length() > 0 ? param.name.toUpperCase(Locale.ROOT)
                : k < names.size() ? names.get(k) : "@P" + (k + 1);
            param.name = name;
            byName.put(name, param.value);
            userParams.add(param);
        }
        return byName;
    }

    // ------------------------------------------------------------------ cursors

    /**
     * Opens a cursor over a single query (sp_cursoropen, sp_cursorprepexec, sp_cursorexecute):
     * statement is the text and its parameter definitions, p.get(cursorAt) the cursor parameter,
     * p.get(scrollAt) and the two after it scrollopt, ccopt and rowcount, and the user's values
     * start at index first. A scrollable cursor is a scrollable H2 result, sensitive where H2 can
     * read a row of it again; a forward-only one sends its first block of rowcount rows with the
     * open. The cursor id, the kind served, read-only (1) and the number of rows (-1 when not
     * known) go back in the four parameters. Text that is not a single query runs directly.
     */
    private void openCursor(String[] statement, List<Rpc.Param> p, int cursorAt, int scrollAt, int first,
                            List<Rpc.Param> userParams, Map<String, Object> outputs) throws SQLException, IOException
    {
        Map<String, Object> byName = byName(statement[1], p, first, userParams);
        Cursor cursor = new Cursor();
        // Only 1 and 8 give a scrollable cursor, so a dynamic cursor (scrollopt 2) is served
        // forward-only here. SQL Server serves a dynamic cursor scrollable.
        cursor.kind = p.get(scrollAt).intValue() & 0xFF;
        int type = cursor.kind == 1 ? ResultSet.TYPE_SCROLL_SENSITIVE
            : cursor.kind == 8 ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
        ResultSet answer = answer(statement[0]);
        if (answer == null && TSql.split(statement[0]).size() == 1) {
            TSql.Bound bound = bind(statement[0]);
            // H2 reads a row again (refreshRow) only in a result it could update
            cursor.statement = h2.prepareStatement(bound.sql, type,
                cursor.kind == 1 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY);
            if (cursor.statement.getMetaData() != null) {
                bindParameters(cursor.statement, bound.markers, byName);
                cursor.rs = cursor.statement.executeQuery();
            }
        }
        if (cursor.rs == null) {
            H2Host.closeQuietly(answer);
            cursor.close();
            directInsteadOfCursor();
            runText(statement[0], byName, outputs);
            userParams.clear();
            return;
        }
        if (cursor.kind == 1 && cursor.rs.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            cursor.kind = 8;
        }
        Column[] columns = describe(cursor.rs.getMetaData(), true);
        cursor.columns = cursor.scrollable() ? Arrays.copyOf(columns, columns.length + 1) : columns;
        int id = nextCursor++;
        cursors.put(id, cursor);
        if (cursor.scrollable()) {
            cursor.columns[columns.length] = Column.rowStatus();
            out.columnMetadata(cursor.columns);
            out.hideLastColumn(cursor.columns.length);
            cursor.rows = cursor.rs.last() ? cursor.rs.getRow() : 0;
            cursor.rs.beforeFirst();
        }
        else {
            out.columnMetadata(cursor.columns);
            sendRows(cursor, cursor.rs.next(), p.get(scrollAt + 2).intValue());
        }
        // The concurrency sent back is always 1 (read-only), whatever ccopt asked. SQL Server
        // answers with the concurrency it serves, such as optimistic or locking.
        Object[] values = { id, cursor.kind, 1, cursor.rows };
        int[] at = { cursorAt, scrollAt, scrollAt + 1, scrollAt + 2 };
        for (int i = 0; i < at.length; i++) {
            p.get(at[i]).value = values[i];
            userParams.add(i, p.get(at[i]));
        }
    }

    /**
     * sp_cursorfetch: cursor, fetch type (1 first, 2 next, 4 previous, 8 last, 16 absolute, 32
     * relative, 256 info), row number, number of rows. The rows follow a COLMETADATA without
     * columns. FETCH_INFO sends back the position (0 before the first row, -1 after the last)
     * and the number of rows in the last two parameters.
     */
    private void fetch(List<Rpc.Param> p, List<Rpc.Param> returned) throws SQLException, IOException
    {
        Cursor cursor = cursor(p.get(0).intValue());
        ResultSet rs = cursor.rs;
        int type = p.get(1).intValue();
        int rows = p.get(3).intValue();
        if (type == 256) {
            p.get(2).value = rs.isAfterLast() ? -1 : rs.getRow();
            p.get(3).value = cursor.rows;
            returned.add(p.get(2));
            returned.add(p.get(3));
            return;
        }
        boolean onRow;
        switch (type) {
            case 1:
                // with no rows, first and last only move before the first or after the last row
                onRow = rows == 0 ? rs.absolute(0) : rs.first();
                break;
            case 2:
                onRow = rs.next();
                break;
            case 4:
                onRow = rs.previous();
                break;
            case 8:
                onRow = rows == 0 ? rs.absolute(cursor.rows + 1) : rs.last();
                break;
            case 16:
                onRow = rs.absolute(p.get(2).intValue());
                break;
            case 32:
                onRow = rs.relative(p.get(2).intValue());
                break;
            // SQL Server also takes fetch type 128 (refresh) and the flag values above 256, all of
            // which are refused here.
            default:
                throw new ServerError("The fetch type " + type + " is not valid.", "HY106", 50000);
        }
        out.columnMetadata(null);
        sendRows(cursor, onRow, rows);
    }

    /**
     * Sends up to the given number of rows from the current one on. A sensitive cursor reads each
     * row again; the row status is 1, or 2 for a row deleted since the open.
     */
    private void sendRows(Cursor cursor, boolean onRow, int rows) throws SQLException, IOException
    {
        Column[] columns = cursor.columns;
        Object[] values = new Object[columns.length];
        for (int sent = 0; onRow && sent < rows; onRow = ++sent < rows && cursor.rs.next()) {
            int status = 1;
            if (cursor.kind == 1) {
                try {
                    cursor.rs.refreshRow();
                }
                catch (SQLException e) {
                    if (e.getErrorCode() != ErrorCode.NO_DATA_AVAILABLE) {
                        throw e;
                    }
                    status = 2;
                }
            }
            int read = cursor.scrollable() ? columns.length - 1 : columns.length;
            for (int i = 0; i < read; i++) {
                values[i] = columns[i].read(cursor.rs, i + 1);
            }
            if (read < columns.length) {
                values[read] = status;
            }
            out.row(columns, values, textSize);
        }
    }

    private Cursor cursor(int id) throws SQLException
    {
        Cursor cursor = cursors.get(id);
        if (cursor == null) {
            throw new ServerError("The cursor identifier value provided (" + id + ") is not valid.", "34000", 16916);
        }
        return cursor;
    }

    // ------------------------------------------------------------------ errors

    /**
     * Sends an H2 error as an ERROR token whose number is the server's own for the same
     * condition, then the DONE token given with its error flag.
     */
    private void error(SQLException e, int doneToken) throws IOException
    {
        if (cancelledByClient(e)) {
            // stopped by the client's attention: the acknowledgement alone ends the reply
            return;
        }
        // Every error goes out as class 16 and state 1. SQL Server gives some errors other
        // classes, such as 15 for a syntax error.
        out.message(true, errorNumber(e), 1, 16, errorText(e), Server.NAME);
        out.done(doneToken, TdsOutput.DONE_ERROR, 0, 0);
    }
}
