/*
 * Opens a database session: submitRequest buffers writeEXCSAT, writeACCSEC, writeSECCHK and
 * writeACCRDB in that order, sends them together and receives the replies once. processCodePoint
 * then copies reply values such as server names, manager levels and code pages into the shared
 * DRDACommunication object. A nonzero severity in a reply becomes a warning or a stored exception.
 * The correlation token in writeACCRDB is built from the socket's local address, port and current
 * time. Errors in submitRequest are stored in the inherited exception field rather than thrown.
 */
package macromedia.jdbc.db2.drda;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2LocalMessages;
import macromedia.util.UtilException;

public class DRDALoginRequest extends DRDARequest
{
	// ----------------------------- Class Fields -----------------------------

    /**
     * This static string is the source control version of this class.
     */
    private static String footprint = "$Revision:   3.8.1.0  $";

	//-----------------------Member Fields----------------------------
	private String username;
	/**
	 * The password is stored as given and written unchanged in writeSECCHK, whereas the user name
	 * may be upper-cased.
	 */
	private String password;

	//---------------------------Constructors--------------------------------
    
	public DRDALoginRequest(DB2ImplConnection c,
	                        DRDACommunication comm,
	                        DRDAByteOrderedDataReader r,
	                        DRDAByteOrderedDataWriter w,
	                        String u, String p, String dbn)
	{
		super(c, comm, r, w);
		username = u;
		password = p;
		// The database name is upper-cased once here, then written padded to 18 characters in both
		// writeSECCHK and writeACCRDB.
		database = dbn.toUpperCase();
	}
	
	//---------------------- Instance Methods-------------------------
	
	public void submitRequest() throws SQLException
	{
		try {
			// The reader is emptied first so the replies read after receive are not mixed with
			// leftover input.
			reader.empty();
			// always exchange server attributes
			writeEXCSAT();
			writeACCSEC();
			writeSECCHK();
			writeACCRDB();
			// The four requests are only buffered until here; one send and one receive cover them
			// all, so the write order is the order the server sees.
			writer.send();
			reader.receive();
		} catch (UtilException e) {
			// The mapped exception is kept in the inherited field for the caller to check rather
			// than thrown.
			exception = comm.exceptions.getException(e);
		}
	}
	
	//---------------------- DRDA Commands -------------------------
	
    private void writeEXCSAT() throws UtilException {
		
		
		// The last header argument numbers the four chained requests 1 to 4 in the order they are
		// written.
		int excsatHeaderPos = writePacketHeader((short)1,
                                                (short)64,
                                                (short)1);
		int extnameLenPos = writeCodePoint((short)4161);
		String driverName = "JDBC4DB2";
		
		int lenPos = writeCodePoint((short)4446);
		writer.writeString(driverName);
		writeCodePointLength(lenPos);
		
		// manager level list: code point / level pairs
		writer.writeInt16(32);
		// The list length of 32 written just above counts its own four header bytes plus the seven
		// 4-byte code-point/level pairs that follow.
		writer.writeInt16(5124);
		writer.writeInt16(5123);
		writer.writeInt16(7);
		writer.writeInt16(5236);
		writer.writeInt16(5);
		writer.writeInt16(9223);
		writer.writeInt16(6);
		writer.writeInt16(9231);
		writer.writeInt16(3);
		writer.writeInt16(5184);
		writer.writeInt16(5);
		writer.writeInt16(5312);
		writer.writeInt16(7);
		writer.writeInt16(5313);
		writer.writeInt16(5);
		
		String MGRCLSNAM = "MRNT";
		// The strings built here and below depend on the running JVM's os.name and os.arch
		// properties.
		MGRCLSNAM += System.getProperty("os.name");
		lenPos = writeCodePoint((short)4423);
		writer.writeString(MGRCLSNAM);
		writeCodePointLength(lenPos);
		
		String SrvClsNam = "JDBC4DB2 from " + System.getProperty("os.arch");
		lenPos = writeCodePoint((short)4461);
		writer.writeString(SrvClsNam);
		writeCodePointLength(lenPos);
		
		String SrvrlslvString = "$V02R01$";
		lenPos = writeCodePoint((short)4442);
		writer.writeString(SrvrlslvString);
		writeCodePointLength(lenPos);
		
		writeCodePointLength(extnameLenPos);
		writePacketLength(excsatHeaderPos);
	}
	

	private void writeACCSEC() throws UtilException {
		int accsecHeaderPos = writePacketHeader((short)1, 
												(short)64, 
												(short)2);
		int extdtaLenPos = writeCodePoint((short)4205);
		
        // This 4-byte item (length 4, code point 4502, no data) is sent only when the server is
        // not UDB compatible; writeSECCHK repeats the same rule.
        if (!comm.isUDBCompatible()) {
            writer.writeInt16(4);
            writer.writeInt16(4502);
        }
		
        // 6 = two length bytes + two code-point bytes + the two-byte value 3.
        writer.writeInt16(6);
		writer.writeInt16(4514);
        writer.writeInt16(3);

		writeCodePointLength(extdtaLenPos);
		writePacketLength(accsecHeaderPos);
	}

	private void writeSECCHK() throws UtilException {
		int secchkHeaderPos = writePacketHeader((short)1, 
												(short)64, 
												(short)3);
		
		int secchkLenPos = writeCodePoint((short)4206);
		
		// The 22 covers the four header bytes plus the database name, which is padded with 0x40
		// bytes to exactly 18.
		writer.writeInt16(22);
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString(database, 
											 comm.defaultCCSIDTransliterator, 
											 18, (byte)0x40); 
		
        if (!comm.isUDBCompatible()) {
            writer.writeInt16(4);
            writer.writeInt16(4502);
        }
		
        writer.writeInt16(6);
		writer.writeInt16(4514);
		writer.writeInt16(3);
		
		int secTokenLenPos = writeCodePoint((short)4512);
		// the user name keeps its case for UDB servers and is upper-cased otherwise
		if (comm.isUDBCompatible()) {
		    writer.writeString(username);
		} else {
		    writer.writeString(username.toUpperCase());
		}
		writeCodePointLength(secTokenLenPos);

		// The password item follows the user name item, and each is closed with its own length
		// before the outer item is.
		secTokenLenPos = writeCodePoint((short)4513);
		writer.writeString(password);
		writeCodePointLength(secTokenLenPos);

		writeCodePointLength(secchkLenPos);
		writePacketLength(secchkHeaderPos);
	}

	
	private void writeACCRDB() throws UtilException {
	    int accrdbHeaderPos = writePacketHeader((short)1, 
												(short)0, 
												(short)4);
		
		int accrdbLenPos = writeCodePoint((short)8193);
		
		writer.writeInt16(6);
		writer.writeInt16(8463);
		writer.writeInt16(9223);
		
		// 23 = four header bytes + 19 token bytes: the 13-character address/port string from
		// writeCorrelationToken plus 6 time bytes.
		writer.writeInt16(23);
		writer.writeInt16(8501);
		writeCorrelationToken();
		
		writer.writeInt16(22);
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString(database, 
											 comm.defaultCCSIDTransliterator, 
											 18, (byte)0x40);
		
		// The lengths 12 and 13 hold only if writeString writes one byte per character of
		// "JDBC4DB2" (8) and "QTDSQLASC" (9).
		writer.writeInt16(12);
		writer.writeInt16(4398);
		writer.writeString("JDBC4DB2");
		
		writer.writeInt16(13);
		writer.writeInt16(47);
		writer.writeString("QTDSQLASC");
		
		// This 22 has no data of its own; it wraps the three 6-byte code page items that follow (3
		// × 6 + 4).
		writer.writeInt16(22);
		writer.writeInt16(53);
	
		writer.writeInt16(6);
		writer.writeInt16(4508);
		writer.writeInt16(comm.clientSBCS);
		
		writer.writeInt16(6);
		writer.writeInt16(4509);
		writer.writeInt16(comm.clientDBCS);
		
		writer.writeInt16(6);
		writer.writeInt16(4510);
		writer.writeInt16(comm.clientMBCS);
		
		// 5 = four header bytes + one data byte.
		writer.writeInt16(5);
		writer.writeInt16(8474);
		writer.writeInt8(0xf1);
	
		writer.writeInt16(6);
		writer.writeInt16(8481);
		writer.writeInt16(9276);
		
		writer.writeInt16(6);
		writer.writeInt16(8480);
		writer.writeInt16(9254);

		writeCodePointLength(accrdbLenPos);
		writePacketLength(accrdbHeaderPos);
	}
    
	/*
	 * Read the DRDA response for additional DRDA specific data
	 */
	public boolean processCodePoint(int ddmLength, 
	                                int codePoint, 
	                                BaseWarnings warnings) 
	    throws SQLException
	{
		// Returns true when the item was handled, false after a login exception is stored, and
		// otherwise whatever the base class returns.
		try {
			switch(codePoint) { 
			case 47:
				comm.ServerTypDefname = reader.readString(ddmLength);
				break;
			case 53: {
				// The end offset comes from the current position; each 6-byte entry skips two
				// length bytes, then reads a code point and an unsigned value. The loop also stops
				// if the read position reads 0.
				int eod = (int)reader.getCurrentReadPosition() + ddmLength;
				do {
					reader.readAndDiscardBytes(2); //skip length bytes
					short codepoint = reader.readInt16();
					int val = reader.readUnsignedInt16();
					switch(codepoint) {
					case 4508:
						comm.sbcs = val;
						break;
					case 4509:
						comm.dbcs = val;
						break;
					case 4510:
						comm.mbcs = val;
						break;
					default:
						break;
					}
				} while (reader.getCurrentReadPosition() < eod && reader.getCurrentReadPosition() != 0L);
				break;
			}
			case 4398:
			    comm.ServerProductID = reader.readString(ddmLength);
				break;
			case 4423:
			    comm.ServerClassName = reader.readString(ddmLength);
				break;
			case 4442:
			    comm.ServerReleaseLevel = reader.readString(ddmLength);
				break;
			case 4446:
                comm.ServerExternalName = reader.readString(ddmLength);
				break;
			case 4461:
			    comm.ServerName = reader.readString(ddmLength);
				break;
			case 4512:
			case 4514:
			case 4572:
			case 8451:
			case 8485:
			case 8501:
			case 9294:
                reader.readAndDiscardBytes(ddmLength);
				break;
			case 4516: {
			    // When the first byte is nonzero, the rest of the item is skipped and args gets
			    // the database name plus a local message for codes 1–11 and 14–19; any other code
			    // leaves args[1] null.
			    byte svrcod = reader.readInt8();
				if (svrcod != 0) {
					reader.readAndDiscardBytes(ddmLength - 1); //just skip the bytes
					String[] args = new String[2];
					args[0] = database;
					switch(svrcod) {
					case 1:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7016, null);
						break;
					case 2:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7017, null);
						break;
					case 3:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7018, null);
						break;
					case 4:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7019, null);
						break;
					case 5:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7020, null);
						break;
					case 6:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7021, null);
						break;
					case 7:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7022, null);
						break;
					case 8:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7023, null);
						break;
					case 9:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7024, null);
						break;
					case 10:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7025, null);
						break;
					case 11:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7026, null);
						break;
					case 14:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7027, null);
						break;
					case 15:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7028, null);
						break;
					case 16:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7029, null);
						break;
					case 17:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7030, null);
						break;
					case 18:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7031, null);
						break;
					case 19:
						args[1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7032, null);
						break;
					default:
						break;
					}
					// The decision uses the inherited severityCode field: 4 adds warning 7037 and
					// leaves the switch, and any other nonzero value stores an exception with
					// SQLState "08004" and returns false.
					if (severityCode == 4) {
						warnings.add(7037, args);
						break;
					}
					if (severityCode != 0) {
						exception = comm.exceptions.getException(7037, 
					          args, 
					          "08004",-1403);
						return false;
					}
				}
				break;
			}
			case 4633:
			case 5187:
			case 5292:
			case 8705:
				break;
			case 5124: {
				// These entries are 4 bytes each with no length prefix: a code point and a signed
				// value, stored into the matching comm level field; unknown code points are
				// skipped.
				int eod = (int)reader.getCurrentReadPosition() + ddmLength;
				do {
					short codepoint = reader.readInt16();
					short val = reader.readInt16();
					switch(codepoint) {
					case 5123:
						comm.DDMAgentLevel = val;
						break;
					case 5184:
						comm.SECMGRLevel = val;
						break;
					case 5236:
						comm.CMNTCPIPLevel = val;
						break;
					case 5312:
						comm.SYNCPTMGRLevel = val;
						break;
					case 5313:
						comm.RSYNCMGRLevel = val;
						break;
					case 9223:
						comm.SQLAMLevel = val;
						break;
					case 9231:
						comm.RDBLevel = val;
						break;
					default:
						break;
					}
				} while (reader.getCurrentReadPosition() < eod  && reader.getCurrentReadPosition() != 0L);
				break;
			}
			default: 
				return super.processCodePoint(ddmLength, codePoint, warnings);
			}
			return true;
		} catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Writes the 13-character address/port token encoded with the default CCSID, followed by 6 raw
	 * time bytes.
	 */
	private void writeCorrelationToken() throws UtilException
	{
		String CRRTKN = "";;
		String address = String.valueOf(comm.getSocket().getLocalAddress());
		
		// InetAddress's string form is host/address, so only the text after the last slash is kept
		// when the slash is not the first character.
		int slash = address.lastIndexOf("/");
		if (slash > 0) {
		    address = address.substring(slash + 1);
		}
		
		// the token is the local address digits padded or cut to 8 characters
		StringTokenizer st = new StringTokenizer(address, ".");
		while (st.hasMoreTokens())
			CRRTKN += st.nextToken();
		if (CRRTKN.length() > 8)
			CRRTKN = CRRTKN.substring(0, 8);
		else {
			while (CRRTKN.length() < 8) {
				CRRTKN += "0";
			}
		}
		CRRTKN += ".";
		// The port is padded on the right with zeros or cut to 4 digits: 80 becomes "8000" and
		// 50000 becomes "5000", so a full token looks like "10123000.5000".
		String s = Integer.toString(comm.getSocket().getLocalPort());
		if (s.length() < 4) {
			while (s.length() < 4) {
				s += "0";
			}
		} else if (s.length() > 4) {
			s = s.substring(0, 4);
		}

		CRRTKN += s;

		writer.writeEncodedString(
		        CRRTKN,
		        comm.defaultCCSIDTransliterator);
		// The six bytes are the local clock's hour (12-hour field), minute and second, in that
		// order, each written as two big-endian bytes.
		Calendar g = Calendar.getInstance();
		short msecs = (short) g.get(Calendar.HOUR);
		short secs = (short) g.get(Calendar.MINUTE);
		short mins = (short) g.get(Calendar.SECOND);
		byte[] b =
			{
				(byte) ((msecs >>> 8) & 0xff),
				(byte) ((msecs >>> 0) & 0xff),
				(byte) ((secs >>> 8) & 0xff),
				(byte) ((secs >>> 0) & 0xff),
				(byte) ((mins >>> 8) & 0xff),
				(byte) ((mins >>> 0) & 0xff),
			};
		writer.writeBytes(b);

	}
}
