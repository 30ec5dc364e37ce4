package macromedia.jdbc.sybase.tds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.sybase.SybaseConnection;
import macromedia.jdbc.sybase.SybaseDateTime;
import macromedia.jdbc.sybase.SybaseMetaData;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;

/**
 * This class holds all of the information about a single parameter (in or
 * inout) for a prepared statement. It knows how to convert the sqlType and
 * parameters data to a native TDS type.
 */
public class SybaseTDSParameter extends SybaseTDS {
	private static String footprint = "$Revision:   3.10.1.0  $";
	
	/**
	 * Used to create the exceptions thrown by this parameter
	 */
 	BaseExceptions exceptions;
 	
 	/**
 	 * True if this parameter is an input parameter
 	 */
 	public boolean isInput;
 	
 	/**
 	 * True if this parameter is an output parameter
 	 */
 	public boolean isOutput;
 	
	/**
	 * The sqlType of this parameter (Types.CHAR, etc).
	 */
	public int sqlType;
	
	/**
	 * The native TDS type that is written out for this parameter.
	 */
	public short nativeTypeOfInputVal;
	
	/**
	 * The length of the data that is written out to the TDS
	 */
	public int actualDataLengthOfInputVal;
	
	/**
	 * The precision of the decimal input value, if the type is NUMERIC
	 * or DECIMAL
	 */
	public int precisionOfInputVal;
	
	/**
	 * The scale of the decimal input value, if the type is NUMERIC
	 * or DECIMAL
	 */
	public int scaleOfInputVal;
	
	/**
	 * The sign of the decimal input value, if the type is
	 * NUMERICN or DECIMALN
	 */
	public int signOfInputVal;
	
	/**
	 * A BigInteger representing zero -- this is constructed once and then reused
	 * whenever we need to compare with zero
	 */
	private final static BigInteger ZERO = new BigInteger("0");

	/**
	 * used to store the requested scale when scale is specified in register
	 * output parameter methods.
	 */
	public int scaleOfOutputVal;
	
	/**
	 * If the parameter is defined using setXXX methods, this holds data 
	 * to be sent to the server.
	 */
	public Object data;

	/**
	 * If we are processing setObject and have to convert the data to 
	 * a different type, this holds the real type that we are converting
	 * from
	 */
	public int baseDataType;
	
	/**
	 * The name of this parameter. It is empty unless named parameters
	 * are requested in setup.
	 */
	public String name;
	
	/**
	 * Holds information about the parameter when it is an output parameter
	 */
	public SybaseMetaData metaDataForOutputValue = null;

	/**
	 * The TDS format length of this parameter
	 */
	public int fmtLength;

	/**
	 * A copy of the reference to BaseParameter passed to setup.  This is
	 * used by prepareTDSData
	 */
	BaseParameter par;
	
	/**
	 * The parameter number for this parameter
	 */
	int paramIndex;
	
	/**
	 * A reference to SybaseTDSCommunication passed to setup.
	 */
	SybaseTDSCommunication comm;
	
	/**
	 * A reference to SybaseConnection passed to setup.
	 */
	SybaseConnection connection;

	/**
	 * Constructor
	 */
	public SybaseTDSParameter(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}
			
	
	/**
	 * Copies the slot state for parameter i from p. Input wins over output when both are set, so
	 * data and sqlType come from the input side for inout parameters.
	 */
	public void setup(SybaseTDSCommunication comm, SybaseConnection connection, 
						BaseParameters p, int i, boolean isNamed) {
		paramIndex = i;
		this.comm = comm;
		this.connection = connection;
		name = "";
		// Named slots exist only for positions 2 to 5; any other index keeps the empty name, which
		// writeFormat still sends as a zero-length name.
		if (isNamed) {
			switch (i) {
				case 2:	name = "@name"; break;
				case 3: name = "@status"; break;
				case 4: name = "@flags"; break;
				case 5: name = "@mode"; break;
			}
		}
		// -1 marks "not yet prepared"; prepareTDSData must run before writeFormat or writeData, or
		// the format switch hits its default assert.
		nativeTypeOfInputVal = -1;
		actualDataLengthOfInputVal = 0;
		// 1 = input parameter, 2 = output parameter
		BaseParameter inputPar = p.get(i, 1);
		BaseParameter outputPar = p.get(i, 2);
		isInput = (inputPar != null);
		isOutput = (outputPar != null);
		if (isOutput)
			scaleOfOutputVal = outputPar.scale;
		
		par = isInput ? inputPar : outputPar;
		sqlType = par.sqlType;
		data = par.data;
		baseDataType = par.type;
	}
	
	/**
	 * Returns the number of bytes s takes in the connection's default character set.
	 */
	private int encodedLength(String s) throws SQLException {
		try {
			return comm.transliteratorForDefaultCharset.encode(s).length;
		} catch (UtilException e) {
			throw exceptions.getException(e);
		}
	}

	private boolean isCharacterType(int i) {
		switch (i) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return true;
		default:
			return false;
		}
	}
			
	public void setSqlType(int t) {
		sqlType = t;
	}
	
	/**
	 * Chooses the native TDS type and length from sqlType and the bound value, then computes
	 * fmtLength to match what writeFormat writes. If an sqlType matches no case here,
	 * nativeTypeOfInputVal stays -1.
	 */
	public void prepareTDSData() throws SQLException {
		switch(sqlType) {				
			case Types.BIT:
				// A null BIT is rejected unless the parameter is also output, because bit has no
				// null form on the wire.
				if (par.data == null && !isOutput)
					throw exceptions.getException(7006, new String[]{String.valueOf(paramIndex)}, "23000");							
				nativeTypeOfInputVal = 50; // bit
				if (isInput && par.data != null) {
					data = new Boolean(par.getBoolean(exceptions));
				}
				break;
	
				
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				nativeTypeOfInputVal = 38; // intn
				if (isInput && par.data != null) {
					data = new Integer(par.getInteger(exceptions));
					// Always 4 bytes, so writeData takes the Integer branch even for TINYINT and
					// SMALLINT.
					actualDataLengthOfInputVal = 4;
				}
				break;
				
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			
				nativeTypeOfInputVal = 106; // decimaln
				// Output scale is capped at 38, the largest precision this type allows.
				if (isOutput) {
					if (scaleOfOutputVal > 38)
						scaleOfInputVal = 38;
					else
						scaleOfInputVal = scaleOfOutputVal;
				}
				else {
					scaleOfInputVal = -1;
				}
				
				if (isInput && par.data != null) {
					// The format length is 33, the widest decimaln. writeData later replaces it
					// with the real byte count.
					actualDataLengthOfInputVal = 33;
					// data of base type 8 is already a BigDecimal
					if (baseDataType != 8)
						data = par.getBigDecimal(exceptions);
					BigDecimal bd = (BigDecimal)data;
					// The value is widened to the requested output scale. If the value's own scale
					// is larger, that scale wins instead. Example: 1.5 with output scale 3 becomes
					// 1.500.
					if (scaleOfInputVal > bd.scale())
						data = bd.setScale(scaleOfInputVal);
					else
						scaleOfInputVal = bd.scale();
					// The unscaled magnitude is sent, with the sign sent separately. Example:
					// -12.34 at scale 2 gives 1234, precision 4, sign -1.
					BigInteger bi = bd.movePointRight(scaleOfInputVal).toBigInteger().abs();
					// Zero is sent as precision 1, scale 1, since a zero magnitude has no digits
					// to count.
					if (bi.compareTo(ZERO) == 0) {
						precisionOfInputVal = 1;
						scaleOfInputVal = 1;
					}
					else {
						precisionOfInputVal = bi.toString().length();
						if (precisionOfInputVal < scaleOfInputVal)
							precisionOfInputVal = scaleOfInputVal;
					}
					signOfInputVal = bd.signum();
					if (precisionOfInputVal > 38 || scaleOfInputVal > 38)
						throw exceptions.getException(7005, new String[]{String.valueOf(paramIndex)}, "JZ00B");
					data = bi;
				}
				else {
					// With no input value, the widest precision is declared. Scale defaults to 19
					// unless an output scale was given.
					precisionOfInputVal = 38;
					if (scaleOfInputVal == -1)
						scaleOfInputVal = 19;
				}
				break;
		
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.BLOB:
			case Types.LONGVARBINARY:
				if (isInput && par.data != null) {
					long paramSize = 0;
					switch (baseDataType) {
					case 2: // byte[]
						paramSize = ((byte[])data).length;							
						break;
					
					case 14: // binary stream
						paramSize =  ((BaseInputStreamWrapper)data).length();
						break;
					
					case 19: // converted to a binary stream
						data = par.getBinaryStream(-1, connection, exceptions);
						paramSize = ((BaseInputStreamWrapper)data).length();
						baseDataType = 14;
						break;
					}					
				
					// Before server 12.5, binary values are capped at 255 bytes and sent inline as
					// varbinary. Streams are read fully into bytes.
					if ((connection.getServerVersion()) < 12.5) {
						if (paramSize > 255) {
							String[] eparam = new String[1];
							eparam[0] = String.valueOf(paramIndex);
							throw exceptions.getException(7004, eparam, "22001");																
						} else {
							nativeTypeOfInputVal = 37; // varbinary
							actualDataLengthOfInputVal = (int)paramSize;
							data = par.getBytes(-1, exceptions);																
						}
					}
					else {
						// From 12.5 on, values below the page size go as longbinary with a 32-bit
						// length. Larger ones go as blob chunks, and their length is left at 0.
						if (paramSize < connection.getPageSize()) {
							nativeTypeOfInputVal = -31; // longbinary
							actualDataLengthOfInputVal = (int)paramSize;
						} else {
							nativeTypeOfInputVal = 36; // blob
						}											
					}										
				}
				else {
					nativeTypeOfInputVal = 37; // varbinary
				}																				
				break;
				
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.CLOB:
			case Types.LONGVARCHAR:				
				if (isInput && par.data != null) {
					long paramSize = 0;
					switch (baseDataType) {
					case 10: // String
						// For strings, paramSize counts encoded bytes, the unit of the 255 and
						// page-size checks and of the declared length.
						paramSize = encodedLength((String)data);
						break;
					case 15: // ascii stream
						paramSize = ((BaseInputStreamWrapper)data).length();
						break;
					case 18: // character stream
						paramSize = ((BaseCharacterStreamWrapper)data).length();
						break;
					case 20: // converted to a character stream
						data = par.getCharacterStreamReader(-1, connection, exceptions);
						paramSize = ((BaseCharacterStreamWrapper)data).length();
						baseDataType = 18;
						break;
					default:
						data = par.getString(-1, exceptions);
						paramSize = encodedLength((String)data);
						break;
					}
					if ((connection.getServerVersion()) < 12.5) {
						if (paramSize > 255) {
							String[] eparam = new String[1];
							eparam[0] = String.valueOf(paramIndex);
							throw exceptions.getException(7004, eparam, "22001");																
						} else {
							nativeTypeOfInputVal = 39; // varchar
							actualDataLengthOfInputVal = (int)paramSize;
							// The value is re-read as a String so that writeData can send it as a
							// length-prefixed varchar.
							data = par.getString(-1, exceptions);							
						}
					}
					else {
						if (paramSize < connection.getPageSize()) {
							nativeTypeOfInputVal = -81; // longchar
							actualDataLengthOfInputVal = (int)paramSize;
						} else {
							nativeTypeOfInputVal = 36; // blob
						}
					}					
				}
				else {
					nativeTypeOfInputVal = 39; // varchar
					// A null or output-only character parameter is sent as an empty varchar.
					data = "";
				}
				break;

			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				nativeTypeOfInputVal = 109; // floatn
				if (isInput && par.data != null) {
					data = new Double(par.getDouble(exceptions));
					actualDataLengthOfInputVal = 8;
				}
				break;
				
				
			case Types.TIME:
			case Types.DATE:							
			case Types.TIMESTAMP:
				nativeTypeOfInputVal = 111; // datetimen
				if (isInput && par.data != null) {										
					try {
						data = par.getTimestamp(exceptions);
						actualDataLengthOfInputVal = 8;
					} catch (SQLException e1) {
						// not convertible to a timestamp, send the value as a string
						data = par.getString(23, exceptions);
						nativeTypeOfInputVal = 39;
						actualDataLengthOfInputVal = ((String)data).length();
					}
					// Range checks apply only when a real datetime is sent, not for the string
					// fallback.
					if (nativeTypeOfInputVal == 111)
						SybaseDateTime.validateTimestamp(exceptions, (Timestamp)data);						
				}
				break;
		}
				
		//
		// Now set the format length at the same time....we do this here so that
		// we don't have to do the same switch again in writeFormat...
		//
		fmtLength = 1 + name.length() + 4 + 1 + 1;
		// Must match writeFormat: status is 4 bytes with wide tables, otherwise 1.
		if (comm.supportsWideTables)
			fmtLength += 4;
		else
			fmtLength += 1;
		switch (nativeTypeOfInputVal) {
			case 50:
				break;
			case 38:
			case 109:
			case 39:
			case 37:
			case 111:
				fmtLength++;
				break;
			case 106:
				// Decimaln adds length, precision and scale bytes.
				fmtLength += 3;
				break;
			case -81:	
			case -31:
				fmtLength += 4;
				break;
			case 36:
				// Blob adds a class byte and a 2-byte field.
				fmtLength += 3;
				break;
			default:
				UtilDebug.assert_("Unexpected TDS Type", false);
				break;							
		} 
	}

	/**
	 * Write out the length, type & data size 
	*/
	public void writeFormat(UtilByteOrderedDataWriter writer, boolean supportsWideTables) throws UtilException {

		writer.writeStringWithLength8(name);
		if (supportsWideTables)
			writer.writeInt32(isOutput ? 1 : 0);
		else
			writer.writeInt8(isOutput ? 1 : 0);
		writer.writeInt32(0);			
		writer.writeInt8(nativeTypeOfInputVal);
		
		switch (nativeTypeOfInputVal) {
			case 50:
				break;
			case 38:
				writer.writeInt8(4);
				break;
			case 109:
				writer.writeInt8(8);
				break;
			case -81:
			case -31:
				// An output parameter declares the maximum length so any returned value fits.
				if (isOutput)
					writer.writeInt32(Integer.MAX_VALUE);
				else
					writer.writeInt32(actualDataLengthOfInputVal);
				break;
			case 36:
				// The blob class byte is 3 for character data and 4 for binary.
				if (isCharacterType(sqlType))
					writer.writeInt8(3);
				else
					writer.writeInt8(4);
				writer.writeInt16(0);
				break;
			case 106:
				writer.writeInt8(33);	
				writer.writeInt8(precisionOfInputVal);
				writer.writeInt8(scaleOfInputVal);
				break;
			case 37:
			case 39:
				if (isOutput)
					writer.writeInt8(255);
				else
					writer.writeInt8(actualDataLengthOfInputVal);	
				break;
			case 111:
				writer.writeInt8(8);
				break;
			default:
				UtilDebug.assert_("Unexpected TDS Type", false);	
				break;												
		}
		// Locale length byte; no locale is ever sent.
		writer.writeInt8(0);
	}


	/**
	 * Write out the length & specified data
	*/
	public void writeData(UtilByteOrderedDataWriter writer) throws UtilException, SQLException {

		switch (nativeTypeOfInputVal) {
			case 50:
				// A null bit writes nothing, which only an output-only parameter can reach.
				if (data != null)
					writer.writeInt8(((Boolean)data).booleanValue() ? 1 : 0);
				break;
			case 38:
				// A length of 0, for a null or output-only parameter, writes only the length byte
				// and no value.
				writer.writeInt8(actualDataLengthOfInputVal);
				switch (actualDataLengthOfInputVal) {
					case 1:	
						writer.writeInt8(((Byte)data).byteValue());
						break;
					case 2: 
						writer.writeInt16(((Short)data).shortValue());
						break;
					case 4: 
						writer.writeInt32(((Integer)data).intValue());
						break;
				}
				break;
			case 109:
				writer.writeInt8(actualDataLengthOfInputVal);
				switch (actualDataLengthOfInputVal) {
					case 4:
						writer.writeIEEE32BitFloat((Float)data);
						break;
					case 8:
						writer.writeIEEE64BitDouble((Double)data);
						break;
				}
				break;
			case 106:
				if (actualDataLengthOfInputVal == 0) // need to send at least the byte length in case of null value
					writer.writeInt8(actualDataLengthOfInputVal);
				else {
					byte[] magnitude = ((BigInteger)data).toByteArray();
					// The length counts the sign byte plus the two's-complement bytes of the
					// non-negative magnitude. Example: 1234 gives 2 bytes, so the length is 3.
					actualDataLengthOfInputVal= magnitude.length + 1;	
					writer.writeInt8(actualDataLengthOfInputVal);
					writer.writeInt8(signOfInputVal >= 0 ? 0 : 1);
					writer.writeBytes(magnitude);
				}
				break;
			case 39:
				writer.writeStringWithLength8((String)data);
				break;
			case 37:
				// A length of 0, for a null or output-only parameter, writes only the length byte.
				writer.writeInt8(actualDataLengthOfInputVal);
				if (data != null)
					writer.writeBytes((byte[])data);
				break;
			case -81:
				try {
					switch (baseDataType) {
					case 15:
						InputStream istream = (InputStream)data;
						writer.writeAsciiStreamWithLength32(istream, (int)((BaseInputStreamWrapper)istream).length());
						break;			
					case 18:
						Reader reader = (Reader)data;
						writer.writeReaderWithLength32(reader, (int)((BaseCharacterStreamWrapper)reader).length());
						break;
					default:
						writer.writeStringWithLength32((String)data);
						break;
					}
				} catch (UtilException e) {
					throw exceptions.getException(e);
				}
				break;
			case -31:
				try {
					switch (baseDataType) {
					case 14:
						InputStream istream = (InputStream)data;
						writer.writeStreamWithLength32(istream,(int)((BaseInputStreamWrapper)istream).length());
						break;
					default:
						writer.writeInt32(actualDataLengthOfInputVal);										
						writer.writeBytes((byte[])data);
						break;
					}
				} catch (UtilException e) {
					throw exceptions.getException(e);
				}
				break;
				
			case 111:	
				writer.writeInt8(actualDataLengthOfInputVal);
				// A length of 0 means null, so no day or time words follow.
				if (actualDataLengthOfInputVal != 0) {
					SybaseDateTime db = new SybaseDateTime((Timestamp)data, exceptions);
					writer.writeInt32(db.numDaysSince_1_1_1900);
					writer.writeInt32(db.num300thSecondsSinceMidnight);
				}
				break;
			case 36:
				// build a stream over the writer and copy the data into it
				SybaseTDSBlobOutputStream blobStream = new SybaseTDSBlobOutputStream(writer);
				if (!isCharacterType(sqlType)) {
					InputStream istream = null;
					switch (baseDataType) {
					case 14:
						istream = (BaseInputStreamWrapper)data;
						break;
					default:
						BaseData bd = new BaseData(baseDataType, data);
						byte[] bytes = bd.getBytes(-1, exceptions);
						istream = new ByteArrayInputStream(bytes); 
						break;
					}
					// need to read the stream now
					try {					
						byte[] buffer = new byte[2048];
						int read;
						// The stream is copied until end of stream; the length is not checked
						// against paramSize.
						while ( (read = istream.read(buffer, 0, 2048)) >= 0)
							blobStream.write(buffer, 0, read);			
					} catch (IOException e) {
						throw exceptions.getException(e);
					}
				}
				else {
					switch (baseDataType) {
					case 15:
						BaseInputStreamWrapper istream = (BaseInputStreamWrapper)data;
						writer.getTransliterator().encode(istream, (int)istream.length(), blobStream);
						break;			
					case 18:
						Reader rdr = (Reader)data;
						writer.getTransliterator().encode(rdr, (int)((BaseCharacterStreamWrapper)rdr).length(), blobStream);
						break;
					default:
						String s = new BaseData(baseDataType, data).getString(-1, exceptions);
						writer.getTransliterator().encode(new StringReader(s), s.length(), blobStream);
						break;
					}
				}	
				try {	
					// Closing the blob stream writes its end marker, so it must happen even when
					// there is no data.
					blobStream.close();
				} catch (IOException e) {
					throw exceptions.getException(e);				
				}
				break;				
			default:
				UtilDebug.assert_("Not implmented input data type", false);
				break;							
		}
	}
} //end class SybaseTDSParameter
