package macromedia.jdbc.vprt;

/**
 * Table containing SQL grammar information.
 *
 */
public class SSYaccTableHeader {

    /*
     * Class Attributes
     */

    private static String footprint = "$Revision:   3.0.1.0  $";

    /*
     * Object Attributes
     */

    public int type;
    public int prodOrLar;
    public int numRows;
    public int rowOffset;
    public int prodOffset;

    /*
     * SSYaccTableHeader
     * This object represents a SSYaccTable header
     */
    public SSYaccTableHeader() {
    }

    public int numLars() {
        // The high 16 bits hold the lookahead count; the arithmetic shift keeps the sign bit, so a
        // top bit of 1 yields a negative value.
        return ((prodOrLar & 0xffff0000) >> 16);
    }

    public int numProds() {
        // The low 16 bits hold the production count, for example 0x00030005 gives 5.
        return (prodOrLar & 0x0000ffff);
    }
}
