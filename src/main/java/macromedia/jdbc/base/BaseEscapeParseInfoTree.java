/*
 * Overrides the node factory so each generic node the tree creates is an escape node.
 */
package macromedia.jdbc.base;

public class BaseEscapeParseInfoTree extends BaseParseInfoTree {

	private static String footprint = "$Revision:   3.0.2.0  $";
	
	protected BaseParseInfoTreeNode createGenericNode() { 
		return new BaseEscapeParseInfoTreeNode();
	}

}
