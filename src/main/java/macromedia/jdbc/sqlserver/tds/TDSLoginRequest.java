package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteArray;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
* Implements a TDS Login request.
* The login procedure in TDS is:
* <ol>
*   <li>The client opens a socket to the server
*   <li>The client sends a Login Request
*   <li>The server sends a (mandatory) TDS_LOGINACK token
* </ol>
*/
public class TDSLoginRequest extends TDSRequest {

    private static String footprint = "$Revision:   3.3.1.1  $";

	private String username;
	private String password;
	private String databaseName;
	private String programName;
	private String hostProcess;
   private String netAddress; // 12 Hex digits
	private String WSID;	// hostname of the workstation.

	/**
	 * Size in bytes of the fixed part written before the variable strings: six 4-byte ints (24),
	 * four single bytes (4), two 4-byte ints (8), twenty-two 2-byte fields (44) and the 6-byte NIC
	 * address, 86 in all. Every string offset starts here, so adding or removing a fixed field
	 * means changing this value.
	 */
	private static int TDS_LOGIN_REQUEST_BASE_LEN = 86;

	// The next two enums define order of machine the client is running on.
	private static int ORDER_X86 = 0;
	private static int ORDER_68000 = 1;

	// The next two enums define the client character set.
	private static int CHARSET_ASCII = 0;
	private static int CHARSET_EBCDIC = 1;

	// The next 3 enums define the floating point numbers for the client.
	private static int FLOAT_IEEE_754 = 0;
	private static int FLOAT_VAX = 1;
	private static int FLOAT_ND5000 = 2;

	// The next 2 enums describe which dump/load mode the client
	// has requested at sign-on.
	private static int DUMPLOAD_OFF = 0;
	private static int DUMPLOAD_ON = 1;

	// The next 2 enums describe how the client would like the server to
	// process a "use database" statement.
	private static int USE_DB_OFF = 0;
	private static int USE_DB_ON = 1;

	// The next 2 enums describe the different modes in which the client
	// can expect the server to process it initial database. 
	// INIT_DB_WARN -> The server tries to open the database.  If it fails
	//	a warning is returned, and it will fall back to the default
	//	database.
	// INIT_DB_FATAL -> The server tries to open the database.  If it fails
	//	fatal error is returned, and the login process is terminated.
	private static int INIT_DB_WARN = 0;
	private static int INIT_DB_FATAL = 1;

	// The next 2 enums describe how the client would like the server to
	// behave on a "set language" statement.
	private static int SET_LANG_OFF = 0;
	private static int SET_LANG_ON = 1;

   // The next enums describe the different modes in which the client
   // can expect the server to process its initial language.
   // INIT_LANG_WARN -> The server tries to set language.  If it fails,
   //   a warning is returned and it will keep the default language.
   // INIT_LANG_FATAL -> The server tries to set language.  If it fails
   //   a fatal error is returned and the login is terminated.
   private static int INIT_LANG_WARN = 0;
   private static int INIT_LANG_FATAL = 1;

	// The next 2 enums describe how the client would like the server to
	// behave when an 'odbc actual' token is encountered.
	private static int ODBC_OFF = 0;
	private static int ODBC_ON = 1;
	
	// The next 2 enums describe how the client would like the server to
	// behave when an transaction boundary token is encountered.
	// This is for parser programs which need to send SQL transaction
	// boundary commands to an ODBC server without having to examine
	// all of the command text.
	private static int TRAN_BOUNDARY_OFF = 0;
	private static int TRAN_BOUNDARY_ON = 1;

	// The next 2 enums describe how the client would like the server
	// handle locations where it would normally declare a cursor.
	private static int CACHE_CONNECTION_OFF = 0;
	private static int CACHE_CONNECTION_ON = 1;

	// The next 4 enums hold the user types which can be passed to the
	// server.
	private static int USER_NORMAL = 0;
	private static int USER_SERVER = 1;
	private static int USER_REMUSER = 2;
	private static int USER_SQLREPL = 3;

   // The next 2 enums describe at login whether we are using SQL authentication or
	// Windows authentication.
	private static int INTEGRATED_SECURITY_OFF = 0;
	private static int INTEGRATED_SECURITY_ON = 1;

	// The next 10 enums describe the sql language level at which client
	// statements are to be parsed by the server. 
	private static int	SQL_DFLT			= 0; //!< server may choose
	private static int	SQL_TSQL			= 1; //!< parse client sql as sybase tsql
	private static int	SQL_ANSI_V1		= 2; //!< parse client sql as ansi sql version 1
   private static int	SQL_ANSI89_L1	= 3; //!< parse client sql as ansi sql 89 level 1
   private static int	SQL_ANSI89_L2	= 4; //!< parse client sql as ansi sql 89 level 2
   private static int	SQL_ANSI89_IEF	= 5; //!< parse client sql as ansi sql 89 iso enhancement feature
   private static int	SQL_ANSI92_ENTRY	   = 6; //!< parse client sql as ansi sql 92 entry level
   private static int	SQL_ANSI92_TRANS	   = 7; //!< parse client sql as ansi sql 92 transitional level
   private static int	SQL_ANSI92_INTER	   = 8; //!< parse client sql as ansi sql 92 intermediate level
   private static int	SQL_ANSI92_FULL	   = 9; //!< parse client sql as ansi sql 92 full level

	/**
	 * encodeNetAddress always returns this many bytes, and they are counted in
	 * TDS_LOGIN_REQUEST_BASE_LEN.
	 */
	private static int MAXNICSIZE = 6;	//!< size of nic_part in bytes
													//!< Network Interface Card (nic) number
	

    /**
     *   Constructor.
     */
	public TDSLoginRequest(TDSConnection conn, 
                           UtilByteOrderedDataReader reader,	
                           UtilByteOrderedDataWriter writer,
						               String username,
						               String password,
						               String databaseName,
						               String programName,
									   String hostProcess,
                           String netAddress, 
									   String WSID) {

		super(conn, reader, writer, 16);

		this.username = username;
		this.password = password;
		this.databaseName = databaseName;
		this.programName = programName;
		this.hostProcess = hostProcess;
      this.netAddress = netAddress;
		this.WSID = WSID;
	}

	/**
	* The encryption scheme employed in TDS is quite poor; passwords
	* are transmitted by simply encrypting each byte with a low-grade
	* scheme.  The following function implements it.
	* <p>
	* @param	value the value to encrypt
	* @return	an encrypted byte array
	*/
	private static byte[] encryptPassword(String value) {
		// A null password yields null, which submitRequest counts as zero bytes.
		if (value == null)
			return (null);

		int i, length = value.length();
		// Each char becomes two bytes, low byte first, so the result is always twice the string
		// length and an empty string gives an empty array. For 'A' (0x0041) the low byte 0x41
		// swaps to 0x14 and xors to 0xB1, and the high byte 0x00 gives 0xA5.
		byte[] bytes = new byte[length * 2];
		char c;
		byte b;
		byte p3;

		for (i=0 ; i < length ; i++) {
			c = value.charAt(i);

			// The byte is set to the low byte of the char...
			b = (byte) (c >> 0);

			// ...then the nibbles are swapped...
			p3 = (byte) ((b << 4) | ((b & 0xff) >> 4));

			// ...this result is then xor'ed with 1010 0101.
			bytes[i*2] = (byte) (p3 ^ (byte) 0xa5);

			// We repeat with the high byte.
			b = (byte) (c >> 8);
			// Masking with 0xff before the right shift stops sign extension: for a byte of 0x80
			// the low nibble must be 0x08, not 0xF8. The byte cast then drops the bits shifted
			// above bit 7.
			p3 = (byte) ((b << 4) | ((b & 0xff) >> 4));
			bytes[i*2+1] = (byte) (p3 ^ (byte) 0xa5);
		}

		return bytes;
	}

    public void submitRequest() throws SQLException {

		 try {
			byte[] hostBytes = null, userBytes, passwordBytes, programBytes, serverBytes, databaseBytes;
		    String localHostname;
		    String serverHostname;

		    // An empty WSID falls back to the connection's local hostname. Otherwise WSID is sent
		    // as given, and the hostname Cch below uses whichever string was chosen.
		    if (WSID.length() == 0)
			 {	
				localHostname = conn.getLocalHostname();
		    } //end if
 			else
 			{
				localHostname = WSID;	
 			} //end else

			hostBytes = conn.unicodeTransliterator.encode(localHostname);
			userBytes = conn.unicodeTransliterator.encode(username);

			passwordBytes = encryptPassword(password);
			// Taken from the encrypted bytes, so it is twice the password's character count.
			int passEnSize = (passwordBytes == null ? 0 : passwordBytes.length);

			programBytes = conn.unicodeTransliterator.encode(programName);
			serverHostname = conn.getServerHostname();
			serverBytes = conn.unicodeTransliterator.encode(serverHostname);
			databaseBytes = conn.unicodeTransliterator.encode(databaseName);

			// Must equal every byte written before send: the 86-byte fixed part plus each variable
			// field.
			int totalLength =	TDS_LOGIN_REQUEST_BASE_LEN + hostBytes.length + 
								                          userBytes.length + 
								                          passEnSize +
								                          programBytes.length +
								                          serverBytes.length +
								                          databaseBytes.length;
			int pos;

			clearReplyChannel();

			// Holding the connection's lock keeps the message type and all login bytes together
			// against other threads that lock the same connection. The reply is read after the
			// lock is released.
			synchronized(this.conn) {
				conn.setMessageType(messageType);
				writer.writeInt32(totalLength);
				writer.writeInt32(0x71000000);	// TDS version
				writer.writeInt32(0);
				writer.writeInt32(0);
				try {
					// Integer.decode accepts decimal, 0x or # hex, and leading-zero octal. An
					// empty or non-numeric hostProcess is sent as 0.
					writer.writeInt32(Integer.decode(hostProcess).intValue());
				}
				catch (NumberFormatException nfe) {
					writer.writeInt32(0);
				}

				writer.writeInt32(0);

				writer.writeInt8(0xE0);	// Byte order, TinyInt, int, float
				writer.writeInt8(3);

				// The SQL_DFLT enum lets the server choose the sql language
				// level at which client sql statements are to be parsed.
				writer.writeInt8(SQL_DFLT << 4);// only the high 4 bits include the enum
				writer.writeInt8(0x00);		// Filler, SetLang, UseDB, DumpLoad

				writer.writeInt32(0);      // client Time Zone
				writer.writeInt32(0);      // client Locale ID

				// Offsets count bytes from the start of the login record, while the Cch fields
				// count characters. So offsets advance by encoded length, not string length: with
				// 8 host bytes the username offset is 86 + 8 = 94.
				writer.writeInt16(TDS_LOGIN_REQUEST_BASE_LEN);	// Hostname - Offset
				writer.writeInt16(localHostname.length());		// Hostname - Cch
				pos = hostBytes.length;
				writer.writeInt16(TDS_LOGIN_REQUEST_BASE_LEN + pos);		// Username - Offset
				writer.writeInt16(username.length());			// Username - Cch
				pos += userBytes.length;
				writer.writeInt16(TDS_LOGIN_REQUEST_BASE_LEN + pos);	// Password - Offset <- look out: potential overflow
				writer.writeInt16(password.length());					// Password - Cch
				pos += passEnSize;
				writer.writeInt16(TDS_LOGIN_REQUEST_BASE_LEN + pos); // Program Name - Offset <- look out: potential overflow
				writer.writeInt16(programName.length());		// Program Name - Cch
				pos += programBytes.length;
				writer.writeInt16(TDS_LOGIN_REQUEST_BASE_LEN + pos); // Servername - Offset <- look out: potential overflow
				writer.writeInt16(serverHostname.length());		// Servername - Cch
				pos += serverBytes.length;
				writer.writeInt16(0);				// remoteserver
				writer.writeInt16(0);				// remotepasswd

				writer.writeInt16(0);				// ForceEncryption
																		// ClientLibraryName
																		// Dom Pass, messagesock
				writer.writeInt16(0);				// MessageLib Boolean
				writer.writeInt16(0);
				writer.writeInt16(0);				// NIC
				// pos already includes the server bytes because the data block holds host, user,
				// password, program, server and database in that order, matching the writes below.
				writer.writeInt16(TDS_LOGIN_REQUEST_BASE_LEN + pos); // Database Name - Offset <- look out: potential overflow
				writer.writeInt16(databaseName.length());		// Database Name - Cch
				pos += databaseBytes.length;
				// Always 6 bytes, which keeps the fixed part at 86.
				writer.writeBytes(encodeNetAddress()); // client NIC address
				writer.writeInt16(0);				// Cch Integrate Security
				writer.writeInt16(0);	//change password - new length 
				writer.writeInt16(0);	//change password - old length
				writer.writeInt16(0);	//change sspi required - cch next block

				// Written in the same order the offsets were computed; reordering these shifts
				// every later field away from its offset.
				writer.writeBytes(hostBytes);

				writer.writeBytes(userBytes);
			
				writer.writeBytes(passwordBytes);
				writer.writeBytes(programBytes);
				writer.writeBytes(serverBytes);
				writer.writeBytes(databaseBytes);
				writer.send();
			}

			// Receive the TDS_LOGINACK reply.
			reader.receive();
		}
		catch (UtilException e) {
			throw conn.exceptions.getException(e);
		}
	}

	public boolean processReplyToken(byte type, BaseWarnings warnings) throws SQLException {
		try {
			switch(type) {
			case (byte) 0xAD:	// TDS_LOGINACK
				processLoginAck();
                break;
			case (byte) 0xFD:	// TDS_DONE
				// If the DONE token has the DONE_ERROR bit set, the
				// login was probably rejected, so we raise an exception.
				int status = reader.readUnsignedInt16();
				// curcmd and rowcount are read only to move the reader past the rest of the DONE
				// token.
				reader.readUnsignedInt16();	// curcmd (ignored in this case)
				reader.readInt32();				// rowcount (ignored in this case)

				if ((status & 0x0002) != 0) {
					// The current exception is passed in with error 7002 and SQLState 08001, and
					// the result replaces it.
					exception = conn.exceptions.getException(exception, 1, 7002, "08001");
				}
				break;
			default:
				super.processReplyToken(type, warnings);
				break;
			}
		}
		catch (UtilException e) {
			throw conn.exceptions.getException(e);
		}
		
		// Returns true for every token type.
		return true;
	}

	/**
	* Process a TDS_LOGINACK token, recording the TDS version and the
	* database version on the connection.
	*/
	private void processLoginAck() throws UtilException {

		// Read the token length.
		int length = reader.readUnsignedInt16();

		// The fields after the length take 10 + 2 × nameLength bytes and are read in order so the
		// reader stays aligned.
		int interfaceVersion = reader.readInt8();

		// Be sure to read it as big endian
		reader.setToBigEndian();
		conn.setTDSVersion(reader.readInt32());	// Version

		// Go back to little endian
		reader.setToLittleEndian();

		// Now read the name of the server.
		int nameLength = reader.readInt8();

		// nameLength counts characters at two bytes each, so a 10-character name consumes 20
		// bytes.
		String serverName = reader.readString(nameLength * 2);

		conn.setDatabaseMajorVersion(reader.readInt8());
		conn.setDatabaseMinorVersion(reader.readInt8());

		// The build number is also big endian. Switching back leaves the reader little endian for
		// the next token.
		reader.setToBigEndian(); 
		reader.readInt16();	// Build
		reader.setToLittleEndian();
 	}
	
	/**
	 * Encode the MAC network address information from a String into a byte array.
	 * 
	 * @return byte[] containing the encoded network address
	 */
	private byte[] encodeNetAddress()
 	{  
	   // A new array starts as six zero bytes, which is what gets sent whenever the address is not
	   // used.
	   byte[] data = new byte[MAXNICSIZE];
	   boolean bFilled = false;

	   // Only exactly 12 characters are parsed, two hex digits per byte: "0011223344AA" gives 00
	   // 11 22 33 44 AA. Any other length sends zeros.
	   if (netAddress.length() == MAXNICSIZE * 2)
	   { 
	       try
	       {
	           int index = 0;
	           String nextByteString = null;
	           for (index = 0; index < MAXNICSIZE; index++)
	           {
	               nextByteString = netAddress.substring(
		                           index * 2, index * 2 + 2);
	               int nextByte = Integer.parseInt(nextByteString, 16);
	       
		           if (nextByte < 0)
		           {
		               // A signed pair such as "-F" parses to a negative value;
		               // stop and keep the bytes read so far.
		               break;
		           }
		           data[index] = (byte)nextByte;
	           }
	           // Also reached after the break, so the bytes before a signed pair are kept and the
	           // rest stay zero.
	           bFilled = true;
	       }
	       catch (Exception e)
	       {
	           // Parsing error: just go ahead and use default 0s.
	       }
	   }
	   if (bFilled == false)
       {
 		   // Use default 0s if there was a problem above
		   UtilByteArray.fill(data, 0);
       }
	   return data;
	}
} // end of TDSLoginRequest() class
