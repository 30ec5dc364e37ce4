/*
 * Rebuilds SQL text by walking a parse tree in pre-order and appending each node's value, or with
 * findVerbOnly returns just the statement's leading verb. In that mode visit stops the walk at the
 * first valued non-whitespace node other than "create", so for nodes create, space, table the
 * collected text is "create table", which is returned whole because its first word starts with
 * CREATE.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class BaseSQLStringGenerator implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    private boolean findVerbOnly;
    private StringBuffer SQL;

    public String generateSQL(BaseSQLTreeNode rootNode, boolean findVerbOnly, BaseExceptions exceptions) throws SQLException
    {
	BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
	this.findVerbOnly = findVerbOnly;
	SQL = new StringBuffer();
	traverser.setExceptions(exceptions);
	traverser.setVisitor(this);
	traverser.traverse(rootNode);

	if(findVerbOnly)
	{
	    StringTokenizer st = new StringTokenizer(SQL.toString());
	    String verb = st.nextToken();

	    // Any first word that starts with SELECT, in any letter case, is returned as lowercase
	    // "select".
	    if(verb.toUpperCase().startsWith("SELECT"))
	    {
		verb = "select";
	    }
	    else if(verb.toUpperCase().startsWith("CREATE"))
	    {
		verb = verb + " " + st.nextToken();
	    }

	    return verb;
	}

	return SQL.toString();
    }

    public boolean visit(BaseSQLTreeNode node, int level) throws SQLException
    {
	boolean status = true;

	if(node.value != null)
	{
	    SQL.append(node.value);
	}

	if(findVerbOnly)
	    if(node.value != null)
	        if((node.type != BaseSQLTreeNode.NODE_WHITESPACE))
	            if(!node.value.equalsIgnoreCase("create"))
	                status = false;

	return status;
    }
}
