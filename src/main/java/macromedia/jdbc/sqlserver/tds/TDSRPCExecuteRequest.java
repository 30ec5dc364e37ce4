package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;

/**
 * TDSRPCExecuteRequest handles calls to execute a statement whose handle
 * already exists.  It takes care of submitting the type of RPC which appropriate
 * for the server and for the type of SQL statement being executed (inline versus
 * catalog RPCs).
 */
public class TDSRPCExecuteRequest extends TDSRPCRequest {

    private static String footprint = "$Revision:   3.2.1.0  $";
    
    public TDSRPCExecuteRequest(TDSConnection conn, 
			UtilByteOrderedDataReader reader,
			UtilByteOrderedDataWriter writer,
			boolean unicodeSupported)
    {
		super(conn, reader, writer, unicodeSupported);
    }

	/**
	 * Pass the SQL statement as the first parameter of the sp_executesql RPC,
	 * followed by the user parameters, if any.
	 */
	protected void submitUnpreparedExecute(BaseWarnings warnings) throws SQLException {
    	resultType = 0;

		// Set up the statement parameter.
		reset("sp_executesql", 0, 0);
		stmtParam.initializeInternalParam((byte) 99, true, false, sql.length(), sql.length(), 0, sql);
		addParameter(stmtParam);
		// Only the element at index 0 is sent. With no user parameters the RPC carries the
		// statement alone.
		if (userParameters.size() != 0)
			addParameter((TDSRPCParameter)userParameters.elementAt(0));
		
		submitRequestInternal(true);
	}

    protected void submitPrepExec(BaseWarnings warnings) throws SQLException {
	// Version 1 takes two round trips, sp_prepare and then sp_execute. Any other version prepares
	// and executes in one sp_prepexec.
	if (conn.getTDSVersion() == 1)
	    submitSS7PrepExec(warnings);
	else
	    submitSS2000PrepExec(warnings);
    }

    private void submitSS7PrepExec(BaseWarnings warnings) throws SQLException {
	reset("sp_prepare", 1, 0);

	addCommonPrepareParameters();

	// The handle is declared as output here. Both replies must be consumed before submitExecute
	// reuses the same parameter object and the connection.
	submitRequestInternal(false);
	
	// Process the reply to the sp_prepare by discarding it.
	processReply(warnings);

	// Process the remaining reply.
	processReply(warnings);
	
	// Now that the statement is prepared, we call sp_execute to actually
	// execute the statement.
	submitExecute(warnings);
    }
        
    private void submitSS2000PrepExec(BaseWarnings warnings) throws SQLException {
	reset("sp_prepexec", 0, 0);

	addCommonPrepareParameters();

    	resultType = 0;

	submitRequestInternal(true);
    }
	
	/**
	 * Execute the prepared statement by sending sp_execute with the prepare
	 * handle as its one parameter.
	 */
	protected void submitExecute(BaseWarnings warnings) throws SQLException {
    	resultType = 0;
		
		// Set up the prepare handle as the one parameter.
		reset("sp_execute", 0, 0);

		// addCommonPrepareParameters left this object output-only. These flags turn it into a
		// 4-byte input before it is resent.
		prepareHandleParam.isOutput = false;
		prepareHandleParam.isInput = true;
		prepareHandleParam.actualLength = 4;
		addParameter(prepareHandleParam);

		submitRequestInternal(true);
	}
		
    /**
     * Simply transmit an sp_unprepare and the proper handle for the statement.
     */ 
    public void unprepare(BaseWarnings warnings) throws SQLException 
    {
		// Without a handle nothing is sent. Clearing value afterwards makes a second call do
		// nothing.
		if (prepareHandleParam.value != null) {
			reset("sp_unprepare", 1, 0);

			prepareHandleParam.isInput = true;
			prepareHandleParam.isOutput = false;
			prepareHandleParam.actualLength = 4;
			
			// Add the handle (always the first parameter) to the request
			addParameter(prepareHandleParam);

			submitRequestInternal(false);
			
			//Process the result of the sp_unprepare - discard it.
			processReply(warnings);
		
			//Clear the prepare handle because it is now canceled.
			prepareHandleParam.value = null;
		}		
    }

	/**
	 * Knit together the parameters to an sp_prepare or sp_prepexec so it can be
	 * sent in: the handle, the parameter definitions and the statement.
	 */
	private void addCommonPrepareParameters() 
		throws SQLException
	{			
		// Set up the handle as the first parameter.
		prepareHandleParam.initializeInternalParam(
			(byte) 38, false, true, 4, 0, 0, null);
		// The order is positional: handle, then definitions, then statement.
		addParameter(prepareHandleParam);
		
		// Parameter definition string.
		if (userParameters.size() == 0) {
			// With no user parameters, an empty definitions parameter still fills the second
			// position, so the statement stays third.
			userParamDefinitionsParam.initializeInternalParam( 
				(byte) 99, true, false, 0, -1, 0, null);
			addParameter(userParamDefinitionsParam);
		} else {
			addParameter((TDSRPCParameter)userParameters.elementAt(0));
		}
		
		// The actual statement
		stmtParam.initializeInternalParam((byte) 99, true, false, sql.length(), sql.length(), 0, sql);			
		addParameter(stmtParam);
	}
}
