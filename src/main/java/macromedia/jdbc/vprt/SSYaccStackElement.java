package macromedia.jdbc.vprt;

/**
 * An entry of the SSYacc parse stack: the state it leads to and, for a shifted token, the
 * token's lexeme. Elements made by a reduction have no lexeme.
 */
public class SSYaccStackElement {

    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * Package-private so SSYacc sets the state and lexeme directly as it pushes.
     */
    int m_state;
    SSLexLexeme m_lexeme;

    /**
     * Constructs an element with no state and no lexeme; SSYacc sets both.
     */
    public SSYaccStackElement() {
    }

    /**
     * Returns the lexeme of the shifted token, or null for an element made by a reduction.
     */
    public SSLexLexeme lexeme() {
        return m_lexeme;
    }
}
