package macromedia.jdbc.sqlserver.tds;

import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Drives SQL Server server-side cursors through the sp_cursor* stored procedures, falling back to
 * plain result processing when the server reports that the statement ran directly without a
 * cursor.
 */
public class TDSCursorRequest extends TDSRPCRequest {

    private static String footprint = "$Revision:   3.11.1.1  $";

    private int requestedConcurrency;

    private int requestedScrollType;

    static final int DEFAULT_FETCH_SIZE = 1024;

    private int fetchSize; // Number of rows to pull back at a time
    private boolean resultTypeHasBeenRequested;
    private boolean executingSQLDirectly;

    private UtilByteOrderedDataReader altReader; // alternate reader for cursor
                                                 // position server call
    private TDSRPCParameter cursorHandleParam;

    private TDSRPCParameter scrollOptParam;

    private TDSRPCParameter concurrencyOptionsParam;

    private TDSRPCParameter rowCountParam;

    private TDSRPCParameter rowNumberParam;

    private TDSRPCParameter fetchTypeParam;

    private TDSRPCParameter optionsParam;

    private boolean isPreparedStatement;

    // Return status indicating that the cursor has been closed for an
    // close_on_commit cursor
    private static final int CURSOR_WAS_AUTOCLOSED = 16;

    private boolean cursorIsOpen;

    private boolean discardingResultSet;

    public TDSCursorRequest(TDSConnection connection,
            UtilByteOrderedDataReader reader,
            UtilByteOrderedDataWriter writer,
            boolean mayReturnResultRows,
            int requestedScrollType,
            int requestedConcurrency) {

        super(connection, reader, writer, mayReturnResultRows);
        this.requestedScrollType = requestedScrollType;
        this.requestedConcurrency = requestedConcurrency;
        executingSQLDirectly = false;
        fetchSize = TDSCursorRequest.DEFAULT_FETCH_SIZE;
        altReader = null;
    }

    public boolean processReplyToken(byte token,
            BaseWarnings warnings) throws SQLException {
        try {
            switch (token) {
                case 121: // return status token
                    returnStatus = reader.readInt32();
                    // A return status equal to CURSOR_WAS_AUTOCLOSED means the server already
                    // dropped the cursor, so closeCursor must not send sp_cursorclose for it.
                    if (returnStatus ==
                            (long) TDSCursorRequest.CURSOR_WAS_AUTOCLOSED)
                    {
                        cursorIsOpen = false;
                    }
                    return true;

                default:
                    return super.processReplyToken(token, warnings);
            }
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    /**
     * All cursor parameter objects are built before the base parameters and are then reused for
     * every sp_cursor* call, so each setupCall_ method must reinitialize the ones it sends.
     */
    protected void createRPCParameters() {
        cursorHandleParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);
        scrollOptParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);
        concurrencyOptionsParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);
        rowCountParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);
        rowNumberParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);
        fetchTypeParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);
        optionsParam = new TDSRPCParameter(conn.getTDSVersion(),
                maxPrecision,
                conn.exceptions);

        super.createRPCParameters();
    }

    // Will take the setting user has set or defaults to
    // TDSCursorRequest.DEFAULT_FETCH_SIZE.
    public void setFetchSize(int maxRows, int requestedFetchSize) {
        if (requestedFetchSize > 0) {
            this.fetchSize = requestedFetchSize;
        } else {
            this.fetchSize = TDSCursorRequest.DEFAULT_FETCH_SIZE;
        }

        if (maxRows > 0 && maxRows < this.fetchSize) {
            this.fetchSize = maxRows;
        }
    }

    /**
     * This adds the methods required for the sp_cursoropen call that was
     * submitted from the use of Statement followed by an execute call submitted
     * from an execute(sql) or executeUpdate(sql) without a call to prepareStatement.
     */
    protected void submitUnpreparedExecute(BaseWarnings warnings) throws SQLException {
        setupCall_cursoropen();
        commonExecute(warnings);
    }

    // This is where the decision is made between SS7 and SS2000 prepexecs.
    protected void submitPrepExec(BaseWarnings warnings) throws SQLException {
        // TDS version 1 needs two round trips (sp_cursorprepare, then sp_cursorexecute); any other
        // version uses the single sp_cursorprepexec call.
        if (conn.getTDSVersion() == 1) {
            // This is for SS7
            submitSS7PrepExec(warnings);
        } else {
            // This is for SS2000
            submitSS2000PrepExec(warnings);
        }
    }

    protected void submitExecute(BaseWarnings warnings) throws SQLException {
        resultTypeHasBeenRequested = false;

        // The first call that will use setUpCall_cursorexecute is from the
        // sequence setPreparedStatement() then execute();
        // which then will call through this function.
        // For these calls we must set the following datamembers up so that the
        // first getRow call will function correctly.
        setupCall_cursorexecute();
        commonExecute(warnings);
    }

    /**
     * This is a consolidated method for executing the sp_cursorprepare and
     * sp_cursorexecute methods for the use only with connection to MS SQLServer
     * 7.0.
     */
    private void submitSS7PrepExec(BaseWarnings warnings) throws SQLException {
        resultTypeHasBeenRequested = false;

        // The first call that will use setUpCall_cursorexecute is from the
        // sequence setPreparedStatement() then execute();
        // which then will call through this function. For these calls
        // we must set the following datamembers up so that the first getRow
        // call will function correctly
        setupCall_cursorprepare();
        // The prepare reply must be fully read before sp_cursorexecute is sent, because the
        // execute call reuses the prepare handle that this reply fills in.
        submitRequestInternal(false);
        processReply(warnings);
        submitExecute(warnings);
    }

    /**
     * This is a consolidated method for executing the sp_cursorprepexec method
     * for the use only with connection to MS SQLServer 2000.
     */
    private void submitSS2000PrepExec(BaseWarnings warnings) throws SQLException {
        resultTypeHasBeenRequested = false;

        // The first call that will use setUpCall_cursorexecute is from the
        // sequence
        // setPreparedStatement() then execute();
        // which then will call through this function. For these calls we must
        // set the
        // following datamembers up so that the first getRow call will function
        // correctly.
        setupCall_cursorprepexec();
        commonExecute(warnings);
    }

    /**
     * All the cursor metadata is read in one pass so that getRow knows which kind of result it has
     * before any rows start arriving.
     */
    private void commonExecute(BaseWarnings warnings) throws SQLException {
        submitRequestInternal(true);

        // getRow will behave differently depending on the type of result set it
        // received from the server.
        // In order to correctly determine this it processes all of the
        // meta-data necessary from the server
        // in one read. This is the case because if the result set has started
        // to send rows to the socket
        // and we change our minds about the type of return result we want to
        // change then we will not
        // read any rows.
        if (getScrollTypeToReport() == ResultSet.TYPE_FORWARD_ONLY) {
            // Forward-only cursors return their rows with the open reply, so the reply is read in
            // row mode and no repositioning is done.
            processMode = 2;
            processReply(warnings);
        } else {
            processReply(warnings);
            if (!executingSQLDirectly) {
                // A scrollable cursor is moved before the first row so that the first fetch call
                // starts at row 1; this is skipped when the server ran the SQL without a cursor.
                positionBeforeFirst(warnings);
            }
        }
    }

    /**
     * Sends one sp_cursorfetch call. fetchOption selects the kind of fetch (1 first, 2 next, 4
     * previous, 8 last, 16 absolute, 32 relative, 256 info), and offset is used only by absolute
     * and relative fetches, or as 0 to position without fetching rows.
     */
    private void submitCursorFetch(int fetchOption,
            int offset,
            BaseWarnings warnings) throws SQLException {
        // If the fetch option is for FETCH_INFO (256), then TDS version 2
        // will return the result, and TDS version 1 will send
        // a reply that may contain cursor information (if there's an
        // interactive session). Use a different reader to ensure this
        // special case will be handled properly

        UtilByteOrderedDataReader reader = null;

        try {
            // A FETCH_INFO reply is read through the separate little-endian reader; the original
            // reader is put back in the finally block, even when the fetch throws.
            if (fetchOption == 256) {
                reader = this.reader;
                this.reader = getAltReader();
            }

            reset("sp_cursorfetch", 2, 2);
            numRowsFetchedFromResultSet = 0;

            cursorHandleParam.isOutput = false;
            addParameter(cursorHandleParam);

            fetchTypeParam.initializeInternalParam((byte) 56,
                    true,
                    false,
                    4,
                    4,
                    0,
                    new Integer(fetchOption));
            addParameter(fetchTypeParam);

            // absolute (16) and relative (32) fetches carry the offset
            Integer rowNumber;
            if (fetchOption == 16 ||
                    fetchOption == 32) {
                rowNumber = new Integer(offset);
            } else {
                rowNumber = new Integer(1);
            }

            // For FETCH_INFO, the row number and row count parameters become output-only, and the
            // server fills them with the current position and the row count.
            boolean isOutput = ((fetchOption == 256) ?
                    true :
                    false);

            rowNumberParam.initializeInternalParam((byte) 56,
                    !isOutput,
                    isOutput,
                    4,
                    4,
                    0,
                    rowNumber);

            addParameter(rowNumberParam);

            // some special cases: positioning on first (1) or last (8)
            // without fetching any rows
            Integer rowCount;
            // A first or last fetch with offset 0 asks for 0 rows, which moves the cursor without
            // returning any; forward-only cursors fetch fetchSize rows per call, and scrollable
            // cursors fetch one row.
            if ((((fetchOption == 1) ||
                    (fetchOption == 8)))
                    && offset == 0) {
                rowCount = new Integer(0);
            } else if (getScrollTypeToReport() == ResultSet.TYPE_FORWARD_ONLY) {
                rowCount = new Integer(fetchSize);
            } else {
                rowCount = new Integer(1);
            }

            rowCountParam.initializeInternalParam((byte) 56,
                    !isOutput,
                    isOutput,
                    4,
                    4,
                    0,
                    rowCount);

            addParameter(rowCountParam);

            submitRequestInternal(false);

            // We need to distinguish between server-side forward-only
            // cursors that may return rows immediately, and fetch_info
            // which may not return rows immediately in TDS version 1,
            // for both sp_cursoropen and sp_cursorfetch.
            if ((conn.getTDSVersion() == 2) ||
                    (fetchOption == 256)) {
                processReply(warnings);
            }

            // We must set this up so that the use of positionBeforeFirst for
            // server side cursor
            // can function correctly as the use of getRow will look at
            // resultType to determine if it
            // should go back to the server for more rows and in the case of a
            // fetch_info no rows will be returned directly from a simple
            // processReply()
            // call so we make the call from here.
            resultType = 2;
        } finally {
            if (fetchOption == 256) {
                this.reader = reader;
            }
        }
    }

    /**
     * For a cursor, the first call reports result type 2 and every later call reports 1, so a
     * caller that asks repeatedly sees only one result set.
     */
    public int getResultType() {
        if (executingSQLDirectly) {
            return super.getResultType();
        }

        // The first call that will use setUpCall_cursorexecute is from the
        // sequence setPreparedStatement() then execute();
        // which then will call through this function. For these calls we must
        // set the
        // following datamembers up so that the first getRow call will function
        // correctly.
        if (resultTypeHasBeenRequested) {
            return 1;
        } else {
            resultTypeHasBeenRequested = true;
            return 2;
        }
    }

    /**
     * Does nothing when the cursor is already closed, whether by an earlier call, an auto-close
     * status or direct execution, so it is safe to call more than once.
     */
    public void closeCursor(BaseWarnings warnings) throws SQLException {
        if (cursorIsOpen) {
            reset("sp_cursorclose", 1, 0);

            cursorHandleParam.isOutput = false;
            addParameter(cursorHandleParam);

            submitRequestInternal(false);

            // complete to close the cursor on server
            processReply(warnings);

            cursorIsOpen = false;
        }
    }

    /**
     * Once the current block runs out, a forward-only cursor that is still open fetches the next
     * block. Scrollable cursors return false here, because their callers issue explicit fetches.
     */
    public boolean getRow(BaseWarnings warnings) throws SQLException {
        if (executingSQLDirectly) {
            return super.getRow(warnings);
        }

        // get next row from this stream
        if (super.getRow(warnings)) {
            return true;
        }

        // We make this call so that if the use of getMoreResults and getRow
        // has been used cooperatively in order to process ResultSets in a
        // different order than they come from the server, we will get an
        // opportunity to process the information from the current result set
        // (i.e. a returnstatus or output parameters) before we get off of it.
        processReply(warnings);

        // for forward-only cursors, fetch the next block of rows
        if (getScrollTypeToReport() == ResultSet.TYPE_FORWARD_ONLY &&
                cursorIsOpen && !discardingResultSet) {
            submitCursorFetch(2, 1, warnings);

            if (super.getRow(warnings)) {
                return true;
            }

            // This will get all of the other tokens that may need to be
            // processed in order to satisfy the getMoreResults such as return
            // status.
            processReply(warnings);
        }

        return false;
    }

    public void unprepare(BaseWarnings warnings) throws SQLException {
        // Does nothing when the statement was never prepared, that is, when no handle was
        // returned.
        if (prepareHandleParam.value != null) {
            reset("sp_cursorunprepare",
                    1,
                    0);

            // set input only parameters
            prepareHandleParam.isInput = true;
            prepareHandleParam.isOutput = false;
            prepareHandleParam.actualLength = 4;

            addParameter(prepareHandleParam);

            submitRequestInternal(false);

            processReply(warnings);
        }
    }

    /**
     * Scrollable cursors need an explicit next fetch, while forward-only cursors and directly
     * executed SQL just read the next buffered row.
     */
    public boolean fetchNext(BaseWarnings warnings) throws SQLException {

        if (!executingSQLDirectly &&
                getScrollTypeToReport() != ResultSet.TYPE_FORWARD_ONLY) {
            submitCursorFetch(2, 1, warnings);
            return getRow(warnings);
        } else {
            // just skip ahead here for forward-only cursors
            return getRow(warnings);
        }
    }

    public boolean fetchPrevious(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(4, 1, warnings);
        return getRow(warnings);
    }

    public boolean fetchFirst(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(1, 1, warnings);
        return getRow(warnings);
    }

    public boolean fetchLast(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(8, 1, warnings);
        return getRow(warnings);
    }

    public void positionBeforeFirst(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(1, 0, warnings);
    }

    public void positionAfterLast(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(8, 0, warnings);
    }

    public boolean fetchAbsolute(int rowNumber,
            BaseWarnings warnings) throws SQLException {
        submitCursorFetch(16, rowNumber, warnings);
        return getRow(warnings);
    }

    public boolean fetchRelative(int rowOffset,
            BaseWarnings warnings) throws SQLException {
        submitCursorFetch(32, rowOffset, warnings);
        return getRow(warnings);
    }

    public int getCurrentPosition(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(256, 0, warnings);

        // The server reports -1 for the row number when the cursor is past the end; that case is
        // mapped to 0 here.
        int rnum = ((Integer) rowNumberParam.value).intValue();
        if (rnum == -1) {
            rnum = 0;
        }
        return rnum;
    }

    public boolean isAfterLastRow(BaseWarnings warnings) throws SQLException {

        // ask server what it thinks about our current position
        submitCursorFetch(256, 0, warnings);

        // Special check to determine if current result set is empty. If it is
        // empty then this method should return false because while we are
        // sitting on the 0'th position we are not technically after the last
        // row. The row count is the cursor's only after the FETCH_INFO: before
        // it, it holds the rows asked by the last fetch (0 after afterLast()).
        if (getRowCount() == 0) {
            return false;
        }

        return (((Integer) rowNumberParam.value).intValue() == -1);
    }

    public boolean isBeforeFirstRow(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(256, 0, warnings);

        int rnum = ((Integer) rowNumberParam.value).intValue();
        // A row number of 0 counts as before the first row only when the result has rows; for an
        // empty result this returns false.
        if (((Integer) rowCountParam.value).intValue() != 0 && rnum == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOnLastRow(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(256, 0, warnings);

        int rnum = ((Integer) rowNumberParam.value).intValue();
        int count = ((Integer) rowCountParam.value).intValue();

        // For example, a row count of 5 with row number 5 is the last row; a count of 0 never is.
        return count > 0 && rnum == count;
    }

    public boolean isOnFirstRow(BaseWarnings warnings) throws SQLException {
        submitCursorFetch(256, 0, warnings);

        return (((Integer) rowNumberParam.value).intValue() == 1);
    }

    protected boolean processInfoTokenAction(int infoNumber,
            byte msgType,
            byte severity) {
        // if the statement is actually executed directly, then
        // change the processing mode and mark the cursor as closed.

        // SQL Server sends this info when statement is executed
        // directly and cant return a result set.
        if (infoNumber == 16954) {
            executingSQLDirectly = true;
            processMode = 2;
            cursorIsOpen = false;
            return false; // don't handle like normal info token
        }

        return true; // handle like normal info token
    }

    public void completeRowProcessing(BaseWarnings warnings) throws SQLException {
        // Let the ResultSet know it should stop going to the server
        // for more records
        discardingResultSet = true;

        // complete off row
        super.completeRowProcessing(warnings);

        // is the cursor still around?
        if (!executingSQLDirectly) {
            closeCursor(warnings);
        }
    }

    /**
     * Created lazily on first use and then kept for every later FETCH_INFO call.
     */
    private UtilByteOrderedDataReader getAltReader() {
        if (altReader == null) {
            altReader = conn.createReader();

            // fetch info replies are read in little-endian order
            altReader.setToLittleEndian();
        }

        return altReader;
    }

    /***
     * Returns the description of the settings for the cursor determined in the
     * actual cursor operation response.
     */
    public int getScrollTypeToReport() {
        if (executingSQLDirectly) {
            return ResultSet.TYPE_FORWARD_ONLY;
        }

        // if requested scroll type is forward only, just return that
        if (requestedScrollType == ResultSet.TYPE_FORWARD_ONLY) {
            return ResultSet.TYPE_FORWARD_ONLY;
        }

        // Most restricting result is the default if mapping is not given.
        switch (getNativeCursorType()) {
            case 1:
                return ResultSet.TYPE_SCROLL_SENSITIVE;

            case 8:
                return ResultSet.TYPE_SCROLL_INSENSITIVE;

            default:
                return ResultSet.TYPE_FORWARD_ONLY;
        }
    }

    // This will read the actual scroll option from the server side cursor.
    // There is a set of flags to be read from this field and they need to be
    // bitwise anded in order to obtain the true value.
    public int getNativeCursorType() {
        return ((Integer) scrollOptParam.value).intValue() & 0x0FF;
    }

    /**
     * Returns a bitflag value to specify the type of scroll cursor To be
     * logically and'd with the Scroll Opt parameter used in a cursor operation.
     */
    private final Integer determineTDSScrollType() {
        // A requested type that is not recognized keeps the default value of 4.
        int scrollType = 4;

        // determine scroll type of cursor for SQL Server
        switch (requestedScrollType) {
            case ResultSet.TYPE_FORWARD_ONLY:
                scrollType = 24592;
            break;

            case ResultSet.TYPE_SCROLL_INSENSITIVE:
                scrollType = 8;
            break;

            case ResultSet.TYPE_SCROLL_SENSITIVE:
                scrollType = 1;
            break;
        }

        // We need to check for the number of parameters.
        // If there are any parameters in addition to the stmt and the
        // call is not to sp_cursorexecute, then the implicit cursor
        // conversion bit is OR'd into the scroll option.
        if (userParameters.size() > 0 &&
                !procedureName.equals("sp_cursorexecute")) {
            scrollType = scrollType | 0x1000;
        }

        return new Integer(scrollType);
    }

    /**
     * Returns a bitflag value to specify the concurrency of the scroll cursor
     * To be logically and'd with the Scroll Opt parameter used in a cursor
     * operation.
     */
    private final Integer determineTDSConcurrency() {
        int concurrency = 1;

        // determine concurrency of cursor for SQL Server
        switch (requestedConcurrency) {
            case ResultSet.CONCUR_READ_ONLY:
                concurrency = 1;
            break;

            case ResultSet.CONCUR_UPDATABLE:
                concurrency = 2;
            break;
        }

        // OR in the additional option flag bit
        concurrency |= 0x2000;

        return new Integer(concurrency);
    }

    /**
     * Returns the column number of the current meta data processed from the
     * result meta data. The column ordinal is used as a name holder to hold
     * columns for cursor operations that are named tablename_RowStat. These are
     * hidden columns generated by the SQLServer TDS connection that hold the
     * bitflag status for having updated, deleted, not_in_db, or inserted a row
     * in the cursorred result set.
     */
    public final int getRowstatOrdinal() {
        // This equals the column count, so the row status column is taken to be the last column in
        // the metadata.
        return currentNativeColumns.size();
    }

    public final boolean getExecutingSQLDirectly() {
        return executingSQLDirectly;
    }

    private final int getRowCount() {
        if (executingSQLDirectly) {
            // -1 means there is no cursor row count, because the SQL ran directly.
            return -1;
        }
        return ((Integer) rowCountParam.value).intValue();
    }

    private void setupCall_cursoropen() {
        reset("sp_cursoropen", 1, 0);

        cursorHandleParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(0));

        addParameter(cursorHandleParam);

        stmtParam.initializeInternalParam((byte) 99,
                true,
                false,
                sql.length(),
                sql.length(),
                0,
                sql);

        addParameter(stmtParam);

        scrollOptParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSScrollType());

        addParameter(scrollOptParam);

        concurrencyOptionsParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSConcurrency());

        addParameter(concurrencyOptionsParam);

        rowCountParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(fetchSize));

        addParameter(rowCountParam);

        // to enable statements with output parameters to work correctly
        if (userParameters.size() > 0) {
            // statement is added, need to add the 1st parameter set
            addParameter((TDSRPCParameter) userParameters.elementAt(0));
        }

        // Set when the call is built, so closeCursor will send sp_cursorclose even if the server
        // later reports direct execution and clears the flag.
        cursorIsOpen = true;
        discardingResultSet = false;
    }

    private void setupCall_cursorprepexec() {
        reset("sp_cursorprepexec", 1, 0);

        // An output-only handle, filled in by the reply; sp_cursorexecute and sp_cursorunprepare
        // later send it back as input.
        prepareHandleParam.initializeInternalParam((byte) 38,
                false,
                true,
                4,
                0,
                0,
                null);

        addParameter(prepareHandleParam);

        cursorHandleParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(0));

        addParameter(cursorHandleParam);

        // With no parameters, an empty parameter definitions value is sent in its place.
        if (userParameters.size() == 0) {
            // statement has no parameters
            userParamDefinitionsParam.initializeInternalParam((byte) 99,
                    true,
                    false,
                    0,
                    -1,
                    0,
                    null);

            addParameter(userParamDefinitionsParam);
        } else {
            // statement is added, need to add the 1st parameter set
            addParameter((TDSRPCParameter) userParameters.elementAt(0));
        }

        stmtParam.initializeInternalParam((byte) 99,
                true,
                false,
                sql.length(),
                sql.length(),
                0,
                sql);

        addParameter(stmtParam);

        scrollOptParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSScrollType());

        addParameter(scrollOptParam);

        concurrencyOptionsParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSConcurrency());

        addParameter(concurrencyOptionsParam);

        rowCountParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(fetchSize));

        addParameter(rowCountParam);

        cursorIsOpen = true;
        discardingResultSet = false;
    }

    private void setupCall_cursorprepare() {
        reset("sp_cursorprepare", 1, 0);

        prepareHandleParam.initializeInternalParam((byte) 38,
                false,
                true,
                4,
                0,
                0,
                null);

        addParameter(prepareHandleParam);

        if (userParameters.size() == 0) {
            // statement has no parameters
            userParamDefinitionsParam.initializeInternalParam((byte) 99,
                    true,
                    false,
                    0,
                    -1,
                    0,
                    null);

            addParameter(userParamDefinitionsParam);
        } else {
            // statement is added, need to add the 1st parameter set
            addParameter((TDSRPCParameter) userParameters.elementAt(0));
        }

        stmtParam.initializeInternalParam((byte) 99,
                true,
                false,
                sql.length(),
                sql.length(),
                0,
                sql);

        addParameter(stmtParam);

        // optionsParam is sent only by sp_cursorprepare, with the fixed value 1.
        optionsParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(1));

        addParameter(optionsParam);

        scrollOptParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSScrollType());

        addParameter(scrollOptParam);

        concurrencyOptionsParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSConcurrency());

        addParameter(concurrencyOptionsParam);
    }

    private void setupCall_cursorexecute() {
        reset("sp_cursorexecute", 1, 0);

        // Reuses the handle returned by the prepare call, now sent as a 4-byte input.
        prepareHandleParam.isOutput = false;
        prepareHandleParam.isInput = true;
        prepareHandleParam.actualLength = 4;

        addParameter(prepareHandleParam);

        cursorHandleParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(0));

        addParameter(cursorHandleParam);

        scrollOptParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSScrollType());

        addParameter(scrollOptParam);

        concurrencyOptionsParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                determineTDSConcurrency());

        addParameter(concurrencyOptionsParam);

        rowCountParam.initializeInternalParam((byte) 56,
                true,
                true,
                4,
                4,
                0,
                new Integer(fetchSize));

        addParameter(rowCountParam);

        cursorIsOpen = true;
        discardingResultSet = false;
    }

}
