package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DatabaseMetaData of a connection. The scalar methods return the field of the same name of the
 * driver's BaseImplDatabaseMetaData; a field the driver has left null is first requested through
 * initializeNonResultSetMetaData with the id of the method, and if it stays null the answer is
 * false, 0 or null. The result-set methods run the driver's catalog SQL on an internal statement,
 * or build the rows locally (type info, table types and the result sets that are always empty).
 * Closing such a result set closes its statement.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData
{
    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * The version of the drivers: reported by Driver.getMajorVersion and getMinorVersion, by
     * getDriverVersion and by each driver's main.
     */
    static final int DRIVER_MAJOR_VERSION = 3;
    static final int DRIVER_MINOR_VERSION = 5;

    // Column types of the result sets.
    private static final int V = Types.VARCHAR;
    private static final int S = Types.SMALLINT;
    private static final int I = Types.INTEGER;
    private static final int B = Types.BIT;

    // The columns of each result set, as JDBC 3.0 defines them, with their types.
    private static final String[] PROCEDURES = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME",
        "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE"};
    /**
     * There is one type per name, in the same order; PROCEDURE_TYPE, the eighth, is SMALLINT.
     */
    private static final int[] PROCEDURES_TYPES = {V, V, V, V, V, V, V, S};

    private static final String[] PROCEDURE_COLUMNS = {"PROCEDURE_CAT", "PROCEDURE_SCHEM",
        "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION",
        "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS"};
    private static final int[] PROCEDURE_COLUMNS_TYPES = {V, V, V, V, S, I, V, I, I, S, S, S, V};

    private static final String[] TABLES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE",
        "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME",
        "REF_GENERATION"};
    private static final int[] TABLES_TYPES = {V, V, V, V, V, V, V, V, V, V};

    private static final String[] SCHEMAS = {"TABLE_SCHEM", "TABLE_CATALOG"};
    private static final int[] SCHEMAS_TYPES = {V, V};

    private static final String[] CATALOGS = {"TABLE_CAT"};
    private static final int[] CATALOGS_TYPES = {V};

    private static final String[] TABLE_TYPES = {"TABLE_TYPE"};
    private static final int[] TABLE_TYPES_TYPES = {V};

    private static final String[] COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
        "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX",
        "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATLOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
        "SOURCE_DATA_TYPE"};
    /**
     * There are 22 entries, one per COLUMNS name. Entry 17, ORDINAL_POSITION, is INTEGER and is
     * the last sort key of getColumns.
     */
    private static final int[] COLUMNS_TYPES = {V, V, V, V, I, V, I, I, I, I, I, V, V, I, I, I, I, V,
        V, V, V, S};

    private static final String[] COLUMN_PRIVILEGES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
        "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"};
    private static final int[] COLUMN_PRIVILEGES_TYPES = {V, V, V, V, V, V, V, V};

    private static final String[] TABLE_PRIVILEGES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
        "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"};
    private static final int[] TABLE_PRIVILEGES_TYPES = {V, V, V, V, V, V, V};

    // getBestRowIdentifier and getVersionColumns share this layout.
    private static final String[] ROW_COLUMNS = {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
        "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN"};
    /**
     * SCOPE, column 1, is SMALLINT; getBestRowIdentifier matches and sorts on it.
     */
    private static final int[] ROW_COLUMNS_TYPES = {S, V, I, V, I, I, S, S};

    private static final String[] PRIMARY_KEYS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
        "COLUMN_NAME", "KEY_SEQ", "PK_NAME"};
    private static final int[] PRIMARY_KEYS_TYPES = {V, V, V, V, S, V};

    // getImportedKeys, getExportedKeys and getCrossReference share this layout.
    private static final String[] KEYS = {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME",
        "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ",
        "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"};
    /**
     * KEY_SEQ, the ninth, is SMALLINT and is the last sort key of all three key result sets.
     */
    private static final int[] KEYS_TYPES = {V, V, V, V, V, V, V, V, S, S, S, V, V, S};

    private static final String[] TYPE_INFO = {"TYPE_NAME", "DATA_TYPE", "PRECISION",
        "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE",
        "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME",
        "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "NUM_PREC_RADIX"};
    /**
     * There are 18 entries; CASE_SENSITIVE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE and
     * AUTO_INCREMENT are BIT.
     */
    private static final int[] TYPE_INFO_TYPES = {V, I, I, V, V, V, S, B, S, B, B, B, V, S, S, I, I,
        I};

    private static final String[] INDEX_INFO = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
        "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME",
        "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION"};
    /**
     * NON_UNIQUE, the fourth, is BIT; getIndexInfo filters on it by unique and sorts on it first.
     */
    private static final int[] INDEX_INFO_TYPES = {V, V, V, B, V, V, S, S, V, V, I, I, V};

    private static final String[] UDTS = {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME",
        "DATA_TYPE", "REMARKS", "BASE_TYPE"};
    private static final int[] UDTS_TYPES = {V, V, V, V, I, V, S};

    private static final String[] SUPER_TYPES = {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
        "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME"};
    private static final int[] SUPER_TYPES_TYPES = {V, V, V, V, V, V};

    private static final String[] SUPER_TABLES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
        "SUPERTABLE_NAME"};
    private static final int[] SUPER_TABLES_TYPES = {V, V, V, V};

    private static final String[] ATTRIBUTES = {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME",
        "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE",
        "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
        "SOURCE_DATA_TYPE"};
    private static final int[] ATTRIBUTES_TYPES = {V, V, V, V, I, V, I, I, I, I, V, V, I, I, I, I, V,
        V, V, V, S};

    private static final String[] CLIENT_INFO = {"NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"};
    private static final int[] CLIENT_INFO_TYPES = {V, I, V, V};

    /** The connection this metadata describes. */
    private BaseConnection connection;

    /** The driver side, which holds the values and the catalog SQL. */
    private BaseImplDatabaseMetaData impl;

    /**
     * Constructor; the driver metadata has already been set up with the connection.
     */
    public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData impl)
    {
        this.connection = connection;
        this.impl = impl;
    }

    /**
     * Returns the version text of the driver with the given root name.
     */
    static String getDriverVersion(String rootName)
    {
        // With the constants 3 and 5, this gives "3.5".
        return DRIVER_MAJOR_VERSION + "." + DRIVER_MINOR_VERSION;
    }

    /**
     * Returns the driver version number named by key, "driverMajorVersion" or
     * "driverMinorVersion"; 0 for any other key.
     */
    static int getVersionInternal(String key, BaseDriver driver)
    {
        // Keys are compared exactly, case included; a null key gives 0.
        if ("driverMajorVersion".equals(key))
            return DRIVER_MAJOR_VERSION;
        if ("driverMinorVersion".equals(key))
            return DRIVER_MINOR_VERSION;
        return 0;
    }

    //-----------------------------------------------
    //  Helpers
    //-----------------------------------------------

    /**
     * Asks the driver to fill in its values when the one a method needs is still null.
     */
    private void initialize(Object value, int id) throws SQLException
    {
        // Only a null value triggers the request. Once the driver has stored a value, later calls
        // return it without taking the lock. A value the driver leaves null is asked for again on
        // every call.
        if (value == null) {
            synchronized (connection) {
                // The closed check runs under the lock and before the driver is asked, so a closed
                // connection throws instead of reaching initializeNonResultSetMetaData.
                connection.validateClosedState();
                impl.initializeNonResultSetMetaData(id);
            }
        }
    }

    private static boolean flag(Boolean value)
    {
        // A null flag reads as false, which is the answer when the driver gave none.
        return value != null && value.booleanValue();
    }

    private static int number(Integer value)
    {
        // A null number reads as 0.
        return value == null ? 0 : value.intValue();
    }

    /**
     * Picks the value for a result set type; an unknown type gives FALSE.
     */
    private static Boolean byType(int type, Boolean forwardOnly, Boolean scrollInsensitive,
        Boolean scrollSensitive)
    {
        switch (type) {
        case ResultSet.TYPE_FORWARD_ONLY:
            return forwardOnly;
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return scrollInsensitive;
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            return scrollSensitive;
        default:
            // This is FALSE rather than null, so for an unknown type initialize sees a non-null
            // value and never asks the driver; the answer is then false.
            return Boolean.FALSE;
        }
    }

    /**
     * Builds the column descriptions of a result set.
     */
    private static BaseColumns columns(String[] names, int[] types)
    {
        BaseColumns columns = new BaseColumns();
        // The two arrays are parallel. names gives the count, and types must hold at least as many
        // entries, or types[i] throws ArrayIndexOutOfBoundsException. Every layout above keeps
        // them the same length.
        for (int i = 0; i < names.length; i++) {
            BaseColumn column = new BaseColumn();
            column.setType(types[i]);
            column.name = names[i];
            // Label and name are the same, so getColumnLabel and getColumnName agree on every
            // metadata column.
            column.label = names[i];
            columns.add(column);
        }
        return columns;
    }

    /**
     * Runs the driver's catalog SQL for a result set of the given kind. The rows are sorted on
     * the given columns unless the SQL already orders them; a null order means no order is
     * required. Without SQL from the driver the result set is empty.
     */
    private ResultSet catalogQuery(int kind, String[] names, int[] types,
        BaseResultSetFilterDescriptor filter, int[] order) throws SQLException
    {
        synchronized (connection) {
            connection.validateClosedState();
            BaseResultSetSortDescriptor sort = new BaseResultSetSortDescriptor(order);
            // A null order is marked satisfied before the driver sees it, so no sort step applies;
            // getVersionColumns depends on this.
            if (order == null)
                sort.setSatisfied();
            // The sort descriptor goes to the driver along with the filter. The driver can mark it
            // satisfied when its SQL already orders the rows. When the driver returns no SQL, the
            // result set still carries the full column layout, so an empty answer has the right
            // columns.
            String sql = impl.getResultSetSQL(kind, filter, sort);
            // Kind 17 is the result set that is always empty.
            return execute(sql, columns(names, types), sql == null ? 17 : kind, filter, sort, null);
        }
    }

    /**
     * Builds a result set locally: kind 3 from type infos, kind 4 from table types, kind 17
     * empty.
     */
    private ResultSet localQuery(int kind, String[] names, int[] types) throws SQLException
    {
        synchronized (connection) {
            connection.validateClosedState();
            // For kind 17, info stays null and the result set has no rows; only kinds 3 and 4 take
            // rows from the driver.
            Object info = null;
            if (kind == 3)
                info = impl.getTypeInfo();
            else if (kind == 4)
                info = impl.getTableTypes();
            return execute(null, columns(names, types), kind, null, null, info);
        }
    }

    private ResultSet execute(String sql, BaseColumns columns, int kind,
        BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort, Object info)
        throws SQLException
    {
        // Each metadata result set gets its own forward-only, read-only statement, whatever type
        // the caller asked about elsewhere. Closing the result set closes this statement.
        BaseStatement statement = new BaseStatement(connection, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
        try {
            return statement.executeDatabaseMetaDataQuery(sql, columns, kind, filter, sort, info);
        }
        catch (SQLException e) {
            // The statement is closed only on failure; on success it stays open with the result
            // set that owns it. The exception is rethrown unchanged.
            statement.close();
            throw e;
        }
    }

    /**
     * This returns the exception rather than throwing it, so callers write throw notSupported(...)
     * and the compiler sees the method end there. 6003 is the message id, and the method name is
     * its single parameter.
     */
    private SQLException notSupported(String methodName)
    {
        String parm[] = {
            methodName
        };
        return connection.exceptions.getException(6003, parm);
    }

    //-----------------------------------------------
    //  Values of the driver
    //-----------------------------------------------

    public boolean allProceduresAreCallable() throws SQLException
    {
        // The id is the only thing the driver gets to tell which value is wanted. The ids run from
        // 1 to 132, one per method, in the order the methods appear in this class, so a new value
        // needs the next free id.
        initialize(impl.allProceduresAreCallable, 1);
        // The field is read again here rather than using the value passed to initialize, because
        // that argument was a copy of the old null. Only a re-read sees what
        // initializeNonResultSetMetaData stored. Every scalar method below follows this two-step
        // pattern.
        return flag(impl.allProceduresAreCallable);
    }

    public boolean allTablesAreSelectable() throws SQLException
    {
        initialize(impl.allTablesAreSelectable, 2);
        return flag(impl.allTablesAreSelectable);
    }

    public boolean isReadOnly() throws SQLException
    {
        initialize(impl.isReadOnly, 3);
        return flag(impl.isReadOnly);
    }

    public boolean nullsAreSortedHigh() throws SQLException
    {
        initialize(impl.nullsAreSortedHigh, 4);
        return flag(impl.nullsAreSortedHigh);
    }

    public boolean nullsAreSortedLow() throws SQLException
    {
        initialize(impl.nullsAreSortedLow, 5);
        return flag(impl.nullsAreSortedLow);
    }

    public boolean nullsAreSortedAtStart() throws SQLException
    {
        initialize(impl.nullsAreSortedAtStart, 6);
        return flag(impl.nullsAreSortedAtStart);
    }

    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        initialize(impl.nullsAreSortedAtEnd, 7);
        return flag(impl.nullsAreSortedAtEnd);
    }

    public String getDatabaseProductName() throws SQLException
    {
        initialize(impl.databaseProductName, 8);
        return impl.databaseProductName;
    }

    public String getDatabaseProductVersion() throws SQLException
    {
        initialize(impl.databaseProductVersion, 9);
        return impl.databaseProductVersion;
    }

    public boolean usesLocalFiles() throws SQLException
    {
        initialize(impl.usesLocalFiles, 10);
        return flag(impl.usesLocalFiles);
    }

    public boolean usesLocalFilePerTable() throws SQLException
    {
        initialize(impl.usesLocalFilePerTable, 11);
        return flag(impl.usesLocalFilePerTable);
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        initialize(impl.supportsMixedCaseIdentifiers, 12);
        return flag(impl.supportsMixedCaseIdentifiers);
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        initialize(impl.storesUpperCaseIdentifiers, 13);
        return flag(impl.storesUpperCaseIdentifiers);
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        initialize(impl.storesLowerCaseIdentifiers, 14);
        return flag(impl.storesLowerCaseIdentifiers);
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        initialize(impl.storesMixedCaseIdentifiers, 15);
        return flag(impl.storesMixedCaseIdentifiers);
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        initialize(impl.supportsMixedCaseQuotedIdentifiers, 16);
        return flag(impl.supportsMixedCaseQuotedIdentifiers);
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        initialize(impl.storesUpperCaseQuotedIdentifiers, 17);
        return flag(impl.storesUpperCaseQuotedIdentifiers);
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        initialize(impl.storesLowerCaseQuotedIdentifiers, 18);
        return flag(impl.storesLowerCaseQuotedIdentifiers);
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        initialize(impl.storesMixedCaseQuotedIdentifiers, 19);
        return flag(impl.storesMixedCaseQuotedIdentifiers);
    }

    public String getIdentifierQuoteString() throws SQLException
    {
        initialize(impl.identifierQuoteString, 20);
        return impl.identifierQuoteString;
    }

    public String getSQLKeywords() throws SQLException
    {
        initialize(impl.SQLKeywords, 21);
        return impl.SQLKeywords;
    }

    public String getNumericFunctions() throws SQLException
    {
        initialize(impl.numericFunctions, 22);
        return impl.numericFunctions;
    }

    public String getStringFunctions() throws SQLException
    {
        initialize(impl.stringFunctions, 23);
        return impl.stringFunctions;
    }

    public String getSystemFunctions() throws SQLException
    {
        initialize(impl.systemFunctions, 24);
        return impl.systemFunctions;
    }

    public String getTimeDateFunctions() throws SQLException
    {
        initialize(impl.timeDateFunctions, 25);
        return impl.timeDateFunctions;
    }

    public String getSearchStringEscape() throws SQLException
    {
        initialize(impl.searchStringEscape, 26);
        return impl.searchStringEscape;
    }

    public String getExtraNameCharacters() throws SQLException
    {
        initialize(impl.extraNameCharacters, 27);
        return impl.extraNameCharacters;
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        initialize(impl.supportsAlterTableWithAddColumn, 28);
        return flag(impl.supportsAlterTableWithAddColumn);
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        initialize(impl.supportsAlterTableWithDropColumn, 29);
        return flag(impl.supportsAlterTableWithDropColumn);
    }

    public boolean supportsColumnAliasing() throws SQLException
    {
        initialize(impl.supportsColumnAliasing, 30);
        return flag(impl.supportsColumnAliasing);
    }

    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        initialize(impl.nullPlusNonNullIsNull, 31);
        return flag(impl.nullPlusNonNullIsNull);
    }

    public boolean supportsConvert() throws SQLException
    {
        initialize(impl.supportsConvert, 32);
        return flag(impl.supportsConvert);
    }

    public boolean supportsTableCorrelationNames() throws SQLException
    {
        initialize(impl.supportsTableCorrelationNames, 33);
        return flag(impl.supportsTableCorrelationNames);
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        initialize(impl.supportsDifferentTableCorrelationNames, 34);
        return flag(impl.supportsDifferentTableCorrelationNames);
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        initialize(impl.supportsExpressionsInOrderBy, 35);
        return flag(impl.supportsExpressionsInOrderBy);
    }

    public boolean supportsOrderByUnrelated() throws SQLException
    {
        initialize(impl.supportsOrderByUnrelated, 36);
        return flag(impl.supportsOrderByUnrelated);
    }

    public boolean supportsGroupBy() throws SQLException
    {
        initialize(impl.supportsGroupBy, 37);
        return flag(impl.supportsGroupBy);
    }

    public boolean supportsGroupByUnrelated() throws SQLException
    {
        initialize(impl.supportsGroupByUnrelated, 38);
        return flag(impl.supportsGroupByUnrelated);
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        initialize(impl.supportsGroupByBeyondSelect, 39);
        return flag(impl.supportsGroupByBeyondSelect);
    }

    public boolean supportsLikeEscapeClause() throws SQLException
    {
        initialize(impl.supportsLikeEscapeClause, 40);
        return flag(impl.supportsLikeEscapeClause);
    }

    public boolean supportsMultipleResultSets() throws SQLException
    {
        initialize(impl.supportsMultipleResultSets, 41);
        return flag(impl.supportsMultipleResultSets);
    }

    public boolean supportsMultipleTransactions() throws SQLException
    {
        initialize(impl.supportsMultipleTransactions, 42);
        return flag(impl.supportsMultipleTransactions);
    }

    public boolean supportsNonNullableColumns() throws SQLException
    {
        initialize(impl.supportsNonNullableColumns, 43);
        return flag(impl.supportsNonNullableColumns);
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        initialize(impl.supportsMinimumSQLGrammar, 44);
        return flag(impl.supportsMinimumSQLGrammar);
    }

    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        initialize(impl.supportsCoreSQLGrammar, 45);
        return flag(impl.supportsCoreSQLGrammar);
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        initialize(impl.supportsExtendedSQLGrammar, 46);
        return flag(impl.supportsExtendedSQLGrammar);
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        initialize(impl.supportsANSI92EntryLevelSQL, 47);
        return flag(impl.supportsANSI92EntryLevelSQL);
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        initialize(impl.supportsANSI92IntermediateSQL, 48);
        return flag(impl.supportsANSI92IntermediateSQL);
    }

    public boolean supportsANSI92FullSQL() throws SQLException
    {
        initialize(impl.supportsANSI92FullSQL, 49);
        return flag(impl.supportsANSI92FullSQL);
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        initialize(impl.supportsIntegrityEnhancementFacility, 50);
        return flag(impl.supportsIntegrityEnhancementFacility);
    }

    public boolean supportsOuterJoins() throws SQLException
    {
        initialize(impl.supportsOuterJoins, 51);
        return flag(impl.supportsOuterJoins);
    }

    public boolean supportsFullOuterJoins() throws SQLException
    {
        initialize(impl.supportsFullOuterJoins, 52);
        return flag(impl.supportsFullOuterJoins);
    }

    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        initialize(impl.supportsLimitedOuterJoins, 53);
        return flag(impl.supportsLimitedOuterJoins);
    }

    public String getSchemaTerm() throws SQLException
    {
        initialize(impl.schemaTerm, 54);
        return impl.schemaTerm;
    }

    public String getProcedureTerm() throws SQLException
    {
        initialize(impl.procedureTerm, 55);
        return impl.procedureTerm;
    }

    public String getCatalogTerm() throws SQLException
    {
        initialize(impl.catalogTerm, 56);
        return impl.catalogTerm;
    }

    public boolean isCatalogAtStart() throws SQLException
    {
        initialize(impl.isCatalogAtStart, 57);
        return flag(impl.isCatalogAtStart);
    }

    public String getCatalogSeparator() throws SQLException
    {
        initialize(impl.catalogSeparator, 58);
        return impl.catalogSeparator;
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        initialize(impl.supportsSchemasInDataManipulation, 59);
        return flag(impl.supportsSchemasInDataManipulation);
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        initialize(impl.supportsSchemasInProcedureCalls, 60);
        return flag(impl.supportsSchemasInProcedureCalls);
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        initialize(impl.supportsSchemasInTableDefinitions, 61);
        return flag(impl.supportsSchemasInTableDefinitions);
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        initialize(impl.supportsSchemasInIndexDefinitions, 62);
        return flag(impl.supportsSchemasInIndexDefinitions);
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        initialize(impl.supportsSchemasInPrivilegeDefinitions, 63);
        return flag(impl.supportsSchemasInPrivilegeDefinitions);
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        initialize(impl.supportsCatalogsInDataManipulation, 64);
        return flag(impl.supportsCatalogsInDataManipulation);
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        initialize(impl.supportsCatalogsInProcedureCalls, 65);
        return flag(impl.supportsCatalogsInProcedureCalls);
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        initialize(impl.supportsCatalogsInTableDefinitions, 66);
        return flag(impl.supportsCatalogsInTableDefinitions);
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        initialize(impl.supportsCatalogsInIndexDefinitions, 67);
        return flag(impl.supportsCatalogsInIndexDefinitions);
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        initialize(impl.supportsCatalogsInPrivilegeDefinitions, 68);
        return flag(impl.supportsCatalogsInPrivilegeDefinitions);
    }

    public boolean supportsPositionedDelete() throws SQLException
    {
        initialize(impl.supportsPositionedDelete, 69);
        return flag(impl.supportsPositionedDelete);
    }

    public boolean supportsPositionedUpdate() throws SQLException
    {
        initialize(impl.supportsPositionedUpdate, 70);
        return flag(impl.supportsPositionedUpdate);
    }

    public boolean supportsSelectForUpdate() throws SQLException
    {
        initialize(impl.supportsSelectForUpdate, 71);
        return flag(impl.supportsSelectForUpdate);
    }

    public boolean supportsStoredProcedures() throws SQLException
    {
        initialize(impl.supportsStoredProcedures, 72);
        return flag(impl.supportsStoredProcedures);
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        initialize(impl.supportsSubqueriesInComparisons, 73);
        return flag(impl.supportsSubqueriesInComparisons);
    }

    public boolean supportsSubqueriesInExists() throws SQLException
    {
        initialize(impl.supportsSubqueriesInExists, 74);
        return flag(impl.supportsSubqueriesInExists);
    }

    public boolean supportsSubqueriesInIns() throws SQLException
    {
        initialize(impl.supportsSubqueriesInIns, 75);
        return flag(impl.supportsSubqueriesInIns);
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        initialize(impl.supportsSubqueriesInQuantifieds, 76);
        return flag(impl.supportsSubqueriesInQuantifieds);
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        initialize(impl.supportsCorrelatedSubqueries, 77);
        return flag(impl.supportsCorrelatedSubqueries);
    }

    public boolean supportsUnion() throws SQLException
    {
        initialize(impl.supportsUnion, 78);
        return flag(impl.supportsUnion);
    }

    public boolean supportsUnionAll() throws SQLException
    {
        initialize(impl.supportsUnionAll, 79);
        return flag(impl.supportsUnionAll);
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        initialize(impl.supportsOpenCursorsAcrossCommit, 80);
        return flag(impl.supportsOpenCursorsAcrossCommit);
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        initialize(impl.supportsOpenCursorsAcrossRollback, 81);
        return flag(impl.supportsOpenCursorsAcrossRollback);
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        initialize(impl.supportsOpenStatementsAcrossCommit, 82);
        return flag(impl.supportsOpenStatementsAcrossCommit);
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        initialize(impl.supportsOpenStatementsAcrossRollback, 83);
        return flag(impl.supportsOpenStatementsAcrossRollback);
    }

    public int getMaxBinaryLiteralLength() throws SQLException
    {
        initialize(impl.maxBinaryLiteralLength, 84);
        return number(impl.maxBinaryLiteralLength);
    }

    public int getMaxCharLiteralLength() throws SQLException
    {
        initialize(impl.maxCharLiteralLength, 85);
        return number(impl.maxCharLiteralLength);
    }

    public int getMaxColumnNameLength() throws SQLException
    {
        initialize(impl.maxColumnNameLength, 86);
        return number(impl.maxColumnNameLength);
    }

    public int getMaxColumnsInGroupBy() throws SQLException
    {
        initialize(impl.maxColumnsInGroupBy, 87);
        return number(impl.maxColumnsInGroupBy);
    }

    public int getMaxColumnsInIndex() throws SQLException
    {
        initialize(impl.maxColumnsInIndex, 88);
        return number(impl.maxColumnsInIndex);
    }

    public int getMaxColumnsInOrderBy() throws SQLException
    {
        initialize(impl.maxColumnsInOrderBy, 89);
        return number(impl.maxColumnsInOrderBy);
    }

    public int getMaxColumnsInSelect() throws SQLException
    {
        initialize(impl.maxColumnsInSelect, 90);
        return number(impl.maxColumnsInSelect);
    }

    public int getMaxColumnsInTable() throws SQLException
    {
        initialize(impl.maxColumnsInTable, 91);
        return number(impl.maxColumnsInTable);
    }

    public int getMaxConnections() throws SQLException
    {
        initialize(impl.maxConnections, 92);
        return number(impl.maxConnections);
    }

    public int getMaxCursorNameLength() throws SQLException
    {
        initialize(impl.maxCursorNameLength, 93);
        return number(impl.maxCursorNameLength);
    }

    public int getMaxIndexLength() throws SQLException
    {
        initialize(impl.maxIndexLength, 94);
        return number(impl.maxIndexLength);
    }

    public int getMaxSchemaNameLength() throws SQLException
    {
        initialize(impl.maxSchemaNameLength, 95);
        return number(impl.maxSchemaNameLength);
    }

    public int getMaxProcedureNameLength() throws SQLException
    {
        initialize(impl.maxProcedureNameLength, 96);
        return number(impl.maxProcedureNameLength);
    }

    public int getMaxCatalogNameLength() throws SQLException
    {
        initialize(impl.maxCatalogNameLength, 97);
        return number(impl.maxCatalogNameLength);
    }

    public int getMaxRowSize() throws SQLException
    {
        initialize(impl.maxRowSize, 98);
        return number(impl.maxRowSize);
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        initialize(impl.doesMaxRowSizeIncludeBlobs, 99);
        return flag(impl.doesMaxRowSizeIncludeBlobs);
    }

    public int getMaxStatementLength() throws SQLException
    {
        initialize(impl.maxStatementLength, 100);
        return number(impl.maxStatementLength);
    }

    public int getMaxStatements() throws SQLException
    {
        initialize(impl.maxStatements, 101);
        return number(impl.maxStatements);
    }

    public int getMaxTableNameLength() throws SQLException
    {
        initialize(impl.maxTableNameLength, 102);
        return number(impl.maxTableNameLength);
    }

    public int getMaxTablesInSelect() throws SQLException
    {
        initialize(impl.maxTablesInSelect, 103);
        return number(impl.maxTablesInSelect);
    }

    public int getMaxUserNameLength() throws SQLException
    {
        initialize(impl.maxUserNameLength, 104);
        return number(impl.maxUserNameLength);
    }

    public int getDefaultTransactionIsolation() throws SQLException
    {
        initialize(impl.defaultTransactionIsolation, 105);
        return number(impl.defaultTransactionIsolation);
    }

    public boolean supportsTransactions() throws SQLException
    {
        initialize(impl.supportsTransactions, 106);
        return flag(impl.supportsTransactions);
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        initialize(impl.supportsDataDefinitionAndDataManipulationTransactions, 107);
        return flag(impl.supportsDataDefinitionAndDataManipulationTransactions);
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        initialize(impl.supportsDataManipulationTransactionsOnly, 108);
        return flag(impl.supportsDataManipulationTransactionsOnly);
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        initialize(impl.dataDefinitionCausesTransactionCommit, 109);
        return flag(impl.dataDefinitionCausesTransactionCommit);
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        initialize(impl.dataDefinitionIgnoredInTransactions, 110);
        return flag(impl.dataDefinitionIgnoredInTransactions);
    }

    public boolean supportsBatchUpdates() throws SQLException
    {
        initialize(impl.supportsBatchUpdates, 111);
        return flag(impl.supportsBatchUpdates);
    }

    public boolean supportsSavepoints() throws SQLException
    {
        initialize(impl.supportsSavepoints, 112);
        return flag(impl.supportsSavepoints);
    }

    public boolean supportsNamedParameters() throws SQLException
    {
        initialize(impl.supportsNamedParameters, 113);
        return flag(impl.supportsNamedParameters);
    }

    public boolean supportsMultipleOpenResults() throws SQLException
    {
        initialize(impl.supportsMultipleOpenResults, 114);
        return flag(impl.supportsMultipleOpenResults);
    }

    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        initialize(impl.supportsGetGeneratedKeys, 115);
        return flag(impl.supportsGetGeneratedKeys);
    }

    public int getResultSetHoldability() throws SQLException
    {
        initialize(impl.resultSetHoldability, 116);
        // A null holdability is answered as CLOSE_CURSORS_AT_COMMIT, not 0, so
        // supportsResultSetHoldability always has a valid default to compare against.
        return impl.resultSetHoldability == null ? ResultSet.CLOSE_CURSORS_AT_COMMIT
            : impl.resultSetHoldability.intValue();
    }

    public int getDatabaseMajorVersion() throws SQLException
    {
        initialize(impl.databaseMajorVersion, 117);
        return number(impl.databaseMajorVersion);
    }

    public int getDatabaseMinorVersion() throws SQLException
    {
        initialize(impl.databaseMinorVersion, 118);
        return number(impl.databaseMinorVersion);
    }

    public int getSQLStateType() throws SQLException
    {
        initialize(impl.sqlStateType, 119);
        // A null state type is answered as sqlStateXOpen, the constant of the DatabaseMetaData
        // interface, not 0.
        return impl.sqlStateType == null ? sqlStateXOpen : impl.sqlStateType.intValue();
    }

    public boolean locatorsUpdateCopy() throws SQLException
    {
        initialize(impl.locatorsUpdateCopy, 120);
        return flag(impl.locatorsUpdateCopy);
    }


    //-----------------------------------------------
    //  Values that depend on an argument
    //-----------------------------------------------

    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        // This goes straight to the driver: no closed-state check, no lock and no initialize step.
        return impl.supportsConvert(fromType, toType);
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        // isolationFlag is evaluated twice. The first call tests for null before the request; the
        // second reads the field the driver may have filled. An unknown level maps to FALSE and
        // skips the request.
        initialize(isolationFlag(level), 121);
        return flag(isolationFlag(level));
    }

    /**
     * The flag for an isolation level. TRANSACTION_NONE has no flag of its own and is answered
     * by supportsTransactionIsolationLevel; an unknown level gives FALSE.
     */
    private Boolean isolationFlag(int level)
    {
        switch (level) {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            return impl.supportsTransactionIsolationLevelReadUncommited;
        case Connection.TRANSACTION_READ_COMMITTED:
            return impl.supportsTransactionIsolationLevelReadCommited;
        case Connection.TRANSACTION_REPEATABLE_READ:
            return impl.supportsTransactionIsolationLevelRepeatableRead;
        case Connection.TRANSACTION_SERIALIZABLE:
            return impl.supportsTransactionIsolationLevelSerializable;
        case Connection.TRANSACTION_NONE:
            return impl.supportsTransactionIsolationLevel;
        default:
            return Boolean.FALSE;
        }
    }

    /**
     * Forward-only result sets are always supported; the scrolling types as the driver says.
     */
    public boolean supportsResultSetType(int type) throws SQLException
    {
        // Forward-only is passed as TRUE, so it never triggers a request; only the two scrolling
        // flags can be null and lead to id 122. For example, TYPE_SCROLL_SENSITIVE with a null
        // field asks the driver, and answers false if the field stays null.
        initialize(byType(type, Boolean.TRUE, impl.supportsResultSetTypeScrollInsensitive,
            impl.supportsResultSetTypeScrollSensitive), 122);
        return flag(byType(type, Boolean.TRUE, impl.supportsResultSetTypeScrollInsensitive,
            impl.supportsResultSetTypeScrollSensitive));
    }

    /**
     * Both concurrencies are offered for every supported type: updatable result sets are
     * provided by the driver framework.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        // An unsupported type gives false before the concurrency is looked at. An unknown
        // concurrency gives false even for a supported type.
        return supportsResultSetType(type)
            && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        initialize(byType(type, impl.ownUpdatesAreVisibleForwardOnly,
            impl.ownUpdatesAreVisibleScrollInsensitive, impl.ownUpdatesAreVisibleScrollSensitive), 123);
        return flag(byType(type, impl.ownUpdatesAreVisibleForwardOnly,
            impl.ownUpdatesAreVisibleScrollInsensitive, impl.ownUpdatesAreVisibleScrollSensitive));
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        initialize(byType(type, impl.ownDeletesAreVisibleForwardOnly,
            impl.ownDeletesAreVisibleScrollInsensitive, impl.ownDeletesAreVisibleScrollSensitive), 124);
        return flag(byType(type, impl.ownDeletesAreVisibleForwardOnly,
            impl.ownDeletesAreVisibleScrollInsensitive, impl.ownDeletesAreVisibleScrollSensitive));
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        initialize(byType(type, impl.ownInsertsAreVisibleForwardOnly,
            impl.ownInsertsAreVisibleScrollInsensitive, impl.ownInsertsAreVisibleScrollSensitive), 125);
        return flag(byType(type, impl.ownInsertsAreVisibleForwardOnly,
            impl.ownInsertsAreVisibleScrollInsensitive, impl.ownInsertsAreVisibleScrollSensitive));
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        initialize(byType(type, impl.othersUpdatesAreVisibleForwardOnly,
            impl.othersUpdatesAreVisibleScrollInsensitive, impl.othersUpdatesAreVisibleScrollSensitive), 126);
        return flag(byType(type, impl.othersUpdatesAreVisibleForwardOnly,
            impl.othersUpdatesAreVisibleScrollInsensitive, impl.othersUpdatesAreVisibleScrollSensitive));
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        initialize(byType(type, impl.othersDeletesAreVisibleForwardOnly,
            impl.othersDeletesAreVisibleScrollInsensitive, impl.othersDeletesAreVisibleScrollSensitive), 127);
        return flag(byType(type, impl.othersDeletesAreVisibleForwardOnly,
            impl.othersDeletesAreVisibleScrollInsensitive, impl.othersDeletesAreVisibleScrollSensitive));
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        initialize(byType(type, impl.othersInsertsAreVisibleForwardOnly,
            impl.othersInsertsAreVisibleScrollInsensitive, impl.othersInsertsAreVisibleScrollSensitive), 128);
        return flag(byType(type, impl.othersInsertsAreVisibleForwardOnly,
            impl.othersInsertsAreVisibleScrollInsensitive, impl.othersInsertsAreVisibleScrollSensitive));
    }

    public boolean updatesAreDetected(int type) throws SQLException
    {
        initialize(byType(type, impl.updatesAreDetectedForwardOnly,
            impl.updatesAreDetectedScrollInsensitive, impl.updatesAreDetectedScrollSensitive), 129);
        return flag(byType(type, impl.updatesAreDetectedForwardOnly,
            impl.updatesAreDetectedScrollInsensitive, impl.updatesAreDetectedScrollSensitive));
    }

    public boolean deletesAreDetected(int type) throws SQLException
    {
        initialize(byType(type, impl.deletesAreDetectedForwardOnly,
            impl.deletesAreDetectedScrollInsensitive, impl.deletesAreDetectedScrollSensitive), 130);
        return flag(byType(type, impl.deletesAreDetectedForwardOnly,
            impl.deletesAreDetectedScrollInsensitive, impl.deletesAreDetectedScrollSensitive));
    }

    public boolean insertsAreDetected(int type) throws SQLException
    {
        initialize(byType(type, impl.insertsAreDetectedForwardOnly,
            impl.insertsAreDetectedScrollInsensitive, impl.insertsAreDetectedScrollSensitive), 131);
        return flag(byType(type, impl.insertsAreDetectedForwardOnly,
            impl.insertsAreDetectedScrollInsensitive, impl.insertsAreDetectedScrollSensitive));
    }

    /**
     * The default holdability is always supported; other ones when the driver says so.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        // This calls getResultSetHoldability, which may itself request id 116. The default then
        // counts as supported even when the driver's supportsResultSetHoldability flag is false or
        // null.
        if (holdability == getResultSetHoldability())
            return true;
        initialize(impl.supportsResultSetHoldability, 132);
        // Any value other than the two holdability constants gives false, whatever the flag says.
        return flag(impl.supportsResultSetHoldability)
            && (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT
                || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    //-----------------------------------------------
    //  Values of the connection and of the driver
    //-----------------------------------------------

    /**
     * Built from the driver name and the serverName and portNumber properties.
     */
    public String getURL() throws SQLException
    {
        String url = "jdbc:" + connection.driverName.toLowerCase(java.util.Locale.ROOT) + "://"
            + connection.connectProps.get("serverName");
        String port = connection.connectProps.get("portNumber");
        if (port != null && port.length() > 0)
            url += ":" + port;
        return url;
    }

    public String getUserName() throws SQLException
    {
        return connection.connectProps.get("user");
    }

    public Connection getConnection() throws SQLException
    {
        // When logicalConnection is set, it is returned instead of this connection.
        return connection.logicalConnection != null ? connection.logicalConnection : connection;
    }

    /**
     * The root name of the driver, such as "SQLServer".
     */
    public String getDriverName() throws SQLException
    {
        return connection.driverName;
    }

    public String getDriverVersion() throws SQLException
    {
        return getDriverVersion(connection.driverName);
    }

    public int getDriverMajorVersion()
    {
        return DRIVER_MAJOR_VERSION;
    }

    public int getDriverMinorVersion()
    {
        return DRIVER_MINOR_VERSION;
    }

    /**
     * The result sets have the JDBC 3.0 layouts.
     */
    public int getJDBCMajorVersion() throws SQLException
    {
        return 3;
    }

    public int getJDBCMinorVersion() throws SQLException
    {
        return 0;
    }

    /**
     * True when the connection pools prepared statements (maxPooledStatements above 0).
     */
    public boolean supportsStatementPooling() throws SQLException
    {
        return connection.statementPool != null;
    }

    /**
     * Functions are called through the same procedure call path as stored procedures.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        // This shares the answer of supportsStoredProcedures, including its request to the driver
        // with id 72.
        return supportsStoredProcedures();
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        // These are fixed answers; the driver is not asked.
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return false;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    //-----------------------------------------------
    //  Result sets
    //-----------------------------------------------

    public ResultSet getProcedures(String catalog, String schemaPattern,
        String procedureNamePattern) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        // Restriction keys are 1-based positions in the result layout: 1 is PROCEDURE_CAT, 2
        // PROCEDURE_SCHEM and 3 PROCEDURE_NAME. The third argument is true only where the
        // parameter is a name pattern; the catalog is matched as given.
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schemaPattern, true);
        filter.addRestriction(3, procedureNamePattern, true);
        // The rows are sorted on catalog, schema and procedure name, columns 1 to 3.
        return catalogQuery(5, PROCEDURES, PROCEDURES_TYPES, filter, new int[] {1, 2, 3});
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern,
        String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schemaPattern, true);
        filter.addRestriction(3, procedureNamePattern, true);
        filter.addRestriction(4, columnNamePattern, true);
        return catalogQuery(6, PROCEDURE_COLUMNS, PROCEDURE_COLUMNS_TYPES, filter,
            new int[] {1, 2, 3});
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
        String[] types) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schemaPattern, true);
        filter.addRestriction(3, tableNamePattern, true);
        // The whole types array is one restriction on TABLE_TYPE, column 4.
        filter.addRestriction(4, types, false);
        // Sort keys 4, 1, 2, 3 put TABLE_TYPE first, then catalog, schema and table name.
        return catalogQuery(1, TABLES, TABLES_TYPES, filter, new int[] {4, 1, 2, 3});
    }

    public ResultSet getSchemas() throws SQLException
    {
        // Order 2, 1 sorts on TABLE_CATALOG, then TABLE_SCHEM, the same as in the two-argument
        // form.
        return catalogQuery(15, SCHEMAS, SCHEMAS_TYPES, new BaseResultSetFilterDescriptor(),
            new int[] {2, 1});
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        // The keys look reversed against the parameters because SCHEMAS puts TABLE_SCHEM first
        // (key 1) and TABLE_CATALOG second (key 2).
        filter.addRestriction(1, schemaPattern, true);
        filter.addRestriction(2, catalog, false);
        return catalogQuery(15, SCHEMAS, SCHEMAS_TYPES, filter, new int[] {2, 1});
    }

    public ResultSet getCatalogs() throws SQLException
    {
        return catalogQuery(8, CATALOGS, CATALOGS_TYPES, new BaseResultSetFilterDescriptor(),
            new int[] {1});
    }

    public ResultSet getTableTypes() throws SQLException
    {
        // Kind 4 takes its rows from impl.getTableTypes, not from SQL.
        return localQuery(4, TABLE_TYPES, TABLE_TYPES_TYPES);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
        String columnNamePattern) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schemaPattern, true);
        filter.addRestriction(3, tableNamePattern, true);
        filter.addRestriction(4, columnNamePattern, true);
        // Key 17 is ORDINAL_POSITION in COLUMNS, so the columns of each table come out in their
        // defined order.
        return catalogQuery(2, COLUMNS, COLUMNS_TYPES, filter, new int[] {1, 2, 3, 17});
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table,
        String columnNamePattern) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        // Schema and table are matched exactly here, not as patterns; only the column name is a
        // pattern.
        filter.addRestriction(2, schema, false);
        filter.addRestriction(3, table, false);
        filter.addRestriction(4, columnNamePattern, true);
        // 4 is COLUMN_NAME and 7 is PRIVILEGE.
        return catalogQuery(9, COLUMN_PRIVILEGES, COLUMN_PRIVILEGES_TYPES, filter,
            new int[] {4, 7});
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
        String tableNamePattern) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schemaPattern, true);
        filter.addRestriction(3, tableNamePattern, true);
        // 6 is PRIVILEGE in TABLE_PRIVILEGES, so the rows sort by table and then by privilege.
        return catalogQuery(16, TABLE_PRIVILEGES, TABLE_PRIVILEGES_TYPES, filter,
            new int[] {1, 2, 3, 6});
    }

    /**
     * The arguments have no result column of their own, so catalog, schema and table are keyed
     * 9 to 11 and nullable 12; the scope is keyed by the SCOPE column.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
        boolean nullable) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(9, catalog, false);
        filter.addRestriction(10, schema, false);
        filter.addRestriction(11, table, false);
        // SCOPE is result column 1, so scope is matched as an Integer against that column, and the
        // rows are sorted on it too.
        filter.addRestriction(1, Integer.valueOf(scope), false);
        filter.addRestriction(12, Boolean.valueOf(nullable), false);
        return catalogQuery(7, ROW_COLUMNS, ROW_COLUMNS_TYPES, filter, new int[] {1});
    }

    /**
     * Catalog, schema and table are keyed 9 to 11, past the result columns. The rows are not
     * ordered.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table)
        throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(9, catalog, false);
        filter.addRestriction(10, schema, false);
        filter.addRestriction(11, table, false);
        // With a null order, the rows come back in whatever order the driver's SQL gives.
        return catalogQuery(18, ROW_COLUMNS, ROW_COLUMNS_TYPES, filter, null);
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
        throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schema, false);
        filter.addRestriction(3, table, false);
        // The rows are sorted on COLUMN_NAME, column 4.
        return catalogQuery(14, PRIMARY_KEYS, PRIMARY_KEYS_TYPES, filter, new int[] {4});
    }

    /**
     * The table is the foreign key table, keyed by the FKTABLE columns 5 to 7.
     */
    public ResultSet getImportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(5, catalog, false);
        filter.addRestriction(6, schema, false);
        filter.addRestriction(7, table, false);
        // 1 to 3 are the PKTABLE columns and 9 is KEY_SEQ, so keys group by the referenced table
        // with their columns in sequence.
        return catalogQuery(12, KEYS, KEYS_TYPES, filter, new int[] {1, 2, 3, 9});
    }

    /**
     * The table is the primary key table, keyed by the PKTABLE columns 1 to 3.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schema, false);
        filter.addRestriction(3, table, false);
        // 5 to 7 are the FKTABLE columns and 9 is KEY_SEQ.
        return catalogQuery(11, KEYS, KEYS_TYPES, filter, new int[] {5, 6, 7, 9});
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema,
        String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
        throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        // The parent arguments key the PKTABLE columns 1 to 3 and the foreign ones key the FKTABLE
        // columns 5 to 7; column 4, PKCOLUMN_NAME, is skipped.
        filter.addRestriction(1, parentCatalog, false);
        filter.addRestriction(2, parentSchema, false);
        filter.addRestriction(3, parentTable, false);
        filter.addRestriction(5, foreignCatalog, false);
        filter.addRestriction(6, foreignSchema, false);
        filter.addRestriction(7, foreignTable, false);
        return catalogQuery(10, KEYS, KEYS_TYPES, filter, new int[] {5, 6, 7, 9});
    }

    /**
     * Built from the driver's type list, which is already in DATA_TYPE order.
     */
    public ResultSet getTypeInfo() throws SQLException
    {
        // Kind 3 takes its rows from impl.getTypeInfo. No sort descriptor is passed, so the rows
        // keep the driver's order.
        return localQuery(3, TYPE_INFO, TYPE_INFO_TYPES);
    }

    /**
     * unique is keyed by NON_UNIQUE (column 4); approximate has no result column and is keyed
     * 14, past the 13 columns.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
        boolean approximate) throws SQLException
    {
        BaseResultSetFilterDescriptor filter = new BaseResultSetFilterDescriptor();
        filter.addRestriction(1, catalog, false);
        filter.addRestriction(2, schema, false);
        filter.addRestriction(3, table, false);
        filter.addRestriction(4, Boolean.valueOf(unique), false);
        filter.addRestriction(14, Boolean.valueOf(approximate), false);
        // 4 is NON_UNIQUE, 7 TYPE, 6 INDEX_NAME and 8 ORDINAL_POSITION; the sort keys need not run
        // in column order.
        return catalogQuery(13, INDEX_INFO, INDEX_INFO_TYPES, filter, new int[] {4, 7, 6, 8});
    }

    /**
     * No driver reports user-defined types, so the result set is always empty.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
        int[] types) throws SQLException
    {
        // Kind 17 asks the driver for neither SQL nor rows; only the UDTS column layout is
        // returned.
        return localQuery(17, UDTS, UDTS_TYPES);
    }

    /**
     * Type hierarchies are not reported: always empty.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        return localQuery(17, SUPER_TYPES, SUPER_TYPES_TYPES);
    }

    /**
     * Table hierarchies are not reported: always empty.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        return localQuery(17, SUPER_TABLES, SUPER_TABLES_TYPES);
    }

    /**
     * User-defined types are not reported, so they have no attributes: always empty.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
        String attributeNamePattern) throws SQLException
    {
        return localQuery(17, ATTRIBUTES, ATTRIBUTES_TYPES);
    }

    /**
     * The drivers take no client info properties: always empty.
     */
    public ResultSet getClientInfoProperties() throws SQLException
    {
        return localQuery(17, CLIENT_INFO, CLIENT_INFO_TYPES);
    }

    /**
     * Not supported.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        throw notSupported("DatabaseMetaData.getFunctions");
    }

    /**
     * Not supported.
     */
    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
        String functionNamePattern, String columnNamePattern) throws SQLException
    {
        throw notSupported("DatabaseMetaData.getFunctionColumns");
    }

    /**
     * Not supported.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
        String tableNamePattern, String columnNamePattern) throws SQLException
    {
        throw notSupported("DatabaseMetaData.getPseudoColumns");
    }

    //-----------------------------------------------
    //  Wrapper
    //-----------------------------------------------

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Only this object itself can be unwrapped; any other interface gets the 6003
        // not-supported exception.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw notSupported("DatabaseMetaData.unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
