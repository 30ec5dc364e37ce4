/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The distributed transaction branches of a stand-in host (tests and tries only), shared by all
 * sessions of one {@link Host}; each host's sessions answer their driver's XA requests (SQL
 * Server's xp_jdbc procedures, Oracle's JAVA_XA package) through it.
 *
 * <p>Each branch has an H2 session of its own with autocommit off: its transaction is the
 * branch's work. {@link #start} creates or joins a branch; a client session associated with it
 * (by its cookie or its xid) runs its statements on the branch's H2 session until it leaves it.
 * Commit and rollback commit or roll back that H2 transaction and close the session.
 *
 * <p>An xid is kept as bytes: formatId as 4 bytes little-endian, the gtrid length byte, the
 * bqual length byte, then gtrid and bqual ({@link #xid}).
 *
 * <p>Each call returns the XA return code: 0 (XA_OK), 3 (XA_RDONLY, from prepare of a branch
 * that changed nothing; the branch is then finished), 100 (XA_RBROLLBACK, a branch ended with
 * TMFAIL is rolled back at prepare or commit), or a negative error: -3 XAER_RMERR, -4 XAER_NOTA
 * (no such branch), -5 XAER_INVAL (bad flags or arguments), -6 XAER_PROTO (call out of order),
 * -8 XAER_DUPID (start of an xid that exists).
 */
public final class Xa
{
    public static final int XA_OK = 0;
    public static final int XA_RDONLY = 3;
    public static final int XA_RBROLLBACK = 100;
    public static final int XAER_RMERR = -3;
    public static final int XAER_NOTA = -4;
    public static final int XAER_INVAL = -5;
    public static final int XAER_PROTO = -6;
    public static final int XAER_DUPID = -8;

    public static final int TMNOFLAGS = 0;
    public static final int TMJOIN = 0x00200000;
    public static final int TMSUSPEND = 0x02000000;
    public static final int TMSUCCESS = 0x04000000;
    public static final int TMRESUME = 0x08000000;
    public static final int TMFAIL = 0x20000000;
    public static final int TMONEPHASE = 0x40000000;

    /** Where a branch is: associated with work, ended (idle), or prepared. */
    private static final int ACTIVE = 1;
    private static final int IDLE = 2;
    private static final int PREPARED = 3;

    /** One transaction branch and the H2 session that holds its work. */
    public static final class Branch
    {
        final String key;
        final byte[] xid;
        /** A name of the branch for the sessions that enlist by cookie. */
        public final byte[] cookie;
        /** The H2 session of the branch's work. */
        public final Connection h2;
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

    private final Host host;

    private final Map<String, Branch> byXid = new LinkedHashMap<String, Branch>();

    private final Map<String, Branch> byCookie = new HashMap<String, Branch>();

    private long nextCookie = 1;

    public Xa(Host host)
    {
        this.host = host;
    }

    /** An xid in the packed layout. */
    public static byte[] xid(int formatId, byte[] gtrid, byte[] bqual)
    {
        byte[] x = new byte[6 + gtrid.length + bqual.length];
        for (int i = 0; i < 4; i++) {
            x[i] = (byte) (formatId >>> (8 * i));
        }
        x[4] = (byte) gtrid.length;
        x[5] = (byte) bqual.length;
        System.arraycopy(gtrid, 0, x, 6, gtrid.length);
        System.arraycopy(bqual, 0, x, 6 + gtrid.length, bqual.length);
        return x;
    }

    public static int formatId(byte[] xid)
    {
        return (xid[0] & 0xFF) | ((xid[1] & 0xFF) << 8) | ((xid[2] & 0xFF) << 16) | ((xid[3] & 0xFF) << 24);
    }

    public static byte[] gtrid(byte[] xid)
    {
        byte[] g = new byte[xid[4] & 0xFF];
        System.arraycopy(xid, 6, g, 0, g.length);
        return g;
    }

    public static byte[] bqual(byte[] xid)
    {
        byte[] b = new byte[xid[5] & 0xFF];
        System.arraycopy(xid, 6 + (xid[4] & 0xFF), b, 0, b.length);
        return b;
    }

    /** Whether the bytes are one xid in the packed layout: gtrid 1 to 64 bytes, bqual up to 64. */
    public static boolean wellFormed(byte[] xid)
    {
        if (xid == null || xid.length < 6) {
            return false;
        }
        int gtrid = xid[4] & 0xFF;
        int bqual = xid[5] & 0xFF;
        return gtrid >= 1 && gtrid <= 64 && bqual <= 64 && xid.length == 6 + gtrid + bqual;
    }

    /** Starts a new branch (TMNOFLAGS) or joins or resumes one (TMJOIN, TMRESUME). */
    public synchronized int start(byte[] xid, int flags) throws SQLException
    {
        if (!wellFormed(xid)) {
            return XAER_INVAL;
        }
        String key = hex(xid);
        Branch branch = byXid.get(key);
        if (flags == TMNOFLAGS) {
            if (branch != null) {
                return XAER_DUPID;
            }
            Connection h2 = host.openSession();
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
        return XA_OK;
    }

    /** Ends the association of work with a branch: TMSUCCESS, TMFAIL or TMSUSPEND. */
    public synchronized int end(byte[] xid, int flags)
    {
        if (!wellFormed(xid) || (flags != TMSUCCESS && flags != TMFAIL && flags != TMSUSPEND)) {
            return XAER_INVAL;
        }
        Branch branch = byXid.get(hex(xid));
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

    public synchronized int prepare(byte[] xid)
    {
        Branch branch = wellFormed(xid) ? byXid.get(hex(xid)) : null;
        if (branch == null) {
            return wellFormed(xid) ? XAER_NOTA : XAER_INVAL;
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

    /** Commits a prepared branch, or with onePhase an ended one. */
    public synchronized int commit(byte[] xid, boolean onePhase)
    {
        Branch branch = wellFormed(xid) ? byXid.get(hex(xid)) : null;
        if (branch == null) {
            return wellFormed(xid) ? XAER_NOTA : XAER_INVAL;
        }
        if (branch.state != (onePhase ? IDLE : PREPARED)) {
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

    public synchronized int rollback(byte[] xid)
    {
        return drop(xid);
    }

    /**
     * Here forget rolls back any ended or prepared branch, just as rollback does. XA's forget only
     * discards a branch that was completed heuristically.
     */
    public synchronized int forget(byte[] xid)
    {
        return drop(xid);
    }

    private int drop(byte[] xid)
    {
        Branch branch = wellFormed(xid) ? byXid.get(hex(xid)) : null;
        if (branch == null) {
            return wellFormed(xid) ? XAER_NOTA : XAER_INVAL;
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

    /** The xids of the prepared branches. */
    public synchronized List<byte[]> recover()
    {
        List<byte[]> xids = new ArrayList<byte[]>();
        for (Branch branch : byXid.values()) {
            if (branch.state == PREPARED) {
                xids.add(branch.xid.clone());
            }
        }
        return xids;
    }

    /** The branch of an xid whose work can still change, for a session to work in; or null. */
    public synchronized Branch branch(byte[] xid)
    {
        Branch branch = wellFormed(xid) ? byXid.get(hex(xid)) : null;
        return branch != null && branch.open() ? branch : null;
    }

    /**
     * The branch a transaction manager cookie names, for a session to enlist in; null if there
     * is none or its work can no longer change.
     */
    public synchronized Branch enlist(byte[] cookie)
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

    private static String hex(byte[] b)
    {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return s.toString();
    }
}
