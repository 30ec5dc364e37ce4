package macromedia.jdbc.vprt;

import java.util.regex.Pattern;

/**
 * One expression list of a lexer table: regular expressions in order, each with the token it
 * returns and the change it makes to the lexer's stack of expression lists.
 *
 * SSLex tries every expression of the current list at the current position and takes the one
 * that matches the most characters; of equally long matches the one added first wins. A match
 * whose token is TokenIgnore is consumed and not returned.
 */
public class SSLexSubtable {

    private static String footprint = "$Revision:   3.0.0.0  $";

    /** Token of an expression whose matches are skipped. */
    public static final int TokenIgnore = -3;

    /** The expression list stays as it is. */
    public static final int ActionNone = 0;
    /** The target list is pushed on the stack and becomes current. */
    public static final int ActionPush = 1;
    /** The current list is popped; the one below becomes current again. */
    public static final int ActionPop = 2;
    /** The target list replaces the current one on the top of the stack. */
    public static final int ActionGoto = 3;

    Pattern[] m_expressions = new Pattern[0];
    int[] m_tokens = new int[0];
    int[] m_actions = new int[0];
    int[] m_targets = new int[0];

    /**
     * Constructs an empty expression list.
     */
    public SSLexSubtable() {
    }

    /**
     * Adds an expression after those already added.
     *
     * @param expression the regular expression (java.util.regex syntax) the text must match
     * @param token the token returned for a match, or TokenIgnore
     * @param action ActionNone, ActionPush, ActionPop or ActionGoto, applied after the match
     * @param target the expression list pushed or gone to; unused by the other actions
     */
    public void add(String expression, int token, int action, int target) {
        // All four arrays always have the same length, so m_tokens.length is the count of
        // expressions.
        int count = m_tokens.length;
        Pattern[] expressions = new Pattern[count + 1];
        int[] tokens = new int[count + 1];
        int[] actions = new int[count + 1];
        int[] targets = new int[count + 1];
        System.arraycopy(m_expressions, 0, expressions, 0, count);
        System.arraycopy(m_tokens, 0, tokens, 0, count);
        System.arraycopy(m_actions, 0, actions, 0, count);
        System.arraycopy(m_targets, 0, targets, 0, count);
        // Pattern.compile throws on a bad expression before any field is replaced, so a failed add
        // leaves the list as it was.
        expressions[count] = Pattern.compile(expression);
        tokens[count] = token;
        actions[count] = action;
        // The target is stored for every action, and only ActionPush and ActionGoto read it.
        targets[count] = target;
        m_expressions = expressions;
        m_tokens = tokens;
        m_actions = actions;
        m_targets = targets;
    }
}
