package macromedia.jdbc.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class contains the interface that will be called from the Statement
 * class.  Each specific implementation then writes the protocol-specific
 * code to complete each task.
 */
public abstract class BaseImplStatement
{
	private static String footprint = "$Revision:   3.8.1.0  $";

	//-----------------------------------------------
	//	Constants/enumeration values and  methods
	//-----------------------------------------------

	/** Result type for getNextResultType(). */
	public static final int RESULT_TYPE_UNKNOWN = 0;
	/** Result type for getNextResultType(). */
	public static final int RESULT_NO_MORE_RESULTS = 1;
	/** Result type for getNextResultType(). */
	public static final int RESULT_RESULTSET = 2;
	/** Result type for getNextResultType(). */
	public static final int RESULT_ROWS_AFFECTED = 3;

	//-----------------------------------------------
	//	Member variables
	//-----------------------------------------------

	/** The underlying implementation connection. */
	public BaseImplConnection implConnection;

	protected BaseEscapeTranslator escapeTranslator;
		// Escape string translator

	protected BaseWarnings warnings;
		// Warnings


	protected BaseSQL sql;
		// Sql information

	protected Vector parameterSets;
		// Parameter values for prepare/execute

	/** Indicates that the execute command is normal. */
	protected static final int PREPARE_EXECUTE_NORMAL = 0;

	/** Indicates that the execute command is used to generate a keyset. */
	protected static final int PREPARE_EXECUTE_GENERATE_KEYSET = 1;

	/** Indicates that the execute command is used to fetch just one row. */
	protected static final int PREPARE_EXECUTE_FOR_ONE_ROW_FETCH = 2;

	/** Indicates the mode of prepare/execute. */
	protected int prepareExecuteMode = PREPARE_EXECUTE_NORMAL;

	/** The fetch size to be used when fetching rows. */
	protected int fetchSize = 0;

	/**
	 * Both limits start at 0 and their setters only cache the value, so any enforcement is left to
	 * subclasses that read these fields.
	 */
	protected int maxFieldSize = 0;
	protected int maxRows = 0;
		// Size limits

	/** Set if this statement is for a DatabaseMetaData ResultSet. */
	public int databaseMetaDataResultSet;

	/** Filter condition to be used while fetching. */
	protected BaseResultSetFilterDescriptor filterDescriptor;
	/** Sort Information to be used to sort the ResultSet. */
	protected BaseResultSetSortDescriptor sortDescriptor;


	//-----------------------------------------------
	//	Methods
	//-----------------------------------------------


	/**
	 * Sets the implementation connection and the warning list.
	 */
	public final void setup(
		BaseImplConnection	implConnection,
		BaseWarnings		warnings
	)
	{
		// Because setup is final, subclasses cannot change how the connection and warning list are
		// bound.
		this.implConnection = implConnection;
		this.warnings = warnings;
	}


	/**
	 * Adds a new warning to the warning list.
	 */
	public void addWarning(
		int			messageNumber,
		String	sqlState,
		int			nativeError
	)
	{
		// The warning list is only bound by setup(), so calling this before setup() throws
		// NullPointerException.
		warnings.add(messageNumber, sqlState, nativeError);
	}



	/**
	 * Sets the number of rows to fetch when cursor movement is requested.
	 */
	protected void setFetchSize(
		int			fetchSize
	)
	{
		this.fetchSize = fetchSize;
	}


	/**
	 * Sets the maximum number of bytes that will be returned for any column.
	 */
	public void setMaxFieldSize(
		int			max
	)
		throws SQLException
	{
		// Cache the value
		maxFieldSize = max;
	}


	/**
	 * Sets the maximum number of rows that will be returned.
	 */
	public void setMaxRows(
		int			max
	)
		throws SQLException
	{
		// Cache the value
		maxRows = max;
	}


	/**
	 * This returns the maximum number of rows that the Statement will return.
	 */
	public int getMaxRows()
	{
		return maxRows;
	}


	/**
	 * Sets the information describing the current sql string being processed.
	 */
	protected void setSQL(
		BaseSQL	sql
	)
	{
		this.sql = sql;
	}


	/**
	 * Sets the escape string translator used to translate escape codes.
	 */
	protected final void setEscapeTranslator(
		BaseEscapeTranslator	escapeTranslator
	)
	{
		this.escapeTranslator = escapeTranslator;
	}


	/**
	 * Sets information about the DatabaseMetaData ResultSet.
	 */
	protected final void setupDatabaseMetaDataResultSet(
		int				databaseMetaDataResultSet,
		BaseResultSetFilterDescriptor filterDescriptor,
		BaseResultSetSortDescriptor sortDescriptor
	)
	{
		// All three fields are set together, so the filter and sort always belong to the same
		// metadata result set.
		this.databaseMetaDataResultSet = databaseMetaDataResultSet;
		this.filterDescriptor = filterDescriptor;
		this.sortDescriptor = sortDescriptor;
	}


	/**
	 * This is called when the SQL string is prepared.  This defaults to
	 * being a no-op.
	 */
	public void prepare()
		throws SQLException
	{
	}


	/**
	 * Prepares the SQL string with the given parameters.  This defaults to
	 * calling prepare().
	 */
	public void prepare(
		BaseParameters		parameters
	)
		throws SQLException
	{
		// A subclass that overrides only prepare() gets the same behaviour for the parameterized
		// form.
		prepare();
	}

	/**
	 * Sets the current parameter values.
	 */
	protected final void setParameters(
		Vector	parameterSets
	)
	{
		// This keeps the caller's Vector itself, so later changes the caller makes to it are seen
		// here.
		this.parameterSets = parameterSets;
	}


	/**
	 * Before executing a set of SQL commands, this should be called to
	 * determine what type of processing is required.  This implementation
	 * always returns 4.
	 */
	public int getRequiredSQLProcessing(
		String			sqlText
	)
	{
		// The base answers 4 whatever the SQL text is, so a subclass that needs other processing
		// must override this.
		return 4;
	}


	/**
	 * Returns true if this implementation supports batch statements.
	 */
	public boolean supportsBatchStatements()
	{
		// Each capability probe answers false here, so a subclass has to override the probe as
		// well as the matching operation to turn a feature on.
		return false;
	}


	/**
	 * Returns true if this implementation supports the use of batch of
	 * parameters for a single statements.
	 */
	public boolean supportsBatchParameters()
	{
		return false;
	}


	/**
	 * Returns true if this statement supports row updates, deletes, and
	 * inserts.
	 */
	public boolean supportsUpdates()
	{
		return false;
	}


	/**
	 * Returns true if this statement supports the specified scroll type.
	 */
	public boolean supportsScrolling(
		int				scrollType
	)
	{
		return false;
	}


	/**
	 * Returns the rowid column name.
	 */
	public String getRowIdColumnName()
	{
		// Null means this implementation names no rowid column.
		return null;
	}


//-----------------------------------------------
//	Methods for statement execution
//-----------------------------------------------


	/**
	 * This runs the processed SQL string.  This may provide multiple results
	 * (ResultSets and rows affected) which should then be accessed by calling
	 * the getNextResultType(), getNextResultSet(), etc.
	 */
	public abstract void execute()
		throws SQLException;


	/**
	 * This executes a batch of sql commands.  This defaults to being a no-op.
	 */
	public void executeBatch()
		throws SQLException, BatchUpdateException
	{
	}


	/**
	 * Gets the type of the next result in the set of results.
	 */
	public abstract int getNextResultType()
		throws SQLException;


	/**
	 * Describes the result set from the current statement being executed.
	 */
	public abstract BaseColumns describeColumns(
		BaseColumns				columns
	)
		throws SQLException;


	/**
	 * Describes the parameter definitions.  This defaults to being a no-op.
	 */
	public void describeParameters(
		BaseParameters			parameters
	)
		throws SQLException
	{
	}


	/**
	 * Returns the next result set.
	 */
	public abstract BaseImplResultSet getNextResultSet()
		throws SQLException;


	/**
	 * This returns the rows affected count.
	 */
	public abstract int getNextRowsAffectedCount()
		throws SQLException;


	/**
	 * This returns the rows affected for every parameters call.
	 */
	public int[] getBatchRowsAffectedCount()
		throws SQLException
	{
		// The default is null, not an empty array, so callers must check for null before using the
		// counts.
		return null;
	}


//-----------------------------------------------
// Cleanup methods
//-----------------------------------------------


	/**
	 * Cancels the pending operation.  This defaults to being a no-op.
	 */
	public void cancel()
		throws SQLException
	{
	}


	/**
	 * This closes the statement and frees whatever resources it holds.
	 */
	public abstract void close()
		throws SQLException;


	/**
	 * Resets the statement.  This defaults to being a no-op.
	 */
	public void reset()
		throws SQLException
	{
	}

	/**
	 * This sets the timeout for the query.  This defaults to being a no-op.
	 */
	public void setQueryTimeout(
		int			value
	)
		throws SQLException
	{
	}

}
