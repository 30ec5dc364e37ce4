/*
 * Visits one node of a SQL parse tree. When a visitor has been set, the call is handed to it and
 * its boolean answer is returned. Otherwise the node is printed to standard output, indented by
 * its depth, labelled by its numeric type and followed by its value.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public class BaseSQLTreeTraverser
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	BaseExceptions exceptions;

	int level = -1;

	/**
	 * While this is null, visit prints nodes instead of delegating.
	 */
	private BaseSQLTreeTraversalVisitor visitor;

	public void setVisitor(BaseSQLTreeTraversalVisitor visitor)
	{
		this.visitor = visitor;
	}

	public void setExceptions(BaseExceptions exceptions)
	{
		this.exceptions = exceptions;
	}

	public boolean visit(BaseSQLTreeNode node, int level) throws SQLException
	{
		// Stays true on the printing path, so without a visitor every call reports true.
		boolean result = true;

		if(visitor == null)
		{
			int indent;

			// Five spaces per level, so level 2 gives ten spaces; zero or negative levels print no
			// indent.
			for(indent = 0; indent<level; indent++)
				System.out.print("     ");

			switch(node.type)
			{
				case 1:
					System.out.print("NODE_ROOT - ");
					break;
				case 2:
					System.out.print("NODE_STATEMENT_ROOT - ");
					break;
				case 3:
					System.out.print("NODE_SELECT_STATEMENT - ");
					break;
				case 6:
					System.out.print("NODE_UNKNOWN_STATEMENT - ");
					break;
				case 7:
					System.out.print("NODE_PAREN_ROOT - ");
					break;
				case 8:
					System.out.print("NODE_FROM_CLAUSE - ");
					break;
				case 9:
					System.out.print("NODE_WHERE_CLAUSE - ");
					break;
				case 10:
					System.out.print("NODE_GROUPBY_CLAUSE - ");
					break;
				case 11:
					System.out.print("NODE_SETOP_ROOT - ");
					break;
				case 12:
					System.out.print("NODE_ORDERBY_CLAUSE - ");
					break;
				case 13:
					System.out.print("NODE_HAVING_CLAUSE - ");
					break;
				case 14:
					System.out.print("NODE_LIST_PART - ");
					break;
				case 15:
					System.out.print("NODE_STATEMENT_SEPARATOR - ");
					break;
				case 16:
					System.out.print("NODE_UNKNOWN - ");
					break;
				case 17:
					System.out.print("NODE_ESCAPE_ROOT - ");
					break;
				case 18:
					System.out.print("NODE_PARAMETER - ");
					break;
				case 19:
					System.out.print("NODE_COMMA - ");
					break;
				case 20:
					System.out.print("NODE_WHITESPACE - ");
					break;
				case 22:
					System.out.print("NODE_QUERY_EXP - ");
					break;
				// Types without a case, such as 4, 5 or 21, land here.
				default:
					System.out.print("*** Uknown Node *** - ");
					break;
			}

			// A null value prints NULL rather than failing.
			if(node.value != null)
				System.out.println(node.value);
			else
				System.out.println("NULL");
		}
		else
			result = visitor.visit(node, level);

		return(result);
	}
} // BaseSQLTreeTraverser
