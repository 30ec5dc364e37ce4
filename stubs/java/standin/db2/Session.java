/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

import standin.H2Host;

/**
 * One client connection of the DB2 stand-in (tests and tries only): reads DRDA request chains,
 * runs the SQL on this connection's own H2 session (autocommit off: the client commits with
 * RDBCMM), and answers each chain with one reply chain computed from H2's results.
 *
 * It serves the login (EXCSAT, ACCSEC with user and password, SECCHK, ACCRDB), statements by
 * package section (PRPSQLSTT with or without an SQLDA, EXCSQLIMM, EXCSQLSTT with SQLDTA
 * parameters, OPNQRY, CNTQRY and CLSQRY over an H2 result kept open per section, sent in
 * QRYDTA blocks of at most about 32000 bytes), stored procedure calls (EXCSQLSTT with PRCNAM, see
 * {@link Procedures}), RDBCMM and RDBRLLBCK, the package binding commands (BGNBND, BNDSQLSTT,
 * ENDBND, recorded in SYSIBM.SYSPLAN) and BLOB locators: a BLOB column is sent as a locator, and
 * a query whose parameter is a locator sends the BLOB's length in its row and its bytes in an
 * EXTDTA on the next CNTQRY.
 */
final class Session
{
    static final int EXCSAT = 0x1041;
    static final int ACCSEC = 0x106D;
    static final int SECCHK = 0x106E;
    static final int ACCRDB = 0x2001;
    static final int BGNBND = 0x2002;
    static final int BNDSQLSTT = 0x2004;
    static final int CLSQRY = 0x2005;
    static final int CNTQRY = 0x2006;
    static final int ENDBND = 0x2009;
    static final int EXCSQLIMM = 0x200A;
    static final int EXCSQLSTT = 0x200B;
    static final int OPNQRY = 0x200C;
    static final int PRPSQLSTT = 0x200D;
    static final int RDBCMM = 0x200E;
    static final int RDBRLLBCK = 0x200F;

    static final int SQLSTT = 0x2414;
    static final int SQLDTA = 0x2412;
    static final int FDODSC = 0x0010;
    static final int FDODTA = 0x147A;
    static final int PKGNAMCSN = 0x2113;
    static final int PKGNAMCT = 0x2112;
    static final int RTNSQLDA = 0x2116;
    static final int PRCNAM = 0x2138;
    static final int MAXSCTNBR = 0x2127;

    static final int SVRCOD = 0x1149;
    static final int SQLCARD = 0x2408;
    static final int SQLDARD = 0x2411;
    static final int OPNQRYRM = 0x2205;
    static final int OPNQFLRM = 0x2212;
    static final int QRYNOPRM = 0x2202;
    static final int QRYDSC = 0x241A;
    static final int QRYDTA = 0x241B;
    static final int EXTDTA = 0x146C;

    /** The largest QRYDTA block sent, within a DSS. */
    private static final int BLOCK = 32000;

    private static final Pattern DROP_PACKAGE = Pattern.compile("(?is)^\\s*DROP\\s+PACKAGE\\s+(?:\\S+\\.)?(\\S+)\\s*$");

    private static final Pattern LONG_VARCHAR = Pattern.compile("(?i)\\bLONG\\s+VARCHAR\\b");

    private static final Pattern OF_CURRENT = Pattern.compile("(?i)\\b(DATE|TIME|TIMESTAMP)\\s*\\(\\s*(CURRENT\\s+\\1)\\s*\\)");

    private static final Pattern GRANT_PACKAGE = Pattern.compile("(?is)^\\s*GRANT\\s+EXECUTE\\s+ON\\s+PACKAGE\\s+.*$");

    private final Server server;

    private final InputStream in;

    private final OutputStream out;

    private final Ddm.Chain reply = new Ddm.Chain();

    private Connection h2;

    private String user;

    /** The prepared statements and open cursors of the package sections, by package and section. */
    private final Map<String, Section> sections = new HashMap<String, Section>();

    /** The values of the BLOB locators handed out. */
    private final Map<Integer, byte[]> locators = new HashMap<Integer, byte[]>();

    private final Procedures procedures = new Procedures(this);

    /** A package section: the statement prepared in it, and its open cursor. */
    static final class Section
    {
        String sql;
        SQLException prepareError;
        Cursor cursor;
    }

    /** An open cursor: the H2 result it reads, and the row bytes not sent yet. */
    static final class Cursor
    {
        PreparedStatement statement;
        ResultSet rs;
        Column[] columns;
        byte[] pending = new byte[0];
        boolean done;
        /** Whether BLOB values go as their length and an EXTDTA, as a locator's query asks. */
        boolean lobValues;
        byte[] extdta;

        void close()
        {
            H2Host.closeQuietly(rs);
            H2Host.closeQuietly(statement);
        }
    }

    Session(Server server, Socket socket) throws IOException
    {
        this.server = server;
        this.in = socket.getInputStream();
        this.out = new BufferedOutputStream(socket.getOutputStream(), 65536);
    }

    /**
     * Serves the connection until the client closes it, or a login fails.
     */
    void run() throws IOException
    {
        try {
            Ddm.Request request;
            while ((request = Ddm.read(in)) != null) {
                boolean open = serve(request.objects);
                reply.send(out);
                if (!open) {
                    return;
                }
            }
        }
        finally {
            for (Section section : sections.values()) {
                if (section.cursor != null) {
                    section.cursor.close();
                }
            }
            if (h2 != null) {
                try {
                    h2.rollback();
                }
                catch (SQLException e) {
                    // the database may be gone already
                }
                H2Host.closeQuietly(h2);
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** Answers the commands of a chain; false when the connection is to end. */
    private boolean serve(List<Ddm.Reader> objects) throws IOException
    {
        for (int i = 0; i < objects.size(); i++) {
            Ddm.Reader o = objects.get(i);
            int correlator = o.correlator;
            o.next();
            int command = o.codePoint;
            Ddm.Reader parameters = o.value();
            // The objects of a command (SQLSTT, SQLDTA, OUTOVR, ...) follow it in the chain.
            Map<Integer, Ddm.Reader> data = new HashMap<Integer, Ddm.Reader>();
            List<byte[]> extdta = new ArrayList<byte[]>();
            while (i + 1 < objects.size() && isObject(objects.get(i + 1))) {
                Ddm.Reader d = objects.get(++i);
                d.next();
                data.put(d.codePoint, d.value());
                if (d.codePoint == EXTDTA) {
                    extdta.add(data.get(EXTDTA).bytes());
                }
            }
            if (h2 == null && command != EXCSAT && command != ACCSEC && command != SECCHK && command != ACCRDB) {
                reply.reply(correlator, new Ddm().begin(0x1250).scalar16(SVRCOD, 8).scalar16(0x000C, command).end());
                continue;
            }
            try {
                switch (command) {
                    case EXCSAT:
                        exchangeAttributes(correlator);
                        break;
                    case ACCSEC:
                        reply.reply(correlator, new Ddm().begin(0x14AC).scalar16(0x11A2, 3).end());
                        break;
                    case SECCHK:
                        if (!checkSecurity(correlator, parameters)) {
                            return false;
                        }
                        break;
                    case ACCRDB:
                        accessDatabase(correlator);
                        break;
                    case PRPSQLSTT:
                        prepare(correlator, parameters, data.get(SQLSTT));
                        break;
                    case OPNQRY:
                        openQuery(correlator, parameters, data.get(SQLDTA));
                        break;
                    case CNTQRY:
                        continueQuery(correlator, parameters);
                        break;
                    case CLSQRY:
                        closeQuery(correlator, parameters);
                        break;
                    case EXCSQLIMM:
                        executeImmediate(correlator, data.get(SQLSTT));
                        break;
                    case EXCSQLSTT:
                        execute(correlator, parameters, data.get(SQLDTA), extdta);
                        break;
                    case RDBCMM:
                    case RDBRLLBCK:
                        endUnitOfWork(correlator, command == RDBCMM);
                        break;
                    case BGNBND:
                    // The statements of a bind are answered with success without being bound. Only
                    // ENDBND records the package, and only its name and section count.
                    case BNDSQLSTT:
                        sqlcard(correlator, null, 0);
                        break;
                    case ENDBND:
                        endBind(correlator, parameters);
                        break;
                    default:
                        reply.reply(correlator, new Ddm().begin(0x1250).scalar16(SVRCOD, 8).scalar16(0x000C, command).end());
                        break;
                }
            }
            catch (SQLException e) {
                sqlcard(correlator, e, 0);
            }
        }
        return true;
    }

    private static boolean isObject(Ddm.Reader o)
    {
        int codePoint = ((o.data[o.position + 2] & 0xFF) << 8) | (o.data[o.position + 3] & 0xFF);
        return codePoint == SQLSTT || codePoint == SQLDTA || codePoint == 0x2415 || codePoint == 0x2419
            || codePoint == EXTDTA;
    }

    // ------------------------------------------------------------------ login

    /** EXCSATRD: the server's name, class, release level and manager levels. */
    private void exchangeAttributes(int correlator)
    {
        Ddm d = new Ddm().begin(0x1443);
        d.name(0x115E, Server.NAME);
        d.begin(0x1404);
        // AGENT, CMNTCPIP, SQLAM, RDB, SECMGR
        int[] levels = { 0x1403, 7, 0x1474, 5, 0x2407, 6, 0x240F, 3, 0x1440, 5 };
        for (int level : levels) {
            d.u16(level);
        }
        d.end();
        d.name(0x1147, Server.CLASS_NAME);
        d.name(0x116D, Server.NAME);
        d.name(0x115A, Server.RELEASE_LEVEL);
        reply.reply(correlator, d.end());
    }

    /** SECCHKRM: the user and password checked; a wrong password fails with SECCHKCD 15. */
    private boolean checkSecurity(int correlator, Ddm.Reader parameters)
    {
        String password = null;
        while (parameters.hasMore()) {
            parameters.next();
            Ddm.Reader value = parameters.value();
            if (parameters.codePoint == 0x11A0) {
                user = value.ebcdic(value.end - value.position);
            }
            else if (parameters.codePoint == 0x11A1) {
                password = value.ebcdic(value.end - value.position);
            }
        }
        boolean accepted = user != null && server.accepts(user, password);
        reply.reply(correlator, new Ddm().begin(0x1219).scalar16(SVRCOD, accepted ? 0 : 8)
            .scalar8(0x11A4, accepted ? 0 : 15).end());
        return accepted;
    }

    /**
     * ACCRDBRM: the product id, the type definition (QTDSQLASC: big-endian) and the CCSIDs of
     * the server's character data, 1208 single-byte and mixed, 1200 double-byte. The H2 session
     * gets the user's schema, as DB2 gives a user his own.
     */
    private void accessDatabase(int correlator) throws SQLException
    {
        h2 = server.openSession();
        h2.setAutoCommit(false);
        String schema = user.toUpperCase();
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema.replace("\"", "\"\"") + "\"");
            st.execute("SET SCHEMA \"" + schema.replace("\"", "\"\"") + "\"");
        }
        h2.commit();
        Ddm d = new Ddm().begin(0x2201).scalar16(SVRCOD, 0);
        d.name(0x112E, Server.PRODUCT_ID);
        d.name(0x002F, "QTDSQLASC");
        d.begin(0x0035).scalar16(0x119C, 1208).scalar16(0x119D, 1200).scalar16(0x119E, 1208).end();
        reply.reply(correlator, d.end());
    }

    // ------------------------------------------------------------------ statements

    /** The section a command names in its PKGNAMCSN: package name and section number. */
    private Section section(Ddm.Reader parameters)
    {
        String key = null;
        while (parameters.hasMore()) {
            parameters.next();
            Ddm.Reader value = parameters.value();
            if (parameters.codePoint == PKGNAMCSN) {
                value.position += 36;
                String pkg = value.ebcdic(18).trim();
                value.position += 8;
                // The key is only the package name and section number; the collection and the
                // consistency token are skipped. Packages of the same name in two collections
                // therefore share their sections here, unlike DB2, which keeps them apart.
                key = pkg + "/" + value.u16();
            }
        }
        Section section = sections.get(key);
        if (section == null) {
            section = new Section();
            sections.put(key, section);
        }
        return section;
    }

    /** The value of a one-byte parameter of a command, or -1. */
    private static int option(Ddm.Reader parameters, int codePoint)
    {
        Ddm.Reader p = new Ddm.Reader(parameters.data, parameters.position, parameters.end);
        while (p.hasMore()) {
            p.next();
            Ddm.Reader value = p.value();
            if (p.codePoint == codePoint) {
                return value.u8();
            }
        }
        return -1;
    }

    /**
     * DB2 SQL as H2 takes it: LONG VARCHAR, which the driver casts CLOB columns to, is H2's
     * VARCHAR(32700); DATE(CURRENT DATE), TIME(CURRENT TIME) and TIMESTAMP(CURRENT TIMESTAMP), the
     * driver's forms of the current date and time escapes, are casts, as H2 has no such
     * functions. String literals are left as they are.
     */
    private static String h2Sql(String sql)
    {
        String[] parts = sql.split("'", -1);
        for (int i = 0; i < parts.length; i += 2) {
            parts[i] = LONG_VARCHAR.matcher(parts[i]).replaceAll("VARCHAR(32700)");
            parts[i] = OF_CURRENT.matcher(parts[i]).replaceAll("CAST($2 AS $1)");
        }
        return String.join("'", parts);
    }

    /** The text of an SQLSTT object: an empty mixed string, then the single-byte one. */
    private static String statement(Ddm.Reader sqlstt)
    {
        int mixed = sqlstt.u16();
        if (mixed > 0) {
            return sqlstt.string(mixed);
        }
        return sqlstt.string(sqlstt.u16());
    }

    /**
     * PRPSQLSTT: keeps the statement in its section (closing the section's cursor) and answers
     * with its SQLDA when RTNSQLDA asks for one, else an SQLCARD. A statement H2 cannot prepare
     * is answered with its error; the section keeps it for a chained OPNQRY or EXCSQLSTT.
     */
    private void prepare(int correlator, Ddm.Reader parameters, Ddm.Reader sqlstt) throws IOException
    {
        boolean describe = option(parameters, RTNSQLDA) == 0xF1;
        Section section = section(parameters);
        closeCursor(section);
        section.sql = h2Sql(statement(sqlstt));
        section.prepareError = null;
        Column[] columns = new Column[0];
        try (PreparedStatement ps = h2.prepareStatement(section.sql)) {
            ResultSetMetaData md = ps.getMetaData();
            if (md != null) {
                columns = describe(md);
            }
        }
        catch (SQLException e) {
            section.prepareError = e;
        }
        if (!describe) {
            sqlcard(correlator, section.prepareError, 0);
            return;
        }
        Ddm d = new Ddm().begin(SQLDARD);
        sqlca(d, section.prepareError, 0);
        d.u16(section.prepareError != null ? 0 : columns.length);
        for (int i = 0; section.prepareError == null && i < columns.length; i++) {
            columns[i].writeSqlda(d);
        }
        reply.object(correlator, d.end());
    }

    private static Column[] describe(ResultSetMetaData md) throws SQLException
    {
        Column[] columns = new Column[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = Column.fromH2(md, i + 1);
        }
        return columns;
    }

    /**
     * OPNQRY: runs the section's query with the SQLDTA parameters and answers with OPNQRYRM,
     * QRYDSC and the first QRYDTA block; a query that fails gives OPNQFLRM and its SQLCARD.
     */
    private void openQuery(int correlator, Ddm.Reader parameters, Ddm.Reader sqldta) throws SQLException, IOException
    {
        Section section = section(parameters);
        closeCursor(section);
        Cursor cursor = new Cursor();
        try {
            if (section.prepareError != null) {
                throw section.prepareError;
            }
            List<Object> values = new ArrayList<Object>();
            cursor.lobValues = sqldta != null && Parameters.read(sqldta, new ArrayList<byte[]>(), values, locators, null);
            cursor.statement = h2.prepareStatement(section.sql);
            bind(cursor.statement, values);
            cursor.rs = cursor.statement.executeQuery();
            cursor.columns = describe(cursor.rs.getMetaData());
        }
        catch (SQLException e) {
            cursor.close();
            reply.reply(correlator, new Ddm().begin(OPNQFLRM).scalar16(SVRCOD, 8).end());
            sqlcard(correlator, e, 0);
            return;
        }
        section.cursor = cursor;
        reply.reply(correlator, new Ddm().begin(OPNQRYRM).scalar16(SVRCOD, 0).scalar16(0x2102, 0x2417)
            .scalar8(0x211F, 0xF0).end());
        Ddm dsc = new Ddm().begin(QRYDSC).u8(3 + 3 * cursor.columns.length).u8(0x76).u8(0xD0);
        for (Column column : cursor.columns) {
            column.writeFdoca(dsc);
        }
        reply.object(correlator, dsc.end());
        sendBlock(correlator, cursor);
    }

    /** CNTQRY: the next QRYDTA block of the section's cursor, or the EXTDTA it holds. */
    private void continueQuery(int correlator, Ddm.Reader parameters) throws IOException
    {
        Section section = section(parameters);
        Cursor cursor = section.cursor;
        if (cursor == null) {
            reply.reply(correlator, new Ddm().begin(QRYNOPRM).scalar16(SVRCOD, 8).end());
            return;
        }
        if (cursor.extdta != null) {
            Ddm d = new Ddm().u16(0x8008).u16(EXTDTA).i32(cursor.extdta.length).bytes(cursor.extdta);
            cursor.extdta = null;
            reply.object(correlator, d.toBytes());
            return;
        }
        try {
            sendBlock(correlator, cursor);
        }
        catch (SQLException e) {
            sqlcard(correlator, e, 0);
        }
    }

    /**
     * A QRYDTA block: rows, each a null SQLCA, a row indicator and the values, and after the last
     * row an SQLCA with SQLCODE 100. A block holds whole rows up to about BLOCK bytes; a row that
     * does not fit goes in the next block, and only a row longer than a block is split.
     */
    private void sendBlock(int correlator, Cursor cursor) throws SQLException
    {
        Ddm block = new Ddm().bytes(cursor.pending);
        int rowsEnd = block.size();
        Object[] values = new Object[cursor.columns.length];
        while (rowsEnd <= BLOCK && !cursor.done) {
            if (!cursor.rs.next()) {
                cursor.done = true;
                block.u8(0).i32(100).fixed("02000", 5).fixed(Server.PRODUCT_ID, 8).u8(0xFF).u8(0xFF);
            }
            else {
                block.u8(0xFF).u8(0);
                for (int i = 0; i < values.length; i++) {
                    Object value = cursor.columns[i].read(cursor.rs, i + 1);
                    int locator = 0;
                    if (cursor.columns[i].kind == Column.BLOB && value != null) {
                        if (cursor.lobValues) {
                            cursor.extdta = (byte[]) value;
                            locator = ((byte[]) value).length;
                        }
                        else {
                            // Locators are numbered for the whole connection and never freed, so
                            // one stays valid after a commit or rollback, unlike DB2, where a
                            // locator ends with its unit of work.
                            locator = locators.size() + 1;
                            locators.put(locator, (byte[]) value);
                        }
                    }
                    cursor.columns[i].writeValue(block, value, locator);
                }
            }
            if (block.size() > BLOCK && rowsEnd > 0) {
                break;
            }
            rowsEnd = block.size();
        }
        byte[] bytes = block.toBytes();
        int n = Math.min(rowsEnd, BLOCK);
        cursor.pending = Arrays.copyOfRange(bytes, n, bytes.length);
        reply.object(correlator, new Ddm().begin(QRYDTA).bytes(bytes, 0, n).end());
        if (cursor.done && cursor.pending.length == 0) {
            cursor.close();
        }
    }

    /** CLSQRY: closes the section's cursor. */
    private void closeQuery(int correlator, Ddm.Reader parameters)
    {
        closeCursor(section(parameters));
        sqlcard(correlator, null, 0);
    }

    private void closeCursor(Section section)
    {
        if (section.cursor != null) {
            section.cursor.close();
            section.cursor = null;
        }
    }

    /** EXCSQLIMM: runs the statement text; the SQLCARD carries its update count. */
    private void executeImmediate(int correlator, Ddm.Reader sqlstt) throws SQLException
    {
        String sql = h2Sql(statement(sqlstt));
        Matcher m = DROP_PACKAGE.matcher(sql);
        if (m.matches()) {
            try (PreparedStatement ps = h2.prepareStatement("DELETE FROM SYSIBM.SYSPLAN WHERE NAME = ?")) {
                ps.setString(1, m.group(1).toUpperCase());
                ps.executeUpdate();
            }
            sqlcard(correlator, null, 0);
            return;
        }
        // The grant is answered with success and not recorded, so no package privilege is ever
        // checked, unlike DB2.
        if (GRANT_PACKAGE.matcher(sql).matches()) {
            sqlcard(correlator, null, 0);
            return;
        }
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
            sqlcard(correlator, null, Math.max(0, st.getUpdateCount()));
        }
    }

    /**
     * EXCSQLSTT: a procedure call when PRCNAM names one, else the section's statement with the
     * SQLDTA parameters, LOB values from the EXTDTAs that follow; the SQLCARD carries its update
     * count.
     */
    private void execute(int correlator, Ddm.Reader parameters, Ddm.Reader sqldta, List<byte[]> extdta)
        throws SQLException, IOException
    {
        String procedure = null;
        Ddm.Reader p = new Ddm.Reader(parameters.data, parameters.position, parameters.end);
        while (p.hasMore()) {
            p.next();
            Ddm.Reader value = p.value();
            if (p.codePoint == PRCNAM) {
                procedure = value.ebcdic(value.end - value.position).trim();
            }
        }
        List<Object> values = new ArrayList<Object>();
        List<int[]> formats = new ArrayList<int[]>();
        if (sqldta != null) {
            Parameters.read(sqldta, extdta, values, locators, formats);
        }
        if (procedure != null) {
            procedures.call(correlator, procedure, values, formats);
            return;
        }
        Section section = section(parameters);
        if (section.prepareError != null) {
            throw section.prepareError;
        }
        try (PreparedStatement ps = h2.prepareStatement(section.sql)) {
            bind(ps, values);
            ps.execute();
            sqlcard(correlator, null, Math.max(0, ps.getUpdateCount()));
        }
    }

    void bind(PreparedStatement ps, List<Object> values) throws SQLException
    {
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
    }

    /** RDBCMM or RDBRLLBCK: ENDUOWRM with the disposition (1 committed, 2 rolled back), then an SQLCARD. */
    private void endUnitOfWork(int correlator, boolean commit) throws SQLException
    {
        if (commit) {
            h2.commit();
        }
        else {
            h2.rollback();
        }
        reply.reply(correlator, new Ddm().begin(0x220C).scalar16(SVRCOD, 4).scalar8(0x2115, commit ? 1 : 2).end());
        sqlcard(correlator, null, 0);
    }

    /** ENDBND: records the package and its number of sections in SYSIBM.SYSPLAN. */
    private void endBind(int correlator, Ddm.Reader parameters) throws SQLException
    {
        String name = null;
        int sections = 0;
        while (parameters.hasMore()) {
            parameters.next();
            Ddm.Reader value = parameters.value();
            if (parameters.codePoint == PKGNAMCT) {
                value.position += 36;
                name = value.ebcdic(18).trim();
            }
            else if (parameters.codePoint == MAXSCTNBR) {
                sections = value.u16();
            }
        }
        try (PreparedStatement ps = h2.prepareStatement(
            "MERGE INTO SYSIBM.SYSPLAN (NAME, TOTALSECT) KEY (NAME) VALUES (?, ?)")) {
            ps.setString(1, name);
            ps.setInt(2, sections);
            ps.executeUpdate();
        }
        h2.commit();
        sqlcard(correlator, null, 0);
    }

    // ------------------------------------------------------------------ SQLCA

    /** An SQLCARD: an SQLCA of success with the update count, or of the error. */
    void sqlcard(int correlator, SQLException error, int updateCount)
    {
        Ddm d = new Ddm().begin(SQLCARD);
        sqlca(d, error, updateCount);
        reply.object(correlator, d.end());
    }

    Ddm.Chain reply()
    {
        return reply;
    }

    Connection h2()
    {
        return h2;
    }

    /**
     * An SQLCA as the client reads it: null for success without a count; else SQLCODE,
     * SQLSTATE, SQLERRPROC, and the extension group (18 bytes of database name, SQLERRD1-6 with
     * the update count third, 11 SQLWARN flags, the message tokens).
     */
    static void sqlca(Ddm d, SQLException error, int updateCount)
    {
        if (error == null && updateCount == 0) {
            d.u8(0xFF);
            return;
        }
        int code = error == null ? 0 : sqlcode(error);
        String state = error == null ? "00000" : sqlstate(error);
        d.u8(0).i32(code).fixed(state, 5).fixed(Server.PRODUCT_ID, 8);
        d.u8(0).fixed(Server.NAME, 18);
        d.i32(0).i32(0).i32(updateCount).i32(0).i32(0).i32(0);
        d.fixed("", 11);
        if (error == null) {
            d.u16(0).u16(0);
        }
        else {
            String text = error.getMessage();
            int cut = text == null ? -1 : text.indexOf("; SQL statement:");
            d.varchar(cut > 0 ? text.substring(0, cut) : String.valueOf(text));
        }
    }

    /** DB2's SQLCODE for the condition of an H2 error. */
    private static int sqlcode(SQLException e)
    {
        switch (e.getErrorCode()) {
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2:
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1:
            case ErrorCode.SCHEMA_NOT_FOUND_1:
                return -204;
            case ErrorCode.COLUMN_NOT_FOUND_1:
                return -206;
            case ErrorCode.DUPLICATE_KEY_1:
                return -803;
            case ErrorCode.NULL_NOT_ALLOWED:
                return -407;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1:
                return -530;
            case ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1:
                return -532;
            case ErrorCode.CHECK_CONSTRAINT_VIOLATED_1:
                return -545;
            case ErrorCode.SYNTAX_ERROR_1:
            case ErrorCode.SYNTAX_ERROR_2:
                return -104;
            case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1:
            case ErrorCode.INDEX_ALREADY_EXISTS_1:
                return -601;
            case ErrorCode.DIVISION_BY_ZERO_1:
                return -802;
            case ErrorCode.VALUE_TOO_LONG_2:
                return -433;
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_1:
            case ErrorCode.NUMERIC_VALUE_OUT_OF_RANGE_2:
                return -413;
            case ErrorCode.DATA_CONVERSION_ERROR_1:
                return -420;
            case ErrorCode.FUNCTION_NOT_FOUND_1:
            case ErrorCode.FUNCTION_ALIAS_NOT_FOUND_1:
                return -440;
            case ErrorCode.DEADLOCK_1:
            case ErrorCode.LOCK_TIMEOUT_1:
                return -911;
            default:
                return -901;
        }
    }

    /** DB2's SQLSTATE for the condition of an H2 error. */
    private static String sqlstate(SQLException e)
    {
        switch (sqlcode(e)) {
            case -204: return "42704";
            case -206: return "42703";
            case -803: return "23505";
            case -407: return "23502";
            case -530: return "23503";
            case -532: return "23504";
            case -545: return "23513";
            case -104: return "42601";
            case -601: return "42710";
            case -802: return "22012";
            case -433: return "22001";
            case -413: return "22003";
            case -420: return "22018";
            case -440: return "42884";
            case -911: return "40001";
            default:
                return e.getSQLState() != null && e.getSQLState().length() == 5 ? e.getSQLState() : "58004";
        }
    }
}
