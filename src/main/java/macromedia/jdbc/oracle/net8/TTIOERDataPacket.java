/*
 * Reads an error message from a TTI reply and turns its return code into an SQLSTATE. streamIn
 * reads a fixed run of numeric fields from the reader into the public fields. If the return code
 * is nonzero, it then reads a length-prefixed message and decodes it with the stream's
 * transliterator. streamOut writes nothing, so this packet is only ever read, never sent.
 * getSQLState uses the retCode from the last streamIn to choose a five-character SQLSTATE.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * The OER message carries error information relating to a specific error
 * (Oracle error number and error text).
 */
public class TTIOERDataPacket extends TTIDataPacket 
{
	private static String footprint = "$Revision:   3.0.2.0  $";
    
    public int curRowNumber = 0;
    public short retCode = 0;
    public short arrayElemWError = 0;
    public short arrayElemErrNo = 0;
    public short currCursID = 0;
    public short errorPosition = 0;
    public byte sqlType = 0;
    public byte oerFatal = 0;
    public short flags = 0;
    public short userCursorOpt = 0;
    public byte upiParam = 0;
    public byte warningFlag = 0;
    public int rid_ti5_rba = 0;
    public short rid_ti5_partionID = 0;
    public byte rid_tableID = 0;
    public int rid_blockNumber = 0;
    public short rid_slotNumber = 0;
    public int osError = 0;
    public byte stmtNumber = 0;
    public byte callNumber = 0;
    public short pad1 = 0;
    public int successIters = 0;
    public String errMsg; // Read from the network
    
	public TTIOERDataPacket () 
	{
		super ();
		// Sets the inherited function code to 4, which marks this packet type.
		TTCCode = 4;
	} // TTIOERDataPacket ()

	/**
	 * Empty on purpose: writing this packet adds no bytes to the output stream.
	 */
	public void streamOut (
		UtilByteOrderedDataWriter outputStream)
		throws UtilException
	{
	} // streamOut ()
     
	public void streamIn (
		UtilByteOrderedDataReader inputStream)
		throws UtilException
	{
        // Each read takes the next bytes from the same stream, so the order and helper (readB4,
        // readB2 or readB1) of every line must match the wire layout. A change to one shifts every
        // field after it, and errMsg too.
        curRowNumber = TTIDataPacket.readB4 (inputStream);
        retCode = TTIDataPacket.readB2 (inputStream);
        arrayElemWError = TTIDataPacket.readB2 (inputStream);
        arrayElemErrNo = TTIDataPacket.readB2 (inputStream);
        currCursID = TTIDataPacket.readB2 (inputStream);
        errorPosition = TTIDataPacket.readB2 (inputStream);
        sqlType = TTIDataPacket.readB1 (inputStream);
        oerFatal = TTIDataPacket.readB1 (inputStream);
        flags = TTIDataPacket.readB2 (inputStream);
        userCursorOpt = TTIDataPacket.readB2 (inputStream);
        upiParam = TTIDataPacket.readB1 (inputStream);
        warningFlag = TTIDataPacket.readB1 (inputStream);
        rid_ti5_rba = TTIDataPacket.readB4 (inputStream);
        rid_ti5_partionID = TTIDataPacket.readB2 (inputStream);
        rid_tableID = TTIDataPacket.readB1 (inputStream);
        rid_blockNumber = TTIDataPacket.readB4 (inputStream);
        rid_slotNumber = TTIDataPacket.readB2 (inputStream);
        osError = TTIDataPacket.readB4 (inputStream);
        stmtNumber = TTIDataPacket.readB1 (inputStream);
        callNumber = TTIDataPacket.readB1 (inputStream);
        pad1 = TTIDataPacket.readB2 (inputStream);
        successIters = TTIDataPacket.readB4 (inputStream);

		// The message text follows only for a nonzero return code. When retCode is 0, errMsg is
		// left as it was, which is null on a new packet.
		if (retCode != 0)
		{
			// Reads a length-prefixed byte block, passing 1024 to readCLR as the size limit.
			byte data[] = TTIDataPacket.readCLR (inputStream, 1024);
			// Decodes with the reader's own transliterator, so the text uses the connection's
			// character set and not the platform default.
			errMsg = inputStream.getTransliterator ().decode (data, 0, data.length);
		} // if (retCode != 0)
	} // streamIn ()
    
    public String getSQLState()
    {
        // Any code not listed keeps HY000. For example, retCode 0 or 256 maps as listed below,
        // while an unlisted code such as 12 stays HY000.
        String result = "HY000";
        switch ( retCode ) {
            case 1:  //   ORA-00001
            case 1400:  //   ORA-01400
            case 2291:  //   ORA-02291
                // Several codes share one state here and below. For example, both 1 and 2291 give
                // 23000, and both 1426 and 1438 give 22003.
                result = "23000";
                break;
            case 900:    //   ORA-00900
            case 903:    //   ORA-00903
            case 911:    //   ORA-00911
                result = "42000";
                break;
            case 942:    //   ORA-00942
                // retCode 942 takes this branch and returns 42S02, while 904 takes the next one
                // and returns 42S22.
                result = "42S02";
                break;
            case 904:    //   ORA-00904
                result = "42S22";
                break;
            case 955:    //   ORA-00955
                result = "42S01";
                break;
            case 913:    //   ORA-00913
            case 947:    //   ORA-00947
                result = "21S01";
                break;
            case 1002:   //   ORA-01002
                result = "HY010";
                break;
            case 1017:   //   ORA-01017
                result = "28000";
                break;
            case 1418:   //   ORA-01418
                result = "42S12";
                break;
            case 1426:   //   ORA-01426
            case 1438:   //   ORA-01438
                result = "22003";
                break;
            case 1430:   //   ORA-01430
                result = "42S21";
                break;
            case 1476:   //   ORA-01476
                result = "22012";
                break;
            case 1730:   //   ORA-01730
                result = "21S02";
                break;
            case 256:
                result = "HYC00";
                break;
            case 1034:   //   ORA-01034
                result = "08001";
                break;
            case 604:    //   ORA-00604
            case 1013:   //   ORA-01013
                // Both 604 and 1013 give HY008.
                result = "HY008";
                break;
            case 1722:   //   ORA-01722
                result = "22018";
                break;
            case 1008:   //   ORA-01008
                result = "07S01";
                break;
        }
         
        // Because the switch only overwrites the default, each call returns exactly one state for
        // the current retCode.
        return result;
    }
} // TTIOERDataPacket
