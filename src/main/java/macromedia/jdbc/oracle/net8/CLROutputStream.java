/*
 * Encodes everything written to it as one chunked, length-prefixed value on the wrapped writer,
 * holding up to 64 bytes in tempbuf until a full chunk can go out. The first time a write
 * overflows the buffer, a 254 marker goes out before the first 64-byte chunk. flush then writes
 * the remaining bytes as a final chunk and, only if the marker was written, a 0 terminator. flush
 * must be called once after the last write; later flush calls write nothing.
 */
package macromedia.jdbc.oracle.net8;

import java.io.IOException;
import java.io.OutputStream;

import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

class CLROutputStream extends OutputStream {

    private byte[] tempbuf = null;
    private int bytesintempbuf;

    private UtilByteOrderedDataWriter thewriter = null;
    private boolean flushed, firstchunk;
    private int totalwrittensofar;
    private final UtilByteOrderedDataWriter mywriterparam;

    CLROutputStream(UtilByteOrderedDataWriter w) {
        mywriterparam = w;
        flushed = false;
        firstchunk = true;
        tempbuf = new byte[64];
        thewriter = mywriterparam;
        totalwrittensofar = 0;
    }

    public void flush() throws IOException {
        if (!flushed) {
            try {
                //NOW flush the remaining to the stream
                thewriter.writeInt8(bytesintempbuf);
                thewriter.writeBytes(tempbuf,0,bytesintempbuf);
                if (!firstchunk) {
                    thewriter.writeInt8(0);
                    }
                flushed = true;
            }catch(UtilException ute){
                throw new IOException();
            }
        }
    }
    public void write(int b) throws IOException {
        byte[] buf = new byte[1];
        buf[0] = (byte)b;
        write(buf, 0, 1);
    }

    public void write(byte[] b, int start, int len) throws IOException {
        // A write that exactly fills the buffer keeps the bytes buffered, so a value of exactly 64
        // bytes is sent by flush as one chunk with no marker. Example: writing 100 bytes sends
        // 254, 64 and 64 data bytes here and keeps 36; flush then adds 36, those 36 bytes and 0.
        int bytesavailable = 64 - bytesintempbuf;
        try{
            while (len > bytesavailable) {
                //fill up the remaining
                System.arraycopy(b,start,tempbuf,bytesintempbuf,bytesavailable);
                len = len - bytesavailable;
                start = start + bytesavailable;
                bytesintempbuf = 64;
                bytesavailable = 0;
                //write out the 64byte buffer
                if (firstchunk) {
                     thewriter.writeInt8(254);
                     firstchunk = false;
                }
                thewriter.writeInt8(bytesintempbuf);
                thewriter.writeBytes(tempbuf,0,bytesintempbuf);
                bytesavailable = 64;
                bytesintempbuf = 0;
            }
            System.arraycopy(b,start,tempbuf,bytesintempbuf,len);
            bytesintempbuf = bytesintempbuf + len;
            bytesavailable = bytesavailable - len;

        }catch(UtilException ute){
            throw new IOException();
        }

    }
}
