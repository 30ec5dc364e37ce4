package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This parser builds a flat parse tree for a SQL statement. It only
 * distinguishes parameter markers, {} escapes, spaces and other tokens,
 * so that parameters and escapes can be processed.
 * 
 */
final class BaseSQLParser_ParametersAndEscapes extends BaseSQLParser
{
	private static String footprint = "$Revision:   3.2.1.0  $";

	private BaseSQLScanner_ParametersAndEscapes scanner;
	private BaseSQLTreeNode nodeSubParse;

    /**
     * This method sets up the scanner and parses the statement. The parse
     * tree is returned as a BaseSQLTreeNode.  
     *
     * @param serverSQL The original SQL string from the user. The parse
     *		separates items out so that parameters and escapes can be processed. 
	 *
	 * @param leadingEscapeChar A quoting character passed on to the scanner.
     *
     * @return The node which contains the parsed statement. If unable to parse the statement,
     *	this will be null.
     */
	public BaseSQLTreeNode parse(String serverSQL, char leadingEscapeChar) throws SQLException
	{
		BaseSQLTreeNode nodeSQL = null;

		scanner = new BaseSQLScanner_ParametersAndEscapes();
		scanner.setup(serverSQL, '\'', leadingEscapeChar);

		if (parseSQL() == true)
		{
			nodeSQL = nodeSubParse;
		} 

		return nodeSQL;
	}

	private boolean parseSQL() throws SQLException
	{
		BaseSQLTreeNode nodeSQL;
		boolean parsedSQL = false;
		nodeSubParse = null;

		// The root node of type 1 holds the whole statement as one flat chain of siblings.
		nodeSQL = new BaseSQLTreeNode(1);

		parsedSQL = parseAnything();

		if (parsedSQL == true)
		{
			nodeSQL.setNextChild(nodeSubParse);
			nodeSubParse = nodeSQL;
		}

		if (parsedSQL == false)
		{
			nodeSubParse = null;
		}
		
		return parsedSQL;
	}

	// This method parses the tokens up to and including the end of the statement.
	private boolean parseAnything() throws SQLException
	{
		BaseSQLToken token = null;
		BaseSQLTreeNode listHeadNode = null;
		BaseSQLTreeNode previousNode = null;
		BaseSQLTreeNode nodeTok = null;
		boolean parsedCurrentSelItem = true;
		nodeSubParse = null;

		do
		{
			token = scanner.getNextToken();

			switch (token.type)
			{
				case 4:
					nodeTok = new BaseSQLTreeNode(18, token.value);
					break;
					
				case 5:
					// A failed escape, such as one that reaches the end of the statement without a
					// closing brace, makes the whole parse return null.
					if (parseEscape() == true)
					{
						nodeTok = nodeSubParse;
					}
					else
					{
						parsedCurrentSelItem = false;
					}
					break;

				case 7:
					nodeTok = new BaseSQLTreeNode(21, token.value);
					break;
					
				case 8:
					nodeTok = new BaseSQLTreeNode(20, token.value);
					break;
					
				default:
					nodeTok = new BaseSQLTreeNode(16, token.value);
					break;
			}

			if (parsedCurrentSelItem == false)
			{
				// The loop is left before the failed token is chained, so a stale nodeTok is never
				// linked.
				break;
			}

			// Set up node directly to the right of last one, and keep track of the list head.
			if (previousNode != null)
				previousNode.setRightSibling(nodeTok);
			else
				listHeadNode = nodeTok;
			// The end-of-statement token (type 9) is chained like any other before the loop stops,
			// so the chain always ends with it.
			previousNode = nodeTok;

		} while (token.type != 9);

		if (parsedCurrentSelItem == true)
		{
			nodeSubParse = listHeadNode;
		}

		return parsedCurrentSelItem;
	}

	// This method parses escape.
	private boolean parseEscape() throws SQLException
	{
		BaseSQLToken token = null;
		BaseSQLTreeNode previousNode = null;
		BaseSQLTreeNode nodeTok = null;
		BaseSQLTreeNode nodeLeftBrace = null;
		BaseSQLTreeNode nodeRightBrace = null;
		BaseSQLTreeNode listHeadNode = null;
		int braceCount = 0; // Number of closing braces found.
		int closeBraceCountTest = 1;

		nodeSubParse = null;

		// The escape marker's children are a "{" node, a valueless list-head node and finally the
		// "}" node. The list head's child chain starts with an empty placeholder node and then
		// holds the escape's tokens.
		nodeSubParse = new BaseSQLTreeNode(17);

		nodeLeftBrace = new BaseSQLTreeNode(16, "{");
		nodeSubParse.setNextChild(nodeLeftBrace);

		listHeadNode = new BaseSQLTreeNode(16);
		nodeSubParse.setNextChild(listHeadNode);

		previousNode = new BaseSQLTreeNode(16);
		listHeadNode.setNextChild(previousNode);

		do
		{
			token = scanner.getNextToken();

			switch (token.type)
			{
				case 4:
					// Inside an escape the marker's value is always "?". Type-7 tokens get no node
					// type of their own here and fall to the default branch.
					nodeTok = new BaseSQLTreeNode(18, "?");
					break;
					
				case 5:
					// The nested call overwrites nodeSubParse, so the outer escape marker is saved
					// and restored around it.
					BaseSQLTreeNode nodeSubParseShare = nodeSubParse;
					parseEscape();
					nodeTok = nodeSubParse;
					nodeSubParse = nodeSubParseShare;
					break;

				case 6:
					// Create a node for this token.
					nodeRightBrace = new BaseSQLTreeNode(16, "}");
					nodeTok = nodeRightBrace;
					// Only one closing brace is expected, because a nested escape consumes its own
					// braces in the recursive call.
					braceCount++;
					break;

				case 8:
					nodeTok = new BaseSQLTreeNode(20, token.value);
					break;

				case 9:
					// Reaching the end of the statement inside an escape fails the parse.
					return false;

				default:
					nodeTok = new BaseSQLTreeNode(16, token.value);
					break;
			}


			// Let's see into which parts we place the new token.
			if (braceCount == closeBraceCountTest)
			{
				// The closing brace ends the escape and becomes the
				// last child of the escape marker.
				nodeSubParse.setNextChild(nodeTok);
			}
			else
			{
				if (braceCount > closeBraceCountTest)
				{
					// Too many closing braces.
					return false;
				}
				else
				{
					// In this situation, just chain it in to the escape's
					// sub-chain.
					previousNode.setRightSibling(nodeTok);
				}
			}

			previousNode = nodeTok;

		} while (braceCount != closeBraceCountTest);

		return true;
	}
}
