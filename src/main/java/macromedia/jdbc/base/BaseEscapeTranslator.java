package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.jdbc.vprt.SSLexStringConsumer;
import macromedia.jdbc.vprt.SSYaccTable;
import macromedia.util.UtilDebug;

//---------------------------------------------------------------------
/**
* This class provides the abstract framework for translation of JDBC 
* escape sequences to native / driver specific SQL. Subclasses 
* will have to override functions in this class in order to implement
* required translation for a particular escape sequence. However, this 
* class contains all the necessary infrastructure and logic for taking 
* the SQL statement pieces of the JDBC escape sequence and invoking the
* functions to implement the required translation. This class is meant
* to be flexible enough to that implementing legal syntax SQL statements
* with JDBC escape sequences embedded shouldn't be too difficult.
*
* @see macromedia.jdbc.base.BaseImplStatement
* @see macromedia.jdbc.base.BaseEscapeParsingYacc
*/
public class BaseEscapeTranslator
{
	private static String footprint = "$Revision:   3.10.1.0  $";

	//--------------------------------------------------------------
	// Class Variables & Constants
	//--------------------------------------------------------------

	/** Holds a reference to the implementation statement object to which this
	* translator is attached. This is used to query for parameter values and 
	* register out parameters when necessary.
	*/
	protected BaseImplStatement implStatement;

	/** The translation of the JDBC escape */
	private String translation;

	/** The new WHERE clause if there is one */
	private String newWhere;

	/** Whether the last escape translation actually was an escape. */
	protected boolean translatedToEscape;

	/** Indicate that a translation is not needed */
	protected static final int NO_TRANSLATION_NEEDED = 0;

	/** Indicate that the unadorned translation is needed */
	protected static final int UNADORN_TRANSLATION_NEEDED = 1;

	/** Indicate that the full translation is needed */
	protected static final int FULL_TRANSLATION_NEEDED = 2;

	/** The warnings object to use for generating warnings */
	protected BaseWarnings warnings;

	/** The provider-specific exceptions object to use for generating 
	* exceptions.
	*/
	protected BaseExceptions exceptions;

	/** Lex table used for parsing JDBC escape sequences. */
	private BaseEscapeParsingLexTable lexTable = null;

	/* YACC table used for parsing JDBC escape sequences. */
	private static SSYaccTable yaccTable = null;

	//--------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------

	/**
	* Constructor. This initializes the lex table used for parsing 
	* JDBC escapes so that is available to the BaseEscapeTranslator
	* for use quickly when necessary.
	*/
	public BaseEscapeTranslator()
	{
		// lexTable is an instance field, so this check always passes and every translator builds
		// its own lex table.
		if (this.lexTable == null)
		{
		    this.lexTable = new BaseEscapeParsingLexTable();
		}
		// yaccTable is static and shared by all translators; only the first constructor to find it
		// null builds it.
		if (this.yaccTable == null)
		{
			this.yaccTable = new BaseEscapeParsingYaccTable();
		}
	}

	/**
	* Resets this object to enable reuse.
	*/
	public void reset()
	{
		// Only the per-instance lex table is reset; the shared yacc table is left as it is.
		if (lexTable != null)
			lexTable.reset();
	}

	/**
	* Sets the warnings object that this translator will use for
	* generating warnings.
	*
	* @param warnings the warnings object that this translator will use for
	* generating warnings.
	*/
	public void setWarnings(BaseWarnings warnings)
	{
		this.warnings = warnings;
	}

	/**
	* Sets the exception generation object that this translator will use for
	* generating exceptions.
	*
	* @param exceptions the exception generation object that this translator will use
	* for generating exceptions.
	*/
	public void setExceptions(BaseExceptions exceptions)
	{
		this.exceptions = exceptions;
	}

	/**
	* Sets the statement implementation object this translator will use to 
	* get to information about the statement (ie parameter values, out
	* parameters, etc.)
	*
	* @param implStatement the implementation statement to attach to
	*/
	protected void setImplStatement(BaseImplStatement implStatement)
	{
		this.implStatement = implStatement;
	}

	//--------------------------------------------------------------
	// Provider specific methods
	//--------------------------------------------------------------

	/**
	* Provider specific translation of a call escape.
	* 
	* @param escape the call escape to be translated.
	*/
	public String translateCallEscape(BaseCallEscape escape)
	{
		// No translation by default
		return null;
	}

	/**
	* Provider specific translation of a function escape.
	*
	* @param escape the function escape to be translated.
	* @exception SQLException translation cannot be made
	*/
	public String translateFunctionEscape(BaseFunctionEscape escape)
		throws SQLException
	{
		// No translation by default
		return null;
	}

	/**
	* Provider specific translation of a time stamp escape.
	* 
	* @param escape the time stamp escape to be translated.
	*/
	public String translateTimestampEscape(BaseTimestampEscape escape)
	{
		// No translation by default
		return null;
	}

	/**
	* Provider specific translation of the (undocumented) JDBC escape-escape.
	*
	* @param escape escape-escape to translate.
	*/
	public String translateEscapeEscape(BaseEscapeEscape escape)
	{
		// No translation by default
		return null;
	}

	/**
	* Determine if the translation needed for a particular escape sequence 
	* type. By default, returns BaseEscapeTranslator.FULL_TRANSLATION_NEEDED
	* for each. This function is useful for providers that don't have
	* driver specific syntax and can just pass the SQL to the server
	* unadorned. This function can be overridden to use the unadorned
	* version for all or just specific escape types. For escape types
	* for which this call returns UNADORN_TRANSLATION_NEEDED, the SQL 
	* is just passed to the server with the '{ }' markers removed. For 
	* joins, the where clause needs to be examined by the driver so joins
	* can be translated.
	*
	* @param escapeType the type of JDBC escape sequence in question
	* @return what type of translation is needed for this escape. Valid
	* values are:
	* <U>
	* <LI>NO_TRANSLATION_NEEDED - no translation of escape (more of pass-through)
	* <LI>UNADORN_TRANSLATION_NEEDED - just leave the SQL unmodified except
	* for '{ }' escape markers
	* <LI>FULL_TRANSLATION_NEEDED - use this object's translation functions for this escape
	* </U>
	*/
	public int getTranslationNeeded(int escapeType)
	{
		// Subclasses override this to pick a mode per escape type. Any value other than the three
		// constants matches no case in translateEscape, which then leaves the previous translation
		// and newWhere in place.
		return FULL_TRANSLATION_NEEDED;
	}
	//--------------------------------------------------------------
	// Join translation
	//--------------------------------------------------------------

	/**
	* Translates an outer escape from the from list of pieces.
	*
	* @param escape the escape to be translated.
	*/
	public String translateJoinEscapeFromClause(BaseJoinEscape escape)
	{
		// Joins the table references with ", ", with the correlation name after a space. For
		// example, T1 with alias a and T2 with none give "T1 a, T2". With no references the result
		// is "".
		boolean first = true;
		StringBuffer fromSect = new StringBuffer("");

		/* Build a comma separated list of the table references. */
		while (escape.moveToNextTableReference())
		{
			String tableName = escape.getCurrentTableName();
			String correlationName = 
				escape.getCurrentCorrelationName();

			if (first)
			{
				first = false;
			}
			else
			{
				fromSect.append(", ");
			}

			fromSect.append(tableName);
			if (correlationName != null)
			{
				fromSect.append(" ");
				fromSect.append(correlationName);
			}
		}
	
		return(fromSect.toString());
	}

	/**
	* This provider specific function gets an opportunity to modify an
	* individual condition from an join escape. The default implementation
	* leaves the condition unchanged.
	*
	* @param condition the condition from the JDBC outer join escape
	* @param joinType the type of this JDBC outer join escape
	*/
	public void insertOuterJoinOperator(StringBuffer condition, 
		int joinType)
	{
	}

	/**
	* Translate an OJ from the WHERE clause.
	*
	* @param escape the escape to be translated.
	*/
	private final String translateJoinEscapeWhereClause(BaseJoinEscape escape, 
		String where)
	{
		// Each outer join condition is ANDed into the WHERE text, and the conditions are grouped
		// with parentheses. For example, with no WHERE and conditions c1 and c2, the loop builds
		// "WHERE c1 ) AND c2" with numOJ = 1. The insert at index 6, just past "WHERE ", then
		// gives "WHERE  (c1 ) AND c2".
		boolean first = true;
		boolean firstWhereClause;
		String searchCondition = null;
		StringBuffer joinCondition = null;
		StringBuffer whereSect;
		int numOJ = 0;

		/* First, check if there is a WHERE clause to stick the joins into. */
		if (where == null)
		{
			whereSect = new StringBuffer("WHERE ");
			firstWhereClause = true;
		}
		else
		{
			whereSect = new StringBuffer(where);
			firstWhereClause = false;
		}

		/* Now translate each of the outer joins into the where clause. */
		while (escape.moveToNextOuterJoin())
		{
			searchCondition = escape.getCurrentSearchCondition();
			int currJoinType = escape.getCurrentJoinOperator();

			joinCondition = new StringBuffer(searchCondition);
			/* Allow for the driver to modify the print of the join condition. */
			insertOuterJoinOperator(joinCondition, currJoinType);

			// Only a freshly created "WHERE " skips the separator for its first condition. When a
			// WHERE clause is passed in, every condition is preceded by " ) AND ".
			if (firstWhereClause)
			{
				firstWhereClause = false;
			}
			else
			{
				whereSect.append(" ) AND ");
				numOJ++;
			}
			whereSect.append(joinCondition);
		}

		/* Insert the opening paren corresponding to the close paren above. */
		while (numOJ != 0)
		{
			// Each " ) AND " added above needs one matching " (". All of them go at the same
			// index, so they nest at the front.
			whereSect.insert(6, " (");
			numOJ--;
		}

		return(whereSect.toString());
	}
	//--------------------------------------------------------------
	// Translation entry points
	//--------------------------------------------------------------

	/**
	* Translates the escape provided. This is the main entry point for 
	* consumers of this class. This function will invoke the correct 
	* translation function (as defined by this class and / or a subclass
	* thereof) for the escape type provided. If no appropriate translation
	* exists (for example there is no time stamp escape defined for the
	* server), the translation is null.
	*
	* @param escapeType the type of the JDBC escape clause to translate
	* @param escape the JDBC escape clause to translate. Since the translator
	* only sees the original SQL string from the consumers perspective, the 
	* translator must first parse the piece (JDBC escape from the 
	* original SQL statement) before translating the escape.
	* @param where The original WHERE clause that contains this escape (if
	* it exists). If the parameter is null, then there is no WHERE clause
	* (There may be a WHERE clause added if the escape requires it). If the
	* parameter is not null, then this where clause parameter must be
	* modified if necessary to add outer joins.
	* @exception SQLException if escape cannot be translated.
	*/
	public final void translateEscape(int escapeType, String escapeTypeText,
		String escape, String where)
		throws SQLException
	{
		BaseEscape baseEscape;

		// Start by resetting whether an escape translated.
		translatedToEscape = false;
		// translatedToEscape is cleared here and no branch sets it, so subclasses or callers must
		// set it if they need it.
		switch (getTranslationNeeded(escapeType))
		{
		case FULL_TRANSLATION_NEEDED :
			// If parsing throws, translation and newWhere keep the values from the previous call.
			baseEscape = parseEscape(escape, exceptions);
			fullTranslateEscape(baseEscape, where);
			break;

		case UNADORN_TRANSLATION_NEEDED :
			// The unadorned path needs only the type and type text, so a bare BaseEscape is built
			// instead of running the parser.
			baseEscape = new BaseEscape();
			baseEscape.setEscapeType(escapeType);
			baseEscape.setEscapeTypeText(escapeTypeText);
			translation = unadornTranslateEscape(escape, baseEscape);
			newWhere = null;
			break;
		
		case NO_TRANSLATION_NEEDED :
			translation = null;
			newWhere = null;
			break;
		}
	}

	/**
	* Parse the escape.
	*
	* @param escape the string with which the escape parser is to be called.
	* @param exceptions exception factory with which the escape translator has 
	*	been initialized.
	* @exception SQLException translation cannot be made
	*/
	public final BaseEscape parseEscape(
		String escape, 
		BaseExceptions exceptions
	)
		throws SQLException
	{
		SSLexStringConsumer ssLexStringConsumer;
		BaseEscapeParsingYacc yacc;
		BaseEscapeParsingLex lex;

		// The lock is held on this translator's lex table for the whole lex and parse, so
		// concurrent parses through the same translator are serialised.
		synchronized(lexTable)
		{
			ssLexStringConsumer = new SSLexStringConsumer(escape);
			lex = new BaseEscapeParsingLex(
				lexTable, ssLexStringConsumer);

			yacc = new BaseEscapeParsingYacc(yaccTable, lex);

			// parse() returns true on a syntax error. That error is reported with SQLSTATE 42000
			// and the parser's message key and arguments.
			if (yacc.parse())
			{
				throw exceptions.getException(
					yacc.getErrorReasonKey(), yacc.getErrorReasonArgs(),
					"42000");
			}
			return yacc.getEscape();
		}	
	}
	/**
	* Translates the escape provided with the curly braces around it removed. 
	* Used for driver data with no driver specific syntax.
	*
	* @param escapeText the JDBC escape clause to translate.
	* @param escape this escape object, if it contains the EscapeTypeText 
	* needed
	*/
	public final String unadornTranslateEscape(
		String escapeText, BaseEscape escape)
	{
		int startNdx;
		int stopNdx;

		// Example: "{call p(?)}" yields "call p(?)". For typed escapes the text starts after the
		// first occurrence of the type text, so "{fn ucase(x)}" with type text "fn" yields "
		// ucase(x)".
		if (escape.getEscapeType() == escape.CALL_ESCAPE ||
			escape.getEscapeType() == escape.EXEC_ESCAPE ||
			escape.getEscapeType() == escape.ESCAPE_ESCAPE)
		{
			// those have no type so just look for the firs character after the
			//	open brace
			startNdx = escapeText.indexOf('{') + 1;
		}
		else
		{
			// the other types require a specific text string or follow an opening brace
			startNdx = 
				escapeText.indexOf(escape.getEscapeTypeText()) +
				escape.getEscapeTypeText().length();
		}
		// look for the last '}'.  For some escapes that is < last index of }
		stopNdx = escapeText.lastIndexOf('}');
		// Without a '}' in the text, lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		return escapeText.substring(startNdx,stopNdx);
	}

	/**
	* Translates the escape provided.
	*
	* @param escape the escape  to translate
	* @param where The original WHERE clause that contains this escape (if
	* it exists). If the parameter is null, then there is no WHERE clause
	* (There may be a WHERE clause added if the escape requires it). If the
	* parameter is not null, then this where clause parameter must be
	* modified if necessary to add outer joins.
	* @exception SQLException translation cannot be made
	*/
	public final void fullTranslateEscape(BaseEscape escape, String where)
		throws SQLException
	{
		switch (escape.getEscapeType())
		{
		case BaseEscape.DATE_ESCAPE:
		case BaseEscape.TIME_ESCAPE:
		case BaseEscape.TIMESTAMP_ESCAPE:
			// Date, time and timestamp escapes all share the timestamp translator and are cast to
			// BaseTimestampEscape, so the parser must produce that class for all three.
			translation = translateTimestampEscape((BaseTimestampEscape)escape);
			newWhere = null;
			break;

		case BaseEscape.FN_ESCAPE:
			translation = translateFunctionEscape((BaseFunctionEscape)escape);
			newWhere = null;
			break;

		// Only the outer join escape yields a new WHERE clause. Every other type clears newWhere.
		case BaseEscape.OJ_ESCAPE:
			translation = translateJoinEscapeFromClause((BaseJoinEscape)escape);
			newWhere = translateJoinEscapeWhereClause((BaseJoinEscape)escape, where);
			break;

		case BaseEscape.CALL_ESCAPE :
		case BaseEscape.EXEC_ESCAPE :
			translation = translateCallEscape((BaseCallEscape)escape);
			newWhere = null;
			break;

		case BaseEscape.ESCAPE_ESCAPE :
			translation = translateEscapeEscape((BaseEscapeEscape)escape);
			newWhere = null;
			break;

		default:
			// For an unknown type, translation and newWhere keep their earlier values.
			UtilDebug.assert_("Unknown escape type.", false);
			break;
		}

	}

	/**
	* Returns the SQL that has been translated.
	*
	* @return the new SQL text that has been translated. The function 
	* <i>translateEscape</i> must have been called prior to this function
	* for this function to return meaningful data. This is also the primary
	* purpose of this function. If <i>translateEscape</i> has not been
	* called prior to this function, or a problem occurred during the
	* translation process, this function will return null.
	*/
	public final String getTranslation()
	{
		return (translation);
	}

	/**
	* Returns the possibly new WHERE clause. This WHERE clause will have
	* additional vendor-specific text (if a JDBC join escape existed in it)
	* and is used by the driver to create a modified version of the
	* passed in SQL statement.
	*
	* @return the new where clause after translation of the escape. The 
	* <i>translateEscape</i> function must have been called prior to this
	* function for this function to return meaningful data. This is also
	* the primary purpose of this function. If <i>translateEscape</i>
	* has not been called prior to this function, or a problem occurred 
	* during the translation process, this function will return null.
	*/
	public final String getNewWhere()
	{
		return (newWhere);
	}

	/**
	* Returns whether or not an escape existed to be translated.
	*
	* @return true if the last translateEscape call actually translated
	* an escape, false if no escape existed to be translated
	*/
	public final boolean wasTranslatedToEscape()
	{
		return (translatedToEscape);
	}
}
