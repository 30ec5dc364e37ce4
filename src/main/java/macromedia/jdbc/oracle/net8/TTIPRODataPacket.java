package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * This class TTIPRODataPacket implements the TTI packet for the PRO function:
 * it writes the client protocol versions and reads the server's reply.
 * The methods of TTIDataPacket, which include streamOut, streamIn, etc. are described
 * in the base class.
 */
public class TTIPRODataPacket extends TTIDataPacket 
{
	private static String footprint = "$Revision:   3.0.2.0  $";
	private byte proCliVerTTC7[] = {4, 3, 2, 1, 0};
	private byte proCliStrTTC7[] = 
	{
		74, 97, 118, 97, 95, /* Java_ */
		84, 84, 67, 45, 	 /* TTC- */
		55, 46, 48, 46, 48,  /* 7.0.0 */
		0					 /* null */
	};
	private byte proCliVerTTC8[] = {5, 4, 3, 2, 1, 0};
	private byte proCliStrTTC8[] = 
	{
		74, 97, 118, 97, 95, /* Java_ */
		84, 84, 67, 45, 	 /* TTC- */
		56, 46, 48, 46, 48,  /* 8.0.0 */
		0					 /* null */
	};
	private byte proCliVerTTC9[] = {6, 5, 4, 3, 2, 1, 0};
	private byte proCliStrTTC9[] = 
	{
		74, 97, 118, 97, 95, /* Java_ */
		84, 84, 67, 45, 	 /* TTC- */
		56, 46, 50, 46, 48,  /* 8.2.0 */
		0					 /* null */
	};

    // Oracle version given at construction.
    private int oracleVersion;
    
    public int proSrvVer;
    public String proSrvStr;
    public int srvCharSet;
    public int srvFlags;
    public int noCharSetElems;
    public byte charSetElems[];
    
	public TTIPRODataPacket (
		int oracleVersion)
	{
		super ();
        this.oracleVersion = oracleVersion;
		TTCCode = 1;
	} // TTIPRODataPacket ()
     
	public void streamOut (
		UtilByteOrderedDataWriter outputStream)
		throws UtilException
	{
        // Only the TTC8 version list and banner are sent, whatever oracleVersion holds; the TTC7
        // and TTC9 arrays are never written.
        outputStream.writeBytes (proCliVerTTC8);
		outputStream.writeBytes (proCliStrTTC8);
	} // streamOut ()

	public void streamIn (
		UtilByteOrderedDataReader inputStream)
		throws UtilException 
	{
        // Reply layout is read in strict order; a wrong width at any step shifts every later
        // field.
        proSrvVer = inputStream.readInt8 ();              
        // One byte after the server version is read and dropped.
        inputStream.readInt8 ();              
        // The server banner is a zero-terminated byte string, decoded one byte per char with no
        // charset.
        proSrvStr = readNullTerminatedString (inputStream);  
        srvCharSet = inputStream.readInt16 ();                      
        srvFlags = inputStream.readInt8 ();
        noCharSetElems = inputStream.readInt16 ();                    
        // Skip the character set entries (one byte plus four bytes each).
        for (int i = 0; i < noCharSetElems; i++)
        {
            inputStream.readInt8 ();
            inputStream.readInt32 ();
        } // for (int i = 0; i < noCharSetElems; i++)
        
        // Two-byte length followed by data that is skipped.
        int length = 256 * inputStream.readUnsignedInt8 () + inputStream.readUnsignedInt8 ();
        // A 100-byte scratch buffer is reused for every skip, so a section of any length costs no
        // larger allocation.
        byte discard[] = new byte[100];
        skipBytes (inputStream, discard, length);
        
        // Only servers reporting version 6 or higher send the two extra sections; reading them
        // from older servers would consume bytes of the next packet.
        if (proSrvVer >= 6)
        {
            // Two more length-prefixed sections, also skipped.
            skipBytes (inputStream, discard, inputStream.readUnsignedInt8 ());
            // Each of these section lengths is a single byte, so at most 255 bytes are skipped per
            // section.
            skipBytes (inputStream, discard, inputStream.readUnsignedInt8 ());
        } // if (proSrvVer >= 6)
	} // streamIn ()

    /**
     * Consumes exactly length bytes in chunks no larger than buffer; zero or negative length reads
     * nothing.
     */
    private void skipBytes (
		UtilByteOrderedDataReader inputStream,
		byte buffer[],
		int length)
		throws UtilException
    {
        while (length > 0)
        {
            // For length 300 and a 100-byte buffer this reads 100, 100, 100.
            int chunk = Math.min (length, buffer.length);
            inputStream.readBytes (buffer, 0, chunk);
            length -= chunk;
        } // while (length > 0)
    } // skipBytes ()
    
    private String readNullTerminatedString (
		UtilByteOrderedDataReader inputStream)
		throws UtilException
    {
        StringBuffer buffer = new StringBuffer (40);
        short nextInByte;
        
        // Stops at the first zero byte, which is consumed but not appended; each byte 0-255
        // becomes the char with that code.
        while ((nextInByte = inputStream.readUnsignedInt8 ()) != 0)
        {
            buffer.append ((char)nextInByte);
        } // while ((nextInByte = inputStream.readUnsignedInt8 ()) != 0)
        
        return buffer.toString ();
    } // readNullTerminatedString ()

} // class TTIPRODataPacket
