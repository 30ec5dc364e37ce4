/*
 * Part of the DB2 stand-in host, for tests and tries only: the DB2 catalog that the DB2 driver's
 * DatabaseMetaData reads. Schema SYSIBM gets the catalog tables of a DB2 UDB server as views over
 * H2's INFORMATION_SCHEMA, with the DB2 names, codes and meanings of their columns, and the real
 * table SYSIBM.SYSPLAN that the host fills when the driver binds its package. Every row is
 * computed from H2's catalog when it is read.
 */
package standin.db2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the SYSIBM catalog on the H2 database of the stand-in. Each H2 schema is a DB2 schema
 * (creator); INFORMATION_SCHEMA and SYSIBM count as the system's own, defined by SYSIBM. H2's
 * aliases are the stored procedures: an alias whose method returns an array hands back the values
 * of its arguments after the call, so its parameters are INOUT, and those of any other alias IN.
 * H2 keeps no column privileges of their own, statistics or packages, so the catalog has none.
 */
public final class Catalog
{
    /**
     * The DB2 column type (COLTYPE) of an H2 data type; H2's types with a time zone are DB2's
     * without, and the types DB2 does not have keep the first eight characters of their H2 name.
     */
    private static final String COLTYPE =
        "CAST(CASE DATA_TYPE WHEN 'CHARACTER' THEN 'CHAR' WHEN 'BINARY' THEN 'CHAR' "
        + "WHEN 'CHARACTER VARYING' THEN 'VARCHAR' WHEN 'VARCHAR_IGNORECASE' THEN 'VARCHAR' "
        + "WHEN 'BINARY VARYING' THEN 'VARCHAR' WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' "
        + "WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' WHEN 'NUMERIC' THEN 'DECIMAL' "
        + "WHEN 'DOUBLE PRECISION' THEN 'DOUBLE' WHEN 'TIMESTAMP' THEN 'TIMESTMP' "
        + "WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTMP' WHEN 'TIME WITH TIME ZONE' THEN 'TIME' "
        + "ELSE DATA_TYPE END AS VARCHAR(8))";

    /** The DB2 type name (TYPENAME) of an H2 data type; binary strings are the FOR BIT DATA ones. */
    private static final String TYPENAME =
        "CAST(CASE DATA_TYPE WHEN 'BINARY' THEN 'CHARACTER' "
        + "WHEN 'CHARACTER VARYING' THEN 'VARCHAR' WHEN 'VARCHAR_IGNORECASE' THEN 'VARCHAR' "
        + "WHEN 'BINARY VARYING' THEN 'VARCHAR' WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' "
        + "WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' WHEN 'NUMERIC' THEN 'DECIMAL' "
        + "WHEN 'DOUBLE PRECISION' THEN 'DOUBLE' WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTAMP' "
        + "WHEN 'TIME WITH TIME ZONE' THEN 'TIME' ELSE DATA_TYPE END AS VARCHAR(128))";

    /**
     * LENGTH as DB2 keeps it: the storage length of the fixed types, the precision of a decimal
     * and the maximum length of a string. H2's unlimited decimal (a Java BigDecimal argument)
     * becomes DB2's largest, DECIMAL(31, 15).
     */
    private static final String LENGTH =
        "CAST(CASE DATA_TYPE WHEN 'SMALLINT' THEN 2 WHEN 'INTEGER' THEN 4 WHEN 'BIGINT' THEN 8 "
        + "WHEN 'REAL' THEN 4 WHEN 'DOUBLE PRECISION' THEN 8 WHEN 'DATE' THEN 4 WHEN 'TIME' THEN 3 "
        + "WHEN 'TIME WITH TIME ZONE' THEN 3 WHEN 'TIMESTAMP' THEN 10 "
        + "WHEN 'TIMESTAMP WITH TIME ZONE' THEN 10 WHEN 'NUMERIC' THEN LEAST(NUMERIC_PRECISION, 31) "
        + "ELSE LEAST(COALESCE(CHARACTER_MAXIMUM_LENGTH, 0), 2147483647) END AS INTEGER)";

    /** SCALE: that of a decimal, the fractional second digits of a timestamp, else 0. */
    private static final String SCALE =
        "CAST(CASE DATA_TYPE WHEN 'NUMERIC' THEN CASE WHEN NUMERIC_PRECISION > 31 "
        + "THEN LEAST(NUMERIC_SCALE, 15) ELSE NUMERIC_SCALE END "
        + "WHEN 'TIMESTAMP' THEN DATETIME_PRECISION WHEN 'TIMESTAMP WITH TIME ZONE' "
        + "THEN DATETIME_PRECISION ELSE 0 END AS SMALLINT)";

    /** CODEPAGE: 1208 (UTF-8) for character strings, 0 for bit data and the other types. */
    private static final String CODEPAGE =
        "CAST(CASE WHEN DATA_TYPE IN ('CHARACTER', 'CHARACTER VARYING', 'VARCHAR_IGNORECASE', "
        + "'CHARACTER LARGE OBJECT') THEN 1208 ELSE 0 END AS SMALLINT)";

    /** The DB2 code of a referential rule: A no action, C cascade, N set null, R restrict. */
    private static String rule(String column)
    {
        return "CAST(CASE " + column + " WHEN 'CASCADE' THEN 'C' WHEN 'SET NULL' THEN 'N' "
            + "WHEN 'RESTRICT' THEN 'R' ELSE 'A' END AS CHAR(1))";
    }

    /** The code of a privilege among the grants P on one table: G grantable, Y held, N not held. */
    private static String auth(String privilege)
    {
        return "COALESCE(MAX(CASE WHEN P.PRIVILEGE_TYPE = '" + privilege + "' THEN "
            + "CASE P.IS_GRANTABLE WHEN 'YES' THEN 'G' ELSE 'Y' END END), 'N')";
    }

    /** The statements that make the catalog, in order: later views read earlier ones. */
    private static final String[] CATALOG = {
        "CREATE SCHEMA IF NOT EXISTS SYSIBM",

        // Filled by the host when the driver binds its package.
        "CREATE TABLE IF NOT EXISTS SYSIBM.SYSPLAN (NAME VARCHAR(128), TOTALSECT INTEGER)",

        // Schemas; the system's own are owned by SYSIBM.
        "CREATE OR REPLACE VIEW SYSIBM.SYSSCHEMATA (NAME, OWNER, REMARKS) AS "
        + "SELECT CAST(SCHEMA_NAME AS VARCHAR(128)), "
        + "CAST(CASE WHEN SCHEMA_NAME IN ('INFORMATION_SCHEMA', 'SYSIBM') THEN 'SYSIBM' "
        + "ELSE SCHEMA_OWNER END AS VARCHAR(128)), CAST(REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.SCHEMATA",

        // Tables (T), views (V), created temporary tables (G) and aliases (A), which are H2's
        // synonyms; H2's session-local temporary tables are not in the catalog, as DB2's declared
        // ones are not. DEFINER is the owner of the schema.
        "CREATE OR REPLACE VIEW SYSIBM.SYSTABLES (NAME, CREATOR, TYPE, DEFINER, REMARKS) AS "
        + "SELECT CAST(T.TABLE_NAME AS VARCHAR(128)), CAST(T.TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(CASE T.TABLE_TYPE WHEN 'VIEW' THEN 'V' WHEN 'GLOBAL TEMPORARY' THEN 'G' "
        + "ELSE 'T' END AS CHAR(1)), S.OWNER, CAST(T.REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.TABLES T JOIN SYSIBM.SYSSCHEMATA S ON S.NAME = T.TABLE_SCHEMA "
        + "WHERE T.TABLE_TYPE <> 'LOCAL TEMPORARY' "
        + "UNION ALL "
        + "SELECT CAST(Y.SYNONYM_NAME AS VARCHAR(128)), CAST(Y.SYNONYM_SCHEMA AS VARCHAR(128)), "
        + "CAST('A' AS CHAR(1)), S.OWNER, CAST(Y.REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.SYNONYMS Y JOIN SYSIBM.SYSSCHEMATA S ON S.NAME = Y.SYNONYM_SCHEMA",

        // Columns; COLNO counts from 0. GENERATED is A for a column generated always (identity or
        // expression), D for an identity generated by default, else blank; ROWCHANGETIMESTAMP is
        // Y for a column that H2 sets on every update.
        "CREATE OR REPLACE VIEW SYSIBM.SYSCOLUMNS (NAME, TBNAME, TBCREATOR, COLNO, COLTYPE, "
        + "TYPENAME, LENGTH, SCALE, CODEPAGE, NULLS, \"DEFAULT\", GENERATED, ROWCHANGETIMESTAMP, "
        + "REMARKS) AS "
        + "SELECT CAST(COLUMN_NAME AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(ORDINAL_POSITION - 1 AS SMALLINT), "
        + COLTYPE + ", " + TYPENAME + ", " + LENGTH + ", " + SCALE + ", " + CODEPAGE + ", "
        + "CAST(CASE IS_NULLABLE WHEN 'NO' THEN 'N' ELSE 'Y' END AS CHAR(1)), "
        + "CAST(COLUMN_DEFAULT AS VARCHAR(254)), "
        + "CAST(CASE WHEN IDENTITY_GENERATION = 'ALWAYS' OR IS_GENERATED = 'ALWAYS' THEN 'A' "
        + "WHEN IDENTITY_GENERATION = 'BY DEFAULT' THEN 'D' ELSE ' ' END AS CHAR(1)), "
        + "CAST(CASE WHEN COLUMN_ON_UPDATE IS NULL THEN 'N' ELSE 'Y' END AS CHAR(1)), "
        + "CAST(REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.COLUMNS",

        // Indexes: UNIQUERULE P primary key, U unique, D duplicates allowed.
        "CREATE OR REPLACE VIEW SYSIBM.SYSINDEXES (NAME, CREATOR, TBNAME, TBCREATOR, UNIQUERULE, "
        + "COLCOUNT) AS "
        + "SELECT CAST(I.INDEX_NAME AS VARCHAR(128)), CAST(I.INDEX_SCHEMA AS VARCHAR(128)), "
        + "CAST(I.TABLE_NAME AS VARCHAR(128)), CAST(I.TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(CASE WHEN I.INDEX_TYPE_NAME = 'PRIMARY KEY' THEN 'P' "
        + "WHEN I.INDEX_TYPE_NAME LIKE 'UNIQUE%' THEN 'U' ELSE 'D' END AS CHAR(1)), "
        + "CAST((SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEX_COLUMNS C "
        + "WHERE C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME) AS SMALLINT) "
        + "FROM INFORMATION_SCHEMA.INDEXES I",

        // The key columns of each index, COLSEQ from 1, COLORDER A ascending or D descending.
        "CREATE OR REPLACE VIEW SYSIBM.SYSINDEXCOLUSE (INDSCHEMA, INDNAME, COLNAME, COLSEQ, "
        + "COLORDER) AS "
        + "SELECT CAST(INDEX_SCHEMA AS VARCHAR(128)), CAST(INDEX_NAME AS VARCHAR(128)), "
        + "CAST(COLUMN_NAME AS VARCHAR(128)), CAST(ORDINAL_POSITION AS SMALLINT), "
        + "CAST(CASE ORDERING_SPECIFICATION WHEN 'DESC' THEN 'D' ELSE 'A' END AS CHAR(1)) "
        + "FROM INFORMATION_SCHEMA.INDEX_COLUMNS",

        // Table constraints: CONSTRAINTYP P primary key, U unique, F foreign key, K check.
        "CREATE OR REPLACE VIEW SYSIBM.SYSTABCONST (NAME, TBCREATOR, TBNAME, CONSTRAINTYP, "
        + "REMARKS) AS "
        + "SELECT CAST(CONSTRAINT_NAME AS VARCHAR(128)), CAST(TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' "
        + "WHEN 'FOREIGN KEY' THEN 'F' ELSE 'K' END AS CHAR(1)), CAST(REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS",

        // The columns of the key constraints. The column of a foreign key takes the COLSEQ of
        // the parent key column it refers to, so that the two pair by COLSEQ as in DB2.
        "CREATE OR REPLACE VIEW SYSIBM.SYSKEYCOLUSE (CONSTNAME, TBCREATOR, TBNAME, COLNAME, "
        + "COLSEQ) AS "
        + "SELECT CAST(CONSTRAINT_NAME AS VARCHAR(128)), CAST(TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(TABLE_NAME AS VARCHAR(128)), CAST(COLUMN_NAME AS VARCHAR(128)), "
        + "CAST(COALESCE(POSITION_IN_UNIQUE_CONSTRAINT, ORDINAL_POSITION) AS SMALLINT) "
        + "FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",

        // Foreign keys: the dependent table, the parent table and its key (REFKEYNAME).
        "CREATE OR REPLACE VIEW SYSIBM.SYSRELS (CREATOR, TBNAME, RELNAME, REFTBNAME, "
        + "REFTBCREATOR, REFKEYNAME, DELETERULE, UPDATERULE) AS "
        + "SELECT CAST(F.TABLE_SCHEMA AS VARCHAR(128)), CAST(F.TABLE_NAME AS VARCHAR(128)), "
        + "CAST(R.CONSTRAINT_NAME AS VARCHAR(128)), CAST(P.TABLE_NAME AS VARCHAR(128)), "
        + "CAST(P.TABLE_SCHEMA AS VARCHAR(128)), CAST(R.UNIQUE_CONSTRAINT_NAME AS VARCHAR(128)), "
        + rule("R.DELETE_RULE") + ", " + rule("R.UPDATE_RULE") + " "
        + "FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R "
        + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS F ON F.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA "
        + "AND F.CONSTRAINT_NAME = R.CONSTRAINT_NAME "
        + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS P "
        + "ON P.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA "
        + "AND P.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME",

        // Stored procedures: H2's aliases, one row for each method (specific name).
        "CREATE OR REPLACE VIEW SYSIBM.SYSPROCEDURES (PROCSCHEMA, PROCNAME, SPECIFICNAME, "
        + "REMARKS) AS "
        + "SELECT CAST(ROUTINE_SCHEMA AS VARCHAR(128)), CAST(ROUTINE_NAME AS VARCHAR(128)), "
        + "CAST(SPECIFIC_NAME AS VARCHAR(128)), CAST(REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE IN ('FUNCTION', 'PROCEDURE')",

        // Their parameters, ORDINAL from 1; PARM_MODE IN or INOUT.
        "CREATE OR REPLACE VIEW SYSIBM.SYSPROCPARMS (PROCSCHEMA, PROCNAME, SPECIFICNAME, ORDINAL, "
        + "PARMNAME, TYPENAME, LENGTH, SCALE, CODEPAGE, PARM_MODE) AS "
        + "SELECT CAST(R.ROUTINE_SCHEMA AS VARCHAR(128)), CAST(R.ROUTINE_NAME AS VARCHAR(128)), "
        + "CAST(R.SPECIFIC_NAME AS VARCHAR(128)), CAST(P.ORDINAL_POSITION AS SMALLINT), "
        + "CAST(P.PARAMETER_NAME AS VARCHAR(128)), " + qualify(TYPENAME) + ", "
        + qualify(LENGTH) + ", " + qualify(SCALE) + ", " + qualify(CODEPAGE) + ", "
        + "CAST(CASE WHEN R.DATA_TYPE = 'ARRAY' THEN 'INOUT' ELSE 'IN' END AS VARCHAR(5)) "
        + "FROM INFORMATION_SCHEMA.ROUTINES R JOIN INFORMATION_SCHEMA.PARAMETERS P "
        + "ON P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME "
        + "WHERE R.ROUTINE_TYPE IN ('FUNCTION', 'PROCEDURE')",

        // Table privileges, one row for each grantor, grantee and table: Y held, G held with the
        // grant option, N not held. The owner of a user schema holds CONTROL and every privilege
        // on its tables and views, from SYSIBM, as DB2 records for a creator.
        "CREATE OR REPLACE VIEW SYSIBM.SYSTABAUTH (GRANTOR, GRANTEE, TCREATOR, TTNAME, "
        + "CONTROLAUTH, ALTERAUTH, DELETEAUTH, INDEXAUTH, INSERTAUTH, SELECTAUTH, REFAUTH, "
        + "UPDATEAUTH) AS "
        + "SELECT CAST('SYSIBM' AS VARCHAR(128)), S.OWNER, T.CREATOR, T.NAME, CAST('Y' AS CHAR(1)), "
        + "CAST('G' AS CHAR(1)), CAST('G' AS CHAR(1)), CAST('G' AS CHAR(1)), CAST('G' AS CHAR(1)), "
        + "CAST('G' AS CHAR(1)), CAST('G' AS CHAR(1)), CAST('G' AS CHAR(1)) "
        + "FROM SYSIBM.SYSTABLES T JOIN SYSIBM.SYSSCHEMATA S ON S.NAME = T.CREATOR "
        + "WHERE T.TYPE IN ('T', 'V', 'G') AND S.OWNER <> 'SYSIBM' "
        + "UNION ALL "
        + "SELECT CAST(COALESCE(P.GRANTOR, S.OWNER) AS VARCHAR(128)), "
        + "CAST(P.GRANTEE AS VARCHAR(128)), CAST(P.TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(P.TABLE_NAME AS VARCHAR(128)), CAST('N' AS CHAR(1)), CAST('N' AS CHAR(1)), "
        + "CAST(" + auth("DELETE") + " AS CHAR(1)), CAST('N' AS CHAR(1)), "
        + "CAST(" + auth("INSERT") + " AS CHAR(1)), CAST(" + auth("SELECT") + " AS CHAR(1)), "
        + "CAST('N' AS CHAR(1)), CAST(" + auth("UPDATE") + " AS CHAR(1)) "
        + "FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES P "
        + "JOIN SYSIBM.SYSSCHEMATA S ON S.NAME = P.TABLE_SCHEMA "
        + "GROUP BY COALESCE(P.GRANTOR, S.OWNER), P.GRANTEE, P.TABLE_SCHEMA, P.TABLE_NAME",

        // Privileges on single columns (PRIVTYPE U update, R references; GRANTABLE G or N): those
        // that no table privilege of the same grantee gives. H2 grants on tables only, so there
        // are none.
        "CREATE OR REPLACE VIEW SYSIBM.SYSCOLAUTH (GRANTOR, GRANTEE, CREATOR, TNAME, COLNAME, "
        + "PRIVTYPE, GRANTABLE) AS "
        + "SELECT CAST(COALESCE(C.GRANTOR, S.OWNER) AS VARCHAR(128)), "
        + "CAST(C.GRANTEE AS VARCHAR(128)), CAST(C.TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(C.TABLE_NAME AS VARCHAR(128)), CAST(C.COLUMN_NAME AS VARCHAR(128)), "
        + "CAST(CASE C.PRIVILEGE_TYPE WHEN 'UPDATE' THEN 'U' ELSE 'R' END AS CHAR(1)), "
        + "CAST(CASE C.IS_GRANTABLE WHEN 'YES' THEN 'G' ELSE 'N' END AS CHAR(1)) "
        + "FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES C "
        + "JOIN SYSIBM.SYSSCHEMATA S ON S.NAME = C.TABLE_SCHEMA "
        + "WHERE C.PRIVILEGE_TYPE IN ('UPDATE', 'REFERENCES') AND NOT EXISTS (SELECT * "
        + "FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES T WHERE T.GRANTEE = C.GRANTEE "
        + "AND T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_NAME = C.TABLE_NAME "
        + "AND T.PRIVILEGE_TYPE = C.PRIVILEGE_TYPE)",

        // User-defined distinct types (METATYPE T): H2's domains, with the type they are based on.
        "CREATE OR REPLACE VIEW SYSIBM.SYSDATATYPES (NAME, SCHEMA, SOURCENAME, METATYPE, REMARKS) "
        + "AS SELECT CAST(DOMAIN_NAME AS VARCHAR(128)), CAST(DOMAIN_SCHEMA AS VARCHAR(128)), "
        + TYPENAME + ", CAST('T' AS CHAR(1)), CAST(REMARKS AS VARCHAR(254)) "
        + "FROM INFORMATION_SCHEMA.DOMAINS",
    };

    private Catalog()
    {
    }

    /** Makes the H2 columns of an expression those of the parameter P. */
    private static String qualify(String expression)
    {
        return expression.replaceAll("\\b(DATA_TYPE|NUMERIC_PRECISION|NUMERIC_SCALE|"
            + "DATETIME_PRECISION|CHARACTER_MAXIMUM_LENGTH)\\b", "P.$1");
    }

    /**
     * Creates schema SYSIBM, its catalog views and SYSIBM.SYSPLAN. H2's own SYSIBM.SYSDUMMY1 of
     * its DB2 mode keeps answering, as no object of that name is made.
     */
    static void create(Connection h2) throws SQLException
    {
        // The SYSIBM views carry only the columns listed in CATALOG, far fewer than DB2's catalog
        // tables of the same names.
        Statement statement = h2.createStatement();
        try {
            for (int i = 0; i < CATALOG.length; i++)
                statement.execute(CATALOG[i]);
        }
        finally {
            statement.close();
        }
    }
}
