/*
 * Builds the description of one stored-procedure call parameter and writes it to a TDS data
 * stream. initializeUserParam reads a JDBC input and/or output BaseParameter and converts the
 * input value into one fixed Java form. It then picks the TDS type code, declared maximum length,
 * data length, scale and the SQL declaration text. initializeInternalParam sets the same fields
 * directly. write reads those fields, so one of the two initializers must run before it. write
 * emits a zero name length, the status flags, the type byte and the maximum length, then
 * precision, scale or collation where the type needs them, and finally either the value or, when
 * there is none, the data length alone.
 */
package macromedia.jdbc.sqlserver.tds;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.util.UtilByteArray;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;

/**
* This class holds all the data associated with an RPC parameter.
*/
public class TDSRPCParameter
{
  ////////////////////////////////////////////////////////////////////////
  // Data

  /** Source code version tracking information. */
  private static String footprint = "$Revision:   3.10.1.2  $";

    /**
     * The image, text and ntext byte limits become maxLength for those types, and writeLength
     * sends that as a 32-bit field.
     */
    private int MAX_IMAGE_BYTES = Integer.MAX_VALUE;
    private int MAX_TEXT_BYTES = Integer.MAX_VALUE;
    private int MAX_NTEXT_BYTES = Integer.MAX_VALUE;
    private int MAX_NTEXT_CHARS = 1073741823;

  /** Exception class for this connection. */
  private BaseExceptions exceptions;

  /** version of TDS to use */
  private int tdsVersion;

  /**
   * initializeUserParam builds this name from the ordinal, but write always sends a zero name
   * length, so the name never reaches the stream here.
   */
  protected String paramName;
  /**
   * Decides both the width of the length fields in writeLength and which encoding branch write
   * uses for the value.
   */
  protected byte tdsType;
  /**
   * Declaration text for the parameter, for example "decimal(38,4) OUTPUT" for an output decimal
   * with scale 4 on a connection whose precision is 38.
   */
  protected String nativeTypeName;
  protected boolean isInput;
  protected boolean isOutput;
  /**
   * Declared maximum size, which write always sends through writeLength right after the type byte.
   */
  protected int maxLength;
  /**
   * Size of the data actually sent. With no input value it is 0 for the intn, bitn, fltn, decimal
   * and datetimn mappings and -1 for the variable-length ones, and write then sends it as the
   * whole value.
   */
  protected int actualLength;
  /**
   * Comes only from the constructor; neither initializer changes it. It is written for the decimal
   * codes and appears in the decimal declaration.
   */
  protected int precision;
  protected int scale;
  /**
   * The converted input object, or null. When it is null, write sends only a length.
   */
  public Object value;
  public int baseDataType;

  ////////////////////////////////////////////////////////////////////////
  // Methods

  /**
  * Constructor for the TDSRPCParameter object.
  *
  * @param __tdsVersion the version of TDS to use with this connection
  * @param __precision the precision for the maximum value of a numeric type for the connection
  * @param __exceptions Exception class for this connection.
  */
  TDSRPCParameter(
    int __tdsVersion,
    int __precision,
    BaseExceptions __exceptions)
  {
    tdsVersion = __tdsVersion;
    precision = __precision;
    exceptions = __exceptions;
    // The value stays null until an initializer supplies one.
    value = null;
  }

    /**
     * Copies the wire description as given, with no conversion. The caller must pass a value whose
     * class matches the cast in write's branch for __tdsType, for example a Byte with
     * __actualLength 1 for code 38. precision keeps the constructor's value.
     */
    public final void initializeInternalParam(
        byte __tdsType,
        boolean __isInput,
        boolean __isOutput,
        int __maxLength,
        int __actualLength,
        int __scale,
        Object __value)
    {
        tdsType = __tdsType;
        isInput = __isInput;
        isOutput = __isOutput;
        maxLength = __maxLength;
        actualLength = __actualLength;
        scale = __scale;
        value = __value;
        // Both are reset so that nothing from an earlier initializeUserParam call on this object
        // remains.
        nativeTypeName = null;
        paramName = null;
    }

    /**
     * Transfer the data from the BaseParameter structure to the
     * TDS structure which is sent with a TDS RPC client request.
     */
    final void initializeUserParam(
    int __ordinal,
    BaseParameter __in,
    BaseParameter __out,
    boolean __unicodeApi) throws SQLException
    {
      // Ordinal 3 gives the name "@P3".
      paramName = "@P" + __ordinal;
      // A parameter may be input, output or both; each flag only records whether the matching
      // BaseParameter was passed.
      isInput = __in != null;
      isOutput = __out != null;

      // When both are present, the output parameter's sqlType decides the mapping, so an in/out
      // parameter is declared by its registered output type.
      switch (isOutput ? __out.sqlType : __in.sqlType)
      {
        ////////////////////
        // BIGINT

        case Types.BIGINT:
          // Below TDS version 2 a bigint is declared as varchar(8000). The value goes through Long
          // first and then to its string form, so 12345 becomes "12345" with actualLength 5.
          if (tdsVersion < 2)
          {
            // bigint is sent as a string on older TDS versions
            if ((isInput) && (__in.data != null))
            {
              // __in.type is updated with each replacement of __in.data, so the two stay in step
              // before getString runs.
              __in.data = new Long(__in.getLong(exceptions));
              __in.type = 5;
              __in.data = __in.getString(-1, exceptions);
              __in.type = 10;
              actualLength = ((String)__in.data).length();
            }
            else
            {
              // With no input, -1 is later sent as the 16-bit varchar length.
              actualLength = -1;
            }

            nativeTypeName = "varchar(8000)";
            maxLength = 8000;
            tdsType = -89;
            break;
          }

          // Newer versions send bigint as intn (code 38) with 8 data bytes; write's intn branch
          // then writes the Long with writeInt64.
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Long

            __in.data = new Long(__in.getLong(exceptions));
            __in.type = 5;
            actualLength = 8;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "bigint";
          // Code 38 is shared by bigint, tinyint, smallint and int. write tells them apart only by
          // actualLength 1, 2, 4 or 8 and casts to Byte, Short, Integer or Long, so the Java class
          // chosen here must match the length.
          tdsType = 38;
          maxLength = 8;
          break;

          ////////////////////
          // BIT

        case Types.BIT:
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Boolean

            __in.data = new Boolean(__in.getBoolean(exceptions));
            __in.type = 9;
            actualLength = 1;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "bit";
          maxLength = 1;
          // bitn: write sends its own length byte 1 followed by 1 for true and 0 for false.
          tdsType = 104;
          break;

          ////////////////////
          // TINYINT

        case Types.TINYINT:
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Byte

            __in.data = new Byte(__in.getByte(exceptions));
            __in.type = 1;
            actualLength = 1;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "tinyint";
          maxLength = 1;
          tdsType = 38;
          break;

          ////////////////////
          // SMALLINT

        case Types.SMALLINT:
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Short

            __in.data = new Short(__in.getShort(exceptions));
            __in.type = 3;
            actualLength = 2;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "smallint";
          maxLength = 2;
          tdsType = 38;
          break;

          ////////////////////
          // INTEGER

        case Types.INTEGER:
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Integer

            __in.data = new Integer(__in.getInteger(exceptions));
            __in.type = 4;
            actualLength = 4;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "int";
          maxLength = 4;
          tdsType = 38;
          break;

          ////////////////////
          // FLOAT
          // Note: FLOAT is always treated as a double.

        case Types.FLOAT:
        case Types.DOUBLE:
          // FLOAT and DOUBLE share the 8-byte double form under fltn (109). REAL also uses 109 but
          // with a 4-byte Float, and write chooses between them by actualLength.
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Double

            __in.data = new Double(__in.getDouble(exceptions));
            __in.type = 7;
            actualLength = 8;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "float";
          maxLength = 8;
          tdsType = 109;
          break;

          ////////////////////
          // REAL

        case Types.REAL:
          if ((isInput) && (__in.data != null))
          {
            // need to convert __in.data into something TDS can send.
            // Float

            __in.data = new Float(__in.getFloat(exceptions));
            __in.type = 6;
            actualLength = 4;
          }
          else
          {
            // no input value
            actualLength = 0;
          }

          nativeTypeName = "real";
          maxLength = 4;
          tdsType = 109;
          break;

          ////////////////////
          // NUMERIC
        case Types.NUMERIC:
        case Types.DECIMAL:
        {
          // Scale requested by the output parameter; it stays 0 for an input-only parameter.
          int val = 0;
          if(isOutput)
          {
            // Output parameters supply the scale
            val = __out.scale;
          }

          if((isInput) && (__in.data != null))
          {
            // 17 bytes: write sends one sign byte followed by a 16-byte magnitude.
            actualLength = 17;

            __in.data = __in.getBigDecimal(exceptions);
            __in.type = 8;

            // With an output scale of 4 and input 1.5 (scale 1), setScale(4) gives 1.5000 and
            // scale 4. With input scale 6 and output scale 2, the value keeps scale 6. Raising the
            // scale never needs rounding.
            int dataScale = ((BigDecimal)__in.data).scale();
            if(val > dataScale)
            {
              // Widen the value to the requested scale
              scale = val;
              __in.data = ((BigDecimal)__in.data).setScale(scale);
            }
            else
            {
              // No Rounding is required. The data value will not be changed
              scale = dataScale;
            }

          }
          else
          {
            // no input value
            actualLength = 0;
            scale = val;
          }

          // With a connection precision of 38 and scale 4 this gives "decimal(38,4)".
          nativeTypeName = "decimal" + "(" + precision + "," + scale + ")";
          maxLength = 17;
          tdsType = 106;
          break;
        }

          ////////////////////
          // DATE, TIME, and TIMESTAMP

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          // The defaults assume datetime; the catch block below replaces them if the value cannot
          // become a Timestamp.
          nativeTypeName = "datetime";
          maxLength = 8;
          tdsType = 111;

          if ((isInput) && (__in.data != null))
          {
            // If getTimestamp throws, the value is sent instead as the string from getString(23,
            // ...), declared nvarchar(4000) with the unicode API and varchar(8000) otherwise.
            try
            {
              // If the conversion fails here then send it over as a string
              __in.data = __in.getTimestamp(exceptions);
              __in.type = 13;
              actualLength = 8;
            }
            catch(SQLException e)
            {
              __in.data = __in.getString(23, exceptions);
              __in.type = 10;
              actualLength = ((String)__in.data).length();

              if (__unicodeApi)
              {
                actualLength = -1;
                nativeTypeName = "nvarchar(4000)";
                maxLength = 8000;
                tdsType = -25;
              }
              else
              {
                actualLength = -1;
                nativeTypeName = "varchar(8000)";
                maxLength = 8000;
                tdsType = -89;
              }
            }

            // validation only works if we actually are sending over a timestamp
            if(tdsType == 111)
            {
                 TDSDateTime.validateTimestamp (exceptions, (Timestamp)__in.data);
            }
          }
          else
          {
            // no input value
            actualLength = 0;
          }
          break;

          ////////////////////
          // BINARY, VARBINARY, LONGVARBINARY, BLOB
          // Values longer than 8000 bytes are sent as image.

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.BLOB:
          // Stream inputs (types 14 and 15) are measured through their wrapper, and all other
          // inputs are converted to byte[]. More than 8000 bytes selects image with a 32-bit
          // length; otherwise varbinary(8000) is used. For example, 9000 bytes becomes image and
          // exactly 8000 stays varbinary.
          if ((isInput) && (__in.data != null))
          {
             switch(__in.type)
             {
                case 14:
                case 15:
                   // The wrapper reports a long, which is narrowed to int here.
                   actualLength = (int)((BaseInputStreamWrapper)__in.data).length();
                   if (actualLength > 8000)
                   {
                      nativeTypeName = "image";
                      tdsType = 34;
                      maxLength = MAX_IMAGE_BYTES;
                      // This break leaves only the inner switch; the outer case ends at the break
                      // after the if/else.
                      break;
                   }
                   nativeTypeName = "varbinary(8000)";
                   tdsType = -91;
                   maxLength = 8000;
                   break;
                case 16:
                case 17:
                   UtilDebug.assert_("Unexpected input stream.", false);
                   break;
                case 18:
                   UtilDebug.assert_("Unexpected input stream.", false);
                   break;
                default:
                  __in.data = __in.getBytes(-1, exceptions);
                  __in.type = 2;
                  actualLength = ((byte[])__in.data).length;

                  if (actualLength > 8000)
                  {
                     nativeTypeName = "image";
                     tdsType = 34;
                     maxLength = MAX_IMAGE_BYTES;
                     break;
                  }
                  nativeTypeName = "varbinary(8000)";
                  tdsType = -91;
                  maxLength = 8000;
                  break;
              }
          }
          else
          {
              // no input value
              actualLength = -1;
              nativeTypeName = "varbinary(8000)";
              tdsType = -91;
              maxLength = 8000;
          }
          break;

          ////////////////////
          // CHAR, VARCHAR, LONGVARCHAR, CLOB
          // With the unicode API the data is sent as NVARCHAR/NTEXT,
          // otherwise as VARCHAR/TEXT.

        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.CLOB:
          // A type-15 stream is treated as bytes and uses the 8000 threshold for varchar or text.
          // A type-18 character stream uses the 4000 threshold for nvarchar or ntext whatever
          // __unicodeApi says. Any other input becomes a String, which uses the 4000 threshold
          // with the unicode API and 8000 otherwise. A 5000-character String therefore becomes
          // ntext with the unicode API and varchar(8000) without it.
          if ((isInput) && (__in.data != null))
          {
              switch(__in.type)
              {
                  case 14:
                  case 16:
                  case 17:
                      UtilDebug.assert_("Unexpected input stream.", false);
                      break;

                  case 15:
                      actualLength = (int)((BaseInputStreamWrapper)__in.data).length();
                      if(actualLength > 8000)
                      {
                          nativeTypeName = "text";
                          maxLength = MAX_TEXT_BYTES;
                          tdsType = 35;
                          break;
                      }
                      nativeTypeName = "varchar(8000)";
                      maxLength = 8000;
                      tdsType = -89;
                      break;

                  // character stream
                  case 18:
                      actualLength = (int)((BaseCharacterStreamWrapper)__in.data).length();
                      if(actualLength > 4000)
                      {
                          nativeTypeName = "ntext";
                          maxLength = MAX_NTEXT_BYTES;
                          tdsType = 99;
                          break;
                      }
                      nativeTypeName = "nvarchar(4000)";
                      // 8000 bytes holds 4000 two-byte nvarchar characters.
                      maxLength = 8000;
                      tdsType = -25;
                      break;

                 default:
                    __in.data = __in.getString(-1, exceptions);
                    __in.type = 10;
                    actualLength = ((String)__in.data).length();

                    if (__unicodeApi)
                    {
                      if(actualLength > 4000)
                      {
                          nativeTypeName = "ntext";
                          maxLength = MAX_NTEXT_BYTES;
                          tdsType = 99;
                          break;
                      }
                      nativeTypeName = "nvarchar(4000)";
                      maxLength = 8000;
                      tdsType = -25;
                      break;
                    }
                    if(actualLength > 8000)
                    {
                        nativeTypeName = "text";
                        maxLength = MAX_TEXT_BYTES;
                        tdsType = 35;
                        break;
                    }
                    nativeTypeName = "varchar(8000)";
                    maxLength = 8000;
                    tdsType = -89;
                    break;
              }
          }
          else if (__unicodeApi)
          {
              // no input value
              actualLength = -1;
              nativeTypeName = "nvarchar(4000)";
              maxLength = 8000;
              tdsType = -25;
          }
          else
          {
              // no input value
              actualLength = -1;
              nativeTypeName = "varchar(8000)";
              maxLength = 8000;
              tdsType = -89;
          }
          break;

        // The unknown-data-type error leaves paramName, isInput and isOutput already updated.
        default:
          //Unknown data type
          throw exceptions.getException(6022);
     }

    // value takes the converted __in.data, so write sees the normalized object rather than the
    // caller's original.
    if(isInput)
    {
        value = __in.data;
    }
    else
    {
        value = null;
    }

    if (isOutput)
    {
      // Appended after the switch so that every mapped type gets it, for example "int OUTPUT".
      nativeTypeName = nativeTypeName + " OUTPUT";
    }
  }


  /**
  * Write all the data for the parameter to the server. A parameter
  * without a value is sent with its length only.
  *
  * @param connection the physical connection
  * @param dataStream writer to write to
  */
  final void write(TDSConnection connection,
                   UtilByteOrderedDataWriter dataStream) throws UtilException, SQLException
  {
    // parameter name length

    dataStream.writeInt8(0);

    // status flags

    int statusFlags = 0;
    // Bit 1 of the status byte marks the parameter as output.
    if (isOutput)
    {
      statusFlags |= 1;
    }

    dataStream.writeInt8(statusFlags);

    // do the data type byte
    dataStream.writeInt8(tdsType);

    // The maximum length goes through writeLength, so its width matches the type. It is 2 bytes
    // for varbinary, varchar and nvarchar, 4 for image, text and ntext, 1 for intn, bitn, decimal,
    // fltn and datetimn, and nothing for fixed-length codes.
    writeLength(connection, dataStream, maxLength);

    // decimal and numeric carry precision and scale
    if (tdsType == 106 || tdsType == 108)
    {
        // Precision and scale are one byte each and follow the maximum length.
        dataStream.writeInt8(precision);
        dataStream.writeInt8(scale);
    }

    // character types carry the collation
    if (connection.getTDSVersion() == 2)
    {
        // These character codes get the connection's collation bytes only when the connection
        // reports TDS version 2. The version is read from the connection, not from the tdsVersion
        // field.
        if( (tdsType == -81) || (tdsType == -89) || (tdsType == 35) || (tdsType == -17)
            || (tdsType == -25) || (tdsType == 99))
        {
            dataStream.writeBytes(connection.getSQLCollation());
        }
    }

    // Without a value only actualLength is written. An int with no input sends the single byte 0,
    // and a varchar with no input sends -1 in 16 bits.
    if (value != null)
    {
        switch(tdsType)
        {
            // varbinary, binary
            case -91:
            case -83:
                // A stream value is written with the length its wrapper reports; a byte[] is
                // written with actualLength as a 16-bit prefix.
                if (value instanceof InputStream)
                {
                    dataStream.writeStreamWithLength16((InputStream) value,
                                                      (int)((BaseInputStreamWrapper)value).length());
                }
                else
                {
                     dataStream.writeInt16(actualLength);
                     dataStream.writeBytes((byte[]) value);
                }
                break;

            // varchar
            case -89:
              // varchar data is encoded through the connection's non-unicode transliterator, and
              // the unicode one is set back afterwards, so later writes use that.
              dataStream.setTransliterator
              (connection.nonUnicodeTransliterator);
              if(value instanceof String)
              {
                  dataStream.writeStringWithLength16((String) value);
              }
              else
              {
                  dataStream.writeAsciiStreamWithLength16((InputStream)value,
                      (int)((BaseInputStreamWrapper)value).length());
              }
              dataStream.setTransliterator
              (connection.unicodeTransliterator);
              break;

            // nvarchar
            case -25:
              // nvarchar uses whatever transliterator is current, which the varchar and text
              // branches leave as the unicode one.
              if(value instanceof String)
              {
                  dataStream.writeStringWithLength16((String) value);
              }
              else
              {
                  dataStream.writeReaderWithLength16((Reader)value,
                      (int)((BaseCharacterStreamWrapper)value).length());
              }
              break;

            // image
            case 34:
                if (value instanceof InputStream)
                {
                    dataStream.writeStreamWithLength32((InputStream) value, (int)((BaseInputStreamWrapper)value).length());
                }
                else
                {
                    dataStream.writeInt32(actualLength);
                    dataStream.writeBytes((byte[]) value );
                }
               break;

            // text
            case 35:
                dataStream.setTransliterator
                (connection.nonUnicodeTransliterator);
                if(value instanceof String)
                {
                    dataStream.writeStringWithLength32((String) value);
                }
                else
                {
                    dataStream.writeAsciiStreamWithLength32((InputStream)value,
                      (int)((BaseInputStreamWrapper)value).length());
                }
                dataStream.setTransliterator
                (connection.unicodeTransliterator);
                break;

            // intn
            case 38:
                // Write the length of the data bytes.
                dataStream.writeInt8(actualLength);
                // The length byte just written tells the reader how many value bytes follow, and
                // the cast must match it.
                if (actualLength == 1)
                {
                    dataStream.writeInt8(((Byte)value).byteValue());
                }
                else if (actualLength == 2)
                {
                    dataStream.writeInt16(((Short)value).shortValue());
                }
                else if (actualLength == 4)
                {
                    dataStream.writeInt32(((Integer)value).intValue());
                }
                else if (actualLength == 8)
                {
                    dataStream.writeInt64(((Long)value).longValue());
                }
                else
                {
                    // This should never happen
                    UtilDebug.assert_("Unexpected TDS_INTN actualLength defined", actualLength == 0);
                }
                break;

                ////////////////////
                // TINYINT

            case 48:
                // initializeUserParam never chooses the fixed-length codes 48, 52, 56, 62 or 127,
                // and writeLength sends no length for them, so only the raw value bytes are
                // written.
                dataStream.writeInt8(((Byte)value).byteValue());
                break;

                ////////////////////
                // SMALLINT

            case 52:
                dataStream.writeInt16(((Short)value).shortValue());
                break;

                ////////////////////
                // INTEGER

            case 56:
                 dataStream.writeInt32(((Integer)value).intValue());
                 break;

                ////////////////////
                // FLOAT

            case 62:
                dataStream.writeIEEE64BitDouble(((Double)value).doubleValue());
                break;

            // ntext
            case 99:
                if(value instanceof String)
                {
                    dataStream.writeStringWithLength32((String) value);
                }
                else
                {
                    dataStream.writeReaderWithLength32((Reader)value,
                      (int)((BaseCharacterStreamWrapper)value).length());
                }
              break;

            // bitn
            case 104:
                // bitn carries its own length byte of 1 before the 0 or 1 value.
                dataStream.writeInt8(0x1);
                dataStream.writeInt8(((Boolean)value).booleanValue() ? 1 : 0);
                break;

                ////////////////////
               // DECIMAL, NUMERIC

            case 106:
            case 108:
                 // length of data
                 dataStream.writeInt8(actualLength);
                 // Zero counts as positive, so only negative values get sign byte 0.
                 boolean positive = ((((BigDecimal)value).signum() == -1) ? false : true);

                 // sign, where non-zero value is positive
                 dataStream.writeInt8(positive ? 1 : 0);

                 // get the absolute value of the big decimal
                 BigDecimal bd = ((BigDecimal)value).abs();

                 // shift the value and send the unscaled bytes in little-endian order
                 byte[] byteArray = bd.movePointRight(bd.scale()).toBigInteger().toByteArray();
                 UtilByteArray.reverse(byteArray);

                 // A magnitude needing more than 16 bytes cannot fit the fixed field, so error
                 // 7013 is raised with the value's text.
                 if (byteArray.length > 16)
                 {
                    String[] msgArgs = { ((BigDecimal)value).toString() };
                    throw exceptions.getException(7013, msgArgs);
                 }

                 // pad to the fixed 16 byte value length
                 byte[] paddedBytes = UtilByteArray.allocate(16, 0);
                 System.arraycopy(byteArray, 0, paddedBytes, 0, byteArray.length);

                 dataStream.writeBytes(paddedBytes);
                 break;

            // fltn
            case 109:
                // Write the length of the data bytes.
                dataStream.writeInt8(actualLength);
                if(actualLength == 4)
                {
                    dataStream.writeIEEE32BitFloat(((Float)value).floatValue());
                }
                else if(actualLength == 8)
                {
                    dataStream.writeIEEE64BitDouble(((Double)value).doubleValue());
                }
                else
                {
                    // This should never happen
                    UtilDebug.assert_("Unexpected TDS_FLTN actualLength defined", false);
                }
                break;

            // datetimn
            case 111:
                // TDSDateTime splits the Timestamp into a day count and 300ths of a second since
                // midnight, each sent as 32 bits after the length byte.
                TDSDateTime dateTime = new TDSDateTime (exceptions, (Timestamp)value);
                // Write the length of the data bytes.
                dataStream.writeInt8(actualLength);
                dataStream.writeInt32(dateTime.numDaysSince_1_1_1900);
                dataStream.writeInt32(dateTime.num300thSecondsSinceMidnight);
                break;

                ////////////////////
               // BIGINT

            case 127:
                dataStream.writeInt64(((Long)value).longValue());
                break;

            default:
            // Unexpected tdsType
            UtilDebug.assert_("Unexpected tdsType", false);
            break;
        }
    }
    else
    {
        writeLength(connection, dataStream, actualLength);
    }
  }

    /**
     * Used twice by write: once for maxLength in the type description, and once for actualLength
     * when there is no value. The field width depends only on tdsType, so both uses agree.
     */
    private void writeLength(TDSConnection connection, UtilByteOrderedDataWriter dataStream,
                     int length) throws UtilException {
    switch (tdsType) {
            // varbinary, varchar, binary
            case -91:
            case -89:
            case -83:
                dataStream.writeInt16(length);
                break;

            // nvarchar
            case -25:
                dataStream.writeInt16(length);
                break;

            // image, text
            case 34:
            case 35:
                dataStream.writeInt32(length);
                break;

            // intn, bitn, decimal, numeric, fltn, datetimn
            case 38:
            case 104:
            case 106:
            case 108:
            case 109:
            case 111:
                dataStream.writeInt8(length);
                break;

            // fixed length types carry no length
            case 48:
            case 50:
            case 52:
            case 56:
            case 61:
            case 62:
            case 127:
                break;

            // ntext
            case 99:
                dataStream.writeInt32(length);
                break;

            default:
                UtilDebug.assert_("Unexpected tdsType", false);
                break;
        }// switch
    }

}
