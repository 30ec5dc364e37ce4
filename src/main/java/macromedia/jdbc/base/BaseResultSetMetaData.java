package macromedia.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This class implements the JDBC ResultSetMetaData interface.
 */
public final class BaseResultSetMetaData implements ResultSetMetaData {
    private static String footprint = "$Revision:   3.2.1.0  $";


    // The resultset or prepared statement that we are getting metadata for.
    protected Object associate;

    // Column array.
    protected BaseColumns columns;

    // To throw exceptions.
    BaseExceptions exceptions;


    /**
     * Constructor
     */
    protected BaseResultSetMetaData (Object associate, BaseExceptions exceptions) {
        this.associate = associate;
        this.exceptions = exceptions;
        // Columns are captured once here, so a later change of the associate's column set is not
        // seen by this object.
        setupColumns();
    }


    /**
     * Takes the columns from the associated result set or prepared statement.
     */
    private void setupColumns () {
        // The associate is either a BaseResultSet or a BasePreparedStatement; any other type fails
        // the cast with a ClassCastException.
        if (associate instanceof BaseResultSet) {
            columns = ((BaseResultSet) associate).columns;
        } else {
            columns = ((BasePreparedStatement) associate).currentColumns;
        }
    }


    /**
     * @return the number of columns.
     */
    public int getColumnCount ()
                throws SQLException {
        validateClosedState();
        // The argument 1 is passed through to BaseColumns.count as it stands.
        return columns.count(1);
    }


    /**
     * @return whether this column is auto-incremented.
     */
    public boolean isAutoIncrement (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        BaseColumn column = columns.get(columnIndex);
        // The flag is cleared after one lookup, so the connection is asked at most once per column
        // and later calls return the stored value.
        if (column.isAutoIncrementDeterminedPostDescribe) {
            // Auto increment could not be determined at describe time; let the
            // current implConnection resolve it now.
            BaseImplConnection implConnection = null;
            if (associate instanceof BaseResultSet) {
                // Both branches cast the connection to BaseConnection; the associate must have
                // been created by this driver's connection class.
                implConnection = ((BaseConnection) ((BaseResultSet) associate).connection).implConnection;
            } else {
                implConnection = ((BaseConnection) ((BasePreparedStatement) associate).connection).implConnection;
            }
            implConnection.fixupAutoIncrement(column);
            column.isAutoIncrementDeterminedPostDescribe = false;
        }
        return column.isAutoIncrement;
    }


    /**
     * @return whether this column is case sensitive.
     */
    public boolean isCaseSensitive (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isCaseSensitive;
    }


    /**
     * @return whether this column is searchable.
     */
    public boolean isSearchable (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        // A searchable value of 1 means not searchable; every other value, including 0, reports
        // true.
        return (columns.get(columnIndex).isSearchable != 1) ? true : false;
    }


    /**
     * @return whether this column is a currency value.
     */
    public boolean isCurrency (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isCurrency;
    }


    /**
     * @return the nullability of this column.
     */
    public int isNullable (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isNullable;
    }


    /**
     * @return whether this column is signed.
     */
    public boolean isSigned (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isSigned;
    }


    /**
     * @return the display size of this column.
     */
    public int getColumnDisplaySize (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).displaySize;
    }


    /**
     * @return the label of this column.
     */
    public String getColumnLabel (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).label;
    }


    /**
     * @return the name of this column.
     */
    public String getColumnName (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).name;
    }


    /**
     * @return the schema name of this column.
     */
    public String getSchemaName (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).schemaName;
    }


    /**
     * @return the precision of this column.
     */
    public int getPrecision (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).precision;
    }


    /**
     * @return the scale of this column.
     */
    public int getScale (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).scale;
    }


    /**
     * @return the table name of this column.
     */
    public String getTableName (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).tableName;
    }


    /**
     * @return the catalog name of this column.
     */
    public String getCatalogName (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).catalogName;
    }


    /**
     * @return the JDBC type of this column.
     */
    public int getColumnType (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).type;
    }


    /**
     * @return the type name of this column.
     */
    public String getColumnTypeName (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).typeName;
    }


    /**
     * @return whether this column is read-only.
     */
    public boolean isReadOnly (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isReadOnly;
    }


    /**
     * @return whether this column is writable.
     */
    public boolean isWritable (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isWritable;
    }


    /**
     * @return whether this column is definitely writable.
     */
    public boolean isDefinitelyWritable (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);
        return columns.get(columnIndex).isDefinitelyWritable;
    }

    /**
     * @return the Java class name for values of this column.
     */
    public String getColumnClassName (int columnIndex)
                throws SQLException {
        validateClosedState();
        validateColumnIndex(columnIndex);

        // The class name is derived from the JDBC type code alone, so columns with the same type
        // code report the same class.
        return BaseData.mapJDBCTypeToJavaObjectTypeName(columns.get(columnIndex).type);
    }

    /**
     * @return whether this object is an instance of the given interface.
     */
    public boolean isWrapperFor (Class<?> iface)
                throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * @return this object as the given interface.
     */
    public <T> T unwrap (Class<T> iface)
                throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.getException(6069);
    }

    //--------------------------private helpers-----------------------------

    private void validateClosedState ()
                throws SQLException {
        // The closed check goes to the associate, so this metadata throws as soon as its result
        // set or statement is closed.
        if (associate instanceof BaseResultSet) {
            ((BaseResultSet) associate).validateClosedState();
        } else {
            ((BasePreparedStatement) associate).validateClosedState();
        }
    }


    private void validateColumnIndex (int columnIndex)
                throws SQLException {
        // Ordinal rules come from BaseColumns; JDBC column indexes are one-based.
        if (!columns.isValidColumnOrdinal(columnIndex)) {
            Integer integer = new Integer(columnIndex);
            String[] messageArgs   = { integer.toString() };
            // Error 6006 carries the rejected index as its only message argument.
            throw exceptions.getException(6006, messageArgs);
        }
    }
}
