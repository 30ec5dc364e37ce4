/*
 * Runs XA transaction branches on SQL Server by calling extended procedures in the master database
 * over a second, private connection, and enlists the application's connection in the resulting
 * distributed transaction. open must come first: it opens that private connection, notes whether
 * the server reports version 7.00, builds the DTC request from the application connection and
 * calls xp_jdbc_open; close reverses this. Every XA call goes through executeXaRpc, which turns an
 * SQLException into XAER_RMERR and a negative return code into an XAException with that code.
 * start keeps the cookie the server returns for enlist, and the version flag decides whether
 * unenlisting follows end or commit, rollback and forget.
 */
package macromedia.jdbcx.sqlserver;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.sqlserver.SQLServerConnection;
import macromedia.jdbc.sqlserver.tds.TDSDTCRequest;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXid;
import macromedia.util.UtilDebug;

/*
 *  SQLServerImplXAResource
 *
 *  Provides strategy implementation for SQLServerXAResource.
 */
public class SQLServerImplXAResource extends BaseImplXAResource
{
    private static String footprint = "$Revision:   3.2.1.1  $";

    /**
     * Each code is an index into XP_XA, so these values and the order of the call strings must
     * stay in step.
     */
    final static short XA_OPEN            =  0;
    final static short XA_CLOSE           =  1;
    final static short XA_START           =  2;
    final static short XA_END             =  3;
    final static short XA_PREPARE         =  4;
    final static short XA_COMMIT          =  5;
    final static short XA_ROLLBACK        =  6;
    final static short XA_FORGET          =  7;
    final static short XA_RECOVER         =  8;


    /**
     * Parameter 1 is always the int status; start binds xid bytes, flags and a binary cookie out
     * value, recover binds flags and a binary out value, and the others bind xid bytes and flags.
     */
    final static String XP_XA[] = {       "{? = call master..xp_jdbc_open}",
                                                        "{? = call master..xp_jdbc_close}",
                                                        "{? = call master..xp_jdbc_start (?, ?, ?)}",
                                                        "{? = call master..xp_jdbc_end (?, ?)}",
                                                        "{? = call master..xp_jdbc_prepare (?, ?)}",
                                                        "{? = call master..xp_jdbc_commit (?, ?)}",
                                                        "{? = call master..xp_jdbc_rollback (?, ?)}",
                                                        "{? = call master..xp_jdbc_forget (?, ?)}",
                                                        "{? = call master..xp_jdbc_recover (?, ?)}"
                                                        };

    BaseConnectionProperties connectProps;
    int timeout;
    SQLServerDataSource ds;
    SQLServerConnection txnConn;
    /**
     * nXids and xidBytes are filled by the last XA_RECOVER call and read right after it by
     * recover.
     */
    int nXids;
    byte xidBytes[ ];
    /**
     * Binary out value of xp_jdbc_start that enlist hands to the DTC request.
     */
    byte cookie[ ];
    /**
     * Refuses a new TMNOFLAGS start while a branch is attached and makes a repeated enlist do
     * nothing.
     */
    boolean enlisted = false;
    boolean isServer7 = true;
    TDSDTCRequest request = null;
    /**
     * The SQLException from the latest executeXaRpc, kept so open can rethrow it instead of a
     * wrapped XAException.
     */
    SQLException sqlEx = null;
    /**
     * Set by start and read by end to decide whether XAER_RMERR is tolerated.
     */
    boolean startedWithJoin = false;


    /**
     * Only stores references; no server work happens until open.
     */
    public SQLServerImplXAResource (SQLServerDataSource ds, BaseConnection conn)
    {
        this.connection = conn;
        this.connectProps = conn.getConnectProperties( );
        this.ds = ds;
    }

    protected void open ( )
        throws SQLException 
    {
        txnConn = new SQLServerConnection( );
        // Uses the application connection's properties, so the procedures run on the same server
        // and database.
        txnConn.open (connectProps, new BaseExceptions (BaseClassUtility.getRootName(toString(), "ImplXAResource")), new UtilDebug());
        txnConn.setTransactionIsolation (2112);
        String serverVersionStr = txnConn.getMetaData( ).getDatabaseProductVersion( );
        {
            isServer7 = false;
            // The match needs this exact product text, two spaces included; any other version text
            // leaves the flag false.
            if (serverVersionStr.startsWith("Microsoft SQL Server  7.00"))
            {
                isServer7 = true;
            }
            // Built from the application connection, so enlist and unenlist act on that connection
            // rather than on txnConn.
            this.request = ((SQLServerConnection)connection).createTDSDTCRequest( );
            // executeXaRpc records the SQLException before throwing, so the original error is
            // rethrown when present; a negative return code alone becomes a new SQLException with
            // the XA message.
            try { executeXaRpc (XA_OPEN); } catch (XAException xae) { if (sqlEx != null) throw sqlEx; else throw new SQLException (xae.getMessage( )); }
       }
    }

    protected void close ( )
        throws SQLException 
    {
        
        try
        {
            executeXaRpc (XA_CLOSE);
        }
        catch (XAException xae)
        {
            // Only the XA error code is reported; a failure inside the procedure call shows as
            // XAER_RMERR.
            throw new SQLException ("xa_close failed, returns " + xae.errorCode);
        }
        finally
        {
            // Runs even when xa_close fails, so the private connection is always closed and
            // dropped.
            request = null;
            txnConn.close( );
            txnConn = null;
        }
    }

    protected void start (Xid xid, int flags)
        throws XAException 
    {
        // Joining or resuming is still accepted while enlisted; only a fresh start with no flags
        // is refused.
        if (enlisted && flags == XAResource.TMNOFLAGS)
        {
            XAException xae = new XAException ("Transaction has to commit/rollback before another transaction starts.");
            xae.errorCode = XAException.XAER_PROTO;
            throw xae;
        }

        startedWithJoin = (flags & XAResource.TMJOIN) != 0;
        executeXaRpc (XA_START, xid, flags);
        // Enlisting follows the procedure call because it needs the cookie that call stored.
        enlist( );
    }

    protected void end (Xid xid, int flags)
        throws XAException
    {
        try
        {
            executeXaRpc (XA_END, xid, flags);
            if (! isServer7)
            {
                unenlist( );
            }
        }
        catch (XAException xae)
        {
            //  a branch started with TMJOIN ignores resource manager errors on end
            if (! startedWithJoin || xae.errorCode != XAException.XAER_RMERR)
            {
                throw xae;
            }
        }
    }

    protected int prepare (Xid xid)
        throws XAException
    {
        // The procedure's non-negative return code is passed back unchanged as the prepare result.
        return executeXaRpc (XA_PREPARE, xid, 0);
    }

    protected void commit (Xid xid, boolean onePhase)
        throws XAException
    {
        // Example: onePhase true sends TMONEPHASE as the flags argument; false sends 0.
        int flags = 0;
        if (onePhase)
            flags |= XAResource.TMONEPHASE;
        executeXaRpc (XA_COMMIT, xid, flags);
        if (isServer7)
        {
            unenlist( );
        }
    }

    protected void rollback (Xid xid)
        throws XAException
    {
        executeXaRpc (XA_ROLLBACK, xid, 0);
        if (isServer7)
        {
            unenlist( );
        }
    }

    protected void forget (Xid xid)
        throws XAException
    {
        executeXaRpc (XA_FORGET, xid, 0);
        if (isServer7)
        {
            unenlist( );
        }
    }

    protected Xid[ ] recover (int flags)
        throws XAException
    {
        // Sets nXids from the procedure's return code and xidBytes from its binary out value.
        executeXaRpc (XA_RECOVER, null, flags);
        int offsetIn = 0;
        // With nXids zero the loop is skipped and an empty array is returned.
        BaseXid xids[ ] = new BaseXid[nXids];
        for (int i = 0; i < nXids; i++)
        {
            // Each record is a 4-byte little-endian format id, one length byte each for gtrid and
            // bqual, then the two byte strings, as getXidBytes writes them. Example: bytes 01 00
            // 00 00 02 01 AA BB CC give formatId 1, gtrid {AA,BB}, bqual {CC} and advance offsetIn
            // by 9.
            int formatId = 
                ( (xidBytes[offsetIn + 0] & 0xff) << 0 )  +
                ( (xidBytes[offsetIn + 1] & 0xff) << 8 )  +
                ( (xidBytes[offsetIn + 2] & 0xff) << 16 ) +
                ( (xidBytes[offsetIn + 3] & 0xff) << 24 );
            offsetIn += 4;
            int gtrid_len   = xidBytes[offsetIn + 0];
            offsetIn        += 1;
            int bqual_len   = xidBytes[offsetIn + 0];
            offsetIn        += 1;
            byte[ ]  gtrid  = new byte[gtrid_len];
            byte[ ]  bqual  = new byte[bqual_len];
            System.arraycopy (xidBytes, offsetIn, gtrid,  0, gtrid_len);
            offsetIn        += gtrid_len;
            System.arraycopy (xidBytes,  offsetIn, bqual,  0, bqual_len);
            offsetIn        += bqual_len;
            xids[i]         = new BaseXid (formatId, gtrid, bqual);
        }
        return xids;
    }

    protected  boolean setTransactionTimeout (int timeout)
        throws XAException
    {
        //  Any non-negative value is saved,
        //  a negative value causes XAER_INVAL.
        if (timeout < 0)
        {
            throw new XAException (XAException.XAER_INVAL);
        }
        // The value is only stored and read back by getTransactionTimeout; returning false tells
        // the caller it was not applied.
        this.timeout = timeout;
        return false;
    }

    protected int getTransactionTimeout( )
        throws XAException
    {
        return timeout;
    }

    //  Identifies the resource manager by server name, port and database.
    protected String getRmIdentification( )
        throws XAException
    {
        String serverNameStr = connectProps.get("serverName");
        String portNumberStr = connectProps.get("portNumber");
        String dbNameStr = connectProps.get("databaseName");
        // Example: serverName db1, portNumber 1433 and databaseName sales give db1_1433_sales.
        return serverNameStr + "_" + portNumberStr + "_" + dbNameStr;
    }

    private final int executeXaRpc (short xaOp)
        throws XAException
    {
        // Used by open and close, which take no xid; their call strings have no flags parameter,
        // so none is bound.
        return executeXaRpc (xaOp, null, XAResource.TMNOFLAGS);
    }

    private final int executeXaRpc (short xaOp, Xid xid, int flags)
        throws XAException
    {
        int rcReturn = 0;
        CallableStatement cstmtXaRpc = null;
        // Cleared first so an error from an earlier call is never rethrown.
        sqlEx = null;


        try
        {
            String xaRpc = XP_XA[xaOp];
            cstmtXaRpc = txnConn.prepareCall (xaRpc);
            cstmtXaRpc.registerOutParameter (1, Types.INTEGER);
            switch (xaOp)
            {
            case XA_START:
                // XA_START falls through after registering its cookie out value, so it binds xid
                // and flags like the other branch operations.
                cstmtXaRpc.registerOutParameter (4, Types.BINARY);
            case XA_END:
            case XA_PREPARE:
            case XA_COMMIT:
            case XA_ROLLBACK:
            case XA_FORGET:
                cstmtXaRpc.setBytes (2, getXidBytes (xid));
                cstmtXaRpc.setInt (3, flags);
                break;

            case XA_RECOVER:
                // recover binds flags as parameter 2 instead of an xid and receives the packed
                // xids in parameter 3.
                cstmtXaRpc.setInt (2, flags);
                cstmtXaRpc.registerOutParameter (3, Types.BINARY);
                break;
            }
            cstmtXaRpc.executeUpdate( );
            rcReturn = cstmtXaRpc.getInt (1);
            switch (xaOp)
            {
            case XA_START:
                cookie = cstmtXaRpc.getBytes (4);
                break;

            case XA_RECOVER:
                // For recover the status is the number of xids, not just a success code.
                nXids = rcReturn;
                xidBytes = cstmtXaRpc.getBytes (3);
                break;
            }
        }
        catch (SQLException sqle)
        {
            // Held instead of thrown so the statement is closed first.
            sqlEx = sqle;
        }
        finally
        {
            try 
            {
                if (cstmtXaRpc != null)
                    cstmtXaRpc.close( );
            } catch (SQLException sqle) {
            } finally {
                // In the inner finally so the XAER_RMERR conversion still happens when closing the
                // statement fails; a close failure by itself is ignored.
                if (sqlEx != null)
                {
                    XAException xae = new XAException (sqlEx.getMessage( ));
                    xae.errorCode = XAException.XAER_RMERR;
                    throw xae;
                }
            }
        }

        //  verify the return code now.
        verifyReturnCode ("", rcReturn);

        return (rcReturn);
    }

    private final void verifyReturnCode (String proc, int rcReturn)
        throws XAException
    {
        //  Verify the return code.
        if (rcReturn >= 0)
        {
            return;
        }
        // Zero and positive codes pass; a code of -4, for example, becomes an XAException whose
        // errorCode is -4.
        XAException xae = new XAException (proc);
        xae.errorCode = rcReturn;
        throw xae;
    }

    private byte[ ] getXidBytes (Xid xid)
    {
        int formatId               = xid.getFormatId( );
        byte gtrid[]    = xid.getGlobalTransactionId( );
        byte bqual[]    = xid.getBranchQualifier( );

        // Example: a 4-byte gtrid and a 2-byte bqual give 6 + 4 + 2 = 12 bytes: format id, two
        // length bytes, then both ids.
        int len                                 = 6 + gtrid.length + bqual.length;
        byte xidBytes[ ]                = new byte[ len ];

        // Least significant byte first; formatId 0x01020304 is written as 04 03 02 01.
        xidBytes[0]          = (byte )((formatId >>> 0 ) & 0xff);
        xidBytes[1]          = (byte )((formatId >>> 8 ) & 0xff);
        xidBytes[2]          = (byte )((formatId >>> 16) & 0xff);
        xidBytes[3]          = (byte )((formatId >>> 24) & 0xff);

        xidBytes[4]          = (byte )gtrid.length;
        xidBytes[5]          = (byte )bqual.length;

        System.arraycopy (gtrid, 0, xidBytes, 6, gtrid.length);
        System.arraycopy (bqual, 0, xidBytes, 6 + gtrid.length, bqual.length);

        return xidBytes;
    }

    void enlist ( )
        throws XAException 
    {
        // A second start on an enlisted branch, such as a TMJOIN, returns here without enlisting
        // again.
        if (enlisted)
            return;
        try
        {
            // Read before enlisting and written back afterwards unless it is serializable.
            int iso = connection.getTransactionIsolation( );
            request.enlistConnection (cookie);
            if (iso != BaseConnection.TRANSACTION_SERIALIZABLE)
                connection.setTransactionIsolation (iso);
            // Set only after both calls succeed, so a failure leaves the branch marked unenlisted.
            enlisted = true;
        }
        catch (SQLException sqle)
        {
            XAException xae = new XAException (sqle.getMessage( ));
            xae.errorCode = XAException.XAER_RMERR;
            throw xae;
        }
    }

    void unenlist ( )
        throws XAException 
    {
        try
        {
            // If unenlisting fails, enlisted stays true and later starts with no flags are
            // refused.
            request.unenlistConnection( );
            enlisted = false;
        }
        catch (SQLException sqle)
        {
            XAException xae = new XAException (sqle.getMessage( ));
            xae.errorCode = XAException.XAER_RMERR;
            throw xae;
        }
    }
}
