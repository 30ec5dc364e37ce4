package macromedia.jdbc.vprt;

public class SSYaccTableProd {

    /*
     * Class Attributes
     */

    // class variables
    private static String footprint = "$Revision:   3.0.1.0  $";

    /**
     * Number of symbols on the right side of the production.
     */
    public int m_size;
    /**
     * Non-terminal that the production reduces to.
     */
    public int m_leftside;

    /*
     * SSYaccTableProd
     * This object represents a grammar production
     */
    public SSYaccTableProd(int size, int leftside) {
        m_size = size;
        m_leftside = leftside;
    }

    /*
     * size: Return size of production.
     */
    public int size() {
        return m_size;
    }

    /*
     * leftside: Return left side (non-terminal) of production.
     */
    public int leftside() {
        return m_leftside;
    }
}
