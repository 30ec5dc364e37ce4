package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class is used to see if a particular node exists
 * in a parse tree.
 *
 */
public class BaseSQLNodeLocator implements BaseSQLTreeTraversalVisitor
{
    private static String footprint =
    	"$Revision:   3.0.2.0  $";

	private BaseSQLTreeNode searchNode;
	private boolean searchNodeFound;
	
	/**
	 * This method traverses the SQL parse tree that is passed to it. It
	 * searches for a particular node in the tree. It returns true if
	 * the node exists and false otherwise.
	 */
	public boolean exists(BaseSQLTreeNode sqlNode,
						  BaseSQLTreeNode searchNode,
						  BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser;
		traverser = new BaseSQLTreePreOrderTraverser();

		this.searchNode = searchNode;
		searchNodeFound = false;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);

		return searchNodeFound;
	}

	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
		throws SQLException
	{
		boolean traverseChildren = true;

		// The node is matched by reference, not by equal content. Once it is found, its children
		// are skipped, but other nodes are still visited and the result stays true.
		if (sqlNode == searchNode)
		{
			searchNodeFound = true;
			traverseChildren = false;
		}
		
		return traverseChildren;
	}
}
