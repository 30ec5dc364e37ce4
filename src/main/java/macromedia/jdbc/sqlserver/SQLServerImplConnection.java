package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSExecuteRequest;
import macromedia.jdbc.sqlserver.tds.TDSLoginRequest;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;

/**
 * TDS base class for implementing JDBC specification for direct
 * communication with a database.
 */
public class SQLServerImplConnection extends BaseImplConnection
{
	private static String footprint="$Revision:   3.13.1.1  $";

	/**
	 * SQL Server JDBC connection proxy using the current instance.
	 */
	SQLServerConnection connection;

	/**
	 * Connection to the database that handles TDS protocol.
	 */
	TDSConnection conn;

	/**
	 * Whether rows are retrieved with a server side cursor
	 * (selectMethod=cursor) instead of directly.
	 */
	boolean useServerSideCursor;
	
	int maxFieldSize;
	
	/**
	 * Changing this static affects only connections that are built afterwards.
	 */
	public static int defaultMaxFieldSize = Integer.MAX_VALUE;
	
	/**
	 * Holds the result of select @@max_precision.
	 * The default maximum is 28.
	 */
	int maxPrecision = -1;
 
	public UtilByteOrderedDataWriter writer;

	/**
	 * The reader method stream read data.
	 */
	public UtilByteOrderedDataReader reader;

	/**
	 * Constructor.
	 *
	 * @param   connection  Instance of JDBC connection using connections
     *                      proxied by the current instance.
	 */
	public SQLServerImplConnection(SQLServerConnection connection)
	{
		this.connection = connection;
		// String literals are quoted with a single quote.
		quotingChar = '\'';
		maxFieldSize = defaultMaxFieldSize;
	}

	/**
	* Actually open a physical connection to the database (using a widely
	* available database type).
	*
	* @exception SQLException  Thrown if no new connections can be created or
    *                          the caller is not authenticated to connect to
    *                          the database.
	*/
	public void open() throws SQLException {
		int replyBufferSize = 0;
		String tempString = connectProps.get("replyBufferSize");
		try
		{
			// A missing or non-numeric replyBufferSize quietly falls back to 0.
			if (tempString != null)
				replyBufferSize = Integer.parseInt(tempString);
		}
		catch (Exception exception)
		{
			// Ignored -- default zero size will be used.
		}
        
		String serverName = connectProps.get("serverName");
		String portNumber = connectProps.get("portNumber");
		// This throws a NullPointerException if selectMethod is missing; the advertised default is
		// "direct".
		useServerSideCursor = connectProps.get("selectMethod").equalsIgnoreCase("cursor");

		// Create a new connection to the database.

		conn = new TDSConnection(serverName, portNumber, replyBufferSize, exceptions);
        // The writer, reader, login and max-precision query all depend on the connection; the
        // login must come before any other request.
        writer = conn.getWriter();

		// Create a reader for this connection.
		reader = conn.createReader();

		// Get a login request working on the current
		// connection that will then login.
		TDSLoginRequest request = new TDSLoginRequest(conn,
            reader,
            writer,
            connectProps.get("user"),
            connectProps.get("password"),
            connectProps.get("databaseName"),
            connectProps.get("programName"),
            connectProps.get("hostProcess"),
            connectProps.get("netAddress"),
            connectProps.get("WSID"));
		request.submitRequest();

		// Process the reply from the server.
		request.processReply(warnings);
        
        // Cache @@MAX_PRECISION.
		cacheMaxPrecision();
	}

	/**
	 * Closes the given physical connection to the database (and thus frees
     * database connections).
	 *
	 * @exception SQLException  Thrown if connection cannot be closed properly.
	 */
	public void close() throws SQLException
	{
		try
		{
			conn.close();
		}
		catch (Exception exception)
		{
			// The original cause is dropped, and every close failure is reported as error 7001.
			throw exceptions.getException(7001);
		}
	}
    
	/**
	 * Factory method for creating the actual implementation
	 * of a statement used by the current connection.
     *
	 * @param   resultSetType         The result set type created by the statement
     *                                (differentiates between forward and scroll)
	 * @param   resultSetConcurrency  The result set concurrency created by the statement
     *                                (differentiates between read-only and updateable)
	 * @return  Instance of the actual implementation statement.
	 */
	protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency)
				throws SQLException
	{
		return new SQLServerImplStatement(conn,
                                          resultSetType,
                                          resultSetConcurrency,
                                          exceptions);
	}

	/**
	 * Returns the method that the database implementation uses to perform
     * inserts of empty rows into scroll result sets.
	 */
	public int getEmptyRowInsertSyntax()
	{
		return 1;
	}
	
	/******************* Transaction Control Code *************************/

	/**
	 * Starts manual transaction mode by turning on implicit transactions.
     */
	protected void startManualTransactionMode() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
        request.setSQL("SET IMPLICIT_TRANSACTIONS ON");
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
    }

	/**
	 * Commits the current transaction.
	 */
	protected void commitTransaction() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
        // The IF @@TRANCOUNT guard turns commit into a no-op when no transaction is open; rollback
        // and savepoint use the same guard.
        request.setSQL("IF @@TRANCOUNT > 0 COMMIT TRAN");
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
    }
    
	/**
	 * Rolls back the current transaction.
	 */
	protected void rollbackTransaction() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
        request.setSQL("IF @@TRANCOUNT > 0 ROLLBACK TRAN");
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
    }

	/**
	 * Rolls back the current transaction to the given savepoint.
	 *
	 * @param  savepointName  Name of the savepoint to roll back to
	 */
	protected void rollbackTransaction(String savepointName) throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
        // The savepoint name is concatenated into the SQL as is, with no quoting.
        request.setSQL("IF @@TRANCOUNT > 0 ROLLBACK TRAN " + savepointName);
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
    }

	/**
	 * Sets a new savepoint with the given name.
	 *
	 * @param  savepointName  Name of the savepoint to create
	 */
	protected void setSavepoint(String savepointName) throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
		request.setSQL("IF @@TRANCOUNT > 0 SAVE TRAN " + savepointName);
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
	}
 
	/**
	 * Disables manual transaction transaction mode.
	 * This causes the database to automatically do a commit after
     * each execution.
	 */
	protected void stopManualTransactionMode() throws SQLException {
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
        request.setSQL("SET IMPLICIT_TRANSACTIONS OFF");
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
    }
    
	/**
     * Returns the Connection transaction isolation level.
     * This implementation always reports TRANSACTION_READ_COMMITTED.
	 *
	 *  @return  A constant indicating the Connection transaction
     *           isolation level
     *
	 *  @exception SQLException  Thrown by derived class if
     *                           the database does not support
     *                           this method or a database access error occurs.
	 */
	protected int getTransactionIsolation() throws SQLException {
		// This always returns READ_COMMITTED, whatever setTransactionIsolation last sent.
		return java.sql.Connection.TRANSACTION_READ_COMMITTED;
	}

	/**
     * Changes the transaction isolation level of this connection.
     * When you call this method a SET TRANSACTION ISOLATION LEVEL
     * statement is sent to the server.
	 *
	 *  @param   level  Desired isolation level of transactional operations.
     *
	 *  @exception  SQLException  Thrown if an unsupported transaction 
     *                            isolation is specified or a database
     *                            error occurs.
	 */
	protected void setTransactionIsolation(int level) throws SQLException {

		// Buffer up the command that will change the current isolation level.
        String commandToExecute = new String("SET TRANSACTION ISOLATION LEVEL ");
        
        // Append the currently requested level to the command statement.
		switch (level) {
		case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
			commandToExecute += "READ UNCOMMITTED";
			break;

		case java.sql.Connection.TRANSACTION_READ_COMMITTED:
			commandToExecute += "READ COMMITTED";
			break;

		case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
			commandToExecute += "REPEATABLE READ";
			break;

		case java.sql.Connection.TRANSACTION_SERIALIZABLE:
			commandToExecute += "SERIALIZABLE";
			break;

		// An unknown level leaves the command without a level and still sends it.
		default:
			// An invalid isolation value was requested on setTransactionIsolation().
			break;
		}

		TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
		request.setSQL(commandToExecute);

        // executeDirect the query.
		request.submitRequest();

		// Process the result from the server.
		request.processReply(warnings);
		// Any rows left over are discarded so the shared reader is in place for the next request.
		request.discardReplyBytes();
	}

	/**
     * Gets current catalog.
	 *
	 *  @return  Name of the current database catalog.
     *
	 *  @exception  SQLException  Thrown if an error occurs retrieving the
     *                            current catalog from the database.
	 */
	protected String getCatalog() throws SQLException {

        // Since we're already connected to the database, return the name
        // of the connected database.
        
		return conn.getCatalog();
	}

	/**
     * Sets current catalog.
	 *
	 *  @param   catalogName  Name of the database catalog to switch to.
     *
	 *  @exception  SQLException  Thrown if an error occurs switching to the
     *                            requested catalog.
	 */
	protected void setCatalog(String catalogName)
    throws SQLException {
        
        TDSExecuteRequest request = new TDSExecuteRequest(conn, reader, writer, false);
        // The catalog name is concatenated into the SQL as is.
        request.setSQL("USE " + catalogName);
        
        // executeDirect a simple query and process the reply from the server.
        request.submitRequest();
        request.processReply(warnings);
        request.discardReplyBytes();
    }
    
    /******************* End of Transaction Control Code *************************/

    /**
     * Caches the result of @@MAX_PRECISION for later comparison.
     */
    private void cacheMaxPrecision()
    {       
        // The query is skipped once maxPrecision holds a value of 0 or more; -1 means it has not
        // been loaded yet.
        if (maxPrecision < 0)
        {
            // Catch the exception and fall back to a default value of 28.
            try
            {
                TDSExecuteRequest selectRequest = new TDSExecuteRequest(conn, reader, writer, true);
                selectRequest.setSQL("select @@MAX_PRECISION");
                
                selectRequest.submitRequest();
                // A null warnings list is passed here, so warnings from this query are not kept.
                selectRequest.processReply(null);
                
                // Advance to the single row we should get back.
                selectRequest.getRow(null);
                
                // Advance to the single column.
                selectRequest.getColumnDataForRow(1);
                // Column 1 is expected to come back as an Integer; any other type throws
                // ClassCastException, which the catch does not handle.
                maxPrecision = 
                    ((Integer)selectRequest.getColumn(1).getData()).intValue();
                selectRequest.discardReplyBytes();
            }
            catch (SQLException exception)
            {
                // Only an SQLException falls back to 28.
                maxPrecision = 28;
            }
        }
    }

	/**
	 * Maps native SQL Server error numbers to SQL states.
	 * Unknown error numbers map to HY000.
	 */
	public static String mapNativeErrorToSQLState(int errorNumber) {
		String sqlState;
		
		switch(errorNumber) {
			// Insert value list does not match column list.
			case 109:
			case 110:
			case 213:
				sqlState = "21S01";
				break;
			// Invalid descriptor count.
			case 120: 
			case 121:
				sqlState = "07008";
				break;
			// Numeric value out of range.
			case 168:
			case 220:
			case 232:
			case 236:
			case 237:
			case 238:
			case 240:
			case 244:
			case 246:
			case 248:
			case 535:
			case 1007:
				sqlState = "22003";
				break;
			// Invalid character value for cast.
			case 206:
			case 235: 
			case 245: 
			case 247: 
			case 249: 
			case 256:
			case 305:
			case 409:
			case 518:
			case 529:
				sqlState = "22018";
				break;
			// Column not found.
			case 207:
				sqlState = "42S22";
				break;
			// Table or view not found.
			case 208:
			case 239:
			case 267:
			case 1906:
			case 2501: 
			case 2706:
			case 3701:
			case 4401:
			case 4701:
			case 4902:
			case 4924:
				sqlState = "42S02";
				break;
			// Invalid datetime format.
			case 210:
			case 211:
			case 241:
			case 242:
			case 295:
			case 296:
			case 517:
				sqlState = "22007";
				break;
			// Integrity constraint violation.
			case 221:
			case 233:
			case 234:
			case 272:
			case 273:
			case 544:
			case 547:
			case 1505:
			case 1508:
			case 2601:
			case 2615:
			case 2627:
			case 3604:
			case 3605:
			case 8101:
				sqlState = "23000";
				break;
			// Syntax error or access violation.
			case 229:
			case 230:
				sqlState = "42000";
				break;
			// Invalid transaction state.
			case 266:
			case 628:
			case 3902:
			case 3903:
			case 3906:
			case 3908:
			case 6401:
				sqlState = "25000";
				break;
			// Invalid escape sequence.
			case 310:
				sqlState = "22025";
				break;
			// Cardinality violation.
			case 512:
				sqlState = "21000";
				break;
			// WITH CHECK OPTION violation.
			case 550:
				sqlState = "44000";
				break;
			// Server rejected the connection.
			case 911:
			case 916:
			case 2740:
			case 4017:
			case 4019:
			case 17809:
			case 18450:
			case 18458:
				sqlState = "08004";
				break;
			// General warning.
			case 919:
			case 926:
			case 3606:
			case 3607:
			case 3622:
			case 5701:
			case 5703:
				sqlState = "01000";
				break;
			// Invalid escape character.
            case 1010:
				sqlState = "22019";
				break;
			// Serialization failure.
			case 1205:
			case 1211:
			case 7112:
				sqlState = "40001";
				break;
			// Index already exists.
			case 1913:
				sqlState = "42S11";
				break;
			// Column already exists.
			case 2705:
			case 2727:
			case 4506:
				sqlState = "42S21";
				break;
			// Table or view already exists.
			case 2714:
				sqlState = "42S01";
				break;
			// Index not found.
			case 3718:
				sqlState = "42S12";
				break;
			// Invalid authorization specification.
			case 4002:
			case 18456:
			case 18459:
				sqlState = "28000";
				break;
			// Degree of derived table does not match column list.
			case 4409:
			case 4501:
			case 4502:
				sqlState = "21S02";
				break;
			// String data, right truncated.
			case 8115:
			case 8152:
				sqlState = "22001";
				break;
			// Division by zero.
			case 8134:
				sqlState = "22012";
				break;
			// Null value eliminated in set function.
			case 8153:
				sqlState = "01003";
				break;
			// Invalid cursor position.
			case 16902:
				sqlState = "HY109";
				break;
			// Invalid cursor name.
			case 16916:
				sqlState = "34000";
				break;
			// Invalid cursor state.
			case 16930:
			case 16931:
				sqlState = "24000";
				break;
			// Cursor operation conflict.
			case 16934:
			case 16947:
				sqlState = "01001";
				break;
			default: 
				// Any number not listed maps to the general error HY000.
				sqlState = "HY000";
		}
		return sqlState;
	}
	
	/**
	 * Returns whether this implementation supports sending cancel messages to
	 * the database.
	 */
	public boolean supportsCancel() {
	    return true;
	}
	
	/**
	 * Returns whether query timeout is currently supported.
	 */
	public boolean supportsQueryTimeout() {
	    // Cancel is supported but query timeout is not, so the two must not be treated as one.
	    return false;
	}
}
