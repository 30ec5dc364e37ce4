package macromedia.jdbc.informix;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLICursorRequest;
import macromedia.jdbc.informix.sqli.InformixSQLIExecuteRequest;
import macromedia.jdbc.informix.sqli.InformixSQLIProcedureRequest;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;

/**
 * Informix statement: picks a cursor, procedure or execute request from the SQL type and keeps it
 * until the next prepare, execute or close.
 */
public class InformixImplStatement extends BaseImplStatement{


	// *********************************************************************
	// CONSTANTS.

	// class footprint
	private static String footprint = "$Revision:   3.4.1.0  $";

	// *********************************************************************
	// INSTANCE MEMBERS

	// Instance variables and methods for the Implementation class.

	// Statement id; -1 until one is set.
	private int stmtId = -1;

	// SIMBA Statement type of this statement
	private int stmtType = 0;		

	private boolean isPrepared = false;				// Is the statement prepared or not
	
	private String preparedSql = "";			
	private String nativeSql = "";

	private int resultType = 0;						// Next result type
	private int numRows = 0;

	// Number of dynamic parameters in the prepared statement.
	private int numInputs = 0;
	
	InformixImplConnection implConnection = null;
	InformixSQLICommunication comm = null;

	// Cursor, procedure or execute request of the current statement.
	InformixSQLIRequest request = null;

	boolean isCursor;								// Is result a row count or cursor
    
    private int resultSetType;
    private int resultSetConcurrency;
	
	// *********************************************************************
	// MAIN METHODS

	InformixImplStatement(
		InformixImplConnection implConnection, 
		InformixSQLICommunication comm,
        int resultSetType, 
        int resultSetConcurrency)
	{
		this.implConnection = implConnection;
		this.comm = comm;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        
	}

	public void prepare() throws SQLException
	{
		
		// Set before the SQL check, so execute takes the prepared path even when the SQL is
		// unchanged.
		isPrepared = true;		

		 this.nativeSql = sql.getFormatted();
		
		// If the formatted sql string has not changed
		// from the previously prepared sql string, 
		// then return silently
		if (this.nativeSql.equals(preparedSql))
			return;
			
		if (request != null)
		{
			// The old request is closed once the SQL has changed.
			request.closeStatement();
			request = null;
		}

		// The sql string has now changed.  Prepare
		// for the new sql string by determining how 
		// many dynamic parameters it contains
		// and saving off the preparedSql string
		this.numInputs = sql.getParameterCount();
		this.preparedSql = this.nativeSql;

		// result types: 3 = row count, 2 = result set, 1 = no more results
		resultType = 3;		
		isCursor = false;							// Row count is the 1st result set	
		
		// statement types: 1 = select, 3 = stored procedure
		if (this.sql.getType() == 1)
		{
			request = new InformixSQLICursorRequest(this.comm, this, this.preparedSql, this.resultSetType, this.resultSetConcurrency);
			((InformixSQLICursorRequest)request).setInputParameterCount(this.numInputs);
			request.setFetchSize(fetchSize);
			((InformixSQLICursorRequest)request).prepare();
			
			resultType = 2;
			isCursor = true;
		}
		else if (this.sql.getType() == 3)
		{			
			request = new InformixSQLIProcedureRequest(this.comm, this, this.preparedSql, this.resultSetType, this.resultSetConcurrency);
			((InformixSQLIProcedureRequest)request).setInputParameterCount(this.numInputs);
			request.setFetchSize(fetchSize);
			((InformixSQLIProcedureRequest)request).prepare();		
			
			// Called SP returns rows
			if (request.getNumberOfColumns() > 0)  
			{
				resultType = 2;
				isCursor = true;
			}
		}
		else
		{
			request = new InformixSQLIExecuteRequest(this.comm, this, this.preparedSql);
			((InformixSQLIExecuteRequest)request).setInputParameterCount(this.numInputs);
			request.setFetchSize(fetchSize);
			((InformixSQLIExecuteRequest)request).prepare();
		}

	}

	public void execute() throws SQLException
	{				
		InformixImplConnection implConn = this.implConnection;	
		
		if (isPrepared)
		{			
			// Only the first parameter set is sent; the parameters are typed against the server
			// version number.
			if (numInputs > 0)
			{
				// Get the user provided parameters and create InformixParameter 
				// objects for them to pass to the request (PreparedStatement)
				InformixParameter params[] = InformixParameter.prepareParamData(
					(BaseParameters)parameterSets.elementAt(0), 
					request.columns,
					this.stmtType, 
					this.comm.getImplConnection().versionNumber,
					this.comm.exceptions,
					this.comm.warnings);

				// Pass the user provided parameters to the request for processing
				request.setInputParameters(params);
			}
			
			// Reset for each execution, since getNextResultType leaves it at 1.
			resultType = 3;
			
			if (this.sql.getType() == 1)
			{
				((InformixSQLICursorRequest)request).openPreparedCursor();
				resultType = 2;
				isCursor = true;
			}
			else if (this.sql.getType() == 3)
			{
				request.executePrepared();
				
                        // Called SP returns a result set
				if (request.getNumberOfColumns() > 0) 
				{
					resultType = 2;
					isCursor = true;
				}				
			}
			else
			{
				request.executePrepared();
			}
		
		}
		else // Not Prepared
		{
			// Close and discard any past results.			
			if (request != null) 
			{
				request.closeStatement();
				request = null;
			}

			// There is optional SQL pre-processing we can do here to meet the 
			// needs of various front-end applications.
			nativeSql = processSQL();
			
			resultType = 3;		
			isCursor = false;

			if (this.sql.getType() == 1)
			{
				request = new InformixSQLICursorRequest(this.comm, this, this.nativeSql, this.resultSetType, this.resultSetConcurrency);
				request.setFetchSize(fetchSize);
				((InformixSQLICursorRequest)request).openCursor();
				
				resultType = 2;
				isCursor = true;
			}
			else if (this.sql.getType() == 3)
			{	
				// ExecuteImmediate does not support stored procedures.
				request = new InformixSQLICursorRequest(this.comm, this, this.nativeSql, this.resultSetType, this.resultSetConcurrency);
				request.setFetchSize(fetchSize);
				request.prepare();	
							
				// InformixSQLIRequest sets the result type for class InformixSQLICursorRequest                                                          
				// and more importantly, it also sets the columns.		

				if (request.getNumberOfColumns() > 0) // Called SP returns rows
				{
						// Note that openCursor() should come after the prepare()
						// because openCursor() will look at the results variable
						// in InformixSQLIRequest to see if the curDesc is set
						// or not.  Stored procedures are only sent to the server
						// if there are result sets
					
					resultType = 2;
					isCursor = true;					
					
					((InformixSQLICursorRequest)request).openCursor();
				}
				else
					request.executePrepared();		
			}
			else
			{
				request = new InformixSQLIExecuteRequest(this.comm, this, this.nativeSql);
				request.setFetchSize(fetchSize);
				request.execute();
			}
		}

	}

	//********************************************************************* 
	
	private String processSQL() throws SQLException
	{
		return sql.getFormatted();
	}
	

	//********************************************************************* 

	/**
	* Describe direct or implicit result set.
	* Else there is no result set, other than the rows affected.
	*/
	public BaseColumns describeColumns(BaseColumns columns) throws SQLException
	{
    
        if (databaseMetaDataResultSet != 0) 
        {
            return columns;
        }

		// Types 6, 33 and 4 are the ones whose columns describe parameters, so they report no
		// result columns.
		if (stmtType == 6 ||
			stmtType == 33 ||
            stmtType == 4)
		    return null;	

		if (request == null)
			return null;
		else
			return request.columns;
		
	}

	/**
	* Describe parameters.
	*/
	public void describeParameters(BaseParameters parameters) throws SQLException
	{
		// Parameters are only described for statement types 6, 33 and 4.
		if (!(stmtType == 6 ||
			stmtType == 33 ||
            stmtType == 4))
			return;

		// For these statement types request.columns holds parameter descriptions; a null request
		// here throws.
		BaseColumns columns = request.columns;
		BaseColumn column;

		int colCount = columns.count(0);

		for (int i = 1; i <= colCount; i++) 
		{
			column = columns.get(i);

			BaseParameterInfo parameterInfo = new BaseParameterInfo();
	    
			parameterInfo.setType(column.type); 
			parameterInfo.signed = column.isSigned; 
			parameterInfo.nullable = column.isNullable;
			parameterInfo.precision = column.precision;
			parameterInfo.scale = column.scale;
			parameterInfo.nativeTypeName = column.typeName;
	
			// All parameters are treated as input parameters.
			parameterInfo.mode = 1;

			// Columns are numbered from 1 and parameter slots from 0.
			parameters.setParameterInfo(i-1, parameterInfo);
		}
	}

	
	public BaseImplResultSet getNextResultSet() throws SQLException
	{
        return new InformixImplResultSet(this.request, this.resultSetType, this.resultSetConcurrency);
	}

	/**
	* Return the next available result type.
	*/
	public int getNextResultType() throws SQLException
	{
		// A result type is handed out only once; the next call returns 1, no more results.
		int nextResultType = this.resultType;	// row count or result set
		this.resultType = 1;	// No more results
		return nextResultType;
	}

	/**
	* Return the next available update count.
	* This includes rowcount result types.
	*/
    
	public int getNextRowsAffectedCount() throws SQLException
	{
        // Statement type 2 reports no row count.
        if (request == null || this.stmtType == 2)
            return -1;
		
		return request.getRowsAffected();
	}

	public void close() throws SQLException
	{
		if (request != null) // There is a request (non-default InformixSQLIRequest) 
			request.closeStatement();
	
		// Clearing this makes the next prepare rebuild the request even for the same SQL.
		preparedSql = "";
	}

//************************************************************************************************************
	public String getRowIdColumnName() {
		return "rowid";
	}
//************************************************************************************************************
//
	public boolean supportsDefaultKeyword() {
		return false;
	}
	private boolean isAutoCommit() {
		return implConnection.isAutoCommit;
	}
//************************************************************************************************************
	private boolean isQuery() { return sql.getType() == 1; }
	
	
	public int getStatementId() {
	    return stmtId;
	}
	public void setStatementId(int stmtId) {
	    this.stmtId = stmtId;
	}
	
	public int getStatementType() {
	    return stmtType;
	}
	public void setStatementType(int stmtType) {
	    this.stmtType = stmtType;
	}
	public void setSQL(BaseSQL sql) {
			super.setSQL(sql);
			// New SQL needs a fresh prepare before execute can take the prepared path.
			isPrepared = false;
	}
	 
}
