package macromedia.jdbc.informix;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.util.UtilException;

/**
 * Informix database metadata. The values that describe the server are set when the object is
 * built and, for the product name and version of the login, when it is set up. The catalog result
 * sets come from the system catalog of the current database (systables, syscolumns, sysindexes,
 * sysconstraints, sysreferences, sysprocedures, sysprocbody, systabauth, syscolauth, sysusers) and
 * from sysmaster:sysdatabases for the database list. Each query selects the rows in the column
 * order of its JDBC result set, with placeholders where a value is worked out on the client and
 * the raw catalog values after the JDBC columns; fetch turns each catalog row into the JDBC rows:
 * the type of a column from coltype and collength, one row for each column of an index or key and
 * for each privilege of an authorization string, the parameters and return values of a routine
 * from its declaration text.
 *
 * The restrictions on result columns (owner, table, column and procedure names, table types) are
 * left to the client side filter and the order to the client side sorter, so that the values of
 * the caller stay out of the SQL text. The catalog is the current database: the rows report it,
 * and a catalog restriction naming another database matches nothing. The restrictions without a
 * result column are decided here: the scope and nullable arguments of getBestRowIdentifier, the
 * unique argument of getIndexInfo, and the owner and table of getBestRowIdentifier, the only values
 * that enter the SQL, as literals.
 */
public class InformixImplDatabaseMetaData extends BaseImplDatabaseMetaData {
    private static String footprint = "$Revision:   3.0.0.0  $";

    /** The current database, opened at login or by setCatalog, which {fn database()} names. */
    String databaseName;

    /** The user of the login. */
    String userName;

    /** A string placeholder for a value fetch works out. */
    private static final String NO_NAME = "CAST(NULL AS VARCHAR(128))";

    /** A number placeholder for a value fetch works out. */
    private static final String NO_NUMBER = "CAST(NULL AS INTEGER)";

    /**
     * The letters of the privileges in systabauth.tabauth and syscolauth.colauth (upper case when
     * the privilege is grantable), and the privileges they stand for.
     */
    private static final String PRIVILEGE_LETTERS = "suidxarn";
    /**
     * PRIVILEGES must keep the order of PRIVILEGE_LETTERS: the index of a letter there is the
     * index of its name here.
     */
    private static final String[] PRIVILEGES = {"SELECT", "UPDATE", "INSERT", "DELETE", "INDEX",
        "ALTER", "REFERENCES", "UNDER"};

    /** The privileges that apply to columns: select, update, insert and references. */
    private static final String COLUMN_PRIVILEGE_LETTERS = "suir";

    /**
     * The rows of a catalog row not handed out yet, kept in the result set's multiRowData while it
     * is read; ended is set once the catalog rows are all read, and text holds the part of a
     * routine's declaration read so far.
     */
    private static class Rows extends ArrayList {
        /**
         * ended keeps read from fetching again on a request that has already reported its end.
         */
        boolean ended;
        StringBuffer text = new StringBuffer();
    }

    /**
     * Sets the values that describe an Informix 9.40 server. The version numbers, the database
     * and the user are filled in by InformixImplConnection after this.
     */
    public InformixImplDatabaseMetaData() {
        identifierQuoteString = " "; // Delimited identifiers need DELIMIDENT, which is not set.
        SQLKeywords = "after,alter,ansi,attach,before,byte,cluster,constraints,database,datetime,"
            + "dba,debug,define,detach,dirty,document,each,elif,exclusive,exit,explain,extent,"
            + "external,foreach,fraction,function,if,index,int8,let,lock,log,lvarchar,matches,"
            + "mode,modify,money,nchar,nvarchar,optimization,pdqpriority,private,raise,recover,"
            + "resource,resume,return,returning,returns,role,rowid,rowids,serial,serial8,share,"
            + "smallfloat,stability,start,statistics,step,synonym,text,today,trace,trigger,"
            + "unlock,while";
        // The functions the escape translator supports: translated or passed on to a function of
        // the same name.
        numericFunctions = "abs,acos,asin,atan,atan2,cos,cot,exp,floor,log,log10,mod,pi,power,"
            + "round,sin,sqrt,tan,truncate";
        stringFunctions = "char_length,character_length,concat,left,length,ltrim,octet_length,"
            + "replace,rtrim,substring";
        systemFunctions = "database,user";
        timeDateFunctions = "curdate,curtime,dayofmonth,dayofweek,month,now,timestampadd,"
            + "timestampdiff,year";
        // A single backslash escapes the wildcards in a pattern argument.
        searchStringEscape = "\\";
        extraNameCharacters = "$";
        schemaTerm = "owner";
        procedureTerm = "procedure";
        catalogTerm = "database";
        // With the catalog at the start, a name reads database:table.
        catalogSeparator = ":";
        isCatalogAtStart = Boolean.TRUE;

        allProceduresAreCallable = Boolean.FALSE;
        allTablesAreSelectable = Boolean.FALSE;
        isReadOnly = Boolean.FALSE;
        usesLocalFiles = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;

        // NULL sorts before any value.
        nullsAreSortedHigh = Boolean.FALSE;
        nullsAreSortedLow = Boolean.TRUE;
        nullsAreSortedAtStart = Boolean.FALSE;
        nullsAreSortedAtEnd = Boolean.FALSE;
        nullPlusNonNullIsNull = Boolean.TRUE;

        // Names are folded to lower case.
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseIdentifiers = Boolean.FALSE;
        storesLowerCaseIdentifiers = Boolean.TRUE;
        storesMixedCaseIdentifiers = Boolean.FALSE;
        supportsMixedCaseQuotedIdentifiers = Boolean.FALSE;
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.TRUE;
        storesMixedCaseQuotedIdentifiers = Boolean.FALSE;

        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsAlterTableWithDropColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        // {fn convert()} is passed on untranslated and the server has no CONVERT function.
        supportsConvert = Boolean.FALSE;
        supportsTableCorrelationNames = Boolean.TRUE;
        supportsDifferentTableCorrelationNames = Boolean.FALSE;
        supportsExpressionsInOrderBy = Boolean.FALSE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsLikeEscapeClause = Boolean.TRUE;
        supportsMultipleResultSets = Boolean.FALSE;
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
        supportsFullOuterJoins = Boolean.FALSE;
        supportsLimitedOuterJoins = Boolean.TRUE;

        // owner.table everywhere; database:table in queries and procedure calls.
        supportsSchemasInDataManipulation = Boolean.TRUE;
        supportsSchemasInProcedureCalls = Boolean.TRUE;
        supportsSchemasInTableDefinitions = Boolean.TRUE;
        supportsSchemasInIndexDefinitions = Boolean.TRUE;
        supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
        supportsCatalogsInDataManipulation = Boolean.TRUE;
        supportsCatalogsInProcedureCalls = Boolean.TRUE;
        supportsCatalogsInTableDefinitions = Boolean.FALSE;
        supportsCatalogsInIndexDefinitions = Boolean.FALSE;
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

        // A commit or rollback closes the cursors; prepared statements stay.
        supportsOpenCursorsAcrossCommit = Boolean.FALSE;
        supportsOpenCursorsAcrossRollback = Boolean.FALSE;
        supportsOpenStatementsAcrossCommit = Boolean.TRUE;
        supportsOpenStatementsAcrossRollback = Boolean.TRUE;

        // Zero for these limits means there is no limit or it is unknown.
        maxBinaryLiteralLength = new Integer(0);
        maxCharLiteralLength = new Integer(0);
        maxColumnNameLength = new Integer(128);
        maxColumnsInGroupBy = new Integer(0);
        maxColumnsInIndex = new Integer(16);
        maxColumnsInOrderBy = new Integer(0);
        maxColumnsInSelect = new Integer(0);
        maxColumnsInTable = new Integer(32767);
        maxConnections = new Integer(0);
        maxCursorNameLength = new Integer(128);
        maxIndexLength = new Integer(390);
        maxSchemaNameLength = new Integer(32);
        maxProcedureNameLength = new Integer(128);
        maxCatalogNameLength = new Integer(128);
        maxRowSize = new Integer(32767);
        maxStatementLength = new Integer(65535);
        maxStatements = new Integer(0);
        maxTableNameLength = new Integer(128);
        maxTablesInSelect = new Integer(0);
        maxUserNameLength = new Integer(32);
        // TEXT, BYTE and smart large objects are kept out of the row.
        doesMaxRowSizeIncludeBlobs = Boolean.FALSE;

        // InformixImplConnection.getTransactionIsolation always answers READ_COMMITTED.
        defaultTransactionIsolation = new Integer(java.sql.Connection.TRANSACTION_READ_COMMITTED);
        resultSetHoldability = new Integer(java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
        supportsResultSetHoldability = Boolean.FALSE;
        supportsTransactions = Boolean.TRUE;
        supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
        supportsDataManipulationTransactionsOnly = Boolean.FALSE;
        dataDefinitionCausesTransactionCommit = Boolean.FALSE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;
        // set isolation to dirty read, committed read or repeatable read.
        supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
        supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
        supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
        supportsTransactionIsolationLevelSerializable = Boolean.TRUE;

        supportsBatchUpdates = Boolean.FALSE;
        supportsSavepoints = Boolean.FALSE;
        supportsNamedParameters = Boolean.FALSE;
        supportsGetGeneratedKeys = Boolean.FALSE;
        // Blob and Clob writes go to the smart large object itself.
        locatorsUpdateCopy = Boolean.FALSE;

        /*-------------------------------------------------*/
        // ResultSet meta data. The server's cursors are forward only; scrolling result sets are
        // kept on the client: an insensitive one is a copy, a sensitive one reads each row again
        // by its rowid, so it sees the changes of others but not their insertions.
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
        updatesAreDetectedScrollSensitive = Boolean.FALSE;
        deletesAreDetectedScrollSensitive = Boolean.FALSE;
        insertsAreDetectedScrollSensitive = Boolean.FALSE;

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
     * Takes the product name and version from the login.
     */
    public void setup(BaseConnection connection) throws SQLException {
        // The product name and version are known only once logged in, so they are copied here and
        // not in the constructor.
        super.setup(connection);

        InformixImplConnection implConnection = (InformixImplConnection) getImplConnection();
        databaseProductName = implConnection.databaseProductName;
        databaseProductVersion = implConnection.databaseProductVersion;
    }

    //-----------------------------------------------
    //  Catalog SQL
    //-----------------------------------------------

    /**
     * Builds the SQL text for the metadata result set with the given id, or returns null when no
     * row can match.
     */
    protected String getResultSetSQL(int id, BaseResultSetFilterDescriptor filter,
        BaseResultSetSortDescriptor sort) {
        switch (id) {
        case 1: // getTables: tables, views and synonyms; tabid below 100 is the catalog's.
            if (!isOwnCatalog(filter, 1))
                return null;
            // Columns 1 to 10 are those of getTables. tabid is column 11 and tabtype column 12,
            // which read uses, so changing the count of placeholders shifts both.
            return "SELECT " + NO_NAME + ", t.owner, t.tabname, " + repeat(NO_NAME, 7)
                + ", t.tabid, t.tabtype FROM " + table("systables") + " t "
                + "WHERE t.tabtype IN ('T', 'V', 'S', 'P')";

        case 2: // getColumns
            if (!isOwnCatalog(filter, 1))
                return null;
            // Columns 1 to 22 are those of getColumns, with colno at 17 as the ordinal position.
            // coltype, collength and extended_id follow at 23, 24 and 25, the numbers read uses.
            return "SELECT " + NO_NAME + ", t.owner, t.tabname, c.colname, " + NO_NUMBER + ", "
                + NO_NAME + ", " + repeat(NO_NUMBER, 5) + ", " + repeat(NO_NAME, 2) + ", "
                + repeat(NO_NUMBER, 3) + ", c.colno, " + repeat(NO_NAME, 4) + ", " + NO_NUMBER
                + ", c.coltype, c.collength, c.extended_id FROM " + table("systables") + " t "
                + "JOIN " + table("syscolumns") + " c ON c.tabid = t.tabid";

        case 5: // getProcedures
            if (!isOwnCatalog(filter, 1))
                return null;
            // Columns 1 to 8 are those of getProcedures, and retsize is 9. A routine with retsize
            // above 0 is reported as procedureReturnsResult, else procedureNoResult.
            return "SELECT " + NO_NAME + ", p.owner, p.procname, " + repeat(NO_NAME, 4) + ", "
                + NO_NUMBER + ", p.retsize FROM " + table("sysprocedures") + " p";

        case 6: // getProcedureColumns: the declaration text, each routine's from its end.
            if (!isOwnCatalog(filter, 1))
                return null;
            // Columns 1 to 13 are those of getProcedureColumns, with procid at 14, seqno at 15 and
            // the text piece at 16.
            return "SELECT " + NO_NAME + ", p.owner, p.procname, " + NO_NAME + ", "
                + repeat(NO_NUMBER, 2) + ", " + NO_NAME + ", " + repeat(NO_NUMBER, 5) + ", "
                + NO_NAME + ", p.procid, b.seqno, b.data FROM " + table("sysprocedures") + " p "
                + "JOIN " + table("sysprocbody") + " b ON b.procid = p.procid "
                + "WHERE b.datakey = 'T' ORDER BY p.procid, b.seqno DESC";

        case 7: { // getBestRowIdentifier: the primary key, which serves every scope.
            if (!isOwnCatalog(filter, 9))
                return null;
            // Restrictions 9, 10 and 11 are the catalog, owner and table arguments. All the
            // restrictions here are taken out of the filter so it applies none of them. Owner and
            // table go into the WHERE clause instead, and the primary key is returned whatever
            // scope or nullable was asked.
            String owner = (String) filter.getRestriction(10);
            String tableName = (String) filter.getRestriction(11);
            filter.removeRestriction(10);
            filter.removeRestriction(11);
            filter.removeRestriction(1);
            filter.removeRestriction(12);
            // Columns 1 to 8 are those of getBestRowIdentifier, with coltype, collength and
            // extended_id at 9, 10 and 11.
            return "SELECT " + NO_NUMBER + ", c.colname, " + NO_NUMBER + ", " + NO_NAME + ", "
                + repeat(NO_NUMBER, 4) + ", c.coltype, c.collength, c.extended_id "
                + "FROM " + table("systables") + " t "
                + "JOIN " + table("sysconstraints") + " k ON k.tabid = t.tabid "
                + "JOIN " + table("sysindexes") + " i ON i.tabid = k.tabid "
                + "AND i.idxname = k.idxname "
                + "JOIN " + table("syscolumns") + " c ON c.tabid = t.tabid AND " + inParts("c", "i")
                + " WHERE k.constrtype = 'P'"
                + (owner == null ? "" : " AND t.owner = " + valueOfDatabaseMetaDataParam(owner, false))
                + (tableName == null ? "" : " AND t.tabname = " + valueOfDatabaseMetaDataParam(tableName, false));
        }

        case 8: // getCatalogs
            return "SELECT d.name FROM sysmaster:sysdatabases d";

        case 9: // getColumnPrivileges: those of the column and those of its table.
            if (!isOwnCatalog(filter, 1))
                return null;
            // Both halves have nine columns. The second repeats each table privilege on every
            // column of the table, and read keeps only the column privilege letters of either
            // string.
            return "SELECT " + NO_NAME + ", t.owner, t.tabname, c.colname, a.grantor, a.grantee, "
                + repeat(NO_NAME, 2) + ", a.colauth FROM " + table("systables") + " t "
                + "JOIN " + table("syscolumns") + " c ON c.tabid = t.tabid "
                + "JOIN " + table("syscolauth") + " a ON a.tabid = c.tabid AND a.colno = c.colno "
                + "UNION ALL "
                + "SELECT " + NO_NAME + ", t.owner, t.tabname, c.colname, a.grantor, a.grantee, "
                + repeat(NO_NAME, 2) + ", a.tabauth FROM " + table("systables") + " t "
                + "JOIN " + table("syscolumns") + " c ON c.tabid = t.tabid "
                + "JOIN " + table("systabauth") + " a ON a.tabid = t.tabid";

        case 10: // getCrossReference
        case 11: // getExportedKeys
        case 12: { // getImportedKeys
            // Column n of the foreign key index references column n of the referenced key's.
            boolean ownPrimaryCatalog = isOwnCatalog(filter, 1);
            // Both catalog restrictions are decided, and so removed, before either answer is
            // tested. A short-circuit test would leave the second one in the filter.
            if (!isOwnCatalog(filter, 5) || !ownPrimaryCatalog)
                return null;
            // The pairs join matches index position n of the foreign key with position n of the
            // referenced key, for n from 1 to 16, so a pc row is only a column in the same
            // position.
            StringBuffer pairs = new StringBuffer();
            for (int i = 1; i <= 16; i++) {
                pairs.append(i == 1 ? "(" : " OR ").append("(fc.colno = fx.part").append(i)
                    .append(" AND pc.colno = px.part").append(i).append(')');
            }
            pairs.append(')');
            // Column 17 is the foreign key colno and 18 to 33 are the parts of its index; read
            // finds KEY_SEQ from them. updrule and delrule are 15 and 16.
            return "SELECT " + NO_NAME + ", pt.owner, pt.tabname, pc.colname, " + NO_NAME
                + ", ft.owner, ft.tabname, fc.colname, " + repeat(NO_NUMBER, 3)
                + ", fk.constrname, pk.constrname, " + NO_NUMBER
                + ", r.updrule, r.delrule, fc.colno" + parts("fx")
                + " FROM " + table("sysreferences") + " r "
                + "JOIN " + table("sysconstraints") + " fk ON fk.constrid = r.constrid "
                + "JOIN " + table("sysconstraints") + " pk ON pk.constrid = r.primary "
                + "JOIN " + table("systables") + " ft ON ft.tabid = fk.tabid "
                + "JOIN " + table("systables") + " pt ON pt.tabid = pk.tabid "
                + "JOIN " + table("sysindexes") + " fx ON fx.tabid = fk.tabid "
                + "AND fx.idxname = fk.idxname "
                + "JOIN " + table("sysindexes") + " px ON px.tabid = pk.tabid "
                + "AND px.idxname = pk.idxname "
                + "JOIN " + table("syscolumns") + " fc ON fc.tabid = fk.tabid "
                + "JOIN " + table("syscolumns") + " pc ON pc.tabid = pk.tabid AND " + pairs;
        }

        case 13: { // getIndexInfo: one row for each column of an index.
            if (!isOwnCatalog(filter, 1))
                return null;
            // Only TRUE limits the rows to unique indexes (idxtype 'U'). Null or FALSE gives every
            // index.
            Boolean unique = (Boolean) filter.getRestriction(4);
            filter.removeRestriction(4);
            filter.removeRestriction(14);
            // Column 16 is colno and 17 to 32 are the index parts. read takes ORDINAL_POSITION and
            // ASC_OR_DESC from the part that names the column.
            return "SELECT " + NO_NAME + ", t.owner, t.tabname, " + NO_NUMBER + ", i.owner, "
                + "i.idxname, " + repeat(NO_NUMBER, 2) + ", c.colname, " + NO_NAME + ", "
                + repeat(NO_NUMBER, 2) + ", " + NO_NAME + ", i.idxtype, i.clustered, c.colno"
                + parts("i") + " FROM " + table("systables") + " t "
                + "JOIN " + table("sysindexes") + " i ON i.tabid = t.tabid "
                + "JOIN " + table("syscolumns") + " c ON c.tabid = i.tabid AND " + inParts("c", "i")
                + (Boolean.TRUE.equals(unique) ? " WHERE i.idxtype = 'U'" : "");
        }

        case 14: // getPrimaryKeys
            if (!isOwnCatalog(filter, 1))
                return null;
            // KEY_SEQ comes from the index part that names the column, with colno at 7 and the
            // parts at 8 to 23.
            return "SELECT " + NO_NAME + ", t.owner, t.tabname, c.colname, " + NO_NUMBER
                + ", k.constrname, c.colno" + parts("i") + " FROM " + table("systables") + " t "
                + "JOIN " + table("sysconstraints") + " k ON k.tabid = t.tabid "
                + "JOIN " + table("sysindexes") + " i ON i.tabid = k.tabid "
                + "AND i.idxname = k.idxname "
                + "JOIN " + table("syscolumns") + " c ON c.tabid = t.tabid AND " + inParts("c", "i")
                + " WHERE k.constrtype = 'P'";

        case 15: // getSchemas: the owners of tables and the users, roles left out.
            if (!isOwnCatalog(filter, 2))
                return null;
            // UNION, not UNION ALL, so an owner of many tables, who may also be a user, is listed
            // once.
            return "SELECT t.owner, " + NO_NAME + " FROM " + table("systables") + " t "
                + "UNION SELECT u.username, " + NO_NAME + " FROM " + table("sysusers") + " u "
                + "WHERE u.usertype <> 'G' AND u.username <> 'public'";

        case 16: // getTablePrivileges
            if (!isOwnCatalog(filter, 1))
                return null;
            return "SELECT " + NO_NAME + ", t.owner, t.tabname, a.grantor, a.grantee, "
                + repeat(NO_NAME, 2) + ", a.tabauth FROM " + table("systables") + " t "
                + "JOIN " + table("systabauth") + " a ON a.tabid = t.tabid";

        case 18: // getVersionColumns: the server updates no column by itself.
        default:
            return null;
        }
    }

    /**
     * Decides the catalog restriction on the given column and removes it: true when there is none
     * or it names the current database, whatever the case, false when no row can match.
     */
    private boolean isOwnCatalog(BaseResultSetFilterDescriptor filter, int column) {
        String catalog = (String) filter.getRestriction(column);
        filter.removeRestriction(column);
        // The catalog restriction is removed whatever the answer, so the client side filter never
        // compares it with the catalog column, which read fills in from the connection.
        return catalog == null
            || catalog.equalsIgnoreCase(((InformixImplConnection) getImplConnection()).database);
    }

    /**
     * The name of a catalog table. In an ANSI database a name without owner is that of the user's
     * own table, so there the catalog's are named with their owner, informix.
     */
    private String table(String name) {
        // Both the owner and the table name stay unquoted names otherwise, as in
        // "informix".systables.
        if (((InformixImplConnection) getImplConnection()).isAnsiDatabase)
            return "\"informix\"." + name;
        return name;
    }

    /** The given expression n times, separated by commas. */
    private static String repeat(String expression, int n) {
        // Gives the expression at least once, even for n below 1; repeat(x, 3) is "x, x, x".
        StringBuffer buf = new StringBuffer(expression);
        for (int i = 1; i < n; i++)
            buf.append(", ").append(expression);
        return buf.toString();
    }

    /** The sixteen parts of the index with the given alias, each after a comma. */
    private static String parts(String index) {
        // Each part starts with a comma so the list follows a select column directly. Sixteen
        // matches maxColumnsInIndex.
        StringBuffer buf = new StringBuffer();
        for (int i = 1; i <= 16; i++)
            buf.append(", ").append(index).append(".part").append(i);
        return buf.toString();
    }

    /** The condition that the column is one of the parts of the index, ascending or descending. */
    private static String inParts(String column, String index) {
        // A descending part is stored negative, so ABS is taken. Part -3 is column 3 in descending
        // order, and the result reads "c.colno IN (ABS(i.part1), ..., ABS(i.part16))".
        StringBuffer buf = new StringBuffer(column + ".colno IN (");
        for (int i = 1; i <= 16; i++)
            buf.append(i == 1 ? "" : ", ").append("ABS(").append(index).append(".part").append(i)
                .append(')');
        return buf.append(')').toString();
    }

    //-----------------------------------------------
    //  Rows
    //-----------------------------------------------

    /**
     * Moves a metadata result set to its next row: reads the next catalog row through the
     * request, when the rows of the last one are all handed out, and puts the values of the JDBC
     * row into the request's columns, where getData finds them.
     */
    static boolean fetch(InformixImplResultSet rs) throws SQLException, UtilException {
        InformixImplStatement statement = rs.getStatement();
        InformixColumns columns = (InformixColumns) rs.request.columns;

        Rows rows = (Rows) rs.multiRowData;
        if (rows == null) {
            rows = new Rows();
            rs.multiRowData = rows;
        }
        // A catalog row can make no JDBC rows: a privilege string with none of the wanted letters,
        // or a declaration piece before seqno 0. So rows are read until one appears or the catalog
        // rows end.
        while (rows.isEmpty()) {
            if (!read(rs.request, columns, statement.databaseMetaDataResultSet,
                statement.implConnection.database, rows))
                return false;
        }

        // JDBC rows are handed out in the order read added them, and values go into request
        // columns 1 to n, where getData reads them. A value that is neither Integer, String nor
        // Boolean goes in as null.
        Object[] row = (Object[]) rows.remove(0);
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof Integer)
                columns.setInt(i + 1, ((Integer) row[i]).intValue());
            else if (row[i] instanceof String)
                columns.setString(i + 1, (String) row[i]);
            else if (row[i] instanceof Boolean)
                columns.setObject(i + 1, row[i], 9);
            else
                columns.setObject(i + 1, null, 10);
        }
        return true;
    }

    /**
     * Reads the next catalog row and adds the JDBC rows it makes; false at the end.
     */
    private static boolean read(InformixSQLIRequest request, InformixColumns columns, int id,
        String catalog, Rows rows) throws SQLException, UtilException {
        // Once ended is set, request.fetch is not called again, and each later call answers false
        // at once.
        if (rows.ended || !request.fetch()) {
            rows.ended = true;
            return false;
        }
        request.buildRow();

        switch (id) {
        case 1: { // getTables
            String type;
            String tabtype = name(columns, 12);
            // A tabid below 100 counts as a system table whatever its tabtype. Otherwise 'V' is a
            // view and 'S' or 'P' a synonym. These four names must stay those of getTableTypes.
            if (columns.getInt(11) < 100)
                type = "SYSTEM TABLE";
            else if ("V".equals(tabtype))
                type = "VIEW";
            else if ("S".equals(tabtype) || "P".equals(tabtype))
                type = "SYNONYM";
            else
                type = "TABLE";
            rows.add(new Object[] {catalog, name(columns, 2), name(columns, 3), type, null, null,
                null, null, null, null});
            break;
        }

        case 2: { // getColumns
            int coltype = columns.getInt(23);
            InformixColumn column = type(coltype, columns.getInt(24), columns.getInt(25));
            // Bit 0x100 of coltype marks a column that takes no nulls, and the type is the low
            // byte, so coltype 258 (0x102) is type 2 and not nullable.
            boolean nullable = (coltype & 0x100) == 0;
            rows.add(new Object[] {catalog, name(columns, 2), name(columns, 3), name(columns, 4),
                new Integer(column.type), column.typeName, new Integer(column.precision), null,
                decimalDigits(column), isNumber(column.type) ? new Integer(10) : null,
                new Integer(nullable ? 1 : 0), null, null, null, null,
                isCharacter(column.type) ? new Integer(column.precision) : null,
                new Integer(columns.getInt(17)), nullable ? "YES" : "NO", null, null, null, null});
            break;
        }

        case 5: // getProcedures: one that returns values returns a result.
            rows.add(new Object[] {catalog, name(columns, 2), name(columns, 3), null, null, null,
                null, new Integer(columns.getInt(9) > 0 ? 2 : 1)});
            break;

        // The prepending at 569 depends on the ORDER BY of the getProcedureColumns query, procid
        // then seqno descending. Ascending rows would put the pieces of the text in reverse order.
        case 6: // getProcedureColumns
            // The declaration text of a routine spans rows, which come from its last to its
            // first (seqno 0): there the text is whole, and the request is still on a row.
            if (columns.getObject(16) != null)
                rows.text.insert(0, columns.getString(16));
            // The buffer is emptied after each routine so that the next procid starts from
            // nothing.
            if (columns.getInt(15) == 0) {
                procedureColumns(new Object[] {catalog, name(columns, 2), name(columns, 3)},
                    rows.text.toString(), rows);
                rows.text.setLength(0);
            }
            break;

        case 7: { // getBestRowIdentifier: bestRowSession, bestRowNotPseudo.
            InformixColumn column = type(columns.getInt(9), columns.getInt(10),
                columns.getInt(11));
            // The scope is always 2, bestRowSession, and the pseudo column is always 1,
            // bestRowNotPseudo. Since the primary key serves every scope, the rows do not change
            // with the scope argument.
            rows.add(new Object[] {new Integer(2), name(columns, 2), new Integer(column.type),
                column.typeName, new Integer(column.precision), null, decimalDigits(column),
                new Integer(1)});
            break;
        }

        case 8: // getCatalogs
            rows.add(new Object[] {name(columns, 1)});
            break;

        case 9: { // getColumnPrivileges
            Object[] head = {catalog, name(columns, 2), name(columns, 3), name(columns, 4),
                name(columns, 5), name(columns, 6)};
            privileges(head, name(columns, 9), COLUMN_PRIVILEGE_LETTERS, rows);
            break;
        }

        case 10: // getCrossReference
        case 11: // getExportedKeys
        case 12: // getImportedKeys
            // Catalog is the current database for both the primary and the foreign table, since
            // the query only reads the current database's catalog.
            rows.add(new Object[] {catalog, name(columns, 2), name(columns, 3), name(columns, 4),
                catalog, name(columns, 6), name(columns, 7), name(columns, 8),
                new Integer(part(columns, 18, columns.getInt(17))), rule(name(columns, 15)),
                rule(name(columns, 16)), name(columns, 12), name(columns, 13),
                new Integer(java.sql.DatabaseMetaData.importedKeyNotDeferrable)});
            break;

        case 13: { // getIndexInfo
            int part = part(columns, 17, columns.getInt(16));
            // NON_UNIQUE is TRUE for every idxtype other than 'U'. A clustered index ('C') is
            // tableIndexClustered. The ordinal is the part's position, and its sign gives the
            // order.
            rows.add(new Object[] {catalog, name(columns, 2), name(columns, 3),
                Boolean.valueOf(!"U".equals(name(columns, 14))), name(columns, 5),
                name(columns, 6), new Integer("C".equals(name(columns, 15))
                    ? java.sql.DatabaseMetaData.tableIndexClustered
                    : java.sql.DatabaseMetaData.tableIndexOther),
                new Integer(Math.abs(part)), name(columns, 9), part < 0 ? "D" : "A", null, null,
                null});
            break;
        }

        case 14: // getPrimaryKeys
            rows.add(new Object[] {catalog, name(columns, 2), name(columns, 3), name(columns, 4),
                new Integer(part(columns, 8, columns.getInt(7))), name(columns, 6)});
            break;

        case 15: // getSchemas
            rows.add(new Object[] {name(columns, 1), catalog});
            break;

        case 16: { // getTablePrivileges
            Object[] head = {catalog, name(columns, 2), name(columns, 3), name(columns, 4),
                name(columns, 5)};
            privileges(head, name(columns, 8), PRIVILEGE_LETTERS, rows);
            break;
        }

        default:
            break;
        }
        return true;
    }

    /** The text of a CHAR or VARCHAR column without its trailing blanks; null stays null. */
    private static String name(InformixColumns columns, int column) {
        // CHAR values come padded with blanks: the trimmed value is stored back in the column and
        // then read.
        if (columns.getObject(column) == null)
            return null;
        columns.trimString(column);
        return columns.getString(column);
    }

    /**
     * The type of a column from its syscolumns coltype, collength and extended_id. The length of
     * a varchar is its low byte (the high byte is the space it reserves); the others are the
     * qualifier as the server describes a column of that type.
     */
    private static InformixColumn type(int coltype, int collength, int extendedId) {
        InformixColumn column = new InformixColumn();
        // coltype carries more than the type in its high bits, such as the not-null bit 0x100, so
        // only the low byte is the native type.
        column.nativeType = coltype & 0xff;
        column.extId = extendedId;
        // For types 13 and 16 a collength of 2600 (0x0A28) gives a length of 40 (0x28); the 10 in
        // the high byte is the reserved space.
        if (column.nativeType == 13 || column.nativeType == 16)
            column.qualifier = collength & 0xff;
        else
            column.qualifier = collength;
        // lvarchar and the types the driver does not know keep their length as precision.
        column.precision = column.qualifier;
        column.analyzeTypeInfo();
        return column;
    }

    /** Whether the JDBC type is a number: its radix is 10. */
    private static boolean isNumber(int type) {
        switch (type) {
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.DECIMAL:
        case Types.REAL:
        case Types.FLOAT:
            return true;
        default:
            return false;
        }
    }

    /** Whether the JDBC type holds characters: its octet length is its length. */
    private static boolean isCharacter(int type) {
        switch (type) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.CLOB:
            return true;
        default:
            return false;
        }
    }

    /**
     * The digits after the decimal point: the scale of a decimal (none for a floating decimal,
     * scale 255), 0 for an integer, the fraction digits of a datetime, else none.
     */
    private static Integer decimalDigits(InformixColumn column) {
        switch (column.type) {
        case Types.DECIMAL:
            return column.scale == 255 ? null : new Integer(column.scale);
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
            return new Integer(0);
        case Types.TIME:
        case Types.TIMESTAMP:
            return new Integer(column.scale);
        default:
            return null;
        }
    }

    /**
     * The position (1 to 16) of the column among the sixteen index parts that start at the given
     * result column, negative for a descending part; 0 when it is not one of them.
     */
    private static int part(InformixColumns columns, int first, int colno) {
        // With parts 5, -2, 7 and colno 2 the answer is -2: the second position, descending. A
        // part of 0 is never matched.
        for (int i = 0; i < 16; i++) {
            int part = columns.getInt(first + i);
            if (part != 0 && Math.abs(part) == colno)
                return part < 0 ? -(i + 1) : i + 1;
        }
        return 0;
    }

    /** The JDBC rule of a referential rule: C cascade, N set null, D set default, else restrict. */
    private static Integer rule(String rule) {
        if ("C".equals(rule))
            return new Integer(java.sql.DatabaseMetaData.importedKeyCascade);
        if ("N".equals(rule))
            return new Integer(java.sql.DatabaseMetaData.importedKeySetNull);
        if ("D".equals(rule))
            return new Integer(java.sql.DatabaseMetaData.importedKeySetDefault);
        return new Integer(java.sql.DatabaseMetaData.importedKeyRestrict);
    }

    /**
     * Adds a row for each privilege of an authorization string whose letter is one of the given
     * ones: the row starts with the given values and ends with the privilege and whether it is
     * grantable.
     */
    private static void privileges(Object[] head, String auth, String letters, List rows) {
        // A null authorization string gives no rows, and fetch then reads the next catalog row.
        if (auth == null)
            return;
        for (int i = 0; i < auth.length(); i++) {
            char letter = auth.charAt(i);
            // A letter not in PRIVILEGE_LETTERS, such as a filler, is skipped. One of the others
            // that is not in the wanted letters is skipped too. For "sU" with "suir" the rows are
            // SELECT NO and UPDATE YES.
            int privilege = PRIVILEGE_LETTERS.indexOf(Character.toLowerCase(letter));
            if (privilege < 0 || letters.indexOf(Character.toLowerCase(letter)) < 0)
                continue;
            Object[] row = new Object[head.length + 2];
            System.arraycopy(head, 0, row, 0, head.length);
            row[head.length] = PRIVILEGES[privilege];
            row[head.length + 1] = Character.isUpperCase(letter) ? "YES" : "NO";
            rows.add(row);
        }
    }

    /**
     * Adds the rows of getProcedureColumns for one routine from its declaration text, such as
     * "create procedure p(a integer, b char(10)) returning integer; ...": a procedureColumnIn row
     * for each parameter, then a procedureColumnResult row for each value of the returning clause
     * (named when it has "as name"). Each declaration gives its type through
     * InformixColumn.buildTypeInfo; one the driver does not know keeps its name, of type OTHER.
     */
    private static void procedureColumns(Object[] procedure, String text, List rows) {
        // The text is read with every run of white space as one blank.
        text = text.replaceAll("\\s+", " ");
        // With no parenthesis there are no parameters to find, and no returning clause is looked
        // for either.
        int open = text.indexOf('(');
        if (open < 0)
            return;
        // An unbalanced text gives the text length, and then the parameter list runs to the end.
        int close = closing(text, open);

        // For "p(a integer, b decimal(10,2))" the parts are "a integer" and " b decimal(10,2)".
        // The comma inside decimal(10,2) is kept because it is inside parentheses.
        List parameters = split(text.substring(open + 1, close));
        for (int i = 0; i < parameters.size(); i++) {
            String[] declaration = ((String) parameters.get(i)).trim().split("\\s+", 2);
            // A part of one word makes no row; an empty list "()" splits into one empty part and
            // so yields none.
            if (declaration.length == 2)
                rows.add(procedureColumn(procedure, declaration[0],
                    java.sql.DatabaseMetaData.procedureColumnIn, declaration[1]));
        }

        // The Math.min keeps substring in range when close is the text length.
        String rest = text.substring(Math.min(close + 1, text.length())).trim();
        String lower = rest.toLowerCase();
        int start;
        // start skips the keyword: "returning" is 9 letters and "returns" 7.
        if (lower.startsWith("returning"))
            start = 9;
        else if (lower.startsWith("returns"))
            start = 7;
        else
            return;
        int end = rest.indexOf(';');
        if (end < 0)
            end = rest.length();
        // An external routine goes on with its external name, a routine with its modifiers.
        int word = lower.indexOf(" external ", start);
        // The search runs on the lower case copy but the index is used on rest, whose letters are
        // at the same places. The blanks around the word come from the white space folding above.
        if (word >= 0 && word < end)
            end = word;
        word = lower.indexOf(" with ", start);
        if (word >= 0 && word < end)
            end = word;

        // For "returning integer as n, char(10);" the values are "integer as n" and "char(10)".
        // Only the first gets a name, n.
        List values = split(rest.substring(start, end));
        for (int i = 0; i < values.size(); i++) {
            String value = ((String) values.get(i)).trim();
            String name = "";
            // The last " as " is taken, so the type before it may contain other words.
            int as = value.toLowerCase().lastIndexOf(" as ");
            if (as >= 0) {
                name = value.substring(as + 4).trim();
                value = value.substring(0, as).trim();
            }
            // An empty value, as from "returning ;", makes no row.
            if (value.length() > 0)
                rows.add(procedureColumn(procedure, name,
                    java.sql.DatabaseMetaData.procedureColumnResult, value));
        }
    }

    /** One row of getProcedureColumns; the parameters and values of a routine may be null. */
    private static Object[] procedureColumn(Object[] procedure, String name, int columnType,
        String declaration) {
        InformixColumn column = new InformixColumn();
        column.nativeType = -1;
        column.buildTypeInfo(declaration);
        return new Object[] {procedure[0], procedure[1], procedure[2], name,
            new Integer(columnType), new Integer(column.type), column.typeName,
            new Integer(column.precision), new Integer(column.precision), decimalDigits(column),
            isNumber(column.type) ? new Integer(10) : null,
            new Integer(java.sql.DatabaseMetaData.procedureNullable), null};
    }

    /** The index of the parenthesis that closes the one at the given index, or the text length. */
    private static int closing(String text, int open) {
        int depth = 0;
        boolean quoted = false;
        // The scan starts at the opening parenthesis itself, so depth is 1 after it. The matching
        // close brings it back to 0. Parentheses between quotes do not count.
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')' && --depth == 0)
                return i;
        }
        return text.length();
    }

    /** The parts of a list separated by commas outside parentheses and quotes. */
    private static List split(String list) {
        List parts = new ArrayList();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '\'' || c == '"')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')')
                depth--;
            else if (!quoted && depth == 0 && c == ',') {
                parts.add(list.substring(start, i));
                start = i + 1;
            }
        }
        // The part after the last comma is always added, so an empty list gives one empty part.
        parts.add(list.substring(start));
        return parts;
    }

    //-----------------------------------------------
    //  Types
    //-----------------------------------------------

    /**
     * Returns the Informix types, in the order of their java.sql.Types code and, within one code,
     * the closest first.
     */
    protected BaseTypeInfos getTypeInfo() throws SQLException {
        BaseTypeInfos list = new BaseTypeInfos();
        Integer ten = new Integer(10);
        Short none = new Short((short) 0);
        Short basic = new Short((short) 2);
        Short all = new Short((short) 3);
        // none and zero hold the same number but mean different things: none is the searchable
        // value typePredNone, and zero is a minimum or maximum scale of 0.
        Short zero = new Short((short) 0);

        // The types are added in ascending java.sql.Types code, BIT first and CLOB last, and
        // within a code the closest type first.
        add(list, "boolean", Types.BIT, 1, "'", "'", null, true, false, basic, null, false, null,
            null, null, null);
        add(list, "int8", Types.BIGINT, 19, null, null, null, true, false, basic, Boolean.FALSE,
            false, Boolean.FALSE, zero, zero, ten);
        add(list, "serial8", Types.BIGINT, 19, null, null, null, false, false, basic,
            Boolean.FALSE, false, Boolean.TRUE, zero, zero, ten);
        add(list, "byte", Types.LONGVARBINARY, Integer.MAX_VALUE, null, null, null, true, false,
            none, null, false, null, null, null, null);
        add(list, "text", Types.LONGVARCHAR, Integer.MAX_VALUE, null, null, null, true, true,
            new Short((short) 1), null, false, null, null, null, null);
        add(list, "lvarchar", Types.LONGVARCHAR, 32739, "'", "'", "max length", true, true, all,
            null, false, null, null, null, null);
        add(list, "char", Types.CHAR, 32767, "'", "'", "length", true, true, all, null, false,
            null, null, null, null);
        add(list, "nchar", Types.CHAR, 32767, "'", "'", "length", true, true, all, null, false,
            null, null, null, null);
        add(list, "decimal", Types.DECIMAL, 32, null, null, "precision,scale", true, false, basic,
            Boolean.FALSE, false, Boolean.FALSE, zero, new Short((short) 32), ten);
        add(list, "money", Types.DECIMAL, 32, null, null, "precision,scale", true, false, basic,
            Boolean.FALSE, true, Boolean.FALSE, zero, new Short((short) 32), ten);
        add(list, "integer", Types.INTEGER, 10, null, null, null, true, false, basic,
            Boolean.FALSE, false, Boolean.FALSE, zero, zero, ten);
        add(list, "serial", Types.INTEGER, 10, null, null, null, false, false, basic,
            Boolean.FALSE, false, Boolean.TRUE, zero, zero, ten);
        add(list, "smallint", Types.SMALLINT, 5, null, null, null, true, false, basic,
            Boolean.FALSE, false, Boolean.FALSE, zero, zero, ten);
        add(list, "float", Types.FLOAT, 15, null, null, null, true, false, basic, Boolean.FALSE,
            false, Boolean.FALSE, null, null, ten);
        add(list, "smallfloat", Types.REAL, 7, null, null, null, true, false, basic,
            Boolean.FALSE, false, Boolean.FALSE, null, null, ten);
        add(list, "varchar", Types.VARCHAR, 255, "'", "'", "max length", true, true, all, null,
            false, null, null, null, null);
        add(list, "nvarchar", Types.VARCHAR, 255, "'", "'", "max length", true, true, all, null,
            false, null, null, null, null);
        add(list, "date", Types.DATE, 10, "'", "'", null, true, false, basic, null, false, null,
            null, null, null);
        // The literal prefix and suffix wrap the value, which gives a literal such as
        // datetime(12:30:00) hour to second. The TIMESTAMP row's maximum scale of 5 matches its
        // fraction(5).
        add(list, "datetime", Types.TIME, 8, "datetime(", ") hour to second", null, true, false,
            basic, null, false, null, zero, zero, null);
        add(list, "datetime", Types.TIMESTAMP, 25, "datetime(", ") year to fraction(5)", null,
            true, false, basic, null, false, null, zero, new Short((short) 5), null);
        add(list, "interval", Types.OTHER, 25, null, null, null, true, false, basic, null, false,
            null, zero, new Short((short) 5), null);
        add(list, "blob", Types.BLOB, Integer.MAX_VALUE, null, null, null, true, false, none,
            null, false, null, null, null, null);
        add(list, "clob", Types.CLOB, Integer.MAX_VALUE, null, null, null, true, true, none,
            null, false, null, null, null, null);
        return list;
    }

    /** Adds one type to the list. */
    private static void add(BaseTypeInfos list, String typeName, int dataType, int maxPrecision,
        String literalPrefix, String literalSuffix, String createParams, boolean nullable,
        boolean caseSensitive, Short searchable, Boolean unsignedAttribute,
        boolean fixedPrecScale, Boolean autoIncrement, Short minimumScale, Short maximumScale,
        Integer numPrecRadix) {
        BaseTypeInfo type = new BaseTypeInfo();
        type.typeName = typeName;
        type.dataType = new Short((short) dataType);
        type.maxPrecision = new Integer(maxPrecision);
        type.literalPrefix = literalPrefix;
        type.literalSuffix = literalSuffix;
        type.createParams = createParams;
        type.nullable = new Short((short) (nullable ? java.sql.DatabaseMetaData.typeNullable
            : java.sql.DatabaseMetaData.typeNoNulls));
        type.caseSensitive = Boolean.valueOf(caseSensitive);
        type.searchable = searchable;
        type.unsignedAttribute = unsignedAttribute;
        type.fixedPrecScale = Boolean.valueOf(fixedPrecScale);
        type.autoIncrement = autoIncrement;
        type.localTypeName = typeName;
        type.minimumScale = minimumScale;
        type.maximumScale = maximumScale;
        type.numPrecRadix = numPrecRadix;
        list.add(type);
    }

    /**
     * Returns the table types, in their order.
     */
    protected BaseTableTypes getTableTypes() {
        BaseTableTypes types = new BaseTableTypes();
        // The names are in alphabetical order and are exactly the four that getTables reports.
        types.add("SYNONYM");
        types.add("SYSTEM TABLE");
        types.add("TABLE");
        types.add("VIEW");
        return types;
    }
}
