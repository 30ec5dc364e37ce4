/*
 * Part of the stand-in Oracle host, for tests and tries only: the Oracle SQL of the Oracle driver
 * (its catalog queries, its argument lookup and the output of its escape translator) rewritten
 * for H2's Oracle mode. Nothing here goes into the driver.
 */
package standin.oracle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.SqlTokens;
import standin.SqlTokens.Token;

import static standin.SqlTokens.*;

/**
 * Turns the Oracle SQL that the driver sends into SQL that H2 runs in its Oracle mode with the
 * same meaning:
 * <ul>
 * <li>Outer-join conditions of a WHERE clause marked with (+) become LEFT OUTER JOINs of the FROM
 * clause: the table whose columns carry the (+) is joined, on those conditions, after the tables
 * they also name; the other tables of the list are joined with CROSS JOIN, so that every ON
 * condition sees them. The tables keep their order where that allows, so a SELECT * lists the
 * columns of a joined table that came before a table its conditions name after that table's.
 * (+) conditions that name no other table are plain conditions. Each query of a UNION and each
 * subquery is rewritten by itself.</li>
 * <li>SELECT UNIQUE becomes SELECT DISTINCT.</li>
 * <li>TO_NUMBER(x), which H2 lacks, becomes CAST(x AS NUMBER).</li>
 * <li>TRUNC(x, 'J'), a date cut to its day, becomes TRUNC(x), which H2 cuts to the day.</li>
 * </ul>
 * Text that needs none of these comes back unchanged. String literals, quoted names and comments
 * are never touched, and no text of the statement is repeated or dropped but the (+) marks and
 * the words rewritten, so the parameter markers stay as they are. A (+) that cannot be placed
 * (a column without a table name, a condition under OR, a FROM clause with joins of its own)
 * is left as it is, and H2 rejects it.
 */
public final class OracleSql
{
    private OracleSql()
    {
    }

    /**
     * Returns SQL that H2 in its Oracle mode runs with the meaning the Oracle SQL has on Oracle.
     */
    static String toH2(String oracleSql)
    {
        List<Token> tokens = tokenize(oracleSql);
        boolean changed = rewriteWords(tokens);
        String sql = changed ? text(tokens, 0, tokens.size()) : oracleSql;
        // One query at a time, until none has a (+) that can be placed.
        for (;;) {
            String joined = rewriteOuterJoin(tokenize(sql));
            if (joined == null) {
                return sql;
            }
            sql = joined;
        }
    }

    /** The indexes of the commas of the outermost level between the parentheses open and close. */
    private static List<Integer> commas(List<Token> tokens, int open, int close)
    {
        List<Integer> commas = new ArrayList<Integer>();
        int depth = 0;
        for (int i = open + 1; i < close; i++) {
            Token t = tokens.get(i);
            if (t.isSymbol('(')) {
                depth++;
            }
            else if (t.isSymbol(')')) {
                depth--;
            }
            else if (depth == 0 && t.isSymbol(',')) {
                commas.add(i);
            }
        }
        return commas;
    }

    /** SELECT UNIQUE, TO_NUMBER(x) and TRUNC(x, 'J'); true if any was rewritten. */
    private static boolean rewriteWords(List<Token> tokens)
    {
        boolean changed = false;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            int j = next(tokens, i);
            if (t.is("SELECT") && j < tokens.size() && tokens.get(j).is("UNIQUE")) {
                tokens.get(j).text = "DISTINCT";
                changed = true;
            }
            else if ((t.is("TO_NUMBER") || t.is("TRUNC")) && j < tokens.size()
                && tokens.get(j).isSymbol('(')) {
                int close = closing(tokens, j);
                if (close < 0) {
                    continue;
                }
                List<Integer> commas = commas(tokens, j, close);
                if (t.is("TO_NUMBER") && commas.isEmpty()) {
                    t.text = "CAST";
                    tokens.get(close).text = " AS NUMBER)";
                    changed = true;
                }
                else if (t.is("TRUNC") && commas.size() == 1) {
                    int format = next(tokens, commas.get(0));
                    if (format < close && tokens.get(format).kind == STRING
                        && tokens.get(format).text.equalsIgnoreCase("'J'")
                        && next(tokens, format) == close) {
                        for (int k = commas.get(0); k < close; k++) {
                            tokens.get(k).text = "";
                        }
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /** True if the token at i ends, at depth d, the query that a SELECT at depth d begins. */
    private static boolean endsQuery(List<Token> tokens, int[] depths, int i, int d)
    {
        Token t = tokens.get(i);
        if (depths[i] < d) {
            return true;
        }
        return depths[i] == d && (t.is("UNION") || t.is("INTERSECT") || t.is("MINUS")
            || t.is("EXCEPT") || t.isSymbol(';'));
    }

    /** The SELECT whose query the token at k is part of (not a subquery within it), or -1. */
    private static int owner(List<Token> tokens, int[] depths, int k)
    {
        int lowest = depths[k];
        for (int j = k; j >= 0; j--) {
            lowest = Math.min(lowest, depths[j]);
            if (tokens.get(j).is("SELECT") && depths[j] <= lowest) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Rewrites the (+) conditions of the first query that has any that can be placed; returns
     * the new text, or null if there is none.
     */
    private static String rewriteOuterJoin(List<Token> tokens)
    {
        int[] depths = depths(tokens);
        Set<Integer> tried = new LinkedHashSet<Integer>();
        for (int k = 0; k < tokens.size(); k++) {
            if (tokens.get(k).kind != OUTER) {
                continue;
            }
            int select = owner(tokens, depths, k);
            if (select < 0 || !tried.add(select)) {
                continue;
            }
            String sql = rewriteQuery(tokens, depths, select);
            if (sql != null) {
                return sql;
            }
        }
        return null;
    }

    /** A table of a FROM list: its token range and the names it goes by. */
    private static final class Table
    {
        final int from;
        final int to;
        final Set<String> names = new LinkedHashSet<String>();
        final List<String> conditions = new ArrayList<String>();
        final Set<Table> after = new LinkedHashSet<Table>();

        Table(int from, int to)
        {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Rewrites the query that begins with the SELECT at s; returns the new statement text, or
     * null if its (+) conditions cannot be placed.
     */
    private static String rewriteQuery(List<Token> tokens, int[] depths, int s)
    {
        int d = depths[s];
        int end = s + 1;
        while (end < tokens.size() && !endsQuery(tokens, depths, end, d)) {
            end++;
        }
        int from = -1;
        int where = -1;
        int whereEnd = end;
        for (int i = s + 1; i < end; i++) {
            Token t = tokens.get(i);
            if (depths[i] != d) {
                continue;
            }
            if (from < 0 && t.is("FROM")) {
                from = i;
            }
            else if (from >= 0 && where < 0 && t.is("WHERE")) {
                where = i;
            }
            else if (where >= 0 && clause(tokens, i)) {
                whereEnd = i;
                break;
            }
        }
        if (from < 0 || where < 0) {
            return null;
        }

        // The tables of the FROM list.
        List<Table> tables = new ArrayList<Table>();
        int start = from + 1;
        for (int i = from + 1; i <= where; i++) {
            if (i < where && !(depths[i] == d && tokens.get(i).isSymbol(','))) {
                if (depths[i] == d && tokens.get(i).is("JOIN")) {
                    // Oracle rejects (+) in a query whose FROM clause has joins of its own
                    // (ORA-25156), so the query is left for H2 to reject.
                    return null;
                }
                continue;
            }
            Table table = table(tokens, start, i);
            if (table == null) {
                return null;
            }
            tables.add(table);
            start = i + 1;
        }

        // The conditions of the WHERE clause, joined by AND.
        List<int[]> conditions = new ArrayList<int[]>();
        if (!conjuncts(tokens, depths, where + 1, whereEnd, d, conditions)) {
            return null;
        }
        List<String> kept = new ArrayList<String>();
        boolean any = false;
        for (int[] condition : conditions) {
            Table outer = null;
            Set<Table> named = new LinkedHashSet<Table>();
            StringBuilder text = new StringBuilder();
            for (int i = condition[0]; i < condition[1]; i++) {
                Token t = tokens.get(i);
                if (t.kind == OUTER && owner(tokens, depths, i) == s) {
                    Table table = qualifier(tokens, tables, i);
                    // Oracle rejects a condition that outer-joins two tables (ORA-01468), so the
                    // whole query is left with its (+) marks.
                    if (table == null || (outer != null && outer != table)) {
                        return null;
                    }
                    outer = table;
                    if (i + 1 < condition[1] && tokens.get(i + 1).kind == SPACE) {
                        i++;
                    }
                    continue;
                }
                if (t.isSymbol('.') && i > condition[0]) {
                    Table table = qualifier(tokens, tables, next(tokens, i) + 1);
                    if (table != null) {
                        named.add(table);
                    }
                }
                text.append(t.text);
            }
            if (outer == null) {
                kept.add(text(tokens, condition[0], condition[1]).trim());
                continue;
            }
            any = true;
            named.remove(outer);
            outer.after.addAll(named);
            outer.conditions.add(text.toString().trim());
        }
        if (!any) {
            return null;
        }
        // A table whose (+) conditions name no other table is joined to none: they are plain
        // conditions.
        for (Table table : tables) {
            if (table.after.isEmpty()) {
                kept.addAll(table.conditions);
                table.conditions.clear();
            }
        }

        // The tables in their order, but each joined table after the tables its conditions name.
        List<Table> order = new ArrayList<Table>();
        while (order.size() < tables.size()) {
            Table next = null;
            for (Table table : tables) {
                if (!order.contains(table) && order.containsAll(table.after)) {
                    next = table;
                    break;
                }
            }
            // Tables outer-joined to each other have no order. Oracle rejects this as ORA-01416,
            // and the query is left as it is.
            if (next == null) {
                return null;
            }
            order.add(next);
        }

        StringBuilder sql = new StringBuilder(text(tokens, 0, from));
        sql.append(tokens.get(from).text).append(' ');
        for (int i = 0; i < order.size(); i++) {
            Table table = order.get(i);
            if (i > 0 && table.conditions.isEmpty()) {
                sql.append(" CROSS JOIN ");
            }
            else if (i > 0) {
                sql.append(" LEFT OUTER JOIN ");
            }
            sql.append(text(tokens, table.from, table.to).trim());
            if (!table.conditions.isEmpty()) {
                sql.append(" ON ").append(String.join(" AND ", table.conditions));
            }
        }
        sql.append(' ');
        if (!kept.isEmpty()) {
            sql.append(tokens.get(where).text).append(' ').append(String.join(" AND ", kept)).append(' ');
        }
        sql.append(text(tokens, whereEnd, tokens.size()));
        return sql.toString();
    }

    /** True if the token at i begins a clause that follows WHERE. */
    private static boolean clause(List<Token> tokens, int i)
    {
        Token t = tokens.get(i);
        int j = next(tokens, i);
        Token after = j < tokens.size() ? tokens.get(j) : null;
        if (t.is("HAVING")) {
            return true;
        }
        if (after == null) {
            return false;
        }
        return ((t.is("GROUP") || t.is("ORDER") || t.is("CONNECT")) && after.is("BY"))
            || (t.is("START") && after.is("WITH")) || (t.is("FOR") && after.is("UPDATE"));
    }

    /**
     * A table of the FROM list from its tokens: a name, a dotted name or a subquery in
     * parentheses, with or without an alias; null if it is none of these.
     */
    private static Table table(List<Token> tokens, int from, int to)
    {
        List<Token> words = new ArrayList<Token>();
        for (int i = from; i < to; i++) {
            if (tokens.get(i).kind != SPACE) {
                words.add(tokens.get(i));
            }
        }
        if (words.isEmpty()) {
            return null;
        }
        Table table = new Table(from, to);
        int i = 0;
        StringBuilder dotted = new StringBuilder();
        String last = null;
        if (words.get(0).isSymbol('(')) {
            int close = closing(words, 0);
            if (close < 0) {
                return null;
            }
            i = close + 1;
        }
        else {
            while (i < words.size() && words.get(i).isName()) {
                last = name(words.get(i));
                dotted.append(last);
                i++;
                if (i < words.size() && words.get(i).isSymbol('.')) {
                    dotted.append('.');
                    i++;
                }
                else {
                    break;
                }
            }
            if (last == null) {
                return null;
            }
        }
        if (i < words.size() && words.get(i).is("AS")) {
            i++;
        }
        if (i == words.size() - 1 && words.get(i).isName()) {
            table.names.add(name(words.get(i)));
        }
        else if (i == words.size() && last != null) {
            table.names.add(last);
            table.names.add(dotted.toString());
        }
        else {
            return null;
        }
        return table;
    }

    /**
     * The table whose name qualifies the column that ends just before the token at i, or null:
     * "t.c" or "s.t.c" before a (+), or the name after a '.' when i follows it.
     */
    private static Table qualifier(List<Token> tokens, List<Table> tables, int i)
    {
        // Back over spaces to the column name, then over ". name" pairs.
        int j = i - 1;
        while (j >= 0 && tokens.get(j).kind == SPACE) {
            j--;
        }
        if (j < 0 || !tokens.get(j).isName()) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        while (j >= 2 && tokens.get(j - 1).isSymbol('.') && tokens.get(j - 2).isName()) {
            parts.add(0, name(tokens.get(j - 2)));
            j -= 2;
        }
        // Oracle accepts (+) on a column without a table name when its table is clear, but such a
        // mark is not placed here.
        if (parts.isEmpty()) {
            return null;
        }
        String qualifier = String.join(".", parts);
        for (Table table : tables) {
            if (table.names.contains(qualifier)) {
                return table;
            }
        }
        return null;
    }

    /**
     * Adds the [from, to) ranges of the conditions joined by AND at depth d between from and to;
     * a condition in parentheses that holds a (+) is split in turn. False if an OR joins them,
     * as (+) is not allowed under an OR.
     */
    private static boolean conjuncts(List<Token> tokens, int[] depths, int from, int to, int d,
        List<int[]> conditions)
    {
        List<int[]> parts = SqlTokens.conjuncts(tokens, depths, from, to, d);
        if (parts == null) {
            // Oracle rejects (+) under an OR with ORA-01719, and here the query keeps its (+)
            // marks.
            return false;
        }
        for (int[] part : parts) {
            int first = part[0];
            int last = part[1];
            boolean wrapped = wrapped(tokens, first, last);
            boolean outer = false;
            for (int k = first; wrapped && k < last; k++) {
                outer |= tokens.get(k).kind == OUTER && depths[k] == d + 1;
            }
            List<int[]> inner = new ArrayList<int[]>();
            if (outer && conjuncts(tokens, depths, first + 1, last, d + 1, inner)) {
                conditions.addAll(inner);
            }
            else {
                conditions.add(new int[] {first, last + 1});
            }
        }
        return true;
    }
}
