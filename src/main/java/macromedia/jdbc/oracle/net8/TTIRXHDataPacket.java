package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * TTI RXH - Receive upi parameters.
 */

public class TTIRXHDataPacket extends TTIDataPacket {
    
    /**
     * Revision marker string; nothing in this class reads it.
     */
    private static String footprint="$Revision:   3.0.2.0  $";

    public int Flags;
    public int NumColumns;
    public int Iterations;
    public int CurrIterations;
    public int BufferLen;
	/*
	 * This is the TTC code that identifies the message.
	 */
	public TTIRXHDataPacket() {
		super();
		// Code 6 marks this packet as RXH; the reader relies on it to pick this class.
		TTCCode = 6;  // RXH TTC code
	}

	/**
	 * Statement that does the actual data stream out process.
	 * 
	 * @param  TTCWriter  Stream where data is being written to
	 */

	public void streamOut(UtilByteOrderedDataWriter TTCWriter)
	throws UtilException {
		// This message is only read, never written.
	}
    
	/**
	 * Statement that does the actual data stream in process.
	 * 
	 * @param TTCReader Stream where data is being read from
	 */

     public void streamIn(UtilByteOrderedDataReader TTCReader) 
     throws UtilException {

         // Fields are read strictly in wire order: one byte of flags, then four two-byte values;
         // reordering these reads would misalign every later field.
         Flags         = readB1(TTCReader);
         NumColumns    = readB2(TTCReader);
         Iterations    = readB2(TTCReader);
         // A two-byte value that comes back negative is raised by 256, so -1 becomes 255; only
         // CurrIterations gets this adjustment.
         CurrIterations= readB2(TTCReader);

         // Shift negative values up by 256.
         CurrIterations = 
            (CurrIterations >= 0 ? CurrIterations : (CurrIterations + 256));

         // Length of the reply data buffer
         BufferLen     = readB2(TTCReader);
     }
}
