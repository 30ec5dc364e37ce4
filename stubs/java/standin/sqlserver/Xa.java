/*
 * Part of the stand-in SQL Server host, for tests and tries only: a small TDS 7.1 server on
 * 127.0.0.1 that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.H2Host;
import standin.Values;

/**
 * The distributed transactions of the SQL Server stand-in (tests and tries only), shared by all
 * sessions of one {@link Server}. It answers the procedures master..xp_jdbc_open, close, start,
 * end, prepare, commit, rollback, forget and recover, which the driver's XA resource calls on a
 * connection of its own, and keeps the branches they name.
 *
 * <p>Each branch has an H2 session of its own with autocommit off: its transaction is the
 * branch's work. xp_jdbc_start(xid, flags, cookie OUTPUT) creates or joins a branch and returns
 * a cookie naming it; a client session enlisted with that cookie (transaction manager request,
 * see {@link #enlist(byte[])}) runs its statements on the branch's H2 session until it unenlists.
 * Commit and rollback commit or roll back that H2 transaction and close the session.
 *
 * <p>An xid travels as bytes: formatId as 4 bytes little-endian, the gtrid length byte, the bqual
 * length byte, then gtrid and bqual. xp_jdbc_recover(flags, xids OUTPUT) returns the number of
 * prepared branches as its status and their xids one after the other in that layout.
 *
 * <p>Each procedure returns the XA return code as its status: 0 (XA_OK), 3 (XA_RDONLY, from
 * prepare of a branch that changed nothing; the branch is then finished), 100 (XA_RBROLLBACK,
 * a branch ended with TMFAIL is rolled back at prepare or commit), or a negative error:
 * -3 XAER_RMERR, -4 XAER_NOTA (no such branch), -5 XAER_INVAL (bad flags or arguments),
 * -6 XAER_PROTO (call out of order), -8 XAER_DUPID (start of an xid that exists).
 */
final class Xa
{
    static final int XA_OK = 0;
    static final int XA_RDONLY = 3;
    static final int XA_RBROLLBACK = 100;
    static final int XAER_RMERR = -3;
    static final int XAER_NOTA = -4;
    static final int XAER_INVAL = -5;
    static final int XAER_PROTO = -6;
    static final int XAER_DUPID = -8;

    static final int TMNOFLAGS = 0;
    static final int TMJOIN = 0x00200000;
    static final int TMSUSPEND = 0x02000000;
    static final int TMSUCCESS = 0x04000000;
    static final int TMRESUME = 0x08000000;
    static final int TMFAIL = 0x20000000;
    static final int TMONEPHASE = 0x40000000;

    /** Where a branch is: associated with work, ended (idle), or prepared. */
    private static final int ACTIVE = 1;
    private static final int IDLE = 2;
    private static final int PREPARED = 3;

    /** One transaction branch and the H2 session that holds its work. */
    static final class Branch
    {
        final String key;
        final byte[] xid;
        final byte[] cookie;
        final Connection h2;
        int state = ACTIVE;
        boolean suspended;
        boolean rollbackOnly;

        Branch(String key, byte[] xid, byte[] cookie, Connection h2)
        {
            this.key = key;
            this.xid = xid;
            this.cookie = cookie;
            this.h2 = h2;
        }

        /** Whether the branch's work can still change, so a session may be enlisted in it. */
        boolean open()
        {
            return state != PREPARED;
        }
    }

    private final Server server;

    private final Map<String, Branch> byXid = new LinkedHashMap<String, Branch>();

    private final Map<String, Branch> byCookie = new HashMap<String, Branch>();

    private long nextCookie = 1;

    Xa(Server server)
    {
        this.server = server;
    }

    /** Whether the procedure name (without database and owner) is one of the XA procedures. */
    static boolean handles(String procedure)
    {
        return procedure.toLowerCase(Locale.ROOT).startsWith("xp_jdbc_");
    }

    /**
     * Runs an XA procedure. The answer is as a procedure's array: element 0 the return status,
     * element i the value of argument i after the call.
     *
     * @param procedure  the procedure name without database and owner
     * @param args       the argument values in order
     */
    synchronized Object[] call(String procedure, Object[] args) throws SQLException
    {
        Object[] values = new Object[args.length + 1];
        System.arraycopy(args, 0, values, 1, args.length);
        String op = procedure.toLowerCase(Locale.ROOT).substring("xp_jdbc_".length());
        switch (op) {
            case "open":
            case "close":
                values[0] = XA_OK;
                return values;
            case "recover":
                values[0] = recover(values);
                return values;
            case "start":
            case "end":
            case "prepare":
            case "commit":
            case "rollback":
            case "forget":
                break;
            default:
                throw new SQLException("Could not find stored procedure '" + procedure + "'.", "42000", 2812);
        }
        byte[] xid = args.length > 0 && args[0] instanceof byte[] ? (byte[]) args[0] : null;
        int flags = args.length > 1 && args[1] != null ? (int) Values.toLong(args[1]) : TMNOFLAGS;
        if (xid == null || !wellFormed(xid)) {
            values[0] = XAER_INVAL;
            return values;
        }
        String key = hex(xid);
        Branch branch = byXid.get(key);
        switch (op) {
            case "start":
                values[0] = start(key, xid, flags, branch, values);
                break;
            case "end":
                values[0] = end(branch, flags);
                break;
            case "prepare":
                values[0] = prepare(branch);
                break;
            case "commit":
                values[0] = commit(branch, flags);
                break;
            case "rollback":
                values[0] = rollback(branch);
                break;
            default:
                values[0] = forget(branch);
                break;
        }
        return values;
    }

    private int start(String key, byte[] xid, int flags, Branch branch, Object[] values) throws SQLException
    {
        if (flags == TMNOFLAGS) {
            if (branch != null) {
                return XAER_DUPID;
            }
            Connection h2 = server.openSession();
            h2.setAutoCommit(false);
            byte[] cookie = new byte[8];
            long id = nextCookie++;
            for (int i = 0; i < 8; i++) {
                cookie[i] = (byte) (id >>> (8 * i));
            }
            branch = new Branch(key, xid.clone(), cookie, h2);
            byXid.put(key, branch);
            byCookie.put(hex(cookie), branch);
        }
        else if (flags == TMJOIN || flags == TMRESUME) {
            if (branch == null) {
                return XAER_NOTA;
            }
            if (branch.state != IDLE || branch.suspended != (flags == TMRESUME)) {
                return XAER_PROTO;
            }
            branch.state = ACTIVE;
            branch.suspended = false;
        }
        else {
            return XAER_INVAL;
        }
        if (values.length > 3) {
            values[3] = branch.cookie.clone();
        }
        return XA_OK;
    }

    private int end(Branch branch, int flags)
    {
        if (flags != TMSUCCESS && flags != TMFAIL && flags != TMSUSPEND) {
            return XAER_INVAL;
        }
        if (branch == null) {
            return XAER_NOTA;
        }
        if (branch.state != ACTIVE) {
            return XAER_PROTO;
        }
        branch.state = IDLE;
        branch.suspended = flags == TMSUSPEND;
        if (flags == TMFAIL) {
            branch.rollbackOnly = true;
        }
        return XA_OK;
    }

    private int prepare(Branch branch)
    {
        if (branch == null) {
            return XAER_NOTA;
        }
        if (branch.state != IDLE) {
            return XAER_PROTO;
        }
        try {
            if (branch.rollbackOnly) {
                finish(branch, false);
                return XA_RBROLLBACK;
            }
            if (!changed(branch.h2)) {
                finish(branch, true);
                return XA_RDONLY;
            }
        }
        catch (SQLException e) {
            return XAER_RMERR;
        }
        branch.state = PREPARED;
        return XA_OK;
    }

    private int commit(Branch branch, int flags)
    {
        if (flags != TMNOFLAGS && flags != TMONEPHASE) {
            return XAER_INVAL;
        }
        if (branch == null) {
            return XAER_NOTA;
        }
        if (branch.state != (flags == TMONEPHASE ? IDLE : PREPARED)) {
            return XAER_PROTO;
        }
        try {
            if (branch.rollbackOnly) {
                finish(branch, false);
                return XA_RBROLLBACK;
            }
            finish(branch, true);
        }
        catch (SQLException e) {
            return XAER_RMERR;
        }
        return XA_OK;
    }

    private int rollback(Branch branch)
    {
        if (branch == null) {
            return XAER_NOTA;
        }
        if (branch.state == ACTIVE) {
            return XAER_PROTO;
        }
        try {
            finish(branch, false);
        }
        catch (SQLException e) {
            return XAER_RMERR;
        }
        return XA_OK;
    }

    private int forget(Branch branch)
    {
        if (branch == null) {
            return XAER_NOTA;
        }
        if (branch.state == ACTIVE) {
            return XAER_PROTO;
        }
        try {
            finish(branch, false);
        }
        catch (SQLException e) {
            return XAER_RMERR;
        }
        return XA_OK;
    }

    /** Status: the number of prepared branches; the second argument gets their xids. */
    private int recover(Object[] values)
    {
        List<byte[]> xids = new ArrayList<byte[]>();
        int length = 0;
        for (Branch branch : byXid.values()) {
            if (branch.state == PREPARED) {
                xids.add(branch.xid);
                length += branch.xid.length;
            }
        }
        byte[] packed = new byte[length];
        int at = 0;
        for (byte[] xid : xids) {
            System.arraycopy(xid, 0, packed, at, xid.length);
            at += xid.length;
        }
        if (values.length > 2) {
            values[2] = packed;
        }
        return xids.size();
    }

    /**
     * The branch a transaction manager cookie names, for a session to enlist in; null if there
     * is none or its work can no longer change.
     */
    synchronized Branch enlist(byte[] cookie)
    {
        Branch branch = byCookie.get(hex(cookie));
        return branch != null && branch.open() ? branch : null;
    }

    /** Commits or rolls back the branch's H2 transaction, closes its session and drops it. */
    private void finish(Branch branch, boolean commit) throws SQLException
    {
        byXid.remove(branch.key);
        byCookie.remove(hex(branch.cookie));
        try {
            if (commit) {
                branch.h2.commit();
            }
            else {
                branch.h2.rollback();
            }
        }
        finally {
            H2Host.closeQuietly(branch.h2);
        }
    }

    /** Whether the H2 session's open transaction has changed anything. */
    private static boolean changed(Connection h2) throws SQLException
    {
        try (PreparedStatement ps = h2.prepareStatement(
            "SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()");
             ResultSet rs = ps.executeQuery()) {
            return !rs.next() || rs.getBoolean(1);
        }
    }

    /** Whether the bytes are one xid in the packed layout: gtrid 1 to 64 bytes, bqual up to 64. */
    private static boolean wellFormed(byte[] xid)
    {
        if (xid.length < 6) {
            return false;
        }
        int gtrid = xid[4] & 0xFF;
        int bqual = xid[5] & 0xFF;
        return gtrid >= 1 && gtrid <= 64 && bqual <= 64 && xid.length == 6 + gtrid + bqual;
    }

    private static String hex(byte[] b)
    {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return s.toString();
    }
}
