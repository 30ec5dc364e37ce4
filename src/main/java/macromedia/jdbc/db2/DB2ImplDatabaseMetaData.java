/*
 * Fills in the JDBC metadata flags, limits and function lists for a DB2 server reached over DRDA,
 * and picks the catalog query text for each metadata request. setup runs the base setup and then
 * initMetaData. initMetaData sorts the server into MVS, AS/400 or UDB-compatible (any other type),
 * derives a productVersion code from the release level, and sets the capability fields from those
 * two facts. The query methods branch on the same split, reading the server type from the
 * connection given to the constructor, and take their SQL text from a DB2MetaDataLibrary created
 * during setup. getResultSetSQL maps a numeric request code to one of those builders and turns
 * blank SQL into null.
 */
package macromedia.jdbc.db2;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.db2.drda.DRDAConstants;

/**
 * The query dispatchers here must be called only after setup, because mdLib and isUDBCompatible
 * are filled in there.
 */
public class DB2ImplDatabaseMetaData
  extends BaseImplDatabaseMetaData
{
  private static String footprint = "$Revision:   3.6.1.0  $";
  protected BaseExceptions exceptions;
  /**
   * Static, so all instances share it; each setup overwrites it with the trimmed database name of
   * the latest connection, and that value is also passed on to mdLib.
   */
  public static String catalogName = " ";
  /**
   * True for any server type other than MVS and AS/400; most query dispatchers use it to pick the
   * UDB query variant.
   */
  public boolean isUDBCompatible;
  /**
   * Encodes release and family: 15 for a release level containing '5', 16 or 17 for non-UDB
   * servers with '6' or '7', and 26 or 27 for UDB-compatible servers; it stays 0 when none of
   * those digits appear.
   */
  public int productVersion;
  public String collectionID;
  /**
   * Created in initMetaData and null until setup runs, so every query builder in this class
   * depends on setup having been called.
   */
  protected DB2MetaDataLibrary mdLib;
  /**
   * Set by the constructor; the query dispatchers read the server type through it, while
   * initMetaData reads from the connection returned by getImplConnection.
   */
  protected DB2ImplConnection con;
  
  /**
   * Only stores the connection; no metadata is computed until setup.
   */
  public DB2ImplDatabaseMetaData(DB2ImplConnection connection)
    throws SQLException
  {
    this.con = connection;
  }
  
  public void setup(BaseConnection baseConnection)
    throws SQLException
  {
    // The base setup runs first; initMetaData then reads the implementation connection through
    // getImplConnection and sets the DB2-specific capability fields.
    super.setup(baseConnection);
    initMetaData((DB2ImplConnection)getImplConnection());
  }
  
  /**
   * Later steps depend on earlier ones: isUDBCompatible and productVersion choose the function
   * lists, limits and catalog term, and databaseProductVersion is parsed at the end into major and
   * minor numbers and then replaced.
   */
  private void initMetaData(DB2ImplConnection connection)
    throws SQLException
  {
    Boolean trueValue = new Boolean(true);
    Boolean falseValue = new Boolean(false);
    // The library gets the same connection and is kept in mdLib for the query dispatchers below.
    this.mdLib = new DB2MetaDataLibrary(connection);
    this.allProceduresAreCallable = falseValue;
    this.allTablesAreSelectable = falseValue;
    this.isReadOnly = falseValue;
    this.nullsAreSortedHigh = trueValue;
    this.nullsAreSortedLow = falseValue;
    this.nullsAreSortedAtStart = falseValue;
    this.nullsAreSortedAtEnd = falseValue;
    // This is a fixed value, so the isolation checks further down can only ever mark
    // read-committed as supported.
    String isolationLevel = "CS";
    // trim removes padding around the name; a null databaseName would throw a NullPointerException
    // here.
    catalogName = connection.databaseName.trim();
    this.isUDBCompatible = ((connection.comm.serverType != DRDAConstants.SRVTYPE_MVS) && 
      (connection.comm.serverType != DRDAConstants.SRVTYPE_AS400));
    this.collectionID = connection.collectionId;
    // The checks are ordered, so a release level containing '5' gives 15 even if it also contains
    // '6' or '7'. Example: a level containing '7' but neither '5' nor '6' gives 27 on a
    // UDB-compatible server and 17 on MVS.
    if (connection.comm.ServerReleaseLevel.indexOf('5') != -1) {
      this.productVersion = 15;
    } else if (connection.comm.ServerReleaseLevel.indexOf('6') != -1) {
      if (this.isUDBCompatible) {
        this.productVersion = 26;
      } else {
        this.productVersion = 16;
      }
    } else if (connection.comm.ServerReleaseLevel.indexOf('7') != -1) {
      if (this.isUDBCompatible) {
        this.productVersion = 27;
      } else {
        this.productVersion = 17;
      }
    }
    // substring(1) drops the first character of the server class name. Example: class name "QXYZ"
    // gives "XYZ/MVS" on MVS, "DB2/XYZ400" on AS/400 and "XYZ" otherwise; an empty class name
    // would make substring throw.
    switch (connection.comm.serverType)
    {
    case DRDAConstants.SRVTYPE_MVS: 
      this.databaseProductName = new StringBuffer().append(connection.comm.ServerClassName.substring(1)).append("/MVS").toString();
      break;
    case DRDAConstants.SRVTYPE_AS400: 
      this.databaseProductName = new StringBuffer().append("DB2/").append(connection.comm.ServerClassName.substring(1)).append("400").toString();
      break;
    default: 
      this.databaseProductName = connection.comm.ServerClassName.substring(1);
    }
    // UDB-compatible servers take the release level and the others the product ID; the two strings
    // have different layouts, which is why the parsing at the end of this method has two branches.
    if (this.isUDBCompatible) {
      this.databaseProductVersion = connection.comm.ServerReleaseLevel;
    } else {
      this.databaseProductVersion = connection.comm.ServerProductID;
    }
    // The library receives the static catalog name set above, so its queries use this connection's
    // database name.
    this.mdLib.catalogName = catalogName;
    this.usesLocalFiles = falseValue;
    this.usesLocalFilePerTable = falseValue;
    this.supportsMixedCaseIdentifiers = falseValue;
    this.storesUpperCaseIdentifiers = trueValue;
    this.storesLowerCaseIdentifiers = falseValue;
    this.storesMixedCaseIdentifiers = falseValue;
    this.supportsMixedCaseQuotedIdentifiers = trueValue;
    this.storesUpperCaseQuotedIdentifiers = falseValue;
    this.storesLowerCaseQuotedIdentifiers = falseValue;
    this.storesMixedCaseQuotedIdentifiers = falseValue;
    this.identifierQuoteString = "\"";
    // Built by joining two literals; the combined string is reported as built.
    this.SQLKeywords = " ADD, ALL, ALTER, AND, ANY, AS, AUDIT, ";
    this.SQLKeywords = (this.SQLKeywords + " BETWEEN, BUFFERPOOL, BY, CALL, CASE, CAPTURE, CHAR, CHARACTER, CHECK, CLUSTER, COLLECTION, COLUMN, CONCAT, CONSTRAINT, COUNT, CURRENT, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURSOR, DATABASE, DAY, DAYS, DEFAULT, DELETE, DESCRIPTOR, DISTINCT, DOUBLE, DROP, EDITPROC, END-EXEC (1), ERASE , SCAPE,  EXCEPT, EXECUTE, EXISTS, FIELDPROC, FOR , FROM, FULL, GO, GOTO, GRANT, GROUP, HAVING, HOUR, HOURS, IMMEDIATE, IN, INDEX, INNER, INOUT, INSERT, INTO, IS, REFERENCES, JOIN, KEY, LEFT, LIKE, LOCKMAX, LOCKSIZE, MICROSECOND, MICROSECONDS, MINUTE, MINUTES, MONTH, MONTHS, NOT, NULL, NUMPARTS, OBID, OF, ON, OPTIMIZE, OR, ORDER, OUT, OUTER, PACKAGE, PART, PLAN, PRECISION, PRIQTY, PRIVILEGES, PROGRAM, REFERENCES, RIGHT, SECOND, SECONDS, SECQTY, SELECT, SET, SOME, STOGROUP, SUBPAGES, SYNONYM, TABLE, TABLESPACE, TO, UNION, UNIQUE, UPDATE, USER, USING, VALIDPROC, VALUES, VCAT, VIEW, VOLUMES, WHERE, WITH, YEAR, YEARS");
    // The UDB branch is tested first, so the short list for productVersion 15 applies only to MVS
    // and AS/400 servers; any other non-UDB server gets the final list.
    if (this.isUDBCompatible)
    {
      this.numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, ATAN2, BIGINT, CEIL, CEILING, COS, COT, DECIMAL, DEGREES, DIGITS, DOUBLE, EXP, FLOAT, FLOOR, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, SIGN, SIN, SMALLINT, SQRT, TAN, TRUNCATE";
      this.stringFunctions = "ASCII, BLOB, CHAR, CHR, CLOB, CONCAT, DBCLOB, DIFFERENCE, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, SOUNDEX, SPACE, SUBSTR, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";
      this.systemFunctions = "COALESCE, DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE, DLURLPATH, DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE, EVENT_MON_STATE, GENERATE_UNIQUE, NODENUMBER, NULLIF, PARTITION, RAISE_ERROR, TABLE_NAME, TABLE_SCHEMA, TRANSLATE, TYPE_ID, TYPE_NAME, TYPE_SCHEMA, VALUE";
      this.timeDateFunctions = "DATE, DAY, DAYNAME, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMP_ISO, TIMESTAMPDIFF, WEEK, YEAR,";
    }
    else if (this.productVersion == 15)
    {
      this.numericFunctions = "DECIMAL, DIGITS, FLOAT, INTEGER";
      this.stringFunctions = "CHAR, HEX, LENGTH, SUBSTR, STRIP, VARGRAPHIC";
      this.systemFunctions = "COALESCE, NULLIF, VALUE";
      this.timeDateFunctions = "DATE, DAY, DAYS, HOUR, MICROSECOND, MINUTE, MONTH, SECOND, TIME, TIMESTAMP, YEAR,";
    }
    else
    {
      this.numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, CEILING, COS, COSH, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE";
      this.stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, VARGRAPHIC";
      this.systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME,  TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";
      this.timeDateFunctions = "ALTDATE, ALTTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, QUARTER, SECOND, TIME, TIMESTAMP, WEATHER, WEEK, YEAR,";
    }
    // Backslash is the escape character callers use for the wildcard characters in catalog search
    // patterns.
    this.searchStringEscape = "\\";
    this.extraNameCharacters = "$, #, @";
    this.supportsAlterTableWithAddColumn = trueValue;
    this.supportsAlterTableWithDropColumn = falseValue;
    this.supportsColumnAliasing = trueValue;
    this.nullPlusNonNullIsNull = trueValue;
    this.supportsConvert = trueValue;
    this.supportsTableCorrelationNames = trueValue;
    this.supportsDifferentTableCorrelationNames = falseValue;
    this.supportsExpressionsInOrderBy = trueValue;
    this.supportsOrderByUnrelated = falseValue;
    this.supportsGroupBy = trueValue;
    this.supportsGroupByUnrelated = falseValue;
    this.supportsGroupByBeyondSelect = trueValue;
    this.supportsLikeEscapeClause = trueValue;
    this.supportsMultipleResultSets = trueValue;
    this.supportsMultipleTransactions = trueValue;
    this.supportsNonNullableColumns = trueValue;
    this.supportsMinimumSQLGrammar = trueValue;
    this.supportsCoreSQLGrammar = trueValue;
    this.supportsExtendedSQLGrammar = trueValue;
    this.supportsANSI92EntryLevelSQL = trueValue;
    this.supportsANSI92IntermediateSQL = falseValue;
    this.supportsANSI92FullSQL = falseValue;
    this.supportsIntegrityEnhancementFacility = trueValue;
    this.supportsOuterJoins = trueValue;
    this.supportsFullOuterJoins = falseValue;
    this.supportsLimitedOuterJoins = trueValue;
    this.schemaTerm = "schema";
    this.procedureTerm = "STORED PROCEDURE";
    // The catalog term follows the same split: DATABASE for UDB-compatible servers, LOCATION for
    // MVS and AS/400.
    if (this.isUDBCompatible) {
      this.catalogTerm = "DATABASE";
    } else {
      this.catalogTerm = "LOCATION";
    }
    this.isCatalogAtStart = falseValue;
    this.catalogSeparator = ".";
    this.supportsSchemasInDataManipulation = trueValue;
    this.supportsSchemasInProcedureCalls = falseValue;
    this.supportsSchemasInTableDefinitions = trueValue;
    this.supportsSchemasInIndexDefinitions = trueValue;
    this.supportsSchemasInPrivilegeDefinitions = trueValue;
    this.supportsCatalogsInDataManipulation = falseValue;
    this.supportsCatalogsInProcedureCalls = falseValue;
    this.supportsCatalogsInTableDefinitions = falseValue;
    this.supportsCatalogsInIndexDefinitions = falseValue;
    this.supportsCatalogsInPrivilegeDefinitions = falseValue;
    this.supportsPositionedDelete = falseValue;
    this.supportsPositionedUpdate = falseValue;
    this.supportsSelectForUpdate = falseValue;
    this.supportsStoredProcedures = trueValue;
    this.supportsSubqueriesInComparisons = trueValue;
    this.supportsSubqueriesInExists = trueValue;
    this.supportsSubqueriesInIns = trueValue;
    this.supportsSubqueriesInQuantifieds = trueValue;
    this.supportsCorrelatedSubqueries = trueValue;
    this.supportsUnion = trueValue;
    this.supportsUnionAll = trueValue;
    this.supportsOpenCursorsAcrossCommit = falseValue;
    this.supportsOpenCursorsAcrossRollback = trueValue;
    this.supportsOpenStatementsAcrossCommit = trueValue;
    this.supportsOpenStatementsAcrossRollback = trueValue;
    // Limits come in two sets: MVS and AS/400 share one, and every other server gets the other. By
    // JDBC convention a value of 0 means no known limit.
    if ((connection.comm.serverType == DRDAConstants.SRVTYPE_AS400) || (connection.comm.serverType == DRDAConstants.SRVTYPE_MVS))
    {
      this.maxBinaryLiteralLength = new Integer(254);
      this.maxCharLiteralLength = new Integer(254);
      this.maxColumnNameLength = new Integer(18);
      this.maxColumnsInGroupBy = new Integer(750);
      this.maxColumnsInIndex = new Integer(64);
      this.maxColumnsInOrderBy = new Integer(750);
      this.maxColumnsInSelect = new Integer(750);
      this.maxColumnsInTable = new Integer(750);
      this.maxConnections = new Integer(0);
      this.maxCursorNameLength = new Integer(18);
      this.maxIndexLength = new Integer(254);
      this.maxCatalogNameLength = new Integer(16);
      this.maxSchemaNameLength = new Integer(8);
      this.maxProcedureNameLength = new Integer(18);
      // Savepoints are reported as supported only for MVS and AS/400.
      this.supportsSavepoints = trueValue;
    }
    else
    {
      this.maxBinaryLiteralLength = new Integer(254);
      this.maxCharLiteralLength = new Integer(254);
      this.maxColumnNameLength = new Integer(30);
      this.maxColumnsInGroupBy = new Integer(500);
      this.maxColumnsInIndex = new Integer(16);
      this.maxColumnsInOrderBy = new Integer(500);
      this.maxColumnsInSelect = new Integer(500);
      this.maxColumnsInTable = new Integer(500);
      this.maxConnections = new Integer(0);
      this.maxCursorNameLength = new Integer(18);
      this.maxIndexLength = new Integer(1024);
      this.maxCatalogNameLength = new Integer(16);
      this.maxSchemaNameLength = new Integer(8);
      this.supportsSavepoints = falseValue;
      // Only productVersion 27, a UDB-compatible server whose release level contains '7' and
      // neither '5' nor '6', allows 128-character procedure names.
      if (this.productVersion == 27) {
        this.maxProcedureNameLength = new Integer(128);
      } else {
        this.maxProcedureNameLength = new Integer(18);
      }
    }
    // These limits hold for every server type; 0 again means no stated limit.
    this.maxRowSize = new Integer(0);
    this.doesMaxRowSizeIncludeBlobs = trueValue;
    this.maxStatementLength = new Integer(32765);
    this.maxTableNameLength = new Integer(0);
    this.maxTablesInSelect = new Integer(0);
    this.maxUserNameLength = new Integer(8);
    // 2 is Connection.TRANSACTION_READ_COMMITTED in JDBC, which matches the CS isolation fixed
    // above.
    this.defaultTransactionIsolation = new Integer(2);
    this.supportsTransactions = trueValue;
    this.supportsTransactionIsolationLevel = trueValue;
    this.supportsTransactionIsolationLevelReadUncommited = falseValue;
    this.supportsTransactionIsolationLevelReadCommited = falseValue;
    this.supportsTransactionIsolationLevelRepeatableRead = falseValue;
    this.supportsTransactionIsolationLevelSerializable = falseValue;
    // All four flags start false, and only a matching branch flips one. With CS the null check
    // always passes and only read-committed becomes true; serializable has no branch, so it stays
    // false.
    if (isolationLevel != null)
    {
      if ((isolationLevel.equalsIgnoreCase("CHG")) || 
        (isolationLevel.equalsIgnoreCase("NC"))) {
        this.supportsTransactionIsolationLevelReadUncommited = trueValue;
      }
      if (isolationLevel.equalsIgnoreCase("CS")) {
        this.supportsTransactionIsolationLevelReadCommited = trueValue;
      }
      if ((isolationLevel.equalsIgnoreCase("ALL")) || 
        (isolationLevel.equalsIgnoreCase("RR"))) {
        this.supportsTransactionIsolationLevelRepeatableRead = trueValue;
      }
    }
    this.supportsDataDefinitionAndDataManipulationTransactions = trueValue;
    this.supportsDataManipulationTransactionsOnly = falseValue;
    this.dataDefinitionCausesTransactionCommit = falseValue;
    this.dataDefinitionIgnoredInTransactions = falseValue;
    this.supportsResultSetTypeScrollInsensitive = falseValue;
    this.supportsResultSetTypeScrollSensitive = falseValue;
    this.ownUpdatesAreVisibleForwardOnly = falseValue;
    this.ownUpdatesAreVisibleScrollInsensitive = falseValue;
    this.ownUpdatesAreVisibleScrollSensitive = falseValue;
    this.ownDeletesAreVisibleForwardOnly = falseValue;
    this.ownDeletesAreVisibleScrollInsensitive = falseValue;
    this.ownDeletesAreVisibleScrollSensitive = falseValue;
    this.ownInsertsAreVisibleForwardOnly = falseValue;
    this.ownInsertsAreVisibleScrollInsensitive = falseValue;
    this.ownInsertsAreVisibleScrollSensitive = falseValue;
    this.othersUpdatesAreVisibleForwardOnly = falseValue;
    this.othersUpdatesAreVisibleScrollInsensitive = falseValue;
    this.othersUpdatesAreVisibleScrollSensitive = falseValue;
    this.othersDeletesAreVisibleForwardOnly = falseValue;
    this.othersDeletesAreVisibleScrollInsensitive = falseValue;
    this.othersDeletesAreVisibleScrollSensitive = falseValue;
    this.othersInsertsAreVisibleForwardOnly = falseValue;
    this.othersInsertsAreVisibleScrollInsensitive = falseValue;
    this.othersInsertsAreVisibleScrollSensitive = falseValue;
    this.updatesAreDetectedForwardOnly = falseValue;
    this.updatesAreDetectedScrollInsensitive = falseValue;
    this.updatesAreDetectedScrollSensitive = falseValue;
    this.deletesAreDetectedForwardOnly = falseValue;
    this.deletesAreDetectedScrollInsensitive = falseValue;
    this.deletesAreDetectedScrollSensitive = falseValue;
    this.insertsAreDetectedForwardOnly = falseValue;
    this.insertsAreDetectedScrollInsensitive = falseValue;
    this.insertsAreDetectedScrollSensitive = falseValue;
    this.supportsBatchUpdates = falseValue;
    this.locatorsUpdateCopy = trueValue;
    this.supportsNamedParameters = falseValue;
    this.supportsMultipleOpenResults = falseValue;
    this.supportsGetGeneratedKeys = falseValue;
    this.supportsResultSetHoldability = falseValue;
    // In JDBC, 2 is ResultSet.CLOSE_CURSORS_AT_COMMIT, and the sqlStateType value 1 below is
    // DatabaseMetaData.sqlStateXOpen.
    this.resultSetHoldability = new Integer(2);
    this.sqlStateType = new Integer(1);
    // This later assignment replaces the false set a few lines above, so true is what gets
    // reported.
    this.supportsMultipleOpenResults = trueValue;
    int majorStart = 0;
    int minorStart = 0;
    StringBuffer majorDigits = new StringBuffer();
    StringBuffer minorDigits = new StringBuffer();
    // Split the product version string into major and minor digits
    if ((connection.comm.serverType == DRDAConstants.SRVTYPE_MVS) || (connection.comm.serverType == DRDAConstants.SRVTYPE_AS400)) {
      // Product ID path: the ID needs at least seven characters, or charAt throws. Index 3 is
      // dropped when it is '0', index 4 is kept unless both are '0', and index 6 becomes the minor
      // digit unless it is '0'. Example: "ABC07010" gives major "7" and minor "1"; "ABC10000"
      // gives major "10" and an empty minor.
      if ('0' != this.databaseProductVersion.charAt(3)) {
        majorDigits.append(this.databaseProductVersion.charAt(3));
      }
      if ((majorDigits.length() != 0) || ('0' != this.databaseProductVersion.charAt(4))) {
        majorDigits.append(this.databaseProductVersion.charAt(4));
      }
      if ('0' != this.databaseProductVersion.charAt(6)) {
        minorDigits.append(this.databaseProductVersion.charAt(6));
      }
    } else {
      // Release-level path: the major part is the text between the last space and the first dot,
      // and the minor part is everything after the dot. Example: "XYZ 8.1" gives 8 and 1. With no
      // dot, indexOf returns -1, both loops are skipped and both parts fall back to 0.
      int lastSpace = this.databaseProductVersion.lastIndexOf(' ');
      int dot = this.databaseProductVersion.indexOf('.');
      for (int i = lastSpace + 1; i < dot; i++) {
        majorDigits.append(this.databaseProductVersion.charAt(i));
      }
      if (dot != -1) {
        for (int j = dot + 1; j < this.databaseProductVersion.length(); j++) {
          minorDigits.append(this.databaseProductVersion.charAt(j));
        }
      }
    }
    // Empty parts default to '0' so the Integer constructors below always get text; any non-digit
    // character in a part still makes them throw NumberFormatException.
    if (minorDigits.length() == 0) {
      minorDigits.append('0');
    }
    if (majorDigits.length() == 0) {
      majorDigits.append('0');
    }
    this.databaseMajorVersion = new Integer(majorDigits.toString());
    this.databaseMinorVersion = new Integer(minorDigits.toString());
    // The raw server string is replaced by normalized major.minor text, e.g. major 10 and minor 0
    // give "10.0"; the original ID or release level is not kept in this field.
    this.databaseProductVersion = 
      new StringBuffer().append(this.databaseMajorVersion).append(".").append(this.databaseMinorVersion).toString();
  }
  
  /**
   * Fills values that are requested later by code; only code 101 is handled, and it sets
   * maxStatements from the connection's numberOfSections. Other codes leave every field unchanged.
   */
  public void initializeNonResultSetMetaData(int type)
    throws SQLException
  {
    switch (type)
    {
    case 101: 
      this.maxStatements = new Integer(this.con.numberOfSections);
      break;
    }
  }
  
  /**
   * Reports every conversion pair as supported; neither argument is examined.
   */
  public boolean supportsConvert(int fromType, int toType)
    throws SQLException
  {
    return true;
  }
  
  /**
   * Built by a static library call, so the type list does not depend on the connected server.
   */
  protected BaseTypeInfos getTypeInfo()
  {
    return DB2MetaDataLibrary.buildTypeInfo();
  }
  
  /**
   * Copies the library's table type names in array order; an empty array gives an empty set. mdLib
   * must exist, so this needs setup to have run first.
   */
  protected BaseTableTypes getTableTypes()
  {
    BaseTableTypes types = new BaseTableTypes();
    String[] typeNames = this.mdLib.getTableTypeNames();
    for (int i = 0; i < typeNames.length; i++) {
      types.add(typeNames[i]);
    }
    return types;
  }
  
  /**
   * Maps a request code to the matching builder. A code not listed leaves sql null, and a builder
   * that returns only whitespace is also turned into null, so callers see a single value meaning
   * no query.
   */
  public String getResultSetSQL(int type, BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    String sql = null;
    switch (type)
    {
    case 5: 
      sql = getProcedureString(filter, sort);
      break;
    case 6: 
      sql = getProcedureColumnsString(filter, sort);
      break;
    case 15: 
      sql = getSchemaString(filter, sort);
      break;
    case 8: 
      sql = getCatalogString(filter, sort);
      break;
    case 9: 
      sql = getColumnPrivilegeString(filter, sort);
      break;
    case 16: 
      sql = getTablePrivilegeString(filter, sort);
      break;
    case 7: 
      sql = getBestRowIdentifierString(filter, sort);
      break;
    case 18: 
      sql = getVersionColumnString(filter, sort);
      break;
    case 14: 
      sql = getPrimaryKeysString(filter, sort);
      break;
    case 11: 
      sql = getExportedKeysString(filter, sort);
      break;
    case 12: 
      sql = getImportedKeysString(filter, sort);
      break;
    case 10: 
      sql = getCrossReferenceString(filter, sort);
      break;
    case 13: 
      sql = getIndexInfoString(filter, sort);
      break;
    case 1: 
      sql = getTableString(filter, sort);
      break;
    case 2: 
      sql = getColumnString(filter, sort);
    }
    if ((sql != null) && (sql.trim().length() == 0)) {
      sql = null;
    }
    return sql;
  }
  
  /**
   * Checks run in order: AS/400 first, then UDB-compatible, then the MVS fallback. Only this
   * method and getProcedureColumnsString let productVersion 15 pick a separate MVS query. AS/400
   * is never UDB-compatible, so the first two checks cannot both match.
   */
  public String getProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400ProcedureString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBProcedureString(filter, sort);
    }
    if (this.productVersion == 15) {
      return this.mdLib.getMVS5ProcedureString(filter, sort);
    }
    return this.mdLib.getMVSProcedureString(filter, sort);
  }
  
  /**
   * Uses the same four-way choice as getProcedureString, so both procedure queries always come
   * from the same server variant.
   */
  public String getProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400ProcedureColumnsString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBProcedureColumnsString(filter, sort);
    }
    if (this.productVersion == 15) {
      return this.mdLib.getMVS5ProcedureColumnsString(filter, sort);
    }
    return this.mdLib.getMVSProcedureColumnsString(filter, sort);
  }
  
  /**
   * Uses the same three-way AS/400, UDB, MVS choice as the other dispatchers, with no version
   * split.
   */
  public String getSchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400SchemaString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBSchemaString(filter, sort);
    }
    return this.mdLib.getMVSSchemaString(filter, sort);
  }
  
  public String getCatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400CatalogString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBCatalogString(filter, sort);
    }
    return this.mdLib.getMVSCatalogString(filter, sort);
  }
  
  public String getColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400ColumnPrivilegeString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBColumnPrivilegeString(filter, sort);
    }
    return this.mdLib.getMVSColumnPrivilegeString(filter, sort);
  }
  
  public String getTablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400TablePrivilegeString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBTablePrivilegeString(filter, sort);
    }
    return this.mdLib.getMVSTablePrivilegeString(filter, sort);
  }
  
  public String getBestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400BestRowIdentifierString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBBestRowIdentifierString(filter, sort);
    }
    return this.mdLib.getMVSBestRowIdentifierString(filter, sort);
  }
  
  public String getVersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400VersionColumnString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBVersionColumnString(filter, sort);
    }
    return this.mdLib.getMVSVersionColumnString(filter, sort);
  }
  
  public String getPrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400PrimaryKeysString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBPrimaryKeysString(filter, sort);
    }
    return this.mdLib.getMVSPrimaryKeysString(filter, sort);
  }
  
  public String getExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400ExportedKeysString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBExportedKeysString(filter, sort);
    }
    return this.mdLib.getMVSExportedKeysString(filter, sort);
  }
  
  public String getImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400ImportedKeysString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBImportedKeysString(filter, sort);
    }
    return this.mdLib.getMVSImportedKeysString(filter, sort);
  }
  
  public String getCrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400CrossReferenceString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBCrossReferenceString(filter, sort);
    }
    return this.mdLib.getMVSCrossReferenceString(filter, sort);
  }
  
  public String getIndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400IndexInfoString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBIndexInfoString(filter, sort);
    }
    return this.mdLib.getMVSIndexInfoString(filter, sort);
  }
  
  /**
   * One query serves every server type; unlike the other dispatchers, it does not branch on the
   * server type.
   */
  public String getTableString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    return this.mdLib.getTableString(filter, sort);
  }
  
  public String getColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400ColumnString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBColumnString(filter, sort);
    }
    return this.mdLib.getMVSColumnString(filter, sort);
  }
  
  /**
   * Not reached from getResultSetSQL, which has no case for it; it follows the same AS/400, UDB,
   * MVS order as the others.
   */
  public String getUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
  {
    if (this.con.comm.serverType == DRDAConstants.SRVTYPE_AS400) {
      return this.mdLib.getAS400sUDTsString(filter, sort);
    }
    if (this.isUDBCompatible) {
      return this.mdLib.getUDBsUDTsString(filter, sort);
    }
    return this.mdLib.getMVSsUDTsString(filter, sort);
  }
}
