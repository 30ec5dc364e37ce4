package macromedia.jdbc.base;

import macromedia.util.UtilDebug;

/**
 * This class overrides the BaseEscape class and adds join escape specific fields and 
 * methods, walking the parse tree built for the join escape.
 */
public class BaseJoinEscape extends BaseEscape
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	/** The current join operation that has been returned. */
	private int joinOperator = BaseParseInfoTreeNode.NO_OP;

	/** The current search condition that has been returned. */
	private String searchCondition = null;

	/** The current table name that has been returned. */
	private String tableName = null;

	/** The current correlation name that has been returned. */
	private String correlationName = null;

	/** A boolean indicating if the first outer join has already been located*/
	private boolean firstOuterJoinRequest = false;

	/** A boolean indicating if the first table reference has already been located*/
	private boolean firstTableReferenceRequest = false;

	/** A cursor pointing to the parse tree node representing the outer join currently
	 * returned.*/
	private BaseParseInfoTreeCursor outerJoinCursor;

	/** A cursor pointing to the parse tree node representing the table reference currently
	 * returned.*/
	private BaseParseInfoTreeCursor tableReferenceCursor;

	/** Stateful parse info for the escape.*/
	BaseParseInfoTree parseInfoTree;

	/** The table reference name built by the parser. */
	String parserBuiltTableReferenceName = "";

	/** The search condition built by the parser. */
	String parserBuiltSearchCondition = "";


	/** Constructor for this class.*/
	public BaseJoinEscape()
	{
		// Initialize the fields
		parseInfoTree = new BaseParseInfoTree();
	}


	/** Resets escape data for the new escape string*/
	public void resetEscapeData()
	{
		// Reset the parent
		super.resetEscapeData();

		// Reset this class
		parseInfoTree.reset();
		// Clearing both first-request flags makes the next move call build a fresh cursor from the
		// root.
		parserBuiltTableReferenceName = "";
		parserBuiltSearchCondition = "";
		firstOuterJoinRequest = false;
		outerJoinCursor = null;
		firstTableReferenceRequest = false;
		tableReferenceCursor = null;
	}


	/** Move to the next outer join node. This method updates Search Condition and
	 * Join Operation using the information contained in the search condition and the
	 * join operation of the parse tree node to which it points.
	 *
	 * @return true if the cursor moved to another outer join, else false
	 */
	public boolean moveToNextOuterJoin()
	{
		boolean moved = true;

		// If this is the first outer join request
		if(!firstOuterJoinRequest)
		{
			// Move to the first outer join node
			outerJoinCursor = new BaseParseInfoTreeCursor(parseInfoTree);

			// This loop follows the second child of each nested join down to the innermost one.
			// Outer joins are then returned innermost first, and each later call steps from the
			// join just returned to its sibling.
			while(true)
			{
				if (!isJoinOperator(outerJoinCursor.getNodeOperator()))
				{
					// We are past the innermost join
					firstOuterJoinRequest = true;
					break;
				}

				// Descend into the join node and move to the child's sibling
				if (!outerJoinCursor.moveToChild())
				{
					// A malformed tree returns false before the flag is set, so the next call
					// starts the walk over from the root.
					UtilDebug.assert_("Unexpected parse tree.", false);
					return false;
				}

				if (!outerJoinCursor.moveToSibling())
				{
					UtilDebug.assert_("Unexpected parse tree.", false);
					return false;
				}
			}
		}

		// If the root is not a join, the loop stops at the root and this step finds no outer join.
		if (outerJoinCursor.moveToSibling())
		{
			moved = true;
		}
		else
		{
			moved = false;
		}

		// If we successfully moved to the next outer join
		if (moved)
		{
			// Store the search condition and the join operation
			searchCondition = outerJoinCursor.getNodeLiteral();

			// The sibling just read holds the search condition. Its parent is the join whose
			// operator is reported.
			if (!outerJoinCursor.moveToParent())
			{
				UtilDebug.assert_("Unexpected parse tree.", false);
				return false;
			}

			// move to the join operator
			joinOperator = outerJoinCursor.getNodeOperator();
		}
		else
		{
			// No more outer joins
			// Reset the corresponding fields
			searchCondition = null;
			joinOperator = BaseParseInfoTreeNode.NO_OP;
			moved = false;
		}

		return moved;
	}


	/** Move to the next table reference node. This method updates the Table reference name
	 * and the associated correlation name using the information contained in the table
	 * reference node to which it points.
	 *
	 * @return true if the cursor moved to another table reference, else false
	 */
	public boolean moveToNextTableReference()
	{
		boolean moved = true;

		// If this is the first table reference request
		if(!firstTableReferenceRequest)
		{
			tableReferenceCursor = new BaseParseInfoTreeCursor(parseInfoTree);
			// This overwrites the operator left by moveToNextOuterJoin, so interleaving the two
			// walks changes what getCurrentJoinOperator returns.
			joinOperator = tableReferenceCursor.getNodeOperator();

			// Move to the first table reference node
			if (!tableReferenceCursor.moveToChild())
			{
				UtilDebug.assert_("Unexpected parse tree.", false);
				return false;
			}		
			else
			{
				firstTableReferenceRequest = true;
			}
		}
		else
		{
			// Rules for the next sibling: a table reference is taken directly, a join is entered
			// at its first child, and a search condition ends the walk.
			if (BaseEscapeParseInfoTreeNode.TABLE_REFERENCE_OP == tableReferenceCursor.getSiblingNodeOperator())
			{
				if (!tableReferenceCursor.moveToSibling())
				{
					UtilDebug.assert_("Unexpected parse tree.", false);
					return false;
				}
				else
				{
					moved = true;
				}
			}
			else if (isJoinOperator(tableReferenceCursor.getSiblingNodeOperator()))
			{
				// Move to the next table reference
				if (!tableReferenceCursor.moveToSibling())
				{
					UtilDebug.assert_("Unexpected parse tree.", false);
					return false;
				}
				else
				{
					if (!tableReferenceCursor.moveToChild())
					{
						UtilDebug.assert_("Unexpected parse tree.", false);
						return false;
					}
					else
					{
						moved = true;
					}
				}
			}
			else if (BaseEscapeParseInfoTreeNode.SEARCH_CONDITION_OP == tableReferenceCursor.getSiblingNodeOperator())
			{
				moved = false;
			}
			else
			{
				UtilDebug.assert_("Unexpected parse tree.", false);
				return false;
			}
		}

		// If we successfully moved to the next table reference
		if (moved)
		{
			// Store the table reference name and the corresponding correlation name
			tableName = getCurrentTableName();
			correlationName = getCurrentCorrelationName();
		}
		else
		{
			// No more table references
			// Reset the corresponding fields
			tableName = null;
			correlationName = null;
		}

		return moved;
	}


	/** The method to determine if an operation is a join operation.
	 *
	 * @param operator operator to be checked.
	 * @return true if it is a join operation else false
	 */
	private boolean isJoinOperator(int operator)
	{
		return ((BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP == operator) ||
				(BaseEscapeParseInfoTreeNode.RIGHT_OUTER_JOIN_OP == operator) ||
				(BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP == operator));
	}


	/** Get the search condition of the current outer join
	 *
	 * @return the associated search condition
	 */
	public String getCurrentSearchCondition()
	{
		return searchCondition;
	}


	/** Get the current join operation
	 *
	 * @return the associated join operation
	 */
	public int getCurrentJoinOperator()
	{
		return joinOperator;
	}



	/** Get the table name of the current table reference.
	 *
	 * @return the current table reference name
	 */
	public String getCurrentTableName()
	{
		// A copy is used so that reading the name never moves the walk cursor. Call this only
		// after moveToNextTableReference has placed that cursor.
		BaseParseInfoTreeCursor currentManipulationCursor = new BaseParseInfoTreeCursor(tableReferenceCursor);

		// Move to the first child of the current node 
		if (!currentManipulationCursor.moveToChild())
		{
			UtilDebug.assert_("Unexpected parse tree.", false);
			return null;
		}
		else
		{
			return currentManipulationCursor.getNodeLiteral();
		}
	}


	/** Get the correlation name of the current table reference.
	 *
	 * @return the current correlation name
	 */
	public String getCurrentCorrelationName()
	{
		// This expects a table reference node whose second child is a correlation node. That
		// node's child is either a correlation name or an empty node.
		BaseParseInfoTreeCursor currentManipulationCursor = new BaseParseInfoTreeCursor(tableReferenceCursor);

		// Move to the first child of the current table reference node
		if (!currentManipulationCursor.moveToChild())
		{
			UtilDebug.assert_("Unexpected parse tree.", false);
			return null;
		}
		// Move to the second child (i.e. the correlation node) of the table reference node
		else if (!currentManipulationCursor.moveToSibling())
		{
			UtilDebug.assert_("Unexpected parse tree.", false);
			return null;
		}
		// Move to the child of the correlation node
		else if (!currentManipulationCursor.moveToChild())
		{
			UtilDebug.assert_("Unexpected parse tree.", false);
			return null;
		}
		else if (BaseEscapeParseInfoTreeNode.CORRELATION_NAME_OP == currentManipulationCursor.getNodeOperator())
		{
			return currentManipulationCursor.getNodeLiteral();
		}
		else if(BaseEscapeParseInfoTreeNode.EMPTY_OP == currentManipulationCursor.getNodeOperator())
		{
			// A missing correlation name returns null, the same value the malformed-tree branches
			// return.
			return null;
		}
		else
		{
			UtilDebug.assert_("Unexpected parse tree.", false);
			return null;
		}
	}
}
