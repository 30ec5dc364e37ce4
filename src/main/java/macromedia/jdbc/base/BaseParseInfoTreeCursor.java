package macromedia.jdbc.base;

// -----------------------------------------------------------------------------
//
/**
  *
  * This class implements a node cursor for the Parse InfoTree.
  * 
 **/
public class BaseParseInfoTreeCursor
{
	// -------------------------- instance variables -------------------------

    private static String footprint = "$Revision:   3.0.2.0  $";

    // ---------------------------- public methods ---------------------------

	/**
	  * Returns the parent of the current node.
	  * This function returns null if no parent node exists.
	  */
	public final BaseParseInfoTreeNode getParentNode ()
	{
		return currentNode.parent;
	}


	/**
	  * Returns the child node of the current node.
	  * This function returns null if no child is present.
	  *	
	  */
	public final BaseParseInfoTreeNode getChildNode ()
	{
        return currentNode.child;
	}

	/**
	  * Returns the sibling node of the current node.
	  * This function returns null if no sibling node exists.
	  */
	public final BaseParseInfoTreeNode getSiblingNode () 
	{
		return currentNode.sibling;
	}

	/**
	  * Get the literal attribute of the node
	  * This function returns null if no literal is present.
	  */
	public final String getNodeLiteral ()
	{
		return currentNode.literal;
	}

	/**
	  * Get the int opcode of the node.
	  */
	public final int getNodeOperator ()
	{
		return currentNode.op;
	}

    /**
      *
      * Creates a cursor positioned at the root node of the given ParseInfoTree.
      *
      * @param aParseInfoTree     the ParseInfoTree.
      *
      */
    BaseParseInfoTreeCursor(BaseParseInfoTree aParseInfoTree)
    {
    	parseInfoTree = aParseInfoTree;
    	// The cursor starts at the root and holds no node of its own; it shares nodes with the
    	// tree.
    	currentNode =  aParseInfoTree.getRootNode();
    }

    /**
      *
      * Creates a cursor positioned at the same node as the given cursor.
      *
	  * @param	aCopy			the cursor to copy from
      */
    BaseParseInfoTreeCursor (BaseParseInfoTreeCursor aCopy) 
	{
		// Shallow copy, so both cursors walk the same nodes and can then move independently.
		parseInfoTree = aCopy.parseInfoTree;
		currentNode = aCopy.currentNode;
    }
	
	/**
	  * Copies all of the member variables from the passed in object.
	  *
	  * @param	copy			the object to copy from
	  */
	public void copy (BaseParseInfoTreeCursor copy)
	{
		// Assignment only; nodes are shared with the source cursor, not duplicated.
		currentNode = copy.currentNode;
		parseInfoTree = copy.parseInfoTree;

	}
	
	/**
	  * Returns true if the given cursor points to the same node as this
	  * cursor.
	  */
	public boolean equals (BaseParseInfoTreeCursor copy) 
	{
		// Equality is by identity of both the node and the tree, not by node contents. This
		// overloads equals rather than overriding Object.equals, so collections will not use it.
		return (currentNode == copy.currentNode &&
				parseInfoTree == copy.parseInfoTree);
	}

    /**
      *
      * This method returns the operator of the parent node.
	  * Returns NO_OP; if there is no parent node.
      *
      * @return     parent node's operator
      */
    public final int getParentNodeOperator()
    {
	   // Guarded so a cursor at the root yields NO_OP instead of a NullPointerException.
	   if (currentNode.parent != null) {
		   return getParentNode().op;
	   }
	   return BaseParseInfoTreeNode.NO_OP;
    }

	/**
      *
      * This method returns the operator of the child node.
      * Returns NO_OP; if there is no child node.
      *
      * @return     child node's operator
      */
    public final int getChildNodeOperator()
    {
	   if (currentNode.child != null) {
		   return getChildNode().op;
	   }
	   return BaseParseInfoTreeNode.NO_OP;
    }

    /**
      *
      * This method returns the operator of the sibling node.
      * Returns NO_OP; if there is no sibling node.
      *
      * @return     sibling node's operator
      */
    public final int getSiblingNodeOperator()
    {
	   if (currentNode.sibling != null) {
		   return getSiblingNode().op;
	   }
	   return BaseParseInfoTreeNode.NO_OP;
    }
	
	/**
	  * This method advances the cursor to the first child of the current node.
	  *  
	  * @return	true if the cursor points to the child node, false otherwise.
	  */
	public final boolean moveToChild ()
	{
		if (currentNode.child != null) {
			// The cursor is left where it was when the move fails, so callers can test the result
			// and keep going.
			currentNode = (BaseParseInfoTreeNode)currentNode.child;
			return true;
		}
		
		return false;
	}

	/**
	  * This method advances the cursor to the next sibling of the current node.
	  *  
	  * @return	true if the cursor points to the sibling node, false otherwise.
	  */
	public final boolean moveToSibling ()
	{
		if (currentNode.sibling != null) {
			 currentNode = (BaseParseInfoTreeNode)currentNode.sibling;
			 return true;
		}
		
		return false;
	}

    /**
      *
      * This method moves to the parent node of the current node
      *
      * @return     true if moved to parent node, otherwise false if at the top.
      */
    public final boolean moveToParent()
    {
        if (currentNode.parent == null) {
            return false;
        }

        currentNode = (BaseParseInfoTreeNode)currentNode.parent;
        return true;
    }

	/**
	  * This method returns the number of nodes in the subtree rooted at the
	  * current node, including the current node.
	  *
	  * @return	the node count.
	  */
	public final int getNodeCount ()
	{
		int count = 0;
		BaseParseInfoTreeNode aNode = (BaseParseInfoTreeNode)currentNode;
		// count the first node;
		count++;
        
        // Iterative pre-order walk of the subtree under currentNode, so deep trees cannot overflow
        // the stack. For a node with children A and B, where A has one child, the count is 4. The
        // walk never leaves the subtree, because it stops whenever it climbs back to currentNode.
        level1:
	     while ( true ) {
		    // if the node has child, get the child
			if (aNode.child != null) {
				aNode = (BaseParseInfoTreeNode)aNode.child;
				count++;
			}
			// otherwise, try getting sibling and moving up
			else {
			    // if all the nodes in the tree have been already counted, get out
				if (aNode == currentNode) {
					break;
				}
				// if the node has sibling, get the sibling
				else if (aNode.sibling != null) {
					aNode = (BaseParseInfoTreeNode)aNode.sibling;
					count++;
				}
				// we need to move up until we hit a node in which the sibling exists.
				// if the node is the current node, we are done
				// if we did not hit that yet, we better find another node
			    else {
					level2:
					while(true) {
						 // Climbing cannot pass the tree root, because every upward path from a
						 // node below currentNode reaches currentNode first.
						 aNode = (BaseParseInfoTreeNode)aNode.parent;
						 if (aNode == currentNode) {
							 // reached the current node again, all nodes have been counted
							 break level1;
						 }
						 else {
							// Only a sibling of a strict descendant is followed here, so nodes
							// beside currentNode are never counted.
							if (aNode.sibling != null) {
								aNode = (BaseParseInfoTreeNode)aNode.sibling;
								count++;
								break level2; // break out of inner loop, and continue inside outer loop
							}
						// else continue loop, and try moving up the tree
						}
				    }
				}

			}

        }

		return count;
	}

    // -------------------------- instance variables -------------------------

	/**
	  * The current position of the cursor within the parse tree.
	  */
	protected BaseParseInfoTreeNode currentNode;

    /**
      * the infoTree that I navigate
      */
    protected BaseParseInfoTree parseInfoTree;


}

// end of file
