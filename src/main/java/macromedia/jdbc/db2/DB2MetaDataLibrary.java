package macromedia.jdbc.db2;

import java.sql.Types;

import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.db2.drda.DRDAConstants;

/**
 * The catalog SQL behind the DatabaseMetaData result sets of DB2 servers: DB2 UDB (SYSIBM catalog
 * tables), DB2 for OS/390 (SYSIBM, with SYSIBM.SYSPROCEDURES on version 5) and DB2 for AS/400
 * (QSYS2). Each query selects the catalog rows in the JDBC shape of its result set and leaves the
 * restrictions on result columns (schema, table, procedure and column names, table types) to the
 * client side filter and the order to the client side sorter, so that the values of the caller
 * stay out of the SQL text. A connection has one catalog, its database or location name: the rows
 * report it, and a catalog restriction is decided here, naming another matches nothing. The
 * restrictions without a result column are applied here: the scope and nullable arguments, the
 * unique argument of getIndexInfo, and the table of getBestRowIdentifier and getVersionColumns,
 * the one value that enters the SQL, as literals.
 */
public class DB2MetaDataLibrary
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The database (UDB) or location name of the connection: the catalog of every row. */
	String catalogName;

	/**
	 * Only getTableString reads it, for the server type.
	 */
	DB2ImplConnection connection;

	/** DB2 for OS/390 reports REAL and DOUBLE columns as FLOAT of length 4 or 8. */
	private static final String MVS_TYPE =
		"CASE WHEN C.COLTYPE = 'FLOAT' AND C.LENGTH = 4 THEN 'REAL' "
		+ "WHEN C.COLTYPE = 'FLOAT' THEN 'DOUBLE' ELSE RTRIM(C.COLTYPE) END";

	/** DB2 for AS/400 reports REAL and DOUBLE columns as FLOAT of length 4 or 8. */
	private static final String AS400_TYPE =
		"CASE WHEN C.DATA_TYPE = 'FLOAT' AND C.LENGTH = 4 THEN 'REAL' "
		+ "WHEN C.DATA_TYPE = 'FLOAT' THEN 'DOUBLE' ELSE RTRIM(C.DATA_TYPE) END";

	/** The five null columns that end a getTables row. */
	private static final String NO_TYPE =
		"CAST(NULL AS VARCHAR(128)) AS TYPE_CAT, CAST(NULL AS VARCHAR(128)) AS TYPE_SCHEM, "
		+ "CAST(NULL AS VARCHAR(128)) AS TYPE_NAME, "
		+ "CAST(NULL AS VARCHAR(128)) AS SELF_REFERENCING_COL_NAME, "
		+ "CAST(NULL AS VARCHAR(128)) AS REF_GENERATION ";

	/** The three reserved columns of a getProcedures row. */
	private static final String RESERVED =
		"CAST(NULL AS VARCHAR(1)) AS RESERVED1, CAST(NULL AS VARCHAR(1)) AS RESERVED2, "
		+ "CAST(NULL AS VARCHAR(1)) AS RESERVED3, ";

	/** The table privileges of the UDB SYSTABAUTH and the columns that hold them. */
	private static final String[] UDB_TABLE_PRIVILEGES = {"ALTER", "CONTROL", "DELETE", "INDEX",
		"INSERT", "REFERENCES", "SELECT", "UPDATE"};
	/**
	 * Paired by index with UDB_TABLE_PRIVILEGES. On UDB the references column is REFAUTH.
	 */
	private static final String[] UDB_TABLE_AUTHS = {"ALTERAUTH", "CONTROLAUTH", "DELETEAUTH",
		"INDEXAUTH", "INSERTAUTH", "REFAUTH", "SELECTAUTH", "UPDATEAUTH"};

	/** The table privileges of the OS/390 SYSTABAUTH and the columns that hold them. */
	private static final String[] MVS_TABLE_PRIVILEGES = {"ALTER", "DELETE", "INDEX", "INSERT",
		"REFERENCES", "SELECT", "UPDATE"};
	/**
	 * Paired by index with MVS_TABLE_PRIVILEGES. This list has no CONTROL, and the references
	 * column is REFERENCESAUTH.
	 */
	private static final String[] MVS_TABLE_AUTHS = {"ALTERAUTH", "DELETEAUTH", "INDEXAUTH",
		"INSERTAUTH", "REFERENCESAUTH", "SELECTAUTH", "UPDATEAUTH"};

	/** The table privileges that apply to each column of the table, and their columns (UDB). */
	private static final String[] COLUMN_PRIVILEGES = {"INSERT", "REFERENCES", "SELECT", "UPDATE"};
	/**
	 * Paired by index with COLUMN_PRIVILEGES.
	 */
	private static final String[] UDB_COLUMN_AUTHS = {"INSERTAUTH", "REFAUTH", "SELECTAUTH",
		"UPDATEAUTH"};
	/**
	 * Paired by index with COLUMN_PRIVILEGES.
	 */
	private static final String[] MVS_COLUMN_AUTHS = {"INSERTAUTH", "REFERENCESAUTH", "SELECTAUTH",
		"UPDATEAUTH"};

	/**
	 * The constructor leaves catalogName unset. Every query and isOwnCatalog read it, so it must
	 * hold the name of the connection before they run.
	 */
	DB2MetaDataLibrary(DB2ImplConnection connection)
	{
		this.connection = connection;
	}

	//-----------------------------------------------
	//  Helpers
	//-----------------------------------------------

	/**
	 * Decides the catalog restriction on the given column and removes it: true when there is none
	 * or it names the catalog of the connection, whatever the case, false when no row can match.
	 */
	private boolean isOwnCatalog(BaseResultSetFilterDescriptor filter, int column)
	{
		// The value is read before it is removed, and it is removed even when it does not match,
		// so the client filter never applies it again. If catalogName is null, equalsIgnoreCase
		// gives false, so any named catalog matches nothing and the caller returns null instead of
		// SQL.
		String catalog = (String) filter.getRestriction(column);
		filter.removeRestriction(column);
		return (catalog == null) || catalog.equalsIgnoreCase(catalogName);
	}

	/**
	 * Returns a string literal of the text, its quotes doubled by
	 * DB2ImplConnection.quoteLiteralText. The metadata queries take no parameters, so the catalog
	 * name that the rows report and the table that getBestRowIdentifier and getVersionColumns are
	 * narrowed to enter the SQL this way; no other value does.
	 */
	private static String literal(String text)
	{
		return "'" + DB2ImplConnection.quoteLiteralText(text) + "'";
	}

	/** The catalog name as a literal, for the catalog columns of the rows. */
	private String catalog()
	{
		return literal(catalogName);
	}

	/**
	 * The condition that narrows the given schema and table columns to the schema (restriction 10)
	 * and table (restriction 11) of getBestRowIdentifier or getVersionColumns, which have no result
	 * column, and removes both; either may be absent. These are the only values of the caller that
	 * enter the SQL, as literals: the metadata queries are sent without parameter markers.
	 */
	private static String tableCondition(BaseResultSetFilterDescriptor filter, String schemaColumn,
		String tableColumn)
	{
		// Both values are read before either is removed. The result starts with " AND ", so the
		// caller must append it after a WHERE condition. With neither restriction it is empty.
		// Example: schema S and table O'K give " AND I.TBCREATOR = 'S' AND I.TBNAME = 'O''K'".
		String schema = (String) filter.getRestriction(10);
		String table = (String) filter.getRestriction(11);
		filter.removeRestriction(10);
		filter.removeRestriction(11);
		String condition = "";
		if (schema != null)
			condition += " AND " + schemaColumn + " = " + literal(schema);
		if (table != null)
			condition += " AND " + tableColumn + " = " + literal(table);
		return condition;
	}

	/**
	 * Applies the scope (restriction 1) and nullable (restriction 12) arguments of
	 * getBestRowIdentifier and removes them. The identifier reported is a unique key, valid for
	 * the session, so it serves every scope. Returns true when identifiers with nullable columns
	 * are wanted.
	 */
	private static boolean takesNullable(BaseResultSetFilterDescriptor filter)
	{
		// Scope (restriction 1) is removed without being read, since the identifier reported fits
		// every scope. A missing nullable argument counts as true, so keys with nullable columns
		// are then allowed.
		Boolean nullable = (Boolean) filter.getRestriction(12);
		filter.removeRestriction(1);
		filter.removeRestriction(12);
		return (nullable == null) || nullable.booleanValue();
	}

	/**
	 * Applies the unique argument (restriction 4) of getIndexInfo and removes it with the
	 * approximate argument (restriction 14), which changes nothing: the catalog has no
	 * statistics to be exact about. Returns true when only unique indexes are wanted.
	 */
	private static boolean takesUniqueOnly(BaseResultSetFilterDescriptor filter)
	{
		// A missing unique argument counts as false, so every index is reported.
		Boolean unique = (Boolean) filter.getRestriction(4);
		filter.removeRestriction(4);
		filter.removeRestriction(14);
		return (unique != null) && unique.booleanValue();
	}

	/**
	 * The java.sql.Types code of the DB2 type name in the given expression, as the driver maps the
	 * names (DRDARequest.db2toJdbcTypeName): CHAR for the names it does not know.
	 */
	private static String jdbcType(String type)
	{
		// The numbers are java.sql.Types codes and go straight into DATA_TYPE: for example -5 is
		// BIGINT and 2004 is BLOB. Short spellings (LONGVAR, TIMESTMP) and long ones are both
		// listed, because callers pass COLTYPE, TYPENAME and source type columns alike. An unknown
		// name gives 1, CHAR.
		return "CASE " + type + " WHEN 'TINYINT' THEN -6 WHEN 'SMALLINT' THEN 5 "
			+ "WHEN 'INTEGER' THEN 4 WHEN 'BIGINT' THEN -5 WHEN 'NUMERIC' THEN 2 WHEN 'DECIMAL' THEN 3 "
			+ "WHEN 'REAL' THEN 7 WHEN 'FLOAT' THEN 6 WHEN 'DOUBLE' THEN 8 WHEN 'DOUBLE PRECISION' THEN 8 "
			+ "WHEN 'VARCHAR' THEN 12 WHEN 'CHARACTER VARYING' THEN 12 WHEN 'LONGVAR' THEN -1 "
			+ "WHEN 'LONG VARCHAR' THEN -1 WHEN 'DATE' THEN 91 WHEN 'TIME' THEN 92 "
			+ "WHEN 'TIMESTMP' THEN 93 WHEN 'TIMESTAMP' THEN 93 WHEN 'BLOB' THEN 2004 "
			+ "WHEN 'BINARY LARGE OBJECT' THEN 2004 WHEN 'CLOB' THEN 2005 "
			+ "WHEN 'CHARACTER LARGE OBJECT' THEN 2005 ELSE 1 END";
	}

	/**
	 * The column size of a DB2 type: the digits of a number (the bits of REAL and DOUBLE), the
	 * characters of a date or time, else the length.
	 */
	private static String columnSize(String type, String length)
	{
		// REAL 24 and DOUBLE 53 count binary digits, which matches the radix of 2 that radix()
		// gives them. DATE 10, TIME 8 and TIMESTAMP 26 are the characters of their string forms.
		// Every other type reports the length column as it stands.
		return "CASE " + type + " WHEN 'SMALLINT' THEN 5 WHEN 'INTEGER' THEN 10 "
			+ "WHEN 'BIGINT' THEN 19 WHEN 'REAL' THEN 24 WHEN 'DOUBLE' THEN 53 "
			+ "WHEN 'DOUBLE PRECISION' THEN 53 WHEN 'DATE' THEN 10 WHEN 'TIME' THEN 8 "
			+ "WHEN 'TIMESTMP' THEN 26 WHEN 'TIMESTAMP' THEN 26 ELSE " + length + " END";
	}

	/** The decimal digits of a DB2 type: the scale of a decimal or timestamp, 0 for an integer. */
	private static String decimalDigits(String type, String scale)
	{
		// Types in neither list, such as character and floating types, give NULL.
		return "CASE WHEN " + type + " IN ('DECIMAL', 'NUMERIC', 'TIMESTMP', 'TIMESTAMP') THEN "
			+ scale + " WHEN " + type + " IN ('SMALLINT', 'INTEGER', 'BIGINT', 'DATE', 'TIME') "
			+ "THEN 0 ELSE NULL END";
	}

	/** The radix of a numeric DB2 type: 10, or 2 for REAL and DOUBLE; NULL for the others. */
	private static String radix(String type)
	{
		// FLOAT is listed because callers pass the raw COLTYPE here, while columnSize gets the
		// REAL or DOUBLE name from MVS_TYPE.
		return "CASE WHEN " + type + " IN ('SMALLINT', 'INTEGER', 'BIGINT', 'DECIMAL', 'NUMERIC') "
			+ "THEN 10 WHEN " + type + " IN ('REAL', 'DOUBLE', 'FLOAT', 'DOUBLE PRECISION') THEN 2 "
			+ "ELSE NULL END";
	}

	/** The JDBC code of a DB2 referential rule: C cascade, N set null, R restrict, A no action. */
	private static String ruleCode(String rule)
	{
		// The numbers are DatabaseMetaData codes: importedKeyCascade 0, importedKeyRestrict 1,
		// importedKeySetNull 2 and importedKeyNoAction 3. Any letter but C, N or R becomes 3.
		return "CASE " + rule + " WHEN 'C' THEN 0 WHEN 'N' THEN 2 WHEN 'R' THEN 1 ELSE 3 END";
	}

	/**
	 * One UNION ALL branch for each privilege held in an authorization column of the catalog
	 * table A (Y held, G held with the grant option): the given select list, the privilege and
	 * whether it is grantable, from the given tables, with the given further condition.
	 */
	private static String privileges(String select, String from, String condition,
		String[] names, String[] auths)
	{
		// names and auths are paired by index and must have the same length, and names decides the
		// count. condition must be empty or start with " AND ". Each branch ends with a space, so
		// a caller can append "UNION ALL SELECT ..." straight after. Example: the UDB table arrays
		// give eight branches, one per privilege.
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sql.append("UNION ALL ");
			sql.append(select).append("'").append(names[i]).append("' AS PRIVILEGE, CASE A.")
				.append(auths[i]).append(" WHEN 'G' THEN 'YES' ELSE 'NO' END AS IS_GRANTABLE ")
				.append(from).append(" WHERE A.").append(auths[i]).append(" IN ('Y', 'G')")
				.append(condition).append(" ");
		}
		return sql.toString();
	}

	/** Adds a row to the type list, with the values that all DB2 types share. */
	private static void addType(BaseTypeInfos types, String name, int dataType, int precision,
		String prefix, String suffix, String createParams, boolean caseSensitive, int searchable,
		int radix, int minimumScale, int maximumScale)
	{
		BaseTypeInfo type = new BaseTypeInfo();
		type.typeName = name;
		// Every java.sql.Types code used here fits a short; the largest is 2005, CLOB.
		type.dataType = new Short((short) dataType);
		type.maxPrecision = new Integer(precision);
		type.literalPrefix = prefix;
		type.literalSuffix = suffix;
		type.createParams = createParams;
		// 1 is DatabaseMetaData.typeNullable, since every DB2 type takes nulls.
		type.nullable = new Short((short) 1);
		type.caseSensitive = Boolean.valueOf(caseSensitive);
		type.searchable = new Short((short) searchable);
		// The sign and auto-increment attributes belong to the numbers only; a radix of 0 marks
		// the other types, which have no scale either.
		type.unsignedAttribute = (radix == 0) ? null : Boolean.FALSE;
		type.fixedPrecScale = Boolean.FALSE;
		type.autoIncrement = (radix == 0) ? null : Boolean.FALSE;
		type.localTypeName = name;
		type.minimumScale = (radix == 0) ? null : new Short((short) minimumScale);
		type.maximumScale = (radix == 0) ? null : new Short((short) maximumScale);
		type.numPrecRadix = (radix == 0) ? null : new Integer(radix);
		types.add(type);
	}

	//-----------------------------------------------
	//  Type info and table types
	//-----------------------------------------------

	/**
	 * The DB2 data types, in the order of their java.sql.Types codes. The bit data types carry the
	 * names that the driver's stored procedure calls know.
	 */
	static BaseTypeInfos buildTypeInfo()
	{
		BaseTypeInfos types = new BaseTypeInfos();
		// The rows are sorted by Types code: -5, -4, -3, -2, -1, then 1, 2, 3, 4, 5, 7, 8, 12, 91
		// to 93, 2004 and 2005, so a new type goes at the place of its code. Searchable 0 is
		// typePredNone, 1 is typePredChar and 3 is typeSearchable. A radix of 0 marks a type that
		// is not a number.
		addType(types, "BIGINT", Types.BIGINT, 19, null, null, null, false, 3, 10, 0, 0);
		addType(types, "LONG VARCHAR FOR BIT DATA", Types.LONGVARBINARY, 32700, "X'", "'", null,
			false, 0, 0, 0, 0);
		// The "()" names are spelled exactly as the TYPE_NAME that getUDBProcedureColumnsString
		// builds for bit data parameters.
		addType(types, "VARCHAR() FOR BIT DATA", Types.VARBINARY, 32672, "X'", "'", "max length",
			false, 3, 0, 0, 0);
		addType(types, "CHAR() FOR BIT DATA", Types.BINARY, 254, "X'", "'", "length", false, 3, 0, 0,
			0);
		addType(types, "LONG VARCHAR", Types.LONGVARCHAR, 32700, "'", "'", null, true, 1, 0, 0, 0);
		addType(types, "CHAR", Types.CHAR, 254, "'", "'", "length", true, 3, 0, 0, 0);
		addType(types, "NUMERIC", Types.NUMERIC, 31, null, null, "precision,scale", false, 3, 10, 0,
			31);
		addType(types, "DECIMAL", Types.DECIMAL, 31, null, null, "precision,scale", false, 3, 10, 0,
			31);
		addType(types, "INTEGER", Types.INTEGER, 10, null, null, null, false, 3, 10, 0, 0);
		addType(types, "SMALLINT", Types.SMALLINT, 5, null, null, null, false, 3, 10, 0, 0);
		addType(types, "REAL", Types.REAL, 24, null, null, null, false, 3, 2, 0, 0);
		addType(types, "DOUBLE", Types.DOUBLE, 53, null, null, null, false, 3, 2, 0, 0);
		addType(types, "VARCHAR", Types.VARCHAR, 32672, "'", "'", "max length", true, 3, 0, 0, 0);
		addType(types, "DATE", Types.DATE, 10, "'", "'", null, false, 3, 0, 0, 0);
		addType(types, "TIME", Types.TIME, 8, "'", "'", null, false, 3, 0, 0, 0);
		addType(types, "TIMESTAMP", Types.TIMESTAMP, 26, "'", "'", null, false, 3, 0, 0, 0);
		// 2147483647 is Integer.MAX_VALUE.
		addType(types, "BLOB", Types.BLOB, 2147483647, null, null, "length", false, 0, 0, 0, 0);
		addType(types, "CLOB", Types.CLOB, 2147483647, "'", "'", "length", true, 1, 0, 0, 0);
		return types;
	}

	/** The table types that getTables reports, in order. */
	String[] getTableTypeNames()
	{
		// The names stay in alphabetical order, and each must equal a TABLE_TYPE that
		// getTableString produces.
		return new String[] {"ALIAS", "GLOBAL TEMPORARY", "SYSTEM TABLE", "TABLE", "VIEW"};
	}

	//-----------------------------------------------
	//  Catalogs and schemas
	//-----------------------------------------------

	/** The one catalog of the connection; every server has SYSIBM.SYSDUMMY1. */
	private String getCatalogString()
	{
		return "SELECT " + catalog() + " AS TABLE_CAT FROM SYSIBM.SYSDUMMY1";
	}

	String getUDBCatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getCatalogString();
	}

	String getMVSCatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getCatalogString();
	}

	String getAS400CatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getCatalogString();
	}

	/** The schemas of SYSIBM.SYSSCHEMATA. The catalog is restriction 2 here. */
	String getUDBSchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		// TABLE_CATALOG is the second column of a getSchemas row, hence restriction 2, where the
		// other results keep their catalog in column 1.
		if (!isOwnCatalog(filter, 2))
			return null;
		return "SELECT RTRIM(S.NAME) AS TABLE_SCHEM, " + catalog() + " AS TABLE_CATALOG "
			+ "FROM SYSIBM.SYSSCHEMATA S";
	}

	/** OS/390 keeps no list of schemas: the creators of its tables are the schemas. */
	String getMVSSchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 2))
			return null;
		// DISTINCT, because one creator owns many tables.
		return "SELECT DISTINCT RTRIM(T.CREATOR) AS TABLE_SCHEM, " + catalog() + " AS TABLE_CATALOG "
			+ "FROM SYSIBM.SYSTABLES T";
	}

	/** The schemas (libraries) that hold tables. */
	String getAS400SchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 2))
			return null;
		return "SELECT DISTINCT RTRIM(T.TABLE_SCHEMA) AS TABLE_SCHEM, " + catalog()
			+ " AS TABLE_CATALOG FROM QSYS2.SYSTABLES T";
	}

	//-----------------------------------------------
	//  Tables and columns
	//-----------------------------------------------

	/**
	 * Tables, views, aliases and created temporary tables, for every server type; those of the
	 * system (defined by SYSIBM on UDB, created by SYSIBM on OS/390, in QSYS, QSYS2 or SYSIBM on
	 * the AS/400) are SYSTEM TABLEs.
	 */
	String getTableString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		// serverType picks the dialect only here. The other queries are picked by the caller
		// through their UDB, MVS or AS400 method names.
		if (!isOwnCatalog(filter, 1))
			return null;
		switch (connection.comm.serverType) {
		case DRDAConstants.SRVTYPE_MVS:
			// The SYSIBM test comes first, so a view or alias of SYSIBM is reported as SYSTEM
			// TABLE. Each case returns, so none falls through.
			return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(T.CREATOR) AS TABLE_SCHEM, "
				+ "T.NAME AS TABLE_NAME, CASE WHEN T.CREATOR = 'SYSIBM' THEN 'SYSTEM TABLE' "
				+ "WHEN T.TYPE = 'V' THEN 'VIEW' WHEN T.TYPE = 'A' THEN 'ALIAS' "
				+ "WHEN T.TYPE = 'G' THEN 'GLOBAL TEMPORARY' ELSE 'TABLE' END AS TABLE_TYPE, "
				+ "T.REMARKS AS REMARKS, " + NO_TYPE
				+ "FROM SYSIBM.SYSTABLES T WHERE T.TYPE IN ('T', 'V', 'A', 'G')";
		case DRDAConstants.SRVTYPE_AS400:
			// Types T and P both become TABLE, and L joins V as VIEW. The WHERE leaves out rows of
			// every other type.
			return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(T.TABLE_SCHEMA) AS TABLE_SCHEM, "
				+ "T.TABLE_NAME AS TABLE_NAME, "
				+ "CASE WHEN T.TABLE_SCHEMA IN ('QSYS', 'QSYS2', 'SYSIBM') THEN 'SYSTEM TABLE' "
				+ "WHEN T.TABLE_TYPE IN ('V', 'L') THEN 'VIEW' WHEN T.TABLE_TYPE = 'A' THEN 'ALIAS' "
				+ "ELSE 'TABLE' END AS TABLE_TYPE, T.TABLE_TEXT AS REMARKS, " + NO_TYPE
				+ "FROM QSYS2.SYSTABLES T WHERE T.TABLE_TYPE IN ('T', 'P', 'V', 'L', 'A')";
		default:
			// UDB tests DEFINER where OS/390 tests CREATOR to find system tables.
			return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(T.CREATOR) AS TABLE_SCHEM, "
				+ "T.NAME AS TABLE_NAME, CASE WHEN T.DEFINER = 'SYSIBM' THEN 'SYSTEM TABLE' "
				+ "WHEN T.TYPE = 'V' THEN 'VIEW' WHEN T.TYPE = 'A' THEN 'ALIAS' "
				+ "WHEN T.TYPE = 'G' THEN 'GLOBAL TEMPORARY' ELSE 'TABLE' END AS TABLE_TYPE, "
				+ "T.REMARKS AS REMARKS, " + NO_TYPE
				+ "FROM SYSIBM.SYSTABLES T WHERE T.TYPE IN ('T', 'V', 'A', 'G')";
		}
	}

	/**
	 * The columns of SYSIBM.SYSCOLUMNS; COLNO counts from 0. TYPE_NAME (column 6) is the type
	 * name that the driver reads DATA_TYPE from.
	 */
	String getUDBColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// DATA_TYPE 0 is a placeholder that the driver replaces from TYPE_NAME. COLNO counts from
		// 0, so 1 is added and the first column reports ORDINAL_POSITION 1. SCOPE_CATLOG is
		// spelled as the getColumns column it fills.
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(C.TBCREATOR) AS TABLE_SCHEM, "
			+ "C.TBNAME AS TABLE_NAME, C.NAME AS COLUMN_NAME, "
			+ "0 AS DATA_TYPE, C.TYPENAME AS TYPE_NAME, "
			+ columnSize("C.COLTYPE", "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.COLTYPE", "C.SCALE") + " AS DECIMAL_DIGITS, "
			+ radix("C.COLTYPE") + " AS NUM_PREC_RADIX, "
			+ "CASE C.NULLS WHEN 'N' THEN 0 ELSE 1 END AS NULLABLE, C.REMARKS AS REMARKS, "
			+ "C.\"DEFAULT\" AS COLUMN_DEF, CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, "
			+ "CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB, "
			+ "CASE WHEN C.COLTYPE IN ('CHAR', 'VARCHAR', 'LONGVAR', 'CLOB') THEN C.LENGTH "
			+ "ELSE NULL END AS CHAR_OCTET_LENGTH, C.COLNO + 1 AS ORDINAL_POSITION, "
			+ "CASE C.NULLS WHEN 'N' THEN 'NO' ELSE 'YES' END AS IS_NULLABLE, "
			+ "CAST(NULL AS VARCHAR(128)) AS SCOPE_CATLOG, CAST(NULL AS VARCHAR(128)) AS SCOPE_SCHEMA, "
			+ "CAST(NULL AS VARCHAR(128)) AS SCOPE_TABLE, CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE "
			+ "FROM SYSIBM.SYSCOLUMNS C";
	}

	/**
	 * The columns of SYSIBM.SYSCOLUMNS of OS/390; COLNO counts from 1. Only the columns that
	 * version 5 has are read: LENGTH, which is that of the locator for a LOB, and no default text.
	 */
	String getMVSColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// TYPE_NAME and COLUMN_SIZE use MVS_TYPE, so a FLOAT column of length 8 reports DOUBLE and
		// 53, not FLOAT and 8. COLNO is already 1-based here. CHAR_OCTET_LENGTH leaves out CLOB,
		// whose LENGTH is that of the locator.
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(C.TBCREATOR) AS TABLE_SCHEM, "
			+ "C.TBNAME AS TABLE_NAME, C.NAME AS COLUMN_NAME, "
			+ "0 AS DATA_TYPE, " + MVS_TYPE + " AS TYPE_NAME, "
			+ columnSize(MVS_TYPE, "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.COLTYPE", "C.SCALE") + " AS DECIMAL_DIGITS, "
			+ radix("C.COLTYPE") + " AS NUM_PREC_RADIX, "
			+ "CASE C.NULLS WHEN 'N' THEN 0 ELSE 1 END AS NULLABLE, C.REMARKS AS REMARKS, "
			+ "CAST(NULL AS VARCHAR(254)) AS COLUMN_DEF, CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, "
			+ "CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB, "
			+ "CASE WHEN C.COLTYPE IN ('CHAR', 'VARCHAR', 'LONGVAR') THEN C.LENGTH "
			+ "ELSE NULL END AS CHAR_OCTET_LENGTH, C.COLNO AS ORDINAL_POSITION, "
			+ "CASE C.NULLS WHEN 'N' THEN 'NO' ELSE 'YES' END AS IS_NULLABLE, "
			+ "CAST(NULL AS VARCHAR(18)) AS SCOPE_CATLOG, CAST(NULL AS VARCHAR(18)) AS SCOPE_SCHEMA, "
			+ "CAST(NULL AS VARCHAR(18)) AS SCOPE_TABLE, CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE "
			+ "FROM SYSIBM.SYSCOLUMNS C";
	}

	/** The columns of QSYS2.SYSCOLUMNS; NULLABLE is the Y or N that the driver turns into 1 or 0. */
	String getAS400ColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// NULLABLE carries the raw Y or N. Only IS_NULLABLE is converted here.
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(C.TABLE_SCHEMA) AS TABLE_SCHEM, "
			+ "C.TABLE_NAME AS TABLE_NAME, C.COLUMN_NAME AS COLUMN_NAME, "
			+ "0 AS DATA_TYPE, " + AS400_TYPE + " AS TYPE_NAME, "
			+ columnSize(AS400_TYPE, "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.DATA_TYPE", "C.NUMERIC_SCALE") + " AS DECIMAL_DIGITS, "
			+ radix("C.DATA_TYPE") + " AS NUM_PREC_RADIX, C.IS_NULLABLE AS NULLABLE, "
			+ "C.COLUMN_TEXT AS REMARKS, C.COLUMN_DEFAULT AS COLUMN_DEF, "
			+ "CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB, "
			+ "CASE WHEN C.DATA_TYPE IN ('CHAR', 'VARCHAR', 'CLOB') THEN C.LENGTH "
			+ "ELSE NULL END AS CHAR_OCTET_LENGTH, C.ORDINAL_POSITION AS ORDINAL_POSITION, "
			+ "CASE C.IS_NULLABLE WHEN 'N' THEN 'NO' ELSE 'YES' END AS IS_NULLABLE, "
			+ "CAST(NULL AS VARCHAR(128)) AS SCOPE_CATLOG, CAST(NULL AS VARCHAR(128)) AS SCOPE_SCHEMA, "
			+ "CAST(NULL AS VARCHAR(128)) AS SCOPE_TABLE, CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE "
			+ "FROM QSYS2.SYSCOLUMNS C";
	}

	//-----------------------------------------------
	//  Procedures
	//-----------------------------------------------

	/** The stored procedures of SYSIBM.SYSPROCEDURES; none returns a value. */
	String getUDBProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// PROCEDURE_TYPE 1 is DatabaseMetaData.procedureNoResult.
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, RTRIM(P.PROCSCHEMA) AS PROCEDURE_SCHEM, "
			+ "P.PROCNAME AS PROCEDURE_NAME, " + RESERVED + "P.REMARKS AS REMARKS, "
			+ "CAST(1 AS SMALLINT) AS PROCEDURE_TYPE FROM SYSIBM.SYSPROCEDURES P";
	}

	/**
	 * The parameters of SYSIBM.SYSPROCPARMS, in the order of the procedure's parameters, which the
	 * client side sort by procedure keeps. TYPE_NAME (column 7) spells bit data as the driver's
	 * stored procedure calls know it; the driver reads DATA_TYPE from it.
	 */
	String getUDBProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// The COLUMN_TYPE codes are 1 procedureColumnIn, 2 procedureColumnInOut, 4
		// procedureColumnOut and 0 procedureColumnUnknown. A CODEPAGE of 0 is treated as bit data,
		// so a VARCHAR parameter with CODEPAGE 0 reports VARCHAR() FOR BIT DATA. SPECIFICNAME in
		// the ORDER BY keeps the parameters of procedures that share a name from interleaving.
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, RTRIM(P.PROCSCHEMA) AS PROCEDURE_SCHEM, "
			+ "P.PROCNAME AS PROCEDURE_NAME, P.PARMNAME AS COLUMN_NAME, "
			+ "CASE P.PARM_MODE WHEN 'IN' THEN 1 WHEN 'INOUT' THEN 2 WHEN 'OUT' THEN 4 ELSE 0 END "
			+ "AS COLUMN_TYPE, 0 AS DATA_TYPE, "
			+ "CASE WHEN P.CODEPAGE <> 0 THEN P.TYPENAME "
			+ "WHEN P.TYPENAME = 'CHARACTER' THEN 'CHAR() FOR BIT DATA' "
			+ "WHEN P.TYPENAME = 'VARCHAR' THEN 'VARCHAR() FOR BIT DATA' "
			+ "WHEN P.TYPENAME = 'LONG VARCHAR' THEN 'LONG VARCHAR FOR BIT DATA' "
			+ "ELSE P.TYPENAME END AS TYPE_NAME, "
			+ columnSize("P.TYPENAME", "P.LENGTH") + " AS PRECISION, P.LENGTH AS LENGTH, "
			+ "P.SCALE AS SCALE, " + radix("P.TYPENAME") + " AS RADIX, 1 AS NULLABLE, "
			+ "CAST(NULL AS VARCHAR(254)) AS REMARKS FROM SYSIBM.SYSPROCPARMS P "
			+ "ORDER BY P.PROCSCHEMA, P.PROCNAME, P.SPECIFICNAME, P.ORDINAL";
	}

	/** The stored procedures of SYSIBM.SYSROUTINES (OS/390 version 6 on). */
	String getMVSProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, RTRIM(R.SCHEMA) AS PROCEDURE_SCHEM, "
			+ "R.NAME AS PROCEDURE_NAME, " + RESERVED + "R.REMARKS AS REMARKS, "
			+ "CAST(1 AS SMALLINT) AS PROCEDURE_TYPE FROM SYSIBM.SYSROUTINES R "
			+ "WHERE R.ROUTINETYPE = 'P'";
	}

	/**
	 * The parameters of SYSIBM.SYSPARMS (OS/390 version 6 on), in parameter order: ROWTYPE P in,
	 * B in and out, O out; the result rows are left out.
	 */
	String getMVSProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// ROWTYPE P, B and O become 1, 2 and 4. The WHERE keeps out every other ROWTYPE, so 0
		// never occurs.
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, RTRIM(P.SCHEMA) AS PROCEDURE_SCHEM, "
			+ "P.NAME AS PROCEDURE_NAME, P.PARMNAME AS COLUMN_NAME, "
			+ "CASE P.ROWTYPE WHEN 'P' THEN 1 WHEN 'B' THEN 2 WHEN 'O' THEN 4 ELSE 0 END "
			+ "AS COLUMN_TYPE, 0 AS DATA_TYPE, "
			+ "P.TYPENAME AS TYPE_NAME, " + columnSize("P.TYPENAME", "P.LENGTH") + " AS PRECISION, "
			+ "P.LENGTH AS LENGTH, P.SCALE AS SCALE, " + radix("P.TYPENAME") + " AS RADIX, "
			+ "1 AS NULLABLE, CAST(NULL AS VARCHAR(254)) AS REMARKS FROM SYSIBM.SYSPARMS P "
			+ "WHERE P.ROUTINETYPE = 'P' AND P.ROWTYPE IN ('P', 'B', 'O') "
			+ "ORDER BY P.SCHEMA, P.NAME, P.SPECIFICNAME, P.ORDINAL";
	}

	/**
	 * The stored procedures of SYSIBM.SYSPROCEDURES of OS/390 version 5, which have no schema:
	 * one registered for any user (blank AUTHID) is reported in the schema of the current one.
	 */
	String getMVS5ProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// RTRIM(USER) puts the current user in the schema column for procedures registered for any
		// user, so that schema differs from user to user.
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, "
			+ "CASE WHEN P.AUTHID = ' ' THEN RTRIM(USER) ELSE RTRIM(P.AUTHID) END AS PROCEDURE_SCHEM, "
			+ "RTRIM(P.PROCEDURE) AS PROCEDURE_NAME, " + RESERVED
			+ "CAST(NULL AS VARCHAR(254)) AS REMARKS, CAST(1 AS SMALLINT) AS PROCEDURE_TYPE "
			+ "FROM SYSIBM.SYSPROCEDURES P";
	}

	/**
	 * OS/390 version 5 keeps the parameters of a procedure only as the text of its PARMLIST, which
	 * a query cannot split into rows: there are none to report.
	 */
	String getMVS5ProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		// No catalog restriction is decided here, and the filter is left as it came.
		return null;
	}

	/** The stored procedures of QSYS2.SYSPROCS. */
	String getAS400ProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, RTRIM(R.ROUTINE_SCHEMA) AS PROCEDURE_SCHEM, "
			+ "R.ROUTINE_NAME AS PROCEDURE_NAME, " + RESERVED + "R.LONG_COMMENT AS REMARKS, "
			+ "CAST(1 AS SMALLINT) AS PROCEDURE_TYPE FROM QSYS2.SYSPROCS R";
	}

	/**
	 * The parameters of QSYS2.SYSPARMS, in parameter order. COLUMN_TYPE is the mode (IN, INOUT or
	 * OUT) and NULLABLE the YES or NO that the driver turns into their codes.
	 */
	String getAS400ProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// PARAMETER_MODE and IS_NULLABLE pass through as text. PRECISION falls back to the
		// character length, and LENGTH to the numeric precision, when the first value is null.
		return "SELECT " + catalog() + " AS PROCEDURE_CAT, RTRIM(R.ROUTINE_SCHEMA) AS PROCEDURE_SCHEM, "
			+ "R.ROUTINE_NAME AS PROCEDURE_NAME, P.PARAMETER_NAME AS COLUMN_NAME, "
			+ "P.PARAMETER_MODE AS COLUMN_TYPE, 0 AS DATA_TYPE, "
			+ "RTRIM(P.DATA_TYPE) AS TYPE_NAME, "
			+ "COALESCE(P.NUMERIC_PRECISION, P.CHARACTER_MAXIMUM_LENGTH) AS PRECISION, "
			+ "COALESCE(P.CHARACTER_OCTET_LENGTH, P.NUMERIC_PRECISION) AS LENGTH, "
			+ "P.NUMERIC_SCALE AS SCALE, P.NUMERIC_PRECISION_RADIX AS RADIX, "
			+ "P.IS_NULLABLE AS NULLABLE, P.LONG_COMMENT AS REMARKS "
			+ "FROM QSYS2.SYSPARMS P JOIN QSYS2.SYSPROCS R "
			+ "ON R.SPECIFIC_SCHEMA = P.SPECIFIC_SCHEMA AND R.SPECIFIC_NAME = P.SPECIFIC_NAME "
			+ "ORDER BY R.ROUTINE_SCHEMA, R.ROUTINE_NAME, P.SPECIFIC_NAME, P.ORDINAL_POSITION";
	}

	//-----------------------------------------------
	//  Privileges
	//-----------------------------------------------

	/** The privileges held on tables, from SYSIBM.SYSTABAUTH, one row for each. */
	String getUDBTablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// Each authorization column becomes its own UNION ALL branch, so a grantee holding SELECT
		// and UPDATE on one table yields two rows.
		return privileges("SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.TCREATOR) AS TABLE_SCHEM, "
			+ "A.TTNAME AS TABLE_NAME, RTRIM(A.GRANTOR) AS GRANTOR, RTRIM(A.GRANTEE) AS GRANTEE, ",
			"FROM SYSIBM.SYSTABAUTH A", "", UDB_TABLE_PRIVILEGES, UDB_TABLE_AUTHS);
	}

	/** The privileges held on tables, from SYSIBM.SYSTABAUTH of OS/390; grants to plans left out. */
	String getMVSTablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// GRANTEETYPE ' ' keeps only grants to users and leaves out plans.
		return privileges("SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.TCREATOR) AS TABLE_SCHEM, "
			+ "A.TTNAME AS TABLE_NAME, RTRIM(A.GRANTOR) AS GRANTOR, RTRIM(A.GRANTEE) AS GRANTEE, ",
			"FROM SYSIBM.SYSTABAUTH A", " AND A.GRANTEETYPE = ' '", MVS_TABLE_PRIVILEGES,
			MVS_TABLE_AUTHS);
	}

	/** The privileges held on tables, from QSYS2.SYSTABAUTH, one row for each. */
	String getAS400TablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.TABLE_SCHEMA) AS TABLE_SCHEM, "
			+ "A.TABLE_NAME AS TABLE_NAME, RTRIM(A.GRANTOR) AS GRANTOR, RTRIM(A.GRANTEE) AS GRANTEE, "
			+ "A.PRIVILEGE_TYPE AS PRIVILEGE, A.IS_GRANTABLE AS IS_GRANTABLE "
			+ "FROM QSYS2.SYSTABAUTH A";
	}

	/**
	 * The privileges held on columns: those of SYSIBM.SYSTABAUTH that apply to every column of the
	 * table, and those of single columns in SYSIBM.SYSCOLAUTH (PRIVTYPE U update, R references).
	 */
	String getUDBColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// The table branches join every column of the table, so SELECT held on a table of 3
		// columns yields 3 rows. The SYSCOLAUTH branch follows straight after the trailing space
		// that privileges() leaves.
		return privileges("SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.TCREATOR) AS TABLE_SCHEM, "
			+ "A.TTNAME AS TABLE_NAME, C.NAME AS COLUMN_NAME, RTRIM(A.GRANTOR) AS GRANTOR, "
			+ "RTRIM(A.GRANTEE) AS GRANTEE, ",
			"FROM SYSIBM.SYSTABAUTH A JOIN SYSIBM.SYSCOLUMNS C "
			+ "ON C.TBCREATOR = A.TCREATOR AND C.TBNAME = A.TTNAME", "", COLUMN_PRIVILEGES,
			UDB_COLUMN_AUTHS)
			+ "UNION ALL SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.CREATOR) AS TABLE_SCHEM, "
			+ "A.TNAME AS TABLE_NAME, A.COLNAME AS COLUMN_NAME, RTRIM(A.GRANTOR) AS GRANTOR, "
			+ "RTRIM(A.GRANTEE) AS GRANTEE, "
			+ "CASE A.PRIVTYPE WHEN 'U' THEN 'UPDATE' ELSE 'REFERENCES' END AS PRIVILEGE, "
			+ "CASE A.GRANTABLE WHEN 'G' THEN 'YES' ELSE 'NO' END AS IS_GRANTABLE "
			+ "FROM SYSIBM.SYSCOLAUTH A";
	}

	/**
	 * The privileges held on columns on OS/390: those of SYSIBM.SYSTABAUTH for every column of
	 * the table, and the update and references privileges of single columns in
	 * SYSIBM.SYSCOLAUTH, which does not record whether they can be granted on.
	 */
	String getMVSColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// GRANTEETYPE ' ' filters both halves: privileges() gets it as its condition, and the
		// SYSCOLAUTH branch has it in its own WHERE.
		return privileges("SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.TCREATOR) AS TABLE_SCHEM, "
			+ "A.TTNAME AS TABLE_NAME, C.NAME AS COLUMN_NAME, RTRIM(A.GRANTOR) AS GRANTOR, "
			+ "RTRIM(A.GRANTEE) AS GRANTEE, ",
			"FROM SYSIBM.SYSTABAUTH A JOIN SYSIBM.SYSCOLUMNS C "
			+ "ON C.TBCREATOR = A.TCREATOR AND C.TBNAME = A.TTNAME", " AND A.GRANTEETYPE = ' '",
			COLUMN_PRIVILEGES, MVS_COLUMN_AUTHS)
			+ "UNION ALL SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.CREATOR) AS TABLE_SCHEM, "
			+ "A.TNAME AS TABLE_NAME, A.COLNAME AS COLUMN_NAME, RTRIM(A.GRANTOR) AS GRANTOR, "
			+ "RTRIM(A.GRANTEE) AS GRANTEE, "
			+ "CASE A.PRIVILEGE WHEN 'U' THEN 'UPDATE' ELSE 'REFERENCES' END AS PRIVILEGE, "
			+ "CAST(NULL AS VARCHAR(3)) AS IS_GRANTABLE "
			+ "FROM SYSIBM.SYSCOLAUTH A WHERE A.GRANTEETYPE = ' '";
	}

	/** The privileges held on columns, from QSYS2.SYSCOLAUTH. */
	String getAS400ColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(A.TABLE_SCHEMA) AS TABLE_SCHEM, "
			+ "A.TABLE_NAME AS TABLE_NAME, A.COLUMN_NAME AS COLUMN_NAME, "
			+ "RTRIM(A.GRANTOR) AS GRANTOR, RTRIM(A.GRANTEE) AS GRANTEE, "
			+ "A.PRIVILEGE_TYPE AS PRIVILEGE, A.IS_GRANTABLE AS IS_GRANTABLE "
			+ "FROM QSYS2.SYSCOLAUTH A";
	}

	//-----------------------------------------------
	//  Row identifiers
	//-----------------------------------------------

	/**
	 * The condition that the unique index I of SYSIBM.SYSINDEXES (UDB) or J can identify a row:
	 * without nullable, none of its key columns may take nulls.
	 */
	private static String udbIdentifies(String index, boolean nullable)
	{
		// UNIQUERULE D marks an index that allows duplicates, and every other rule qualifies. The
		// aliases NU and NC keep the subquery apart from I, J, U, K and C of the outer query.
		// index is the outer alias that the subquery is tied to.
		String condition = index + ".UNIQUERULE <> 'D'";
		if (!nullable)
			condition += " AND NOT EXISTS (SELECT * FROM SYSIBM.SYSINDEXCOLUSE NU, "
				+ "SYSIBM.SYSCOLUMNS NC WHERE NU.INDSCHEMA = " + index + ".CREATOR "
				+ "AND NU.INDNAME = " + index + ".NAME AND NC.TBCREATOR = " + index + ".TBCREATOR "
				+ "AND NC.TBNAME = " + index + ".TBNAME AND NC.NAME = NU.COLNAME AND NC.NULLS = 'Y')";
		return condition;
	}

	/** As udbIdentifies, for SYSIBM.SYSINDEXES and SYSIBM.SYSKEYS of OS/390. */
	private static String mvsIdentifies(String index, boolean nullable)
	{
		String condition = index + ".UNIQUERULE <> 'D'";
		if (!nullable)
			condition += " AND NOT EXISTS (SELECT * FROM SYSIBM.SYSKEYS NK, SYSIBM.SYSCOLUMNS NC "
				+ "WHERE NK.IXCREATOR = " + index + ".CREATOR AND NK.IXNAME = " + index + ".NAME "
				+ "AND NC.TBCREATOR = " + index + ".TBCREATOR AND NC.TBNAME = " + index + ".TBNAME "
				+ "AND NC.NAME = NK.COLNAME AND NC.NULLS = 'Y')";
		return condition;
	}

	/** As udbIdentifies, for the primary key and unique constraints of QSYS2.SYSCST. */
	private static String as400Identifies(String constraint, boolean nullable)
	{
		String condition = constraint + ".CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')";
		if (!nullable)
			condition += " AND NOT EXISTS (SELECT * FROM QSYS2.SYSKEYCST NK, QSYS2.SYSCOLUMNS NC "
				+ "WHERE NK.CONSTRAINT_SCHEMA = " + constraint + ".CONSTRAINT_SCHEMA "
				+ "AND NK.CONSTRAINT_NAME = " + constraint + ".CONSTRAINT_NAME "
				+ "AND NC.TABLE_SCHEMA = " + constraint + ".TABLE_SCHEMA "
				+ "AND NC.TABLE_NAME = " + constraint + ".TABLE_NAME "
				+ "AND NC.COLUMN_NAME = NK.COLUMN_NAME AND NC.IS_NULLABLE = 'Y')";
		return condition;
	}

	/**
	 * The condition that index J of the same table is better than I: the primary key first, then
	 * fewer columns, then the first by name.
	 */
	private static final String BETTER_INDEX =
		"J.TBCREATOR = I.TBCREATOR AND J.TBNAME = I.TBNAME "
		+ "AND (J.UNIQUERULE = 'P' AND I.UNIQUERULE <> 'P' "
		+ "OR (J.UNIQUERULE = 'P' OR I.UNIQUERULE <> 'P') AND (J.COLCOUNT < I.COLCOUNT "
		+ "OR J.COLCOUNT = I.COLCOUNT AND (J.NAME < I.NAME "
		+ "OR J.NAME = I.NAME AND J.CREATOR < I.CREATOR)))";

	/**
	 * The columns of the best unique index of the table, in key order: the primary key, else the
	 * unique index with the fewest columns. The driver reads DATA_TYPE from TYPE_NAME.
	 */
	String getUDBBestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		// The catalog of getBestRowIdentifier is restriction 9.
		if (!isOwnCatalog(filter, 9))
			return null;
		// The same nullable is passed to both identifying tests, so the better index J is drawn
		// from the same candidates as I.
		boolean nullable = takesNullable(filter);
		return "SELECT CAST(2 AS SMALLINT) AS SCOPE, C.NAME AS COLUMN_NAME, "
			+ "0 AS DATA_TYPE, C.TYPENAME AS TYPE_NAME, "
			+ columnSize("C.COLTYPE", "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.COLTYPE", "C.SCALE") + " AS DECIMAL_DIGITS, "
			+ "CAST(1 AS SMALLINT) AS PSEUDO_COLUMN "
			+ "FROM SYSIBM.SYSINDEXES I JOIN SYSIBM.SYSINDEXCOLUSE U "
			+ "ON U.INDSCHEMA = I.CREATOR AND U.INDNAME = I.NAME JOIN SYSIBM.SYSCOLUMNS C "
			+ "ON C.TBCREATOR = I.TBCREATOR AND C.TBNAME = I.TBNAME AND C.NAME = U.COLNAME "
			+ "WHERE " + udbIdentifies("I", nullable)
			+ tableCondition(filter, "I.TBCREATOR", "I.TBNAME")
			+ " AND NOT EXISTS (SELECT * FROM SYSIBM.SYSINDEXES J WHERE " + udbIdentifies("J", nullable)
			+ " AND " + BETTER_INDEX + ") ORDER BY U.COLSEQ";
	}

	/** As on UDB, from SYSIBM.SYSINDEXES and SYSIBM.SYSKEYS of OS/390. */
	String getMVSBestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 9))
			return null;
		boolean nullable = takesNullable(filter);
		return "SELECT CAST(2 AS SMALLINT) AS SCOPE, C.NAME AS COLUMN_NAME, "
			+ "0 AS DATA_TYPE, " + MVS_TYPE + " AS TYPE_NAME, "
			+ columnSize(MVS_TYPE, "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.COLTYPE", "C.SCALE") + " AS DECIMAL_DIGITS, "
			+ "CAST(1 AS SMALLINT) AS PSEUDO_COLUMN "
			+ "FROM SYSIBM.SYSINDEXES I JOIN SYSIBM.SYSKEYS K "
			+ "ON K.IXCREATOR = I.CREATOR AND K.IXNAME = I.NAME JOIN SYSIBM.SYSCOLUMNS C "
			+ "ON C.TBCREATOR = I.TBCREATOR AND C.TBNAME = I.TBNAME AND C.NAME = K.COLNAME "
			+ "WHERE " + mvsIdentifies("I", nullable)
			+ tableCondition(filter, "I.TBCREATOR", "I.TBNAME")
			+ " AND NOT EXISTS (SELECT * FROM SYSIBM.SYSINDEXES J WHERE " + mvsIdentifies("J", nullable)
			+ " AND " + BETTER_INDEX + ") ORDER BY K.COLSEQ";
	}

	/**
	 * The columns of the best unique constraint of the table (QSYS2.SYSCST), in key order: the
	 * primary key, else the first unique constraint by name.
	 */
	String getAS400BestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 9))
			return null;
		boolean nullable = takesNullable(filter);
		// Unlike UDB and OS/390, constraints are not ranked by column count. The primary key comes
		// first, then the first by name within the same constraint type.
		return "SELECT CAST(2 AS SMALLINT) AS SCOPE, C.COLUMN_NAME AS COLUMN_NAME, "
			+ "0 AS DATA_TYPE, " + AS400_TYPE + " AS TYPE_NAME, "
			+ columnSize(AS400_TYPE, "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.DATA_TYPE", "C.NUMERIC_SCALE") + " AS DECIMAL_DIGITS, "
			+ "CAST(1 AS SMALLINT) AS PSEUDO_COLUMN "
			+ "FROM QSYS2.SYSCST I JOIN QSYS2.SYSKEYCST K "
			+ "ON K.CONSTRAINT_SCHEMA = I.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = I.CONSTRAINT_NAME "
			+ "JOIN QSYS2.SYSCOLUMNS C ON C.TABLE_SCHEMA = I.TABLE_SCHEMA "
			+ "AND C.TABLE_NAME = I.TABLE_NAME AND C.COLUMN_NAME = K.COLUMN_NAME "
			+ "WHERE " + as400Identifies("I", nullable)
			+ tableCondition(filter, "I.TABLE_SCHEMA", "I.TABLE_NAME")
			+ " AND NOT EXISTS (SELECT * FROM QSYS2.SYSCST J WHERE " + as400Identifies("J", nullable)
			+ " AND J.TABLE_SCHEMA = I.TABLE_SCHEMA AND J.TABLE_NAME = I.TABLE_NAME "
			+ "AND (J.CONSTRAINT_TYPE = 'PRIMARY KEY' AND I.CONSTRAINT_TYPE <> 'PRIMARY KEY' "
			+ "OR J.CONSTRAINT_TYPE = I.CONSTRAINT_TYPE AND (J.CONSTRAINT_NAME < I.CONSTRAINT_NAME "
			+ "OR J.CONSTRAINT_NAME = I.CONSTRAINT_NAME AND J.CONSTRAINT_SCHEMA < I.CONSTRAINT_SCHEMA))) "
			+ "ORDER BY K.ORDINAL_POSITION";
	}

	/** The columns of the table that the server sets on every update (ROW CHANGE TIMESTAMP). */
	String getUDBVersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 9))
			return null;
		// Unlike the other queries, DATA_TYPE is computed here with jdbcType, and SCOPE is NULL.
		// The table condition follows the WHERE directly.
		return "SELECT CAST(NULL AS SMALLINT) AS SCOPE, C.NAME AS COLUMN_NAME, "
			+ jdbcType("C.COLTYPE") + " AS DATA_TYPE, C.TYPENAME AS TYPE_NAME, "
			+ columnSize("C.COLTYPE", "C.LENGTH") + " AS COLUMN_SIZE, C.LENGTH AS BUFFER_LENGTH, "
			+ decimalDigits("C.COLTYPE", "C.SCALE") + " AS DECIMAL_DIGITS, "
			+ "CAST(1 AS SMALLINT) AS PSEUDO_COLUMN FROM SYSIBM.SYSCOLUMNS C "
			+ "WHERE C.ROWCHANGETIMESTAMP = 'Y'" + tableCondition(filter, "C.TBCREATOR", "C.TBNAME");
	}

	/** The OS/390 catalog marks no column that changes with every update: there are none. */
	String getMVSVersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		// The filter is left as it came.
		return null;
	}

	/** The AS/400 catalog marks no column that changes with every update: there are none. */
	String getAS400VersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	//-----------------------------------------------
	//  Keys and indexes
	//-----------------------------------------------

	/** The columns of the primary keys: SYSIBM.SYSTABCONST type P and SYSIBM.SYSKEYCOLUSE. */
	String getUDBPrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(K.TBCREATOR) AS TABLE_SCHEM, "
			+ "K.TBNAME AS TABLE_NAME, K.COLNAME AS COLUMN_NAME, K.COLSEQ AS KEY_SEQ, "
			+ "K.CONSTNAME AS PK_NAME FROM SYSIBM.SYSTABCONST T JOIN SYSIBM.SYSKEYCOLUSE K "
			+ "ON K.CONSTNAME = T.NAME AND K.TBCREATOR = T.TBCREATOR AND K.TBNAME = T.TBNAME "
			+ "WHERE T.CONSTRAINTYP = 'P'";
	}

	/** The columns of the primary keys (KEYSEQ of SYSIBM.SYSCOLUMNS); OS/390 does not name them. */
	String getMVSPrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// A KEYSEQ above 0 marks a primary key column and gives its position in the key.
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(C.TBCREATOR) AS TABLE_SCHEM, "
			+ "C.TBNAME AS TABLE_NAME, C.NAME AS COLUMN_NAME, C.KEYSEQ AS KEY_SEQ, "
			+ "CAST(NULL AS VARCHAR(18)) AS PK_NAME FROM SYSIBM.SYSCOLUMNS C WHERE C.KEYSEQ > 0";
	}

	/** The columns of the primary keys: QSYS2.SYSCST and QSYS2.SYSKEYCST. */
	String getAS400PrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(K.TABLE_SCHEMA) AS TABLE_SCHEM, "
			+ "K.TABLE_NAME AS TABLE_NAME, K.COLUMN_NAME AS COLUMN_NAME, "
			+ "K.ORDINAL_POSITION AS KEY_SEQ, K.CONSTRAINT_NAME AS PK_NAME "
			+ "FROM QSYS2.SYSCST C JOIN QSYS2.SYSKEYCST K "
			+ "ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME "
			+ "WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY'";
	}

	/**
	 * Every foreign key column with the parent key column it refers to (SYSIBM.SYSRELS and
	 * SYSIBM.SYSKEYCOLUSE, paired by COLSEQ). The imported, exported and cross reference keys
	 * differ only in the restrictions left to the client: their catalogs are 1 and 5.
	 */
	private String getUDBKeysString(BaseResultSetFilterDescriptor filter)
	{
		// Restriction 5 is decided only when restriction 1 passes. With ||, a failing restriction
		// 1 leaves restriction 5 in the filter.
		if (!isOwnCatalog(filter, 1) || !isOwnCatalog(filter, 5))
			return null;
		// P.COLSEQ = F.COLSEQ pairs the nth foreign key column with the nth parent key column. A
		// key (A, B) referring to (X, Y) yields the rows A-X and B-Y. DEFERRABILITY 7 is
		// importedKeyNotDeferrable.
		return "SELECT " + catalog() + " AS PKTABLE_CAT, RTRIM(R.REFTBCREATOR) AS PKTABLE_SCHEM, "
			+ "R.REFTBNAME AS PKTABLE_NAME, P.COLNAME AS PKCOLUMN_NAME, " + catalog()
			+ " AS FKTABLE_CAT, RTRIM(R.CREATOR) AS FKTABLE_SCHEM, R.TBNAME AS FKTABLE_NAME, "
			+ "F.COLNAME AS FKCOLUMN_NAME, F.COLSEQ AS KEY_SEQ, "
			+ ruleCode("R.UPDATERULE") + " AS UPDATE_RULE, " + ruleCode("R.DELETERULE")
			+ " AS DELETE_RULE, R.RELNAME AS FK_NAME, R.REFKEYNAME AS PK_NAME, "
			+ "CAST(7 AS SMALLINT) AS DEFERRABILITY FROM SYSIBM.SYSRELS R JOIN SYSIBM.SYSKEYCOLUSE F "
			+ "ON F.CONSTNAME = R.RELNAME AND F.TBCREATOR = R.CREATOR AND F.TBNAME = R.TBNAME "
			+ "JOIN SYSIBM.SYSKEYCOLUSE P ON P.CONSTNAME = R.REFKEYNAME "
			+ "AND P.TBCREATOR = R.REFTBCREATOR AND P.TBNAME = R.REFTBNAME AND P.COLSEQ = F.COLSEQ";
	}

	/**
	 * As on UDB, from SYSIBM.SYSRELS and SYSIBM.SYSFOREIGNKEYS of OS/390, whose parent key is the
	 * primary key (KEYSEQ of SYSIBM.SYSCOLUMNS). OS/390 restricts updates of a parent key and
	 * does not name it.
	 */
	private String getMVSKeysString(BaseResultSetFilterDescriptor filter)
	{
		if (!isOwnCatalog(filter, 1) || !isOwnCatalog(filter, 5))
			return null;
		// UPDATE_RULE is always 1, importedKeyRestrict.
		return "SELECT " + catalog() + " AS PKTABLE_CAT, RTRIM(R.REFTBCREATOR) AS PKTABLE_SCHEM, "
			+ "R.REFTBNAME AS PKTABLE_NAME, P.NAME AS PKCOLUMN_NAME, " + catalog()
			+ " AS FKTABLE_CAT, RTRIM(R.CREATOR) AS FKTABLE_SCHEM, R.TBNAME AS FKTABLE_NAME, "
			+ "F.COLNAME AS FKCOLUMN_NAME, F.COLSEQ AS KEY_SEQ, 1 AS UPDATE_RULE, "
			+ ruleCode("R.DELETERULE") + " AS DELETE_RULE, R.RELNAME AS FK_NAME, "
			+ "CAST(NULL AS VARCHAR(18)) AS PK_NAME, CAST(7 AS SMALLINT) AS DEFERRABILITY "
			+ "FROM SYSIBM.SYSRELS R JOIN SYSIBM.SYSFOREIGNKEYS F "
			+ "ON F.CREATOR = R.CREATOR AND F.TBNAME = R.TBNAME AND F.RELNAME = R.RELNAME "
			+ "JOIN SYSIBM.SYSCOLUMNS P ON P.TBCREATOR = R.REFTBCREATOR AND P.TBNAME = R.REFTBNAME "
			+ "AND P.KEYSEQ = F.COLSEQ";
	}

	/**
	 * As on UDB, from QSYS2.SYSREFCST and QSYS2.SYSKEYCST. DELETE_RULE is the letter (A, C, N or
	 * R) that the driver turns into its code.
	 */
	private String getAS400KeysString(BaseResultSetFilterDescriptor filter)
	{
		if (!isOwnCatalog(filter, 1) || !isOwnCatalog(filter, 5))
			return null;
		// UPDATE_RULE gives 1 for RESTRICT and 3 for anything else.
		return "SELECT " + catalog() + " AS PKTABLE_CAT, RTRIM(P.TABLE_SCHEMA) AS PKTABLE_SCHEM, "
			+ "P.TABLE_NAME AS PKTABLE_NAME, P.COLUMN_NAME AS PKCOLUMN_NAME, " + catalog()
			+ " AS FKTABLE_CAT, RTRIM(F.TABLE_SCHEMA) AS FKTABLE_SCHEM, F.TABLE_NAME AS FKTABLE_NAME, "
			+ "F.COLUMN_NAME AS FKCOLUMN_NAME, F.ORDINAL_POSITION AS KEY_SEQ, "
			+ "CASE R.UPDATE_RULE WHEN 'RESTRICT' THEN 1 ELSE 3 END AS UPDATE_RULE, "
			+ "CASE R.DELETE_RULE WHEN 'CASCADE' THEN 'C' WHEN 'SET NULL' THEN 'N' "
			+ "WHEN 'RESTRICT' THEN 'R' ELSE 'A' END AS DELETE_RULE, R.CONSTRAINT_NAME AS FK_NAME, "
			+ "R.UNIQUE_CONSTRAINT_NAME AS PK_NAME, CAST(7 AS SMALLINT) AS DEFERRABILITY "
			+ "FROM QSYS2.SYSREFCST R JOIN QSYS2.SYSKEYCST F "
			+ "ON F.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA AND F.CONSTRAINT_NAME = R.CONSTRAINT_NAME "
			+ "JOIN QSYS2.SYSKEYCST P ON P.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA "
			+ "AND P.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME "
			+ "AND P.ORDINAL_POSITION = F.ORDINAL_POSITION";
	}

	/**
	 * The imported, exported and cross reference methods share one query. Only the restrictions
	 * left in the filter differ.
	 */
	String getUDBImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getUDBKeysString(filter);
	}

	String getUDBExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getUDBKeysString(filter);
	}

	String getUDBCrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getUDBKeysString(filter);
	}

	String getMVSImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getMVSKeysString(filter);
	}

	String getMVSExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getMVSKeysString(filter);
	}

	String getMVSCrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getMVSKeysString(filter);
	}

	String getAS400ImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getAS400KeysString(filter);
	}

	String getAS400ExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getAS400KeysString(filter);
	}

	String getAS400CrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return getAS400KeysString(filter);
	}

	/**
	 * The key columns of the indexes (SYSIBM.SYSINDEXES and SYSIBM.SYSINDEXCOLUSE); no statistics
	 * are reported.
	 */
	String getUDBIndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// TYPE 3 is tableIndexOther. The unique test is the only condition, so it starts with
		// WHERE. takesUniqueOnly runs only after the catalog check passes, and it then removes its
		// restrictions whatever they hold.
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(I.TBCREATOR) AS TABLE_SCHEM, "
			+ "I.TBNAME AS TABLE_NAME, CASE I.UNIQUERULE WHEN 'D' THEN 1 ELSE 0 END AS NON_UNIQUE, "
			+ "RTRIM(I.CREATOR) AS INDEX_QUALIFIER, I.NAME AS INDEX_NAME, CAST(3 AS SMALLINT) AS TYPE, "
			+ "U.COLSEQ AS ORDINAL_POSITION, U.COLNAME AS COLUMN_NAME, "
			+ "CASE U.COLORDER WHEN 'D' THEN 'D' ELSE 'A' END AS ASC_OR_DESC, "
			+ "CAST(NULL AS INTEGER) AS CARDINALITY, CAST(NULL AS INTEGER) AS PAGES, "
			+ "CAST(NULL AS VARCHAR(128)) AS FILTER_CONDITION "
			+ "FROM SYSIBM.SYSINDEXES I JOIN SYSIBM.SYSINDEXCOLUSE U "
			+ "ON U.INDSCHEMA = I.CREATOR AND U.INDNAME = I.NAME"
			+ (takesUniqueOnly(filter) ? " WHERE I.UNIQUERULE <> 'D'" : "");
	}

	/** As on UDB, from SYSIBM.SYSINDEXES and SYSIBM.SYSKEYS of OS/390. */
	String getMVSIndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(I.TBCREATOR) AS TABLE_SCHEM, "
			+ "I.TBNAME AS TABLE_NAME, CASE I.UNIQUERULE WHEN 'D' THEN 1 ELSE 0 END AS NON_UNIQUE, "
			+ "RTRIM(I.CREATOR) AS INDEX_QUALIFIER, I.NAME AS INDEX_NAME, CAST(3 AS SMALLINT) AS TYPE, "
			+ "K.COLSEQ AS ORDINAL_POSITION, K.COLNAME AS COLUMN_NAME, "
			+ "CASE K.ORDERING WHEN 'D' THEN 'D' ELSE 'A' END AS ASC_OR_DESC, "
			+ "CAST(NULL AS INTEGER) AS CARDINALITY, CAST(NULL AS INTEGER) AS PAGES, "
			+ "CAST(NULL AS VARCHAR(18)) AS FILTER_CONDITION "
			+ "FROM SYSIBM.SYSINDEXES I JOIN SYSIBM.SYSKEYS K "
			+ "ON K.IXCREATOR = I.CREATOR AND K.IXNAME = I.NAME"
			+ (takesUniqueOnly(filter) ? " WHERE I.UNIQUERULE <> 'D'" : "");
	}

	/** As on UDB, from QSYS2.SYSINDEXES and QSYS2.SYSKEYS (IS_UNIQUE D for duplicates). */
	String getAS400IndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TABLE_CAT, RTRIM(I.TABLE_SCHEMA) AS TABLE_SCHEM, "
			+ "I.TABLE_NAME AS TABLE_NAME, CASE I.IS_UNIQUE WHEN 'D' THEN 1 ELSE 0 END AS NON_UNIQUE, "
			+ "RTRIM(I.INDEX_SCHEMA) AS INDEX_QUALIFIER, I.INDEX_NAME AS INDEX_NAME, "
			+ "CAST(3 AS SMALLINT) AS TYPE, K.ORDINAL_POSITION AS ORDINAL_POSITION, "
			+ "K.COLUMN_NAME AS COLUMN_NAME, CASE K.ORDERING WHEN 'D' THEN 'D' ELSE 'A' END "
			+ "AS ASC_OR_DESC, CAST(NULL AS INTEGER) AS CARDINALITY, CAST(NULL AS INTEGER) AS PAGES, "
			+ "CAST(NULL AS VARCHAR(128)) AS FILTER_CONDITION "
			+ "FROM QSYS2.SYSINDEXES I JOIN QSYS2.SYSKEYS K "
			+ "ON K.INDEX_SCHEMA = I.INDEX_SCHEMA AND K.INDEX_NAME = I.INDEX_NAME"
			+ (takesUniqueOnly(filter) ? " WHERE I.IS_UNIQUE <> 'D'" : "");
	}

	//-----------------------------------------------
	//  User-defined types
	//-----------------------------------------------

	/** The distinct types of SYSIBM.SYSDATATYPES (METATYPE T) and the types they are based on. */
	String getUDBsUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// DATA_TYPE 2001 is Types.DISTINCT. BASE_TYPE maps the source type name through jdbcType,
		// so an unknown name gives 1.
		return "SELECT " + catalog() + " AS TYPE_CAT, RTRIM(D.SCHEMA) AS TYPE_SCHEM, "
			+ "D.NAME AS TYPE_NAME, CAST(NULL AS VARCHAR(128)) AS CLASS_NAME, 2001 AS DATA_TYPE, "
			+ "D.REMARKS AS REMARKS, " + jdbcType("D.SOURCENAME") + " AS BASE_TYPE "
			+ "FROM SYSIBM.SYSDATATYPES D WHERE D.METATYPE = 'T'";
	}

	/** The distinct types of SYSIBM.SYSDATATYPES of OS/390. */
	String getMVSsUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		// OS/390 names the source type in SOURCETYPE, where UDB uses SOURCENAME.
		return "SELECT " + catalog() + " AS TYPE_CAT, RTRIM(D.SCHEMA) AS TYPE_SCHEM, "
			+ "D.NAME AS TYPE_NAME, CAST(NULL AS VARCHAR(128)) AS CLASS_NAME, 2001 AS DATA_TYPE, "
			+ "D.REMARKS AS REMARKS, " + jdbcType("D.SOURCETYPE") + " AS BASE_TYPE "
			+ "FROM SYSIBM.SYSDATATYPES D WHERE D.METATYPE = 'T'";
	}

	/** The distinct types of QSYS2.SYSTYPES. */
	String getAS400sUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		if (!isOwnCatalog(filter, 1))
			return null;
		return "SELECT " + catalog() + " AS TYPE_CAT, RTRIM(D.USER_DEFINED_TYPE_SCHEMA) AS TYPE_SCHEM, "
			+ "D.USER_DEFINED_TYPE_NAME AS TYPE_NAME, CAST(NULL AS VARCHAR(128)) AS CLASS_NAME, "
			+ "2001 AS DATA_TYPE, D.LONG_COMMENT AS REMARKS, " + jdbcType("D.SOURCE_TYPE")
			+ " AS BASE_TYPE FROM QSYS2.SYSTYPES D";
	}
}
