package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * This class TTIDTYDataPacket implements the TTI packet for the data type
 * negotiation (DTY): it writes the client's character set ids and flags. The
 * server's reply is the TTC code alone, so nothing of it is read.
 * The methods of TTIDataPacket, which include streamOut, streamIn, etc. are described
 * in the base class.
 */
public class TTIDTYDataPacket extends TTIDataPacket
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	// Client character set ids, in and out; the connection sets both to the server's.
	public short cliRIn;
	public short cliRout;
	// The server flags from the PRO reply.
	public byte flags;

	public TTIDTYDataPacket ()
	{
		super ();
		// Code 2 goes out ahead of the body and is all the reply carries back, which is why
		// streamIn reads nothing.
		TTCCode = 2;
	} // TTIDTYDataPacket ()

	public void streamOut (
		UtilByteOrderedDataWriter outputStream)
		throws UtilException
	{
		// The writer is little-endian by now, so the ids go out low byte first.
		outputStream.writeInt16 (cliRIn);
		outputStream.writeInt16 (cliRout);
		// The body is always five bytes, in this order: two 16-bit ids, then the flag byte.
		outputStream.writeInt8 (flags);
	} // streamOut ()

	public void streamIn (
		UtilByteOrderedDataReader inputStream)
		throws UtilException
	{
		// Nothing follows the TTC code in the reply.
	} // streamIn ()

} // class TTIDTYDataPacket
