/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.h2.api.ErrorCode;
import org.h2.tools.SimpleResultSet;

import standin.H2Host;
import standin.Xa;

/**
 * One client connection of the Oracle stand-in (tests and tries only). It takes the NS connect
 * (ACCEPT for the SID ORCL, REFUSE with ERR=12505 for any other), then answers each request (one
 * NS DATA message) with one reply computed from H2: the protocol and data type negotiation (PRO,
 * DTY), the two logon calls (O3LOG: a session key, then the password sealed with it), OCOMON and
 * OCOMOFF (autocommit), OVERSION, OOPEN and OCLOSE of cursors, OALL7 (parse, bind, execute,
 * define and fetch of SQL on a cursor, or a PL/SQL block, see {@link Plsql}), ODNY (the columns of
 * a cursor or of a SQL text), OCANCEL, OCOMMIT, OROLLBACK and OLOGOFF.
 *
 * <p>A cursor keeps the text parsed on it, so later calls execute and fetch it without the text;
 * an H2 result stays open on it until fetched to the end, each fetch reply carrying a row header
 * (RXH), the rows (RXD: each value and its null indicator) and an OER, ORA-01403 once the rows are
 * all sent. Bind markers (:name) become H2 parameters in the order they are written, and the text
 * goes through {@link OracleSql#toH2}. The SQL runs on this connection's own H2 session (logged in
 * as the H2 user of the logon's name, upper case, made when missing), or after JAVA_XA.xa_start on
 * the branch's session until xa_end. Errors go as OER with the ORA number of
 * {@link OracleError}.
 *
 * <p>A break marker from the client while an H2 statement runs cancels that statement; the
 * session then sends a break marker, waits for the client's reset marker, sends a reset marker
 * and the error ORA-01013.
 */
final class Session
{
    private static final int PARSE = 0x01;
    private static final int BIND = 0x08;
    private static final int EXECUTE = 0x20;
    private static final int FETCH = 0x40;

    /** The most rows one fetch reply carries. */
    private static final int MAX_ROWS = 4096;

    private static final Pattern SID = Pattern.compile("(?i)\\(\\s*SID\\s*=\\s*([^)]*?)\\s*\\)");

    private static final Pattern TIME_ZONE = Pattern.compile("(?is)^\\s*ALTER\\s+SESSION\\s+SET\\s+TIME_ZONE\\s*=\\s*'([^']*)'\\s*$");

    private static final Pattern ISOLATION = Pattern.compile(
        "(?is)^\\s*SET\\s+TRANSACTION\\s+ISOLATION\\s+LEVEL\\s+(READ\\s+COMMITTED|SERIALIZABLE)\\s*$");

    private static final Pattern PENDING = Pattern.compile(
        "(?is)^\\s*SELECT\\s+FORMATID\\s*,\\s*GLOBALID\\s*,\\s*BRANCHID\\s+FROM\\s+SYS\\s*\\.\\s*DBA_PENDING_TRANSACTIONS\\s*$");

    private static final Pattern BLOCK = Pattern.compile("(?is)^\\s*(BEGIN|DECLARE)\\b.*");

    private final Server server;

    private final Tti.Link link;

    private final Lobs lobs = new Lobs();

    private final Plsql plsql = new Plsql(this);

    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

    private int nextCursor = 1;

    /** This connection's own H2 session, and the one its statements run on (a branch's while in one). */
    private Connection own;

    private Connection h2;

    private Xa.Branch branch;

    private String user;

    private byte[] sessionKey;

    /** The H2 statement running now, for a break to cancel. */
    private volatile Statement running;

    private volatile boolean breakRequested;

    /** A cursor: the text parsed on it, its H2 statement and its open result. */
    static final class Cursor
    {
        final int id;
        String sql;
        /** For SQL the session answers itself: "TIME_ZONE", "ISOLATION" or "PENDING". */
        String special;
        PreparedStatement ps;
        /** The H2 session ps was prepared on. */
        Connection on;
        ResultSet rs;
        Column[] columns;
        /** Whether rs stands on a row not sent yet. */
        boolean ahead;
        /** Whether the rows are all sent. */
        boolean done;
        long fetched;

        Cursor(int id)
        {
            this.id = id;
        }

        void closeResult()
        {
            H2Host.closeQuietly(rs);
            rs = null;
            ahead = false;
            done = false;
        }

        void close()
        {
            closeResult();
            H2Host.closeQuietly(ps);
            ps = null;
            on = null;
            columns = null;
        }
    }

    /** Thrown when a break stopped the running statement. */
    static final class Cancelled extends Exception
    {
        private static final long serialVersionUID = 1L;
    }

    Session(Server server, Socket socket) throws IOException
    {
        this.server = server;
        this.link = new Tti.Link(socket, this);
    }

    /**
     * Serves the connection until the client closes it or logs off.
     */
    void run() throws IOException
    {
        link.start(Thread.currentThread().getName() + "-reader");
        try {
            if (!connect()) {
                return;
            }
            Tti.Packet p;
            while ((p = link.next()) != null) {
                if (p.type != Tti.DATA) {
                    // A marker while nothing runs is dropped.
                    continue;
                }
                Tti.Writer w = new Tti.Writer();
                boolean end;
                try {
                    end = request(new Tti.Reader(p.body), w);
                }
                catch (Cancelled c) {
                    cancelled();
                    continue;
                }
                link.reply(w.toByteArray());
                if (end) {
                    return;
                }
            }
        }
        finally {
            for (Cursor c : cursors.values()) {
                c.close();
            }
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
    }

    // ------------------------------------------------------------------ connect and logon

    /** The NS connect: ACCEPT for the SID served, REFUSE with ERR=12505 for any other. */
    private boolean connect() throws IOException
    {
        Tti.Packet p = link.next();
        if (p == null || p.type != Tti.CONNECT || p.body.length < 20) {
            return false;
        }
        // Length and offset of the connect data are at bytes 24 and 26 of the packet.
        int length = ((p.body[16] & 0xFF) << 8) | (p.body[17] & 0xFF);
        int offset = ((p.body[18] & 0xFF) << 8) | (p.body[19] & 0xFF);
        int from = Math.min(Math.max(offset - 8, 0), p.body.length);
        String descriptor = new String(p.body, from, Math.min(length, p.body.length - from), StandardCharsets.ISO_8859_1);
        Matcher m = SID.matcher(descriptor);
        if (!m.find() || !m.group(1).equalsIgnoreCase(Server.SID)) {
            byte[] text = "(DESCRIPTION=(ERR=12505)(VSNNUM=0)(ERROR_STACK=(ERROR=(CODE=12505)(EMFI=4))))"
                .getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = new byte[4 + text.length];
            body[0] = 4;
            body[2] = (byte) (text.length >> 8);
            body[3] = (byte) text.length;
            System.arraycopy(text, 0, body, 4, text.length);
            link.send(Tti.REFUSE, body);
            return false;
        }
        // version 310, service options, SDU 2048, TDU 32767, 1 in host order, no accept data.
        link.send(Tti.ACCEPT, new byte[] { 0x01, 0x36, 0, 0, 0x08, 0x00, 0x7F, (byte) 0xFF, 0x00, 0x01, 0, 0, 0, 0x18, 0, 0 });
        return true;
    }

    /** One request; true when the connection is to end after the reply. */
    private boolean request(Tti.Reader r, Tti.Writer w) throws Cancelled
    {
        int code = r.u8();
        try {
            switch (code) {
                case 1:
                    // PRO: server version 6, the banner, charset 31, flags, no charset elements.
                    w.u8(1).u8(6).u8(0).bytes(Column.text(Server.BANNER)).u8(0);
                    w.le16(Column.CHARSET).u8(0).le16(0).u8(0).u8(0).u8(0).u8(0);
                    return false;
                case 2:
                    // DTY: the code alone.
                    w.u8(2);
                    return false;
                case 3:
                    return function(r.u8(), r, w);
                default:
                    throw new OracleError(3115, "ORA-03115: unsupported network datatype or representation (TTC " + code + ")");
            }
        }
        catch (SQLException e) {
            w.reset();
            error(w, e);
            return false;
        }
        catch (RuntimeException e) {
            w.reset();
            error(w, new OracleError(3106, "ORA-03106: fatal two-task communication protocol error (" + e + ")"));
            return false;
        }
    }

    /** A TTI function call. */
    private boolean function(int fun, Tti.Reader r, Tti.Writer w) throws SQLException, Cancelled
    {
        if (fun == 0x52 || fun == 0x51) {
            logon(fun == 0x51, r, w);
            return false;
        }
        if (h2 == null) {
            throw new OracleError(1012, "ORA-01012: not logged on");
        }
        switch (fun) {
            case 0x02:
                Cursor c = new Cursor(newCursorId());
                cursors.put(c.id, c);
                w.u8(8).b2(c.id).oer(0, 0, 0, null);
                break;
            case 0x08:
                int cid = r.b2();
                Cursor closed = cursors.remove(cid);
                if (closed != null) {
                    closed.close();
                }
                w.oer(0, 0, cid, null);
                break;
            case 0x09:
                w.oer(0, 0, 0, null);
                return true;
            case 0x0C:
            case 0x0D:
                own.setAutoCommit(fun == 0x0C);
                w.oer(0, 0, 0, null);
                break;
            case 0x0E:
            case 0x0F:
                if (branch != null) {
                    throw new OracleError(2089, "ORA-02089: COMMIT is not allowed in a subordinate session");
                }
                if (fun == 0x0E) {
                    h2.commit();
                }
                else {
                    h2.rollback();
                }
                w.oer(0, 0, 0, null);
                break;
            case 0x14:
                int cancelled = r.b2();
                Cursor stopped = cursors.get(cancelled);
                if (stopped != null) {
                    stopped.closeResult();
                    stopped.done = true;
                }
                w.oer(0, 0, cancelled, null);
                break;
            case 0x3B:
                byte[] version = Column.text(Server.VERSION);
                w.u8(8).b2(version.length).bytes(version).b4(Server.VERSION_NUMBER).oer(0, 0, 0, null);
                break;
            case 0x47:
                oall7(r, w);
                break;
            case 0x62:
                describe(r, w);
                break;
            default:
                throw new OracleError(3115, "ORA-03115: unsupported network datatype or representation (function " + fun + ")");
        }
        return false;
    }

    /**
     * O3LOG. The first call names the user and gets a session key (16 random bytes); the second
     * brings the password sealed with it: upper-case hex of the Blowfish/CBC cipher text (zero
     * vector) of the Cp1252 password, zero-padded to whole blocks, and one hex digit of the pad
     * count, the key being the first 16 bytes of HmacSHA256 over the session key, keyed with the
     * first 16 bytes of SHA-256 over user + NUL + password, both upper case.
     */
    private void logon(boolean second, Tti.Reader r, Tti.Writer w) throws SQLException
    {
        r.u8();
        int userLength = r.b4();
        r.u8();
        int passwordLength = r.b4();
        r.b4();
        r.b4();
        r.b4();
        r.u8();
        for (int i = 0; i < 3; i++) {
            r.u8();
            r.b4();
        }
        r.b4();
        r.u8();
        r.b4();
        r.u8();
        r.b4();
        r.b2();
        r.b4();
        r.u8();
        r.b4();
        r.u8();
        r.b4();
        r.u8();
        String name = new String(r.bytes(userLength), StandardCharsets.ISO_8859_1);
        String sealed = new String(r.bytes(passwordLength), StandardCharsets.ISO_8859_1);
        if (!second) {
            user = name;
            sessionKey = new byte[16];
            new SecureRandom().nextBytes(sessionKey);
            w.u8(8).b2(sessionKey.length).bytes(sessionKey).oer(0, 0, 0, null);
            return;
        }
        String expected = server.password(name);
        // With no listed password, any user name logs in whatever it sends, which Oracle would
        // refuse with ORA-01017.
        if (sessionKey == null || !name.equalsIgnoreCase(user) || (expected != null && !expected.equalsIgnoreCase(unseal(name, expected, sealed)))) {
            throw new OracleError(1017, "ORA-01017: invalid username/password; logon denied");
        }
        user = name;
        // The H2 session logs in as an H2 user of the same name, so that USER is the logon's.
        String quoted = "\"" + user.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
        try (Connection admin = server.openSession(); Statement s = admin.createStatement()) {
            // A missing user and schema are made at logon, and every user gets all rights in H2.
            // In Oracle the user must already exist and has only the privileges granted to it.
            s.execute("CREATE USER IF NOT EXISTS " + quoted + " PASSWORD '' ADMIN");
            s.execute("CREATE SCHEMA IF NOT EXISTS " + quoted);
            own = H2Host.withoutEscapes(DriverManager.getConnection(admin.getMetaData().getURL(), user.toUpperCase(Locale.ROOT), ""));
        }
        useSchema(own);
        h2 = own;
        w.oer(0, 0, 0, null);
    }

    /** The password in the sealed text, or null when it cannot be read with this user's key. */
    private String unseal(String name, String password, String sealed)
    {
        try {
            if (sealed.length() < 1 || sealed.length() % 2 != 1) {
                return null;
            }
            byte[] cipherText = new byte[sealed.length() / 2];
            for (int i = 0; i < cipherText.length; i++) {
                cipherText[i] = (byte) Integer.parseInt(sealed.substring(2 * i, 2 * i + 2), 16);
            }
            int pad = Integer.parseInt(sealed.substring(sealed.length() - 1), 16);
            String material = name.toUpperCase(Locale.ROOT) + "\0" + password.toUpperCase(Locale.ROOT);
            byte[] n = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8)), 16);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(n, "HmacSHA256"));
            byte[] key = Arrays.copyOf(mac.doFinal(sessionKey), 16);
            byte[] plain = new byte[0];
            if (cipherText.length > 0) {
                Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(new byte[8]));
                plain = cipher.doFinal(cipherText);
            }
            if (pad > plain.length) {
                return null;
            }
            return new String(plain, 0, plain.length - pad, Charset.forName("Cp1252"));
        }
        catch (GeneralSecurityException | NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ OALL7 and ODNY

    /**
     * OALL7: options, cursor, the text (when parsed), the vectors, the defines and binds, then
     * the RXD messages with the bind values. Done in order: parse, bind, execute, fetch.
     */
    private void oall7(Tti.Reader r, Tti.Writer w) throws SQLException, Cancelled
    {
        int options = r.b4();
        int cid = r.b2();
        r.u8();
        int sqlLength = r.b4();
        r.u8();
        int linkLength = r.b4();
        r.u8();
        int inLength = r.b4();
        r.u8();
        r.b4();
        r.u8();
        r.u8();
        int defines = r.b4();
        r.u8();
        Binds binds = new Binds(r.b4());
        byte[] text = r.bytes(sqlLength);
        r.bytes(linkLength);
        int[] in = new int[inLength];
        for (int i = 0; i < inLength; i++) {
            in[i] = r.b4();
        }
        // A define has the layout of a bind; the host fetches each column as it describes it.
        Binds defined = new Binds(defines);
        for (int i = 0; i < defines; i++) {
            defined.readDefinition(i, r);
        }
        for (int i = 0; i < binds.count(); i++) {
            binds.readDefinition(i, r);
        }
        Cursor c = cursor(cid);
        if ((options & PARSE) != 0) {
            c.close();
            c.special = null;
            c.sql = new String(text, StandardCharsets.ISO_8859_1);
        }
        else if (c.sql == null) {
            throw new OracleError(1003, "ORA-01003: no statement parsed");
        }
        boolean block = BLOCK.matcher(c.sql).matches();
        binds.readSets(r, block);
        if (block) {
            if ((options & EXECUTE) != 0) {
                plsql.execute(c, binds, w);
            }
            else {
                w.oer(0, 0, c.id, null);
            }
            return;
        }
        if ((options & PARSE) != 0) {
            prepare(c);
        }
        long rows = 0;
        if ((options & EXECUTE) != 0) {
            rows = execute(c, (options & BIND) != 0 ? binds : null);
        }
        if ((options & FETCH) != 0) {
            fetch(c, in.length > 1 ? in[1] : 1, w);
        }
        else {
            w.oer(rows, 0, c.id, null);
        }
    }

    /** A cursor id not in use, 1 to 32767 (a B2 the driver reads as a short). */
    private int newCursorId()
    {
        while (cursors.containsKey(nextCursor) || nextCursor < 1 || nextCursor > Short.MAX_VALUE) {
            nextCursor = nextCursor < 1 || nextCursor >= Short.MAX_VALUE ? 1 : nextCursor + 1;
        }
        return nextCursor++;
    }

    private Cursor cursor(int cid)
    {
        Cursor c = cursors.get(cid);
        if (c == null) {
            // The driver may parse a block on cursor 0 or on a closed cursor's id.
            c = new Cursor(cid);
            cursors.put(cid, c);
        }
        return c;
    }

    /** Prepares the cursor's text on H2, or marks the statements the session answers itself. */
    private void prepare(Cursor c) throws SQLException
    {
        if (TIME_ZONE.matcher(c.sql).matches()) {
            c.special = "TIME_ZONE";
        }
        else if (ISOLATION.matcher(c.sql).matches()) {
            c.special = "ISOLATION";
        }
        else if (PENDING.matcher(c.sql).matches()) {
            c.special = "PENDING";
        }
        else {
            try {
                c.ps = h2.prepareStatement(toH2(c.sql));
                c.on = h2;
            }
            catch (SQLException e) {
                c.close();
                throw e;
            }
        }
    }

    /** Runs the cursor's statement once per set of bind values; the rows changed. */
    private long execute(Cursor c, Binds binds) throws SQLException, Cancelled
    {
        c.closeResult();
        c.fetched = 0;
        if (c.special != null) {
            special(c);
            return 0;
        }
        if (c.ps == null || c.on != h2) {
            H2Host.closeQuietly(c.ps);
            c.ps = null;
            prepare(c);
        }
        int sets = binds == null || binds.sets.isEmpty() ? 1 : binds.sets.size();
        boolean[] all = new boolean[binds == null ? 0 : binds.count()];
        Arrays.fill(all, true);
        long rows = 0;
        int parameters = c.ps.getParameterMetaData().getParameterCount();
        for (int k = 0; k < sets; k++) {
            if (binds != null) {
                byte[][] values = binds.map(k, all);
                for (int i = 0; i < values.length && i < parameters; i++) {
                    c.ps.setObject(i + 1, binds.value(i, values[i], lobs));
                }
            }
            if (run(c.ps)) {
                c.rs = c.ps.getResultSet();
                c.columns = columns(c.rs.getMetaData());
            }
            else {
                rows += Math.max(0, c.ps.getUpdateCount());
            }
        }
        return rows;
    }

    /** Executes an H2 statement that a break may cancel. */
    boolean run(PreparedStatement ps) throws SQLException, Cancelled
    {
        breakRequested = false;
        running = ps;
        try {
            return ps.execute();
        }
        catch (SQLException e) {
            if (e.getErrorCode() == ErrorCode.STATEMENT_WAS_CANCELED && breakRequested) {
                throw new Cancelled();
            }
            throw e;
        }
        finally {
            running = null;
        }
    }

    /** The statements the session answers itself. */
    private void special(Cursor c) throws SQLException
    {
        switch (c.special) {
            case "ISOLATION":
                Matcher m = ISOLATION.matcher(c.sql);
                m.matches();
                h2.setTransactionIsolation(m.group(1).toUpperCase(Locale.ROOT).startsWith("SERIAL")
                    ? Connection.TRANSACTION_SERIALIZABLE : Connection.TRANSACTION_READ_COMMITTED);
                break;
            case "PENDING":
                SimpleResultSet rs = new SimpleResultSet();
                rs.addColumn("FORMATID", Types.NUMERIC, 10, 0);
                rs.addColumn("GLOBALID", Types.VARBINARY, 64, 0);
                rs.addColumn("BRANCHID", Types.VARBINARY, 64, 0);
                for (byte[] xid : server.xa().recover()) {
                    rs.addRow(java.math.BigDecimal.valueOf(Xa.formatId(xid)), Xa.gtrid(xid), Xa.bqual(xid));
                }
                c.rs = rs;
                c.columns = columns(rs.getMetaData());
                break;
            default:
                // ALTER SESSION SET TIME_ZONE of the logon: the client's offset, e.g. '-5:0', which H2 takes.
                Matcher zone = TIME_ZONE.matcher(c.sql);
                zone.matches();
                try (PreparedStatement ps = h2.prepareStatement("SET TIME ZONE ?")) {
                    ps.setString(1, zone.group(1));
                    ps.execute();
                }
                break;
        }
    }

    /**
     * A fetch reply: the row header, up to max rows and an OER, ORA-01403 when the rows are all
     * sent; just that OER when there are none left.
     */
    private void fetch(Cursor c, int max, Tti.Writer w) throws SQLException
    {
        if (c.rs == null && !c.done) {
            if (c.columns == null) {
                throw new OracleError(1002, "ORA-01002: fetch out of sequence");
            }
            c.done = true;
        }
        if (c.done) {
            w.oer(c.fetched, 1403, c.id, "ORA-01403: no data found");
            return;
        }
        Tti.Writer rows = new Tti.Writer();
        int n = 0;
        int limit = Math.max(1, Math.min(max, MAX_ROWS));
        Object[] values = new Object[c.columns.length];
        while (n < limit && (c.ahead || c.rs.next())) {
            c.ahead = false;
            for (int i = 0; i < values.length; i++) {
                values[i] = c.columns[i].read(c.rs, i + 1);
            }
            rows.u8(7);
            for (int i = 0; i < values.length; i++) {
                value(rows, c.columns[i].type, values[i]);
            }
            n++;
        }
        boolean more = n == limit && (c.ahead || c.rs.next());
        c.ahead = more;
        c.fetched += n;
        if (!more) {
            c.closeResult();
            c.done = true;
        }
        if (n > 0) {
            w.u8(6).u8(0).b2(c.columns.length).b2(n).b2(n).b2(0).bytes(rows.toByteArray());
        }
        if (more) {
            w.oer(c.fetched, 0, c.id, null);
        }
        else {
            w.oer(c.fetched, 1403, c.id, "ORA-01403: no data found");
        }
    }

    /** A value as the driver reads it in a row or an output: the bytes and the null indicator. */
    void value(Tti.Writer w, int type, Object v) throws SQLException
    {
        if (v == null) {
            w.u8(0).b2(1);
        }
        else {
            w.clr(Column.encode(type, v, lobs)).b2(0);
        }
    }

    /** ODNY: the columns of a cursor, or of a SQL text (cursor 0). */
    private void describe(Tti.Reader r, Tti.Writer w) throws SQLException
    {
        r.u8();
        int cid = r.b2();
        r.u8();
        int length = r.b4();
        r.b4();
        r.u8();
        r.u8();
        String sql = new String(r.bytes(length), StandardCharsets.ISO_8859_1);
        Column[] columns;
        if (cid == 0) {
            try (PreparedStatement ps = h2.prepareStatement(toH2(sql))) {
                ResultSetMetaData md = ps.getMetaData();
                columns = md == null ? new Column[0] : columns(md);
            }
        }
        else {
            Cursor c = cursor(cid);
            if (c.columns != null) {
                columns = c.columns;
            }
            else if (c.ps != null && c.ps.getMetaData() != null) {
                columns = columns(c.ps.getMetaData());
            }
            else {
                columns = new Column[0];
            }
        }
        w.u8(8).b2(columns.length);
        for (Column column : columns) {
            column.describe(w);
        }
        w.oer(0, 0, cid, null);
    }

    private static Column[] columns(ResultSetMetaData md) throws SQLException
    {
        Column[] columns = new Column[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = Column.fromH2(md, i + 1);
        }
        return columns;
    }

    /** The text for H2: bind markers (:name) as parameters, then {@link OracleSql#toH2}. */
    static String toH2(String sql)
    {
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char ch = sql.charAt(i);
            if (ch == '\'' || ch == '"') {
                int end = i + 1;
                while (end < n && sql.charAt(end) != ch) {
                    end++;
                }
                end = Math.min(end + 1, n);
                out.append(sql, i, end);
                i = end;
            }
            else if (ch == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int end = sql.indexOf('\n', i);
                end = end < 0 ? n : end;
                out.append(sql, i, end);
                i = end;
            }
            else if (ch == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
                out.append(sql, i, end);
                i = end;
            }
            else if (ch == ':' && i + 1 < n && Character.isLetterOrDigit(sql.charAt(i + 1))) {
                i++;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
                    i++;
                }
                out.append('?');
            }
            else {
                out.append(ch);
                i++;
            }
        }
        return OracleSql.toH2(out.toString());
    }

    // ------------------------------------------------------------------ errors and cancel

    private void error(Tti.Writer w, SQLException e)
    {
        OracleError o = OracleError.of(e);
        w.oer(0, o.getErrorCode(), 0, o.getMessage());
    }

    /** Called by the link's reader thread when a break marker arrives. */
    void breakArrived()
    {
        Statement s = running;
        if (s != null) {
            breakRequested = true;
            try {
                s.cancel();
            }
            catch (SQLException e) {
                // it ended meanwhile
            }
        }
    }

    /** The break exchange after a cancelled statement, then ORA-01013. */
    private void cancelled() throws IOException
    {
        link.marker(1);
        Tti.Packet p;
        while ((p = link.next()) != null && !p.isMarker(2)) {
            // the client's own break marker, queued behind the request
        }
        link.marker(2);
        link.reply(new Tti.Writer().oer(0, 1013, 0, "ORA-01013: user requested cancel of current operation").toByteArray());
    }

    // ------------------------------------------------------------------ for Plsql

    Connection h2()
    {
        return h2;
    }

    Lobs lobs()
    {
        return lobs;
    }

    Server server()
    {
        return server;
    }

    /** A new cursor holding an open H2 result (a REF CURSOR); its id. */
    int openCursor(PreparedStatement ps, ResultSet rs) throws SQLException
    {
        Cursor c = new Cursor(newCursorId());
        c.ps = ps;
        c.on = h2;
        c.rs = rs;
        c.columns = columns(rs.getMetaData());
        c.sql = "";
        cursors.put(c.id, c);
        return c.id;
    }

    /** Runs the session's statements on a branch's H2 session from now on. */
    void enter(Xa.Branch b) throws SQLException
    {
        branch = b;
        h2 = b.h2;
        useSchema(h2);
    }

    /**
     * Makes the user's schema current on an H2 session; names not found there are looked up in
     * PUBLIC, where the dictionary's public synonyms are ({@link Catalog}).
     */
    private void useSchema(Connection session) throws SQLException
    {
        String schema = "\"" + user.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
        try (Statement s = session.createStatement()) {
            s.execute("SET SCHEMA " + schema);
            s.execute("SET SCHEMA_SEARCH_PATH " + schema + ", PUBLIC");
        }
    }

    /** Back to the session's own H2 session, if it was working in that branch. */
    void leave(Xa.Branch b)
    {
        if (branch != null && (b == null || branch == b)) {
            branch = null;
            h2 = own;
        }
    }

    Xa.Branch branch()
    {
        return branch;
    }
}
