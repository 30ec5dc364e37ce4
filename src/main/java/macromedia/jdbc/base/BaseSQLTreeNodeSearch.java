/*
 * Finds the first node of a given type in pre-order, parent before its children and children left
 * to right. visit returns false on a match, which halts the traversal, so foundNode holds that
 * first match; search returns null when no node matches.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

public class BaseSQLTreeNodeSearch implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    int searchNodeType;
    BaseSQLTreeNode foundNode;
    private Vector objectsInSpecification;

    protected BaseSQLTreeNode search(BaseSQLTreeNode root, int searchNodeType, BaseExceptions exceptions) throws SQLException
    {
	BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
	foundNode = null;
	this.searchNodeType = searchNodeType;

	traverser.setExceptions(exceptions);
	traverser.setVisitor(this);

	traverser.traverse(root);
	return foundNode;

    }

    public boolean visit(BaseSQLTreeNode node, int level) throws SQLException
    {
	boolean status = true;

	if (node.type == searchNodeType)
	{
	    status = false;
	    foundNode = node;
	}

	return status;
    }
}
