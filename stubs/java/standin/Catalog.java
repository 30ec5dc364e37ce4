/*
 * Shared part of the stand-in database hosts, for tests and tries only: it answers the catalog
 * stored procedure calls (sp_tables, sp_columns, sp_pkeys, sp_fkeys, sp_statistics,
 * sp_special_columns, sp_stored_procedures, sp_sproc_columns, sp_datatype_info,
 * sp_table_privileges, sp_column_privileges, sp_server_info) and the database list query that
 * the SQL Server and Sybase drivers' DatabaseMetaData send. Each answer is computed
 * from the H2 database behind the host, mostly from its INFORMATION_SCHEMA, in the result shape
 * (column names, order and types) of SQL Server's catalog procedure, or Sybase's where the two
 * differ. Each database is an H2 schema: the procedures answer for the current one, report it
 * as the qualifier of their rows (the list of owners has none) and dbo as their owner, and take
 * any qualifier argument as naming it.
 */
package standin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.h2.tools.SimpleResultSet;

/**
 * Answers the catalog procedure calls from H2. Pattern arguments follow the servers' LIKE rules
 * ('%', '_' and bracketed character classes); names compare without regard to case, as under
 * their default collation. The type codes are those of ODBC 2, which SQL Server's procedures
 * return when no ODBC version is given; for Sybase they are JDBC's, which its driver reads as
 * they come. The Sybase shapes of sp_columns and sp_sproc_columns carry the server's own type
 * and column number (ss_data_type, colid) before COLUMN_DEF.
 */
public final class Catalog
{
    /** The ODBC 2 type code of each H2 data type name; other types report 1111. */
    private static final Map<String, Integer> ODBC_TYPES = new LinkedHashMap<String, Integer>();

    static {
        ODBC_TYPES.put("CHARACTER", 1);
        ODBC_TYPES.put("CHARACTER VARYING", 12);
        ODBC_TYPES.put("VARCHAR_IGNORECASE", 12);
        ODBC_TYPES.put("CHARACTER LARGE OBJECT", -1);
        ODBC_TYPES.put("BINARY", -2);
        ODBC_TYPES.put("BINARY VARYING", -3);
        ODBC_TYPES.put("BINARY LARGE OBJECT", -4);
        ODBC_TYPES.put("NUMERIC", 2);
        ODBC_TYPES.put("DECFLOAT", 2);
        ODBC_TYPES.put("DECIMAL", 3);
        ODBC_TYPES.put("INTEGER", 4);
        ODBC_TYPES.put("SMALLINT", 5);
        ODBC_TYPES.put("FLOAT", 6);
        ODBC_TYPES.put("REAL", 7);
        ODBC_TYPES.put("DOUBLE PRECISION", 8);
        ODBC_TYPES.put("BIGINT", -5);
        ODBC_TYPES.put("TINYINT", -6);
        ODBC_TYPES.put("BOOLEAN", -7);
        ODBC_TYPES.put("DATE", 9);
        ODBC_TYPES.put("TIME", 10);
        ODBC_TYPES.put("TIMESTAMP", 11);
        ODBC_TYPES.put("UUID", -11);
        ODBC_TYPES.put("JAVA_OBJECT", 2000);
        ODBC_TYPES.put("ARRAY", 2003);
        ODBC_TYPES.put("TIME WITH TIME ZONE", 2013);
        ODBC_TYPES.put("TIMESTAMP WITH TIME ZONE", 2014);
    }

    /** The TABLE_TYPE that sp_tables reports for a row of INFORMATION_SCHEMA.TABLES T. */
    private static final String TABLE_TYPE =
        "CASE WHEN T.TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ELSE T.TABLE_TYPE END";

    /** The numbered name ("name;1") of a routine; overloads of one name count up. */
    private static final String ROUTINES =
        "(SELECT ROUTINE_CATALOG, ROUTINE_SCHEMA, ROUTINE_NAME, SPECIFIC_SCHEMA, SPECIFIC_NAME, "
        + "ROUTINE_TYPE, REMARKS, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, CHARACTER_OCTET_LENGTH, "
        + "NUMERIC_PRECISION, NUMERIC_PRECISION_RADIX, NUMERIC_SCALE, DATETIME_PRECISION, "
        + "ROUTINE_NAME || ';' || ROW_NUMBER() OVER (PARTITION BY ROUTINE_CATALOG, ROUTINE_SCHEMA, "
        + "ROUTINE_NAME ORDER BY SPECIFIC_NAME) AS NUMBERED_NAME "
        + "FROM INFORMATION_SCHEMA.ROUTINES)";

    private final boolean sybase;

    private final String productName;

    private final String productVersion;

    /**
     * @param sybase Whether to answer in Sybase's shapes and with JDBC type codes.
     * @param productName The product name sp_server_info reports.
     * @param productVersion The version sp_server_info reports.
     */
    public Catalog(boolean sybase, String productName, String productVersion)
    {
        this.sybase = sybase;
        this.productName = productName;
        this.productVersion = productVersion;
    }

    /**
     * Answers a catalog procedure call, called with or without EXEC, or the database list query.
     *
     * @param h2 The H2 session of the client.
     * @param sql The text of a batch, or the statement text of an RPC.
     * @return The procedure's result set, or null when the text is no such call.
     */
    public ResultSet exec(Connection h2, String sql) throws SQLException
    {
        String text = sql.trim().replaceFirst("(?is)^EXEC(?:UTE)?\\s+(?=sp_)", "");
        if (text.replaceAll("\\s+", " ").equalsIgnoreCase("select name from master.dbo.sysdatabases"))
            return databases(h2);

        int end = 0;
        while (end < text.length()
            && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
            end++;
        String procedure = text.substring(0, end).toLowerCase(Locale.ROOT);
        if (!procedure.startsWith("sp_"))
            return null;
        // Arguments are taken by position only. A call that names them (@table_name = ...), which
        // SQL Server and Sybase accept, gives null here.
        List<String> args = arguments(text.substring(end));
        if (args == null)
            return null;

        switch (procedure) {
        case "sp_tables":
            return tables(h2, arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3));
        case "sp_columns":
            // The ODBC version argument at index 4 is ignored, so the codes stay ODBC 2's even
            // when it asks for 3; SQL Server then answers with ODBC 3 codes.
            return columns(h2, arg(args, 0), arg(args, 1), arg(args, 3));
        case "sp_stored_procedures":
            return storedProcedures(h2, arg(args, 0), arg(args, 1));
        case "sp_sproc_columns":
            return procedureColumns(h2, arg(args, 0), arg(args, 1), arg(args, 3));
        case "sp_pkeys":
            return primaryKeys(h2, arg(args, 0), arg(args, 1));
        case "sp_fkeys":
            return foreignKeys(h2, arg(args, 0), arg(args, 1), arg(args, 3), arg(args, 4));
        case "sp_statistics":
            return statistics(h2, arg(args, 0), arg(args, 1), arg(args, 3), arg(args, 4));
        case "sp_special_columns":
            return specialColumns(h2, arg(args, 0), arg(args, 1), arg(args, 3), arg(args, 5));
        case "sp_table_privileges":
            return tablePrivileges(h2, arg(args, 0), arg(args, 1));
        case "sp_column_privileges":
            return columnPrivileges(h2, arg(args, 0), arg(args, 1), arg(args, 3));
        case "sp_datatype_info":
            return dataTypes(h2);
        case "sp_server_info":
            // Any attribute_id argument is ignored and every row comes back, where SQL Server and
            // Sybase return only the attribute named.
            return serverInfo(h2);
        default:
            return null;
        }
    }

    //-----------------------------------------------
    //  The procedures
    //-----------------------------------------------

    /** master.dbo.sysdatabases: the databases, each an H2 schema (H2's own two aside). */
    private static ResultSet databases(Connection h2) throws SQLException
    {
        return new Query("SELECT CAST(SCHEMA_NAME AS VARCHAR(128)) AS \"name\" "
            + "FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC')")
            .orderBy("\"name\"").run(h2);
    }

    /**
     * sp_tables: the tables and views, or the owners when the name and qualifier are empty and
     * the owner is "%". The types are a list of quoted types, such as 'TABLE','VIEW'.
     */
    private static ResultSet tables(Connection h2, String name, String owner, String qualifier,
        String types) throws SQLException
    {
        if ("".equals(name) && "%".equals(owner) && "".equals(qualifier)) {
            return new Query("SELECT CAST(NULL AS VARCHAR(128)) AS TABLE_QUALIFIER, "
                + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
                + "CAST(NULL AS VARCHAR(128)) AS TABLE_NAME, CAST(NULL AS VARCHAR(32)) AS TABLE_TYPE, "
                + "CAST(NULL AS VARCHAR(254)) AS REMARKS "
                + "FROM INFORMATION_SCHEMA.SCHEMATA S WHERE S.SCHEMA_NAME = SCHEMA()")
                .orderBy("TABLE_OWNER").run(h2);
        }

        Query query = new Query("SELECT CAST(T.TABLE_SCHEMA AS VARCHAR(128)) AS TABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
            + "CAST(T.TABLE_NAME AS VARCHAR(128)) AS TABLE_NAME, "
            + "CAST(" + TABLE_TYPE + " AS VARCHAR(32)) AS TABLE_TYPE, "
            + "CAST(T.REMARKS AS VARCHAR(254)) AS REMARKS "
            + "FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA = SCHEMA()")
            .pattern("T.TABLE_NAME", name)
            .pattern("'dbo'", owner);
        if (types != null) {
            List<String> list = arguments(" " + types);
            if (list == null || list.isEmpty())
                return null;
            query.in(TABLE_TYPE, list);
        }
        return query.orderBy("TABLE_TYPE, TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME").run(h2);
    }

    /** sp_columns: the columns of the matching tables, in the order of their position. */
    private ResultSet columns(Connection h2, String name, String owner, String column)
        throws SQLException
    {
        return new Query("SELECT CAST(C.TABLE_SCHEMA AS VARCHAR(128)) AS TABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
            + "CAST(C.TABLE_NAME AS VARCHAR(128)) AS TABLE_NAME, "
            + "CAST(C.COLUMN_NAME AS VARCHAR(128)) AS COLUMN_NAME, "
            + typeColumns("C", "C.DATA_TYPE || CASE WHEN C.IS_IDENTITY = 'YES' THEN ' identity' ELSE '' END")
            + ", CAST(C.NUMERIC_PRECISION_RADIX AS SMALLINT) AS RADIX, "
            + "CAST(CASE WHEN C.IS_NULLABLE = 'YES' THEN 1 ELSE 0 END AS SMALLINT) AS NULLABLE, "
            + "CAST(C.REMARKS AS VARCHAR(254)) AS REMARKS, "
            + sybaseColumns("C.ORDINAL_POSITION")
            + "CAST(C.COLUMN_DEFAULT AS VARCHAR(4000)) AS COLUMN_DEF, "
            + "CAST(" + typeCode("C.DATA_TYPE") + " AS SMALLINT) AS SQL_DATA_TYPE, "
            + "CAST(NULL AS SMALLINT) AS SQL_DATETIME_SUB, "
            + "CAST(" + cap("C.CHARACTER_OCTET_LENGTH") + " AS INTEGER) AS CHAR_OCTET_LENGTH, "
            + "CAST(C.ORDINAL_POSITION AS INTEGER) AS ORDINAL_POSITION, "
            + "CAST(CASE WHEN C.IS_NULLABLE = 'YES' THEN 'YES' ELSE 'NO' END AS VARCHAR(254)) AS IS_NULLABLE"
            + sqlServerColumns()
            + " FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA = SCHEMA()")
            .pattern("C.TABLE_NAME", name)
            .pattern("'dbo'", owner)
            .pattern("C.COLUMN_NAME", column)
            .orderBy("TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, ORDINAL_POSITION").run(h2);
    }

    /**
     * sp_stored_procedures: the routines, each named "name;n". A function returns a result, a
     * procedure none; the parameter and result set counts are not reported (-1).
     */
    private static ResultSet storedProcedures(Connection h2, String name, String owner)
        throws SQLException
    {
        return new Query("SELECT CAST(R.ROUTINE_SCHEMA AS VARCHAR(128)) AS PROCEDURE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS PROCEDURE_OWNER, "
            + "CAST(R.NUMBERED_NAME AS VARCHAR(134)) AS PROCEDURE_NAME, "
            + "CAST(-1 AS INTEGER) AS NUM_INPUT_PARAMS, CAST(-1 AS INTEGER) AS NUM_OUTPUT_PARAMS, "
            + "CAST(-1 AS INTEGER) AS NUM_RESULT_SETS, CAST(R.REMARKS AS VARCHAR(254)) AS REMARKS, "
            + "CAST(CASE WHEN R.ROUTINE_TYPE = 'FUNCTION' THEN 2 ELSE 1 END AS SMALLINT) AS PROCEDURE_TYPE "
            + "FROM " + ROUTINES + " R WHERE R.ROUTINE_SCHEMA = SCHEMA()")
            .pattern("R.ROUTINE_NAME", name)
            .pattern("'dbo'", owner)
            .orderBy("PROCEDURE_QUALIFIER, PROCEDURE_OWNER, PROCEDURE_NAME").run(h2);
    }

    /**
     * sp_sproc_columns: the return value of each function ("@RETURN_VALUE", position 0) and the
     * parameters ("@name") of the routines.
     */
    private ResultSet procedureColumns(Connection h2, String name, String owner,
        String column) throws SQLException
    {
        String common = "CAST(R.ROUTINE_SCHEMA AS VARCHAR(128)) AS PROCEDURE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS PROCEDURE_OWNER, "
            + "CAST(R.NUMBERED_NAME AS VARCHAR(134)) AS PROCEDURE_NAME, "
            + "R.ROUTINE_NAME AS ROUTINE_NAME, ";
        String union = "(SELECT " + common
            + "CAST('@RETURN_VALUE' AS VARCHAR(128)) AS COLUMN_NAME, CAST(5 AS SMALLINT) AS COLUMN_TYPE, "
            + typeColumns("R", "R.DATA_TYPE") + parameterColumns("R")
            + "CAST(0 AS INTEGER) AS ORDINAL_POSITION "
            + "FROM " + ROUTINES + " R WHERE R.DATA_TYPE IS NOT NULL "
            + "UNION ALL SELECT " + common
            + "CAST('@' || X.PARAMETER_NAME AS VARCHAR(128)) AS COLUMN_NAME, "
            + "CAST(CASE X.PARAMETER_MODE WHEN 'IN' THEN 1 WHEN 'INOUT' THEN 2 WHEN 'OUT' THEN 4 ELSE 0 END "
            + "AS SMALLINT) AS COLUMN_TYPE, "
            + typeColumns("X", "X.DATA_TYPE") + parameterColumns("X")
            + "CAST(X.ORDINAL_POSITION AS INTEGER) AS ORDINAL_POSITION "
            + "FROM " + ROUTINES + " R, INFORMATION_SCHEMA.PARAMETERS X "
            + "WHERE X.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND X.SPECIFIC_NAME = R.SPECIFIC_NAME)";
        return new Query("SELECT P.PROCEDURE_QUALIFIER, P.PROCEDURE_OWNER, P.PROCEDURE_NAME, "
            + "P.COLUMN_NAME, P.COLUMN_TYPE, P.DATA_TYPE, P.TYPE_NAME, P.\"PRECISION\", P.LENGTH, "
            + "P.SCALE, P.RADIX, P.NULLABLE, P.REMARKS, " + sybaseColumns("P.ORDINAL_POSITION")
            + "P.COLUMN_DEF, P.SQL_DATA_TYPE, P.SQL_DATETIME_SUB, P.CHAR_OCTET_LENGTH, P.ORDINAL_POSITION, "
            + "CAST('YES' AS VARCHAR(254)) AS IS_NULLABLE" + sqlServerColumns()
            + " FROM " + union + " P WHERE P.PROCEDURE_QUALIFIER = SCHEMA()")
            .pattern("P.ROUTINE_NAME", name)
            .pattern("P.PROCEDURE_OWNER", owner)
            .pattern("P.COLUMN_NAME", column)
            .orderBy("PROCEDURE_QUALIFIER, PROCEDURE_OWNER, PROCEDURE_NAME, ORDINAL_POSITION").run(h2);
    }

    /** sp_pkeys: the primary key columns of a table, in key order. */
    private static ResultSet primaryKeys(Connection h2, String table, String owner)
        throws SQLException
    {
        return new Query("SELECT CAST(K.TABLE_SCHEMA AS VARCHAR(128)) AS TABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
            + "CAST(K.TABLE_NAME AS VARCHAR(128)) AS TABLE_NAME, "
            + "CAST(K.COLUMN_NAME AS VARCHAR(128)) AS COLUMN_NAME, "
            + "CAST(K.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ, "
            + "CAST(K.CONSTRAINT_NAME AS VARCHAR(128)) AS PK_NAME "
            + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T, INFORMATION_SCHEMA.KEY_COLUMN_USAGE K "
            + "WHERE T.CONSTRAINT_TYPE = 'PRIMARY KEY' "
            + "AND K.CONSTRAINT_CATALOG = T.CONSTRAINT_CATALOG "
            + "AND K.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA "
            + "AND K.CONSTRAINT_NAME = T.CONSTRAINT_NAME AND K.TABLE_SCHEMA = SCHEMA()")
            .exact("K.TABLE_NAME", table)
            .exact("'dbo'", owner)
            .orderBy("TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, KEY_SEQ").run(h2);
    }

    /**
     * sp_fkeys: the foreign keys that refer to the primary key table, or those of the foreign
     * key table, or those between the two. With a primary key table the rows are in the order
     * of the foreign key tables, otherwise in that of the primary key tables.
     */
    private static ResultSet foreignKeys(Connection h2, String pkTable, String pkOwner,
        String fkTable, String fkOwner) throws SQLException
    {
        return new Query("SELECT CAST(PK.TABLE_SCHEMA AS VARCHAR(128)) AS PKTABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS PKTABLE_OWNER, "
            + "CAST(PK.TABLE_NAME AS VARCHAR(128)) AS PKTABLE_NAME, "
            + "CAST(PK.COLUMN_NAME AS VARCHAR(128)) AS PKCOLUMN_NAME, "
            + "CAST(FK.TABLE_SCHEMA AS VARCHAR(128)) AS FKTABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS FKTABLE_OWNER, "
            + "CAST(FK.TABLE_NAME AS VARCHAR(128)) AS FKTABLE_NAME, "
            + "CAST(FK.COLUMN_NAME AS VARCHAR(128)) AS FKCOLUMN_NAME, "
            + "CAST(FK.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ, "
            + "CAST(" + rule("RC.UPDATE_RULE") + " AS SMALLINT) AS UPDATE_RULE, "
            + "CAST(" + rule("RC.DELETE_RULE") + " AS SMALLINT) AS DELETE_RULE, "
            + "CAST(RC.CONSTRAINT_NAME AS VARCHAR(128)) AS FK_NAME, "
            + "CAST(RC.UNIQUE_CONSTRAINT_NAME AS VARCHAR(128)) AS PK_NAME, "
            + "CAST(CASE WHEN TC.IS_DEFERRABLE = 'YES' THEN "
            + "CASE WHEN TC.INITIALLY_DEFERRED = 'YES' THEN 5 ELSE 6 END ELSE 7 END AS SMALLINT) "
            + "AS DEFERRABILITY "
            + "FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS RC, "
            + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC, "
            + "INFORMATION_SCHEMA.KEY_COLUMN_USAGE FK, INFORMATION_SCHEMA.KEY_COLUMN_USAGE PK "
            + "WHERE TC.CONSTRAINT_CATALOG = RC.CONSTRAINT_CATALOG "
            + "AND TC.CONSTRAINT_SCHEMA = RC.CONSTRAINT_SCHEMA "
            + "AND TC.CONSTRAINT_NAME = RC.CONSTRAINT_NAME "
            + "AND FK.CONSTRAINT_CATALOG = RC.CONSTRAINT_CATALOG "
            + "AND FK.CONSTRAINT_SCHEMA = RC.CONSTRAINT_SCHEMA "
            + "AND FK.CONSTRAINT_NAME = RC.CONSTRAINT_NAME "
            + "AND PK.CONSTRAINT_CATALOG = RC.UNIQUE_CONSTRAINT_CATALOG "
            + "AND PK.CONSTRAINT_SCHEMA = RC.UNIQUE_CONSTRAINT_SCHEMA "
            + "AND PK.CONSTRAINT_NAME = RC.UNIQUE_CONSTRAINT_NAME "
            + "AND PK.ORDINAL_POSITION = FK.POSITION_IN_UNIQUE_CONSTRAINT "
            + "AND PK.TABLE_SCHEMA = SCHEMA() AND FK.TABLE_SCHEMA = SCHEMA()")
            .exact("PK.TABLE_NAME", pkTable)
            .exact("'dbo'", pkOwner)
            .exact("FK.TABLE_NAME", fkTable)
            .exact("'dbo'", fkOwner)
            .orderBy(pkTable != null
                ? "FKTABLE_QUALIFIER, FKTABLE_OWNER, FKTABLE_NAME, KEY_SEQ"
                : "PKTABLE_QUALIFIER, PKTABLE_OWNER, PKTABLE_NAME, KEY_SEQ").run(h2);
    }

    /**
     * sp_statistics: a row of table statistics (type 0, with the estimated row count), then the
     * columns of the table's indexes, of its unique indexes only when isUnique is "Y".
     */
    private static ResultSet statistics(Connection h2, String table, String owner,
        String index, String isUnique) throws SQLException
    {
        // Every index row reports TYPE 3; SQL Server reports 1 for a clustered index.
        Query query = new Query("SELECT * FROM (SELECT CAST(T.TABLE_SCHEMA AS VARCHAR(128)) AS TABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
            + "CAST(T.TABLE_NAME AS VARCHAR(128)) AS TABLE_NAME, "
            + "CAST(NULL AS SMALLINT) AS NON_UNIQUE, CAST(NULL AS VARCHAR(128)) AS INDEX_QUALIFIER, "
            + "CAST(NULL AS VARCHAR(128)) AS INDEX_NAME, CAST(0 AS SMALLINT) AS TYPE, "
            + "CAST(NULL AS SMALLINT) AS SEQ_IN_INDEX, CAST(NULL AS VARCHAR(128)) AS COLUMN_NAME, "
            + "CAST(NULL AS CHAR(1)) AS COLLATION, "
            + "CAST(" + cap("T.ROW_COUNT_ESTIMATE") + " AS INTEGER) AS CARDINALITY, "
            + "CAST(NULL AS INTEGER) AS PAGES, CAST(NULL AS VARCHAR(128)) AS FILTER_CONDITION "
            + "FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA = SCHEMA()")
            .exact("T.TABLE_NAME", table)
            .exact("'dbo'", owner)
            .append(" UNION ALL SELECT CAST(I.TABLE_SCHEMA AS VARCHAR(128)), "
            + "CAST('dbo' AS VARCHAR(128)), CAST(I.TABLE_NAME AS VARCHAR(128)), "
            + "CAST(CASE WHEN I.IS_UNIQUE THEN 0 ELSE 1 END AS SMALLINT), "
            + "CAST(I.TABLE_NAME AS VARCHAR(128)), CAST(I.INDEX_NAME AS VARCHAR(128)), "
            + "CAST(3 AS SMALLINT), CAST(I.ORDINAL_POSITION AS SMALLINT), "
            + "CAST(I.COLUMN_NAME AS VARCHAR(128)), "
            + "CAST(CASE WHEN I.ORDERING_SPECIFICATION = 'DESC' THEN 'D' ELSE 'A' END AS CHAR(1)), "
            + "CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), CAST(NULL AS VARCHAR(128)) "
            + "FROM INFORMATION_SCHEMA.INDEX_COLUMNS I WHERE I.TABLE_SCHEMA = SCHEMA()")
            .exact("I.TABLE_NAME", table)
            .exact("'dbo'", owner)
            .pattern("I.INDEX_NAME", index);
        if ("Y".equalsIgnoreCase(isUnique))
            query.append(" AND I.IS_UNIQUE");
        return query.append(") S WHERE 1=1")
            .orderBy("NON_UNIQUE, TYPE, INDEX_QUALIFIER, INDEX_NAME, SEQ_IN_INDEX").run(h2);
    }

    /**
     * sp_special_columns: for "V" the columns that change on every update of a row; otherwise
     * the columns that identify a row: those of the primary key, or else of the unique
     * constraint with the fewest columns. Nullable "U" leaves out a key with a column that can
     * be null.
     */
    private ResultSet specialColumns(Connection h2, String table, String owner,
        String columnType, String nullable) throws SQLException
    {
        if ("V".equalsIgnoreCase(columnType)) {
            return new Query("SELECT CAST(NULL AS SMALLINT) AS SCOPE, "
                + "CAST(C.COLUMN_NAME AS VARCHAR(128)) AS COLUMN_NAME, "
                + typeColumns("C", "C.DATA_TYPE")
                + ", CAST(1 AS SMALLINT) AS PSEUDO_COLUMN "
                + "FROM INFORMATION_SCHEMA.COLUMNS C "
                + "WHERE C.COLUMN_ON_UPDATE IS NOT NULL AND C.TABLE_SCHEMA = SCHEMA()")
                .exact("C.TABLE_NAME", table)
                .exact("'dbo'", owner)
                .orderBy("COLUMN_NAME").run(h2);
        }

        Query query = new Query("SELECT CAST(0 AS SMALLINT) AS SCOPE, "
            + "CAST(C.COLUMN_NAME AS VARCHAR(128)) AS COLUMN_NAME, "
            + typeColumns("C", "C.DATA_TYPE")
            + ", CAST(1 AS SMALLINT) AS PSEUDO_COLUMN "
            + "FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K, INFORMATION_SCHEMA.COLUMNS C "
            + "WHERE C.TABLE_CATALOG = K.TABLE_CATALOG AND C.TABLE_SCHEMA = K.TABLE_SCHEMA "
            + "AND C.TABLE_NAME = K.TABLE_NAME AND C.COLUMN_NAME = K.COLUMN_NAME "
            + "AND (K.CONSTRAINT_CATALOG, K.CONSTRAINT_SCHEMA, K.CONSTRAINT_NAME) = "
            + "(SELECT T.CONSTRAINT_CATALOG, T.CONSTRAINT_SCHEMA, T.CONSTRAINT_NAME "
            + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T "
            + "WHERE T.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE') AND T.TABLE_SCHEMA = SCHEMA()")
            .exact("T.TABLE_NAME", table)
            .exact("'dbo'", owner);
        if (!"O".equalsIgnoreCase(nullable)) {
            query.append(" AND NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K2, "
                + "INFORMATION_SCHEMA.COLUMNS C2 WHERE K2.CONSTRAINT_CATALOG = T.CONSTRAINT_CATALOG "
                + "AND K2.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA "
                + "AND K2.CONSTRAINT_NAME = T.CONSTRAINT_NAME "
                + "AND C2.TABLE_CATALOG = K2.TABLE_CATALOG AND C2.TABLE_SCHEMA = K2.TABLE_SCHEMA "
                + "AND C2.TABLE_NAME = K2.TABLE_NAME AND C2.COLUMN_NAME = K2.COLUMN_NAME "
                + "AND C2.IS_NULLABLE = 'YES')");
        }
        return query.append(" ORDER BY CASE WHEN T.CONSTRAINT_TYPE = 'PRIMARY KEY' THEN 0 ELSE 1 END, "
            + "(SELECT COUNT(*) FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K3 "
            + "WHERE K3.CONSTRAINT_CATALOG = T.CONSTRAINT_CATALOG "
            + "AND K3.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA "
            + "AND K3.CONSTRAINT_NAME = T.CONSTRAINT_NAME), T.CONSTRAINT_NAME "
            + "FETCH FIRST 1 ROW ONLY)")
            .orderBy("K.ORDINAL_POSITION").run(h2);
    }

    /** sp_table_privileges: the privileges granted on the matching tables. */
    private static ResultSet tablePrivileges(Connection h2, String name, String owner)
        throws SQLException
    {
        return new Query("SELECT CAST(P.TABLE_SCHEMA AS VARCHAR(128)) AS TABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
            + "CAST(P.TABLE_NAME AS VARCHAR(128)) AS TABLE_NAME, "
            + "CAST(P.GRANTOR AS VARCHAR(128)) AS GRANTOR, CAST(P.GRANTEE AS VARCHAR(128)) AS GRANTEE, "
            + "CAST(P.PRIVILEGE_TYPE AS VARCHAR(32)) AS PRIVILEGE, "
            + "CAST(P.IS_GRANTABLE AS VARCHAR(3)) AS IS_GRANTABLE "
            + "FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES P WHERE P.TABLE_SCHEMA = SCHEMA()")
            .pattern("P.TABLE_NAME", name)
            .pattern("'dbo'", owner)
            .orderBy("TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, PRIVILEGE, GRANTEE").run(h2);
    }

    /** sp_column_privileges: the privileges granted on the matching columns of a table. */
    private static ResultSet columnPrivileges(Connection h2, String table, String owner,
        String column) throws SQLException
    {
        return new Query("SELECT CAST(P.TABLE_SCHEMA AS VARCHAR(128)) AS TABLE_QUALIFIER, "
            + "CAST('dbo' AS VARCHAR(128)) AS TABLE_OWNER, "
            + "CAST(P.TABLE_NAME AS VARCHAR(128)) AS TABLE_NAME, "
            + "CAST(P.COLUMN_NAME AS VARCHAR(128)) AS COLUMN_NAME, "
            + "CAST(P.GRANTOR AS VARCHAR(128)) AS GRANTOR, CAST(P.GRANTEE AS VARCHAR(128)) AS GRANTEE, "
            + "CAST(P.PRIVILEGE_TYPE AS VARCHAR(32)) AS PRIVILEGE, "
            + "CAST(P.IS_GRANTABLE AS VARCHAR(3)) AS IS_GRANTABLE "
            + "FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES P WHERE P.TABLE_SCHEMA = SCHEMA()")
            .exact("P.TABLE_NAME", table)
            .exact("'dbo'", owner)
            .pattern("P.COLUMN_NAME", column)
            .orderBy("TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, COLUMN_NAME, PRIVILEGE, GRANTEE").run(h2);
    }

    /**
     * sp_datatype_info: H2's own type list (which H2 keeps out of INFORMATION_SCHEMA), with the
     * ODBC 2 type codes, flags as 0/1 numbers and the rows in the order of their code.
     */
    private ResultSet dataTypes(Connection h2) throws SQLException
    {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("TYPE_NAME", Types.VARCHAR, 128, 0);
        result.addColumn("DATA_TYPE", Types.SMALLINT, 5, 0);
        result.addColumn("PRECISION", Types.INTEGER, 10, 0);
        result.addColumn("LITERAL_PREFIX", Types.VARCHAR, 32, 0);
        result.addColumn("LITERAL_SUFFIX", Types.VARCHAR, 32, 0);
        result.addColumn("CREATE_PARAMS", Types.VARCHAR, 32, 0);
        result.addColumn("NULLABLE", Types.SMALLINT, 5, 0);
        result.addColumn("CASE_SENSITIVE", Types.SMALLINT, 5, 0);
        result.addColumn("SEARCHABLE", Types.SMALLINT, 5, 0);
        result.addColumn("UNSIGNED_ATTRIBUTE", Types.SMALLINT, 5, 0);
        result.addColumn("MONEY", Types.SMALLINT, 5, 0);
        result.addColumn("AUTO_INCREMENT", Types.SMALLINT, 5, 0);
        result.addColumn("LOCAL_TYPE_NAME", Types.VARCHAR, 128, 0);
        result.addColumn("MINIMUM_SCALE", Types.SMALLINT, 5, 0);
        result.addColumn("MAXIMUM_SCALE", Types.SMALLINT, 5, 0);
        result.addColumn("SQL_DATA_TYPE", Types.SMALLINT, 5, 0);
        result.addColumn("SQL_DATETIME_SUB", Types.SMALLINT, 5, 0);
        result.addColumn("NUM_PREC_RADIX", Types.SMALLINT, 5, 0);
        result.addColumn("INTERVAL_PRECISION", Types.SMALLINT, 5, 0);
        result.addColumn("USERTYPE", Types.SMALLINT, 5, 0);

        List<Object[]> rows = new ArrayList<Object[]>();
        try (ResultSet types = h2.getMetaData().getTypeInfo()) {
            while (types.next()) {
                String name = types.getString("TYPE_NAME");
                Short code = Short.valueOf((short) odbcCode(name));
                rows.add(new Object[] {
                    name,
                    code,
                    types.getObject("PRECISION"),
                    types.getString("LITERAL_PREFIX"),
                    types.getString("LITERAL_SUFFIX"),
                    types.getString("CREATE_PARAMS"),
                    smallint(types.getObject("NULLABLE")),
                    smallint(types.getObject("CASE_SENSITIVE")),
                    smallint(types.getObject("SEARCHABLE")),
                    smallint(types.getObject("UNSIGNED_ATTRIBUTE")),
                    smallint(types.getObject("FIXED_PREC_SCALE")),
                    smallint(types.getObject("AUTO_INCREMENT")),
                    types.getString("LOCAL_TYPE_NAME"),
                    smallint(types.getObject("MINIMUM_SCALE")),
                    smallint(types.getObject("MAXIMUM_SCALE")),
                    code,
                    smallint(types.getObject("SQL_DATETIME_SUB")),
                    smallint(types.getObject("NUM_PREC_RADIX")),
                    null,
                    null
                });
            }
        }
        // A stable sort keeps H2's order among the types of one code.
        rows.sort((a, b) -> Short.compare((Short) a[1], (Short) b[1]));
        for (Object[] row : rows)
            result.addRow(row);
        return result;
    }

    /**
     * sp_server_info: the attributes the Sybase driver reads, with the product's name and version
     * and what H2's metadata tells of itself; several results per batch are served.
     */
    private ResultSet serverInfo(Connection h2) throws SQLException
    {
        DatabaseMetaData md = h2.getMetaData();
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("attribute_id", Types.INTEGER, 10, 0);
        result.addColumn("attribute_name", Types.VARCHAR, 30, 0);
        result.addColumn("attribute_value", Types.VARCHAR, 255, 0);
        // This is a subset of the attributes SQL Server and Sybase return.
        Object[][] rows = {
            {1, "DBMS_NAME", productName},
            {2, "DBMS_VER", productVersion},
            {10, "OWNER_TERM", md.getSchemaTerm()},
            {12, "MAX_OWNER_NAME_LENGTH", md.getMaxSchemaNameLength()},
            {13, "TABLE_LENGTH", md.getMaxTableNameLength()},
            {14, "MAX_QUAL_LENGTH", md.getMaxCatalogNameLength()},
            {15, "COLUMN_LENGTH", md.getMaxColumnNameLength()},
            {16, "IDENTIFIER_CASE", md.storesUpperCaseIdentifiers() ? "UPPER" : "MIXED"},
            {17, "TX_ISOLATION", md.getDefaultTransactionIsolation()},
            {20, "MULTI_RESULT_SETS", "Y"},
            {22, "ACCESSIBLE_TABLES", yes(md.allTablesAreSelectable())},
            {100, "USERID_LENGTH", md.getMaxUserNameLength()},
            {101, "QUALIFIER_TERM", md.getCatalogTerm()},
            {104, "ACCESSIBLE_SPROC", yes(md.allProceduresAreCallable())},
            {105, "MAX_INDEX_COLS", md.getMaxColumnsInIndex()},
            {108, "DROP_COLUMN", yes(md.supportsAlterTableWithDropColumn())},
            {110, "DDL_IN_TRANSACTION", yes(md.supportsDataDefinitionAndDataManipulationTransactions())}
        };
        for (Object[] row : rows)
            result.addRow(row[0], row[1], String.valueOf(row[2]));
        return result;
    }

    //-----------------------------------------------
    //  Helpers
    //-----------------------------------------------

    private static String yes(boolean value)
    {
        return value ? "Y" : "N";
    }

    /**
     * The columns DATA_TYPE, TYPE_NAME, PRECISION, LENGTH and SCALE of a type described by the
     * INFORMATION_SCHEMA columns of alias a (DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, ...). PRECISION
     * is the column size (characters, bytes, digits, or the length of the date/time text);
     * LENGTH is the size of the value in bytes as ODBC transfers it.
     */
    private String typeColumns(String a, String typeName)
    {
        String dateTimeFraction = "CASE WHEN " + a + ".DATETIME_PRECISION > 0 THEN "
            + a + ".DATETIME_PRECISION + 1 ELSE 0 END";
        return "CAST(" + typeCode(a + ".DATA_TYPE") + " AS SMALLINT) AS DATA_TYPE, "
            + "CAST(" + typeName + " AS VARCHAR(128)) AS TYPE_NAME, "
            + "CAST(CASE WHEN " + a + ".DATA_TYPE = 'DATE' THEN 10 "
            + "WHEN " + a + ".DATA_TYPE LIKE 'TIME%' AND " + a + ".DATA_TYPE NOT LIKE 'TIMESTAMP%' "
            + "THEN 8 + " + dateTimeFraction + " "
            + "WHEN " + a + ".DATA_TYPE LIKE 'TIMESTAMP%' THEN 19 + " + dateTimeFraction + " "
            + "ELSE " + cap("COALESCE(" + a + ".CHARACTER_MAXIMUM_LENGTH, " + a + ".NUMERIC_PRECISION)")
            + " END AS INTEGER) AS \"PRECISION\", "
            + "CAST(CASE " + a + ".DATA_TYPE WHEN 'TINYINT' THEN 1 WHEN 'SMALLINT' THEN 2 "
            + "WHEN 'INTEGER' THEN 4 WHEN 'BIGINT' THEN 8 WHEN 'REAL' THEN 4 "
            + "WHEN 'DOUBLE PRECISION' THEN 8 WHEN 'BOOLEAN' THEN 1 WHEN 'DATE' THEN 6 "
            + "WHEN 'TIME' THEN 6 WHEN 'TIMESTAMP' THEN 16 WHEN 'UUID' THEN 16 "
            + "WHEN 'NUMERIC' THEN " + a + ".NUMERIC_PRECISION + 2 "
            + "WHEN 'DECFLOAT' THEN " + a + ".NUMERIC_PRECISION + 2 "
            + "ELSE " + cap(a + ".CHARACTER_OCTET_LENGTH") + " END AS INTEGER) AS LENGTH, "
            + "CAST(CASE WHEN " + a + ".DATA_TYPE LIKE 'TIME%' THEN " + a + ".DATETIME_PRECISION "
            + "ELSE " + a + ".NUMERIC_SCALE END AS SMALLINT) AS SCALE";
    }

    /**
     * The columns RADIX to CHAR_OCTET_LENGTH of sp_sproc_columns for a value or parameter
     * described by the INFORMATION_SCHEMA columns of alias a.
     */
    private String parameterColumns(String a)
    {
        return ", CAST(" + a + ".NUMERIC_PRECISION_RADIX AS SMALLINT) AS RADIX, "
            + "CAST(1 AS SMALLINT) AS NULLABLE, CAST(NULL AS VARCHAR(254)) AS REMARKS, "
            + "CAST(NULL AS VARCHAR(4000)) AS COLUMN_DEF, "
            + "CAST(" + typeCode(a + ".DATA_TYPE") + " AS SMALLINT) AS SQL_DATA_TYPE, "
            + "CAST(NULL AS SMALLINT) AS SQL_DATETIME_SUB, "
            + "CAST(" + cap(a + ".CHARACTER_OCTET_LENGTH") + " AS INTEGER) AS CHAR_OCTET_LENGTH, ";
    }

    /** The value of a BIGINT expression, at most the largest INTEGER; null stays null. */
    private static String cap(String expression)
    {
        return "CASE WHEN " + expression + " > 2147483647 THEN 2147483647 ELSE " + expression + " END";
    }

    /** An SQL expression giving the type code of the H2 type name in column. */
    private String typeCode(String column)
    {
        StringBuilder sql = new StringBuilder("CASE ").append(column);
        for (Map.Entry<String, Integer> type : ODBC_TYPES.entrySet())
            sql.append(" WHEN '").append(type.getKey()).append("' THEN ").append(odbcCode(type.getKey()));
        return sql.append(" ELSE 1111 END").toString();
    }

    /**
     * The type code of an H2 type name: ODBC 2's, or for Sybase JDBC's, which differs in the
     * date (9), time (10) and timestamp (11) codes.
     */
    private int odbcCode(String name)
    {
        Integer code = ODBC_TYPES.get(name);
        if (code == null)
            return Types.OTHER;
        return sybase && code >= 9 && code <= 11 ? code + 82 : code.intValue();
    }

    /** Sybase's ss_data_type and colid columns, which it has before COLUMN_DEF; none for SQL Server. */
    private String sybaseColumns(String position)
    {
        // ss_data_type is always null in this stub, whereas the servers fill it with their own
        // type code.
        return sybase ? "CAST(NULL AS TINYINT) AS SS_DATA_TYPE, CAST(" + position + " AS SMALLINT) AS COLID, " : "";
    }

    /** SQL Server's SS_DATA_TYPE column, which it has last; none for Sybase. */
    private String sqlServerColumns()
    {
        // SS_DATA_TYPE is always null in this stub, whereas SQL Server fills it with its own type
        // code.
        return sybase ? "" : ", CAST(NULL AS TINYINT) AS SS_DATA_TYPE";
    }

    /** The referential action code of an H2 rule: the same numbers in ODBC and JDBC. */
    private static String rule(String column)
    {
        return "CASE " + column + " WHEN 'CASCADE' THEN 0 WHEN 'RESTRICT' THEN 1 "
            + "WHEN 'SET NULL' THEN 2 WHEN 'SET DEFAULT' THEN 4 ELSE 3 END";
    }

    /** A number or boolean as a SMALLINT value; null stays null. */
    private static Short smallint(Object value)
    {
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return Short.valueOf((short) (((Boolean) value).booleanValue() ? 1 : 0));
        return Short.valueOf(((Number) value).shortValue());
    }

    /** The argument at index, or null when the call has fewer. */
    private static String arg(List<String> args, int index)
    {
        return index < args.size() ? args.get(index) : null;
    }

    /**
     * Parses the arguments of a procedure call: comma separated 'quoted' or "double quoted"
     * strings (a doubled quote stands for one), null, or bare words such as numbers. Returns
     * null when the text is not such a list.
     */
    private static List<String> arguments(String text)
    {
        List<String> args = new ArrayList<String>();
        int i = skipBlanks(text, 0);
        if (i == text.length())
            return args;
        if (i == 0)
            return null;
        while (true) {
            if (i == text.length())
                return null;
            char c = text.charAt(i);
            if (c == '\'' || c == '"') {
                StringBuilder value = new StringBuilder();
                i++;
                while (true) {
                    if (i == text.length())
                        return null;
                    char d = text.charAt(i++);
                    if (d == c) {
                        if (i < text.length() && text.charAt(i) == c) {
                            value.append(c);
                            i++;
                        }
                        else
                            break;
                    }
                    else
                        value.append(d);
                }
                args.add(value.toString());
            }
            else {
                int start = i;
                while (i < text.length() && text.charAt(i) != ','
                    && !Character.isWhitespace(text.charAt(i)))
                    i++;
                String word = text.substring(start, i);
                if (word.isEmpty())
                    return null;
                args.add(word.equalsIgnoreCase("null") ? null : word);
            }
            i = skipBlanks(text, i);
            if (i == text.length())
                return args;
            if (text.charAt(i) != ',')
                return null;
            i = skipBlanks(text, i + 1);
        }
    }

    private static int skipBlanks(String text, int i)
    {
        while (i < text.length() && Character.isWhitespace(text.charAt(i)))
            i++;
        return i;
    }

    /**
     * A regular expression matching what the LIKE pattern matches: '%' any run of characters,
     * '_' any one, [abc], [a-c] and [^abc] one of a set (or not), all else itself.
     */
    private static String regex(String pattern)
    {
        StringBuilder regex = new StringBuilder("^");
        int n = pattern.length();
        for (int i = 0; i < n; i++) {
            char c = pattern.charAt(i);
            if (c == '%') {
                regex.append(".*");
            }
            else if (c == '_') {
                regex.append('.');
            }
            else if (c == '[') {
                int first = i + 1;
                boolean negated = first < n && pattern.charAt(first) == '^';
                if (negated)
                    first++;
                // The first character of a set is taken as it is, even a ']'.
                int close = first < n ? pattern.indexOf(']', first + 1) : -1;
                if (close < 0) {
                    regex.append(literal(c));
                    continue;
                }
                regex.append(negated ? "[^" : "[");
                for (int k = first; k < close; k++) {
                    char d = pattern.charAt(k);
                    if (d == '-' && k > first && k < close - 1)
                        regex.append('-');
                    else
                        regex.append(literal(d));
                }
                regex.append(']');
                i = close;
            }
            else {
                regex.append(literal(c));
            }
        }
        return regex.append('$').toString();
    }

    /** A character as a regular expression that matches just it, in or out of a set. */
    private static String literal(char c)
    {
        if (Character.isLetterOrDigit(c))
            return String.valueOf(c);
        return String.format("\\x{%x}", (int) c);
    }

    /**
     * A query over INFORMATION_SCHEMA built from fixed SQL, with each value passed as a
     * parameter. A null argument places no condition.
     */
    private static final class Query
    {
        private final StringBuilder sql;
        private final List<String> parameters = new ArrayList<String>();

        Query(String select)
        {
            sql = new StringBuilder(select);
        }

        Query append(String text)
        {
            sql.append(text);
            return this;
        }

        /** The column matches the LIKE pattern, in any case. */
        Query pattern(String column, String pattern)
        {
            if (pattern != null) {
                sql.append(" AND REGEXP_LIKE(").append(column).append(", ?, 'i')");
                parameters.add(regex(pattern));
            }
            return this;
        }

        /** The column equals the name, in any case. */
        Query exact(String column, String name)
        {
            if (name != null) {
                sql.append(" AND UPPER(").append(column).append(") = UPPER(?)");
                parameters.add(name);
            }
            return this;
        }

        /** The expression is one of the values. */
        Query in(String expression, List<String> values)
        {
            sql.append(" AND ").append(expression).append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                parameters.add(values.get(i));
            }
            sql.append(')');
            return this;
        }

        Query orderBy(String columns)
        {
            sql.append(" ORDER BY ").append(columns);
            return this;
        }

        /** Runs the query; closing the result set closes its statement. */
        ResultSet run(Connection h2) throws SQLException
        {
            PreparedStatement statement = h2.prepareStatement(sql.toString());
            try {
                for (int i = 0; i < parameters.size(); i++)
                    statement.setString(i + 1, parameters.get(i));
                ResultSet result = statement.executeQuery();
                statement.closeOnCompletion();
                return result;
            }
            catch (SQLException e) {
                statement.close();
                throw e;
            }
        }
    }
}
