package macromedia.jdbc.oracle.net8;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import macromedia.jdbc.base.BaseBlob;
import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseClob;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleImplBlob;
import macromedia.jdbc.oracle.OracleImplClob;
import macromedia.jdbc.oracle.OracleImplResultset;
import macromedia.jdbc.oracle.OracleImplStatement;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * This class TTIRXDDataPacket implements the TTI packet for row data (RXD):
 * it writes bind parameter values and reads column values and output
 * parameter values. The methods of TTIDataPacket, which include streamOut,
 * streamIn, etc. are described in the base class.
 *  
 */

public class TTIRXDDataPacket extends TTIDataPacket
{

	private static String footprint = "$Revision:   3.14.1.1  $";

	/**
	 * Contains the Columns metadata
	 */
	private BaseColumns cols;

    /**
     * Contains the Parameters metadata
     */
    private BaseParameters params;
    
    /**
     * Used when converting parameter values.
     */
    private BaseExceptions baseexcepts;
    
    /**
     * Reference to the implementation object.
     */
    private OracleImplStatement myImplStatement = null;

	// Allows appendRXDData () to access the writer to put bytes on the wire.
	private UtilByteOrderedDataWriter writerInUse = null;

	// Allows readRXDData () to access the reader to get bytes from the wire.
	private UtilByteOrderedDataReader readerInUse = null;
    
    /**
     * Per-column read buffers.
     */
    private byte[][][] bytebufferarray = null;

	public TTIRXDDataPacket()
	{
		super();
		cols = null;
        params = null;
		TTCCode = 7;
	}//default constructor

	public TTIRXDDataPacket (BaseColumns cols)
	{
		super ();
		this.cols = cols;
		this.params = null;
		TTCCode = 7;
        // One slot per column, each holding 21 reusable buffers for readCLR; count(0) is fixed at
        // construction, so streamIn must see the same column count.
        bytebufferarray = new byte[this.cols.count(0)] [21] [];
	} // TTIRXDDataPacket ()
    
    /**
     * Used for binds and output parameters; myImplStatement supplies the connection for streams,
     * LOB locators and the timestamp capability.
     */
    public TTIRXDDataPacket (BaseParameters params,
                             OracleImplStatement myImplStatement)
    {
        super ();
		this.myImplStatement = myImplStatement;
        this.params = params;
		this.cols = null;
		TTCCode = 7;
    } // TTIRXDDataPacket ()
    
	/**
	 * Saves the exceptions before doing anything else.
	 */
	public void setBaseExceptions (BaseExceptions baseexcepts)
	{
		this.baseexcepts = baseexcepts;
	}//setBaseExceptions

	/**
	 * Writes the specified bytes as a CLR value to the current writer.
	 * 
	 * @param value
	 *            The value to write.
	 * @exception SQLException
	 *                if writing to wire fails.
	 */
	public void appendRXDData (byte[] value, int offset, int length, BaseExceptions baseexcepts) throws SQLException
	{
        // writerInUse is set only by streamOut, so these appenders must be called while or after
        // streamOut runs on a writer.
        try 
        {
            TTIDataPacket.writeCLR (writerInUse, value, offset, length);
        } // try
        
        catch (UtilException ex) 
        {
            // The UtilException is converted through the caller's BaseExceptions, not the one
            // saved by setBaseExceptions.
            throw baseexcepts.getException (ex);
        } // catch (UtilException ex)
		
	}//appendRXDData

	public void appendRXDData (byte[] value, BaseExceptions baseexcepts) throws SQLException
	{
        try 
        {
            TTIDataPacket.writeCLR (writerInUse, value);
        } // try
        
        catch (UtilException ex) 
        {
            throw baseexcepts.getException (ex);
        } // catch (UtilException ex)
	}//appendRXDData
	
	
	/**
	 * Read the row data from the packet.  Returns null when the indicator
	 * marks the value as null.
	 */
	public byte[] readRXDData (int size, BaseExceptions baseexcepts) throws SQLException
	{
		// readerInUse is set only by streamIn, so this must be called after streamIn has received
		// a reader.
		byte result[] = null;

        try 
        {
			result = TTIDataPacket.readCLR (readerInUse, size);
			// The two-byte indicator follows the value; any non-zero indicator means SQL NULL and
			// discards the bytes read.
			if (TTIDataPacket.readB2 (readerInUse) != 0)
			{
				result = null;
			} // if (readB2 (readerInUse) != 0)
        } // try
        
        catch (UtilException ex) 
        {
           throw baseexcepts.getException (ex);
        } // catch (UtilException ex)
		
		return result;
	}//readRXDData
	
	/**
	 * Write all the normal row data to the stream. This is used for binds.
     * A binary or character stream parameter is written after all others.
	 */
	public void streamOut(UtilByteOrderedDataWriter outputStream) throws UtilException 
    {
	    // Save the writerInUse variable for appendRXDData ().
	    writerInUse = outputStream;
        
        // Without parameters nothing is written; the packet body is then empty.
        if (params != null) 
        {
            int numParams = params.count();
            int i;
            // Only the last LONGVARBINARY or LONGVARCHAR parameter is remembered, and it is sent
            // after every other parameter.
            InputStream instream = null;
            Reader reader = null;

            for (i=0; i < numParams; i++) 
            {
                // Parameters are 1-based; a null entry writes nothing, so the wire holds fewer
                // values than count().
                BaseParameter instance = params.get( (i+1), 1);
                
                // Only the data needs to be written out.
                if (instance != null) 
                {
					switch (instance.sqlType)
					{
						case java.sql.Types.TINYINT:
						case java.sql.Types.BIGINT:
						case java.sql.Types.INTEGER:
						case java.sql.Types.SMALLINT:
						{
							String value;
							byte[] bValue;
                            
							// A Java null is sent as a zero-length CLR value.
							if (instance.data == null) 
							{
								bValue = new byte[0];
							} // if (data == null)
                            
							else 
							{
								try 
								{
									// Types 6, 7 and 9 are formatted as whole numbers so no
									// decimal point or exponent reaches the server.
									switch (instance.type)
									{
										// Treat as an integer.
										case 6:
										case 7:
										case 9:
											if (instance.sqlType == java.sql.Types.BIGINT)
											{
												value = Long.toString (instance.getLong(baseexcepts));
											} // if (instance.sqlType == BigInt)
											else
											{
												value = Integer.toString (instance.getInteger (baseexcepts));
											} // else
											break;
											
										default:
											value = instance.getString (-1, baseexcepts);
									} // switch (instance.type)
								} // try
								
								catch (SQLException ex) 
								{
									// A conversion failure sends an empty string rather than
									// raising an error.
									value = "";
								} // catch (SQLException ex)
	                            
								if (value == null) 
								{
									bValue = new byte[0];
								} // if (value == null)
	                            
								else 
								{
									bValue = outputStream.getTransliterator ().encode (value);
								} // else
							} // else
                            
							TTIDataPacket.writeCLR (outputStream, bValue);
							break;
						} // case TINYINT, BIGINT, INTEGER, SMALLINT

						case java.sql.Types.BIT:
						{
							String value;
							byte[] bValue;
                            
							if (instance.data == null)
							{
								bValue = new byte[0];
							} // if (data == null)
							else
							{
								try 
								{
									if (instance.getBoolean (baseexcepts))
										value = "1";
									else
										value = "0";
									try 
									{
										// The boolean is sent as the text "1" or "0"; if Cp1252 is
										// unavailable the platform default encoding is used.
										bValue = value.getBytes ("Cp1252");
									}//try
									catch (UnsupportedEncodingException e) 
									{
										bValue = value.getBytes ();
									}//catch
								}//try
								catch (SQLException ex) 
								{
									bValue = new byte[0];
								}//catch
							}//else
							TTIDataPacket.writeCLR (outputStream, bValue);
							break;
						}//case

						case java.sql.Types.LONGVARBINARY:
							try
							{
								// Only the stream is captured here; its bytes are written after
								// the loop.
								instream = instance.getBinaryStream (-1, myImplStatement.implConn.connection, baseexcepts);
							} // try
							catch (SQLException ex)
							{
								instream = new ByteArrayInputStream (new byte[0]);
							} // catch (SQLException ex)
							break;

						case java.sql.Types.LONGVARCHAR:
							try
							{
								reader = instance.getCharacterStreamReader (-1, myImplStatement.implConn.connection, baseexcepts);
							} // try
							catch (SQLException ex)
							{
								reader = new StringReader ("");
							} // catch (SQLException ex)
							break;
                            
						case java.sql.Types.FLOAT:
						case java.sql.Types.REAL:
						{
							byte[] s;
							if (instance.data == null) 
							{
								s = new byte[0];
							} //if s == NULL
                            
							else 
							{
								try 
								{
									// Double.toString can give more than 15 characters, e.g. 0.1 +
									// 0.2 gives "0.30000000000000004" (19); the value's own string
									// form is then sent instead.
									String v = Double.toString (instance.getDouble (baseexcepts));
									if (v.length () > 15) 
									{
										v = instance.getString (-1, baseexcepts);
									}//if
									s = outputStream.getTransliterator ().encode (v);
								} // try
                                
								catch (SQLException ex)
								{
									s = new byte[0];
								}//catch
							}//else
                            
							TTIDataPacket.writeCLR (outputStream, s);
						} // case FLOAT, REAL
						break;

						case java.sql.Types.TIMESTAMP:
						case java.sql.Types.DATE:
                            // Special case: convert java.sql.Date to java.sql.Timestamp
                            // with the time part set to zero.
						case java.sql.Types.TIME:
                            // Special case: convert java.sql.Time to java.sql.Timestamp
                            // dated today.
						{
							byte value[];
                            
							Timestamp tvalue=null;
							Date tempDate;
							try 
							{
								// DATE keeps the calendar day with time 00:00:00; TIME gets
								// today's date below.
								if (instance.sqlType == java.sql.Types.DATE)
								{
                                    tempDate = instance.getDate (baseexcepts);
                                    if (tempDate != null)
                                    {
									    tvalue = new Timestamp (tempDate.getYear(), 
										                        tempDate.getMonth(), 
										                        tempDate.getDate(),
										                        0, 0, 0, 0);
                                    }
								} // if (...)
								else if (instance.sqlType == java.sql.Types.TIME)
								{
                                    tempDate = instance.getTime (baseexcepts);
                                    if (tempDate != null)
                                    {
									    // Year 0 is 1900 in the deprecated constructor; the date
									    // part is replaced by today's further down.
									    tvalue = new Timestamp (0, 0, 1,	// year, month, day
										                        tempDate.getHours(), 
										                        tempDate.getMinutes(), 
										                        tempDate.getSeconds(),
										                        0); // Set nanoseconds to 0
                                    }
								} // else if (...)
								else 
								{
									tvalue = instance.getTimestamp (baseexcepts);
								} // else
                                
								if (tvalue == null)
                                {
                                    value = new byte[0];
                                } // if (tvalue == null)
                                else
                                {
					                // Setting the year, month and date with the current date
								    if (instance.sqlType == java.sql.Types.TIME)
								    {
								    	Date date = new Timestamp(System.currentTimeMillis());
									    tvalue.setYear (date.getYear());
									    tvalue.setMonth (date.getMonth());
									    tvalue.setDate (date.getDate());
								    } // if (...)
                                    
                                    // Eleven bytes carry fractional seconds only for TIMESTAMP
                                    // with non-zero nanos on a connection that supports it;
                                    // otherwise the seven-byte date form drops them.
                                    if (instance.sqlType == java.sql.Types.TIMESTAMP 
                                        && tvalue.getNanos() > 0 
                                        && myImplStatement.implConn.supportsTimestamp)
                                    {
                                        value = new byte[11];
                                    } // if (...)
                                    else
                                    {
                                        value = new byte[7];
                                    } // else
									// Century and year are each offset by 100 and hours, minutes
									// and seconds by 1: 2024-03-05 14:30:09 gives 120, 124, 3, 5,
									// 15, 31, 10.
									int tmpValue = tvalue.getYear() + 1900;
									value[0] = (byte) (tmpValue / 100 + 100); // Century
									value[1] = (byte) (tmpValue % 100 + 100); // Year of the century
									value[2] = (byte) (tvalue.getMonth() + 1);
									value[3] = (byte) tvalue.getDate();
									value[4] = (byte) (tvalue.getHours()   + 1);
									value[5] = (byte) (tvalue.getMinutes() + 1);
									value[6] = (byte) (tvalue.getSeconds() + 1);

                                    if ( instance.sqlType == java.sql.Types.TIMESTAMP
                                         && tvalue.getNanos() > 0
                                         && myImplStatement.implConn.supportsTimestamp)
                                    {
                                        // Nanoseconds as four big-endian bytes.
                                        value[7] =  (byte) (tvalue.getNanos() >> 24);
                                        // For nanos 500000000 (0x1DCD6500) bytes 7 to 10 are 0x1D,
                                        // 0xCD, 0x65, 0x00.
                                        value[8] =  (byte) (tvalue.getNanos() >> 16 & 0xff);
                                        value[9] =  (byte) (tvalue.getNanos() >> 8 & 0xff);
                                        value[10] = (byte) (tvalue.getNanos() & 0xff);
                                    } // if (...)
                                } // else
							} // try
							catch (SQLException ex)
							{
								value = new byte[0];
							} // catch (SQLException ex)
                            
							TTIDataPacket.writeCLR (outputStream, value);
							break;
						} // case DATE, TIME, TIMESTAMP

						case java.sql.Types.BINARY:
						case java.sql.Types.VARBINARY:
						{
							byte[] value;
							// Type 10 means the binary value came in as a string; its bytes use
							// the platform default encoding.
							if (instance.type == 10) 
							{
								try 
								{
									value = instance.getString (-1, baseexcepts).getBytes ();
								}//try
								catch (SQLException ex)
								{
									value = new byte[0];
								}//catch
							} // if (type == 10)
                            
							else 
							{
								try 
								{
									value = instance.getBytes (-1, baseexcepts);
								} //try
								catch (SQLException ex)
								{
									value = new byte[0];
								}//catch
								if (value == null)
								{
									value = new byte[0];
								}
							}//else
							TTIDataPacket.writeCLR (outputStream, value);
							break;
						}//case 

						case java.sql.Types.BLOB:
						{
							byte[] blobArray = new byte[0];
							// Type 19 sends the server locator of an existing Blob; anything else
							// sends the raw byte array as the locator.
							if (instance.type == 19)
							{
								if (instance.data instanceof BaseBlob)
								{
									OracleImplBlob blobImpl = (OracleImplBlob)((BaseBlob)instance.data).getNativeImplBlob();
									if(blobImpl != null)
									{
										blobArray = blobImpl.bloblocator;
									} // if (blobImpl != null)
								} // if (instance.data instanceof BaseBlob)
							} // if (instance.type == 19)
							else if (instance.data != null)
							{
								// The cast assumes any non-Blob data here is already a byte[].
								blobArray = (byte[])instance.data;
							} // else if (instance.data != null)
                            
							TTIDataPacket.writeCLR (outputStream, blobArray);
						}
						break;

						case java.sql.Types.CLOB:
						{
							byte[] clobArray = new byte[0];
							// Type 20 sends the server locator of an existing Clob; other data
							// must already be a byte[] locator.
							if (instance.type == 20)
							{
								if (instance.data instanceof BaseClob)
								{
									OracleImplClob clobImpl = (OracleImplClob)((BaseClob)instance.data).getNativeImplClob ();
									if (clobImpl != null)
									{
										clobArray = clobImpl.cloblocator;
									} // if (clobImpl != null)
								} // if (instance.data instanceof BaseClob)
								else
								{
									clobArray = new byte[0];
								} // else
							} // if (instance.type == 20)
							else if (instance.data != null)
							{
								clobArray = (byte[])instance.data;
							} // else if (instance.data != null)
                            
							TTIDataPacket.writeCLR (outputStream, clobArray);
						}
						break;

                        case -999:
						{
                            // A single zero byte.
                            byte result[] = new byte [1];
                            result [0] = 0;
                            // Written through writerInUse, which is the same writer as
                            // outputStream here.
                            TTIDataPacket.writeCLR (writerInUse, result);
                        } // case -999
                        break;

						default:
						{
							String value;
							byte[] bValue;

							try
							{
								// Type 9 is sent as a whole-number string; other types use their
								// string form.
								if (instance.type == 9)
								{
									if (instance.data == null)
									{
										value = null;
									} // if (instance.data == null)
									else
									{
										value = Integer.toString (instance.getInteger (baseexcepts));
									} // else
								} // if (instance.type == 9)
								else
								{
									value = instance.getString (-1, baseexcepts);
								} // else
							} // try
							catch (SQLException ex)
							{
								value = "";
							} // catch (SQLException ex)

							if (value == null)
							{
								bValue = new byte[0];
							} // if (value == null)
							else
							{
								bValue = outputStream.getTransliterator ().encode (value);
							} // else

							TTIDataPacket.writeCLR (outputStream, bValue);
							break;
						} // default
						
					}//switch instance.sqlType 
				}// if (instance != null )
			}//for each params

			// A binary stream wins over a character stream, so if both kinds were bound only the
			// binary one is written.
			if (instream != null) 
			{
				TTIDataPacket.writeCLR (writerInUse, instream);
				return;
			}
			else if (reader != null)
			{
				// The reader is assumed to be a BaseCharacterStreamWrapper; its length is taken in
				// characters, and the encoded byte length can differ.
				int lengthInChars = (int) ((BaseCharacterStreamWrapper) reader).length ();
				OutputStream os = getCLROutputStream (writerInUse, lengthInChars);
                writerInUse.getTransliterator().encode (reader, lengthInChars, os);
               
                try 
				{
			        // The flush sends the last chunk of the CLR value; an IOException here is
			        // ignored.
			        os.flush ();
				} // try
                    
				catch (IOException e)
				{
					// A failed flush is ignored.
				} // catch (IOException e)
               
				return;
			} // else if (reader != null) 
           
		}//if params !=null
	}//streamOut

	/**
	 * Read the column values, or the output parameter values.
	 */
	public void streamIn(UtilByteOrderedDataReader inputStream) throws UtilException 
    {
        int numParams;
		int i;
        byte ba[];

		// Keep the reader so that readRXDData () can get data from the wire.
        readerInUse = inputStream;
        // Column metadata takes priority; parameters are read only when this packet was built
        // without columns.
        if (cols != null) 
        {
            int numColumns = cols.count(0);
            
            for (i = 0; i < numColumns; i++) 
            {
                OracleColumn instance = (OracleColumn) 
                    cols.get( (i+1));
                
                // The max length read for a column value
                final int max = 4000;
                
                // The smaller of the column precision and max
                int precision = Math.min(instance.precision, max);
                // Each value is capped at 4000 bytes or the column precision, whichever is
                // smaller; the indicator is stored as read and interpreted by the caller.
                instance.data = TTIDataPacket.readCLR (bytebufferarray[i],inputStream, precision);
                instance.indicator = TTIDataPacket.readB2 (inputStream);
            } // for (i = 0; i < numColumns; i++) 
        } // if (cols != null)
        
        else if (params != null) 
        {
            numParams = params.count();

            for (i = 0; i < numParams; i++) 
            {
                BaseParameter instance = params.get( (i+1), 2);
            
                if (instance != null) 
                {
					switch (instance.sqlType)
					{
						case -999:
						{
							// The first byte gives the count of following bytes, 1 or 2; other
							// counts give a null value.
							byte tempdata[] = TTIDataPacket.readCLR (inputStream, 0);
							
							if ( tempdata != null )
							{
								//set the appropriate value for Java
								switch ( tempdata[0] )
								{
									case 0x01:
									{
										// One unsigned byte
										short firstByte =  ( tempdata[1] >= 0 ) ? tempdata[1] : (short) ( tempdata[1] + 256 );
										instance.setData ( 3, new Short ( firstByte ));
										break;
									}//case 0x01
									case 0x02:
									{
										// Two unsigned bytes, high byte first
										short firstByte =  ( tempdata[1] >= 0 ) ? tempdata[1] : (short) ( tempdata[1] + 256 );
										short secondByte =  ( tempdata[2] >= 0 ) ? tempdata[2] : (short) ( tempdata[2] + 256 );
										// High byte first: 0x01, 0x2C gives 256 * 1 + 44 = 300,
										// stored as a Short under type 3.
										instance.setData ( 3, new Short ( (short) ( ( firstByte * 256 ) + secondByte )));
										break;
									}//case 0x02
									default:
									{
										instance.setData (null);
									}//default
								}//switch
							}//if != null
							else
							{	
								instance.setData (null);
							}//else
                            
							// The indicator must still be consumed to keep the stream aligned,
							// though its value is ignored.
							TTIDataPacket.readB2 (inputStream);
						} // case -999
						break;

						case java.sql.Types.NUMERIC:
						case java.sql.Types.DECIMAL:
						{
							byte[] data = TTIDataPacket.readCLR (inputStream, 200);
							// A zero-length value is SQL NULL; otherwise the digits arrive as text
							// and are parsed into BigDecimal.
							if (data.length == 0) 
							{
								instance.setData (8, null);
							} // if (length == 0 )
                            
							else 
							{
								BigDecimal bd = new BigDecimal (inputStream.getTransliterator ().decode (data, 0, data.length));
								instance.setData (8, bd);                        
								if (instance.scale > 0)
								{
									// A positive declared scale is applied with half-up rounding,
									// e.g. 2.345 at scale 2 gives 2.35.
									instance.setData (((BigDecimal)instance.data).setScale (instance.scale, BigDecimal.ROUND_HALF_UP));
								} // if (scale > 0)
							}//else
							int ind = TTIDataPacket.readB2 (inputStream);
							// A non-zero indicator overrides any value parsed above.
							if (ind != 0) 
							{
								instance.setData (8, null);
							} // if (indicator != 0)
							break;
						}// case NUMERIC, DECIMAL
                            
						case java.sql.Types.BINARY:
						case java.sql.Types.VARBINARY:
						case java.sql.Types.LONGVARBINARY:
							instance.setData (2,
								TTIDataPacket.readCLR (inputStream, 4000));
							int indictbBinary = TTIDataPacket.readB2 (inputStream);

							if (indictbBinary != 0) 
							{
								instance.setData (2, null);
							} // if (indicator != 0)
							break;

						case java.sql.Types.DATE:
						{
							// Dates come in the seven-byte form written by streamOut; the
							// indicator follows and must be read either way.
							byte data[] = TTIDataPacket.readCLR (inputStream, 7);

							int indDate = TTIDataPacket.readB2 (inputStream);

							if (indDate == 0) 
							{
								instance.setData (11,
									new java.sql.Date (OracleImplResultset.ORADate2JDBCDate (data).getTime ()));
							} // if (ind == 0)
                            
							else 
							{
								instance.setData (11, null);
							}//else
							break;
						} // case DATE:

						case java.sql.Types.TIME:
						{
							byte data[] = TTIDataPacket.readCLR (inputStream, 7);
							int indTime = TTIDataPacket.readB2 (inputStream);

							if (indTime == 0) 
							{
								Timestamp ts = OracleImplResultset.ORADate2JDBCDate (data);
								// Set the date part to Jan 1 1970
								ts.setYear (70);
								ts.setMonth (0);
								ts.setDate (1);
								instance.setData (12, new Time (ts.getTime ()));
							} // if (indTime == 0)
                            
							else 
							{
								instance.setData (12, null);
							}//else
							break;
						} // case TIME:
						case java.sql.Types.TIMESTAMP:
						{
							// Only seven bytes are read, so a server timestamp arrives without
							// fractional seconds.
							byte data[] = TTIDataPacket.readCLR (inputStream, 7);
							int indTimestamp = TTIDataPacket.readB2 (inputStream);

							if (indTimestamp == 0) 
							{
								Timestamp ts1 = OracleImplResultset.ORADate2JDBCDate (data);
								instance.setData (13, ts1);
							} // if (indTimestamp == 0)
							else 
							{
								instance.setData (13, null);
							} // else
							break;
						} // case TIMESTAMP
                            
						case java.sql.Types.BLOB:
						{
							// A LOB locator is at most 86 bytes; it is wrapped with the statement
							// so later LOB calls can reach the connection.
							instance.setData (19, new OracleImplBlob(TTIDataPacket.readCLR (inputStream, 86), myImplStatement));
							int indLobLoc = TTIDataPacket.readB2 (inputStream);
                            
							if (indLobLoc != 0) 
							{
								instance.setData (19, null);
							}// if (indicator != 0)
                            
							// Restore the SQL type carried in scale as type + 1000
							if (instance.scale > 0)
							{
								// A scale above zero carries another SQL type as type + 1000; e.g.
								// scale 995 gives sqlType -5, and scale is then cleared.
								instance.sqlType = instance.scale - 1000;
								instance.scale = 0;
							}
							break;
						} // case BLOB

						case java.sql.Types.CLOB:
						{
							instance.setData (20, new OracleImplClob(TTIDataPacket.readCLR (inputStream, 86), myImplStatement));
							int indLobLoc = TTIDataPacket.readB2 (inputStream);

							if (indLobLoc != 0) 
							{
								instance.setData (20, null);
							} // if (indicator != 0)
                            
							// Restore the SQL type carried in scale as type + 1000
							if (instance.scale > 0)
							{
								instance.sqlType = instance.scale - 1000;
								instance.scale = 0;
							}//if (scale >0)
							break;
						} // case CLOB
						
						default:
						{
							// Any other type is read as up to 4000 bytes of text and decoded with
							// the stream's transliterator.
							ba = TTIDataPacket.readCLR (inputStream, 4000);
							String str = inputStream.getTransliterator ().decode (ba,0 ,ba.length );
							instance.setData (10, str);
					    	
							int indTyipcalDefault = TTIDataPacket.readB2 (inputStream);
							if ( indTyipcalDefault != 0)
						    {
								instance.setData (10, null); //NULL
							}//if
						}//default
						break;
				} //end switch
			} //if instance != null
		}//for each params
	}// if params != null				
	}// streamIn

}//class TTIRXDDataPacket
