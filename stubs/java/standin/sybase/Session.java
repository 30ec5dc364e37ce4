/*
 * Part of the stand-in Sybase host, for tests and tries only: a small TDS 5.0 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sybase;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;
import org.h2.tools.SimpleResultSet;

import standin.Catalog;
import standin.H2Host;
import standin.TSql;
import standin.TdsSession;

/**
 * One client connection of the Sybase stand-in (tests and tries only): reads TDS 5.0 messages
 * (login, the tokens of a request, cancel), runs the SQL on this connection's own H2 session
 * through {@link TdsSession}, and answers each message with exactly one reply computed from H2's
 * results.
 *
 * The tokens of a request: LANGUAGE (SQL text whose @pN markers take the parameters that
 * follow), DBRPC (a procedure call, whose output values come back as PARAMFMT and PARAMS after
 * the return status), DYNAMIC (a statement prepared as "create proc id as sql", described by a
 * PARAMFMT, then executed with parameters), CURDECLARE, CUROPEN, CURINFO, CURFETCH and CURCLOSE
 * (a cursor over an H2 result kept open, fetched in blocks of the rows its CURINFO sets),
 * OPTIONCMD and LOGOUT. Besides what {@link TdsSession} handles, it answers @@maxpagesize and the
 * query of the server's default character set.
 */
final class Session extends TdsSession
{
    private static final Pattern CHARSET_QUERY = Pattern.compile("(?is)^select\\s+name\\s+as\\s+DEFAULT_CHARSET\\s+from\\s+master\\.dbo\\.syscharsets\\b.*$");

    private static final Pattern CREATE_PROC = Pattern.compile("(?is)^\\s*create\\s+proc(?:edure)?\\s+(\\S+)\\s+as\\s+(.*)$");

    private final Server server;

    private final TdsOutput out;

    /** The statements prepared by DYNAMIC, by id, with their markers numbered. */
    private final Map<String, String> prepared = new HashMap<String, String>();

    /** The SQL of the cursors declared and not yet opened, by name. */
    private final Map<String, String> declared = new HashMap<String, String>();

    /** The open cursors, by id. */
    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

    private int nextCursorId = 1;

    /** An open cursor: the H2 result it reads and how many rows a fetch sends. */
    private static final class Cursor
    {
        PreparedStatement statement;
        ResultSet rs;
        Column[] columns;
        int rows = 1;

        void close()
        {
            H2Host.closeQuietly(rs);
            H2Host.closeQuietly(statement);
        }
    }

    Session(Server server, Socket socket) throws IOException
    {
        this(server, socket, new TdsOutput(new BufferedOutputStream(socket.getOutputStream(), 65536), Server.PACKET_SIZE));
    }

    private Session(Server server, Socket socket, TdsOutput out) throws IOException
    {
        super(socket, out, new Catalog(true, Server.PROGRAM_NAME, Server.MAJOR_VERSION + "." + Server.MINOR_VERSION));
        this.server = server;
        this.out = out;
    }

    /** Closes the cursors left open. */
    @Override
    protected void end()
    {
        for (Cursor cursor : cursors.values()) {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ login

    /**
     * The login record: host, user, password and host process in fields of 30 bytes and a length
     * byte, and so on to 568 bytes, then the client's CAPABILITY token. The reply grants the
     * capabilities asked for but wide tables (59).
     */
    @Override
    protected boolean login(byte[] m) throws IOException
    {
        String user = loginField(m, 31, 30);
        String password = loginField(m, 62, 30);
        if (!server.accepts(user, password)) {
            out.eed(4002, 14, "28000", "Login failed.", Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return false;
        }
        byte[][] masks = { new byte[0], new byte[0] };
        if (m.length > 568 && (m[568] & 0xFF) == 0xE2) {
            Request r = new Request(m);
            r.skip(571);
            while (r.hasMore()) {
                int type = r.u8();
                byte[] mask = r.bytes(r.u8());
                if (type == 1 || type == 2) {
                    masks[type - 1] = mask;
                }
            }
        }
        if (masks[0].length > 7) {
            masks[0][masks[0].length - 8] &= ~0x08;
        }
        database = "master";
        try {
            h2 = server.openSession();
            use(database);
        }
        catch (SQLException e) {
            out.eed(4002, 14, "08001", "Cannot open the database: " + e.getMessage(), Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
            out.endMessage();
            return false;
        }
        out.envChange(1, database, "");
        out.loginAck(Server.PROGRAM_NAME, Server.MAJOR_VERSION, Server.MINOR_VERSION);
        out.capability(masks[0], masks[1]);
        out.done(TdsOutput.DONE, 0, 0, 0);
        out.endMessage();
        return true;
    }

    /** A field of the login record: size bytes, then the length of the value. */
    private static String loginField(byte[] m, int offset, int size)
    {
        return new String(m, offset, Math.min(m[offset + size] & 0xFF, size), Column.ISO_1);
    }

    // ------------------------------------------------------------------ requests

    /** Answers the tokens of a request with one reply; false after a logout. */
    @Override
    protected boolean request(byte[] message) throws IOException
    {
        Request r = new Request(message);
        boolean open = true;
        try {
            while (r.hasMore()) {
                int token = r.u8();
                switch (token) {
                    case 0x21:
                        language(r);
                        break;
                    case 0xE6:
                        rpc(r);
                        break;
                    case 0xE7:
                        dynamic(r);
                        break;
                    case 0x86:
                        declareCursor(r);
                        break;
                    case 0x84:
                        openCursor(r);
                        break;
                    case 0x83:
                        cursorInfo(r);
                        break;
                    case 0x82:
                        fetch(r);
                        break;
                    case 0x80:
                        closeCursor(r);
                        break;
                    case 0xA6:
                        // OPTIONCMD: the options have no effect here
                        r.u16();
                        r.u8();
                        r.u8();
                        r.skip(r.u8());
                        out.done(TdsOutput.DONE, 0, 0, 0);
                        break;
                    case 0x71:
                        // LOGOUT
                        r.u8();
                        out.done(TdsOutput.DONE, 0, 0, 0);
                        open = false;
                        break;
                    default:
                        throw new ServerError("Token 0x" + Integer.toHexString(token) + " is not supported.", "08S01", 50000);
                }
            }
        }
        catch (SQLException e) {
            error(e);
        }
        catch (RuntimeException e) {
            out.eed(50000, 16, "ZZZZZ", String.valueOf(e.getMessage()), Server.NAME);
            out.done(TdsOutput.DONE, TdsOutput.DONE_ERROR, 0, 0);
        }
        doneToken = TdsOutput.DONE;
        fmtOnly = false;
        out.endMessage();
        return open;
    }

    /** LANGUAGE: u32 length, u8 status (1: parameters follow), the text. */
    private void language(Request r) throws SQLException, IOException
    {
        int length = r.i32();
        int status = r.u8();
        String text = r.string(length - 1);
        List<Request.Param> params = (status & 0x01) != 0 ? r.params(true) : new ArrayList<Request.Param>();
        runText(text, byMarker(text, params), null);
    }

    /**
     * DBRPC: u16 length, the procedure name, u16 options (2: parameters follow). The call runs as
     * "EXEC name @P1, @P2, ..."; the output values follow the return status as PARAMFMT and PARAMS.
     */
    private void rpc(Request r) throws SQLException, IOException
    {
        r.u16();
        String name = r.string8();
        int options = r.u16();
        List<Request.Param> params = (options & 0x02) != 0 ? r.params(true) : new ArrayList<Request.Param>();
        TSql.Exec exec = new TSql.Exec();
        exec.procedure = TSql.procedureName(name);
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < params.size(); i++) {
            exec.arguments.add("@P" + (i + 1));
            values.put("@P" + (i + 1), params.get(i).value);
        }
        Map<String, Object> outputs = new HashMap<String, Object>();
        doneToken = TdsOutput.DONEINPROC;
        runExec(exec, values, outputs);
        List<Column> formats = new ArrayList<Column>();
        List<Object> outputValues = new ArrayList<Object>();
        for (int i = 0; i < params.size(); i++) {
            Request.Param p = params.get(i);
            if (p.isOutput()) {
                Object value = outputs.containsKey("@P" + (i + 1)) ? outputs.get("@P" + (i + 1)) : p.value;
                formats.add(Column.forParameter(p, value));
                outputValues.add(value);
            }
        }
        if (!formats.isEmpty()) {
            Column[] columns = formats.toArray(new Column[0]);
            out.format(0xEC, columns);
            out.values(0xD7, columns, outputValues.toArray(), textSize);
        }
        out.done(TdsOutput.DONEPROC, 0, 0, 0);
    }

    /**
     * DYNAMIC: u16 length, u8 type (1 prepare, 2 execute), u8 status (1: parameters follow), the
     * id, u16 length and statement. A prepare ("create proc id as sql") is answered with the id
     * and a PARAMFMT describing each '?' of the statement; an execute runs it.
     */
    private void dynamic(Request r) throws SQLException, IOException
    {
        r.u16();
        int type = r.u8();
        int status = r.u8();
        String id = r.string8();
        String statement = r.string(r.u16());
        List<Request.Param> params = (status & 0x01) != 0 ? r.params(true) : new ArrayList<Request.Param>();
        if (type == 1) {
            Matcher m = CREATE_PROC.matcher(statement);
            if (!m.matches()) {
                throw new ServerError("Incorrect syntax: a dynamic statement is prepared as a procedure.", "42000", 102);
            }
            String sql = TSql.numberMarkers(m.group(2));
            Column[] described;
            try (PreparedStatement ps = h2.prepareStatement(TSql.bind(sql, variables()).sql)) {
                ParameterMetaData md = ps.getParameterMetaData();
                described = new Column[md.getParameterCount()];
                for (int i = 0; i < described.length; i++) {
                    described[i] = Column.fromParameter(md, i + 1);
                }
            }
            prepared.put(m.group(1), sql);
            out.dynamicAck(m.group(1));
            out.format(0xEC, described);
            out.done(TdsOutput.DONE, 0, 0, 0);
        }
        else {
            String sql = prepared.get(id);
            if (sql == null) {
                throw new ServerError("The dynamic statement " + id + " has not been prepared.", "26000", 2812);
            }
            runText(sql, byMarker(sql, params), null);
        }
    }

    /**
     * Names the values of a request after the @pN markers of its text: the k-th value takes the
     * k-th lowest number present.
     */
    private static Map<String, Object> byMarker(String text, List<Request.Param> params)
    {
        TreeSet<Integer> numbers = new TreeSet<Integer>();
        for (String marker : TSql.bind(text, new HashMap<String, String>()).markers) {
            numbers.add(Integer.valueOf(marker.substring(2)));
        }
        Map<String, Object> values = new HashMap<String, Object>();
        Iterator<Integer> number = numbers.iterator();
        for (Request.Param p : params) {
            if (!number.hasNext()) {
                break;
            }
            values.put("@P" + number.next(), p.value);
        }
        return values;
    }

    // ------------------------------------------------------------------ cursors

    /**
     * CURDECLARE: u16 length, the name, u8 options, u8 status (1: a PARAMFMT follows), u16
     * length and SQL, u8 count of update columns. The reply comes with the CUROPEN after it.
     */
    private void declareCursor(Request r)
    {
        r.u16();
        String name = r.string8();
        r.u8();
        int status = r.u8();
        String sql = r.string(r.u16());
        for (int columns = r.u8(); columns > 0; columns--) {
            r.string8();
        }
        if ((status & 0x01) != 0) {
            r.params(false);
        }
        declared.put(name, sql);
    }

    /**
     * CUROPEN: u16 length, i32 id (0), the name, u8 status (1: parameters follow). Runs the
     * declared query, or the catalog query, and answers with the cursor's CURINFO and ROWFMT; a
     * text that is not one query is refused with error 3804.
     */
    private void openCursor(Request r) throws SQLException, IOException
    {
        r.u16();
        r.i32();
        String name = r.string8();
        int status = r.u8();
        List<Request.Param> params = (status & 0x01) != 0 ? r.params(true) : new ArrayList<Request.Param>();
        String sql = declared.remove(name);
        if (sql == null) {
            throw new ServerError("The cursor " + name + " has not been declared.", "34000", 557);
        }
        Cursor cursor = new Cursor();
        cursor.rs = answer(sql);
        if (cursor.rs == null && TSql.split(sql).size() == 1) {
            TSql.Bound bound = TSql.bind(sql, variables());
            cursor.statement = h2.prepareStatement(bound.sql);
            if (cursor.statement.getMetaData() != null) {
                bindParameters(cursor.statement, bound.markers, byMarker(sql, params));
                cursor.rs = cursor.statement.executeQuery();
            }
        }
        if (cursor.rs == null) {
            H2Host.closeQuietly(cursor.statement);
            throw new ServerError("A cursor can be declared only on a single select statement.", "24000", 3804);
        }
        cursor.columns = describe(cursor.rs.getMetaData(), true);
        int id = nextCursorId++;
        cursors.put(id, cursor);
        out.curInfo(id, 0x08, 0);
        out.format(0xEE, cursor.columns);
        out.done(TdsOutput.DONE, 0, 0, 0);
    }

    /** CURINFO: u16 length, i32 id, u8 command (1: set rows), u16 status, i32 rows if status has 0x20. */
    private void cursorInfo(Request r) throws SQLException, IOException
    {
        r.u16();
        int id = r.i32();
        Cursor cursor = cursor(id);
        int command = r.u8();
        int status = r.u16();
        if ((status & 0x20) != 0) {
            int rows = r.i32();
            if (command == 1) {
                cursor.rows = Math.max(1, rows);
            }
        }
        out.curInfo(id, 0x28, cursor.rows);
        out.done(TdsOutput.DONE, 0, 0, 0);
    }

    /** CURFETCH: u16 length, i32 id, u8 type (1: next). Sends the next block of rows. */
    private void fetch(Request r) throws SQLException, IOException
    {
        r.u16();
        Cursor cursor = cursor(r.i32());
        r.u8();
        Object[] values = new Object[cursor.columns.length];
        int rows = 0;
        while (rows < cursor.rows && cursor.rs.next()) {
            for (int i = 0; i < values.length; i++) {
                values[i] = cursor.columns[i].read(cursor.rs, i + 1);
            }
            out.values(0xD1, cursor.columns, values, textSize);
            rows++;
        }
        out.done(TdsOutput.DONE, TdsOutput.DONE_COUNT, 0, rows);
    }

    /** CURCLOSE: u16 length, i32 id, u8 option. */
    private void closeCursor(Request r) throws SQLException, IOException
    {
        r.u16();
        int id = r.i32();
        // The option byte is ignored: the cursor is always closed and dropped, and its declaration
        // was removed at CUROPEN, so it cannot be opened again. A real server keeps a cursor that
        // is closed without the deallocate option declared for a later CUROPEN.
        r.u8();
        cursor(id);
        cursors.remove(id).close();
        out.done(TdsOutput.DONE, 0, 0, 0);
    }

    private Cursor cursor(int id) throws SQLException
    {
        Cursor cursor = cursors.get(id);
        if (cursor == null) {
            throw new ServerError("The cursor " + id + " is not open.", "24000", 559);
        }
        return cursor;
    }

    // ------------------------------------------------------------------ replies

    /** The server's default character set, and what the catalog answers. */
    @Override
    protected ResultSet answer(String text) throws SQLException
    {
        // Only this exact query form is recognised, and the answer is always iso_1. A real server
        // reports the default character set it was configured with.
        if (CHARSET_QUERY.matcher(text.trim()).matches()) {
            SimpleResultSet result = new SimpleResultSet();
            result.addColumn("DEFAULT_CHARSET", Types.VARCHAR, 30, 0);
            result.addRow(Server.CHARSET);
            return result;
        }
        return super.answer(text);
    }

    @Override
    protected Map<String, String> variables() throws SQLException
    {
        Map<String, String> v = super.variables();
        v.put("@@MAXPAGESIZE", String.valueOf(Server.PAGE_SIZE));
        v.put("@@VERSION", "'" + Server.PROGRAM_NAME + "/" + Server.MAJOR_VERSION + "." + Server.MINOR_VERSION
            + " (H2 " + org.h2.engine.Constants.VERSION + ")'");
        return v;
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
     * Sends a result set: ROWFMT, its rows, and a DONE with the row count. With allowLong false
     * (catalog results) no column is sent as text or image.
     */
    @Override
    protected void sendResult(ResultSet rs, boolean allowLong) throws SQLException, IOException
    {
        try {
            Column[] columns = describe(rs.getMetaData(), allowLong);
            out.format(0xEE, columns);
            long rows = 0;
            Object[] values = new Object[columns.length];
            while (rs.next()) {
                for (int i = 0; i < columns.length; i++) {
                    values[i] = columns[i].read(rs, i + 1);
                }
                out.values(0xD1, columns, values, textSize);
                rows++;
            }
            out.done(doneToken, TdsOutput.DONE_COUNT, 0, rows);
        }
        finally {
            rs.close();
        }
    }

    @Override
    protected void sendColumns(ResultSetMetaData md) throws SQLException, IOException
    {
        out.format(0xEE, describe(md, true));
    }

    /** An update count for data changes; statements such as DDL end without one. */
    @Override
    protected void sendCount(String verb, int count) throws IOException
    {
        boolean counted = verb.equals("INSERT") || verb.equals("UPDATE") || verb.equals("DELETE") || verb.equals("MERGE");
        out.done(doneToken, counted ? TdsOutput.DONE_COUNT : 0, 0, counted ? count : 0);
    }

    /** RETURNSTATUS; in a language request a DONE follows, in a procedure call its outputs. */
    @Override
    protected void sendReturnStatus(int status) throws IOException
    {
        out.returnStatus(status);
        if (doneToken == TdsOutput.DONE) {
            out.done(TdsOutput.DONE, 0, 0, 0);
        }
    }

    // ------------------------------------------------------------------ errors

    /**
     * Sends an H2 error as an EED token whose number is the server's own for the same condition,
     * then a DONE, or in a procedure call a DONEINPROC, with its error flag.
     */
    private void error(SQLException e) throws IOException
    {
        if (cancelledByClient(e)) {
            // stopped by the client's cancel: the acknowledgement alone ends the reply
            return;
        }
        String state = e.getSQLState() == null || e.getSQLState().length() != 5 ? "ZZZZZ" : e.getSQLState();
        // The severity is always 16 here. A real server gives each error its own severity, as this
        // file does for the failed login (14).
        out.eed(errorNumber(e), 16, state, errorText(e), Server.NAME);
        out.done(doneToken, TdsOutput.DONE_ERROR, 0, 0);
    }

    /** Sybase's numbers where they differ from SQL Server's. */
    @Override
    protected int errorNumber(SQLException e)
    {
        switch (e.getErrorCode()) {
            case ErrorCode.DUPLICATE_KEY_1:
                return 2601;
            case ErrorCode.NULL_NOT_ALLOWED:
                return 233;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
                return 546;
            case ErrorCode.DIVISION_BY_ZERO_1:
                return 3607;
            default:
                return super.errorNumber(e);
        }
    }
}
