package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class implements a SQL parser that performs no actual parsing.  The whole input SQL is
 * placed, unchanged, in a single child node under the root node of the returned tree.
 */
 
final class BaseSQLParser_PassThrough extends BaseSQLParser
{
    private static String footprint = "$Revision:   3.0.2.0  $";
	
	BaseSQLParser_PassThrough( )
	{
	}
	
	/**
	 * Wraps the given SQL string, without inspecting it, in a node hung under a root node.
	 * @param fullSQLString is the SQL string we wish to parse
	 * @param delimiter is not used by this parser
	 * @return a root BaseSQLTreeNode whose only child holds the input SQL
	 * @throws SQLException declared for compatibility with other parsers
	 */
    public BaseSQLTreeNode parse( String fullSQLString, char delimiter) throws SQLException {
	    // Type 1 marks the root and type 16 the child holding the text; the whole input, including
	    // null, becomes one child.
	    BaseSQLTreeNode escapeFunctionRoot =
            new BaseSQLTreeNode( 1 );

        BaseSQLTreeNode functionValueNode =
            new BaseSQLTreeNode( 16,
                                 fullSQLString );

        // The root always ends up with exactly one child.
        escapeFunctionRoot.setNextChild( functionValueNode );

        return escapeFunctionRoot;
    }
}
