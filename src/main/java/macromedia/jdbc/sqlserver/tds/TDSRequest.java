/*
 * Reads a SQL Server reply stream token by token through the shared byte-ordered reader. It turns
 * column metadata into BaseColumns and SQLServerColumn lists and row tokens into decoded column
 * values, and it turns done, info, error and environment-change tokens into row counts, warnings,
 * a chained pending SQLException and connection settings. processReply loops over
 * processReplyToken until a token says stop; getRow then hands out one row per call, and
 * getColumnDataForRow decodes that row's values lazily and strictly left to right. Compute
 * (ALTROW) results share the stream with ordinary rows, so getRow, processAltRow and processRow
 * pass control through altRowState and push token bytes back onto the reader so the next read sees
 * them again. clearReplyChannel must run before a new exchange so this reader owns the connection,
 * and processColMetaData must come before row reads so the current column sets exist.
 */
package macromedia.jdbc.sqlserver.tds;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerColumn;
import macromedia.jdbc.sqlserver.SQLServerImplConnection;
import macromedia.util.UtilByteArray;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDataConversions;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

/**
 * submitRequest and unprepare have empty bodies and processInfoTokenAction returns true, so on
 * this class alone sending does nothing and info tokens never stop a reply; what the class itself
 * supplies is the reply parsing.
 */
public class TDSRequest {
    private static String footprint;
    protected TDSConnection conn;
    protected int messageType;
    /**
     * Set to 2 when column metadata or a row token selects a row result, to 3 when a done token
     * supplies a row count, and to 1 when processReply meets reader reason 1001; it stays 0 until
     * one of these happens.
     */
    protected int resultType;
    /**
     * Counts the rows handed out by getRow since the last column metadata or end of result. getRow
     * compares it with the done token's count, and a non-zero value tells getRow that a previous
     * row may still have unread columns.
     */
    protected int numRowsFetchedFromResultSet;
    /**
     * -1 means no count is known; done tokens in processReplyToken set it, and the listed command
     * codes set it to 0.
     */
    protected int numRowsAffected;
    /**
     * Holds the last value carried by a RETURNSTATUS token; nothing here resets it between
     * replies.
     */
    public long returnStatus;
    /**
     * One-element out-parameter that getReturnedValue fills with a type code; getColumnDataForRow
     * resets it to -1 before each decode and copies it into the column's baseDataType.
     */
    int[] returnValueType = new int[1];
    /**
     * The current sets are the entries of columnDescriptionSets and nativeColumnsSets for one set
     * id: 0 for the main result and the compute id for ALTMETADATA sets. Both tables are updated
     * together, so column i of one matches element i-1 of the other.
     */
    protected BaseColumns currentColumnDescriptions;
    protected Hashtable columnDescriptionSets;
    protected Vector currentNativeColumns;
    protected Hashtable nativeColumnsSets;
    /**
     * Tracks where getRow stands while ordinary and compute rows alternate; processAltRow
     * describes the full sequence.
     */
    private int altRowState;
    private static int ALTROW_NONE;
    private static int ALTROW_END_PREVIOUS;
    private static int ALTROW_START_RESULT;
    private static int ALTROW_END_RESULT;
    /**
     * Highest 1-based column already read from the stream for the current row; it is reset to 0
     * each time getRow returns a row.
     */
    private int lastColumnProcessedForCurrentRow;
    /**
     * Errors and info messages met while parsing are chained here instead of thrown at once, so
     * the rest of the reply can still be read. processReply clears it on entry and throws it at
     * the end, and getRow throws it after a non-row token.
     */
    protected SQLException exception;
    public UtilByteOrderedDataReader reader;
    public UtilByteOrderedDataWriter writer;
    /**
     * Becomes true once getRow reaches the end of the current row result. completeRowProcessing
     * uses it to skip draining, and processColMetaData clears it for a new result.
     */
    private boolean lastRowReturned;
    /**
     * Names from TABNAME tokens in stream order, which processColInfo indexes from 1;
     * getExtendedMetaData clears it at the start of each new main result.
     */
    protected Vector tableNames;
    
    /**
     * Counts start as unknown (-1 rows affected) with no row result. The reader is kept as given
     * and is not registered with the connection until clearReplyChannel runs.
     */
    public TDSRequest(final TDSConnection conn, final UtilByteOrderedDataReader reader, final UtilByteOrderedDataWriter writer, final int messageType) {
        this.conn = conn;
        this.reader = reader;
        this.writer = writer;
        this.messageType = messageType;
        this.resultType = 0;
        this.numRowsAffected = -1;
        this.numRowsFetchedFromResultSet = 0;
        this.columnDescriptionSets = new Hashtable();
        this.nativeColumnsSets = new Hashtable();
        this.altRowState = TDSRequest.ALTROW_NONE;
        this.exception = null;
        this.lastColumnProcessedForCurrentRow = 0;
        this.lastRowReturned = false;
        this.tableNames = new Vector();
    }
    
    /**
     * Reads and throws away the replies to cancels sent earlier on the connection, one reply per
     * outstanding cancel, so later reads start after them. Each reply is parsed with
     * processReply(null), which skips info tokens, and any failure is ignored because only the
     * position in the stream matters. The socket timeout is set to 1000 for the drain and back to
     * 0 afterwards, and then the counter is zeroed.
     */
    final void processOutstandingCancelAcknowledgements() {
        if (this.conn.numOutstandingCancelRequests == 0) {
            return;
        }
        this.conn.socketProvider.setTimeoutValue(1000);
        for (int i = 0; i < this.conn.numOutstandingCancelRequests; ++i) {
            try {
                this.reader.receive();
                this.processReply(null);
            }
            catch (Exception ex) {}
        }
        this.conn.socketProvider.setTimeoutValue(0);
        this.conn.numOutstandingCancelRequests = 0;
    }
    
    public final BaseColumns getColumnDescriptions() {
        return this.currentColumnDescriptions;
    }
    
    public int getResultType() {
        return this.resultType;
    }
    
    public final int getNumRowsAffected() {
        return this.numRowsAffected;
    }
    
    /**
     * Drops whatever is still buffered of the reply. If this reader was the connection's
     * registered one, its registration is released, so clearReplyChannel of another request need
     * not buffer it. Errors from emptying are ignored.
     */
    public final void discardReplyBytes() {
        try {
            this.reader.empty();
            if (this.conn.currentlyRegisteredReader == this.reader) {
                this.conn.currentlyRegisteredReader = null;
            }
        }
        catch (UtilException ex) {}
    }
    
    /**
     * columnNumber is 1-based and indexes the current native set, which after an ALTROW switch may
     * be a compute set.
     */
    public final SQLServerColumn getColumn(final int columnNumber) {
        return (SQLServerColumn)this.currentNativeColumns.elementAt(columnNumber - 1);
    }
    
    /**
     * Builds the type name for error 7005 when a data type byte cannot be decoded; bytes outside
     * the listed cases become "Unknown: 0x" followed by the byte in hex.
     */
    final String getNameOfUnhandledDataType(final byte b) {
        switch (b) {
            case 98: {
                return new String("SQLVARIANT");
            }
            case 45: {
                return new String("BINARY");
            }
            case 39: {
                return new String("VARCHAR");
            }
            case 122: {
                return new String("SMALLMONEY");
            }
            case 47: {
                return new String("CHAR");
            }
            case 37: {
                return new String("VARBINARY");
            }
            case 31: {
                return new String("VOID");
            }
            case 58: {
                return new String("SMALLDATETIME");
            }
            case 59: {
                return new String("SMALLFLOAT");
            }
            case 60: {
                return new String("MONEY");
            }
            default: {
                return new String("Unknown: 0x" + UtilDataConversions.byteToHex(b));
            }
        }
    }
    
    /**
     * Supplies the token name for error text when a token byte is out of place or unknown;
     * unlisted bytes are shown in hex.
     */
    final String getNameForTokenType(final byte b) {
        switch (b) {
            case -91: {
                return new String("COLINFO");
            }
            case -92: {
                return new String("TABNAME");
            }
            case -3: {
                return new String("DONE");
            }
            case -2: {
                return new String("DONEPROC");
            }
            case -1: {
                return new String("DONEINPROC");
            }
            case -29: {
                return new String("ENVCHANGE");
            }
            case -87: {
                return new String("ORDER");
            }
            case -86: {
                return new String("ERROR");
            }
            case -85: {
                return new String("INFO");
            }
            case -83: {
                return new String("LOGINACK");
            }
            case -47: {
                return new String("ROW");
            }
            case -45: {
                return new String("ALTROW");
            }
            case 120: {
                return new String("OFFSET");
            }
            case 121: {
                return new String("RETURNSTATUS");
            }
            case -127: {
                return new String("COLMETADATA");
            }
            case -120: {
                return new String("ALTMETADATA");
            }
            default: {
                return new String("Unknown token: 0x" + UtilDataConversions.byteToHex(b));
            }
        }
    }
    
    /**
     * Makes this request's reader the owner of the connection's reply stream. If another reader is
     * still registered, it is asked to buffer all its remaining data so its results stay readable;
     * a false answer or any exception from it raises error 6091 instead of letting two readers
     * share the stream. Then this reader's leftover bytes are emptied and the reader is
     * registered. Reader failures are converted to SQLException.
     */
    protected void clearReplyChannel() throws SQLException {
        try {
            if (this.conn.currentlyRegisteredReader != null && this.conn.currentlyRegisteredReader != this.reader) {
                boolean bufferAllData = false;
                try {
                    bufferAllData = this.conn.currentlyRegisteredReader.bufferAllData();
                }
                catch (Exception ex) {}
                if (!bufferAllData) {
                    throw this.conn.exceptions.getException(6091);
                }
            }
            this.reader.empty();
            this.conn.currentlyRegisteredReader = this.reader;
        }
        catch (UtilException ex) {
            throw this.conn.exceptions.getException(ex);
        }
    }
    
    public void submitRequest() throws SQLException {
    }
    
    /**
     * Parses one ERROR token and chains it onto the pending exception instead of throwing, so
     * several errors in one reply all end up in the chain that processReply throws. Only the error
     * number, which also selects the SQLState, and the message are kept. The token's length, two
     * single-byte fields, two more strings and a trailing 16-bit value are read only to keep the
     * reader aligned.
     */
    final void processErrorToken() throws SQLException {
        try {
            this.reader.readUnsignedInt16();
            final int number = this.reader.readInt32();
            this.reader.readUnsignedInt8();
            this.reader.readUnsignedInt8();
            // String lengths on the wire are character counts, while readString takes bytes, so
            // the count is doubled: a count of 12 reads 24 bytes.
            final String message = this.reader.readString((int)this.reader.readUnsignedInt16() * 2);
            this.reader.readString((int)this.reader.readUnsignedInt8() * 2);
            this.reader.readString((int)this.reader.readUnsignedInt8() * 2);
            this.reader.readUnsignedInt16();
            this.exception = this.conn.exceptions.getException(this.exception, 1, 6001, new String[] { message }, SQLServerImplConnection.mapNativeErrorToSQLState(number), number);
        }
        catch (UtilException ex) {
            throw this.conn.exceptions.getException(ex);
        }
    }
    
    /**
     * Parses one INFO token and returns what processInfoTokenAction says about continuing the
     * reply. With no warnings object the whole token is skipped by its length, which is how cancel
     * replies are drained. If an error is already pending, the message joins that exception's
     * chain; otherwise it becomes a warning.
     */
    final boolean processInfoToken(final BaseWarnings warnings) throws SQLException {
        boolean processInfoTokenAction = true;
        try {
            final int length = this.reader.readUnsignedInt16();
            if (warnings == null) {
                this.reader.readAndDiscardBytes(length);
            }
            else {
                final int number = this.reader.readInt32();
                final byte state = this.reader.readInt8();
                final byte severityClass = this.reader.readInt8();
                final String message = this.reader.readString((int)this.reader.readUnsignedInt16() * 2);
                this.reader.readString((int)this.reader.readInt8() * 2);
                this.reader.readString((int)this.reader.readInt8() * 2);
                this.reader.readUnsignedInt16();
                if (this.exception != null) {
                    this.exception = this.conn.exceptions.getException(this.exception, 1, 6001, new String[] { message }, SQLServerImplConnection.mapNativeErrorToSQLState(number), number);
                }
                else {
                    warnings.add(6001, new String[] { message }, "", 0);
                }
                processInfoTokenAction = this.processInfoTokenAction(number, state, severityClass);
            }
        }
        catch (UtilException ex) {
            throw this.conn.exceptions.getException(ex);
        }
        return processInfoTokenAction;
    }
    
    /**
     * Hook that receives the info number, state and class; returning false makes
     * processReplyToken, and so processReply, stop after this token. The base version never stops.
     */
    protected boolean processInfoTokenAction(final int n, final byte b, final byte b2) {
        return true;
    }
    
    /**
     * Parses one ENVCHANGE token and applies it to the connection. A collation change passes the
     * raw new collation bytes to setSQLCollation, and a character set change installs a
     * transliterator for non-Unicode data. A database change updates the catalog, and a packet
     * size change updates the packet size. Failures of the first two are stored as the pending
     * exception so the rest of the token is still consumed. Only database and language changes are
     * reported as warnings, in the form "description to new value".
     */
    final void processEnvChange(final BaseWarnings baseWarnings) throws UtilException {
        String newValue = "";
        final int length = this.reader.readUnsignedInt16() - 1;
        final byte changeType = this.reader.readInt8();
        String description = "";
        switch (changeType) {
            case 1: {
                description += "Database changed";
                break;
            }
            case 2: {
                description += "Language changed";
                break;
            }
            case 3: {
                description += "Character set changed";
                break;
            }
            case 4: {
                description += "Packet size changed";
                break;
            }
            case 5: {
                description += "Unicode LCID changed";
                break;
            }
            case 6: {
                description += "Unicode data sorting comparison changed";
                break;
            }
            case 7: {
                description += "SQL collation changed";
                break;
            }
            default: {
                UtilDebug.assert_("Unrecognized environment change type.", false);
                break;
            }
        }
        // Value lengths are single bytes; for collations they count bytes, and for the other types
        // they count characters, which are doubled into bytes.
        final byte newValueLength = this.reader.readInt8();
        if (changeType == 7) {
            final byte[] collation = new byte[newValueLength];
            this.reader.readBytes(collation, 0, newValueLength);
            try {
                this.conn.setSQLCollation(collation);
            }
            catch (SQLException exception) {
                this.exception = exception;
            }
        }
        else if (changeType == 3) {
            newValue = this.reader.readString(newValueLength * 2);
            try {
                this.conn.setNonUnicodeTransliterator(newValue);
            }
            catch (SQLException exception) {
                this.exception = exception;
            }
        }
        else {
            newValue = this.reader.readString(newValueLength * 2);
        }
        final String message = description + " to " + newValue;
        // The old value is consumed in the same format as the new one and then discarded, which
        // keeps the reader aligned for the next token.
        final byte oldValueLength = this.reader.readInt8();
        if (changeType == 7) {
            this.reader.readAndDiscardBytes(oldValueLength);
        }
        else {
            this.reader.readString(oldValueLength * 2);
        }
        if (changeType == 1 || changeType == 2) {
            if (changeType == 1) {
                this.conn.setCatalog(newValue);
            }
            baseWarnings.add(6001, new String[] { message });
        }
        else if (changeType == 4) {
            // The packet size arrives as text and Integer.valueOf parses it; non-numeric text
            // would throw NumberFormatException, which this method does not catch.
            this.conn.setPacketSize(Integer.valueOf(newValue));
        }
    }
    
    /**
     * Decodes one value of the given type from the current reader position and stores a type code
     * in valueType[0]. Variable-length types carry their own length prefix, and a zero prefix (or
     * 0xFFFF for 16-bit prefixes) yields null with the type code still set. precision and scale
     * come from the column description: scale fixes the BigDecimal scale of money and decimal
     * values, and precision sets the padded length of fixed-size char and binary values. Unknown
     * types raise error 7005 with the type's name.
     */
    final Object getReturnedValue(final int[] valueType, final byte tdsType, final UtilTransliterator transliterator, final int precision, final int scale) throws SQLException {
        try {
            Object o = null;
            switch (tdsType) {
                case 50: {
                    o = new Byte(this.reader.readInt8());
                    valueType[0] = 1;
                    break;
                }
                // Nullable bit: a zero length byte means null; otherwise a single value byte
                // follows.
                case 104: {
                    if (this.reader.readInt8() != 0) {
                        o = new Byte(this.reader.readInt8());
                    }
                    valueType[0] = 1;
                    break;
                }
                // The length byte picks the width: 1 reads an unsigned byte, 2 and 4 become
                // Integer, 8 becomes Long, and 0 leaves null.
                case 38: {
                    switch (this.reader.readUnsignedInt8()) {
                        case 1: {
                            o = new Integer(this.reader.readUnsignedInt8());
                            valueType[0] = 4;
                            break;
                        }
                        case 2: {
                            o = new Integer(this.reader.readInt16());
                            valueType[0] = 4;
                            break;
                        }
                        case 4: {
                            o = new Integer(this.reader.readInt32());
                            valueType[0] = 4;
                            break;
                        }
                        case 8: {
                            o = new Long(this.reader.readInt64());
                            valueType[0] = 5;
                            break;
                        }
                        default: {
                            valueType[0] = 4;
                            break;
                        }
                    }
                    break;
                }
                case 48: {
                    o = new Integer(this.reader.readUnsignedInt8());
                    valueType[0] = 4;
                    break;
                }
                case 52: {
                    o = new Integer(this.reader.readInt16());
                    valueType[0] = 4;
                    break;
                }
                case 56: {
                    o = new Integer(this.reader.readInt32());
                    valueType[0] = 4;
                    break;
                }
                case 127: {
                    o = new Long(this.reader.readInt64());
                    valueType[0] = 5;
                    break;
                }
                case 62: {
                    o = new Double(this.reader.readIEEE64BitDouble());
                    valueType[0] = 7;
                    break;
                }
                case 59: {
                    o = new Float(this.reader.readIEEE32BitFloat());
                    valueType[0] = 7;
                    break;
                }
                case 61: {
                    final int days = this.reader.readInt32();
                    final int ticks = this.reader.readInt32();
                    o = new TDSDateTime(days, ticks).timestamp;
                    valueType[0] = 13;
                    break;
                }
                // The short form holds two unsigned 16-bit values, and the second is multiplied by
                // 18000 before TDSDateTime, so a stored 2 becomes 36000.
                case 58: {
                    final int days = this.reader.readUnsignedInt16();
                    final int ticks = this.reader.readUnsignedInt16() * 18000;
                    o = new TDSDateTime(days, ticks).timestamp;
                    valueType[0] = 13;
                    break;
                }
                // Eight bytes arrive as two 4-byte little-endian halves, high half first. Each
                // half is reversed, and the two are joined into an 8-byte big-endian
                // two's-complement integer for BigInteger. With scale 4, the bytes 00 00 00 00 and
                // 10 27 00 00 give 10000, which is 1.0000.
                case 60: {
                    final byte[] high = new byte[4];
                    final byte[] low = new byte[4];
                    this.reader.readBytes(high, 0, 4);
                    UtilByteArray.reverse(high);
                    this.reader.readBytes(low, 0, 4);
                    UtilByteArray.reverse(low);
                    o = new BigDecimal(new BigInteger(UtilByteArray.concatenate(high, low)), scale);
                    valueType[0] = 8;
                    break;
                }
                // Four-byte form of the same encoding: one little-endian integer is reversed to
                // big-endian and then scaled.
                case 122: {
                    final byte[] bytes = new byte[4];
                    this.reader.readBytes(bytes, 0, 4);
                    UtilByteArray.reverse(bytes);
                    o = new BigDecimal(new BigInteger(bytes), scale);
                    valueType[0] = 8;
                    break;
                }
                // The length byte counts the sign byte plus a little-endian magnitude, which is
                // reversed for BigInteger's big-endian constructor; sign 0 makes the value
                // negative. For example, length 5, sign 1 and bytes 39 30 00 00 reverse to 00 00
                // 30 39, which is 12345, or 123.45 with scale 2.
                case 106:
                case 108: {
                    int length = this.reader.readUnsignedInt8();
                    if (length != 0) {
                        final short sign = this.reader.readUnsignedInt8();
                        --length;
                        final byte[] bytes = new byte[length];
                        this.reader.readBytes(bytes, 0, length);
                        final byte[] reversed = new byte[bytes.length];
                        for (int i = 0; i < bytes.length; ++i) {
                            reversed[i] = bytes[bytes.length - i - 1];
                        }
                        BigInteger bigInteger;
                        if (sign == 0) {
                            bigInteger = new BigInteger(-1, reversed);
                        }
                        else {
                            bigInteger = new BigInteger(1, reversed);
                        }
                        o = new BigDecimal(bigInteger, scale);
                    }
                    valueType[0] = 8;
                    break;
                }
                // Length 4 reads a Float, length 8 reads a Double, and 0 leaves null.
                case 109: {
                    final short length = this.reader.readUnsignedInt8();
                    if (length == 4) {
                        o = new Float(this.reader.readIEEE32BitFloat());
                        valueType[0] = 6;
                        break;
                    }
                    if (length == 8) {
                        o = new Double(this.reader.readIEEE64BitDouble());
                        valueType[0] = 7;
                        break;
                    }
                    valueType[0] = 6;
                    break;
                }
                // Length 8 is decoded like the 8-byte money form, and any other non-zero length
                // takes the 4-byte path; 0 leaves null.
                case 110: {
                    final short length = this.reader.readUnsignedInt8();
                    if (length != 0) {
                        BigInteger bigInteger;
                        if (length == 8) {
                            final byte[] high = new byte[4];
                            final byte[] low = new byte[4];
                            this.reader.readBytes(high, 0, 4);
                            UtilByteArray.reverse(high);
                            this.reader.readBytes(low, 0, 4);
                            UtilByteArray.reverse(low);
                            bigInteger = new BigInteger(UtilByteArray.concatenate(high, low));
                        }
                        else {
                            final byte[] bytes = new byte[4];
                            this.reader.readBytes(bytes, 0, 4);
                            UtilByteArray.reverse(bytes);
                            bigInteger = new BigInteger(bytes);
                        }
                        o = new BigDecimal(bigInteger, scale);
                    }
                    valueType[0] = 8;
                    break;
                }
                case -91:
                case -83: {
                    final int length = this.reader.readUnsignedInt16();
                    // Casting to short turns the unsigned 65535 into -1, the null marker for
                    // 16-bit lengths.
                    if ((short)length != -1) {
                        byte[] bytes;
                        if (tdsType == -83) {
                            // fixed-length binary is zero-padded to its declared length
                            bytes = new byte[Math.max(precision, length)];
                            this.reader.readBytes(bytes, 0, length);
                            // The array is max(precision, length) long, so with precision 8 and
                            // length 5 the three bytes after the data end up 0.
                            for (long pad = bytes.length - length; pad > 0L; --pad) {
                                bytes[(int)(length + pad) - 1] = 0;
                            }
                        }
                        else {
                            bytes = new byte[length];
                            this.reader.readBytes(bytes, 0, length);
                        }
                        o = bytes;
                    }
                    valueType[0] = 2;
                    break;
                }
                case -89:
                case -81: {
                    final int length = this.reader.readUnsignedInt16();
                    if ((short)length != -1) {
                        // The reader's transliterator is swapped for the column's only while this
                        // string is read and is then set back to the Unicode one, which the other
                        // string reads in this class use.
                        this.reader.setTransliterator(transliterator);
                        o = this.reader.readString(length);
                        this.reader.setTransliterator(this.conn.unicodeTransliterator);
                        if (tdsType == -81) {
                            // fixed-length char is space-padded to its declared length
                            int padding = precision - length;
                            final StringBuffer sb = new StringBuffer(Math.max(padding, 0));
                            // With precision 10 and 7 bytes read, three spaces are appended; a
                            // length at or above precision appends none.
                            while (padding > 0) {
                                sb.append(' ');
                                --padding;
                            }
                            o = ((String)o).concat(sb.toString());
                        }
                    }
                    valueType[0] = 10;
                    break;
                }
                // A length byte of 0 means null; otherwise the bytes are formatted by
                // uniqueIdentifierToString.
                case 36: {
                    final short length = this.reader.readUnsignedInt8();
                    if (length != 0) {
                        final byte[] bytes = new byte[length];
                        this.reader.readBytes(bytes, 0, length);
                        o = this.uniqueIdentifierToString(bytes);
                    }
                    valueType[0] = 10;
                    break;
                }
                // Unicode strings are read without changing the reader's transliterator, and the
                // fixed-length form gets no padding here.
                case -25:
                case -17: {
                    final int length = this.reader.readUnsignedInt16();
                    if ((short)length != -1) {
                        o = this.reader.readString(length);
                    }
                    valueType[0] = 10;
                    break;
                }
                // A 4-byte value uses the short form (two 16-bit parts, the second times 18000);
                // any other non-zero length is read as two 32-bit parts.
                case 111: {
                    final short length = this.reader.readUnsignedInt8();
                    if (length != 0) {
                        int days;
                        int ticks;
                        if (length == 4) {
                            days = this.reader.readUnsignedInt16();
                            ticks = this.reader.readUnsignedInt16() * 18000;
                        }
                        else {
                            days = this.reader.readInt32();
                            ticks = this.reader.readInt32();
                        }
                        o = new TDSDateTime(days, ticks).timestamp;
                    }
                    valueType[0] = 13;
                    break;
                }
                // A variant starts with a 32-bit total length (0 means null), then a base type
                // byte and a property-length byte. The properties depend on the base type: binary
                // types give a 16-bit maximum length, char types give a 5-byte collation that
                // selects the transliterator plus a 16-bit maximum length, decimal types give
                // precision and scale bytes, and fixed types give none. What remains after the two
                // header bytes and the properties is the value, so a total of 9 with 2 property
                // bytes leaves 5 value bytes.
                case 98: {
                    final int dataLength = this.reader.readInt32();
                    if (dataLength != 0) {
                        final byte[] collation = new byte[5];
                        UtilTransliterator variantTransliterator = null;
                        int variantPrecision = 0;
                        int variantScale = 0;
                        final byte baseType = this.reader.readInt8();
                        final short propertyLength = this.reader.readUnsignedInt8();
                        switch (baseType) {
                            case -91:
                            case -83:
                            case 37:
                            case 45: {
                                variantPrecision = this.reader.readUnsignedInt16();
                                break;
                            }
                            case -89:
                            case -81:
                            case -25:
                            case -17:
                            case 39:
                            case 47: {
                                this.reader.readBytes(collation, 0, 5);
                                variantTransliterator = this.conn.getTransliteratorForCodePage(this.conn.mapCollationToCodePage(collation));
                                variantPrecision = this.reader.readUnsignedInt16();
                                break;
                            }
                            case 34:
                            case 35:
                            case 38:
                            case 55:
                            case 63:
                            case 98:
                            case 99:
                            case 104:
                            case 109:
                            case 110: {
                                UtilDebug.assert_("Unexpected sql_variant type.", false);
                                break;
                            }
                            case 36:
                            case 48:
                            case 50:
                            case 52:
                            case 56:
                            case 58:
                            case 59:
                            case 60:
                            case 61:
                            case 62:
                            case 111:
                            case 122:
                            case 127: {
                                UtilDebug.assert_("Unexpected sql_variant property", propertyLength == 0);
                                break;
                            }
                            case 106:
                            case 108: {
                                variantPrecision = this.reader.readUnsignedInt8();
                                variantScale = this.reader.readUnsignedInt8();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        o = this.getSqlVariantValue(dataLength - (2 + propertyLength), this.returnValueType, baseType, variantTransliterator, variantPrecision, variantScale);
                    }
                    break;
                }
                default: {
                    final String[] names = { this.getNameOfUnhandledDataType(tdsType) };
                    throw this.conn.exceptions.getException(7005, names);
                }
            }
            return o;
        }
        catch (UtilException ex) {
            throw this.conn.exceptions.getException(ex);
        }
    }
    
    /**
     * ORDER tokens are skipped whole by their 16-bit length.
     */
    final void processOrderToken() throws UtilException, SQLException {
        final int length = this.reader.readUnsignedInt16();
        this.reader.readAndDiscardBytes(length);
    }
    
    /**
     * Parses COLMETADATA, or ALTMETADATA when tokenType is -120, into a fresh pair of column lists
     * that are stored under the set id and made current. For each column it reads a type-dependent
     * header and maps the TDS type to a type code, type name, precision, scale, display size and
     * flags on BaseColumn. SQLServerColumn keeps the TDS type and the transliterator used later to
     * decode row values. Afterwards the main set is current again, a row result is signalled and,
     * for the main set only, the table and column info tokens that follow are read.
     */
    final void processColMetaData(final byte tokenType) throws UtilException, SQLException {
        this.lastRowReturned = false;
        final boolean isAltMetaData = tokenType == -120;
        final int columnCount = this.reader.readUnsignedInt16();
        // A count of 65535 means no columns: nothing is replaced and the result type is left as it
        // was.
        if (columnCount == 65535) {
            return;
        }
        Integer setId;
        // Compute metadata carries its compute id as the set id, followed by a list of by-column
        // numbers that is read past; main metadata uses set id 0. A later set with the same id
        // replaces the earlier one.
        if (isAltMetaData) {
            setId = new Integer(this.reader.readUnsignedInt16());
            final short byColumnCount = this.reader.readUnsignedInt8();
            for (int n = 0; n < byColumnCount; ++n) {
                this.reader.readUnsignedInt16();
            }
        }
        else {
            setId = new Integer(0);
        }
        this.columnDescriptionSets.put(setId, new BaseColumns());
        this.currentColumnDescriptions = (BaseColumns)this.columnDescriptionSets.get(setId);
        this.nativeColumnsSets.put(setId, new Vector());
        this.currentNativeColumns = (Vector)this.nativeColumnsSets.get(setId);
        for (int i = 1; i <= columnCount; ++i) {
            short precision = 0;
            short scale = 0;
            int length = 0;
            short operator = 0;
            int operand = 0;
            final BaseColumn baseColumn = new BaseColumn();
            final SQLServerColumn sqlServerColumn = new SQLServerColumn();
            // Compute columns are prefixed by the aggregate operator and the operand column, which
            // are used below to name unnamed columns.
            if (isAltMetaData) {
                operator = this.reader.readUnsignedInt8();
                operand = this.reader.readUnsignedInt16();
            }
            final int userType = this.reader.readUnsignedInt16();
            final int flags = this.reader.readUnsignedInt16();
            final byte tdsType = this.reader.readInt8();
            sqlServerColumn.TDSType = tdsType;
            // The size field differs by type: one byte for the nullable numeric, money and date
            // types and the 16-byte identifier; four bytes for text, ntext and image; two bytes
            // for char, binary and Unicode strings; and four bytes less 9 for sql_variant.
            // Fixed-size types have no size field and leave length at 0.
            switch (tdsType) {
                case 38:
                case 104:
                case 106:
                case 108:
                case 109:
                case 110:
                case 111: {
                    length = this.reader.readUnsignedInt8();
                    break;
                }
                case 34:
                case 35:
                case 99: {
                    length = (int)this.reader.readUnsignedInt32();
                    break;
                }
                case 36: {
                    length = this.reader.readUnsignedInt8();
                    break;
                }
                case -83:
                case -25:
                case -17:
                case -89:
                case -81:
                case -91: {
                    length = this.reader.readUnsignedInt16();
                    break;
                }
                case 98: {
                    length = (int)this.reader.readUnsignedInt32() - 9;
                    break;
                }
            }
            if (tdsType == 106 || tdsType == 108) {
                precision = this.reader.readUnsignedInt8();
                scale = this.reader.readUnsignedInt8();
            }
            // When getTDSVersion returns 2, string types carry a 5-byte collation: non-Unicode
            // columns get the transliterator for the code page it maps to, and Unicode columns get
            // the connection's Unicode one. Otherwise no collation is read, and non-Unicode
            // columns use the connection-wide non-Unicode transliterator.
            if (this.conn.getTDSVersion() == 2) {
                final byte[] collation = new byte[5];
                switch (tdsType) {
                    case -25:
                    case -17: {
                        this.reader.readBytes(collation, 0, 5);
                        baseColumn.transliterator = this.conn.unicodeTransliterator;
                        break;
                    }
                    case -89:
                    case -81:
                    case 35: {
                        this.reader.readBytes(collation, 0, 5);
                        sqlServerColumn.nonUnicodeCharTransliterator = this.conn.getTransliteratorForCodePage(this.conn.mapCollationToCodePage(collation));
                        baseColumn.transliterator = sqlServerColumn.nonUnicodeCharTransliterator;
                        break;
                    }
                    case 99: {
                        this.reader.readBytes(collation, 0, 5);
                        baseColumn.transliterator = this.conn.unicodeTransliterator;
                        break;
                    }
                }
            }
            else if (tdsType == -81 || tdsType == -89 || tdsType == 35) {
                sqlServerColumn.nonUnicodeCharTransliterator = this.conn.nonUnicodeTransliterator;
                baseColumn.transliterator = this.conn.nonUnicodeTransliterator;
            }
            // text, ntext and image columns also carry a table name with a 16-bit character count.
            if (tdsType == 35 || tdsType == 99 || tdsType == 34) {
                final int tableNameLength = this.reader.readUnsignedInt16();
                baseColumn.tableName = this.reader.readString(tableNameLength * 2);
            }
            baseColumn.name = this.reader.readString((int)this.reader.readUnsignedInt8() * 2);
            // An unnamed compute column gets a name such as "Sum(price)" built from its operator
            // and operand.
            if (baseColumn.name.length() == 0 && isAltMetaData) {
                baseColumn.name = this.getComputeColumnName(operator, operand);
            }
            baseColumn.label = baseColumn.name;
            // Each TDS type sets the column's type code and name, and sizes for nullable types
            // follow the length read above: an integer of length 2 is smallint, and a float of
            // length 4 is real. Lengths of Unicode types are bytes, so nvarchar length 100 gives
            // precision and display size 50. A type not listed raises error 7005.
            switch (sqlServerColumn.getTDSType()) {
                case 50:
                case 104: {
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(-7);
                    baseColumn.typeName = new String("bit");
                    break;
                }
                case 48: {
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(-6);
                    baseColumn.typeName = new String("tinyint");
                    break;
                }
                case 38: {
                    baseColumn.isSearchable = 4;
                    if (length == 1) {
                        baseColumn.typeName = new String("tinyint");
                        baseColumn.setType(-6);
                        baseColumn.displaySize = 3;
                        baseColumn.isSigned = false;
                        break;
                    }
                    if (length == 2) {
                        baseColumn.typeName = new String("smallint");
                        baseColumn.setType(5);
                        break;
                    }
                    if (length == 4) {
                        baseColumn.typeName = new String("int");
                        baseColumn.setType(4);
                        break;
                    }
                    if (length == 8) {
                        baseColumn.typeName = new String("bigint");
                        baseColumn.setType(-5);
                        break;
                    }
                    UtilDebug.assert_("Unexpected integer length returned", false);
                    break;
                }
                case 52: {
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(5);
                    baseColumn.typeName = new String("smallint");
                    break;
                }
                case 56: {
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(4);
                    baseColumn.typeName = new String("int");
                    break;
                }
                case 127: {
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(-5);
                    baseColumn.typeName = new String("bigint");
                    break;
                }
                case 109: {
                    baseColumn.isSearchable = 4;
                    if (length == 4) {
                        baseColumn.typeName = new String("real");
                        baseColumn.setType(7);
                        break;
                    }
                    if (length == 8) {
                        baseColumn.typeName = new String("float");
                        baseColumn.setType(6);
                        break;
                    }
                    break;
                }
                case 62: {
                    baseColumn.isSearchable = 4;
                    baseColumn.typeName = new String("float");
                    baseColumn.setType(6);
                    break;
                }
                case 59: {
                    baseColumn.isSearchable = 4;
                    baseColumn.typeName = new String("real");
                    baseColumn.setType(7);
                    break;
                }
                case 122: {
                    baseColumn.scale = 4;
                    baseColumn.isCurrency = true;
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(3);
                    baseColumn.typeName = new String("smallmoney");
                    baseColumn.displaySize = 12;
                    baseColumn.precision = 10;
                    break;
                }
                case 60: {
                    baseColumn.scale = 4;
                    baseColumn.isCurrency = true;
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(3);
                    baseColumn.typeName = new String("money");
                    baseColumn.displaySize = 21;
                    baseColumn.precision = 19;
                    break;
                }
                case 110: {
                    baseColumn.scale = 4;
                    baseColumn.isCurrency = true;
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(3);
                    if (length == 4) {
                        baseColumn.typeName = new String("smallmoney");
                        baseColumn.displaySize = 12;
                        baseColumn.precision = 10;
                        break;
                    }
                    if (length == 8) {
                        baseColumn.typeName = new String("money");
                        baseColumn.displaySize = 21;
                        baseColumn.precision = 19;
                        break;
                    }
                    break;
                }
                case 61: {
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.typeName = new String("datetime");
                    baseColumn.setType(93);
                    baseColumn.displaySize = 23;
                    baseColumn.precision = 23;
                    baseColumn.scale = 3;
                    break;
                }
                case 58: {
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.typeName = new String("smalldatetime");
                    baseColumn.setType(93);
                    baseColumn.displaySize = 16;
                    baseColumn.precision = 16;
                    baseColumn.scale = 3;
                    break;
                }
                case 111: {
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(93);
                    if (length == 4) {
                        baseColumn.typeName = new String("smalldatetime");
                        baseColumn.displaySize = 16;
                        baseColumn.precision = 16;
                        baseColumn.scale = 0;
                        break;
                    }
                    if (length == 8) {
                        baseColumn.typeName = new String("datetime");
                        baseColumn.displaySize = 23;
                        baseColumn.precision = 23;
                        baseColumn.scale = 3;
                        break;
                    }
                    break;
                }
                case -91: {
                    baseColumn.precision = length;
                    baseColumn.displaySize = baseColumn.precision * 2;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(-3);
                    baseColumn.typeName = new String("varbinary");
                    break;
                }
                case -83: {
                    baseColumn.precision = length;
                    baseColumn.displaySize = baseColumn.precision * 2;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(-2);
                    // User type 80 on a fixed binary column is reported as timestamp.
                    if (userType == 80) {
                        baseColumn.typeName = new String("timestamp");
                        break;
                    }
                    baseColumn.typeName = new String("binary");
                    break;
                }
                case -89: {
                    baseColumn.displaySize = length;
                    baseColumn.precision = length;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(12);
                    baseColumn.typeName = new String("varchar");
                    break;
                }
                case -25: {
                    baseColumn.displaySize = length / 2;
                    baseColumn.precision = length / 2;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(12);
                    baseColumn.typeName = new String("nvarchar");
                    break;
                }
                case -81: {
                    baseColumn.displaySize = length;
                    baseColumn.precision = length;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(1);
                    baseColumn.typeName = new String("char");
                    break;
                }
                case -17: {
                    baseColumn.displaySize = length / 2;
                    baseColumn.precision = length / 2;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(1);
                    baseColumn.typeName = new String("nchar");
                    break;
                }
                case 108:
                case 106: {
                    // Display size is precision plus 2, plus one more when precision equals scale:
                    // precision 10 and scale 2 give 12, and precision 5 and scale 5 give 8.
                    baseColumn.precision = precision;
                    baseColumn.displaySize = baseColumn.precision + 2;
                    baseColumn.scale = scale;
                    if (baseColumn.precision == baseColumn.scale) {
                        ++baseColumn.displaySize;
                    }
                    baseColumn.isSearchable = 4;
                    if (sqlServerColumn.getTDSType() == 108) {
                        baseColumn.setType(2);
                        baseColumn.typeName = new String("numeric");
                        break;
                    }
                    baseColumn.setType(3);
                    baseColumn.typeName = new String("decimal");
                    break;
                }
                case 99: {
                    baseColumn.displaySize = length / 2;
                    baseColumn.precision = length / 2;
                    baseColumn.isSigned = false;
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(-1);
                    baseColumn.typeName = new String("ntext");
                    break;
                }
                case 35: {
                    baseColumn.displaySize = length;
                    baseColumn.precision = length;
                    baseColumn.isSigned = false;
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(-1);
                    baseColumn.baseDataType = 18;
                    baseColumn.typeName = new String("text");
                    break;
                }
                case 34: {
                    baseColumn.displaySize = length;
                    baseColumn.precision = length;
                    baseColumn.isSigned = false;
                    baseColumn.isSearchable = 1;
                    baseColumn.setType(-4);
                    baseColumn.typeName = new String("image");
                    break;
                }
                case 36: {
                    baseColumn.displaySize = 36;
                    baseColumn.precision = 36;
                    baseColumn.isSearchable = 4;
                    baseColumn.isSigned = false;
                    baseColumn.setType(1);
                    baseColumn.typeName = new String("uniqueidentifier");
                    break;
                }
                case 98: {
                    baseColumn.displaySize = length;
                    baseColumn.precision = 0;
                    baseColumn.isSigned = false;
                    baseColumn.isSearchable = 4;
                    baseColumn.setType(12);
                    baseColumn.typeName = new String("sql_variant");
                    break;
                }
                default: {
                    final String[] names = { this.getNameOfUnhandledDataType(sqlServerColumn.getTDSType()) };
                    throw this.conn.exceptions.getException(7005, names);
                }
            }
            // Flag bits: 0x1 is nullable, 0x2 is case sensitive, and 0x10 is identity, which also
            // appends " identity" to the type name. The 0x0C bits give writability: 0 is
            // read-only, and 4 or 8 is writable.
            if ((flags & 0x1) == 0x0) {
                baseColumn.isNullable = 0;
            }
            else {
                baseColumn.isNullable = 1;
            }
            if ((flags & 0x10) == 0x0) {
                baseColumn.isAutoIncrement = false;
            }
            else {
                baseColumn.isAutoIncrement = true;
                baseColumn.typeName += " identity";
            }
            if ((flags & 0x2) == 0x0) {
                baseColumn.isCaseSensitive = false;
            }
            else {
                baseColumn.isCaseSensitive = true;
            }
            baseColumn.isDefinitelyWritable = false;
            switch (flags & 0xC) {
                case 0: {
                    baseColumn.isReadOnly = true;
                    baseColumn.isWritable = false;
                    break;
                }
                case 4: {
                    baseColumn.isReadOnly = false;
                    baseColumn.isWritable = true;
                    break;
                }
                case 8: {
                    baseColumn.isReadOnly = false;
                    baseColumn.isWritable = true;
                    break;
                }
                default: {
                    UtilDebug.assert_("Unexpected read flags", false);
                    break;
                }
            }
            this.currentColumnDescriptions.add(baseColumn);
            this.currentNativeColumns.addElement(sqlServerColumn);
        }
        // Compute metadata must not displace the main result, so set 0 becomes current again;
        // compute sets become current only in processAltRow.
        if (isAltMetaData) {
            this.currentColumnDescriptions = (BaseColumns)this.columnDescriptionSets.get(new Integer(0));
            this.currentNativeColumns = (Vector)this.nativeColumnsSets.get(new Integer(0));
        }
        this.resultType = 2;
        this.numRowsFetchedFromResultSet = 0;
        // Only the main metadata reads the trailing ALTMETADATA, ORDER, TABNAME and COLINFO
        // tokens, so the nested call made for ALTMETADATA does not recurse further.
        if (!isAltMetaData) {
            this.getExtendedMetaData();
        }
    }
    
    /**
     * Reads a TABNAME token into tableNames. The 16-bit total is a byte count, and each name takes
     * 2 bytes of count plus its characters in 2-byte units. A total of 14 holding "abc" and "de"
     * is consumed as 2+6 and then 2+4. Empty names are still added so later indexes stay in place.
     */
    void processTabName() throws UtilException, SQLException {
        int nameLength;
        for (int remaining = this.reader.readUnsignedInt16(); remaining > 0; remaining -= nameLength + 2) {
            nameLength = this.reader.readUnsignedInt16() * 2;
            if (nameLength == 0) {
                this.tableNames.addElement("");
            }
            else {
                this.tableNames.addElement(this.reader.readString(nameLength));
            }
        }
    }
    
    /**
     * Reads a COLINFO token with one entry per column of the current native set. Each entry has a
     * column number, which is skipped, and a 1-based index into tableNames, where 0 or an
     * out-of-range index leaves the table name alone. Then come status bits: 0x10 marks the column
     * hidden, 0x8 marks it as a key, and 0x20 means a name with a one-byte character count
     * follows, which is read and discarded. The entries are counted from the column set, not from
     * the token's own length.
     */
    void processColInfo() throws UtilException, SQLException {
        this.reader.readUnsignedInt16();
        for (int i = 1; i <= this.currentNativeColumns.size(); ++i) {
            this.reader.readUnsignedInt8();
            final BaseColumn column = this.currentColumnDescriptions.get(i);
            final short tableIndex = this.reader.readUnsignedInt8();
            if (tableIndex != 0 && tableIndex <= this.tableNames.size()) {
                column.tableName = (String)this.tableNames.elementAt(tableIndex - 1);
            }
            final short status = this.reader.readUnsignedInt8();
            if ((status & 0x10) != 0x0) {
                column.isHidden = true;
            }
            if ((status & 0x8) != 0x0) {
                column.isKey = true;
            }
            if ((status & 0x20) != 0x0) {
                this.reader.readString((int)this.reader.readUnsignedInt8() * 2);
            }
        }
        this.currentColumnDescriptions.resetCount();
    }
    
    /**
     * Handles an ALTROW token reached through processReplyToken. While ordinary rows are read,
     * getRow meets ALTROW, sets ALTROW_END_PREVIOUS, pushes the token back and ends the result.
     * processReply then lands here, makes the compute set current, pushes back the compute id and
     * token, and sets ALTROW_START_RESULT. The next getRow returns the compute row and sets
     * ALTROW_END_RESULT; a later ROW makes getRow end that result, and processRow switches back to
     * set 0. Any other state raises error 7004.
     */
    final void processAltRow() throws UtilException, SQLException {
        if (this.altRowState == TDSRequest.ALTROW_END_PREVIOUS) {
            final int computeId = this.reader.readUnsignedInt16();
            final Integer setId = new Integer(computeId);
            this.currentColumnDescriptions = (BaseColumns)this.columnDescriptionSets.get(setId);
            this.currentNativeColumns = (Vector)this.nativeColumnsSets.get(setId);
            this.resultType = 2;
            // The id is pushed first and the token byte second, so getRow reads the token byte and
            // then the id, as it expects.
            this.reader.pushUnsignedInt16(computeId);
            this.reader.pushByte((byte)(-45));
            this.altRowState = TDSRequest.ALTROW_START_RESULT;
        }
        else {
            final String[] names = { this.getNameForTokenType((byte)(-45)) };
            throw this.conn.exceptions.getException(7004, names);
        }
    }
    
    /**
     * Reached when a ROW token follows a compute row: it makes the main set current again, pushes
     * the ROW token back for the next getRow and clears the state. In any other state the state is
     * cleared and error 7004 is raised.
     */
    final void processRow() throws UtilException, SQLException {
        if (this.altRowState == TDSRequest.ALTROW_END_RESULT) {
            final Integer setId = new Integer(0);
            this.currentColumnDescriptions = (BaseColumns)this.columnDescriptionSets.get(setId);
            this.currentNativeColumns = (Vector)this.nativeColumnsSets.get(setId);
            this.resultType = 2;
            this.reader.pushByte((byte)(-47));
            this.altRowState = TDSRequest.ALTROW_NONE;
        }
        else {
            this.altRowState = TDSRequest.ALTROW_NONE;
            final String[] names = { this.getNameForTokenType((byte)(-47)) };
            throw this.conn.exceptions.getException(7004, names);
        }
    }
    
    /**
     * Decodes the current row's columns up to columnNumber, or all remaining columns when it is 0.
     * The stream can only be read forward, so columns before the requested one are decoded on the
     * way, and already-decoded ones return at once. With 2 columns done, asking for 5 reads 3, 4
     * and 5, and a later request for 4 reads nothing. Requests beyond the column count stop at the
     * last column.
     */
    public final void getColumnDataForRow(final int columnNumber) throws SQLException {
        if (0 < columnNumber && columnNumber <= this.lastColumnProcessedForCurrentRow) {
            return;
        }
        final int size = this.currentNativeColumns.size();
        int lastColumn;
        if (columnNumber == 0) {
            lastColumn = size;
        }
        else {
            lastColumn = columnNumber;
        }
        if (lastColumn > size) {
            lastColumn = size;
        }
        for (int columnIndex = this.lastColumnProcessedForCurrentRow + 1; columnIndex <= lastColumn; ++columnIndex) {
            final SQLServerColumn sqlServerColumn = (SQLServerColumn)this.currentNativeColumns.elementAt(columnIndex - 1);
            final BaseColumn baseColumn = this.currentColumnDescriptions.get(columnIndex);
            // Short values go through getReturnedValue, while long columns start with a text
            // pointer header and have their data copied into a paged temporary buffer instead of
            // being held as one value.
            if (!sqlServerColumn.isLongColumn()) {
                this.returnValueType[0] = -1;
                sqlServerColumn.setData(this.getReturnedValue(this.returnValueType, sqlServerColumn.TDSType, sqlServerColumn.nonUnicodeCharTransliterator, baseColumn.precision, baseColumn.scale));
                sqlServerColumn.baseDataType = this.returnValueType[0];
            }
            else {
                try {
                    final short textPointerLength = this.reader.readUnsignedInt8();
                    // A zero pointer length means null, with no further bytes.
                    if (textPointerLength == 0) {
                        sqlServerColumn.setData(null);
                    }
                    else {
                        // skip the text pointer and the 8-byte timestamp
                        this.reader.readAndDiscardBytes(textPointerLength + 8);
                        final int dataLength = this.reader.readInt32();
                        // When columnNumber is 0 the row is being skipped, so the long data is
                        // discarded instead of buffered.
                        if (columnNumber == 0) {
                            this.reader.readAndDiscardBytes(dataLength);
                        }
                        else {
                            // The buffer from the previous row is reused after truncating it; it
                            // is allocated only on first use.
                            UtilPagedTempBuffer buffer = (UtilPagedTempBuffer)sqlServerColumn.getData();
                            if (buffer == null) {
                                buffer = new UtilPagedTempBuffer(131072, 16);
                                sqlServerColumn.setData(buffer);
                            }
                            else {
                                buffer.truncate();
                            }
                            // Exactly dataLength bytes are copied from the reader's data provider,
                            // starting at offset 0 of the buffer.
                            buffer.write(0L, this.reader.getDataProvider(), dataLength);
                        }
                    }
                }
                catch (UtilException ex) {
                    throw this.conn.exceptions.getException(ex);
                }
            }
            ++this.lastColumnProcessedForCurrentRow;
        }
    }
    
    /**
     * Advances to the next row of the current result and returns true if one was found. Any unread
     * columns of the previous row are skipped first so that the reader sits at a token. ROW and
     * ALTROW tokens are returned as rows, or, when they start a different result, pushed back with
     * false (see processAltRow). A done token ends the result; any other token goes to
     * processReplyToken, after which a pending exception is thrown. A reader failure also ends the
     * result with false.
     */
    public boolean getRow(final BaseWarnings baseWarnings) throws SQLException {
        try {
            if (this.numRowsFetchedFromResultSet > 0) {
                this.getColumnDataForRow(0);
            }
            final byte token = this.reader.readInt8();
            if (token == -47) {
                if (this.altRowState != TDSRequest.ALTROW_NONE) {
                    this.altRowState = TDSRequest.ALTROW_END_RESULT;
                    this.reader.pushByte(token);
                    this.lastRowReturned = true;
                    this.numRowsFetchedFromResultSet = 0;
                    return false;
                }
                // A new row starts with no columns read; its values are read only when
                // getColumnDataForRow asks for them.
                this.lastColumnProcessedForCurrentRow = 0;
                ++this.numRowsFetchedFromResultSet;
                this.lastRowReturned = false;
                return true;
            }
            else if (token == -45) {
                if (this.altRowState == TDSRequest.ALTROW_START_RESULT) {
                    this.altRowState = TDSRequest.ALTROW_END_RESULT;
                    // The compute id after ALTROW is skipped, because processAltRow already made
                    // the compute set current.
                    this.reader.readUnsignedInt16();
                    this.lastColumnProcessedForCurrentRow = 0;
                    ++this.numRowsFetchedFromResultSet;
                    this.lastRowReturned = false;
                    return true;
                }
                this.altRowState = TDSRequest.ALTROW_END_PREVIOUS;
                this.reader.pushByte(token);
                this.lastRowReturned = true;
                this.numRowsFetchedFromResultSet = 0;
                return false;
            }
            else {
                // Any token other than ROW or ALTROW leaves alt-row handling.
                this.altRowState = TDSRequest.ALTROW_NONE;
                if (token != -3 && token != -1) {
                    this.processReplyToken(token, baseWarnings);
                }
                else {
                    // Status and current command are skipped. If the row count differs from the
                    // rows handed out, or is 0, processOutstandingCancelAcknowledgements runs: 10
                    // rows fetched against a count of 10 skips it, while a count of 7 or 0 runs
                    // it.
                    this.reader.readUnsignedInt16();
                    this.reader.readUnsignedInt16();
                    final int rowCount = this.reader.readInt32();
                    if (this.numRowsFetchedFromResultSet != rowCount || rowCount == 0) {
                        this.processOutstandingCancelAcknowledgements();
                    }
                }
                if (this.exception != null) {
                    throw this.exception;
                }
                this.lastRowReturned = true;
                return false;
            }
        }
        catch (UtilException ex) {
            this.lastRowReturned = true;
            return false;
        }
    }
    
    /**
     * Handles one token read by processReply or getRow and returns whether processReply should
     * read another. It returns false when a count-bearing done token ends a statement, when ROW or
     * ALTROW tokens start row reading, or when the info hook says so. Error, info and environment
     * tokens are recorded, and reading goes on. Unknown tokens raise error 7003.
     */
    protected boolean processReplyToken(final byte token, final BaseWarnings warnings) throws SQLException {
        boolean more = true;
        try {
            switch (token) {
                case -85: {
                    more = this.processInfoToken(warnings);
                    break;
                }
                case -29: {
                    this.processEnvChange(warnings);
                    break;
                }
                case -1:
                case -2:
                case -3: {
                    final int status = this.reader.readUnsignedInt16();
                    final int currentCommand = this.reader.readUnsignedInt16();
                    // Status 0x20 acknowledges a cancel: one outstanding cancel is counted off,
                    // the rest of the reply is emptied, and a cancel error with SQLState HY008 is
                    // chained.
                    if ((status & 0x20) != 0x0) {
                        --this.conn.numOutstandingCancelRequests;
                        this.reader.empty();
                        this.exception = this.conn.exceptions.getException(this.exception, 1, 6078, "HY008");
                        more = true;
                        break;
                    }
                    // Status 0x2 with no recorded error chains the generic error 7007 and skips
                    // the count.
                    if ((status & 0x2) != 0x0 && this.exception == null) {
                        final String[] array = { "An unspecified error occurred" };
                        this.exception = this.conn.exceptions.getException(this.exception, 1, 7007);
                        this.reader.readInt32();
                        more = true;
                        break;
                    }
                    // Status 0x10 makes the count valid, except with command 193, and ends the
                    // read with result type 3.
                    if ((status & 0x10) != 0x0 && currentCommand != 193) {
                        this.resultType = 3;
                        this.numRowsAffected = this.reader.readInt32();
                        more = false;
                        break;
                    }
                    // These command codes also end the read with result type 3, but report 0 rows
                    // affected whatever count was sent.
                    if (currentCommand == 198 || currentCommand == 216 || currentCommand == 199 || currentCommand == 222 || currentCommand == 223) {
                        this.reader.readInt32();
                        this.resultType = 3;
                        this.numRowsAffected = 0;
                        more = false;
                        break;
                    }
                    // Other done tokens carry no usable count, so reading continues with the count
                    // unknown.
                    this.reader.readInt32();
                    this.numRowsAffected = -1;
                    more = true;
                    break;
                }
                // Tokens -84 and TABNAME tokens outside metadata are skipped by their 16-bit
                // length.
                case -84:
                case -92: {
                    final int length = this.reader.readUnsignedInt16();
                    this.reader.readAndDiscardBytes(length);
                    more = true;
                    break;
                }
                case -86: {
                    this.processErrorToken();
                    more = true;
                    break;
                }
                case 121: {
                    this.returnStatus = this.reader.readInt32();
                    more = true;
                    break;
                }
                case -87: {
                    this.processOrderToken();
                    more = true;
                    break;
                }
                case -45: {
                    this.processAltRow();
                    more = false;
                    break;
                }
                case -47: {
                    this.processRow();
                    more = false;
                    break;
                }
                default: {
                    final String[] names = { this.getNameForTokenType(token) };
                    throw this.conn.exceptions.getException(7003, names);
                }
            }
        }
        catch (UtilException ex) {
            throw this.conn.exceptions.getException(ex);
        }
        return more;
    }
    
    /**
     * Reads tokens until processReplyToken says to stop, starting with no pending exception. A
     * reader failure with reason 1001 is taken as the end of the reply: outstanding cancel replies
     * are drained, the result type becomes 1, and the reader's registration with the connection is
     * released. Other reader failures are converted to SQLException. Any exception chained while
     * parsing is thrown from the finally block.
     */
    public void processReply(final BaseWarnings warnings) throws SQLException {
        try {
            boolean more = true;
            this.exception = null;
            while (more) {
                more = this.processReplyToken(this.reader.readInt8(), warnings);
            }
        }
        catch (UtilException ex) {
            if (ex.getReason() != 1001) {
                throw this.conn.exceptions.getException(ex);
            }
            this.processOutstandingCancelAcknowledgements();
            this.resultType = 1;
            if (this.conn.currentlyRegisteredReader == this.reader) {
                this.conn.currentlyRegisteredReader = null;
            }
        }
        finally {
            if (this.exception != null) {
                throw this.exception;
            }
        }
    }
    
    /**
     * If a row result is still being read, reads and drops the remaining rows so the reader moves
     * past them; any exception simply stops the loop. lastRowReturned is then cleared for the next
     * result.
     */
    public void completeRowProcessing(final BaseWarnings warnings) throws SQLException {
        if (this.resultType != 2 || this.lastRowReturned) {
            return;
        }
        boolean more = true;
        while (more) {
            try {
                more = this.getRow(warnings);
            }
            catch (Exception ex) {
                more = false;
            }
        }
        this.lastRowReturned = false;
    }
    
    /**
     * Decodes the value part of an sql_variant, whose length comes from the caller instead of a
     * prefix, so no type here has a null case. Decimals count the sign byte in length. Fixed
     * binary is zero-padded and char is space-padded to precision, which is the variant's maximum
     * length. Non-Unicode strings are read with the transliterator from the variant's collation.
     * Fixed-size cases read their natural width and ignore length, and other base types raise
     * error 7005.
     */
    private Object getSqlVariantValue(int length, final int[] valueType, final byte tdsType, final UtilTransliterator transliterator, final int precision, final int scale) throws SQLException {
        try {
            Object o = null;
            switch (tdsType) {
                case 50: {
                    o = new Byte(this.reader.readInt8());
                    valueType[0] = 1;
                    break;
                }
                case 48: {
                    o = new Integer(this.reader.readUnsignedInt8());
                    valueType[0] = 4;
                    break;
                }
                case 52: {
                    o = new Integer(this.reader.readInt16());
                    valueType[0] = 4;
                    break;
                }
                case 56: {
                    o = new Integer(this.reader.readInt32());
                    valueType[0] = 4;
                    break;
                }
                case 127: {
                    o = new Long(this.reader.readInt64());
                    valueType[0] = 5;
                    break;
                }
                case 62: {
                    o = new Double(this.reader.readIEEE64BitDouble());
                    valueType[0] = 7;
                    break;
                }
                case 59: {
                    o = new Float(this.reader.readIEEE32BitFloat());
                    valueType[0] = 7;
                    break;
                }
                case 61: {
                    final int days = this.reader.readInt32();
                    final int ticks = this.reader.readInt32();
                    o = new TDSDateTime(days, ticks).timestamp;
                    valueType[0] = 13;
                    break;
                }
                case 58: {
                    final int days = this.reader.readUnsignedInt16();
                    final int ticks = this.reader.readUnsignedInt16() * 18000;
                    o = new TDSDateTime(days, ticks).timestamp;
                    valueType[0] = 13;
                    break;
                }
                case 60: {
                    final byte[] high = new byte[4];
                    final byte[] low = new byte[4];
                    this.reader.readBytes(high, 0, 4);
                    UtilByteArray.reverse(high);
                    this.reader.readBytes(low, 0, 4);
                    UtilByteArray.reverse(low);
                    o = new BigDecimal(new BigInteger(UtilByteArray.concatenate(high, low)), scale);
                    valueType[0] = 8;
                    break;
                }
                case 122: {
                    final byte[] bytes = new byte[4];
                    this.reader.readBytes(bytes, 0, 4);
                    UtilByteArray.reverse(bytes);
                    o = new BigDecimal(new BigInteger(bytes), scale);
                    valueType[0] = 8;
                    break;
                }
                case 106:
                case 108: {
                    final short sign = this.reader.readUnsignedInt8();
                    --length;
                    final byte[] bytes = new byte[length];
                    this.reader.readBytes(bytes, 0, length);
                    final byte[] reversed = new byte[bytes.length];
                    for (int i = 0; i < bytes.length; ++i) {
                        reversed[i] = bytes[bytes.length - i - 1];
                    }
                    BigInteger bigInteger;
                    if (sign == 0) {
                        bigInteger = new BigInteger(-1, reversed);
                    }
                    else {
                        bigInteger = new BigInteger(1, reversed);
                    }
                    o = new BigDecimal(bigInteger, scale);
                    valueType[0] = 8;
                    break;
                }
                case -83: {
                    final byte[] bytes = new byte[Math.max(precision, length)];
                    this.reader.readBytes(bytes, 0, length);
                    for (long pad = bytes.length - length; pad > 0L; --pad) {
                        bytes[(int)(length + pad) - 1] = 0;
                    }
                    o = bytes;
                    valueType[0] = 2;
                    break;
                }
                case -91: {
                    final byte[] bytes = new byte[length];
                    this.reader.readBytes(bytes, 0, length);
                    o = bytes;
                    valueType[0] = 2;
                    break;
                }
                case -89:
                case -81: {
                    this.reader.setTransliterator(transliterator);
                    o = this.reader.readString(length);
                    valueType[0] = 10;
                    this.reader.setTransliterator(this.conn.unicodeTransliterator);
                    if (tdsType == -81) {
                        int padding = precision - length;
                        final StringBuffer sb = new StringBuffer(Math.max(padding, 0));
                        while (padding > 0) {
                            sb.append(' ');
                            --padding;
                        }
                        o = ((String)o).concat(sb.toString());
                    }
                    break;
                }
                case -25:
                case -17: {
                    o = this.reader.readString(length);
                    valueType[0] = 10;
                    break;
                }
                case 36: {
                    final byte[] bytes = new byte[length];
                    this.reader.readBytes(bytes, 0, length);
                    o = this.uniqueIdentifierToString(bytes);
                    valueType[0] = 10;
                    break;
                }
                default: {
                    final String[] names = { this.getNameOfUnhandledDataType(tdsType) };
                    throw this.conn.exceptions.getException(7005, names);
                }
            }
            return o;
        }
        catch (UtilException ex) {
            throw this.conn.exceptions.getException(ex);
        }
    }
    
    /**
     * Formats 16 bytes as a 36-character lowercase identifier, with dashes after 8, 12, 16 and 20
     * digits. The first three groups (4, 2 and 2 bytes) are written with their bytes reversed, and
     * the last two groups (2 and 6 bytes) in stream order. Bytes 01 02 through 10 give
     * 04030201-0605-0807-090a-0b0c0d0e0f10. Masking with 0xF after the shift keeps sign-extended
     * negative bytes in range.
     */
    private String uniqueIdentifierToString(final byte[] bytes) {
        final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        final char[] chars = new char[36];
        chars[0] = hexDigits[bytes[3] >> 4 & 0xF];
        chars[1] = hexDigits[bytes[3] & 0xF];
        chars[2] = hexDigits[bytes[2] >> 4 & 0xF];
        chars[3] = hexDigits[bytes[2] & 0xF];
        chars[4] = hexDigits[bytes[1] >> 4 & 0xF];
        chars[5] = hexDigits[bytes[1] & 0xF];
        chars[6] = hexDigits[bytes[0] >> 4 & 0xF];
        chars[7] = hexDigits[bytes[0] & 0xF];
        chars[8] = '-';
        chars[9] = hexDigits[bytes[5] >> 4 & 0xF];
        chars[10] = hexDigits[bytes[5] & 0xF];
        chars[11] = hexDigits[bytes[4] >> 4 & 0xF];
        chars[12] = hexDigits[bytes[4] & 0xF];
        chars[13] = '-';
        chars[14] = hexDigits[bytes[7] >> 4 & 0xF];
        chars[15] = hexDigits[bytes[7] & 0xF];
        chars[16] = hexDigits[bytes[6] >> 4 & 0xF];
        chars[17] = hexDigits[bytes[6] & 0xF];
        chars[18] = '-';
        chars[19] = hexDigits[bytes[8] >> 4 & 0xF];
        chars[20] = hexDigits[bytes[8] & 0xF];
        chars[21] = hexDigits[bytes[9] >> 4 & 0xF];
        chars[22] = hexDigits[bytes[9] & 0xF];
        chars[23] = '-';
        chars[24] = hexDigits[bytes[10] >> 4 & 0xF];
        chars[25] = hexDigits[bytes[10] & 0xF];
        chars[26] = hexDigits[bytes[11] >> 4 & 0xF];
        chars[27] = hexDigits[bytes[11] & 0xF];
        chars[28] = hexDigits[bytes[12] >> 4 & 0xF];
        chars[29] = hexDigits[bytes[12] & 0xF];
        chars[30] = hexDigits[bytes[13] >> 4 & 0xF];
        chars[31] = hexDigits[bytes[13] & 0xF];
        chars[32] = hexDigits[bytes[14] >> 4 & 0xF];
        chars[33] = hexDigits[bytes[14] & 0xF];
        chars[34] = hexDigits[bytes[15] >> 4 & 0xF];
        chars[35] = hexDigits[bytes[15] & 0xF];
        return new String(chars);
    }
    
    /**
     * Builds a compute column's name from the operator text and the name of the main result column
     * the operand points to, as in "Max(price)". It needs set 0 to exist, so the main COLMETADATA
     * must come first.
     */
    private String getComputeColumnName(final int operator, final int operand) {
        final String opString = this.getOperationString(operator);
        final String name = ((BaseColumns)this.columnDescriptionSets.get(new Integer(0))).get(operand).name;
        return opString + "(" + name + ")";
    }
    
    /**
     * Unlisted operator codes get the fixed text of the default case.
     */
    private String getOperationString(final int operator) {
        switch (operator) {
            case 77: {
                return "Sum";
            }
            case 75: {
                return "Count";
            }
            case 79: {
                return "Ave";
            }
            case 81: {
                return "Min";
            }
            case 82: {
                return "Max";
            }
            case 49: {
                return "StDevP";
            }
            case 48: {
                return "StDev";
            }
            case 50: {
                return "Var";
            }
            case 51: {
                return "VarP";
            }
            default: {
                return "Unknow Operation";
            }
        }
    }
    
    public void unprepare(final BaseWarnings baseWarnings) throws SQLException {
    }
    
    /**
     * Reads the tokens that may follow main column metadata: ALTMETADATA sets, ORDER, TABNAME and
     * COLINFO, in any order and number. The first other token is pushed back so the next getRow or
     * processReply starts with it. tableNames is cleared first so that COLINFO indexes only names
     * sent for this result.
     */
    private void getExtendedMetaData() throws UtilException, SQLException {
        this.tableNames.removeAllElements();
        while (true) {
            final byte token = this.reader.readInt8();
            if (token == -120) {
                this.processColMetaData(token);
                continue;
            }
            if (token == -87) {
                this.processOrderToken();
                continue;
            }
            if (token == -92) {
                this.processTabName();
                continue;
            }
            if (token != -91) {
                this.reader.pushByte(token);
                return;
            }
            this.processColInfo();
        }
    }
    
    static {
        TDSRequest.footprint = "$Revision:   3.13.1.1  $";
        // States for altRowState, used by getRow, processAltRow and processRow.
        TDSRequest.ALTROW_NONE = 0;
        TDSRequest.ALTROW_END_PREVIOUS = 1;
        TDSRequest.ALTROW_START_RESULT = 2;
        TDSRequest.ALTROW_END_RESULT = 3;
    }
}
