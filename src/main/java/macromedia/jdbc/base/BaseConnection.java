package macromedia.jdbc.base;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import macromedia.util.UtilDebug;

/**
 * <p>Title: BaseConnection</p>
 *
 */
abstract public class BaseConnection implements Connection, ExtEmbeddedConnection, com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection {

    private static String footprint = "$Revision:   3.23.1.1  $";

    protected String driverName;
    protected BaseConnectionProperties connectProps;
    UtilDebug debug;
    BaseImplConnection implConnection;

    private BaseDatabaseMetaData databaseMetaData;

    private boolean inManualTransactionMode;
    private boolean readOnlyMode;
    private String currentCatalog;
    private String originalCatalog;
    private int currentTransactionIsolation = -1;
    private int originalTransactionIsolation = -1;

    protected BaseWarnings warnings;
    protected BaseExceptions exceptions;
    protected boolean lockedEmbedding;
    BaseStatementPool statementPool;

    private int supportsSavepoints = -1; //not tested yet
    private BaseSavepoints savepoints;
    protected boolean isXAConnection;
    /**
     * The connection an XA connection hands to the application in place of this one; statements
     * and metadata give it back as their connection. Null when this connection is used itself.
     */
    public Connection logicalConnection;
    BaseEscapeTranslator escapeTranslator;
    protected int prepareExecuteMode = 0;

    protected void finalize() throws Throwable {
        try {
            close();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Sets up state and opens the underlying connection. It must run before any other method,
     * because a null implConnection is what marks the connection closed. The whole body holds the
     * lock so no thread sees half-set fields.
     */
    public final void open(BaseConnectionProperties connectProps,
        BaseExceptions exceptions, UtilDebug debug) throws SQLException {
        synchronized (this) {
            this.driverName = BaseClassUtility.getRootName(this);
            this.connectProps = connectProps;
            this.exceptions = exceptions;
            this.debug = debug;
            this.warnings = new BaseWarnings(driverName);
            readOnlyMode = false; //DO THIS TO MAKE SURE IT INITS AS WE EXPECT
            inManualTransactionMode = false; //DO THIS TO MAKE SURE IT INITS AS WE EXPECT

            int loginTimeout = 0;

            // The value is in seconds, since BaseConnectionStartup multiplies it by 1000. A
            // missing value or 0 opens on the calling thread with no time limit, and a non-numeric
            // value throws NumberFormatException.
            if (connectProps.get("loginTimeout") != null)
                loginTimeout = Integer.valueOf(connectProps.get("loginTimeout"));

            // readOnlyMode is set beforehand because getNewImplConnection passes it on to the new
            // implementation.
            implConnection = getNewImplConnection(true, loginTimeout);

            // While this stays true, createStatement, prepareStatement and prepareCall throw 6050
            // until unlock succeeds.
            lockedEmbedding = BaseLicenseUtility.isLocked(this);


            String numPooledStmt = connectProps.get("maxPooledStatements");

            // A pool exists only for a positive count; 0 or a negative count leaves statementPool
            // null, so every prepare builds a new statement.
            if (numPooledStmt != null) {
                int num = Integer.parseInt(numPooledStmt);
                if (num > 0)
                    statementPool = new BaseStatementPool(num);
            }
        }
    }

    /**
     * Returns an open connection to its starting state for reuse without closing it. Open work is
     * rolled back first, then catalog, isolation, auto-commit and read-only are restored. Does
     * nothing once closed.
     */
    public final synchronized void reset() throws SQLException {
        if (!isClosedUnSync()) {
            commonCloseReset();
            commonReset();
        }
    }

    /**
     * Same as reset, but the rollback is skipped when transactionEnded is true.
     */
    public final synchronized void resetXA(boolean transactionEnded) throws SQLException {
        if (!isClosedUnSync()) {
            commonCloseResetXA(transactionEnded);
            commonReset();
        }
    }


    /**
     * Creates the implementation and applies the setup and read-only mode before opening it. With
     * a positive timeout the open happens inside BaseConnectionStartup, which throws if the time
     * runs out.
     */
    private BaseImplConnection getNewImplConnection(boolean openNow, int loginTimeout) throws SQLException {
        final BaseImplConnection impl;

        impl = createImplConnection(connectProps);

        impl.setup(connectProps, warnings, exceptions, debug);

        impl.setReadOnly(readOnlyMode);

        if (isXAConnection)
            impl.prepareForXA();

        if (loginTimeout > 0) {
            final BaseExceptions excs;
            final int timeout;

            timeout = loginTimeout;
            excs = exceptions;

            try {
                // open the connection on a separate thread so the login timeout can be enforced
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws SQLException {
                        return new BaseConnectionStartup(impl, timeout, excs);
                    }
                });
            }
            catch (PrivilegedActionException e) {
                // The action only throws SQLException, so this cast holds.
                throw (SQLException)e.getException();
            }
        }
        else {
            impl.open();
        }

        return impl;
    }

    public final synchronized void clearWarnings() throws SQLException {
        warnings.clear();
    }

    /**
     * The pool is emptied before the implementation closes; nulling implConnection is what
     * isClosedUnSync reports as closed.
     */
    final void commonClose() throws SQLException {
        if (statementPool != null) {
            statementPool.empty();
            statementPool = null;
        }

        implConnection.close();
        implConnection = null;
    }

    /**
     * Catalog and isolation are restored only if they were ever read or set. Until then
     * originalCatalog stays null and originalTransactionIsolation stays -1, so nothing is sent for
     * them. Auto-commit is restored only in manual mode, and read-only is always cleared.
     */
    final void commonReset() throws SQLException {
        if (originalCatalog != null && currentCatalog != null
            && !originalCatalog.equals(currentCatalog)) {
            setCatalog(originalCatalog);
        }

        if (originalTransactionIsolation != -1
            && originalTransactionIsolation != currentTransactionIsolation) {
            setTransactionIsolation(originalTransactionIsolation);
        }

        if (inManualTransactionMode) {
            setAutoCommit(true);
        }
        setReadOnly(false);
        implConnection.reset();
    }

    /**
     * A failed rollback is ignored so that close and reset still complete.
     */
    final void commonCloseReset() throws SQLException {

        clearWarnings();
        if (inManualTransactionMode) {
            try {
                rollback();
            }
            catch (SQLException e) {} //ignore
        }
    }

    final void commonCloseResetXA(boolean transactionEnded) throws SQLException {

        clearWarnings();

        // a transaction already ended by the transaction manager is not rolled back
        if (!transactionEnded) {
            if (inManualTransactionMode) {
                try {
                    rollback();
                }
                catch (SQLException e) {} //ignore
            }
        }
    }


    /**
     * Calling close again does nothing once implConnection is null.
     */
    public final synchronized void close() throws SQLException {
        if (!isClosedUnSync()) {
            commonCloseReset();
            commonClose();
        }
    }

    public final synchronized void closeXA(boolean transactionEnded) throws SQLException {
        if (!isClosedUnSync()) {
            // While embedding is locked, closeXA leaves the connection open.
            if (!lockedEmbedding) {
                commonCloseResetXA(transactionEnded);
                commonClose();
            }
        }
    }

    //======================
    // Internal Methods
    //=====================
    final synchronized void validateClosedState() throws SQLException {
        if (isClosedUnSync()) {
            throw exceptions.getException(6009);
        }
    }

    final void validatedUnlocked() throws SQLException {
        if (lockedEmbedding) {
            throw exceptions.getException(6050);
        }
    }

    /**
     * Savepoint support is asked of the metadata once and cached: -1 unknown, 1 yes, 0 no. A null
     * savepoint skips the validity check, as setSavepoint passes.
     */
    final void validateSavepoint(String methodName, Savepoint savepoint, boolean mustExist) throws SQLException {
        //first check if the driver/db supports savepoints
        if (supportsSavepoints == -1) {
            supportsSavepoints = getMetaData().supportsSavepoints() ? 1 : 0;
        }

        if (supportsSavepoints == 0) {
            String parm[] = {
                methodName
            };

            throw exceptions.getException(6003, parm);
        }

        // The savepoint registry is created on first use.
        if (savepoints == null) {
            savepoints = new BaseSavepoints(exceptions, this);
        }

        if (savepoint != null && !savepoints.isValid(savepoint, mustExist)) {
            throw exceptions.getException(6082);
        }
    }

    //===============Interface Functions ==============
    public final synchronized void commit() throws SQLException {
        validateClosedState();

        if (inManualTransactionMode) {
            // Committing ends every savepoint, so the registry is cleared before the commit.
            if (savepoints != null) {
                savepoints.remove();
            }
            implConnection.commitTransaction();
        }
        else {
            // Outside manual mode this throws 6027 with SQLState 25S01, as rollback does.
            throw exceptions.getException(6027, "25S01");
        }
    }

    public final Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public final synchronized Statement createStatement(int resultSetType, int resultSetConcurrency) throws
        SQLException {
        validateClosedState();
        validatedUnlocked();
        validateTypeAndConcurrency("createStatement", resultSetType, resultSetConcurrency);

        BaseStatement statement = new BaseStatement(this, resultSetType,
            resultSetConcurrency);
        postDownGradeWarnings(statement, resultSetType, resultSetConcurrency);

        return statement;
    }

    /**
     * Both values are checked before throwing, and either being outside the JDBC constants gives
     * 6002 naming the method.
     */
    final void validateTypeAndConcurrency(String methodName, int resultSetType,
        int resultSetConcurrency) throws SQLException {
        //chk resultSetType
        boolean isInvalid = false;

        switch (resultSetType) {
        case ResultSet.TYPE_FORWARD_ONLY:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            break;

        default:
            isInvalid = true;
        }

        switch (resultSetConcurrency) {
        case ResultSet.CONCUR_READ_ONLY:
        case ResultSet.CONCUR_UPDATABLE:
            break;

        default:
            isInvalid = true;
        }

        if (isInvalid) {
            String parm[] = new String[1];
            parm[0] = methodName;
            throw exceptions.getException(6002, parm);
        }


    }


    /**
     * The statement may settle on a different type or concurrency than asked. Each mismatch adds a
     * warning with SQLState 01000 instead of failing.
     */
    private void postDownGradeWarnings(Statement statement, int resultSetType,
        int resultSetConcurrency) throws SQLException {
        if (resultSetType != statement.getResultSetType()) {
            warnings.add(6046, "01000");
        }
        if (resultSetConcurrency != statement.getResultSetConcurrency()) {
            warnings.add(6047, "01000");
        }

    }

    public final synchronized boolean getAutoCommit() throws SQLException {
        validateClosedState();
        return (!inManualTransactionMode);
    }

    /**
     * Read lazily from the implementation and cached. The first value seen becomes
     * originalCatalog, which reset restores.
     */
    public final synchronized String getCatalog() throws SQLException {
        validateClosedState();

        if (currentCatalog == null) {
            currentCatalog = implConnection.getCatalog();

            if (originalCatalog == null) {
                originalCatalog = currentCatalog;
            }
        }

        return currentCatalog;
    }


    /**
     * Built once per connection and reused afterwards.
     */
    public final synchronized DatabaseMetaData getMetaData() throws SQLException {
        validateClosedState();
        if (databaseMetaData == null) {
            BaseImplDatabaseMetaData meta = createImplDatabaseMetaData(connectProps);
            meta.setup(this);
            databaseMetaData = new BaseDatabaseMetaData(this, meta);
        }

        return (DatabaseMetaData)databaseMetaData;
    }

    /**
     * Same lazy scheme as getCatalog, with -1 meaning not yet known.
     */
    public final synchronized int getTransactionIsolation() throws SQLException {
        validateClosedState();
        if (currentTransactionIsolation == -1) {
            currentTransactionIsolation = implConnection.getTransactionIsolation();

            if (originalTransactionIsolation == -1) {
                originalTransactionIsolation = currentTransactionIsolation;
            }
        }

        return currentTransactionIsolation;
    }

    /**
     * A new empty map on every call; setTypeMap ignores its argument.
     */
    public final Map getTypeMap() throws SQLException {
        return new HashMap();
    }

    public final synchronized SQLWarning getWarnings() {
        return warnings.get();
    }

    /**
     * Only with validateIsClosed set to true is an open connection probed. testConnection
     * returning 1 means closed, 2 means run a statement, and anything else means open.
     */
    public final synchronized boolean isClosed() {
        boolean isClosed = isClosedUnSync();

        if (!isClosed && (connectProps.get("validateIsClosed") != null)
            && (connectProps.get("validateIsClosed").equalsIgnoreCase("true"))) {
            int testLevel = implConnection.testConnection();

            switch (testLevel) {
            case 1:
                //Unable to connect error - set isClosed to true
                isClosed = true;
                break;

            case 2:
                //Test for server closed connection error
                //Create a Statement on this connection and execute a quick statement
                //Connection is considered closed if sql state is "08..."
                Statement stmt = null;
                try {
                    stmt = createStatement();
                    // Only a failure is examined; a successful execute leaves isClosed false.
                    stmt.execute("Test Server Connectivity");
                }
                catch (SQLException sqe) {
                    // SQLState class 08 is the SQL standard class for connection exceptions.
                    if (sqe.getSQLState().charAt(0) == '0' && sqe.getSQLState().charAt(1) == '8') {
                        isClosed = true;
                    }

                    if (stmt != null) {
                        try {
                            stmt.close();
                        }
                        catch (SQLException sqe2) {}
                    }
                }
                break;

            default:
                //No test, connection exists
                break;
            }


        }
        return isClosed;
    }

    /**
     * Not synchronized; callers already hold the lock.
     */
    final boolean isClosedUnSync() {
        boolean isClosed = false;
        if (implConnection == null) {
            isClosed = true; //closed
        }
        return isClosed;
    }

    public final synchronized boolean isReadOnly() throws SQLException {
        validateClosedState();
        return this.readOnlyMode;
    }

    /**
     * The SQL is returned unchanged.
     */
    public final String nativeSQL(String sql) throws SQLException {
        validateClosedState();
        return(sql);
    }

    public final CallableStatement prepareCall(String sql) throws SQLException {
        //check for DdTC batch callback request
        if (sql != null && sql.equals("--!ddtc!\n{call ddtc(?)}")) {
            return new BaseCallableStatement(this);
        }

        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
    }

    public final synchronized CallableStatement prepareCall(String sql,
        int resultSetType, int resultSetConcurrency) throws SQLException {
        validateClosedState();
        validatedUnlocked();
        validateTypeAndConcurrency("prepareCall", resultSetType, resultSetConcurrency);
        CallableStatement callableStatement = null;

        // A pooled statement is reused when one matches sql, type and concurrency. Otherwise a new
        // one is built, and wrapped for the pool when pooling is on.
        if (statementPool != null)
            callableStatement = statementPool.getCallableStatement(sql, resultSetType,
                resultSetConcurrency);

        if (callableStatement == null) {
            BaseCallableStatement result = new BaseCallableStatement(this, sql, resultSetType, resultSetConcurrency);
            if (statementPool != null)
                callableStatement = statementPool.makeCallableStatementPoolable(result);
            else
                callableStatement = result;
        }


        // Checked against the returned statement, which may be a pooled one.
        postDownGradeWarnings(callableStatement, resultSetType, resultSetConcurrency);

        return callableStatement;
    }

    public final PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
    }

    public final synchronized PreparedStatement prepareStatement(String sql,
        int resultSetType, int resultSetConcurrency) throws SQLException {
        validateClosedState();
        validatedUnlocked();
        PreparedStatement preparedStatement;
        validateTypeAndConcurrency("prepareStatement", resultSetType, resultSetConcurrency);

        preparedStatement = null;
        if (statementPool != null)
            preparedStatement = statementPool.getPreparedStatement(sql, resultSetType,
                resultSetConcurrency);

        if (preparedStatement == null) {
            BasePreparedStatement result = new BasePreparedStatement(this, sql, resultSetType, resultSetConcurrency);
            if (statementPool != null)
                preparedStatement = statementPool.makePreparedStatementPoolable(result);
            else
                preparedStatement = result;
        }

        postDownGradeWarnings(preparedStatement, resultSetType, resultSetConcurrency);

        return (preparedStatement);
    }

   public final synchronized void rollback() throws SQLException {
        validateClosedState();

        // Outside manual mode this throws 6027 with SQLState 25S01.
        if (inManualTransactionMode) {
            if (savepoints != null) {
                savepoints.remove();
            }
            implConnection.rollbackTransaction();
        }
        else {
            throw exceptions.getException(6027, "25S01");
        }
    }

    /**
     * Only a change of mode reaches the server, so repeating the current mode does nothing.
     * Leaving manual mode drops all savepoints.
     */
    public final synchronized void setAutoCommit(boolean autoCommitOn) throws SQLException {
        validateClosedState();
        if (autoCommitOn) {
            if (inManualTransactionMode) {
                implConnection.stopManualTransactionMode();
                inManualTransactionMode = false;
                if (savepoints != null) {
                    savepoints.remove();
                }
            }
        }
        else {
            if (!inManualTransactionMode) {
                implConnection.startManualTransactionMode();
                inManualTransactionMode = true;
            }
        }
    }

    public final synchronized void setCatalog(String catalog) throws SQLException {
        validateClosedState();

        // The server is skipped when the cached catalog already matches.
        if (currentCatalog != null && currentCatalog.equals(catalog)) {
            return;
        }

        // The original is captured before the first change so reset can restore it.
        if (originalCatalog == null) {
            originalCatalog = getCatalog();
        }

        implConnection.setCatalog(catalog);
        currentCatalog = new String(catalog);
    }


    public final synchronized void setReadOnly(boolean readOnlyMode) throws SQLException {
        validateClosedState();
        this.readOnlyMode = readOnlyMode;
        implConnection.setReadOnly(readOnlyMode);
    }

    public final synchronized void setTransactionIsolation(int level) throws SQLException {
        // special level value that clears the embedding lock
        if (level == 2112) {
            lockedEmbedding = false;
            return;
        }

        validateClosedState();

        // The server's level is read before the first change so reset can restore it.
        if (originalTransactionIsolation == -1) {
            //store original
            originalTransactionIsolation = implConnection.getTransactionIsolation();
        }
        implConnection.setTransactionIsolation(level);
        currentTransactionIsolation = level;
    }

    public final void setTypeMap(Map map) throws SQLException {
    }

    // Unlocks the embedded driver with the specified
    // license key so it can be used
    public boolean unlock(String lockKey) throws SQLException {
        // Returns true when usable: either already unlocked or the key was accepted. A rejected
        // key leaves the connection locked.
        synchronized (this) {
            if (lockedEmbedding) {
                lockedEmbedding = !BaseLicenseUtility.unlock(lockKey);
            }
            return !lockedEmbedding;
        }
    }

    protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos dpi);

    protected abstract BaseImplConnection createImplConnection(BaseConnectionProperties props) throws SQLException;

    public abstract BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties props) throws
        SQLException;

    /*
     *  By default no escape translator is created.
     */
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        return null;
    }

    public final BaseEscapeTranslator getEscapeTranslator() throws SQLException {
        // A null result is not cached, so the factory is asked again on each call.
        if (escapeTranslator == null) {
            escapeTranslator = createEscapeTranslator();
        }
        return escapeTranslator;
    }

    public final BaseDriverPropertyInfos getPropertyInfo() {
        BaseDriverPropertyInfos dpi = new BaseDriverPropertyInfos();
        synchronized (this) {
            // Driver-specific entries are gathered under the lock; the generic entries come after.
            getImplPropertyInfo(dpi);
        }

        if (!getBatchIsJDBCCompliant())
            dpi.put("batchPerformanceWorkaround", "Batch Performance Workaround", "false", null, false);

        // Default "0" disables pooling in open.
        dpi.put("maxPooledStatements", "Maximum number of PreparedStatement objects to pool.", "0", null, false);

        return dpi;
    }

    /**
       Returns whether batch execution is JDBC compliant; when it is not,
       the batchPerformanceWorkaround property is offered.
     */
    public boolean getBatchIsJDBCCompliant() {
        return true;
    }

    /**
       Converts the string form of spy properties: <code>name1=value1;name2=value2;...</code>
       to a Properties object. Entries without <code>=</code> are skipped.
       @param spyString The string spy properties
       @return The converted properties
    **/
      public static Properties makeSpyProperties(String spyString)
      {
        Properties props = new Properties();
        StringTokenizer proptokens;
        proptokens = new StringTokenizer(spyString, ";");

        String propString;
        String property;
        int n;

        while (proptokens.hasMoreTokens())
          {
            propString = proptokens.nextToken();
            // Splits at the first '='. For example, "a=1;b;c=x=y" gives a to "1" and c to "x=y",
            // and b is skipped.
            n = propString.indexOf('=');
            if (n != -1)
            {
              property = propString.substring(0, n);
              props.put(property, propString.substring(n+1));
            }
          }
        return props;
      }

    public BaseConnectionProperties getConnectProperties() {
        return connectProps;
    }


    //============ JDBC 3.0 and 4.0 Interface Methods ============== //

    // By default, setHoldability throws an "unsupported" exception.
    // Method should be overridden in the driver Connection class to
    // actually perform functionality.
    public void setHoldability(int holdability) throws SQLException {
        String parm[] = {
            "Connection.setHoldability"
        };

        throw exceptions.getException(6003, parm);
    }

    public int getHoldability() throws SQLException {
        return (getMetaData().getResultSetHoldability());
    }

    public Savepoint setSavepoint() throws SQLException {
        synchronized (this) {
            // Validation comes before the mode check, so a database without savepoints reports
            // 6003 first.
            validateSavepoint("Connection.setSavepoint", null, false);
            Savepoint savepoint = null;
            // The savepoint is registered locally before the server call and removed again if the
            // server rejects it. This keeps the registry and server in step.
            if (inManualTransactionMode) {
                savepoint = savepoints.createSavepoint(null);
                try {
                    // An unnamed savepoint gets its server name from the registry.
                    implConnection.setSavepoint(savepoints.getName(savepoint));
                }
                catch (SQLException sqle) {
                    savepoints.remove(savepoint, false);
                    throw sqle;
                }
            }
            else {
                throw exceptions.getException(6027, "25S01");
            }

            return savepoint;
        }
    }

    public Savepoint setSavepoint(String savepointName) throws SQLException {
        synchronized (this) {
            validateSavepoint("Connection.setSavepoint", null, false);
            Savepoint savepoint = null;
            if (inManualTransactionMode) {
                savepoint = savepoints.createSavepoint(savepointName);
                try {
                    implConnection.setSavepoint(savepointName);
                }
                catch (SQLException sqle) {
                    savepoints.remove(savepoint, false);
                    throw sqle;
                }
            }
            else {
                throw exceptions.getException(6027, "25S01");
            }

            return savepoint;
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        synchronized (this) {
            validateSavepoint("Connection.rollback(Savepoint)", savepoint, true);
            if (!inManualTransactionMode) {
                throw exceptions.getException(6027, "25S01");
            }
            // The name is read before the savepoint leaves the registry and is sent to the server.
            String name = savepoints.getName(savepoint);
            savepoints.remove(savepoint, true);
            implConnection.rollbackTransaction(name);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        synchronized (this) {
            validateSavepoint("Connection.releaseSavepoint", savepoint, true);
            if (!inManualTransactionMode) {
                throw exceptions.getException(6027, "25S01");
            }
            String name = savepoints.getName(savepoint);
            savepoints.remove(savepoint, true);
            implConnection.releaseSavepoint(name);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws
        SQLException {
        // Throws 6003 unless a subclass overrides it; the same holds for the holdability and
        // generated-key overloads below.
        String parm[] = {
            "Connection.createStatement"
        };

        throw exceptions.getException(6003, parm);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
        String parm[] = {
            "Connection.prepareStatement"
        };

        throw exceptions.getException(6003, parm);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
        String parm[] = {
            "Connection.prepareCall"
        };

        throw exceptions.getException(6003, parm);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        String parm[] = {
            "Connection.prepareStatement"
        };

        throw exceptions.getException(6003, parm);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        String parm[] = {
            "Connection.prepareStatement"
        };

        throw exceptions.getException(6003, parm);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        String parm[] = {
            "Connection.prepareStatement"
        };

        throw exceptions.getException(6003, parm);
    }

    public void prepareForXA() {
        // Must be set before open for prepareForXA to be called on the implementation.
        isXAConnection = true;
    }

    //============ JDBC 4.x Interface Methods ============== //

    /**
     * Open, as isClosed reports it. A negative timeout gives 6002.
     */
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            String parm[] = {
                "Connection.isValid"
            };

            throw exceptions.getException(6002, parm);
        }
        return !isClosed();
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        throw notSupported("Connection.abort");
    }

    public java.sql.Clob createClob() throws SQLException {
        throw notSupported("Connection.createClob");
    }

    public java.sql.Blob createBlob() throws SQLException {
        throw notSupported("Connection.createBlob");
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw notSupported("Connection.createNClob");
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw notSupported("Connection.createSQLXML");
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw notSupported("Connection.createArrayOf");
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw notSupported("Connection.createStruct");
    }

    /**
     * The driver takes no client info properties, so every name is refused.
     */
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        SQLException e = notSupported("Connection.setClientInfo");
        throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(),
            null, e);
    }

    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
        SQLException e = notSupported("Connection.setClientInfo");
        throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(),
            null, e);
    }

    /**
     * Null: no client info property is supported.
     */
    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    /**
     * Empty: no client info property is supported.
     */
    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    public void setSchema(String schema) throws SQLException {
        throw notSupported("Connection.setSchema");
    }

    public String getSchema() throws SQLException {
        throw notSupported("Connection.getSchema");
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds)
        throws SQLException {
        throw notSupported("Connection.setNetworkTimeout");
    }

    /**
     * 0: the driver sets no network timeout.
     */
    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw notSupported("Connection.unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    private SQLException notSupported(String methodName) {
        String parm[] = {
            methodName
        };

        return exceptions.getException(6003, parm);
    }

}
