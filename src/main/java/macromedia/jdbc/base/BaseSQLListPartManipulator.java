package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class is used to find the select list in a query.
 * It can count the elements of the select list, collecting them
 * into the list elements, or replace the select list.
 */
public class BaseSQLListPartManipulator extends BaseSQLListManipulator
{
	private static String footprint = "$Revision:   3.1.1.0  $";
	
	/**
	 * parenNestingLevel and stopLevel stay -1 until the type-14 node that starts the select list
	 * is visited.
	 */
	private int parenNestingLevel;
	private int listElementCount;
	private int stopLevel;
	private String selectListReplacement;
	
	
	/**
	 * This method traverses the SQL parse tree that is passed to it. It
	 * finds the select list and replaces it with the the string given, if
	 * that string is not null. For a query like
	 * "select * from table_a, table_b" the replacement could be
	 * "table_a.colA, table_b.colB, table_b.colC".
	 */
	public void replaceSelectList(BaseSQLTreeNode sqlNode,
								  String selectListReplacement,
								  BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		this.selectListReplacement = selectListReplacement;
		
		parenNestingLevel = -1;
		listElementCount = 0;
		stopLevel = -1;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);
	}
	
	/**
	 * This method traverses the SQL parse tree that is passed to it. It
	 * finds the select list and returns the number of elements in that
	 * list. 
	 */
	public int countElements(BaseSQLTreeNode sqlNode, BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		// listElements is not reset here.
		selectListReplacement = null;
		parenNestingLevel = -1;
		listElementCount = 0;
		stopLevel = -1;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);
		
		return listElementCount;
	}

	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
		throws SQLException
	{
		boolean traverseChildren = true;

		if (sqlNode.type == 14)
		{
			// Counting starts at 1, and each comma at parenthesis depth 0 adds one. So "a, f(b,
			// c)" counts 2, because the comma inside f is at depth 1.
			parenNestingLevel = 0;
			listElementCount = 1;
			stopLevel = currentLevel;
			
			if (selectListReplacement != null)
			{
				// The replacement is padded with spaces so it does not run into neighbouring
				// tokens. It replaces the whole subtree, so none of the old children are visited.
				sqlNode.replaceSubTreeWithSingleNode(new BaseSQLTreeNode(16,
											   " "+selectListReplacement+" "));
				traverseChildren = false;
			}		
		}
		else
		if (stopLevel == currentLevel)
		{
			// Reaching the select list's own level again means its subtree is finished.
			traverseChildren = false;
		}
		else
		if (sqlNode.value != null &&	stopLevel != -1)
		{
			char currentValue = sqlNode.value.charAt(0);
			
			if (currentValue == '(')
				++parenNestingLevel;
			else
			if (currentValue == ')')
				--parenNestingLevel;

			if (sqlNode.value.charAt(0) == ',' && parenNestingLevel == 0)
				listElementCount++;
			else
			{
				// Stored as a 0-based element index followed by the node, in the layout
				// BaseSQLListManipulator reads.
				listElements.addElement(new Integer(listElementCount-1));
				listElements.addElement(sqlNode);
			}
		}

		return traverseChildren;
	}
}
