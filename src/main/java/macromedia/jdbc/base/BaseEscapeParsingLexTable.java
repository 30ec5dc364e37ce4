package macromedia.jdbc.base;

import macromedia.jdbc.vprt.SSLexSubtable;
import macromedia.jdbc.vprt.SSLexTable;

/**
 * Expression lists of the escape lexer. List numbers 0 to 12 are those named by the
 * BaseEscapeParsingLexExpr constants of BaseEscapeParsingLex (5 and 8 are not used: quoted table
 * and correlation names are read whole); list 13 reads an escape nested in an outer join's search
 * condition as plain text. Token codes are those of BaseEscapeParsingLex and the parse tables.
 *
 * Keywords are matched without regard to case and only as whole words; the lexeme is always the
 * text exactly as written. The table keeps no state of a scan, so one table serves every parse.
 */
class BaseEscapeParsingLexTable extends SSLexTable
{
	/**
	 * Not read anywhere in this class.
	 */
	private static final String footprint = "$Revision:   3.0.0.0  $";

	private static final int IGNORE = SSLexSubtable.TokenIgnore;
	private static final int NONE = SSLexSubtable.ActionNone;
	private static final int PUSH = SSLexSubtable.ActionPush;
	private static final int POP = SSLexSubtable.ActionPop;
	private static final int GOTO = SSLexSubtable.ActionGoto;

	private static final int MAIN = 0;
	private static final int SEARCH_CONDITION = 1;
	private static final int PARAMETER = 2;
	private static final int BEGIN_TABLE_NAME = 3;
	private static final int TABLE_NAME = 4;
	private static final int BEGIN_CORRELATION_NAME = 6;
	private static final int CORRELATION_NAME = 7;
	private static final int PROCEDURE_NAME = 9;
	private static final int DOUBLE_QUOTE_STRING = 10;
	private static final int SINGLE_QUOTE_STRING = 11;
	private static final int INTERNAL_PAREN_EXPR = 12;
	private static final int NESTED_ESCAPE = 13;

	/**
	 * The five blank characters that separate tokens in every list; a vertical tab is not among
	 * them.
	 */
	private static final String WS = "[ \\t\\r\\n\\f]";
	/** A quoted identifier taken whole, with "" standing for a quote inside it. */
	private static final String QUOTED_NAME = "\"[^\"]*(?:\"\"[^\"]*)*\"";
	/** An unquoted table or correlation name piece. */
	private static final String NAME = "[^ \\t\\r\\n\\f\"{}()]+";

	/**
	 * Keywords of the main list: token 63 + index. OJ, JOIN and CALL also change the list.
	 */
	private static final String[] KEYWORDS = {
		"OJ", "CALL", "JOIN", "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH", "CEILING",
		"CHAR", "CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE",
		"CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "D", "DATABASE", "DAYNAME",
		"DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FN", "FLOOR",
		"HOUR", "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM", "MINUTE",
		"MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "OUTER", "PI", "POSITION", "POWER", "QUARTER",
		"RADIANS", "RAND", "REPEAT", "REPLACE", "RIGHT", "ROUND", "RTRIM", "SECOND", "SIGN", "SIN",
		"SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "T", "TS", "TAN", "TIMESTAMPADD", "TIMESTAMPDIFF",
		"TRUNCATE", "UCASE", "USER", "WEEK", "YEAR"
	};

	BaseEscapeParsingLexTable()
	{
		// Fourteen lists for numbers 0 to 13. Slots 5 and 8 are never filled and stay null.
		m_subtables = new SSLexSubtable[14];
		SSLexSubtable list;

		// Main: the escape's braces, keywords and timestamp values. A '(' after a function
		// name is dropped and parameters follow; "()" is an empty parameter list.
		list = m_subtables[MAIN] = new SSLexSubtable();
		// Blanks between tokens of the main list yield no token.
		list.add(WS + "+", IGNORE, NONE, 0);
		list.add("\\{", 53, NONE, 0);							// BEGIN_ESCAPE
		list.add("\\}", 54, NONE, 0);							// END_ESCAPE
		list.add("'", 55, NONE, 0);								// SINGLE_QUOTE
		// Blanks inside the parentheses are allowed, so "( )" is also an empty parameter list.
		list.add("\\(" + WS + "*\\)", 56, NONE, 0);				// EMPTY_PARAMETER_LIST
		// The '(' and the blanks after it are dropped, so the first parameter starts at its first
		// character.
		list.add("\\(" + WS + "*", IGNORE, GOTO, PARAMETER);
		list.add("\\?", 57, NONE, 0);							// PARAM_MARKER
		list.add("=", 58, NONE, 0);								// EQUAL_OP
		// Four, two and two digits. Month and day are not range checked.
		list.add("[0-9]{4}-[0-9]{2}-[0-9]{2}", 59, NONE, 0);	// DATE_VALUE
		// The fraction may have any number of digits, and a '.' with no digits after it also
		// matches.
		list.add("[0-9]{2}:[0-9]{2}:[0-9]{2}(?:\\.[0-9]*)?", 60, NONE, 0);	// TIME_VALUE
		// Exactly one character between the quotes. A quote character as the escape character does
		// not match here.
		list.add("(?i)escape" + WS + "*'[^']'", 61, NONE, 0);	// ESCAPE_LITERAL
		for (int i = 0; i < KEYWORDS.length; i++)
		{
			// The token is tied to the position in KEYWORDS, so "ABS" at index 3 is token 66.
			// Reordering the array changes every token after the change.
			int token = 63 + i;
			// 63 and 65 are OJ and JOIN only while they stay at indexes 0 and 2.
			if (token == 63 || token == 65)						// OJ, JOIN
				list.add("(?i)" + KEYWORDS[i] + "\\b", token, GOTO, BEGIN_TABLE_NAME);
			else if (token == 64)								// CALL
				list.add("(?i)" + KEYWORDS[i] + "\\b", token, GOTO, PROCEDURE_NAME);
			else
				list.add("(?i)" + KEYWORDS[i] + "\\b", token, NONE, 0);
		}

		// Search condition of an outer join, up to the next ON or the closing brace. The
		// blanks around ON and before the brace are left out of the condition.
		list = m_subtables[SEARCH_CONDITION] = new SSLexSubtable();
		// Leaves the search condition. The blanks before the brace are not part of the condition.
		list.add(WS + "*\\}", 54, GOTO, MAIN);					// END_ESCAPE
		// The \b keeps a word that starts with ON, such as ONE, from matching as ON.
		list.add(WS + "*(?i:ON)\\b" + WS + "*", 62, NONE, 0);	// ON
		list.add("\"", 144, PUSH, DOUBLE_QUOTE_STRING);			// DOUBLE_QUOTE_STRING_BEGIN
		list.add("'", 145, PUSH, SINGLE_QUOTE_STRING);			// SINGLE_QUOTE_STRING_BEGIN
		// Braces are counted through nested pushes, so only the brace that matches the outer '{'
		// returns to MAIN.
		list.add("\\{", 143, PUSH, NESTED_ESCAPE);				// SEARCH_CONDITION_PART
		list.add("[A-Za-z0-9_$#@.]+", 143, NONE, 0);
		list.add(WS + "+", 143, NONE, 0);
		// Operators and punctuation left out of the word pattern, such as "=" or "<>".
		list.add("[^ \\t\\r\\n\\f'\"{}A-Za-z0-9_$#@.]+", 143, NONE, 0);

		// Parameters of a function or procedure, each ending at a ',' or the closing ')'. The
		// blanks around the ',' and before the ')' are left out of the parameter.
		list = m_subtables[PARAMETER] = new SSLexSubtable();
		// A ',' ends a parameter together with the blanks on both sides of it.
		list.add(WS + "*," + WS + "*", 148, NONE, 0);			// PARAMETER_END
		list.add(WS + "*\\)", 149, GOTO, MAIN);					// PARAMETER_LIST_END
		// Commas inside the parentheses do not end the parameter. In {fn CONCAT(a, MOD(b, c))},
		// "MOD(b, c)" stays one parameter.
		list.add("\\(", 147, PUSH, INTERNAL_PAREN_EXPR);		// INTERNAL_PAREN_EXPR_BEGIN
		list.add("\"", 144, PUSH, DOUBLE_QUOTE_STRING);			// DOUBLE_QUOTE_STRING_BEGIN
		list.add("'", 145, PUSH, SINGLE_QUOTE_STRING);			// SINGLE_QUOTE_STRING_BEGIN
		list.add("[^ \\t\\r\\n\\f,()'\"]+", 146, NONE, 0);		// PARAM_PART
		// Blanks inside a parameter are kept as part of it. Only those next to a ',' or ')' are
		// dropped.
		list.add(WS + "+", 146, NONE, 0);

		// First table name of a join operand.
		list = m_subtables[BEGIN_TABLE_NAME] = new SSLexSubtable();
		list.add(WS + "+", IGNORE, NONE, 0);
		// A doubled quote stays inside the piece, so "a""b" is one piece. In "s".t the pieces are
		// "s" and .t.
		list.add(QUOTED_NAME, 150, GOTO, TABLE_NAME);			// TABLE_NAME_PART
		list.add(NAME, 150, GOTO, TABLE_NAME);

		// Rest of a table name, up to a blank.
		list = m_subtables[TABLE_NAME] = new SSLexSubtable();
		list.add(QUOTED_NAME, 150, NONE, 0);					// TABLE_NAME_PART
		list.add(NAME, 150, NONE, 0);
		// A blank ends the table name.
		list.add(WS + "+", IGNORE, GOTO, BEGIN_CORRELATION_NAME);

		// After a table name: a join type, ON, or a correlation name (an AS before it is
		// dropped).
		list = m_subtables[BEGIN_CORRELATION_NAME] = new SSLexSubtable();
		list.add(WS + "+", IGNORE, NONE, 0);
		// LEFT, RIGHT and FULL return to MAIN, where OUTER and JOIN follow. JOIN then reads the
		// next table name.
		list.add("(?i)LEFT\\b", 102, GOTO, MAIN);				// LEFT
		list.add("(?i)RIGHT\\b", 123, GOTO, MAIN);				// RIGHT
		list.add("(?i)FULL\\b", 156, GOTO, MAIN);				// FULL
		list.add("(?i)ON\\b" + WS + "*", 62, GOTO, SEARCH_CONDITION);	// ON
		// The \b keeps AS from matching the start of a longer name.
		list.add("(?i)AS\\b", IGNORE, NONE, 0);
		list.add(QUOTED_NAME, 153, GOTO, CORRELATION_NAME);		// CORRELATION_NAME_PART
		list.add(NAME, 153, GOTO, CORRELATION_NAME);

		// Rest of a correlation name, up to a blank.
		list = m_subtables[CORRELATION_NAME] = new SSLexSubtable();
		list.add(QUOTED_NAME, 153, NONE, 0);					// CORRELATION_NAME_PART
		list.add(NAME, 153, NONE, 0);
		list.add(WS + "+", IGNORE, GOTO, BEGIN_CORRELATION_NAME);

		// Procedure name of a call, ending at '(' (parameters follow) or at the closing brace;
		// "()" counts as no parameters.
		list = m_subtables[PROCEDURE_NAME] = new SSLexSubtable();
		list.add(WS + "+", IGNORE, NONE, 0);
		list.add("[^ \\t\\r\\n\\f\"(){}]+", 157, NONE, 0);		// PROCEDURE_NAME_PART
		list.add("\"", 144, PUSH, DOUBLE_QUOTE_STRING);			// DOUBLE_QUOTE_STRING_BEGIN
		// "{call p()}" ends the same way as "{call p}". Both give token 159.
		list.add(WS + "*\\(" + WS + "*\\)" + WS + "*\\}", 159, GOTO, MAIN);	// ESCAPE_END
		list.add(WS + "*\\}", 159, GOTO, MAIN);
		// The blanks after '(' are dropped, as in the main list.
		list.add(WS + "*\\(" + WS + "*", 158, GOTO, PARAMETER);	// PROCEDURE_NAME_END

		list = m_subtables[DOUBLE_QUOTE_STRING] = new SSLexSubtable();
		// A doubled quote is a token of its own and does not end the string.
		list.add("\"\"", 161, NONE, 0);							// BACK_TO_BACK_DOUBLE_QUOTE
		list.add("\"", 162, POP, 0);							// DOUBLE_QUOTE_STRING_END
		list.add("[^\"]+", 160, NONE, 0);						// DOUBLE_QUOTE_STRING_PART

		list = m_subtables[SINGLE_QUOTE_STRING] = new SSLexSubtable();
		// A doubled quote is a token of its own and does not end the string.
		list.add("''", 164, NONE, 0);							// BACK_TO_BACK_SINGLE_QUOTE
		list.add("'", 165, POP, 0);								// SINGLE_QUOTE_STRING_END
		list.add("[^']+", 163, NONE, 0);						// SINGLE_QUOTE_STRING_PART

		// Parenthesised text inside a parameter, taken whole (commas included).
		list = m_subtables[INTERNAL_PAREN_EXPR] = new SSLexSubtable();
		list.add("\\(", 147, PUSH, INTERNAL_PAREN_EXPR);		// INTERNAL_PAREN_EXPR_BEGIN
		list.add("\\)", 167, POP, 0);							// INTERNAL_PAREN_EXPR_END
		list.add("\"", 144, PUSH, DOUBLE_QUOTE_STRING);			// DOUBLE_QUOTE_STRING_BEGIN
		list.add("'", 145, PUSH, SINGLE_QUOTE_STRING);			// SINGLE_QUOTE_STRING_BEGIN
		list.add("[^()'\"]+", 166, NONE, 0);					// INTERNAL_PAREN_EXPR_PART

		// An escape inside a search condition, kept as text up to its matching brace.
		list = m_subtables[NESTED_ESCAPE] = new SSLexSubtable();
		list.add("\\{", 143, PUSH, NESTED_ESCAPE);				// SEARCH_CONDITION_PART
		// The closing brace of a nested escape is kept as condition text, not END_ESCAPE.
		list.add("\\}", 143, POP, 0);
		list.add("\"", 144, PUSH, DOUBLE_QUOTE_STRING);			// DOUBLE_QUOTE_STRING_BEGIN
		list.add("'", 145, PUSH, SINGLE_QUOTE_STRING);			// SINGLE_QUOTE_STRING_BEGIN
		list.add("[^{}'\"]+", 143, NONE, 0);					// SEARCH_CONDITION_PART
	}

	/**
	 * Nothing to reset: the state of a scan is kept by the lexer, not by the table.
	 */
	void reset()
	{
	}
}
