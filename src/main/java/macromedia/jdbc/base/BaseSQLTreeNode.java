/*
 * Builds and edits an SQL parse tree stored as first-child/next-sibling links, where each node
 * keeps its leftmost child, its right sibling and a parent back-link. Children are appended by
 * walking the sibling chain to its end, so adding costs time linear in the number of children.
 * replaceRange splices a new subtree over a run of siblings, using a node locator to find where
 * that run ends.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseSQLTreeNode 
{
    private static final String footprint = "$Revision:   3.3.1.0  $";

    static final int NODE_ROOT	    = 1;
    static final int NODE_STATEMENT_ROOT= 2;
    static final int NODE_SELECT_STATEMENT= 3;
    static final int NODE_INSERT_STATEMENT= 4;
    static final int NODE_UPDATE_STATEMENT= 5;
    static final int NODE_UNKNOWN_STATEMENT= 6;
    static final int NODE_PAREN_ROOT= 7;
    static final int NODE_FROM_CLAUSE= 8;
    static final int NODE_WHERE_CLAUSE=9;
    static final int NODE_GROUPBY_CLAUSE= 10;
    static final int NODE_SETOP_ROOT    = 11;
    static final int NODE_ORDERBY_CLAUSE= 12;
    static final int NODE_HAVING_CLAUSE = 13;
    static final int NODE_LIST_PART	    = 14;
    static final int NODE_STATEMENT_SEPARATOR = 15;
    static final int NODE_UNKNOWN	    = 16;
    static final int NODE_ESCAPE_ROOT   = 17;
    static final int NODE_PARAMETER	    = 18;
    static final int NODE_COMMA		= 19;
    static final int NODE_WHITESPACE	= 20;
    static final int NODE_COMMENT		= 21;
    static final int NODE_QUERY_EXP		= 22;

    // Data members.

    int	type;
    String value;

    private BaseSQLTreeNode parent;
    private BaseSQLTreeNode rightSibling;
    private BaseSQLTreeNode leftMostChild;

    // Constructors.

    BaseSQLTreeNode(int type)
    {
	this.type = type;
    }

    BaseSQLTreeNode(int type, String value)
    {
	this.type = type;
	this.value = value;
    }

    // Basic accessors.

    public void setParent(BaseSQLTreeNode node)
    {
	parent = node;	
    }

    public BaseSQLTreeNode getParent()
    {
	return parent;	
    }


    /**
     * Appends newChild after the last existing child, and null is ignored. newChild may head a
     * chain of right siblings, and the closing loop gives every node in that chain this node as
     * parent, so a whole list is attached in one call.
     */
    public void setNextChild(BaseSQLTreeNode newChild)
    {
	if (newChild == null)
	    return;
	newChild.parent = this;

	if (leftMostChild != null)
	{
	    BaseSQLTreeNode node;

	    for (node = leftMostChild; node.rightSibling != null; node = node.rightSibling)
		;
		

	    node.rightSibling = newChild;
	}
	else
	{
	    leftMostChild = newChild;
	}

	while (newChild.rightSibling != null)
	{
	    newChild = newChild.rightSibling;
	    newChild.parent = this;
	}
    }


    public void setRightSibling(BaseSQLTreeNode newSibling)
    {
	rightSibling = newSibling;
    }

    /**
     * Recurses to the end of this node's sibling chain and links newSibling there with this node's
     * parent; any nodes already chained behind newSibling keep their own parent fields.
     */
    public void addNextSibling(BaseSQLTreeNode newSibling)
    {
	if (rightSibling != null)
	{
	    rightSibling.addNextSibling(newSibling);
	}
	else
	{
	    rightSibling =  newSibling;
	    if (newSibling != null)
		newSibling.parent = parent;
	}
    }


    // Functions to facilitate tree traversal and tree modification.

    public BaseSQLTreeNode leftMostChild()
    {
	return leftMostChild;
    }

    public BaseSQLTreeNode getRightSibling()
    {
	return rightSibling;
    }

    /**
     * Returns the left sibling, or the parent when this is the leftmost child, or null for a node
     * with no parent. The node must be in its parent's child list, since the scan stops only on
     * reaching it.
     */
    public BaseSQLTreeNode getPrevious()
    {
	BaseSQLTreeNode siblingNode = null;

	if (parent != null)
	{
	    BaseSQLTreeNode childNode = parent.leftMostChild;

	    while (childNode != this)
	    {
		siblingNode = childNode;
		childNode = childNode.rightSibling;
	    }

	    if (siblingNode == null)
		siblingNode = parent;
	}
	return siblingNode;
    }

    /**
     * Detaches every child from this node and clears each child's parent, while the sibling links
     * among the former children are kept.
     */
    public void removeChildren()
    {
	if (leftMostChild == null)
	    return;

	BaseSQLTreeNode node = leftMostChild;
	leftMostChild = null;
	while (node != null)
	{
	    node.parent = null;
	    node = node.rightSibling;
	}
    }

    public void replaceSubTreeWithSingleNode(BaseSQLTreeNode newNode)
    {
	leftMostChild = newNode;
	newNode.parent = this;
    }

    /**
     * Replaces the sibling run from rangeRoot to the sibling whose subtree holds rangeEnd with
     * newSubRoot. For children A B C D, rangeRoot B and rangeEnd inside C, the list becomes A,
     * newSubRoot, D. rangeRoot must have a parent and rangeEnd must lie under rangeRoot or a later
     * sibling; newSubRoot's parent field is not set here.
     */
    public void replaceRange(BaseSQLTreeNode rangeRoot, BaseSQLTreeNode rangeEnd, BaseSQLTreeNode newSubRoot, BaseExceptions exceptions) throws SQLException
    {
	// Find previous node (to range and to new root).

	BaseSQLTreeNode parent = rangeRoot.getParent();
	if (parent.leftMostChild != rangeRoot)
	{
	    BaseSQLTreeNode prevNode;

	    for (prevNode = parent.leftMostChild; prevNode.rightSibling != rangeRoot; prevNode = prevNode.rightSibling)
		;
		

	    prevNode.rightSibling = newSubRoot;
	}
	else
	{
	    parent.leftMostChild = newSubRoot;
	}

	// Find and make the new sibling of the last node in the range the first node to the right of it.

	BaseSQLTreeNode node = rangeRoot;

	while (!existsInSubtree(node, rangeEnd, exceptions))
	    node = node.rightSibling;
		
	newSubRoot.rightSibling = node.rightSibling;
    }

    /**
     * The identity check comes first, so a node counts as inside its own subtree without running
     * the locator.
     */
    private boolean existsInSubtree(BaseSQLTreeNode parent, BaseSQLTreeNode searchForNode, BaseExceptions exceptions) throws SQLException
    {
	if (parent == searchForNode)
	    return true;

	BaseSQLNodeLocator locator = new BaseSQLNodeLocator();
	return locator.exists(parent, searchForNode, exceptions);
    }
}
