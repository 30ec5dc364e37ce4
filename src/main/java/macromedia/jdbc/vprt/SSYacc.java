package macromedia.jdbc.vprt;

/**
 * LALR parser driven by an SSYaccTable, reading tokens from an SSLex. A subclass supplies the
 * semantic action of each production in reduce(), and may supply its own stack elements through
 * stackElement() and its own error handling through error().
 */
public abstract class SSYacc {

    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * These codes are compared with entry.action(); any other value, and a missing entry (read as
     * -1), goes to the error branch.
     */
    private static final int ActionShift = 0;
    private static final int ActionReduce = 2;
    private static final int ActionAccept = 3;

    private SSYaccTable m_table;
    private SSLex m_lex;
    /**
     * Starts with room for 16 elements; push() doubles the array whenever it fills.
     */
    private SSYaccStackElement[] m_stack = new SSYaccStackElement[16];
    /**
     * Index of the top element; -1 means the stack is empty.
     */
    private int m_top = -1;
    /**
     * Size of the production being reduced, set before reduce() so elementFromProduction can find
     * its right side.
     */
    private int m_productionSize = 0;

    /**
     * Constructs a parser over the given table and lexer.
     */
    public SSYacc(SSYaccTable table, SSLex lex) {
        m_table = table;
        m_lex = lex;
    }

    /**
     * Parses the lexer's input.
     *
     * @return true if the parse stopped on a syntax error, false if the input was accepted
     */
    public boolean parse() {
        m_top = -1;
        // The bottom element holds state 0 and no lexeme; reductions never pop it.
        push(stackElement(), 0);
        SSLexLexeme lookahead = m_lex.next();
        while (true) {
            int state = m_stack[m_top].m_state;
            SSYaccTableRowEntry entry = m_table.lookupRow(state).lookupAction(lookahead.token());
            int action = (entry == null) ? -1 : entry.action();
            if (action == ActionShift) {
                SSYaccStackElement element = stackElement();
                element.m_lexeme = lookahead;
                push(element, entry.entry());
                lookahead = m_lex.next();
            } else if (action == ActionReduce && entry.entry() != 0) {
                // Production 0 is the start production; reaching it means the input is accepted.
                SSYaccTableProd production = m_table.lookupProd(entry.entry());
                // Must be set before reduce(), which reads the right side through
                // elementFromProduction while it is still on the stack.
                m_productionSize = production.size();
                SSYaccStackElement element = reduce(entry.entry(), m_productionSize);
                // The right side is popped only after reduce(). The goto comes from the state now
                // on top: with m_top 5 and size 3, the goto is read from element 2.
                m_top -= m_productionSize;
                SSYaccTableRowEntry target = m_table.lookupRow(m_stack[m_top].m_state).lookupGoto(production.leftside());
                push(element, target.entry());
            } else if (action == ActionAccept || action == ActionReduce) {
                return false;
            } else {
                // No action for this token: stop, or drop the token and go on.
                if (error(state, lookahead) || lookahead.token() == -1)
                    return true;
                lookahead = m_lex.next();
            }
        }
    }

    /**
     * Called when the lookahead token has no action in the current state. Returning true stops
     * the parse, which then returns true; returning false drops the token and goes on.
     */
    public boolean error(int state, SSLexLexeme lookahead) {
        return true;
    }

    /**
     * Makes a new stack element; the parser takes every element it pushes from here.
     */
    public SSYaccStackElement stackElement() {
        return new SSYaccStackElement();
    }

    /**
     * Runs the semantic action of a production and returns the element that stands for its left
     * side. During the call, elementFromProduction gives the elements of the right side.
     *
     * @param production the production's number in the table
     * @param size the number of symbols on its right side
     */
    public abstract SSYaccStackElement reduce(int production, int size);

    /**
     * While a production is being reduced, returns the stack element of its right-side symbol
     * at the given position, counting from 0.
     */
    public SSYaccStackElement elementFromProduction(int index) {
        // With m_top 5 and a production of size 3, index 0 gives element 3 and index 2 gives
        // element 5, the top.
        return m_stack[m_top - m_productionSize + 1 + index];
    }

    private void push(SSYaccStackElement element, int state) {
        // m_top is raised first, so it is already the new element's index when the array is
        // checked for room.
        if (++m_top == m_stack.length) {
            SSYaccStackElement[] stack = new SSYaccStackElement[m_stack.length * 2];
            System.arraycopy(m_stack, 0, stack, 0, m_stack.length);
            m_stack = stack;
        }
        element.m_state = state;
        m_stack[m_top] = element;
    }
}
