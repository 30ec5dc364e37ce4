/*
 * Reads a packet whose TTC code is 11: a flags byte, the column count, the iteration counts and a
 * buffer length, then one byte per column. streamOut writes nothing.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TTIIOVDataPacket extends TTIDataPacket {

	private static String footprint = "$Revision:   3.1.1.0  $";

	public int Flags;
	public int NumColumns;
	public int Iterations;
	public int CurrIterations;
	public int BufferLen;

	public TTIIOVDataPacket() {
		TTCCode = 11;
	}

	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
	}

	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {
		int currColumn;
		Flags = readB1(in);
		NumColumns = readB2(in);
		Iterations = readB2(in);
		CurrIterations = readB2(in);
		// A negative value has 256 added, so -1 becomes 255.
		CurrIterations = (CurrIterations >= 0) ? CurrIterations : CurrIterations + 256;
		BufferLen = readB2(in);
		// one byte per column is skipped
		for (currColumn = 0; currColumn < NumColumns; currColumn++) {
			readB1(in);
		}
	}
}
