/*
 * Builds the cursor requests for a prepared statement (open, continue, close) into the shared
 * writer and parses the reply code points that come back, tracking whether the cursor is open,
 * held or being continued. Each request method writes a packet header and opens code points, then
 * back-patches each code point length with writeCodePointLength and finally the packet length. On
 * any failure the writer is emptied, so no half-built request remains. processCodePoint handles
 * the cursor-specific reply code points, keeps LOB data in lobBuffer and records where query data
 * ends; every other code point goes to DRDARequest.
 */
package macromedia.jdbc.db2.drda;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

public class DRDACursorRequest extends DRDARequest {

    private static String footprint = "$Revision:   3.14.1.0  $";

    private boolean autoCommit;

    /**
     * Starts false and is only ever set true, by reply code point 8479.
     */
    public boolean isCursorHeldOpen;

    /**
     * Set at the end of closeCursor only when a close request was actually written; an early
     * return for a cursor that is not open leaves it unchanged.
     */
    public boolean explicitlyClosedCursor;

    /**
     * Replaced by a fresh buffer each time code point 5228 arrives, so it holds only the latest
     * LOB value read.
     */
    public UtilPagedTempBuffer lobBuffer;

    /**
     * True from continueQuery until closeCursor; it decides whether code point 8706 records error
     * 7080 or is simply skipped.
     */
    public boolean continuingQuery;

    /**
     * Starts at 9239 and is overwritten by the 16-bit value of reply code point 8450.
     */
    public short queryProtocol;

    public DRDACursorRequest(DB2ImplConnection conn,
            DRDACommunication comm,
            DRDAByteOrderedDataReader reader,
            DRDAByteOrderedDataWriter writer,
            String databaseName,
            DRDAPkgNamCsn packageConsistencyToken,
            boolean autoCommit,
            BaseParameters parameterDescriptions)
    {
        super(conn, comm, reader, writer);
        this.database = databaseName;
        this.packageConsistencyToken = packageConsistencyToken;
        this.autoCommit = autoCommit;
        this.isCursorHeldOpen = false;
        this.queryProtocol = 9239;
        this.parameterDescriptions = parameterDescriptions;
        this.explicitlyClosedCursor = false;
        this.continuingQuery = false;
    }

    public void openCursor(BaseWarnings warnings,
        boolean calledFromExecuteUpdate)
        throws SQLException
    {
        int SBkLength = 0;
        try
        {
            // When parameters exist, the header gets flags 80, which includes bit 0x40 (the bit
            // DRDADepacketizingDataProvider.isChained tests), because a second block carrying the
            // parameter data follows.
            if (parameterDescriptions != null
            && parameterDescriptions.count() != 0)
            {
                SBkLength = writePacketHeader((short)1,
                    (short)80,
                    (short)2);
            }
            else
            {
                SBkLength = writePacketHeader((short)1,
                    (short)0,
                    (short)2);
            }

            int OPNstartPos = writeCodePoint((short)8204);
            writePKGNAMCSN(packageConsistencyToken);

            // Length 8, code point 0x2114, value 0x7FFF
            writer.writeInt16(8);
            writer.writeInt16(0x2114);
            writer.writeInt32(0x7FFF);
            // Lengths are patched innermost first: the code point length after its contents, then
            // the packet length, so each length covers everything written after its own start.
            writeCodePointLength(OPNstartPos);

            writePacketLength(SBkLength);

            int BBkLength = 0;

            // This must be the same non-empty test as above, or the chaining flag in the first
            // header would announce a block that is never written.
            if (parameterDescriptions != null
            && parameterDescriptions.count() != 0)
            {
                BBkLength = writePacketHeader((short)3,
                    (short)0,
                    (short)2);

                // SQLDTA command and command length follows.
                int SQLDTAstartPos = writeCodePoint((short)9234);

                // Parameter descriptor
                int FDODTAstartPos = writeCodePoint((short)16);
                writeFDODSC(calledFromExecuteUpdate);
                writeCodePointLength(FDODTAstartPos);

                // Parameter data
                int EXTDTAstartPos = writeCodePoint((short)5242);
                writeFDODTA();
                writeCodePointLength(EXTDTAstartPos);

                // SQLDTA's length is patched last so it covers both the descriptor code point and
                // the data code point nested inside it.
                writeCodePointLength(SQLDTAstartPos);

                writePacketLength(BBkLength);
            }
        }
        catch (Exception exc)
        {

            try
            {
                // Discarding the partly written request keeps a truncated request from going out
                // ahead of the next one; a failure to empty is ignored so that the original error
                // is the one thrown.
                writer.empty();
            }
            catch (UtilException utilEx)
            {
            }
            if (exc instanceof UtilException)
            {
                throw comm.exceptions.getException(exc);
            }
            else
            {
                throw (SQLException)exc;
            }
        }
    }

    public void continueQuery(BaseWarnings warnings)
        throws SQLException
    {
        try
        {
            // With no open cursor, nothing is written and continuingQuery stays unchanged.
            if (!isCursorOpen)
            {
                return;
            }

            // We are continuing the query, not closing it
            continuingQuery = true;

            // A chained OUTOVR follows for LOBs
            int dssFlags = 0;
            // Flags 80, which include chaining bit 0x40, are set only when an OUTOVR block will
            // follow this request.
            if (useOUTOVRlob)
            {
                dssFlags = 80;
            }

            int SBkLength =
                    writePacketHeader((short)1,
                    (short)dssFlags,
                    (short)1);

            int CNTQRYstartPos = writeCodePoint((short)8198);
            writePKGNAMCSN(packageConsistencyToken);

            // Length 8, code point 0x2114, value 0x7FFF
            writer.writeInt16(8);
            writer.writeInt16(0x2114);
            writer.writeInt32(0x7FFF);
            writeCodePointLength(CNTQRYstartPos);

            writePacketLength(SBkLength);

            if (useOUTOVRlob)
            {
                // Add OUTOVR to output descriptors
                int RDBSLRst =
                        writePacketHeader((short)3,
                        (short)0,
                        (short)1);

                int OUTOVRstartPos = writeCodePoint((short)9237);
                writeOUTOVRdesc();
                writeCodePointLength(OUTOVRstartPos);

                writeCodePointLength(RDBSLRst);
            }
        }
        catch (Exception exc)
        {
            try
            {
                writer.empty();
            }
            catch (UtilException utilEx)
            {
            }
            if (exc instanceof UtilException)
            {
                throw comm.exceptions.getException(exc);
            }
            else
            {
                throw (SQLException)exc;
            }
        }
    }

    public void closeCursor(BaseWarnings warnings)
        throws SQLException
    {
        try
        {
            continuingQuery = false;
            if (!isCursorOpen)
            {
                return;
            }

            int CLSQRYstartPos;
            int SBkLength = 0;
            // Under autocommit, the close request is chained (64 is bit 0x40) to a second block
            // holding the code point the code names ENDUOWRM, so the two are sent together.
            if (autoCommit)
            {
                SBkLength =
                        writePacketHeader((short)1,
                        (short)64,
                        (short)1);
            }
            else
            {
                SBkLength = writePacketHeader((short)1,
                    (short)0,
                    (short)1);
            }
            CLSQRYstartPos = writeCodePoint((short)8197);
            writePKGNAMCSN(packageConsistencyToken);

            writeCodePointLength(CLSQRYstartPos);
            writePacketLength(SBkLength);

            if (autoCommit)
            {
                int RDBSLRst = writePacketHeader((short)1,
                    (short)0,
                    (short)2);
                // This code point has no body, so its length is patched right after it is opened.
                int ENDUOWRMstartPos = writeCodePoint((short)8206);
                writeCodePointLength(ENDUOWRMstartPos);
                writePacketLength(RDBSLRst);
            }
        }
        catch (Exception exc)
        {
            try
            {
                writer.empty();
            }
            catch (UtilException utilEx)
            {
            }
            if (exc instanceof UtilException)
            {
                throw comm.exceptions.getException(exc);
            }
            else
            {
                throw (SQLException)exc;
            }
        }
        // Reached only after a close request was written; both thrown exceptions and the early
        // return skip it.
        explicitlyClosedCursor = true;
    }

    /*
     * True = We have processed the reply data and are continuing to parse
     * False = We have determined there is no point in parsing and have jumped
     * to the end.
     */
    public boolean processCodePoint(int codePointLength,
        int codePoint,
        BaseWarnings warnings)
        throws SQLException
    {
        try
        {

            switch (codePoint)
            {
                case 5228:
                {
                    // LOB data; length marker 0x8008 means the actual
                    // length follows as a 32-bit value
                    int lobLength;
                    // A length field of 0x8008 means the real length follows as 32 bits. For
                    // example, codePointLength 0x8004 plus 4 gives 0x8008, so readInt32 supplies
                    // the length; any other value is used as the length itself.
                    if ((short)(codePointLength + 4) == (short)0x8008)
                    {
                        lobLength = reader.readInt32();
                    }
                    else
                    {
                        lobLength = codePointLength;
                    }
                    long writePosition = 0L;
                    lobBuffer = new UtilPagedTempBuffer();
                    byte[] chunk = new byte[16384];
                    int bytesRead;
                    // Copies in pieces of at most 16384 bytes, advancing by what readBytes
                    // actually returned; for example, 40000 bytes take reads of 16384, 16384 and
                    // 7232 when each read is full.
                    while (lobLength > 0)
                    {
                        bytesRead = reader.readBytes(chunk, 0, Math.min(16384, lobLength));
                        writePosition += lobBuffer.write(writePosition, chunk, 0, bytesRead);
                        lobLength -= bytesRead;
                    }
                    // Returning false tells the caller that this reply needs no further parsing.
                    return false;
                }
                case 8450:
                {
                    queryProtocol = reader.readInt16();
                    return true;
                }
                case 8469:
                {
                    // Skip the one-byte value
                    reader.readInt8();
                    return true;
                }
                case 8479:
                {
                    if (reader.readInt8() == 0xF1)
                    {
                        isCursorHeldOpen = true;
                    }
                    return true;
                }
                case 8706:
                {
                    isCursorOpen = false;
                    // While a query is being continued, a closed cursor is an error the caller
                    // must see, so it is stored as 7080; otherwise the code point's body is
                    // skipped and the close passes silently.
                    if (continuingQuery)
                    {
                        // Cursor is implicitly closed
                        exception = comm.exceptions.getException(7080);
                        return true;
                    }
                    else
                    {
                        reader.readAndDiscardBytes(codePointLength);
                        return true;
                    }
                }
                case 8709:
                {
                    isCursorOpen = true;
                    return true;
                }
                // These three code points only mark the cursor closed; unlike 8719, they discard
                // no body here.
                case 8715:
                case 8716:
                case 8722:
                {
                    isCursorOpen = false;
                    return true;
                }
                case 8719:
                {
                    reader.readAndDiscardBytes(codePointLength);
                    isCursorOpen = false;
                    return true;
                }
                case 9242:
                {
                    processFDODSC(codePointLength, false);
                    return true;
                }
                case 9243:
                {
                    // The end position tells the caller where the query data stops; for example,
                    // read position 1000 and length 250 give 1250.
                    queryDataLen = codePointLength;
                    queryDataEndPosition =
                            (int)reader.getCurrentReadPosition()
                                    + codePointLength;

                    // In modes 0 and 1 the caller reads the data itself, so parsing stops here; in
                    // any other mode the cursor is marked closed and parsing continues.
                    if (processMode == 1
                    || processMode == 0)
                    {
                        // The caller takes care of this
                        return false;
                    }
                    else
                    {
                        isCursorOpen = false;
                        return true;
                    }
                }
                default:
                {
                    return super.processCodePoint(codePointLength,
                        codePoint,
                        warnings);
                }
            }
        }
        catch (UtilException utilexc)
        {
            throw comm.exceptions.getException(utilexc);
        }
    }

    public final void writeOUTOVRdesc()
        throws UtilException
    {
        // One 3-byte entry per column follows a 3-byte header, so the first byte is count*3+3; for
        // example, 4 columns give 15.
        int outOvrRLength = columnDescriptions.count(0);
        // Descriptor length, type and identifier
        writer.writeInt8((outOvrRLength * 3) + 3);
        writer.writeInt8(118);
        writer.writeInt8(208);
        for (int i = 0; i < outOvrRLength; i++)
        {
            // Columns are numbered from 1 in columnDescriptions, hence i + 1.
            DRDAColumn descript =
                    (DRDAColumn)(columnDescriptions.get(i + 1));
            // BLOB and CLOB columns get a type byte plus a 16-bit 4; every other column still gets
            // exactly three bytes, so the length written above stays correct.
            if (descript.type == Types.BLOB)
            {
                // Set BLOB type
                writer.writeInt8(25);
                writer.writeInt16(4);
            }
            else if (descript.type == Types.CLOB)
            {
                // Set CLOB type
                writer.writeInt8(27);
                writer.writeInt16(4);
            }
            else
            {
                // Other columns get three zero bytes
                writer.writeFillerBytes((byte)0, 3);
            }
        }
        // Trailing fixed descriptor bytes
        writer.writeInt8(9);
        writer.writeInt8(113);
        writer.writeInt8(224);
        writer.writeInt8(84);
        writer.writeInt8(0);
        writer.writeInt8(1);
        writer.writeInt8(208);

        writer.writeInt8(0);
        writer.writeInt8(1);
        writer.writeInt8(6);
        writer.writeInt8(113);
        writer.writeInt8(240);
        writer.writeInt8(224);
        writer.writeInt8(0);
        writer.writeInt8(0);
    }

}
