package macromedia.jdbc.sqlserver.tds;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.sqlserver.SQLServerDepacketizingDataProvider;
import macromedia.jdbc.sqlserver.SQLServerPacketizingDataConsumer;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilIntelligentBufferingDataProvider;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilSocketDataProvider;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForUCS2;

/**
 * This class contains all the state and methods necessary to maintain a connection to and
 * exchange data with an instance of the SQL Server database server.  It contains a socket
 * connection to the server, data providers and consumers which act as readers and writers
 * of data which is exchanged with the server, and packetizers which act as intermediants
 * between the readers/writers and the underlying transport.
 *
 */

public class TDSConnection 
{
	/**
	 * Revision marker kept as a string constant; no code in this class reads it.
	 */
	private static String footprint = "$Revision:   3.11.1.0  $";

	//
	// Network items
	//
	private Socket socket;
	/**
	 * This is public because createReader builds each reader's stack on this one socket provider.
	 */
	public UtilSocketDataProvider socketProvider;
	private UtilSocketDataConsumer socketConsumer;
	private UtilBufferedDataConsumer bufferedConsumer;
	private SQLServerPacketizingDataConsumer packetizer;
	
	//
	// Writer required to write data to a TDS channel
	//
	public UtilByteOrderedDataWriter writer;
	
	//
	// Used to create the exceptions we throw.
	//
	BaseExceptions exceptions;
	
	//
	// Global information regarding entire connection.  Specifically, this includes:
	//
	//		sqlCollation - server side collation
	//		tdsVersion - level of TDS protocol supported
	//		databaseMajorVersion - major version number of server
	//		databaseMinorVersion - minor version number of server
	//
	// Special TDS stuff
	//   numOutstandingCancelRequests - number of cancel requests made.
	//
	//
	byte[] sqlCollation;
	/**
	 * Holds one of the TDS_* constants rather than the version number sent on the wire.
	 */
	int tdsVersion;
	int databaseMajorVersion;
	int databaseMinorVersion;
	
	//
	// Unicode transliterator is used to transform text data between Unicode and 
	// local representations.
	//
	public UtilTransliteratorForUCS2 unicodeTransliterator;
	
	//
	// Non-Unicode transliterator is used to transform non-Unicode text data between
	// local representation and the server's code page.
	//
	public UtilTransliterator nonUnicodeTransliterator;
	
	// Cached transliterators, one per code page
	private class TransliteratorForLCID
	{
		String codePage;
		UtilTransliterator transliterator;
	}
	
	/**
	 * Created lazily on the first lookup and searched linearly by code page, so each code page
	 * gets at most one cached transliterator.
	 */
	Vector transliterators = null;
	
	//
	// Concurrency control...
	//
	public int numOutstandingCancelRequests;
	
	//
	// Information about database itself
	//
	private String catalog;
	
	//
	// TDS versions we understand
	//
	public final static int TDS_UNDEFINED = 0;
	/**
	 * These are internal ordinals; setTDSVersion maps the wire values 0x07000000 and 0x07010000
	 * onto them.
	 */
	public final static int TDS_07000000  = 1;
	public final static int TDS_07010000  = 2;

	//
	// The reader currently registered for synchronous reads.
	//
	public UtilByteOrderedDataReader currentlyRegisteredReader;
	
    /**
     * Read-ahead size handed to every reader built by createReader, so a change only affects
     * readers created afterwards.
     */
    int replyBufferSize;
	
	//-------------------------------------------------------------------------
    //------------------------ interface ------------------------------------
    //-------------------------------------------------------------------------
	public TDSConnection( String server,    
						  String port,
						  int replyBufferSize,
						  BaseExceptions exceptions )
		throws SQLException
	{
		unicodeTransliterator = null;
		nonUnicodeTransliterator = null;
		
		//
		// Set the exceptions object.  We just passed it down.
		//
		this.exceptions = exceptions;
		
		// A name such as "host\inst" is split at the first backslash, and the port is then looked
		// up from the instance name, which replaces any port that was passed in.
		int slashindex = server.indexOf('\\');
        if (slashindex != -1)
        {
            String instancename;
            
            instancename = server.substring(slashindex + 1);
            server = server.substring(0, (slashindex));
            port = mapInstanceNameToPort(server, instancename);
        }
        
		// Any failure here, including a port that is not a number, is reported as error 6001 with
		// SQLState 08001 and the original message as its argument.
		try
		{
			// Connect to the server on the given port.
			//
			socket = UtilSocketCreator.getSocket(server,
							Integer.parseInt(port));
		}
		catch (Exception e)
		{
			String[] msgArgs = new String[1];
			msgArgs[0] = e.getMessage();
			throw this.exceptions.getException(6001, msgArgs, "08001");
		}

        try
            {// Create a UCS2 unicode intransliterator so we can start talking.
                // This must happen before the writer and readers are built, because both take this
                // transliterator when they are constructed.
                unicodeTransliterator = 
                    (UtilTransliteratorForUCS2)getTransliteratorForCodePage("UCS2");
				
                // start off by setting the unicode transliterator to little endian ordering
                unicodeTransliterator.setToLittleEndian();
            }
        catch (UtilException e)
		{
            throw exceptions.getException(e);
		}
	
		//
		// Create the socket consumer and the packetizer
		//
		socketConsumer = new UtilSocketDataConsumer(socket);
		// Write stack from bottom to top: socket, buffer, then a TDS packetizer, so callers write
		// plain bytes and the packetizer adds the packet framing.
		bufferedConsumer = new UtilBufferedDataConsumer(socketConsumer);
		packetizer = new SQLServerPacketizingDataConsumer(bufferedConsumer);

        //
		// Create a byte ordered writer on top of the packetizer.
		//
        writer = new UtilByteOrderedDataWriter(packetizer,
                                               unicodeTransliterator);
        //
		// Start off with a little endian default
		//
		writer.setToLittleEndian();
	
		// Readers are not built here; createReader layers a fresh stack over this shared provider
		// for each request.
		socketProvider = new UtilSocketDataProvider(socket);

		// 
		// Initially, the TDS and database versions are unknown
		//
		tdsVersion = TDSConnection.TDS_UNDEFINED;
		databaseMajorVersion = 0;
		databaseMinorVersion = 0;
	
		//
		//  Initially there are no cancel requests out there.
		//
		numOutstandingCancelRequests = 0;

			//
			// No catalog is known yet.
			//
		catalog = null;

		//
		// There are no readers currently registered
		//
		currentlyRegisteredReader = null;

        //
		// Set the reply buffer size (how far we pull in advance on
		// our message input buffers).
		//
        this.replyBufferSize = replyBufferSize;
	} 

    /**
     * Accomodate the connection string possibly containing <instancename>
     * in the server name
     */
    private String mapInstanceNameToPort(String server, String instanceName)
            throws SQLException
    {
        // A reply longer than 1024 bytes is cut short by DatagramPacket, and getLength then
        // reports at most 1024.
        byte[] tmpBuf = new byte[1024];
        byte[] outMessage;
        byte[] inMessage;
        int inLength;
        DatagramSocket clientSocket = null;

        try
        {
            clientSocket = new DatagramSocket();
            InetAddress IPAddress = InetAddress.getByName(server);

            StringBuffer instance = new StringBuffer();
                // The "x" only reserves the first byte, which is overwritten with 0x04 below, so
                // the message is the request byte followed by the instance name.
                instance.append("x").append(instanceName);

            outMessage = instance.toString().getBytes();

            // the CLNT_UCAST_INST request 0x04.
            // We need to send
            outMessage[0] = 0x04;
            // UDP port 1434 is the SQL Server Browser service, which answers instance-name
            // queries.
            DatagramPacket sendPckt = new DatagramPacket(outMessage,
                    outMessage.length, IPAddress, 1434);
            clientSocket.send(sendPckt);

            // The receive waits at most 1000 ms; a timeout, like every other failure in this
            // block, becomes error 7014.
            clientSocket.setSoTimeout(1000);

            DatagramPacket DatagramPacket = new DatagramPacket(tmpBuf,
                    tmpBuf.length);
            clientSocket.receive(DatagramPacket);

            inMessage = DatagramPacket.getData();
            inLength = DatagramPacket.getLength();
        }
        catch (Exception ex)
        {
            throw exceptions.getException(7014);
        }
        finally
        {
            // The datagram socket is closed on every path, including failure.
            if (clientSocket != null)
                clientSocket.close();
        }

        // parse out the port
        if (inLength < 3 || inLength > inMessage.length)
        {
            throw exceptions.getException(7014);
        }
        // The first 3 bytes of the reply are a header and are skipped; the rest is read as a
        // ';'-separated text list.
        String response = new String(inMessage, 3, inLength - 3);

        int offset = 0;
        // Each pass moves the offset just past the next ';', so the search for "tcp;" starts after
        // the eighth separator.
        for (int i=0; i < 8; i++)
        {
            offset = response.indexOf(';', offset);
            offset++;
        }
        int tdsMarker = response.indexOf("tcp;",offset);

        if (tdsMarker == -1)
        {
            throw exceptions.getException(7014);
        }
        // The port is the text between "tcp;" and the next ';'. For example, "...;tcp;1433;" gives
        // "1433".
        tdsMarker += 4;

        int endTDSMarker = response.indexOf(';', tdsMarker);
        if (endTDSMarker == -1)
        {
            throw exceptions.getException(7014);
        }
        // The port is returned as text; the constructor parses it with Integer.parseInt when it
        // opens the socket.
        String sPort = response.substring(tdsMarker, endTDSMarker);

        return sPort;
    }

    //---------------------------------------------------------------------
    // Method:    createReader
    // Synopsis:  Creates a reader for another concurrent request
    //---------------------------------------------------------------------
	public UtilByteOrderedDataReader createReader()
	{
		// Now create a data providing layer on top of the socket provider.
		// Note that this is only a buffering layer.
		UtilBufferedDataProvider bufferedProvider = 
			new UtilBufferedDataProvider(socketProvider);
		
		// And now create a packetizing layer on top of that.  This allows
		// the request to expect WHOLE packets.  Very convenient for
		// reasoning about where endpoints lie in the stream and for maintaining
		// synchrony between the client and server when there are errors.
		//
		SQLServerDepacketizingDataProvider packetizer = 
			new SQLServerDepacketizingDataProvider(bufferedProvider);
		
		// Now create a UtilIntelligentBufferingDataProvider on top of that.  This
		// allows us to parse more than is strictly required by
		// the network layer.  Specifically, we can cruise an
		// entire packet in a single request.
		//
		UtilIntelligentBufferingDataProvider intelligentProvider = 
			new UtilIntelligentBufferingDataProvider(packetizer,
                                                     replyBufferSize);
		
		// Now, create a byte ordered reader on top of the intelligent
		// layers.
		//
		UtilByteOrderedDataReader readerForRequest = 
			new UtilByteOrderedDataReader(intelligentProvider,
                                          this.unicodeTransliterator);

		// Start off with a little endian default
		//
		readerForRequest.setToLittleEndian();
		
		// Every call builds a separate buffer and packet stack over the same socket provider, so
		// separate requests do not share read state.
		return readerForRequest;
	} 

	//---------------------------------------------------------------------
    // Method:    close
    // Synopsis:  Closes the net layer for this connection
    //---------------------------------------------------------------------
	public void close() 
	{
		// An IOException on close is ignored, so close never throws.
		try
		{
			socket.close();
		}
		catch (IOException e1)
		{
			// Doesn't matter in this context.
			return;
		}
		return;
	} 	

	//---------------------------------------------------------------------
    // Method:    getWriter
    // Synopsis:  Returns the common writer for other layers to use
	//            in opening TDSRequests.
    //---------------------------------------------------------------------
	public UtilByteOrderedDataWriter getWriter()
	{
		return writer;
	} 

	//---------------------------------------------------------------------
    // Method:    setMessageType
    // Synopsis:  Sets the message type of the packets we send
    //---------------------------------------------------------------------
	public void setMessageType(int messageType)
	{
		// This takes effect on the next packets the shared writer sends, so it is set while
		// holding the connection lock.
		packetizer.setMessageType(messageType);
	} 

	//---------------------------------------------------------------------
    // Method:    setPacketSize
    // Synopsis:  Hands the given value to the packetizer as its packet size
    //---------------------------------------------------------------------
	public void setPacketSize(int packetSize)
	{
		packetizer.setPacketSize(packetSize);
	} 
	
	//---------------------------------------------------------------------
    // Method:    mapCollationToCodePage
    // Synopsis:  map collation to code page.
    //---------------------------------------------------------------------
	String mapCollationToCodePage(byte[] collation) throws SQLException
	{
		 // Expects at least 5 bytes. Byte 4 is the sort id, and bytes 0 to 2 hold the LCID.
		 String codePage = null;
		 
		 // If the SortId is non zero, then the collation is a SQL Server collation.
		 if (collation[4] != 0)
		 {
			 int sortID = collation[4] &0xff;
			 codePage = mapSortIdToCodePage(sortID);			 
		 }
		 else // its a windows collation
		 {
			// The LCID comes from the low 20 bits: the low nibble of byte 2, then bytes 1 and 0.
			// For example, the bytes 0x09 0x04 0x00 give 0x0409 = 1033, which maps to "1252".
			int LCID = ((int)(collation[2]&0x0f)) << 16 | ((int)(collation[1]&0xff)) << 8 | ((int)(collation[0]&0xff));
			codePage = mapLCIDToCodePage(LCID);
		 }
		 return codePage;
	}
	
	//---------------------------------------------------------------------
    // Method:    mapSortIdToCodePage
    // Synopsis:  map SQL Server sort id to code page.
    //---------------------------------------------------------------------
	String mapSortIdToCodePage(int sortID) throws SQLException
	{
		String codePage = null;
		// A sort id with no entry in the table raises error 7015 with that id, never a null code
		// page.
		switch (sortID)
		{	
			case 30: 
			case 31: 
			case 32: 
			case 33: 
			case 34: 		
				codePage = "437";
				break;

			case 40: 
			case 41: 
			case 42: 
			case 43: 
			case 44: 
			case 49: 
			case 55: 
			case 56: 
			case 57: 
			case 58: 
			case 59: 
			case 60: 
			case 61: 
				codePage = "850";
				break;

			case 50: 
			case 51: 
			case 52: 
			case 53: 
			case 54: 
			case 71: 
			case 72:
			case 73: 
			case 74: 
			case 75: 
			case 183: 
			case 184: 
			case 185: 
			case 186: 
				codePage = "1252";
				break;

			case 80: 
			case 81: 
			case 82: 
			case 83: 
			case 84: 
			case 85: 
			case 86: 
			case 87: 
			case 88: 
			case 89: 
			case 90: 
			case 91: 
			case 92: 
			case 93: 
			case 94: 
			case 95: 
			case 96: 
			case 97: 
			case 98: 
				codePage = "1250"; 
				break;
			
			case 104: 
			case 105: 
			case 106: 
			case 107: 
			case 108: 
				codePage = "1251";
				break;

			case 112: 
			case 113: 
			case 114: 
			case 120: 
			case 121: 
			case 124: 
				codePage = "1253"; 
				break;
			
			case 128:
			case 129: 
			case 130: 
				codePage = "1254"; 
				break;

			case 136: 
			case 137: 
			case 138: 
				codePage = "1255"; 
				break;
			
			case 144: 
			case 145: 
			case 146: 
				codePage = "1256"; 
				break;

			case 152: 
			case 153: 
			case 154: 
			case 155: 
			case 156: 
			case 157: 
			case 158: 
			case 159: 
			case 160: 
				codePage = "1257"; 
				break;

			case 192: 
			case 193: 
			case 200: 
				codePage = "932";
				break;

			case 194: 
			case 195: 
			case 201: 
				codePage = "949"; 
				break;

			case 196: 
			case 197:
			case 202: 
				codePage = "950"; 
				break;

			case 198: 
			case 199: 
			case 203: 
				codePage = "936";
				break;

			case 204: 
			case 205: 
			case 206: 
				codePage = "874"; 
				break;

			default:
			{
				String[] errArgs = new String[1];
				errArgs[0] = String.valueOf(sortID);
				throw exceptions.getException(7015, errArgs);
			}
		}
		return codePage;
	}
	
	
	//---------------------------------------------------------------------
    // Method:    mapLCIDToCodePage
    // Synopsis:  map LCID to code page.
    //---------------------------------------------------------------------
	String mapLCIDToCodePage(int LCID) throws SQLException
	{
		String codePage = null;

		// Values above 0xFFFF, such as 66567, carry extra bits from byte 2 of the collation. An
		// LCID with no entry in the table raises error 7010.
		switch (LCID)
		{
			case 1025 : 
			case 1056 : 
			case 1065 :
			case 2049 :  
			case 3073 : 
			case 4097 : 
			case 5121 : 
			case 6145 : 
			case 7169 : 
			case 8193 : 
			case 9217 : 
			case 10241 : 
			case 11265 : 
			case 12289 : 
			case 13313 : 
			case 14337 : 
			case 15361 :
			case 16385 : 
				codePage = "1256";
			break;
			
			case 1026 : 
			case 1049 : 
			case 1058 : 
			case 1059 : 
			case 1071 : 
			case 2074 : 
			case 3098 : 
				codePage = "1251";	
			break;	

			case 1027: 
			case 1030 : 
			case 1031 :
			case 1033 :
			case 1034 : 
			case 1035 : 
			case 1036 :
			case 1039 :
			case 1040 :
			case 1043 : 
			case 1044 :
			case 1046 :
			case 1053 :
			case 1057 :
			case 1069 :
			case 1080 :
			case 2055 :
			case 2057 :
			case 2058 : 
			case 2060 :
			case 2064 :
			case 2067 :
			case 2068 :
			case 2070 :
			case 3079 :
			case 3081 :
			case 3082 :
			case 3084 :
			case 4103 :
			case 4105 :
			case 4106 :
			case 4108 : 
			case 5127 :
			case 5129 :
			case 5130 :
			case 5132 :
			case 6153 : 	
			case 6154 :
			case 7178 :
			case 7717 :
			case 8201 : 
			case 8202 : 
			case 9225 : 
			case 9226 :
			case 10250 :
			case 11274 :
			case 12298 :
			case 13322 :
			case 14346 :
			case 15370 :
			case 16394 :
			case 66567 :
			case 66615 :
				codePage = "1252";
			break;

			case 1029 : 
			case 1038 :
			case 1045 :
			case 1048 : 
			case 1050 : 
			case 1051 : 
			case 1052 :
			case 1060 :
			case 66574 :
				codePage = "1250";
			break;
			
			case 1032 :
				codePage = "1253";
			break;

			case 1037 :
				codePage = "1255";
			break; 

			case 1041 : 
			case 66577 :      		
				codePage = "932";
			break;

			case 1042 :
			case 66578 :	
				codePage = "949";
			break;
			
			case 1054 : 
				codePage = "874";
			break;

			case 1055 :
				codePage = "1254";
			break; 

			case 1062 :
			case 1061 :
			case 1063 : 
			case 2087 :
				codePage = "1257";
			break;

			case 1066 :
				codePage = "1258";
			break;

			case 2052 :
			case 4100 :
			case 133124 :
				codePage = "936";
			break;
		
			//
			// If we don't know what codePage the LCID maps to we issue an error message
			//
			default : 
			{
				String[] errArgs = new String[1];
				errArgs[0] = String.valueOf(LCID);
				throw exceptions.getException(7010, errArgs);
			}
		}
		return codePage;

	}

	//---------------------------------------------------------------------
    // Method:    getTransliteratorForCodePage
    // Synopsis:  returns the cached transliterator for the code page,
	//            creating and caching a new one if none exists yet.
    //---------------------------------------------------------------------
	public UtilTransliterator getTransliteratorForCodePage(String codePage) throws UtilException
	{
		int index;
		UtilTransliterator transliterator = null;
		TransliteratorForLCID transliteratorForLCID;
				
		if (transliterators == null)
		{
			transliterators = new Vector(10);
		}
				
        // Code pages are compared as exact strings, so "1252" and " 1252" would be cached
        // separately.
        for (index = 0; index < transliterators.size(); index++) 
        {
			transliteratorForLCID = (TransliteratorForLCID) transliterators.elementAt(index); 			
			if (0 == codePage.compareTo(transliteratorForLCID.codePage)) 
			{ 
				return transliteratorForLCID.transliterator;
            }
        }
	
		transliterator = UtilTransliterator.GetNewTransliterator(codePage); 
        // If no transliterator can be made for the code page, null is returned and not cached, so
        // the next call tries again.
        if (transliterator != null)
        {
			transliteratorForLCID = new TransliteratorForLCID();
			transliteratorForLCID.codePage = codePage;
			transliteratorForLCID.transliterator = transliterator;
			transliterators.addElement(transliteratorForLCID);
        }			
		return transliterator;			
	}
	
	//---------------------------------------------------------------------
	// methods for sql_collation
	//---------------------------------------------------------------------
	public byte[] getSQLCollation()
	{
		return this.sqlCollation;
	}
	
	public void setSQLCollation(byte[] collation) throws SQLException
	{
		sqlCollation = collation;				
		// The raw collation is stored before mapping, so it stays set even if the mapping throws
		// for an unknown sort id or LCID.
		setNonUnicodeTransliterator(mapCollationToCodePage(sqlCollation));
	}	
	
	public void setNonUnicodeTransliterator(String codePage) throws SQLException
	{		
		try
		{
			nonUnicodeTransliterator = getTransliteratorForCodePage(codePage);
		}
		catch (UtilException e)
		{
			throw exceptions.getException(e);
		}
	}	
	
	//---------------------------------------------------------------------
	// methods for database version information
	//---------------------------------------------------------------------
	public int getTDSVersion()
	{
		return tdsVersion;
	}

	public void setTDSVersion(int version) 
	{	
		if (version == 0x07000000)
		{
			this.tdsVersion = TDSConnection.TDS_07000000;
		} 
		else if (version == 0x07010000) 
		{
			this.tdsVersion = TDSConnection.TDS_07010000;
		} 
		else
		{
			// An unrecognised version leaves tdsVersion unchanged after the assertion.
			UtilDebug.assert_("The server is using an unknown TDS version.", false);
		}
	}

	public int  getDatabaseMajorVersion()
	{
		return databaseMajorVersion;
	}
	
	public void setDatabaseMajorVersion(byte databaseMajorVersion) 
	{
		// The mask reads the byte as unsigned, so 0xFF gives 255, not -1.
		this.databaseMajorVersion = databaseMajorVersion & 0xff;
	}
	
	public int  getDatabaseMinorVersion()
	{
		return databaseMinorVersion;
	}
	
	public void setDatabaseMinorVersion(byte databaseMinorVersion) 
	{
		this.databaseMinorVersion = databaseMinorVersion & 0xff;
	}
	
	public void setCatalog(String catalog) 
	{
		this.catalog = catalog;
	} 
	
	public String getCatalog()
	{
		return this.catalog;
	}
	
	//---------------------------------------------------------------------
	// Methods to get the server net name and local hostname
	//---------------------------------------------------------------------
	public String getLocalHostname()
	{
		// When there is no socket, an empty string is returned instead of throwing.
		if (socket != null)
		{
			return socket.getLocalAddress().getHostName();
		}
		else
		{
			return "";
		}
	}
	
	public String getServerHostname()
	{
		if (socket != null)
		{
			return socket.getInetAddress().getHostName();
		}
		else
		{
			return "";
		}
	}
	
}
