/*
 * Sends plain SQL text as a request of message type 1 and reads the reply. setSQL must store the
 * text before submitRequest writes and sends it. Reply tokens then go through processReplyToken,
 * which handles column metadata here and passes every other token to the superclass.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TDSExecuteRequest extends TDSRequest {

    private static String footprint = "$Revision:   3.3.1.0  $";

    private String sql;

    boolean mayReturnResultRows;

    public TDSExecuteRequest(TDSConnection connection,
            UtilByteOrderedDataReader reader,
            UtilByteOrderedDataWriter writer,
            boolean mayReturnResultRows) {
        super(connection, reader, writer, 1);
        this.mayReturnResultRows = mayReturnResultRows;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public void submitRequest() throws SQLException {
        try {
            clearReplyChannel();
            // Holds the connection's monitor while the message type is set and the text is written
            // and sent, so other code locking the same connection cannot slip in between these
            // steps. The receive happens after the lock is released.
            synchronized (conn) {
                conn.setMessageType(messageType);
                writer.writeString(sql);
                writer.send();
            }

            reader.receive();
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    public boolean processReplyToken(byte token,
            BaseWarnings warnings) throws SQLException {
        try {
            switch (token) {
                // Both token values are parsed as column metadata.
                case -127:
                case -120:
                    processColMetaData(token);

                    // When rows may follow, false stops token handling at the metadata so the rows
                    // can be read next. Otherwise true treats the metadata like any other handled
                    // token.
                    if (mayReturnResultRows) {
                        return false;
                    } else {
                        // just get out of here and return success
                        return true;

                    }

                default:
                    return super.processReplyToken(token, warnings);
            }
        } catch (UtilException e) {
            // Library errors become SQLExceptions through the connection's exception factory.
            throw conn.exceptions.getException(e);
        }

    }

}
