package macromedia.jdbc.base;

/**
 * Splits SQL text into the tokens that matter for parameter markers and escapes: ?, braces, string
 * literals, delimited identifiers, comments and whitespace. Any other run of characters comes back
 * as TOKEN_UNKNOWN. A state machine drives it, with one state object per STATE_ constant.
 */
class BaseSQLScanner_ParametersAndEscapes extends BaseSQLScanner
{
    private static String footprint = "$Revision:   3.2.1.0  $";

    //
    // Found token types for parsing the SQL query.
    //

    public static final int TOKEN_UNKNOWN	    = 1;
    public static final int TOKEN_STRING_LITERAL    = 2;
    public static final int TOKEN_DELIMITED_ID	    = 3;
    public static final int TOKEN_PARAMETER	    = 4;
    public static final int TOKEN_LEFT_BRACE	    = 5;
    public static final int TOKEN_RIGHT_BRACE	    = 6;
    public static final int TOKEN_COMMENT	    = 7;
    public static final int TOKEN_WHITESPACE	    = 8;
    public static final int TOKEN_END_OF_SQL	    = 9;

    //
    // States in which the parsing state-machine can exist.
    //

    static final int STATE_START			= 1;
    static final int STATE_DELIMITED_ID			= 2;
    static final int STATE_MAYBE_END_OF_DELMITED_ID	= 3;
    static final int STATE_MAYBE_C_CPP_COMMENT		= 4;
    static final int STATE_C_COMMENT			= 5;
    static final int STATE_MAYBE_END_OF_C_COMMENT	= 6;
    static final int STATE_MAYBE_SQL_COMMENT		= 7;
    static final int STATE_REST_OF_LINE_COMMENT		= 8;
    static final int STATE_STRING_LITERAL		= 9;
    static final int STATE_MAYBE_END_OF_STRING_LITERAL	= 10;
    static final int STATE_WHITESPACE			= 11;
    static final int STATE_UNKNOWN			= 12;

    // Members.

    int currentStateID;
    BaseSQLScannerState currentState;	// Holds the current state.

    int	scanPosition;  	// Index in SQL string of the most recently-read character.

    BaseSQLToken nextToken;      // Scanned token.
    /**
     * Every call returns this same object, so read a token's type and value before the next
     * getNextToken call overwrites them.
     */
    BaseSQLToken cachedToken;    //   Token that is constantly reused.


    StringBuffer currentTokenValue = new StringBuffer();
	// Contains each character of current token being scanned.

    //
    // Constructor.
    //

    BaseSQLScanner_ParametersAndEscapes()
    {
	// Starts one before the first character because getNextToken increments before reading, so the
	// first read is index 0.
	scanPosition = -1;
    }

    //
    // The following functions are published to users of the scanner class.
    //

    //---------------------------------------------------------------------------------------------------------
    //
    // Function: getNextToken
    //
    //    The client uses this public function to retrieve the next token.
    //
    //    The client calls this function to retrieve the next token.  When a
    //    token has been scanned, it is returned to the client.
    //
    //---------------------------------------------------------------------------------------------------------

    public BaseSQLToken getNextToken()
    {
	// Each call starts from STATE_START and feeds one character at a time until a state calls
	// setEndOfToken. Past the end the scanner feeds '\0', so once the text is used up every
	// further call returns TOKEN_END_OF_SQL. A '\0' inside the SQL text is read the same way and
	// also ends the scan.
	nextToken = null;
	setNextState(STATE_START);

	while (nextToken == null)
	{
	    char ch;
	    scanPosition++;
		// Repeated calls at the end keep moving scanPosition past SQL.length(); charAt is only
		// reached for in-range indexes.
		if (scanPosition > SQL.length() - 1)
	    {
		ch = '\0';	// End of SQL (no more characters).
	    }
	    else
	    {
			ch = SQL.charAt(scanPosition);
	    }
	    
	    currentState.processChar(ch, this);
	}

	return nextToken;
    }

    //---------------------------------------------------------------------------------------------------------
    //
    // Function: getPosition
    //
    //    Obtain the current scan position (relative to the beginning of the SQL string
    //    being scanned, which is position 0).
    //---------------------------------------------------------------------------------------------------------

    public int getPosition()
    {
	return scanPosition;
    }

    //---------------------------------------------------------------------------------------------------------
    //
    // Function: setPosition
    //
    //    Set the scan position.
    //---------------------------------------------------------------------------------------------------------

    public void setPosition(int scanPosition)
    {
	// The next character read is at scanPosition + 1, so to rescan from index 5, pass 4.
	this.scanPosition = scanPosition;
    }


    //
    // All functions beyond this point are not to be accessed directly by the user of the scanner.
    //   They are accessed by the state classes.
    //

    // Add another character to the current token that is being built-up for return to the client.

    void addToCurrentToken(char ch)
    {
	currentTokenValue.append(ch);
    }

    // Change the scanner's current state.

    void setNextState(int stateID)
    {
	// Each state object is created on first use and reused after that. An ID outside the STATE_
	// constants leaves currentState unchanged.
	switch (stateID)
	{
	case STATE_START:
	    if (stateStart == null)
		stateStart = new BaseSQLScannerStartState();
	    currentState = stateStart;
	    break;
	case STATE_DELIMITED_ID:
	    if (stateDelimitedID == null)
		stateDelimitedID = new BaseSQLScannerDelimitedIDState();
	    currentState = stateDelimitedID;
	    break;
	case STATE_MAYBE_END_OF_DELMITED_ID:
	    if (stateMaybeEndOfDelimitedID == null)
		stateMaybeEndOfDelimitedID = new BaseSQLScannerMaybeEndOfDelimitedIDState();
	    currentState = stateMaybeEndOfDelimitedID;
	    break;
	case STATE_MAYBE_C_CPP_COMMENT:
	    if (stateMaybeCOrCPPComment == null)
		stateMaybeCOrCPPComment = new BaseSQLScannerMaybeCOrCPPCommentState();
	    currentState = stateMaybeCOrCPPComment;
	    break;
	case STATE_C_COMMENT:
	    if (stateCComment == null)
		stateCComment = new BaseSQLScannerCCommentState();
	    currentState = stateCComment;
	    break;
	case STATE_MAYBE_END_OF_C_COMMENT:
	    if (stateMaybeEndOfCComment == null)
		stateMaybeEndOfCComment = new BaseSQLScannerMaybeEndOfCCommentState();
	    currentState = stateMaybeEndOfCComment;
	    break;
	case STATE_MAYBE_SQL_COMMENT:
	    if (stateMaybeSQLComment == null)
		stateMaybeSQLComment = new BaseSQLScannerMaybeSQLCommentState();
	    currentState = stateMaybeSQLComment;
	    break;
	case STATE_REST_OF_LINE_COMMENT:
	    if (stateRestOfLineComment == null)
		stateRestOfLineComment = new BaseSQLScannerRestOfLineCommentState();
	    currentState = stateRestOfLineComment;
	    break;
	case STATE_STRING_LITERAL:
	    if (stateStringLiteral == null)
		stateStringLiteral = new BaseSQLScannerStringLiteralState();
	    currentState = stateStringLiteral;
	    break;
	case STATE_MAYBE_END_OF_STRING_LITERAL:
	    if (stateMaybeEndOfStringLiteral == null)
		stateMaybeEndOfStringLiteral = new BaseSQLScannerMaybeEndOfStringLiteralState();
	    currentState = stateMaybeEndOfStringLiteral;
	    break;
	case STATE_WHITESPACE:
	    if (stateWhiteSpace == null)
		stateWhiteSpace = new BaseSQLWhiteSpaceState();
	    currentState = stateWhiteSpace;
	    break;
	case STATE_UNKNOWN :
	    if (stateUnknown == null)
		stateUnknown = new BaseSQLScannerUnknownState();
	    currentState = stateUnknown;
	    break;
	}
    }

    // Set the current state to indicate that the current token has been scanned and set up the scanner
    //   for the next scanner iteration.


    void setEndOfToken(int tokenType)
    {
	// Setting nextToken ends the loop in getNextToken. The buffer is cleared so the next token
	// starts empty. A token ended by '\0' with nothing added has an empty value.
	if (cachedToken == null)
	    cachedToken = new BaseSQLToken();
	nextToken = cachedToken;

	nextToken.type = tokenType;
	nextToken.value = currentTokenValue.toString();
	currentTokenValue.setLength(0);
    }

    // Push back the last character that was read from the SQL string.

    void pushBackLastChar()
    {
	// Used when the character that ends a token belongs to the next one, which the next call
	// rereads from STATE_START. In "a?" the unknown token "a" ends on '?', and '?' then comes back
	// as TOKEN_PARAMETER.
	scanPosition--;
    }

    // Determine if a given character is white space.

    protected boolean isWhiteSpace(char ch)
    {
	// Every control character up to and including space counts as whitespace. '\0' is excluded
	// because it marks the end of the SQL.
	return ch <= ' ' && ch != '\0';
    }

    // State objects used by the scanner.

    BaseSQLScannerState  		stateStart;
    BaseSQLScannerState stateMaybeCOrCPPComment;
    BaseSQLScannerState  	  	stateCComment;
    BaseSQLScannerState stateMaybeEndOfCComment;
    BaseSQLScannerState    stateMaybeSQLComment;
    BaseSQLScannerState  stateRestOfLineComment;
    BaseSQLScannerState 	  stateStringLiteral;
    BaseSQLScannerState  	  stateDelimitedID;
    BaseSQLScannerState stateMaybeEndOfDelimitedID;
    BaseSQLScannerState stateMaybeEndOfStringLiteral;
    BaseSQLScannerState   		   stateWhiteSpace;
    BaseSQLScannerState    	   stateUnknown;

    // State abstract class.

    abstract class BaseSQLScannerState
    {
	abstract void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser);
    }

    // Concrete state classes

    class BaseSQLScannerStartState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    // '?', '{' and '}' are always one-character tokens.
	    if (ch == '?')
	    {
		parser.addToCurrentToken(ch);
		parser.setEndOfToken(TOKEN_PARAMETER);
	    }
	    else if (ch == '{') 
	    {
		parser.addToCurrentToken(ch);
		parser.setEndOfToken(TOKEN_LEFT_BRACE);
	    }
	    else if (ch == '}') 
	    {
		parser.addToCurrentToken(ch);
		parser.setEndOfToken(TOKEN_RIGHT_BRACE);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_END_OF_SQL);
	    }
	    else if (ch == '/')
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_MAYBE_C_CPP_COMMENT);
	    }
	    else if (ch == '-')
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_MAYBE_SQL_COMMENT);
	    }
	    else if (ch == parser.stringLiteralDelimitor)
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_STRING_LITERAL);
	    }
	    else if (parser.isDelimitedIdentifierBegin(ch))
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_DELIMITED_ID);
	    }
	    else if (parser.isWhiteSpace(ch))
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_WHITESPACE);
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_UNKNOWN);
	    }
	}
    }

    class BaseSQLScannerMaybeCOrCPPCommentState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == '?' || ch == '{' || ch == '}' || parser.isDelimitedIdentifierBegin(ch) || ch == parser.stringLiteralDelimitor || parser.isWhiteSpace(ch))
	    {
		parser.pushBackLastChar();
		parser.setEndOfToken(TOKEN_UNKNOWN);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);
	    }
	    else if (ch == '*')
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_C_COMMENT);
	    }
	    else if (ch == '/')
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_REST_OF_LINE_COMMENT);
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_UNKNOWN);
	    }
	}
    }

    /**
     * Everything up to the next '*' belongs to the comment, and '*' moves on to look for a closing
     * '/'.
     */
    class BaseSQLScannerCCommentState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == '*')
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_MAYBE_END_OF_C_COMMENT);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);	/* $ TODO $ */
			    // Need to throw an exception indicating that
			    //   a C comment is incompletely terminated.
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
	    }
	}
    }
	

    class BaseSQLScannerMaybeEndOfCCommentState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == '/')
	    {
		parser.addToCurrentToken(ch);
		parser.setEndOfToken(TOKEN_COMMENT);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);
			    // Need to throw an exception indicating that
			    //   a C comment is incompletely terminated.
	    }
	    else 
	    {
		parser.addToCurrentToken(ch);
		if (ch != '*')
		    parser.setNextState(STATE_C_COMMENT);
	    }
	}
    }
	

    /**
     * Entered after '-'. A second '-' starts a rest-of-line comment; otherwise it acts like the
     * '/' case, so "-" alone or "-1" become unknown tokens.
     */
    class BaseSQLScannerMaybeSQLCommentState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == '?' || ch == '{' || ch == '}' || parser.isDelimitedIdentifierBegin(ch) || ch == parser.stringLiteralDelimitor || parser.isWhiteSpace(ch))
	    {
		parser.pushBackLastChar();
		parser.setEndOfToken(TOKEN_UNKNOWN);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);
	    }
	    else if (ch == '-')
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_REST_OF_LINE_COMMENT);
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_UNKNOWN);
	    }
	}
    }
	

    /**
     * Ends only at '\n' or end of SQL, and a '\n' is kept in the token value. A '?' inside the
     * comment is therefore never a parameter.
     */
    class BaseSQLScannerRestOfLineCommentState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == '\n')
	    {
		parser.addToCurrentToken(ch);
		parser.setEndOfToken(TOKEN_COMMENT);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_COMMENT);
	    }
	    else 
	    {
		parser.addToCurrentToken(ch);
	    }
	}
    }

    /**
     * Runs until an end delimiter, and the character after it decides whether the identifier is
     * finished.
     */
    class BaseSQLScannerDelimitedIDState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (parser.isDelimitedIdentifierEnd(ch))
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_MAYBE_END_OF_DELMITED_ID);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);	/* $$ TODO $$ */
			    // Need to throw an exception indicating that
			    //   a delimeted ID is incompletely terminated.
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
	    }
	}
    }

    /**
     * A second end delimiter right after the first is an escaped delimiter, so scanning continues.
     * Any other character ends the identifier and is pushed back to start the next token.
     */
    class BaseSQLScannerMaybeEndOfDelimitedIDState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (parser.isDelimitedIdentifierEnd(ch))
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_DELIMITED_ID);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_DELIMITED_ID);
	    }
	    else
	    {
		parser.pushBackLastChar();
		parser.setEndOfToken(TOKEN_DELIMITED_ID);
	    }
	}
    }

    /**
     * A '?' or brace inside quotes stays part of the literal, so it is never reported as a
     * parameter or escape.
     */
    class BaseSQLScannerStringLiteralState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == parser.stringLiteralDelimitor)
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_MAYBE_END_OF_STRING_LITERAL);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);	/* $$ TODO $$ */
			    // Need to throw an exception indicating that
			    //   a string literal is incompletely terminated.
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
	    }
	}
    }

    /**
     * A doubled delimiter is an escaped quote: with ' as delimiter, 'it''s' is one
     * TOKEN_STRING_LITERAL. The first other character ends the literal and is pushed back.
     */
    class BaseSQLScannerMaybeEndOfStringLiteralState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == parser.stringLiteralDelimitor)
	    {
		parser.addToCurrentToken(ch);
		parser.setNextState(STATE_STRING_LITERAL);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_STRING_LITERAL);
	    }
	    else
	    {
		parser.pushBackLastChar();
		parser.setEndOfToken(TOKEN_STRING_LITERAL);
	    }
	}
    }

    /**
     * '\0' is not whitespace, so end of SQL is pushed back here and reported as TOKEN_END_OF_SQL
     * on the next call.
     */
    class BaseSQLWhiteSpaceState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (parser.isWhiteSpace(ch))
	    {
		parser.addToCurrentToken(ch);
	    }
	    else
	    {
		parser.pushBackLastChar();
		parser.setEndOfToken(TOKEN_WHITESPACE);
	    }
	}
    }

    class BaseSQLScannerUnknownState extends BaseSQLScannerState
    {
	void processChar(char ch, BaseSQLScanner_ParametersAndEscapes parser)
	{
	    if (ch == '?' || ch == '{' || ch == '}' || parser.isDelimitedIdentifierBegin(ch) || ch == parser.stringLiteralDelimitor || parser.isWhiteSpace(ch))
	    {
		parser.pushBackLastChar();
		parser.setEndOfToken(TOKEN_UNKNOWN);
	    }
	    else if (ch == '\0')
	    {
		parser.setEndOfToken(TOKEN_UNKNOWN);
	    }
	    else
	    {
		parser.addToCurrentToken(ch);
	    }
	}
    }
}
