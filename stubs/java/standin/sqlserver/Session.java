/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

import standin.H2Host;

/**
 * One client connection of the SQL Server stand-in (tests and tries only): reads TDS messages
 * (LOGIN7, SQL batch, RPC, attention), runs the SQL on this connection's own H2 session, and
 * answers each message with exactly one TDS 7.1 reply computed from H2's results.
 *
 * Besides plain SQL, which H2 runs (with its JDBC escape processing for {fn}, {d}, {ts}, {oj}),
 * it handles the T-SQL the driver sends itself: SET IMPLICIT_TRANSACTIONS ON|OFF (autocommit off
 * or on), IF @@TRANCOUNT > 0 COMMIT|ROLLBACK|SAVE TRAN [name], SET TRANSACTION ISOLATION LEVEL,
 * SET TEXTSIZE, SET FMTONLY ON ... OFF (column descriptions only), USE db, @@MAX_PRECISION, and
 * EXEC procedure calls (see {@link Server} for how a procedure is written). A transaction manager
 * request enlists the session in a distributed transaction branch kept by {@link Xa}.
 */
final class Session
{
    private static final AtomicInteger spids = new AtomicInteger(50);

    private static final Pattern IF_TRANCOUNT = Pattern.compile("(?is)^IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+(.+)$");
    private static final Pattern COMMIT = Pattern.compile("(?is)^COMMIT(?:\\s+(?:TRAN|TRANSACTION|WORK))?(?:\\s+\\S+)?$");
    private static final Pattern ROLLBACK = Pattern.compile("(?is)^ROLLBACK(?:\\s+(?:TRAN|TRANSACTION|WORK))?(?:\\s+(\\S+))?$");
    private static final Pattern SAVE = Pattern.compile("(?is)^SAVE\\s+(?:TRAN|TRANSACTION)\\s+(\\S+)$");
    private static final Pattern IMPLICIT = Pattern.compile("(?is)^SET\\s+IMPLICIT_TRANSACTIONS\\s+(ON|OFF)$");
    private static final Pattern ISOLATION = Pattern.compile(
        "(?is)^SET\\s+TRANSACTION\\s+ISOLATION\\s+LEVEL\\s+(READ\\s+UNCOMMITTED|READ\\s+COMMITTED|REPEATABLE\\s+READ|SERIALIZABLE)$");
    private static final Pattern TEXTSIZE = Pattern.compile("(?is)^SET\\s+TEXTSIZE\\s+(-?\\d+)$");
    private static final Pattern FMTONLY = Pattern.compile("(?is)^SET\\s+FMTONLY\\s+(ON|OFF)$");
    private static final Pattern USE = Pattern.compile("(?is)^USE\\s+(\\[[^\\]]+\\]|\\S+)$");

    private final Server server;

    private final Socket socket;

    private final InputStream in;

    private final TdsOutput out;

    private final int spid = spids.incrementAndGet();

    private Connection h2;

    private String database;

    private int messageType;

    /** DONE for statements of a batch, DONEINPROC for statements run by an RPC. */
    private int doneToken = TdsOutput.DONE;

    private boolean fmtOnly;

    /** The statement running on H2, which an attention cancels. */
    private volatile Statement running;

    private int textSize = Integer.MAX_VALUE;

    private final Map<Integer, String[]> prepared = new HashMap<Integer, String[]>();

    private int nextHandle = 1;

    private final Map<String, Savepoint> savepoints = new HashMap<String, Savepoint>();

    /** The distributed transaction branch this session is enlisted in, or null. */
    private Xa.Branch branch;

    /** This session's own H2 session while h2 is the branch's. */
    private Connection own;

    Session(Server server, Socket socket) throws IOException
    {
        this.server = server;
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = new TdsOutput(new BufferedOutputStream(socket.getOutputStream(), 65536), Server.PACKET_SIZE);
    }

    /**
     * Serves the connection until the client closes it.
     */
    void run() throws IOException
    {
        try {
            byte[] message = readMessage();
            if (message == null || messageType != 0x10 || !login(message)) {
                return;
            }
            BlockingQueue<Object[]> requests = readInBackground();
            Object[] request;
            while ((message = (byte[]) (request = requests.take())[1]) != null) {
                messageType = (Integer) request[0];
                switch (messageType) {
                    case 0x01:
                        batch(new String(message, StandardCharsets.UTF_16LE));
                        break;
                    case 0x03:
                        rpc(message);
                        break;
                    case 0x06:
                        // attention: acknowledged here unless the request it stopped already did
                        if (out.attention) {
                            out.endMessage();
                        }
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
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finally {
            unenlist();
            if (h2 != null) {
                try {
                    if (!h2.getAutoCommit()) {
                        h2.rollback();
                    }
                }
                catch (SQLException e) {
                    // the database may be gone already
                }
                H2Host.closeQuietly(h2);
            }
        }
    }

    // ------------------------------------------------------------------ messages

    /**
     * Reads the client's messages on another thread, so that an attention can stop the statement
     * running on H2. Each entry is {message type, payload}; a null payload ends the stream.
     */
    private BlockingQueue<Object[]> readInBackground()
    {
        BlockingQueue<Object[]> requests = new LinkedBlockingQueue<Object[]>();
        Thread reader = new Thread(() -> {
            byte[] message = null;
            try {
                while ((message = readMessage()) != null) {
                    if (messageType == 0x06) {
                        out.attention = true;
                        Statement statement = running;
                        if (statement != null) {
                            try {
                                statement.cancel();
                            }
                            catch (SQLException e) {
                                // the statement ended meanwhile
                            }
                        }
                    }
                    requests.add(new Object[] {messageType, message});
                }
            }
            catch (IOException e) {
                // the client went away
            }
            requests.add(new Object[] {0, null});
        }, "sqlserver stand-in reader " + spid);
        reader.setDaemon(true);
        reader.start();
        return requests;
    }

    /** Reads the packets of one message; null at the end of the stream. */
    private byte[] readMessage() throws IOException
    {
        byte[] header = new byte[8];
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        boolean first = true;
        while (true) {
            if (!readFully(header, first)) {
                return null;
            }
            if (first) {
                messageType = header[0] & 0xFF;
                first = false;
            }
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] data = new byte[Math.max(0, length - 8)];
            readFully(data, false);
            payload.write(data);
            if ((header[1] & 0x01) != 0) {
                return payload.toByteArray();
            }
        }
    }

    private boolean readFully(byte[] buffer, boolean endAllowed) throws IOException
    {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) {
                if (endAllowed && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += n;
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
                out.done(TdsOutput.DONE, 0, 0, 0);
            }
        }
        out.endMessage();
    }

    /** Refuses to end a distributed transaction's work from an enlisted session. */
    private void outsideBranch(String verb) throws SQLException
    {
        if (branch != null) {
            throw new ServerError(verb + " is not allowed here: the session is enlisted in a distributed transaction,"
                + " which only its transaction manager ends.", "25000", 50000);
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

    private boolean login(byte[] m) throws IOException
    {
        String user = loginString(m, 40, false);
        String password = loginString(m, 44, true);
        String requested = loginString(m, 68, false);
        if (!server.accepts(user, password)) {
            out.message(true, 18456, 1, 14, "Login failed for user '" + user + "'.", Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return false;
        }
        try {
            h2 = server.openSession();
        }
        catch (SQLException e) {
            out.message(true, 4060, 1, 11, "Cannot open database \"" + requested + "\": " + e.getMessage(), Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return false;
        }
        database = requested.length() == 0 ? "master" : requested;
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
            runText(text, new HashMap<String, Rpc.Param>(), null);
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

    /**
     * Runs T-SQL text: first as a catalog procedure, else statement by statement. Output values
     * of EXEC calls go into outputs (by @Pn name) when it is not null.
     */
    private void runText(String text, Map<String, Rpc.Param> params, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        ResultSet catalog = Catalog.exec(h2, text);
        if (catalog != null) {
            sendResult(catalog, false);
            return;
        }
        List<String> statements = TSql.split(text);
        for (String statement : statements) {
            if (statements.size() > 1) {
                catalog = Catalog.exec(h2, statement);
                if (catalog != null) {
                    sendResult(catalog, false);
                    continue;
                }
            }
            runStatement(statement, params, outputs);
        }
    }

    private void runStatement(String statement, Map<String, Rpc.Param> params, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        String s = statement.trim();
        if (s.length() == 0) {
            return;
        }
        Matcher m;
        if ((m = IF_TRANCOUNT.matcher(s)).matches()) {
            if (tranCount() > 0) {
                runStatement(m.group(1), params, outputs);
            }
            else {
                out.done(doneToken, 0, 0, 0);
            }
        }
        else if (COMMIT.matcher(s).matches()) {
            outsideBranch("COMMIT");
            if (!h2.getAutoCommit()) {
                h2.commit();
            }
            savepoints.clear();
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = ROLLBACK.matcher(s)).matches()) {
            String name = m.group(1);
            if (name != null && !name.equalsIgnoreCase("TRAN") && !name.equalsIgnoreCase("TRANSACTION")) {
                Savepoint savepoint = savepoints.get(name.toUpperCase(Locale.ROOT));
                if (savepoint == null) {
                    throw new ServerError("Cannot roll back " + name + ". No transaction or savepoint of that name was found.",
                        "25000", 6401);
                }
                h2.rollback(savepoint);
            }
            else {
                outsideBranch("ROLLBACK");
                if (!h2.getAutoCommit()) {
                    h2.rollback();
                }
                savepoints.clear();
            }
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = SAVE.matcher(s)).matches()) {
            if (!h2.getAutoCommit()) {
                savepoints.put(m.group(1).toUpperCase(Locale.ROOT), h2.setSavepoint(m.group(1)));
            }
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = IMPLICIT.matcher(s)).matches()) {
            (branch != null ? own : h2).setAutoCommit(!m.group(1).equalsIgnoreCase("ON"));
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = ISOLATION.matcher(s)).matches()) {
            String level = m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            int isolation = level.equals("READ UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED
                : level.equals("READ COMMITTED") ? Connection.TRANSACTION_READ_COMMITTED
                : level.equals("REPEATABLE READ") ? Connection.TRANSACTION_REPEATABLE_READ
                : Connection.TRANSACTION_SERIALIZABLE;
            // H2 commits the open transaction when the level changes, so an unchanged level is left alone
            if (h2.getTransactionIsolation() != isolation) {
                h2.setTransactionIsolation(isolation);
            }
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = TEXTSIZE.matcher(s)).matches()) {
            long size = Long.parseLong(m.group(1));
            textSize = size <= 0 ? 4096 : (int) Math.min(size, Integer.MAX_VALUE);
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = FMTONLY.matcher(s)).matches()) {
            fmtOnly = m.group(1).equalsIgnoreCase("ON");
            out.done(doneToken, 0, 0, 0);
        }
        else if ((m = USE.matcher(s)).matches()) {
            String name = m.group(1);
            if (name.startsWith("[")) {
                name = name.substring(1, name.length() - 1);
            }
            String old = database;
            database = name;
            out.envChange(1, database, old);
            out.done(doneToken, 0, 0, 0);
        }
        else {
            TSql.Exec exec = TSql.parseExec(s);
            if (exec != null) {
                runExec(exec, params, outputs);
            }
            else {
                runH2(s, params);
            }
        }
    }

    private int tranCount() throws SQLException
    {
        return h2.getAutoCommit() ? 0 : 1;
    }

    private Map<String, String> variables() throws SQLException
    {
        Map<String, String> v = new HashMap<String, String>();
        v.put("@@MAX_PRECISION", "38");
        v.put("@@TRANCOUNT", String.valueOf(tranCount()));
        v.put("@@SPID", String.valueOf(spid));
        v.put("@@VERSION", "'" + Server.PROGRAM_NAME + " " + Server.MAJOR_VERSION + "." + Server.MINOR_VERSION + "."
            + Server.BUILD + " (H2 " + org.h2.engine.Constants.VERSION + ")'");
        return v;
    }

    /** Runs one statement on H2 and sends each of its results. */
    private void runH2(String statement, Map<String, Rpc.Param> params) throws SQLException, IOException
    {
        TSql.Bound bound = TSql.bind(statement, variables());
        String verb = TSql.verb(statement);
        if (fmtOnly) {
            if (verb.equals("SELECT") || verb.equals("WITH")) {
                try (PreparedStatement ps = h2.prepareStatement(bound.sql)) {
                    ResultSetMetaData md = ps.getMetaData();
                    if (md != null) {
                        out.columnMetadata(describe(md, true));
                    }
                }
            }
            out.done(doneToken, 0, 0, 0);
            return;
        }
        Statement st;
        boolean isResultSet;
        if (bound.markers.isEmpty()) {
            st = h2.createStatement();
            try {
                running = st;
                isResultSet = st.execute(bound.sql);
            }
            catch (SQLException e) {
                st.close();
                throw e;
            }
            finally {
                running = null;
            }
        }
        else {
            PreparedStatement ps = h2.prepareStatement(bound.sql);
            st = ps;
            try {
                bindParameters(ps, bound.markers, params);
                running = ps;
                isResultSet = ps.execute();
            }
            catch (SQLException e) {
                ps.close();
                throw e;
            }
            finally {
                running = null;
            }
        }
        try {
            while (true) {
                if (isResultSet) {
                    sendResult(st.getResultSet(), true);
                }
                else {
                    int count = st.getUpdateCount();
                    if (count < 0) {
                        break;
                    }
                    sendCount(verb, count);
                }
                isResultSet = st.getMoreResults();
            }
        }
        finally {
            st.close();
        }
    }

    private void bindParameters(PreparedStatement ps, List<String> markers, Map<String, Rpc.Param> params) throws SQLException
    {
        for (int i = 0; i < markers.size(); i++) {
            Rpc.Param p = params.get(markers.get(i));
            if (p == null) {
                throw new ServerError("Must declare the scalar variable \"" + markers.get(i) + "\".", "42000", 137);
            }
            if (p.value == null) {
                ps.setNull(i + 1, Column.jdbcTypeOf(p.type, p.maxLength));
            }
            else if (p.value instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) p.value);
            }
            else {
                ps.setObject(i + 1, p.value);
            }
        }
    }

    private void sendCount(String verb, int count) throws IOException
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
    private void sendResult(ResultSet rs, boolean allowLong) throws SQLException, IOException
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

    /**
     * Runs "EXEC [@Pr =] p args" as H2 "CALL p(args)". The value of a procedure that returns a
     * value (an array, or an integer) is its return status and output values; the rows of one
     * that returns a result set are sent as a result set.
     */
    private void runExec(TSql.Exec exec, Map<String, Rpc.Param> params, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        if (Xa.handles(exec.procedure)) {
            Object[] arguments = new Object[exec.arguments.size()];
            for (int i = 0; i < arguments.length; i++) {
                Rpc.Param p = params.get(exec.arguments.get(i).toUpperCase(Locale.ROOT));
                arguments[i] = p == null ? null : p.value;
            }
            Object[] values = server.xa().call(exec.procedure, arguments);
            sendExecOutcome(exec, (int) Column.toLong(values[0]), values, outputs);
            return;
        }
        StringBuilder call = new StringBuilder("CALL ").append(exec.procedure).append('(');
        for (int i = 0; i < exec.arguments.size(); i++) {
            call.append(i == 0 ? "" : ", ").append(exec.arguments.get(i));
        }
        call.append(')');
        TSql.Bound bound = TSql.bind(call.toString(), variables());
        int status = 0;
        Object[] values = null;
        try (PreparedStatement ps = h2.prepareStatement(bound.sql)) {
            boolean scalar = returnsValue(exec.procedure);
            bindParameters(ps, bound.markers, params);
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                if (scalar) {
                    try {
                        if (rs.next()) {
                            Object v = rs.getObject(1);
                            if (v instanceof Array) {
                                values = (Object[]) ((Array) v).getArray();
                                if (values.length > 0 && values[0] != null) {
                                    status = (int) Column.toLong(values[0]);
                                }
                            }
                            else if (v instanceof Number || v instanceof String) {
                                status = (int) Column.toLong(v);
                            }
                        }
                    }
                    finally {
                        rs.close();
                    }
                }
                else {
                    sendResult(rs, true);
                }
            }
        }
        catch (SQLException e) {
            if (e.getErrorCode() == ErrorCode.FUNCTION_NOT_FOUND_1 || e.getErrorCode() == ErrorCode.FUNCTION_ALIAS_NOT_FOUND_1) {
                throw new ServerError("Could not find stored procedure '" + exec.procedure + "'.", "42000", 2812, e);
            }
            throw e;
        }
        sendExecOutcome(exec, status, values, outputs);
    }

    /**
     * Sends the return status of an EXEC and keeps its output values: values[i + 1] is the value
     * of argument i after the call.
     */
    private void sendExecOutcome(TSql.Exec exec, int status, Object[] values, Map<String, Object> outputs)
        throws IOException
    {
        out.returnStatus(status);
        out.done(doneToken, 0, 0, 0);
        if (outputs != null) {
            if (exec.returnMarker != null) {
                outputs.put(exec.returnMarker, status);
            }
            for (int i = 0; i < exec.arguments.size(); i++) {
                String argument = exec.arguments.get(i);
                if (TSql.isMarker(argument) && values != null && values.length > i + 1) {
                    outputs.put(argument.toUpperCase(Locale.ROOT), values[i + 1]);
                }
            }
        }
    }

    /** Whether the H2 alias returns a value rather than a result set. */
    private boolean returnsValue(String procedure) throws SQLException
    {
        try (PreparedStatement ps = h2.prepareStatement(
            "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.ROUTINES WHERE UPPER(ROUTINE_NAME) = UPPER(?) AND ROUTINE_SCHEMA = SCHEMA()")) {
            ps.setString(1, procedure);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getString(1) != null;
            }
        }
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
                    directInsteadOfCursor();
                    run(p.get(1).stringValue(), definitions, p, 6, userParams, outputs);
                    userParams.clear();
                    break;
                }
                case "sp_cursorprepexec": {
                    int handle = prepare(p.get(3).stringValue(), p.get(2).stringValue());
                    out.returnValue(0, Column.forParameter(p.get(0)), handle);
                    directInsteadOfCursor();
                    execute(handle, p, 7, userParams, outputs);
                    userParams.clear();
                    break;
                }
                case "sp_cursorprepare": {
                    int handle = prepare(p.get(2).stringValue(), p.get(1).stringValue());
                    out.returnValue(0, Column.forParameter(p.get(0)), handle);
                    break;
                }
                case "sp_cursorexecute":
                    directInsteadOfCursor();
                    execute(p.get(0).intValue(), p, 5, userParams, outputs);
                    userParams.clear();
                    break;
                case "sp_cursorclose":
                    break;
                case "sp_cursorfetch":
                    throw new ServerError("The cursor identifier value provided (" + p.get(0).intValue() + ") is not valid.",
                        "34000", 16916);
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
     * The answer to a cursor request: no cursor is opened; INFO 16954 tells the client that the
     * statement runs directly, and its results follow as ordinary results.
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

    private void execute(int handle, List<Rpc.Param> p, int first, List<Rpc.Param> userParams, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        String[] statement = prepared.get(handle);
        if (statement == null) {
            throw new ServerError("Could not find prepared statement with handle " + handle + ".", "HY000", 8179);
        }
        run(statement[0], statement[1], p, first, userParams, outputs);
    }

    /** Runs statement text with the parameters from index first on, named as the definitions say. */
    private void run(String statement, String definitions, List<Rpc.Param> p, int first, List<Rpc.Param> userParams,
                     Map<String, Object> outputs) throws SQLException, IOException
    {
        List<String> names = TSql.definitionNames(definitions);
        Map<String, Rpc.Param> byName = new HashMap<String, Rpc.Param>();
        for (int i = first; i < p.size(); i++) {
            Rpc.Param param = p.get(i);
            int k = i - first;
            String name = param.name != null && param.name.length() > 0 ? param.name.toUpperCase(Locale.ROOT)
                : k < names.size() ? names.get(k) : "@P" + (k + 1);
            param.name = name;
            byName.put(name, param);
            userParams.add(param);
        }
        runText(statement, byName, outputs);
    }

    // ------------------------------------------------------------------ errors

    /**
     * Sends an H2 error as an ERROR token whose number is the server's own for the same
     * condition, then the DONE token given with its error flag.
     */
    private void error(SQLException e, int doneToken) throws IOException
    {
        if (e.getErrorCode() == ErrorCode.STATEMENT_WAS_CANCELED && out.attention) {
            // stopped by the client's attention: the acknowledgement alone ends the reply
            return;
        }
        int number;
        switch (e.getErrorCode()) {
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
                number = 208;
                break;
            case ErrorCode.COLUMN_NOT_FOUND_1:
                number = 207;
                break;
            case ErrorCode.DUPLICATE_KEY_1:
                number = 2627;
                break;
            case ErrorCode.NULL_NOT_ALLOWED:
                number = 515;
                break;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
            case ErrorCode.CHECK_CONSTRAINT_VIOLATED_1:
                number = 547;
                break;
            case ErrorCode.SYNTAX_ERROR_1:
            case ErrorCode.SYNTAX_ERROR_2:
                number = 102;
                break;
            case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
                number = 2714;
                break;
            case ErrorCode.DUPLICATE_COLUMN_NAME_1:
                number = 2705;
                break;
            case ErrorCode.INDEX_ALREADY_EXISTS_1:
                number = 1913;
                break;
            case ErrorCode.DIVISION_BY_ZERO_1:
                number = 8134;
                break;
            case ErrorCode.VALUE_TOO_LONG_2:
                number = 8152;
                break;
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_1:
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_2:
                number = 220;
                break;
            case ErrorCode.DATA_CONVERSION_ERROR_1:
                number = 245;
                break;
            case ErrorCode.INVALID_DATETIME_CONSTANT_2:
                number = 241;
                break;
            case ErrorCode.COLUMN_COUNT_DOES_NOT_MATCH:
                number = 213;
                break;
            case ErrorCode.FUNCTION_NOT_FOUND_1:
                number = 195;
                break;
            case ErrorCode.DEADLOCK_1:
                number = 1205;
                break;
            case ErrorCode.LOCK_TIMEOUT_1:
                number = 1222;
                break;
            default:
                number = e instanceof ServerError ? e.getErrorCode() : 50000;
                break;
        }
        String text = e.getMessage();
        int cut = text == null ? -1 : text.indexOf("; SQL statement:");
        if (cut > 0) {
            text = text.substring(0, cut);
        }
        out.message(true, number, 1, 16, text, Server.NAME);
        out.done(doneToken, TdsOutput.DONE_ERROR, 0, 0);
    }

    /** An error the stand-in itself raises, with the server's error number. */
    private static final class ServerError extends SQLException
    {
        private static final long serialVersionUID = 1L;

        ServerError(String message, String state, int number)
        {
            super(message, state, number);
        }

        ServerError(String message, String state, int number, Throwable cause)
        {
            super(message, state, number, cause);
        }
    }
}
