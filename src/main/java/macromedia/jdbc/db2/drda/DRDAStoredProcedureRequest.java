package macromedia.jdbc.db2.drda;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2ImplResultSet;
import macromedia.jdbc.db2.DB2ImplStatement;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;

/**
*This class represents a stored procedure request that is used when the query
*that gets submitted by the PreparedStatement or CallableStatement object is a
*stored procedure.
*A stored procedure can return any combination of OUT parameters and result sets.
*@see		DB2ImplConnection
*@see		DB2ImplStatement
*/
public class DRDAStoredProcedureRequest extends DRDARequest
{
	private static String		footprint	= "$Revision:   3.9.1.0  $";

	private int disposition = 0;			//Disposition of transaction on the client

	/**
	*The autocommit member indicates if autocommit is enabled or not.
	*We need to know if the connection has autocommit set to true only 
	*when we are dealing with stored procedures.
	*/
	public boolean				autoCommit;

	/**
	*Indicates if the cursor is open even after the commit.
	*/
	public boolean				isCursorHeldOpen;

	/**
	*Indicates the query protocol used.
	*/
	public short				queryProtocol;

	/**
	* Indicates the name of the stored procedure
	*/
	public String				spName;

	/**
	* Indicates the number of result sets returned by the stored procedure
	*/
	public int					numResultSets;

	/**
	* Array of package names of size numResultSets. 
	*/
	public DRDAPkgNamCsn[]		packageNameCsnList;

	/**
	* Array of DB2ImplResultSet of size numResultSets, one per returned result set.
	*/
	public DB2ImplResultSet[]	resultSetArray;

	/**
	* Indicates if the open cursor is requested to be closed.
	*/
	public boolean				explicitlyClosedCursor;

	/**
	* Indicates if we are continuingQuery. 
	*/
	public boolean				continuingQuery;
	
	/**
	*The statement implementation object associated with this stored procedure request
	*object. This is needed so that the ResultSet objects created from this stored
	*procedure request makes use of this statement implementation object. 
	*/
	DB2ImplStatement		implStmt;

	/**
	* The Stored Procedure Request class constructor.
	* @param connection			The connection object used to execute this Stored Procedure Request.
	* @param communicationBuffer	The Object used to obtain and manage the communications buffer.
	* @param reader				The object containing the DRDA response stream
	* @param writer				The object containing the DRDA request stream
	* @param database			The database this Stored Procedure Request will be issued against.
	* @param packageConsistencyToken	The package consistency token for this Stored Procedure Request.
	* @param autoCommit			The autoCommit flag for this Stored Procedure Request.
	* @param parameterDescriptions The parameterDescription object associated with this Stored Procedure Request.
	* @param spName				The name of the stored proecedure on which the request will be issued.
	* @param implStmt			The statement implementation object associated with this request.
	*/
	public DRDAStoredProcedureRequest(DB2ImplConnection connection, DRDACommunication communicationBuffer, DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer, String database, DRDAPkgNamCsn packageConsistencyToken, boolean autoCommit, BaseParameters parameterDescriptions, String spName, DB2ImplStatement implStmt)
	{
		// Database, package token and parameter descriptions are inherited fields; the EXCSQLSTT
		// and CNTQRY writers read them, so they must be set before either is called.
		super(connection, communicationBuffer, reader, writer);
		this.database				= database;
		this.packageConsistencyToken= packageConsistencyToken;
		this.autoCommit				= autoCommit;
		this.parameterDescriptions	= parameterDescriptions;
		this.spName 				= spName;
		numResultSets				= 0;
		packageNameCsnList			= null;
		resultSetArray				= null;
		// Marks this request as a stored procedure call so that shared reply handling can treat it
		// apart from plain statements.
		isStoredProcedure			= true;
		this.implStmt				= implStmt;
		continuingQuery 			= false;
	}

	/**
	 * Set the cached provider for the request.
	 *
	 * @param cachedProvider		The cached data provider for the request
	 */
	public void setCachedProvider(UtilDataProvider cachedProvider)
	{
		this.cachedProvider = cachedProvider;
	}

	/**
	*Writes the message that contains the EXCSQLSTT(Execute SQL command variables)
	*/
	public void writeEXCSQLSTT() throws SQLException
	{
		try {
			int	packetInfo;
			int	stmtPos;

			// With parameters, the command is chained to the parameter data that follows.
			if ( parameterDescriptions != null )
			{
				packetInfo = writePacketHeader((short)1,
						(short)80,
						(short)2);
			}
			else
			{	// No parameter data follows.
				packetInfo = writePacketHeader((short)1,
						(short)0,
						(short)2);
			}

			// write the  EXCSQLSTT Command
			stmtPos = writeCodePoint((short)8203);

			// The package name and consistency token must come straight after the command code
			// point; every request in this class writes it in that position.
			writePKGNAMCSN(packageConsistencyToken);

			// Each fixed parameter here is a 2-byte length, a 2-byte code point and a value; the
			// length counts all three, so a 1-byte value gives 2 + 2 + 1 = 5.
			writer.writeInt16(5);					// length
			writer.writeInt16(8465);				// code point
			if ( parameterDescriptions != null )	// value
				writer.writeInt8 (0xf1);	
			else
				writer.writeInt8 (0xf0);	

			// write the stored procedure name
			int sqlsttPos = writeCodePoint((short)8504);
			writer.writeString(spName);
			// The name's length is known only after it is written, so the length is patched back
			// into the slot reserved by writeCodePoint.
			writeCodePointLength(sqlsttPos);

			writer.writeInt16(5);					// length
			writer.writeInt16(8453);				// code point
			writer.writeInt8 (0xf1);	

			// A 4-byte value needs length 2 + 2 + 4 = 8; a 2-byte value below needs 6.
			writer.writeInt16(8);					// length
			writer.writeInt16(8468);				// code point
			writer.writeInt32(0x7fff);				// value
			
			writer.writeInt16(6);					// length
			writer.writeInt16(8512);				// code point
			writer.writeInt16(0xffff);				// value

			writer.writeInt16(5);					// length
			writer.writeInt16(8514);				// code point
			writer.writeInt8(0xe0);					// value

			// Lengths are filled in innermost first: the command object first, then the packet
			// holding it.
			writeCodePointLength(stmtPos);			// write the EXCSQLSTT length
			writePacketLength(packetInfo);

			// write the SQLDTA (if there are parameters)
			if ( parameterDescriptions != null )
			{
				// The parameter data goes in its own packet, which follows the command packet
				// chained by the 80 written in its header.
				packetInfo = writePacketHeader((short)3,
						(short)0,
						(short)2);
				int sqldtaPos 	= writeCodePoint((short)9234);	// write SQLDTA

				// writing the codepoint that describe SQLDTA follows
				int fddPos = writeCodePoint((short)0x10);	// FDODSC
				// The descriptor must come before the data so the server can decode the parameter
				// values that follow.
				writeFDODSC(true);					// using physical length
				writeCodePointLength(fddPos);

				int fddfdPos = writeCodePoint((short)0x147a);	// FDODTA
				writeFDODTA();	
				writeCodePointLength(fddfdPos);

				writeCodePointLength(sqldtaPos);	// write the length

				writePacketLength(packetInfo);
			}
		} catch (Exception c) {
			// On any failure the request buffer is emptied so a half-built message is never sent
			// with a later request.
			try {
				writer.empty();
			} catch (UtilException ue) {
				// Ignore
			}
			// Only UtilException and SQLException can reach this point; anything else would fail
			// the cast and surface as a ClassCastException.
			if ( c instanceof UtilException )
				throw comm.exceptions.getException ((UtilException) c);
			else
				throw (SQLException) c;
		}
	}

	/**
	 * Continue to get query results. The first set of results will already
	 * have returned. If we still have more rows to return, seek forward.
	 *
	 * @param	warning	Container for any warnings returned from the server
	 */
	public void continueQuery (BaseWarnings warning) throws SQLException
	{
		try
		{
			int		packetInfo;
			int		stmtPos;

			// If there's nothing to continue to, don't bother trying to do it.
			// This request could basically be nothing more than an overhead object.
			if ( !isCursorOpen )
			{
				return;
			}
			
			// Set before writing so that an end-of-query reply to this CNTQRY is reported as an
			// error instead of being skipped.
			continuingQuery	= true;
			packetInfo = writePacketHeader((short)1,
					(short)0,
					(short)1);

			// write the CNTQRY Command
			stmtPos 	= writeCodePoint((short)8198);

			writePKGNAMCSN(packageConsistencyToken);

			// Same 8-byte parameter as in EXCSQLSTT, so both requests ask the server for the same
			// value.
			writer.writeInt16(8);					// length
			writer.writeInt16(8468);				// code point
			writer.writeInt32(0x7fff);				// value

			writeCodePointLength(stmtPos);			// write the length
			writePacketLength(packetInfo);
		}
		catch (Exception c)
		{
			try
			{
				writer.empty ();
			}
			catch (UtilException ue)
			{
				// Ignore
			}

			if ( c instanceof UtilException )
			{
				throw comm.exceptions.getException ((UtilException) c);
			}
			else
			{
				throw (SQLException) c;
			}
		}
	}

	/**
	* Close the open cursor on the Stored Procedure request.
	*@param	warning	Container for any warnings returned from the server.
	*/
	public void closeCursor(BaseWarnings warning) throws SQLException
	{
		try
		{
			int packetInfo;
			int closeptr;

			// If there's nothing to close, don't bother trying to do it.
			// This request could basically be nothing more than an overhead object.
			if (!isCursorOpen)
			{
				return;
			}

			// With autocommit on, the close is chained to a commit that goes in the same send;
			// without it only the close is written.
			if (autoCommit)
			{
				// If autocommitting stored procedures commit the transaction along
				// with this opcode.
				packetInfo = writePacketHeader((short)1,
						(short)64,
						(short)1);
			}
			else
			{
				// No autocommits.
				packetInfo = writePacketHeader((short)1,
						(short)0,
						(short)1);
			}
		 	
			closeptr = writeCodePoint((short)8197);
			writePKGNAMCSN(packageConsistencyToken);

			writeCodePointLength(closeptr);			// write the length
			writePacketLength(packetInfo);

			if (autoCommit)
			{
				// do the commit.
				packetInfo = writePacketHeader((short)1,
						(short)(0),
						(short)2);
				
				int commitptr = writeCodePoint((short)8206);
				writeCodePointLength(commitptr);			// write the length
				writePacketLength(packetInfo);
			}
		}
		catch (Exception c)
		{
			try
			{
				writer.empty();
			}
			catch (UtilException ue)
			{
				// Ignore
			}
			if (c instanceof UtilException)
			{
				throw comm.exceptions.getException ((UtilException) c);
			}
			else
			{
				throw (SQLException) c;
			}
		}

		// Reached only when a close was actually written; an early return on a closed cursor
		// leaves this flag unchanged.
		explicitlyClosedCursor=true;
	}

	/**
	 * Returns true when the code point is fully consumed here, and false when the caller must go
	 * on to read cached query data.
	 */
	public boolean processCodePoint (int codePointLength, int codePoint, BaseWarnings warnings)
			throws SQLException
	{
		try
		{
			switch (codePoint)
			{
			case 16: // 0010
				processFDODSC(codePointLength, true);
				return true;

			// The parameter values are refreshed only after the SQLCA has been processed, so they
			// follow the status the server reported.
			case 5242: // 147a
				processSQLCA(warnings);
				updateParameterData();
				return true;

			case 8450: // 2102
				queryProtocol = reader.readInt16();
				return true;

			case 8469: // 2115
				reader.readInt8();
				return true;

			case 8479: // 211f
				if (reader.readInt8() == 0xf1)
				{
					isCursorHeldOpen = true;
				}
				return true;

			case 8706: // 2202
				isCursorOpen = false;

				// An end-of-query during a continuation means there is nothing more to fetch, so
				// it is recorded as an error; otherwise the payload is skipped.
				if (continuingQuery==true)
				{
					exception = comm.exceptions.getException(7080);
					return true;
				}
				else
				{
					// We have skipped the execute phase. Just return successful processing.
					reader.readAndDiscardBytes(codePointLength);
					return true;
				}
			case 8715: // 220b
			case 8716: // 220c
			case 8722: // 2212
				isCursorOpen = false;
				return true;

			case 8719: // 220f
				reader.readAndDiscardBytes(codePointLength);
				isCursorOpen = false;
				return true;

			case 8728: // 2218
				reader.readAndDiscardBytes(codePointLength);
				return true;

			case 9243: // 241b Cached QRYDTA
				this.queryDataLen = codePointLength;
				// The end position is absolute in the reply, taken from the current read position
				// plus the payload length.
				queryDataEndPosition = ((int) reader.getCurrentReadPosition()) + codePointLength;
				
				// In modes 0 and 1 the caller reads the data itself; in any other mode the cursor
				// is treated as already closed.
				if (processMode == 1 || processMode == 0)
				{
					return false;
				}
				else
				{
					isCursorOpen = false;
					return true;
				}
			
			case 8709: // 2205
				// Are there result sets that need to be pre-cached?
				if (numResultSets >= 1)
				{
					// Create an array of resultsets.
					resultSetArray = new DB2ImplResultSet [numResultSets];
					createResultSetCaches(warnings);
				}

				isCursorOpen = true;
				resultType   = 2;

				if (numResultSets >= 1)
				{
					// Returning false lets the caller know result set data has been consumed from
					// the reply here.
					return false;
				}
				else
				{
					return true;
				}

			case 9235: // 2413
			case 8729: // 2219
				return true;

			case 9242: // 241a
				processFDODSC(codePointLength, false);
				return true;

			case 9227: // 240b sqlcinrd
				   processSQLCINRD();   
				   return true;

			case 8505: // 2139
				// Result set is returned from stored procedure
				
				// Calculate the number of result sets
				// Each Package Name CSN is 68 bytes.
		
				numResultSets = (int)(codePointLength / 68);				
				packageNameCsnList = new DRDAPkgNamCsn[numResultSets];				

				for (int i = 0; i < numResultSets; i++)
				{					
					// Each 68-byte entry is 4 skipped bytes, three 18-byte names, an 8-byte token
					// and a 2-byte number: 4 + 54 + 8 + 2 = 68.
					reader.readAndDiscardBytes(4);
					
					String rdbnam 		= (String)reader.readEncodedString(18,comm.defaultCCSIDTransliterator);
					String rdbcolid = (String)reader.readEncodedString(18,comm.defaultCCSIDTransliterator);
					String pkgId = (String)reader.readEncodedString(18,comm.defaultCCSIDTransliterator);			
					// The consistency token is decoded with code page 1252, not the connection's
					// default CCSID.
					String pkgConsistencyToken = (String)reader.readEncodedString(8,comm.transliteratorPool.getTransliteratorForCodePage("1252"));
					
					short pkgsn = reader.readInt16();

					packageNameCsnList[i] = new DRDAPkgNamCsn(rdbnam, rdbcolid, pkgId, pkgsn, pkgConsistencyToken);
					
				}
				return true;

			case 9230: // 240e
				reader.readAndDiscardBytes(codePointLength);
				return true;
			default:
				return super.processCodePoint(codePointLength, codePoint, warnings);

			}
		}
		catch (UtilException ue)
		{
			throw comm.exceptions.getException(ue);
		}
	}

	// Read in SQLCINRD so we can process bits and pieces of it
	public final void processSQLCINRD() throws UtilException, SQLException
	{
		short tokenLength;
		short tokenCount;
		DRDAColumn	column = null;   

		// the column count is in the server's native byte order
		if (!comm.isServerBigEndianOS)
			reader.setToLittleEndian();

		// extract number of columns from raw data
        tokenCount = reader.readInt16();  

		columnDescriptions= null;
		// Replaces any earlier descriptions, so each SQLCINRD describes only the next result set.
		columnDescriptions = new BaseColumns();

		// Make it read the stuff in SQLCINRD.
		reader.setToBigEndian();

		for ( int i=0; i<tokenCount; i++ )
		{
			//Create an empty column object.
			column = new DRDAColumn(1);
			
			// First read the length of the token
			tokenLength = reader.readInt16();
			
			// Each name, label and comment is sent in two forms: a non-zero first length means a
			// multi-byte string, then 2 bytes for the unused single-byte length.
			if (tokenLength != 0)
			{   
				column.name = reader.readEncodedString(tokenLength, comm.MultiByteServerTransliterator);
				reader.readAndDiscardBytes(2);	      // skip two bytes
			}
			else
			{
				// A zero multi-byte length means the single-byte length and string follow instead.
				tokenLength = reader.readInt16();    // single byte name length
				
				if (tokenLength == 0)
				{
					//Just make up a name for the column since the data does not exist.
					column.name  = Integer.toString(i+1);
				}					
				else
				{
					column.name = reader.readEncodedString(tokenLength, comm.SingleByteServerTransliterator);
				}
			}
			
			// Label. If the server sends none, use the name.
			tokenLength = reader.readInt16(); // get label length
			if (tokenLength != 0)
			{				
				column.label = reader.readEncodedString(tokenLength, comm.MultiByteServerTransliterator);
				reader.readAndDiscardBytes(2);   // skip two bytes
			}
			else
			{   
				tokenLength = reader.readInt16();
				if (tokenLength == 0)
				{					
					column.label  = column.name;					
				}					
                else
                {
                    column.label = reader.readEncodedString(tokenLength, comm.SingleByteServerTransliterator);
                }
			} 

			// Skip the comments.
			tokenLength = reader.readInt16(); // get comment length
			if (tokenLength != 0)
			{				
				reader.readAndDiscardBytes((int)tokenLength);
				reader.readAndDiscardBytes(2);			// skip two bytes
			}
			else
			{
				tokenLength = reader.readInt16();
				reader.readAndDiscardBytes((int)tokenLength);
				
			}

            columnDescriptions.add(column);
			reader.setToBigEndian();
		}
	}


	/**
	* Updates the metadata of the columns in the columnDescriptions field
	* from the column descriptions in the reply.
	*
	*@param	offset	not used
	*@throws UtilException	if any communications buffer error has occurred.
	*@see		#processFDODSC
	*@see		#processCodePoint
	*/	

	public void updateColumnDescriptions (int offset) throws UtilException
	{
		int			numberColumns;

		numberColumns = columnDescriptions.count(0); // get column numbers
		
		for (int i = 0; i < numberColumns; i++)
		{
			// Descriptors come in groups of 84, each after the first starting with a 3-byte
			// header; column 84 (i = 84) is the first to skip it.
			if (((i % 84) == 0) && (i != 0))
				// Skip three bytes at the beginning of each new group
				// of 84
				reader.readAndDiscardBytes(3);
			DRDAColumn	column 				= (DRDAColumn) columnDescriptions.get(i+1);

			column.fdocaType = reader.readInt8();
			column.type = Drda2JdbcType (column.fdocaType);
			
			// an odd FDOCA type allows nulls
			if (column.fdocaType % 2 == 0)
			{
				column.isNullable = (short)DatabaseMetaData.columnNoNulls;
			}																 	
			else 																
			{																
				// allows null
				column.isNullable = (short)DatabaseMetaData.columnNullable; 	
			}																 	
			
			switch (column.type)
			{
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				// Falls through to BINARY on purpose so that variable binary types also read their
				// length.
				column.setLongDataBuffer();
				
			case Types.BINARY:
				column.fdocaLen 	= reader.readInt16();
				column.precision 	= column.fdocaLen;				       
				// Two display characters per byte, since binary is shown as hex; a 10-byte column
				// shows 20.
				column.displaySize = column.fdocaLen * 2;
				break;

			case Types.NUMERIC:
			case Types.DECIMAL:
				column.precision 	= reader.readInt8();
				column.scale 		= reader.readInt8();
				column.displaySize =  column.precision + 3;

				// set to one byte more than what is required to make sure we have enough memory
				column.fdocaLen		= column.precision/2 + 1;				
				break;

			case Types.DOUBLE:
			case Types.FLOAT:
				column.fdocaLen 	= reader.readInt16();
				column.precision 	= 15;
				column.displaySize = column.precision + 7;
				break;

			case Types.REAL:
				column.fdocaLen 	= reader.readInt16();
				column.precision 	= 7;
				column.displaySize = column.precision + 6;
				break;

			case Types.INTEGER:	
				column.fdocaLen 	= reader.readInt16();

				// The precision of an integer is 10 digits.
				column.precision 	= 10;
				// set the display size to one more than precision to include sign
				column.displaySize = column.precision + 1;
				break;

			case Types.SMALLINT:
				column.fdocaLen 	= reader.readInt16();
				// The precision of a smallint is 5 digits.
				column.precision 	= 5;
				// set the display size to one more than precision to include sign
				column.displaySize = column.precision + 1;
				break;

			case Types.LONGVARCHAR:
				// Falls through to the default case so the length and the other settings are still
				// read.
				column.setLongDataBuffer();

				default:				
				column.fdocaLen 	= reader.readInt16();

				column.precision 	= column.fdocaLen;
				// The display size should be the same as the precision digit for the default case.
				column.displaySize = column.fdocaLen;
				column.fdocaScale = 0;
				column.scale = column.fdocaScale;
				// use the default single byte transliterator.
				column.transliterator = comm.SingleByteServerTransliterator;			
				
				// Timestamps have no scale on the wire, so 6 is set here after the default case
				// zeroes the scale.
				if (column.type == Types.TIMESTAMP)
					column.scale = 6;				
				break;
			}						
		}		      	
	}
    
    /**
    * Reads the cached query data of each result set returned by the stored procedure
    * and creates a cached result set for it.
    *@param warnings Any warnings that may be received after processing.
    *@throws SQLException    if a database or communications exception occurs
    */
    private void createResultSetCaches (BaseWarnings warnings) throws UtilException, SQLException
    {
        int 				codePointLength;
        short				codePoint;
        byte[] queryData;
        int counter;

	// Each result set is created by reading the server data for the particular result set
	for (int kount = 0; kount < numResultSets; kount ++)
	{
        counter = 0;
        
		// Start with 33000 bytes for one CACHED QRYDTA; the buffer grows as needed
		queryData = new byte[33000];
		boolean moreReplies = true;

		while (moreReplies && !reader.atEndOfReply ())
		{			
			if (!reader.atEndOfReply ())
			{
				codePointLength = reader.readInt16 ();
				codePoint = reader.readInt16 ();
                
				// Take out the 4 bytes for the code point and the length.
				codePointLength = codePointLength - 4;
                
				switch (codePoint)
				{
				case 9243: // process Cached QRYDTA
					// Copy the value of the data length and the code point before processing
					// the actual data.
					codePointLength = codePointLength + 4;
					// The buffer needs at least 4 bytes for the header even if a length below 4
					// comes in.
					queryData = ensureCapacity(queryData, Math.max(codePointLength, 4));
					// The 4-byte header is stored big-endian ahead of the data, so the cached
					// buffer has the same layout as the reply stream.
					queryData[0] = (byte)((codePointLength >>> 8) & 0xFF);
					queryData[1] = (byte)((codePointLength >>> 0) & 0xFF);
					queryData[2] = (byte)((codePoint >>> 8) & 0xFF);
					queryData[3] = (byte)((codePoint >>> 0) & 0xFF);
					
					reader.readBytes (queryData, 4, codePointLength - 4);
					counter += codePointLength;

					// Continue saving the contents to the local buffer till the next result set
					// starts or the reply ends.
					boolean endCaching = false;
					boolean eofReply = false;

					if (reader.getRemainingBytes() == 0)
						eofReply = true;

					while ((!endCaching) && !eofReply)
					{
						codePointLength = reader.readInt16 ();
						codePoint = reader.readInt16 ();
				
						// A new result set starting (this code point) ends the current cache, and
						// its header has already been read at this point.
						if (codePoint != 8709)
						{
							// Save the header and the contents of the stream into the queryData byte 
							// array.
							queryData = ensureCapacity(queryData, counter + Math.max(codePointLength, 4));
							queryData[counter++] = (byte)((codePointLength >>> 8) & 0xFF);
							queryData[counter++] = (byte)((codePointLength >>> 0) & 0xFF);
							queryData[counter++] = (byte)((codePoint >>> 8) & 0xFF);
							queryData[counter++] = (byte)((codePoint >>> 0) & 0xFF);
							reader.readBytes (queryData, counter, codePointLength - 4);
							counter += (codePointLength - 4);
							if (reader.getRemainingBytes() == 0)
								eofReply = true;
						}
						else
							endCaching = true;						
					}	
					moreReplies = false;
					break;

				case 8709:
					moreReplies = false;
					break;

				default:
					// there are warnings and info processed 
					processCodePoint(codePointLength, codePoint, warnings);
					moreReplies = true;
					break; 
				}
				
			}
		}

		resultSetArray[kount] = new DB2ImplResultSet(this, comm);

		resultSetArray[kount].makeResultSetCached (queryData, counter, columnDescriptions, parameterDescriptions, packageNameCsnList[kount]);
		resultSetArray[kount].setImplStatement(implStmt);
		
		// Cleared so the next result set needs its own description and does not reuse this one's.
		columnDescriptions = null;
        
	}
    }

    private static byte[] ensureCapacity (byte[] buffer, int required)
    {
        if (required <= buffer.length)
            return buffer;
        // Doubling keeps reallocations rare for many small pieces, and a single large piece still
        // gets exactly the size it needs.
        return Arrays.copyOf(buffer, Math.max(required, buffer.length * 2));
    }

}
