package macromedia.jdbc.informix.sqli;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

import macromedia.jdbc.informix.InformixColumn;
import macromedia.jdbc.informix.InformixColumns;
import macromedia.jdbc.informix.InformixImplConnection;
import macromedia.jdbc.informix.InformixImplStatement;
import macromedia.jdbc.informix.InformixLocalMessages;
import macromedia.jdbc.informix.InformixParameter;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * One SQLI exchange or a series of them on one statement: the request writes its message parts
 * with writePacket, ends the message with writePacket(12), sends it with submitRequest and reads
 * the reply tokens with processReply. Subclasses handle their own tokens and pass the others to
 * this class. The statement, the cursor and its fetched rows, the row count and the described
 * columns of a prepared statement are kept here.
 */
public class InformixSQLIRequest
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // Rows asked for by one FETCH when no fetch size is set.
    private static final int DEFAULT_FETCH_ROWS = 100;

    // Start of each datetime qualifier field, from year (0) to fraction (11), within
    // DATETIME_TEMPLATE; the same layout InformixParameter slices its values from.
    private static final int DATETIME_POSITIONS[] = {0,0,5,5,8,8,11,11,14,14,17,20,21,22,23,24};
    /**
     * This is 25 characters, from the year through five fraction digits. A value's text is laid in
     * at its first field's position.
     */
    private static final String DATETIME_TEMPLATE = "1900-01-01 00:00:00.00000";

    // *********************************************************************
    // INSTANCE MEMBERS.

    InformixSQLICommunication comm;

    // The statement this request works for; null for connection and LOB requests.
    InformixImplStatement stmt;

    protected UtilByteOrderedDataWriter writer;
    protected UtilByteOrderedDataReader reader;

    // SQL text sent by PREPARE and EXECUTE_IMMEDIATE.
    String sql;

    // Number of '?' in sql, and the parameters of the next execution (null when none).
    int inputParameterCount = 0;
    /**
     * The parameters stay set after an execution, so they go with the next one unless replaced.
     */
    InformixParameter inputParameters[] = null;

    // Statement type and server statement id from DESCRIBE; the id is 0 while nothing is
    // prepared.
    int statementType = 0;
    /**
     * Only closeStatement puts this back to 0. openCursor prepares again only when it is 0.
     */
    int statementId = 0;

    /**
     * The described result columns; for statement types 4, 6 and 33 the described input
     * parameters instead.
     */
    public InformixColumns columns = null;

    // Row count of the last DONE; -1 when none came.
    int rowsAffected = -1;

    // Cursor state: rows fetched by the last FETCH, the current one, and whether the server
    // has sent the last row.
    boolean cursorOpen = false;
    /**
     * A value of 0 or less asks for the default of 100 rows.
     */
    int fetchSize = 0;
    private Vector tuples = new Vector();
    /**
     * This is -1 before the first fetch. fetch moves it first, so the first row is index 0.
     */
    private int currentTuple = -1;
    private boolean noMoreRows = false;
    /**
     * Cleared by each fetch and open, so buildRow decodes each row only once.
     */
    private boolean rowBuilt = false;

    // TEXT/BYTE value asked for by LONG_FETCH, and where its LONGDATA chunks go.
    private byte longDescriptor[];
    private OutputStream longData;

    // Server error of the reply being read; raised once the reply has been read to its end.
    private SQLException exception;

    // *********************************************************************
    // MAIN METHODS

    public InformixSQLIRequest(InformixSQLICommunication comm, InformixImplStatement stmt)
    {
        this.comm = comm;
        this.stmt = stmt;
        // These are the connection's one reader and writer. A message has to be complete, and its
        // reply read to its end, before another exchange starts.
        this.writer = comm.getWriter();
        this.reader = comm.getReader();
    }

    public InformixSQLICommunication getSQLICommunication()
    {
        return comm;
    }

    /**
     * Write one part of a message: the token and its payload. Token 12 ends the message, and a
     * token with no payload (BEGIN, COMMIT, ROLLBACK, EXIT) is written alone.
     */
    public void writePacket(int token) throws SQLException, UtilException
    {
        switch (token)
        {
        case InformixSQLIDefine.PREPARE:
            writer.writeInt16(token);
            writeString(sql);
            writer.writeInt16(inputParameterCount);
            break;

        case InformixSQLIDefine.EXECUTE_IMMEDIATE:
            writer.writeInt16(token);
            writeString(sql);
            break;

        case InformixSQLIDefine.BIND:
            writer.writeInt16(token);
            // The parameter block goes straight into the connection's writer.
            InformixParameter.writeAllParameters(inputParameters, comm);
            break;

        case InformixSQLIDefine.OPEN:
        case InformixSQLIDefine.EXECUTE:
        case InformixSQLIDefine.CLOSE:
        case InformixSQLIDefine.RELEASE:
            writer.writeInt16(token);
            writer.writeInt32(statementId);
            break;

        case InformixSQLIDefine.FETCH:
            writer.writeInt16(token);
            writer.writeInt32(statementId);
            writer.writeInt32((fetchSize > 0) ? fetchSize : DEFAULT_FETCH_ROWS);
            break;

        case InformixSQLIDefine.LONG_FETCH:
            writer.writeInt16(token);
            // Exactly 56 bytes, from the start of the descriptor.
            writer.writeBytes(longDescriptor, 0, InformixSQLIDefine.DESCRIPTOR_SIZE);
            break;

        default:
            writer.writeInt16(token);
            break;
        }
    }

    /**
     * Send the message written so far.
     */
    public void submitRequest() throws SQLException
    {
        try
        {
            // This sends whatever the writer holds, so every part of the message must be written
            // first.
            writer.send();
        }
        catch (UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Read the reply up to its end token. A server error is raised only after that, so the next
     * exchange starts at the beginning of its reply.
     */
    public void processReply() throws SQLException
    {
        // Cleared so that an error of an earlier reply is not raised again.
        exception = null;

        try
        {
            // Each call reads one token and its payload. The loop stops after the end token 12.
            while (processReplyToken(reader.readInt16()))
                ;
        }
        catch (UtilException e)
        {
            throw comm.exceptions.getException(e);
        }

        if (exception != null)
        {
            // Cleared before it is thrown, so the request can be used again.
            SQLException e = exception;
            exception = null;
            throw e;
        }
    }

    /**
     * Handle one reply token; false at the end of the reply.
     */
    protected boolean processReplyToken(int token) throws SQLException
    {
        try
        {
            switch (token)
            {
            case InformixSQLIDefine.EOT:
                return false;

            case InformixSQLIDefine.ERROR:
                {
                    int sqlCode = reader.readInt32();
                    // The ISAM code is not reported.
                    reader.readInt32();
                    String sqlState = comm.readString();
                    String args[] = new String[1];
                    args[0] = comm.readString();
                    // Only the last ERROR of a reply is kept. An earlier one is replaced.
                    exception = comm.exceptions.getException(6001, args, sqlState, sqlCode);
                }
                return true;

            case InformixSQLIDefine.DONE:
                // A reply with no DONE leaves the value set before the exchange, which is -1 for
                // execute and executePrepared.
                rowsAffected = reader.readInt32();
                return true;

            case InformixSQLIDefine.LOGINACK:
                // DATABASE is answered as the login is: the connection takes the mode of the
                // database it opened.
                comm.readString();
                comm.readString();
                comm.getImplConnection().isAnsiDatabase = (reader.readInt16() == 1);
                comm.readString();
                comm.readString();
                return true;

            case InformixSQLIDefine.DESCRIBE:
                readDescribe();
                return true;

            case InformixSQLIDefine.TUPLE:
                {
                    // A row length is an Int32, unlike the Int16 of a LONGDATA chunk.
                    int length = reader.readInt32();
                    byte tuple[] = new byte[length];
                    reader.readBytes(tuple, 0, length);
                    // The pad keeps the next token on an even byte count.
                    if (length % 2 == 1)
                        reader.readAndDiscardBytes(1);
                    // Rows add up until fetch or open clears them, so one FETCH reply may bring
                    // many rows.
                    tuples.addElement(tuple);
                }
                return true;

            case InformixSQLIDefine.NOMOREROWS:
                noMoreRows = true;
                return true;

            case InformixSQLIDefine.LOBREPLY:
                InformixSQLISmartLob.readReply(comm.getSmartLob(), reader);
                return true;

            case InformixSQLIDefine.LONGDATA:
                {
                    // Unsigned, so a length up to 65535 is read as positive.
                    int length = reader.readUnsignedInt16();
                    byte chunk[] = new byte[length];
                    reader.readBytes(chunk, 0, length);
                    if (length % 2 == 1)
                        reader.readAndDiscardBytes(1);
                    // The chunk goes to the stream that readLongData set.
                    longData.write(chunk, 0, length);
                }
                return true;

            default:
                String args[] = new String[1];
                args[0] = Integer.toString(token);
                // The payload length of an unknown token is not known, so the rest of the reply
                // cannot be read.
                throw comm.exceptions.getException(InformixLocalMessages.UNEXPECTED_REPLY_TOKEN, args);
            }
        }
        catch (UtilException e)
        {
            throw comm.exceptions.getException(e);
        }
        catch (IOException e)
        {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * DESCRIBE: statement type and id, the column records, then the block of column names.
     */
    private void readDescribe() throws UtilException
    {
        statementType = reader.readInt16();
        statementId = reader.readInt32();

        // The columns are read in two passes: their records first, then one string of all the
        // names, which each column takes its own name from.
        int numColumns = reader.readInt16();

        // A new set each time, so a second PREPARE replaces the earlier description.
        columns = new InformixColumns();

        for (int i = 0; i < numColumns; i++)
        {
            InformixColumn column = new InformixColumn();
            column.readColumnInfo(comm);
            columns.add(column);
        }

        String names = comm.readString();

        for (int i = 1; i <= numColumns; i++)
        {
            // Columns are numbered from 1.
            InformixColumn column = (InformixColumn)columns.get(i);
            column.extractColumnName(names);
            column.analyzeTypeInfo();
        }

        // A request with no statement, such as the login, keeps the type and id only in its own
        // fields.
        if (stmt != null)
        {
            stmt.setStatementType(statementType);
            stmt.setStatementId(statementId);
        }
    }

    /**
     * Write a str16: Int16 length, the bytes, and a pad byte when the length is odd.
     */
    void writeString(String s) throws UtilException
    {
        // The returned length decides the pad. "abc" takes 2 + 3 + 1 = 6 bytes.
        if (writer.writeStringWithLength16(s) % 2 == 1)
            writer.writeInt8(0);
    }

    /**
     * One message of one part, its reply read. A message that fails while it is written is
     * dropped, so the next one starts clean.
     */
    void exchange(int token) throws SQLException
    {
        try
        {
            writePacket(token);
            writePacket(InformixSQLIDefine.EOT);
        }
        catch (UtilException e)
        {
            // This drops the partly written message, so it is never sent in front of the next one.
            comm.reset();
            throw comm.exceptions.getException(e);
        }
        // Only a fully written message reaches this point and is sent.
        submitRequest();
        processReply();
    }

    /**
     * Sends the parameters, if any, and the command in one message, and reads the reply. The
     * smart large objects of the parameters are written in exchanges of their own first, before
     * the message that refers to them by locator.
     */
    private void exchangeWithParameters(int token) throws SQLException
    {
        try
        {
            if (inputParameters != null)
            {
                // Each LOB is a message of its own, so they all go before this message is begun.
                // Their locators then go in the BIND block.
                InformixParameter.writeLobs(inputParameters, comm);
                writePacket(InformixSQLIDefine.BIND);
            }
            writePacket(token);
            writePacket(InformixSQLIDefine.EOT);
        }
        catch (UtilException e)
        {
            comm.reset();
            throw comm.exceptions.getException(e);
        }
        catch (SQLException e)
        {
            // A failure in the LOB or parameter writing also drops what was written.
            comm.reset();
            throw e;
        }

        submitRequest();
        processReply();
    }

    /**
     * An ANSI database is always in a transaction; in autocommit mode each statement that is not
     * a query, and each query when its cursor closes, is committed here.
     */
    private void autoCommit() throws SQLException
    {
        InformixImplConnection implConn = comm.getImplConnection();

        // This applies only in an ANSI database with autocommit on. Otherwise nothing is sent.
        if (implConn.isAnsiDatabase && implConn.isAutoCommit)
            commitTransaction();
    }

    // *********************************************************************
    // CONNECTION COMMANDS

    public void closeConnection() throws SQLException
    {
        try
        {
            // The socket is closed even when EXIT fails.
            exchange(InformixSQLIDefine.EXIT);
        }
        finally
        {
            comm.close();
        }
    }

    public void startTransaction() throws SQLException
    {
        exchange(InformixSQLIDefine.BEGIN);
    }

    public void commitTransaction() throws SQLException
    {
        exchange(InformixSQLIDefine.COMMIT);
    }

    public void rollbackTransaction() throws SQLException
    {
        exchange(InformixSQLIDefine.ROLLBACK);
    }

    /**
     * Run SQL text at once, such as "database x" or "set isolation to ...".
     */
    public void executeSQL(String sql) throws SQLException
    {
        this.sql = sql;
        exchange(InformixSQLIDefine.EXECUTE_IMMEDIATE);
        // Under autocommit in an ANSI database, the text is committed like any statement that is
        // not a query.
        autoCommit();
    }

    // *********************************************************************
    // STATEMENTS

    public void setInputParameterCount(int count)
    {
        this.inputParameterCount = count;
    }

    public void setInputParameters(InformixParameter params[]) throws SQLException
    {
        this.inputParameters = params;
    }

    public void setFetchSize(int rows)
    {
        this.fetchSize = rows;
    }

    /**
     * Prepare the SQL text and read its description: statement type and id, and the columns.
     */
    public void prepare() throws SQLException
    {
        exchange(InformixSQLIDefine.PREPARE);
    }

    /**
     * Number of result columns; the columns of statement types 4, 6 and 33 are parameters, so
     * they count as none.
     */
    public int getNumberOfColumns() throws SQLException
    {
        if (columns == null ||
            statementType == 4 ||
            statementType == 6 ||
            statementType == 33)
            return 0;

        return columns.count(0);
    }

    public int getRowsAffected() throws SQLException
    {
        return rowsAffected;
    }

    /**
     * Execute the prepared statement with its parameters. A statement with result columns, a
     * procedure that returns rows, opens its cursor instead.
     */
    public void executePrepared() throws SQLException
    {
        if (getNumberOfColumns() > 0)
        {
            // Its commit comes later, when the cursor closes.
            open();
            return;
        }

        // Set to -1 so that the count of an earlier execution is not reported when no DONE comes.
        rowsAffected = -1;

        exchangeWithParameters(InformixSQLIDefine.EXECUTE);
        autoCommit();
    }

    /**
     * Execute the SQL text at once, with no parameters.
     */
    public void execute() throws SQLException
    {
        // The text is not described, so the statement type of an earlier one is dropped.
        if (stmt != null)
            stmt.setStatementType(0);

        rowsAffected = -1;
        exchange(InformixSQLIDefine.EXECUTE_IMMEDIATE);
        autoCommit();
    }

    /**
     * Open the cursor of the prepared statement, with its parameters; a cursor still open from
     * an earlier execution is closed first.
     */
    void open() throws SQLException
    {
        // Under autocommit in an ANSI database, closing an earlier cursor also commits.
        closeCursor();

        exchangeWithParameters(InformixSQLIDefine.OPEN);

        // The state is reset only after OPEN succeeds. A failed open leaves the cursor closed.
        cursorOpen = true;
        tuples.removeAllElements();
        currentTuple = -1;
        noMoreRows = false;
        rowBuilt = false;
    }

    /**
     * Move to the next row, fetching the next rows from the server when those fetched are used
     * up; false after the last row.
     */
    public boolean fetch() throws SQLException, UtilException
    {
        rowBuilt = false;
        // currentTuple moves before the check, so from -1 the first call lands on row 0.
        currentTuple++;

        if (currentTuple < tuples.size())
            return true;

        // Rows left in the last batch are served first. Only then does NOMOREROWS stop further
        // FETCHes.
        if (!cursorOpen || noMoreRows)
            return false;

        // The old batch is dropped before the FETCH, whose TUPLE tokens fill the list again from
        // index 0.
        tuples.removeAllElements();
        currentTuple = 0;

        exchange(InformixSQLIDefine.FETCH);

        // An empty batch means there are no more rows.
        return tuples.size() > 0;
    }

    /**
     * Decode the current row into the data and baseDataType of each column. It is called before
     * every column read, so a row is decoded only once.
     */
    public void buildRow() throws SQLException
    {
        if (rowBuilt)
            return;

        // The row is read from its own byte array, not the socket, so other exchanges may run
        // between fetch and buildRow.
        UtilByteOrderedDataReader rowReader = new UtilByteOrderedDataReader(
            new UtilByteArrayDataProvider((byte[])tuples.elementAt(currentTuple)),
            comm.backendTransliterator);

        try
        {
            int numColumns = columns.count(0);

            for (int i = 1; i <= numColumns; i++)
            {
                InformixColumn column = (InformixColumn)columns.get(i);

                // Each value starts with a null flag: 0 value, 1 NULL.
                if (rowReader.readInt8() != 0)
                {
                    column.data = null;
                    continue;
                }

                switch (column.nativeType)
                {
                case 0:
                case 13:
                case 15:
                case 16:
                case 43:
                    // Character types are an Int16 length and the text, with no pad byte inside a
                    // row.
                    column.data = rowReader.readString(rowReader.readUnsignedInt16());
                    column.baseDataType = 10;
                    break;

                case 1:
                    column.data = new Short(rowReader.readInt16());
                    column.baseDataType = 3;
                    break;

                case 2:
                case 6:
                    column.data = new Integer(rowReader.readInt32());
                    column.baseDataType = 4;
                    break;

                case 17:
                case 18:
                    column.data = new Long(rowReader.readInt64());
                    column.baseDataType = 5;
                    break;

                case 4:
                    column.data = new Float(rowReader.readIEEE32BitFloat());
                    column.baseDataType = 6;
                    break;

                case 3:
                    column.data = new Double(rowReader.readIEEE64BitDouble());
                    column.baseDataType = 7;
                    break;

                case 5:
                case 8:
                    // decimal and money travel as plain decimal text
                    column.data = new BigDecimal(rowReader.readString(rowReader.readUnsignedInt16()));
                    column.baseDataType = 8;
                    break;

                case 7:
                    {
                        // days since 1899-12-31, counted in the local calendar
                        Calendar cal = Calendar.getInstance();
                        cal.clear();
                        cal.set(1899, Calendar.DECEMBER, 31);
                        // A count of 1 gives 1900-01-01. A negative count goes back before
                        // 1899-12-31.
                        cal.add(Calendar.DATE, rowReader.readInt32());
                        column.data = new java.sql.Date(cal.getTimeInMillis());
                        column.baseDataType = 11;
                    }
                    break;

                case 10:
                    {
                        // The text covers the qualifier's fields only; it is laid over a full
                        // timestamp at the position of its first field.
                        String text = rowReader.readString(rowReader.readUnsignedInt16());
                        // The qualifier's start field picks the position, and every index from 0
                        // to 15 is in the table. HOUR TO SECOND starts at 11, so "10:30:15"
                        // becomes "1900-01-01 10:30:15".
                        int start = DATETIME_POSITIONS[(column.qualifier & 0xFF) >> 4];
                        String full = DATETIME_TEMPLATE.substring(0, start) + text;
                        // The rest comes from the template: "1900-01-01 10:30:15" gets ".00000" to
                        // make 25 characters.
                        if (full.length() < DATETIME_TEMPLATE.length())
                            full += DATETIME_TEMPLATE.substring(full.length());

                        if (column.type == Types.TIME)
                        {
                            // Characters 11 to 18, the hh:mm:ss part.
                            column.data = Time.valueOf(full.substring(11, 19));
                            column.baseDataType = 12;
                        }
                        else if (column.type == Types.TIMESTAMP)
                        {
                            column.data = Timestamp.valueOf(full);
                            column.baseDataType = 13;
                        }
                        else
                        {
                            column.data = text;
                            column.baseDataType = 10;
                        }
                    }
                    break;

                case 14:
                    // interval: the text as it comes
                    column.data = rowReader.readString(rowReader.readUnsignedInt16());
                    column.baseDataType = 10;
                    break;

                case 45:
                    // Any non-zero byte is true.
                    column.data = new Boolean(rowReader.readInt8() != 0);
                    column.baseDataType = 9;
                    break;

                case 11:
                case 12:
                    {
                        // TEXT/BYTE: the descriptor the content is fetched by
                        byte descriptor[] = new byte[InformixSQLIDefine.DESCRIPTOR_SIZE];
                        // Only the descriptor is in the row. The content is fetched later with
                        // LONG_FETCH.
                        rowReader.readBytes(descriptor, 0, descriptor.length);
                        column.data = descriptor;
                    }
                    break;

                case 44:
                    {
                        // smart large object: its locator
                        byte locator[] = new byte[InformixSQLIDefine.LOCATOR_SIZE];
                        rowReader.readBytes(locator, 0, locator.length);
                        column.data = locator;
                    }
                    break;
                }
            }
        }
        catch (UtilException e)
        {
            throw comm.exceptions.getException(e);
        }

        // This is set only after every column is decoded, so a failed decode is tried again on the
        // next call.
        rowBuilt = true;
    }

    /**
     * Close the open cursor; the statement stays prepared.
     */
    public void closeCursor() throws SQLException
    {
        if (!cursorOpen)
            return;

        // Marked closed before the exchange, so a failed CLOSE is not sent again.
        cursorOpen = false;
        exchange(InformixSQLIDefine.CLOSE);
        autoCommit();
    }

    /**
     * Close the cursor if it is open and free the statement on the server.
     */
    public void closeStatement() throws SQLException
    {
        if (statementId == 0)
            return;

        // On release, only a statement whose cursor was open is committed.
        boolean hadCursor = cursorOpen;

        cursorOpen = false;
        exchange(InformixSQLIDefine.RELEASE);
        // This is reset only after RELEASE succeeds. After a failure the statement still counts as
        // prepared.
        statementId = 0;

        if (hadCursor)
            autoCommit();
    }

    /**
     * Fetch the content of a TEXT/BYTE value by its descriptor into out.
     */
    public void readLongData(byte descriptor[], OutputStream out) throws SQLException
    {
        // These are kept for writePacket and for the LONGDATA tokens of the reply.
        this.longDescriptor = descriptor;
        this.longData = out;

        exchange(InformixSQLIDefine.LONG_FETCH);
    }
}
