package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class builds a parse tree (BaseSQLTreeNode) for a SQL statement.
 * It is used to build the parse tree for SQL Statements and for the 
 * more primitive "List Manipulator" getting at items in the parse tree.
 * 
 */
abstract class BaseSQLParser 
{
	private static String footprint = "$Revision:   3.1.2.0  $";

	/**
	 * This member stores a link to the parent object that contains this Parser object.
	 */
	protected BaseSQL sqlProcessor;
	
	protected BaseExceptions exceptions;

	/**
	 * Used by the parser to set up pointers to parent objects.
	 * 
	 * @param parent The BaseSQL object that contains the parser.
	 * @param exceptions The exception handler.
	 */
	void setUp(BaseSQL parent, BaseExceptions exceptions)
	{	
		// parent may be null, as the escape processor and the list manipulator pass it.
		sqlProcessor = parent;
		this.exceptions = exceptions;
	}

	/**
	 * Parses the given SQL text and returns the root of the parse tree,
	 * or null if the text could not be parsed.
	 * 
	 * @param serverSQL The string containing the original text of the SQL that will be 
	 * 	 		parsed by this parser.
	 * 
	 * @param leadingEscapeChar A quoting character used when scanning the SQL.
	 * 
	 * @returns nodeSubParse The node returned by this parser's parse call.
	 */
	abstract BaseSQLTreeNode parse(String serverSQL, char leadingEscapeChar) throws SQLException;

}
