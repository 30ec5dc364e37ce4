/*
 * Builds the DRDA request streams that run SQL against a package section and reads the
 * execute-specific reply items. writeEXCSQLIMM sends a literal SQL string, and writeEXCSQLSTT
 * sends a prepared section with its parameter descriptor and data, then streams any LOB parameters
 * in their own packets. Both writers open a packet header and nested code points, write the
 * contents, then back-patch the lengths innermost first from the positions those calls return. The
 * autoCommit flag set at construction picks the data header's second argument and adds a chained
 * commit request. On any failure the writer buffer is emptied and the error is rethrown as
 * SQLException.
 */
package macromedia.jdbc.db2.drda;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;

public class DRDAExecuteRequest extends DRDARequest
{
	// ----------------------------- Class Fields -----------------------------

    /**
     * This static string is the source control version of this class.
     */
    private static String footprint = "$Revision:   3.6.1.0  $";

	// -----------------------------Member Fields-----------------------------

	private int disposition = 0;
	/**
	 * Fixed at construction; it selects 64 or 0 as the data packet header's second argument and
	 * decides whether a commit request is chained after the statement.
	 */
	private boolean autoCommit;

	// ---------------------------Constructors--------------------------------

	public DRDAExecuteRequest(DB2ImplConnection c, 
							  DRDACommunication comm, 
							  DRDAByteOrderedDataReader r, 
							  DRDAByteOrderedDataWriter w, 
							  String dbnam,
						      DRDAPkgNamCsn pkgcsn,
							  boolean autoCommit,
							  BaseParameters parameters) 

	{
		super(c, comm, r, w);
		// database, packageConsistencyToken and parameterDescriptions are inherited fields that
		// the write methods read later.
		database = dbnam;
		packageConsistencyToken = pkgcsn;
		this.autoCommit = autoCommit;
		parameterDescriptions = parameters;
		
	}


	

	//	 ---------------------- DRDA Commands -------------------------

	public void writeEXCSQLIMM(String sql) throws SQLException
	{

		try {
			// writeCodePoint and writePacketHeader return positions whose lengths can only be
			// filled in once the contents are written, so the package item is closed before its
			// packet.
			int sqlamHeaderPos = writePacketHeader((short)1, 
												   (short)80, 
												   (short)1);
			int sqlamLenPos = writeCodePoint((short)8202);
			writePKGNAMCSN(packageConsistencyToken);
			writeCodePointLength(sqlamLenPos);
			writePacketLength(sqlamHeaderPos);

			// Only the second header argument differs between the two branches; the returned
			// position is needed later to patch the packet length.
			int sqldtaHeaderPos = 0;
			if(autoCommit){
				sqldtaHeaderPos = writePacketHeader((short)3, 
													(short)64, 
													(short)1);
			} 
			else {
				sqldtaHeaderPos = writePacketHeader((short)3, 
													(short)0, 
													(short)1);
			}
			int sqldtaLenPos = writeCodePoint((short)9236);
			
			writer.writeInt16(0);	//FDOCA GROUP
			
			//Data
			writer.writeEncodedStringWithLength16(sql, comm.SingleByteClientTransliterator);
			writeCodePointLength(sqldtaLenPos);
			writePacketLength(sqldtaHeaderPos);

			// commit right after the statement when in auto-commit mode
			if(autoCommit){
				// This extra packet exists only in auto-commit mode, so the statement and its
				// commit travel in the same buffered stream.
				int sqlccmdPos = writePacketHeader((short)1, 
												   (short)0, 
												   (short)2);
				int sqlccmd = writeCodePoint((short)8206);
				writeCodePointLength(sqlccmd);
				writePacketLength(sqlccmdPos);
			}
			
		} catch (Exception e) {
			// Emptying the writer discards the partly built request so a later send cannot carry
			// half a packet; a failure of empty itself is ignored so the original error is the one
			// reported.
			try {
				writer.empty();
			} catch (UtilException e1) {}
			// Errors from the I/O layer are mapped through comm.exceptions; any other exception is
			// rethrown by casting it to SQLException.
			if (e instanceof UtilException) {
    			throw comm.exceptions.getException(e); 
			} else {
    			throw (SQLException)e;
			}
		}
	}
	
	/**
	 * lobLocParam, lobInsertPos and lobColumns are inherited state that must already be set for
	 * this statement's parameters before the call.
	 */
	public void writeEXCSQLSTT() throws SQLException 
	{
		try {
			int sqlamHeaderPos = writePacketHeader((short)1, 
												   (short)80, 
												   (short)2);
			int sqlamLenPos = writeCodePoint((short)8203);
			writePKGNAMCSN(packageConsistencyToken);
			// The 5 is this item's own length: two length bytes, two code-point bytes and the one
			// flag byte written next.
			writer.writeInt16(5);
			writer.writeInt16(8465);
			
			// The flag byte is 0xf1 when a LOB locator parameter is present and 0xf0 otherwise.
			if(lobLocParam != null) {
				writer.writeInt8(0xf1);
			}
			else {
				writer.writeInt8(0xf0);			
			}
			writeCodePointLength(sqlamLenPos);

			writePacketLength(sqlamHeaderPos);

			int sqldtaHeaderPos=0;
			if(autoCommit){
				sqldtaHeaderPos = writePacketHeader((short)3, 
													(short)64, 
													(short)2);
			} 
			else {
				sqldtaHeaderPos = writePacketHeader((short)3, 
													(short)0, 
													(short)2);
			}
			int sqldtaLenPos = writeCodePoint((short)9234);
			// The descriptor and the data each get their own code point nested inside the one
			// opened above, so three lengths are patched from inner to outer.
			int fdodscLenPos = writeCodePoint((short)16);
			writeFDODSC(false);
			writeCodePointLength(fdodscLenPos);

			int fdodtaLenPos = writeCodePoint((short)5242);
			writeFDODTA();
			writeCodePointLength(fdodtaLenPos);

			writeCodePointLength(sqldtaLenPos);
			
			// When LOBs follow, the data packet header is rewritten with its length and 80 as the
			// second argument in place of the auto-commit value, instead of only patching the
			// length.
			if (lobInsertPos != 0) {
				writeNewPacketHeaderWithLen(sqldtaHeaderPos, 
									 (short)3, 
									 (short)80, 
									 (short)2);
			}
			else {
				writePacketLength(sqldtaHeaderPos);
			}
			
			//Write a LOB for each locator
		if(lobInsertPos != 0) {
		    	int index=0;
		        // The buffered request goes out before any LOB bytes are written; after that, send
		        // is called once per full LOB segment.
		        writer.send();
	            for(;index < lobInsertPos;index++) {
					int saveLen = 0;					
					if (autoCommit) {
						saveLen = writePacketHeader((short)3, (short)64, (short)2);
					} 
					else {
						saveLen = writePacketHeader((short)3, (short)0,  (short)2);
					}
					// The parameter number comes from lobColumns; its data must be a
					// BaseInputStreamWrapper whose length() is the byte count to stream.
					BaseData bd = parameterDescriptions.get(lobColumns[index], 1);
					long lobLen = 0;
					long streamLen = 0;
					streamLen = lobLen = ((BaseInputStreamWrapper)bd.data).length();
					// Worked example: a 100-byte LOB fits, so LEN is 104 and the packet length
					// patched at saveLen is 110.
					if(lobLen <= 32753) { // the whole LOB fits into a single DSS
	    				streamLen += 4;
						writer.writeInt16((int)streamLen);				        // LEN
						// The current position is saved, the writer jumps back to the header to
						// patch its length, then returns so writing continues after the length
						// field.
						int pos = writer.getPosition();
						writer.setPosition(saveLen);
						writer.writeInt16((int)(streamLen + 6));			      // DSS LEN
						writer.setPosition(pos);
						writer.writeInt16(5228);	        // CP
					}
					else {
						writer.writeInt16(32776);
						int pos = writer.getPosition();
						writer.setPosition(saveLen);
						writer.writeInt16(0xffff);		//   DSS LEN, continued
						writer.setPosition(pos);
						writer.writeInt16(5228);	      //   CP
						writer.writeInt32((int)lobLen);
					}
    				// Worked example: 70000 bytes send 32753 first, leaving 37247; one full
    				// 32765-byte continuation leaves 4482, so the final segment's length field is
    				// 4484, the data plus its two length bytes.
    				if (lobLen > 32753) {				                //   FIRST SEGMENT OF THE LOBDATA
		    			writer.writeStream((BaseInputStreamWrapper)bd.data,32753);
	    				writer.send();
		    			lobLen -= 32753;
						
				    	while (lobLen > 32765) { 		//   full continuation segments
					    	writer.writeInt16(0xffff);						       //     LOBSEGMENT LEN
					    	writer.writeStream((BaseInputStreamWrapper)bd.data,32765);
						    lobLen -= 32765;
   						    writer.send();
				    	}
				    	writer.writeInt16((int)lobLen+2);			//     FINAL SEGMENT
	    			    writer.writeStream((BaseInputStreamWrapper)bd.data,(int)lobLen);
	    			}
					else 
						writer.writeStream((InputStream)bd.data,(int)((BaseInputStreamWrapper)bd.data).length());

	            }
		}
		// The commit packet carries 3 as its last header argument, after the two packets above.
		if(autoCommit){
			int sqlccmdPos = writePacketHeader((short)1, 
											   (short)0, 
											   (short)3);
			int sqlccmd = writeCodePoint((short)8206);
			writeCodePointLength(sqlccmd);
			writePacketLength(sqlccmdPos);
		}
		} catch (Exception e) {
			// Same cleanup as writeEXCSQLIMM, but the stack trace is also printed.
			try {
				writer.empty();
				e.printStackTrace();
			} catch (UtilException e1) {}
			if (e instanceof UtilException) {
    			throw comm.exceptions.getException(e); 
			} else {
    			throw (SQLException)e;
			}
		}

	}
	
	// ------------------------ Instance Methods ------------------------------

    /*
     * Read the DRDA response for additional DRDA specific data
     */
	public boolean processCodePoint(int ddmLength, 
									int codePoint, 
									BaseWarnings warnings) 
		    throws SQLException
	{
		try {
			// Returns true when the code point was handled here; any other code point is passed to
			// the base class and its result is returned as is.
			switch(codePoint) { 
			case 8469 :
				// The single byte is kept in disposition.
				disposition = reader.readInt8(); //Disposition
				break;
			// This code point is accepted without reading any of its bytes.
			case 8716 :
				break;
			case 8728 :
				// The body of this item is skipped by its length.
				reader.readAndDiscardBytes(ddmLength);
				break;
			default: 
				return super.processCodePoint(ddmLength, codePoint, warnings);
			}
		} catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		return true;
	}
}
