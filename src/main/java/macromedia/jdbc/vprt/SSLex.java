package macromedia.jdbc.vprt;

import java.util.regex.Matcher;

/**
 * Lexer: splits the text of an SSLexConsumer into SSLexLexemes by the expression lists of an
 * SSLexTable. It keeps a stack of expression lists, starting with list 0; the rule that matches
 * may push, pop or replace the current list. All state of a scan lives in this object.
 */
public class SSLex {

    private static String footprint = "$Revision:   3.0.0.0  $";

    private SSLexTable m_table;
    private CharSequence m_text;
    private Matcher[][] m_matchers;
    private int[] m_stack = new int[8];
    private int m_top = 0;
    private int m_position = 0;
    private int m_line = 1;
    private int m_offset = 0;

    /**
     * Constructs a lexer that reads the consumer's text with the given table.
     */
    public SSLex(SSLexTable table, SSLexConsumer consumer) {
        m_table = table;
        m_text = consumer.text();
        // Matchers are made per list on first use and bound to m_text. They are then reused, with
        // only their region reset before each try.
        m_matchers = new Matcher[table.m_subtables.length][];
    }

    /**
     * Called with a one-character lexeme of token -2 when no expression of the current list
     * matches at the current position. Returning true hands that lexeme to the caller of next();
     * returning false skips the character.
     */
    public boolean error(SSLexLexeme bad) {
        return true;
    }

    /**
     * Returns the next lexeme that is not ignored, or a lexeme of token -1 (with empty text) at
     * the end of the input.
     */
    SSLexLexeme next() {
        int length = m_text.length();
        while (m_position < length) {
            int list = m_stack[m_top];
            SSLexSubtable subtable = m_table.m_subtables[list];
            if (m_matchers[list] == null) {
                m_matchers[list] = new Matcher[subtable.m_expressions.length];
                for (int i = 0; i < m_matchers[list].length; i++)
                    m_matchers[list][i] = subtable.m_expressions[i].matcher(m_text);
            }
            // Longest match; of equally long ones the first rule.
            int rule = -1;
            // end starts at m_position and a rule wins only with a longer match, so an empty match
            // never counts. Every accepted rule therefore consumes at least one character.
            int end = m_position;
            for (int i = 0; i < m_matchers[list].length; i++) {
                Matcher matcher = m_matchers[list][i];
                matcher.region(m_position, length);
                if (matcher.lookingAt() && matcher.end() > end) {
                    rule = i;
                    end = matcher.end();
                }
            }
            // Taken before consume moves them, so a lexeme records where it starts.
            int line = m_line;
            int offset = m_offset;
            if (rule < 0) {
                // With no match one character is consumed, so the scan always moves forward.
                SSLexLexeme bad = new SSLexLexeme(-2, consume(m_position + 1), line, offset);
                if (error(bad))
                    return bad;
                // When error returns false, the character is skipped and matching resumes at the
                // next one.
                continue;
            }
            char[] lexeme = consume(end);
            switch (subtable.m_actions[rule]) {
            case SSLexSubtable.ActionPush:
                // The stack doubles when full, e.g. 8 to 16 entries.
                if (++m_top == m_stack.length) {
                    int[] stack = new int[m_stack.length * 2];
                    System.arraycopy(m_stack, 0, stack, 0, m_stack.length);
                    m_stack = stack;
                }
                m_stack[m_top] = subtable.m_targets[rule];
                break;
            case SSLexSubtable.ActionPop:
                m_top--;
                break;
            case SSLexSubtable.ActionGoto:
                m_stack[m_top] = subtable.m_targets[rule];
                break;
            }
            if (subtable.m_tokens[rule] != SSLexSubtable.TokenIgnore)
                return new SSLexLexeme(subtable.m_tokens[rule], lexeme, line, offset);
        }
        // Reports the line and offset just past the last character.
        return new SSLexLexeme(-1, new char[0], m_line, m_offset);
    }

    /**
     * Takes the text up to end, moving the line and offset along with it.
     */
    private char[] consume(int end) {
        char[] lexeme = new char[end - m_position];
        for (int i = 0; i < lexeme.length; i++) {
            lexeme[i] = m_text.charAt(m_position++);
            // The character after a newline has offset 0 on the next line.
            if (lexeme[i] == '\n') {
                m_line++;
                m_offset = 0;
            } else {
                m_offset++;
            }
        }
        return lexeme;
    }
}
