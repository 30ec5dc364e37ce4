/*
 * Turns JDBC metadata requests into SQL over the Oracle dictionary views, and supplies the fixed
 * capability values, type list and table-type list that the base class reports. getResultSetSQL is
 * keyed by a numeric request id. It reads restriction values from the filter descriptor by slot
 * number and passes each string through escapeLiteral before splicing it into the query text.
 * Because the WHERE and ORDER BY then cover the request, it clears the filter and marks the sort
 * satisfied. The constructor assigns the inherited capability fields. getTypeInfo reads the
 * inherited databaseMajorVersion, so that value must be set before it runs.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfo;
import macromedia.jdbc.base.BaseTypeInfos;

/**
 * This class provides information about the database as a whole for the Oracle Driver.
 */
public class OracleImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    static private String footprint = "$Revision:   3.6.1.1  $";

    /**
     * Builds the SQL text for the metadata result set with the given id.
     */
    protected String getResultSetSQL(int id, BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort) {
        // When set, the tables query also joins all_tab_comments to fill in the remarks.
        boolean broadBoundType = false;

        // Stays null for any id that the switch does not handle, so the caller gets null back for
        // an unknown request instead of a query.
        String sql = null;

        // Each case builds one query. In most cases a non-empty catalog restriction adds an
        // always-false term (1=0 or 1=2), because these queries report every catalog column as
        // NULL and have no catalog to match. For example, getTables with catalog X still returns
        // its columns but no rows, while a null or empty catalog leaves the rows unfiltered.
        switch (id) {
        // ..........................................................
        case 1: { // getTables

            // Read the restrictions from the filter
            String catalog = (String) filter.getRestriction(1);
            // The schema and table patterns default to %, so a missing restriction matches every
            // owner and every object name.
            String sschemaPattern = (String) filter.getRestriction(2);
            if (sschemaPattern == null)
                sschemaPattern = "%";
            String stablePattern = (String) filter.getRestriction(3);
            if (stablePattern == null)
                stablePattern = "%";
            // escapeLiteral only doubles single quotes, so % and _ stay LIKE wildcards and a
            // backslash still escapes them. The Java text ESCAPE '\\' reaches the database as a
            // single backslash, which is the same character as the searchStringEscape set in the
            // constructor. A pattern such as O'B% becomes O''B% and stays inside its quotes.
            sschemaPattern = escapeLiteral(sschemaPattern);
            stablePattern = escapeLiteral(stablePattern);
            // A null types array means that no type restriction was given. The else branch below
            // then limits the result to TABLE and VIEW and switches on the synonym branch.
            String[] types = (String[]) filter.getRestriction(4);

            String selectClause;
            String fromClause;
            // Both branches start with the same leading columns. With the flag true, TABLE_REMARKS
            // comes from all_tab_comments through an outer join that is added after the WHERE
            // clause; otherwise it is a constant NULL and only all_objects is read. In both
            // branches the decode relabels anything owned by SYS or SYSTEM as SYSTEM TABLE and
            // reports every other object with its stored object_type.
            if (broadBoundType) {
                selectClause = "" + "SELECT " + "null AS TABLE_CAT, " + "ao.owner AS TABLE_SCHEM, "
                        + "ao.object_name AS TABLE_NAME, " + "decode(ao.owner, "
                        + "'SYSTEM', 'SYSTEM TABLE', 'SYS', 'SYSTEM TABLE', " + "ao.object_type) as TABLE_TYPE, "
                        + "atc.comments AS TABLE_REMARKS, " + "null as TYPE_CAT, " + "null as TYPE_SCHEM, "
                        + "null as TYPE_NAME, " + "null as SELF_REF_COLNAM, " + "null as REF_GENERATION ";
                fromClause = "FROM all_objects ao, all_tab_comments atc ";
            } else {
                selectClause = "" + "SELECT " + "null AS TABLE_CAT, " + "ao.owner AS TABLE_SCHEM, "
                        + "ao.object_name AS TABLE_NAME, " + "decode(ao.owner, "
                        + "'SYSTEM', 'SYSTEM TABLE', 'SYS', 'SYSTEM TABLE', " + "ao.object_type) as TABLE_TYPE, "
                        + "NULL AS TABLE_REMARKS, " + "null as TYPE_CAT, " + "null as TYPE_SCHEM, "
                        + "null as TYPE_NAME, " + "null as REF_GENERATION, " + "null as TABLE_CATALOG ";
                fromClause = "FROM all_objects ao ";
            }

            // Create the where clause
            boolean hasSystemType = false;
            // These two flags record the requested types that object_type alone cannot match. They
            // decide whether the SYS/SYSTEM alternative is added to the WHERE clause and whether
            // the synonym UNION branch is built.
            boolean hasSynonymType = false;
            String whereClause;
            // The base WHERE clause is shared by both type paths. It ends in AND, so a type
            // condition must always be appended after it.
            String whereClauseBase = "" + "WHERE ao.owner LIKE '" + sschemaPattern + "' ESCAPE '\\' AND "
                    + "ao.object_name LIKE '" + stablePattern + "' ESCAPE '\\' AND ";

            if (types != null) {
                // The IN list opens with a fixed literal so that each requested type can be
                // appended with a leading comma. The list also stays syntactically non-empty even
                // when every requested type is SYNONYM or a system type. Each appended type name
                // is quote-escaped because it lands inside quotes.
                whereClause = whereClauseBase + "(ao.object_type IN ('bosgalm'";
                for (int i = 0; i < types.length; i++) {
                    // SYNONYM and SYSTEM/SYSTEM TABLE are never put into the object_type list:
                    // synonyms come from the UNION branch below, and system tables are the tables
                    // owned by SYS or SYSTEM, added after the list, that the select relabels
                    // through decode.
                    if (types[i].equals("SYNONYM")) {
                        hasSynonymType = true;
                    } else if (types[i].equals("SYSTEM") || types[i].equals("SYSTEM TABLE")) {
                        hasSystemType = true;
                    } else {
                        whereClause += ", '" + escapeLiteral(types[i]) + "'";
                    }
                }
                // This closes only the IN list. The outer parenthesis opened before it is closed
                // two steps later, so the optional SYS/SYSTEM test sits inside it as an OR
                // alternative.
                whereClause += ") ";
                // When SYSTEM or SYSTEM TABLE is requested, tables owned by SYS or SYSTEM are
                // admitted next to the listed types. For example, types {TABLE, SYSTEM TABLE}
                // yield (object_type IN (<opening literal>, 'TABLE') or object_type = 'TABLE' and
                // owner in ('SYS', 'SYSTEM')). AND binds tighter than OR, so the second
                // alternative needs no parentheses of its own.
                if (hasSystemType)
                    whereClause += "or ao.object_type = 'TABLE' and ao.owner in ('SYS', 'SYSTEM') ";
                whereClause += ") ";

                // Without a system type, everything owned by SYS or SYSTEM is excluded. As a
                // result, a plain TABLE request does not return dictionary tables that the decode
                // would label SYSTEM TABLE.
                if (!hasSystemType)
                    whereClause += "and ao.owner not in ('SYS', 'SYSTEM') ";
            } else {
                // With no types restriction the query takes only tables and views, plus synonyms
                // from the UNION. Objects owned by SYS or SYSTEM are kept on this path, and the
                // decode reports them as SYSTEM TABLE.
                whereClause = whereClauseBase + "ao.object_type IN (" + "'TABLE', 'VIEW') ";
                hasSynonymType = true;
            }

            // The (+) markers are Oracle outer-join syntax, so a table or view without a comment
            // row still appears, with null remarks.
            if (broadBoundType)
                whereClause += " AND ao.owner = atc.owner (+) " + "AND ao.object_name = atc.table_name (+) ";

            String query = selectClause + fromClause + whereClause;
            // A non-empty catalog appends an always-false term to the first branch. Appending it
            // after the whole WHERE clause is sound because any OR there sits inside the outer
            // parenthesis.
            if (catalog != null && catalog.length() > 0) {
                query += " AND 1=0 ";
            }

            String unionQuery = "";
            // The synonym branch lists non-PUBLIC synonyms whose own owner and name match the
            // patterns and reports each with TABLE_TYPE SYNONYM. The join to all_objects on the
            // synonym's target owner and name keeps only synonyms that point at a table or view.
            if (hasSynonymType) {
                if (broadBoundType) {
                    unionQuery = "" + "UNION " + "SELECT " + "null, " + "asy.owner, " + "asy.synonym_name, "
                            + "'SYNONYM', " + "atc.comments, " + "null, " + "null, " + "null, " + "null, " + "null "
                            + "FROM all_synonyms asy, all_objects ao, all_tab_comments atc " + "WHERE asy.owner LIKE '"
                            + sschemaPattern + "' ESCAPE '\\' AND " + "asy.owner != 'PUBLIC' AND "
                            + "asy.synonym_name LIKE '" + stablePattern + "' ESCAPE '\\' AND "
                            + "asy.table_owner = ao.owner AND " + "asy.table_name = ao.object_name AND "
                            + "ao.object_type IN ('TABLE', 'VIEW') AND " + "ao.owner = atc.owner (+) "
                            + "AND ao.object_name = atc.table_name (+) ";
                } else {
                    unionQuery = "" + "UNION " + "SELECT " + "null, " + "asy.owner, " + "asy.synonym_name, "
                            + "'SYNONYM', " + "NULL, " + "null, " + "null, " + "null, " + "null, " + "null "
                            + "FROM all_synonyms asy, all_objects ao " + "WHERE asy.owner LIKE '" + sschemaPattern
                            + "' ESCAPE '\\' AND " + "asy.owner != 'PUBLIC' AND " + "asy.synonym_name LIKE '"
                            + stablePattern + "' ESCAPE '\\' AND " + "asy.table_owner = ao.owner AND "
                            + "asy.table_name = ao.object_name AND " + "ao.object_type IN ('TABLE', 'VIEW') ";
                }
            }
            // The catalog term is appended again for the synonym branch. When that branch is
            // empty, this second AND 1=0 simply follows the first one on the main query, which is
            // still valid SQL and still false.
            if (catalog != null && catalog.length() > 0) {
                unionQuery += " AND 1=0 ";
            }

            // Create the ORDER BY clause
            String orderByClause = "ORDER BY " + "TABLE_TYPE, " + "TABLE_SCHEM, " + "TABLE_NAME";

            // The ORDER BY follows the last UNION branch, so it sorts the combined rows. The type
            // comes first, which puts SYNONYM before SYSTEM TABLE before TABLE before VIEW, then
            // schema, then name.
            sql = query + unionQuery + orderByClause;

            // Every restriction is now applied in the WHERE clause and the order in the ORDER BY.
            // The filter is therefore emptied and the sort marked satisfied; each case that reads
            // restrictions ends with the same pair of calls.
            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 2: { // getColumns

            String tableCatalog = null;
            String tableSchemaPattern = null;
            String tableNamePattern = null;
            String columnNamePattern = null;

            // All four restrictions are strings. Schema, table and column default to % and are
            // quote-escaped, then used as LIKE patterns.
            tableCatalog = (String) filter.getRestriction(1);
            tableSchemaPattern = (String) filter.getRestriction(2);
            if (tableSchemaPattern == null)
                tableSchemaPattern = "%";

            tableNamePattern = (String) filter.getRestriction(3);
            if (tableNamePattern == null)
                tableNamePattern = "%";

            columnNamePattern = (String) filter.getRestriction(4);
            if (columnNamePattern == null)
                columnNamePattern = "%";

            tableSchemaPattern = escapeLiteral(tableSchemaPattern);
            tableNamePattern = escapeLiteral(tableNamePattern);
            columnNamePattern = escapeLiteral(columnNamePattern);

            // This term is spliced in right after the owner test, ahead of the table-name test, so
            // it carries its own trailing AND. A non-empty catalog therefore makes the whole WHERE
            // clause false.
            String nullClause = (tableCatalog != null && tableCatalog.length() != 0) ? " 1=0 AND " : "";

            // DATA_TYPE uses the same java.sql.Types codes that getTypeInfo assigns to these
            // names, for example RAW -3 as VARBINARY and DATE 93 as TIMESTAMP, with 1111 for any
            // other type. COLUMN_SIZE is the NUMBER precision or 38 when none is stored, 15 for
            // FLOAT, 19 for DATE, 18 for ROWID, Integer.MAX_VALUE for LOB and LONG types, and
            // otherwise data_length with 0 turned into 1. For example, NUMBER(10,2) gives size 10,
            // 2 decimal digits and radix 10, and an unqualified NUMBER gives 38 and 0. NULLABLE is
            // 0 only for 'N'.
            sql = "" + "SELECT " + "NULL AS table_cat, " + "t.owner AS table_schem," + "t.table_name AS table_name,"
                    + "t.column_name AS column_name, "
                    + "DECODE (t.data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, "
                    + "'LONG RAW', -4, 'FLOAT', 6, 1111) AS data_type, " + "t.data_type AS type_name, "
                    + "decode(t.data_type, 'NUMBER', nvl(t.data_precision, 38), 'FLOAT', 15, 'CLOB', " + Integer.MAX_VALUE
                    + ", 'NCLOB', " + Integer.MAX_VALUE + ", 'LONG', " + Integer.MAX_VALUE + ", 'BLOB', " + Integer.MAX_VALUE
                    + ", 'LONG RAW', " + Integer.MAX_VALUE + ", 'BFILE', " + Integer.MAX_VALUE + ", 'DATE', 19, 'ROWID', 18, "
                    + "decode(t.data_length, 0, 1, t.data_length)) as column_size, "
                    + "0 AS buffer_length, " + "decode(t.data_type, 'NUMBER', nvl(t.data_scale, 0), 'DATE', 0, NULL) AS "
                    + "decimal_digits, " + "decode(t.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL) AS num_prec_radix, "
                    + "DECODE (t.nullable, 'N', 0, 1) AS nullable, " + "NULL AS remarks,"
                    + "NULL AS column_def, null AS sql_data_type, null AS " + "sql_datetime_sub, "
                    + "decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', t.data_length, "
                    + "'NCHAR', t.data_length, 'CLOB', " + Integer.MAX_VALUE + ", 'NCLOB', " + Integer.MAX_VALUE + ", "
                    + "'LONG', " + Integer.MAX_VALUE + ", 'BFILE', " + Integer.MAX_VALUE + ", NULL) AS "
                    + "char_octet_length, " + "t.column_id AS ordinal_position, "
                    + "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable, " + "null as SCOPE_CATLOG, "
                    + "null as SCOPE_SCHEMA, " + "null as SCOPE_TABLE, " + "null as SOURCE_DATA_TYPE " + "FROM "
                    + "all_tab_columns t " + "WHERE " + "t.owner LIKE '" + tableSchemaPattern + "' ESCAPE '\\' AND "
                    + nullClause + "t.table_name LIKE '" + tableNamePattern + "' ESCAPE '\\' AND "
                    + "t.column_name LIKE '" + columnNamePattern + "' ESCAPE '\\' "
                    + "ORDER BY table_schem, table_name, ordinal_position";

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 5: { // getProcedures
            // The catalog decides between the single standalone query and the full five-part
            // UNION. The schema and name patterns default to % and are quote-escaped.
            String procCatalog = (String) filter.getRestriction(1);
            String procSchemaPattern = (String) filter.getRestriction(2);
            if (procSchemaPattern == null)
                procSchemaPattern = "%";
            String procNamePattern = (String) filter.getRestriction(3);
            if (procNamePattern == null)
                procNamePattern = "%";
            procSchemaPattern = escapeLiteral(procSchemaPattern);
            procNamePattern = escapeLiteral(procNamePattern);

            // query #1): no packages -- procs/funcs in schema
            String basePart = "SELECT NULL AS procedure_cat, owner AS procedure_schem, " + "object_name AS procedure_name, "
                    + "NULL, NULL, NULL, NULL AS remarks, "
                    + "DECODE(object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0) AS procedure_type " + "FROM all_objects "
                    + "WHERE (object_type = 'PROCEDURE' OR object_type = 'FUNCTION') AND "
                    + "owner LIKE '" + procSchemaPattern + "' ESCAPE '\\' AND "
                    + "object_name LIKE '" + procNamePattern + "' ESCAPE '\\' ";

            // basePart lists standalone procedures and functions with procedure_type 1 or 2, which
            // are the JDBC procedureNoResult and procedureReturnsResult codes. A non-empty catalog
            // reuses it with AND 1=0, so the result keeps its columns but has no rows.
            if (procCatalog != null && procCatalog.length() > 0) {
                sql = basePart + "AND 1=0";
            } else {
                // query #2): routines in packages without arguments
                String noArgumentsPart = "SELECT NULL AS procedure_cat, owner AS procedure_schem, "
                        + "package_name || '.' || object_name AS procedure_name, "
                        + "NULL, NULL, NULL, NULL AS remarks, 1 AS procedure_type "
                        + "FROM all_arguments "
                        + "WHERE argument_name IS NULL  AND data_type IS NULL AND ";

                // query #3): routines in packages with arguments
                String argumentsPart = "SELECT NULL AS procedure_cat, owner AS procedure_schem, "
                        + "package_name || '.' || object_name AS procedure_name, "
                        + "NULL, NULL, NULL, NULL AS remarks, 1 AS procedure_type "
                        + "FROM all_arguments "
                        + "WHERE argument_name IS NOT NULL AND position = 1 AND position = sequence AND ";

                // query #4): functions in packages (unnamed out argument)
                String returnValuePart = "SELECT NULL AS procedure_cat, owner AS procedure_schem, "
                        + "package_name || '.' || object_name AS procedure_name, "
                        + "NULL, NULL, NULL, NULL AS remarks, 2 AS procedure_type "
                        + "FROM all_arguments "
                        + "WHERE argument_name IS NULL AND in_out = 'OUT' AND ";

                // query #5): procedures via synonyms
                String synonymPart = "SELECT NULL AS procedure_cat, c.owner AS procedure_schem, "
                        + "c.synonym_name AS procedure_name, "
                        + "NULL, NULL, NULL, NULL AS remarks, "
                        + "DECODE(a.object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0) AS procedure_type "
                        + "from sys.all_objects a, sys.all_synonyms c "
                        + "WHERE c.table_owner = a.owner and c.table_name = a.object_name and "
                        + "a.object_type IN ('FUNCTION','PROCEDURE') and a.status = 'VALID' AND "
                        + "a.object_name LIKE '" + procNamePattern + "' ESCAPE '\\' AND  "
                        + "a.owner LIKE '" + procSchemaPattern + "' ESCAPE '\\' ";

                // baseTail completes the three all_arguments parts, each of which ends in AND. It
                // matches the pattern against package_name || '.' || object_name, so PKG.% lists
                // every routine of package PKG. package_name IS NOT NULL keeps standalone routines
                // out of these parts because basePart covers them. The three parts select,
                // respectively, the single unnamed, typeless row of a parameterless routine, the
                // row at position 1 whose position equals its sequence, and the unnamed OUT row
                // that marks a function result, reported as type 2.
                String baseTail = "package_name IS NOT NULL AND package_name || '.' || object_name LIKE '"
                        + procNamePattern + "' ESCAPE '\\' AND owner LIKE '" + procSchemaPattern + "' ESCAPE '\\'";

                // UNION removes identical rows across the five parts, so a routine found twice
                // with the same type appears once. The synonym part is appended without baseTail
                // because it carries its own pattern tests. No ORDER BY is added for this request.
                sql = basePart + " UNION " + noArgumentsPart + baseTail + " UNION " + argumentsPart + baseTail
                        + " UNION " + returnValuePart + baseTail + " UNION " + synonymPart;
            }

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 6: { // getProcedureColumns
            // All three defaults are %, so a missing schema, procedure or column restriction
            // matches everything.
            String defaultSchemaPattern = "%";
            String defaultProcPattern = "%";
            String defaultColPattern = "%";
            String nullClause2 = "";

            // This term is spliced into the middle of each branch's AND chain, hence its trailing
            // AND. With a catalog given, 1=2 empties all three branches.
            String catalogFilter = (String) filter.getRestriction(1);
            if (catalogFilter != null && catalogFilter.length() != 0)
                nullClause2 = " 1=2 AND ";

            String schemaFilter = (String) filter.getRestriction(2);
            if (schemaFilter == null)
                schemaFilter = defaultSchemaPattern;

            String procFilter = (String) filter.getRestriction(3);
            if (procFilter == null)
                procFilter = defaultProcPattern;

            String columnFilter = (String) filter.getRestriction(4);
            if (columnFilter == null)
                columnFilter = defaultColPattern;

            schemaFilter = escapeLiteral(schemaFilter);
            procFilter = escapeLiteral(procFilter);
            columnFilter = escapeLiteral(columnFilter);

            // stripPart holds columns 4 to 13, which all three branches share. Rows are grouped by
            // owner, routine and argument name while the arg2 self-join repeats each arg1 row, so
            // min collapses the repeats to one value. COLUMN_TYPE is 1 for IN, 2 for IN/OUT, 4 for
            // a named OUT and 5 for the unnamed OUT row that holds a function result. PL/SQL-only
            // types are reported as VARCHAR2 of length 4000. The length column for NUMBER is
            // precision plus 1, or plus 2 when there is a scale, so NUMBER(10,2) gives 12.
            String stripPart = "min(nvl(arg1.argument_name, 'RETURN_VALUE')), "
                    + "min(decode(arg1.in_out, 'IN', 1, 'OUT', decode(arg1.argument_name, NULL, 5, 4), 'IN/OUT', 2, 2)), "
                    + "min(decode(arg1.data_type, 'BLOB', -4, 'LONG RAW', -4, 'BFILE', -4, "
                    + "'RAW', -3, 'CLOB', -1, 'LONG', -1, 'NCLOB', -1, 'CHAR', 1, 'NCHAR', 1, "
                    + "'NUMBER', 3, 'FLOAT', decode(arg1.data_precision, NULL, 6, 3), 'DATE', "
                    + "93, 'VARCHAR2', 12, 'NVARCHAR2', 12, 12)), "
                    + "min(decode(arg1.data_type, 'FLOAT', 'NUMBER', 'BINARY_INTEGER', "
                    + "'VARCHAR2', 'PL/SQL RECORD', 'VARCHAR2', 'PL/SQL BOOLEAN', 'VARCHAR2', "
                    + "'PL/SQL TABLE', 'VARCHAR2', 'MLSLABEL', 'VARCHAR2', 'TABLE', 'VARCHAR2', "
                    + "'VARRAY', 'VARCHAR2', 'REF', 'VARCHAR2', 'OBJECT', 'VARCHAR2', "
                    + "arg1.data_type)), "
                    + "min(decode(arg1.data_type, 'NUMBER', nvl(arg1.data_precision, 38), 'FLOAT', "
                    + "decode(arg1.data_precision, NULL, 15, 38), 'CLOB', " + Integer.MAX_VALUE + ", 'NCLOB', "
                    + Integer.MAX_VALUE + ", 'LONG', " + Integer.MAX_VALUE + ", 'BLOB', " + Integer.MAX_VALUE + ", 'LONG RAW', "
                    + Integer.MAX_VALUE + ", 'BFILE', " + Integer.MAX_VALUE + ", 'DATE', 19, "
                    + "'VARCHAR2', 4000, 'CHAR', 2000, 'NCHAR', 2000, 'RAW', 2000, "
                    + "'BINARY_INTEGER', 4000, 'PL/SQL RECORD', 4000, 'PL/SQL BOOLEAN', 4000, "
                    + "'PL/SQL TABLE', 4000, 'MLSLABEL', 4000, 'TABLE', 4000, 'VARRAY', 4000, "
                    + "'REF', 4000, 'OBJECT', 4000, arg1.data_length)), "
                    + "min(decode(arg1.data_type, 'NUMBER', nvl(arg1.data_precision, 38) + "
                    + "decode(nvl(arg1.data_scale, 0), 0, 1, 2), 'FLOAT', "
                    + "decode(arg1.data_precision, NULL, 8, 39), 'CLOB', " + Integer.MAX_VALUE + ", 'NCLOB', "
                    + Integer.MAX_VALUE + ", 'LONG', " + Integer.MAX_VALUE + ", 'BLOB', " + Integer.MAX_VALUE + ", "
                    + "'LONG RAW', " + Integer.MAX_VALUE + ", 'BFILE', " + Integer.MAX_VALUE + ", "
                    + "'DATE', 16, 'VARCHAR2', 4000, 'CHAR', 2000, 'NCHAR', 2000, 'RAW', 2000, "
                    + "'BINARY_INTEGER', 4000, 'PL/SQL RECORD', 4000, 'PL/SQL BOOLEAN', 4000, "
                    + "'PL/SQL TABLE', 4000, 'MLSLABEL', 4000, 'TABLE', 4000, 'VARRAY', 4000, "
                    + "'REF', 4000, 'OBJECT', 4000, arg1.data_length)), "
                    + "min(decode(arg1.data_type, 'CLOB', NULL, 'NCLOB', NULL, 'LONG', NULL, 'BLOB', NULL, "
                    + "'LONG RAW', NULL, 'BFILE', NULL, 'DATE', 0, 'NUMBER', nvl(arg1.data_scale, 0), "
                    + "'FLOAT', 0, arg1.data_scale)), "
                    + "min(decode(arg1.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL)), "
                    + "1, " + // nullable
                    "NULL, ";

            // The last column counts the arg2 rows joined to each argument and so yields its
            // ordinal. For a procedure, arg2 covers positions up to its own, so in P(a, b, c) at
            // positions 1 to 3, b counts 2. For a function, a named argument counts only strictly
            // earlier rows: with the unnamed result row at 0 and x, y at 1 and 2, x gets 1 and y
            // gets 2. The result row pairs only with unnamed rows, so its count of 1 minus the
            // decode's 1 gives 0.
            sql = "select null, " + "obj.owner, " + "obj.object_name, " + stripPart +

            "count(*)-decode(arg1.argument_name, NULL, 1, 0) " + "from "
                    + "all_objects obj, all_arguments arg1, all_arguments arg2 " + "where "
                    + "obj.object_type in ('FUNCTION','PROCEDURE') and obj.status = 'VALID' and " + nullClause2
                    + "obj.owner like '" + schemaFilter + "' escape '\\' and " + "obj.object_name like '" + procFilter
                    + "' escape '\\' and "
                    + "obj.object_id = arg1.object_id and obj.object_id = arg2.object_id and "
                    + "((object_type = 'FUNCTION' and arg1.argument_name is not null and arg1.position > arg2.position) or "
                    + " (object_type = 'FUNCTION' and arg1.argument_name is null and arg2.argument_name is null) or "
                    + " (object_type = 'PROCEDURE' and arg1.position >= arg2.position)) and "
                    + " (arg1.argument_name like '" + columnFilter + "' escape '\\' OR arg1.argument_name is null) and "
                    + "arg1.data_type <> 'REF CURSOR' and arg1.data_level = 0 and "
                    + "arg2.data_type <> 'REF CURSOR' and arg2.data_level = 0 "
                    + "group by obj.owner, obj.object_name, arg1.argument_name";

            // Add in stored procedures and functions in packages
            String packageProcQuery = "select null, obj.owner, arg1.package_name || '.' || arg1.object_name, "
                    + stripPart +

                    "count(*)-decode(arg1.argument_name, NULL, 1, 0) " + "from "
                    + "all_objects obj, all_arguments arg1, all_arguments arg2 " + "where "
                    + "obj.object_type = 'PACKAGE' and obj.status = 'VALID' and " + "obj.owner like '" + schemaFilter
                    + "' escape '\\' and " + nullClause2 + "arg1.package_name || '.' || arg1.object_name like '"
                    + procFilter + "' escape '\\' and "
                    + "obj.object_id = arg1.object_id and arg1.object_id = arg2.object_id and "
                    + "arg1.object_name = arg2.object_name and "
                    + "((exists(select object_id from all_arguments arg3 where arg3.argument_name is null and "
                    + // function
                    "  arg3.data_level = 0 and arg3.object_id = arg1.object_id and arg3.object_name = arg1.object_name) and "
                    + "  arg1.argument_name is not null and (arg1.overload is null or arg1.overload = 1) and "
                    + "  (arg2.overload is null or arg2.overload = 1) and arg1.position > arg2.position) or "
                    + " (exists(select object_id from all_arguments arg3 where arg3.argument_name is null and "
                    + // function
                    "  arg3.data_level = 0 and arg3.object_id = arg1.object_id and arg3.object_name = arg1.object_name) and "
                    + "  arg1.argument_name is null and arg2.argument_name is null and (arg1.overload is null or "
                    + "  arg1.overload = 1) and (arg2.overload is null or arg2.overload = 1)) or "
                    + " (not exists(select object_id from all_arguments arg3 where arg3.argument_name is null and "
                    + // procedure
                    "  arg3.data_level = 0 and arg3.object_id = arg1.object_id and arg3.object_name = arg1.object_name) and "
                    + "  (arg1.overload is null or arg1.overload = 1) and (arg2.overload is null or arg2.overload = 1) and "
                    + "arg1.position >= arg2.position)) and "
                    + "(arg1.argument_name like '" + columnFilter
                    + "' escape '\\' OR arg1.argument_name is null) and "
                    + "arg1.data_type <> 'REF CURSOR' and arg1.data_level = 0 and "
                    + "arg2.data_type <> 'REF CURSOR' and arg2.data_level = 0 "
                    + "group by obj.owner, arg1.package_name || '.' || arg1.object_name, arg1.argument_name ";

            // Add in synonyms for stored procedures and functions
            String synonymProcQuery = "select null, " + "syn.owner, " + "syn.synonym_name, " + stripPart +

            "count(*)-decode(arg1.argument_name, NULL, 1, 0) " + "from "
                    + "all_objects obj, all_synonyms syn, all_arguments arg1, all_arguments arg2 " + "where "
                    + "syn.table_owner = obj.owner and syn.table_name = obj.object_name and " + nullClause2
                    + "syn.db_link is null and "
                    + "obj.status = 'VALID' and obj.object_type in ('FUNCTION','PROCEDURE') and "
                    + "syn.owner like '" + schemaFilter + "' escape '\\' and " + "syn.synonym_name like '" + procFilter
                    + "' escape '\\' and " +
                    "obj.object_id = arg1.object_id and obj.object_id = arg2.object_id and "
                    + "((object_type = 'FUNCTION' and arg1.argument_name is not null and arg1.position > arg2.position) or "
                    + " (object_type = 'FUNCTION' and arg1.argument_name is null and arg2.argument_name is null) or "
                    + " (object_type = 'PROCEDURE' and arg1.position >= arg2.position)) and "
                    + "(arg1.argument_name like '" + columnFilter + "' escape '\\' OR arg1.argument_name is null) and "
                    + "arg1.data_type <> 'REF CURSOR' and arg1.data_level = 0 and "
                    + "arg2.data_type <> 'REF CURSOR' and arg2.data_level = 0 "
                    + "group by syn.owner, syn.synonym_name, arg1.argument_name ";

            // Packaged routines come from PACKAGE objects and are named PKG.NAME. A routine counts
            // as a function when an unnamed level-0 argument exists for it, and only rows with
            // overload null or 1 are used, so just the first overload of a name is described. The
            // synonym branch joins synonyms without a database link to valid standalone routines.
            // UNION ALL keeps every row, and order by 2, 3, 14 sorts by schema, routine name and
            // ordinal, which puts a function's result row first.
            sql = sql + " union all " + packageProcQuery + " union all " + synonymProcQuery + " order by 2, 3, 14";
            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 7: { // getBestRowIdentifier

            // This request keeps its values in other slots than the other cases: 9 catalog, 10
            // schema, 11 table, 12 nullable and 1 scope.
            String catalogRestriction = "";
            String catalog = (String) filter.getRestriction(9);
            if (catalog != null && catalog.length() != 0)
                catalogRestriction = " AND 1=2 ";

            String schema = (String) filter.getRestriction(10);
            // Schema and table are compared with = rather than LIKE, and a null value drops that
            // condition altogether.
            String schemaRestriction = (schema == null) ? "" : " t.owner = '" + escapeLiteral(schema) + "' AND ";

            String table = (String) filter.getRestriction(11);
            String tableRestriction = (table == null) ? "" : " t.table_name = '" + escapeLiteral(table) + "' AND ";

            // nullable must be present because booleanValue is called on it. scope is appended as
            // text into the scope test of both UNION branches.
            Integer scope = (Integer) filter.getRestriction(1);
            Boolean nullable = (Boolean) filter.getRestriction(12);

            // The first branch is a single ROWID row from DUAL with scope 1 and pseudo_column 2.
            // The second branch gives every indexed column of the table with scope 2 and
            // pseudo_column 1. Both branches apply the same test, scope <= 1. For example, scope 0
            // or 1 returns ROWID plus the index columns, while scope 2 makes both tests false and
            // the result empty. With nullable false, only columns declared NOT NULL are kept.
            sql = new StringBuffer("").append(
                    "SELECT 1 AS scope, 'ROWID' AS column_name, 12 AS data_type, " + "'ROWID' AS type_name, "
                            + "18 AS column_size, " + "18 AS buffer_length, "
                            + "to_number(null) AS decimal_digits, " + "2 AS pseudo_column FROM DUAL WHERE ").append(
                    scope).append(" <= 1 ").append(catalogRestriction).append(" UNION ").append("SELECT 2 AS scope, "
                    + "t.column_name, "
                    + "DECODE (t.data_type, 'CHAR', 1, 'VARCHAR2', "
                    + "12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 1111)  AS data_type, "
                    + "t.data_type AS type_name, "
                    + "DECODE (t.data_precision, null, t.data_length, t.data_precision) "
                    + "AS column_size, 0 AS buffer_length, " + "t.data_scale AS decimal_digits, " + "1 AS pseudo_column "
                    + "FROM all_tab_columns t, all_ind_columns i " + "WHERE ").append(scope).append(" <= 1 AND ")
                    .append(tableRestriction).append(schemaRestriction).append(
                    (nullable.booleanValue()) ? "" : "t.nullable = 'N' AND ").append(" t.owner = i.table_owner ").append(
                    "AND t.table_name = i.table_name AND t.column_name = i.column_name").append(catalogRestriction)
                    .toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 8: { // getCatalogs
            // Returns one fixed row from DUAL. No restriction is read, so the filter and sort are
            // left untouched.
            sql = "select '' as TABLE_CAT from dual";
            break;
        }

        // ..........................................................
        case 9: { // getColumnPrivileges

            // Schema and table are exact matches here, while the column name is a LIKE pattern
            // that defaults to %. The catalog term goes after the column test, just before ORDER
            // BY.
            String catalogFilterValue = ""; // empty if no filter
            String catalog = (String) filter.getRestriction(1);
            if (catalog != null && catalog.length() > 0) {
                catalogFilterValue = " AND 1=2 ";
            }

            // Each optional filter carries its own trailing AND. With neither schema nor table
            // given, the WHERE clause starts directly at the column test.
            String schemaFilter = "";
            String schema = (String) filter.getRestriction(2);
            if (schema != null) {
                schemaFilter = new StringBuffer().append("table_schema = '").append(escapeLiteral(schema)).append("' AND ")
                        .toString();
            }

            String tableFilter = "";
            String table = (String) filter.getRestriction(3);
            if (table != null) {
                tableFilter = new StringBuffer().append("table_name = '").append(escapeLiteral(table)).append("' AND ").toString();
            }

            String columnPattern = (String) filter.getRestriction(4);
            if (columnPattern == null)
                columnPattern = "%";

            sql = new StringBuffer("")
                    .append("SELECT NULL AS table_cat, ").append("table_schema AS table_schem, ")
                    .append("table_name, ").append("column_name, ").append("grantor, ").append("grantee, ")
                    .append("privilege, ").append("grantable AS is_grantable ").append("FROM all_col_privs ")
                    .append("WHERE ").append(schemaFilter).append(tableFilter).append("column_name LIKE '")
                    .append(escapeLiteral(columnPattern)).append("' ESCAPE '\\' ").append(catalogFilterValue)
                    .append("ORDER BY table_schem, table_name, column_name, privilege").toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 10: { // getCrossReference
            // Restrictions 1 to 3 describe the parent table and 5 to 7 the foreign table. A
            // non-empty catalog on either side adds AND 1=2 and empties the result. Schema and
            // table use =, and a null value leaves that side unfiltered.
            String nullClause2 = "";
            String nullClause3 = "";

            String catalogFilter = (String) filter.getRestriction(1);
            if (catalogFilter != null && catalogFilter.length() != 0)
                nullClause2 = " AND 1=2 ";

            String schemaFilter = (String) filter.getRestriction(2);
            if (schemaFilter != null)
                schemaFilter = "p.owner = '" + escapeLiteral(schemaFilter) + "' AND ";
            else
                schemaFilter = "";

            String tableFilter = (String) filter.getRestriction(3);
            if (tableFilter != null)
                tableFilter = "p.table_name = '" + escapeLiteral(tableFilter) + "' AND ";
            else
                tableFilter = "";

            String fcatalogFilter = (String) filter.getRestriction(5);
            if (fcatalogFilter != null && fcatalogFilter.length() != 0)
                nullClause3 = " AND 1=2 ";

            String fschemaFilter = (String) filter.getRestriction(6);
            if (fschemaFilter != null)
                fschemaFilter = "f.owner = '" + escapeLiteral(fschemaFilter) + "' AND ";
            else
                fschemaFilter = "";

            String ftableFilter = (String) filter.getRestriction(7);
            if (ftableFilter != null)
                ftableFilter = "f.table_name = '" + escapeLiteral(ftableFilter) + "' AND ";
            else
                ftableFilter = "";

            // Each foreign-key constraint f (type R) is joined to the primary-key constraint p
            // that it references through r_owner and r_constraint_name. Their columns are then
            // paired by position, so a two-column key yields two rows with key_seq 1 and 2. Only
            // type P constraints act as parents. delete_rule is 0 for CASCADE and 3 otherwise,
            // update_rule is NULL, and deferrability is 5 for DEFERRED and 6 otherwise.
            sql = new StringBuffer("")
                    .append(
                            "SELECT NULL AS pktable_cat, " + "p.owner as pktable_schem, "
                                    + "p.table_name as pktable_name, " + "pc.column_name as pkcolumn_name, "
                                    + "NULL as fktable_cat, " + "f.owner as fktable_schem, "
                                    + "f.table_name as fktable_name, " + "fc.column_name as fkcolumn_name, "
                                    + "fc.position as key_seq, " + "NULL as update_rule, "
                                    + "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
                                    + "f.constraint_name as fk_name, " + "p.constraint_name as pk_name, "
                                    + "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) as deferrability " +
                                    "FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f "
                                    + "WHERE ").append(tableFilter).append(schemaFilter).append(ftableFilter).append(
                            fschemaFilter).append("f.constraint_type = 'R' AND p.owner = f.r_owner ")
                    .append(nullClause2).append(nullClause3).append("AND "
                            + "p.constraint_name = f.r_constraint_name AND " + "p.constraint_type = 'P' AND "
                            + "pc.owner = p.owner AND " + "pc.constraint_name = p.constraint_name "
                            + "AND pc.table_name = p.table_name AND " + "fc.owner = f.owner "
                            + "AND fc.constraint_name = f.constraint_name AND " + "fc.table_name = f.table_name "
                            + "AND fc.position = pc.position " +
                            "ORDER BY " + "fktable_schem, " + "fktable_name, " + "key_seq").toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 11: { // getExportedKeys
            // This uses the same join as the cross-reference case but filters only the parent
            // side, through slots 1 to 3. It lists the foreign keys in any table that reference
            // this table's primary key, ordered by the referencing table and key_seq.
            String nullClause2 = "";
            String catalogFilter = (String) filter.getRestriction(1);
            if (catalogFilter != null && catalogFilter.length() != 0)
                nullClause2 = " AND 1=2 ";

            String schemaFilter = (String) filter.getRestriction(2);
            if (schemaFilter != null)
                schemaFilter = "p.owner = '" + escapeLiteral(schemaFilter) + "' AND ";
            else
                schemaFilter = "";

            String tableFilter = (String) filter.getRestriction(3);
            if (tableFilter != null)
                tableFilter = "p.table_name = '" + escapeLiteral(tableFilter) + "' AND ";
            else
                tableFilter = "";

            // Every piece after the first condition begins with AND, which is why the catalog term
            // can be spliced between the join conditions. The unnamed deferrability column is
            // still the fourteenth column.
            sql = new StringBuffer("")
                    .append(
                            "SELECT NULL AS pktable_cat, " + "p.owner as pktable_schem, "
                                    + "p.table_name as pktable_name, " + "pc.column_name as pkcolumn_name, "
                                    + "NULL as fktable_cat, " + "f.owner as fktable_schem, "
                                    + "f.table_name as fktable_name, " + "fc.column_name as fkcolumn_name, "
                                    + "fc.position as key_seq, " + "NULL as update_rule, "
                                    + "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
                                    + "f.constraint_name as fk_name, " + "p.constraint_name as pk_name, "
                                    + "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) " +
                                    "FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f "
                                    + "WHERE ").append(tableFilter).append(schemaFilter).append(
                                    "f.constraint_type = 'R' AND p.owner = f.r_owner ").append("AND "
                                    + "p.constraint_name = f.r_constraint_name AND " + "p.constraint_type = 'P' AND "
                                    + "pc.owner = p.owner AND " + "pc.constraint_name = p.constraint_name "
                                    + "AND pc.table_name = p.table_name AND " + "fc.owner = f.owner ").append(
                                    nullClause2).append("AND "
                                    + "fc.constraint_name = f.constraint_name AND " + "fc.table_name = f.table_name "
                                    + "AND fc.position = pc.position " +
                                    "ORDER BY " + "fktable_schem, " + "fktable_name, " + "key_seq").toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 12: { // getImportedKeys
            // This reads slots 5 to 7, the foreign side, and filters on f. It lists the primary
            // keys that this table's foreign keys point to, ordered by parent table and key_seq.
            String nullClause2 = "";
            String catalogFilter = (String) filter.getRestriction(5);
            if (catalogFilter != null && catalogFilter.length() != 0)
                nullClause2 = " AND 1=2 ";

            String schemaFilter = (String) filter.getRestriction(6);
            if (schemaFilter != null)
                schemaFilter = "f.owner = '" + escapeLiteral(schemaFilter) + "' AND ";
            else
                schemaFilter = "";

            String tableFilter = (String) filter.getRestriction(7);
            if (tableFilter != null)
                tableFilter = "f.table_name = '" + escapeLiteral(tableFilter) + "' AND ";
            else
                tableFilter = "";

            sql = new StringBuffer("")
                    .append("SELECT NULL AS pktable_cat, " + "p.owner as pktable_schem, "
                            + "p.table_name as pktable_name, " + "pc.column_name as pkcolumn_name, "
                            + "NULL as fktable_cat, " + "f.owner as fktable_schem, " + "f.table_name as fktable_name, "
                            + "fc.column_name as fkcolumn_name, " + "fc.position as key_seq, "
                            + "NULL as update_rule, " + "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
                            + "f.constraint_name as fk_name, " + "p.constraint_name as pk_name, "
                            + "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) " + "FROM all_cons_columns pc, all_constraints p, all_cons_columns fc, all_constraints f "
                            + "WHERE ").append(tableFilter).append(schemaFilter).append(
                            "f.constraint_type = 'R' AND p.owner = f.r_owner ")
                    .append("AND " + "p.constraint_name = f.r_constraint_name AND " + "p.constraint_type = 'P' AND "
                            + "pc.owner = p.owner AND " + "pc.constraint_name = p.constraint_name "
                            + "AND pc.table_name = p.table_name AND " + "fc.owner = f.owner ")
                    .append("AND " + "fc.constraint_name = f.constraint_name AND " + "fc.table_name = f.table_name ")
                    .append(nullClause2).append("AND " + "fc.position = pc.position " + "ORDER BY "
                            + "pktable_schem, " + "pktable_name, " + "key_seq").toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 13: { // getIndexInfo
            // Schema and table are escaped as they are read. unique must be non-null, because
            // booleanValue is called on it further down.
            String catalog = (String) filter.getRestriction(1);
            String schema = escapeLiteral((String) filter.getRestriction(2));
            String table = escapeLiteral((String) filter.getRestriction(3));
            Boolean unique = (Boolean) filter.getRestriction(4);
            Boolean approx = (Boolean) filter.getRestriction(14);

            // include a summary row
            String describeTable = "" + "select null as table_cat, " + "i.owner as table_schem, "
                    + "i.table_name, " + "0 as NON_UNIQUE, " + "null as index_qualifier, " + "null as index_name, "
                    + "0 as type, " + "0 as ordinal_position, " + "null as column_name, " + "null as asc_or_desc, "
                    + "i.num_rows as cardinality, " + "i.blocks as pages, "
                    + "null as filter_condition " + "from all_tables i " + "where i.table_name = '" + table + "' ";

            // The summary query above yields one row per matching table with type 0, ordinal 0 and
            // no index name; its cardinality is num_rows and its pages are blocks. This query
            // yields one row per indexed column with type 1. NON_UNIQUE is 0 for UNIQUE indexes
            // and 1 otherwise, and cardinality and pages come from distinct_keys and leaf_blocks.
            String describeIndexes = "" + "select null as table_cat, " + "i.owner as table_schem, "
                    + "i.table_name, " + "decode (i.uniqueness, 'UNIQUE', 0, 1), " + "null as index_qualifier, "
                    + "i.index_name, " + "1 as type, " +
                    "c.column_position as ordinal_position, " + "c.column_name, " + "null as asc_or_desc, "
                    + "i.distinct_keys as cardinality, " + "i.leaf_blocks as pages, "
                    + "null as filter_condition " + "from all_indexes i, all_ind_columns c " + "where i.table_name = '"
                    + table + "' " + "and i.index_name = c.index_name and i.table_owner = c.table_owner and "
                    + "i.table_name = c.table_name and i.owner = c.index_owner ";

            String schemaFilter = "";
            String describeTableSchemaFilter = "";
            // The two branches need different schema columns. In all_tables, owner is the table's
            // owner. In the index branch, table_owner is compared, because there i.owner is the
            // owner of the index. schemaFilter is appended to the all_tables branch and
            // describeTableSchemaFilter to the index branch.
            if (schema != null) {
                schemaFilter = "and i.owner = '" + schema + "' ";
                describeTableSchemaFilter = "and i.table_owner = '" + schema + "' ";
            }
            String nullClause = (catalog != null && catalog.length() != 0) ? "and 1 = 2 " : "";
            // The uniqueness test is added only to the index branch, so the table summary row
            // still appears when unique is true.
            String uniqueClause = unique.booleanValue() ? "and i.uniqueness = 'UNIQUE' " : "";

            // Sorting by non_unique and then type puts the summary row (0, 0) first, ahead of
            // unique index rows (0, 1) and then non-unique ones (1, 1). Within an index, the
            // columns follow ordinal_position.
            sql = new StringBuffer("").append(describeTable).append(schemaFilter).append(nullClause).append("UNION ")
                    .append(describeIndexes).append(describeTableSchemaFilter).append(nullClause).append(uniqueClause)
                    .append("order by " + "non_unique, " + "type, " + "index_name, " + "ordinal_position").toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 14: { // getPrimaryKeys
            // Schema and table are exact matches on the constraint's owner and table. Each column
            // of the primary-key constraint is returned with its position as key_seq, and the rows
            // are sorted by column name.
            String catalog = (String) filter.getRestriction(1);
            String nullClause = "";
            if (catalog != null && catalog.length() != 0)
                nullClause = " AND 1=2 ";

            String schema = (String) filter.getRestriction(2);
            String schemaFilter = "";
            if (schema != null)
                schemaFilter = "k.owner = '" + escapeLiteral(schema) + "' AND ";

            String table = (String) filter.getRestriction(3);
            String tableFilter = "";
            if (table != null)
                tableFilter = "k.table_name = '" + escapeLiteral(table) + "' AND ";

            sql = new StringBuffer("")
                    .append("SELECT NULL AS table_cat, " + "c.owner AS table_schem, " + "c.table_name, "
                            + "c.column_name, " + "c.position AS key_seq, " + "c.constraint_name AS pk_name "
                            + "FROM all_cons_columns c, all_constraints k " + "WHERE "
                            + "k.constraint_type = 'P' AND ").append(tableFilter).append(schemaFilter).append(
                            "k.constraint_name = c.constraint_name AND " + "k.table_name = c.table_name ").append(
                            nullClause).append("AND k.owner = c.owner " + "ORDER BY column_name")
                    .toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 15: { // getSchemas
            // Every user in all_users is reported as a schema. No restriction is read, so the
            // filter and sort stay as given.
            sql = "SELECT username AS TABLE_SCHEM, null AS TABLE_CATALOG FROM all_users ORDER BY TABLE_SCHEM";
            break;
        }

        // ..........................................................
        case 16: { // getTablePrivileges
            String catalogFilterValue = ""; // empty if no filter
            String catalog = (String) filter.getRestriction(1);
            if (catalog != null && catalog.length() != 0)
                catalogFilterValue = " AND 1=2 ";
            // Schema and table are LIKE patterns here that default to %, unlike the
            // column-privileges case where both are exact matches.
            String schemaPattern = (String) filter.getRestriction(2);
            if (schemaPattern == null)
                schemaPattern = "%";
            String tablePattern = (String) filter.getRestriction(3);
            if (tablePattern == null)
                tablePattern = "%";

            sql = new StringBuffer("")
                    .append("SELECT NULL AS table_cat, ")
                    .append("table_schema AS table_schem, ").append("table_name,  ").append("grantor, ")
                    .append("grantee, ").append("privilege, ").append("grantable AS is_grantable ")
                    .append("FROM all_tab_privs ").append("WHERE table_schema LIKE '").append(escapeLiteral(schemaPattern)).append(
                            "' ESCAPE '\\' ").append("AND ").append("table_name LIKE '").append(escapeLiteral(tablePattern)).append(
                            "' ESCAPE '\\' ").append(catalogFilterValue).append(
                            "ORDER BY table_schem, table_name, privilege").toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        // ..........................................................
        case 17: { // always an empty result
            // Six constant columns with WHERE 1=0, so the result has zero rows; the filter and
            // sort are left untouched.
            sql = "select '', '', '', '', 0, '' from dual where 1=0";
            break;
        }

        // ..........................................................
        case 18: { // getVersionColumns: columns referenced by triggers
            // This case uses the same slots as the best-row case: 9 catalog, 10 schema, 11 table.
            // The schema is tested on the column owner c, and the table on the trigger-column row
            // t.
            String catalog = (String) filter.getRestriction(9);
            String nullClause = (catalog != null && catalog.length() != 0) ? " AND 1=2 " : "";

            String schema = (String) filter.getRestriction(10);
            String schemaClause = (schema == null) ? "" : " c.owner = '" + escapeLiteral(schema) + "' AND ";

            String table = (String) filter.getRestriction(11);
            String tableClause = (table == null) ? "" : " t.table_name = '" + escapeLiteral(table) + "' AND ";

            // Each column named by a trigger on the table is joined to all_tab_columns to get its
            // type. column_size is the stored precision, or data_length when there is none, so
            // NUMBER(8) gives 8 and VARCHAR2(20) gives 20. scope and pseudo_column are both
            // constant 0.
            sql = new StringBuffer("")
                    .append("SELECT " + "0 AS scope, " + "t.column_name, "
                            + "DECODE (c.data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, "
                            + "'LONG RAW', -4, 'FLOAT', 6, 1111) AS data_type, " + "c.data_type AS type_name, "
                            + "DECODE (c.data_precision, null, c.data_length, c.data_precision) AS column_size, "
                            + "0 as buffer_length, " + "c.data_scale as decimal_digits, "
                            + "0 as pseudo_column "
                            + "FROM all_trigger_cols t, all_tab_columns c " + "WHERE ").append(tableClause)
                    .append(schemaClause).append(" t.table_owner = c.owner AND "
                            + "t.table_name = c.table_name\n"
                            + "  AND t.column_name = c.column_name").append(nullClause).toString();

            filter.removeAllRestrictions();
            sort.setSatisfied();
            break;
        }

        default:
            break;
        }

        return sql;
    }

    /**
     * Doubles the single quotes of a value placed inside a SQL string literal.
     */
    private static String escapeLiteral(String value) {
        // Null passes straight through, so optional restrictions can be handed over without a
        // check first.
        if (value == null)
            return null;
        // The buffer starts at the input length and grows as quotes are added. Each single quote
        // is written twice and every other character once, so O'Brien becomes O''Brien. Backslash,
        // % and _ pass through unchanged, which keeps LIKE patterns and their escapes intact.
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'')
                buf.append('\'');
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Constructor.
     * 
     * @exception SQLException
     *                if instantiation fails
     */
    public OracleImplDatabaseMetaData() throws SQLException {
        // The base constructor runs before any assignment here, so each value below replaces
        // whatever the base class put in these inherited fields.
        super();
        // catalogTerm is empty to match the metadata queries, which report catalogs as NULL and
        // return no rows for a non-empty catalog.
        schemaTerm = "user";
        procedureTerm = "function";
        catalogTerm = "";
        databaseProductName = "Oracle";
        // The product version is a fixed string and is not read from the server.
        databaseProductVersion = "07.30-00";
        isReadOnly = Boolean.FALSE;
        // nullsAreSortedHigh is the only one of the four null-ordering flags set to TRUE, which
        // reports NULL as sorting like the largest value.
        nullsAreSortedHigh = Boolean.TRUE;
        nullsAreSortedLow = Boolean.FALSE;
        nullsAreSortedAtStart = Boolean.FALSE;
        nullsAreSortedAtEnd = Boolean.FALSE;
        nullPlusNonNullIsNull = Boolean.TRUE;
        // Unquoted names are stored upper case. The exact-match restrictions, such as the
        // primary-key table, compare against dictionary values with =, so callers must pass them
        // in that case.
        storesUpperCaseIdentifiers = Boolean.TRUE;
        storesLowerCaseIdentifiers = Boolean.FALSE;
        storesMixedCaseIdentifiers = Boolean.FALSE;
        storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
        storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
        storesMixedCaseQuotedIdentifiers = Boolean.TRUE;
        // The keyword and function lists are fixed comma-separated strings that are returned to
        // callers as they are.
        SQLKeywords = "ACCESS,AUDIT,BLOB,BFILE,CLOB,CLUSTER,COMMENT,COMPRESS,EXCLUSIVE,FILE,IDENTIFIED,INCREMENT,"
                + "INITIAL,LOCK,LONG,MAXEXTENTS,MINUS,MODE,MODIFY,NOAUDIT,NOCOMPRESS,NOWAIT,"
                + "NUMBER,OFFLINE,ONLINE,PCTFREE,RAW,RENAME,RESOURCE,ROW,ROWID,ROWLABEL,ROWNUM,"
                + "SHARE,START,SUCCESSFUL,SYNONYM,SYSDATE,TRIGGER,UID,VALIDATE,VARCHAR2";
        numericFunctions = "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,"
                + "ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE";
        stringFunctions = "ASCII,BIT_LENGTH,CHAR,CONCAT,INSERT,LEFT,LOCATE,LOCATE2,LTRIM,LCASE,LENGTH,"
                + "OCTET_LENGTH,REPEAT,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING,UCASE";
        systemFunctions = "IFNULL,USER";
        timeDateFunctions = "NOW,CURDATE,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,MONTH,QUARTER,WEEK,YEAR,HOUR,MINUTE,"
                + "SECOND,DAYNAME,MONTHNAME";
        supportsAlterTableWithAddColumn = Boolean.TRUE;
        supportsAlterTableWithDropColumn = Boolean.TRUE;
        supportsColumnAliasing = Boolean.TRUE;
        supportsTableCorrelationNames = Boolean.TRUE;
        supportsDifferentTableCorrelationNames = Boolean.TRUE;
        supportsExpressionsInOrderBy = Boolean.TRUE;
        supportsOrderByUnrelated = Boolean.TRUE;
        supportsGroupBy = Boolean.TRUE;
        supportsGroupByUnrelated = Boolean.TRUE;
        supportsGroupByBeyondSelect = Boolean.TRUE;
        supportsLikeEscapeClause = Boolean.TRUE;
        supportsNonNullableColumns = Boolean.TRUE;
        supportsMinimumSQLGrammar = Boolean.TRUE;
        supportsCoreSQLGrammar = Boolean.TRUE;
        supportsExtendedSQLGrammar = Boolean.TRUE;
        supportsANSI92EntryLevelSQL = Boolean.TRUE;
        supportsANSI92IntermediateSQL = Boolean.FALSE;
        supportsANSI92FullSQL = Boolean.FALSE;
        supportsOuterJoins = Boolean.TRUE;
        supportsFullOuterJoins = Boolean.TRUE;
        supportsLimitedOuterJoins = Boolean.TRUE;
        supportsSchemasInDataManipulation = Boolean.TRUE;
        supportsSchemasInProcedureCalls = Boolean.TRUE;
        supportsSchemasInTableDefinitions = Boolean.TRUE;
        supportsSchemasInIndexDefinitions = Boolean.TRUE;
        supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
        // Every catalog capability is FALSE, in line with the always-false catalog terms in
        // getResultSetSQL.
        isCatalogAtStart = Boolean.FALSE;
        supportsCatalogsInDataManipulation = Boolean.FALSE;
        supportsCatalogsInProcedureCalls = Boolean.FALSE;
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
        supportsOpenCursorsAcrossCommit = Boolean.FALSE;
        supportsOpenCursorsAcrossRollback = Boolean.FALSE;
        supportsOpenStatementsAcrossCommit = Boolean.FALSE;
        supportsOpenStatementsAcrossRollback = Boolean.FALSE;
        // DDL is reported as committing the open transaction rather than being ignored inside it.
        dataDefinitionCausesTransactionCommit = Boolean.TRUE;
        dataDefinitionIgnoredInTransactions = Boolean.FALSE;
        // ..........................................................
        maxConnections = new Integer(0);
        // In JDBC a maximum of 0 means there is no known limit; that meaning applies to
        // maxConnections above and to the other zeros below.
        maxStatements = new Integer(0);
        maxColumnsInGroupBy = new Integer(255);
        maxColumnsInOrderBy = new Integer(255);
        maxColumnsInSelect = new Integer(0);
        maxColumnsInTable = new Integer(1000);
        maxTablesInSelect = new Integer(0);
        maxColumnsInIndex = new Integer(32);
        maxRowSize = new Integer(2000);
        maxBinaryLiteralLength = new Integer(0);
        maxCharLiteralLength = new Integer(0);
        maxProcedureNameLength = new Integer(61); // package name (30) + '.' + procedure name (30)
        maxCursorNameLength = new Integer(30);
        maxColumnNameLength = new Integer(30);
        maxSchemaNameLength = new Integer(30);
        maxCatalogNameLength = new Integer(128);
        maxTableNameLength = new Integer(30);
        maxUserNameLength = new Integer(30);
        maxStatementLength = new Integer(65535);
        maxIndexLength = new Integer(0);
        // ..........................................................
        identifierQuoteString = "\"";
        // This overrides the earlier assignment of "function", so the procedure term reported is
        // "procedure".
        procedureTerm = "procedure";
        catalogSeparator = "";
        // This is a single backslash, the same character that every LIKE in getResultSetSQL names
        // in its ESCAPE clause. A caller who passes \_ therefore matches a literal underscore.
        searchStringEscape = "\\";
        // $ and # are reported as allowed in unquoted names in addition to letters, digits and
        // underscore.
        extraNameCharacters = "$#";
        supportsTransactions = Boolean.TRUE;
        supportsMultipleTransactions = Boolean.TRUE;
        // all false presently
        supportsResultSetTypeScrollInsensitive = Boolean.FALSE;
        ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
        othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
        updatesAreDetectedScrollInsensitive = Boolean.FALSE;
        deletesAreDetectedScrollInsensitive = Boolean.FALSE;
        insertsAreDetectedScrollInsensitive = Boolean.FALSE;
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
        ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
        ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
        othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
        othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
        othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
        updatesAreDetectedForwardOnly = Boolean.FALSE;
        deletesAreDetectedForwardOnly = Boolean.FALSE;
        insertsAreDetectedForwardOnly = Boolean.FALSE;
        supportsBatchUpdates = Boolean.FALSE;
        usesLocalFiles = Boolean.FALSE;
        usesLocalFilePerTable = Boolean.FALSE;
        supportsIntegrityEnhancementFacility = Boolean.TRUE;
        doesMaxRowSizeIncludeBlobs = Boolean.FALSE;
        supportsConvert = Boolean.TRUE;
        supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
        supportsTransactionIsolationLevelReadUncommited = Boolean.FALSE;
        supportsTransactionIsolationLevelRepeatableRead = Boolean.FALSE;
        supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
        // 2 equals Connection.TRANSACTION_READ_COMMITTED, one of the two isolation levels marked
        // supported just above.
        defaultTransactionIsolation = new Integer(2);
        allProceduresAreCallable = Boolean.TRUE;
        allTablesAreSelectable = Boolean.TRUE;
        // Oracle only supports Upper.
        supportsMixedCaseIdentifiers = Boolean.FALSE;
        supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
        // This overrides the TRUE set earlier, so drop-column support is reported as FALSE.
        supportsAlterTableWithDropColumn = Boolean.FALSE;
        supportsMultipleResultSets = Boolean.TRUE;
        supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
        supportsDataManipulationTransactionsOnly = Boolean.FALSE;
        supportsSavepoints = Boolean.TRUE;
        locatorsUpdateCopy = Boolean.FALSE;
        supportsNamedParameters = Boolean.FALSE;
        supportsMultipleOpenResults = Boolean.TRUE;
        supportsGetGeneratedKeys = Boolean.FALSE;
        supportsResultSetHoldability = Boolean.FALSE;
        // 1 equals ResultSet.HOLD_CURSORS_OVER_COMMIT.
        resultSetHoldability = new Integer(1);
    }

    /**
     * Get type info for this driver.
     *
     */
    protected BaseTypeInfos getTypeInfo() throws SQLException {

        // These are the JDBC type-info codes: 1 typeNullable, 0 typePredNone, 2 typePredBasic
        // (every predicate except LIKE) and 3 typeSearchable. LOB and LONG types get 0, NUMBER and
        // DATE get 2, and character and RAW types get 3.
        Short SQL_TYP_NULLABLE = new Short((short) 1);
        Short SQL_TYP_UNSEARCHABLE = new Short((short) 0);
        Short SQL_TYP_ALL_EXCEPT_LIKE = new Short((short) 2);
        Short SQL_TYP_SEARCHABLE = new Short((short) 3);
        // Radix 10 is shared by the two numeric entries; every other entry leaves numPrecRadix
        // null.
        Integer decimal = new Integer(10);

        // Must return list in order of lowest value data type to highest.
        BaseTypeInfos ret = new BaseTypeInfos();
        BaseTypeInfo curType;

        // Entries must stay in ascending dataType order, and a new type has to be inserted at the
        // position of its code. The current order is LONG RAW -4, RAW -3, LONG -1, CHAR and NCHAR
        // 1, NUMBER as DECIMAL 3 then FLOAT 6, VARCHAR2 and NVARCHAR2 12, DATE and timestamps 93,
        // BLOB and BFILE 2004, CLOB and NCLOB 2005. A fresh object is created for each entry
        // before it is added.
        curType = new BaseTypeInfo();
        curType.typeName = "LONG RAW";
        curType.dataType = new Short((short) java.sql.Types.LONGVARBINARY);
        curType.maxPrecision = new Integer(Integer.MAX_VALUE);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_UNSEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "RAW";
        curType.dataType = new Short((short) java.sql.Types.VARBINARY);
        curType.maxPrecision = new Integer(2000);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        // createParams names what a declaration takes; for RAW that is one maximum length, up to
        // the 2000 set above.
        curType.createParams = "max length";
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_SEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "LONG";
        curType.dataType = new Short((short) java.sql.Types.LONGVARCHAR);
        curType.maxPrecision = new Integer(Integer.MAX_VALUE);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        // LONG and the character types report case sensitivity, while the binary, numeric and date
        // types do not.
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_UNSEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "CHAR";
        curType.dataType = new Short((short) java.sql.Types.CHAR);
        curType.maxPrecision = new Integer(2000);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        // CHAR takes a fixed length of up to 2000, which is the same 2000 that the
        // procedure-column query reports for CHAR arguments.
        curType.createParams = "length";
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_SEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "NCHAR";
        curType.dataType = new Short((short) java.sql.Types.CHAR);
        curType.maxPrecision = new Integer(2000);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = "length";
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_SEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        // NUMBER types
        curType = new BaseTypeInfo();
        curType.typeName = "NUMBER";
        curType.dataType = new Short((short) java.sql.Types.DECIMAL);
        curType.maxPrecision = new Integer(38);
        curType.literalPrefix = null;
        curType.literalSuffix = null;
        curType.createParams = "precision,scale";
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_ALL_EXCEPT_LIKE;
        curType.unsignedAttribute = Boolean.FALSE;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = Boolean.FALSE;
        curType.localTypeName = curType.typeName;
        // NUMBER accepts scales from -84 to 127 with precision up to 38; 38 is also the size
        // getColumns reports for an unqualified NUMBER column.
        curType.minimumScale = new Short((short) -84);
        curType.maximumScale = new Short((short) 127);
        curType.numPrecRadix = decimal;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "NUMBER";
        curType.dataType = new Short((short) java.sql.Types.FLOAT);
        // This second NUMBER entry reports the FLOAT code with precision 15, the same 15 that
        // getColumns gives FLOAT columns.
        curType.maxPrecision = new Integer(15);
        curType.literalPrefix = null;
        curType.literalSuffix = null;
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_ALL_EXCEPT_LIKE;
        curType.unsignedAttribute = Boolean.FALSE;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = Boolean.FALSE;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = decimal;
        ret.add(curType);

        // VARCHAR2 types
        curType = new BaseTypeInfo();
        curType.typeName = "VARCHAR2";
        curType.dataType = new Short((short) java.sql.Types.VARCHAR);
        // VARCHAR2 allows up to 4000, which is also the length the procedure-column query uses for
        // VARCHAR2 and PL/SQL-only argument types.
        curType.maxPrecision = new Integer(4000);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = "max length";
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_SEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "NVARCHAR2";
        curType.dataType = new Short((short) java.sql.Types.VARCHAR);
        curType.maxPrecision = new Integer(4000);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = "max length";
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_SEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        // DATE includes DATE and TIME data.
        curType = new BaseTypeInfo();
        curType.typeName = "DATE";
        curType.dataType = new Short((short) java.sql.Types.TIMESTAMP);
        // DATE maps to TIMESTAMP because it holds a time as well. Precision 19 is the length of
        // yyyy-mm-dd hh:mm:ss (4+1+2+1+2+1+2+1+2+1+2 = 19), the same 19 that getColumns reports
        // for DATE. The {ts ' prefix and '} suffix form a JDBC timestamp escape.
        curType.maxPrecision = new Integer(19);
        curType.literalPrefix = "{ts '";
        curType.literalSuffix = "'}";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_ALL_EXCEPT_LIKE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = new Short((short) 0);
        curType.maximumScale = new Short((short) 0);
        curType.numPrecRadix = null;
        ret.add(curType);

        // timestamp types, reported from server version 9 on
        if (databaseMajorVersion.intValue() >= 9) {
            // databaseMajorVersion is an inherited Integer and must be set before this method
            // runs, or intValue throws. From version 9 on, three TIMESTAMP variants with a
            // fractional-second scale of 0 to 9 are added. They share code 93 with DATE, so the
            // list stays ascending.
            curType = new BaseTypeInfo();
            curType.typeName = "TIMESTAMP";
            curType.dataType = new Short((short) java.sql.Types.TIMESTAMP);
            curType.maxPrecision = new Integer(19);
            curType.literalPrefix = "{ts '";
            curType.literalSuffix = "'}";
            curType.createParams = "fractional_seconds_precision";
            curType.nullable = SQL_TYP_NULLABLE;
            curType.caseSensitive = Boolean.FALSE;
            curType.searchable = SQL_TYP_ALL_EXCEPT_LIKE;
            curType.unsignedAttribute = null;
            curType.fixedPrecScale = Boolean.FALSE;
            curType.autoIncrement = null;
            curType.localTypeName = curType.typeName;
            curType.minimumScale = new Short((short) 0);
            curType.maximumScale = new Short((short) 9);
            curType.numPrecRadix = null;
            ret.add(curType);

            curType = new BaseTypeInfo();
            curType.typeName = "TIMESTAMP WITH TIME ZONE";
            curType.dataType = new Short((short) java.sql.Types.TIMESTAMP);
            curType.maxPrecision = new Integer(19);
            curType.literalPrefix = "{ts '";
            curType.literalSuffix = "'}";
            curType.createParams = "fractional_seconds_precision";
            curType.nullable = SQL_TYP_NULLABLE;
            curType.caseSensitive = Boolean.FALSE;
            curType.searchable = SQL_TYP_ALL_EXCEPT_LIKE;
            curType.unsignedAttribute = null;
            curType.fixedPrecScale = Boolean.FALSE;
            curType.autoIncrement = null;
            curType.localTypeName = curType.typeName;
            curType.minimumScale = new Short((short) 0);
            curType.maximumScale = new Short((short) 9);
            curType.numPrecRadix = null;
            ret.add(curType);

            curType = new BaseTypeInfo();
            curType.typeName = "TIMESTAMP WITH LOCAL TIME ZONE";
            curType.dataType = new Short((short) java.sql.Types.TIMESTAMP);
            curType.maxPrecision = new Integer(19);
            curType.literalPrefix = "{ts '";
            curType.literalSuffix = "'}";
            curType.createParams = "fractional_seconds_precision";
            curType.nullable = SQL_TYP_NULLABLE;
            curType.caseSensitive = Boolean.FALSE;
            curType.searchable = SQL_TYP_ALL_EXCEPT_LIKE;
            curType.unsignedAttribute = null;
            curType.fixedPrecScale = Boolean.FALSE;
            curType.autoIncrement = null;
            curType.localTypeName = curType.typeName;
            curType.minimumScale = new Short((short) 0);
            curType.maximumScale = new Short((short) 9);
            curType.numPrecRadix = null;
            ret.add(curType);
        }

        curType = new BaseTypeInfo();
        curType.typeName = "BLOB";
        // BLOB and BFILE share the BLOB code, and CLOB and NCLOB share the CLOB code. All four
        // have Integer.MAX_VALUE precision and are unsearchable.
        curType.dataType = new Short((short) java.sql.Types.BLOB);
        curType.maxPrecision = new Integer(Integer.MAX_VALUE);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_UNSEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "BFILE";
        curType.dataType = new Short((short) java.sql.Types.BLOB);
        curType.maxPrecision = new Integer(Integer.MAX_VALUE);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.FALSE;
        curType.searchable = SQL_TYP_UNSEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "CLOB";
        curType.dataType = new Short((short) java.sql.Types.CLOB);
        curType.maxPrecision = new Integer(Integer.MAX_VALUE);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_UNSEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        curType = new BaseTypeInfo();
        curType.typeName = "NCLOB";
        curType.dataType = new Short((short) java.sql.Types.CLOB);
        curType.maxPrecision = new Integer(Integer.MAX_VALUE);
        curType.literalPrefix = "'";
        curType.literalSuffix = "'";
        curType.createParams = null;
        curType.nullable = SQL_TYP_NULLABLE;
        curType.caseSensitive = Boolean.TRUE;
        curType.searchable = SQL_TYP_UNSEARCHABLE;
        curType.unsignedAttribute = null;
        curType.fixedPrecScale = Boolean.FALSE;
        curType.autoIncrement = null;
        curType.localTypeName = curType.typeName;
        curType.minimumScale = null;
        curType.maximumScale = null;
        curType.numPrecRadix = null;
        ret.add(curType);

        return ret;
    }

    /**
     * Get table types for this driver.
     *
     */
    protected BaseTableTypes getTableTypes() {
        // These are four fixed names in alphabetical order, each handled by the getTables query:
        // TABLE and VIEW enter its object_type list, SYSTEM TABLE admits tables owned by SYS and
        // SYSTEM, and SYNONYM switches on its synonym branch.
        BaseTableTypes ret = new BaseTableTypes();
        ret.add("SYNONYM");
        ret.add("SYSTEM TABLE");
        ret.add("TABLE");
        ret.add("VIEW");

        return ret;
    }

}
