package macromedia.jdbc.base;

import macromedia.util.UtilDebug;

/**
 * This class is the actual parse tree that represents a string of SQL.
 * It has nodes encompassing how the .java and .jj files might be represented
 * programmatically.
 */
public class BaseParseInfoTree
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * The top level, or head, of the tree.
     */
    protected BaseParseInfoTreeNode rootNode;

    /**
     * A local counter for debugging and verification purposes.
     */
    protected int nodesInTree = 0;

    ///////////////////////
    //  Object methods   //
    ///////////////////////

    public void reset()
    {
	// Only the counter is reset; rootNode keeps its value.
	nodesInTree=0;
    }
    /**
     * Creates a new, unconnected node.  Subclasses may override this
     * to create nodes of their own class.
     *
     * @return The new node.
     */
    protected BaseParseInfoTreeNode createGenericNode()
    {
		return new BaseParseInfoTreeNode();
    }
    
    /**
     * Add a node to the parse tree referring to a SQL operator, such
     * as "=" for non-literals.  This is used both to debug the .java
     * parser and to build the interactive .jj parser.
     *
     * @param operator A defined operator from OperatorDefs.
     *
     * @return The new node is added to the parse tree.
     */
    public final BaseParseInfoTreeNode createNode(
	int operator
    )
    {
	// Going through createGenericNode lets a subclass supply its own node class while the counter
	// stays correct.
	BaseParseInfoTreeNode newNode = createGenericNode();
	newNode.op = operator;
	nodesInTree ++;
	return newNode;
    }

    /**
     * Add a node to the parse tree referring to a literal.
     *
     * @param operator A defined operator from OperatorDefs.
     *
     * @param literal The characters for the literal, or the
     * string for text, or the integer value for integers.
     *
     * @return The new node.
     */
    public final BaseParseInfoTreeNode createLiteralNode(
	int operator,
	String literal
    )
    {
	BaseParseInfoTreeNode newNode = createNode(operator);
	newNode.literal = literal;
	return newNode;
    }

    /**
     * Add a node to the parse tree that will be the parent of an
     * existing node.
     *
     * @param operator A defined operator from OperatorDefs.
     *
     * @return The parent of the current child node.  It will have no
     * siblings.
     */
    public final BaseParseInfoTreeNode createParentNode(
	int operator,
	BaseParseInfoTreeNode child
    )
    {
	BaseParseInfoTreeNode newNode = createNode(operator);
	connectChild(newNode, child);
	return newNode;
    }

    /**
     * Set the nodes operator field to op
     *
     *
     * @param op A defined operator from OperatorDefs.
     *
     */

    public final void setNodeOperator(
	BaseParseInfoTreeNode parent,
	int op
    )
    {
	parent.op = op;
    }

    /**
     * Make sure the child belongs to the parent.
     *
     * @param parent The former childless parent node.
     * @param child The child to be adopted by the parent.
     */
    public final void connectChild (
	BaseParseInfoTreeNode parent,
	BaseParseInfoTreeNode child
    )
    {
		BaseParseInfoTreeNode workNode;
	// A parent may receive children only once; calling this again would drop the existing child
	// list.
	UtilDebug.assert_("Created dangling pointer", parent.child == null);
	parent.child = child;
	// The whole sibling chain starting at the child gets this parent, and each must not already
	// belong to another parent.
	for (workNode = child; workNode != null; workNode = workNode.sibling) {
            UtilDebug.assert_("Created dangling pointer", workNode.parent == null);
            workNode.parent = parent;
	}
    }
     
    /**
     * Add the sibling to the node.
     *
     * @param node1 The node that will have the sibling.
     * @param node2 The node to be adopted as a sibling.
     */
    public final void connectSiblings (
	BaseParseInfoTreeNode node1,
	BaseParseInfoTreeNode node2
    )
    {
	// The order of the asserts matters: node1 must have no sibling yet, so this links nodes
	// without overwriting an existing chain.
	UtilDebug.assert_("Missing sibling node.", node2 != null);
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);
	node1.sibling = node2;
    }

    /**
     * Add several siblings to the node.
     *
     * @param node1 The node that will have the sibling.
     * @param node2 The node to be adopted as a sibling.
     */
    public final void connectSiblings (
	BaseParseInfoTreeNode node1,
	BaseParseInfoTreeNode node2,
	BaseParseInfoTreeNode node3
    )
    {
	// The new siblings are chained in argument order, node1 to node2 to node3, each previously
	// unlinked.
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);
	node1.sibling = node2;
	UtilDebug.assert_("Missing sibling node.", node3 != null);
	UtilDebug.assert_("Created dangling pointer", node2.sibling == null);
	node2.sibling = node3;
    }

    /**
     * Add several siblings to the node.
     *
     * @param node1 The node that will have the sibling.
     * @param node2 The node to be adopted as a sibling.
     */
    public final void connectSiblings (
	BaseParseInfoTreeNode node1,
	BaseParseInfoTreeNode node2,
	BaseParseInfoTreeNode node3,
	BaseParseInfoTreeNode node4
    )
    {
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);
	node1.sibling = node2;
	UtilDebug.assert_("Created dangling pointer", node2.sibling == null);
	node2.sibling = node3;
	UtilDebug.assert_("Missing sibling node.", node4 != null);
	UtilDebug.assert_("Created dangling pointer", node3.sibling == null);
	node3.sibling = node4;
    }

    /**
     * Add several siblings to the node.
     *
     * @param node1 The node that will have the sibling.
     * @param node2 The node to be adopted as a sibling.
     */
    public final void connectSiblings (
	BaseParseInfoTreeNode node1,
	BaseParseInfoTreeNode node2,
	BaseParseInfoTreeNode node3,
	BaseParseInfoTreeNode node4,
	BaseParseInfoTreeNode node5
    )
    {
	UtilDebug.assert_("Created dangling pointer", node1.sibling == null);
	node1.sibling = node2;
	UtilDebug.assert_("Created dangling pointer", node2.sibling == null);
	node2.sibling = node3;
	UtilDebug.assert_("Created dangling pointer", node3.sibling == null);
	node3.sibling = node4;
	UtilDebug.assert_("Missing sibling node.", node5 != null);
	UtilDebug.assert_("Created dangling pointer", node4.sibling == null);
	node4.sibling = node5;
    }

    /**
     * Add a new sibling to a list of existing siblings.
     *
     * @param firstSibling The first node of the sibling list.
     * @param newSibling Add a sibling to the list.
     */
    public final void addSiblingToList (
	BaseParseInfoTreeNode firstSibling,
	BaseParseInfoTreeNode newSibling
    )
    {
		// Walks to the end of the chain, so appending costs time proportional to the list length;
		// the new node does not get a parent set here.
		BaseParseInfoTreeNode lastSibling;
	// Find the last sibling before doing anything else
		for (lastSibling=firstSibling;
	     lastSibling.sibling != null;
	     lastSibling = lastSibling.sibling);
	UtilDebug.assert_("No Sibling node to add.", newSibling != null);
	lastSibling.sibling = newSibling;
    }

    //////////////////////////
    //  Access methods      //
    //////////////////////////

	final BaseParseInfoTreeNode getRootNode() {
		return rootNode;
	}

	final void setRootNode(BaseParseInfoTreeNode rootNode) {
		this.rootNode = rootNode;
	}

    /**
     * Node validation; currently always succeeds.
     *
     * @return true
     */
    public final boolean validateNodes()
    {
	// Always true; no node check is done.
	return true;
    }
}
