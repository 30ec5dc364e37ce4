package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * The driver side of DatabaseMetaData. Each driver fills in the public fields below, in its
 * constructor, in setup or later in initializeNonResultSetMetaData, and supplies the catalog SQL
 * for the result-set methods. BaseDatabaseMetaData reads a field of the same name for each
 * scalar method; a field left null means "not set", and BaseDatabaseMetaData then first calls
 * initializeNonResultSetMetaData with the id of that method.
 */
public abstract class BaseImplDatabaseMetaData
{
    private static String footprint = "$Revision:   3.0.0.0  $";

    /** The connection this metadata belongs to; set by setup. */
    BaseConnection connection;

    // Text values.
    public String databaseProductName;
    public String databaseProductVersion;
    public String identifierQuoteString;
    public String SQLKeywords;
    public String numericFunctions;
    public String stringFunctions;
    public String systemFunctions;
    public String timeDateFunctions;
    public String searchStringEscape;
    public String extraNameCharacters;
    public String schemaTerm;
    public String procedureTerm;
    public String catalogTerm;
    public String catalogSeparator;

    // Limits and numbers; a limit of 0 means no known limit.
    public Integer maxBinaryLiteralLength;
    /**
     * Boxed so that null stays distinct from 0. Null triggers initializeNonResultSetMetaData,
     * while 0 is a real answer meaning no known limit.
     */
    public Integer maxCharLiteralLength;
    public Integer maxColumnNameLength;
    public Integer maxColumnsInGroupBy;
    public Integer maxColumnsInIndex;
    public Integer maxColumnsInOrderBy;
    public Integer maxColumnsInSelect;
    public Integer maxColumnsInTable;
    public Integer maxConnections;
    public Integer maxCursorNameLength;
    public Integer maxIndexLength;
    public Integer maxSchemaNameLength;
    public Integer maxProcedureNameLength;
    public Integer maxCatalogNameLength;
    public Integer maxRowSize;
    public Integer maxStatementLength;
    public Integer maxStatements;
    public Integer maxTableNameLength;
    public Integer maxTablesInSelect;
    public Integer maxUserNameLength;
    public Integer defaultTransactionIsolation;
    public Integer resultSetHoldability;
    public Integer databaseMajorVersion;
    public Integer databaseMinorVersion;
    public Integer sqlStateType;

    // Capabilities. The isolation flags are spelled "Commited", as the drivers spell them.
    public Boolean allProceduresAreCallable;
    /**
     * Boxed so that null means not set. Boolean.FALSE is a real answer and is not looked up again.
     */
    public Boolean allTablesAreSelectable;
    public Boolean isReadOnly;
    public Boolean nullsAreSortedHigh;
    public Boolean nullsAreSortedLow;
    public Boolean nullsAreSortedAtStart;
    public Boolean nullsAreSortedAtEnd;
    public Boolean usesLocalFiles;
    public Boolean usesLocalFilePerTable;
    public Boolean supportsMixedCaseIdentifiers;
    public Boolean storesUpperCaseIdentifiers;
    public Boolean storesLowerCaseIdentifiers;
    public Boolean storesMixedCaseIdentifiers;
    public Boolean supportsMixedCaseQuotedIdentifiers;
    public Boolean storesUpperCaseQuotedIdentifiers;
    public Boolean storesLowerCaseQuotedIdentifiers;
    public Boolean storesMixedCaseQuotedIdentifiers;
    public Boolean supportsAlterTableWithAddColumn;
    public Boolean supportsAlterTableWithDropColumn;
    public Boolean supportsColumnAliasing;
    public Boolean nullPlusNonNullIsNull;
    public Boolean supportsConvert;
    public Boolean supportsTableCorrelationNames;
    public Boolean supportsDifferentTableCorrelationNames;
    public Boolean supportsExpressionsInOrderBy;
    public Boolean supportsOrderByUnrelated;
    public Boolean supportsGroupBy;
    public Boolean supportsGroupByUnrelated;
    public Boolean supportsGroupByBeyondSelect;
    public Boolean supportsLikeEscapeClause;
    public Boolean supportsMultipleResultSets;
    public Boolean supportsMultipleTransactions;
    public Boolean supportsNonNullableColumns;
    public Boolean supportsMinimumSQLGrammar;
    public Boolean supportsCoreSQLGrammar;
    public Boolean supportsExtendedSQLGrammar;
    public Boolean supportsANSI92EntryLevelSQL;
    public Boolean supportsANSI92IntermediateSQL;
    public Boolean supportsANSI92FullSQL;
    public Boolean supportsIntegrityEnhancementFacility;
    public Boolean supportsOuterJoins;
    public Boolean supportsFullOuterJoins;
    public Boolean supportsLimitedOuterJoins;
    public Boolean isCatalogAtStart;
    public Boolean supportsSchemasInDataManipulation;
    public Boolean supportsSchemasInProcedureCalls;
    public Boolean supportsSchemasInTableDefinitions;
    public Boolean supportsSchemasInIndexDefinitions;
    public Boolean supportsSchemasInPrivilegeDefinitions;
    public Boolean supportsCatalogsInDataManipulation;
    public Boolean supportsCatalogsInProcedureCalls;
    public Boolean supportsCatalogsInTableDefinitions;
    public Boolean supportsCatalogsInIndexDefinitions;
    public Boolean supportsCatalogsInPrivilegeDefinitions;
    public Boolean supportsPositionedDelete;
    public Boolean supportsPositionedUpdate;
    public Boolean supportsSelectForUpdate;
    public Boolean supportsStoredProcedures;
    public Boolean supportsSubqueriesInComparisons;
    public Boolean supportsSubqueriesInExists;
    public Boolean supportsSubqueriesInIns;
    public Boolean supportsSubqueriesInQuantifieds;
    public Boolean supportsCorrelatedSubqueries;
    public Boolean supportsUnion;
    public Boolean supportsUnionAll;
    public Boolean supportsOpenCursorsAcrossCommit;
    public Boolean supportsOpenCursorsAcrossRollback;
    public Boolean supportsOpenStatementsAcrossCommit;
    public Boolean supportsOpenStatementsAcrossRollback;
    public Boolean doesMaxRowSizeIncludeBlobs;
    public Boolean supportsTransactions;
    public Boolean supportsDataDefinitionAndDataManipulationTransactions;
    public Boolean supportsDataManipulationTransactionsOnly;
    public Boolean dataDefinitionCausesTransactionCommit;
    public Boolean dataDefinitionIgnoredInTransactions;
    public Boolean supportsBatchUpdates;
    public Boolean supportsSavepoints;
    public Boolean supportsNamedParameters;
    public Boolean supportsMultipleOpenResults;
    public Boolean supportsGetGeneratedKeys;
    public Boolean locatorsUpdateCopy;
    public Boolean supportsResultSetTypeScrollInsensitive;
    public Boolean supportsResultSetTypeScrollSensitive;
    public Boolean ownUpdatesAreVisibleForwardOnly;
    public Boolean ownUpdatesAreVisibleScrollInsensitive;
    public Boolean ownUpdatesAreVisibleScrollSensitive;
    public Boolean ownDeletesAreVisibleForwardOnly;
    public Boolean ownDeletesAreVisibleScrollInsensitive;
    public Boolean ownDeletesAreVisibleScrollSensitive;
    public Boolean ownInsertsAreVisibleForwardOnly;
    public Boolean ownInsertsAreVisibleScrollInsensitive;
    public Boolean ownInsertsAreVisibleScrollSensitive;
    public Boolean othersUpdatesAreVisibleForwardOnly;
    public Boolean othersUpdatesAreVisibleScrollInsensitive;
    public Boolean othersUpdatesAreVisibleScrollSensitive;
    public Boolean othersDeletesAreVisibleForwardOnly;
    public Boolean othersDeletesAreVisibleScrollInsensitive;
    public Boolean othersDeletesAreVisibleScrollSensitive;
    public Boolean othersInsertsAreVisibleForwardOnly;
    public Boolean othersInsertsAreVisibleScrollInsensitive;
    public Boolean othersInsertsAreVisibleScrollSensitive;
    public Boolean updatesAreDetectedForwardOnly;
    public Boolean updatesAreDetectedScrollInsensitive;
    public Boolean updatesAreDetectedScrollSensitive;
    public Boolean deletesAreDetectedForwardOnly;
    public Boolean deletesAreDetectedScrollInsensitive;
    public Boolean deletesAreDetectedScrollSensitive;
    public Boolean insertsAreDetectedForwardOnly;
    public Boolean insertsAreDetectedScrollInsensitive;
    public Boolean insertsAreDetectedScrollSensitive;
    public Boolean supportsTransactionIsolationLevel;
    /**
     * These are public fields that drivers assign directly, so correcting the spelling breaks
     * every driver that sets them.
     */
    public Boolean supportsTransactionIsolationLevelReadUncommited;
    public Boolean supportsTransactionIsolationLevelReadCommited;
    public Boolean supportsTransactionIsolationLevelRepeatableRead;
    public Boolean supportsTransactionIsolationLevelSerializable;
    public Boolean supportsResultSetHoldability;


    /**
     * Keeps the connection. The fields are left as the driver set them, since some drivers fill
     * them before setup and others fill them later on demand.
     */
    public void setup(BaseConnection connection) throws SQLException
    {
        this.connection = connection;
    }

    /**
     * Returns the driver connection behind the connection given to setup.
     */
    protected BaseImplConnection getImplConnection()
    {
        // Valid only after setup, since connection is null until then.
        return connection.implConnection;
    }

    /**
    * Replace any single-quote characters with two single-quote
    * characters, and surrounds the whole string in quotes, for an SQL string literal.
    *
    * @param inString The instring to replace quotes in.
    * @param xlatWildcard Whether escapes, blanks and brackets are
    *  translated into bracketed characters first, as the catalog procedures of the
    *  TDS servers match them literally.
    *
    * @return A quoted version of inString, or "null" for null
    */
    protected String valueOfDatabaseMetaDataParam(String inString,
        boolean xlatWildcard)
    {
        // null is an acceptable input argument.
        if (inString == null)
            return "null";

        // If we're not translating wildcards,
        // duplicate the reference as-is.
        String tempString;
        // Wildcard translation is only applied to pattern arguments. Catalog names and exact-match
        // arguments pass false, so their brackets and backslashes are sent unchanged.
        if (xlatWildcard)
        {
            // Intermediate Step 1:
            // Escaped characters, blanks and square brackets are
            // enclosed in square brackets so they match literally.
            tempString = new String();
            int nChars = inString.length();

            // Set by a backslash and cleared only after the next character is written in brackets,
            // so only a trailing backslash survives. For example, a\\b (two backslashes) becomes
            // a[\]b.
            boolean nextCharEscaped = false;
            for (int i = 0; i < nChars; i++)
            {
                // A bracket is wrapped like any other special character, so "[" becomes "[[]" and
                // "]" becomes "[]]".
                char nextChar = inString.charAt(i);
                // A blank, a bracket or any character that follows a backslash is wrapped in
                // square brackets so it matches literally. For example, "a\_b c" becomes "a[_]b[
                // ]c". The escape flag is cleared as soon as the bracketed character is written.
                if (!nextCharEscaped &&
                        nextChar != ' ' &&
                        nextChar != '[' &&
                        nextChar != ']')
                {
                    // The backslash itself is dropped here; only the character it escapes is
                    // emitted, in brackets.
                    if (nextChar == '\\')
                    {
                        // The backslash escapes the next character.
                        nextCharEscaped = true;
                    }
                    else
                    {
                        tempString = tempString + nextChar;
                    }
                }
                else
                {
                    tempString = tempString + "[" + nextChar + "]";
                    nextCharEscaped = false;
                }
            }

            // A trailing backslash is kept as-is.
            if (nextCharEscaped == true)
                tempString = tempString + '\\';
        }
        else
            tempString = inString;

        // Intermediate Step 2:
        // convert to a literal
        // by replacing all of the inner single quotes with double single quotes.
        String commandString = new String();

        // Quotes are doubled after bracket translation, so a quote inside brackets is doubled as
        // well. For example, "O'Neil" becomes 'O''Neil'.
        int nChars = tempString.length();
        for (int i = 0; i < nChars; i++)
        {
            char nextChar = tempString.charAt(i);

            if (nextChar == '\'')
                commandString = commandString + "''";
            else
                commandString = commandString + nextChar;
        }

        // Step 3:  surround the string with beginning and ending quotes.
        commandString = "'" + commandString + "'";
        // Every non-null input comes back in single quotes. Only null yields the bare word null,
        // which the SQL reads as NULL rather than as a string.
        return commandString;
    }

    /**
     * Fills in fields that are still null before a scalar method reads them. The id names the
     * method; 101 is getMaxStatements. Nothing to do by default.
     */
    public void initializeNonResultSetMetaData(int id) throws SQLException
    {
    }

    /**
     * Whether values of one java.sql.Types type can be converted to another. By default the
     * answer is the supportsConvert field for every pair.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        // fromType and toType are ignored here. A null field counts as false, and this method does
        // not call initializeNonResultSetMetaData itself, so a driver that fills supportsConvert
        // on demand must set it before this runs or override the method.
        return supportsConvert != null && supportsConvert.booleanValue();
    }

    /**
     * Returns the rows of getTypeInfo, in the order of their DATA_TYPE.
     */
    protected abstract BaseTypeInfos getTypeInfo() throws SQLException;

    /**
     * Returns the rows of getTableTypes.
     */
    protected abstract BaseTableTypes getTableTypes() throws SQLException;

    /**
     * Returns the catalog SQL for the DatabaseMetaData result set of the given kind, or null when
     * there is none. The filter holds the arguments of the call, keyed by result column; a driver
     * removes the restrictions its SQL applies, and marks the sort satisfied when its SQL orders
     * the rows, so that neither is applied again on the client. The kinds are: 1 getTables,
     * 2 getColumns, 5 getProcedures, 6 getProcedureColumns, 7 getBestRowIdentifier,
     * 8 getCatalogs, 9 getColumnPrivileges, 10 getCrossReference, 11 getExportedKeys,
     * 12 getImportedKeys, 13 getIndexInfo, 14 getPrimaryKeys, 15 getSchemas,
     * 16 getTablePrivileges and 18 getVersionColumns. Kinds 3 (getTypeInfo), 4 (getTableTypes)
     * and 17 (getUDTs, always empty) are built without SQL.
     */
    protected abstract String getResultSetSQL(int kind, BaseResultSetFilterDescriptor filter,
        BaseResultSetSortDescriptor sort) throws SQLException;
}
