/*
 * Provides server-side BLOB and BFILE access by running one anonymous PL/SQL block per operation
 * that calls a dbms_lob routine, sent on the connection's shared Net8 packet under an auxiliary
 * cursor id. Every operation follows the same sequence: build a TTIFUN_OALL7 call with the SQL
 * text and one bind per placeholder, append a TTIRXDDataPacket whose values follow bind order,
 * send and receive, then check a TTIOERDataPacket for a server error before reading bind values
 * back from the reply. The locator bytes are the shared state, and create, write, trim, fileopen
 * and fileclose replace them with the locator the server returns. BFILE locators are opened lazily
 * on the first read or search and closed by close, while write and truncate reject them.
 */
package macromedia.jdbc.oracle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL7;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;

public class OracleImplBlob extends BaseImplBlob {
   private static String footprint;
   /**
    * Locator bytes that identify the LOB on the server; sent as the LOB bind of every call and
    * overwritten with the server's copy after the calls that read it back.
    */
   public byte[] bloblocator;
   /**
    * Statement whose connection supplies the packet, auxiliary cursor id, charset flag and reply
    * processing, and whose comm supplies the exception factory.
    */
   private OracleImplStatement implstmt;
   /**
    * True when the locator refers to a BFILE; this selects the other locator bind type code and
    * makes writeData and truncate fail.
    */
   private boolean IsBFILE;
   /**
    * Tracks whether fileopen has succeeded, so checkBFILEOpen sends it only once; close clears it.
    */
   private boolean IsBFILEOpen;

   /**
    * Wraps an existing locator as an ordinary BLOB, so IsBFILE stays false.
    */
   public OracleImplBlob(byte[] locator, OracleImplStatement stmt) {
      super(stmt.comm.exceptions);
      this.IsBFILE = false;
      this.IsBFILEOpen = false;
      this.implstmt = stmt;
      this.bloblocator = locator;
   }

   public OracleImplBlob(byte[] locator, OracleImplStatement stmt, boolean isFileBFILE) {
      super(stmt.comm.exceptions);
      this.IsBFILE = isFileBFILE;
      this.IsBFILEOpen = false;
      this.implstmt = stmt;
      this.bloblocator = locator;
   }

   // Creates a temporary LOB on the server and copies the parameter's data into it.
   public OracleImplBlob(OracleImplStatement stmt, BaseParameter value) throws SQLException {
      super(stmt.comm.exceptions);
      InputStream fileInput = null;
      this.implstmt = stmt;
      // The locator is not known until the server creates the temporary LOB, so this array is sent
      // for the :lctr bind and replaced from the reply.
      this.bloblocator = new byte[0];
      OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
      // Each helper call in this class runs under the connection's auxiliary cursor id rather than
      // a cursor of the statement.
      short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
      TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
      tti_oall.SetOptions(41);
      tti_oall.SetSqlStmt("begin dbms_lob.createtemporary(:lctr,TRUE); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
      tti_oall.SetBindArraySize(1);
      // The last argument of the locator bind matches the 86 passed to readRXDData when the
      // locator is read back.
      tti_oall.bindParam(1, 113, 0, 0, 86);
      packet.appendTTISubPacket(tti_oall);
      TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
      packet.appendTTISubPacket(tti_rxd);
      tti_rxd.appendRXDData(this.bloblocator, this.exceptions);
      packet.sendRequest();
      packet.receiveReply();
      TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
      TTIOERDataPacket tti_oer = new TTIOERDataPacket();
      // processReply fills tti_oer; a nonzero retCode means the PL/SQL block failed, and its
      // message becomes error 6001 carrying the server SQLState and code.
      this.implstmt.implConn.processReply(null, tti_oer);
      if (tti_oer.retCode != 0) {
         String[] errmsg = new String[]{tti_oer.errMsg};
         throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
      } else {
         // Steps to the returned bind data; the locator read here is the new temporary LOB's, and
         // each writeData call below sends it.
         packet.getNextNextTTISubpacket(tti_rxddata);
         this.bloblocator = tti_rxddata.readRXDData(86, this.exceptions);
         // A parameter with type code 10 holds a String, which is converted to bytes through the
         // parameter's transliterator before copying.
         if (value.type == 10) {
            fileInput = new ByteArrayInputStream(BaseData.stringToBytes((String)value.data, value.transliterator, this.implstmt.comm.exceptions));
         } else {
            // Any other parameter type is read through its binary stream, with -1 passed as the
            // length argument.
            fileInput = value.getBinaryStream(-1, this.implstmt.implConn.connection, this.implstmt.comm.exceptions);
         }

         // Chunk buffer sized by getMaxChunkSize, so each writeData round trip carries at most
         // 16000 bytes.
         byte[] outpstream = new byte[(int)this.getMaxChunkSize()];
         // dbms_lob offsets are 1-based, so the first chunk lands at position 1.
         int position = 1;

         try {
            int count;
            // For 40000 input bytes the loop writes 16000 at 1, 16000 at 16001 and 8000 at 32001,
            // then read returns -1 and the loop ends; empty input writes nothing and leaves an
            // empty temporary LOB.
            while((count = fileInput.read(outpstream)) > 0) {
               this.writeData((long)position, outpstream, 0, count);
               position += count;
            }

         } catch (IOException e) {
            // An I/O failure on the source stream surfaces as SQLException 1017.
            throw this.implstmt.comm.exceptions.getException(1017);
         }
      }
   }

   /**
    * Fixed chunk size used by the copying constructor; it is not obtained from the server.
    */
   public long getMaxChunkSize() {
      return 16000L;
   }

   public boolean CheckIsBFILE() {
      return this.IsBFILE;
   }

   /**
    * Searching is done on the server through dbms_lob.instr in find.
    */
   public boolean supportsSearch() {
      return true;
   }

   /**
    * Returns the 1-based position of the first occurrence of pattern at or after offset, or -1
    * when there is none.
    */
   public long find(byte[] pattern, long offset) throws SQLException {
      if (this.IsBFILE) {
         // A BFILE must be open before dbms_lob can read it, so the first search opens it.
         this.checkBFILEOpen();
      }

      OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
      short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
      TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
      tti_oall.SetOptions(41);
      tti_oall.SetSqlStmt("begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
      // Five binds in placeholder order: result, locator, pattern, offset and occurrence.
      tti_oall.SetBindArraySize(5);
      tti_oall.bindParam(1, 1, 0, 0, 16);
      if (this.IsBFILE) {
         tti_oall.bindParam(2, 114, 0, 0, 86);
      } else {
         tti_oall.bindParam(2, 113, 0, 0, 86);
      }

      // The pattern bind is sized to the pattern's length.
      tti_oall.bindParam(3, 23, 0, 0, pattern.length);
      tti_oall.bindParam(4, 1, 0, 0, 16);
      tti_oall.bindParam(5, 1, 0, 0, 16);
      packet.appendTTISubPacket(tti_oall);
      TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
      packet.appendTTISubPacket(tti_rxd);
      // Input values follow bind order starting at the locator; :rslt is output only and gets no
      // value.
      tti_rxd.appendRXDData(this.bloblocator, this.exceptions);
      tti_rxd.appendRXDData(pattern, this.exceptions);

      try {
         // Numbers travel as decimal text, and the occurrence is fixed at 1 so only the first
         // match counts; if Cp1252 is unavailable, the platform default charset is used instead.
         tti_rxd.appendRXDData(Integer.toString((int)offset).getBytes("Cp1252"), this.exceptions);
         tti_rxd.appendRXDData("1".getBytes("Cp1252"), this.exceptions);
      } catch (UnsupportedEncodingException e) {
         tti_rxd.appendRXDData(Integer.toString((int)offset).getBytes(), this.exceptions);
         tti_rxd.appendRXDData("1".getBytes(), this.exceptions);
      }

      packet.sendRequest();
      packet.receiveReply();
      TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
      TTIOERDataPacket tti_oer = new TTIOERDataPacket();
      this.implstmt.implConn.processReply(null, tti_oer);
      if (tti_oer.retCode != 0) {
         String[] errmsg = new String[]{tti_oer.errMsg};
         throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
      } else {
         packet.getNextNextTTISubpacket(tti_rxddata);

         int result;
         try {
            // The :rslt bind comes back as decimal text and is parsed.
            result = Integer.parseInt(new String(tti_rxddata.readRXDData(16, this.exceptions), "Cp1252"));
         } catch (UnsupportedEncodingException e) {
            result = Integer.parseInt(new String(tti_rxddata.readRXDData(16, this.exceptions)));
         }

         // dbms_lob.instr reports no match as 0, which becomes -1; a match starting at byte 5
         // returns 5.
         return result == 0 ? -1L : (long)result;
      }
   }

   /**
    * Returns the LOB length from dbms_lob.getlength, parsed from decimal text; unlike find and
    * readData it does not call checkBFILEOpen first.
    */
   public long getLength() throws SQLException {
      OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
      short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
      TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
      tti_oall.SetOptions(41);
      tti_oall.SetSqlStmt("begin :len := dbms_lob.getlength(:lctr); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
      tti_oall.SetBindArraySize(2);
      tti_oall.bindParam(1, 1, 0, 0, 16);
      if (this.IsBFILE) {
         tti_oall.bindParam(2, 114, 0, 0, 86);
      } else {
         tti_oall.bindParam(2, 113, 0, 0, 86);
      }

      packet.appendTTISubPacket(tti_oall);
      TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
      packet.appendTTISubPacket(tti_rxd);
      // Only the locator is sent, since :len is output only.
      tti_rxd.appendRXDData(this.bloblocator, this.exceptions);
      packet.sendRequest();
      packet.receiveReply();
      TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
      TTIOERDataPacket tti_oer = new TTIOERDataPacket();
      this.implstmt.implConn.processReply(null, tti_oer);
      if (tti_oer.retCode != 0) {
         String[] errmsg = new String[]{tti_oer.errMsg};
         throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
      } else {
         packet.getNextNextTTISubpacket(tti_rxddata);

         long result;
         try {
            result = (long)Integer.parseInt(new String(tti_rxddata.readRXDData(16, this.exceptions), "Cp1252"));
         } catch (UnsupportedEncodingException e) {
            result = (long)Integer.parseInt(new String(tti_rxddata.readRXDData(16, this.exceptions)));
         }

         return result;
      }
   }

   /**
    * Sends fileclose only for a BFILE that checkBFILEOpen has opened; for any other LOB it just
    * clears the flag, so a second call sends nothing.
    */
   public void close() throws SQLException {
      if (this.IsBFILE && this.IsBFILEOpen) {
         OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
         short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
         TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
         tti_oall.SetOptions(41);
         tti_oall.SetSqlStmt("begin dbms_lob.fileclose(:lctr); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
         tti_oall.SetBindArraySize(1);
         tti_oall.bindParam(1, 114, 0, 0, 86);
         packet.appendTTISubPacket(tti_oall);
         TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
         packet.appendTTISubPacket(tti_rxd);
         tti_rxd.appendRXDData(this.bloblocator, this.exceptions);
         packet.sendRequest();
         packet.receiveReply();
         TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
         TTIOERDataPacket tti_oer = new TTIOERDataPacket();
         this.implstmt.implConn.processReply(null, tti_oer);
         if (tti_oer.retCode != 0) {
            String[] errmsg = new String[]{tti_oer.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
         } else {
            packet.getNextNextTTISubpacket(tti_rxddata);
            // Keeps the locator returned by fileclose for later calls.
            this.bloblocator = tti_rxddata.readRXDData(86, this.exceptions);
         }
      }

      // Reached after a successful close or when nothing was open, so the next read or search
      // reopens the file.
      this.IsBFILEOpen = false;
   }

   /**
    * Reads up to readlen bytes from the 1-based LOB offset into buf starting at off, and returns
    * the byte count the server reports.
    */
   public int readData(byte[] buf, int off, long offset, int readlen) throws SQLException {
      if (this.IsBFILE) {
         this.checkBFILEOpen();
      }

      OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
      short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
      TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
      tti_oall.SetOptions(41);
      tti_oall.SetSqlStmt("begin dbms_lob.read(:v1,:v2,:v3,:v4);end;", this.implstmt.implConn.wireCSmatchesOracleCS);
      tti_oall.SetBindArraySize(4);
      if (this.IsBFILE) {
         tti_oall.bindParam(1, 114, 0, 0, 86);
      } else {
         tti_oall.bindParam(1, 113, 0, 0, 86);
      }

      // Binds 2 and 3 carry the amount and offset as numbers; bind 4 is the output buffer sized to
      // readlen.
      tti_oall.bindParam(2, 1, 0, 0, 16);
      tti_oall.bindParam(3, 1, 0, 0, 16);
      tti_oall.bindParam(4, 23, 0, 0, readlen);
      packet.appendTTISubPacket(tti_oall);
      TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
      packet.appendTTISubPacket(tti_rxd);
      tti_rxd.appendRXDData(this.bloblocator, this.exceptions);

      try {
         // Amount goes before offset to match :v2 and :v3; :v4 gets no input value.
         tti_rxd.appendRXDData(Integer.toString(readlen).getBytes("Cp1252"), this.exceptions);
         tti_rxd.appendRXDData(Integer.toString((int)offset).getBytes("Cp1252"), this.exceptions);
      } catch (UnsupportedEncodingException e) {
         tti_rxd.appendRXDData(Integer.toString(readlen).getBytes(), this.exceptions);
         tti_rxd.appendRXDData(Integer.toString((int)offset).getBytes(), this.exceptions);
      }

      packet.sendRequest();
      packet.receiveReply();
      TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
      TTIOERDataPacket tti_oer = new TTIOERDataPacket();
      this.implstmt.implConn.processReply(null, tti_oer);
      if (tti_oer.retCode != 0) {
         String[] errmsg = new String[]{tti_oer.errMsg};
         throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
      } else {
         packet.getNextNextTTISubpacket(tti_rxddata);

         int count;
         try {
            // dbms_lob.read treats the amount as IN OUT, so the first value returned is the number
            // of bytes actually read, which can be less than readlen near the end of the LOB.
            count = Integer.parseInt(new String(tti_rxddata.readRXDData(16, this.exceptions), "Cp1252"));
         } catch (UnsupportedEncodingException e) {
            count = Integer.parseInt(new String(tti_rxddata.readRXDData(16, this.exceptions)));
         }

         // The data bytes are read only when count is positive; for example, readlen 100 at offset
         // 1 of a 30-byte LOB gives count 30 and copies buf[off] through buf[off+29].
         if (count > 0) {
            byte[] retbuf = tti_rxddata.readRXDData(count, this.exceptions);
            System.arraycopy(retbuf, 0, buf, off, count);
         }

         return count;
      }
   }

   /**
    * Shortens the BLOB to size bytes through dbms_lob.trim; for a BFILE, error 7008 with SQLState
    * S1000 is raised before anything is sent.
    */
   public void truncate(long size) throws SQLException {
      int Newsize = (int)size;
      if (this.IsBFILE) {
         throw this.implstmt.comm.exceptions.getException(7008, "S1000");
      } else {
         OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
         short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
         TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
         tti_oall.SetOptions(41);
         tti_oall.SetSqlStmt("begin dbms_lob.trim(:lctr,:size); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
         tti_oall.SetBindArraySize(2);
         tti_oall.bindParam(1, 113, 0, 0, 86);
         tti_oall.bindParam(2, 1, 0, 0, 16);
         packet.appendTTISubPacket(tti_oall);
         TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
         packet.appendTTISubPacket(tti_rxd);
         tti_rxd.appendRXDData(this.bloblocator, this.exceptions);

         try {
            tti_rxd.appendRXDData(Integer.toString(Newsize).getBytes("Cp1252"), this.exceptions);
         } catch (UnsupportedEncodingException e) {
            tti_rxd.appendRXDData(Integer.toString(Newsize).getBytes(), this.exceptions);
         }

         packet.sendRequest();
         packet.receiveReply();
         TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
         TTIOERDataPacket tti_oer = new TTIOERDataPacket();
         this.implstmt.implConn.processReply(null, tti_oer);
         if (tti_oer.retCode != 0) {
            String[] errmsg = new String[]{tti_oer.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
         } else {
            packet.getNextNextTTISubpacket(tti_rxddata);
            // Keeps the locator returned after the trim for later calls.
            this.bloblocator = tti_rxddata.readRXDData(86, this.exceptions);
         }
      }
   }

   /**
    * Writes len bytes from buf starting at off to the 1-based LOB offset and returns len; no byte
    * count is read back from the server.
    */
   public int writeData(long offset, byte[] buf, int off, int len) throws SQLException {
      if (this.IsBFILE) {
         throw this.implstmt.comm.exceptions.getException(7008, "S1000");
      } else {
         int Offset = (int)offset;
         OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
         short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
         TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
         tti_oall.SetOptions(41);
         tti_oall.SetSqlStmt("begin dbms_lob.write(:lctr,:amnt,:offset,:buf); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
         tti_oall.SetBindArraySize(4);
         tti_oall.bindParam(1, 113, 0, 0, 86);
         tti_oall.bindParam(2, 1, 0, 0, 16);
         tti_oall.bindParam(3, 1, 0, 0, 16);
         // The buffer bind is sized to len, so one call sends exactly one chunk.
         tti_oall.bindParam(4, 23, 0, 0, len);
         packet.appendTTISubPacket(tti_oall);
         TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
         packet.appendTTISubPacket(tti_rxd);
         tti_rxd.appendRXDData(this.bloblocator, this.exceptions);

         try {
            tti_rxd.appendRXDData(Integer.toString(len).getBytes("Cp1252"), this.exceptions);
            tti_rxd.appendRXDData(Integer.toString(Offset).getBytes("Cp1252"), this.exceptions);
         } catch (UnsupportedEncodingException e) {
            tti_rxd.appendRXDData(Integer.toString(len).getBytes(), this.exceptions);
            tti_rxd.appendRXDData(Integer.toString(Offset).getBytes(), this.exceptions);
         }

         // Only the slice from off to off+len is appended, after amount and offset, matching :buf
         // as the fourth bind.
         tti_rxd.appendRXDData(buf, off, len, this.exceptions);
         packet.sendRequest();
         packet.receiveReply();
         TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
         TTIOERDataPacket tti_oer = new TTIOERDataPacket();
         this.implstmt.implConn.processReply(null, tti_oer);
         if (tti_oer.retCode != 0) {
            String[] errmsg = new String[]{tti_oer.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
         } else {
            packet.getNextNextTTISubpacket(tti_rxddata);
            // The returned locator replaces the stored one, so the next chunk in the constructor's
            // loop sends it.
            this.bloblocator = tti_rxddata.readRXDData(86, this.exceptions);
            return len;
         }
      }
   }

   /**
    * Opens a BFILE once per open and close cycle and returns true when it is open; for any other
    * LOB it returns false without a round trip.
    */
   private boolean checkBFILEOpen() throws SQLException {
      if (!this.IsBFILE) {
         return false;
      } else if (this.IsBFILEOpen) {
         return true;
      } else {
         OracleNet8NSPTDAPacket packet = this.implstmt.implConn.NSPTDAPacket;
         short cursorid = this.implstmt.implConn.getAuxiliaryCursorid();
         TTIFUN_OALL7 tti_oall = new TTIFUN_OALL7(cursorid);
         tti_oall.SetOptions(41);
         tti_oall.SetSqlStmt("begin dbms_lob.fileopen(:lctr,:rwmode); end;", this.implstmt.implConn.wireCSmatchesOracleCS);
         tti_oall.SetBindArraySize(2);
         tti_oall.bindParam(1, 114, 0, 0, 86);
         tti_oall.bindParam(2, 1, 0, 0, 16);
         packet.appendTTISubPacket(tti_oall);
         TTIRXDDataPacket tti_rxd = new TTIRXDDataPacket();
         packet.appendTTISubPacket(tti_rxd);
         tti_rxd.appendRXDData(this.bloblocator, this.exceptions);

         try {
            // The mode bind always carries the same fixed value, sent as text.
            tti_rxd.appendRXDData("0".getBytes("Cp1252"), this.exceptions);
         } catch (UnsupportedEncodingException e) {
            tti_rxd.appendRXDData("0".getBytes(), this.exceptions);
         }

         packet.sendRequest();
         packet.receiveReply();
         TTIRXDDataPacket tti_rxddata = new TTIRXDDataPacket();
         TTIOERDataPacket tti_oer = new TTIOERDataPacket();
         this.implstmt.implConn.processReply(null, tti_oer);
         if (tti_oer.retCode != 0) {
            String[] errmsg = new String[]{tti_oer.errMsg};
            throw this.implstmt.comm.exceptions.getException(6001, errmsg, tti_oer.getSQLState(), tti_oer.retCode);
         } else {
            packet.getNextNextTTISubpacket(tti_rxddata);
            this.bloblocator = tti_rxddata.readRXDData(86, this.exceptions);
            // Set only after the server accepts fileopen, so a failed open is retried on the next
            // read or search.
            this.IsBFILEOpen = true;
            return true;
         }
      }
   }

   static {
      footprint = "$Revision:   3.6.2.0  $";
   }
}
