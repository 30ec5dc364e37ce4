package macromedia.jdbc.base;

public final class BaseSQLScanner_Full extends BaseSQLScanner
{
	private static String footprint = "$Revision:   3.2.1.2  $";
	
	// Here we define all of the token types.
	public static final int TOKEN_UNKNOWN           = 1;
	public static final int TOKEN_ID_OR_KEYWORD     = 2;
	public static final int TOKEN_DELIMITED_ID      = 3;
	public static final int TOKEN_STRING_LITERAL    = 4;
	public static final int TOKEN_SPECIAL_CHAR      = 5;
	public static final int TOKEN_COMMENT           = 6;
	public static final int TOKEN_WHITESPACE        = 7;
	public static final int TOKEN_END_OF_SQL        = 8;
	
	// Here we define all of the states, as passed to setNextState.
	static final int STATE_START                         =  1;
	static final int STATE_MAYBE_C_CPP_COMMENT           =  2;
	static final int STATE_C_COMMENT                     =  3;
	static final int STATE_MAYBE_END_OF_C_COMMENT        =  4;
	static final int STATE_MAYBE_SQL_COMMENT             =  5;
	static final int STATE_REST_OF_LINE_COMMENT          =  6;
	static final int STATE_ID_OR_KEYWORD                 =  7;
	static final int STATE_DELIMITED_ID                  =  8;
	static final int STATE_MAYBE_END_OF_DELMITED_ID      =  9;
	static final int STATE_STRING_LITERAL                = 10;
	static final int STATE_MAYBE_END_OF_STRING_LITERAL   = 11;
	static final int STATE_WHITESPACE                    = 12;
	static final int STATE_UNKNOWN                       = 13;
	static final int STATE_BUILDING_WRAPPER              = 14;
	static final int STATE_WRAPPER_CONTENTS              = 15;
	
	// State information
	private int                  currentStateID;
	private BaseSQLScannerState  currentState;
	private int                  scanPosition;
	private int                  markPosition;
	private BaseSQLToken         nextToken;
	private BaseSQLToken         cachedToken;
	private StringBuffer         currentTokenValue = new StringBuffer();
	
	// Here we define references to all the state objects.  They are constructed lazily,
	// so we only construct the state objects that we need.
	BaseSQLScannerState                 stateStart;
	BaseSQLScannerState                 stateMaybeCOrCPPComment;
	BaseSQLScannerState                 stateCComment;
	BaseSQLScannerState                 stateMaybeEndOfCComment;
	BaseSQLScannerState                 stateMaybeSQLComment;
	BaseSQLScannerState                 stateRestOfLineComment;
	BaseSQLScannerState                 stateIDOrKeyword;
	BaseSQLScannerState                 stateDelimitedID;
	BaseSQLScannerState                 stateMaybeEndOfDelimitedID;
	BaseSQLScannerState                 stateStringLiteral;
	BaseSQLScannerState                 stateMaybeEndOfStringLiteral;
	BaseSQLScannerState                 stateWhiteSpace;
	BaseSQLScannerState                 stateUnknown;
	
	// Wrapper tag states
	BaseSQLBuildingWrapperKeywordState  stateBuildingWrapperKeyword;
    BaseSQLScannerState                 stateAddingWrapperContents;
    
	/**
	 * Construction positions the scanner before the first character
	 */
	public BaseSQLScanner_Full()
	{
		// Starting at -1 means the first increment in getNextToken reads index 0.
		scanPosition = -1;
	}
	
	/**
	 * Get the next token, pulled from this scanner, input SQL string, starting state, etc. 
	 * @return the next token
	 */
	public BaseSQLToken getNextToken()
	{
		// The loop runs until a state calls setEndOfToken, so every state must reach that call at
		// end of input or the loop never ends.
		nextToken = null;
		// Every token starts in the start state, whatever state ended the previous token.
		this.setNextState( STATE_START);
		while ( nextToken == null)
		{
			++scanPosition;
			// Reading past the last character yields 0, which every state treats as end of SQL; a
			// real NUL character in the SQL therefore also ends scanning.
			char ch = ( scanPosition > ( SQL.length() - 1))
                ? 0                        //   if past end, use null which marks the end of the SQL
			    : SQL.charAt( scanPosition);
			currentState.processChar( ch, this);
		}
		return nextToken;
	}
	
	public int getPosition()
	{
		return scanPosition;
	}
	
	public void setPosition( int position)
	{
		scanPosition = position;
	}
	
	// Access methods used by the state objects to build up the current token.
	protected void addToCurrentToken( char toAdditionalToken)
	{
		currentTokenValue.append( toAdditionalToken);
	}

	protected void trimCurrentToken( int toSize)
	{
		this.currentTokenValue.delete( toSize, this.currentTokenValue.length());
	}
	
	protected void setNextState( int nextStateID)
	{
		switch ( nextStateID)
		{
			case STATE_START:
				if ( this.stateStart == null)
				{
					this.stateStart = new BaseSQLScannerStartState();
				}
				this.currentState = this.stateStart;
				break;
				
			case STATE_MAYBE_C_CPP_COMMENT:
				if ( this.stateMaybeCOrCPPComment == null)
				{
					this.stateMaybeCOrCPPComment = new BaseSQLScannerMaybeCOrCPPCommentState();
				}
				this.currentState = this.stateMaybeCOrCPPComment;
				break;
				
			case STATE_C_COMMENT:
				if ( this.stateCComment == null)
				{
					this.stateCComment = new BaseSQLScannerCCommentState();
				}
				this.currentState = this.stateCComment;
				break;
				
			case STATE_MAYBE_END_OF_C_COMMENT:
				if ( this.stateMaybeEndOfCComment == null)
				{
					this.stateMaybeEndOfCComment = new BaseSQLScannerMaybeEndOfCCommentState();
				}
				this.currentState = this.stateMaybeEndOfCComment;
				break;
				
			case STATE_MAYBE_SQL_COMMENT:
				if ( this.stateMaybeSQLComment == null)
				{
					this.stateMaybeSQLComment = new BaseSQLScannerMaybeSQLCommentState();
				}
				this.currentState = this.stateMaybeSQLComment;
				break;
				
			case STATE_REST_OF_LINE_COMMENT:
				if ( this.stateRestOfLineComment == null)
				{
					this.stateRestOfLineComment = new BaseSQLScannerRestOfLineCommentState();
				}
				this.currentState = this.stateRestOfLineComment;
				break;
				
			case STATE_ID_OR_KEYWORD:
				if ( this.stateIDOrKeyword == null)
				{
					this.stateIDOrKeyword = new BaseSQLScannerIDOrKeywordState();
				}
				this.currentState = this.stateIDOrKeyword;
				break;
				
			case STATE_DELIMITED_ID:
				if ( this.stateDelimitedID == null)
				{
					this.stateDelimitedID = new BaseSQLScannerDelimitedIDState();
				}
				this.currentState = this.stateDelimitedID;
				break;
				
			case STATE_MAYBE_END_OF_DELMITED_ID:
				if ( this.stateMaybeEndOfDelimitedID == null)
				{
					this.stateMaybeEndOfDelimitedID = new BaseSQLScannerMaybeEndOfDelimitedIDState();
				}
				this.currentState = this.stateMaybeEndOfDelimitedID;
				break;
				
			case STATE_STRING_LITERAL:
				if ( this.stateStringLiteral == null)
				{
					this.stateStringLiteral = new BaseSQLScannerStringLiteralState();
				}
				this.currentState = this.stateStringLiteral;
				break;
				
			case STATE_MAYBE_END_OF_STRING_LITERAL:
				if ( this.stateMaybeEndOfStringLiteral == null)
				{
					this.stateMaybeEndOfStringLiteral = new BaseSQLScannerMaybeEndOfStringLiteralState();
				}
				this.currentState = this.stateMaybeEndOfStringLiteral;
				break;
				
            case STATE_WHITESPACE:
				if ( this.stateWhiteSpace == null)
				{
					this.stateWhiteSpace = new BaseSQLWhiteSpaceState();
				}
				this.currentState = this.stateWhiteSpace;
				break;
				
            case STATE_UNKNOWN:
				if ( this.stateUnknown == null)
				{
					this.stateUnknown = new BaseSQLScannerUnknownState();
				}
				this.currentState = this.stateUnknown;
				break;
				
            case STATE_BUILDING_WRAPPER:
				if ( this.stateBuildingWrapperKeyword == null)
				{
					this.stateBuildingWrapperKeyword = new BaseSQLBuildingWrapperKeywordState();
				}
				// The wrapper state keeps sub-state data, so it is reinitialised on every entry,
				// unlike the other states, which hold no data.
				this.stateBuildingWrapperKeyword.initialize();
				this.currentState = this.stateBuildingWrapperKeyword;
				break;
				
			case STATE_WRAPPER_CONTENTS:
				if ( this.stateAddingWrapperContents == null)
				{
					this.stateAddingWrapperContents = new BaseSQLAddingWrapperContentsState();
				}
				this.currentState = this.stateAddingWrapperContents;
				break;
				
		};
	}
	
	// We search for certain characters from several states, so the checks are kept here to reduce duplication.
	protected boolean isValidFirstCharForIdentifierOrKeyword( char ch)
	{
		if (    ( ch >= 'a' && ch <= 'z')
             || ( ch >= 'A' && ch <= 'Z')
             || ch == '_'
             || ch == '$' )
		{
			return true;
		}
		return false;
	}
	
	// Again, not override-able, so we could repeat this code repeatedly or just right once and reap the bux
	protected boolean isValidCharForIdentifierOrKeyword( char ch)
	{
		if ( isValidFirstCharForIdentifierOrKeyword(ch) || ( ch >= '0' && ch <= '9'))
		{
			return true;
		}
		return false;
	}
	
	// Again, not override-able, so we could repeat this code repeatedly or just right once and reap the bux
	protected boolean isWhiteSpace( char ch)
	{
		// Every control character up to the space counts as whitespace, except 0, which is kept as
		// the end-of-SQL marker.
		if ( ch <= ' ' && ch != 0)
		{
			return true;
		}
		return false;
	}
	
	// This is the basic set of special characters we expect to encounter.
	protected boolean isNonCommentRelatedSpecialCharacter( char ch)
	{
		if (   ch == '?'  || ch == '('  || ch == ')'
                ||   ch == '{'  || ch == '}'
            ||   ch == ','  || ch == '.' || ch == ';')
		{
			return true;
		}
		return false;
	}
	
	// This sets the current token to be done.  The current token type is set as well.
	// The token object is cached and reused for every token.
	protected void setEndOfToken( int tokenType)
	{
		if ( this.cachedToken == null)
		{
			this.cachedToken = new BaseSQLToken();
		}
		// The same token object is returned on every call, so callers must copy type and value
		// before asking for the next token.
		this.nextToken       = this.cachedToken;
		
		this.nextToken.type  = tokenType;
		this.nextToken.value = this.currentTokenValue.toString();
		// Clearing the buffer here is what keeps the next token from holding this token's
		// characters.
		currentTokenValue.setLength(0);
	}

	// Some things found during scanning are the beginning of new tokens.  Therefore, we have
	// to push back 1 character in the input SQL.
	protected void pushBackLastChar()
	{
		// The main loop increments before reading, so stepping back one makes the next read see
		// this character again.
		--scanPosition;
	}
	
	/**
	 * Remembers the current scan position. 
	 */
	protected void mark()
    {
        this.markPosition = this.getPosition();
    }
    
    /**
     * Returns to the remembered scan position, if any, and clears it. 
     */ 
    protected void reset()
    {
        // -1 means no mark is held, so a reset without a mark leaves the position as it is.
        if ( this.markPosition != -1)
        {
            this.setPosition( this.markPosition);
        }
        this.markPosition = -1;
    }

	
	
	// All of the states are defined and implemented below as member classes.  Not that this
	// approach isn't completely arbitrary -- it's a matter of style.  I like having data and
	// code contained neatly together so that I can more easily focus on a particular processing
	// scheme I wish to achieve.
	abstract class BaseSQLScannerState
	{
		abstract void processChar( char ch, BaseSQLScanner_Full theScanner);
	}
	
	class BaseSQLScannerStartState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( theScanner.isNonCommentRelatedSpecialCharacter( ch))
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setEndOfToken( TOKEN_SPECIAL_CHAR);
			}
			else if ( ch == 0)
			{
				// The end-of-SQL token has an empty value, since nothing was added to the buffer.
				theScanner.setEndOfToken( TOKEN_END_OF_SQL);
			}
			else if ( ch == '/')
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_MAYBE_C_CPP_COMMENT);
			}
			else if ( ch == '-')
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_MAYBE_SQL_COMMENT);
			}
			else if ( ch == theScanner.stringLiteralDelimitor)
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_STRING_LITERAL);
			}
			else if ( theScanner.isDelimitedIdentifierBegin( ch))
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_DELIMITED_ID);
			}
			else if ( ch == 'w') // possibly the start of a wrapper tag
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_BUILDING_WRAPPER);
			}
			else if ( theScanner.isValidFirstCharForIdentifierOrKeyword( ch))
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_ID_OR_KEYWORD);
			}
			else if ( theScanner.isWhiteSpace( ch))
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_WHITESPACE);
			}
			else
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_UNKNOWN);
			}
		}
	}
	
	class BaseSQLScannerMaybeCOrCPPCommentState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if (  // Characters that cannot lead to any comment end the token; they are reprocessed
				  // in the start state.
				    theScanner.isNonCommentRelatedSpecialCharacter( ch)
				 || ch == theScanner.stringLiteralDelimitor
				 || theScanner.isDelimitedIdentifierBegin( ch)
				 || theScanner.isValidFirstCharForIdentifierOrKeyword( ch)
				 || theScanner.isWhiteSpace( ch))
			{
				// The character is not added, so it starts the next token; the lone '/' becomes an
				// unknown token.
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
			else // not end of token
			{
				if ( ch == 0) // then just end the token, nowhere else to go...
				{
					theScanner.setEndOfToken( TOKEN_UNKNOWN);
				}
				else
				{
					if ( ch == '*') // C comment, we will eventually find its end
					{
						theScanner.addToCurrentToken( ch);
						theScanner.setNextState( STATE_C_COMMENT);
					}
					else if ( ch == '/')
					{
						theScanner.addToCurrentToken( ch);
						theScanner.setNextState( STATE_REST_OF_LINE_COMMENT);
					}
					else // since we cannot determine if a string literal is coming next,
						 // the current token could be something weird such as /./
					{
						theScanner.addToCurrentToken( ch);
						theScanner.setNextState( STATE_UNKNOWN);
					}
				}
			}
		}
	}

	class BaseSQLScannerCCommentState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( ch == '*')
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_MAYBE_END_OF_C_COMMENT);
			}
			else if ( ch == 0) // just end the token -- this will be a bogus token for sure, since
							// we never found the end of the comment
			{
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
			else // not end of token -- simply keep searching for the end of the comment
			{
				theScanner.addToCurrentToken( ch);
				// no need to set next state here, we're stil in the C comment
			}
		}
	}
	
	class BaseSQLScannerMaybeEndOfCCommentState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( ch == '/')
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setEndOfToken( TOKEN_COMMENT);
			}
			else if ( ch == 0) // just end the token -- this will be a bogus token for sure, since
							// we never found the end of the comment
			{
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
			else // not end of token
			{
				theScanner.addToCurrentToken( ch);
				if ( ch != '*') // another asterisk may still be followed by the closing slash
				{
					theScanner.setNextState( STATE_C_COMMENT);
				}
			}
		}
	}
	
	class BaseSQLScannerMaybeSQLCommentState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			// Only characters that cannot start a new token are handled here; any other character
			// ends the lone '-' as an unknown token and is scanned again.
			if (  ( ! theScanner.isNonCommentRelatedSpecialCharacter( ch))
				 && ch != theScanner.stringLiteralDelimitor
				 && ! theScanner.isDelimitedIdentifierBegin( ch)
				 && ! theScanner.isValidFirstCharForIdentifierOrKeyword( ch)
				 && ! theScanner.isWhiteSpace( ch))
			{
				if ( ch == 0) // then just end the token, nowhere else to go...
				{
					theScanner.setEndOfToken( TOKEN_UNKNOWN);
				}
				else if ( ch == '-') // SQL comment, we will eventually find its end
				{
					theScanner.addToCurrentToken( ch);
					theScanner.setNextState( STATE_REST_OF_LINE_COMMENT);
				}
				else
				{
					theScanner.addToCurrentToken( ch);
					theScanner.setNextState( STATE_UNKNOWN);
				}
			}
			else
			{
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
		}
	}
	
	class BaseSQLScannerRestOfLineCommentState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			// The line break is kept as part of the comment token.
			if ( ch =='\n')
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setEndOfToken( TOKEN_COMMENT);
			}
			else if ( ch == 0) // the end of the SQL also ends a rest-of-line comment
			{
				theScanner.setEndOfToken( TOKEN_COMMENT);
			}
			else // not end of token
			{
				theScanner.addToCurrentToken( ch);
				// no need to set next state here, we're still in SQL comment
			}
		}
	}
	
	class BaseSQLScannerIDOrKeywordState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( theScanner.isValidCharForIdentifierOrKeyword( ch))
			{
				theScanner.addToCurrentToken( ch);
				// no need to set next state here, we're still in the identifier or keyword
			}
			else if ( ch == 0) // just end the token
			{
				theScanner.setEndOfToken( TOKEN_ID_OR_KEYWORD);
			}
			else // first invalid ID/keyword char encountered, we're done, move on, nothing to see here
			{
				// The ending character is not part of the identifier and is scanned again as the
				// start of the next token.
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_ID_OR_KEYWORD);
			}
		}
	}
	
	class BaseSQLScannerDelimitedIDState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( theScanner.isDelimitedIdentifierEnd( ch))
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_MAYBE_END_OF_DELMITED_ID);
			}
			else if ( ch == 0) // should never happen in valid SQL, but we must account for it
							// for robustness
			{
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
			else
			{
				theScanner.addToCurrentToken( ch);
				// no need to set next state here, we're still in the delimited identifier
			}
		}
	}
	
	class BaseSQLScannerMaybeEndOfDelimitedIDState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( theScanner.isDelimitedIdentifierEnd( ch))
			{
				// a doubled closing delimiter is part of the delimited identifier
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_DELIMITED_ID);
			}
			else if ( ch == 0)
			{
				theScanner.setEndOfToken( TOKEN_DELIMITED_ID);
			}
			else
			{
				// A single closing delimiter has already been added, so the character after it
				// belongs to the next token.
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_DELIMITED_ID);
			}
		}
	}
	
	class BaseSQLScannerStringLiteralState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( ch == theScanner.stringLiteralDelimitor)
			{
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_MAYBE_END_OF_STRING_LITERAL);
			}
			else if ( ch == 0) // should never happen in valid SQL, but we must account for it
							// for robustness
			{
				// An unterminated literal is reported as unknown rather than as a string literal.
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
			else
			{
				theScanner.addToCurrentToken( ch);
				// no need to set next state here, we're still in SQL string literal
			}
		}
	}
	
	class BaseSQLScannerMaybeEndOfStringLiteralState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( ch == theScanner.stringLiteralDelimitor)
			{
				// quotes are doubled inside a string literal, so a second quote keeps us in the literal
				theScanner.addToCurrentToken( ch);
				theScanner.setNextState( STATE_STRING_LITERAL);
			}
			else if ( ch == 0)
			{
				// Reaching the end of the SQL right after the closing quote still completes the
				// literal.
				theScanner.setEndOfToken( TOKEN_STRING_LITERAL);
			}
			else
			{
				// this char is not part of the literal, it will be processed as the start of a new token
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_STRING_LITERAL);
			}
		}
	}
	
	class BaseSQLWhiteSpaceState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( theScanner.isWhiteSpace( ch))
			{
				theScanner.addToCurrentToken( ch);
				// no need to set next state here, we're still in whitespace
			}
			else
			{
				// first non-whitespace char was  never processed, as such, it's not in current token and must be pushed back
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_WHITESPACE);
			}
		}
	}
	
	class BaseSQLScannerUnknownState extends BaseSQLScannerState
	{
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if (  // First check for  conditions that cannot lead to anything special -- they are like a terminator in this state
			      theScanner.isNonCommentRelatedSpecialCharacter( ch)
			   || ch == theScanner.stringLiteralDelimitor
			   || theScanner.isDelimitedIdentifierBegin( ch)
			   || theScanner.isValidFirstCharForIdentifierOrKeyword( ch)
			   || theScanner.isWhiteSpace( ch))
			{
				theScanner.pushBackLastChar();
				theScanner.setEndOfToken( TOKEN_UNKNOWN);
			}
			else // not end of token
			{
				if ( ch == 0) // end of token
				{
					theScanner.setEndOfToken( TOKEN_UNKNOWN);
				}
				else
				{
					theScanner.addToCurrentToken( ch);
					// no need to set next state here, we're in the unknown state and will stay there until end of token
				}
			}
		}
	}
	
	class BaseSQLBuildingWrapperKeywordState extends BaseSQLScannerState
	{
		private int      subState;
		private int      markedPosition;
		private boolean  atLeastOneNumericWasFound;
		
		void initialize()
		{
			this.subState = 0;
			this.atLeastOneNumericWasFound = false;
			markedPosition = -1;
		}
		
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			boolean keepSearching = false;
			
			// After the leading 'w', we look for "rapped", a single space, a line break, one or more
			// digits and another line break before we enter the state that collects the contents.
			// If any character does not fit the expected pattern, we go back and scan the text
			// as an identifier or keyword.
			switch ( this.subState)
			{
			case 0:
				// Sub-state 0 is entered only for the character right after the leading 'w', so
				// this mark is recorded once for each wrapper attempt.
				this.markedPosition = theScanner.getPosition(); // mark the position in case we have to reset
				if ( ch == 'r')
				{
					keepSearching = true;
				}
				break;
			case 1:
				if ( ch == 'a')
				{
					keepSearching = true;
				}
				break;
			case 2:
				if ( ch == 'p')
				{
					keepSearching = true;
				}
				break;
			case 3:
				if ( ch == 'p')
				{
					keepSearching = true;
				}
				break;
			case 4:
				if ( ch == 'e')
				{
					keepSearching = true;
				}
				break;
			case 5:
				if ( ch == 'd')
				{
					keepSearching = true;
				}
				break;
				
			case 6:
				// Exactly one space follows the keyword
				if ( ch == ' ')
				{
					keepSearching = true;
				}
				break;
				
			case 7:
				// Expect a line break after the keyword
				if ( ch == '\n' || ch =='\r')
				{
					keepSearching = true;
				}
				// A '\r' is both accepted and undoes the later increment, so "\r\n" and a bare
				// '\n' both move on; a lone '\r' followed by other text stays in sub-state 7.
				if ( ch == '\r')
				{
					// the carriage return will most likely be followed by a linefeed,
					//   so we stay in this sub-state
					--this.subState;
				}
				break;
				
			case 8:
				// Collect digits; once at least one was found, the first non-digit is
				//   handled as the closing line break in the next case.
				if ( ch >= '0' && ch <= '9')
				{
					keepSearching = true;
					// stay in this sub-state as long as we keep collecting numeric characters
					--this.subState;
					this.atLeastOneNumericWasFound = true;
					break;
				}
				if ( ! this.atLeastOneNumericWasFound)
				{
					break;
				}
				// Once at least one digit was seen, the first non-digit moves to sub-state 9 and
				// falls through, so the same character is tested as the closing line break.
				++this.subState;
				// falls through
				
			case 9:
				// Expect the closing line break; a '\n' ends the wrapper tag opener and
				//  switches to collecting the contents.
				if ( ch == '\n' || ch =='\r')
				{
					keepSearching = true;
				}
				if ( ch == '\r')
				{
					// the carriage return will most likely be followed by a linefeed,
					//   so we stay in this sub-state
					--this.subState;
				}
				else
				{
					if ( ch == '\n')
					{
						// From here on every character up to the end of the SQL goes into one
						// token, so the opener and the whole body form a single token.
						theScanner.setNextState( STATE_WRAPPER_CONTENTS);
					}
				}
				break;
			};
			if ( keepSearching)
			{
				++this.subState;
				theScanner.addToCurrentToken( ch);
			}
			else
			{
				// reset the scan so the character after the leading 'w' is read next, keep only
				//   the 'w' in the token and continue as an identifier or keyword
				theScanner.setPosition( this.markedPosition-1);
				// Only the leading 'w' stays in the token; any matched part of the wrapper pattern
				// is dropped and rescanned.
				theScanner.trimCurrentToken( 1);
				theScanner.setNextState( STATE_ID_OR_KEYWORD);
			}
		}
	}
	
	class BaseSQLAddingWrapperContentsState extends BaseSQLScannerState
	{
		// Everything up to the end of the SQL belongs to the wrapper contents
		void processChar( char ch, BaseSQLScanner_Full theScanner)
		{
			if ( ch == 0)
			{
				// The wrapper opener together with its contents is reported as an identifier or
				// keyword token.
				theScanner.setEndOfToken( TOKEN_ID_OR_KEYWORD);
			}
			else
			{
				theScanner.addToCurrentToken( ch);
			}
		}
	}
    
}
