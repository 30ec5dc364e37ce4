package macromedia.jdbc.vprt;

/**
 * Supplies the characters of a string to SSLex.
 */
public class SSLexStringConsumer extends SSLexConsumer {

    private static String footprint = "$Revision:   3.0.0.0  $";

    private String m_text;

    /**
     * Constructs a consumer that reads the given text from its first character.
     */
    public SSLexStringConsumer(String text) {
        // text must not be null; SSLex reads its length on the first call to next().
        m_text = text;
    }

    CharSequence text() {
        return m_text;
    }
}
