/*
 * Implements a character LOB held on the Oracle server through a locator byte array. Each
 * operation sends one anonymous PL/SQL block calling a dbms_lob routine over the connection's
 * shared packet, using an auxiliary cursor. The steps are always the same: describe the binds on
 * an OALL7 function, then append the bind values in bind order (locator first), send, and receive.
 * Next the reply is processed into an error packet, a nonzero return code is thrown, and the
 * outputs are read from the next subpacket. Calls that can change the locator store the one the
 * server returns, so later calls send the current bytes.
 */
package macromedia.jdbc.oracle;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL7;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliteratorForUCS2;

public class OracleImplClob extends BaseImplClob {
    private static String footprint = "$Revision:   3.9.1.0  $";
    /**
     * Opaque server locator for this LOB; createtemporary, trim and write replace it with the
     * locator returned in the reply, and every call sends whatever it holds at that moment.
     */
    public byte[] cloblocator;
    /**
     * Used in readData to re-encode text into the two-byte encoding when getCharacterEncoding
     * returns 2.
     */
    private UtilTransliteratorForUCS2 UCS2transliterator;
    /**
     * Source of the connection, its shared packet, the auxiliary cursor id, the reader's
     * transliterator and the exception factory used by every call.
     */
    private OracleImplStatement implstmt;

    /**
     * Wraps a locator the caller already has; unlike the other constructor, nothing is sent to the
     * server here.
     */
    public OracleImplClob(byte[] cloblocator, OracleImplStatement statement) {
        super(statement.comm.exceptions);
        this.implstmt = statement;
        this.UCS2transliterator = new UtilTransliteratorForUCS2();
        this.cloblocator = cloblocator;
    }

    /**
     * Creates a temporary LOB on the server, then copies the parameter's whole content into it,
     * one chunk per write round trip.
     */
    public OracleImplClob(OracleImplStatement statement, BaseParameter parameter) throws SQLException {
        super(statement.comm.exceptions);
        this.implstmt = statement;
        // An empty locator goes out as the value for :lctr; the real one comes back in the reply.
        this.cloblocator = new byte[0];
        this.UCS2transliterator = new UtilTransliteratorForUCS2();
        OracleNet8NSPTDAPacket oracleNet8NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
        short auxiliaryCursorid = this.implstmt.implConn.getAuxiliaryCursorid();
        TTIFUN_OALL7 function = new TTIFUN_OALL7(auxiliaryCursorid);
        function.SetOptions(41);
        function.SetSqlStmt("begin dbms_lob.createtemporary(:lctr,TRUE); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
        function.SetBindArraySize(1);
        function.bindParam(1, 112, 0, 0, 86);
        oracleNet8NSPTDAPacket.appendTTISubPacket(function);
        TTIRXDDataPacket datapacket = new TTIRXDDataPacket();
        oracleNet8NSPTDAPacket.appendTTISubPacket(datapacket);
        datapacket.appendRXDData(this.cloblocator, this.exceptions);
        oracleNet8NSPTDAPacket.sendRequest();
        oracleNet8NSPTDAPacket.receiveReply();
        TTIRXDDataPacket rxdPacket = new TTIRXDDataPacket();
        TTIOERDataPacket oerPacket = new TTIOERDataPacket();
        // processReply fills oerPacket; a nonzero retCode becomes exception 6001 carrying the
        // server message, SQL state and code, before any output is read.
        this.implstmt.implConn.processReply(null, oerPacket);
        if (oerPacket.retCode != 0) {
            String[] k2javabugExArgs = {oerPacket.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, k2javabugExArgs, oerPacket.getSQLState(), oerPacket.retCode);
        }
        oracleNet8NSPTDAPacket.getNextNextTTISubpacket(rxdPacket);
        // The new temporary locator replaces the empty one, so the writes below address the
        // created LOB.
        this.cloblocator = rxdPacket.readRXDData(86, this.exceptions);
        Reader reader = null;
        // These parameter types are read through a character stream reader; any other type is
        // written as the text of its toString().
        if (parameter.type == 18 || parameter.type == 10 || parameter.type == 15 || parameter.type == 2 || parameter.type == 14 || parameter.type == 17 || parameter.type == 20) {
            reader = parameter.getCharacterStreamReader(-1, this.implstmt.implConn.connection, this.implstmt.comm.exceptions);
        } else {
            reader = new StringReader(parameter.data.toString());
        }
        getCharacterEncodingString();
        // Chunk buffer of getMaxChunkSize() characters (20000); each read fills at most that many.
        char[] bytearray = new char[(int) getMaxChunkSize()];
        int nLen = 0;
        // LOB offsets start at 1 and advance by the characters just written. A 45000-character
        // value is written at 1 (20000), 20001 (20000) and 40001 (5000); the next read returns -1
        // and the constructor returns.
        int lPos = 1;
        try {
            while (true) {
                nLen = reader.read(bytearray);
                if (nLen > 0) {
                    mywriteData(lPos, new String(bytearray, 0, nLen), nLen);
                    lPos += nLen;
                } else {
                    return;
                }
            }
        } catch (IOException ioe) {
            // Any read failure from the parameter's reader is reported as exception 1017.
            throw this.implstmt.comm.exceptions.getException(1017);
        }
    }

    /**
     * Upper bound on characters per write in the parameter constructor.
     */
    public long getMaxChunkSize() {
        return 20000L;
    }

    public boolean supportsSearch() {
        return true;
    }

    /**
     * Uses dbms_lob.instr to find the first occurrence (occ is sent as 1) of the encoded search
     * string at or after pos. The server's 0 for "not found" is returned as -1. For example,
     * searching "abc" in "xxabc" from 1 gives 3.
     */
    public long find(String searchstr, long pos) throws SQLException {
        byte[] searchbytes;
        // Offsets are sent as int decimal text, so pos is narrowed to int.
        int iPosition = (int) pos;
        try {
            searchbytes = this.implstmt.comm.getReader().getTransliterator().encode(searchstr);
        } catch (UtilException e) {
            throw this.implstmt.comm.exceptions.getException(e);
        }
        OracleNet8NSPTDAPacket oracleNet8NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
        short auxiliaryCursorid = this.implstmt.implConn.getAuxiliaryCursorid();
        TTIFUN_OALL7 function = new TTIFUN_OALL7(auxiliaryCursorid);
        function.SetOptions(41);
        function.SetSqlStmt("begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
        function.SetBindArraySize(5);
        function.bindParam(1, 1, 0, 0, 16);
        function.bindParam(2, 112, 0, 0, 86);
        // The pattern bind is sized at twice the encoded length of the search string.
        function.bindParam(3, 1, 0, 0, 2 * searchbytes.length);
        function.bindParam(4, 1, 0, 0, 16);
        function.bindParam(5, 1, 0, 0, 16);
        oracleNet8NSPTDAPacket.appendTTISubPacket(function);
        TTIRXDDataPacket datapacket = new TTIRXDDataPacket();
        oracleNet8NSPTDAPacket.appendTTISubPacket(datapacket);
        datapacket.appendRXDData(this.cloblocator, this.exceptions);
        datapacket.appendRXDData(searchbytes, this.exceptions);
        try {
            // Numeric bind values travel as decimal digits encoded in Cp1252; if that charset is
            // unavailable, the platform default encoding is used.
            datapacket.appendRXDData(Integer.toString(iPosition).getBytes("Cp1252"), this.exceptions);
            datapacket.appendRXDData("1".getBytes("Cp1252"), this.exceptions);
        } catch (UnsupportedEncodingException e2) {
            datapacket.appendRXDData(Integer.toString(iPosition).getBytes(), this.exceptions);
            datapacket.appendRXDData("1".getBytes(), this.exceptions);
        }
        oracleNet8NSPTDAPacket.sendRequest();
        oracleNet8NSPTDAPacket.receiveReply();
        TTIRXDDataPacket rxdPacket = new TTIRXDDataPacket();
        TTIOERDataPacket oerPacket = new TTIOERDataPacket();
        this.implstmt.implConn.processReply(null, oerPacket);
        if (oerPacket.retCode != 0) {
            String[] k2javabugExArgs = {oerPacket.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, k2javabugExArgs, oerPacket.getSQLState(), oerPacket.retCode);
        }
        oracleNet8NSPTDAPacket.getNextNextTTISubpacket(rxdPacket);
        String returndata = "";
        try {
            returndata = new String(rxdPacket.readRXDData(16, this.exceptions), "Cp1252");
        } catch (UnsupportedEncodingException e3) {
            returndata = new String(rxdPacket.readRXDData(16, this.exceptions));
        }
        // The result arrives as decimal text; a non-numeric reply raises NumberFormatException
        // from parseInt.
        int retvalue = Integer.parseInt(returndata);
        if (retvalue == 0) {
            retvalue = -1;
        }
        return retvalue;
    }

    /**
     * Returns the value of dbms_lob.getlength for the current locator, parsed from the decimal
     * text in the first output.
     */
    public long getLength() throws SQLException {
        OracleNet8NSPTDAPacket oracleNet8NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
        short auxiliaryCursorid = this.implstmt.implConn.getAuxiliaryCursorid();
        TTIFUN_OALL7 function = new TTIFUN_OALL7(auxiliaryCursorid);
        function.SetOptions(41);
        function.SetSqlStmt("begin :len := dbms_lob.getlength(:lctr); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
        function.SetBindArraySize(2);
        function.bindParam(1, 1, 0, 0, 16);
        function.bindParam(2, 112, 0, 0, 86);
        oracleNet8NSPTDAPacket.appendTTISubPacket(function);
        TTIRXDDataPacket datapacket = new TTIRXDDataPacket();
        oracleNet8NSPTDAPacket.appendTTISubPacket(datapacket);
        datapacket.appendRXDData(this.cloblocator, this.exceptions);
        oracleNet8NSPTDAPacket.sendRequest();
        oracleNet8NSPTDAPacket.receiveReply();
        TTIRXDDataPacket rxdPacket = new TTIRXDDataPacket();
        TTIOERDataPacket oerPacket = new TTIOERDataPacket();
        this.implstmt.implConn.processReply(null, oerPacket);
        if (oerPacket.retCode != 0) {
            String[] k2javabugExArgs = {oerPacket.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, k2javabugExArgs, oerPacket.getSQLState(), oerPacket.retCode);
        }
        oracleNet8NSPTDAPacket.getNextNextTTISubpacket(rxdPacket);
        String returndata = "";
        try {
            returndata = new String(rxdPacket.readRXDData(16, this.exceptions), "Cp1252");
        } catch (UnsupportedEncodingException e) {
            returndata = new String(rxdPacket.readRXDData(16, this.exceptions));
        }
        return Integer.parseInt(returndata);
    }

    public void close() throws SQLException {
    }

    /**
     * Returns 1 for the three server charset ids tested here and 2 for every other id; readData
     * relies on 2 to choose the UCS-2 transliterator.
     */
    public int getCharacterEncoding() {
        int encoding = 0;
        if (this.implstmt.implConn.currentOraCharset == 31 || this.implstmt.implConn.currentOraCharset == 1 || this.implstmt.implConn.currentOraCharset == 178) {
            encoding = 1;
        } else {
            encoding = 2;
        }
        return encoding;
    }

    /**
     * Maps the same three charset ids to ISO-8859-1, and all others to UnicodeBigUnmarked,
     * matching getCharacterEncoding's 1 and 2.
     */
    public String getCharacterEncodingString() {
        Object obj = null;
        String encoding = "UnicodeBigUnmarked";
        if (this.implstmt.implConn.currentOraCharset == 31 || this.implstmt.implConn.currentOraCharset == 1 || this.implstmt.implConn.currentOraCharset == 178) {
            encoding = "ISO-8859-1";
        } else {
            encoding = "UnicodeBigUnmarked";
        }
        return encoding;
    }

    /**
     * Reads up to len units starting at 1-based pos with dbms_lob.read and copies them into buf at
     * bufferPosition. It returns the number of bytes copied, which can differ from the server's
     * amount when the data is re-encoded.
     */
    public int readData(byte[] buf, int bufferPosition, long pos, int len) throws SQLException {
        byte[] mybuffer;
        int iPosition = (int) pos;
        OracleNet8NSPTDAPacket oracleNet8NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
        short auxiliaryCursorid = this.implstmt.implConn.getAuxiliaryCursorid();
        TTIFUN_OALL7 function = new TTIFUN_OALL7(auxiliaryCursorid);
        function.SetOptions(41);
        function.SetSqlStmt("begin dbms_lob.read(:v1,:v2,:v3,:v4);end;", this.implstmt.implConn.wireCSmatchesOracleCS);
        function.SetBindArraySize(4);
        function.bindParam(1, 112, 0, 0, 86);
        function.bindParam(2, 1, 0, 0, 16);
        function.bindParam(3, 1, 0, 0, 16);
        // The data bind is sized at three bytes per requested unit, capped at 32000 once len
        // exceeds 10000. For example, len 100 gives 300, and len 20000 gives 32000.
        function.bindParam(4, 1, 0, 0, len > 10000 ? 32000 : 3 * len);
        oracleNet8NSPTDAPacket.appendTTISubPacket(function);
        TTIRXDDataPacket datapacket = new TTIRXDDataPacket();
        oracleNet8NSPTDAPacket.appendTTISubPacket(datapacket);
        datapacket.appendRXDData(this.cloblocator, this.exceptions);
        try {
            datapacket.appendRXDData(Integer.toString(len).getBytes("Cp1252"), this.exceptions);
            datapacket.appendRXDData(Integer.toString(iPosition).getBytes("Cp1252"), this.exceptions);
        } catch (UnsupportedEncodingException e) {
            datapacket.appendRXDData(Integer.toString(len).getBytes(), this.exceptions);
            datapacket.appendRXDData(Integer.toString(iPosition).getBytes(), this.exceptions);
        }
        oracleNet8NSPTDAPacket.sendRequest();
        oracleNet8NSPTDAPacket.receiveReply();
        TTIRXDDataPacket rxdPacket = new TTIRXDDataPacket();
        TTIOERDataPacket oerPacket = new TTIOERDataPacket();
        this.implstmt.implConn.processReply(null, oerPacket);
        if (oerPacket.retCode != 0) {
            String[] k2javabugExArgs = {oerPacket.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, k2javabugExArgs, oerPacket.getSQLState(), oerPacket.retCode);
        }
        oracleNet8NSPTDAPacket.getNextNextTTISubpacket(rxdPacket);
        String returndata = "";
        try {
            returndata = new String(rxdPacket.readRXDData(16, this.exceptions), "Cp1252");
        } catch (UnsupportedEncodingException e2) {
            returndata = new String(rxdPacket.readRXDData(16, this.exceptions));
        }
        // The first output is the amount the server actually read; the data follows it in the same
        // subpacket.
        int count = Integer.parseInt(returndata);
        // A count of zero or less copies nothing and is returned unchanged.
        if (count > 0) {
            mybuffer = rxdPacket.readRXDData(count, this.exceptions);
            // Data from a multi-byte server charset is re-encoded into the clob's encoding
            if (this.implstmt.implConn.currentOraCharset != 31 && this.implstmt.implConn.currentOraCharset != 1 && this.implstmt.implConn.currentOraCharset != 178) {
                try {
                    String databuf = this.implstmt.comm.getReader().getTransliterator().decode(mybuffer, 0, mybuffer.length);
                    int[] lengths = new int[1];
                    if (getCharacterEncoding() == 2) {
                        mybuffer = this.UCS2transliterator.encode(databuf);
                    } else {
                        mybuffer = databuf.getBytes(BaseImplClob.getEncodingName(getCharacterEncoding()));
                    }
                    int bytesread = mybuffer.length;
                    count = bytesread;
                } catch (UtilException e3) {
                    throw this.implstmt.comm.exceptions.getException(e3);
                } catch (UnsupportedEncodingException e4) {
                }
            }
            // buf must have room for count bytes from bufferPosition, or arraycopy throws.
            System.arraycopy(mybuffer, 0, buf, bufferPosition, count);
        }
        return count;
    }

    /**
     * Shortens the LOB to len with dbms_lob.trim and keeps the locator returned by the server.
     */
    public void truncate(long len) throws SQLException {
        int iLength = (int) len;
        OracleNet8NSPTDAPacket oracleNet8NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
        short auxiliaryCursorid = this.implstmt.implConn.getAuxiliaryCursorid();
        TTIFUN_OALL7 function = new TTIFUN_OALL7(auxiliaryCursorid);
        function.SetOptions(41);
        function.SetSqlStmt("begin dbms_lob.trim(:lctr,:size); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
        function.SetBindArraySize(2);
        function.bindParam(1, 112, 0, 0, 86);
        function.bindParam(2, 1, 0, 0, 16);
        oracleNet8NSPTDAPacket.appendTTISubPacket(function);
        TTIRXDDataPacket datapacket = new TTIRXDDataPacket();
        oracleNet8NSPTDAPacket.appendTTISubPacket(datapacket);
        datapacket.appendRXDData(this.cloblocator, this.exceptions);
        try {
            datapacket.appendRXDData(Integer.toString(iLength).getBytes("Cp1252"), this.exceptions);
        } catch (UnsupportedEncodingException e) {
            datapacket.appendRXDData(Integer.toString(iLength).getBytes(), this.exceptions);
        }
        oracleNet8NSPTDAPacket.sendRequest();
        oracleNet8NSPTDAPacket.receiveReply();
        TTIRXDDataPacket rxdPacket = new TTIRXDDataPacket();
        TTIOERDataPacket oerPacket = new TTIOERDataPacket();
        this.implstmt.implConn.processReply(null, oerPacket);
        if (oerPacket.retCode != 0) {
            String[] k2javabugExArgs = {oerPacket.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, k2javabugExArgs, oerPacket.getSQLState(), oerPacket.retCode);
        }
        oracleNet8NSPTDAPacket.getNextNextTTISubpacket(rxdPacket);
        this.cloblocator = rxdPacket.readRXDData(86, this.exceptions);
    }

    /**
     * Writes buf at 1-based pos with dbms_lob.write. The amount sent is the caller's bytesToWrite,
     * not the encoded length; the data bind is sized to the encoded bytes. It stores the returned
     * locator and returns bytesToWrite unchanged.
     */
    public int mywriteData(long pos, String buf, int bytesToWrite) throws SQLException {
        byte[] outbuf;
        int nPos = (int) pos;
        try {
            // The text is encoded with the connection's transliterator, the same one find and
            // readData use.
            outbuf = this.implstmt.comm.getReader().getTransliterator().encode(buf);
        } catch (UtilException e) {
            throw this.implstmt.comm.exceptions.getException(e);
        }
        OracleNet8NSPTDAPacket oracleNet8NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
        short auxiliaryCursorid = this.implstmt.implConn.getAuxiliaryCursorid();
        TTIFUN_OALL7 function = new TTIFUN_OALL7(auxiliaryCursorid);
        function.SetOptions(41);
        function.SetSqlStmt("begin dbms_lob.write(:lctr,:amnt,:offset,:buf); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
        function.SetBindArraySize(4);
        function.bindParam(1, 112, 0, 0, 86);
        function.bindParam(2, 1, 0, 0, 16);
        function.bindParam(3, 1, 0, 0, 16);
        function.bindParam(4, 1, 0, 0, outbuf.length);
        oracleNet8NSPTDAPacket.appendTTISubPacket(function);
        TTIRXDDataPacket datapacket = new TTIRXDDataPacket();
        oracleNet8NSPTDAPacket.appendTTISubPacket(datapacket);
        datapacket.appendRXDData(this.cloblocator, this.exceptions);
        try {
            datapacket.appendRXDData(Integer.toString(bytesToWrite).getBytes("Cp1252"), this.exceptions);
            datapacket.appendRXDData(Integer.toString(nPos).getBytes("Cp1252"), this.exceptions);
        } catch (UnsupportedEncodingException e2) {
            datapacket.appendRXDData(Integer.toString(bytesToWrite).getBytes(), this.exceptions);
            datapacket.appendRXDData(Integer.toString(nPos).getBytes(), this.exceptions);
        }
        // The data is appended last, after the locator, amount and offset, matching the :lctr,
        // :amnt, :offset, :buf order of the statement.
        datapacket.appendRXDData(outbuf, this.exceptions);
        oracleNet8NSPTDAPacket.sendRequest();
        oracleNet8NSPTDAPacket.receiveReply();
        TTIRXDDataPacket rxdPacket = new TTIRXDDataPacket();
        TTIOERDataPacket oerPacket = new TTIOERDataPacket();
        this.implstmt.implConn.processReply(null, oerPacket);
        if (oerPacket.retCode != 0) {
            String[] k2javabugExArgs = {oerPacket.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, k2javabugExArgs, oerPacket.getSQLState(), oerPacket.retCode);
        }
        oracleNet8NSPTDAPacket.getNextNextTTISubpacket(rxdPacket);
        this.cloblocator = rxdPacket.readRXDData(86, this.exceptions);
        return bytesToWrite;
    }

    /**
     * Decodes bytesPerChar times bytesToWrite bytes from buf, starting at bufferstartpos, in this
     * LOB's encoding, then delegates to mywriteData. For example, with 2 bytes per character,
     * writing 5 characters decodes 10 bytes.
     */
    public int writeData(long pos, byte[] buf, int bufferstartpos, int bytesToWrite) throws SQLException {
        int nPos = (int) pos;
        String outbuf = "";
        try {
            int bytesPerChar = macromedia.jdbc.base.BaseImplClob.getBytesPerChar(this);
            outbuf = new String(buf, bufferstartpos, bytesPerChar * bytesToWrite, macromedia.jdbc.base.BaseImplClob.getEncodingName(getCharacterEncoding()));
        } catch (UnsupportedEncodingException e) {
        }
        return mywriteData(pos, outbuf, bytesToWrite);
    }
}
