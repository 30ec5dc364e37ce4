/*
 * Enlists the connection in a distributed transaction, or removes it from one, by sending a short
 * binary request and processing the server's reply. The payload is two 16-bit values, 1 and the
 * cookie length, followed by the cookie bytes. A length of 0 with no bytes means un-enlist. Both
 * calls clear the reply channel and set the message type before writing.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSDTCRequest extends TDSRequest {

    private static String footprint = "$Revision:   3.1.1.0  $";

    BaseWarnings warnings;

    public TDSDTCRequest(TDSConnection connection,
            UtilByteOrderedDataReader reader,
            UtilByteOrderedDataWriter writer) {
        super(connection, reader, writer, 14);
        returnValueType = new int[1];
    }

    public int enlistConnection(byte[] cookie) throws SQLException {
        try {

            // Only need to send the cookie length, we assume the enlist flag is
            // on
            clearReplyChannel();

            // The message type is set before any payload bytes are written, so the payload below
            // goes out under this request's type.
            conn.setMessageType(messageType);

            writer.writeInt16(1);
            // For example, a 40-byte cookie is sent as the values 1 and 40, followed by those 40
            // bytes.
            writer.writeInt16(cookie.length);
            writer.writeBytes(cookie);

            submitRequest();
            processReply(warnings);

        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }

        // Always 0; failures are thrown
        return 0;
    }

    public int unenlistConnection() throws SQLException {
        try {
            // Send zero for the cookie length to un-enlist
            clearReplyChannel();

            conn.setMessageType(messageType);

            writer.writeInt16(1);
            // Un-enlisting sends only the two values 1 and 0, with no cookie bytes after them.
            writer.writeInt16(0);

            submitRequest();
            processReply(warnings);

        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }

        // Always 0; failures are thrown
        return 0;
    }

    public void submitRequest() throws SQLException {
        try {
            // The send must come before the receive so that processReply reads the server's answer
            // to this request.
            writer.send();

            reader.receive();
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

}
