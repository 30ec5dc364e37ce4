package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * This class is used to process escape sequences in a SQL syntax tree. 
 * processEscapes is called with a BaseEscapeTranslator that translates
 * the escape if it needs to. 
 * In order for translators to don't have to deal with the WHERE clause
 * for the oj escape sequence, when the oj escape is found the SQL
 * syntax tree for the WHERE clause is sent along with the oj escape
 * sequence. 
 * After an escape is translated, its escape marker node becomes a normal
 * node and processEscapes is called recursively on it, so escapes
 * contained in the translation are processed as well.
 * 
 * The field firstEscape holds the first escape type found, if the
 * statement starts with an escape. So, if the statement "{fn } {t }"
 * is encountered, firstEscape would be the function escape type.
 * 
 */
final class BaseSQLEscapeProcessor implements BaseSQLTreeTraversalVisitor
{
	private static String footprint = "$Revision:   3.8.1.0  $";

	private BaseExceptions exceptions;
	private BaseEscapeTranslator translator;

	/**
	 * escapeNode is non-null only while the traversal is inside an escape, and escapeLevel is -1
	 * outside one.
	 */
	private BaseSQLTreeNode escapeNode = null;
	private StringBuffer escapeValue;
	private BaseSQLTreeNode whereNode;
	private int escapeLevel;

	int firstEscape = 0;
	private boolean firstEscapeFound = false;
	private boolean firstConstructWasFound = false;
	private boolean firstConstructWasAnEscape = false;
	
	private String firstTokenAfterBrace;

	/**
	 * This method traverses the SQL parse tree that is passed to it. The
	 * translator that is passed to it is called to translate any escape
	 * found. 
	 */
	public void processEscapes(BaseSQLTreeNode sqlNode,
							   BaseEscapeTranslator translator,
	 						   BaseExceptions exceptions) throws SQLException
	{
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();

		this.translator = translator;
		this.exceptions = exceptions;

		escapeValue = new StringBuffer();
		escapeLevel = -1;
		// These are reset on every call, including the recursive one in visit, which is the only
		// place firstTokenAfterBrace is cleared between escapes. The first-construct flags are
		// never reset, so they describe only the outermost statement.
		firstTokenAfterBrace = null;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(sqlNode);
	}

	/**
	 * Visit - see comment at top of page. 
	 */
	public boolean visit(BaseSQLTreeNode sqlNode, int currentLevel)
			throws SQLException
	{
		boolean traverseChildren = true;
		int escapeType;
		String escapeName;
		String whereClause;
		
		// Decides once per statement whether the first valued node, ignoring types 20 and 21, is
		// an escape. The escape marker built by the parser has no value, so its type must be
		// tested before the value.
		if (firstConstructWasFound == false
		&&  sqlNode.type != 20
		&&  sqlNode.type != 21)
		{
			if (sqlNode.type == 17)
			{
				firstConstructWasFound = true;
				firstConstructWasAnEscape = true;
			}
			else
			if (sqlNode.value != null)
			{
				firstConstructWasFound = true;
				firstConstructWasAnEscape = false;
			}
		}
			
		// Are we looking for an escape?
		// Yes, if we got an escape.
		if (sqlNode.type == 17
		&&  escapeNode == null)
		{
			escapeNode = sqlNode;
			escapeLevel = currentLevel;
		}
		else
		if (escapeLevel != -1)
		// If we're inside an escape, are we now out of the escape?
		// Yes, if we're back up to the level of the escape node or above.
		if (currentLevel <= escapeLevel)
		{
			// The escape is handled only when the traversal reaches a node at or above the
			// escape's level, after its whole subtree has been collected. An escape with no token
			// after the brace is not translated, but it is still turned into a normal node.
			if (firstTokenAfterBrace != null)
			{
				// What kind of escape do we have?
				whereClause = null;
				escapeType  = 0;
				
				// If no escape is matched, then the escape type stays 0.
				if (firstTokenAfterBrace.regionMatches(true, 0, "fn", 0, 2))
				{
					// Matches are case-insensitive prefixes, so "ts" must be tested before "t";
					// otherwise {ts ...} would get type 1. regionMatches returns false when the
					// token is shorter than the prefix, so the substring calls stay in range.
					escapeName = firstTokenAfterBrace.substring(0, 2);
					escapeType = 4;
				}
				else
				if (firstTokenAfterBrace.regionMatches(true, 0, "ts", 0, 2))
				{
					escapeName = firstTokenAfterBrace.substring(0, 2);
					escapeType = 3;
				}
				else
				if (firstTokenAfterBrace.regionMatches(true, 0, "t", 0, 1))
				{
					escapeName = firstTokenAfterBrace.substring(0, 1);
					escapeType = 1;
				}
				else
				if (firstTokenAfterBrace.regionMatches(true, 0, "d", 0, 1))
				{
					escapeName = firstTokenAfterBrace.substring(0, 1);
					escapeType = 2;
				}
				else
				if (firstTokenAfterBrace.regionMatches(true, 0, "call", 0, 4))
				{
					escapeName = firstTokenAfterBrace.substring(0, 4);
					escapeType = 6;
				}
				else
				if (firstTokenAfterBrace.regionMatches(true, 0, "?", 0, 1))
				{
					escapeName = firstTokenAfterBrace.substring(0, 1);
					escapeType = 7;
				}
				else
				if (firstTokenAfterBrace.regionMatches(true, 0, "oj", 0, 2))
				{
					escapeName = firstTokenAfterBrace.substring(0, 2);
					escapeType = 5;
					// Only the oj escape is given the WHERE clause. getWhereClause also sets
					// whereNode, which replaceEscape rewrites.
					whereClause = getWhereClause(escapeNode);
				}
				else
				{
					escapeName = "escape";
					if (firstTokenAfterBrace.regionMatches(true, 0, escapeName, 0, 6))
					{
						escapeName = firstTokenAfterBrace.substring(0, 6);
						escapeType = 8;
					}
				}
				
				// Call the escape translator.
				translator.translateEscape(escapeType, escapeName,	escapeValue.toString(), whereClause);

				if (firstEscapeFound == false)
				{
					// The first escape type is saved only if the statement starts with
					// an escape. Otherwise firstEscape remains zero.
					if (firstConstructWasAnEscape)
						firstEscape = escapeType;
					firstEscapeFound = true; 
				}
	
				// Put the translation back in to the original SQL.
				replaceEscape(translator.getTranslation(), translator.getNewWhere());
			}
			
			// Change the escape node to a normal one.
			escapeNode.type = 16;
			escapeLevel = -1;
			escapeValue.setLength(0);
			
			// Process any nested escapes. The current escape node has already been
			// changed to a normal node, so it is not matched again.
			BaseSQLTreeNode nodeToPass;
			// escapeNode must be null before the recursive call, because visit records a new
			// escape only while escapeNode is null.
			nodeToPass = escapeNode;
			escapeNode = null;
			processEscapes(nodeToPass, translator, exceptions);
		} 
		else
		if (sqlNode.value != null)
		{
			// Anything found inside the escape gets put in escapeValue.

			// If the start of an escape is the first token to come after
			// the brace that starts the escape, save this token. That token will
			// be used later to determine the escape type. 
			if (firstTokenAfterBrace == null
			&&	sqlNode.value.charAt(0) != '{'
			&&	sqlNode.type != 20
			&&	sqlNode.type != 21)
			{
				firstTokenAfterBrace = sqlNode.value;
			}
			escapeValue.append(sqlNode.value);
		}

		return traverseChildren;
	}

	private String getWhereClause(BaseSQLTreeNode node) throws SQLException
	{
		String whereClause = null;
		boolean keepGoing = true;

		whereNode = null;

		// Go up the tree until we get the select statement.
		while (node != null && keepGoing == true)
		{
			node = node.getParent();

			if (node != null)
				if (node.type == 8)
					keepGoing = false;
		}

		// Now we're either at the top of the tree, or we're at node, the select statement.
		// The where clause is the right sibling of the select statement.
		if (node != null)
		{
			node = node.getRightSibling();

			if (node.type == 9)
				keepGoing = false;
		}

		// We will get the where clause if the node isn't null.
		if (node != null)
		{
			whereNode = node;

			BaseSQLStringGenerator generator = new BaseSQLStringGenerator();
			whereClause = generator.generateSQL(node, false, exceptions);
			// An empty generated clause is passed to the translator as null.
			if (whereClause.length() == 0)
				whereClause = null;
		}

		return whereClause;
	}

	/**
	 * Replace the children of the escape node with the parse
	 * tree of the translation.
	 */
	private void replaceEscape(String translation, String newWhere)
			throws SQLException
	{
		// A null translation leaves the escape's children as they were. The caller still turns the
		// node normal, so the escape text stays unchanged.
		if (translation != null)
		{
			// Re-parse the new translation so we can stick it back into the parse tree. 
			BaseSQLParser parser = new BaseSQLParser_Full();
			parser.setUp(null, exceptions);
			BaseSQLTreeNode translationNode = parser.parse(translation + ' ', '"');

			// Replace escape and it's children with the node.
			escapeNode.removeChildren();
			escapeNode.setNextChild(translationNode);

			// Also replace where clause, if it exists and a new one has been set.
			if (whereNode != null && newWhere != null)
			{
				BaseSQLTreeNode newWhereNode = parser.parse(newWhere + ' ', '"');
				whereNode.removeChildren();
				// The blank node keeps the new condition apart from the token before it.
				whereNode.setNextChild(new BaseSQLTreeNode(20, " "));
				whereNode.setNextChild(newWhereNode); 
			}

			if (translator.wasTranslatedToEscape() == true)
				fixupEscapeTranslatedToEscape(escapeNode);
		}
	}

	/**
	 * When a translation begins with another escape, that nested marker is made normal so the
	 * recursive processEscapes call does not translate it again. Only the leftmost chain of types
	 * 1, 2, 6 and then 17 is checked; nested escapes elsewhere are still processed.
	 */
	private void fixupEscapeTranslatedToEscape(BaseSQLTreeNode escapeNode)
	{
		// Fix for escapes translated to escapes. Walk down the leftmost
		// children of the translation and turn a nested escape marker
		// into a normal node.

		BaseSQLTreeNode sqlTokenNode = escapeNode.leftMostChild();

		if (sqlTokenNode != null
		&&  sqlTokenNode.type == 1)
		{
			BaseSQLTreeNode secondNode = sqlTokenNode.leftMostChild();
			
			if (secondNode != null
			&&  secondNode.type == 2)
			{
				BaseSQLTreeNode thirdNode = secondNode.leftMostChild();
						
				if (thirdNode != null
				&&  thirdNode.type == 6)
				{
					BaseSQLTreeNode nestedEscapeNode = thirdNode.leftMostChild();
							
					if (nestedEscapeNode != null
					&&  nestedEscapeNode.type == 17)
						nestedEscapeNode.type = 16;
				}
			}
		}
	}
}
