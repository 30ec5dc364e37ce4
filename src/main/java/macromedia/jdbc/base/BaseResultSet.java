package macromedia.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * BaseResultSet implements the JDBC ResultSet interface over a chain of
 * BaseImplResultSet objects. The cursor moves are made by the top of the
 * chain; each value is read as a BaseData object and converted by it.
 */
public class BaseResultSet implements ResultSet {
    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * The statement that produced this result set.
     */
    BaseStatement statement;

    /**
     * The connection of the statement.
     */
    BaseConnection connection;

    /**
     * The top of the chain of impl result sets. The statement may replace it.
     */
    BaseImplResultSet implResultSet;

    /**
     * The columns of the result set.
     */
    BaseColumns columns;

    /**
     * The warnings of the result set.
     */
    BaseWarnings warnings;

    /**
     * True for the result sets of DatabaseMetaData calls, which have no statement.
     */
    boolean databaseMetaDataResultSet = false;

    BaseExceptions exceptions;

    private boolean closed = false;

    /**
     * True if the last column read was NULL.
     */
    private boolean lastValueWasNull = false;

    /**
     * The last column read on the current row, for result sets that only allow
     * reading the columns in increasing order; 0 if none.
     */
    private int lastColumnRead = 0;

    /**
     * The longest value returned for character and binary columns, -1 for no limit.
     */
    private int maxFieldSize = -1;

    /**
     * Kept in step with the impl result set: set by moveToInsertRow, and cleared by
     * moveToCurrentRow and by every cursor move.
     */
    private boolean onInsertRow = false;

    /**
     * Only stored; setFetchDirection does not pass it to the impl result set.
     */
    private int fetchDirection;

    private int fetchSize;

    /**
     * Constructor. The impl result set gets the warnings of this result set and
     * is then initialized, which may fetch rows.
     *
     * @param statement the statement that produced the result set.
     * @param columns the columns of the result set.
     * @param implResultSet the top of the chain of impl result sets.
     */
    public BaseResultSet(BaseStatement statement, BaseColumns columns, BaseImplResultSet implResultSet)
            throws SQLException {
        this.statement = statement;
        this.connection = statement.connection;
        this.exceptions = statement.exceptions;
        this.columns = columns;
        this.implResultSet = implResultSet;
        // Fetch direction and size start from the statement's values. They can then change here
        // without affecting the statement.
        this.fetchDirection = statement.fetchDirection;
        this.fetchSize = statement.resultSetFetchSize;
        // The warnings are given before postSetupInitialize, because that step may fetch rows and
        // add warnings.
        warnings = new BaseWarnings(connection.driverName);
        implResultSet.setWarnings(warnings);
        implResultSet.postSetupInitialize();
    }

    /**
     * Sets the longest value returned for character and binary columns; 0 means
     * no limit.
     */
    void setMaxFieldSize(int maxFieldSize) {
        // Afterwards both 0 and -1 mean no limit; setMaxFieldSize(0) stores -1.
        this.maxFieldSize = (maxFieldSize == 0) ? -1 : maxFieldSize;
    }

    /**
     * Throws error 6009 if the result set or its connection is closed.
     */
    void validateClosedState() throws SQLException {
        // The connection is checked first, so a closed connection reports its own error even while
        // this result set is open.
        connection.validateClosedState();
        if (closed) {
            throw exceptions.getException(6009);
        }
    }

    //--------------------------private helpers-----------------------------

    private void validateColumnIndex(int columnIndex) throws SQLException {
        if (!columns.isValidColumnOrdinal(columnIndex)) {
            String[] messageArgs = { String.valueOf(columnIndex) };
            throw exceptions.getException(6006, messageArgs);
        }
    }

    private void validateCursorOnRow() throws SQLException {
        if (!implResultSet.isCursorPositionValid()) {
            throw exceptions.getException(6004);
        }
    }

    private void validateScrollable() throws SQLException {
        // Forward only result sets reject every scroll with 6020.
        if (implResultSet.getScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
            throw exceptions.getException(6020);
        }
    }

    private void validateUpdatable() throws SQLException {
        // Read only result sets reject every change with 6019.
        if (implResultSet.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw exceptions.getException(6019);
        }
    }

    private SQLException notSupported(String methodName) {
        String[] parm = { methodName };
        return exceptions.getException(6003, parm);
    }

    /**
     * Common start of every cursor move: leaves the insert row and drops the
     * values given for the current row.
     */
    private void beforeMove(boolean scrolling) throws SQLException {
        validateClosedState();
        // The scroll check comes before anything is dropped, so a rejected scroll on a forward
        // only result set loses no new values.
        if (scrolling) {
            validateScrollable();
        }
        // The values of the insert row are dropped with it.
        if (onInsertRow) {
            implResultSet.cancelInsertRow();
            onInsertRow = false;
        }
        // Values given with the update methods and not yet written by updateRow are lost on any
        // move, even one that finds no row.
        implResultSet.cancelUpdates();
        // Reading in order starts over on each row.
        lastColumnRead = 0;
    }

    /**
     * Reads the value of a column of the current row (or the insert row) as the
     * given BaseData type and records whether it was NULL.
     */
    private BaseData getColumnData(int columnIndex, int targetType) throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        // The insert row is not a cursor row, so the row, deleted row and in order checks do not
        // apply to it.
        if (!onInsertRow) {
            validateCursorOnRow();
            // Columns of a row the impl result set reports deleted cannot be read.
            if (implResultSet.onDeletedRow()) {
                throw exceptions.getException(6089);
            }
            if (implResultSet.getColumnAccess() == BaseImplResultSet.COLUMN_ACCESS_IN_ORDER) {
                // Each read must be of a higher column than the last one. For example, after
                // column 3, reading 2 or 3 again throws 6007, while reading 5 is allowed and skips
                // 4 for good.
                if (columnIndex <= lastColumnRead) {
                    String[] messageArgs = { String.valueOf(columnIndex) };
                    throw exceptions.getException(6007, messageArgs);
                }
                // Recorded before the read, so a column whose read throws still counts as read.
                lastColumnRead = columnIndex;
            }
        }
        BaseData data = implResultSet.getData(columnIndex, targetType);
        if (data == null) {
            // A missing value is treated as NULL.
            data = new BaseData();
        }
        // wasNull follows this read even if the conversion after it throws.
        lastValueWasNull = (data.data == null);
        return data;
    }

    /**
     * Gives a new value for a column of the current row or the insert row.
     */
    private void update(int columnIndex, int type, Object value) throws SQLException {
        // The updaters lock the connection as the cursor moves do, so a value cannot be given
        // while another thread moves the cursor.
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            validateColumnIndex(columnIndex);
            if (!onInsertRow) {
                // On the insert row any column may be given a value without a current row.
                validateCursorOnRow();
            }
            implResultSet.updateData(columnIndex, new BaseData(type, value));
        }
    }

    private Object wrap(InputStream x, long length) {
        if (x == null) {
            return null;
        }
        // The length goes with the stream; -1 stands for an unknown length.
        BaseInputStreamWrapper stream = new BaseInputStreamWrapper(x, length, connection, exceptions);
        stream.setIsInputStream();
        return stream;
    }

    private Object wrap(Reader x, long length) {
        if (x == null) {
            return null;
        }
        BaseCharacterStreamWrapper reader = new BaseCharacterStreamWrapper(x, length, connection, exceptions);
        reader.setIsInputStream();
        return reader;
    }

    private Blob toBlob(BaseData data) throws SQLException {
        // NULL gives a null Blob, and a Blob value is returned as it is.
        if ((data.data == null) || (data.data instanceof Blob)) {
            return (Blob) data.data;
        }
        if (data.data instanceof BaseImplBlob) {
            // An impl blob is wrapped for this connection.
            return new BaseBlob((BaseImplBlob) data.data, connection, exceptions);
        }
        // Any other value cannot be read as a Blob.
        throw exceptions.getException(6008);
    }

    private Clob toClob(BaseData data) throws SQLException {
        // The same rules hold as for toBlob: NULL gives null, a Clob is returned as it is, and an
        // impl clob is wrapped.
        if ((data.data == null) || (data.data instanceof Clob)) {
            return (Clob) data.data;
        }
        if (data.data instanceof BaseImplClob) {
            return new BaseClob((BaseImplClob) data.data, connection, exceptions);
        }
        throw exceptions.getException(6008);
    }

    //--------------------------cursor moves-----------------------------

    /**
     * Moves the cursor to the next row.
     */
    public boolean next() throws SQLException {
        synchronized (connection) {
            beforeMove(false);
            // The statement's maxRows limit ends the rows the caller sees.
            if (statement.maxRows > 0 && implResultSet.getRow() >= statement.maxRows) {
                return false;
            }
            return implResultSet.next();
        }
    }

    /**
     * Moves the cursor to the previous row.
     */
    public boolean previous() throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            return implResultSet.previous();
        }
    }

    /**
     * Moves the cursor to the first row.
     */
    public boolean first() throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            return implResultSet.first();
        }
    }

    /**
     * Moves the cursor to the last row.
     */
    public boolean last() throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            return implResultSet.last();
        }
    }

    /**
     * Moves the cursor to the given row; a negative row counts from the end.
     */
    public boolean absolute(int row) throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            return implResultSet.absolute(row);
        }
    }

    /**
     * Moves the cursor the given number of rows from the current row.
     */
    public boolean relative(int rows) throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            return implResultSet.relative(rows);
        }
    }

    /**
     * Moves the cursor before the first row.
     */
    public void beforeFirst() throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            implResultSet.beforeFirst();
        }
    }

    /**
     * Moves the cursor after the last row.
     */
    public void afterLast() throws SQLException {
        synchronized (connection) {
            beforeMove(true);
            implResultSet.afterLast();
        }
    }

    /**
     * Returns true if the cursor is before the first row.
     */
    public boolean isBeforeFirst() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            return implResultSet.isBeforeFirst();
        }
    }

    /**
     * Returns true if the cursor is after the last row.
     */
    public boolean isAfterLast() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            return implResultSet.isAfterLast();
        }
    }

    /**
     * Returns true if the cursor is on the first row.
     */
    public boolean isFirst() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            return implResultSet.isFirst();
        }
    }

    /**
     * Returns true if the cursor is on the last row.
     */
    public boolean isLast() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            return implResultSet.isLast();
        }
    }

    /**
     * Returns the number of the current row, 0 if there is none.
     */
    public int getRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            return implResultSet.getRow();
        }
    }

    //--------------------------result set properties-----------------------------

    /**
     * Closes the result set and its impl result sets, and tells the statement.
     */
    public void close() throws SQLException {
        synchronized (connection) {
            // A second close does nothing.
            if (closed) {
                return;
            }
            // The result set is marked closed before the impl close, and the statement is told in
            // finally. A failing impl close therefore still leaves this result set closed and the
            // statement told.
            closed = true;
            try {
                implResultSet.close();
            } finally {
                statement.resultSetClosed(this);
            }
        }
    }

    /**
     * Returns true if the result set is closed.
     */
    public boolean isClosed() throws SQLException {
        // There is no closed check and no lock, so this still answers after the connection is
        // closed.
        return closed;
    }

    /**
     * Returns true if the last column read was NULL.
     */
    public boolean wasNull() throws SQLException {
        // After close, wasNull throws 6009, like every call except isClosed.
        validateClosedState();
        return lastValueWasNull;
    }

    /**
     * Returns the first warning of the result set.
     */
    public SQLWarning getWarnings() throws SQLException {
        validateClosedState();
        return warnings.get();
    }

    /**
     * Clears the warnings of the result set.
     */
    public void clearWarnings() throws SQLException {
        validateClosedState();
        warnings.clear();
    }

    /**
     * Named cursors are not supported.
     */
    public String getCursorName() throws SQLException {
        // Unsupported calls throw 6003 with the method's name.
        throw notSupported("ResultSet.getCursorName");
    }

    /**
     * Returns the description of the columns.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        validateClosedState();
        // Each call builds a new metadata object over this result set.
        return new BaseResultSetMetaData(this, exceptions);
    }

    /**
     * Returns the 1-based index of the column with the given label or name,
     * ignoring case.
     */
    public int findColumn(String columnLabel) throws SQLException {
        validateClosedState();
        for (int i = 1; i <= columns.count(1); i++) {
            BaseColumn column = columns.get(i);
            // The first column whose label or name matches wins, ignoring case. With column 1
            // labelled "A" and named "X", and column 2 labelled "X", findColumn("x") returns 1.
            if (columnLabel.equalsIgnoreCase(column.label) || columnLabel.equalsIgnoreCase(column.name)) {
                return i;
            }
        }
        String[] messageArgs = { columnLabel };
        // No match throws 6005 with the label asked for.
        throw exceptions.getException(6005, messageArgs);
    }

    /**
     * Returns the statement that produced the result set, or null for the
     * result set of a DatabaseMetaData call.
     */
    public Statement getStatement() throws SQLException {
        validateClosedState();
        if (databaseMetaDataResultSet) {
            // Result sets of DatabaseMetaData calls have no statement to return.
            return null;
        }
        if (statement instanceof BasePreparedStatement) {
            // A prepared statement hands back its external reference, not itself.
            return ((BasePreparedStatement) statement).getExternalReference();
        }
        return statement;
    }

    /**
     * Returns the scroll type of the result set.
     */
    public int getType() throws SQLException {
        validateClosedState();
        return implResultSet.getScrollType();
    }

    /**
     * Returns the concurrency of the result set.
     */
    public int getConcurrency() throws SQLException {
        validateClosedState();
        return implResultSet.getConcurrency();
    }

    /**
     * Returns the holdability of the connection's result sets.
     */
    public int getHoldability() throws SQLException {
        validateClosedState();
        return connection.getHoldability();
    }

    /**
     * Sets the fetch direction hint.
     */
    public void setFetchDirection(int direction) throws SQLException {
        validateClosedState();
        // Any other value throws 6002; the hint is only stored here.
        switch (direction) {
        case ResultSet.FETCH_FORWARD:
        case ResultSet.FETCH_REVERSE:
        case ResultSet.FETCH_UNKNOWN:
            fetchDirection = direction;
            break;
        default:
            String[] parm = { "ResultSet.setFetchDirection" };
            throw exceptions.getException(6002, parm);
        }
    }

    /**
     * Returns the fetch direction hint.
     */
    public int getFetchDirection() throws SQLException {
        validateClosedState();
        return fetchDirection;
    }

    /**
     * Sets the number of rows to fetch at a time, a hint passed to the impl
     * result set.
     */
    public void setFetchSize(int rows) throws SQLException {
        synchronized (connection) {
            validateClosedState();
            // 0 is allowed; only negative sizes throw 6002.
            if (rows < 0) {
                String[] parm = { "ResultSet.setFetchSize" };
                throw exceptions.getException(6002, parm);
            }
            // The impl result set is told first, so if it throws, getFetchSize keeps the old
            // value.
            implResultSet.setFetchSize(rows);
            fetchSize = rows;
        }
    }

    /**
     * Returns the fetch size hint.
     */
    public int getFetchSize() throws SQLException {
        validateClosedState();
        return fetchSize;
    }

    /**
     * Returns true if this object is an instance of the given interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Only this object is checked; the impl result sets are not.
        return iface.isInstance(this);
    }

    /**
     * Returns this object as the given interface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Any other interface throws 6069.
        throw exceptions.getException(6069);
    }

    //--------------------------getters by column index-----------------------------

    /**
     * Returns the value of the column as a String.
     */
    public String getString(int columnIndex) throws SQLException {
        synchronized (connection) {
            // Character values are cut to maxFieldSize.
            return getColumnData(columnIndex, 10).getString(maxFieldSize, exceptions);
        }
    }

    /**
     * Returns the value of the column as a String.
     */
    public String getNString(int columnIndex) throws SQLException {
        // National character values are read as plain Strings.
        return getString(columnIndex);
    }

    /**
     * Returns the value of the column as a boolean.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 9).getBoolean(exceptions);
        }
    }

    /**
     * Returns the value of the column as a byte.
     */
    public byte getByte(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 1).getByte(exceptions);
        }
    }

    /**
     * Returns the value of the column as a short.
     */
    public short getShort(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 3).getShort(exceptions);
        }
    }

    /**
     * Returns the value of the column as an int.
     */
    public int getInt(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 4).getInteger(exceptions);
        }
    }

    /**
     * Returns the value of the column as a long.
     */
    public long getLong(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 5).getLong(exceptions);
        }
    }

    /**
     * Returns the value of the column as a float.
     */
    public float getFloat(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 6).getFloat(exceptions);
        }
    }

    /**
     * Returns the value of the column as a double.
     */
    public double getDouble(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 7).getDouble(exceptions);
        }
    }

    /**
     * Returns the value of the column as a BigDecimal.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 8).getBigDecimal(exceptions);
        }
    }

    /**
     * Returns the value of the column as a BigDecimal of the given scale.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 8).getBigDecimal(scale, exceptions);
        }
    }

    /**
     * Returns the value of the column as a byte array.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 2).getBytes(maxFieldSize, exceptions);
        }
    }

    /**
     * Returns the value of the column as a Date.
     */
    public Date getDate(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 11).getDate(exceptions);
        }
    }

    /**
     * Returns the value of the column as a Time.
     */
    public Time getTime(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 12).getTime(exceptions);
        }
    }

    /**
     * Returns the value of the column as a Timestamp.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 13).getTimestamp(exceptions);
        }
    }

    /**
     * Returns the value of the column as a Date, taken in the zone of the calendar.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        Date x = getDate(columnIndex);
        // A NULL value, or no calendar, returns the value unchanged.
        return ((x == null) || (cal == null)) ? x : BaseData.applyCalender(x, cal, false);
    }

    /**
     * Returns the value of the column as a Time, taken in the zone of the calendar.
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        Time x = getTime(columnIndex);
        return ((x == null) || (cal == null)) ? x : BaseData.applyCalender(x, cal, false);
    }

    /**
     * Returns the value of the column as a Timestamp, taken in the zone of the calendar.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        Timestamp x = getTimestamp(columnIndex);
        return ((x == null) || (cal == null)) ? x : BaseData.applyCalender(x, cal, false);
    }

    /**
     * Returns the value of the column as a stream of one byte characters.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        synchronized (connection) {
            BaseData data = getColumnData(columnIndex, 15);
            // A NULL, or a value already of the stream type asked for, is returned as it is.
            // Otherwise the String form, cut to maxFieldSize, is encoded as ISO-8859-1, which
            // turns characters outside that set into '?'.
            if ((data.data == null) || (data.type == 15)) {
                return (InputStream) data.data;
            }
            return new ByteArrayInputStream(data.getString(maxFieldSize, exceptions).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * Returns the value of the column as a stream of two byte Unicode
     * characters, where the connection offers it.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        synchronized (connection) {
            // Checked before reading, so on an in order result set a refused call does not use up
            // the column.
            if (!connection.implConnection.shouldExposeGetSetUnicodeStream()) {
                throw notSupported("ResultSet.getUnicodeStream");
            }
            BaseData data = getColumnData(columnIndex, 17);
            if ((data.data == null) || (data.type == 17)) {
                return (InputStream) data.data;
            }
            // Two bytes per character, high byte first; "AB" gives the bytes 00 41 00 42.
            return new ByteArrayInputStream(data.getString(maxFieldSize, exceptions).getBytes(StandardCharsets.UTF_16BE));
        }
    }

    /**
     * Returns the value of the column as a stream of bytes.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 14).getBinaryStream(maxFieldSize, connection, exceptions);
        }
    }

    /**
     * Returns the value of the column as a Reader.
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        synchronized (connection) {
            return getColumnData(columnIndex, 18).getCharacterStreamReader(maxFieldSize, connection, exceptions);
        }
    }

    /**
     * Returns the value of the column as a Reader.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    /**
     * Returns the value of the column as a Blob.
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        synchronized (connection) {
            return toBlob(getColumnData(columnIndex, 19));
        }
    }

    /**
     * Returns the value of the column as a Clob.
     */
    public Clob getClob(int columnIndex) throws SQLException {
        synchronized (connection) {
            return toClob(getColumnData(columnIndex, 20));
        }
    }

    /**
     * Returns the value of the column as an object of the class that matches its
     * type; long character and binary values are returned as String and byte[].
     */
    public Object getObject(int columnIndex) throws SQLException {
        synchronized (connection) {
            // The index is checked here as well, because columns.get reads the column's type
            // before getColumnData checks the index.
            validateColumnIndex(columnIndex);
            BaseData data = getColumnData(columnIndex, columns.get(columnIndex).baseDataType);
            // Long character and binary values come back as String and byte[], cut to
            // maxFieldSize. Lob values are wrapped for this connection.
            switch (data.type) {
            case 2:
            case 14:
                return data.getBytes(maxFieldSize, exceptions);
            case 10:
            case 15:
            case 17:
            case 18:
                return data.getString(maxFieldSize, exceptions);
            case 19:
                return toBlob(data);
            case 20:
                return toClob(data);
            default:
                return data.data;
            }
        }
    }

    /**
     * Returns the value of the column as getObject(int) does; the type map only
     * concerns user defined types, which are not supported.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    /**
     * Returns the value of the column converted to the given class.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // The lock is reentrant, so the nested getters take it again without blocking.
        synchronized (connection) {
            Object x;
            // Each known class goes through its own getter, so the same conversions and errors
            // apply as for the typed calls. Any other class goes through getObject.
            if (type == String.class) {
                x = getString(columnIndex);
            } else if (type == BigDecimal.class) {
                x = getBigDecimal(columnIndex);
            } else if (type == Boolean.class) {
                x = Boolean.valueOf(getBoolean(columnIndex));
            } else if (type == Byte.class) {
                x = Byte.valueOf(getByte(columnIndex));
            } else if (type == Short.class) {
                x = Short.valueOf(getShort(columnIndex));
            } else if (type == Integer.class) {
                x = Integer.valueOf(getInt(columnIndex));
            } else if (type == Long.class) {
                x = Long.valueOf(getLong(columnIndex));
            } else if (type == Float.class) {
                x = Float.valueOf(getFloat(columnIndex));
            } else if (type == Double.class) {
                x = Double.valueOf(getDouble(columnIndex));
            } else if (type == byte[].class) {
                x = getBytes(columnIndex);
            } else if (type == Date.class) {
                x = getDate(columnIndex);
            } else if (type == Time.class) {
                x = getTime(columnIndex);
            } else if (type == Timestamp.class) {
                x = getTimestamp(columnIndex);
            } else if (type == Blob.class) {
                x = getBlob(columnIndex);
            } else if (type == Clob.class) {
                x = getClob(columnIndex);
            } else {
                x = getObject(columnIndex);
            }
            // The primitive getters still return a value for NULL, so lastValueWasNull decides.
            // Every class gets null for NULL.
            if (lastValueWasNull) {
                return null;
            }
            // The value must already be of the class asked for. A request for java.time.LocalDate
            // falls to getObject, and unless that returns a LocalDate the call throws 6008.
            if (!type.isInstance(x)) {
                throw exceptions.getException(6008);
            }
            return type.cast(x);
        }
    }

    /**
     * Ref values are not supported.
     */
    public Ref getRef(int columnIndex) throws SQLException {
        throw notSupported("ResultSet.getRef");
    }

    /**
     * Array values are not supported.
     */
    public Array getArray(int columnIndex) throws SQLException {
        throw notSupported("ResultSet.getArray");
    }

    /**
     * URL values are not supported.
     */
    public URL getURL(int columnIndex) throws SQLException {
        throw notSupported("ResultSet.getURL");
    }

    /**
     * RowId values are not supported.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        throw notSupported("ResultSet.getRowId");
    }

    /**
     * NClob values are not supported.
     */
    public NClob getNClob(int columnIndex) throws SQLException {
        throw notSupported("ResultSet.getNClob");
    }

    /**
     * SQLXML values are not supported.
     */
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw notSupported("ResultSet.getSQLXML");
    }

    //--------------------------getters by column label-----------------------------

    /**
     * Returns the value of the named column as a String.
     */
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a String.
     */
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a boolean.
     */
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a byte.
     */
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a short.
     */
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as an int.
     */
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a long.
     */
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a float.
     */
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a double.
     */
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a BigDecimal.
     */
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a BigDecimal of the given scale.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    /**
     * Returns the value of the named column as a byte array.
     */
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Date.
     */
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Time.
     */
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Timestamp.
     */
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Date, taken in the zone of the calendar.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    /**
     * Returns the value of the named column as a Time, taken in the zone of the calendar.
     */
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    /**
     * Returns the value of the named column as a Timestamp, taken in the zone of the calendar.
     */
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    /**
     * Returns the value of the named column as a stream of one byte characters.
     */
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a stream of two byte Unicode characters.
     */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a stream of bytes.
     */
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Reader.
     */
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Reader.
     */
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Blob.
     */
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as a Clob.
     */
    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as getObject(int) does.
     */
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    /**
     * Returns the value of the named column as getObject(int, Map) does.
     */
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    /**
     * Returns the value of the named column converted to the given class.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    /**
     * Ref values are not supported.
     */
    public Ref getRef(String columnLabel) throws SQLException {
        throw notSupported("ResultSet.getRef");
    }

    /**
     * Array values are not supported.
     */
    public Array getArray(String columnLabel) throws SQLException {
        throw notSupported("ResultSet.getArray");
    }

    /**
     * URL values are not supported.
     */
    public URL getURL(String columnLabel) throws SQLException {
        throw notSupported("ResultSet.getURL");
    }

    /**
     * RowId values are not supported.
     */
    public RowId getRowId(String columnLabel) throws SQLException {
        throw notSupported("ResultSet.getRowId");
    }

    /**
     * NClob values are not supported.
     */
    public NClob getNClob(String columnLabel) throws SQLException {
        throw notSupported("ResultSet.getNClob");
    }

    /**
     * SQLXML values are not supported.
     */
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw notSupported("ResultSet.getSQLXML");
    }

    //--------------------------row changes-----------------------------

    /**
     * Returns false: updated rows are not detected.
     */
    public boolean rowUpdated() throws SQLException {
        // Always false, whatever was changed through this result set.
        validateClosedState();
        return false;
    }

    /**
     * Returns false: inserted rows are not detected.
     */
    public boolean rowInserted() throws SQLException {
        validateClosedState();
        return false;
    }

    /**
     * Returns true if the current row has been deleted.
     */
    public boolean rowDeleted() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            // With the cursor off a row this returns false rather than throwing.
            return implResultSet.isCursorPositionValid() && implResultSet.onDeletedRow();
        }
    }

    /**
     * Writes the new values of the current row to the database.
     */
    public void updateRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            // The insert row is written only by insertRow.
            if (onInsertRow) {
                throw exceptions.getException(6058);
            }
            validateCursorOnRow();
            implResultSet.updateRow();
        }
    }

    /**
     * Deletes the current row from the database.
     */
    public void deleteRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            if (onInsertRow) {
                throw exceptions.getException(6058);
            }
            validateCursorOnRow();
            implResultSet.deleteRow();
        }
    }

    /**
     * Inserts the insert row into the database.
     */
    public void insertRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            if (!onInsertRow) {
                throw exceptions.getException(6061);
            }
            // onInsertRow stays true, so several rows can be inserted before moveToCurrentRow.
            implResultSet.insertRow();
        }
    }

    /**
     * Drops the new values given for the current row.
     */
    public void cancelRowUpdates() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            // The values of the insert row are dropped by moveToCurrentRow instead.
            if (onInsertRow) {
                throw exceptions.getException(6058);
            }
            implResultSet.cancelUpdates();
        }
    }

    /**
     * Moves the cursor to the insert row.
     */
    public void moveToInsertRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            // The flag is set after the impl call, so a failing impl call leaves the cursor where
            // it was.
            implResultSet.prepareInsertRow();
            onInsertRow = true;
        }
    }

    /**
     * Moves the cursor from the insert row back to the current row.
     */
    public void moveToCurrentRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            validateUpdatable();
            // Off the insert row this does nothing.
            if (onInsertRow) {
                implResultSet.cancelInsertRow();
                onInsertRow = false;
            }
        }
    }

    /**
     * Reads the current row again from the database, dropping its new values.
     */
    public void refreshRow() throws SQLException {
        synchronized (connection) {
            validateClosedState();
            // Only scrollable result sets can refresh a row.
            validateScrollable();
            if (onInsertRow) {
                throw exceptions.getException(6058);
            }
            validateCursorOnRow();
            // New values are dropped before the row is read again, and in order reading starts
            // over.
            implResultSet.cancelUpdates();
            implResultSet.refreshRow();
            lastColumnRead = 0;
        }
    }

    //--------------------------updaters by column index-----------------------------

    /**
     * Sets the column to NULL.
     */
    public void updateNull(int columnIndex) throws SQLException {
        validateColumnIndex(columnIndex);
        // The NULL carries the Java type that matches the column's JDBC type, so it is bound as
        // that column's type.
        update(columnIndex, BaseData.mapJDBCTypeToJavaObjectType(columns.get(columnIndex).type), null);
    }

    /**
     * Sets the column to a boolean value.
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        update(columnIndex, 9, Boolean.valueOf(x));
    }

    /**
     * Sets the column to a byte value.
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        update(columnIndex, 1, Byte.valueOf(x));
    }

    /**
     * Sets the column to a short value.
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
        update(columnIndex, 3, Short.valueOf(x));
    }

    /**
     * Sets the column to an int value.
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
        update(columnIndex, 4, Integer.valueOf(x));
    }

    /**
     * Sets the column to a long value.
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
        update(columnIndex, 5, Long.valueOf(x));
    }

    /**
     * Sets the column to a float value.
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
        update(columnIndex, 6, Float.valueOf(x));
    }

    /**
     * Sets the column to a double value.
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
        update(columnIndex, 7, Double.valueOf(x));
    }

    /**
     * Sets the column to a BigDecimal value.
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        update(columnIndex, 8, x);
    }

    /**
     * Sets the column to a String value.
     */
    public void updateString(int columnIndex, String x) throws SQLException {
        update(columnIndex, 10, x);
    }

    /**
     * Sets the column to a String value.
     */
    public void updateNString(int columnIndex, String x) throws SQLException {
        updateString(columnIndex, x);
    }

    /**
     * Sets the column to a byte array value.
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        update(columnIndex, 2, x);
    }

    /**
     * Sets the column to a Date value.
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
        update(columnIndex, 11, x);
    }

    /**
     * Sets the column to a Time value.
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
        update(columnIndex, 12, x);
    }

    /**
     * Sets the column to a Timestamp value.
     */
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        update(columnIndex, 13, x);
    }

    /**
     * Sets the column to the one byte characters of a stream of the given length.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        update(columnIndex, 15, wrap(x, length));
    }

    /**
     * Sets the column to the one byte characters of a stream of the given length.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        update(columnIndex, 15, wrap(x, length));
    }

    /**
     * Sets the column to the one byte characters of a stream of unknown length.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        // -1 marks the length as unknown.
        update(columnIndex, 15, wrap(x, -1L));
    }

    /**
     * Sets the column to the bytes of a stream of the given length.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        update(columnIndex, 14, wrap(x, length));
    }

    /**
     * Sets the column to the bytes of a stream of the given length.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        update(columnIndex, 14, wrap(x, length));
    }

    /**
     * Sets the column to the bytes of a stream of unknown length.
     */
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        update(columnIndex, 14, wrap(x, -1L));
    }

    /**
     * Sets the column to the characters of a Reader of the given length.
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        update(columnIndex, 18, wrap(x, length));
    }

    /**
     * Sets the column to the characters of a Reader of the given length.
     */
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        update(columnIndex, 18, wrap(x, length));
    }

    /**
     * Sets the column to the characters of a Reader of unknown length.
     */
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        update(columnIndex, 18, wrap(x, -1L));
    }

    /**
     * Sets the column to the characters of a Reader of the given length.
     */
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, length);
    }

    /**
     * Sets the column to the characters of a Reader of unknown length.
     */
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateCharacterStream(columnIndex, x);
    }

    /**
     * Sets the column to a Blob value. A Blob of this connection is sent as
     * itself, any other as a stream of its bytes.
     */
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        // Only a BaseBlob of this same connection is passed as itself. Any other Blob is sent as a
        // stream of x.length() bytes.
        if ((x == null) || ((x instanceof BaseBlob) && (((BaseBlob) x).connection == connection))) {
            update(columnIndex, 19, x);
        } else {
            updateBinaryStream(columnIndex, x.getBinaryStream(), x.length());
        }
    }

    /**
     * Sets the column to the bytes of a stream of the given length.
     */
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        updateBinaryStream(columnIndex, x, length);
    }

    /**
     * Sets the column to the bytes of a stream of unknown length.
     */
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        updateBinaryStream(columnIndex, x);
    }

    /**
     * Sets the column to a Clob value. A Clob of this connection is sent as
     * itself, any other as a Reader of its characters.
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        // Only a BaseClob of this same connection is passed as itself. Any other Clob is sent as a
        // Reader of x.length() characters.
        if ((x == null) || ((x instanceof BaseClob) && (((BaseClob) x).connection == connection))) {
            update(columnIndex, 20, x);
        } else {
            updateCharacterStream(columnIndex, x.getCharacterStream(), x.length());
        }
    }

    /**
     * Sets the column to the characters of a Reader of the given length.
     */
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, length);
    }

    /**
     * Sets the column to the characters of a Reader of unknown length.
     */
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        updateCharacterStream(columnIndex, x);
    }

    /**
     * Sets the column to an object; a stream is taken as of unknown length.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        validateColumnIndex(columnIndex);
        // The type is found from the raw object and the column's JDBC type. A result of 0 means
        // the class cannot be stored and throws 6033.
        int type = BaseData.getJavaObjectType(x, columns.get(columnIndex).type);
        if (type == 0) {
            throw exceptions.getException(6033);
        }
        // Streams and Readers are wrapped only after the type was found, and are taken as of
        // unknown length.
        if (x instanceof InputStream) {
            x = wrap((InputStream) x, -1L);
        } else if (x instanceof Reader) {
            x = wrap((Reader) x, -1L);
        }
        update(columnIndex, type, x);
    }

    /**
     * Sets the column to an object: a BigDecimal is set to the given scale, a
     * stream or Reader is taken as of the given length.
     */
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        if (x instanceof BigDecimal) {
            // The BigDecimal goes through BaseData.getBigDecimal with scaleOrLength as the scale
            // before it is stored.
            updateBigDecimal(columnIndex, new BaseData(8, x).getBigDecimal(scaleOrLength, exceptions));
        } else if (x instanceof InputStream) {
            // For streams and Readers the same argument is a length.
            updateBinaryStream(columnIndex, (InputStream) x, scaleOrLength);
        } else if (x instanceof Reader) {
            updateCharacterStream(columnIndex, (Reader) x, scaleOrLength);
        } else {
            // Any other object ignores scaleOrLength.
            updateObject(columnIndex, x);
        }
    }

    /**
     * Ref values are not supported.
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        // Ref, Array, RowId, NClob and SQLXML values cannot be given; each such call throws 6003.
        throw notSupported("ResultSet.updateRef");
    }

    /**
     * Array values are not supported.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw notSupported("ResultSet.updateArray");
    }

    /**
     * RowId values are not supported.
     */
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw notSupported("ResultSet.updateRowId");
    }

    /**
     * NClob values are not supported.
     */
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw notSupported("ResultSet.updateNClob");
    }

    /**
     * NClob values are not supported.
     */
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw notSupported("ResultSet.updateNClob");
    }

    /**
     * NClob values are not supported.
     */
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw notSupported("ResultSet.updateNClob");
    }

    /**
     * SQLXML values are not supported.
     */
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw notSupported("ResultSet.updateSQLXML");
    }

    //--------------------------updaters by column label-----------------------------

    /**
     * Sets the named column to NULL.
     */
    public void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }

    /**
     * Sets the named column to a boolean value.
     */
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a byte value.
     */
    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a short value.
     */
    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to an int value.
     */
    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a long value.
     */
    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a float value.
     */
    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a double value.
     */
    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a BigDecimal value.
     */
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a String value.
     */
    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a String value.
     */
    public void updateNString(String columnLabel, String x) throws SQLException {
        updateNString(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a byte array value.
     */
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a Date value.
     */
    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a Time value.
     */
    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a Timestamp value.
     */
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to the one byte characters of a stream of the given length.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the one byte characters of a stream of the given length.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the one byte characters of a stream of unknown length.
     */
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to the bytes of a stream of the given length.
     */
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the bytes of a stream of the given length.
     */
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the bytes of a stream of unknown length.
     */
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to the characters of a Reader of the given length.
     */
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the characters of a Reader of the given length.
     */
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the characters of a Reader of unknown length.
     */
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to the characters of a Reader of the given length.
     */
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the characters of a Reader of unknown length.
     */
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a Blob value.
     */
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to the bytes of a stream of the given length.
     */
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the bytes of a stream of unknown length.
     */
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to a Clob value.
     */
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to the characters of a Reader of the given length.
     */
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        updateClob(findColumn(columnLabel), x, length);
    }

    /**
     * Sets the named column to the characters of a Reader of unknown length.
     */
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to an object.
     */
    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    /**
     * Sets the named column to an object of the given scale or length.
     */
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    /**
     * Ref values are not supported.
     */
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw notSupported("ResultSet.updateRef");
    }

    /**
     * Array values are not supported.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw notSupported("ResultSet.updateArray");
    }

    /**
     * RowId values are not supported.
     */
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw notSupported("ResultSet.updateRowId");
    }

    /**
     * NClob values are not supported.
     */
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw notSupported("ResultSet.updateNClob");
    }

    /**
     * NClob values are not supported.
     */
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw notSupported("ResultSet.updateNClob");
    }

    /**
     * NClob values are not supported.
     */
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw notSupported("ResultSet.updateNClob");
    }

    /**
     * SQLXML values are not supported.
     */
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw notSupported("ResultSet.updateSQLXML");
    }
}
