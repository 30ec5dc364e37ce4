/*
 * Runs SQL statements, stored procedure calls and row fetches against an Oracle server by building
 * TTI subpackets, sending them over the connection's Net8 channel and reading the typed reply
 * codes back. The constructor opens one server cursor; prepare parses on it, and execute binds
 * parameters, rewrites procedure calls into anonymous blocks and sends the call. fetchNext then
 * pulls rows in arrays through one buffered packet per result set. getNextResultType walks ref
 * cursor output parameters after a procedure call, switching currentCursorId and
 * CurrentResultsetIndex. Every server round trip shares the gTTIoer error packet, which is reset
 * before each reply is read and checked afterwards.
 */
package macromedia.jdbc.oracle;

import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.oracle.net8.OracleNet8Communication;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.TTIFUNDataPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL7;
import macromedia.jdbc.oracle.net8.TTIFUN_OCANCEL;
import macromedia.jdbc.oracle.net8.TTIFUN_OCLOSE;
import macromedia.jdbc.oracle.net8.TTIFUN_ODNY;
import macromedia.jdbc.oracle.net8.TTIFUN_OOPEN;
import macromedia.jdbc.oracle.net8.TTIIOVDataPacket;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXHDataPacket;
import macromedia.util.UtilException;

/**
 * Each instance owns one server cursor, Oracid, opened in the constructor and closed by close().
 * Result sets that come back as ref cursors run on other cursor ids, held in currentCursorId while
 * they are read.
 */
public class OracleImplStatement extends BaseImplStatement
{
    private static String footprint = "$Revision:   3.24.1.4  $";

    public OracleNet8Communication comm;
    /**
     * Set to the exception built from a server error reply at the throw sites that use the "throw
     * (myException = ...)" form. Other throws, such as the batch exception and protocol errors,
     * leave it unchanged.
     */
    public SQLException myException;

    public OracleImplConnection implConn;

    /**
     * Cursor id returned by the open-cursor reply in the constructor. Plain statements execute on
     * it, prepare parses on it and close() closes it, while closeResultset never closes it.
     */
    private short Oracid;
    /**
     * Cursor that fetches and describes act on: Oracid for a query, or the id read from a ref
     * cursor output parameter in getNextResultType. closeResultset sets it to 0 after closing a
     * ref cursor.
     */
    private short currentCursorId;
    /**
     * Position (1-based) of the last ref cursor parameter handed out by getNextResultType. It is 0
     * before the first one after a procedure call, and -1 when there are no procedure parameters
     * to walk, which skips the walk entirely.
     */
    private int currentRefCursorPos;
    /**
     * Index into the per-result-set arrays. After a procedure call execute leaves it at -1, so the
     * first ref cursor found by getNextResultType brings it to 0.
     */
    int CurrentResultsetIndex;
    private int rowsAffected;
    /**
     * Pending result kind using the codes 1 (no result), 2 (result set) and 3 (row count) seen in
     * the comments below. getNextResultType returns it once and then resets it to 1.
     */
    private int currentResult;
    /**
     * Stays null until a batch DML execution succeeds. It then holds one Statement.SUCCESS_NO_INFO
     * entry per slot of parameterSets' capacity.
     */
    private int[] lastBatchAffectedRowcounts = null;
    /**
     * Per result set, the number of rows announced by the last row header that fetchNext has not
     * yet consumed. When it reaches 0, the next fetchNext sends a new fetch request.
     */
    private int[] rowsInBuffer;
    private int resultSetType;
    private int resultSetConcurrency;
    /**
     * Per result set: whether a fetch call carrying column defines has already been sent for the
     * cursor. Once it is true, later fetches send no defines.
     */
    private boolean[] CursorVarsDefined;
    /**
     * Per result set: set once the cursor reports no more data, after which fetchNext returns
     * false without touching the network.
     */
    private boolean[] AllRowsFetched;
    /**
     * Shared error packet for every reply. Callers set retCode to 0 before reading a reply, so a
     * nonzero value afterwards means that reply carried an error. curRowNumber supplies the row
     * counts of DML and procedure calls.
     */
    private TTIOERDataPacket gTTIoer;
    /**
     * Rows requested per fetch: 1 when any column is long or a LOB, fetchSize when it is set,
     * otherwise estimated from the row width. It is then rescaled after each reply while fetchSize
     * is 0.
     */
    private int arrayfetchsize = 0;
    /**
     * Per result set, the fetch call reused for every fetch on that cursor. The slot is nulled
     * once the server reports the end of data.
     */
    private TTIFUN_OALL7[] oall7fetch;
    private TTIRXHDataPacket fetchheader;
    private TTIRXDDataPacket[] fetchrows;
    private int FetchcolCount;
    /**
     * True after a successful prepare(). reset(), setSQL() and close() clear it, as does execute
     * when a parameter is a block, is too long for a plain bind, or is a null LOB. While it is
     * true, execute clears bit 1 of the call options.
     */
    private boolean isPreparedPreparedStatement = false;
    /**
     * Column descriptions cached per result set. A query whose slot 0 is already described is
     * executed and fetched in a single request; the cache is dropped when prepare runs or a
     * non-prepared execute sees different SQL text.
     */
    public BaseColumns[] CurrentRSDescriptions;
    /**
     * Original SQL of the previous execute. It is compared with the upper-cased call text to reuse
     * rememberedNativeSQL, and by reference to decide whether cached descriptions still apply.
     */
    private String lastExecutedSQL;
    /**
     * Anonymous block produced by the last procedure rewrite. It stays null when the rewrite
     * changed how parameters are bound, because that binding must be rebuilt by a fresh lookup
     * each time.
     */
    private String rememberedNativeSQL = null;
    /**
     * Number of result sets the current execution can produce. execute sets it to 1, and
     * getRealProcParams recounts it as the number of ref cursor arguments; the per-result-set
     * arrays are grown to this size.
     */
    int TotalNrResultsets;
    /**
     * Parameter set being bound: the first element of parameterSets, possibly replaced by the
     * procedure's real argument list. appendParameterdata leaves it at the last batch set.
     */
    private BaseParameters bParams;
    /**
     * JDBC types of the target columns learned by the describe step, indexed by parameter position
     * minus 1. The length checks in execute consult an entry when it is nonzero.
     */
    private int[] RememberedTargetLongTypes;
    /**
     * Packet used for synchronous request/reply exchanges: open, execute, describe, cancel and
     * close.
     */
    protected OracleNet8NSPTDAPacket NSPTDAPacket;
    /**
     * One packet per result set for fetches, so that the row data pending for each cursor stays in
     * its own stream. Slots may be null after execute reallocates the array and are created lazily
     * in fetchNext.
     */
    protected OracleNet8NSPTDAPacket[] bufferedNSPTDAPackets;

    // Public constructors

    public OracleImplStatement(int resultSetType, int resultSetConcurrency, OracleNet8Communication comm, OracleImplConnection conn) throws SQLException
    {
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        isPreparedPreparedStatement = false;
        this.comm = comm;
        this.implConn = conn;
        // Per-result-set arrays start with a single slot for a plain statement. execute enlarges
        // them when a procedure call returns more result sets.
        this.CursorVarsDefined = new boolean[1];
        this.CursorVarsDefined[0] = false;
        this.AllRowsFetched = new boolean[1];
        this.AllRowsFetched[0] = false;
        this.currentRefCursorPos = 0;
        this.CurrentResultsetIndex = 0;
        this.TotalNrResultsets = 0;
        bufferedNSPTDAPackets = new OracleNet8NSPTDAPacket[1];
        bufferedNSPTDAPackets[0] = new OracleNet8NSPTDAPacket(this.comm, true);
        this.fetchrows = new TTIRXDDataPacket[1];
        this.oall7fetch = new TTIFUN_OALL7[1];
        this.bParams = null;

        NSPTDAPacket = new OracleNet8NSPTDAPacket(this.comm, false);
        gTTIoer = new TTIOERDataPacket();

        // We need a cursor to execute statements on
        TTIFUN_OOPEN opencursor = new TTIFUN_OOPEN();
        // Open-cursor round trip: append the subpacket, send it, receive the reply, then parse it.
        // Every server call in this class follows this order.
        NSPTDAPacket.appendTTISubPacket(opencursor);
        NSPTDAPacket.sendRequest();
        NSPTDAPacket.receiveReply();

        // The error packet is shared, so retCode is cleared first; a nonzero value after
        // processReply can then come only from this reply.
        gTTIoer.retCode = 0;
        processReply(opencursor);
        if ( gTTIoer.retCode != 0 )
        {
            String[] buf = new String[1];
            buf[0] = gTTIoer.errMsg;
            throw (myException = this.comm.exceptions.getException(6001, buf,
                    gTTIoer.getSQLState(), gTTIoer.retCode));
        }

        // The new cursor id is read from the reply only after the error check, so a failed open
        // never stores an id.
        this.Oracid = opencursor.cid;
    }

    public void reset() throws SQLException
    {
        // Forces the next execute to send a full call instead of relying on an earlier parse.
        isPreparedPreparedStatement = false;
    }

    protected void setSQL(BaseSQL sql)
    {
        super.setSQL(sql);
        // New SQL text invalidates any earlier parse on the cursor, so the next execute must not
        // skip parsing.
        isPreparedPreparedStatement = false;
    }

    public String getRowIdColumnName()
    {
        // Oracle's row address pseudocolumn.
        return "ROWID";
    }

    public void cancel() throws SQLException
    {
        try
        {
            // Cancels by sending a break marker on the buffered packet of result set 0 rather than
            // a TTI request. A UtilException is turned into a SQLException through the
            // connection's exception factory.
            bufferedNSPTDAPackets[0].SendBreakMarkerPacket();
        }
        catch (UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Reads TTC message codes from the buffered packet of stream NrStream. Codes -1 and 9 end the
     * reply; code 4 loads gTTIoer and ends it; code 8 fills received and continues. On 6 or 7 it
     * returns at once, leaving the packet positioned so the caller reads the row header or row
     * data itself; otherwise it returns 0. Unlike processReply it has no case for code 11, so that
     * code throws 7002 "08001".
     */
    private int processBufferedReply(TTIFUNDataPacket received, int NrStream) throws SQLException
    {
        boolean finished = false;

        while (!finished)
        {
            int msgCode = bufferedNSPTDAPackets[NrStream].getNextTTCCode();

            switch (msgCode)
            {
                case -1:
                case 9:
                    finished = true;
                    break;
                case 4: // error packet
                    bufferedNSPTDAPackets[NrStream].getNextNextTTISubpacket(gTTIoer);
                    finished = true;
                    break;
                case 8:
                    bufferedNSPTDAPackets[NrStream].getNextNextTTISubpacket(received);
                    break;
                case 6: // row header
                case 7: // row data
                    return msgCode;
                default:
                    throw implConn.exceptions.getException(7002, "08001");
            } // switch
        }
        return 0;
    }

    /**
     * Same loop as processBufferedReply but on the synchronous packet, with one more case: code 11
     * is read into a throwaway TTIIOVDataPacket so parsing can continue. A return of 6 or 7 leaves
     * the packet at that subpacket; anything unexpected throws 7002 "08001".
     */
    private int processReply(TTIFUNDataPacket received) throws SQLException
    {
        boolean finished = false;

        while (!finished)
        {
            int msgCode = NSPTDAPacket.getNextTTCCode();

            switch (msgCode)
            {
                case -1:
                case 9:
                    finished = true;
                    break;
                case 4: // error packet
                    NSPTDAPacket.getNextNextTTISubpacket(gTTIoer);
                    finished = true;
                    break;
                case 8:
                    NSPTDAPacket.getNextNextTTISubpacket(received);
                    break;
                case 11:
                    TTIIOVDataPacket dummy = new TTIIOVDataPacket();
                    NSPTDAPacket.getNextNextTTISubpacket(dummy);
                    break;
                case 6: // row header
                case 7: // row data
                    return msgCode;
                default:
                    throw implConn.exceptions.getException(7002, "08001");
            } // switch
        }
        return 0;
    }

    public int[] getBatchRowsAffectedCount()
    {
        // Returns an empty array rather than null before any batch has run.
        if (lastBatchAffectedRowcounts == null)
            return new int[0];
        else
            return lastBatchAffectedRowcounts;
    }

    public BaseImplResultSet getNextResultSet() throws SQLException
    {
        // The result set is bound to whatever cursor id and index getNextResultType or execute
        // last selected, so those must be set before this is called.
        return new OracleImplResultset(currentCursorId, CurrentResultsetIndex);
    }

    public int getNextResultType() throws SQLException
    {
        // The pending result is consumed here, so two calls without a new execute return it only
        // once.
        int thisResult = currentResult;
        currentResult = 1; // no result

        // Walks bParams forward from the last position handed out and stops at the first later
        // output slot whose sqlType is -999. Example: parameters (1 IN, 2 ref cursor, 3 ref
        // cursor) after execute give index 0 on cursor 2, then index 1 on cursor 3, then 1 (no
        // result). A ref cursor found here replaces a pending row count as the returned kind.
        if (currentRefCursorPos >= 0)
        {
            BaseParameter curP;
            int pos = currentRefCursorPos + 1;
            int oldpos = currentRefCursorPos;

            // Advance to the next ref cursor output parameter
            while (pos <= bParams.count() && (oldpos == currentRefCursorPos))
            {
                curP = bParams.get(pos, 2);
                if (curP != null
                        && curP.sqlType == -999)
                {
                    thisResult = 2; // result set
                    CurrentResultsetIndex++;
                    // Each new result set starts undescribed, with no defines and an empty row
                    // buffer, so fetchNext describes and defines it afresh.
                    CurrentRSDescriptions[CurrentResultsetIndex] = null;
                    CursorVarsDefined[CurrentResultsetIndex] = false;
                    AllRowsFetched[CurrentResultsetIndex] = false;
                    rowsInBuffer[CurrentResultsetIndex] = 0;
                    rowsAffected = 0;
                    currentRefCursorPos = pos;
                    // The cursor id is the value the server returned into this output parameter
                    // during execute.
                    currentCursorId = curP.getShort(comm.exceptions);
                }
                pos++;
            }
        }

        if (thisResult == 1)
        {
            // With no result left, slot 0 must define its columns again on the next fetch.
            CursorVarsDefined[0] = false;
            AllRowsFetched[0] = false;
        }
        return thisResult;
    }

    // Doubles single quotes so the value can be placed in a SQL string literal
    private static String quoteLiteral(String value)
    {
        // Example: O'NEIL becomes O''NEIL, which keeps the name inside the quotes of the
        // dictionary query.
        return value == null ? null : value.replace("'", "''");
    }

    // Looks up the arguments of a stored procedure in SYS.ALL_ARGUMENTS and
    // builds the real parameter list: ref cursor arguments get their own
    // entries and literal arguments of the call are bound as input values.
    // For a package procedure the package name is used in the lookup as well.
    private BaseParameters getRealProcParams(String packageId, String owner,
            String packageName, String procedureName, BaseParameters
            baseparams, boolean returnStatus, boolean[] newSQL)
    {
        boolean got = false; // Did we find parameter info already in Hashtable?
        int[] mydata = null;
        BaseParameters realparams = null; // what are the real proc params?
        boolean direction;
        String fetchprocstring = null;

        // Without ref cursor support the parameters are used as given
        if (implConn.refCursorSupport == false)
            return baseparams;

        if (implConn.procParamInfoHashtable == null)
        {
            implConn.procParamInfoHashtable = new Hashtable<>();
        }
        // Cached flags are keyed by package.owner.procedure, where null parts appear as "null".
        // Each int holds, per position minus 1, bit 1 for IN, 2 for OUT, 4 for REF CURSOR, 8 for
        // BLOB and 16 for CLOB.
        mydata = (int[]) implConn.procParamInfoHashtable.get(packageName
                + "." + owner + "." + procedureName);
        got = mydata != null;

        if (!got)
        { // We didn't find a cached entry; to the actual lookup
            // Without an object id from name resolution, the arguments are filtered by package,
            // owner and object name. DATA_LEVEL=0 keeps only top-level arguments, and the
            // descending order makes the first row carry the highest position, which sizes the
            // arrays.
            if (packageId == null)
            {
                fetchprocstring = "SELECT UNIQUE POSITION, DATA_TYPE, IN_OUT "
                        + "FROM SYS.ALL_ARGUMENTS WHERE DATA_LEVEL=0 ";
                if (packageName != null)
                    fetchprocstring += "AND PACKAGE_NAME = '" + quoteLiteral(packageName)
                            + "' ";
                if (owner != null)
                    fetchprocstring += "AND OWNER = '" + quoteLiteral(owner) + "' ";
                fetchprocstring += " AND OBJECT_NAME = '" + quoteLiteral(procedureName)
                        + "' ORDER BY POSITION DESC";
            }
            else
            { // We do have a packageid
                fetchprocstring = "SELECT UNIQUE POSITION, DATA_TYPE, IN_OUT "
                        + "FROM SYS.ALL_ARGUMENTS WHERE OBJECT_ID = "
                        + packageId + " AND DATA_LEVEL=0 ORDER BY POSITION DESC";
            }
            // Create a NSPTDAPacket object if we don't have one yet
            if (NSPTDAPacket == null)
                NSPTDAPacket = new OracleNet8NSPTDAPacket(comm);
        }

        try
        {
            OracleColumn index = null;
            OracleColumn datatypeCol = null;
            OracleColumn inout = null;

            if (!got)
            {
                // Create a new auxiliary cursor
                short newcid = implConn.getAuxiliaryCursorid();

                // Simple open the cursor and execute the query
                TTIFUN_OALL7 fetchproc = new TTIFUN_OALL7(newcid, 32881);
                fetchproc.SetSqlStmt(fetchprocstring, implConn.wireCSmatchesOracleCS);
                fetchproc.SetBindArraySize(0);
                fetchproc.SetDefineArraySize(3);
                // Define 3 columns and create necessary struct for data retrieval
                fetchproc.defineCol(1, 1, 0, 0,
                        30, implConn.currentOraCharset, 1);
                fetchproc.defineCol(2, 1, 0, 0,
                        30, implConn.currentOraCharset, 1);
                fetchproc.defineCol(3, 1, 0, 0,
                        30, implConn.currentOraCharset, 1);
                fetchproc.SetFetchArraySize(1000);

                NSPTDAPacket.appendTTISubPacket(fetchproc);
                NSPTDAPacket.sendRequest();
                NSPTDAPacket.receiveReply();

                // Let's read the response from the auxiliary query
                if (processReply(oall7fetch[0]) != 6)
                { // If procedure has no arguments, we don't get a rowheader
                    return baseparams;
                }
                // The row header is consumed, then three 30-wide columns matching the defines are
                // registered. Each row data subpacket fills the data buffers of index, datatypeCol
                // and inout, which the loop below reads.
                TTIRXHDataPacket fetchheaderLocal = new TTIRXHDataPacket();
                NSPTDAPacket.getNextNextTTISubpacket(fetchheaderLocal);
                BaseColumns baseCols = new BaseColumns();
                // POSITION
                index = new OracleColumn(1, "", 30, 0, 0, 0);
                baseCols.add(index);
                // DATA_TYPE
                datatypeCol = new OracleColumn(1, "", 30, 0, 0, 0);
                baseCols.add(datatypeCol);
                // IN_OUT
                inout = new OracleColumn(1, "", 30, 0, 0, 0);
                baseCols.add(inout);

                fetchrows[0] = new TTIRXDDataPacket(baseCols);
            }

            // Counts down through the caller's parameters, because the argument rows arrive
            // highest position first. Example: three user parameters and arguments at positions 3,
            // 2 and 1 give index2 values 3, 2 and 1.
            int index2 = (baseparams == null) ? 0 : baseparams.count(); // this
            // counts
            // down.
            int countElems = 0;
            int regularParams = 0;
            Vector myvec = null;
            int countParams = 0;
            boolean mayRead = true;

            if (!got)
            {
                // Row data (code 7) means at least one argument row is available.
                if (processReply(oall7fetch[0]) == 7)
                    mayRead = true;
                else
                    mayRead = false;
            }
            else
            {
                // With a cached entry the loop walks countParams down from the array length
                // instead of reading rows.
                countParams = mydata.length;
                if (countParams > 0)
                    mayRead = true;
                else
                    mayRead = false;
            }

            // Loop over each argument, highest position first
            TotalNrResultsets = 0;
            while (mayRead)
            { // More data
                if (!got)
                {
                    NSPTDAPacket.getNextNextTTISubpacket(fetchrows[0]);
                    // What's the parameter position?
                    try
                    {
                        // POSITION arrives as text in the defined character column and is parsed
                        // as a number. With returnStatus every position moves up by one, so
                        // parameter 1 is left for the :RETVAL bound in the rewritten block.
                        countParams = Integer.parseInt(new String(index.data, "Cp1252"));
                    }
                    catch (UnsupportedEncodingException ignored)
                    {
                        countParams = Integer.parseInt(new String(index.data));
                    }
                    if (returnStatus)
                        countParams++;
                    // The first row carries the highest position, so its value fixes the array
                    // length.
                    if (mydata == null)
                        mydata = new int[countParams];
                    // Is this an input(IN) or output(OUT) parameter?
                    String dirString;
                    try
                    {
                        dirString = new String(inout.data, "Cp1252");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        dirString = new String(inout.data);
                    }
                    // Substring tests on IN_OUT: "IN/OUT" sets both bits 1 and 2, "IN" only bit 1
                    // and "OUT" only bit 2.
                    direction = dirString.indexOf("IN") >= 0;
                    if (direction)
                        mydata[countParams - 1] |= 1; // In parameter
                    direction = dirString.indexOf("OUT") >= 0;
                    if (direction)
                        mydata[countParams - 1] |= 2; // Out parameter
                }
                else
                {
                    direction = (mydata[countParams - 1] & 1) > 0;
                    direction = (mydata[countParams - 1] & 2) > 0;
                }

                if (realparams == null)
                { // The first argument read has the highest position
                    // realparams and myvec are created once, sized by the highest position.
                    // regularParams is the number of arguments in the first top-level
                    // parenthesised list of the call, whose pieces are stored in myvec.
                    countElems = countParams;
                    realparams = new BaseParameters(countElems, comm.exceptions);

                    myvec = new Vector<>(countElems);

                    regularParams = sql.getFirstTopLevelParenExpListCount(myvec);
                }
                // Now use count elems to see if this fetched parameter
                // is in the parameterlist, which is partially
                // splitted in myvec
                String subinfo = null;
                boolean httpdata = false;

                if (!got)
                {
                    try
                    {
                        subinfo = new String(datatypeCol.data, "Cp1252");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        subinfo = new String(datatypeCol.data);
                    }
                    // A DATA_TYPE of exactly "REF CURSOR" marks the position with bit 4 and forces
                    // the call to be rewritten.
                    httpdata = subinfo.compareTo("REF CURSOR") == 0;
                    if (httpdata)
                    {
                        newSQL[0] = true;
                        mydata[countParams - 1] |= 4;
                    }
                }
                else
                {
                    httpdata = (mydata[countParams - 1] & 4) > 0;
                }

                if (httpdata)
                { // We found a ref cursor
                    newSQL[0] = true;
                    TotalNrResultsets++; // We found one more result set
                    // Insert two null refcursor entries

                    realparams.set(countElems, 2,
                            new BaseParameter(-999, 10, null));
                    realparams.set(countElems, 1,
                            new BaseParameter(-999, 10, null));
                }
                else
                {
                    // The argument text is taken from the call's list by position, counting down
                    // with regularParams, and blank pieces are skipped. When no text is left, ":"
                    // makes the argument count as a placeholder.
                    String myparam = ":";
                    if (regularParams > 0)
                    {
                        Vector tmpvec = sql
                                .getFirstTopLevelParenExpListElement(myvec, regularParams - 1);
                        regularParams--;
                        myparam = (String) tmpvec.firstElement();
                        int k = 1;
                        while (myparam.trim().length() == 0 && k < tmpvec.size())
                        { // This seems to be an empty argument
                            // fetch the next one instead
                            myparam = (String) tmpvec.elementAt(k);
                            k++;
                        }
                    }
                    // A placeholder maps to the next user parameter from the end (index2), with
                    // slot 1 holding the input value and slot 2 the output value.
                    if (myparam.charAt(0) == ':')
                    {

                        BaseParameter oldvar = null;

                        if (baseparams != null)
                        { // If the user forgot to use parameters we continue
                            // here
                            oldvar = baseparams.get(index2, 1);
                            if (oldvar != null)
                            {
                                // On the cached path the LOB kind comes from bits 16 and 8;
                                // otherwise it comes from the DATA_TYPE text and is recorded in
                                // those bits. Switching to CLOB or BLOB keeps the original type in
                                // scale plus 1000, so VARCHAR (12) becomes scale 1012.
                                if (got)
                                {
                                    if ((mydata[countParams - 1] & 16) > 0)
                                    { // Was CLOB
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.CLOB;
                                        newSQL[0] = true;
                                    }
                                    else if ((mydata[countParams - 1] & 8) > 0)
                                    { // Was BLOB
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.BLOB;
                                        newSQL[0] = true;
                                    }
                                }
                                else
                                {
                                    if (subinfo.compareTo("CLOB") == 0)
                                    {
                                        mydata[countParams - 1] |= 16; // Mark as CLOB I/O
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.CLOB;
                                        newSQL[0] = true;
                                    }
                                    else if (subinfo.compareTo("BLOB") == 0)
                                    { // Check for BLOB
                                        mydata[countParams - 1] |= 8; // Mark as BLOB I/O
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.BLOB;
                                        newSQL[0] = true;
                                    }
                                }
                                realparams.set(countElems, 1, oldvar);
                            }
                            oldvar = baseparams.get(index2, 2);
                            if (oldvar != null)
                            {
                                if (got)
                                {
                                    if ((mydata[countParams - 1] & 16) > 0)
                                    { // Was CLOB
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.CLOB;
                                        newSQL[0] = true;
                                    }
                                    else if ((mydata[countParams - 1] & 8) > 0)
                                    { // Was BLOB
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.BLOB;
                                        newSQL[0] = true;
                                    }
                                }
                                else
                                {
                                    if (subinfo.compareTo("CLOB") == 0)
                                    { // Check for CLOB
                                        mydata[countParams - 1] |= 16; // Mark as CLOB I/O
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.CLOB;
                                        newSQL[0] = true;
                                    }
                                    else if (subinfo.compareTo("BLOB") == 0)
                                    { // Check for BLOB
                                        mydata[countParams - 1] |= 8; // Mark as BLOB I/O
                                        oldvar.scale = oldvar.sqlType + 1000;
                                        oldvar.sqlType = java.sql.Types.BLOB;
                                        newSQL[0] = true;
                                    }
                                }
                                realparams.set(countElems, 2, oldvar);
                            }
                            // Steps to the previous user parameter only after both of its slots
                            // have been moved into realparams.
                            index2--;
                        }
                    }
                    else
                    { // A literal argument is bound as an input value
                        // A quoted literal loses its outer quotes, so 'ABC' is bound as ABC, while
                        // an unquoted literal such as 42 is bound as the text "42". Binding the
                        // literal as a VARCHAR input lets the rewritten block use a placeholder at
                        // its position.
                        if (myparam.charAt(0) == '\'')
                        {
                            myparam = myparam.substring(1, myparam.length() - 1);
                        }
                        realparams.set(countElems, 1,
                                new BaseParameter(java.sql.Types.VARCHAR, 1, myparam));
                        newSQL[0] = true;
                    }
                }
                // The next lower position is taken whatever kind of argument this one was.
                countElems--; // Take the next one
                if (got)
                {
                    countParams--;
                    // On the cached path the loop ends when the count reaches 0; otherwise it ends
                    // when the next reply is no longer row data.
                    mayRead = countParams > 0;
                }
                else
                    mayRead = (processReply(oall7fetch[0]) == 7);
            } // while there are more rows to fetch, with parameter info

        }
        catch (Exception t)
        {
            // On any failure the given parameters are used unchanged
            realparams = baseparams;
        }

        return realparams;
    }

    public int getNextRowsAffectedCount() throws SQLException
    {
        return rowsAffected;
    }

    public boolean supportsBatchParameters()
    {
        return true;
    }

    // Resolves a procedure name with dbms_utility.name_resolve and returns
    // its object id
    private String getProcObjectId(String packageName) throws SQLException
    {
        // Function code 41 is used with the resolver block below on a fresh auxiliary cursor,
        // which leaves the statement's own cursor undisturbed.
        int functionCode = 41;

        // Create a new auxiliary cursor
        short newcid = implConn.getAuxiliaryCursorid();

        // Create a NSPTDAPacket object if we don't have one yet
        if (NSPTDAPacket == null)
            NSPTDAPacket = new OracleNet8NSPTDAPacket(comm);

        TTIFUN_OALL7 oall8_nmrs = new TTIFUN_OALL7(newcid, functionCode);
        oall8_nmrs.SetSqlStmt("", implConn.wireCSmatchesOracleCS);
        oall8_nmrs.SetSqlStmt("begin dbms_utility.name_resolve(:v1,:v2,:v3,:v4,"
                        + ":v5,:v6,:v7,:v8);end;",
                        implConn.wireCSmatchesOracleCS);
        // Eight binds for the resolver's arguments. The first is sized at twice the name length,
        // and the rest use fixed widths of 16 or 32.
        oall8_nmrs.SetBindArraySize(8);
        oall8_nmrs.SetDefineArraySize(0);
        // name
        oall8_nmrs.bindParam(1, 1, 0, 0, 2 * packageName.length());
        oall8_nmrs.bindParam(2, 1, 0, 0, 16);
        oall8_nmrs.bindParam(3, 1, 0, 0, 32);
        oall8_nmrs.bindParam(4, 1, 0, 0, 32);
        oall8_nmrs.bindParam(5, 1, 0, 0, 32);
        oall8_nmrs.bindParam(6, 1, 0, 0, 32);
        oall8_nmrs.bindParam(7, 1, 0, 0, 32);
        oall8_nmrs.bindParam(8, 1, 0, 0, 16);

        NSPTDAPacket.appendTTISubPacket(oall8_nmrs);
        // Bind RXDData
        TTIRXDDataPacket nmrrxd = new TTIRXDDataPacket();
        NSPTDAPacket.appendTTISubPacket(nmrrxd);
        try
        {
            // Only the first two binds carry input values, the name and "1". Both are encoded as
            // Cp1252, falling back to the platform default if that charset is unavailable.
            nmrrxd.appendRXDData(packageName.getBytes("Cp1252"), comm.exceptions); // name
            nmrrxd.appendRXDData("1".getBytes("Cp1252"), comm.exceptions);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            nmrrxd.appendRXDData(packageName.getBytes(), comm.exceptions); // name
            nmrrxd.appendRXDData("1".getBytes(), comm.exceptions);
        }
        NSPTDAPacket.sendRequest();
        NSPTDAPacket.receiveReply();
        TTIRXDDataPacket namerRXD = new TTIRXDDataPacket();

        // Get the return code of the Stored Procedure Call
        TTIOERDataPacket retVal = new TTIOERDataPacket();
        // The error check here goes through the connection's reply parser into a local error
        // packet. A failure, for example when the name cannot be resolved, throws 6001 with the
        // server message.
        implConn.processReply(null, retVal);
        if (retVal.retCode != 0)
        {
            String[] buf = new String[1];
            buf[0] = retVal.errMsg;
            throw comm.exceptions.getException(6001, buf,
                    retVal.getSQLState(), retVal.retCode);
        }

        // Get the byte stream with the results
        NSPTDAPacket.getNextNextTTISubpacket(namerRXD);
        byte[] get_objectid;
        String objectName = null;

        // The sixth value read holds the object id
        try
        {
            // Output values are read back in bind order. The first five are discarded and the
            // sixth is kept as text, which getRealProcParams inserts into its OBJECT_ID query; a
            // null value leads that method to filter by names instead.
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            get_objectid = namerRXD.readRXDData(64, comm.exceptions);
            if (get_objectid == null)
            {
                objectName = null;
            }
            else
            {

                objectName = new String(get_objectid, "Cp1252");
            }
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            namerRXD.readRXDData(64, comm.exceptions);
            get_objectid = namerRXD.readRXDData(64, comm.exceptions);
            if (get_objectid == null)
            {
                objectName = null;
            }
            else
                objectName = new String(get_objectid);
        }

        return objectName;
    }

    public void execute() throws SQLException
    {
        boolean newSQL = false;
        // Every execution builds a fresh call on the statement's own cursor.
        TTIFUN_OALL7 oall8 = new TTIFUN_OALL7(Oracid);

        bParams = null;
        // Result-set bookkeeping is reset for this execution before getRealProcParams may recount
        // TotalNrResultsets.
        TotalNrResultsets = 1;
        currentRefCursorPos = -1;
        CurrentResultsetIndex = 0;
        BaseParameter cur = null;
        String ProcName = null;
        if (parameterSets != null)
            bParams = (BaseParameters) parameterSets.elementAt(0);
        String sqlString = null;
        String packageid = null;
        boolean isBlock = false;

        if (sql.getType() == 3)
        { // stored procedure call
            oall8.SetOptions(33);
            String tmpSQLString = null;
            int jdbcCall = 0;
            int startSubstring = 0;
            String tmpPackageName = null;
            String tmpOwner = null;
            // The call text is upper-cased both to find CALL and to compare with the previous
            // execution.
            tmpSQLString = sql.getOriginal().toUpperCase();

            if ((lastExecutedSQL != null) && (rememberedNativeSQL != null)
                    && (lastExecutedSQL.compareToIgnoreCase(tmpSQLString) == 0))
            {
                // Same call text as before with a remembered rewrite: the dictionary lookups are
                // skipped and the earlier block is reused.
                sqlString = rememberedNativeSQL;
            }
            else
            {
                // The procedure name follows the CALL keyword; an "=" before
                // CALL means there is a return value.
                int len = tmpSQLString.length();
                // Example: for "{? = CALL PKG.PROC(?, ?)}", "=" is at 3 and CALL at 5, so RV is
                // true and scanning starts at 10, where PKG.PROC begins.
                int callPos1 = tmpSQLString.indexOf("=");
                int callPos2 = tmpSQLString.indexOf("CALL");
                boolean RV = (callPos1 > 0 && callPos1 < callPos2);
                int counter2 = callPos2 + 4 + 1; // CALL + space

                while (tmpSQLString.charAt(counter2) == ' ' && counter2 < len)
                { // step over intermediate spaces
                    counter2++;
                }
                startSubstring = counter2;
                int counter = 0;
                boolean doty = false;
                if (tmpSQLString.charAt(startSubstring) == '\"')
                { // Did we get a quoted procedure name?
                    startSubstring++;
                    counter = tmpSQLString.indexOf("\"", startSubstring);
                    doty = true;
                }
                else
                { // Nope, find the "(" of procedurename(
                    int countParen = tmpSQLString.indexOf("(", startSubstring);
                    int countSpace = tmpSQLString.indexOf(" ", startSubstring);
                    int countCurly = tmpSQLString.indexOf("}", startSubstring);
                    if (countCurly < 0)
                        countCurly = len;
                    if (countParen < 0)
                        countParen = countCurly;
                    if (countSpace < 0)
                        countSpace = countCurly;
                    // The name ends at the first space, "(" or "}", or at the end of the text. In
                    // the example above "(" at 18 comes first, giving PKG.PROC.
                    counter = countSpace < countParen ? countSpace : countParen;
                }

                if (doty)
                { // Add quotes to procedure name
                    // A quoted name is cut from the original text, so its case is kept, and it is
                    // wrapped in quotes again.
                    ProcName = "\"" + sql.getOriginal().substring(startSubstring, counter) + "\"";
                }
                else
                { // In all other cases make upper case
                    ProcName = tmpSQLString.substring(startSubstring, counter);
                }

                // Get the objectId
                packageid = getProcObjectId(ProcName);

                // ProcName can be formatted as [owner.]package.procedure
                int index2 = -1;
                int start2 = -1;
                // One dot splits into package and procedure. With more dots the owner comes before
                // the first dot, the package lies between the first and last dots, and the
                // procedure follows the last, so SCOTT.PKG.PROC gives owner SCOTT, package PKG and
                // procedure PROC.
                if ((index2 = ProcName.indexOf('.')) > 0)
                {
                    if ((start2 = ProcName.lastIndexOf('.')) == index2)
                    {
                        tmpPackageName = ProcName.substring(0, index2);
                        ProcName = ProcName.substring(index2 + 1);
                    }
                    else
                    {
                        tmpOwner = ProcName.substring(0, index2);
                        tmpPackageName = ProcName.substring(index2 + 1, start2);
                        ProcName = ProcName.substring(start2 + 1);
                    }
                }

                // Look up the real procedure parameters, but not for
                // procedures of the JAVA_XA package
                boolean[] mySQL = { false };

                if (tmpPackageName == null
                        || tmpPackageName.compareToIgnoreCase("JAVA_XA") != 0)
                {
                    bParams = getRealProcParams(packageid, tmpOwner, tmpPackageName, ProcName,
                            bParams, RV, mySQL);
                }
                newSQL = newSQL || mySQL[0];
                String method = null;
                String outputSQL = null;
                // Example: with RV and three parameters the block is "BEGIN :RETVAL := PKG.PROC (
                // :V1,  :V2); END;". jdbcCall leaves out the return value, which is bound through
                // :RETVAL.
                if (bParams != null)
                {
                    // Create an anonymous block calling the procedure
                    method = "BEGIN ";
                    if (RV)
                        method += ":RETVAL := ";
                    method += "" + (tmpOwner == null ? "" : tmpOwner + ".")
                            + (tmpPackageName == null ? "" : tmpPackageName + ".")
                            + ProcName + " (";
                    jdbcCall = bParams.count() - (RV ? 1 : 0);
                    for (int k = 0; k < jdbcCall; k++)
                    {
                        method += " :V" + (k + 1);
                        if (k < jdbcCall - 1)
                            method += ", ";
                    }
                    method += "); END;";
                    outputSQL = method;
                }
                else
                {
                    // Without any parameters the formatted call is sent as it stands.
                    outputSQL = sql.getFormatted();
                }
                // A block is remembered only when no ref cursor, LOB or literal argument changed
                // the binding, because those cases need the lookup's parameter list every time.
                if (newSQL)
                    rememberedNativeSQL = null;
                else
                    rememberedNativeSQL = outputSQL;

                sqlString = outputSQL;
            }
        }
        else
        {

            rememberedNativeSQL = null;
            sqlString = sql.getFormatted();

            // Text ending in ";" is sent as a PL/SQL block. Any earlier parse is ignored and the
            // same options as for a procedure call are used.
            if (sqlString.trim().endsWith(";"))
            { // not a DML but an Oracle block
                isBlock = true;
                isPreparedPreparedStatement = false;
                oall8.SetOptions(33);
            }
        }

        // -1 stays as the row count unless the reply supplies one.
        rowsAffected = -1;
        oall8.SetSqlStmt(sqlString, implConn.wireCSmatchesOracleCS);

        // countLongData counts the parameters whose target column must be described before
        // binding; countParameterStrings counts the parameters that have an input value.
        int countLongData = 0;
        int countParameterStrings = 0;

        if (bParams != null)
        {
            int countParams = bParams.count();
            if (countParams > 0)
            {
                // Parallel arrays filled up to countLongData: the target column spec, the
                // parameter position, and the LOB type code (113 or 112) for each long parameter.
                String[] myUpdateSpecs = new String[countParams];
                int[] myUpdateParams = new int[countParams];
                int[] myUpdateTypes = new int[countParams];
                int bLen = 0;

                if (sql.getType() == 3)
                    oall8.SetOptions(41);
                else
                {
                    if (isBlock)
                        oall8.SetOptions(41);
                    else
                        oall8.SetOptions(32809);
                }

                oall8.SetBindArraySize(countParams);
                // The input slot is preferred. When only the output slot exists the parameter is
                // bound as a null input (bNull), and when both exist it is in/out (bBOTH).
                for (int i = 1; i <= countParams; i++)
                {
                    cur = bParams.get(i, 1);
                    boolean bNull = false;
                    boolean bBOTH = false;
                    if (cur == null)
                    { // required null input
                        bNull = true;
                        cur = bParams.get(i, 2);
                    }
                    else
                    {
                        if (bParams.get(i, 2) != null)
                            bBOTH = true;
                        countParameterStrings++;
                    }

                    // A negative scale is clamped to 0; bBo is the scale passed to bindParam and
                    // may be overridden per type.
                    if (cur.scale < 0)
                        cur.scale = 0;
                    int bBo = cur.scale;
                    int type = 1;

                    // Picks the Oracle bind type and buffer length (bLen) from the JDBC type. Type
                    // 1 with length 2000 is the default for anything not listed.
                    switch (cur.sqlType)
                    {
                        case -999: // ref cursor
                            bLen = 1;
                            type = 102;
                            break;
                        case java.sql.Types.BIT:
                        case java.sql.Types.TINYINT:
                        case java.sql.Types.BIGINT:
                        case java.sql.Types.INTEGER:
                        case java.sql.Types.SMALLINT:
                            // Integer types are bound with scale 0 and a width of 100.
                            bBo = 0;
                            bLen = 100;
                            break;
                        // Long binary is first bound like VARBINARY. Data longer than 2000 bytes
                        // switches, in this order, to the remembered target type, to a BLOB after
                        // a target-column describe for non-procedure SQL, or to LONG RAW with
                        // maximum length for procedures. Example: a 5000-byte array gives clen
                        // 5000, which exceeds bLen. Data of an unknown class sets clen to bLen +
                        // 1, which forces that path.
                        case java.sql.Types.LONGVARBINARY:
                            bLen = 2000;
                            type = 23;
                            cur.sqlType = java.sql.Types.VARBINARY;
                            if (cur.data != null)
                            {
                                int clen;
                                if (cur.data instanceof BaseInputStreamWrapper)
                                    clen = (int) ((BaseInputStreamWrapper) cur.data).length();
                                else if (cur.data instanceof byte[])
                                    clen = ((byte[]) cur.data).length;
                                else if (cur.data instanceof String)
                                    clen = ((String) cur.data).length();
                                else
                                    clen = bLen + 1;

                                if (clen > bLen)
                                {
                                    isPreparedPreparedStatement = false;
                                    if ( RememberedTargetLongTypes != null
                                            && RememberedTargetLongTypes[i-1] != 0
                                            )
                                    {
                                        switch (RememberedTargetLongTypes[i-1])
                                        {
                                            case java.sql.Types.LONGVARBINARY:
                                                type = 24;
                                                cur.sqlType = java.sql.Types.LONGVARBINARY;
                                                bLen = 0x7FFFFFFF;
                                                break;
                                            case java.sql.Types.VARBINARY:
                                            case java.sql.Types.BINARY:
                                                break;
                                            case java.sql.Types.BLOB:
                                                type = 113; // BLOB
                                                cur.sqlType = java.sql.Types.BLOB;
                                                cur.data = new OracleImplBlob(this, cur).bloblocator;
                                                break;
                                            default:
                                                throw comm.exceptions.getException(6024);
                                        }
                                    }
                                    else if (sql.getType() != 3)
                                    {
                                        // The target column of parameter i comes from the parsed
                                        // statement. Without one the long value cannot be placed,
                                        // so 7010 "HY004" is thrown.
                                        myUpdateSpecs[countLongData] = sql.getUpdateColumnSpecification(i);
                                        if (myUpdateSpecs[countLongData] == null)
                                        {
                                            throw implConn.exceptions.getException(7010, "HY004");
                                        }
                                        myUpdateParams[countLongData] = i;
                                        myUpdateTypes[countLongData] = 113;
                                        countLongData++;
                                        type = 113; // BLOB
                                        cur.sqlType = java.sql.Types.BLOB;
                                    }
                                    else
                                    {
                                        type = 24;
                                        cur.sqlType = java.sql.Types.LONGVARBINARY;
                                        bLen = 0x7FFFFFFF;
                                    }
                                }
                            }
                            break;
                        case java.sql.Types.VARBINARY:
                        case java.sql.Types.BINARY:
                            bLen = 2000;
                            type = 23;
                            // The length is read by casting the data to byte[] when cur.type is 2
                            // and to String when it is 10. Values over 2000 take the same
                            // three-way choice as long binary.
                            if (cur.data != null && (
                                    (cur.type == 2 &&
                                            ((byte[]) cur.data).length > bLen)
                                    || (cur.type == 10 &&
                                            ((String) cur.data).length() > bLen)))
                            {
                                    isPreparedPreparedStatement = false;
                                    if ( RememberedTargetLongTypes != null
                                            && RememberedTargetLongTypes[i-1] != 0
                                            )
                                    {
                                        switch (RememberedTargetLongTypes[i-1])
                                        {
                                            case java.sql.Types.LONGVARBINARY:
                                                type = 24;
                                                cur.sqlType = java.sql.Types.LONGVARBINARY;
                                                bLen = 0x7FFFFFFF;
                                                break;
                                            case java.sql.Types.VARBINARY:
                                            case java.sql.Types.BINARY:
                                                break;
                                            case java.sql.Types.BLOB:
                                                type = 113; // BLOB
                                                cur.sqlType = java.sql.Types.BLOB;
                                                cur.data = new OracleImplBlob(this, cur).bloblocator;
                                                break;
                                            default:
                                                throw comm.exceptions.getException(6024);
                                           }
                                    }
                                    else if (sql.getType() != 3)
                                    {
                                       myUpdateSpecs[countLongData] = sql.getUpdateColumnSpecification(i);
                                       if (myUpdateSpecs[countLongData] == null)
                                       {
                                           throw implConn.exceptions.getException(7010, "HY004");
                                       }
                                       myUpdateParams[countLongData] = i;
                                       myUpdateTypes[countLongData] = 113;
                                       countLongData++;
                                       type = 113; // BLOB
                                       cur.sqlType = java.sql.Types.BLOB;
                                    }
                                    else
                                    {
                                        type = 24;
                                        cur.sqlType = java.sql.Types.LONGVARBINARY;
                                        bLen = 0x7FFFFFFF;
                                    }

                            }
                            break;
                        case java.sql.Types.LONGVARCHAR:
                            // Long text starts as a VARCHAR with type 96, but type 1 is used when
                            // the value is a null input or in/out. The length comes from the
                            // String or stream wrapper, and values over 2000 move to LONG (8) or
                            // CLOB (112) along the same three-way choice.
                            type = 96;
                            cur.sqlType = java.sql.Types.VARCHAR;
                            if (bNull || bBOTH)
                                type = 1;
                            bLen = 2000;
                            if (cur.data != null)
                            {
                                int clen = bLen;
                                if (cur.data instanceof String)
                                    clen = ((String) cur.data).length();
                                else if (cur.data instanceof BaseInputStreamWrapper)
                                    clen = (int) ((BaseInputStreamWrapper) cur.data).length();
                                else if (cur.data instanceof BaseCharacterStreamWrapper)
                                    clen = (int) ((BaseCharacterStreamWrapper) cur.data).length();

                                if (clen > bLen)
                                {
                                    isPreparedPreparedStatement = false;
                                    if ( RememberedTargetLongTypes != null
                                            && RememberedTargetLongTypes[i-1] != 0
                                            )
                                    {
                                        switch (RememberedTargetLongTypes[i-1])
                                        {
                                            case java.sql.Types.LONGVARCHAR:
                                                type = 8;
                                                cur.sqlType = java.sql.Types.LONGVARCHAR;
                                                bLen = 0x7FFFFFFF;
                                                break;
                                            case java.sql.Types.CHAR:
                                            case java.sql.Types.VARCHAR:
                                                break;
                                            case java.sql.Types.CLOB:
                                                type = 112; // CLOB
                                                cur.sqlType = java.sql.Types.CLOB;
                                                cur.data = new OracleImplClob(this, cur).cloblocator;
                                                break;
                                            default:
                                                throw comm.exceptions.getException(6024);
                                       }
                                    }
                                    else if (sql.getType() != 3)
                                    {
                                       myUpdateSpecs[countLongData] = sql.getUpdateColumnSpecification(i);
                                       if (myUpdateSpecs[countLongData] == null)
                                       {
                                           throw implConn.exceptions.getException(7010, "HY004");
                                       }
                                       myUpdateParams[countLongData] = i;
                                       myUpdateTypes[countLongData] = 112;
                                       countLongData++;
                                       type = 112; // CLOB
                                       cur.sqlType = java.sql.Types.CLOB;
                                    }
                                    else
                                    {
                                        type = 8;
                                        cur.sqlType = java.sql.Types.LONGVARCHAR;
                                        bLen = 0x7FFFFFFF;
                                    }
                                }
                            }
                            break;
                        case java.sql.Types.CHAR:
                        case java.sql.Types.VARCHAR:
                            // Character data uses type 96, or type 1 for procedure calls. Strings
                            // longer than 2000 characters follow the same long or CLOB choice as
                            // long text.
                            type = 96;
                            if (sql.getType() == 3)
                                type = 1;
                            bLen = 2000;
                            if (cur.data != null && (cur.data instanceof String)
                                    && ((String) cur.data).length() > bLen)
                            {
                                 isPreparedPreparedStatement = false;
                                 if ( RememberedTargetLongTypes != null
                                         && RememberedTargetLongTypes[i-1] != 0
                                         )
                                 {
                                     switch (RememberedTargetLongTypes[i-1])
                                     {
                                         case java.sql.Types.LONGVARCHAR:
                                             type = 8;
                                             cur.sqlType = java.sql.Types.LONGVARCHAR;
                                             bLen = 0x7FFFFFFF;
                                             break;
                                         case java.sql.Types.CHAR:
                                         case java.sql.Types.VARCHAR:
                                             break;
                                         case java.sql.Types.CLOB:
                                             type = 112; // CLOB
                                             cur.sqlType = java.sql.Types.CLOB;
                                             cur.data = new OracleImplClob(this, cur).cloblocator;
                                             break;
                                         default:
                                             throw comm.exceptions.getException(6024);
                                        }
                                 }
                                 else if (sql.getType() != 3)
                                 {
                                    myUpdateSpecs[countLongData] = sql.getUpdateColumnSpecification(i);
                                    if (myUpdateSpecs[countLongData] == null)
                                    {
                                        throw implConn.exceptions.getException(7010, "HY004");
                                    }
                                    myUpdateParams[countLongData] = i;
                                    myUpdateTypes[countLongData] = 112;
                                    countLongData++;
                                    type = 112; // CLOB
                                    cur.sqlType = java.sql.Types.CLOB;
                                 }
                                 else
                                 {
                                     type = 8;
                                     cur.sqlType = java.sql.Types.LONGVARCHAR;
                                     bLen = 0x7FFFFFFF;
                                 }
                             }
                             break;
                        case java.sql.Types.NUMERIC:
                        case java.sql.Types.DECIMAL:
                        case java.sql.Types.FLOAT:
                        case java.sql.Types.REAL:
                        case java.sql.Types.DOUBLE:
                            // Decimal types use a width of 140, and a null input drops its scale.
                            if (bNull && bBo > 0)
                                bBo = 0;
                            bLen = 140;
                            break;
                        case java.sql.Types.DATE:
                        case java.sql.Types.TIME:
                            // DATE and TIME are bound as 7-byte dates.
                            bLen = 7;
                            type = 12;
                            break;
                        case java.sql.Types.TIMESTAMP:
                            // Timestamps use the 11-byte timestamp type when the connection
                            // supports it, and otherwise the 7-byte date type.
                            if (implConn.supportsTimestamp)
                            {
                                type = 180;
                                bLen = 11;
                            }
                            else
                            {
                                bLen = 7;
                                type = 12;
                            }
                            // Oracle doesn't understand years higher than 9999.
                            if (cur.type == 13
                                    && cur.data != null
                                    && ((Timestamp) cur.data).getYear() + 1900 > 9999)
                            {
                                String[] buf = new String[1];
                                buf[0] = "Conversion error - Year in date/timestamp parameter is out of range";
                                throw comm.exceptions.getException(6001, buf,
                                        "22008");
                            }
                            break;
                        case java.sql.Types.BLOB:
                            type = 113; // BLOB
                            bBo = 0; // set SCALE zero
                            // When cur.type is 19 the value is bound with locator width 86, and a
                            // null value also clears the prepared flag. Any other non-null data is
                            // replaced by a new locator created through OracleImplBlob.
                            if (cur.type == 19)
                            {
                                if (cur.data == null)
                                    isPreparedPreparedStatement = false;

                                bLen = 86;
                            }
                            else if (cur.data == null)
                            {
                                bLen = 86;
                                isPreparedPreparedStatement = false;
                            }
                            else
                            {
                                // Bind a new locator for the data
                                type = 113;
                                cur.sqlType = java.sql.Types.BLOB;
                                cur.data = new OracleImplBlob(this, cur).bloblocator;
                            }
                            break;
                        case java.sql.Types.CLOB:
                            type = 112; // CLOB
                            bBo = 0;
                            // Same handling as BLOB: locator width 86 when cur.type is 20 or the
                            // value is null, otherwise a new locator created through
                            // OracleImplClob.
                            if (cur.type == 20)
                            {
                                if (cur.data == null)
                                    isPreparedPreparedStatement = false;

                                bLen = 86;
                            }
                            else if (cur.data == null)
                            {
                                bLen = 86;
                                isPreparedPreparedStatement = false;
                            }
                            else
                            {
                                // Bind a new locator for the data
                                type = 112;
                                cur.sqlType = java.sql.Types.CLOB;
                                cur.data = new OracleImplClob(this, cur).cloblocator;
                            }
                            break;
                        default:
                            bLen = 2000;
                            break;
                    } // switch
                    // Registers the bind for position i. The describe step below may register
                    // position i again with the target column's type.
                    oall8.bindParam(i, type, 0, bBo, bLen);
                } // for

                // Long data needs the target column types: describe them
                if (myUpdateSpecs[0] != null)
                {
                    StringBuffer myUpdateQueryBuf = new StringBuffer(1024);
                    int k = 0;

                    myUpdateQueryBuf.append("select ");

                    // Column positions instead of names select all columns
                    boolean fullQ = false;
                    try
                    {
                        // A numeric spec names a column position rather than a column name, so "*"
                        // is selected and columns are matched by position. Example: spec "3"
                        // matches describe column 3 to that parameter.
                        fullQ = Integer.parseInt(myUpdateSpecs[0]) > 0;
                    }
                    catch (Exception ignored)
                    {}

                    if (!fullQ)
                    {
                        for (k = 0; k < countLongData; k++)
                        {
                            myUpdateQueryBuf.append(myUpdateSpecs[k]);
                            if (k < countLongData - 1)
                                myUpdateQueryBuf.append(", ");
                        }

                    }
                    else
                    {
                        myUpdateQueryBuf.append("*");
                    }

                    myUpdateQueryBuf.append(" from ");
                    String myUpdateTable = sql.getUpdateTableSpecification();
                    if (myUpdateTable == null)
                    {
                        throw implConn.exceptions.getException(7010, "HY004");
                    }
                    myUpdateQueryBuf.append(myUpdateTable);
                    myUpdateQueryBuf.append(" where 1 = 0");

                    // Send the describe
                    TTIFUN_ODNY rmetadataodny = new TTIFUN_ODNY(myUpdateQueryBuf
                            .toString(), implConn.wireCSmatchesOracleCS);
                    NSPTDAPacket.appendTTISubPacket(rmetadataodny);
                    NSPTDAPacket.sendRequest();
                    NSPTDAPacket.receiveReply();

                    gTTIoer.retCode = 0;
                    processReply(rmetadataodny);
                    if (gTTIoer.retCode != 0)
                    {
                        throw implConn.exceptions.getException(7010, "HY004");
                    }

                    BaseColumns myUpdateCols = rmetadataodny.getColumnDescriptions();
                    int colCount = myUpdateCols.count(0);
                    int saidx = 0;

                    if (RememberedTargetLongTypes == null)
                       RememberedTargetLongTypes = new int[countParams];

                    // With positions, every described column is scanned and the saidx-th spec is
                    // matched by its number. With names, the indx-th column belongs to the indx-th
                    // long parameter.
                    for (int indx = 0; indx < colCount; indx++)
                    {
                        BaseColumn cDesc = myUpdateCols.get(indx + 1);
                        cur = null;
                        int useIndx = indx;
                        if (fullQ)
                        {
                            if (myUpdateSpecs[saidx] != null
                                    && (indx + 1) == Integer.parseInt(myUpdateSpecs[saidx]))
                            {
                                cur = bParams.get(myUpdateParams[saidx], 1);
                                useIndx = myUpdateParams[saidx];
                                saidx++;
                            }
                        }
                        else
                        {
                            cur = bParams.get(myUpdateParams[indx], 1);
                            useIndx = myUpdateParams[indx];
                        }

                        if (cur != null)
                        {
                            // Records the target type and binds again: LONG RAW 24 with maximum
                            // length, VARBINARY 23 with 4000, LONG 8 with 32767, CHAR or VARCHAR
                            // 96 with 4000. LOB targets get a new locator as data, and any other
                            // type throws 6024.
                            RememberedTargetLongTypes[useIndx-1] = cDesc.type;
                            switch (cDesc.type)
                            {
                                case java.sql.Types.LONGVARBINARY:
                                     cur.sqlType = java.sql.Types.LONGVARBINARY;
                                     oall8.bindParam( useIndx, 24, 0, cur.scale, 0x7FFFFFFF);
                                     break;
                                case java.sql.Types.VARBINARY:
                                case java.sql.Types.BINARY:
                                     cur.sqlType = cDesc.type;
                                     oall8.bindParam( useIndx, 23, 0, cur.scale, 4000);
                                     break;
                                case java.sql.Types.LONGVARCHAR:
                                     cur.sqlType = java.sql.Types.LONGVARCHAR;
                                     oall8.bindParam( useIndx, 8, 0, cur.scale, 32767);
                                     break;
                                case java.sql.Types.CHAR:
                                case java.sql.Types.VARCHAR:
                                     cur.sqlType = cDesc.type;
                                     oall8.bindParam( useIndx, 96, 0, cur.scale, 4000);
                                     break;
                                case java.sql.Types.BLOB:
                                     cur.sqlType = java.sql.Types.BLOB;
                                     cur.data = new OracleImplBlob(this,
                                                 cur).bloblocator;
                                     break;
                                case java.sql.Types.CLOB:
                                     cur.sqlType = java.sql.Types.CLOB;
                                     cur.data = new OracleImplClob(this,cur).cloblocator;
                                     break;
                                default:
                                   throw comm.exceptions.getException(6024);
                            } //switch
                         } //if cur
                     } //for indx

                } // if
            } // if count>0
        } // if bParam
        // get the fetchSize
        if (parameterSets != null)
        {
            // Procedure calls always use a fetch array size of 1; other SQL uses the capacity of
            // parameterSets.
            if (sql.getType() != 3)
                oall8.SetFetchArraySize(parameterSets.capacity());
            else
                oall8.SetFetchArraySize(1);
        }

        if (isPreparedPreparedStatement) // Do a normal execute, not a parse-only
            oall8.SetOptions(oall8.GetOptions() & ~1);
        else
        {
            // Without a prepare the remembered target types are dropped. Cached descriptions
            // survive only while the SQL text is the same String object as last time.
            RememberedTargetLongTypes = null;
            String nativeSQL = sql.getOriginal();

            if (nativeSQL != lastExecutedSQL)
                CurrentRSDescriptions = null;
        }
        boolean GetResultsOnly = false;

        // A query whose first result set is already described is not sent here. fetchNext receives
        // the call and sends it together with the fetch in one request.
        if ((CurrentRSDescriptions != null) &&
            (sql.getType() == 1) &&
            (CurrentRSDescriptions[0] != null))
        {
            GetResultsOnly = true;
        }

        if (!GetResultsOnly)
            NSPTDAPacket.appendTTISubPacket(oall8);

        lastExecutedSQL = sql.getOriginal();

        // Each per-result-set array is replaced only when it is too short; a replacement starts
        // empty, so earlier descriptions and buffered packets are lost.
        if (CurrentRSDescriptions == null ||
            CurrentRSDescriptions.length < TotalNrResultsets)
        {
            CurrentRSDescriptions = new BaseColumns[TotalNrResultsets];

        }
        if (bufferedNSPTDAPackets == null ||
            bufferedNSPTDAPackets.length < TotalNrResultsets)
        {
           bufferedNSPTDAPackets = new OracleNet8NSPTDAPacket[TotalNrResultsets];
        }
        if (oall7fetch == null ||
            oall7fetch.length < TotalNrResultsets)
        {
           oall7fetch = new TTIFUN_OALL7[TotalNrResultsets];
        }
        if (fetchrows == null ||
            fetchrows.length < TotalNrResultsets)
        {
           fetchrows = new TTIRXDDataPacket[TotalNrResultsets];
        }
        if (rowsInBuffer == null ||
            rowsInBuffer.length < TotalNrResultsets)
            rowsInBuffer = new int[TotalNrResultsets];
        if (CursorVarsDefined == null ||
            CursorVarsDefined.length < TotalNrResultsets)
            CursorVarsDefined = new boolean[TotalNrResultsets];
        if (AllRowsFetched == null ||
            AllRowsFetched.length < TotalNrResultsets)
            AllRowsFetched= new boolean[TotalNrResultsets];

        if (GetResultsOnly)
        {
           // Same state as after a normal query execute, but the internal fetchNext sends the
           // execute itself, reads the row header and returns.
           currentCursorId = Oracid;
           currentResult = 2; // result set
           CursorVarsDefined[0] = false;
           currentRefCursorPos = -1;
           TotalNrResultsets = 1;
           CurrentResultsetIndex = 0;
           AllRowsFetched[0] = false;
           rowsInBuffer[0] = 0;
           rowsAffected = 0;
           this.fetchNext(true, 0, oall8);
           return;
        }

        // Bind data must follow the call subpacket in the same request.
        appendParameterdata(NSPTDAPacket);

        NSPTDAPacket.sendRequest();

        NSPTDAPacket.receiveReply();
        // Get the return code of the Stored Procedure Call
        gTTIoer.retCode = 0;
        int replycode = processReply(oall8);
        // For a batch whose parameterSets capacity exceeds 1, every entry is reported as
        // EXECUTE_FAILED in a BatchUpdateException; otherwise 6001 is thrown with the server
        // message.
        if (gTTIoer.retCode != 0)
        {
            String[] buf = new String[1];
            buf[0] = gTTIoer.errMsg;
            if (parameterSets != null)
            {
                int count_1 = parameterSets.capacity();
                if (count_1 > 1)
                {
                    int[] lastBatchAffectedRowcounts = new int[count_1];
                    for (int i = 0; i < count_1; i++)
                    {
                        lastBatchAffectedRowcounts[i] = java.sql.Statement.EXECUTE_FAILED;
                    }
                    throw new BatchUpdateException(gTTIoer.errMsg, gTTIoer
                            .getSQLState(), gTTIoer.retCode,
                           lastBatchAffectedRowcounts);
                }
            }
            throw (myException = comm.exceptions.getException(6001,
                    buf, gTTIoer.getSQLState(), gTTIoer.retCode));
        }
        if (sql.getType() == 3)
        {
            // Row data in the reply carries the output parameters, including ref cursor ids, which
            // are read straight into bParams; the rest of the reply is then parsed.
            if (replycode == 7 && bParams != null)
            {
                // Read the output parameter data, including the ref cursors
                TTIRXDDataPacket refcursors = new
                   TTIRXDDataPacket(bParams, this);
                NSPTDAPacket.getNextNextTTISubpacket(refcursors);

                processReply(oall8);
            }
            // Result-set walking starts before slot 0, so getNextResultType can hand out the ref
            // cursors in order.
            CurrentResultsetIndex = -1;

            if (bParams != null)
                currentRefCursorPos = 0;
            else
                currentRefCursorPos = -1;
            // A negative server row count means no result; 0 or more is reported as a row count.
            rowsAffected = gTTIoer.curRowNumber;

            if (rowsAffected >= 0)
                currentResult = 3; // row count
            else
                currentResult = 1; // no result

        }
        else if (sql.getType() == 1)
        {
            if (!GetResultsOnly)
            {
                currentCursorId = Oracid;
                currentResult = 2; // result set
                CursorVarsDefined[0] = false;
                currentRefCursorPos = -1;
                TotalNrResultsets = 1;
                CurrentResultsetIndex = 0;
                AllRowsFetched[0] = false;
                rowsInBuffer[0] = 0;
                rowsAffected = 0;
                // The internal fetch sends the first fetch with column defines and reads the row
                // header, leaving rowsInBuffer ready for the caller's reads.
                this.fetchNext(true, 0, null);
           }
        }
        else
        {
            // DML reports the server row count. A batch gets one SUCCESS_NO_INFO per slot of
            // parameterSets' capacity, because per-set counts are not read.
            rowsAffected = gTTIoer.curRowNumber;
            if (parameterSets != null)
            {
                int count_1 = parameterSets.capacity();
                lastBatchAffectedRowcounts = new int[count_1];
                for (int i = 0; i < count_1; i++)
                {
                    lastBatchAffectedRowcounts[i] = java.sql.Statement.SUCCESS_NO_INFO;
                }
            }
            if (rowsAffected >= 0)
                currentResult = 3; // row count
            else
                currentResult = 1; // no result

        }
    }

    private void appendParameterdata(OracleNet8NSPTDAPacket outpack) throws SQLException
    {
        if ((bParams != null) && (bParams.count() > 0))
        {
            // The first subpacket carries bParams. For non-procedure SQL each further parameter
            // set follows in order, so three batch sets give three data subpackets, and bParams is
            // left on the last set.
            TTIRXDDataPacket oall8data = new TTIRXDDataPacket(bParams, this);
            oall8data.setBaseExceptions(comm.exceptions);
            outpack.appendTTISubPacket(oall8data);
            if (sql.getType() != 3)
            {
                // Append the data of the remaining batch parameter sets
                Enumeration<BaseParameters> enu = parameterSets.elements();

                bParams = (BaseParameters) enu.nextElement();
                while (enu.hasMoreElements())
                {
                    bParams = (BaseParameters) enu.nextElement();
                    oall8data = new TTIRXDDataPacket(bParams, this);
                    oall8data.setBaseExceptions(comm.exceptions);
                    outpack.appendTTISubPacket(oall8data);
                }
            }
        }
    }

    public void prepare() throws SQLException
    {
        int jdbcCall = sql.getParameterCount();
        String ParseString = null;
        TTIFUN_OALL7 parse = null;

        // find ?
        CurrentRSDescriptions = null;
        RememberedTargetLongTypes = null;
        // Renames the placeholders to :v0, :v1 and so on; two parameters become :v0 and :v1.
        for (int j = 0; j < jdbcCall; j++)
        {
            sql.setParameter(j, ":v" + j);

        }

        if (sql.getType() == 3)
        { // stored procedures are not parsed here
            // Procedure calls are rewritten at execute time, so only the renaming above is done
            // for them here.
            return;
        }

        ParseString = sql.getFormatted();

        // A block is parsed on currentCursorId with option 1; other SQL is parsed on the
        // statement's cursor with option 32769.
        if (ParseString.trim().endsWith(";"))
        {
            parse = new TTIFUN_OALL7(currentCursorId, 1);
        }
        else
        {
            parse = new TTIFUN_OALL7(Oracid, 32769);
        }

        parse.SetSqlStmt(ParseString, implConn.wireCSmatchesOracleCS);

        NSPTDAPacket.appendTTISubPacket(parse);

        NSPTDAPacket.sendRequest();

        NSPTDAPacket.receiveReply();
        gTTIoer.retCode = 0;
        processReply(parse);
        if (gTTIoer.retCode != 0)
        {
            String[] buf = new String[1];
            buf[0] = gTTIoer.errMsg;
            throw (myException = comm.exceptions.getException(6001,
                    buf, gTTIoer.getSQLState(), gTTIoer.retCode));
        }

         // Only a successful parse marks the statement prepared and points fetches at the
         // statement's cursor.
         isPreparedPreparedStatement = true;
         currentCursorId = Oracid;
     }

    void closeResultset() throws SQLException
    {
        closeResultset(this.currentCursorId, CurrentResultsetIndex);
    }

    void closeResultset(short myCID, int resultsetNr) throws SQLException
    {
        // Cancels any pending fetch on the cursor and checks the reply for errors.
        TTIFUN_OCANCEL closeCancel = new TTIFUN_OCANCEL(myCID);
        NSPTDAPacket.appendTTISubPacket(closeCancel);
        NSPTDAPacket.sendRequest();

        NSPTDAPacket.receiveReply();
        gTTIoer.retCode = 0;
        processReply(closeCancel);
        if (gTTIoer.retCode != 0)
        {
            String[] buf = new String[1];
            buf[0] = gTTIoer.errMsg;
            throw (myException = comm.exceptions.getException(6001, buf,
                    gTTIoer.getSQLState(), gTTIoer.retCode));
        }

        // Only a ref cursor (neither the statement's cursor nor 0) is also closed. Its slot is
        // marked exhausted and currentCursorId is cleared; the statement's own cursor stays open
        // for reuse.
        if (myCID != Oracid && myCID != 0)
        {
            // Close the cursor
            TTIFUN_OCLOSE closeClose = new TTIFUN_OCLOSE(myCID);

            NSPTDAPacket.appendTTISubPacket(closeClose);
            NSPTDAPacket.sendRequest();

            NSPTDAPacket.receiveReply();
            gTTIoer.retCode = 0;
            processReply(closeClose);
            if (gTTIoer.retCode != 0)
            {
                String[] buf = new String[1];
                buf[0] = gTTIoer.errMsg;
                throw (myException = comm.exceptions.getException(6001,
                        buf, gTTIoer.getSQLState(), gTTIoer.retCode));
            }

            AllRowsFetched[resultsetNr] = true;
            currentCursorId = 0;
        }
    }

    boolean fetchNext(int ResultSetIndex) throws SQLException
    { // Only do buffered fetch
        // External callers read one row per call; the internal form stops after the row header.
        return fetchNext(false, ResultSetIndex, null);
    }

    boolean fetchNext(boolean internal, int ResultSetIndex, TTIFUN_OALL7 optFetch)
            throws SQLException
    { // Only do buffered fetch
        int replycode;

        // Once a cursor is exhausted, no request is sent.
        if (AllRowsFetched[ResultSetIndex])
            return false;

        if (rowsInBuffer[ResultSetIndex] == 0)
        {
            if (!CursorVarsDefined[ResultSetIndex])
            {
                // Build up OALL8 to fetch the rows

                if (optFetch == null)
                {
                    // A plain fetch call is built on currentCursorId. A call handed over by
                    // execute gets bits 0x10 and 0x40 added, so execute and fetch go out in one
                    // request.
                    oall7fetch[ResultSetIndex] = new TTIFUN_OALL7(currentCursorId, 32848);
                }
                else
                {
                    optFetch.SetOptions((optFetch.GetOptions() | 0x10 | 0x40));
                    oall7fetch[ResultSetIndex] = optFetch;
                }

                fetchheader = new TTIRXHDataPacket();

                if (CurrentRSDescriptions[ResultSetIndex] == null)
                {
                    // Defines need the column types, so an undescribed result set is described
                    // first.
                    describeColumns(null, ResultSetIndex);
                }
                fetchrows[ResultSetIndex] = null;

                FetchcolCount = CurrentRSDescriptions[ResultSetIndex].count(0);
                oall7fetch[ResultSetIndex].SetDefineArraySize(FetchcolCount);

                int rowwidth = 0;
                boolean longs = false;

                // Define how each column is returned
                for (int i = 0; i < FetchcolCount; i++)
                {
                    OracleColumn ocCDesc = (OracleColumn) (CurrentRSDescriptions[ResultSetIndex].get(i + 1));

                    int argtype = ocCDesc.OCINativeType;
                    int myLEND = ocCDesc.precision;
                    int myCSID = 0;
                    int mySCALE = ocCDesc.scale;

                    switch (ocCDesc.OCINativeType)
                    {
                        // NUMBER is fetched as text with character set id 31 and form 1, at
                        // precision plus 3 bytes, or 41 when precision is 0. Precision 10 gives
                        // 13.
                        case 2: // NUMBER
                            argtype = 1;
                            ocCDesc.charSetId = 31;
                            ocCDesc.charSetForm = 1;
                            if (myLEND == 0)
                                myLEND = 41;
                            else
                                myLEND += 3;
                            mySCALE = 0;
                            break;
                        // Long columns get the maximum width and force a one-row fetch.
                        case 8:  // LONG
                        case 24: // LONG RAW
                            myLEND = Integer.MAX_VALUE;
                            longs = true;
                            break;
                        case 11:
                        case 104:
                            argtype = 1;
                            ocCDesc.charSetId = 31;
                            ocCDesc.charSetForm = 1;
                            break;
                        case 12: // DATE
                            myLEND = 7;
                            mySCALE = 0;
                            break;
                        // Type 109 is fetched as type 96 with width 2000; 112, 113 and 114 as
                        // 86-byte locators; 181 with width 11; 231 as type 180 with width 11.
                        case 109:
                            argtype = 96;
                            myLEND = 2000;
                            break;
                        case 112: // CLOB
                        case 113: // BLOB
                        case 114:
                            longs = true;
                            myLEND = 86;
                            break;
                        case 180: // TIMESTAMP
                            myLEND = 11;
                            mySCALE = 0;
                            break;
                        case 181:
                            myLEND = 11;
                            argtype = 181;
                            mySCALE = 0;
                            break;
                        case 231:
                            myLEND = 11;
                            argtype = 180;
                            mySCALE = 0;
                            break;
                        default:
                            break;
                    } // switch

                    // Okay, let's register this column for define
                    if (myLEND == 0)
                        myLEND = 1;
                    // Example: a NUMBER(10) and a DATE give (13+2)+(7+2)=24 bytes, so the estimate
                    // below is 3000/24=125 rows.
                    rowwidth += myLEND + 2; // 2 bytes leading column width.

                    oall7fetch[ResultSetIndex].defineCol(i + 1, argtype, myCSID, mySCALE,
                        myLEND, implConn.currentOraCharset, 1);

                }

                // Long data is fetched one row at a time
                if (longs)
                    arrayfetchsize = 1;
                else if (fetchSize > 0)
                    arrayfetchsize = fetchSize;
                else
                { // Estimate the number of rows from the row width
                    arrayfetchsize = (int) (3000 / (rowwidth));
                    arrayfetchsize = arrayfetchsize < 1 ? 1 : arrayfetchsize;
                }
                oall7fetch[ResultSetIndex].SetFetchArraySize(arrayfetchsize);
            }
            else
            {
                // The cursor is already defined; only fetch again
                processReply(oall7fetch[ResultSetIndex]);

                oall7fetch[ResultSetIndex].SetOptions(32832);
                oall7fetch[ResultSetIndex].SetDefineArraySize(0);

            }

            // Slots come back null after execute reallocates the array, so the packet is created
            // lazily.
            if (bufferedNSPTDAPackets[ResultSetIndex] == null)
                bufferedNSPTDAPackets[ResultSetIndex] = new OracleNet8NSPTDAPacket(comm, true);
            bufferedNSPTDAPackets[ResultSetIndex].appendTTISubPacket(oall7fetch[ResultSetIndex]);
            // A fetch that carries the execute also needs the bind data behind it.
            if (optFetch != null)
                appendParameterdata(bufferedNSPTDAPackets[ResultSetIndex]);

            bufferedNSPTDAPackets[ResultSetIndex].sendRequest();

            bufferedNSPTDAPackets[ResultSetIndex].receiveReply();
            gTTIoer.retCode = 0;
            replycode = processBufferedReply(oall7fetch[ResultSetIndex], ResultSetIndex);

            // If not manually set, we reoptimise the arraysize and number of
            // rows to prefetch dynamically
            if (fetchSize == 0)
            {
                int currentReplysize = comm.depacketizer.FullReplySize;

                if (currentReplysize > comm.getMaxPacketSize() && arrayfetchsize > 1)
                {
                    float factor = 1792.0F / currentReplysize;

                    arrayfetchsize = (int) ((float) (arrayfetchsize) * factor);
                    oall7fetch[ResultSetIndex].SetFetchArraySize(arrayfetchsize);
                }
                else
                {
                    if (currentReplysize < (comm.getMaxPacketSize() - 512) && arrayfetchsize > 1)
                    {
                        float factor = 1792.0F / currentReplysize;

                        arrayfetchsize = (int) ((float)arrayfetchsize * factor);
                        oall7fetch[ResultSetIndex].SetFetchArraySize(arrayfetchsize);
                    }

                }
            }
            // The end-of-data code is cleared after marking the slot exhausted, so the check below
            // does not throw it.
            if (gTTIoer.retCode == 1403)
            {
                // No more data; nullify pointers
                oall7fetch[ResultSetIndex] = null;
                fetchheader = null;
                fetchrows[ResultSetIndex] = null;
                AllRowsFetched[ResultSetIndex] = true;
                gTTIoer.retCode = 0;
            }
            if (gTTIoer.retCode != 0)
            {
                String[] buf = new String[1];
                buf[0] = gTTIoer.errMsg;
                throw (myException = comm.exceptions.getException(6001,
                        buf, gTTIoer.getSQLState(), gTTIoer.retCode));
            }

            // The flag is set even when no rows came back, so no more defines are sent for this
            // cursor.
            CursorVarsDefined[ResultSetIndex] = true;

            if (replycode != 6)
            {
                rowsInBuffer[ResultSetIndex] = 0;
                AllRowsFetched[ResultSetIndex] = true;
                return false;
            }
            else
            {
                // Get a rowheader packet
                bufferedNSPTDAPackets[ResultSetIndex].getNextNextTTISubpacket(fetchheader);

                // The header's iteration count gives the rows that follow. A column count that
                // disagrees with the defines throws 7002 "08001".
                rowsInBuffer[ResultSetIndex] = fetchheader.CurrIterations;

                if (FetchcolCount != fetchheader.NumColumns)
                {
                    throw implConn.exceptions.getException(7002, "08001");
                }

            }
        }

        // The internal call stops after the header; the rows are read by later calls.
        if (internal)
            return false;
        // Now fill the fetchrows object and process replies
        replycode = processBufferedReply(oall7fetch[ResultSetIndex], ResultSetIndex);

        // Each call reads one row data subpacket into fetchrows, which is built from the cached
        // descriptions on first use. rowsInBuffer counts down, and at 0 the next call sends a new
        // fetch.
        if (replycode != 7)
        { // No more data
            rowsInBuffer[ResultSetIndex] = 0;
            AllRowsFetched[ResultSetIndex] = true;
            return false;
        }
        else
        { // Return data
            if (fetchrows[ResultSetIndex] == null)
            {
                fetchrows[ResultSetIndex] = new TTIRXDDataPacket(CurrentRSDescriptions[ResultSetIndex]);
            }
            bufferedNSPTDAPackets[ResultSetIndex].getNextNextTTISubpacket(fetchrows[ResultSetIndex]);
        }

        rowsInBuffer[ResultSetIndex]--;

        return true;
    }

    public void close() throws SQLException
    {
        // Close the cursor
        TTIFUN_OCLOSE closeClose = new TTIFUN_OCLOSE(Oracid);

        NSPTDAPacket.appendTTISubPacket(closeClose);
        NSPTDAPacket.sendRequest();

        NSPTDAPacket.receiveReply();
        gTTIoer.retCode = 0;
        processReply(closeClose);
        if (gTTIoer.retCode != 0)
        {
            String[] buf = new String[1];
            buf[0] = gTTIoer.errMsg;
            throw (myException = comm.exceptions.getException(6001, buf,
                    gTTIoer.getSQLState(), gTTIoer.retCode));
        }
        isPreparedPreparedStatement = false;
        // execute recreates these arrays because it tests them for null.
        AllRowsFetched = null;
        oall7fetch = null;
        fetchheader = null;
        fetchrows = null;
    }

    // Describes the columns of the current cursor and caches the result per
    // result set
    public BaseColumns describeColumns(BaseColumns cDesc) throws SQLException
    {
        return describeColumns(cDesc, CurrentResultsetIndex);
    }

    public BaseColumns describeColumns(BaseColumns cDesc, int myRsultsetIndex)
    throws SQLException
    {

        // For metadata kinds 3 and 4 the caller's description is returned without any server call.
        if (databaseMetaDataResultSet == 3 ||
            databaseMetaDataResultSet == 4)
        {
            return cDesc;
        }

        if (CurrentRSDescriptions == null)
        {
            // The cache is created lazily with just enough slots for the requested index.
            CurrentRSDescriptions = new BaseColumns[myRsultsetIndex + 1];
        }

        // Return cached result
        if (CurrentRSDescriptions[myRsultsetIndex] != null)
        {
            // A cached description is returned unless this is a metadata result set, which gets
            // the caller's description back instead.
            if (databaseMetaDataResultSet != 0)
            {
                return cDesc;
            }
            else
            {
                return CurrentRSDescriptions[myRsultsetIndex];
            }

        }

        // Send the describe
        TTIFUN_ODNY odnymetadata = new TTIFUN_ODNY(currentCursorId, implConn.wireCSmatchesOracleCS);
        NSPTDAPacket.appendTTISubPacket(odnymetadata);
        NSPTDAPacket.sendRequest();
        NSPTDAPacket.receiveReply();

        gTTIoer.retCode = 0;
        processReply(odnymetadata);
        CurrentRSDescriptions[myRsultsetIndex] = odnymetadata.getColumnDescriptions();

        if (this.databaseMetaDataResultSet != 0)
            return cDesc;
        else
            return CurrentRSDescriptions[myRsultsetIndex];
    }
}
