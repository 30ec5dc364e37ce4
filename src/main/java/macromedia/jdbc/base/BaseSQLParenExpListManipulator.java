package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class is used to find the items in a parenthesized list.
 * The opening and closing parentheses do not count in this list.
 */
public class BaseSQLParenExpListManipulator extends BaseSQLListManipulator
{
	private static String footprint = "$Revision:   3.0.2.0  $";
	
	private int parenNestingLevel;
	private int listElementCount;
	
	/**
	 * This method traverses the SQL parse tree that is passed to it. It
	 * finds the parenthesized expression list and returns the number of elements 
	 * in that list as well as the elements themselves.
	 * NOTE - Everything is returned as nodes. The caller must check for procedures,
	 * functions, strings, etc. 
	 */
	public int countElements(BaseSQLTreeNode sqlNode, BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		parenNestingLevel = -1;
		listElementCount = 0;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);

		// An empty "()" opens element 1 but collects nothing, so it counts as 0 elements.
		if (listElementCount == 1 && listElements.size() == 0)
			listElementCount = 0;

		return listElementCount;
	}

	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
		throws SQLException
	{
		boolean traverseChildren = true;
		boolean addToList        = true;
		char currentValue;
		
		if (sqlNode.value != null)
		{
			currentValue = sqlNode.value.charAt(0);
			
			if (currentValue == '(')
			{
				parenNestingLevel++;
				// The first '(' opens the list and is not stored. For "(a, f(b, c))" the count is
				// 2, because the commas inside f are at depth 1.
				if (listElementCount == 0)
				{
					addToList = false;
					listElementCount = 1;
				}
			}
			else
			if (currentValue == ')')
			{
				parenNestingLevel--;
				// Depth -1 is the list's own closing parenthesis, which is not stored.
				if (parenNestingLevel == -1)
				{
					addToList = false;
					traverseChildren = false;
				}
			}
			else
			if (parenNestingLevel == 0 && currentValue == ',')
			{
				addToList = false;
				listElementCount++;
			}

			// Nodes before the opening parenthesis are skipped, because listElementCount is still
			// 0.
			if (listElementCount > 0 && addToList)
			{
				listElements.addElement(new Integer(listElementCount-1));
				listElements.addElement(sqlNode);
			}
		}

		return traverseChildren;
	}
}
