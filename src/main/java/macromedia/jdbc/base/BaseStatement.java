package macromedia.jdbc.base;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Stack;
import java.util.Vector;

/**
 * BaseStatement is the base class for all JDBC Statement interfaces.
 */
public class BaseStatement implements Statement {
    private static final String footprint = "$Revision:   3.37.1.1  $";

    /**
     * This is the parent connection object.
     */
    BaseConnection connection;
    protected boolean nativeBatchExecute = false; 

    /**
     * Holds the statements added through addBatch.
     */
    protected BaseSQL batchSQL;

    /**
     * This is the implementation Statement object.
     */
    protected BaseImplStatement implStatement;

    /**
     * This is the escape translator.
     */
    protected BaseEscapeTranslator escapeTranslator;

    //
    // Driver state management constants
    // 
    protected static final int STATE_UNPREPARED = 1;
    protected static final int STATE_PREPARED = 2;
    protected static final int STATE_EXECUTED = 3;
    protected static final int STATE_CLOSED = 4;

    protected int state = STATE_UNPREPARED;

    //
    // Execute state management constants
    // Used for determining if call to cancel() is legal
    //
    protected static final int EXECUTE_STATE_IDLE = 1;
    protected static final int EXECUTE_STATE_EXECUTING = 2;

    protected int executeState = EXECUTE_STATE_IDLE;

    //
    // ConcurrencyStrategy constants
    //
    protected static final int CS_NOT_SET = 0;
    protected static final int CS_READONLY = 1;
    protected static final int CS_NATIVE = 2;
    protected static final int CS_FRWK_ADD_ROWID = 3;
    protected static final int CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE = 4;

    protected int concurrencyStrategy = CS_NOT_SET;

    //
    // ScrollingStrategy constants
    //
    protected static final int SS_NOT_SET = 0;
    protected static final int SS_FORWARD_ONLY = 1;
    protected static final int SS_FRWK_INSENSITIVE = 2;
    protected static final int SS_NATIVE_INSENSITIVE = 3;
    protected static final int SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID = 4;
    protected static final int SS_FRWK_SENSITIVE_ADD_ROWID = 5;
    protected static final int SS_NATIVE_SENSITIVE = 6;

    protected int scrollingStrategy = SS_NOT_SET;

    /**
     * This is because select * might be expanded to multiple columns.
     * This count refers to the original number of columns in the base
     * table.
     */
    private int numberOfColumnsInBaseTable = 0;

    /**
     * This is the name of the base table that the query might
     * reference. It can be set during preProcessSQL for both
     * the executeQuery and prepare/execute cases, so it needs
     * to be maintained at the Statement level.
     */
    private String tableSpecification;

    /**
     * This is the select list column specification with the *
     * and the rowid not yet added to it.
     */
    private String originalSelectList;

    /**
     * This is the scroll type specified when the 
     * Statement/PreparedStatement was created.
     */
    int resultSetScrollType;

    /**
     * This is the concurrency specified when the 
     * Statement/PreparedStatement was created.
     */
    int resultSetConcurrency;

    /**
     * This is the fetch size set by the application.
     * The default is 0, which shows no preference.
     * The value set by the application is passed on to the implStatement.
     * This is a suggested value only and the driver can 
     * ignore it.
     */
    int resultSetFetchSize = 0;

    /**
     * This is the fetch direction. It must be one of ResultSet.FETCH_FORWARD,
     * ResultSet.FETCH_REVERSE, or ResultSet.FETCH_UNKNOWN. The default is
     * ResultSet.FETCH_UNKNOWN.
     */
    int fetchDirection = ResultSet.FETCH_UNKNOWN;

    /**
     * This is the maximum number of rows that this Statement can return. If a
     * result set contains more rows, the rows beyond this limit are dropped.
     * 0 indicates no limit. By default, its value is 0.
     */
    int maxRows = 0;

    /**
     * This is the current result type.
     */
    int currentResultType = 1;

    /**
     * The rows affected count has not been retrieved yet.
     */
    final int ROWS_AFFECTED_UNINITIALIZED = -2;

    /**
     * No rows affected count is available for the current result.
     */
    final int ROWS_AFFECTED_NONE = -1;

    /**
     * This is the number of rows updated by the current statement.
     */
    int currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;

    /**
     * This is an expanding array of BaseResultSet objects representing
     * the current opened result sets for this statement.
     */
    Stack currentResultSets = new Stack();

    /**
     * This is the columns for the current result set.
     */
    BaseColumns currentColumns;

    /**
     * Identifies the kind of DatabaseMetaData result set this statement
     * produces; 0 when this is not a DatabaseMetaData statement.
     */
    private int databaseMetaDataResultSet = 0;

    /**
     * This variable helps define if we have to create an implResultSet
     * that represents an empty, local DBMD result set. The default value
     * is "false" and it is set to "true" by the postProcessExceptionFromCommonExecute
     * method, if exposeEmptyDBMDResultSetOnExecutionError is true and the
     * current result set is for a DBMD Result Set.
     */
    private boolean generateEmptyDatabaseMetaDataResultSet = false;

    /**
     * This is used for Connection's getTypeInfo and getTableTypes... etc
     * DBMD methods that are emulated locally by the JDBC framework.
     */
    private Object databaseMetaDataResultSetInfo;

    /**
     * This is the maximum field size for the current statement.
     * 0 indicates no limit. By default, the max field size is 0.
     */
    private int maxFieldSize = 0;

    /**
     * This is a container for the filter object for use by
     * BaseResultSet.java through getResultSetFilter.
     */
    protected BaseResultSetFilterDescriptor filterDescriptor;

    /**
     * This is a container for the sort object for use by
     * BaseResultSet.java through getResultSetSorter.
     */
    protected BaseResultSetSortDescriptor sortDescriptor;

    /**
     * This is the time before we decide to cancel the query.
     */
    private int queryTimeout = 0;
    
    /**
     * This is the timeout enforcer used to cancel queries
     * when the queryTimeout period is reached.  If the drivers
     * native library implements the timeout characteristic or
     * if the driver does not implement the ability to cancel
     * a query then this object will never be instantiated.
     */
    BaseQueryTimeoutEnforcer queryTimeoutEnforcer;

    /**
     * Flag which keeps track of the fact that the timeout enforcer
     * thread timed out the last execution of this Statement.
     */
    boolean timeoutEnforcerCanceledExecution = false;



    //
    // Message handling objects
    //
    /**
     * Buffer that collects warnings produced by the statement.
     */
    protected BaseWarnings warnings;

    /** The exceptions object to be used to format the exception. */
    protected BaseExceptions exceptions;

    /** Used for synchronized access to the statement. */
    protected Object synchronizer;

    /**
     * Cancel objects
     * 
     * @see BaseStatement#cancel()
     */
    Object cancelSyncObject = new Object();
    boolean isCancelPending = false;

    /** The poolable hint; prepared and callable statements are poolable by default. */
    boolean poolable = this instanceof java.sql.PreparedStatement;

    /** When set, the statement closes itself once the user has closed all its result sets. */
    boolean closeOnCompletion = false;
    

    /**
     * Constructor
     * 
     * @param connection
     *            the parent connection object.
     * @param scrollType
     *            scroll type requested when Statement was created.
     * @param concurrency
     *            concurrency requested when Statement was created.
     */
    public BaseStatement(BaseConnection connection, int scrollType,
            int concurrency) throws SQLException {
        // synchronizer is assigned last, after setupImplStatement, so every statement on one
        // connection locks the same object and their calls are serialized.
        this.connection = connection;
        this.resultSetScrollType = scrollType;
        this.resultSetConcurrency = concurrency;

        exceptions = connection.exceptions;
        warnings = new BaseWarnings(connection.driverName);
        // Must follow the warnings assignment, since setupImplStatement hands warnings to the impl
        // statement.
        setupImplStatement();
        synchronizer = connection;
    }

    ResultSet executeDatabaseMetaDataQuery(String sql, BaseColumns columns,
            int resultSetMode, BaseResultSetFilterDescriptor filterDescription,
            BaseResultSetSortDescriptor sortDescription, Object databaseInfo)
            throws SQLException {
        // Save
        currentColumns = columns;
        // A nonzero mode marks this statement as a DBMD statement; that changes column handling,
        // error handling (empty result sets) and makes closing its result set close the statement.
        databaseMetaDataResultSet = resultSetMode;
        filterDescriptor = filterDescription;
        sortDescriptor = sortDescription;
        databaseMetaDataResultSetInfo = databaseInfo;

        // Set up the impl statement for a DatabaseMetaData result set.
        implStatement
                .setupDatabaseMetaDataResultSet(resultSetMode,
                        filterDescription, sortDescription);

        // Process SQL if applicable
        if (sql != null) {
            // SQL is optional here: locally emulated DBMD result sets (type info, table types,
            // mode 17) need no SQL to run.
            preProcessSQL(sql);
        }

        // Execute the query and return the result set
        return executeQueryInternal();
    }

    ////////////////
    // Overrides //
    //////////////
    /**
     * Finalizer to close statement resources.
     */
    protected void finalize() throws Throwable {
        // close() has no effect on an already closed statement, so finalizing after an explicit
        // close is harmless; super.finalize runs even if close throws.
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    ////////////////////////////
    // Internal State Machine //
    //////////////////////////
    /**
     * This method centralizes all common state machine related activity and
     * provides a single place to handle transitions for the statement object.
     * <p>
     * 
     * The basic steps implemented in this method are to:
     * <ol>
     * <li>close any currently opened Result Sets
     * <li>reset the strategies when transitioning to STATE_UNPREPARED
     * <li>fetch the next result type when transitioning to STATE_EXECUTED
     * <li>close implStatement if transitioning to STATE_CLOSED
     * </ol>
     * Transitions out of STATE_CLOSED only record the new state.
     */
    protected void commonTransitionToState(int newState) throws SQLException {
        // Each outer case falls through the inner switch so leaving an executed statement also
        // clears the columns and strategies of the prepared and unprepared levels; "break
        // transition" skips the final state assignment, so a closed statement is never reopened by
        // a later transition.
        transition:
        switch (newState) {
        case STATE_UNPREPARED:
            switch (state) {
            case STATE_EXECUTED:
                // Closing with suppression true drops currentColumns, so the next execution must
                // describe the result columns again.
                closeCurrentResults(Statement.CLOSE_ALL_RESULTS,
                        true);
                // Strategies are reset here, so the next preProcessSQL computes them afresh from
                // the requested scroll type and concurrency.
                currentResultType = 0;
                concurrencyStrategy = CS_NOT_SET;
                scrollingStrategy = SS_NOT_SET;
                // Intentional fall-through to next case
            case STATE_PREPARED:
                currentColumns = null;
                // Intentional fall-through to next case
            case STATE_UNPREPARED:
                break;
            default:
                // From STATE_CLOSED the transition is abandoned and state stays closed, so a
                // closed statement cannot return to unprepared.
                break transition;
            }
            // Clear any pending Timeout Enforcers
            this.timeoutEnforcerCanceledExecution = false;
            nativeBatchExecute = false;
            break;
        case STATE_PREPARED:
            switch (state) {
            case STATE_EXECUTED:
                // Going back to prepared keeps currentColumns (suppression false), because the
                // prepared statement describes the same columns on its next execution.
                closeCurrentResults(Statement.CLOSE_ALL_RESULTS,
                        false);
                // Clear any pending Timeout Enforcers
                this.timeoutEnforcerCanceledExecution = false;
                nativeBatchExecute = false;
                break;
            default:
                break;
            }
            break;
        case STATE_EXECUTED:
            switch (state) {
            case STATE_PREPARED:
                break;
            case STATE_UNPREPARED:
                // If this isn't a DBMD statement, then the 
                // columns from the previous state are invalid.
                if (!(databaseMetaDataResultSet != 0)) {
                    currentColumns = null;
                }
                break;
            default:
                break transition;
            }
            // The first result type is fetched on entry to STATE_EXECUTED, so execute and
            // executeQuery can test currentResultType right after commonExecute.
            currentResultType = implStatement.getNextResultType();
            // Clears the prepare mode that setupScrollingMayAlterExposedMetaData sets to 1, so it
            // applies only to the execution that follows it.
            implStatement.prepareExecuteMode = 0;
            break;
        case STATE_CLOSED:
            switch (state) {
            case STATE_EXECUTED:
                closeCurrentResults(Statement.CLOSE_ALL_RESULTS,
                        true);
                break;
            case STATE_PREPARED:
            case STATE_UNPREPARED:
                break;
            default:
                // Already closed
                break transition;
            }
            // implStatement is null afterwards, and every public method calls validateClosedState
            // first, so none of them reaches the null reference.
            implStatement.close();
            implStatement = null;

            // Stop any running Timeout Enforcers
            if (queryTimeoutEnforcer != null) {
                // The enforcer thread is stopped here; without it a closed statement would leave a
                // running thread behind.
                queryTimeoutEnforcer.exit();
                queryTimeoutEnforcer = null;
            }
            break;
        }
        // Change the state
        state = newState;
    }

    ////////////////////
    // Public Methods //
    //////////////////
    /**
     * getConnection
     */
    public Connection getConnection() {
        return connection.logicalConnection != null ? connection.logicalConnection : connection;
    }

    /**
     * getFetchSize
     */
    public int getFetchSize() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return resultSetFetchSize;
        }
    }

    /**
     * setFetchSize
     */
    public void setFetchSize(int rowCount) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            validateNotNegativeParameter("Statement.setFetchSize", rowCount);
            // The impl statement is updated before the field, so a rejected value leaves the
            // stored size unchanged.
            implStatement.setFetchSize(rowCount);
            resultSetFetchSize = rowCount;
        }
    }

    /**
     * getMaxFieldSize
     */
    public int getMaxFieldSize() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return maxFieldSize;
        }
    }

    /**
     * setMaxFieldSize
     */
    public void setMaxFieldSize(int maxFieldSize) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            validateNotNegativeParameter("Statement.setMaxFieldSize",
                    maxFieldSize);
            implStatement.setMaxFieldSize(maxFieldSize);
            this.maxFieldSize = maxFieldSize;
        }
    }
    
    /**
     * getMaxRows
     */
    public int getMaxRows() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return maxRows;
        }
    }

    /**
     * setMaxRows
     */
    public void setMaxRows(int max) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            validateNotNegativeParameter("Statement.setMaxRows", max);
            implStatement.setMaxRows(max);
            maxRows = max;
        }
    }
    
    /**
     * getQueryTimeout
     */
    public int getQueryTimeout() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return queryTimeout;
        }
    }
    
    /**
     * setQueryTimeout
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        synchronized (synchronizer) {
            // Three cases: native timeout support, timeout emulated by a cancelling enforcer
            // thread, or neither, which throws 6003. Only the native case passes the value to
            // implStatement.
            if (((BaseConnection)this.connection).implConnection.supportsQueryTimeout()) {
                // The native layer implements the ability to cancel the
                // current in progress query
                validateNotNegativeParameter("Statement.setQueryTimeout", seconds);
                queryTimeout = seconds;
                implStatement.setQueryTimeout(queryTimeout);
            } else if (((BaseConnection) this.connection).implConnection
                    .supportsCancel()) {
                // The native layer does not implement supportsQueryTimeout
                // but it does implement the ability to cancel the current
                // in progress query, so setup the BaseQueryTimeoutEnforcer
                // thread
                validateNotNegativeParameter("Statement.setQueryTimeout",
                        seconds);
                queryTimeout = seconds;
                // One enforcer is created for the statement's lifetime and reused; close() stops
                // it. A timeout of 0 leaves it created but idle, since preImplExecute starts it
                // only when queryTimeout is nonzero.
                if (queryTimeoutEnforcer == null) {
                    // Need to use doPrivileged here to allow creation/modifications 
                    // of Threads through security managers
                    queryTimeoutEnforcer = (BaseQueryTimeoutEnforcer)AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            return new BaseQueryTimeoutEnforcer();
                        }
                    });
                }
            } else {
                // Since the native layer does not support setting
                // query timeouts and cancellation, just throw a driver
                // not capable exception
                String s[] = { "Statement.setQueryTimeout" };
                throw (connection.exceptions.getException(
                        6003, s));
            }
        }
    }

    /**
     * getResultSet
     */
    public ResultSet getResultSet() throws SQLException {
        synchronized (synchronizer) {
            //
            // Validate state
            //
            validateClosedState();
            validateInExecutedState();

            // Each call may wrap the next pending impl result set; commonGetNextResultSet resets
            // currentResultType to 0, so a second call returns the same result set and pushes
            // nothing new.
            commonGetNextResultSet();
            if (!currentResultSets.empty()) {
                return ((ResultSet) currentResultSets.peek());
            } else {
                return null;
            }
        }

    }

    /**
     * setCursorName
     */
    public void setCursorName(String columnName) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            String s[] = { "Statement.setCursorName" };
            // Cursor names are not supported; any call on an open statement throws 6003.
            throw (connection.exceptions.getException(
                    6003, s));
        }
    }

    /**
     * setEscapeProcessing
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            // Driver will always do escape processing.
        }
    }

    /**
     * getFetchDirection
     */
    public int getFetchDirection() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return fetchDirection;
        }
    }

    /**
     * setFetchDirection
     * 
     * Stores the direction; any value other than the three fetch
     * directions is rejected.
     */
    public void setFetchDirection(int direction) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            // Only the stored value changes; the direction is not passed to implStatement.
            switch (direction) {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                fetchDirection = direction;
                break;
            default:
                String s[] = new String[1];
                s[0] = "setFetchDirection";
                throw (exceptions.getException(
                        6002, s));
            }
        }
    }

    /**
     * getResultSetType
     */
    public int getResultSetType() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return resultSetScrollType;
        }
    }

    /**
     * getResultSetConcurrency
     */
    public int getResultSetConcurrency() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return resultSetConcurrency;
        }
    }

    /**
     * getWarnings
     */
    public SQLWarning getWarnings() throws SQLException {
        synchronized (synchronizer) {
            // No closed-state check here, so warnings can still be read after close.
            return warnings.get();
        }
    }

    /**
     * clearWarnings
     */
    public void clearWarnings() throws SQLException {
        synchronized (synchronizer) {
            warnings.clear();
        }
    }

    /**
     * close
     */
    public void close() throws SQLException {
        synchronized (synchronizer) {
            commonTransitionToState(STATE_CLOSED);
        }
    }

    /**
     * validateClosedState
     */
    void validateClosedState() throws SQLException {
        connection.validateClosedState();
        if (state == STATE_CLOSED) {
            // The connection check comes first, so a closed connection reports its own error even
            // when the statement is open.
            throw (exceptions.getException(6009));
        }

    }

    /**
     * validateNotNegativeParameter
     */
    void validateNotNegativeParameter(String method, int parameter)
            throws SQLException {
        if (parameter < 0) {
            String s[] = new String[1];
            s[0] = method;
            throw (exceptions.getException(
                    6002, s));
        }
    }

    /**
     * validateInExecutedState
     */
    void validateInExecutedState() throws SQLException {
        // getResultSet, getUpdateCount and getMoreResults depend on this, because
        // currentResultType is meaningful only after an execution.
        if (state != STATE_EXECUTED) {
            throw (exceptions
                    .getException(6014));
        }
    }

    /**
     * execute
     * 
     * @param sql
     *            SQL statement to be executed
     * @return true if the first result is a result set, false otherwise
     */
    public boolean execute(String sql) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            // Moving to unprepared first closes any result sets from the previous execution and
            // resets the strategies before the new SQL is processed.
            commonTransitionToState(STATE_UNPREPARED);
            commonValidateSQL(sql);

            //
            // Process the sql
            //
            preProcessSQL(sql);

            //
            // Call out to the executeInternal() method
            //
            return executeInternal();
        }
    }

    /**
     * executeInternal
     */
    protected boolean executeInternal() throws SQLException {
        // Remove the items from the cached batch
        clearBatch();

        //
        // Execute and process results
        //
        try {
            commonExecute();
        } catch (SQLException ex) {
            // postProcessExceptionFromCommonExecute may throw the exception.
            // If no exception was thrown, then try to downgrade and retry
            postProcessExceptionFromCommonExecute(ex);

            // Index 0 of the retry result holds a Boolean because resultType 0 selects
            // executeInternal.
            return ((Boolean) downgradeAndRetryExecute(ex,
                    0)[0])
                    .booleanValue();
        }
        // Result type 2 means the first result is a result set, 1 means none, and 3 means an
        // update count.
        return (currentResultType == 2);
    }

    /**
     * This method processes an exception from commonExecute. It returns
     * true when an empty DatabaseMetaData result set is to be exposed
     * instead of the error.
     */
    private boolean postProcessExceptionFromCommonExecute(SQLException ex)
            throws SQLException {
        // Runs inside try so that postImplExecute(false) in finally always returns executeState to
        // idle and resets the timeout enforcer, even when the exception is rethrown.
        boolean dbmdAndExposeEmptyDBMDResultSetOnExecutionError = false;

        try {
            // Check for timeout exception
            if (ex.getSQLState().equals("HYT00")) {
                throw ex; // Need to throw the query timeout to user
            } else if (ex.getSQLState().equals("HY008")) {
                // Check in case we timed out while trying to execute
                if (this.timeoutEnforcerCanceledExecution) {
                    //create a new Exception
                    ex = connection.exceptions.getException(
                            6085,
                            "HYT00");
                }
                throw ex; // Throw driver time out exception
            }
            
            // For non-DBMD statements this returns false, and the caller tries a downgrade.
            if (databaseMetaDataResultSet != 0) {
                if (!((BaseConnection) this.connection).implConnection
                        .exposeEmptyDBMDResultSetOnExecutionError()) {
                    // If this driver does not support exposing an empty result set,
                    // throw the original exception up
                    throw ex;
                }
                // Since this implementation supports exposing an empty result set,
                // then set this to true for use in commonGetNextResultSet() 
                generateEmptyDatabaseMetaDataResultSet = true;
                // The current result is now a result set
                currentResultType = 2;

                // Set this to return true
                dbmdAndExposeEmptyDBMDResultSetOnExecutionError = true;
            }
            return dbmdAndExposeEmptyDBMDResultSetOnExecutionError;

        } finally {
            // Clear the execute state and reset any Query Time out
            // information
            postImplExecute(false);
        }
    }

    /**
     * Downgrades the strategies and re-executes the statement, or rethrows
     * the exception when no downgrade is possible.
     */
    private Object[] downgradeAndRetryExecute(SQLException ex, int resultType)
            throws SQLException {
        if (downgrade()) {
            // Save these before we commonTransitionToState() since
            // they will be re-set.
            int saveConcurrency = concurrencyStrategy;
            int saveScrolling = scrollingStrategy;
            commonTransitionToState(STATE_UNPREPARED);
            // Restore and attempt execute again
            concurrencyStrategy = saveConcurrency;
            scrollingStrategy = saveScrolling;
            // The SQL is rebuilt from the original text, because the previous pass may have
            // rewritten the select list (added rowid, columns or *).
            preProcessSQL(implStatement.sql.getOriginal());

            Object[] result = new Object[1];

            switch (resultType) {
            case 0:
                // executeInternal may fail again and call this method again; each pass downgrades
                // at least one strategy and every chain ends at a level downgrade() leaves alone,
                // so the recursion ends.
                result[0] = new Boolean(executeInternal());
                break;
            case 1:
                result[0] = executeQueryInternal();
                break;
            default:
                break;
            }
            // For any other resultType the slot stays null.
            return result;
        }
        // Throw Exception
        throw ex;
    }

    /**
     * This method downgrades requested concurrency and scrolling if 
     * the underlying support is not there for the requested values. 
     * 
     * @return true if either strategy was downgraded
     */
    protected boolean downgrade() {

        boolean didDowngrade = false;
        // We need to perform the concurrency constraints first then 
        // the scrolling constraints.

        //
        // Concurrency constraints
        //
        switch (concurrencyStrategy) {
        case CS_FRWK_ADD_ROWID:
            concurrencyStrategy = CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE;
            didDowngrade = true;
            break;
        case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
            concurrencyStrategy = CS_READONLY;
            didDowngrade = true;
            break;
        default:
            break;
        }
        //
        // Scrolling constraints
        //
        switch (scrollingStrategy) {
        case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
        case SS_FRWK_SENSITIVE_ADD_ROWID:
            scrollingStrategy = SS_NATIVE_INSENSITIVE;
            didDowngrade = true;
            break;
        default:
            break;
        }
        return didDowngrade;
    }

    /**
     * preProcessSQL
     * 
     * @param sql
     *            SQL statement to be processed.
     * 
     * Determines the concurrency and scrolling strategies, builds the BaseSQL
     * object (applying escape translations and select list changes the
     * strategies need) and hands it to the implStatement. If any step fails
     * and the strategies can be downgraded, the processing is run again.
     */
    final void preProcessSQL(String sql) throws SQLException {
        //
        // Process SQL
        //
        try {
            //
            // Reset the base table and the number of columns in the table, 
            // just in case downgrading causes us to re-run all the methods 
            // again
            //
            this.numberOfColumnsInBaseTable = 0;
            this.tableSpecification = null;

            // Finds the concurrency strategy if it has not been set.
            determineConcurrencyStrategy();
            // Finds the scrolling strategy if it has not been set.
            determineScrollingStrategy();

            // Do a bunch of replacing, such as escape translations, etc
            BaseSQL baseSQL = new BaseSQL(sql,
                    getRequiredSQLProcessing(sql), this.connection.implConnection.quotingChar,
                    getEscapeTranslator(sql), exceptions);

            // Sets up the concurrency strategy, downgrading if necessary
            setupConcurrency(baseSQL);
            // Sets up the scrolling strategy those strategies which will
            // not alter the select list, such as add rowid
            setupScrollingNoAlteringExposedMetaData(baseSQL);

            // Sets the baseSQL into the implStatement
            prepareSQL(baseSQL, false);

            // Changes the select list for the query by calling 
            // replaceSelectListWithString(), so this must be the last thing 
            // done to the baseSQL
            setupScrollingMayAlterExposedMetaData(baseSQL);
        } catch (SQLException ex) {

            // If downgrade is not supported, it will rethrow the exception
            if (this.downgrade()) {
                // Re-run the method again with the new values
                preProcessSQL(sql);
            } else {
                throw (ex);
            }
        }
    }

    /**
     * This is the generic handler for setting up the implStatement object.
     * 
     * @param baseSQL BaseSQL object that contains the SQL to use to set the
     *            impl object with.
     * @param describe whether or not the implStatement should also be
     *            prepared
     */
    void prepareSQL(BaseSQL baseSQL, boolean describe) throws SQLException {
        if (describe) {
            // Moving to unprepared first closes open results before the impl statement is
            // re-prepared. After prepare the statement is in STATE_PREPARED, so later prepared
            // executions skip this.
            commonTransitionToState(STATE_UNPREPARED);
            implStatement.setSQL(baseSQL);
            implStatement.prepare(null);
            commonTransitionToState(STATE_PREPARED);
        } else {
            implStatement.setSQL(baseSQL);
        }
    }

    /**
     * Determines the concurrency strategy to be used against the query.
     * Must be called before getRequiredSQLProcessing.
     */
    private final void determineConcurrencyStrategy() throws SQLException {

        // Read only needs no downgrade check
        boolean needToDowngrade = true;
        // Only the first call works the value out from resultSetConcurrency; later calls continue
        // from a downgraded value so it is not raised back up.
        if (concurrencyStrategy == CS_NOT_SET) {
            if (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
                concurrencyStrategy = CS_READONLY;

                needToDowngrade = false;
            } else {
                // for CONCUR_UPDATABLE
                concurrencyStrategy = CS_NATIVE;
            }
        }

        // 
        // Downgrade to the highest supported level of concurrency
        //
        while (needToDowngrade) {
            switch (concurrencyStrategy) {
            case CS_NATIVE:
                // If selected concurrency type, then obtain from driver before
                // continuing
                if (implStatement.supportsUpdates()) {
                    // Native updatable supported at this level of downgrade
                    needToDowngrade = false;
                } else {
                    // The native layer cannot support updatable result sets,
                    // so driver can simulate updates through the rowid
                    concurrencyStrategy = CS_FRWK_ADD_ROWID;
                }
                break;

            case CS_FRWK_ADD_ROWID:
                // This method will be called at EVERY level of downgrade!  Be very 
                // certain that whatever you do in this method has no adverse side 
                // effects on multiple re-executions!
                String rowIdColumnName = implStatement.getRowIdColumnName();
                if (rowIdColumnName != null) {
                    // The native layer supports updatable result sets 
                    // through the rowid
                    needToDowngrade = false;
                } else {
                    // Neither native updatable result sets nor rowid 
                    // are supported, so driver can simulate updatable 
                    // result sets through a query of the entire base table
                    concurrencyStrategy = CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE;
                }
                break;

            case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
                // Regardless of the scroll type requested, the highest level 
                // of concurrency supported has been obtained for this level 
                // of downgrading
                needToDowngrade = false;
                break;

            case CS_READONLY:
            default:
                needToDowngrade = false;
            }
        }
    }

    /**
     * Determines the scrolling strategy to be used against the query.
     * Must be called before getRequiredSQLProcessing.
     */
    private final void determineScrollingStrategy() throws SQLException {
        boolean downgrade = true;

        // A scroll type other than the three JDBC constants leaves the value SS_NOT_SET, which no
        // case handles, so the loop below would never end.
        if (scrollingStrategy == SS_NOT_SET) {
            // First, an initial value is calculated for the scrolling strategy
            if (resultSetScrollType == ResultSet.TYPE_FORWARD_ONLY) {
                scrollingStrategy = SS_FORWARD_ONLY;
            } else if (resultSetScrollType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                scrollingStrategy = SS_NATIVE_INSENSITIVE;
            } else if (resultSetScrollType == ResultSet.TYPE_SCROLL_SENSITIVE) {
                scrollingStrategy = SS_NATIVE_SENSITIVE;
            }
        }

        // Now downgrade the value of the scrolling strategy if necessary 
        // for the given connection
        while (downgrade) {
            switch (scrollingStrategy) {
            case SS_NATIVE_INSENSITIVE:
                // SS_NATIVE_INSENSITIVE requires native support for 
                // insensitive scrolling
                if (implStatement.supportsScrolling(ResultSet.TYPE_SCROLL_INSENSITIVE)) {
                    // The native layer can support this scrolling strategy
                    downgrade = false;
                }
                break;

            case SS_NATIVE_SENSITIVE:
                // SS_NATIVE_SENSITIVE requires native support for 
                // sensitive scrolling
                if (implStatement.supportsScrolling(ResultSet.TYPE_SCROLL_SENSITIVE)) {
                    // The native layer can support this scrolling strategy
                    downgrade = false;
                }
                break;

            case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
            case SS_FRWK_SENSITIVE_ADD_ROWID:
                // This method will be called at EVERY level of downgrade!  Be very 
                // certain that whatever you do in this method has no adverse side 
                // effects on multiple re-executions!
                if (implStatement.getRowIdColumnName() != null) {
                    // At this level of downgrading, the framework can support 
                    // scrolling strategy SS_FRWK_SENSITIVE_ADD_ROWID or 
                    // SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID
                    downgrade = false;
                }
                break;

            case SS_FRWK_INSENSITIVE:
                // SS_FRWK_INSENSITIVE requires no native support
                downgrade = false;
                break;

            case SS_FORWARD_ONLY:
                // SS_FORWARD_ONLY requires no special support
                downgrade = false;
                break;
            }

            // Downgrade
            if (downgrade) {
                downgradeScrolling();
            }
        }
    }

    /**
     * Performs the downgrade of the scrolling strategy
     */
    private void downgradeScrolling() {
        switch (scrollingStrategy) {
        case SS_NATIVE_SENSITIVE:
            scrollingStrategy = SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID;
            break;

        case SS_NATIVE_INSENSITIVE:
            scrollingStrategy = SS_FRWK_INSENSITIVE;
            break;

        case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
        case SS_FRWK_SENSITIVE_ADD_ROWID:
            scrollingStrategy = SS_NATIVE_INSENSITIVE;
            break;
            
        case SS_FRWK_INSENSITIVE:
            scrollingStrategy = SS_FORWARD_ONLY;
            break;

        // Unreachable in practice, since SS_FORWARD_ONLY always clears the downgrade flag above.
        case SS_FORWARD_ONLY:
            // SS_FORWARD_ONLY requires no special support, so should 
            // not be downgraded 
            break;
        }
    }

    /**
     * Identifies the additional SQL processing required based on the
     * concurrency and scroll requirements.
     */
    private final int getRequiredSQLProcessing(String sql) throws SQLException {
        int sqlProcessingRequired;

        //
        // Determine if any additional SQL processing is required
        // based on additional columns needed for updatable result sets
        // 
        switch (concurrencyStrategy) {
        // 4 means the select list must be replaced; the framework strategies add columns, so this
        // overrides whatever processing the impl statement asks for.
        case CS_FRWK_ADD_ROWID:
        case CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE:
            // The select list must be replaced
            sqlProcessingRequired = 4;
            break;
        default:
            sqlProcessingRequired = implStatement.getRequiredSQLProcessing(sql);
            break;
        }

        //
        // Determine if any additional SQL processing is required
        // based on additional columns needed for various scrolling
        // strategies
        //
        if (!(sqlProcessingRequired == 4)) {
            switch (scrollingStrategy) {
            case SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID:
            case SS_FRWK_SENSITIVE_ADD_ROWID:
                sqlProcessingRequired = 4;
                break;
            default:
                break;
            }
        }

        return sqlProcessingRequired;
    }

    /**
     * Identifies and extract the base table definition from the query if one is
     * needed and available.
     */
    private final void setupConcurrency(BaseSQL baseSQL) throws SQLException {
        if ((concurrencyStrategy == CS_FRWK_ADD_ROWID)
                || (concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE)) {
            tableSpecification = baseSQL.getSingleTableFromSpecification();
            // These checks make a query not updatable: the rows must map one-to-one onto a single
            // base table, and aggregates, parameters, grouping, set operations and DISTINCT break
            // that mapping.
            if ((tableSpecification == null)
                    || (baseSQL.hasAggregateOrParameterInSelectList(((BaseConnection) this.connection).implConnection
                            .getAggregateFunctions())) || baseSQL.hasGroupBy()
                    || baseSQL.hasHaving() || baseSQL.hasSetOperation()
                    || baseSQL.hasSelectDistinct()) {
                // Can't use selected concurrency (scroll type is irrelevant)
                concurrencyStrategy = CS_READONLY;
            } else {
                // Can continue with selected concurrency type
                if (concurrencyStrategy == CS_FRWK_ADD_ROWID) {
                    addRowIdToSelectList(baseSQL);
                } else if (concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE) {
                    addAllColumnsToSelectList(baseSQL);
                }
            }
        }
    }

    /**
     * Appends all columns of the base table to the select list column
     * specification unless the select list already contains *.
     */
    private final boolean addAllColumnsToSelectList(BaseSQL baseSQL)
            throws SQLException {

        // 
        // Assume that no changes have been made to the select list
        //
        boolean selectListChanged = false;

        //
        // Get list of columns
        //
        int last = baseSQL.getSelectColumnSpecificationCount() - 1;
        Vector tokens = baseSQL.getSelectColumnSpecification(last);
        // With * already present every base table column is returned, so nothing is appended and
        // numberOfColumnsInBaseTable stays 0. describeColumns then marks every column as a key.
        if (!baseSQL.selectColumnSpecificationContainsValue(tokens, "*")) {

            //
            // Add everything that is currently specified in the select list
            //
            int tokenCount = tokens.size();
            StringBuffer columnList = new StringBuffer();
            for (int i = 0; i < tokenCount; i++) {
                // The tokens are appended with no separators, so they are expected to carry their
                // own spacing and commas.
                columnList.append((String) tokens.elementAt(i));
            }

            //
            // Add the new list of columns 
            //
            if (((BaseConnection)this.connection).implConnection.supportsSelectStarCommaColumn()) {
                columnList.append(", * ");
            } else {
                columnList.append(", ");
                // getColumnList sets numberOfColumnsInBaseTable; e.g. "a" plus three table columns
                // gives "a, x, y, z", and describeColumns marks columns 2..4 as keys (4 - 3 + 1 =
                // 2).
                columnList.append(getColumnList(tableSpecification, baseSQL).toString());
            }
            baseSQL.setSelectColumnSpecification(last, columnList.toString());
            selectListChanged = true;
        }
        return selectListChanged;
    }

    /**
     * Obtains the rowid for the given table from the connection level. If the
     * query contains * as the select list specification, the short list of
     * columns is obtained and added to the select list specification as well as
     * the rowid for the statement.
     */
    private final void addRowIdToSelectList(BaseSQL baseSQL) throws SQLException {

        String rowIdColumnName = implStatement.getRowIdColumnName();

        //
        // Get list of columns to see if it is select * from table
        //
        int last = baseSQL.getSelectColumnSpecificationCount() - 1;
        Vector tokens = baseSQL.getSelectColumnSpecification(last);
        // A plain "select *" on a single list where the server rejects "*, col" has * replaced by
        // the explicit column names, so the rowid can follow them.
        if ((last == 0)
                && (baseSQL.selectColumnSpecificationContainsValue(tokens, "*")) 
                && (!((BaseConnection)this.connection).implConnection.supportsSelectStarCommaColumn())) 
        {
            //
            // Get the list of columns from the base table
            //
            baseSQL.setSelectColumnSpecification(last, getColumnList(tableSpecification, baseSQL).toString()
                    + ", " + rowIdColumnName);

        } else {

            //
            // Add everything that is currently specified in the select list
            //
            int tokenCount = tokens.size();
            StringBuffer columnList = new StringBuffer();
            for (int i = 0; i < tokenCount; i++) {
                columnList.append((String) tokens.elementAt(i));
            }

            //
            // Add the rowid column to the list of columns to be returned
            //
            columnList.append(", ");
            columnList.append(rowIdColumnName);
            baseSQL.setSelectColumnSpecification(last, columnList.toString());

        }
    }

    /**
     * Sets up the sensitive scrolling strategies that do not alter the
     * exposed select list, downgrading when the query does not allow them.
     */
    private final void setupScrollingNoAlteringExposedMetaData(BaseSQL baseSQL) throws SQLException {

        //
        // Replacing the select list with the rowid cannot be combined with
        // simulating updates through all columns of the base table
        //
        if ((concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE)
                && (scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID)) {
            //
            // Downgrade
            //
            downgradeScrolling();
            // Rechecks native support after the step down, since native insensitive may also be
            // unsupported.
            determineScrollingStrategy();

        } else if (scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) {
            // All of these methods will be called at EVERY level of downgrade!  
            // Be very certain that whatever you do in this method has no adverse 
            // side effects on multiple re-executions!
            tableSpecification = baseSQL.getSingleTableFromSpecification();
            if ((tableSpecification == null)
                    || (baseSQL.hasAggregateOrParameterInSelectList(((BaseConnection) this.connection).implConnection
                            .getAggregateFunctions())) || baseSQL.hasGroupBy()
                    || baseSQL.hasHaving() || baseSQL.hasSetOperation()
                    || baseSQL.hasSelectDistinct()) {
                //
                // Downgrade
                //
                downgradeScrolling();
                determineScrollingStrategy();

            } else if ((tableSpecification != null) && baseSQL.hasOrderBy()) {
                // Avoids adding the rowid twice when setupConcurrency has already added it.
                if (concurrencyStrategy != CS_FRWK_ADD_ROWID) {
                    addRowIdToSelectList(baseSQL);
                }
                scrollingStrategy = SS_FRWK_SENSITIVE_ADD_ROWID;
            }
        }
    }

    /**
     * For SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID, describes the original
     * columns and then replaces the select list with the rowid column. This
     * alters the SQL as stored in the baseSQL object.
     */
    private final void setupScrollingMayAlterExposedMetaData(BaseSQL baseSQL) throws SQLException {

        // Must run after prepareSQL: the full select list is prepared and described first, so
        // currentColumns keep the user's columns even though the query that runs returns only
        // rowids.
        if (scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) { 
            // All of these methods will be called at EVERY level of downgrade!  
            // Be very certain that whatever you do in this method has no adverse 
            // side effects on multiple re-executions!
            if (state == STATE_UNPREPARED) { 
                // Need to prepare so that the columns can be described 
                prepareSQL(baseSQL, true);
            }
            // Describe the columns of the original statement
            describeColumns();

            // Replace the original select list with the rowid column name
            baseSQL.replaceSelectListWithString(implStatement.getRowIdColumnName());
            implStatement.setSQL(baseSQL);
            implStatement.prepare(null);
            implStatement.describeColumns(null);
            // Mode 1 tells the impl statement the SQL is prepared already; the transition to
            // STATE_EXECUTED sets it back to 0.
            implStatement.prepareExecuteMode = 1;
        }
    }

    //
    // Turns a * select list into a select list of column names.
    // Not called anywhere.
    //
    private final boolean expandSelectStar(BaseSQL baseSQL)
            throws SQLException {

        // 
        // Assume that no changes have been made to the select list
        //
        boolean selectListChanged = false;
        try {
            //
            // Get the column list for the query by first preparing the 
            // BaseSQL statement and then describing it.
            //
            implStatement.setSQL(baseSQL);
            implStatement.prepare(null);
            // Not called from within this class.
            commonTransitionToState(STATE_PREPARED);
            BaseColumns columns = implStatement.describeColumns(null);

            //
            // Determine the number of columns and construct the select list 
            // to be returned by the query
            //
            int columnCount = columns.count(1);
            StringBuffer selectList = new StringBuffer();
            for (int i = 1; i <= columnCount; i++) {
                if (i != 1) {
                    selectList.append(", ");
                }
                selectList.append(columns.get(i).name);
            }

            //
            // Set the newly constructed select list
            //
            baseSQL.setSelectColumnSpecification(0, selectList.toString());
            selectListChanged = true;
        } catch (SQLException ex) {
            // The select list stays unchanged
        }
        return selectListChanged;
    }

    /**
     * Queries the base table for its column names and returns them as a
     * comma separated list.
     */
    private final StringBuffer getColumnList(String tableSpecification, BaseSQL baseSQL)
            throws SQLException {
        // "where 0=1" returns no rows, so only the column metadata is fetched. This runs through
        // the same implStatement, so its SQL is put back in finally.
        BaseSQL getColumnListSQL = new BaseSQL("select * from "
                + tableSpecification + " where 0=1", baseSQL);

        try {
            //
            // Get the list of columns from the base table 
            //
            StringBuffer columnList;
            implStatement.setSQL(getColumnListSQL);
            implStatement.execute();
            BaseColumns columns = implStatement.describeColumns(null);
            int columnCount = columns.count(1);
            columnList = new StringBuffer();
            for (int i = 1; i <= columnCount; i++) {
                if (i != 1) {
                    columnList.append(", ");
                }
                columnList.append(columns.get(i).name);
            }
            // Recorded so describeColumns can tell the table's own columns apart from the user's
            // leading columns.
            this.numberOfColumnsInBaseTable = columnCount;

            return columnList;
        } finally {
            // Restores the user's BaseSQL even on failure; without it the next execution would run
            // the column probe query.
            implStatement.setSQL(baseSQL);
        }
    }

    /**
     * Validates a raw SQL command string and checks for errors.
     * 
     * Returns an error if command is null or empty.
     * 
     * @param command
     *            raw SQL command string
     */
    protected final void commonValidateSQL(String command) throws SQLException {
        if (command == null) {
            throw exceptions
                    .getException(6018);
        } 
        // A null command and an empty command give different errors; the empty one carries SQL
        // state 42000. A command of blanks is not rejected here.
        if (command.equals("")) { 
            String states[] = { "0", "0", "0" };
            throw (exceptions.getException(6036,
                    states, "42000"));
        }
    }

    /**
     * getNextResultType
     */
    boolean getNextResultType() throws SQLException {
        boolean b = false;
        currentResultType = implStatement.getNextResultType();
        switch (currentResultType) {
        case 1:
            // Type 1 means there are no more results, so the count becomes -1, which
            // getUpdateCount returns.
            currentRowsAffectedCount = ROWS_AFFECTED_NONE;
            b = false;
            break;
        case 2:
            b = true;
            break;
        // An update count: the count itself is fetched lazily by getUpdateCount.
        case 3:
            b = false;
            break;
        }
        return b;
    }

    /**
     * executeQuery
     * 
     * @param sql
     *            SQL statement to be executed
     * @return a result set
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            commonTransitionToState(STATE_UNPREPARED);
            commonValidateSQL(sql);

            //
            // Process the sql
            //
            preProcessSQL(sql);

            // Call any common code between prepared/callable statements
            return executeQueryInternal();
        }
    }

    /**
     * executeQueryInternal
     */
    protected ResultSet executeQueryInternal() throws SQLException {
        // Remove the items from the cached batch
        clearBatch();

        //
        // Execute and process results
        //
        try {
            commonExecute();
        } catch (SQLException ex) {
            // postProcessExceptionFromCommonExecute may throw the 
            // exception.  If it doesn't, then it returns true to 
            // use the empty result set
            if (!postProcessExceptionFromCommonExecute(ex)) {
                return ((ResultSet) downgradeAndRetryExecute(ex,
                        1)[0]);
            }
        }

        // Skip over rows affected to find result set
        while (currentResultType == 3) {
            // Only warn
            warnings.add(6084);
            getNextResultType();
        }

        // Process results
        switch (currentResultType) {
        case 2:
            commonGetNextResultSet();
            break;
        case 1:
            // No result set was produced at all, e.g. executeQuery with an UPDATE, so this is an
            // error, not null.
            throw (exceptions
                    .getException(6012));
        default:
            break;
        }
        if (!currentResultSets.empty()) {
            if (databaseMetaDataResultSet != 0) {
                ((BaseResultSet) currentResultSets.peek()).databaseMetaDataResultSet = true;
            }
            return ((ResultSet) currentResultSets.peek());
        } else {
            return null;
        }
    }

    /**
     * commonExecute ALL SQL execution
     */
    void commonExecute() throws SQLException {

        //
        // Locally emulated DBMD result sets need no native execution
        //
        if (emulatedDatabaseMetaDataResultSet()) {
            currentResultType = 2;
        } else {
            preImplExecute();
            
            if (this.nativeBatchExecute) {
                implStatement.executeBatch();
            } else {
                implStatement.execute();
            }

            // Reached only on success; on failure the caller's post-processor calls
            // postImplExecute(false) so state is not advanced.
            postImplExecute(true);
        }
    }

    /**
     * preImplExecute
     */
    void preImplExecute() throws SQLException {
        // Clear any warnings stored from previous execution.
        warnings.clear();

        // Set the current state of the driver
        executeState = EXECUTE_STATE_EXECUTING;

        // Check if query timeout needs to be started and perform setup
        if ((queryTimeout != 0) && (queryTimeoutEnforcer != null)) {
            // Started just before the native execute and reset right after, so the timeout covers
            // only native execution time.
            queryTimeoutEnforcer.startTimeoutPeriod(this, queryTimeout);
        }
    }

    /**
     * postImplExecute
     */
    void postImplExecute(boolean executeSuccessful) throws SQLException {
        if (executeSuccessful) {
            // The move to executed fetches the first result type, so it must run after the native
            // execute.
            commonTransitionToState(STATE_EXECUTED);
        }

        // Indicate that the execute state is back to idle
        executeState = EXECUTE_STATE_IDLE;

        // Clear any query timeout information
        if ((queryTimeout != 0) && (queryTimeoutEnforcer != null)) {
            queryTimeoutEnforcer.resetTimeoutPeriod();
        }
    }

    /**
     * shared closing of resources
     */
    protected void closeCurrentResults(int closeMethod,
            boolean surpressColumnDestruction) throws SQLException {
        // Every close path forgets the cached update count, so getUpdateCount fetches it again.
        currentRowsAffectedCount = ROWS_AFFECTED_UNINITIALIZED;

        if (!currentResultSets.empty()) {
            // Result sets closed here by the statement itself do not trigger closeOnCompletion.
            boolean holdCloseOnCompletion = closeOnCompletion;
            closeOnCompletion = false;
            try {
                switch (closeMethod) {
                case Statement.CLOSE_CURRENT_RESULT:
                    ((BaseResultSet) currentResultSets.peek()).close();
                    break;

                case Statement.KEEP_CURRENT_RESULT:
                    // If the native result set cannot stay open while the next result is read, it
                    // is moved into a client-side insensitive cache, so the current result set
                    // stays readable.
                    BaseImplResultSet subResultSet = ((BaseResultSet) currentResultSets.peek()).implResultSet;
                    if (!subResultSet.setupForNextResultSetInMultipleResult()) {
                        BaseImplResultSetClientSideInsensitive localResultSet = new BaseImplResultSetClientSideInsensitive();
                        localResultSet.setImplStatement(implStatement);
                        localResultSet.setSubResultSet(subResultSet);
                        localResultSet.setColumns(currentColumns);

                        // We need to set the LongDataCacheSize for the new local 
                        // result set -- set it to the conn value, if available, 
                        // else default to the maxFieldSize value
                        int cacheSize = ((BaseConnection)this.connection).implConnection.getMaxLongDataFieldCacheSize();
                        // A cache size of 0 from the connection falls back to maxFieldSize.
                        localResultSet.setMaxLongDataFieldCacheSize(cacheSize != 0 ? cacheSize : this.maxFieldSize);

                        ((BaseResultSet) currentResultSets.peek()).implResultSet = localResultSet;
                        localResultSet.setWarnings(((BaseResultSet) currentResultSets.peek()).warnings);
                        localResultSet.setupForNextResultSetInMultipleResult();
                    }
                    break;

                case Statement.CLOSE_ALL_RESULTS:
                    // Each close removes the result set from the stack through resultSetClosed,
                    // which is what ends this loop.
                    while (!currentResultSets.empty()) {
                        ((BaseResultSet) currentResultSets.peek()).close();
                    }
                    break;
                }
            } finally {
                closeOnCompletion = holdCloseOnCompletion;
                if (surpressColumnDestruction == true) {
                    currentColumns = null;
                }
            }
        }
    }

    /**
     * commonGetNextResultSet
     */
    private void commonGetNextResultSet() throws SQLException {
        if (currentResultType == 2) {
            // Wrap the retrieved impl result set in any necessary 
            // impl result set wrappers to simulate the appropriate 
            // type and concurrency
            BaseImplResultSet implResultSet = null;
            // Set by the error post-processor, so a DBMD query that failed shows an empty result
            // set.
            if (this.generateEmptyDatabaseMetaDataResultSet) {
                implResultSet = new BaseImplResultSetClientSideEmpty();
            } else {
                
                implResultSet = getNextImplResultSet();
                
                if (implResultSet != null) {
                    // Get columns if needed
                    describeColumns();
                }
            }

            // The wrappers are built around the native result set before BaseResultSet is created
            // over the top wrapper.
            BaseImplResultSet localImplResultSet = chainInServiceImplResultSets(implResultSet);

            try {
                currentResultSets.push(new BaseResultSet(this, currentColumns,
                        localImplResultSet));
            } catch (SQLException ex) {
                // postProcessExceptionFromCommonExecute() may throw the
                // exception; otherwise downgrade and retry the query, which
                // pushes its own result set.
                if (!postProcessExceptionFromCommonExecute(ex)) {
                    downgradeAndRetryExecute(ex,
                            1);
                }
            } finally {
                // Change to the next result type to prevent loops
                currentResultType = 0;
            }

            ((BaseResultSet) currentResultSets.peek()).setMaxFieldSize(maxFieldSize);
            // Warnings 6047 and 6046 report that the delivered concurrency or type differs from
            // what was requested after downgrades.
            if (((BaseResultSet) currentResultSets.peek()).getConcurrency() != resultSetConcurrency) {
                warnings.add(6047);
            }
            if (((BaseResultSet) currentResultSets.peek()).getType() != resultSetScrollType) {
                warnings.add(6046);
            }
        }
    }

    /**
     * This method chains in service-side result sets around the underlying, 
     * native layer result set to simulate sorting, filtering, scrolling and 
     * updatability.  The order of wrapping depends on the setting of the 
     * various fields sortDescriptor, filterDescriptor, scrollingStrategy, 
     * concurrencyStrategy.
     */
    private BaseImplResultSet chainInServiceImplResultSets(BaseImplResultSet topImplResultSet)
            throws SQLException {
        //
        // Initialize local variables
        //
        BaseImplResultSet localImplResultSet = topImplResultSet;
        BaseImplResultSetClientSideInsensitive insensitiveResultSet = null;
        BaseImplResultSetClientSideSensitive sensitiveResultSet = null;
        BaseImplResultSetClientSideFilter filterResultSet = null;
        BaseImplResultSetClientSideSorter sorterResultSet = null;

        // An empty DBMD result set does not go through the chaining
        if (localImplResultSet instanceof BaseImplResultSetClientSideEmpty) {
            return localImplResultSet;
        }

        //
        // Step 1 - Add filter result set
        //
        if (filterDescriptor != null) {
            // We only need to add the filter implementation if the criteria 
            // have not been all satisfied.
            if (!filterDescriptor.allRestrictionsSatified()) {
                // Creation of result set
                filterResultSet = new BaseImplResultSetClientSideFilter();
                filterResultSet.setImplStatement(implStatement);
                filterResultSet.setSubResultSet(localImplResultSet);
                filterResultSet.setColumns(currentColumns);

                // Fill in the descriptor for the filtering used.
                filterResultSet.setFilterCriteria(filterDescriptor);

                localImplResultSet = filterResultSet;
            }
        }

        //
        // Step 2 - Add sorter result set
        //
        if (sortDescriptor != null) {
            // We only need to add the sorter implementation if the user's 
            // sort criteria have not been all satisfied.
            if (!sortDescriptor.getSatisfied()) {
                // For this expansion of the levels of the result set, a 
                // BaseImplResultSetClientSideInsensitive is required to allow us 
                // to audition the data for sorting and to move around in the 
                // data dynamically.
                insensitiveResultSet = new BaseImplResultSetClientSideInsensitive();
                insensitiveResultSet.setImplStatement(implStatement);
                insensitiveResultSet.setSubResultSet(localImplResultSet);
                insensitiveResultSet.setColumns(currentColumns);

                // Sorter
                sorterResultSet = new BaseImplResultSetClientSideSorter();
                sorterResultSet.setImplStatement(implStatement);
                sorterResultSet.setSubResultSet(insensitiveResultSet);
                // Need to reset columns
                sorterResultSet.setColumns(currentColumns);
                sorterResultSet.setSortCriteria(sortDescriptor);

                localImplResultSet = sorterResultSet;
            }
        }

        //
        // Step 2-1
        //
        if (this.scrollingStrategy == SS_NATIVE_SENSITIVE) {
            // Native sensitive scrolling was asked for but the native result set is not sensitive,
            // so the statement falls back to the framework insensitive cache.
            if (topImplResultSet.getScrollType() != ResultSet.TYPE_SCROLL_SENSITIVE) {
                warnings.add(6046);
                scrollingStrategy = SS_FRWK_INSENSITIVE;
            }
        }

        if (this.scrollingStrategy == SS_NATIVE_INSENSITIVE) {
            // The native result set turned out to be forward only, so 
            // fall back to the framework insensitive result set
            if (topImplResultSet.getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
                this.scrollingStrategy = SS_FRWK_INSENSITIVE;
            }
        }

        //
        // Step 3 - Add insensitive result set
        //
        // Create if there was not an insensitive yet...
        if (this.scrollingStrategy == SS_FRWK_INSENSITIVE) {
            if (insensitiveResultSet == null) {
                insensitiveResultSet = new BaseImplResultSetClientSideInsensitive();
                insensitiveResultSet.setImplStatement(implStatement);
                insensitiveResultSet.setSubResultSet(localImplResultSet);
                insensitiveResultSet.setColumns(currentColumns);
                localImplResultSet = insensitiveResultSet;
            }

        } else if ((this.scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID)
                || (this.scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)) {
            int countAfterDownScrolling;

            if (this.scrollingStrategy == SS_FRWK_SENSITIVE_REPLACE_WITH_ROWID) {
                // With replace-with-rowid the query that runs returns only the rowid, at column 1.
                countAfterDownScrolling = 1;
            } else { // scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID
                // With add-rowid the rowid is the last column, so its index equals the column
                // count, e.g. 4 for "a, b, c, rowid".
                countAfterDownScrolling = currentColumns.count(0);
            }

            sensitiveResultSet = new BaseImplResultSetClientSideSensitive(
                    connection, tableSpecification, implStatement.getRowIdColumnName(), countAfterDownScrolling);
            sensitiveResultSet.setImplStatement(implStatement);
            sensitiveResultSet.setSubResultSet(localImplResultSet);
            sensitiveResultSet.setColumns(currentColumns);
            localImplResultSet = sensitiveResultSet;
        }

        //
        // Step 3-1 - Add updatable result set 
        // This function should ALWAYS be last!
        //        
        if ((this.concurrencyStrategy == CS_FRWK_ADD_ROWID)
                || (this.concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE)) {
            BaseImplResultSetClientSideUpdatable updatableResultSet = new BaseImplResultSetClientSideUpdatable(
                    connection, tableSpecification, currentColumns,
                    connection.getMetaData().getIdentifierQuoteString());
            updatableResultSet.setImplStatement(implStatement);
            updatableResultSet.setSubResultSet(localImplResultSet);
            localImplResultSet = updatableResultSet;
        }

        //
        // Step 4 - If an insensitive result set was made, its 
        // LongDataCacheSize parameter needs to be set.
        //
        if (insensitiveResultSet != null) {
            
            int cacheSize = ((BaseConnection)this.connection).implConnection.getMaxLongDataFieldCacheSize();
            // A cache size of 0 from the connection falls back to maxFieldSize, as in
            // closeCurrentResults.
            insensitiveResultSet.setMaxLongDataFieldCacheSize(cacheSize != 0 ? cacheSize : this.maxFieldSize);
        }

        // Return the head of the linked list of ImplResultSets
        return localImplResultSet;
    }

    /**
     * This will get the current columns when needed if they have not been
     * gotten previously.
     */
    protected void describeColumns() throws SQLException {
        // Columns are described only once per result, unless a transition cleared them.
        if (currentColumns == null) {
            currentColumns = implStatement.describeColumns(null);

            if (currentColumns != null) {
                // Need to set the key indicator correctly!
                if ((this.concurrencyStrategy == CS_FRWK_ADD_ROWID)
                        || (this.scrollingStrategy == SS_FRWK_SENSITIVE_ADD_ROWID)) {
                    // Marks only the last column (the rowid) as the key.
                    currentColumns.markColumnsAsKeyStartingAt(currentColumns
                            .count(0), true);
                } else if (this.concurrencyStrategy == CS_FRWK_ALL_COLUMNS_IN_BASE_TABLE) {
                    // Need to mark all columns in base table as the primary key
                    if (this.numberOfColumnsInBaseTable == 0) {
                        // With "select *" kept as is every column is a base-table column, so all
                        // are marked from column 1.
                        currentColumns.markColumnsAsKeyStartingAt(1, false);
                    } else {
                        // In this case, the actual columns for the table need to be 
                        // marked as keys, but the additional columns that were added 
                        // internally for use within the framework are not marked as 
                        // keys.
                        currentColumns.markColumnsAsKeyStartingAt(currentColumns.count(0)
                                - this.numberOfColumnsInBaseTable + 1, true);
                    }
                }
            }
        } else {
            // The columns have been initialized already; a DatabaseMetaData
            // query that is not emulated locally describes them again.
            if (databaseMetaDataResultSet != 0) {
                if (!this.emulatedDatabaseMetaDataResultSet()) {
                    // Non-emulated DBMD columns were supplied by the caller and are refreshed from
                    // the native description, passing the existing ones in.
                    currentColumns = implStatement.describeColumns(currentColumns);
                }
            }
        }
    }

    /**
     * executeUpdate
     * 
     * @param sql
     *            SQL statement to be executed
     * @return the row count of the update or 0 if no rows are updated
     */
    public int executeUpdate(String sql) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            commonTransitionToState(STATE_UNPREPARED);
            commonValidateSQL(sql);

            //
            // Process the sql
            //
            preProcessSQL(sql);

            // Call any common code between prepared/callable statements
            return executeUpdateInternal();
        }
    }

    /**
     * executeUpdateInternal
     */
    protected int executeUpdateInternal() throws SQLException {
        // -1 is turned into 0 before returning, so executeUpdate never returns a negative count.
        int result = ROWS_AFFECTED_NONE;
        // Clear any cached statements
        clearBatch();

        //
        // Execute and process results
        //
        boolean foundError = false;
        try {
            commonExecute();
        } catch (SQLException ex) {
            // Only the timeout and DBMD handling run; executeUpdate never downgrades, and the
            // original exception is always rethrown.
            postProcessExceptionFromCommonExecute(ex);
            throw ex;
        }

        // Skip over resultSets if any to find rowCount.
        while (true) {
            // Result sets before the first update count are skipped with warning 6083, and 6013 is
            // thrown when no count follows them.
            if (currentResultType != 3
                    && currentResultType != 1) {
                foundError = true;
                warnings.add(6083);
                getNextResultType();
            } else {
                break;
            }
        }
        if (currentResultType == 3) {
            result = commonGetUpdateCount();
        } else if (foundError) {
            throw (exceptions
                    .getException(6013));
        }
        if (result == ROWS_AFFECTED_NONE) {
            result = 0;
        }
        return result;
    }

    /**
     * getUpdateCount
     */
    public int getUpdateCount() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            validateInExecutedState();

            // Need to process updates to return one, else return -1 if
            // resultSet or no results
            switch (currentResultType) {
            case 3:
                // Fetched once and cached, because getNextRowsAffectedCount consumes the count
                // from the impl statement.
                if (currentRowsAffectedCount == ROWS_AFFECTED_UNINITIALIZED) {
                    currentRowsAffectedCount = commonGetUpdateCount();
                }
                break;
            case 1:
            case 2:
                currentRowsAffectedCount = ROWS_AFFECTED_NONE;
                break;
            }
            return currentRowsAffectedCount;
        }
    }

    /**
     * commonGetUpdateCount
     */
    private int commonGetUpdateCount() throws SQLException {
        int result = -1;
        switch (currentResultType) {
        case 3:
            result = implStatement.getNextRowsAffectedCount();
            break;

        case 1:
        case 2:
            break;
        }

        return result;
    }

    /**
     * executeBatch
     */
    public int[] executeBatch() throws SQLException {
        int[] batchResults = null;
        synchronized (synchronizer) {
            try {
                validateClosedState();
                commonTransitionToState(STATE_UNPREPARED);
                // With no addBatch call the result is an empty array and nothing runs.
                if (batchSQL == null) {
                    batchResults = new int[0];
                } else {
                    if ((implStatement.supportsBatchStatements()) &&
                            !overrideNativeBatchSupport()) {
                        // Native batches run through commonExecute with nativeBatchExecute set,
                        // which implStatement.executeBatch replaces the normal execute with; the
                        // next transition to unprepared clears the flag.
                        implStatement.setSQL(batchSQL);
                        nativeBatchExecute = true;
                        commonExecute();
                        batchResults = implStatement.getBatchRowsAffectedCount();
                    } else {
                        batchResults = executeBatchEmulation();
                    }
                }
            } finally {
                // Clear the batched statements
                clearBatch();
            }
        }
        // A null result, e.g. from the native layer, is reported as a batch update exception with
        // no counts.
        if (batchResults == null) {
            throw new BaseBatchUpdateException(exceptions.getException(6090),
                    new int[0]);
        } else {
            return batchResults;
        }
    }
    
    /**
     * This method returns true if we should override the native's batch 
     * support in favor of non-native batch processing. If we are not in 
     * a jdbc-compliant mode, we allow users to set the connection 
     * parameter "batchPerformanceWorkaround" to "false" to override this. 
     */
    protected boolean overrideNativeBatchSupport() {

        // Set the default for override
        boolean doOverride = false;
        
        // Setup override if we are not in full compliance mode
        if (!connection.getBatchIsJDBCCompliant()) {        
            // retrieve the connection param for batch, since we don't have
            // a specific get() for it.
            String connParam = connection.connectProps.get("batchPerformanceWorkaround");
            
            // Check for a connection property value to override batch 
            // support for this driver
            if (connParam != null) {
                // Only the exact value "false", ignoring case, turns on emulation; any other value
                // keeps native batching.
                if (connParam.equalsIgnoreCase("false")) {
                    doOverride = true;
                }
            }
        }

        return doOverride;  
    }

    /**
     * executeBatchEmulation
     */
    protected int[] executeBatchEmulation() throws SQLException {
        //
        // Allocate the array to store the update counts in
        //
        int batchCount = batchSQL.batchSize();
        int[] updateCounts = new int[batchCount];
        int i = 0;

        try {
            //
            // Execute the statements in the batch
            //
            for (; i < batchCount; i++) {
                //
                // Set the next SQL in the batch
                //
                batchSQL.nextBatchStatement();
                implStatement.setSQL(batchSQL);
                // Each statement closes the previous results before running, so at most one
                // statement's results are ever open.
                commonTransitionToState(STATE_UNPREPARED);

                //
                // Execute the statement
                //
                commonExecute();

                //
                // Retrieve the update count for this statement
                //
                switch (currentResultType) {
                case 0:
                case 1:
                    // Type 0 after executing, or a statement with no results at all (type 1),
                    // counts as success with an unknown row count.
                    updateCounts[i] = Statement.SUCCESS_NO_INFO;
                    break;
                case 2:
                    // Statements in a batch must not produce result sets
                    throw exceptions.getException(6053);

                case 3:
                    updateCounts[i] = implStatement.getNextRowsAffectedCount();
                    break;
                }
            }
        } catch (SQLException ex) {
            // Report the update counts of the statements executed so far
            int[] trimmedUpdateCounts = new int[i];

            for (int j = 0; j < i; j++) {
                trimmedUpdateCounts[j] = updateCounts[j];
            }

            throw new BaseBatchUpdateException(ex, trimmedUpdateCounts);
        }
        //
        // Return the array of update counts that correspond to rows affected
        // for each of the batches
        //
        return updateCounts;
    }

    /**
     * getMoreResults
     */
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(Statement.CLOSE_ALL_RESULTS);
    }

    /**
     * addBatch
     * 
     * @param sql
     *            SQL statement to be added to current batch
     */
    public void addBatch(String sql) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            //
            // Setup a BaseSQL parser object
            // 
            if (batchSQL == null) {
                // The batch parser is created with the escape translator worked out from the first
                // SQL added; a later SQL containing '{' can still get it through
                // getEscapeTranslator.
                batchSQL = new BaseSQL(this.connection.implConnection.quotingChar, getEscapeTranslator(sql),
                        exceptions);
            }
            commonValidateSQL(sql);
            // Uses only the impl statement's required processing, not the framework strategies,
            // since batches produce no result sets.
            batchSQL.addToBatch(sql, implStatement.getRequiredSQLProcessing(sql));
        }
    }

    /**
     * clearBatch
     */
    public void clearBatch() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            // Requires an open statement, so executeBatch's finally throws on a closed statement
            // instead of clearing the batch.
            if (batchSQL != null)
                batchSQL.clearBatch();
        }
    }

    ////////////////////////////
    // cancel and its helpers //
    //////////////////////////-
    /**
     * cancel
     */
    public void cancel() throws SQLException {

        // See if native cancel support exists
        if (((BaseConnection) this.connection).implConnection.supportsCancel()) {
            // Only 1 Timeout Enforcer and 1 user should ever be executing
            // cancel() at any one time so synchronize on the cancelSyncObject
            synchronized (this.cancelSyncObject) {
                // A second cancel while one is in progress returns at once, so the timeout
                // enforcer and a user do not cancel twice.
                if (this.isCancelPending) {
                    return;
                }
                this.isCancelPending = true;
            }
            // Native cancel is sent only while an execution is running, so a cancel on an idle
            // statement does nothing.
            if ((state != STATE_CLOSED) && 
                    (!this.connection.isClosedUnSync()) && 
                    (executeState == EXECUTE_STATE_EXECUTING)) {
                // Call the implementation statements cancel
                implStatement.cancel();
            }

            // The flag is cleared even when no cancel was sent; an exception from
            // implStatement.cancel would skip this and block later cancels.
            synchronized (this.cancelSyncObject) {
                this.isCancelPending = false;
            }
        } else {
            // The driver does not support the ability to cancel a 
            // query, so return a driver not capable exception
            String s[] = { "Statement.cancel" };
            throw (connection.exceptions.getException(
                    6003, s));
        }
    }

    /**
     * setupImplStatement
     */
    private final void setupImplStatement() throws SQLException {
        implStatement = ((BaseConnection) this.connection).implConnection
                .createImplStatement(resultSetScrollType, resultSetConcurrency);
        implStatement.setup(((BaseConnection) this.connection).implConnection, warnings);
        // Pushes the field defaults (0 = no preference or no limit) to the new impl statement.
        implStatement.setFetchSize(resultSetFetchSize);
        implStatement.setMaxFieldSize(maxFieldSize);
        implStatement.setMaxRows(maxRows);
    }

    /**
     * getEscapeTranslator
     */
    private final BaseEscapeTranslator getEscapeTranslator(String sql)
            throws SQLException {
        // The translator is fetched only once, and only for SQL that contains an escape brace;
        // after that it is reset and reused for every statement.
        if ((escapeTranslator == null) && (sql.indexOf('{') != -1)) {
            escapeTranslator = connection.getEscapeTranslator();

            if (escapeTranslator != null) {
                escapeTranslator.setWarnings(warnings);
                escapeTranslator.setExceptions(exceptions);
            }

            implStatement.setEscapeTranslator(escapeTranslator);
        }
        if (escapeTranslator != null) {
            escapeTranslator.reset();
            escapeTranslator.setImplStatement(implStatement);
        }
        return escapeTranslator;
    }

    //
    // Methods called by BaseResultSet
    //

    /**
     * Returns the next impl result set, produced locally for emulated
     * DatabaseMetaData result sets.
     */
    public BaseImplResultSet getNextImplResultSet() throws SQLException {
        // Obtain this connection's returned impl result set, if any
        BaseImplResultSet implResultSet = null;

        if (emulatedDatabaseMetaDataResultSet()) {
            implResultSet = getEmulatatedDatabaseMetaDataImplResultSet();
        } else {
            implResultSet = implStatement.getNextResultSet();
        }

        if (implResultSet != null) {
            implResultSet.setImplStatement(implStatement);
        }

        return implResultSet;
    }

    protected void resultSetClosed(BaseResultSet closedResultSet) {
        if (!currentResultSets.empty()) {
            // The closed result set need not be on top of the stack, 
            // so keep the ones above it and put them back afterwards.
            Stack excludedResultSets = new Stack();
            // Assumes the closed result set is on the stack; if it is not, pop eventually throws
            // EmptyStackException.
            while (currentResultSets.peek() != closedResultSet) {
                excludedResultSets.push(currentResultSets.pop());
            }
            currentResultSets.pop();
            while (!excludedResultSets.empty()) {
                currentResultSets.push(excludedResultSets.pop());
            }
            // A DBMD statement is closed together with its result set, and so is a statement
            // set to closeOnCompletion once its last result set is closed.
            if (databaseMetaDataResultSet != 0 || (closeOnCompletion && currentResultSets.empty())) {
                // The DBMD statement is closed when its result set closes, and errors from that
                // close are dropped.
                try {
                    close();
                } catch (SQLException ex) {

                }
            }
        }
    }

    //////////////
    // Helpers //
    ////////////
    /**
     * This is a routine to return the DBMD result set that is produced
     * locally from the saved DBMD information.
     */
    private BaseImplResultSet getEmulatatedDatabaseMetaDataImplResultSet() throws SQLException {
        BaseImplResultSet implResultSet = null;
        // Modes 3, 4 and 17 are the only locally built kinds. Any other mode leaves implResultSet
        // null, and setImplStatement below throws NullPointerException.
        switch (databaseMetaDataResultSet) {
        case 3:
            implResultSet = new BaseTypeInfoImplResultSet((BaseTypeInfos) databaseMetaDataResultSetInfo);
            break;

        case 4:
            implResultSet = new BaseTableTypesImplResultSet((BaseTableTypes) databaseMetaDataResultSetInfo);
            break;
            
        case 17:
            implResultSet = new BaseImplResultSetClientSideEmpty();
            break;
        }
        implResultSet.setImplStatement(implStatement);
        return implResultSet;
    }

    /**
     * This is a routine to tell is the DBMD result set is one that has been
     * produced locally by the driver.
     */
    private boolean emulatedDatabaseMetaDataResultSet() {
        // Emulated when DBMD info was supplied or when the mode is 17, the empty result set.
        if (databaseMetaDataResultSetInfo != null
            // Empty DBMD result sets are produced locally as well 
            || databaseMetaDataResultSet == 17) {
            return true;
        } else {
            return false;
        }
    }

    // ************** JDBC 3.0 ************

    /**
     * Not supported; always throws a driver not capable exception.
     */
    public boolean execute(String sql, int autoGeneratedKeys)
            throws SQLException {
        String s[] = { "Statement.execute" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * Not supported; always throws a driver not capable exception.
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        String s[] = { "Statement.execute" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * Not supported; always throws a driver not capable exception.
     */
    public boolean execute(String sql, String[] columnNames)
            throws SQLException {
        String s[] = { "Statement.execute" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * getGeneratedKeys()
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        String s[] = { "Statement.getGeneratedKeys" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * executeUpdate(String sql, int autoGeneratedKeys)
     */
    public int executeUpdate(String sql, int autoGeneratedKeys)
            throws SQLException {
        String s[] = { "Statement.executeUpdate" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * executeUpdate(String sql, int[] columnIndexes)
     */
    public int executeUpdate(String sql, int[] columnIndexes)
            throws SQLException {
        String s[] = { "Statement.executeUpdate" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * executeUpdate(String sql, String[] columnNames)
     */
    public int executeUpdate(String sql, String[] columnNames)
            throws SQLException {
        String s[] = { "Statement.executeUpdate" };
        throw (exceptions.getException(6003, s));
    }

    /**
     * getMoreResults(int current)
     */
    public boolean getMoreResults(int current) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            validateInExecutedState();
            // The current result is closed with the requested mode and columns dropped, so the
            // next result is described anew.
            closeCurrentResults(current, true);
            currentColumns = null;
            return getNextResultType();
        }
    }

    /**
     * getResultSetHoldability
     */
    public int getResultSetHoldability() throws SQLException {
        String s[] = { "Statement.getResultSetHoldability" };
        throw (exceptions.getException(6003, s));
    }

    // ************** JDBC 4.x ************

    /**
     * A statement is closed once close has been called on it or on its connection.
     */
    public boolean isClosed() throws SQLException {
        synchronized (synchronizer) {
            return (state == STATE_CLOSED) || connection.isClosedUnSync();
        }
    }

    /**
     * Records the poolable hint.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            this.poolable = poolable;
        }
    }

    /**
     * Returns the poolable hint.
     */
    public boolean isPoolable() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return poolable;
        }
    }

    /**
     * The statement is closed when all its result sets have been closed.
     */
    public void closeOnCompletion() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            closeOnCompletion = true;
        }
    }

    /**
     * isCloseOnCompletion
     */
    public boolean isCloseOnCompletion() throws SQLException {
        synchronized (synchronizer) {
            validateClosedState();
            return closeOnCompletion;
        }
    }

    /**
     * Returns this statement if it implements the interface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface != null && iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw (exceptions.getException(6069));
    }

    /**
     * isWrapperFor
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return (iface != null && iface.isInstance(this));
    }

}
