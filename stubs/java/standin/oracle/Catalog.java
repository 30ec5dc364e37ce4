/*
 * Part of the stand-in Oracle host, for tests and tries only: the Oracle data dictionary that the
 * Oracle driver's DatabaseMetaData and procedure calls read. Schema SYS gets the ALL_* views the
 * driver's SQL names, over H2's INFORMATION_SCHEMA, with Oracle's column names, codes and type
 * names; every row is computed from H2's catalog when it is read. Nothing here goes into the
 * driver.
 */
package standin.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the dictionary views on the H2 database of the stand-in. Each H2 schema is an Oracle
 * owner (user), under its own name, so that the names the views give can be used in SQL; the
 * system's own are SYS, which holds these views, and INFORMATION_SCHEMA. The driver calls only
 * the objects of SYS and SYSTEM "SYSTEM TABLE", so it reports INFORMATION_SCHEMA's as tables and
 * views. The driver's SQL names the views with and without "SYS.": each view also has a synonym
 * of the same name in schema PUBLIC, where H2 sessions start, as Oracle's public synonyms of its
 * dictionary (Oracle mode has DUAL already).
 *
 * Object ids: each kind of object is numbered in the order of owner and name, and its id is
 * eight times that number plus the kind (1 table or view, 2 synonym, 3 index, 4 sequence,
 * 5 procedure or function, 6 package), so ids are unique and stay the same while the catalog does
 * not change.
 *
 * The stored procedures are H2's aliases of public static Java methods. An alias whose method
 * returns an array is a PROCEDURE whose parameters are all IN/OUT (element i of the array is the
 * value of parameter i after the call, element 0 a function's return value); one whose method
 * returns a result set is a FUNCTION returning a REF CURSOR; one whose method returns nothing is a
 * PROCEDURE with IN parameters; any other is a FUNCTION returning the method's value, with IN
 * parameters. The package SYS.JAVA_XA, whose XA calls the host serves itself, has its object but
 * no arguments.
 */
public final class Catalog
{
    /** The H2 data types that are Oracle's NUMBER. */
    private static final String NUMBERS =
        "('TINYINT', 'SMALLINT', 'INTEGER', 'BIGINT', 'NUMERIC', 'DECIMAL', 'DECFLOAT')";

    /** The H2 character and binary string types whose length is their maximum length. */
    private static final String STRINGS =
        "('CHARACTER', 'CHARACTER VARYING', 'VARCHAR_IGNORECASE', 'BINARY', 'BINARY VARYING')";

    /**
     * An alias of H2's ROUTINES (R) with the object id of each routine (OID) and, for an alias of
     * more than one method, the number of the method (OVERLOAD, in the order of H2's specific
     * names), of the procedures and functions only.
     */
    private static final String ROUTINES =
        "(SELECT R.ROUTINE_SCHEMA, R.ROUTINE_NAME, R.SPECIFIC_SCHEMA, R.SPECIFIC_NAME, "
        + "R.ROUTINE_TYPE, R.DATA_TYPE, R.NUMERIC_PRECISION, R.NUMERIC_SCALE, "
        + "R.CHARACTER_MAXIMUM_LENGTH, R.DATETIME_PRECISION, "
        + "CAST(DENSE_RANK() OVER (ORDER BY R.ROUTINE_SCHEMA, R.ROUTINE_NAME) * 8 + 5 AS INTEGER) "
        + "AS OID, CAST(CASE WHEN COUNT(*) OVER (PARTITION BY R.ROUTINE_SCHEMA, R.ROUTINE_NAME) > 1 "
        + "THEN ROW_NUMBER() OVER (PARTITION BY R.ROUTINE_SCHEMA, R.ROUTINE_NAME "
        + "ORDER BY LENGTH(R.SPECIFIC_NAME), R.SPECIFIC_NAME) END AS VARCHAR(40)) AS OVERLOAD "
        + "FROM INFORMATION_SCHEMA.ROUTINES R WHERE R.ROUTINE_TYPE IN ('FUNCTION', 'PROCEDURE')) R";

    /** The Oracle object type of a routine of H2's ROUTINES (R). */
    private static final String ROUTINE_TYPE =
        "CASE WHEN R.DATA_TYPE = 'ARRAY' OR R.ROUTINE_TYPE = 'PROCEDURE' THEN 'PROCEDURE' "
        + "ELSE 'FUNCTION' END";

    /**
     * The Oracle type name (DATA_TYPE) of an H2 data type, with p the qualifier of H2's columns.
     * A column of H2's DATE type, and a TIMESTAMP(0) column, which is what DATE makes in Oracle
     * mode, is DATE; TIME has no Oracle type and is DATE too; BOOLEAN is NUMBER(1) in a table and
     * PL/SQL BOOLEAN as an argument. An argument's TIMESTAMP has no precision in its name. Types
     * Oracle does not have keep their H2 name.
     */
    private static String dataType(String p, boolean argument)
    {
        String timestamps;
        if (argument) {
            timestamps = "WHEN 'TIMESTAMP' THEN 'TIMESTAMP' "
                + "WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTAMP WITH TIME ZONE' "
                + "WHEN 'BOOLEAN' THEN 'PL/SQL BOOLEAN' ";
        }
        else {
            // Oracle reports a TIMESTAMP(0) column as TIMESTAMP(0). Here it shows as DATE, since
            // it cannot be told apart from one that DATE made in Oracle mode.
            timestamps = "WHEN 'TIMESTAMP' THEN CASE WHEN " + p + "DATETIME_PRECISION = 0 "
                + "THEN 'DATE' ELSE 'TIMESTAMP(' || " + p + "DATETIME_PRECISION || ')' END "
                + "WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTAMP(' || " + p + "DATETIME_PRECISION "
                + "|| ') WITH TIME ZONE' WHEN 'BOOLEAN' THEN 'NUMBER' ";
        }
        return "CAST(CASE WHEN " + p + "DATA_TYPE IN " + NUMBERS + " THEN 'NUMBER' ELSE CASE "
            + p + "DATA_TYPE WHEN 'CHARACTER' THEN 'CHAR' "
            + "WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN 'VARCHAR_IGNORECASE' THEN 'VARCHAR2' "
            + "WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN 'BINARY' THEN 'RAW' "
            + "WHEN 'BINARY VARYING' THEN 'RAW' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' "
            + "WHEN 'REAL' THEN 'FLOAT' WHEN 'DOUBLE PRECISION' THEN 'FLOAT' "
            + "WHEN 'DATE' THEN 'DATE' WHEN 'TIME' THEN 'DATE' WHEN 'TIME WITH TIME ZONE' THEN 'DATE' "
            + timestamps + "ELSE " + p + "DATA_TYPE END END AS VARCHAR(128))";
    }

    /**
     * DATA_PRECISION: the decimal digits of an integer or decimal (none for a decimal wider than
     * Oracle's 38 digits, such as a Java BigDecimal argument, or for DECFLOAT, Oracle-mode NUMBER
     * without precision), the binary digits of a floating point type, else none.
     */
    private static String precision(String p)
    {
        return "CAST(CASE " + p + "DATA_TYPE WHEN 'TINYINT' THEN 3 WHEN 'SMALLINT' THEN 5 "
            + "WHEN 'INTEGER' THEN 10 WHEN 'BIGINT' THEN 19 WHEN 'BOOLEAN' THEN 1 "
            + "WHEN 'NUMERIC' THEN CASE WHEN " + p + "NUMERIC_PRECISION <= 38 THEN "
            + p + "NUMERIC_PRECISION END "
            + "WHEN 'DECIMAL' THEN CASE WHEN " + p + "NUMERIC_PRECISION <= 38 THEN "
            + p + "NUMERIC_PRECISION END "
            + "WHEN 'REAL' THEN " + p + "NUMERIC_PRECISION "
            + "WHEN 'DOUBLE PRECISION' THEN " + p + "NUMERIC_PRECISION END AS INTEGER)";
    }

    /**
     * DATA_SCALE: 0 for an integer, the scale of a decimal that has a precision, the fractional
     * second digits of a timestamp, else none.
     */
    private static String scale(String p)
    {
        return "CAST(CASE WHEN " + p + "DATA_TYPE IN ('TINYINT', 'SMALLINT', 'INTEGER', 'BIGINT', "
            + "'BOOLEAN') THEN 0 WHEN " + p + "DATA_TYPE IN ('NUMERIC', 'DECIMAL') AND "
            + p + "NUMERIC_PRECISION <= 38 THEN " + p + "NUMERIC_SCALE "
            + "WHEN " + p + "DATA_TYPE IN ('TIMESTAMP', 'TIMESTAMP WITH TIME ZONE') AND "
            + p + "DATETIME_PRECISION > 0 THEN " + p + "DATETIME_PRECISION END AS INTEGER)";
    }

    /**
     * DATA_LENGTH of a column in bytes, as Oracle keeps it (one byte a character): the maximum
     * length of a string, 4000 for a LOB, 7 for a DATE, 11 for a TIMESTAMP, 13 with a time zone,
     * 22 for a NUMBER or FLOAT.
     */
    private static final String DATA_LENGTH =
        "CAST(CASE WHEN DATA_TYPE IN " + STRINGS + " THEN LEAST(CHARACTER_MAXIMUM_LENGTH, 2147483647) "
        + "WHEN DATA_TYPE IN ('CHARACTER LARGE OBJECT', 'BINARY LARGE OBJECT') THEN 4000 "
        + "WHEN DATA_TYPE IN ('DATE', 'TIME', 'TIME WITH TIME ZONE') THEN 7 "
        + "WHEN DATA_TYPE = 'TIMESTAMP' THEN CASE WHEN DATETIME_PRECISION = 0 THEN 7 ELSE 11 END "
        + "WHEN DATA_TYPE = 'TIMESTAMP WITH TIME ZONE' THEN 13 "
        + "WHEN DATA_TYPE IN " + NUMBERS + " OR DATA_TYPE IN ('REAL', 'DOUBLE PRECISION', 'BOOLEAN') "
        + "THEN 22 ELSE LEAST(COALESCE(CHARACTER_MAXIMUM_LENGTH, 0), 2147483647) END AS INTEGER)";

    /** The statements that make the dictionary, in order. */
    private static final String[] CATALOG = {
        "CREATE SCHEMA IF NOT EXISTS SYS",

        // Users: the schemas.
        "CREATE OR REPLACE VIEW SYS.ALL_USERS (USERNAME) AS "
        + "SELECT CAST(SCHEMA_NAME AS VARCHAR(128)) FROM INFORMATION_SCHEMA.SCHEMATA",

        // Objects: tables (H2's base and temporary tables) and views, synonyms, indexes,
        // sequences, the routines (one object for each alias) and the package JAVA_XA. All are
        // VALID.
        "CREATE OR REPLACE VIEW SYS.ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_ID, OBJECT_TYPE, STATUS) "
        + "AS SELECT CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(DENSE_RANK() OVER (ORDER BY TABLE_SCHEMA, TABLE_NAME) * 8 + 1 AS INTEGER), "
        + "CAST(CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS VARCHAR(19)), "
        + "CAST('VALID' AS VARCHAR(7)) FROM INFORMATION_SCHEMA.TABLES "
        + "UNION ALL "
        + "SELECT SYNONYM_SCHEMA, SYNONYM_NAME, "
        + "CAST(DENSE_RANK() OVER (ORDER BY SYNONYM_SCHEMA, SYNONYM_NAME) * 8 + 2 AS INTEGER), "
        + "'SYNONYM', 'VALID' FROM INFORMATION_SCHEMA.SYNONYMS "
        + "UNION ALL "
        + "SELECT INDEX_SCHEMA, INDEX_NAME, "
        + "CAST(DENSE_RANK() OVER (ORDER BY INDEX_SCHEMA, INDEX_NAME) * 8 + 3 AS INTEGER), "
        + "'INDEX', 'VALID' FROM INFORMATION_SCHEMA.INDEXES "
        + "UNION ALL "
        + "SELECT SEQUENCE_SCHEMA, SEQUENCE_NAME, "
        + "CAST(DENSE_RANK() OVER (ORDER BY SEQUENCE_SCHEMA, SEQUENCE_NAME) * 8 + 4 AS INTEGER), "
        + "'SEQUENCE', 'VALID' FROM INFORMATION_SCHEMA.SEQUENCES "
        + "UNION ALL "
        + "SELECT R.ROUTINE_SCHEMA, R.ROUTINE_NAME, MIN(R.OID), "
        + "MAX(" + ROUTINE_TYPE + "), 'VALID' FROM " + ROUTINES + " "
        + "GROUP BY R.ROUTINE_SCHEMA, R.ROUTINE_NAME "
        + "UNION ALL "
        + "SELECT 'SYS', 'JAVA_XA', 6, 'PACKAGE', 'VALID'",

        // The arguments of the routines, DATA_LEVEL 0 and outside any package: a function's
        // return value at POSITION 0 without a name (a REF CURSOR for a result set), then the
        // parameters at POSITION 1..n; SEQUENCE numbers the rows of one routine from 1.
        "CREATE OR REPLACE VIEW SYS.ALL_ARGUMENTS (OWNER, OBJECT_NAME, PACKAGE_NAME, OBJECT_ID, "
        + "OVERLOAD, ARGUMENT_NAME, POSITION, SEQUENCE, DATA_LEVEL, DATA_TYPE, DATA_LENGTH, "
        + "DATA_PRECISION, DATA_SCALE, IN_OUT) AS "
        + "SELECT CAST(R.ROUTINE_SCHEMA AS VARCHAR(128)), CAST(R.ROUTINE_NAME AS VARCHAR(128)), "
        + "CAST(NULL AS VARCHAR(128)), R.OID, R.OVERLOAD, "
        + "CAST(NULL AS VARCHAR(128)), 0, 1, 0, "
        + "CAST(CASE WHEN R.DATA_TYPE IS NULL THEN 'REF CURSOR' ELSE " + dataType("R.", true)
        + " END AS VARCHAR(128)), CAST(NULL AS INTEGER), " + precision("R.") + ", " + scale("R.")
        + ", CAST('OUT' AS VARCHAR(9)) FROM " + ROUTINES + " "
        + "WHERE R.ROUTINE_TYPE = 'FUNCTION' AND (R.DATA_TYPE IS NULL OR R.DATA_TYPE <> 'ARRAY') "
        + "UNION ALL "
        + "SELECT R.ROUTINE_SCHEMA, R.ROUTINE_NAME, NULL, R.OID, R.OVERLOAD, P.PARAMETER_NAME, "
        + "P.ORDINAL_POSITION, P.ORDINAL_POSITION + CASE WHEN " + ROUTINE_TYPE
        + " = 'FUNCTION' THEN 1 ELSE 0 END, 0, " + dataType("P.", true) + ", NULL, "
        + precision("P.") + ", " + scale("P.") + ", "
        + "CASE WHEN R.DATA_TYPE = 'ARRAY' THEN 'IN/OUT' ELSE 'IN' END "
        + "FROM " + ROUTINES + " JOIN INFORMATION_SCHEMA.PARAMETERS P "
        + "ON P.SPECIFIC_SCHEMA = R.SPECIFIC_SCHEMA AND P.SPECIFIC_NAME = R.SPECIFIC_NAME",

        // Synonyms, all local (no database link).
        "CREATE OR REPLACE VIEW SYS.ALL_SYNONYMS (OWNER, SYNONYM_NAME, TABLE_OWNER, TABLE_NAME, "
        + "DB_LINK) AS "
        + "SELECT CAST(SYNONYM_SCHEMA AS VARCHAR(128)), CAST(SYNONYM_NAME AS VARCHAR(128)), "
        + "CAST(SYNONYM_FOR_SCHEMA AS VARCHAR(128)), CAST(SYNONYM_FOR AS VARCHAR(128)), "
        + "CAST(NULL AS VARCHAR(128)) FROM INFORMATION_SCHEMA.SYNONYMS",

        // Tables: H2 keeps an estimate of the rows of each table, none of its blocks.
        "CREATE OR REPLACE VIEW SYS.ALL_TABLES (OWNER, TABLE_NAME, NUM_ROWS, BLOCKS) AS "
        + "SELECT CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "ROW_COUNT_ESTIMATE, CAST(NULL AS INTEGER) "
        + "FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE <> 'VIEW'",

        // The columns of the tables and views; COLUMN_ID counts from 1.
        "CREATE OR REPLACE VIEW SYS.ALL_TAB_COLUMNS (OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE, "
        + "DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, COLUMN_ID) AS "
        + "SELECT CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(COLUMN_NAME AS VARCHAR(128)), " + dataType("", false) + ", " + DATA_LENGTH + ", "
        + precision("") + ", " + scale("") + ", "
        + "CAST(CASE IS_NULLABLE WHEN 'NO' THEN 'N' ELSE 'Y' END AS VARCHAR(1)), "
        + "CAST(ORDINAL_POSITION AS INTEGER) FROM INFORMATION_SCHEMA.COLUMNS",

        // Constraints: CONSTRAINT_TYPE P primary key, U unique, R foreign key (referential), C
        // check; a foreign key names the key it refers to and its delete rule (H2's RESTRICT is
        // Oracle's NO ACTION).
        "CREATE OR REPLACE VIEW SYS.ALL_CONSTRAINTS (OWNER, CONSTRAINT_NAME, CONSTRAINT_TYPE, "
        + "TABLE_NAME, R_OWNER, R_CONSTRAINT_NAME, DELETE_RULE, DEFERRED) AS "
        + "SELECT CAST(C.CONSTRAINT_SCHEMA AS VARCHAR(128)), CAST(C.CONSTRAINT_NAME AS VARCHAR(128)), "
        + "CAST(CASE C.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' "
        + "WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END AS VARCHAR(1)), "
        + "CAST(C.TABLE_NAME AS VARCHAR(128)), CAST(R.UNIQUE_CONSTRAINT_SCHEMA AS VARCHAR(128)), "
        + "CAST(R.UNIQUE_CONSTRAINT_NAME AS VARCHAR(128)), "
        + "CAST(CASE R.DELETE_RULE WHEN 'RESTRICT' THEN 'NO ACTION' ELSE R.DELETE_RULE END "
        + "AS VARCHAR(11)), "
        + "CAST(CASE C.INITIALLY_DEFERRED WHEN 'YES' THEN 'DEFERRED' ELSE 'IMMEDIATE' END "
        + "AS VARCHAR(9)) "
        + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C "
        + "LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R "
        + "ON R.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = C.CONSTRAINT_NAME",

        // The columns of the key constraints, POSITION from 1. A foreign key column takes the
        // POSITION of the key column it refers to, so that the two pair by POSITION.
        "CREATE OR REPLACE VIEW SYS.ALL_CONS_COLUMNS (OWNER, CONSTRAINT_NAME, TABLE_NAME, "
        + "COLUMN_NAME, POSITION) AS "
        + "SELECT CAST(CONSTRAINT_SCHEMA AS VARCHAR(128)), CAST(CONSTRAINT_NAME AS VARCHAR(128)), "
        + "CAST(TABLE_NAME AS VARCHAR(128)), CAST(COLUMN_NAME AS VARCHAR(128)), "
        + "CAST(COALESCE(POSITION_IN_UNIQUE_CONSTRAINT, ORDINAL_POSITION) AS INTEGER) "
        + "FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",

        // Indexes, those H2 makes for its constraints too; UNIQUENESS UNIQUE or NONUNIQUE. H2
        // keeps no statistics of them.
        "CREATE OR REPLACE VIEW SYS.ALL_INDEXES (OWNER, INDEX_NAME, TABLE_OWNER, TABLE_NAME, "
        + "UNIQUENESS, DISTINCT_KEYS, LEAF_BLOCKS) AS "
        + "SELECT CAST(INDEX_SCHEMA AS VARCHAR(128)), CAST(INDEX_NAME AS VARCHAR(128)), "
        + "CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(CASE WHEN INDEX_TYPE_NAME = 'PRIMARY KEY' OR INDEX_TYPE_NAME LIKE 'UNIQUE%' "
        + "THEN 'UNIQUE' ELSE 'NONUNIQUE' END AS VARCHAR(9)), "
        + "CAST(NULL AS INTEGER), CAST(NULL AS INTEGER) FROM INFORMATION_SCHEMA.INDEXES",

        // The columns of the indexes, COLUMN_POSITION from 1, DESCEND ASC or DESC.
        "CREATE OR REPLACE VIEW SYS.ALL_IND_COLUMNS (INDEX_OWNER, INDEX_NAME, TABLE_OWNER, "
        + "TABLE_NAME, COLUMN_NAME, COLUMN_POSITION, DESCEND) AS "
        + "SELECT CAST(INDEX_SCHEMA AS VARCHAR(128)), CAST(INDEX_NAME AS VARCHAR(128)), "
        + "CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(COLUMN_NAME AS VARCHAR(128)), CAST(ORDINAL_POSITION AS INTEGER), "
        + "CAST(CASE ORDERING_SPECIFICATION WHEN 'DESC' THEN 'DESC' ELSE 'ASC' END AS VARCHAR(4)) "
        + "FROM INFORMATION_SCHEMA.INDEX_COLUMNS",

        // Grants on tables; H2 names no grantor, so the owner of the schema is the grantor.
        "CREATE OR REPLACE VIEW SYS.ALL_TAB_PRIVS (GRANTOR, GRANTEE, TABLE_SCHEMA, TABLE_NAME, "
        + "PRIVILEGE, GRANTABLE) AS "
        + "SELECT CAST(COALESCE(P.GRANTOR, S.SCHEMA_OWNER) AS VARCHAR(128)), "
        + "CAST(P.GRANTEE AS VARCHAR(128)), CAST(P.TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(P.TABLE_NAME AS VARCHAR(128)), CAST(P.PRIVILEGE_TYPE AS VARCHAR(40)), "
        + "CAST(CASE P.IS_GRANTABLE WHEN 'YES' THEN 'YES' ELSE 'NO' END AS VARCHAR(3)) "
        + "FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES P "
        + "JOIN INFORMATION_SCHEMA.SCHEMATA S ON S.SCHEMA_NAME = P.TABLE_SCHEMA",

        // Grants on single columns: the column privileges that no grant on the table gives. H2
        // grants on tables only, so there are none.
        "CREATE OR REPLACE VIEW SYS.ALL_COL_PRIVS (GRANTOR, GRANTEE, TABLE_SCHEMA, TABLE_NAME, "
        + "COLUMN_NAME, PRIVILEGE, GRANTABLE) AS "
        + "SELECT CAST(COALESCE(C.GRANTOR, S.SCHEMA_OWNER) AS VARCHAR(128)), "
        + "CAST(C.GRANTEE AS VARCHAR(128)), CAST(C.TABLE_SCHEMA AS VARCHAR(128)), "
        + "CAST(C.TABLE_NAME AS VARCHAR(128)), CAST(C.COLUMN_NAME AS VARCHAR(128)), "
        + "CAST(C.PRIVILEGE_TYPE AS VARCHAR(40)), "
        + "CAST(CASE C.IS_GRANTABLE WHEN 'YES' THEN 'YES' ELSE 'NO' END AS VARCHAR(3)) "
        + "FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES C "
        + "JOIN INFORMATION_SCHEMA.SCHEMATA S ON S.SCHEMA_NAME = C.TABLE_SCHEMA "
        + "WHERE NOT EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES T "
        + "WHERE T.GRANTEE = C.GRANTEE AND T.TABLE_SCHEMA = C.TABLE_SCHEMA "
        + "AND T.TABLE_NAME = C.TABLE_NAME AND T.PRIVILEGE_TYPE = C.PRIVILEGE_TYPE)",

        // The columns that triggers set. H2 keeps no columns of its Java triggers; a column with
        // an ON UPDATE expression, which H2 sets on each update of its row as a trigger would, is
        // listed.
        "CREATE OR REPLACE VIEW SYS.ALL_TRIGGER_COLS (TABLE_OWNER, TABLE_NAME, COLUMN_NAME) AS "
        + "SELECT CAST(TABLE_SCHEMA AS VARCHAR(128)), CAST(TABLE_NAME AS VARCHAR(128)), "
        + "CAST(COLUMN_NAME AS VARCHAR(128)) "
        + "FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_ON_UPDATE IS NOT NULL",
    };

    /** The views, each also named by a public synonym. */
    private static final String[] VIEWS = {
        "ALL_USERS", "ALL_OBJECTS", "ALL_ARGUMENTS", "ALL_SYNONYMS", "ALL_TABLES",
        "ALL_TAB_COLUMNS", "ALL_CONSTRAINTS", "ALL_CONS_COLUMNS", "ALL_INDEXES",
        "ALL_IND_COLUMNS", "ALL_TAB_PRIVS", "ALL_COL_PRIVS", "ALL_TRIGGER_COLS",
    };

    private Catalog()
    {
    }

    /**
     * Creates schema SYS, its dictionary views and their synonyms in PUBLIC.
     */
    static void create(Connection h2) throws SQLException
    {
        Statement statement = h2.createStatement();
        try {
            for (int i = 0; i < CATALOG.length; i++)
                statement.execute(CATALOG[i]);
            for (int i = 0; i < VIEWS.length; i++)
                statement.execute("CREATE OR REPLACE SYNONYM PUBLIC." + VIEWS[i] + " FOR SYS." + VIEWS[i]);
        }
        finally {
            statement.close();
        }
    }
}
