/*
 * Part of the stand-in Informix host, for tests and tries only: the system catalog of each
 * Informix database that the Informix driver's DatabaseMetaData reads (systables, syscolumns,
 * sysindexes, sysconstraints, sysreferences, sysprocedures, sysprocbody, systabauth, syscolauth,
 * sysusers) and the database list sysmaster:sysdatabases, as views over H2's INFORMATION_SCHEMA
 * with the Informix names, codes and meanings of their columns. Every row is computed from H2's
 * catalog when it is read. Nothing here goes into the driver.
 */
package standin.informix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Creates the catalog views of one Informix database on the H2 database of the stand-in.
 *
 * Databases. Each Informix database is an H2 schema. {@link #create} makes the views in the schema
 * of the database it is given; the host calls it whenever it makes a database schema. The
 * databases are the schemas that hold a SYSTABLES view, that is those create was called for:
 * SYSMASTER.SYSDATABASES lists them, whatever other schemas (INFORMATION_SCHEMA, PUBLIC,
 * SYSMASTER) H2 has. Its columns are name, owner and is_logging (always 1: every database of the
 * stand-in is logged; whether one is ANSI only the host knows, so there is no is_ansi).
 *
 * Names. Informix folds unquoted names to lower case, H2 to upper case, so a name that is all
 * upper case in H2 is shown in lower case and any other name as it is ("ORDERS" is orders, a
 * quoted "Orders" stays Orders); two names that differ only in case are not told apart. The owner
 * of a database's tables, indexes, constraints and routines is the owner of its schema (H2 has no
 * owners of its own), folded the same way; the catalog's own views are owned by informix.
 *
 * Ids. The catalog views have the tabids below 100 that Informix gives its catalog tables
 * (systables 1, syscolumns 2, ...); the other tables, views and synonyms of the schema are
 * numbered from 100 in the order of their H2 names, constraints from 1 in the order of their names
 * and routines from 1 in the order of name and specific name. The ids are computed on each read:
 * they stay the same while the schema does not change.
 *
 * Types. syscolumns gives coltype (0x100 added for NOT NULL) and collength in the Informix form:
 * the length of a character type, (precision << 8) | scale of a decimal, (digits << 8) |
 * (start << 4) | end of a datetime. Where H2 cannot tell two Informix types apart the rule is:
 * <ul>
 * <li>CHARACTER is char; CHARACTER VARYING (and VARCHAR_IGNORECASE) up to 255 characters is
 * varchar, longer is lvarchar (extended id 1); nvarchar is varchar;</li>
 * <li>TINYINT and SMALLINT are smallint; INTEGER is integer, serial when it is an identity
 * column; BIGINT is int8, serial8 when it is an identity column;</li>
 * <li>REAL is smallfloat; DOUBLE PRECISION and FLOAT are float; NUMERIC, DECIMAL and DECFLOAT are
 * decimal (a precision above 32 becomes a floating decimal(32));</li>
 * <li>DATE is date; TIMESTAMP(n) is datetime year to second for n = 0, else year to fraction(n),
 * at most 5; TIME(n) is datetime hour to second or hour to fraction(n); with a time zone the
 * same;</li>
 * <li>BOOLEAN is boolean (41, extended id 5);</li>
 * <li>CHARACTER LARGE OBJECT is text and BINARY LARGE OBJECT is byte, except in a column of the
 * domain SMARTCLOB, which is clob (41, extended id 11), or SMARTBLOB, which is blob (41, extended
 * id 10). create makes both domains in the database's schema: the host's DDL rewrite writes
 * Informix's clob and blob as SMARTCLOB and SMARTBLOB, text and byte as plain CLOB and BLOB;</li>
 * <li>BINARY and BINARY VARYING are byte; any other type is char of its length.</li>
 * </ul>
 *
 * Indexes, constraints, references. sysindexes has H2's indexes, U for a unique or primary key
 * index, else D, with part1..part16 the column numbers (negative for a descending column, 0 for
 * none); sysconstraints has H2's primary key (P), unique (U), referential (R) and check (C)
 * constraints, with the H2 index that backs them; sysreferences the referential ones, delrule C
 * cascade, N set null, D set default, R otherwise, and the same for updrule.
 *
 * Routines. The stored procedures are H2's aliases of public static Java methods in the schema.
 * sysprocedures has one row for each method (procname, owner, procid, numargs, isproc 't' for a
 * method returning nothing, else 'f', retsize 0 for one returning nothing, else 4), and
 * sysprocbody its declaration text under datakey 'T' in chunks of 256 characters (seqno from 0):
 * "create procedure name(p1 type, ...) returning type, ...;", where a method returning a result
 * set returns the types of its columns (H2 calls it with the column list connection to learn
 * them), a method returning one value that value's type, and a void one nothing. The parameters
 * are H2's (named p1, p2, ...); a java.sql.Connection first argument is not one.
 *
 * Privileges and users. systabauth has one row for each grantee of H2's table privileges on a
 * table, tabauth "su-idxar-" with a letter for each privilege held (upper case when it is
 * grantable, '-' for one not held; H2 has select, update, insert and delete), the schema owner as
 * grantor; syscolauth is empty, as H2 keeps no grants on single columns; sysusers has H2's users,
 * usertype D for an administrator, else C.
 *
 * What the host's SQL rewrite has to do for the driver's catalog queries: the column
 * sysreferences.primary has a name that is a keyword in H2, so it is quoted after a dot
 * (r.primary as r."PRIMARY"); in an ANSI database the driver names the catalog tables with their
 * owner, "informix".systables, as Informix needs there, and that owner, which is no H2 schema, is
 * dropped (the views are in the database's own schema); sysmaster:sysdatabases is
 * SYSMASTER.SYSDATABASES.
 */
public final class Catalog
{
    /** The catalog views and the tabids they have, those of the Informix catalog tables. */
    private static final String CATALOG_IDS =
        "(VALUES ('SYSTABLES', 1), ('SYSCOLUMNS', 2), ('SYSINDEXES', 3), ('SYSTABAUTH', 4), "
        + "('SYSCOLAUTH', 5), ('SYSUSERS', 7), ('SYSCONSTRAINTS', 11), ('SYSREFERENCES', 12), "
        + "('SYSPROCEDURES', 16), ('SYSPROCBODY', 17)) K(NAME, ID)";

    private Catalog()
    {
    }

    /**
     * An H2 name as Informix shows it: lower case when it is all upper case, else as it is.
     */
    private static String fold(String name)
    {
        return "CASE WHEN " + name + " = UPPER(" + name + ") THEN LOWER(" + name + ") ELSE " + name
            + " END";
    }

    /** A string literal of the text, its quotes doubled. */
    private static String literal(String text)
    {
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * The Informix type code (coltype without the NOT NULL flag) of the H2 column C of
     * INFORMATION_SCHEMA.COLUMNS.
     */
    private static final String COLTYPE =
        "CASE WHEN C.DOMAIN_NAME = 'SMARTBLOB' OR C.DOMAIN_NAME = 'SMARTCLOB' THEN 41 "
        + "WHEN C.DATA_TYPE = 'CHARACTER' THEN 0 "
        + "WHEN C.DATA_TYPE IN ('CHARACTER VARYING', 'VARCHAR_IGNORECASE') THEN "
        + "CASE WHEN C.CHARACTER_MAXIMUM_LENGTH <= 255 THEN 13 ELSE 40 END "
        + "WHEN C.DATA_TYPE IN ('TINYINT', 'SMALLINT') THEN 1 "
        + "WHEN C.DATA_TYPE = 'INTEGER' THEN CASE WHEN C.IS_IDENTITY = 'YES' THEN 6 ELSE 2 END "
        + "WHEN C.DATA_TYPE = 'BIGINT' THEN CASE WHEN C.IS_IDENTITY = 'YES' THEN 18 ELSE 17 END "
        + "WHEN C.DATA_TYPE = 'REAL' THEN 4 "
        + "WHEN C.DATA_TYPE IN ('DOUBLE PRECISION', 'FLOAT') THEN 3 "
        + "WHEN C.DATA_TYPE IN ('NUMERIC', 'DECIMAL', 'DECFLOAT') THEN 5 "
        + "WHEN C.DATA_TYPE = 'DATE' THEN 7 "
        + "WHEN C.DATA_TYPE IN ('TIMESTAMP', 'TIMESTAMP WITH TIME ZONE', 'TIME', "
        + "'TIME WITH TIME ZONE') THEN 10 "
        + "WHEN C.DATA_TYPE = 'BOOLEAN' THEN 41 "
        + "WHEN C.DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 12 "
        + "WHEN C.DATA_TYPE IN ('BINARY LARGE OBJECT', 'BINARY', 'BINARY VARYING') THEN 11 "
        + "ELSE 0 END";

    /** The fraction digits of a datetime, at most the 5 that Informix keeps. */
    private static final String FRACTION = "LEAST(COALESCE(C.DATETIME_PRECISION, 0), 5)";

    /** The collength of the H2 column C, in the Informix form for its type. */
    private static final String COLLENGTH =
        "CASE WHEN C.DOMAIN_NAME = 'SMARTBLOB' OR C.DOMAIN_NAME = 'SMARTCLOB' THEN 72 "
        + "WHEN C.DATA_TYPE IN ('CHARACTER VARYING', 'VARCHAR_IGNORECASE') THEN "
        + "LEAST(C.CHARACTER_MAXIMUM_LENGTH, 32739) "
        + "WHEN C.DATA_TYPE IN ('TINYINT', 'SMALLINT') THEN 2 "
        + "WHEN C.DATA_TYPE IN ('INTEGER', 'REAL', 'DATE') THEN 4 "
        + "WHEN C.DATA_TYPE IN ('BIGINT', 'DOUBLE PRECISION', 'FLOAT') THEN 8 "
        + "WHEN C.DATA_TYPE = 'BOOLEAN' THEN 1 "
        + "WHEN C.DATA_TYPE IN ('NUMERIC', 'DECIMAL') AND C.NUMERIC_PRECISION <= 32 THEN "
        + "C.NUMERIC_PRECISION * 256 + C.NUMERIC_SCALE "
        + "WHEN C.DATA_TYPE IN ('NUMERIC', 'DECIMAL', 'DECFLOAT') THEN 32 * 256 + 255 "
        + "WHEN C.DATA_TYPE IN ('TIMESTAMP', 'TIMESTAMP WITH TIME ZONE') THEN "
        + "(14 + " + FRACTION + ") * 256 + 10 + " + FRACTION + " "
        + "WHEN C.DATA_TYPE IN ('TIME', 'TIME WITH TIME ZONE') THEN "
        + "(6 + " + FRACTION + ") * 256 + 6 * 16 + 10 + " + FRACTION + " "
        + "WHEN C.DATA_TYPE IN ('CHARACTER LARGE OBJECT', 'BINARY LARGE OBJECT', 'BINARY', "
        + "'BINARY VARYING') THEN 56 "
        + "ELSE LEAST(COALESCE(C.CHARACTER_MAXIMUM_LENGTH, 0), 32767) END";

    /** The extended id of the H2 column C: that of lvarchar, boolean, blob or clob, else 0. */
    private static final String EXTENDED_ID =
        "CASE WHEN C.DOMAIN_NAME = 'SMARTBLOB' THEN 10 WHEN C.DOMAIN_NAME = 'SMARTCLOB' THEN 11 "
        + "WHEN C.DATA_TYPE = 'BOOLEAN' THEN 5 "
        + "WHEN C.DATA_TYPE IN ('CHARACTER VARYING', 'VARCHAR_IGNORECASE') "
        + "AND C.CHARACTER_MAXIMUM_LENGTH > 255 THEN 1 ELSE 0 END";

    /**
     * Makes the catalog views of the database in the H2 schema of that name (its exact name, or
     * else the one that matches it without regard to case), the domains SMARTBLOB and SMARTCLOB in
     * that schema, and, the first time, SYSMASTER.SYSDATABASES. Views already there are replaced,
     * so calling it again does no harm.
     *
     * @param h2        a session on the stand-in's H2 database
     * @param database  the name of the database, which names its schema
     */
    public static void create(Connection h2, String database) throws SQLException
    {
        String schema = database;
        try (PreparedStatement find = h2.prepareStatement("SELECT SCHEMA_NAME FROM "
            + "INFORMATION_SCHEMA.SCHEMATA WHERE UPPER(SCHEMA_NAME) = UPPER(?) "
            + "ORDER BY CASE WHEN SCHEMA_NAME = ? THEN 0 ELSE 1 END")) {
            find.setString(1, database);
            find.setString(2, database);
            try (ResultSet rs = find.executeQuery()) {
                if (rs.next())
                    schema = rs.getString(1);
            }
        }
        try (Statement statement = h2.createStatement()) {
            for (String sql : master())
                statement.execute(sql);
            for (String sql : views(schema))
                statement.execute(sql);
        }
    }

    /** The schema SYSMASTER with its database list and the declaration function. */
    private static String[] master()
    {
        // This database list has only name, owner and is_logging, unlike Informix's
        // sysmaster:sysdatabases, which also has columns such as created and is_buff_log, so a
        // query naming those fails here.
        return new String[] {
            "CREATE SCHEMA IF NOT EXISTS SYSMASTER",

            "CREATE ALIAS IF NOT EXISTS SYSMASTER.DECLARATION FOR \""
            + Catalog.class.getName() + ".declaration\"",

            // The databases: the schemas that have a catalog.
            "CREATE OR REPLACE VIEW SYSMASTER.SYSDATABASES (NAME, OWNER, IS_LOGGING) AS "
            + "SELECT CAST(" + fold("S.SCHEMA_NAME") + " AS CHAR(128)), "
            + "CAST(" + fold("S.SCHEMA_OWNER") + " AS CHAR(32)), 1 "
            + "FROM INFORMATION_SCHEMA.SCHEMATA S WHERE EXISTS (SELECT * FROM "
            + "INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA = S.SCHEMA_NAME "
            + "AND T.TABLE_NAME = 'SYSTABLES')",
        };
    }

    /** The statements that make the catalog of one schema, in order: later views read earlier. */
    private static String[] views(String schema)
    {
        String s = "\"" + schema.replace("\"", "\"\"") + "\".";
        String in = literal(schema);
        String owner = "(SELECT " + fold("O.SCHEMA_OWNER") + " FROM INFORMATION_SCHEMA.SCHEMATA O "
            + "WHERE O.SCHEMA_NAME = " + in + ")";

        // The routines of the schema, numbered: the procid of each.
        String routines = "(SELECT R.ROUTINE_NAME, R.SPECIFIC_NAME, R.ROUTINE_TYPE, "
            + "CAST(ROW_NUMBER() OVER (ORDER BY R.ROUTINE_NAME, R.SPECIFIC_NAME) AS INTEGER) AS ID "
            + "FROM INFORMATION_SCHEMA.ROUTINES R WHERE R.ROUTINE_SCHEMA = " + in + ") R";

        StringBuffer parts = new StringBuffer();
        for (int i = 1; i <= 16; i++) {
            parts.append(", CAST(COALESCE(MAX(CASE WHEN X.ORDINAL_POSITION = ").append(i)
                .append(" THEN CASE WHEN X.ORDERING_SPECIFICATION = 'DESC' ")
                .append("THEN -C.ORDINAL_POSITION ELSE C.ORDINAL_POSITION END END), 0) ")
                .append("AS SMALLINT)");
        }
        StringBuffer partNames = new StringBuffer();
        for (int i = 1; i <= 16; i++)
            partNames.append(", PART").append(i);

        // Each view has only the columns named in its CREATE, unlike the Informix catalog tables,
        // which have many more (systables also has ncols, nrows and created, syscolumns colmin and
        // colmax, sysprocedures mode and paramtypes). A catalog query naming any other column
        // fails here. sysindexes.clustered is always blank here, never 'C' as on Informix.
        // sysusers.usertype is only D or C here, never R, the resource level that Informix also
        // gives.
        return new String[] {
            "CREATE DOMAIN IF NOT EXISTS " + s + "SMARTBLOB AS BINARY LARGE OBJECT",
            "CREATE DOMAIN IF NOT EXISTS " + s + "SMARTCLOB AS CHARACTER LARGE OBJECT",

            // Tables (T), views (V) and synonyms (S) of the schema; session-local temporary
            // tables are not in the catalog. The catalog's own views are tables of informix.
            "CREATE OR REPLACE VIEW " + s + "SYSTABLES (TABNAME, OWNER, TABID, TABTYPE) AS "
            + "SELECT CAST(" + fold("T.NAME") + " AS VARCHAR(128)), "
            + "CAST(CASE WHEN K.ID IS NULL THEN " + owner + " ELSE 'informix' END AS CHAR(32)), "
            + "CAST(COALESCE(K.ID, 99 + ROW_NUMBER() OVER (PARTITION BY K.ID IS NULL "
            + "ORDER BY T.NAME)) AS INTEGER), "
            + "CAST(CASE WHEN K.ID IS NOT NULL THEN 'T' ELSE T.KIND END AS CHAR(1)) "
            + "FROM (SELECT TABLE_NAME AS NAME, CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' ELSE 'T' END "
            + "AS KIND FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = " + in + " "
            + "AND TABLE_TYPE <> 'LOCAL TEMPORARY' "
            + "UNION ALL SELECT SYNONYM_NAME, 'S' FROM INFORMATION_SCHEMA.SYNONYMS "
            + "WHERE SYNONYM_SCHEMA = " + in + ") T "
            + "LEFT JOIN " + CATALOG_IDS + " ON K.NAME = T.NAME",

            // Columns, numbered from 1.
            "CREATE OR REPLACE VIEW " + s + "SYSCOLUMNS (COLNAME, TABID, COLNO, COLTYPE, "
            + "COLLENGTH, EXTENDED_ID) AS "
            + "SELECT CAST(" + fold("C.COLUMN_NAME") + " AS VARCHAR(128)), T.TABID, "
            + "CAST(C.ORDINAL_POSITION AS SMALLINT), "
            + "CAST(" + COLTYPE + " + CASE WHEN C.IS_NULLABLE = 'NO' THEN 256 ELSE 0 END "
            + "AS SMALLINT), CAST(" + COLLENGTH + " AS SMALLINT), "
            + "CAST(" + EXTENDED_ID + " AS INTEGER) "
            + "FROM INFORMATION_SCHEMA.COLUMNS C JOIN " + s + "SYSTABLES T "
            + "ON T.TABNAME = " + fold("C.TABLE_NAME") + " WHERE C.TABLE_SCHEMA = " + in,

            // Indexes, with the column numbers of their parts.
            "CREATE OR REPLACE VIEW " + s + "SYSINDEXES (IDXNAME, OWNER, TABID, IDXTYPE, "
            + "CLUSTERED" + partNames + ") AS "
            + "SELECT CAST(" + fold("I.INDEX_NAME") + " AS VARCHAR(128)), "
            + "CAST(" + owner + " AS CHAR(32)), T.TABID, "
            + "CAST(CASE WHEN I.INDEX_TYPE_NAME LIKE '%UNIQUE%' "
            + "OR I.INDEX_TYPE_NAME = 'PRIMARY KEY' THEN 'U' ELSE 'D' END AS CHAR(1)), "
            + "CAST(' ' AS CHAR(1))" + parts + " "
            + "FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS X "
            + "ON X.INDEX_SCHEMA = I.INDEX_SCHEMA AND X.INDEX_NAME = I.INDEX_NAME "
            + "JOIN INFORMATION_SCHEMA.COLUMNS C ON C.TABLE_SCHEMA = X.TABLE_SCHEMA "
            + "AND C.TABLE_NAME = X.TABLE_NAME AND C.COLUMN_NAME = X.COLUMN_NAME "
            + "JOIN " + s + "SYSTABLES T ON T.TABNAME = " + fold("I.TABLE_NAME") + " "
            + "WHERE I.INDEX_SCHEMA = " + in + " "
            + "GROUP BY I.INDEX_NAME, I.INDEX_TYPE_NAME, T.TABID",

            // Constraints, with the index that backs them.
            "CREATE OR REPLACE VIEW " + s + "SYSCONSTRAINTS (CONSTRID, CONSTRNAME, OWNER, TABID, "
            + "CONSTRTYPE, IDXNAME) AS "
            + "SELECT CAST(ROW_NUMBER() OVER (ORDER BY N.CONSTRAINT_NAME) AS INTEGER), "
            + "CAST(" + fold("N.CONSTRAINT_NAME") + " AS VARCHAR(128)), "
            + "CAST(" + owner + " AS CHAR(32)), T.TABID, "
            + "CAST(CASE N.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' "
            + "WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END AS CHAR(1)), "
            + "CAST(CASE WHEN N.INDEX_NAME IS NOT NULL THEN " + fold("N.INDEX_NAME")
            + " END AS VARCHAR(128)) "
            + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS N JOIN " + s + "SYSTABLES T "
            + "ON T.TABNAME = " + fold("N.TABLE_NAME") + " WHERE N.CONSTRAINT_SCHEMA = " + in,

            // Referential constraints: the constraint, the one it references and its table.
            "CREATE OR REPLACE VIEW " + s + "SYSREFERENCES (CONSTRID, \"PRIMARY\", PTABID, "
            + "UPDRULE, DELRULE) AS "
            + "SELECT F.CONSTRID, P.CONSTRID, P.TABID, " + rule("R.UPDATE_RULE") + ", "
            + rule("R.DELETE_RULE") + " "
            + "FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R "
            + "JOIN " + s + "SYSCONSTRAINTS F ON F.CONSTRNAME = " + fold("R.CONSTRAINT_NAME") + " "
            + "JOIN " + s + "SYSCONSTRAINTS P ON P.CONSTRNAME = "
            + fold("R.UNIQUE_CONSTRAINT_NAME") + " "
            + "WHERE R.CONSTRAINT_SCHEMA = " + in + " AND R.UNIQUE_CONSTRAINT_SCHEMA = " + in,

            // Routines: one for each method of an alias.
            "CREATE OR REPLACE VIEW " + s + "SYSPROCEDURES (PROCNAME, OWNER, PROCID, ISPROC, "
            + "RETSIZE, NUMARGS) AS "
            + "SELECT CAST(" + fold("R.ROUTINE_NAME") + " AS VARCHAR(128)), "
            + "CAST(" + owner + " AS CHAR(32)), R.ID, "
            + "CAST(CASE R.ROUTINE_TYPE WHEN 'PROCEDURE' THEN 't' ELSE 'f' END AS CHAR(1)), "
            + "CASE R.ROUTINE_TYPE WHEN 'PROCEDURE' THEN 0 ELSE 4 END, "
            + "CAST((SELECT COUNT(*) FROM INFORMATION_SCHEMA.PARAMETERS P "
            + "WHERE P.SPECIFIC_SCHEMA = " + in + " AND P.SPECIFIC_NAME = R.SPECIFIC_NAME) "
            + "AS SMALLINT) FROM " + routines,

            // Their declaration text, in chunks of 256 characters.
            "CREATE OR REPLACE VIEW " + s + "SYSPROCBODY (PROCID, DATAKEY, SEQNO, DATA) AS "
            + "SELECT D.ID, CAST('T' AS CHAR(1)), CAST(N.X - 1 AS INTEGER), "
            + "CAST(SUBSTRING(D.TEXT, (N.X - 1) * 256 + 1, 256) AS CHAR(256)) "
            + "FROM (SELECT R.ID, SYSMASTER.DECLARATION(" + in + ", R.SPECIFIC_NAME) AS TEXT "
            + "FROM " + routines + ") D "
            + "JOIN SYSTEM_RANGE(1, 256) N ON (N.X - 1) * 256 < CHAR_LENGTH(D.TEXT)",

            // Table privileges: one row for each grantee of a table.
            "CREATE OR REPLACE VIEW " + s + "SYSTABAUTH (GRANTOR, GRANTEE, TABID, TABAUTH) AS "
            + "SELECT CAST(" + owner + " AS CHAR(32)), "
            + "CAST(" + fold("P.GRANTEE") + " AS CHAR(32)), "
            + "T.TABID, CAST(" + auth("SELECT", "s") + " || " + auth("UPDATE", "u") + " || '-' || "
            + auth("INSERT", "i") + " || " + auth("DELETE", "d") + " || '----' AS CHAR(9)) "
            + "FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES P JOIN " + s + "SYSTABLES T "
            + "ON T.TABNAME = " + fold("P.TABLE_NAME") + " WHERE P.TABLE_SCHEMA = " + in + " "
            + "GROUP BY P.GRANTEE, T.TABID",

            // Column privileges: H2 grants none on single columns.
            "CREATE OR REPLACE VIEW " + s + "SYSCOLAUTH (GRANTOR, GRANTEE, TABID, COLNO, "
            + "COLAUTH) AS "
            + "SELECT CAST(NULL AS CHAR(32)), CAST(NULL AS CHAR(32)), CAST(NULL AS INTEGER), "
            + "CAST(NULL AS SMALLINT), CAST(NULL AS CHAR(3)) FROM (VALUES (0)) V(X) WHERE V.X = 1",

            // Users.
            "CREATE OR REPLACE VIEW " + s + "SYSUSERS (USERNAME, USERTYPE) AS "
            + "SELECT CAST(" + fold("U.USER_NAME") + " AS CHAR(32)), "
            + "CAST(CASE WHEN U.IS_ADMIN THEN 'D' ELSE 'C' END AS CHAR(1)) "
            + "FROM INFORMATION_SCHEMA.USERS U",
        };
    }

    /** The Informix code of a referential rule. */
    private static String rule(String column)
    {
        return "CAST(CASE " + column + " WHEN 'CASCADE' THEN 'C' WHEN 'SET NULL' THEN 'N' "
            + "WHEN 'SET DEFAULT' THEN 'D' ELSE 'R' END AS CHAR(1))";
    }

    /**
     * The letter of a privilege among the grants P of one grantee on one table: upper case when
     * grantable, lower case when held, '-' when not held.
     */
    private static String auth(String privilege, String letter)
    {
        return "COALESCE(MAX(CASE WHEN P.PRIVILEGE_TYPE = '" + privilege + "' THEN "
            + "CASE P.IS_GRANTABLE WHEN 'YES' THEN '" + letter.toUpperCase() + "' ELSE '" + letter
            + "' END END), '-')";
    }

    /**
     * The declaration text of the routine with the given specific name in the schema, as
     * sysprocbody holds it; called by H2 for the view.
     *
     * @param h2            the session that reads the view
     * @param schema        the schema of the routine
     * @param specificName  H2's specific name of the routine
     */
    public static String declaration(Connection h2, String schema, String specificName)
        throws SQLException
    {
        String name;
        String routineType;
        String returns;
        try (PreparedStatement routine = h2.prepareStatement("SELECT ROUTINE_NAME, ROUTINE_TYPE, "
            + "DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, "
            + "DATETIME_PRECISION FROM INFORMATION_SCHEMA.ROUTINES "
            + "WHERE ROUTINE_SCHEMA = ? AND SPECIFIC_NAME = ?")) {
            routine.setString(1, schema);
            routine.setString(2, specificName);
            try (ResultSet rs = routine.executeQuery()) {
                if (!rs.next())
                    return null;
                name = rs.getString(1);
                routineType = rs.getString(2);
                returns = rs.getString(3) == null ? null : typeText(rs.getString(3),
                    rs.getLong(4), rs.getInt(5), rs.getInt(6), rs.getInt(7));
            }
        }

        StringBuffer text = new StringBuffer("create procedure ");
        text.append(foldName(name)).append('(');
        int count = 0;
        try (PreparedStatement parameters = h2.prepareStatement("SELECT PARAMETER_NAME, DATA_TYPE, "
            + "CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, DATETIME_PRECISION "
            + "FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_SCHEMA = ? AND SPECIFIC_NAME = ? "
            + "ORDER BY ORDINAL_POSITION")) {
            parameters.setString(1, schema);
            parameters.setString(2, specificName);
            try (ResultSet rs = parameters.executeQuery()) {
                while (rs.next()) {
                    if (count++ > 0)
                        text.append(", ");
                    text.append(foldName(rs.getString(1))).append(' ').append(typeText(
                        rs.getString(2), rs.getLong(3), rs.getInt(4), rs.getInt(5), rs.getInt(6)));
                }
            }
        }
        text.append(')');

        if (!"PROCEDURE".equals(routineType)) {
            if (returns != null) {
                text.append(" returning ").append(returns);
            }
            else {
                // A method returning a result set: H2 learns its columns by calling it with the
                // column list connection when the call is prepared.
                StringBuffer call = new StringBuffer("SELECT * FROM \"");
                call.append(schema.replace("\"", "\"\"")).append("\".\"")
                    .append(name.replace("\"", "\"\"")).append("\"(");
                for (int i = 0; i < count; i++)
                    call.append(i == 0 ? "?" : ", ?");
                call.append(')');
                try (PreparedStatement prepared = h2.prepareStatement(call.toString())) {
                    ResultSetMetaData meta = prepared.getMetaData();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        text.append(i == 1 ? " returning " : ", ");
                        text.append(typeText(meta.getColumnType(i), meta.getPrecision(i),
                            meta.getScale(i)));
                    }
                }
            }
        }
        text.append(';');
        return text.toString();
    }

    /**
     * The Informix declaration of a result set column of the given java.sql.Types type, as that
     * of the H2 type it stands for.
     */
    private static String typeText(int type, int precision, int scale)
    {
        String dataType;
        switch (type) {
        case Types.CHAR:
            dataType = "CHARACTER";
            break;
        case Types.VARCHAR:
            dataType = "CHARACTER VARYING";
            break;
        case Types.TINYINT:
        case Types.SMALLINT:
            dataType = "SMALLINT";
            break;
        case Types.INTEGER:
            dataType = "INTEGER";
            break;
        case Types.BIGINT:
            dataType = "BIGINT";
            break;
        case Types.REAL:
            dataType = "REAL";
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            dataType = "DOUBLE PRECISION";
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            dataType = "NUMERIC";
            break;
        case Types.DATE:
            dataType = "DATE";
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            dataType = "TIME";
            break;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            dataType = "TIMESTAMP";
            break;
        case Types.BIT:
        case Types.BOOLEAN:
            dataType = "BOOLEAN";
            break;
        case Types.CLOB:
        case Types.LONGVARCHAR:
            dataType = "CHARACTER LARGE OBJECT";
            break;
        case Types.BLOB:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            dataType = "BINARY LARGE OBJECT";
            break;
        default:
            dataType = "";
            break;
        }
        return typeText(dataType, precision, precision, scale, scale);
    }

    /** A name of H2 as Informix shows it, by the rule of {@link #fold}. */
    private static String foldName(String name)
    {
        return name.equals(name.toUpperCase()) ? name.toLowerCase() : name;
    }

    /**
     * The Informix declaration of a parameter or return value of the given H2 data type, by the
     * rule of the class comment.
     */
    private static String typeText(String dataType, long length, int precision, int scale,
        int fraction)
    {
        switch (dataType) {
        case "CHARACTER":
            return "char(" + Math.min(length, 32767) + ")";
        case "CHARACTER VARYING":
        case "VARCHAR_IGNORECASE":
            return length <= 255 ? "varchar(" + length + ")"
                : "lvarchar(" + Math.min(length, 32739) + ")";
        case "TINYINT":
        case "SMALLINT":
            return "smallint";
        case "INTEGER":
            return "integer";
        case "BIGINT":
            return "int8";
        case "REAL":
            return "smallfloat";
        case "DOUBLE PRECISION":
        case "FLOAT":
            return "float";
        case "NUMERIC":
        case "DECIMAL":
            return precision <= 32 ? "decimal(" + precision + "," + scale + ")" : "decimal(32)";
        case "DECFLOAT":
            return "decimal(32)";
        case "DATE":
            return "date";
        case "TIMESTAMP":
        case "TIMESTAMP WITH TIME ZONE":
            return fraction == 0 ? "datetime year to second"
                : "datetime year to fraction(" + Math.min(fraction, 5) + ")";
        case "TIME":
        case "TIME WITH TIME ZONE":
            return fraction == 0 ? "datetime hour to second"
                : "datetime hour to fraction(" + Math.min(fraction, 5) + ")";
        case "BOOLEAN":
            return "boolean";
        case "CHARACTER LARGE OBJECT":
            return "references text";
        case "BINARY LARGE OBJECT":
        case "BINARY":
        case "BINARY VARYING":
            return "references byte";
        default:
            return "char(" + Math.max(1, Math.min(length, 32767)) + ")";
        }
    }
}
