package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sybase.tds.SybaseTDSCommunication;
import macromedia.jdbc.sybase.tds.SybaseTDSExecuteRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSLoginRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSLogoutRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSOptionCmdRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSRequest;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForUCS2;

/**
 * <p>
 * Title: SybaseImplConnection
 * </p>
 * 
 * <p>
 * Description: SybaseImplConnection is an implementation for all Sybase connection methods (which are unique to Sybase
 * access) It extends the BaseImplConnection class
 * </p>
 * 
 */

public class SybaseImplConnection extends BaseImplConnection
{

    private static String footprint = "$Revision:   3.14.1.1  $";
    /**
     * SybaseConnection is the layer that gets called when the user calls methods on an Connection Object
     */
    SybaseConnection connection;

    /**
     * SybaseTDSCommunication that has the connection to the server
     */
    SybaseTDSCommunication comm;

    /**
     * Name of the database this connection is attached to.
     */
    public String database;

    /**
     * whether to use a server-side cursor
     */
    boolean useServerSideCursor;

    /**
     * max field size
     */
    int maxFieldSize;

    /**
     * default max field size
     */
    final static int defaultMaxFieldSize = Integer.MAX_VALUE;

    /**
     * our ordered data writer
     */
    public UtilByteOrderedDataWriter writer;

    /**
     * our ordered data reader
     */
    public UtilByteOrderedDataReader reader;

    /**
     * Constructor for the SybaseImplConnection object
     */
    public SybaseImplConnection(SybaseConnection connection)
    {
        this.connection = connection;
    }

    /**
     * Connect to the Server -- do the Log in and any other initiations, do other initial setup
     * 
     * @throws java.sql.SQLException
     *             Exception thrown in case of an error in java applications
     */
    public void open() throws SQLException
    {
        String s_replyBufferSize = connectProps.get("replyBufferSize");
        int replyBufferSize = 0;
        if (s_replyBufferSize != null)
        {
            try
            {
                // A value that does not parse leaves replyBufferSize at 0, and no error is raised.
                replyBufferSize = Integer.parseInt(s_replyBufferSize);
            }
            catch (Exception ex)
            {
            }
        }

        String serverName = connectProps.get("serverName");
        String portNumber = connectProps.get("portNumber");

        // Have the new TDS communications do the connect
        comm = new SybaseTDSCommunication(serverName, portNumber, replyBufferSize, exceptions);
        // Create a Byte ordered writer for the writing
        writer = comm.getWriter();
        // Create a Byte ordered reader for reading
        reader = comm.createReader();

        // Connect the Request and login for the connection
        String user = connectProps.get("user");
        String password = connectProps.get("password");
        String server = connectProps.get("serverName");
        // The login must complete before anything below, because the server version, the default
        // database and the capability bit are all read from its reply.
        SybaseTDSLoginRequest request = new SybaseTDSLoginRequest(comm, reader, writer, user, password, server);
        // Submit the request
        request.submitRequest();
        // Wait for the reply
        request.processReply(warnings);

        // Update the version number based on server built.
        connection.setServerVersion(request.majorServerVersion, request.minorServerVersion);
        // The page size is queried only for versions strictly above 12.0, and only when it is
        // still 0.
        if (connection.getServerVersion() > 12.0 && connection.getPageSize() == 0)
        {
            determineAndSetPageSize();
        }

        // Set the connection options
        SybaseTDSOptionCmdRequest optionRequest = new SybaseTDSOptionCmdRequest(comm, reader, writer);
        optionRequest.setOption((byte) 35, Boolean.TRUE, warnings);
        quotingChar = '\'';
        optionRequest.setOption((byte) 34, Boolean.TRUE, warnings);

        // Switch to the requested database, or remember the one the server put us in
        database = connectProps.get("databaseName");
        // A blank databaseName keeps the database the server chose at login. Otherwise a "use"
        // switches to the requested one.
        if (database.trim().length() > 0)
        {
            executeSQL("use " + database);
        }
        else
        {
            database = request.getDatabase();
        }
        comm.supportsWideTables = request.getCapabilitiesBit(59, true);
        setupTransliteration(warnings);
        maxFieldSize = defaultMaxFieldSize;
        // Integer.MAX_VALUE sends "set textsize 2147483647", the largest value an int allows.
        executeSQL("set textsize " + maxFieldSize);
        // Any selectMethod other than "cursor", matched in any letter case, turns server-side
        // cursors off.
        useServerSideCursor = connectProps.get("selectMethod").equalsIgnoreCase("cursor");
    }

    /**
     * Sets up the transliterators for the server's default character set
     * 
     * @param warnings
     *            the warnings of this connection
     * @throws java.sql.SQLException
     *             Exception thrown in case of an error in java applications
     */
    public void setupTransliteration(BaseWarnings warnings) throws SQLException
    {
        // The character set is cached on the connection object, so the query runs only while it is
        // still null.
        if (connection.serverDefaultCharSet == null)
        {
            // Ask the server for its default character set
            SybaseTDSExecuteRequest request = new SybaseTDSExecuteRequest(comm, reader, writer,
                "select name as DEFAULT_CHARSET from master.dbo.syscharsets where ((select value from master.dbo.sysconfigures where config=131) =  master.dbo.syscharsets.id)");
            request.submitRequest();
            request.setProcessMode(1);
            request.processReply(warnings);
            if (request.getRow(null))
            {
                connection.serverDefaultCharSet = (String) request.getColumnData(1);
            }
            // The rest of the reply is discarded before the next request uses the same comm.
            request.discardReplyBytes();
        }
        try
        {
            comm.transliteratorForDefaultCharset = UtilTransliterator.GetNewTransliterator(connection.serverDefaultCharSet);
        }
        catch (UtilException ex)
        {
            throw comm.exceptions.getException(ex, "08001");
        }
        // Reader and writer share the one transliterator for the default character set.
        reader.setTransliterator(comm.transliteratorForDefaultCharset);
        writer.setTransliterator(comm.transliteratorForDefaultCharset);
        // A UCS-2 transliterator is added only for a UTF8 default set, matched in any case.
        if (connection.serverDefaultCharSet.equalsIgnoreCase("UTF8"))
        {
            comm.ucs2Transliterator = new UtilTransliteratorForUCS2();
        }
    }

    /**
     * Log out and close the connection to the server
     * 
     * @throws java.sql.SQLException
     *             Exception thrown in case of an error in java applications
     */
    public void close() throws SQLException
    {
        // Logout is sent before the communication is closed. Only a failure in comm.close is
        // reported as error 7001.
        try
        {
            new SybaseTDSLogoutRequest(comm, reader, writer).submitRequest();
        }
        catch (SQLException e)
        {
            try
            {
                comm.close();
            }
            catch (Exception ignored)
            {
            }
            throw e;
        }
        try
        {
            comm.close();
            return;
        }
        catch (Exception ex)
        {
            throw exceptions.getException(7001);
        }
    }

    /**
     * Creates the Sybase statement implementation
     * 
     * @return a new SybaseImplStatement
     * @throws java.sql.SQLException
     *             Exception thrown in case of an error in java applications
     */
    protected BaseImplStatement createImplStatement(int type, int concurrency) throws SQLException
    {
        return new SybaseImplStatement(comm, type, concurrency, exceptions);
    }

    public boolean supportsCancel()
    {
        return true;
    }

    public int getEmptyRowInsertSyntax()
    {
        return 2;
    }

    protected void startManualTransactionMode() throws SQLException
    {
        executeSQL("begin transaction");
    }

    protected void commitTransaction() throws SQLException
    {
        executeSQL("commit transaction");
        // A new transaction starts right after each commit, so the connection stays in manual
        // mode.
        executeSQL("begin transaction");
    }

    protected void rollbackTransaction() throws SQLException
    {
        executeSQL("rollback transaction");
        // As with commit, a new transaction begins at once after the rollback.
        executeSQL("begin transaction");
    }

    protected void stopManualTransactionMode() throws SQLException
    {
        // Leaving manual mode commits without starting a new transaction.
        executeSQL("commit transaction");
    }

    protected void setSavepoint(String name) throws SQLException
    {
        executeSQL("save transaction " + name);
    }

    protected void rollbackTransaction(String name) throws SQLException
    {
        executeSQL("rollback transaction " + name);
    }

    protected String getCatalog() throws SQLException
    {
        return database;
    }

    /**
     * Reads the server's page size and stores it on the connection; errors are ignored
     */
    protected void determineAndSetPageSize()
    {
        try
        {
            SybaseTDSExecuteRequest request = new SybaseTDSExecuteRequest(comm, reader, writer, "select @@maxpagesize");
            request.submitRequest();
            request.setProcessMode(1);
            request.processReply(warnings);
            if (request.getRow(null))
            {
                // The column is cast to Integer. A failed cast is swallowed with the other errors,
                // and the page size stays unchanged.
                Integer pageSize = (Integer) request.getColumnData(1);
                connection.setPageSize(pageSize);
            }
            request.discardReplyBytes();
        }
        catch (Exception ex)
        {
        }
    }

    protected void setCatalog(String catalog) throws SQLException
    {
        executeSQL("use " + catalog);
        database = catalog;
    }

    protected int getTransactionIsolation() throws SQLException
    {
        return 2;
    }

    protected void setTransactionIsolation(int level) throws SQLException
    {
        String sql = new String("set transaction isolation level ");
        // Only levels 1, 2, 4 and 8 add a level name to the statement.
        switch (level)
        {
            case 1:
                sql += "read uncommitted";
                break;
            case 2:
                sql += "read committed";
                break;
            case 4:
                sql += "repeatable read";
                break;
            case 8:
                sql += "serializable";
                break;
            default:
                break;
        }
        executeSQL(sql);
    }

    protected boolean supportsRowId()
    {
        return true;
    }

    protected String[] getAggregateFunctions()
    {
        return new String[] {"avg", "count", "max", "min", "sum"};
    }

    /**
     * Executes a statement on this connection, using the connection's warnings
     */
    SybaseTDSRequest executeSQL(String sql) throws SQLException
    {
        return executeSQL(sql, warnings);
    }

    /**
     * Executes a statement on this connection
     */
    SybaseTDSRequest executeSQL(String sql, BaseWarnings warnings) throws SQLException
    {
        SybaseTDSExecuteRequest request = new SybaseTDSExecuteRequest(comm, reader, writer, sql);
        request.submitRequest();
        // The reply is processed before returning, so callers receive a request whose reply has
        // already been read.
        request.processReply((short) 2, warnings);
        return request;
    }
}
