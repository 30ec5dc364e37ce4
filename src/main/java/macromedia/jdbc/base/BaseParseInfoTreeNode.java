package macromedia.jdbc.base;

/**
  * A node within the parse info tree.
  *
  * A value of NO_OP (-1) marks a node without an operator.
  * 
 */
public class BaseParseInfoTreeNode
{
    private static String footprint = "$Revision:   3.0.2.0  $";


	/* The parent of this node which is always valid if it's not root.    */
	/* For the root node, parent is null. Always need to check if parent
	* is null before moving up the tree */
	public BaseParseInfoTreeNode 		parent;
	/* The Child node which is valid if the node has subtrees*/
	/* Otherwise, the child is null */
	public BaseParseInfoTreeNode 		child;
	/* The Sibling node which is valid if the node has multiple subtrees at the same level.*/
	/* Otherwise, the sibling is null */
	public BaseParseInfoTreeNode 		sibling;
    /* Op opcode for the token    */
	public int			  		op;
    /* The literal value of the node, mostly used by leaf node    */
	public String				literal;

	public BaseParseInfoTreeNode() 
	{
		parent = null;
		child = null;
		sibling = null;
		// New nodes start unlinked and with no operator, so getXxxNodeOperator on a fresh node
		// yields NO_OP.
		op = BaseParseInfoTreeNode.NO_OP;
		literal = null;
	}

	/**
	  * This parse tree NO_OP opcode will be used to mark the operator that's invalid.
	  * This operator should not be the same as any other parser's opcode.
 	  */
	public static int NO_OP = -1;

   
}

// end of file
