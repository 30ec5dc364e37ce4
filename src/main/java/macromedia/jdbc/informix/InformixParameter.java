/*
 * Turns the bound statement parameters into the bytes sent to the server when a statement runs,
 * all written through the communication object's writer. prepareParamData builds one
 * InformixParameter per bound position. It picks a wire type code from the JDBC type and, for some
 * query types, from the described input column, and it cuts DATETIME text to the column's
 * qualifier range. writeLobs needs to run before writeAllParameters: write sends a code-44 locator
 * only when dataType is 19 or 20, which writeBlob and writeClob set after uploading the content.
 * writeAllParameters then writes each parameter's header and value, followed by a section holding
 * the contents of non-null code 11 and 12 parameters in parameter order.
 */
package macromedia.jdbc.informix;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import macromedia.jdbc.base.BaseBlob;
import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseClob;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIDefine;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbc.informix.sqli.InformixSQLISmartLob;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

/**
 * The <code>InformixParameter</code> class builds the parameter packets
 * that are sent to the server with a statement execution.
 *
 * <p>TEXT and BYTE parameters are sent after the regular parameters in
 * blocks of 32000 bytes; smart large objects are written separately
 * and then referenced by their locator.
 */

public class InformixParameter {
    private static String footprint = "$Revision:   3.10.1.0  $";

	InformixSQLICommunication comm;

	/**
	 * Copied from prepareParamData's arguments; used to turn value conversion and stream failures
	 * into SQLExceptions.
	 */
	BaseExceptions exceptions;

	BaseWarnings warnings;

	/**
	 * Entries from slot 1 and slot 2 of the same position in BaseParameters; only inParameter
	 * supplies the value written here.
	 */
	private BaseParameter inParameter, outParameter;

	private boolean  isInput, isOutput;

	/**
	 * Boolean used to determine if a procedure return value is a parameter.
	 */
	private boolean hasProcReturnParam = false;

	/**
	 * JDBC type of the bound input; it chooses the first wire code and separates TIME from
	 * TIMESTAMP for code 10.
	 */
	private int sqlType;

	/**
	 * Wire type code written first for each parameter. It selects the value encoding and decides
	 * whether the content goes to the long-data section (11, 12) or through the smart large object
	 * upload (44).
	 */
	private int nativeType;

	/**
	 * Extended type id copied from the described column for code 44; writeLobs uploads a blob for
	 * 10 and a clob for 11, and write sends the name "clob" only for 11.
	 */
	private int nativeSubType;

	/**
	 * Kind of value held by inParameter. writeBlob and writeClob replace it with 19 or 20 after
	 * uploading, and write checks for those values before sending a locator.
	 */
	private int dataType;

	/**
	 * -1 when the bound data is null, otherwise 0. A -1 drops the value, the long-data entry and
	 * the large object upload.
	 */
	private int indicator;

	/**
	 * Packed value from InformixSQLIDefine.PREC_MAKE. write replaces it for DATETIME and sets it
	 * to 72 for code 44 before sending it.
	 */
	private int precision;

    /**
     * Gives compressed jdbc precision.
     */
    static int getPrecision(int nativeType)
    {
        int precision = 0;

        // Only codes 1, 2 and 17, which mapSQLTypeToInformixType gives for SMALLINT or TINYINT,
        // INTEGER and BIGINT, get a digit count (5, 10 or 19, scale 0); every other code stays 0.
        switch (nativeType)
        {
        case 1:
            precision = InformixSQLIDefine.PREC_MAKE(5, 0);
            break;
        case 2:
            precision = InformixSQLIDefine.PREC_MAKE(10, 0);
            break;
        case 17:
            precision = InformixSQLIDefine.PREC_MAKE(19, 0);
            break;
        }
        return precision;
    }

	/**
	 * CHAR, VARCHAR, BINARY, VARBINARY and unlisted types all map to 0. BIT maps to 45, which
	 * write sends with a boolean type name.
	 */
	static short mapSQLTypeToInformixType (int sqlType, int serverVersion) {
		int informixTypeCode = 0;

		switch (sqlType) {

		case Types.BIT:
            informixTypeCode = 45;
			break;

        case Types.TINYINT:
		case Types.SMALLINT:
			informixTypeCode = 1;
			break;

		case Types.INTEGER:
			informixTypeCode = 2;
			break;

        case Types.BIGINT:
            informixTypeCode = 17;
            break;

		case Types.REAL:
			// Below server version 9020, REAL falls through to the DOUBLE test and then to
			// DECIMAL, so older servers receive floats as code 5.
			if (serverVersion >=  9020) {  // this is 9.20 spec

				informixTypeCode = 4;
				break;
			}

		case Types.DOUBLE:
		case Types.FLOAT:

			if (serverVersion >=  9020) { // this is 9.20 spec

				informixTypeCode = 3;
				break;
			}

		case Types.DECIMAL:
		case Types.NUMERIC:
			informixTypeCode = 5;
			break;

		case Types.DATE:
			informixTypeCode = 7;
			break;

		case Types.TIMESTAMP:
		// TIME and TIMESTAMP share code 10; write tells them apart by the bound value's type and
		// sqlType.
		case Types.TIME:
			informixTypeCode = 10;
			break;

		case Types.CHAR:
		case Types.VARCHAR:
			informixTypeCode = 0;
			break;

		case Types.LONGVARCHAR:
			informixTypeCode = 12;
			break;

        case Types.LONGVARBINARY:
			informixTypeCode = 11;
			break;

		case Types.BINARY:
		case Types.VARBINARY:
			informixTypeCode = 0;
			break;

		default:
			informixTypeCode = 0;
			break;
	}

		return (short) informixTypeCode;
	}

	/**
	 * Entry i describes parameter i+1 and input column i+1. Every position needs an input entry,
	 * because its sqlType is read without a null check.
	 */
	public static InformixParameter[] prepareParamData(BaseParameters parms,
													   BaseColumns inputColumns,
													   int queryType,
													   int serverVersion,
													   BaseExceptions exceptions,
													   BaseWarnings warnings) throws SQLException {

		int inputParamCount = parms.count();

		InformixParameter[] outArray =
		  new InformixParameter[inputParamCount];

		BaseData baseData = new BaseData(10, null);

		for (int i = 0; i < inputParamCount; i++) {

			InformixParameter infParameter = new InformixParameter();

			outArray[i] = infParameter;

			infParameter.inParameter = parms.get(i+1, 1);
			infParameter.outParameter = parms.get(i+1, 2);

			infParameter.isInput = (infParameter.inParameter != null);
			infParameter.isOutput = (infParameter.outParameter != null);

			infParameter.sqlType = infParameter.inParameter.sqlType;

			infParameter.nativeType =
				mapSQLTypeToInformixType(infParameter.sqlType, serverVersion);

			infParameter.dataType =
			  infParameter.inParameter.type;

			infParameter.indicator =
			  (infParameter.inParameter.data == null ) ? -1 : 0;

            // Determine the precision
            infParameter.precision = getPrecision(infParameter.nativeType);

			infParameter.exceptions = exceptions;
			infParameter.warnings   = warnings;

			// The described column replaces the mapped code only when the description covers this
			// position and queryType is 6, 33 or 4; otherwise the code from the JDBC type stands.
			if  (inputColumns != null &&
				 inputColumns.count((short) 0) > i &&
				  (queryType == 6 ||
				  queryType == 33 ||
				  queryType == 4)) {

				// Take the native type from the described input column.

				InformixColumn col = (InformixColumn) inputColumns.get(i+1);

				switch (col.nativeType) {
				case 0:
		   		case 12:
		   		case 13:
		   		case 15:
		   		case 16:
		   			infParameter.nativeType = col.nativeType;
		   			break;

		   		case 5:
		   			infParameter.nativeType = 5;
		   			break;

		   		case 10: // DATETIME

		   			// The DATETIME value is read as text, padded from the template and cut to the
		   			// column's qualifier span. It is then sent as a code-0 string instead of a
		   			// binary DATETIME.
		   			String timestamp = infParameter.inParameter.getString(-1,
		   															      exceptions);

		   			infParameter.nativeType = 0;

		   			// For each qualifier nibble, positions gives the start index and offsets the
		   			// end index in the padded "yyyy-mm-dd hh:mm:ss.fffff" layout.
		   			int positions[] = {0,0,5,5,8,8,11,11,14,14,17,20,21,22,23,24};
		   			int offsets[] = {4,4,7,7,10,10,13,13,16,16,19,21,22,23,24,25};

		   			String emptyTimestamp = "1900-01-01 00:00:00.00000";

		   			if (timestamp != null) {

		   			  // Type 12 values carry only a time, so a date from the template is put in
		   			  // front to line the fields up with the layout.
		   			  if (infParameter.inParameter.type == 12) {
		   			    timestamp = "1900-01-01 " + timestamp;
		   			  }

			  	      int iLen  = timestamp.length();
			  	      //use iLen to determine the complete timestamp

				      if (iLen < emptyTimestamp.length()) {
					     // Example: "12:30:00" bound as type 12 becomes "1900-01-01 12:30:00",
					     // length 19, and then gains ".00000" from the template.
					     timestamp = timestamp + emptyTimestamp.substring(iLen);
				      }

				      //get start and end qualifier of the column
				      int startQualifier = (col.qualifier & 0xFF) >> 4;
				      // Example: a qualifier 0x6A gives start 6 and end 10, so positions[6]=11 and
				      // offsets[10]=19 cut out "12:30:00".
				      int endQualifier = (col.qualifier & 0x0F);

				      String packetValue = timestamp.substring (positions[startQualifier],
				      											offsets[endQualifier]);

			  	      infParameter.inParameter.setData(10, packetValue);
		   			} else {
		   			   infParameter.inParameter.setData(10, null);
		   			}

		   			break;

		   		case 11:
		   			infParameter.nativeType = col.nativeType;
		   			break;

		   		// Code 43 columns are sent as code-0 text.
		   		case 43:
		   			infParameter.nativeType = 0;
		   			break;

		   		case 44: // smart large object
		   			// The extended id decides below whether writeLobs uploads this parameter as a
		   			// blob or a clob.
		   			infParameter.nativeType = col.nativeType;
		   			infParameter.nativeSubType = col.extId;
		   			break;

		   		// Code 45 keeps the code mapped from the JDBC type.
		   		case 45:
		   			break;

		   		default:

		   			// For other column codes, only values of type 9 take the column's code.
		   			if (infParameter.inParameter.type == 9)
			   			infParameter.nativeType = col.nativeType;
		   			break;
		   		}

			}

		}

		return outArray;
	}

  /**
   * Write the smart large object input parameters through the smart
   * blob interface.
   */

	public static void writeLobs(InformixParameter[] params,
								 InformixSQLICommunication comm)
  	throws UtilException, SQLException
  	{
		UtilByteOrderedDataWriter writer = comm.getWriter();
		UtilByteOrderedDataReader reader = comm.getReader();
		InformixSQLISmartLob sqliLob = comm.getSmartLob();
		BaseExceptions exceptions = comm.exceptions;
		BaseWarnings warnings = comm.warnings;

		try {
			// One request object is shared by every upload in this call.
			InformixSQLIRequest request =
				new InformixSQLIRequest(comm, null);

			int inputCount  = params.length;

			for (int i = 0; i < inputCount; i++) {

				// Null parameters are skipped. Only code 44 with subtype 10 or 11 is uploaded;
				// other subtypes are left unchanged.
				if (params[i].indicator != -1) { //check for null
					if (params[i].nativeType == 44) {

						if (params[i].nativeSubType == 10)
							params[i].writeBlob(comm, request);
						else if (params[i].nativeSubType == 11)
							params[i].writeClob(comm, request);
					}
				}

			}

		} catch (java.io.IOException ioe) {

			// Stream failures during the uploads reach the caller as SQLExceptions.
			throw exceptions.getException(ioe);
		}

    }


    /**
     * Creates a new smart large object and streams the character value into it. It then closes the
     * object and replaces the bound value with a clob holding the 72-byte locator, so write later
     * sends the locator instead of the text.
     */
    public void writeClob(InformixSQLICommunication comm, InformixSQLIRequest request)
     throws UtilException, SQLException, java.io.IOException
     {

		UtilByteOrderedDataWriter writer = comm.getWriter();
		UtilByteOrderedDataReader reader = comm.getReader();
		InformixSQLISmartLob sqliLob = comm.getSmartLob();
		BaseExceptions exceptions = comm.exceptions;
		BaseWarnings warnings = comm.warnings;

    	// lobCreate fills this locator and returns the mode that the write stream and lobClose
    	// use.
    	byte lob[] = new byte[72];
      	int mode;
      	int remaining = 0;

      	mode = InformixSQLISmartLob.lobCreate(sqliLob, request, lob);

		InputStream inputStream = null;
		Reader reader2 = null;
		Object inputObject=null;

		// Type 15 is a byte stream wrapper and 18 a character stream wrapper, both sized by their
		// declared length; anything else is read as a String sized by its character count.
		switch (dataType) {

	    case 15:

		   inputObject = ( (BaseInputStreamWrapper)inParameter.data );
		   remaining = (int)((BaseInputStreamWrapper)inputObject).length();
		   break;
		case 18:
		   inputObject = ( (Reader) inParameter.data );
           remaining = (int)((BaseCharacterStreamWrapper) inputObject).length();
           break;
		default:
	       String st = inParameter.getString(-1, exceptions);
		   inputObject = new StringReader(st);
		   remaining = st.length();
		   break;
		}

		// An empty value skips the data exchange, but the object is still closed and its locator
		// stored.
		if (remaining > 0) {

		   UtilTransliterator trans = writer.getTransliterator();

		   if (inputObject instanceof Reader) {
			   reader2 = (Reader)inputObject;

			   // With a variable-width character set the encoded size is unknown beforehand, so
			   // the text is encoded into a paged temporary buffer and then copied in 32000-byte
			   // chunks.
			   if (!trans.isFixedBytesPerChar()) {
			   // Translate into a temp buffer which spills over to a
			   // write buffer
				  UtilPagedTempBuffer tempBuffer =
					 new UtilPagedTempBuffer();

				  trans.encode(reader2,
							   remaining,
							   tempBuffer.getOutputStream());

				  InputStream tempInputStream = tempBuffer.getInputStream();

				  InformixLobOutputStream ilbs = new InformixLobOutputStream(mode, writer,
						  remaining);

				  byte buf[] = new byte[32000];
				  int amount;

				  while ((amount = tempInputStream.read(buf, 0, buf.length)) >= 0) {
					  ilbs.write(buf, 0, amount);
				  }

				  ilbs.close();

				  // Releases the temporary buffer's pages once its contents have been sent.
				  tempBuffer.truncate();

			   } else {
				  // Encode directly into the lob stream
				  int maxBufSize = remaining * trans.getMaxBytesPerChar();

				  InformixLobOutputStream ilbs = new InformixLobOutputStream(mode, writer,
											            maxBufSize);

				  trans.encode(reader2, maxBufSize, ilbs);

				  ilbs.close();
			   }

			} else {
			   // A byte stream is copied as-is, without transliteration.
			   inputStream = (InputStream)inputObject;

			   InformixLobOutputStream ilbs =
				  new InformixLobOutputStream(mode, writer, remaining);
			   int left = remaining;

			   try {
				   byte buf[] = new byte[32000];
				   int amount;

				   // the stream must deliver exactly the declared length
				   for (; left > 0; left -= amount) {
					   amount = Math.min(left, buf.length);
					   // A read that returns fewer bytes than requested is reported as
					   // UtilException 1002.
					   if (inputStream.read(buf, 0, amount) < amount) {
						   throw new UtilException(1002);
					   }
					   ilbs.write(buf, 0, amount);
				   }

				   ilbs.close();
			   } catch (java.io.IOException ioe) {
				   throw exceptions.getException(ioe);
			   }
			}

			//finish the write sequence.

			request.writePacket(12);
			request.submitRequest();
			request.processReply();
			//extra end of buffer.  Throw it away.
			reader.readAndDiscardBytes(6);

			// Process reply does process close.
			request.processReply();
		}

		// The close also runs for empty values, so every created object is closed here.
		InformixSQLISmartLob.lobClose(sqliLob, request, mode);


      //update inParameter to support  Locator
      inParameter.setData (20,
	  		          (Object)new InformixImplClob(comm, lob));

   	  // Setting 20 makes write send this locator for the parameter.
   	  dataType = 20;

	}

    /**
     * Same sequence as writeClob for binary data; the bound value becomes a blob with the new
     * 72-byte locator and dataType becomes 19.
     */
    public void writeBlob(InformixSQLICommunication comm, InformixSQLIRequest request)
 	 throws UtilException, SQLException, java.io.IOException
 	 {

	   UtilByteOrderedDataWriter writer = comm.getWriter();
	   UtilByteOrderedDataReader reader = comm.getReader();
	   InformixSQLISmartLob sqliLob = comm.getSmartLob();
	   BaseExceptions exceptions = comm.exceptions;
	   BaseWarnings warnings = comm.warnings;

       byte lob[] = new byte[72];
	   int mode;
	   int remaining = 0;
	   int len = 0;

	   mode = InformixSQLISmartLob.lobCreate(sqliLob, request, lob);

	   InputStream inputStream = null;

	   // Type 14 is a byte stream wrapper sized by its declared length; anything other than 19 is
	   // read as a byte array.
	   switch (dataType) {
	   case 14:

	   	   inputStream = ((InputStream)(((BaseInputStreamWrapper)inParameter.data)));
		   remaining = (int)((BaseInputStreamWrapper)inputStream).length();
		   break;

	   case 19:
	   	   // A value that is already a blob locator returns early, so the new LOB is closed
	   	   // without being written.
	   	   InformixSQLISmartLob.lobClose(sqliLob, request, mode);
	   	   return;

	   default:

		   byte buf[] = inParameter.getBytes(-1, exceptions);

	       inputStream = new ByteArrayInputStream(buf);
		   remaining = buf.length;
		   break;
	   }


	   if (remaining > 0) {
		   InformixLobOutputStream ilbs =
			  new InformixLobOutputStream(mode, writer, remaining);
		   byte amount[] = new byte[32000];

		   // Reads until end of stream; the declared length only sizes the lob stream.
		   while ( (len = inputStream.read(amount, 0, amount.length)) >= 0) {
			   ilbs.write(amount, 0, len);
		   }

		   ilbs.close();

		   //finish the write sequence.

		   request.writePacket(12);
		   request.submitRequest();
		   request.processReply();
		   //extra end of buffer.  Throw it away.
		   reader.readAndDiscardBytes(6);

		   // Process reply does process close.
		   request.processReply();
	   }

	   InformixSQLISmartLob.lobClose(sqliLob, request, mode);

	   //update inParameter

	   inParameter.setData (19,
				  (Object)new InformixImplBlob(comm, lob));

	   // Setting 19 makes write send this locator for the parameter.
	   dataType = 19;

 	}

	/**
	 * Write all of the input parameters from the statement.
	 */

	public static void writeAllParameters(InformixParameter[] params,
										  InformixSQLICommunication comm)
  	throws UtilException, SQLException
  	{

		// The server version is passed to write so it can choose between binary float or double
		// and decimal.
		int serverVersionNum = comm.getImplConnection().versionNumber;
		UtilByteOrderedDataWriter writer = comm.getWriter();
		BaseExceptions exceptions = comm.exceptions;
		BaseWarnings warnings = comm.warnings;
		List arrayOfLongParms = new ArrayList();

		int inputCount  = params.length;

		// The parameter count comes first, then one entry per parameter in order.
		writer.writeInt16 (inputCount);

		for (int i = 0; i < inputCount; i++) {
			params[i].write(writer, serverVersionNum);

			// These are gathered in parameter order; their main entries carry only 56 filler
			// bytes, and their contents follow in the trailing section.
			if ((params[i].nativeType == 12   ||
			    params[i].nativeType == 11 ) &&
			  params[i].indicator != -1)
			  	arrayOfLongParms.add(params[i]);
		}
		int longParms  = arrayOfLongParms.size ();
		if (longParms == 0)
			return;

		// Trailing section: marker 41, the count, each content in gathered order, then 39 and a
		// closing 0.
		writer.writeInt16 (41);
		writer.writeInt16 (longParms);
		for( int i = 0; i < longParms; i++)
			 ((InformixParameter)arrayOfLongParms.get(i)).writeLongData (writer);

		writer.writeInt16 (39);

		writer.writeInt16 (0);

    }

	/**
	 * Write the long data of this input parameter.
	 */
	private void writeLongData(UtilByteOrderedDataWriter writer)
		throws UtilException, SQLException {

		int remaining = 0;

		try {

			// Returns without writing anything for null data; writeAllParameters already leaves
			// out parameters whose indicator is -1.
			if (inParameter.data == null)
				return;

			InformixLongOutputStream ilos =
				new InformixLongOutputStream(writer);

			// Data has already been verified against the target type.
			if (nativeType == 12) {

				UtilTransliterator trans = writer.getTransliterator();

				switch (dataType) {
				case 15:

					Object obj = (BaseInputStreamWrapper) inParameter.data;

					remaining = (int)((BaseInputStreamWrapper) obj).length();

					trans.encode((BaseInputStreamWrapper)obj,
							      remaining,
							      ilos);
					break;

				case 18:

					obj = (Reader) inParameter.data;

					remaining = (int)((BaseCharacterStreamWrapper)obj).length();

					trans.encode((Reader) obj,
							      remaining,
							      ilos);
					break;

				default:
					String st = inParameter.getString(-1, exceptions);

					trans.encode ( new StringReader (st),
							      st.length(),
							      ilos);
					break;
				}

			} else if (nativeType == 11) { //BYTES

				// Binary data comes from the stream wrapper for type 14, otherwise from the
				// value's byte array, and is copied until end of stream.
				InputStream tmpLob;

				switch (dataType) {
				case 14:
					tmpLob = (BaseInputStreamWrapper)inParameter.data;
					break;
				default:
					tmpLob = new ByteArrayInputStream(inParameter.getBytes(-1, exceptions));
					break;
				}

				int len = 0;

				byte amount[] = new byte[32000];

				while ((len = tmpLob.read(amount, 0, amount.length)) >= 0) {
					ilos.write(amount, 0, len);
				}
			}

			// Closing the long stream finishes this parameter's section.
			ilos.close();

		} catch (java.io.IOException ioe) {

			throw exceptions.getException(ioe);

		}

	}

   /**
     * Builds a packet representing a data decimal.
	 */
	private void writeDecimal (UtilByteOrderedDataWriter writer,
			BigDecimal dec, int precision)
		throws UtilException, SQLException {

		// Writes an exponent byte followed by base-100 digit pairs. Example 123.45: unscaled 12345
		// has 5 digits and scale 2. The exponent 3 is odd, so a leading '0' gives "012345" and
		// exponent 4; 4/2+64=66, and the positive sign bit makes 194, followed by pairs 1, 23, 45
		// after a length word of 4.
		int sign = dec.signum ();
		int scale = dec.scale ();
		BigInteger bigInt = dec.unscaledValue ();
		int length;

			bigInt = bigInt.abs ();
			length = bigInt.toString ().length ();
			// For negatives the magnitude is reduced by one, each pair is written as 99 minus
			// itself and the exponent is xored with 0x7F. Example -5: digit "4" becomes "04", the
			// exponent is 65^0x7F=62 and the pair is 95.
			if (sign == -1)
				bigInt = bigInt.add (BigInteger.valueOf (-1));
			StringBuffer digits = new StringBuffer (bigInt.toString ());
			// True when the subtraction dropped a digit, for example -10 becoming 9; a '0' is put
			// back to keep the original width.
			boolean twoDigitPrefix = (digits.length () < length);

			// Digits beyond the precision (36 from write) are dropped from the right, and the
			// scale is lowered by the same count.
			if (length > precision) {

				digits.setLength (twoDigitPrefix ? precision - 1 : precision);
				scale -= length - precision;
				length = precision;
			}

			if (twoDigitPrefix)
				digits.insert (0, '0');

			int exp = length - scale;

			// The exponent counts digit pairs, so an odd exponent is made even by a leading zero
			// digit.
			if (exp % 2 != 0) {
				exp += 1;
				digits.insert (0, '0');
				length += 1;
			}

			// An odd digit count fills its last pair with 0, or with 9 for negatives.
			if (length % 2 == 1) {
				if (sign < 0)
					digits.append ('9');
				else
					digits.append ('0');
				length += 1;
			}
			exp = exp / 2;
			exp += 64;

			if (sign == -1)
				exp ^= 0x7F;
			if (sign == 1)
				exp |= 0x80;

			length = length / 2;

			// write the size of the entire packet
			writer.writeInt16 (length+1);

			// Here's the exponent
			writer.writeInt8 (exp);


			int offsetValue;
			// write out the translated number.

			for (int i = 0; i < length; i++) {
				offsetValue = (digits.charAt(i*2)-48)
								*10+(digits.charAt(i*2+1)-48);
				if (sign == -1) {
					offsetValue = 99 - offsetValue;
				}
				writer.writeInt8 (offsetValue);
			}

			//if length is even pad an extra 0;

			if (length % 2 == 0)
				writer.writeInt8 (0);
    }


	/**
	 * Writes one parameter's entry in this order: type code, type name strings for codes 45 and
	 * 44, indicator, precision, then the value in the code's encoding.
	 */
	private void write(UtilByteOrderedDataWriter writer, int serverVersionNum)
	throws UtilException, SQLException {
		writer.writeInt16 (nativeType);

        if (nativeType == 45)
		{
			writer.writeStringWithLength16 ("informix");
			writer.writeStringWithLength16 ("boolean\0");
		}
		else if (nativeType == 44)
		{
		   writer.writeStringWithLength16 ("informix");

		   if (nativeSubType == 11 )
			  writer.writeStringWithLength16("clob");
		   else
		   	  writer.writeStringWithLength16 ("blob");
		   // The locator size, 72, is sent in the precision field.
		   precision = 72;

		}

		writer.writeInt16 (indicator);

		// A null sends a zero word in place of the precision and no value.
		if (indicator == -1) {
			writer.writeInt16 (0);
			return;
		}

		// For code 10 the precision is replaced: one PREC_MAKE pair for time values, another for
		// timestamps.
		if (nativeType == 10) {
			if ((inParameter.type == 12) ||
			  ((inParameter.type == 10) &&
			  (inParameter.sqlType == Types.TIME))) {
				precision = InformixSQLIDefine.PREC_MAKE(6,106);
			}//if time
			if ((inParameter.type == 13) ||
			  ((inParameter.type == 10) &&
			  (inParameter.sqlType == Types.TIMESTAMP))) {
				precision = InformixSQLIDefine.PREC_MAKE(19,15);
			}//if timestamp

		}//if DATETIME



		writer.writeInt16 (precision);

		switch (nativeType) {

		// Codes 0, 13, 15 and 16 are sent as text, including the DATETIME strings built in
		// prepareParamData.
		case 0:
		case 13:
		case 15:
		case 16:
			// string data is padded to an even length
			if (writer.writeStringWithLength16 (inParameter.getString(-1, exceptions)) % 2 == 1)
				writer.writeInt8 (0);
			break;
		case 1:
			writer.writeInt16 (inParameter.getShort(exceptions));
			break;
		case 2:
			writer.writeInt32 (inParameter.getInteger(exceptions));
			break;
        case 45:
            writer.writeInt32 (1); // Passing length
            writer.writeInt8(inParameter.getBoolean(exceptions) ? 1 : 0 );
            writer.writeInt8(0); // Passing empty character for char(1)
            break;
		case 17:

			// A sign word, 1 or -1, comes first, then the low and high 32 bits of the magnitude;
			// zero gets the sign -1 and magnitude 0.
			long theLong = inParameter.getLong(exceptions);

			// sign first, then the magnitude as two 32 bit words
        	if (theLong > 0)
                writer.writeInt16 (1);
        	else {
                writer.writeInt16 (-1);
				theLong = 0 - theLong;
			}

        	writer.writeInt32 ((int)(theLong & 0xFFFFFFFF));
        	writer.writeInt32 ((int)(theLong >> 32));
        	break;

		case 4:
			// Binary float and double are used only from version 9020; below it both fall through
			// to the decimal encoding.
			if ( serverVersionNum >= 9020 ) {
        		float tempF = inParameter.getFloat(exceptions);
        		writer.writeIEEE32BitFloat (tempF);
        		break;
			}

		case 3:
			if ( serverVersionNum >= 9020 ) {
				double temp = inParameter.getDouble(exceptions);
				writer.writeIEEE64BitDouble (temp);
				break;
			}

		case 5:
			// The 36 passed here caps how many digits writeDecimal keeps.
			writeDecimal (writer, (BigDecimal)inParameter.getBigDecimal(exceptions), 36);
			break;

		case 7:

			Date tempDate = inParameter.getDate(exceptions);

			// The zone and daylight offsets are added so the day count follows local time, and the
			// constant 25568 is added after dividing. Example: 0 ms in a zone with no offset gives
			// day 0 and writes 25568.
			long dateInMilliseconds = tempDate.getTime();

			Calendar cal = Calendar.getInstance();

			cal.setTime(tempDate);

			dateInMilliseconds = dateInMilliseconds + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

			//convert to days
			dateInMilliseconds = (dateInMilliseconds / 86400000);

			dateInMilliseconds = dateInMilliseconds + 25568;

        	writer.writeInt32 ((int)dateInMilliseconds);
			break;

		case 10:

			int param_precision;
			int type;

            // A time sends a length word of 4, type byte 195, then hours, minutes and seconds
            // while type counts down from 195 to 193.
            if (inParameter.type == 12 ||
                (inParameter.type == 10 &&
                inParameter.sqlType == Types.TIME)){ //if time

				Date theDate = inParameter.getTime(exceptions);

				param_precision = 3;
				type = 195;

				// length of packet needs change
				writer.writeInt16 (param_precision+1);

				// Here's the type

				writer.writeInt8(type);

				for (int i = 0; i< param_precision; i++) {

					switch(type) {
					case 199:
						writer.writeInt8 (19);
						break;
					case 198:
						writer.writeInt8 (70);
						break;
					case 197:
						writer.writeInt8 (1);
						break;
					case 196:
						writer.writeInt8 (1);
						break;
					case 195:
						writer.writeInt8 (theDate.getHours ());
						break;
					case 194:
						writer.writeInt8 (theDate.getMinutes ());
						break;
					case 193:
						writer.writeInt8 (theDate.getSeconds ());
						break;
					case 192:
					case 191:
					case 190:
						writer.writeInt8 (0);
						break;
					}
					type--;
				}
			}//if time
			else {

				// A timestamp sends a length word of 11, type byte 199, then ten bytes as type
				// counts down to 190, and a final zero pad.
				Timestamp theTimestamp = inParameter.getTimestamp(exceptions);

				param_precision = 10;

				type = 199;

				writer.writeInt16 (param_precision+1);

				// Here's the type

				writer.writeInt8(type);

				for (int i = 0; i< param_precision; i++) {

					switch(type) {
		   			case 199:
						// getYear counts from 1900, so a value of 124 gives the bytes 1+19=20 and
						// 24.
						writer.writeInt8((theTimestamp.getYear()/100)+19);
						break;

		   			case 198:
						writer.writeInt8(theTimestamp.getYear()%100);
						break;

		   			case 197:
						writer.writeInt8(theTimestamp.getMonth ()+1);
						break;

		   			case 196:
						writer.writeInt8(theTimestamp.getDate ());
						break;

		   			case 195:
						writer.writeInt8(theTimestamp.getHours ());
						break;

		   			case 194:
						writer.writeInt8(theTimestamp.getMinutes ());
						break;

					case 193:
						writer.writeInt8(theTimestamp.getSeconds ());
						break;

					case 192:
						// Fraction pairs come from the nanoseconds: 123456789 gives 12, then 34,
						// then 56.
						writer.writeInt8((theTimestamp.getNanos()/10000000)%100);
						break;

					case 191:
						writer.writeInt8((theTimestamp.getNanos()/100000)%100);
						break;

					case 190:
						writer.writeInt8((theTimestamp.getNanos()/1000)%100);
						break;
					}

					type--;
				}

				//if length is even pad an extra 0;

				if (param_precision % 2 == 0)
					writer.writeInt8 (0);
			}//time stamp

			break;

	// TEXT and BYTE send 56 zero bytes here; their contents follow in writeAllParameters' trailing
	// section.
	case 11:
	case 12:
	    //write 56 bytes of filler
	    writer.writeFillerBytes((byte)0,
				  56);
	    break;

	case 44:

	        // A locator is sent only for dataType 20 or 19. The driver's own object sends its 72
	        // locator bytes as-is; a wrapped one sends a length word of 72 and the first 68
	        // locator bytes, and either form ends with a zero word.
	        if (dataType == 20) {
				if (inParameter.data instanceof InformixImplClob) {
    				writer.writeBytes(((InformixImplClob)inParameter.data).getLocator(),
	    					      0, 72);
					}
				else {
					// write length of the locator
					writer.writeInt32 (72);
					writer.writeBytes(((InformixImplClob)((BaseClob)inParameter.data).getNativeImplClob()).getLocator(),
									  0, 72-4);
				}
				writer.writeInt32 (0);
			}
			else if (dataType == 19) {
				if (inParameter.data instanceof InformixImplBlob) {
    				writer.writeBytes(((InformixImplBlob)inParameter.data).getLocator(),
	    					      0, 72);
						  }
				else {
					// write length of the locator
					writer.writeInt32 (72);
					writer.writeBytes(((InformixImplBlob)((BaseBlob)inParameter.data).getNativeImplBlob()).getLocator(),
									 0, 72-4);
				}
				writer.writeInt32 (0);
			}

	    break;
	}

  }

}
