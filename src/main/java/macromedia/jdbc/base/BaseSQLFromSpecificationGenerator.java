package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * This class is used to return a list of the items contained in the from
 * specification. For example, if the from specification is
 * 
 * " from table1 t1, table2 as t2, fn(a, b) "
 * 
 * the list of the items would be:
 * 		"table1"
 * 		" "
 * 		"t1"
 * 		","
 * 		" "
 * 		"table2"
 * 		" "
 * 		"as"
 * 		" "
 * 		"t2"
 * 		","
 * 		" "
 * 		"fn"
 * 		"("
 * 		"a"
 * 		","
 * 		" "
 * 		"b"
 * 		")" 
 *
 */
public class BaseSQLFromSpecificationGenerator implements BaseSQLTreeTraversalVisitor
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	private int fromLevel;
	private Vector objectsInSpecification;

	/**
	 * This method traverses the SQL parse tree that is passed to it. It
	 * pulls the from specification from the parse tree.
	 */
	protected void generate(BaseSQLTreeNode sqlNode, BaseExceptions exceptions)
			throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
		
		// objectsInSpecification is not reset here. A second generate call on the same instance
		// therefore sees a FROM as already found and leaves the list null.
		fromLevel = 0;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);
	}

	/**
	 * Return the number of items in the list of the from specification. See
	 * top of page for a list for the example:
	 * 		" from table1 t1, table2 as t2, fn(a, b) "
	 */
	protected int getSpecificationObjectCount()
	{
		int count = 0;
		
		// Returns 0 both when no FROM was found and when a second FROM set the list to null.
		if (objectsInSpecification != null)
			count = objectsInSpecification.size();
			
		return count;
	}
	
	/**
	 * Given an index, return the particular value in the list. See
	 * top of page for list for example:
	 * 		" from table1 t1, table2 as t2, fn(a, b) "
	 */
	protected String getSpecificationObject(int index)
	{
		return (String)objectsInSpecification.elementAt(index);
	}
	
	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
			throws SQLException
	{
		boolean traverseChildren = true;
		
		// Type-20 nodes and values starting with ';' are not collected. A value must not be empty,
		// since charAt(0) is read.
		if (sqlNode.value != null
		&&  sqlNode.type != 20
		&&  sqlNode.value.charAt(0) != ';')
		{
			if (sqlNode.value.equalsIgnoreCase("FROM"))
			{
				// If we haven't found the from specification yet, then
				// set it.
				if (objectsInSpecification == null)
				{
					objectsInSpecification = new Vector();
					// Later nodes are collected only while they are deeper than the FROM keyword.
					// A node at its level or above ends the specification. The keyword itself is
					// never collected.
					fromLevel = currentLevel;
				}
				else
				{
					// We've found a from spec but it's not the right one.
					// This is what happens for a subquery - we've already
					// found the outer one. So, set the return value to
					// null to indicate we couldn't get the right from spec
					// and stop traversing.
					objectsInSpecification = null;
					traverseChildren = false;
				}
			}
			else
			if (objectsInSpecification != null)
			{
				// If we're currently inside the from set, check to see
				// if we're out of it.
				if (currentLevel <= fromLevel)
					traverseChildren = false;
				else
					objectsInSpecification.addElement(sqlNode.value);
			}
		}

		return traverseChildren;
	}
}
