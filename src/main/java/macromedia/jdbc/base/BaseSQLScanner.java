/*
 * Holds the shared setup for SQL scanners: the SQL text, the string-literal delimiter and two
 * identifier delimiter pairs, the configured character at both ends and square brackets.
 * isDelimitedIdentifierBegin records which pair opened an identifier, so that
 * isDelimitedIdentifierEnd accepts only the matching closer. setup must run before either check,
 * because it creates the delimiter arrays.
 */
package macromedia.jdbc.base;

public abstract class BaseSQLScanner
{
	private static String footprint = "$Revision:   3.1.1.0  $";
	
	protected String  SQL;
	char        stringLiteralDelimitor;
	char[]      delimitedIdentifierDelimitorsBegin;
	char[]      delimitedIdentifierDelimitorsEnd;
	int         currentDelimitedIdenitifierIndex; // 0 => configured delimiter, 1 => square brackets
	
	public BaseSQLScanner()
	{
	}
	
	public void setup( String phaseIISQL, char stringLiteralDelimitor, char delimitedIdentifierDelimitor)
	{
		this.SQL = phaseIISQL;
		this.stringLiteralDelimitor = stringLiteralDelimitor;
		this.delimitedIdentifierDelimitorsBegin = new char[ 2];
		this.delimitedIdentifierDelimitorsEnd   = new char[ 2];
		this.delimitedIdentifierDelimitorsBegin[ 0] = delimitedIdentifierDelimitor;
		this.delimitedIdentifierDelimitorsEnd[   0] = delimitedIdentifierDelimitor;
		this.delimitedIdentifierDelimitorsBegin[ 1] = '[';
		this.delimitedIdentifierDelimitorsEnd[   1] = ']';
	}
	
	public boolean isDelimitedIdentifierBegin( char ch)
	{
		boolean found = false;
		// If the configured delimiter is '[', index 0 matches first, so the expected closer is '['
		// rather than ']'.
		if ( ch == this.delimitedIdentifierDelimitorsBegin[ 0])
		{
			this.currentDelimitedIdenitifierIndex = 0;
			found = true;
		}
		else
			if ( ch == this.delimitedIdentifierDelimitorsBegin[ 1])
			{
				this.currentDelimitedIdenitifierIndex = 1;
				found = true;
			}
		return found;
	}
	
	public boolean isDelimitedIdentifierEnd( char ch)
	{
		boolean found = false;
		// For an identifier opened with '[', only ']' ends it; in "[a"b]" the configured delimiter
		// is plain content.
		if (    this.currentDelimitedIdenitifierIndex == 0
             && ch == this.delimitedIdentifierDelimitorsEnd[ 0])
        {
			found = true;
        }
		else
        {
			if (    this.currentDelimitedIdenitifierIndex == 1
                 && ch == this.delimitedIdentifierDelimitorsEnd[ 1])
            {
				found = true;
            }
        }
		return found;
	}

    /**
     * Each call returns the next token; setPosition lets subclasses rewind the scan.
     */
    abstract public BaseSQLToken getNextToken();

    abstract public int getPosition();

    abstract public void setPosition( int position);
    
};
