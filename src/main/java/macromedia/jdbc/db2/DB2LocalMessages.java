/*
 * Maps numeric error codes to localized message text held in the inherited messages resource, each
 * code looked up by its decimal string. The public int constants name this driver's codes, 7001 to
 * 7086. getString(int, String[]) goes through getString(String). A driver code from 6000 to 11000
 * must have an entry. Any other code without one gets a generic warning or error text built around
 * it, followed by numbered placeholders for its detail strings.
 */
package macromedia.jdbc.db2;

import java.util.MissingResourceException;

import macromedia.jdbc.base.BaseLocalMessages;

/**
 * This class performs the localization of error messages for JDBCDRDA.
 */
public class DB2LocalMessages extends BaseLocalMessages {


	private static String footprint = "$Revision:   3.9.1.0  $";

	/****************************************************************
			the JDBCDRDA driver's numeric error codes
	 ****************************************************************/

	//
	// these errors are raised by the JDBCDRDA driver
	public static final int PERMANENT_AGENT_ERROR	= 7001;
	/**
	 * Codes run consecutively from 7001, and getString(int, String[]) turns each into its resource
	 * key by its decimal string, so UID_MISSING is looked up as "7030".
	 */
	public static final int NOT_AUTH_TO_COMMAND		= 7002;
	public static final int COMMAND_CHECK_ERROR		= 7003;
	public static final int COMMAND_NOT_SUPPORTED	= 7004;
	public static final int MANAGER_DEPENDENCY_ERROR= 7005;
	public static final int MANAGER_LEVEL_CONFLICT	= 7006;
	public static final int PROTOCOL_ERROR			= 7007;
	public static final int PARAMETER_NOT_SUPPORTED	= 7008;
	public static final int RESOURCE_LIMITS_REACHED	= 7009;
	public static final int DATA_STREAM_SYNTAX_ERROR= 7010;
	public static final int TARGET_NOT_SUPPORTED	= 7011;
	public static final int PARAMETER_VALUE_NOT_SUPPORTED = 7012;
	public static final int UNHANDLED_CODEPOINT		= 7013;
	public static final int UNEXPECTED_CODEPOINT	= 7014;
	public static final int DATABASE_NOT_FOUND		= 7015;
	public static final int SECMEC_INVALID			= 7016;
	public static final int DCE_INFO				= 7017;
	public static final int DCE_RETRYABLE			= 7018;
	public static final int DCE_NONRETRYABLE		= 7019;
	public static final int GSSAPI_INFO				= 7020;
	public static final int GSSAPI_RETRYABLE		= 7021;
	public static final int GSSAPI_NONRETRYABLE		= 7022;
	public static final int LOCAL_SEC_INFO			= 7023;
	public static final int LOCAL_SEC_RETRYABLE		= 7024;
	public static final int LOCAL_SEC_NONRETRYABLE	= 7025;
	public static final int SECTKN_INVALID			= 7026;
	public static final int PWD_EXPIRED				= 7027;
	public static final int PWD_INVALID				= 7028;
	public static final int PWD_MISSING				= 7029;
	public static final int UID_MISSING				= 7030;
	public static final int UID_INVALID				= 7031;
	public static final int UID_REVOKED				= 7032;
	public static final int NEW_PWD_INVALID			= 7033;
	public static final int OBJECT_NOT_SUPPORTED	= 7034;
	public static final int DATABASE_AUTH_FAILED	= 7035;
	public static final int DATABASE_ACCESS_FAILED	= 7036;
	public static final int ACCRDB_FAILED			= 7037;
	public static final int TRANS_FAILED			= 7038;
	public static final int BIND_PROCESS_ACTIVE		= 7039;
	public static final int BEGIN_BIND_FAILED		= 7040;
	public static final int BIND_PROCESS_NOT_ACTIVE	= 7041;
	public static final int DRIVER_NOT_LICENSED		= 7042;
	public static final int DSS_HEADER_INCORRECT	= 7043;
	public static final int INCORRECT_OBJECT_LENGTH	= 7044;
	public static final int INCORRECT_LARGE_LENGTH	= 7045;
	public static final int OBJECT_INDEX_NOT_SUPPORTED= 7046;
	public static final int REQUIRED_OBJECT_NOT_FOUND	= 7047;
	public static final int TOO_MANY_COMMAND_OBJECTS	= 7048;
	public static final int MUTUALLY_EXCLUSIVE_OBJECTS	= 7049;
	public static final int TOO_FEW_COMMAND_OBJECTS	= 7050;
	public static final int DUPLICATE_OBJECTS_PRESENT	= 7051;
	public static final int INVALID_REQUEST_CORRELATOR= 7052;
	public static final int REQUIRED_VALUE_NOT_FOUND	= 7053;
	public static final int RESERVED_VALUE_SET		= 7054;
	public static final int DSS_CONTINUATION_ERROR	= 7055;
	public static final int OBJECTS_NOT_IN_ORDER		= 7056;
	public static final int DSS_CHAIN_NOT_CORRECT	= 7057;
	public static final int DIFFERENT_REQUEST_CORRELATORS = 7058;
	public static final int ERROR_CONTINUATION_NOT_ALLOWED= 7059;
	public static final int MUTUALLY_EXCLUSIVE_PARAMS= 7060;
	public static final int SERVER_LISTENER_ERROR	= 7061;
	public static final int NO_DETAILED_INFORMATION	= 7062;
	public static final int DATA_DESCRIPTOR_MISMATCH	= 7063;
	public static final int ABNORMAL_EUOW			= 7064;
	/**
	 * These three entries supply the fixed wording getString(int, String[]) uses when it builds a
	 * message for a code with no entry of its own: SQLWARN for positive codes, SQLERR for negative
	 * ones, and PARAMS before the placeholder list.
	 */
	public static final int SQLWARN					= 7065;
	public static final int SQLERR					= 7066;
	public static final int PARAMS					= 7067;
	public static final int SQLERRM					= 7068;
	public static final int DYNAMIC_ENDUOW			= 7069;
	public static final int NO_MORE_STATEMENTS		= 7070;
	public static final int INVALID_DATA_DESCRIPTOR	= 7071;
	public static final int INVALID_TRANSACTION_LEVEL= 7072;
	public static final int INVALID_FDOCA_DESCRIPTOR	= 7073;
	public static final int INVALID_SP_PARAMS		= 7074;
	public static final int DYN_TRANSLVL_NOT_SUPPORTED= 7075;
	public static final int STREAM_CANNOT_BE_RESET	= 7076;
	public static final int MAXIMUM_CLOB_LENGTH_EXCEEDED = 7077;
	public static final int MAXIMUM_BLOB_LENGTH_EXCEEDED = 7078;
	public static final int MAXIMUM_SCALE_EXCEEDED	= 7079;
	public static final int CURSOR_PREVIOUSLY_CLOSED	= 7080;
	public static final int INVALID_CLOB_OFFSET		= 7081;
	public static final int INVALID_BLOB_OFFSET		= 7082;
	public static final int INVALID_DBNAME			= 7083;
	public static final int INVALID_PACKAGENAME		= 7084;
	public static final int DATABASEPROP_INVALID		= 7085;
	public static final int INVALID_NEWLINE			= 7086;

	/**
	 * Get a string resource.
	 */
	public String getString (String key)
		throws MissingResourceException{
		// There is no fallback here, so a key missing from the resource propagates
		// MissingResourceException to the caller.
		return messages.getString(key);
	}

	/**
	 * Get a parameterized string resource.
	 */
	public String getString (int key, String[] details) 
		throws MissingResourceException {

		String message = null;
		// This is the upper bound of driver codes, 11000; with the lower bound 6000 it decides
		// below whether a missing entry is rethrown or replaced by a built message.
		int greatestDriverErrCode = 6000 + 5000;
		// Only the number of detail strings matters in this method; their values are never
		// inserted here.
		int numberOfParms = 0;

		if (details != null)
			numberOfParms = details.length;

		try {
			// When an entry exists it is returned unchanged, and the details play no part.
			message = this.getString (Integer.toString (key));
		}
		catch (MissingResourceException e) {

			// Test to see if this error occurred because the resource
			// was not found or because it is outside our range.
			if (key >= 6000 && greatestDriverErrCode >= key) {
				// resource was not found. rethrow exception
				throw e;
			}
			else {
				// We need to construct our own message because this error
				// coming from the server or other driver
				if (key > 0) {
					// Codes outside 6000 to 11000 are treated as coming from the server or another
					// driver; a positive code such as 100 gives the SQLWARN text followed by "
					// 100".
					message = getString (Integer.toString(SQLWARN)) + " " + key;
				}
				else if (key < 0) {
					// A negative code such as -204 gives the SQLERR text followed by " -204".
					message = getString (Integer.toString(SQLERR)) + " " + key;
				}

				// With details, the PARAMS text and one placeholder per detail are appended: three
				// details give " {0}, {1}, {2}", with the separator going before every tag except
				// the first.
				if (numberOfParms > 0) {
					String paramTags = "";
					for (int i = 0; i < numberOfParms; i++) {
						if (i > 0 && i != numberOfParms)
							paramTags += ", ";

						paramTags += "{" + i + "}";
					}
					return message + " " + getString(Integer.toString(PARAMS)) +
					  " " + paramTags;
				}
			}
		}

		// This is reached either with the resource entry or with a built message when there are no
		// details.
		return message;
	}
}
