/*
 * Adds a public FUNCode alongside the inherited TTCCode and keeps streamOut and streamIn abstract;
 * TTIFUN_O3LOG sets both codes in its constructor.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public abstract class TTIFUNDataPacket extends TTIDataPacket{

    private static String footprint = "$Revision:   3.0.2.0  $";

    public int FUNCode;

    public abstract void streamOut (UtilByteOrderedDataWriter writer) throws UtilException;

    public abstract void streamIn (UtilByteOrderedDataReader reader) throws UtilException;

}
