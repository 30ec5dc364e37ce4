/*
 * Supplies JDBC database metadata for Sybase servers by filling fields inherited from
 * BaseImplDatabaseMetaData. setup() sets fixed capability flags, function lists and limits, and
 * takes the major and minor version from the connection. processServerInfo() adds server-reported
 * values by running sp_server_info, and initializeNonResultSetMetaData() triggers it.
 * getResultSetSQL() turns an operation code and a filter descriptor into a catalog
 * stored-procedure call or query, then strips the restrictions it consumed. getTypeInfo() reads
 * sp_datatype_info and adjusts Sybase-specific type rows. All server round trips go through
 * SybaseTDSExecuteRequest on the connection's comm, reader and writer.
 */
package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseConnectionProperties;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.sybase.tds.SybaseTDSExecuteRequest;

/* Sybase database metadata implementation class.
 */
public class SybaseImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    private static String footprint = "$Revision:   3.17.1.0  $";

    // Attribute ids of the rows returned by sp_server_info.

    /**
     * DBMS name
     */
    public static final int DBMS_NAME = 1;

    /**
     * DBMS product version
     */
    public static final int DBMS_VER = 2;

    /**
     * DBMS database name
     */
    public static final int DB_NAME = 6;

    /**
     * What the database calls an owner (creator)
     */
    public static final int OWNER_TERM = 10;

    /**
     * What the database calls a table (e.g. "table" or "file")
     */
    public static final int TABLE_TERM = 11;

    /**
     * Maximum length of an owner name
     */
    public static final int MAX_OWNER_NAME_LENGTH = 12;

    /**
     * Maximum length of a table name
     */
    public static final int TABLE_LENGTH = 13;

    /**
     * Maximum length of a qualifier (database) name
     */
    public static final int MAX_QUAL_LENGTH = 14;

    /**
     * Maximum length of a column name
     */
    public static final int COLUMN_LENGTH = 15;

    /**
     * DBMS's identifier case handling policy: lower, upper, or mixed
     */
    public static final int IDENTIFIER_CASE = 16;

    /**
     * Default transaction isolation level
     */
    public static final int TX_ISOLATION = 17;

    /**
     * collation sequence (e.g "iso_1")
     */
    public static final int COLLATION_SEQ = 18;

    /**
     * Determines if savepoints are supported
     */
    public static final int SAVEPOINT_SUPPORT = 19;

    /**
     * Determines if multiple result sets are supported
     */
    public static final int MULTI_RESULT_SETS = 20;

    /**
     * Indicates whether all tables are accessible.
     */
    public static final int ACCESSIBLE_TABLES = 22;

    /**
     * Maximum length of a user name
     */
    public static final int USERID_LENGTH = 100;

    /**
     * Alternate word to use for qualifier (DB) (e.g. "catalog" or
     * "system")
     */
    public static final int QUALIFIER_TERM = 101;

    /**
     * Indicates whether named transactions are supported.
     */
    public static final int NAMED_TRANSACTIONS = 102;

    /**
     * Will an SQL procedure within a stored procedure be expanded.
     */
    public static final int SPROC_AS_LANGUAGE = 103;

    /**
     * Will SQL that calls a remote stored procedure work.
     */
    public static final int REMOTE_SPROC = 103;

    /**
     * Indicates whether all stored procedures are accessible.
     */
    public static final int ACCESSIBLE_SPROC = 104;

    /**
     * Maximum number of columns in an index
     */
    public static final int MAX_INDEX_COLS = 105;

    /**
     * Indicates whether server supports rename table
     */
    public static final int RENAME_TABLE = 106;

    /**
     * Indicates whether server supports rename column
     */
    public static final int RENAME_COLUMN = 107;

    /**
     * Indicates whether server supports drop column
     */
    public static final int DROP_COLUMN = 108;

    /**
     * Indicates whether server supports increase column length
     */
    public static final int INCREASE_COLUMN_LENGTH = 109;

    /**
     * Indicates whether server supports DDL in transaction
     */
    public static final int DDL_IN_TRANSACTION = 110;

    /**
     * Indicates whether server supports descending indexes
     */
    public static final int DESCENDING_INDEXES = 111;

    /**
     * Indicates whether server supports sp_rename
     */
    public static final int SP_RENAME = 112;

    /**
     * Version of the system stored procedures.
     */
    public static final int SYS_SPROC_VERSION = 500;

    // Handy precomputed constants.
    static final Integer IntegerZero = new Integer(0);

    // Cached type information.
    static BaseTypeInfos typeInfos;

    /**
     * Set only by the constructor; nothing else in this class assigns it.
     */
    BaseConnectionProperties connectionProps;

    // The Constructor should be as simple as possible.
    public SybaseImplDatabaseMetaData(BaseConnectionProperties connectionProps)
        throws SQLException {
        // The constructor only keeps the properties. The metadata fields are filled later: the
        // fixed values by setup(), and the server-reported values only when
        // initializeNonResultSetMetaData() runs processServerInfo().
        this.connectionProps = connectionProps;
    }

    // Set up shared data.
    public void setup(BaseConnection conn) throws SQLException
    {
        // The base setup runs first so that every assignment below overrides whatever the base
        // class put in the same fields.
        super.setup(conn);

        // Reports the connection as writable; no server value feeds this flag.
        isReadOnly = Boolean.FALSE; //not in RO mode.

        // Only nullsAreSortedLow is TRUE, so exactly one of the four null-ordering flags is set at
        // a time.
        nullsAreSortedHigh = Boolean.FALSE;
        nullsAreSortedLow = Boolean.TRUE;
        nullsAreSortedAtStart = Boolean.FALSE;

        nullsAreSortedAtEnd = Boolean.FALSE;
        // Concatenating NULL with a non-null value yields NULL on this server.
        nullPlusNonNullIsNull = Boolean.TRUE;
        // All four upper/lower-case flags stay FALSE here. The mixed-case flags are set only by
        // processServerInfo(), and only when the server returns an IDENTIFIER_CASE row.
        storesUpperCaseIdentifiers = Boolean.FALSE;
        storesLowerCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;

        // The keywords form one comma-separated list with no spaces. Each literal piece except the
        // last ends with a comma, so a piece added without its trailing comma would merge two
        // keywords into one word.
        SQLKeywords = new String(
            "arith_overflow,break,browse," +
            "bulk,char_convert,checkpoint,clustered," +
            "commit,compute,confirm," +
            "controlrow,data_pgs,database,dbcc," +
            "disk,dummy,dump,endtran," +
            "errlvl,errorexit,exit," +
            "fillfactor,holdlock,identity_insert,if," +
            "kill,lineno,load," +
            "mirror,mirrorexit,noholdlock,nonclustered," +
            "numeric_truncation,offsets,once,over," +
            "perm,permanent,plan,print," +
            "proc,processexit,raiserror," +
            "read,readtext,reconfigure,replace," +
            "reserved_pgs,return,role,rowcnt," +
            "rowcount,rule,save," +
            "setuser,shared,shutdown,some," +
            "statistics,stripe,syb_identity,syb_restree," +
            "syb_terminate,temp,textsize," +
            "tran,trigger,truncate,tsequal," +
            "used_pgs,user_option,waitfor,while," +
            "writetext"
       );

        // The numeric, string, system and time/date function lists below use the same
        // comma-separated format, with no spaces, as the keyword list.
        numericFunctions = new String(
            "abs,acos,asin,atan,atan2,ceiling,cos,cot," +
            "degrees,exp,floor,log,log10,mod," +
            "pi,power,radians,rand,round,sign,sin,sqrt,tan"
        );
        stringFunctions = new String(
            "ascii,char,concat,difference,insert,left,length,lcase," +
            "locate,ltrim,repeat,right,rtrim," +
            "soundex,space,substring,ucase"
        );
        systemFunctions = new String(
            "database,ifnull,user"
        );
        timeDateFunctions = new String(
            "dayname,dayofmonth,dayofweek,dayofyear," +
            "hour,minute,month,monthname,now,quarter," +
            "timestampadd,timestampdiff,second,week,year"
        );

        // The block below sets fixed capability answers that do not depend on the server's
        // replies.
        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        supportsTableCorrelationNames = Boolean.TRUE;
        // Table correlation names are supported, but they may not differ from the table name.
        supportsDifferentTableCorrelationNames = Boolean.FALSE;
        supportsExpressionsInOrderBy = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.FALSE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        // LIKE ... ESCAPE is reported as unsupported, although searchStringEscape is still set
        // further down.
        supportsLikeEscapeClause = Boolean.FALSE;
        supportsMultipleOpenResults = Boolean.TRUE;
        supportsNonNullableColumns = Boolean.TRUE;
        supportsMinimumSQLGrammar = Boolean.TRUE;
        supportsCoreSQLGrammar = Boolean.TRUE;
        supportsExtendedSQLGrammar = Boolean.FALSE;
        supportsANSI92EntryLevelSQL = Boolean.TRUE;
        supportsANSI92IntermediateSQL = Boolean.FALSE;
        supportsANSI92FullSQL = Boolean.FALSE;
        supportsOuterJoins = Boolean.TRUE;
        supportsFullOuterJoins = Boolean.FALSE;
        // Only limited outer joins are supported; full outer joins are not.
        supportsLimitedOuterJoins = Boolean.TRUE;
        supportsSavepoints = Boolean.TRUE;
        supportsSchemasInDataManipulation = Boolean.TRUE;
        supportsSchemasInProcedureCalls = Boolean.TRUE;
        supportsSchemasInTableDefinitions = Boolean.TRUE;
        supportsSchemasInIndexDefinitions = Boolean.TRUE;
        supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
        // The catalog comes first in a qualified name, joined by catalogSeparator, for example
        // catalog.owner.table.
        isCatalogAtStart = Boolean.TRUE;
        supportsCatalogsInDataManipulation = Boolean.TRUE;
        supportsCatalogsInProcedureCalls = Boolean.TRUE;
        supportsCatalogsInTableDefinitions = Boolean.TRUE;
        supportsCatalogsInIndexDefinitions = Boolean.TRUE;
        // Catalog names are accepted in every statement kind listed here except privilege
        // definitions.
        supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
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
        supportsOpenCursorsAcrossCommit = Boolean.FALSE;
        supportsOpenCursorsAcrossRollback = Boolean.FALSE;
        // The shared zero constant is used for limits the driver does not state. JDBC metadata
        // reads a zero limit as no limit or unknown.
        maxConnections = IntegerZero;
        maxStatements = IntegerZero;
        resultSetHoldability = new Integer(1);
        // GROUP BY and ORDER BY are each capped at 16 columns, a table at 250 columns and a SELECT
        // at 256 tables.
        maxColumnsInGroupBy = new Integer(16);
        maxColumnsInOrderBy = new Integer(16);
        maxColumnsInSelect = IntegerZero;
        maxColumnsInTable = new Integer(250);
        maxTablesInSelect = new Integer(256);
        maxRowSize = IntegerZero;
        // Binary and character literals are capped at 255, and procedure and cursor names at 30.
        maxBinaryLiteralLength = new Integer(255);
        maxCharLiteralLength = new Integer(255);
        maxProcedureNameLength = new Integer(30);
        maxCursorNameLength = new Integer(30);
        maxStatementLength = IntegerZero;
        maxIndexLength = new Integer(255);
        // Identifiers are quoted with a double quote character.
        identifierQuoteString = "\"";
        procedureTerm =  "stored procedure";
        catalogSeparator = ".";
        // The Java literal "\\" holds a single backslash character.
        searchStringEscape = "\\";

        // The "extraNameCharacters" below should represent
        // all legal characters in identifiers
        // beyond the set of "a-z, A-Z, 0-9 _", the standard characters.
        extraNameCharacters = "$#@";

        // The chained assignment gives both fields the same Boolean.TRUE.
        supportsTransactions =
        supportsMultipleTransactions = Boolean.TRUE;

        /*-------------------------------------------------*/
        // ResultSet meta data
        supportsResultSetTypeScrollInsensitive = Boolean.FALSE;
        // Scroll-insensitive result sets are unsupported, so every visibility and detection flag
        // for that type is FALSE.
        ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        updatesAreDetectedScrollInsensitive = Boolean.FALSE;
        deletesAreDetectedScrollInsensitive = Boolean.FALSE;
        insertsAreDetectedScrollInsensitive = Boolean.FALSE;

        // Scroll-sensitive result sets are unsupported too, and their flags are all FALSE.
        supportsResultSetTypeScrollSensitive = Boolean.FALSE;
        ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
        othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
        updatesAreDetectedScrollSensitive = Boolean.FALSE;
        deletesAreDetectedScrollSensitive = Boolean.FALSE;
        insertsAreDetectedScrollSensitive = Boolean.FALSE;


        // Forward-only result sets stay available, but no own or other change is visible or
        // detected in them.
        ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
        ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
        othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
        othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
        updatesAreDetectedForwardOnly = Boolean.FALSE;
        deletesAreDetectedForwardOnly = Boolean.FALSE;
        insertsAreDetectedForwardOnly = Boolean.FALSE;

        // Batch updates are reported as unsupported.
        supportsBatchUpdates = Boolean.FALSE;
        /*-------------------------------------------------*/
        usesLocalFiles = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;

        // The integrity enhancement facility is reported as supported, and open cursors and
        // statements are reported to survive both commit and rollback.
        supportsIntegrityEnhancementFacility = Boolean.TRUE;
        supportsOpenCursorsAcrossCommit = Boolean.TRUE;
        supportsOpenCursorsAcrossRollback = Boolean.TRUE;
        supportsOpenStatementsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossRollback = Boolean.TRUE;

        // DDL inside a transaction neither commits it nor is ignored. Whether DDL is allowed in a
        // transaction at all is set from the server's DDL_IN_TRANSACTION row.
        dataDefinitionCausesTransactionCommit = Boolean.FALSE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;


        doesMaxRowSizeIncludeBlobs = Boolean.FALSE;

        supportsConvert = Boolean.TRUE;

        // All four isolation levels are reported as supported. The default level comes from the
        // server's TX_ISOLATION row in processServerInfo().
        supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
        supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
        supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
        supportsTransactionIsolationLevelSerializable = Boolean.TRUE;

        //parse the version to get major minor numbers
        String ver = Float.toString(((SybaseConnection)conn).getServerVersion());
        // The float server version is turned into text and split at the dot: a version of 12.5
        // gives the string "12.5", so the major version is 12 and the minor is 5, while 15.0 gives
        // major 15 and minor 0. The string must contain a dot, or substring gets index -1 and
        // throws.
        int  dot = ver.indexOf(".");
        databaseMajorVersion =  new Integer(ver.substring(0, dot));
        // After the versions, setup clears the static typeInfos cache. Because the field is
        // static, this affects every instance of this class.
        databaseMinorVersion = new Integer(ver.substring(dot+1));

        // Clear out cached information.
        typeInfos = null;
    }

    /**
    * Processes sp_server_info, which returns a variety of useful metadata
    * entries.
    *
    * @exception SQLException if a database error occurs.
    */
    void processServerInfo()
        throws SQLException
    {
        // The implementation connection supplies the comm, reader and writer that the TDS request
        // uses to send sp_server_info and read its reply.
        SybaseImplConnection implConn = (SybaseImplConnection) getImplConnection();
        SybaseTDSExecuteRequest execRequest = new SybaseTDSExecuteRequest(implConn.comm, implConn.reader, implConn.writer, "sp_server_info");

        // The request must be submitted, given its process mode and have its reply processed, in
        // that order, before getRow() can return rows.
        execRequest.submitRequest();

        execRequest.setProcessMode(1);

        execRequest.processReply(null);

        // Each row holds an attribute id, its name and its value.
        for ( ; ; ) {
            // When getRow() reports no more rows, the rest of the reply is discarded so that the
            // connection is left at the end of this response before the loop exits.
            if (!execRequest.getRow(null)) {
                execRequest.discardReplyBytes();
                break;
            }

            // Column 1 holds the numeric attribute id that the switch tests, column 2 its name and
            // column 3 its text value. The casts throw ClassCastException if the server sends
            // other types.
            Integer index = (Integer) execRequest.getColumnData(1);
            String indexName = (String) execRequest.getColumnData(2);
            String charValue = (String) execRequest.getColumnData(3);

            // Ids with no case below, such as DB_NAME, TABLE_TERM and COLLATION_SEQ, fall to
            // default and are ignored. If an id repeats, the last row wins.
            switch (index.intValue()) {
            case DBMS_NAME:
                databaseProductName = charValue;
                break;

            case DBMS_VER:
                databaseProductVersion = charValue;
                break;

            case OWNER_TERM:
                schemaTerm = charValue;
                break;

            case MAX_OWNER_NAME_LENGTH:
                // The length values arrive as text and are parsed with new Integer(). A
                // non-numeric value throws NumberFormatException, and a null value throws as well.
                maxSchemaNameLength = new Integer(charValue);
                break;

            case TABLE_LENGTH:
                maxTableNameLength = new Integer(charValue);
                break;

            case MAX_QUAL_LENGTH:
                maxCatalogNameLength = new Integer(charValue);
                break;

            case COLUMN_LENGTH:
                maxColumnNameLength = new Integer(charValue);
                break;

            case USERID_LENGTH:
                maxUserNameLength = new Integer(charValue);
                break;

            case QUALIFIER_TERM:
                catalogTerm = charValue;
                break;

            // The value of this row is never read: its presence alone sets all four mixed-case
            // flags to TRUE.
            case IDENTIFIER_CASE:
                // Mixed case is reported regardless of the value returned.
                storesMixedCaseIdentifiers = Boolean.TRUE;
                supportsMixedCaseIdentifiers = Boolean.TRUE;
                storesMixedCaseQuotedIdentifiers = Boolean.TRUE;
                supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;

                break;

            case TX_ISOLATION:
                // The default isolation level is parsed from text in the same way as the lengths.
                defaultTransactionIsolation = new Integer(charValue);
                break;

            case MULTI_RESULT_SETS:
                // Only an exact, case-sensitive "Y" counts as true, so "y" or "N" give FALSE. A
                // null value would throw NullPointerException on compareTo.
                if (charValue.compareTo("Y") == 0) {
                    supportsMultipleResultSets = Boolean.TRUE;
                } else {
                    supportsMultipleResultSets = Boolean.FALSE;
                }
                break;

            case ACCESSIBLE_TABLES:
                if (charValue.compareTo("Y") == 0) {
                    allTablesAreSelectable = Boolean.TRUE;
                } else {
                    allTablesAreSelectable = Boolean.FALSE;
                }
                break;

            case ACCESSIBLE_SPROC:
                if (charValue.compareTo("Y") == 0) {
                    allProceduresAreCallable = Boolean.TRUE;
                } else {
                    allProceduresAreCallable = Boolean.FALSE;
                }
                break;

            case DROP_COLUMN:
                if (charValue.compareTo("Y") == 0) {
                    supportsAlterTableWithDropColumn = Boolean.TRUE;
                } else {
                    supportsAlterTableWithDropColumn = Boolean.FALSE;
                }
                break;
            case DDL_IN_TRANSACTION:
                if (charValue.compareTo("Y") == 0) {
                    // The two transaction flags are always set as opposites: with "Y", DDL and DML
                    // may share a transaction; with any other value, only DML is transactional.
                    supportsDataDefinitionAndDataManipulationTransactions =
                        Boolean.TRUE;
                    supportsDataManipulationTransactionsOnly = Boolean.FALSE;
                } else {
                    supportsDataDefinitionAndDataManipulationTransactions =
                        Boolean.FALSE;
                    supportsDataManipulationTransactionsOnly = Boolean.TRUE;
                }
                break;
            case MAX_INDEX_COLS:
                // Maximum columns in an index is parsed from text like the other numeric rows.
                maxColumnsInIndex = new Integer(charValue);
                break;

            default:
                break;
            }
        }
    }

    /**
    * Mid-level initialization method; reads sp_server_info unless
    * metaDataID is 101.
    *
    * @param metaDataID The kind of metadata to initialize.
    *
    * @exception SQLException if the initialization fails for some reason.
    */
    public void initializeNonResultSetMetaData(int metaDataID)
        throws SQLException
    {
        // For metaDataID 101 nothing is read from the server. For any other id the fields come
        // from a fresh sp_server_info call.
        if ( metaDataID == 101 )
            return;

        // No result is cached here, so each call with another id makes another server round trip
        // and overwrites the fields that processServerInfo() sets.
        processServerInfo();
    }

    /**
    * Can the given type be converted to the second type in some way?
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
        // Preset answers.
        if ( fromType == toType )
            return true;

        // Only date/time and long types are restricted.
        if ( fromType != java.sql.Types.DATE
            && fromType != java.sql.Types.TIME
            && fromType != java.sql.Types.TIMESTAMP
            && fromType != java.sql.Types.LONGVARCHAR
            && fromType != java.sql.Types.LONGVARBINARY
            && toType != java.sql.Types.DATE
            && toType != java.sql.Types.TIME
            && toType != java.sql.Types.TIMESTAMP
            && toType != java.sql.Types.LONGVARCHAR
            && toType != java.sql.Types.LONGVARBINARY )
        {
            // When neither side is a date/time or long type, any pair converts: INTEGER to VARCHAR
            // returns true here.
            return true;
        }

        // Custom case statement rather than a few if's.
        switch ( fromType ) {
        // Long binary converts only to VARBINARY or BINARY. LONGVARBINARY to LONGVARCHAR returns
        // false, since the two differ and no case covers it.
        case java.sql.Types.LONGVARBINARY:
            switch ( toType ) {
            case java.sql.Types.VARBINARY:
            case java.sql.Types.BINARY:
                return true;

            default:
                return false;
            }

        // Short binary converts to long binary or to any date/time type. BINARY to DATE is true,
        // while BINARY to LONGVARCHAR is false.
        case java.sql.Types.VARBINARY:
        case java.sql.Types.BINARY:
            switch ( toType ) {
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
                return true;

            default:
                return false;
            }

        // Long character data converts only to CHAR or VARCHAR.
        case java.sql.Types.LONGVARCHAR:
            switch ( toType ) {
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
                return true;

            default:
                return false;
            }

        // CHAR or VARCHAR as source reach this point only when the target is restricted, and every
        // such target is allowed. CHAR to TIMESTAMP, for instance, returns true.
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
            // No restrictions.
            return true;

        // Date/time values convert to binary or character types. DATE to INTEGER reaches the inner
        // default and returns false, and DATE to TIME is also false.
        case java.sql.Types.DATE:
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
            switch ( toType ) {
            case java.sql.Types.VARBINARY:
            case java.sql.Types.BINARY:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
                return true;

            default:
                return false;
            }

        // Any other source with a restricted target ends here and returns false. INTEGER to DATE,
        // for instance, is false.
        default:
            break;
        }

        return false;
    }


    /**
     * Transforms generated sql for resultset based metadata functions
     * into sproc calls.
     *
     * @param opCode The operation for which sql is generated
     * @param mdfd The filter descriptor filled with restrictions for metadata
     * @param mdsd The sort descriptor for sorting.
     *
     * @return The String object containing sql which would result in sorted
     * ResultSet meta data
     */
    protected String getResultSetSQL(int opCode,
                                     BaseResultSetFilterDescriptor mdfd,
                                     BaseResultSetSortDescriptor mdsd)
    {
        // Throughout this method, table, schema and column name arguments are passed with strXForm
        // and catalog names with its negation. For some operations every name argument is passed
        // with the negation.
        boolean strXForm = true;
        // The separator placed between the arguments of each stored-procedure call.
        String szOp = ",";
        // Sent when no result can match, so that the server reports an error.
        String gridStrBldr = "This is a bogus statement designed to generate a server error.";
        // Stays null for an unknown operation code, and null is then returned.
        String gridStr = null;
        // Set when the table types are left for client-side filtering.
        boolean altSQL = false;

        String catName;
        String schemaName;
        String tableName;
        String columnName;
        String procName;

        switch (opCode)
        {
        // Builds an sp_columns call with table, owner, catalog and column arguments in that order,
        // taken from restrictions 3, 2, 1 and 4.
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
        case 1:
            {
                catName = (String) mdfd.getRestriction(1);
                schemaName = (String) mdfd.getRestriction(2);
                tableName = (String) mdfd.getRestriction(3);
                String[] tableTypes = (String[]) mdfd.getRestriction(4);

                // An empty catalog or table name can match nothing, so the statement meant to fail
                // on the server is sent instead. Null names are allowed and are passed on.
                if ((catName != null && catName.length() == 0) ||
                    (tableName != null && tableName.length() == 0))
                {
                    gridStr = gridStrBldr;
                    break;
                }

                // Build the string first.
                String baseSQL = "sp_tables " +
                    valueOfDatabaseMetaDataParam(tableName, strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                    valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp;

                // A null type array sends a literal null as the fourth argument.
                if (tableTypes == null)
                {
                    gridStr = baseSQL + "null";
                }
                else
                {
                    // Build the comma delimited string now.
                    String tabTypes = new String();
                    // Joins the converted table types with commas. An empty array leaves the
                    // string empty, and the call then ends with two double quotes.
                    for (int i = 0; i < tableTypes.length; i++)
                    {
                         tabTypes += valueOfDatabaseMetaDataParam(tableTypes[i], !strXForm);
                         if (i != tableTypes.length - 1)
                            tabTypes += szOp;
                    }
                    // A list of at most 28 characters is sent quoted, while 29 or more sends null
                    // and sets altSQL, so the type restriction stays on the descriptor for
                    // filtering.
                    if (tabTypes.length() > 28)
                    {
                        // Too long a type list is filtered client-side instead.
                        gridStr = baseSQL + "null";
                        altSQL = true;
                    }
                    else
                    {
                        gridStr = baseSQL + "\"" + tabTypes + "\"";
                    }
                }
            }
            break;

        // Builds an sp_stored_procedures call from procedure, owner and catalog restrictions 3, 2
        // and 1.
        case 5:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            procName = (String) mdfd.getRestriction(3);

            gridStr = "sp_stored_procedures " +
                valueOfDatabaseMetaDataParam(procName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;
        // Builds an sp_sproc_columns call that adds the column-name restriction 4 after procedure,
        // owner and catalog.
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
                // This operation reads catalog, owner and table from restrictions 9, 10 and 11,
                // not 1 to 3.
                catName = (String) mdfd.getRestriction(9);
                schemaName = (String) mdfd.getRestriction(10);
                tableName = (String) mdfd.getRestriction(11);
                Integer scopeArg = (Integer) mdfd.getRestriction(1);
                Boolean isNullable = (Boolean) mdfd.getRestriction(12);

                // Unlike the table-listing case, a null table name is rejected here as well as an
                // empty one.
                if (tableName == null ||
                    tableName.length() == 0)
                {
                    gridStr = gridStrBldr;
                    break;
                }

                // Calls sp_special_columns with the fixed argument "R" after table, owner and
                // catalog.
                gridStr = "sp_special_columns " +
                 valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                 valueOfDatabaseMetaDataParam("R", !strXForm);
            }
            break;

        // Lists catalogs by selecting the database names, with no input from the descriptor.
        case 8:
            gridStr = "select name from master.dbo.sysdatabases";
            break;

        case 9:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            columnName = (String) mdfd.getRestriction(4);

            // A null or empty table name sends the statement meant to fail on the server.
            if (tableName == null ||
                tableName.length() == 0)
            {
                gridStr = gridStrBldr;
                break;
            }

            // Calls sp_column_privileges; only the column name is passed with strXForm.
            gridStr = "sp_column_privileges " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(columnName, strXForm);
            break;

        case 10:
            {
                // The primary side comes from restrictions 1 to 3 and the foreign side from 5 to
                // 7, so sp_fkeys gets six arguments.
                String primCatName = (String) mdfd.getRestriction(1);
                String primSchemaName = (String) mdfd.getRestriction(2);
                String primTableName = (String) mdfd.getRestriction(3);
                String forCatName = (String) mdfd.getRestriction(5);
                String forSchemaName = (String) mdfd.getRestriction(6);
                String forTableName = (String) mdfd.getRestriction(7);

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

        // Fills the primary-key half of sp_fkeys with nulls and passes the foreign table, owner
        // and catalog from restrictions 7, 6 and 5.
        case 12:
            catName = (String) mdfd.getRestriction(5);
            schemaName = (String) mdfd.getRestriction(6);
            tableName = (String) mdfd.getRestriction(7);

            gridStr = "sp_fkeys null, null, null, " +
            valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
            valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
            valueOfDatabaseMetaDataParam(catName, !strXForm);

            break;

        // Passes only the primary table, owner and catalog, so the call has three arguments.
        case 11:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            gridStr = "sp_fkeys " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);

            break;

        // Restriction 4 must not be null, because unique.booleanValue() is called below and would
        // throw.
        case 13:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            Boolean unique = (Boolean) mdfd.getRestriction(4);
            Boolean approx = (Boolean) mdfd.getRestriction(5);

            if (tableName == null ||
                tableName.length() == 0)
            {
                gridStr = gridStrBldr;
                break;
            }

            // The index-name argument is always "%", and the unique flag is sent as "Y" or "N".
            String loamCall = "sp_statistics " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam("%", !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(unique.booleanValue() ? "Y" : "N", !strXForm);

                // Run sp_statistics with ANSINULL turned off.
                gridStr = "set ANSINULL off execute " + loamCall +
                    "set ANSINULL on";
            break;

        // Calls sp_pkeys with table, owner and catalog from restrictions 3, 2 and 1.
        case 14:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);

            gridStr = "sp_pkeys " +
                valueOfDatabaseMetaDataParam(tableName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, !strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;

        // A fixed sp_tables call with no input from the descriptor.
        case 15:
            gridStr = "sp_tables '', '%', '', null";
            break;

        // Calls sp_table_privileges; the table and owner are passed with strXForm and the catalog
        // with its negation.
        case 16:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);

            gridStr = "sp_table_privileges " +
                valueOfDatabaseMetaDataParam(tableName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(schemaName, strXForm) + szOp +
                valueOfDatabaseMetaDataParam(catName, !strXForm);
            break;

        case 17:
            catName = (String) mdfd.getRestriction(1);
            schemaName = (String) mdfd.getRestriction(2);
            tableName = (String) mdfd.getRestriction(3);
            // The query below takes no values from the descriptor; it selects from systypes rows
            // filtered only by usertype.
            int[] dataTypeSet = (int[]) mdfd.getRestriction(4);

            // User-defined types.
            gridStr =
            "select " +
            "db_name(), suser_name(), " +
            "name, domain, type, null " +
            "from systypes where usertype>100"
        ;
        break;

        // Same catalog, owner and table positions as the "R" case, but passes "V" and applies no
        // empty-name check.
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

        // Unknown operation codes leave the result null.
        default:
            break;
        }

        // The descriptor is dereferenced above for most operations, so only the catalog,
        // fixed-table and unknown-code paths can arrive here with it null.
        if (mdfd != null)
        {
            // After a long table-type list, only the catalog, owner and table restrictions are
            // removed, so the type restriction and any beyond it remain on the descriptor.
            if (altSQL == true)
            {
                // Keep the remaining restrictions for client-side filtering.
                mdfd.removeRestriction(1);
                mdfd.removeRestriction(2);
                mdfd.removeRestriction(3);
            }
            else
            {
                // In every other case all restrictions are removed, since the server call has
                // already used them.
                mdfd.removeAllRestrictions();
            }
        }
        // Returns the built SQL, the statement meant to fail, or null.
        return gridStr;
    }

    /**
     * Return the list of basic data types understood by the data source.
     *
     * @return The TypeInfo objects containing datatype information.
     */
    public BaseTypeInfos getTypeInfo() throws SQLException {
        // The SybaseConnection is needed for its server default character set, which decides
        // whether the unicode types are listed.
        SybaseImplConnection implConn = (SybaseImplConnection) getImplConnection();
        SybaseConnection connection = implConn.connection;
        // A new list is built on every call; the static typeInfos field is neither read nor set
        // here.
        BaseTypeInfos list = new BaseTypeInfos();

        // Uses the same order as processServerInfo(): submit, set the process mode, then process
        // the reply before reading rows.
        SybaseTDSExecuteRequest execRequest = new SybaseTDSExecuteRequest(
                implConn.comm,
                implConn.reader,
                implConn.writer,
                "sp_datatype_info");

        execRequest.submitRequest();

        execRequest.setProcessMode(1);

        execRequest.processReply(null);

        // The datetime and smalldatetime types are held back and added
        // at the end of the list.
        BaseTypeInfo dateTime = null;
        // Each of these holds the last matching row and stays null if the server returns no such
        // type.
        BaseTypeInfo smallDateTime = null;
        BaseTypeInfo eachTypeInfo;
        // Generate a row of data for the resultset.
        while (execRequest.getRow(null)) {
            // Columns 1 to 15 and 18 are copied; columns 16 and 17 are skipped. Flag columns sent
            // as shorts become Booleans, and the radix becomes an Integer.
            eachTypeInfo = new BaseTypeInfo();
            eachTypeInfo.typeName = (String) execRequest.getColumnData(1);
            eachTypeInfo.dataType = (Short)execRequest.getColumnData(2);
            eachTypeInfo.maxPrecision = (Integer)execRequest.getColumnData(3);
            eachTypeInfo.literalPrefix  = (String) execRequest.getColumnData(4);
            eachTypeInfo.literalSuffix  = (String) execRequest.getColumnData(5);
            eachTypeInfo.createParams   = (String) execRequest.getColumnData(6);
            eachTypeInfo.nullable       = (Short)execRequest.getColumnData(7);
            eachTypeInfo.caseSensitive  = createBoolean((Short)execRequest.getColumnData(8));
            eachTypeInfo.searchable     = (Short)execRequest.getColumnData(9);
            eachTypeInfo.unsignedAttribute = createBoolean((Short)execRequest.getColumnData(10));
            eachTypeInfo.fixedPrecScale    = createBoolean((Short)execRequest.getColumnData(11));
            eachTypeInfo.autoIncrement     = createBoolean((Short)execRequest.getColumnData(12));
            eachTypeInfo.localTypeName     = (String) execRequest.getColumnData(13);
            eachTypeInfo.minimumScale   = (Short)execRequest.getColumnData(14);
            eachTypeInfo.maximumScale   = (Short)execRequest.getColumnData(15);
            eachTypeInfo.numPrecRadix   = createInteger((Short)execRequest.getColumnData(18));

            // Unicode types are only listed when the server charset is UTF8.
            if ((eachTypeInfo.typeName.equals("unichar") ||
                eachTypeInfo.typeName.equals("univarchar")) &&
                !(connection.serverDefaultCharSet.equalsIgnoreCase("UTF8")))
                continue;

            // Repair dynamic information particular to Sybase:
            // 1. Fix the data type for univarchar (which is presented as a VARCHAR).
            if (eachTypeInfo.typeName.equals("univarchar")) {
                // univarchar is reported as VARCHAR, whatever type the server sent.
                eachTypeInfo.dataType = new Short((short)java.sql.Types.VARCHAR);
            } else if (eachTypeInfo.typeName.equals("datetime")) {
                // 2.
                eachTypeInfo.dataType = new Short((short)java.sql.Types.TIMESTAMP);
                // datetime becomes TIMESTAMP with scale 6 and is held back. It is appended after
                // the loop, so it lands after every other type.
                eachTypeInfo.minimumScale = eachTypeInfo.maximumScale = new Short((short) 6);
                dateTime = eachTypeInfo;
                continue; // Don't add to list yet.
            } else if (eachTypeInfo.typeName.equals("smalldatetime")) {
                //  3.  Ditto (but with a different scale).
                eachTypeInfo.dataType = new Short((short)java.sql.Types.TIMESTAMP);
                // smalldatetime becomes TIMESTAMP with scale 3 and is appended after datetime.
                eachTypeInfo.minimumScale = eachTypeInfo.maximumScale = new Short((short)3);
                smallDateTime = eachTypeInfo;
                continue; // Don't add to list.
            } else if (eachTypeInfo.typeName.equals("money") ||
                    eachTypeInfo.typeName.equals("smallmoney")) {
                // Money types are always scaled to 4.
                eachTypeInfo.minimumScale = eachTypeInfo.maximumScale = new Short((short)4);
            } else if (eachTypeInfo.typeName.equals("bit") ||
                    eachTypeInfo.typeName.equals("tinyint") ||
                    eachTypeInfo.typeName.equals("smallint") ||
                    eachTypeInfo.typeName.equals("int")) {
                // Integer types can't take fractional values.
                eachTypeInfo.minimumScale = eachTypeInfo.maximumScale = new Short((short)0);
            }

            // Adding to the list.
            list.add(eachTypeInfo);
        }

        // The held back date/time types go at the end.
        if (dateTime != null)
            list.add(dateTime);
        // With both date types present, the list ends with datetime followed by smalldatetime.
        if (smallDateTime != null)
            list.add(smallDateTime);

        // The rest of the reply is discarded only after all rows are read. An exception from a
        // cast earlier in the loop skips this step.
        execRequest.discardReplyBytes();
        return list;
    }

    /**
     * Returns the tabletypes supported by Sybase.
     */
    public BaseTableTypes getTableTypes() {
        // Returns a new collection on each call, always holding the same three types in the same
        // order.
        BaseTableTypes tabTypes = new BaseTableTypes();
        tabTypes.add("SYSTEM TABLE");
        tabTypes.add("TABLE");
        tabTypes.add("VIEW");
        return tabTypes;
    }

    private Boolean createBoolean(Short source) {
        // A null column maps to null rather than FALSE.
        if (source == null)
            return null;
        // Zero maps to FALSE and any other value to TRUE, so 1 and -1 both give TRUE.
        return
        source.shortValue() == 0 ?
        Boolean.FALSE :
        Boolean.TRUE;
    }

    private Integer createInteger(Short source) {
        if (source == null)
            return null;
        // Widens the short to an int, keeping its sign: -3 becomes the Integer -3.
        return new Integer((int)source.shortValue());
    }


}
