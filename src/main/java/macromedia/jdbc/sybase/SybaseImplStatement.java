package macromedia.jdbc.sybase;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.base.BaseSQLScanner;
import macromedia.jdbc.base.BaseSQLScanner_Full;
import macromedia.jdbc.base.BaseSQLToken;
import macromedia.jdbc.sybase.tds.SybaseTDSCancelRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSCommunication;
import macromedia.jdbc.sybase.tds.SybaseTDSCursorRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSExecuteRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSParameter;
import macromedia.jdbc.sybase.tds.SybaseTDSPreparedRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSRPCRequest;
import macromedia.jdbc.sybase.tds.SybaseTDSRequest;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilStringFunctions;

/**
 * The Implementation level of Statement with Sybase specifics
 *
 */
public class SybaseImplStatement extends BaseImplStatement
{
	private static String footprint = "$Revision:   3.15.1.0  $";

	public SybaseTDSCommunication comm;

	//
	// Note, we need to close this if appropriate for member functions:
	// execute(), getNextResultSet(), and getNextResultType()
	//
	SybaseTDSRequest request;

	SybaseImplResultSet resultSet;

	int resultType;	// 0 = update count, 1 = end of results, 2 = result set

	//
	// The following variable is used to cache internal parameter info.
	// For Sybase the overhead of declaring and setting params everytime
	// is large, so we precreate a "pool" of parameters to use in
	// Prepare/ Execute. This variable is used as working persistant
	// variables to lessen processing during executions of Prepare/Execute
	//
	// NOTE that this may be larger than is needed, see numParamsToServer
	//
	SybaseTDSParameter paramPool[];

	//
	// The following variable is set in the processParameters call
	// when a call is created or executed. It relates to
	// the number of parameters pushed across the wire to the server. It is
	// a subset of paramPool.
	//
	private int numParamsToServer;

	//
	// Use cursors or not
	//
	boolean isCursorSelect;

	// Procedure body contains a return parameter
	boolean procedureHasReturnParam;

	String procedureName;

	// Column defs of a create table statement that lack a null / not null
	// specification are rewritten. These variables keep state for the
	// incremental parsing of the column def.
	private Vector columnSpecification;
    private int columnTokenPosition;

	// Result Set Scroll Type / Concurrency (from Statement)
	int resultSetScrollType;
	int resultSetConcurrency;

    public BaseExceptions exceptions;

    // For reading/writing data
	public UtilByteOrderedDataWriter writer;

	public UtilByteOrderedDataReader reader;

	// False once the statement has been prepared
	private boolean isNormalStatement;

	// Is this prepared statement being executed for the first time?
	private boolean isFirstExecuteOfPreparedStatement;

	private boolean executeAsRPC;

	/**
	 * Takes the writer from the connection and creates its own reader; cancel() uses these same
	 * streams for its cancel request.
	 */
	public SybaseImplStatement(
        SybaseTDSCommunication comm,
        int resultSetScrollType,
        int resultSetConcurrency,
        BaseExceptions exceptions)
	{
		this.comm = comm;
		this.resultSetScrollType = resultSetScrollType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.exceptions = exceptions;
		this.writer = comm.getWriter();
		this.reader = comm.createReader();

		initFields();
	}

	/**
	 * Puts back the per-SQL defaults; setSQL calls it again so nothing from the last statement
	 * survives. It does not clear executeAsRPC, which checkForProcedureParameters sets again for
	 * each run.
	 */
	private void initFields()
	{
		request = null;
		resultSet = null;
		resultType = 0;
		isCursorSelect = false;
		this.procedureHasReturnParam = false;
		this.procedureName = null;
		isNormalStatement = true;
		isFirstExecuteOfPreparedStatement = false;

		paramPool = null;
	}

	public void close() throws SQLException
	{
		reset();
	}

	/**
	 * <p>Clean up the outstanding request after closing or re-use.
	 */
	public void cleanupRequest() throws SQLException
	{
		// Nothing is outstanding if no request was ever made, so this does nothing before the
		// first execute.
		if (request != null)
		{
			//
			// Dump the entire result if it's still open.
			// For cursors, close the cursor.
			//
			request.discardReplyBytes();
			if (isCursorSelect == true)
				((SybaseTDSCursorRequest)request).closeCursor(warnings);
		}
	}

	public void reset() throws SQLException
	{
		cleanupRequest();

		// PreparedStatements are reset w/ values kept.
		if (request != null &&
			!(request instanceof SybaseTDSPreparedRequest))
		{
			request = null;
		}
		super.reset();
	}

	//<method id="setSQL"/>
	/**
	 * Clean up any outstanding result sets before allowing the re-use of this Statement.
	 * @param sql sql statement
	 */
	protected void setSQL(BaseSQL sql)
	{
		try
		{
			cleanupRequest();
		} catch (Exception e)
		{
			// nothing we can do about it.
		}

		// Initialize our members.
		initFields();

		// Go up the chain for the rest.
		super.setSQL(sql);
	}

	/**
	 * prepare SQL statement, send over to the server
	 */
	public void prepare(BaseParameters parameters) throws SQLException
	{
		// This runs before the early returns, so even a statement that is never prepared on the
		// server counts as prepared, and its first execute still checks for procedure syntax.
		isNormalStatement = false;
		isFirstExecuteOfPreparedStatement = true;

		String verb = sql.getVerb();
		// Statements without parameters and procedure calls are never prepared on the server;
		// execute() then goes the normal way because request stays null.
		if (sql.getParameterCount() == 0 ||
			verb.equalsIgnoreCase("execute") ||
			verb.equalsIgnoreCase("exec"))
			return;

		//
		// A select is only prepared on the server when the
		// prepare-and-execute mode asks for it.
		//
		if (verb.equalsIgnoreCase("select") &&
			(prepareExecuteMode != 2))
			return;

		SybaseTDSPreparedRequest myRequest = new SybaseTDSPreparedRequest(
			comm, reader, writer, sql.getFormatted());

		try
		{
			myRequest.prepare(warnings);

			// Set only once the prepare succeeded, so a failed prepare leaves request null and
			// execute() takes the normal path.
			request = myRequest;

			//
			// Create parameter descriptions if the program expects them
			//
			if (parameters == null)
				return;

			for (int i = 0; i < myRequest.paramDescriptions.size(); ++i)
			{
				BaseParameterInfo paramInfo = new BaseParameterInfo();
				SybaseMetaData md = (SybaseMetaData)myRequest.paramDescriptions.get(i);
				paramInfo.nativeTypeName = md.typeName;
				paramInfo.signed = md.isSigned;
				paramInfo.mode = DatabaseMetaData.procedureColumnIn;
				paramInfo.nullable = DatabaseMetaData.typeNullableUnknown;

				paramInfo.setType(md.sqlType);
				// Precision and scale are copied only for variable-length and timestamp types;
				// other types keep what setType gives them.
				if (BaseData.isVariableLengthType(md.sqlType) ||
					md.sqlType == Types.TIMESTAMP)
				{
					paramInfo.precision = md.precision;
					paramInfo.scale = md.scale;
				}

				// Call through to our superclass.
				parameters.setParameterInfo(i, paramInfo);
			}
		}
		catch (SQLException e)
		{
			// Treat these errors as non-fatal.
			if (e.getErrorCode() == 2782 ||
				e.getErrorCode() == 192 ||
				e.getErrorCode() == 111 ||
				e.getErrorCode() == 12828 ||
				e.getErrorCode() == 7332)
				return;

			throw e;
		}
	}

	public void execute() throws SQLException
	{
		if (request != null &&
			(request instanceof SybaseTDSPreparedRequest))
		{
			// The prepared path goes through processParameters(true), which types each parameter
			// from the server's description instead of rewriting the SQL.
			processParameters(true);

			// set the Parameters on the Prepared Request.
			request.setParams(paramPool, numParamsToServer);

			((SybaseTDSPreparedRequest)request).execute(warnings);
			resultType = 0;
			return;
		}

		SybaseImplConnection implCon = ((SybaseImplConnection)this.implConnection);

		//
		// Make sure all parameters are bound to values
		//
		String effectiveSQL = processSQL();

		// Prepare-execute mode 1 turns off server cursors even for simple selects.
		if (isSimpleSelect() == true &&
			((SybaseImplConnection)implConnection).useServerSideCursor == true &&
			prepareExecuteMode != 1)
			isCursorSelect = true;
		else
			isCursorSelect = false;

		//
		// Check for textsize change
		//
		if (maxFieldSize == 0)
			maxFieldSize = Integer.MAX_VALUE;

		// The connection remembers the last textsize it set, so "set textsize" is sent only when
		// this statement needs a different value.
		if (maxFieldSize != implCon.maxFieldSize)
		{
			executeSQL("set textsize " + maxFieldSize);
			implCon.maxFieldSize = maxFieldSize;
		}

		if (isCursorSelect == true)
		{
			request = new SybaseTDSCursorRequest(
				comm, reader, writer, effectiveSQL);
			((SybaseTDSCursorRequest)request).setFetchSize(maxRows, fetchSize);
		}
		else if (executeAsRPC)
		{
			request = new SybaseTDSRPCRequest(comm, reader, writer, procedureName);
		}
		else
		{
			request = new SybaseTDSExecuteRequest(
				comm, reader, writer, effectiveSQL);
		}

		// Bind the parameters to the request
		request.setParams(paramPool, numParamsToServer);

		if (isCursorSelect == true)
		{
			try
			{
				((SybaseTDSCursorRequest)request).openCursor(warnings);
			}
			catch (SQLException e)
			{
				//
				// If this is the message telling us the query
				// isn't supported through a cursor,
				// re-create the request and don't use a cursor.
				//
				if (e.getErrorCode() == 3804)
				{
					request = new SybaseTDSExecuteRequest(
						comm, reader, writer, effectiveSQL);
					request.setParams(paramPool, numParamsToServer);
					isCursorSelect = false;
				}
				else
					throw e;
			}
		}

		if (isCursorSelect == false)
		{
			request.submitRequest();
			// Metadata queries are read with process mode 1.
			if (databaseMetaDataResultSet != 0)
				request.setProcessMode(1);
		}

		resultType = 0;
	}


	private String processSQL() throws SQLException
	{
		String retVal = null;

		//
		// Special processing for database metadata statements
		//
		if (databaseMetaDataResultSet != 0)
			return sql.getOriginal();

		//
		// Rewrite certain create table statements
		//
		if (sql.getType() == 2)
			modifyCreateTableStatement();

		//
		// See if we are a procedure and need to do some special
		// processing. Only do this during: 1) execSQL, or 2)
		// the first execute of execPrepared
		//
		if (isNormalStatement || isFirstExecuteOfPreparedStatement)
		{
			checkForProcedureParameters();
			isFirstExecuteOfPreparedStatement = false;
		}

		//
		// Process parameters to get parameters in form ready to
		// push to server.
		//
		processParameters(false);

		retVal = sql.getFormatted();
		if (this.procedureHasReturnParam)
		{
			// For "? = exec proc ..." the '=' is removed once the return placeholder has been
			// replaced by an empty string. This assumes the first '=' in the formatted SQL belongs
			// to that placeholder.
			int i = retVal.indexOf('=');
			retVal = retVal.substring(0, i) + retVal.substring(i + 1);
		}

		return retVal;
	}


	//
	//  Starts the incremental parsing of a column def.
	//  Some column defs do and some don't have a null or not null
	//  specification. We need to rewrite columns that don't have it.
	//
	private void setTokensForCurrentColumnDef(Vector columnSpecification)
	{
		this.columnSpecification = columnSpecification;
		columnTokenPosition = 0;
	}

	//
	//  Returns the next token of the column def that is not whitespace,
	//  or null at the end of the column def.
	//
	private String getNextColumnToken()
	{
		String retVal = null;

		// The column tokens include whitespace tokens; any token whose first character is at or
		// below a space is skipped.
		int max = columnSpecification.size();

		// Go to next spot in list
		while (columnTokenPosition < max)
		{
			retVal = (String)columnSpecification.elementAt(columnTokenPosition);
			columnTokenPosition++;

			if (retVal.charAt(0) > ' ')
				return retVal;
		}

		return null;
	}

	//
	//  Appends " null" (or " not null" for bit columns) to column defs
	//  that have nothing after their type.
	//
	public void modifyCreateTableStatement()
	{
		int			loop;

		int numCols = sql.getCreateTableColumnSpecificationCount();

		// If no columns to redo, return right now to avoid extra processing.
		if (numCols == 0)
		{
			return;
		}

		for (loop = 0; loop < numCols; ++loop)
		{
			String currentToken;
			int i;

			Vector columnSpecification = sql.getCreateTableColumnSpecification(loop);

			setTokensForCurrentColumnDef(columnSpecification);
			// Table constraints such as "primary key (...)" start with a keyword instead of a
			// column name, so they are left as they are.
			currentToken = getNextColumnToken();

			// Need to handle a few special cases. Since we know
			// that column specifications must be in the form
			// <column name> ... this means the first word
			// is never a key word.
			if (currentToken.equalsIgnoreCase("unique")      ||
			    currentToken.equalsIgnoreCase("primary")     ||
			    currentToken.equalsIgnoreCase("foreign")     ||
			    currentToken.equalsIgnoreCase("check")       ||
			    currentToken.equalsIgnoreCase("constraint"))
			{
				continue;
			}

			boolean	isBit    = false;
			boolean	isDouble = false;

			// See if this is a type that we might have to worry about
			currentToken = getNextColumnToken();
			if (currentToken.equalsIgnoreCase("bit"))
				isBit = true;
			else if (currentToken.equalsIgnoreCase("double"))
				isDouble = true;

			// Skip a length specification or "double precision"
			currentToken = getNextColumnToken();
			if (currentToken != null)
			{
				if (currentToken.equals("("))
				{
					while ((currentToken = getNextColumnToken()) != null)
					{
						if (currentToken.equals(")"))
							break;
					}
					// If a "(" is never closed, the rewrite stops for all remaining columns, not
					// just this one.
					if (currentToken == null)
						return;
					currentToken = getNextColumnToken();
				}
				else if (isDouble && currentToken.equalsIgnoreCase("precision"))
					currentToken = getNextColumnToken();
			}

			// Nothing follows the type, so reconstruct the column
			if (currentToken == null)
			{
				String tstr = "";
				for (i = 0; i < columnSpecification.size(); ++i)
					tstr = tstr + (String)columnSpecification.elementAt(i);

				tstr = tstr + ((isBit == true) ? " not null" : " null");
				sql.setCreateTableColumnSpecification(loop, tstr);
			}
		}
	}

	/**
	 * Use SQLScanner to check for procedures.
	 *
	 * Procedures will make use of RPCRequest for parameters.
	 */
	public void checkForProcedureParameters() throws SQLException
	{
		BaseSQLScanner scanner = new BaseSQLScanner_Full();
		BaseSQLToken token;
		executeAsRPC = false;
		// passNum: 0 = verb expected, 1 = after the verb, 2 = after a leading "?", 3 = after "?=",
		// 4 = after the procedure name. Only "exec[ute] [?=] name [?, ?...]" is sent as RPC.
		int passNum = 0;

		//
		// The basic scanner doesn't do what we need.
		//
		scanner.setup(sql.getFormatted(), '\'', '"');

		// token type 8 is the end of the statement
		while ((token = scanner.getNextToken()).type != 8)
		{
			//
			// ignore comments (token type 7)
			//
			if (token.type == 7)
				continue;

			if (passNum == 0)
			{
				//
				// This is the first pass. Look for the
				// verb uses for stored procedures
				//
				if (!token.value.equalsIgnoreCase("execute") &&
					!token.value.equalsIgnoreCase("exec"))
				{
					//
					// This is not a procedure, get us out of here.
					//
					return;
				}

				passNum = 1;
				continue;
			}

			//
			// A parameter right after the verb may be the return value.
			//
			if (token.value.charAt(0) == '?')
			{
				if (passNum == 1)
					passNum = 2;
				continue;
			}

			// An '=' counts only right after a leading "?", so "? = proc" is recognized while
			// "proc ?" is not.
			if (token.value.charAt(0) == '=' && passNum == 2)
			{
				//
				// Go to pass 3 to handle the return value
				//
				passNum = 3;

				//
				// Set the return value flag for the
				// future use in processing
				//
				procedureHasReturnParam = true;
				continue;
			}

			//
			// A regular word (token type 2) after the verb or the
			// return value is taken as the procedure name.
			//
			if (token.type == 2 && (passNum == 1 || passNum == 3))
			{
				procedureName = token.value;
				executeAsRPC = true;
				//
				// Go to pass 4 to handle the input parameters
				//
				passNum = 4;
				continue;
			}

			//
			// Eat the commas between the input parameters.
			//
			if (token.value.charAt(0) != ',' || passNum != 4)
			{
				//
				// This is not a procedure, get us out of here.
				//
				executeAsRPC = false;
				return;
			}
		}
	}

	// Quotes a string literal, doubling any embedded single quotes.
	private String createLiteralParameter(String val)
	{
		StringBuffer sb = null;

		int pos = 0;
		int posIncrAdjust = 0;
		boolean done = false;
		while (done == false)
		{
			pos = val.indexOf("'", pos);
			if (pos == -1)
			{
				done = true;
			}
			else
			{
				if (sb == null)
					sb = new StringBuffer(val);
				sb.insert(pos + posIncrAdjust, "'");
				posIncrAdjust++;
				pos++;
			}
		}

		return (sb == null) ? ("'" + val + "'") : "'" + sb.toString() + "'";
	}

	// <method id="processParameters"/>
	/**
	 * Converts data in (at context) to sent to the server.
	 *
	 * Protocol Specific for Sybase
	 */
	public void processParameters(boolean isPrepared) throws SQLException
	{
		// Only the first parameter set is used here.
		if (parameterSets == null)
			return;

		BaseParameters parameters = (BaseParameters)(parameterSets.elementAt(0));

		if (parameters == null)
			return;

		//
		// Don't do processing when there are no parameters to process.
		// Useful for minimizing processing during reexecution.
		//
		int numParams = parameters.count();
		if (numParams == 0)
			return;

		//
		// Detect the distributed transaction procedure.
		//
		boolean isDtmXact =
			(procedureName != null &&
			procedureName.charAt(0) == '$' &&
			procedureName.endsWith("SybDtmXact"));

		// Reuse allocated memory as much as possible
		if (paramPool == null ||
			paramPool.length < numParams)
		{
			paramPool = new SybaseTDSParameter[numParams];
			for (int i = 0; i < paramPool.length; ++i)
				paramPool[i] = new SybaseTDSParameter(implConnection.exceptions);
		}

		numParamsToServer = 0;
		for (int i = 1; i <= numParams; ++i)
		{
			SybaseTDSParameter myTDSParam;
			if (isPrepared == true)
			{
				// allow passing to the server to handle the type
				// translation.
				myTDSParam = paramPool[numParamsToServer++];
				// On the prepared path every parameter, including output ones, is sent in order
				// with no SQL rewrite.
				myTDSParam.setup(comm, ((SybaseImplConnection)implConnection).connection, parameters, i, isDtmXact);
				Vector paramDescriptions = ((SybaseTDSPreparedRequest)request).paramDescriptions;
				// When the server described fewer parameters than were bound, the extra ones keep
				// their own type.
				if (i <= paramDescriptions.size())
				{
					SybaseMetaData md = (SybaseMetaData)paramDescriptions.get(i - 1);
					myTDSParam.setSqlType(md.sqlType);
				}
				myTDSParam.prepareTDSData();
			}
			else if (i == 1 && this.procedureHasReturnParam)
			{
				// The return value placeholder is removed from the SQL.
				sql.setParameter(0, "");
			}
			else
			{
				BaseParameter baseParam = parameters.get(i, 1);
				//
				// If this is an output parameter, then name it
				// so we can describe the names of them.
				BaseData param = parameters.get(i, 2);
				if (param == null)
				{
					//
					// Outside of procedure calls, nulls and (on servers
					// before 12.5) character and binary data are written
					// into the SQL as literals.
					//
					if (executeAsRPC == false)
					{
						if (baseParam.data == null)
						{
							//
							// Checks for the param being null.  Simply set the argument to reflect null.
							//
							sql.setParameter(i - 1, "null");
							continue;
						}

						if (((SybaseImplConnection)implConnection).connection.getServerVersion() < 12.5)
						{
							try
							{
								String tempString = null;
								switch(baseParam.sqlType)
								{
								case Types.LONGVARBINARY:
								case Types.VARBINARY:
								case Types.BINARY:
								case Types.BLOB:
									tempString = baseParam.getString(-1, exceptions);
									// An empty binary or string value is sent as null, not as an
									// empty literal.
									if (tempString.length() > 0)
										sql.setParameter(i - 1, "0x" + tempString);
									else
										sql.setParameter(i - 1, "null");
									continue;

								case Types.LONGVARCHAR:
								case Types.CHAR:
								case Types.VARCHAR:
								case Types.CLOB:
									tempString = baseParam.getString(-1, exceptions);
									if (tempString.length() > 0)
										sql.setParameter(i - 1, createLiteralParameter(tempString));
									else
										sql.setParameter(i - 1, "null");
									continue;

								default:
									break;
								}
							}
							catch (Exception ee)
							{
								throw new SQLException("Parameter Conversion Error: " + i);
							}
						}
					}

					// Example: the third parameter becomes "@p3", or "@p3 output" for an output
					// parameter, and is then sent from the pool.
					sql.setParameter(i - 1, "@p" + String.valueOf(i));
				}
				else
					sql.setParameter(i - 1, "@p" + String.valueOf(i) + " output");

				myTDSParam = paramPool[numParamsToServer ++];
				myTDSParam.setup(comm, ((SybaseImplConnection)implConnection).connection, parameters, i, isDtmXact);
				myTDSParam.prepareTDSData();
			}
		}
	}

	public void returnOutputParams()
	{
		if (parameterSets == null)
			return;

		BaseParameters parameters = (BaseParameters)(parameterSets.elementAt(0));

		if (parameters == null)
			return;

		BaseData param;
		// The server numbers output parameters from 1, counting only outputs, so outIdx moves only
		// for output parameters and not for the return status.
		int outIdx = 1;
		for (int i = 1; i <= parameters.count(); i++)
		{
			param = parameters.get(i, 2);
			if (param != null)
			{
				if (i == 1 && this.procedureHasReturnParam)
				{
					int retVal = request.getReturnStatus();
					param.setData(new Integer(retVal));
				}
				else
				{
					//
					// Output 'variables' start at 1 from the server
					SybaseTDSParameter outParam = request.getOutputParam(outIdx);
					param.setData(outParam.baseDataType, outParam.data);
					outIdx++;
				}
			}
		}
	}

	public BaseColumns describeColumns(BaseColumns baseColumns) throws SQLException
	{
		//
		// if columns is null, then return column names for prepare purposes,
		// otherwise return the object handed in, dressed up nice, and pretty.
		//
		if (baseColumns == null)
		{
	        // Before execute there is no request, so a select's columns are described with an
	        // FMTONLY query.
	        if (request == null)
				return getColumnInfoBeforeExecute();
			else
				return request.getColumnDescriptions();
		}
		else
		{
			// Leave these metadata result sets as they are.
			if (databaseMetaDataResultSet == 3 ||
				databaseMetaDataResultSet == 4)
			{
				return baseColumns;
			}

			BaseColumns desc = request.getColumnDescriptions();

			if (desc == null)
				return baseColumns;

			//
			// For this metadata result set only the display size
			// of the first column is taken over.
			//
			if (databaseMetaDataResultSet == 8)
			{
				BaseColumn dest = baseColumns.get(1);
				BaseColumn src = desc.get(1);
				dest.displaySize = src.displaySize;
				return baseColumns;
			}

			for (int i = 1; i <= baseColumns.count(1); i++)
			{
				BaseColumn column = baseColumns.get(i);
				if (column.type == Types.VARCHAR)
				{
					//
					// Take the display size from the server's description
					//
					int index = i;
					// For metadata result set 2, columns 13 and later match server columns two
					// places further on, e.g. column 13 takes the size of server column 15.
					if (databaseMetaDataResultSet == 2 &&
						i >= 13)
						index += 2;

					//
					// Only use descriptions the server actually returned.
					//
					if (index <= desc.count(0))
					{
						BaseColumn src = desc.get(index);
						column.displaySize = src.displaySize;
					}
				}
			}

			return baseColumns;
		}
	}

	//<method id="getNextResultSet"/>
	/**
	 * return the next resultSet.
	 */
	public BaseImplResultSet getNextResultSet() throws SQLException
	{
		resultSet = new SybaseImplResultSet(request);
		return resultSet;
	}

	//<method id="getNextResultType"/>
	/**
	 * Returns the next result type, which is either a resultSet or update count
	 */
	public int getNextResultType() throws SQLException
	{
		// End of results stays final; later calls read nothing more from the server.
		if (resultType == 1) {
			return 1;
		}

		if (resultType == 2) {
			if (resultSet == null) {
				resultSet = new SybaseImplResultSet(request);
			}

			/* Sybase supports multiple result sets.
			 * Executing a procedure or batch that contains two or more SELECT commands
			 * returns Update counts + SELECT + Update counts + SELECT ...
			 * So always close the current result set when Statement#getMoreResults is called.
			 */
			resultSet.close();
			resultSet = null;
		}

		//
		// It is important to process resultSets first, since the
		// output parameters are only put aside and not validated
		// till the results are exhausted.
		//
		if (isCursorSelect == true)
		{
			//
			// A cursor select yields one result set and then ends.
  			//
			if (resultType == 0)
				resultType = 2;
			else
				resultType = 1;
		}
		else
		{
			request.processReply(warnings);
			// Output parameters and the return status can be read only once the reply is exhausted
			// (type 1).
			resultType = request.getResultType();
			if (resultType == 1)
			{
				//
				// Handle RPC output params and return status.
				//
				returnOutputParams();
			}

			// A metadata request always reports a result set.
			if (this.databaseMetaDataResultSet != 0)
				resultType = 2;
		}

		return resultType;
	}

    //<method id="getNextRowsAffectedCount"/>
    /**
     * Returns the next Rows Affected count which is valid only when getNextResultType returns an update count
     */
    public int getNextRowsAffectedCount() throws SQLException {

		return request.getNumRowsAffected();
    }

	// <method id="isSimpleSelect"/>
	/**
	 * Used to determine the mode of execution: a select may be
	 * executed through a server side cursor.
	 */
	public boolean isSimpleSelect()
	{
		return sql.getType() == 1;
	}

	SybaseTDSRequest executeSQL(String cmd) throws SQLException
	{
		return ((SybaseImplConnection)implConnection).executeSQL(cmd, warnings);
	}

	// <method id="getRowIdColumnName"/>
	public String getRowIdColumnName()
	{
		return "syb_identity";
	}

	//<method id="supportsDefaultKeyword"/>
	/**
	 * Overwritten by Sybase because it does not support the DEFAULT keyword.
	 */
	public boolean supportsDefaultKeyword()
	{
		return false;
	}

	//<method id="cancel"/>
	/**
	 * cancel the oustanding request
	 */
	public void cancel() throws SQLException
	{
		SybaseTDSCancelRequest cancelRequest = new SybaseTDSCancelRequest(
			this.comm, this.reader, this.writer);
		cancelRequest.submitRequest();
	}

    //
    // fmtonly workaround for quick prepares
    //
    private BaseColumns getColumnInfoBeforeExecute() throws SQLException
    {
        BaseColumns cols = null;

        // Only simple selects are described; for anything else null is returned.
        if (isSimpleSelect())
        {
            String tempSql = sql.getFormatted();
            String formattedSql = "SET FMTONLY ON ";

            if (sql.getParameterCount() > 0)
            {
                int dex;

                // Cut off the clause holding the parameters
                dex = UtilStringFunctions.searchStringCi(tempSql, "where");
                if (dex == -1)
                    dex = UtilStringFunctions.searchStringCi(tempSql, "having");

                if (dex == -1)
                    formattedSql += tempSql;
                else
                    formattedSql += tempSql.substring(0, dex);
            } else
            {
                formattedSql += tempSql;
            }
            formattedSql += " SET FMTONLY OFF";

            try
            {
                cols = executeSQL(formattedSql).getColumnDescriptions();
            } catch (Exception ee)
            {
                //
                // ignore errors here.
                //
            }
        }

        return cols;
    }
}
