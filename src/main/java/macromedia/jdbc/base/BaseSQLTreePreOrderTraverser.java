/*
 * Walks a first-child/next-sibling tree in pre-order, passing each node to visit before its
 * children. A false result ends the whole walk by stopping the child loop and propagating up every
 * enclosing call. level rises on entry and falls on exit, so children are visited one level deeper
 * than their parent; a null node yields true.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public final class BaseSQLTreePreOrderTraverser extends BaseSQLTreeTraverser
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    //---------------------------------------------------------------------------------------------------------
    //
    // Function: traverse
    //
    //    Traverse the tree in pre-order.
    //
    //---------------------------------------------------------------------------------------------------------

    public boolean traverse(BaseSQLTreeNode node)
	throws SQLException
    {
	boolean status = true;
	level++;
	if (node != null)
	{
	    status = visit(node, level);
	    if (status)
	    {
		BaseSQLTreeNode childNode = node.leftMostChild();
		while (childNode != null && status)
		{
		    status = traverse(childNode);
		    childNode = childNode.getRightSibling();
		}
	    }
	}
	level--;
	return status;
    }
}
