/*
 * Supplies the shared wire encoding for packet classes that stream themselves out through a
 * UtilByteOrderedDataWriter and back in through a UtilByteOrderedDataReader. Integers go out as a
 * length byte followed by only their significant big-endian bytes, and readB2 and readB4 decode
 * them. Byte strings use a CLR form: a value of up to 64 bytes is one length-prefixed chunk, and a
 * longer one is a 254 marker, chunks of at most 64 bytes and a 0 terminator. The readers accept
 * that form plus the single-byte empty markers. Stream read failures and values that exceed a
 * fixed buffer raise UtilException 1002.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/** Abstract class for most of the TTI* classes to implement.
 */
public abstract class TTIDataPacket {

    private static String footprint = "$Revision:   3.7.1.1  $";

    /**
     * Public packet type code; TTIFUN_O3LOG's constructor sets it to 3.
     */
    public int TTCCode;

    public abstract void streamOut (UtilByteOrderedDataWriter writer) throws UtilException;

    public abstract void streamIn (UtilByteOrderedDataReader reader) throws UtilException;

    /**
     * Each of the three zero writers emits one 0 byte, which is the length-prefix encoding of the
     * value zero at any width, the same byte writeB2 and writeB4 produce for 0.
     */
    protected static void writeB4Zero (UtilByteOrderedDataWriter writer) throws UtilException {
        writer.writeInt8(0);
    }
    protected static void writeB2Zero (UtilByteOrderedDataWriter writer) throws UtilException {
        writer.writeInt8(0);
    }
    protected static void writeB1Zero (UtilByteOrderedDataWriter writer) throws UtilException {
        writer.writeInt8(0);
    }
    protected static void writeBoolean (UtilByteOrderedDataWriter writer, boolean b) throws UtilException {
        if (b) writer.writeInt8(1);
        else writer.writeInt8(0);
    }
    protected static void writeB1 (UtilByteOrderedDataWriter writer, byte i) throws UtilException {
        writer.writeInt8(i);
    }

    /**
     * Emits a length byte, then the big-endian bytes from the first nonzero one down; msh turns
     * true at the first significant byte so every lower byte follows it. Example: 0x0100 gives 2,
     * 0x01, 0x00; 5 gives 1, 5; 0 gives just 0. A negative short sign-extends, so -1 gives 2,
     * 0xFF, 0xFF.
     */
    protected static void writeB2 (UtilByteOrderedDataWriter writer, short i) throws UtilException {
        boolean msh = false;
        if ((i & 0xFF00) != 0) {
            writer.writeInt8(2);
            writer.writeInt8((i>>>8)&0xFF);
            msh = true;
        }
        if (((i & 0xFF) != 0) || msh) {
            if (!msh) {
                writer.writeInt8(1);
                msh = true;
            }
            writer.writeInt8(i&0xFF);
        }
        if (!msh) writer.writeInt8(0);
    }

    /**
     * Same scheme over four bytes, so the length byte is 0 to 4. Example: 0x00012345 gives 3,
     * 0x01, 0x23, 0x45.
     */
    protected static void writeB4 (UtilByteOrderedDataWriter writer, int i) throws UtilException {
        boolean msh = false;
        if ((i & 0xFF000000) != 0) {
            writer.writeInt8(4);
            writer.writeInt8((i>>>24)&0xFF);
            msh = true;
        }

        if (((i & 0xFF0000) != 0) || msh) {
            if (!msh) {
                writer.writeInt8(3);
                msh = true;
            }
            writer.writeInt8((i>>>16)&0xFF);
        }

        if (((i & 0xFF00) != 0) || msh) {
            if (!msh) {
                writer.writeInt8(2);
                msh = true;
            }
            writer.writeInt8((i>>>8)&0xFF);
        }

        if (((i & 0xFF) != 0) || msh) {
            if (!msh) {
                writer.writeInt8(1);
                msh = true;
            }
            writer.writeInt8(i&0xFF);
        }

        if (!msh) writer.writeInt8(0);
    }

    /**
     * Any nonzero byte reads as true, which matches the 1 that writeBoolean writes.
     */
    protected static boolean readBoolean (UtilByteOrderedDataReader reader) throws UtilException {
        byte i = reader.readInt8();
        return i != 0;
    }

    protected static byte readB1 (UtilByteOrderedDataReader reader) throws UtilException {
        return reader.readInt8();
    }

    protected static short readB2 (UtilByteOrderedDataReader reader) throws UtilException {
        // the high bit of the length byte marks a negative value
        boolean msbset = false;
        // Example: bytes 0x82, 0x01, 0x00 give length 2 with the sign bit set, value 256, returned
        // as -256. A length outside 0 to 2 after the sign bit is removed reads no further bytes
        // and returns 0.
        int lenSize = reader.readUnsignedInt8();
        if(lenSize > 127) { msbset = true; lenSize -= 128; }
        short theValue = 0;
        switch(lenSize) {
            case 0:
                theValue = 0;
                break;
            case 1:
                theValue = (short)reader.readUnsignedInt8();
                break;
            case 2:
                // The first byte read becomes the high byte of the result.
                int loval=reader.readUnsignedInt8();
                int hival=reader.readUnsignedInt8();
                theValue = (short)(
                    ((0xFFFF&(loval<<8))) | (0xFF&hival));
                break;
        }
        if(msbset) theValue *= -1;
        return theValue;

    }
    
    protected static int readB4 (UtilByteOrderedDataReader reader) throws UtilException {

        // The length byte is read signed and carries no sign flag here, so only 0 to 4 select a
        // case; any other value reads nothing more and returns 0. Example: 3, 0x01, 0x23, 0x45
        // gives 0x12345. A 4-byte value whose top bit is set comes back as a negative int.
        byte lenSize = reader.readInt8();
        int theValue = 0;
        switch(lenSize) {
            case 0:
                theValue = 0;
                break;
            case 1:
                theValue = reader.readUnsignedInt8();
                break;
            case 2:
                theValue = (reader.readUnsignedInt8() << 8) | (reader.readUnsignedInt8()&0xFF); break;
            case 3:
                theValue = (reader.readUnsignedInt8() << 16) | (reader.readUnsignedInt8() << 8) |
                           (reader.readUnsignedInt8()); break;
            case 4:
                theValue = (reader.readUnsignedInt8() << 24) | (reader.readUnsignedInt8() << 16) |
                           (reader.readUnsignedInt8() << 8) | (reader.readUnsignedInt8()); break;
        }

        return theValue;
    }

    /**
     * The returned stream writes CLR chunks through to the writer as they fill; the caller must
     * flush it after the last write to emit the final chunk and any terminator.
     */
    public static OutputStream getCLROutputStream (UtilByteOrderedDataWriter writer, int length) throws UtilException {
        return new CLROutputStream(writer);
    }

    protected static int writeCLR (UtilByteOrderedDataWriter writer, byte[] b) throws UtilException {
        return writeCLR(writer, b, 0, b.length);
    }

    // Writes the stream as a CLR: a single length-prefixed chunk if it fits in 64 bytes,
    // otherwise a 254 marker, length-prefixed chunks and a 0-byte terminator.
    protected static int writeCLR (UtilByteOrderedDataWriter writer, InputStream inp) throws UtilException {
        int retval=0;
        try{
            byte[] tempbuf = new byte[64];
            int readbytes = inp.read(tempbuf);
            // End of stream on the first read counts as 0 bytes, which yields the single-byte
            // empty value 0.
            if(readbytes < 0) readbytes = 0;
            if(readbytes < 64){
                writer.writeInt8(readbytes);
                writer.writeBytes(tempbuf,0,readbytes);
                retval = readbytes;
            }else{
                byte[] tempbuf1 = new byte[64];
                // A second read decides the form: if no more data comes, exactly 64 bytes go out
                // as one chunk with no marker, the same bytes writeCLR produces for a 64-byte
                // array.
                int readbytes1 = inp.read(tempbuf1);
                if(readbytes1 <= 0){
                    writer.writeInt8(64);
                    writer.writeBytes(tempbuf,0,64);
                    retval = 64;
                }else{ //number of chunks > 1
                    writer.writeInt8(254);
                    writer.writeInt8(64);
                    writer.writeBytes(tempbuf,0,64);
                    retval = 64;
                    // Later chunks take whatever each read returns, so their sizes vary up to 64;
                    // retval sums payload bytes, not bytes written. Example: 150 bytes read as 64,
                    // 64 and 22 give 254, 64, data, 64, data, 22, data, 0 and return 150.
                    do {
                        writer.writeInt8(readbytes1);
                        writer.writeBytes(tempbuf1,0,readbytes1);
                        retval += readbytes1;
                    } while ((readbytes1 = inp.read(tempbuf1)) > 0);
                    //Termination
                    writer.writeInt8(0);
                }
            }
        }catch(IOException ioe){
            throw new UtilException(1002);
        }
    return retval;
    }

    protected static int writeCLR (UtilByteOrderedDataWriter writer, byte[] b, int start, int length) throws UtilException {
        int bytestowrite=0, written=0;
        // Example: length 130 gives 254, then chunks of 64, 64 and 2, each preceded by its length,
        // then 0. A length of 64 or less, including 0, is one length byte plus the data.
        if(length > 64) {
            // multichunk
            writer.writeInt8(254);
            do {
                bytestowrite = (length-written) > 64 ? 64: (length-written);
                writer.writeInt8(bytestowrite);
                writer.writeBytes(b, start+written, bytestowrite);
                written += bytestowrite;
            } while(written < length);
            writer.writeInt8(0); // read terminate flag
        } else {
            writer.writeInt8(length);
            writer.writeBytes(b, start, length);
        }
        return length; // works for chunked, too
    }
    
    protected static int readCLRInBuf (UtilByteOrderedDataReader reader, byte[] buf, int maxSize) throws UtilException { 
        int byteRead = 0;
        short firstLen = reader.readUnsignedInt8();
        // A 0 length, like the 0xFF and 0xFD markers, means an empty value; buf is left untouched.
        if ((firstLen == 0) || (firstLen == 0xFF) || (firstLen == 0xFD)) {
            // nothing to read
            return 0;
        }

        if(firstLen == 0xFE) {
            // multichunk
            boolean terminator = true;
            boolean fullread = true;
            int curLen;
            do {
                curLen = reader.readUnsignedInt8();
                // A 0 length byte is the terminator that writeCLR and CLROutputStream write after
                // the last chunk.
                if(curLen <= 0){
                    break;
                }
                else if(curLen == 254 && terminator == false) {
                    curLen = reader.readUnsignedInt8();
                }
                if (curLen < 254 && fullread == true) terminator = false;
                fullread = false;
                // The limit is the smaller of maxSize and the buffer length and is checked before
                // each chunk is read, so nothing is written past buf; exceeding it throws 1002
                // with earlier chunks already stored.
                if (byteRead + curLen > Math.min(maxSize, buf.length)) {
                    throw new UtilException(1002);
                }
                // byteRead advances by the count readBytes reports and becomes the return value.
                byteRead += reader.readBytes(buf, byteRead, curLen);

            } while (true );
            return byteRead;
        } else {
               if (firstLen > Math.min(maxSize, buf.length)) {
                   throw new UtilException(1002);
               }
               // The single-chunk case returns firstLen itself, not the count from readBytes.
               byteRead = reader.readBytes(buf, 0, firstLen);
               return firstLen;
        }
    }

    protected static byte[] readCLR (byte[][] clrcache, UtilByteOrderedDataReader reader, int maxSize) throws UtilException {
        byte[] result = null;
        short firstLen = reader.readUnsignedInt8();
        // Empty markers return clrcache[0], one shared zero-length array created on first use.
        if ((firstLen == 0) || (firstLen == 0xFF) || (firstLen == 0xFD)) {
            // nothing to read
            if (clrcache[0] == null ) {
                clrcache[0] = new byte[0];
            }
            return clrcache[0];
        }

        if(firstLen == 0xFE) {
            // multichunk
            int byteRead = 0;
            boolean terminator = true;
            boolean fullread = true;
            int curLen;
            // maxSize is only the starting capacity here, unlike readCLRInBuf where it is a hard
            // limit. Example: with maxSize 100, a 64-byte chunk after 80 bytes needs 144, so the
            // buffer grows to max(800, 144) = 800, and the result is trimmed to byteRead.
            byte[] buf = new byte[maxSize];
            do {
                curLen = reader.readUnsignedInt8();
                if(curLen <= 0){
					curLen = 0;
					break;
				}
                else if(curLen == 254 && terminator == false){
					curLen = reader.readUnsignedInt8();
				}
                if (curLen < 254 && fullread == true) terminator = false;
                fullread = false;
				if (byteRead+curLen > maxSize) {
					// grow the buffer eightfold, or further if the chunk needs it
					int newSize = Math.max(maxSize*8, byteRead+curLen);
					byte[] newbuf = new byte[newSize];
					System.arraycopy(buf,0,newbuf,0,maxSize);
					maxSize = newSize;
					buf = newbuf;
				}
                byteRead += reader.readBytes(buf, byteRead, curLen);
            } while ( true );
			result = new byte[byteRead];
			System.arraycopy(buf, 0, result,0,byteRead);
            return result;
        } else {
            // short values are served from the cache
            if (firstLen < 21) {
                if (clrcache[firstLen] == null ) {
                    clrcache[firstLen] = new byte[firstLen];
                }
                result = clrcache[firstLen];
            } else {
                result = new byte[firstLen];
            }
           reader.readBytes(result, 0, firstLen);
           return result;
        }
    }

    /**
     * Same decoding as the cached overload, but every result is a new array, including empty ones.
     */
    protected static byte[] readCLR (UtilByteOrderedDataReader reader, int maxSize) throws UtilException {
        byte[] result = null;
        short firstLen = reader.readUnsignedInt8();
        if ((firstLen == 0) || (firstLen == 0xFF) || (firstLen == 0xFD)) {
            // nothing to read
            return new byte[0];
        }

        if(firstLen == 0xFE) {
            // multichunk
            int byteRead = 0;
            boolean terminator = true;
            boolean fullread = true;
            int curLen;
            byte[] buf = new byte[maxSize];
            do {
                curLen = reader.readUnsignedInt8();
                if(curLen <= 0){
                    curLen = 0;
                    break;
                }
                else if(curLen == 254 && terminator == false){
                    curLen = reader.readUnsignedInt8();
                }
                if (curLen < 254 && fullread == true) terminator = false;
                fullread = false;
                if (byteRead+curLen > maxSize) {
                    // grow the buffer eightfold, or further if the chunk needs it
                    int newSize = Math.max(maxSize*8, byteRead+curLen);
                    byte[] newbuf = new byte[newSize];
                    System.arraycopy(buf,0,newbuf,0,maxSize);
                    maxSize = newSize;
                    buf = newbuf;
                }
                byteRead += reader.readBytes(buf, byteRead, curLen);
            } while ( true );
            result = new byte[byteRead];
            System.arraycopy(buf, 0, result,0,byteRead);
            return result;
        } else {
           result = new byte[firstLen];
           reader.readBytes(result, 0, firstLen);
           return result;
        }
    }
    
    protected static byte[] readVCS (UtilByteOrderedDataReader reader) throws UtilException {
        // A B4 length of 0 returns an empty array without reading a CLR. Otherwise the length only
        // sizes the starting buffer, and the CLR that follows decides how many bytes come back.
        int strlen = readB4(reader);
        if (strlen == 0) return new byte[0];
        return readCLR(reader, strlen);
    }

    
}
