package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSExecuteRequest;

/**
 * SQL Server database metadata implementation class. The values that describe the server are set
 * when the metadata is set up; the catalog result sets come from the server's catalog stored
 * procedures (sp_tables, sp_columns, sp_fkeys, ...), whose ODBC result shapes
 * SQLServerImplResultSet adjusts to the JDBC ones.
 */
public class SQLServerImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // Handy precomputed constants.
    static final Integer IntegerZero = new Integer(0);

    BaseConnectionProperties connectionProps;

    /**
     * Constructor; it only keeps the connection properties.
     *
     * @param connectionProps The properties of the connection.
     */
    public SQLServerImplDatabaseMetaData(BaseConnectionProperties connectionProps)
        throws SQLException {
        this.connectionProps = connectionProps;
    }

    /**
     * Maps an ODBC 2 SQL type code, as the catalog procedures return it, to the java.sql.Types
     * code. The Unicode character types map to their plain character types, the GUID type to
     * CHAR, and the ODBC 2 date, time and timestamp codes to the JDBC ones; every other code is
     * the same in both.
     *
     * @param odbcType The ODBC type code.
     *
     * @return The java.sql.Types code.
     */
    static short mapODBCTypeToJDBCType(short odbcType) {
        switch (odbcType) {
        case -8:    // SQL_WCHAR
            return (short) java.sql.Types.CHAR;
        case -9:    // SQL_WVARCHAR
            return (short) java.sql.Types.VARCHAR;
        case -10:   // SQL_WLONGVARCHAR
            return (short) java.sql.Types.LONGVARCHAR;
        // A GUID column is therefore reported as CHAR and read as text.
        case -11:   // SQL_GUID
            return (short) java.sql.Types.CHAR;
        // The ODBC 2 codes 9, 10 and 11 become the JDBC codes 91, 92 and 93.
        case 9:     // SQL_DATE
            return (short) java.sql.Types.DATE;
        case 10:    // SQL_TIME
            return (short) java.sql.Types.TIME;
        case 11:    // SQL_TIMESTAMP
            return (short) java.sql.Types.TIMESTAMP;
        default:
            // Codes the two share pass through, such as 4 for INTEGER and 12 for VARCHAR.
            return odbcType;
        }
    }

    /**
     * Sets the values that describe a SQL Server. The version numbers come from the login
     * acknowledgement of the connection; the product version is the server's own text, read on
     * first use (see initializeNonResultSetMetaData).
     *
     * @param conn The connection the metadata belongs to.
     */
    public void setup(BaseConnection conn) throws SQLException
    {
        // Runs first, so every field assigned below overrides whatever the base setup left in it.
        super.setup(conn);

        // The cast holds only for a SQLServerImplConnection; any other implementation throws
        // ClassCastException here.
        TDSConnection tdsConnection = ((SQLServerImplConnection) getImplConnection()).conn;

        databaseProductName = "Microsoft SQL Server";
        databaseMajorVersion = new Integer(tdsConnection.getDatabaseMajorVersion());
        // databaseProductVersion is not set here; initializeNonResultSetMetaData tests it for null
        // to know it has not been read yet.
        databaseMinorVersion = new Integer(tdsConnection.getDatabaseMinorVersion());

        allProceduresAreCallable = Boolean.TRUE;
        allTablesAreSelectable = Boolean.TRUE;
        isReadOnly = Boolean.FALSE;

        // NULL sorts before any value.
        nullsAreSortedHigh = Boolean.FALSE;
        // Low but neither at start nor at end: NULL comes first in ascending order and last in
        // descending, so both of those stay FALSE.
        nullsAreSortedLow = Boolean.TRUE;
        nullsAreSortedAtStart = Boolean.FALSE;
        nullsAreSortedAtEnd = Boolean.FALSE;
        nullPlusNonNullIsNull = Boolean.TRUE;

        // Identifiers keep their case and are compared without regard to it.
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseIdentifiers = Boolean.FALSE;
        storesLowerCaseIdentifiers = Boolean.FALSE;
        // With mixed-case storage and no mixed-case support, "Orders" and "ORDERS" name the same
        // table.
        storesMixedCaseIdentifiers = Boolean.TRUE;
        supportsMixedCaseQuotedIdentifiers = Boolean.FALSE;
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
        storesMixedCaseQuotedIdentifiers = Boolean.TRUE;

        // Comma-separated with no spaces, the form getSQLKeywords returns; only words beyond the
        // standard SQL keywords are listed.
        SQLKeywords = new String(
            "backup,break,browse,bulk,checkpoint,clustered," +
            "compute,contains,containstable,database,dbcc,deny," +
            "disk,distributed,dummy,dump,errlvl,exit," +
            "file,fillfactor,freetext,freetexttable,function,holdlock," +
            "identity_insert,identitycol,if,kill,lineno,load," +
            "nocheck,nonclustered,off,offsets,opendatasource,openquery," +
            "openrowset,openxml,over,percent,plan,print," +
            "proc,raiserror,readtext,reconfigure,replication,restore," +
            "return,rowcount,rowguidcol,rule,save,setuser," +
            "shutdown,statistics,textsize,top,tran,trigger," +
            "truncate,tsequal,updatetext,waitfor,while,writetext"
        );

        // These lists hold the names of the JDBC escape functions, called as {fn ...}, not the
        // server's own names; e.g. ucase rather than UPPER.
        numericFunctions = new String(
            "abs,acos,asin,atan,atan2,ceiling,cos,cot," +
            "degrees,exp,floor,log,log10,mod," +
            "pi,power,radians,rand,round,sign,sin,sqrt,tan,truncate"
        );
        stringFunctions = new String(
            "ascii,char,concat,difference,insert,lcase,left,length," +
            "locate,ltrim,repeat,replace,right,rtrim," +
            "soundex,space,substring,ucase"
        );
        systemFunctions = new String(
            "database,ifnull,user"
        );
        timeDateFunctions = new String(
            "curdate,curtime,dayname,dayofmonth,dayofweek,dayofyear," +
            "hour,minute,month,monthname,now,quarter," +
            "second,timestampadd,timestampdiff,week,year"
        );

        identifierQuoteString = "\"";
        // Pattern arguments are sent with an escaped character in square brackets, so a
        // backslash escapes the next character of a pattern.
        searchStringEscape = "\\";
        // Characters beyond "a-z, A-Z, 0-9 _" that identifiers may hold.
        extraNameCharacters = "$#@";
        schemaTerm = "owner";
        procedureTerm = "stored procedure";
        catalogTerm = "database";
        catalogSeparator = ".";
        // With the catalog at the start and "." as separator, a full name reads
        // catalog.owner.table, e.g. sales.dbo.orders.
        isCatalogAtStart = Boolean.TRUE;

        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsAlterTableWithDropColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        supportsConvert = Boolean.TRUE;
        supportsTableCorrelationNames = Boolean.TRUE;
        // FALSE means a correlation name is not required to differ from the name of its table.
        supportsDifferentTableCorrelationNames = Boolean.FALSE;
        supportsExpressionsInOrderBy = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsLikeEscapeClause = Boolean.TRUE;
        supportsMultipleResultSets = Boolean.TRUE;
        // FALSE: an earlier result of the same execution cannot stay open while the next one is
        // read.
        supportsMultipleOpenResults = Boolean.FALSE;
        supportsMultipleTransactions = Boolean.TRUE;
        supportsNonNullableColumns = Boolean.TRUE;
        supportsMinimumSQLGrammar = Boolean.TRUE;
        supportsCoreSQLGrammar = Boolean.TRUE;
        supportsExtendedSQLGrammar = Boolean.FALSE;
        supportsANSI92EntryLevelSQL = Boolean.TRUE;
        supportsANSI92IntermediateSQL = Boolean.FALSE;
        supportsANSI92FullSQL = Boolean.FALSE;
        supportsIntegrityEnhancementFacility = Boolean.TRUE;
        supportsOuterJoins = Boolean.TRUE;
        supportsFullOuterJoins = Boolean.TRUE;
        supportsLimitedOuterJoins = Boolean.TRUE;
        supportsSchemasInDataManipulation = Boolean.TRUE;
        supportsSchemasInProcedureCalls = Boolean.TRUE;
        supportsSchemasInTableDefinitions = Boolean.TRUE;
        supportsSchemasInIndexDefinitions = Boolean.TRUE;
        supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
        supportsCatalogsInDataManipulation = Boolean.TRUE;
        supportsCatalogsInProcedureCalls = Boolean.TRUE;
        supportsCatalogsInTableDefinitions = Boolean.TRUE;
        supportsCatalogsInIndexDefinitions = Boolean.TRUE;
        supportsCatalogsInPrivilegeDefinitions = Boolean.TRUE;
        supportsPositionedDelete = Boolean.FALSE;
        supportsPositionedUpdate = Boolean.FALSE;
        supportsSelectForUpdate = Boolean.FALSE;
        supportsStoredProcedures = Boolean.TRUE;
        supportsSubqueriesInComparisons = Boolean.TRUE;
        supportsSubqueriesInExists = Boolean.TRUE;
        supportsSubqueriesInIns = Boolean.TRUE;
        supportsSubqueriesInQuantifieds = Boolean.TRUE;
        supportsCorrelatedSubqueries = Boolean.TRUE;
        supportsUnion = Boolean.TRUE;
        supportsUnionAll = Boolean.TRUE;
        // These four stay TRUE together with the HOLD_CURSORS_OVER_COMMIT holdability set below; a
        // change to one calls for the other.
        supportsOpenCursorsAcrossCommit = Boolean.TRUE;
        supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        supportsOpenStatementsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossRollback = Boolean.TRUE;
        supportsBatchUpdates = Boolean.TRUE;
        supportsSavepoints = Boolean.TRUE;
        supportsNamedParameters = Boolean.FALSE;
        supportsGetGeneratedKeys = Boolean.FALSE;

        // Zero for these limits means there is no limit or it is unknown, under the JDBC
        // convention. Names are of the server's sysname type, 128 characters.
        maxBinaryLiteralLength = IntegerZero;
        maxCharLiteralLength = IntegerZero;
        maxColumnNameLength = new Integer(128);
        maxColumnsInGroupBy = IntegerZero;
        maxColumnsInIndex = new Integer(16);
        maxColumnsInOrderBy = IntegerZero;
        maxColumnsInSelect = new Integer(4096);
        maxColumnsInTable = new Integer(1024);
        maxConnections = IntegerZero;
        maxCursorNameLength = new Integer(128);
        // In bytes, not characters: a 900-byte key fits 450 two-byte Unicode characters.
        maxIndexLength = new Integer(900);
        maxSchemaNameLength = new Integer(128);
        maxProcedureNameLength = new Integer(128);
        maxCatalogNameLength = new Integer(128);
        // 8060 bytes leaves text and image data out, which is why doesMaxRowSizeIncludeBlobs is
        // FALSE.
        maxRowSize = new Integer(8060);
        maxStatementLength = IntegerZero;
        maxStatements = IntegerZero;
        maxTableNameLength = new Integer(128);
        maxTablesInSelect = new Integer(256);
        maxUserNameLength = new Integer(128);
        doesMaxRowSizeIncludeBlobs = Boolean.FALSE;

        defaultTransactionIsolation = new Integer(java.sql.Connection.TRANSACTION_READ_COMMITTED);
        resultSetHoldability = new Integer(java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT);
        supportsTransactions = Boolean.TRUE;
        supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
        supportsDataManipulationTransactionsOnly = Boolean.FALSE;
        dataDefinitionCausesTransactionCommit = Boolean.FALSE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;
        supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
        supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
        supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
        supportsTransactionIsolationLevelSerializable = Boolean.TRUE;

        usesLocalFiles = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;

        /*-------------------------------------------------*/
        // ResultSet meta data. Scrollable result sets are read-only server cursors: an
        // insensitive one is a static copy, a sensitive one sees the changes and deletions of
        // others but not their insertions.
        supportsResultSetTypeScrollInsensitive = Boolean.TRUE;
        ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        updatesAreDetectedScrollInsensitive = Boolean.FALSE;
        deletesAreDetectedScrollInsensitive = Boolean.FALSE;
        insertsAreDetectedScrollInsensitive = Boolean.FALSE;

        supportsResultSetTypeScrollSensitive = Boolean.TRUE;
        ownUpdatesAreVisibleScrollSensitive = Boolean.TRUE;
        ownDeletesAreVisibleScrollSensitive = Boolean.TRUE;
        ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollSensitive = Boolean.TRUE;
        othersDeletesAreVisibleScrollSensitive = Boolean.TRUE;
        othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        // With detection off, rowUpdated, rowDeleted and rowInserted cannot tell a changed row,
        // even where the change itself is visible.
        updatesAreDetectedScrollSensitive = Boolean.FALSE;
        deletesAreDetectedScrollSensitive = Boolean.FALSE;
        insertsAreDetectedScrollSensitive = Boolean.FALSE;

        // A forward-only result sees no changes at all, its own or others'.
        ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
        ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
        othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
        othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
        updatesAreDetectedForwardOnly = Boolean.FALSE;
        deletesAreDetectedForwardOnly = Boolean.FALSE;
        insertsAreDetectedForwardOnly = Boolean.FALSE;
    }

    /**
    * Can the given type be converted to the second type in some way? The text and image types
    * convert only among the character types and among the binary types; all other pairs
    * convert.
    *
    * @param fromType first Java SQL type.
    * @param toType second Java SQL type.
    *
    * @return true if the first type can be converted to
    *  the second type, false if not.
    */
    public boolean supportsConvert(int fromType, int toType)
        throws SQLException
    {
        // Checked first, so LONGVARCHAR to LONGVARCHAR and LONGVARBINARY to LONGVARBINARY pass
        // before the rules below.
        if (fromType == toType)
            return true;

        // If either side is LONGVARCHAR both must be character types: VARCHAR to LONGVARCHAR is
        // true, LONGVARCHAR to INTEGER is false.
        if (fromType == java.sql.Types.LONGVARCHAR || toType == java.sql.Types.LONGVARCHAR)
            return isCharacterType(fromType) && isCharacterType(toType);

        // Reached only when neither side is LONGVARCHAR, so LONGVARCHAR paired with LONGVARBINARY
        // has already been answered false above.
        if (fromType == java.sql.Types.LONGVARBINARY || toType == java.sql.Types.LONGVARBINARY)
            return isBinaryType(fromType) && isBinaryType(toType);

        // Any other pair is reported convertible without looking at the two types.
        return true;
    }

    private static boolean isCharacterType(int type)
    {
        // Only these three codes count; NCHAR, NVARCHAR and CLOB are not among them, so each of
        // them paired with LONGVARCHAR gives false.
        return type == java.sql.Types.CHAR
            || type == java.sql.Types.VARCHAR
            || type == java.sql.Types.LONGVARCHAR;
    }

    private static boolean isBinaryType(int type)
    {
        // Likewise only these three codes, so BLOB paired with LONGVARBINARY gives false.
        return type == java.sql.Types.BINARY
            || type == java.sql.Types.VARBINARY
            || type == java.sql.Types.LONGVARBINARY;
    }

    /**
     * Transforms generated sql for resultset based metadata functions
     * into sproc calls.
     *
     * @param opCode The operation for which sql is generated
     * @param mdfd The filter descriptor filled with restrictions for metadata
     * @param mdsd The sort descriptor for sorting.
     *
     * @return The String object containing the catalog procedure call or query, or null when
     * the operation has none
     */
    protected String getResultSetSQL(int opCode,
                                     BaseResultSetFilterDescriptor mdfd,
                                     BaseResultSetSortDescriptor mdsd)
    {
        // strXForm is passed for the arguments that JDBC defines as name patterns and !strXForm
        // for exact names, such as every catalog. Case 9, for example, takes an exact table but a
        // column pattern.
        boolean strXForm = true;
        String szOp = ",";
        // Sent when no result can match, so that the server reports an error.
        String gridStrBldr = "This is a bogus statement designed to generate a server error.";
        String gridStr = null;
        // Set when the table types are left for client-side filtering.
        boolean altSQL = false;
        // Set when the procedure returns its rows in the order the result set requires.
        boolean ordered = true;

        String catName;
        String schemaName;
        String tableName;
        String columnName;
        String procName;

        switch (opCode)
        {
        case 1:
            {
                // Restrictions 1 to 4 hold catalog, schema, table and the String array of table
                // types, which is null when any type will do.
                catName = (String) mdfd.getRestriction(1);
                schemaName = (String) mdfd.getRestriction(2);
                tableName = (String) mdfd.getRestriction(3);
                String[] tableTypes = (String[]) mdfd.getRestriction(4);

                // An empty catalog or table name can match nothing, so the deliberately invalid
                // statement is sent to make the server report an error instead of returning every
                // table.
                if ((catName != null && catName.length() == 0) ||
                    (tableName != null && tableName.length() == 0))
                {
                    // The break leaves the switch, so the cleanup below still runs: every
                    // restriction is removed and the sort is marked satisfied.
                    gridStr = gridStrBldr;
                    break;
                }

                // The base call ends in a separator, so the type argument is appended straight
                // after it.
                String baseSQL = "sp_tables " +
                    valueOfDatabaseMetaDataParam(tableName, strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp;

                if (tableTypes == null)
                {
                    // A null fourth argument leaves the table type unrestricted on the server.
                    gridStr = baseSQL + "null";
                }
                else
                {
                    // The table types go as one argument: a comma delimited list of quoted types
                    // in double quotes.
                    String tabTypes = new String();
                    for (int i = 0; i < tableTypes.length; i++)
                    {
                         tabTypes += valueOfDatabaseMetaDataParam(tableTypes[i], !strXForm);
                         if (i != tableTypes.length - 1)
                            tabTypes += szOp;
                    }
                    // The limit is measured on the built list, quotes and commas included, not on
                    // the number of types.
                    if (tabTypes.length() > 28)
                    {
                        // Too long a type list is filtered client-side instead.
                        gridStr = baseSQL + "null";
                        // With altSQL only restrictions 1 to 3 are dropped below, since the server
                        // applied them; the table types stay on the filter.
                        altSQL = true;
                    }
                    else
                    {
                        gridStr = baseSQL + "\"" + tabTypes + "\"";
                    }
                }
            }
            break;

        case 2:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            columnName = (String) mdfd.getRestriction(4);
            gridStr = "sp_columns "
                + valueOfDatabaseMetaDataParam(tableName, strXForm) + szOp
                + valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp
                + valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp
                + valueOfDatabaseMetaDataParam(columnName, strXForm);
            break;

        case 5:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            procName = (String) mdfd.getRestriction(3);

            gridStr = "sp_stored_procedures " +
                valueOfDatabaseMetaDataParam(procName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;

        case 6:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            procName = (String) mdfd.getRestriction(3);
            columnName = (String) mdfd.getRestriction(4);

            gridStr = "sp_sproc_columns " +
                valueOfDatabaseMetaDataParam(procName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(columnName, strXForm);
            break;

        case 7:
            {
                // This case reads catalog, schema and table from restrictions 9 to 11, the scope
                // from 1 and nullable from 12; case 18 uses the same 9 to 11.
                catName = (String) mdfd.getRestriction(9);
                schemaName = (String) mdfd.getRestriction(10);
                tableName = (String) mdfd.getRestriction(11);
                Integer scopeArg = (Integer) mdfd.getRestriction(1);
                Boolean isNullable = (Boolean) mdfd.getRestriction(12);

                // A table name is required, here and for the privilege and statistics cases
                // below. Both null and empty values yield the error statement.
                if (tableName == null ||
                    tableName.length() == 0)
                {
                    gridStr = gridStrBldr;
                    break;
                }

                // "R" selects row-identifier columns; case 18 sends "V" for version columns. The
                // scope is "C" for the current row only and "T" for the transaction or session;
                // "O" admits columns that can be null, "U" does not.
                String scope = (scopeArg != null &&
                    scopeArg.intValue() == java.sql.DatabaseMetaData.bestRowTemporary) ? "C" : "T";
                // A null scope or nullable restriction sends "T" or "U".
                String nullable = (isNullable != null && isNullable.booleanValue()) ? "O" : "U";

                gridStr = "sp_special_columns " +
                 valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam("R", !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam(scope, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam(nullable, !strXForm);
            }
            break;

        case 8:
            // This query has no ORDER BY, which is why ordered is false.
            gridStr = "select name from master.dbo.sysdatabases";
            ordered = false;
            break;

        case 9:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            columnName = (String) mdfd.getRestriction(4);

            if (tableName == null ||
                tableName.length() == 0)
            {
                gridStr = gridStrBldr;
                break;
            }

            gridStr = "sp_column_privileges " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(columnName, strXForm);
            break;

        case 10:
            {
                String primCatName = (String) mdfd.getRestriction(1);
                String primSchemaName = (String) mdfd.getRestriction(2);
                String primTableName = (String) mdfd.getRestriction(3);
                String forCatName = (String) mdfd.getRestriction(5);
                String forSchemaName = (String) mdfd.getRestriction(6);
                String forTableName = (String) mdfd.getRestriction(7);

                // sp_fkeys takes table, owner and catalog for the primary-key side, then the same
                // three for the foreign-key side, so restrictions 3, 2, 1 go first and 7, 6, 5
                // after.
                gridStr =  "sp_fkeys " +
                    valueOfDatabaseMetaDataParam(primTableName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(primSchemaName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(primCatName, !strXForm) + szOp +
                    // foreign key half.
                    valueOfDatabaseMetaDataParam(forTableName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(forSchemaName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(forCatName, !strXForm);
            }
            break;

        case 11:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            // Only the primary-key side is given, so the call lists the foreign keys that refer to
            // this table.
            gridStr = "sp_fkeys " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;

        case 12:
            catName = (String) mdfd.getRestriction(5);
            schemaName = (String) mdfd.getRestriction(6);
            tableName = (String) mdfd.getRestriction(7);

            // Only the foreign-key side is given; the three primary-key arguments are passed as
            // null.
            gridStr = "sp_fkeys null, null, null, " +
            valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
            valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
            valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;

        case 13:
            {
                catName = (String) mdfd.getRestriction(1);
                schemaName = (String) mdfd.getRestriction(2);
                tableName = (String) mdfd.getRestriction(3);
                // A null unique or approximate restriction counts as false and sends "N" or "E".
                Boolean unique = (Boolean) mdfd.getRestriction(4);
                Boolean approx = (Boolean) mdfd.getRestriction(14);

                if (tableName == null ||
                    tableName.length() == 0)
                {
                    gridStr = gridStrBldr;
                    break;
                }

                // All indexes ("%"); "Y" keeps the unique ones only; "Q" lets the server answer
                // the table's statistics quickly, "E" ensures they are exact.
                gridStr = "sp_statistics " +
                    valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam("%", !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(Boolean.TRUE.equals(unique) ? "Y" : "N", !strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(Boolean.TRUE.equals(approx) ? "Q" : "E", !strXForm);
            }
            break;

        case 14:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);

            gridStr = "sp_pkeys " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            // The procedure orders the key columns by their sequence, not by their name.
            ordered = false;
            break;

        case 15:
            // Empty name arguments with a "%" owner pattern list the owners of the current
            // database. The owner pattern is left for the client to apply.
            gridStr = "sp_tables '', '%', '', null";
            ordered = false;
            break;

        case 16:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);

            gridStr = "sp_table_privileges " +
                valueOfDatabaseMetaDataParam(tableName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;

        case 18:
            catName = (String) mdfd.getRestriction(9);
            schemaName = (String) mdfd.getRestriction(10);
            tableName = (String) mdfd.getRestriction(11);
            gridStr = "sp_special_columns " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam("V", !strXForm);
            break;

        default:
            // Unknown opCodes return null here, before the cleanup, so the filter and sort
            // descriptors are left as they were.
            return null;
        }

        // Restrictions applied on the server are removed so they are not applied again on the
        // client. Only the table types of a long type list, and the owner pattern of the owner
        // list, are left for client filtering.
        if (mdfd != null)
        {
            if (altSQL)
            {
                mdfd.removeRestriction(1);
                mdfd.removeRestriction(2);
                mdfd.removeRestriction(3);
            }
            else if (opCode == 15)
            {
                // For case 15 only restriction 2 is dropped; any other restriction stays on the
                // filter.
                mdfd.removeRestriction(2);
            }
            else
            {
                mdfd.removeAllRestrictions();
            }
        }

        // The catalog procedures return their rows in the order the result set requires, except
        // where noted above.
        if (mdsd != null && ordered)
            mdsd.setSatisfied();

        return gridStr;
    }

    /**
     * Reads the product version, the server's @@version text (for example "Microsoft SQL Server
     * 7.00 - 7.00.623 ..."), when it is first asked for.
     */
    public void initializeNonResultSetMetaData(int id) throws SQLException {
        // A null version means not yet read; if the query brings back no row it stays null and the
        // next call asks again.
        if (databaseProductVersion != null)
            return;
        SQLServerImplConnection implConn = (SQLServerImplConnection) getImplConnection();

        TDSExecuteRequest execRequest = new TDSExecuteRequest(
                implConn.conn,
                implConn.reader,
                implConn.writer,
                true);
        execRequest.setSQL("select @@version");

        execRequest.submitRequest();

        execRequest.processReply(null);

        if (execRequest.getRow(null)) {
            // The result has one column, which is column 1; columns are numbered from 1.
            execRequest.getColumnDataForRow(0);
            databaseProductVersion = (String) execRequest.getColumn(1).getData();
        }

        // Runs whether or not a row came back, so the rest of the reply is consumed in both cases.
        execRequest.discardReplyBytes();
    }

    /**
     * Return the list of basic data types understood by the data source, from sp_datatype_info,
     * in the order of their java.sql.Types code.
     *
     * @return The TypeInfo objects containing datatype information.
     */
    protected BaseTypeInfos getTypeInfo() throws SQLException {
        SQLServerImplConnection implConn = (SQLServerImplConnection) getImplConnection();

        TDSExecuteRequest execRequest = new TDSExecuteRequest(
                implConn.conn,
                implConn.reader,
                implConn.writer,
                true);
        execRequest.setSQL("sp_datatype_info");

        execRequest.submitRequest();

        execRequest.processReply(null);

        BaseTypeInfos list = new BaseTypeInfos();
        // Rows gather in a Vector first so they can be reordered before any reaches the list.
        java.util.Vector sorted = new java.util.Vector();
        BaseTypeInfo eachTypeInfo;
        // Generate a row of data for the resultset.
        while (execRequest.getRow(null)) {
            execRequest.getColumnDataForRow(0);

            eachTypeInfo = new BaseTypeInfo();
            eachTypeInfo.typeName = (String) execRequest.getColumn(1).getData();
            // Column 2 holds the ODBC code; it is mapped before the sort so rows are ordered by
            // their JDBC code.
            eachTypeInfo.dataType = new Short(mapODBCTypeToJDBCType(
                createShort(execRequest.getColumn(2).getData()).shortValue()));
            eachTypeInfo.maxPrecision = createInteger(execRequest.getColumn(3).getData());
            eachTypeInfo.literalPrefix  = (String) execRequest.getColumn(4).getData();
            eachTypeInfo.literalSuffix  = (String) execRequest.getColumn(5).getData();
            eachTypeInfo.createParams   = (String) execRequest.getColumn(6).getData();
            eachTypeInfo.nullable       = createShort(execRequest.getColumn(7).getData());
            eachTypeInfo.caseSensitive  = createBoolean(execRequest.getColumn(8).getData());
            eachTypeInfo.searchable     = createShort(execRequest.getColumn(9).getData());
            eachTypeInfo.unsignedAttribute = createBoolean(execRequest.getColumn(10).getData());
            // Column 11 tells a money type.
            eachTypeInfo.fixedPrecScale    = createBoolean(execRequest.getColumn(11).getData());
            eachTypeInfo.autoIncrement     = createBoolean(execRequest.getColumn(12).getData());
            eachTypeInfo.localTypeName     = (String) execRequest.getColumn(13).getData();
            // For types without a scale these columns are null, and createShort passes the null
            // through.
            eachTypeInfo.minimumScale   = createShort(execRequest.getColumn(14).getData());
            eachTypeInfo.maximumScale   = createShort(execRequest.getColumn(15).getData());
            // Column 18 holds the radix; columns 16 and 17 are not read.
            eachTypeInfo.numPrecRadix   = createInteger(execRequest.getColumn(18).getData());

            // The rows come in the order of their ODBC type code. Mapping the codes to JDBC
            // moves some, so each row is inserted after the last one with a code not above its
            // own, which keeps the server's order among rows of one type.
            int position = sorted.size();
            // The strict > keeps ties in arrival order. E.g. codes arriving as -11, -4, 1 map to
            // 1, -4, 1 and end as -4, then the former -11 row, then the row that came as 1.
            while (position > 0 &&
                ((BaseTypeInfo) sorted.elementAt(position - 1)).dataType.shortValue() >
                    eachTypeInfo.dataType.shortValue())
                position--;
            sorted.insertElementAt(eachTypeInfo, position);
        }

        // Drains the reply only after the last row has been read.
        execRequest.discardReplyBytes();

        // Copied in the sorted order; the list receives nothing until every row is read.
        for (int i = 0; i < sorted.size(); i++)
            list.add((BaseTypeInfo) sorted.elementAt(i));
        return list;
    }

    /**
     * Returns the tabletypes supported by SQL Server.
     */
    protected BaseTableTypes getTableTypes() {
        BaseTableTypes tabTypes = new BaseTableTypes();
        // Listed in alphabetical order, the order getTableTypes results must have.
        tabTypes.add("SYSTEM TABLE");
        tabTypes.add("TABLE");
        tabTypes.add("VIEW");
        return tabTypes;
    }

    /**
     * A zero value gives false and any nonzero value gives true. A null input returns null so that
     * an absent column stays absent.
     */
    private static Boolean createBoolean(Object source) {
        if (source == null)
            return null;
        // Any numeric column works; e.g. 1 and -1 give TRUE, 0 gives FALSE.
        return ((Number) source).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Narrows an integer column value to a Short; null stays null.
     */
    private static Short createShort(Object source) {
        if (source == null)
            return null;
        // Narrowing keeps the low 16 bits: 70000 becomes 4464.
        return new Short(((Number) source).shortValue());
    }

    /**
     * Widens an integer column value to an Integer; null stays null.
     */
    private static Integer createInteger(Object source) {
        if (source == null)
            return null;
        // Longs outside the int range wrap the same way.
        return new Integer(((Number) source).intValue());
    }
}
