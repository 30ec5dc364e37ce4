package macromedia.jdbc.base;

import macromedia.util.UtilLocalMessages;

/**
 * <p>
 * This class generates read-only messages initialized by the driver
 * or populated from an underlying database.  All of these messages
 * have a number associated with them, and this class knows about the
 * implementation-dependent locale.
 *
 */
public class BaseLocalMessages extends UtilLocalMessages
{
	/**
	 * Every message number in this class is the key used to look up the text in the base resource
	 * bundle, so a number must never be reused or renumbered once published; driver-specific
	 * subclasses add their own numbers alongside these.
	 */
	private static String footprint = "$Revision:   3.9.1.0  $";

	// messages numbered from 6000
	/**
         * Error Loading Messages
         */
        public static final int ERR_LOADING_MESSAGES = 6000;

	/**
	 * The message
	 * {0}
	 */
	public static final int EMPTY_1_ARG_MESSAGE = 6001;

	/**
	 * Error message that returns param info for methods with requested parameter information is not supported.
	 */
	public static final int ERR_METHOD_PARAMS_NOT_SUPPORTED = 6002;

	/**
	 * Error message indicating that the method has not been implemented.
	 */
	public static final int METHOD_NOT_SUPPORTED = 6003;

	/**
	 * Cursor Not on Row
	 */
	public static final int ERR_BAD_CUR_POS = 6004;

	/**
	 * The column name {0} does not exist in the rowset.
	 */
	public static final int ERR_BAD_COL_NAME = 6005;

	/**
	 * The column {0} does not exist in the rowset.
	 */
	public static final int ERR_BAD_COL_ORDINAL = 6006;

	/**
         * Cannot get column {0} of a row multiple times
	 */
	public static final int ERR_BAD_COL_ORDINAL_REREAD = 6007;

	/**
         * Datatype conversion not supported
         */
	public static final int ERR_UNSUPPORTED_CONVERSION = 6008;

	/**
	 * Error message that the object has been closed and thus cannot be used.
	 */
	public static final int ERR_OBJECT_CLOSED = 6009;

	/**
	 * Error message that a bad parameter has been passed in to this method.
	 */
	public static final int ERR_BAD_PARAM = 6010;

	/**
	 * Error message that the statement method that is invoked is invalid. 
	 */
	public static final int ERR_INVALID_STATEMENT_METHOD = 6011;

	/**
	 * Error message that no cursor by that name exists on any active result set for the current statement.
	 */
	public static final int ERR_NO_RESULT_SET = 6012;

	/**
	 * Error message that the statement did not return a count of the number of rows affected by it.
	 */
	public static final int ERR_NO_ROWSAFFECTED = 6013;

	/**
	 * Error message that the statement did not returned a count of the number of rows affected by it.
	 */
	public static final int ERR_NOT_EXECUTED = 6014;

	/**
	 * Error message indicating that there are no more results.
	 */
	public static final int ERR_NO_MORE_RESULTS = 6015;

	/**
	 * Version of JDBC driver {0}
	 */
	public static final int MSG_VERSION = 6016;

	/**
         * Unexpected Internal Error. Please contact Technical Support with a reference number ([{0}]).
	 */
	public static final int ERR_UNEXPECTED_INTERNAL_ERROR = 6017;
	
	/**
         * Null SQL cannot be executed
	 */
	public static final int ERR_NULL_SQL = 6018;

	/**
         * Operation not allowed on read-only result set
	 */
	public static final int ERR_READ_ONLY_RESULTSET = 6019;

	/**
         * Operation not allowed on forward-only result set
	 */
	public static final int ERR_FORWARD_ONLY_RESULTSET = 6020;

	/**
         * Cannot clone a connection when manual transaction mode is in use and a transaction is active.
	 */
	public static final int ERR_CANT_CLONE_CONNECTION_IN_TXN = 6021;

	/**
         * Unsupported JDBC SQL type {0}.
	 */
	public static final int ERR_UNSUPPORTED_SQL_TYPE = 6022;

	/**
         * Unable to obtain a connection to the data source.
	 */
	public static final int ERR_UNABLE_TO_OBTAIN_CONNECTION = 6023;

	/**
         * Can't convert types ([Type=[{0}]] or [Type=[{1}]]) 
	 */
	public static final int ERR_CANT_CONVERT = 6024;

	/**
         * Data not available for type conversion
	 */
	public static final int ERR_DATA_NOT_AVAILABLE = 6025;

	/**
         * Cannot start manual transaction mode when clones exist; first close all clones.
	 */
	public static final int ERR_CANT_START_MANUAL_TXN_MODE_CLONES = 6026;

	/**
         * Must be in manual transaction mode to perform this operation.
	 */
	public static final int ERR_NOT_IN_MANUAL_TXN = 6027;

	/**
         * Unable to load DataSource {0}.
	 */
	public static final int ERR_CANT_LOAD_DATASOURCE = 6028;

	/**
         * Missing mandatory property {0}.
	 */
	public static final int ERR_DS_MANDATORY_PROP = 6029;

	/**
         * Bad URL passed to DataSource; error parsing URL {0}.
	 */
	public static final int ERR_BAD_URL = 6030;

	/**
         * Insufficient data in stream for length specified
	 */
	public static final int ERR_INCORRECT_STREAM_LEN = 6031;

	/**
         * Unable to convert Hex string [[{0}]] to binary bytes.
	 */
	public static final int ERR_INVALID_HEX_STRING = 6032;

	/**
	 * The message
	 * The data type [{0}] is unknown to methods setObject/Null
	 */
	public static final int ERR_UNKNOWN_DATA_TYPE = 6033;

	/**
         * Cannot execute this SQL statement.  Native SQL parser is not initialized.
	 */
	public static final int ERR_PARSER_ERROR = 6035;

	/**
         * Cannot execute this SQL statement.  Native SQL parser returns an error code [{0}] and a message [{1}].
	 */
	public static final int ERR_SYNTAX_ERROR = 6036;

	/**
         * Cannot execute this SQL statement.  Premature end SQL escape sequence encountered.
	 */
	public static final int ERR_UNEXPECTED_END_OF_ESCAPE = 6037;

	/**
         * Unable to initialize sort cursor file channel.
	 */
	public static final int ERR_SC_TEMPFILE_SETUP = 6038;

	/**
         * Sort Error writing file buffer to file channel.
	 */
	public static final int ERR_SC_WRITE = 6039;

	/**
         * Sort Error reading file buffer from file channel.
	 */
	public static final int ERR_SC_READ = 6040;

	/**
         * Absolute with 0 row number
	 */
	public static final int ERR_ABSOLUTE_ZERO = 6041;

	/**
         * Relative without current row
	 */
	public static final int ERR_RELATIVE_NO_CURRENT = 6042;

	/**
         * Sort Error performing IO operations on file channel.
	 */
	public static final int ERR_SORT_CURSOR_IO = 6043;

	/**
         * License has expired
	 */
	public static final int ERR_EVAL_EXPIRED = 6044;

	/**
         * Table {0} does not exist
	 */
	public static final int ERR_NO_TABLE = 6045;

	/**
         * Cursor type {0} not supported, defaulting to {1}
	 */
	public static final int WRN_CURSOR_DOWNGRADE = 6046;

	/**
         * Concurrency {0} not supported, defaulting to {1}
	 */
	public static final int WRN_CONCURRENCY_DOWNGRADE = 6047;

	/**
	 * The message
	 * The [{0}] connection has been reclaimed by the connection pool.  Please review this code for proper reclamation of connections
	 */
	public static final int ERR_CONNECTION_RECLAIM = 6048;

	/**
         * Connection timeout
	 */
	public static final int ERR_LOGIN_TIMEOUT = 6049;

	/**
         * Driver support has expired.  To continue using the driver, please contact Customer Care to obtain a valid license.
	 */
	public static final int ERR_DRIVER_LOCKED = 6050;

	/**
         * Error occurred in batch : no batch support
	 */
	public static final int ERR_NO_BATCH_STATEMENTS = 6051;

	/**
         * Error occurred in batch
	 */
	public static final int ERR_BATCH = 6052;

	/**
         * Error occurred in batch: ResultSet not supported for results processing
	 */
	public static final int ERR_BATCH_RESULTSET = 6053;
	
	/**
         * ResultSet is not an updateable ResultSet: SelectStatement.HINT_NO_UPDATE was specified when creating the Statement with the SQLServerStatement.createStatement method. 
	 */
	public static final int ERR_NON_UPDATEABLE_RESULTSET = 6054;

	/**
         * Column {0} of ResultSet is not updateable.
	 */
	public static final int ERR_NON_WRITEABLE_COLUMN = 6055;

	/**
         * Updated more than one row
	 */
	public static final int WRN_UPDATED_MORE_THAN_ONE_ROW = 6056;

	/**
         * Row update failed, connection closed
	 */
	public static final int ERR_ROW_UPDATE_FAILED = 6057;

	/**
         * ResultSet is on insert row
	 */
	public static final int ERR_ON_INSERT_ROW = 6058;

	/**
         * Deleted more than one row
	 */
	public static final int WRN_DELETED_MORE_THAN_ONE_ROW = 6059;

	/**
         * Row delete failed, connection closed
	 */
	public static final int ERR_ROW_DELETE_FAILED = 6060;

	/**
         * ResultSet is not on insert row
	 */
	public static final int ERR_NOT_ON_INSERT_ROW = 6061;

	/**
         * Row Insert failed, connection closed
	 */
	public static final int ERR_ROW_INSERT_FAILED = 6062;

	/**
         * BlobData close failed
	 */
	public static final int ERR_LOB_CLOSE = 6063;

	/**
         * Searching LOB search cursor cannot fill target pattern buffer
	 */
	public static final int ERR_SEARCH_PATTERN_SIZE = 6064;

	/**
         * Invalid size for target buffer
	 */
	public static final int ERR_BUFFER_SIZE = 6065;

	/**
         * current position does not lie in the currently cached buffer
	 */
	public static final int ERR_LOB_CACHE_SIZE = 6066;

	/**
         * Too much data
	 */
	public static final int ERR_LOB_DATA_OVERRUN = 6067;

	/**
         * LOB search cursor cannot fill target search buffer
	 */
	public static final int ERR_LOB_SEARCH_SIZE = 6068;

	/**
         * Invalid value passed in as argument
	 */
	public static final int ERR_INVALID_ARGUMENT = 6069;

	/**
         * Invalid encoding in LOB data
	 */
	public static final int ERR_CLOB_INVALID_ENCODING = 6070;

	/**
         * CLOB invalid position specified
	 */
	public static final int ERR_CLOB_POSITION = 6071;

	/**
         * XA SetCommit Problem
	 */
	public static final int ERR_XA_SETCOMMIT = 6072;

	/**
         * XA Commit Problem
	 */
	public static final int ERR_XA_COMMIT = 6073;

	/**
         * XA Rollback Problem
	 */
	public static final int ERR_XA_ROLLBACK = 6074;

	/**
         * Failover Thread is not started.
	 */
	public static final int WRN_FIN_THR_NOT_STARTED = 6075;

	/**
         * Cannot insert empty row
	 */
	public static final int ERR_CANT_INSERT_EMPTY_ROW = 6076;

	/**
         * Cannot position beyond last row in result set
	 */
	public static final int ERR_POSITION_PAST_END = 6077;

	/**
         * Operation cancelled by user
	 */
	public static final int ERR_OPERATION_CANCELLED = 6078;

	/**
         * Not all data could be written to target stream
	 */
	public static final int ERR_ALL_DATA_NOT_WRITTEN = 6079;

	/**
         * SavePoint SQLState with id {0}  and name {1}.
	 */
	public static final int SAVEPOINT_NO_ID = 6080;

	/**
         * SavePoint Name {0}.
	 */
	public static final int SAVEPOINT_NO_NAME = 6081;

	/**
         * Invalid SavePoint.
	 */
	public static final int SAVEPOINT_INVALID = 6082;

	/**
	 * The message
	 * Warning: more than one return value.  Rightmost value ignored.
	 */
	public static final int WRN_DISCARDED_RESULTSET = 6083;

	/**
         * Discarded update count from execute() method
	 */
	public static final int WRN_DISCARDED_UPDATECOUNT = 6084;

	/**
         * Query has exceeded query timeout limit.
	 */
	public static final int ERR_QUERY_TIMEOUT = 6085;

	/**
         * Savepoints cannot be set while in distributed transaction.
	 */
	public static final int ERR_XA_SETSAVEPOINT = 6086;

	/**
         * Cannot release savepoints in distributed transaction.
	 */
	public static final int ERR_XA_RELEASESAVEPOINT = 6087;

	/**
         * Parameter meta data unavailable.
	 */
	public static final int ERR_PARAM_METADATA_UNAVAILABLE = 6088;

	/**
	 * The message
	 * The ResultSet's current row has been deleted.
	 */
	public static final int ERR_ON_DELETED_ROW = 6089;

	/**
         * Cannot call executeBatch on a prepared statement if no parameters have been set.
	 */
	public static final int ERR_BATCH_NO_UPDATES = 6090;

	/**
         * Cannot execute request from [{0}] application. Current transaction is locked by another command in [{1}] application.
	 */
	public static final int ERR_WIRE_CONTENTION = 6091;
}
