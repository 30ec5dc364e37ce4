package macromedia.jdbc.vprt;

/**
 * Source of the characters that SSLex reads.
 */
public abstract class SSLexConsumer {

    /**
     * Revision marker of this file.
     */
    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * Returns the whole input.
     */
    abstract CharSequence text();
}
