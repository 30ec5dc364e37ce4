/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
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

/**
 * One client connection of a TDS stand-in (tests and tries only), the part that TDS 7 and TDS 5
 * share: it reads the client's messages (packets with an 8-byte header, the last one marked by
 * status 0x01) on a thread of its own, so that an attention (type 6) can stop the statement
 * running on H2, and runs T-SQL text on the connection's own H2 session. The subclass decodes its
 * protocol's requests and writes the replies through the send methods.
 *
 * Besides plain SQL, which H2 runs without its JDBC escape processing (see {@link H2Host}),
 * it handles the T-SQL the drivers send themselves: BEGIN TRAN, COMMIT, ROLLBACK [name],
 * SAVE TRAN name, IF @@TRANCOUNT > 0 ..., SET IMPLICIT_TRANSACTIONS ON|OFF (autocommit off or
 * on), SET TRANSACTION ISOLATION LEVEL, SET TEXTSIZE, SET FMTONLY ON ... OFF (column
 * descriptions only), SET ANSINULL ON|OFF (no effect), USE db (each database is an H2 schema,
 * made when first used), @@ variables, the catalog
 * procedures of {@link Catalog}, and EXEC procedure calls. A procedure is an H2 alias of a
 * public static Java method; what it returns decides the reply (see {@link #runExec}).
 */
public abstract class TdsSession
{
    private static final AtomicInteger spids = new AtomicInteger(50);

    private static final Pattern IF_TRANCOUNT = Pattern.compile("(?is)^IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+(.+)$");
    private static final Pattern BEGIN = Pattern.compile("(?is)^BEGIN\\s+(?:TRAN|TRANSACTION)(?:\\s+\\S+)?$");
    private static final Pattern COMMIT = Pattern.compile("(?is)^COMMIT(?:\\s+(?:TRAN|TRANSACTION|WORK))?(?:\\s+\\S+)?$");
    private static final Pattern ROLLBACK = Pattern.compile("(?is)^ROLLBACK(?:\\s+(?:TRAN|TRANSACTION|WORK))?(?:\\s+(\\S+))?$");
    private static final Pattern SAVE = Pattern.compile("(?is)^SAVE\\s+(?:TRAN|TRANSACTION)\\s+(\\S+)$");
    private static final Pattern IMPLICIT = Pattern.compile("(?is)^SET\\s+IMPLICIT_TRANSACTIONS\\s+(ON|OFF)$");
    private static final Pattern ISOLATION = Pattern.compile(
        "(?is)^SET\\s+TRANSACTION\\s+ISOLATION\\s+LEVEL\\s+(READ\\s+UNCOMMITTED|READ\\s+COMMITTED|REPEATABLE\\s+READ|SERIALIZABLE)$");
    private static final Pattern TEXTSIZE = Pattern.compile("(?is)^SET\\s+TEXTSIZE\\s+(-?\\d+)$");
    private static final Pattern FMTONLY = Pattern.compile("(?is)^SET\\s+FMTONLY\\s+(ON|OFF)$");
    private static final Pattern ANSINULL = Pattern.compile("(?is)^SET\\s+ANSINULL\\s+(ON|OFF)$");
    private static final Pattern USE = Pattern.compile("(?is)^USE\\s+(\\[[^\\]]+\\]|\\S+)$");

    private final InputStream in;

    private final TdsWriter writer;

    protected final Catalog catalog;

    protected final int spid = spids.incrementAndGet();

    protected Connection h2;

    protected String database;

    protected int messageType;

    /** The type of the last message the reader thread read; messageType is that of the request being answered. */
    private int typeRead;

    protected boolean fmtOnly;

    /** DONE for the statements of a batch or language request, DONEINPROC for those a procedure call runs. */
    protected int doneToken = TdsWriter.DONE;

    /** The statement running on H2, which an attention cancels. */
    private volatile Statement running;

    protected int textSize = Integer.MAX_VALUE;

    protected final Map<String, Savepoint> savepoints = new HashMap<String, Savepoint>();

    /** Whether a commit or rollback leaves autocommit off (SET IMPLICIT_TRANSACTIONS ON). */
    private boolean implicitTransactions;

    protected TdsSession(Socket socket, TdsWriter writer, Catalog catalog) throws IOException
    {
        this.in = socket.getInputStream();
        this.writer = writer;
        this.catalog = catalog;
    }

    // ------------------------------------------------------------------ messages

    /**
     * Serves the connection: the login, a message of the given type, then each request in turn
     * until the client goes away or a request ends the session. An attention that no request
     * acknowledged is answered on its own.
     *
     * @param name  thread name prefix, e.g. "sqlserver"
     */
    public void run(int loginType, String name) throws IOException
    {
        try {
            byte[] message = readMessage();
            if (message == null || typeRead != loginType || !login(message)) {
                return;
            }
            BlockingQueue<Object[]> requests = readInBackground(name);
            Object[] request;
            while ((message = (byte[]) (request = requests.take())[1]) != null) {
                messageType = (Integer) request[0];
                if (messageType == 0x06) {
                    if (writer.attention) {
                        writer.endMessage();
                    }
                }
                else if (!request(message)) {
                    return;
                }
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finally {
            end();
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

    /** Answers the login message; false when the login fails. */
    protected abstract boolean login(byte[] message) throws IOException;

    /** Answers a request, a message of type messageType, with one reply; false to end the session. */
    protected abstract boolean request(byte[] message) throws IOException;

    /** Releases what the session holds besides its H2 session, at its end. */
    protected void end()
    {
    }

    /**
     * Reads the client's messages on another thread, so that an attention can stop the statement
     * running on H2. Each entry is {message type, payload}; a null payload ends the stream.
     */
    private BlockingQueue<Object[]> readInBackground(String name)
    {
        BlockingQueue<Object[]> requests = new LinkedBlockingQueue<Object[]>();
        Thread reader = new Thread(() -> {
            byte[] message = null;
            try {
                while ((message = readMessage()) != null) {
                    if (typeRead == 0x06) {
                        writer.attention = true;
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
                    requests.add(new Object[] {typeRead, message});
                }
            }
            catch (IOException e) {
                // the client went away
            }
            requests.add(new Object[] {0, null});
        }, name + " stand-in reader " + spid);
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
            if (!Listener.readFully(in, header, first)) {
                return null;
            }
            if (first) {
                typeRead = header[0] & 0xFF;
                first = false;
            }
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] data = new byte[Math.max(0, length - 8)];
            Listener.readFully(in, data, false);
            payload.write(data);
            if ((header[1] & 0x01) != 0) {
                return payload.toByteArray();
            }
        }
    }

    // ------------------------------------------------------------------ replies

    /** Sends a result set: its description, its rows, and the end of the result. */
    protected abstract void sendResult(ResultSet rs, boolean allowLong) throws SQLException, IOException;

    /** Sends the description of a query's columns only (SET FMTONLY ON). */
    protected abstract void sendColumns(ResultSetMetaData md) throws SQLException, IOException;

    /** Sends the update count of a statement with the given verb. */
    protected abstract void sendCount(String verb, int count) throws IOException;


    /** Sends the return status of a procedure and ends the statement. */
    protected abstract void sendReturnStatus(int status) throws IOException;

    // ------------------------------------------------------------------ T-SQL

    /**
     * Runs T-SQL text: first as a catalog procedure, else statement by statement. Parameters are
     * named by their @Pn markers, in upper case. Output values of EXEC calls go into outputs (by
     * @Pn name) when it is not null.
     */
    protected void runText(String text, Map<String, Object> params, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        ResultSet answer = answer(text);
        if (answer != null) {
            sendResult(answer, false);
            return;
        }
        List<String> statements = TSql.split(text);
        for (String statement : statements) {
            if (statements.size() > 1) {
                answer = answer(statement);
                if (answer != null) {
                    sendResult(answer, false);
                    continue;
                }
            }
            runStatement(statement, params, outputs);
        }
    }

    /** The answer to a catalog procedure call or query, or null when the text is none. */
    protected ResultSet answer(String text) throws SQLException
    {
        return catalog.exec(h2, text);
    }

    private void runStatement(String statement, Map<String, Object> params, Map<String, Object> outputs)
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
                sendDone();
            }
        }
        else if (BEGIN.matcher(s).matches()) {
            // A BEGIN TRAN inside an open transaction does not nest here, so the first COMMIT
            // commits all of it, where SQL Server would only lower @@TRANCOUNT by one.
            ownSession().setAutoCommit(false);
            sendDone();
        }
        else if (COMMIT.matcher(s).matches()) {
            checkTransactionEnd("COMMIT");
            // With no open transaction this COMMIT just ends with DONE, where SQL Server refuses
            // it with error 3902.
            if (!h2.getAutoCommit()) {
                h2.commit();
                h2.setAutoCommit(!implicitTransactions);
            }
            savepoints.clear();
            sendDone();
        }
        else if ((m = ROLLBACK.matcher(s)).matches()) {
            String name = m.group(1);
            if (name != null && !name.equalsIgnoreCase("TRAN") && !name.equalsIgnoreCase("TRANSACTION")) {
                // Only savepoint names are looked up, and the name given at BEGIN TRAN is not
                // kept, so ROLLBACK with that name fails here with 6401, while SQL Server rolls
                // back the whole transaction.
                Savepoint savepoint = savepoints.get(name.toUpperCase(Locale.ROOT));
                if (savepoint == null) {
                    throw new ServerError("Cannot roll back " + name + ". No transaction or savepoint of that name was found.",
                        "25000", 6401);
                }
                h2.rollback(savepoint);
            }
            else {
                checkTransactionEnd("ROLLBACK");
                // With no open transaction this ROLLBACK just ends with DONE, where SQL Server
                // refuses it with error 3903.
                if (!h2.getAutoCommit()) {
                    h2.rollback();
                    h2.setAutoCommit(!implicitTransactions);
                }
                savepoints.clear();
            }
            sendDone();
        }
        else if ((m = SAVE.matcher(s)).matches()) {
            // SAVE TRAN outside a transaction is ignored here and still ends with DONE, where SQL
            // Server refuses it with an error.
            if (!h2.getAutoCommit()) {
                savepoints.put(m.group(1).toUpperCase(Locale.ROOT), h2.setSavepoint(m.group(1)));
            }
            sendDone();
        }
        else if ((m = IMPLICIT.matcher(s)).matches()) {
            implicitTransactions = m.group(1).equalsIgnoreCase("ON");
            ownSession().setAutoCommit(!implicitTransactions);
            sendDone();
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
            sendDone();
        }
        else if ((m = TEXTSIZE.matcher(s)).matches()) {
            long size = Long.parseLong(m.group(1));
            textSize = size <= 0 ? 4096 : (int) Math.min(size, Integer.MAX_VALUE);
            sendDone();
        }
        else if ((m = FMTONLY.matcher(s)).matches()) {
            fmtOnly = m.group(1).equalsIgnoreCase("ON");
            sendDone();
        }
        else if (ANSINULL.matcher(s).matches()) {
            sendDone();
        }
        else if ((m = USE.matcher(s)).matches()) {
            String name = m.group(1);
            if (name.startsWith("[")) {
                name = name.substring(1, name.length() - 1);
            }
            use(name);
            writer.envChange(1, name, database);
            database = name;
            sendDone();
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

    /** Makes the H2 schema of the database current, made if it is new; the caller sets database. */
    protected void use(String name) throws SQLException
    {
        try {
            ownSession().setSchema(name);
        }
        catch (SQLException e) {
            if (e.getErrorCode() != ErrorCode.SCHEMA_NOT_FOUND_1) {
                throw e;
            }
            try (Statement s = ownSession().createStatement()) {
                s.execute("CREATE SCHEMA IF NOT EXISTS \"" + name.replace("\"", "\"\"") + "\"");
            }
            ownSession().setSchema(name);
        }
        h2.setSchema(name);
    }

    /** Ends a statement that has no result. */
    protected void sendDone() throws IOException
    {
        writer.done(doneToken, 0, 0, 0);
    }

    private int tranCount() throws SQLException
    {
        // @@TRANCOUNT is only ever 0 or 1 here, unlike SQL Server, where each nested BEGIN TRAN
        // adds one to it.
        return h2.getAutoCommit() ? 0 : 1;
    }

    /** The @@ variables the text may use, by upper-case name, as SQL literals. */
    protected Map<String, String> variables() throws SQLException
    {
        Map<String, String> v = new HashMap<String, String>();
        v.put("@@TRANCOUNT", String.valueOf(tranCount()));
        v.put("@@SPID", String.valueOf(spid));
        return v;
    }

    /** A statement rewritten for H2 by {@link TSql#bind}, with the session's @@ variables. */
    protected TSql.Bound bind(String statement) throws SQLException
    {
        return TSql.bind(statement, variables());
    }

    /** Runs one statement on H2 and sends each of its results. */
    private void runH2(String statement, Map<String, Object> params) throws SQLException, IOException
    {
        TSql.Bound bound = bind(statement);
        String verb = TSql.verb(statement);
        if (fmtOnly) {
            if (verb.equals("SELECT") || verb.equals("WITH")) {
                try (PreparedStatement ps = h2.prepareStatement(bound.sql)) {
                    ResultSetMetaData md = ps.getMetaData();
                    if (md != null) {
                        sendColumns(md);
                    }
                }
            }
            sendDone();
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

    protected void bindParameters(PreparedStatement ps, List<String> markers, Map<String, Object> params) throws SQLException
    {
        for (int i = 0; i < markers.size(); i++) {
            if (!params.containsKey(markers.get(i))) {
                throw new ServerError("Must declare the scalar variable \"" + markers.get(i) + "\".", "42000", 137);
            }
            ps.setObject(i + 1, params.get(markers.get(i)));
        }
    }

    // ------------------------------------------------------------------ procedures

    /**
     * Runs "EXEC [@Pr =] p args" as H2 "CALL p(args)". The value of a procedure that returns a
     * value is its return status and output values: an array such as Integer[] holds the status
     * and then the value of each argument after the call, an integer the status alone. The rows
     * of one that returns a result set are sent as a result set, with status 0.
     */
    protected void runExec(TSql.Exec exec, Map<String, Object> params, Map<String, Object> outputs)
        throws SQLException, IOException
    {
        Object[] special = callSpecial(exec, params);
        if (special != null) {
            sendExecOutcome(exec, (int) Values.toLong(special[0]), special, outputs);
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
                                    status = (int) Values.toLong(values[0]);
                                }
                            }
                            else if (v instanceof Number || v instanceof String) {
                                status = (int) Values.toLong(v);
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
     * A procedure the stand-in answers itself rather than H2: its return status and output
     * values as {@link #runExec} reads them, or null for an H2 procedure.
     */
    protected Object[] callSpecial(TSql.Exec exec, Map<String, Object> params) throws SQLException
    {
        return null;
    }

    /**
     * Sends the return status of an EXEC and keeps its output values: values[i + 1] is the value
     * of argument i after the call.
     */
    private void sendExecOutcome(TSql.Exec exec, int status, Object[] values, Map<String, Object> outputs)
        throws IOException
    {
        sendReturnStatus(status);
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

    // ------------------------------------------------------------------ transactions

    /** Refuses a COMMIT or ROLLBACK that is not the session's to make; the default allows it. */
    protected void checkTransactionEnd(String verb) throws SQLException
    {
    }

    /** The H2 session whose autocommit the client sets. */
    protected Connection ownSession()
    {
        return h2;
    }

    // ------------------------------------------------------------------ errors

    /** Whether the error is the end of a statement that the client's attention stopped. */
    protected boolean cancelledByClient(SQLException e)
    {
        return e.getErrorCode() == ErrorCode.STATEMENT_WAS_CANCELED && writer.attention;
    }

    /** The server's own error number for the condition of an H2 error. */
    protected int errorNumber(SQLException e)
    {
        switch (e.getErrorCode()) {
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
                return 208;
            case ErrorCode.COLUMN_NOT_FOUND_1:
                return 207;
            case ErrorCode.DUPLICATE_KEY_1:
                return 2627;
            case ErrorCode.NULL_NOT_ALLOWED:
                return 515;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
            case ErrorCode.CHECK_CONSTRAINT_VIOLATED_1:
                return 547;
            case ErrorCode.SYNTAX_ERROR_1:
            case ErrorCode.SYNTAX_ERROR_2:
                return 102;
            case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
                return 2714;
            case ErrorCode.DUPLICATE_COLUMN_NAME_1:
                return 2705;
            case ErrorCode.INDEX_ALREADY_EXISTS_1:
                return 1913;
            case ErrorCode.DIVISION_BY_ZERO_1:
                return 8134;
            case ErrorCode.VALUE_TOO_LONG_2:
                return 8152;
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_1:
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_2:
                return 220;
            case ErrorCode.DATA_CONVERSION_ERROR_1:
                return 245;
            case ErrorCode.INVALID_DATETIME_CONSTANT_2:
                return 241;
            case ErrorCode.COLUMN_COUNT_DOES_NOT_MATCH:
                return 213;
            case ErrorCode.FUNCTION_NOT_FOUND_1:
                return 195;
            case ErrorCode.DEADLOCK_1:
                return 1205;
            case ErrorCode.LOCK_TIMEOUT_1:
                return 1222;
            default:
                return e instanceof ServerError ? e.getErrorCode() : 50000;
        }
    }

    /** The message of an H2 error without the statement H2 appends. */
    protected static String errorText(SQLException e)
    {
        String text = e.getMessage();
        int cut = text == null ? -1 : text.indexOf("; SQL statement:");
        return cut > 0 ? text.substring(0, cut) : text;
    }

    /** An error the stand-in itself raises, with the server's error number. */
    protected static final class ServerError extends SQLException
    {
        private static final long serialVersionUID = 1L;

        public ServerError(String message, String state, int number)
        {
            super(message, state, number);
        }

        public ServerError(String message, String state, int number, Throwable cause)
        {
            super(message, state, number, cause);
        }
    }
}
