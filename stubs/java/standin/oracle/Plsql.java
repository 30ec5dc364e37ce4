/*
 * Part of the stand-in Oracle host, for tests and tries only: a small Net8/TTI server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.oracle;

import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.H2Host;
import standin.Values;
import standin.Xa;

/**
 * The PL/SQL blocks the Oracle driver sends, as the Oracle stand-in runs them (tests and tries
 * only). No PL/SQL engine: only these blocks, each with its binds' roles known, are served:
 * <ul>
 * <li>a procedure call, {@code BEGIN [:RETVAL := ][owner.]PROC ( :V1, ...); END;}, run as an H2
 *     CALL of the alias (see {@link Server} for the convention), or a function of the package
 *     JAVA_XA, answered from the host's {@link Xa};</li>
 * <li>{@code dbms_utility.name_resolve}, answered from SYS.ALL_OBJECTS: schema, part1 (the
 *     package), part2 (the routine), dblink, part1_type (7 procedure, 8 function, 9 package) and
 *     the object number;</li>
 * <li>the dbms_lob calls createtemporary, getlength, read, write, trim and instr over the
 *     session's {@link Lobs}; BFILEs (fileopen, fileclose) are not served.</li>
 * </ul>
 * The driver writes values only for the binds a block reads, and reads back only those of the
 * binds it writes, in bind order, each a CLR and a null indicator, followed by an OER.
 */
final class Plsql
{
    private static final Pattern CALL = Pattern.compile(
        "(?is)^\\s*BEGIN\\s+(:RETVAL\\s*:=\\s*)?(\\S+?)\\s*\\((.*)\\)\\s*;\\s*END\\s*;\\s*$");

    private static final String NAME_RESOLVE = "begindbms_utility.name_resolve(:v1,:v2,:v3,:v4,:v5,:v6,:v7,:v8);end;";
    private static final String CREATE_TEMPORARY = "begindbms_lob.createtemporary(:lctr,true);end;";
    private static final String INSTR = "begin:rslt:=dbms_lob.instr(:lctr,:ptrn,:offset,:occ);end;";
    private static final String GET_LENGTH = "begin:len:=dbms_lob.getlength(:lctr);end;";
    private static final String READ = "begindbms_lob.read(:v1,:v2,:v3,:v4);end;";
    private static final String WRITE = "begindbms_lob.write(:lctr,:amnt,:offset,:buf);end;";
    private static final String TRIM = "begindbms_lob.trim(:lctr,:size);end;";
    private static final String FILE_OPEN = "begindbms_lob.fileopen(:lctr,:rwmode);end;";
    private static final String FILE_CLOSE = "begindbms_lob.fileclose(:lctr);end;";

    private static final String JAVA_XA = "JAVA_XA";

    private final Session session;

    Plsql(Session session)
    {
        this.session = session;
    }

    /** Runs the block parsed on the cursor with the binds of the request, and writes the reply. */
    void execute(Session.Cursor c, Binds binds, Tti.Writer w) throws SQLException, Session.Cancelled
    {
        String text = c.sql.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
        Lobs lobs = session.lobs();
        byte[][] v;
        Object[] out = new Object[binds.count()];
        switch (text) {
            case NAME_RESOLVE:
                v = binds.map(0, roles(binds, 0, 1));
                nameResolve(new String(v[0] == null ? new byte[0] : v[0], StandardCharsets.ISO_8859_1), out);
                reply(w, c, binds, roles(binds, 2, 3, 4, 5, 6, 7), out);
                return;
            case CREATE_TEMPORARY:
                out[0] = lobs.create(binds.types[0] == Column.CLOB, binds.types[0] == Column.CLOB ? "" : new byte[0]);
                reply(w, c, binds, roles(binds, 0), out);
                return;
            case INSTR:
                v = binds.map(0, roles(binds, 1, 2, 3, 4));
                // The :occ bind is read but not passed on, so this always finds the first match
                // after the offset, unlike Oracle's dbms_lob.instr, which returns the nth
                // occurrence.
                out[0] = lobs.instr(v[1], Lobs.isClob(v[1]) ? text(v[2]) : bytes(v[2]), (int) Binds.number(v[3]));
                reply(w, c, binds, roles(binds, 0), out);
                return;
            case GET_LENGTH:
                v = binds.map(0, roles(binds, 1));
                out[0] = lobs.length(v[1]);
                reply(w, c, binds, roles(binds, 0), out);
                return;
            case READ:
                v = binds.map(0, roles(binds, 0, 1, 2));
                Object data = lobs.read(v[0], (int) Binds.number(v[1]), (int) Binds.number(v[2]));
                int amount = data instanceof String ? ((String) data).length() : ((byte[]) data).length;
                out[1] = amount;
                // Reading at or past the end gives an amount of 0 and a null buffer here, while
                // Oracle's dbms_lob.read raises NO_DATA_FOUND.
                out[3] = amount == 0 ? null : data;
                reply(w, c, binds, roles(binds, 1, 3), out);
                return;
            case WRITE:
                v = binds.map(0, roles(binds, 0, 1, 2, 3));
                int length = (int) Binds.number(v[1]);
                if (Lobs.isClob(v[0])) {
                    String s = text(v[3]);
                    lobs.write(v[0], (int) Binds.number(v[2]), s.substring(0, Math.min(s.length(), length)));
                }
                else {
                    byte[] b = bytes(v[3]);
                    lobs.write(v[0], (int) Binds.number(v[2]), java.util.Arrays.copyOf(b, Math.min(b.length, length)));
                }
                out[0] = v[0];
                reply(w, c, binds, roles(binds, 0), out);
                return;
            case TRIM:
                v = binds.map(0, roles(binds, 0, 1));
                lobs.trim(v[0], (int) Binds.number(v[1]));
                out[0] = v[0];
                reply(w, c, binds, roles(binds, 0), out);
                return;
            case FILE_OPEN:
            case FILE_CLOSE:
                // Both calls always fail here because there are no BFILEs, while Oracle opens and
                // closes a BFILE whose directory and file exist.
                throw new OracleError(22285, "ORA-22285: non-existent directory or file for FILEOPEN operation (the stand-in has no BFILEs)");
            default:
                break;
        }
        Matcher m = CALL.matcher(c.sql);
        if (!m.matches()) {
            // Any other block is refused here, unlike Oracle, which runs any valid PL/SQL. Only
            // the exact texts above, compared without whitespace or case, and the plain call form
            // are served.
            throw new OracleError(6550, "ORA-06550: line 1, column 7: the stand-in runs only procedure calls, name_resolve and dbms_lob blocks");
        }
        call(c, m.group(1) != null, m.group(2), binds, w);
    }

    /** Which binds have the role: the ones at the given indexes. */
    private static boolean[] roles(Binds binds, int... indexes)
    {
        boolean[] r = new boolean[binds.count()];
        for (int i : indexes) {
            if (i < r.length) {
                r[i] = true;
            }
        }
        return r;
    }

    private static String text(byte[] b)
    {
        return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
    }

    private static byte[] bytes(byte[] b)
    {
        return b == null ? new byte[0] : b;
    }

    /**
     * The reply of a block: 07 and the values of the output binds in order, each as its bind type
     * is read (a LOB as a locator: a value that is not one yet is put in the LOB store), then the
     * OER.
     */
    private void reply(Tti.Writer w, Session.Cursor c, Binds binds, boolean[] output, Object[] out) throws SQLException
    {
        boolean any = false;
        for (boolean o : output) {
            any |= o;
        }
        if (any) {
            w.u8(7);
            for (int i = 0; i < output.length; i++) {
                if (!output[i]) {
                    continue;
                }
                Object value = out[i];
                int type = binds.types[i];
                if (type == Column.REF_CURSOR) {
                    if (value == null) {
                        w.u8(0).b2(1);
                    }
                    else {
                        int id = (Integer) value;
                        w.clr(new byte[] { 2, (byte) (id >> 8), (byte) id }).b2(0);
                    }
                }
                else if ((type == Column.BLOB || type == Column.CLOB) && value instanceof byte[]
                    && ((byte[]) value).length == Lobs.LOCATOR_LENGTH && isLocator((byte[]) value)) {
                    w.clr((byte[]) value).b2(0);
                }
                else {
                    session.value(w, type == Column.CHAR || type == Column.LONG ? Column.VARCHAR2 : type, value);
                }
            }
        }
        w.oer(0, 0, c.id, null);
    }

    private boolean isLocator(byte[] b)
    {
        try {
            session.lobs().length(b);
            return true;
        }
        catch (OracleError e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ name_resolve

    /**
     * dbms_utility.name_resolve: name is [schema.]routine, package.routine or
     * schema.package.routine (unquoted parts in upper case); out[2..7] get schema, part1, part2,
     * dblink, part1_type and object number.
     */
    private void nameResolve(String name, Object[] out) throws SQLException
    {
        List<String> parts = parts(name);
        String schema = currentSchema();
        Object[] found = null;
        if (parts.size() == 1) {
            found = object(schema, parts.get(0), null);
        }
        else if (parts.size() == 2) {
            found = object(schema, parts.get(0), "PACKAGE");
            if (found == null) {
                found = object("SYS", parts.get(0), "PACKAGE");
            }
            if (found == null) {
                found = object(parts.get(0), parts.get(1), null);
            }
            else {
                found = new Object[] { found[0], found[1], parts.get(1), found[3], found[4] };
            }
        }
        else if (parts.size() == 3) {
            found = object(parts.get(0), parts.get(1), "PACKAGE");
            if (found != null) {
                found = new Object[] { found[0], found[1], parts.get(2), found[3], found[4] };
            }
        }
        if (found == null) {
            throw new OracleError(6564, "ORA-06564: object " + name + " does not exist");
        }
        out[2] = found[0];
        out[3] = found[1];
        out[4] = found[2];
        // The dblink is always null here, because a name with a database link is not parsed,
        // unlike Oracle's name_resolve.
        out[5] = null;
        out[6] = found[3];
        out[7] = found[4];
    }

    /**
     * The routine or package of ALL_OBJECTS: owner, part1 (the package, or null), part2 (the
     * routine, or null for a package), part1_type and object id; null if there is none.
     */
    private Object[] object(String owner, String name, String type) throws SQLException
    {
        String sql = "SELECT OBJECT_TYPE, OBJECT_ID FROM SYS.ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ?"
            + " AND OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION', 'PACKAGE')";
        try (PreparedStatement ps = session.h2().prepareStatement(sql)) {
            ps.setString(1, owner);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String objectType = rs.getString(1);
                    if (type != null && !type.equals(objectType)) {
                        continue;
                    }
                    if ("PACKAGE".equals(objectType)) {
                        return new Object[] { owner, name, null, 9, rs.getObject(2) };
                    }
                    if (type == null) {
                        return new Object[] { owner, null, name, "FUNCTION".equals(objectType) ? 8 : 7, rs.getObject(2) };
                    }
                }
            }
        }
        return null;
    }

    private String currentSchema() throws SQLException
    {
        return session.h2().getSchema();
    }

    /** The dotted parts of a name; quoted parts keep their case, others are upper-cased. */
    private static List<String> parts(String name)
    {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
                wasQuoted = true;
            }
            else if (ch == '.' && !quoted) {
                parts.add(wasQuoted ? part.toString() : part.toString().trim().toUpperCase(Locale.ROOT));
                part.setLength(0);
                wasQuoted = false;
            }
            else {
                part.append(ch);
            }
        }
        parts.add(wasQuoted ? part.toString() : part.toString().trim().toUpperCase(Locale.ROOT));
        return parts;
    }

    // ------------------------------------------------------------------ procedure calls

    /**
     * A procedure call: bind 0 is :RETVAL when there is one, the others the arguments :V1 ...
     * The driver writes values for the arguments, and for a REF CURSOR return (bind type 102) a
     * placeholder; it reads back :RETVAL and, for a procedure returning an array, the
     * arguments.
     */
    private void call(Session.Cursor c, boolean returns, String name, Binds binds, Tti.Writer w)
        throws SQLException, Session.Cancelled
    {
        List<String> parts = parts(name);
        int first = returns ? 1 : 0;
        int arguments = binds.count() - first;
        boolean[] input = new boolean[binds.count()];
        for (int i = 0; i < input.length; i++) {
            input[i] = i >= first || binds.types[i] == Column.REF_CURSOR;
        }
        byte[][] raw = binds.map(0, input);
        Object[] args = new Object[arguments];
        for (int i = 0; i < arguments; i++) {
            args[i] = binds.value(first + i, raw[first + i], session.lobs());
        }
        Object[] out = new Object[binds.count()];
        boolean[] output = new boolean[binds.count()];
        if (returns) {
            output[0] = true;
        }
        if (parts.size() >= 2 && JAVA_XA.equals(parts.get(parts.size() - 2))) {
            out[0] = xa(parts.get(parts.size() - 1), args);
            reply(w, c, binds, output, out);
            return;
        }
        String schema = parts.size() == 2 ? parts.get(0) : currentSchema();
        String alias = parts.get(parts.size() - 1);
        String kind = kind(schema, alias, arguments);
        StringBuilder sql = new StringBuilder("CALL \"").append(schema.replace("\"", "\"\"")).append("\".\"")
            .append(alias.replace("\"", "\"\"")).append("\"(");
        for (int i = 0; i < arguments; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(')');
        Connection h2 = session.h2();
        PreparedStatement ps = h2.prepareStatement(sql.toString());
        boolean keep = false;
        try {
            for (int i = 0; i < arguments; i++) {
                ps.setObject(i + 1, args[i]);
            }
            session.run(ps);
            ResultSet rs = ps.getResultSet();
            if ("RESULT SET".equals(kind)) {
                if (returns) {
                    out[0] = session.openCursor(ps, rs);
                    keep = true;
                }
            }
            else if (rs != null && rs.next()) {
                Object result = rs.getObject(1);
                if ("ARRAY".equals(kind)) {
                    Object[] values = result == null ? new Object[0] : (Object[]) ((Array) result).getArray();
                    if (returns) {
                        out[0] = values.length > 0 ? values[0] : null;
                    }
                    for (int i = 0; i < arguments; i++) {
                        output[first + i] = true;
                        out[first + i] = i + 1 < values.length ? values[i + 1] : args[i];
                    }
                }
                else if (returns && !"VOID".equals(kind)) {
                    out[0] = result;
                }
            }
        }
        finally {
            if (!keep) {
                H2Host.closeQuietly(ps);
            }
        }
        reply(w, c, binds, output, out);
    }

    /**
     * What the alias returns, from INFORMATION_SCHEMA.ROUTINES: "ARRAY" (a procedure with IN OUT
     * parameters), "RESULT SET" (a REF CURSOR function), "VOID" (a procedure with IN parameters)
     * or another type (a function).
     */
    private String kind(String schema, String alias, int arguments) throws SQLException
    {
        String sql = "SELECT CASE WHEN R.ROUTINE_TYPE = 'PROCEDURE' THEN 'VOID' ELSE COALESCE(R.DATA_TYPE, 'RESULT SET') END,"
            + " (SELECT COUNT(*) FROM INFORMATION_SCHEMA.PARAMETERS P"
            + " WHERE P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME)"
            + " FROM INFORMATION_SCHEMA.ROUTINES R WHERE R.ROUTINE_SCHEMA = ? AND R.ROUTINE_NAME = ?";
        String kind = null;
        boolean found = false;
        try (PreparedStatement ps = session.h2().prepareStatement(sql)) {
            ps.setString(1, schema);
            ps.setString(2, alias);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (!found || rs.getInt(2) == arguments) {
                        kind = rs.getString(1);
                        found = true;
                    }
                }
            }
        }
        if (!found) {
            throw new OracleError(6550, "ORA-06550: line 1, column 7: PLS-00201: identifier '" + schema + "." + alias
                + "' must be declared");
        }
        return kind;
    }

    /**
     * A function of the package JAVA_XA: (formatId, gtrid, bqual[, timeout], flags) for xa_start
     * and xa_end, (formatId, gtrid, bqual[, onePhase]) for the others; the XA return code.
     * After xa_start the session works in the branch, after xa_end in its own H2 session again.
     */
    private Object xa(String function, Object[] args) throws SQLException
    {
        Xa xa = session.server().xa();
        if (args.length < 3) {
            return Xa.XAER_INVAL;
        }
        byte[] gtrid = args[1] instanceof byte[] ? (byte[]) args[1] : new byte[0];
        byte[] bqual = args[2] instanceof byte[] ? (byte[]) args[2] : new byte[0];
        byte[] xid = Xa.xid(args[0] == null ? 0 : (int) Values.toLong(args[0]), gtrid, bqual);
        int last = args.length > 3 && args[args.length - 1] != null ? (int) Values.toLong(args[args.length - 1]) : 0;
        switch (function.toUpperCase(Locale.ROOT)) {
            case "XA_START":
                if (session.branch() != null) {
                    return Xa.XAER_PROTO;
                }
                int code = xa.start(xid, last);
                if (code == Xa.XA_OK) {
                    session.enter(xa.branch(xid));
                }
                return code;
            case "XA_END":
                Xa.Branch b = xa.branch(xid);
                code = xa.end(xid, last);
                if (b != null) {
                    session.leave(b);
                }
                return code;
            case "XA_PREPARE":
                return xa.prepare(xid);
            case "XA_COMMIT":
                return xa.commit(xid, last != 0);
            case "XA_ROLLBACK":
                return xa.rollback(xid);
            case "XA_FORGET":
                return xa.forget(xid);
            default:
                throw new OracleError(6550, "ORA-06550: line 1, column 7: PLS-00302: component '" + function + "' must be declared");
        }
    }
}
