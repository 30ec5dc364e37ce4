package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class is used to process parameters in a SQL syntax tree.
 * 
 */
final class BaseSQLParameterProcessor implements BaseSQLTreeTraversalVisitor
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	private BaseExceptions exceptions;
	
	/**
	 * count is the 0-based position of the next type-18 node in pre-order. After a traversal it
	 * equals the number of such nodes visited.
	 */
	private int count;
	private int parameterIndex;
	private BaseSQLTreeNode getParameterNode;
	private String setNewValue;

	/**
	 * This method traverses the SQL parse tree that is passed to it
	 * and counts the parameter marker nodes found.
	 */
	public int getParameterCount(	BaseSQLTreeNode sqlNode,
									BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		this.exceptions = exceptions;

		count = 0;
		// -1 never equals count, so a counting pass changes no node.
		parameterIndex = -1;
		getParameterNode = null;
		setNewValue = null;
		
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);

		return count;
	}

	/**
	 * This method sets a Parameter.
	 */
	public void setParameterValue(	BaseSQLTreeNode sqlNode,
									int parameterToSet,
									String newValue,
									BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		this.exceptions = exceptions;

		count = 0;
		parameterIndex = parameterToSet;
		// A null newValue turns the traversal into a lookup, so this method cannot set a null
		// value. parameterToSet is 0-based.
		setNewValue = newValue;
		
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);

		return;
	}
	/**
	 * This method gets a Parameter Node.
	 */
	BaseSQLTreeNode getParameter(	int parameter,
									BaseSQLTreeNode sqlNode,
									BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		this.exceptions = exceptions;

		count = 0;
		parameterIndex = parameter;
		setNewValue = null;
		
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);

		return getParameterNode;
	}

	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
			throws SQLException
	{
		boolean traverseChildren = true;
		
		if (sqlNode.type == 18)
		{
			if (parameterIndex == count)
			{
				if (setNewValue != null)
					sqlNode.value = setNewValue;
				else
					getParameterNode = sqlNode;

				traverseChildren = false;
			}
			// count still advances after a match, so nodes are numbered from 0 in visiting order.
			count++;
		}

		return traverseChildren;
	}
}
