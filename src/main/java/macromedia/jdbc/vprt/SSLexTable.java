package macromedia.jdbc.vprt;

/**
 * Lexer table: one SSLexSubtable per expression list, indexed by the list's number. SSLex
 * starts in list 0. A subclass fills m_subtables in its constructor.
 *
 * The table holds no state of a scan, so one table can serve any number of SSLex objects.
 */
public class SSLexTable {

    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * The expression lists; an entry may be null for a list number that is not used.
     */
    public SSLexSubtable[] m_subtables;

    /**
     * Constructs a table with no expression lists.
     */
    public SSLexTable() {
    }
}
