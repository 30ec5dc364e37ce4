/*
 * Extends the parser stack entry with one BaseParseInfoTreeNode slot, read and written through
 * package-private accessors and null until set.
 */
package macromedia.jdbc.base;

import macromedia.jdbc.vprt.SSYaccStackElement;

class BaseEscapeParsingYaccStackElement extends SSYaccStackElement
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	BaseParseInfoTreeNode getParseInfoTreeNode() {
		return parseInfoTreeNode;
	}

	void setParseInfoTreeNode(BaseParseInfoTreeNode newVal) {
		parseInfoTreeNode = newVal;
	}

	private BaseParseInfoTreeNode parseInfoTreeNode = null;
}
