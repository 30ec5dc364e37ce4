/*
 * Runs the connection-level side of an Informix session. open reads the connection properties and
 * rejects an empty server or user. It then logs in over a new communication object and records the
 * product name, version and ANSI flag, derives numeric version fields from the version text, and
 * stores a metadata object on the owning connection. After open, a single staticRequest carries
 * all connection-level SQL: commit, rollback, transaction start, DATABASE and SET ISOLATION. For
 * non-ANSI databases, an explicit transaction is started on entering manual mode and again after
 * each commit or rollback. Statements created here share the same communication object, so open
 * must complete before any other method is used.
 */
package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLILoginRequest;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;

public class InformixImplConnection extends BaseImplConnection 
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.5.1.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    InformixConnection connection = null;
    /**
     * Created in open and handed to every statement made by createImplStatement.
     */
    InformixSQLICommunication comm= null;

	/**
	 * Cleared on entering manual transaction mode and set again when leaving it; statements read
	 * it through isAutoCommit.
	 */
	public boolean isAutoCommit = true;					// autocommit mode flag

    /**
     * Static, so one counter serves every connection in the JVM; getNextCursorId returns 1, 2, 3
     * and so on across all of them.
     */
    private static int cursorNumber = 1;
    /**
     * Request for connection-level SQL; null until open completes and after a successful close.
     */
    private InformixSQLIRequest staticRequest = null;
    
    // Obtained from connection properties.
    private String host = null;
    private int port;
    private String server = null;
    public String database = null;
    public String username = null;
    String password = null;

    // Database Info
    String databaseProductName = "";
    String databaseProductVersion = "";
    /**
     * Taken from the login reply; decides whether the transaction methods below issue an explicit
     * start.
     */
    public boolean isAnsiDatabase = false;

    // Derived Version Numbers
    public int versionMajor;
    public int versionMinor;
    /**
     * Computed as versionMajor * 1000 + versionMinor in open, and passed by statements to
     * parameter preparation.
     */
    public int versionNumber;

    // *********************************************************************
    // MAIN METHODS

    InformixImplConnection(InformixConnection connection) {

        this.connection = connection;

    }

	// *********************************************************************
    // INTERNAL METHODS

    public void open() throws SQLException {
        host = this.connectProps.get("serverName");
        // A non-numeric portNumber makes parseInt throw NumberFormatException here rather than an
        // SQLException.
        port = Integer.parseInt(this.connectProps.get("portNumber"));
        server = this.connectProps.get("informixServer");
        database = this.connectProps.get("databaseName");
        username = this.connectProps.get("user");
        password = this.connectProps.get("password");

		// Both checks run before the communication object is created, so a blank server or user
		// fails before any login is sent.
		if (server.length() == 0)
		    throw this.exceptions.getException(InformixLocalMessages.MUST_PROVIDE_SERVER);
		
		if (username.length() == 0)
		    throw this.exceptions.getException(InformixLocalMessages.MUST_PROVIDE_USER);
		
		comm = new InformixSQLICommunication(host, port, this.debug, this);
		
		InformixSQLILoginRequest request = new InformixSQLILoginRequest(comm, username, password, server, database);
		// The login has to be submitted before any of the product details below can be read from
		// the request.
		request.submitRequest();

		this.databaseProductName = request.getDatabaseProductName();
		this.databaseProductVersion = request.getDatabaseProductVersion();
        this.isAnsiDatabase = request.getIsAnsiDatabase();

        // The version text is split at its first two dots. Example: "10.5.X" gives versionDot 2
        // and versionDot2 4, so major 10, minor 5 and versionNumber 10005.
        int versionDot = this.databaseProductVersion.indexOf('.');
        int versionDot2 = this.databaseProductVersion.indexOf('.', versionDot+1);

        // Any parse failure, including a substring call made with a missing dot, falls back to 0
        // instead of failing the connection.
        try{
            this.versionMajor = Integer.parseInt(this.databaseProductVersion.substring(0, versionDot));
        } catch (Exception e){
            this.versionMajor = 0;
        }

        try{
            this.versionMinor = Integer.parseInt(this.databaseProductVersion.substring(versionDot + 1, versionDot2));
        } catch (Exception e){
            this.versionMinor = 0;
        }

        this.versionNumber = (this.versionMajor * 1000) + this.versionMinor;

		// Created only after a successful login, so the transaction and catalog methods depend on
		// open having finished.
		staticRequest = new InformixSQLIRequest(comm, null);
	
		InformixImplDatabaseMetaData metaData = new InformixImplDatabaseMetaData();

        metaData.databaseName = request.getDatabaseName();
        metaData.userName = request.getUsername();
        metaData.databaseMajorVersion = new Integer(this.versionMajor);
        metaData.databaseMinorVersion = new Integer(this.versionMinor);

        // Published on the owning connection; setCatalog later updates the databaseName set here.
        this.connection.databaseMetaData = metaData;
	}
	
	public void close() 
    {
        try 
        {
            // Exceptions are swallowed so close always returns; if closeConnection throws,
            // staticRequest is left set.
            staticRequest.closeConnection();
            staticRequest = null;
        }
        catch (Exception e)
        {			
		    // Don't throw an exception here because we want to finish
		    // clean up operation.  The statement may have already closed
		    // the connection.
        }
      
    }
    
    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException {

        return new InformixImplStatement(this, comm, resultSetType, resultSetConcurrency);	
    }

    /**
     * Entering manual mode on a non-ANSI database sends an explicit transaction start. For ANSI
     * databases only the flag changes.
     */
    protected void startManualTransactionMode() throws SQLException 
    {
		// Need Informix workaround for no transaction for non-ANSI databases
        if (! this.isAnsiDatabase)
		    staticRequest.startTransaction(); 
		
		isAutoCommit = false;
    }
    
    protected void commitTransaction() throws SQLException 
    {
    
        // After the commit, non-ANSI databases immediately begin a new transaction so manual mode
        // always runs inside one.
        staticRequest.commitTransaction();
        
        if (! this.isAnsiDatabase)
            staticRequest.startTransaction();   
     
    }

    protected void rollbackTransaction() throws SQLException 
    {

        // As with commit, non-ANSI databases begin a fresh transaction right after the rollback.
        staticRequest.rollbackTransaction();
        
        if (! this.isAnsiDatabase)
            staticRequest.startTransaction();           

    }

    protected void stopManualTransactionMode() throws SQLException 
    {

        // Pending work is committed before returning to autocommit, and no new transaction is
        // started afterward.
        staticRequest.commitTransaction();
        isAutoCommit = true;
    
    }
    
    protected String getCatalog() throws SQLException 
    {
        return this.database;
    }

    protected void setCatalog(String catalog) throws SQLException 
    {
		// The Informix DATABASE statement changes the current database
        staticRequest.executeSQL("database " + catalog);
        // Updated only after the DATABASE statement succeeds, so a failure leaves the old name in
        // place; {fn database()} reads the metadata's name.
        this.database = catalog;
        this.connection.databaseMetaData.databaseName = catalog;
        
    }

    /**
     * Always reports READ_COMMITTED, whatever setTransactionIsolation last sent.
     */
    protected int getTransactionIsolation() throws SQLException 
    {
        // TBD: get direct from server.
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;

    }

    protected void setTransactionIsolation(int level) throws SQLException 
    {
        // TBD: this is a minimal implementation.  More work should
        // be done here.
        String query = new String("set isolation to ");
        
        // Example: TRANSACTION_READ_UNCOMMITTED sends "set isolation to dirty read"; SERIALIZABLE
        // sends the same text as REPEATABLE_READ.
        switch (level)
        {
            case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
                query += "dirty read";
                break;
                
            case java.sql.Connection.TRANSACTION_READ_COMMITTED:
                query += "committed read";
                break;
                
            case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
                query += "repeatable read";
                break;
                
            case java.sql.Connection.TRANSACTION_SERIALIZABLE:
                query += "repeatable read";
                break;
            default:
                break;
        }
        
        staticRequest.executeSQL(query);
        
    }
    
    public int getNextCursorId() {
        // Post-increment: returns the current counter value, then advances it.
        return cursorNumber++;
    }

    //---------------------------------------------------------------------
    // Lists of aggregate functions for which the data type of the result
    // should be the same as the base data type.
    protected String [] getAggregateFunctions() 
    {
        return new String [] {"avg", "min", "max", "sum", "unique", "range", "stdev", "variance", "count"};
    }

    protected boolean supportsRowId() 
    {   
        // Goes with the statement's getRowIdColumnName, which returns "rowid".
        return true;
    }


}
