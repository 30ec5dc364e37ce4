package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * This class is used to traverse a list of comma separated items and
 * see and get at the list elements.
 */
class BaseSQLListManipulator implements BaseSQLTreeTraversalVisitor
{
	private static String footprint = "$Revision:   3.2.2.0  $";
	
	/**
	 * This is a flat list of pairs: an Integer element index followed by a node of that element,
	 * in traversal order. Indexes are 0-based. For "a, f(b)" the pairs are (0,a), (1,f), (1,"("),
	 * (1,b), (1,")"), plus any blank tokens.
	 */
	protected Vector listElements;
	
	BaseSQLListManipulator()
	{
		listElements = new Vector();
	}
	
	/**
	 * Given an index, find the element in the list and return its values. 
	 * Notice that index must be an actual index in list, it's not a ordinal
	 * number. As an example, if the following list of elements is encountered:
	 * 		tablea.a, tablea.b, upper(tablea.c))
	 * the values returned for index 2 would make up:
	 * 		"upper(tablea.c)"
	 */
	Vector getElement(int index)
			throws SQLException
	{
		Integer currentListItem;
		BaseSQLTreeNode sqlNode;
		Vector list = null;
		int size;

		size = listElements.size();
		list = new Vector();
	
		for (int j = 0; j < size; j++)
		{
			// j advances twice per pass to read one index/node pair, so listElements must hold an
			// even number of entries.
			currentListItem =	(Integer)listElements.elementAt(j++);
			sqlNode =	(BaseSQLTreeNode)listElements.elementAt(j);

			if (currentListItem.intValue() == index)
				list.addElement(sqlNode.value);
		}
		
		// An index with no nodes yields null, not an empty Vector.
		if (list.size() == 0)
			list = null;

		return list;
	}

	/**
	 * Given an index, find the element in the list and return the list
	 * of parse tree nodes in that element.
	 * Notice that index must be an actual index in list, it's not a ordinal number.
	 */
	Vector getElementNodes(int index)
			throws SQLException
	{
		Integer currentListItem;
		BaseSQLTreeNode sqlNode;
		Vector list = null;
		int size;

		size = listElements.size();
		list = new Vector();
	
		for (int j = 0; j < size; j++)
		{
			currentListItem =	(Integer)listElements.elementAt(j++);
			sqlNode =	(BaseSQLTreeNode)listElements.elementAt(j);

			if (currentListItem.intValue() == index)
				list.addElement(sqlNode);
		}
		
		if (list.size() == 0)
			list = null;

		return list;
	}

	
	/**
	 * Given an index, replace the element in the list. Notice that
	 * index must be an actual index in list; it's not a ordinal number.
	 * As an example, if the following list of elements is encountered:
	 * 		tablea.a, tablea.b, upper(tablea.c))
	 * Changing the second element (index = 1) would result in:
	 * 		tablea.a, c, upper(tablea.c))
	 */
	void setElement(int index, String elementValue,	BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreeNode currentNode = null;
		BaseSQLTreeNode firstNode = null;
		BaseSQLTreeNode lastNode = null;
		Integer currentListItem;
		int size;
		BaseSQLTreeNode sqlNode = null;

		// Get first and last element in list at the given index.
		size = listElements.size();
		for (int j = 0; j < size; j++)
		{
			currentListItem =	(Integer)listElements.elementAt(j++);
			currentNode =		(BaseSQLTreeNode)listElements.elementAt(j);

			if (currentListItem.intValue() == index)
			{
				if (firstNode == null)
				{
					// Skip blank tokens, so firstNode is the first
					// non-blank token of the element.
					if (currentNode.value.trim().length() != 0)
						firstNode = currentNode;
				}

				// lastNode takes every node of the element, so trailing blank tokens fall inside
				// the replaced range while leading ones do not. An index that is not found leaves
				// the tree unchanged.
				lastNode = currentNode;
			}
		}

		// Did we get a valid list element?
		if (lastNode != null)
		{
			// Parse the new string value
			BaseSQLParser parser = new BaseSQLParser_Full();
			parser.setUp(null, exceptions);
			sqlNode = parser.parse(elementValue, '"');

			// Replace nodes found in list element with new parse tree.
			firstNode.getParent().replaceRange(firstNode, lastNode,	sqlNode, exceptions);
		}
	}

	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
		throws SQLException
	{
		// Subclasses override visit to fill listElements. This base visitor collects nothing.
		return true;
	}
}
