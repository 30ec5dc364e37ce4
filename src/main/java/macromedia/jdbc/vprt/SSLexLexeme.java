package macromedia.jdbc.vprt;

/**
 * A token read by SSLex: its token code, its exact source text and where it starts.
 * Token -1 marks the end of the input and token -2 a character that no expression matched.
 */
public class SSLexLexeme {

    /**
     * Revision marker of this file.
     */
    private static String footprint = "$Revision:   3.0.0.0  $";

    private int m_token;
    private char[] m_lexeme;
    private int m_line;
    private int m_offset;

    /**
     * The array is stored as given, and lexeme() returns that same array, so changes to it show in
     * the lexeme.
     */
    SSLexLexeme(int token, char[] lexeme, int line, int offset) {
        m_token = token;
        m_lexeme = lexeme;
        m_line = line;
        m_offset = offset;
    }

    /**
     * Returns the token code.
     */
    public int token() {
        return m_token;
    }

    /**
     * Returns the source text of the token, exactly as written; empty at the end of the input.
     */
    public char[] lexeme() {
        return m_lexeme;
    }

    /**
     * Returns the line on which the token starts, counting from 1.
     */
    public int line() {
        return m_line;
    }

    /**
     * Returns the position of the token's first character within its line, counting from 0.
     */
    public int offset() {
        return m_offset;
    }
}
