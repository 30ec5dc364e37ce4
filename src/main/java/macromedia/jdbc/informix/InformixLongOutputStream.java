package macromedia.jdbc.informix;

import macromedia.jdbc.informix.sqli.InformixSQLIDefine;
import macromedia.util.UtilByteOrderedDataWriter;

/**
 * Writes one TEXT or BYTE value into the long data section of a parameter block: chunks of at
 * most 32000 bytes (Int16 39, Int16 n, n bytes, a pad byte when n is odd), and on close the end
 * of the value, Int16 39 and Int16 0.
 */
public class InformixLongOutputStream extends InformixLobOutputStream
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // MAIN METHODS

    public InformixLongOutputStream(UtilByteOrderedDataWriter writer)
    {
        // Token 39 goes before every chunk and before the closing 0, and no LOB_WRITE header is
        // written.
        super(writer, InformixSQLIDefine.LONGDATA);
    }
}
