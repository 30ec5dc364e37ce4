/*
 * Part of the stand-in Informix host, for tests and tries only: a small SQLI server on 127.0.0.1
 * that hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.informix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.SqlTokens;
import standin.SqlTokens.Token;

import static standin.SqlTokens.*;

/**
 * The Informix SQL that the driver and its users send, rewritten for H2 (tests and tries only):
 * <ul>
 * <li>{@code db:table} names a table of another database, {@code DB.TABLE} in H2 (each database
 * is an H2 schema);</li>
 * <li>the outer tables of a FROM list, {@code outer t} or {@code outer(t)} (what the driver makes
 * of {oj}), become LEFT OUTER JOINs whose ON clause holds the conditions of the WHERE clause
 * (joined by AND) that name the outer table; each is joined after the tables those conditions
 * name, the others with CROSS JOIN;</li>
 * <li>{@code DATETIME (2001-02-03 10:20:30.00000) YEAR TO FRACTION(5)} literals become TIMESTAMP
 * literals (TIME literals when the qualifier starts at the hour);</li>
 * <li>{@code execute procedure p(...)} and {@code execute function p(...)} become {@code CALL
 * p(...)};</li>
 * <li>{@code rowid} becomes H2's {@code _ROWID_};</li>
 * <li>what the driver's escapes make: {@code today}, {@code current [q to q]}, {@code pow(},
 * {@code logn(}, {@code weekday(x)}, {@code date(x)}, {@code date(a) - date(b)} (days, with
 * DATEDIFF), {@code n units month}, {@code s[a,b]} substrings, {@code user} (the login name);</li>
 * <li>the Informix column types of CREATE TABLE and CAST, as {@link Column} and {@link Catalog}
 * read them back: char, varchar(n[,r]), nvarchar, smallint, integer, int8 and bigint (BIGINT),
 * serial and serial8 (identity columns), smallfloat (REAL), real, float (DOUBLE PRECISION), double
 * precision, decimal(p,s), decimal(p) (DECFLOAT(p), the floating decimal), date, datetime q to q
 * (TIMESTAMP or, from the hour on, TIME, with the fraction digits as scale), boolean, text (CLOB),
 * byte (BLOB), and blob and clob (the domains SMARTBLOB and SMARTCLOB that {@link Catalog} makes in
 * each database); the storage options after the column list are dropped;</li>
 * <li>the column {@code primary} of sysreferences, a keyword in H2, is quoted after a dot.</li>
 * <li>the owner {@code "informix".} of the catalog tables (which the driver writes in an ANSI
 * database) is dropped: they are the database's own views.</li>
 * </ul>
 * The text is split into tokens: string literals, quoted names and comments are never changed, and
 * no text of the statement is repeated, so the parameter markers stay as they are.
 *
 * <p>{@link #command} tells the statements the session carries out itself: DATABASE, SET
 * ISOLATION, BEGIN, COMMIT and ROLLBACK WORK.
 */
final class InformixSql
{

    private InformixSql()
    {
    }

    // ------------------------------------------------------------------ statement kinds

    /** The statement type of a DESCRIBE: 2 SELECT, 6 INSERT, 4 UPDATE, 5 DELETE, 56 procedure, 1 other. */
    static int statementType(String sql)
    {
        List<Token> t = words(sql);
        if (t.isEmpty()) {
            return 1;
        }
        Token first = t.get(0);
        if (first.is("SELECT") || first.is("WITH") || first.isSymbol('(')) {
            return 2;
        }
        if (first.is("INSERT")) {
            return 6;
        }
        if (first.is("UPDATE")) {
            return 4;
        }
        if (first.is("DELETE")) {
            return 5;
        }
        if ((first.is("EXECUTE") && t.size() > 1 && (t.get(1).is("PROCEDURE") || t.get(1).is("FUNCTION")))
            || first.is("CALL")) {
            return 56;
        }
        // Every other statement gives 1 here, while Informix gives each kind of statement (CREATE
        // TABLE, DROP and the rest) a type code of its own.
        return 1;
    }

    /**
     * A statement the session carries out itself, as words in upper case (e.g. "DATABASE", then
     * the name as written), or null for SQL that goes to H2.
     */
    static List<String> command(String sql)
    {
        List<Token> t = words(sql);
        List<String> words = new ArrayList<String>();
        for (Token token : t) {
            if (token.isSymbol(';')) {
                break;
            }
            words.add(token.kind == WORD ? token.text.toUpperCase(Locale.ROOT) : token.text);
        }
        if (words.isEmpty()) {
            return null;
        }
        String first = words.get(0);
        String second = words.size() > 1 ? words.get(1) : "";
        if (first.equals("DATABASE") || (first.equals("SET") && second.equals("ISOLATION"))
            || ((first.equals("BEGIN") || first.equals("COMMIT") || first.equals("ROLLBACK"))
                && (words.size() == 1 || (words.size() == 2 && second.equals("WORK"))))) {
            if (first.equals("DATABASE") && t.size() > 1) {
                // The database name as written.
                words.set(1, t.get(1).text);
            }
            return words;
        }
        return null;
    }

    /**
     * For an INSERT or UPDATE: the target table (as written) and, per parameter marker, the name
     * of the column it meets, "#n" for the n-th column (from 1) of an INSERT without a column
     * list, or null; null if there is no target.
     */
    static List<String> parameterColumns(String sql)
    {
        List<Token> t = words(sql);
        List<String> result = new ArrayList<String>();
        if (t.size() < 3) {
            return null;
        }
        int i;
        if (t.get(0).is("INSERT") && t.get(1).is("INTO")) {
            i = 2;
        }
        else if (t.get(0).is("UPDATE")) {
            i = 1;
        }
        else {
            return null;
        }
        StringBuilder table = new StringBuilder(t.get(i).text);
        while (i + 2 < t.size() && (t.get(i + 1).isSymbol('.') || t.get(i + 1).isSymbol(':'))) {
            table.append('.').append(t.get(i + 2).text);
            i += 2;
        }
        result.add(table.toString());
        i++;
        List<String> listed = new ArrayList<String>();
        boolean insert = t.get(0).is("INSERT");
        if (insert && i < t.size() && t.get(i).isSymbol('(')) {
            for (i++; i < t.size() && !t.get(i).isSymbol(')'); i++) {
                if (t.get(i).isName()) {
                    listed.add(t.get(i).text);
                }
            }
            i++;
        }
        int depth = 0;
        int position = 0;
        boolean values = false;
        for (; i < t.size(); i++) {
            Token token = t.get(i);
            if (insert && token.is("VALUES") && depth == 0) {
                values = true;
                continue;
            }
            if (token.isSymbol('(')) {
                depth++;
                continue;
            }
            if (token.isSymbol(')')) {
                depth--;
                continue;
            }
            if (values && depth == 1 && token.isSymbol(',')) {
                position++;
                continue;
            }
            if (!token.isSymbol('?')) {
                continue;
            }
            String column = null;
            if (values && depth == 1 && (t.get(i - 1).isSymbol('(') || t.get(i - 1).isSymbol(','))) {
                boolean alone = i + 1 < t.size() && (t.get(i + 1).isSymbol(',') || t.get(i + 1).isSymbol(')'));
                if (alone) {
                    column = listed.isEmpty() ? "#" + (position + 1) : position < listed.size() ? listed.get(position) : null;
                }
            }
            else if (i >= 2 && t.get(i - 1).isSymbol('=') && t.get(i - 2).isName()) {
                column = t.get(i - 2).text;
            }
            result.add(column);
        }
        return result;
    }

    // ------------------------------------------------------------------ the rewrite

    /** The statement as H2 runs it. */
    static String toH2(String sql)
    {
        List<Token> tokens = tokenize(sql);
        rewriteNames(tokens);
        rewriteWords(tokens);
        rewriteTypes(tokens);
        String text = text(tokens, 0, tokens.size());
        for (int k = 0; k < 32; k++) {
            String joined = rewriteOuterJoin(tokenize(text));
            if (joined == null) {
                break;
            }
            text = joined;
        }
        return text;
    }

    /** The tokens that are not spaces. */
    private static List<Token> words(String sql)
    {
        List<Token> words = new ArrayList<Token>();
        for (Token t : tokenize(sql)) {
            if (t.kind != SPACE) {
                words.add(t);
            }
        }
        return words;
    }

    /** db:table, rowid, and the statement form execute procedure. */
    private static void rewriteNames(List<Token> tokens)
    {
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t.isSymbol(':') && i > 0 && i + 1 < tokens.size() && tokens.get(i - 1).isName()
                && tokens.get(i + 1).isName() && !atSymbol(tokens, i - 1, ':')) {
                t.text = ".";
            }
            else if (t.is("ROWID")) {
                t.text = "_ROWID_";
            }
            else if (t.is("PRIMARY") && atSymbol(tokens, previous(tokens, i), '.')) {
                t.text = "\"PRIMARY\"";
            }
            else if (t.kind == QUOTED && t.text.equalsIgnoreCase("\"informix\"") && atSymbol(tokens, next(tokens, i), '.')) {
                // The owner of the catalog tables, which here are the database's own.
                tokens.get(next(tokens, i)).text = "";
                t.text = "";
            }
        }
        int first = next(tokens, -1);
        int second = next(tokens, first);
        if (at(tokens, first, "EXECUTE") && (at(tokens, second, "PROCEDURE") || at(tokens, second, "FUNCTION"))) {
            tokens.get(first).text = "CALL";
            tokens.get(second).text = "";
            int space = second + 1;
            if (space < tokens.size() && tokens.get(space).kind == SPACE) {
                tokens.get(space).text = "";
            }
            int name = next(tokens, second);
            int after = next(tokens, name);
            while (atSymbol(tokens, after, '.') || atSymbol(tokens, after, ':')) {
                name = next(tokens, after);
                after = next(tokens, name);
            }
            if (name < tokens.size() && !atSymbol(tokens, after, '(')) {
                tokens.get(name).text += "()";
            }
        }
    }

    /** The words of the escapes' output and of Informix expressions that H2 writes otherwise. */
    private static void rewriteWords(List<Token> tokens)
    {
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            int j = next(tokens, i);
            int before = previous(tokens, i);
            boolean call = atSymbol(tokens, j, '(');
            boolean qualified = atSymbol(tokens, before, '.');
            if (t.kind != WORD || qualified) {
                if (t.isSymbol('[')) {
                    substring(tokens, i);
                }
                continue;
            }
            if (t.is("TODAY") && !call) {
                t.text = "CURRENT_DATE";
            }
            else if (t.is("CURRENT") && !call && !at(tokens, j, "OF")) {
                current(tokens, i);
            }
            else if (t.is("USER") && !call && !atSymbol(tokens, j, '.') && !at(tokens, before, "CREATE")
                && !at(tokens, before, "ALTER") && !at(tokens, before, "DROP")) {
                t.text = "CAST(LOWER(USER) AS VARCHAR(32))";
            }
            else if (t.is("POW") && call) {
                t.text = "POWER";
            }
            else if (t.is("LOGN") && call) {
                t.text = "LN";
            }
            else if (t.is("WEEKDAY") && call) {
                int close = closing(tokens, j);
                if (close > 0) {
                    t.text = "MOD(ISO_DAY_OF_WEEK";
                    tokens.get(close).text = "), 7)";
                }
            }
            else if (t.is("DATE") && call) {
                int close = closing(tokens, j);
                int minus = next(tokens, close);
                int other = next(tokens, minus);
                int open = next(tokens, other);
                if (close > 0 && atSymbol(tokens, minus, '-') && at(tokens, other, "DATE") && atSymbol(tokens, open, '(')
                    && closing(tokens, open) > 0) {
                    // date(a) - date(b), days as a number.
                    int end = closing(tokens, open);
                    t.text = "DATEDIFF(DAY, " + toH2(text(tokens, open + 1, end)) + ", " + toH2(text(tokens, j + 1, close)) + ")";
                    clear(tokens, i + 1, end);
                }
                else if (close > 0) {
                    t.text = "CAST";
                    tokens.get(close).text = " AS DATE)";
                }
            }
            else if (t.is("UNITS") && before >= 0) {
                int unit = j;
                if (unit < tokens.size() && tokens.get(unit).kind == WORD) {
                    Token operand = tokens.get(before);
                    operand.text = "(" + operand.text + ")";
                    t.text = "* INTERVAL '1'";
                    String u = tokens.get(unit).text.toUpperCase(Locale.ROOT);
                    tokens.get(unit).text = u.equals("FRACTION") ? "SECOND" : u;
                }
            }
            else if (t.is("DATETIME") && call) {
                datetimeLiteral(tokens, i, j);
            }
        }
    }

    /** CURRENT [q TO q] as LOCALTIMESTAMP, or LOCALTIME when the qualifier starts at the hour. */
    private static void current(List<Token> tokens, int i)
    {
        int j = next(tokens, i);
        int start = j < tokens.size() ? Column.field(tokens.get(j).text.toLowerCase(Locale.ROOT), null) : -1;
        int to = next(tokens, j);
        if (start >= 0 && at(tokens, to, "TO")) {
            int end = next(tokens, to);
            int last = end;
            int open = next(tokens, end);
            if (atSymbol(tokens, open, '(')) {
                last = closing(tokens, open);
            }
            for (int k = i + 1; k <= last && k < tokens.size(); k++) {
                tokens.get(k).text = "";
            }
            tokens.get(i).text = start >= Column.HOUR ? "LOCALTIME" : "LOCALTIMESTAMP";
        }
        else {
            tokens.get(i).text = "LOCALTIMESTAMP";
        }
    }

    /** DATETIME (literal) q TO q as a TIMESTAMP or TIME literal. */
    private static void datetimeLiteral(List<Token> tokens, int i, int open)
    {
        int close = closing(tokens, open);
        if (close < 0) {
            return;
        }
        int q = next(tokens, close);
        int start = q < tokens.size() ? Column.field(tokens.get(q).text.toLowerCase(Locale.ROOT), null) : -1;
        int to = next(tokens, q);
        if (start < 0 || !at(tokens, to, "TO")) {
            return;
        }
        int end = next(tokens, to);
        int last = end;
        int paren = next(tokens, end);
        if (end < tokens.size() && tokens.get(end).is("FRACTION") && atSymbol(tokens, paren, '(')) {
            last = closing(tokens, paren);
        }
        String literal = text(tokens, open + 1, close).trim();
        for (int k = i + 1; k <= last && k < tokens.size(); k++) {
            tokens.get(k).text = "";
        }
        tokens.get(i).text = (start >= Column.HOUR ? "TIME '" : "TIMESTAMP '") + literal.replace("'", "''") + "'";
    }

    /** s[a,b], the characters a to b of s, as SUBSTRING(s, a, b - (a - 1)) for a number a. */
    private static void substring(List<Token> tokens, int open)
    {
        int before = previous(tokens, open);
        int close = closing(tokens, open);
        if (before < 0 || close < 0) {
            return;
        }
        int comma = -1;
        for (int k = open + 1; k < close; k++) {
            if (tokens.get(k).isSymbol(',')) {
                comma = k;
                break;
            }
        }
        String from = comma < 0 ? "" : text(tokens, open + 1, comma).trim();
        if (comma < 0 || !from.matches("\\d+")) {
            return;
        }
        // The operand: a name (dotted) or a string, or an expression in parentheses.
        int operand = before;
        if (tokens.get(before).isSymbol(')')) {
            int depth = 0;
            for (operand = before; operand >= 0; operand--) {
                if (tokens.get(operand).isSymbol(')')) {
                    depth++;
                }
                else if (tokens.get(operand).isSymbol('(') && --depth == 0) {
                    break;
                }
            }
            if (operand < 0) {
                return;
            }
        }
        else {
            while (operand >= 2 && tokens.get(operand - 1).isSymbol('.') && tokens.get(operand - 2).isName()) {
                operand -= 2;
            }
        }
        tokens.get(operand).text = "SUBSTRING(" + tokens.get(operand).text;
        int a = Integer.parseInt(from);
        tokens.get(open).text = ", ";
        tokens.get(comma).text = ", (";
        tokens.get(close).text = ")" + (a > 1 ? " - " + (a - 1) : "") + ")";
    }

    // ------------------------------------------------------------------ types

    /** The column types of CREATE TABLE and CAST(x AS type). */
    private static void rewriteTypes(List<Token> tokens)
    {
        int first = next(tokens, -1);
        int second = next(tokens, first);
        int third = next(tokens, second);
        if (at(tokens, first, "CREATE") && (at(tokens, second, "TABLE") || at(tokens, third, "TABLE"))) {
            int table = at(tokens, second, "TABLE") ? second : third;
            int name = next(tokens, table);
            int open = next(tokens, name);
            while (atSymbol(tokens, open, '.')) {
                open = next(tokens, next(tokens, open));
            }
            if (atSymbol(tokens, open, '(')) {
                int close = closing(tokens, open);
                if (close > 0) {
                    elements(tokens, open, close);
                    // Storage options (IN dbspace, EXTENT SIZE, LOCK MODE, WITH NO LOG, ...).
                    for (int k = close + 1; k < tokens.size(); k++) {
                        if (!tokens.get(k).isSymbol(';')) {
                            tokens.get(k).text = "";
                        }
                    }
                }
            }
        }
        for (int k = 0; k < tokens.size(); k++) {
            Token t = tokens.get(k);
            if (t.is("CAST") && atSymbol(tokens, next(tokens, k), '(')) {
                int open = next(tokens, k);
                int close = closing(tokens, open);
                int depth = 0;
                for (int m = open; close > 0 && m < close; m++) {
                    Token u = tokens.get(m);
                    if (u.isSymbol('(')) {
                        depth++;
                    }
                    else if (u.isSymbol(')')) {
                        depth--;
                    }
                    else if (depth == 1 && u.is("AS")) {
                        type(tokens, next(tokens, m), close);
                        break;
                    }
                }
            }
        }
    }

    /** The elements, split by commas, of a column list between the parentheses open and close. */
    private static void elements(List<Token> tokens, int open, int close)
    {
        int start = open + 1;
        int depth = 0;
        for (int k = open + 1; k <= close; k++) {
            Token t = tokens.get(k);
            if (k < close && t.isSymbol('(')) {
                depth++;
            }
            else if (k < close && t.isSymbol(')')) {
                depth--;
            }
            else if (k == close || (depth == 0 && t.isSymbol(','))) {
                element(tokens, start, k);
                start = k + 1;
            }
        }
    }

    /** A column definition or table constraint: the type of a column definition. */
    private static void element(List<Token> tokens, int from, int to)
    {
        int first = next(tokens, from - 1);
        if (first >= to) {
            return;
        }
        boolean constraint = at(tokens, first, "CONSTRAINT") || at(tokens, first, "PRIMARY") || at(tokens, first, "UNIQUE")
            || at(tokens, first, "FOREIGN") || at(tokens, first, "CHECK");
        int typeStart = next(tokens, first);
        if (!constraint && typeStart < to) {
            type(tokens, typeStart, to);
        }
    }

    /** Rewrites the Informix type that begins at start (before limit). */
    private static void type(List<Token> tokens, int start, int limit)
    {
        Token t = tokens.get(start);
        if (t.kind != WORD) {
            return;
        }
        String word = t.text.toLowerCase(Locale.ROOT);
        int open = next(tokens, start);
        boolean args = open < limit && atSymbol(tokens, open, '(');
        int close = args ? closing(tokens, open) : -1;
        List<String> numbers = new ArrayList<String>();
        if (args && close > 0) {
            for (int k = open + 1; k < close; k++) {
                if (tokens.get(k).kind == WORD) {
                    numbers.add(tokens.get(k).text);
                }
            }
        }
        String n1 = numbers.isEmpty() ? null : numbers.get(0);
        String n2 = numbers.size() > 1 ? numbers.get(1) : null;
        switch (word) {
            case "nvarchar":
            case "varchar":
                if (n2 != null) {
                    // The reserved length goes.
                    clear(tokens, open, close);
                    t.text = "VARCHAR(" + n1 + ")";
                }
                else {
                    t.text = "VARCHAR";
                }
                return;
            case "int8":
            case "bigint":
                t.text = "BIGINT";
                return;
            case "serial":
            case "serial8":
            case "bigserial":
                // An INSERT of 0 stores 0 in this identity column, while Informix hands out the
                // next serial value when 0 is inserted into a SERIAL or SERIAL8 column.
                t.text = (word.equals("serial") ? "INTEGER " : "BIGINT ") + "GENERATED BY DEFAULT AS IDENTITY";
                return;
            case "smallfloat":
                t.text = "REAL";
                return;
            case "float":
                if (args) {
                    clear(tokens, open, close);
                }
                t.text = "DOUBLE PRECISION";
                return;
            case "decimal":
            case "dec":
            case "numeric":
                if (n2 == null) {
                    if (args) {
                        clear(tokens, open, close);
                    }
                    t.text = "DECFLOAT(" + (n1 == null ? "16" : n1) + ")";
                }
                else {
                    t.text = "DECIMAL";
                }
                return;
            case "datetime":
                datetimeType(tokens, start, limit);
                return;
            case "text":
            case "byte":
                t.text = word.equals("text") ? "CLOB" : "BLOB";
                // TEXT IN TABLE / BYTE IN blobspace.
                int in = next(tokens, start);
                if (at(tokens, in, "IN") && in < limit) {
                    int where = next(tokens, in);
                    clear(tokens, in - 1, where);
                }
                return;
            case "blob":
                t.text = "SMARTBLOB";
                return;
            case "clob":
                t.text = "SMARTCLOB";
                return;
            default:
                return;
        }
    }

    private static void clear(List<Token> tokens, int from, int to)
    {
        for (int k = from; k <= to && k < tokens.size(); k++) {
            tokens.get(k).text = "";
        }
    }

    /** DATETIME q TO q as a type: TIMESTAMP(n), or TIME(n) from the hour on. */
    private static void datetimeType(List<Token> tokens, int start, int limit)
    {
        int q = next(tokens, start);
        int to = next(tokens, q);
        int endWord = next(tokens, to);
        if (endWord >= limit || !at(tokens, to, "TO")) {
            return;
        }
        int first = Column.field(tokens.get(q).text.toLowerCase(Locale.ROOT), null);
        String digits = null;
        int last = endWord;
        int paren = next(tokens, endWord);
        if (atSymbol(tokens, paren, '(')) {
            last = closing(tokens, paren);
            digits = text(tokens, paren + 1, last).trim();
        }
        int end = Column.field(tokens.get(endWord).text.toLowerCase(Locale.ROOT), digits);
        if (first < 0 || end < first) {
            return;
        }
        int scale = end > Column.SECOND ? end - Column.SECOND : 0;
        clear(tokens, start + 1, last);
        tokens.get(start).text = (first >= Column.HOUR ? "TIME(" : "TIMESTAMP(") + scale + ")";
    }

    // ------------------------------------------------------------------ outer joins

    /** A table of a FROM list: its text, the names it goes by, whether it is outer. */
    private static final class Table
    {
        final String text;
        final boolean outer;
        final Set<String> names = new LinkedHashSet<String>();
        final List<String> conditions = new ArrayList<String>();
        final Set<Table> after = new LinkedHashSet<Table>();

        Table(String text, boolean outer)
        {
            this.text = text;
            this.outer = outer;
        }
    }

    /** Rewrites the first query whose FROM list has an outer table; the new text, or null. */
    private static String rewriteOuterJoin(List<Token> tokens)
    {
        int[] depths = depths(tokens);
        for (int k = 0; k < tokens.size(); k++) {
            if (!tokens.get(k).is("OUTER")) {
                continue;
            }
            int before = previous(tokens, k);
            if (!(atSymbol(tokens, before, ',') || at(tokens, before, "FROM"))) {
                continue;
            }
            // The FROM of this list.
            int d = depths[k];
            int from = -1;
            for (int j = k; j >= 0; j--) {
                if (depths[j] == d && tokens.get(j).is("FROM")) {
                    from = j;
                    break;
                }
                if (depths[j] < d) {
                    break;
                }
            }
            if (from < 0) {
                continue;
            }
            String sql = rewriteQuery(tokens, depths, from, d);
            if (sql != null) {
                return sql;
            }
        }
        return null;
    }

    private static String rewriteQuery(List<Token> tokens, int[] depths, int from, int d)
    {
        int end = from + 1;
        int where = -1;
        int whereEnd = -1;
        for (; end < tokens.size(); end++) {
            Token t = tokens.get(end);
            if (depths[end] < d) {
                break;
            }
            if (depths[end] > d) {
                continue;
            }
            if (where < 0 && t.is("WHERE")) {
                where = end;
            }
            else if (t.is("GROUP") || t.is("ORDER") || t.is("HAVING") || t.is("UNION") || t.is("INTERSECT")
                || t.is("EXCEPT") || t.is("FOR") || t.isSymbol(';') || t.is("INTO")) {
                break;
            }
        }
        int listEnd = where >= 0 ? where : end;
        whereEnd = end;

        // The tables of the FROM list.
        List<Table> tables = new ArrayList<Table>();
        int start = from + 1;
        for (int i = from + 1; i <= listEnd; i++) {
            if (i < listEnd && !(depths[i] == d && tokens.get(i).isSymbol(','))) {
                if (depths[i] == d && tokens.get(i).is("JOIN")) {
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
        List<String> kept = new ArrayList<String>();
        if (where >= 0) {
            List<int[]> conditions = new ArrayList<int[]>();
            conjuncts(tokens, depths, where + 1, whereEnd, d, conditions);
            for (int[] c : conditions) {
                String text = text(tokens, c[0], c[1]).trim();
                Set<Table> named = new LinkedHashSet<Table>();
                for (int i = c[0]; i < c[1]; i++) {
                    if (tokens.get(i).isSymbol('.') && i > c[0] && tokens.get(i - 1).isName()) {
                        String qualifier = name(tokens.get(i - 1));
                        for (Table table : tables) {
                            if (table.names.contains(qualifier)) {
                                named.add(table);
                            }
                        }
                    }
                }
                Table outer = null;
                for (Table table : named) {
                    if (table.outer) {
                        outer = table;
                    }
                }
                if (outer == null) {
                    kept.add(text);
                    continue;
                }
                named.remove(outer);
                outer.after.addAll(named);
                outer.conditions.add(text);
            }
        }
        // Each outer table after the tables its conditions name.
        List<Table> order = new ArrayList<Table>();
        while (order.size() < tables.size()) {
            Table next = null;
            for (Table table : tables) {
                if (!order.contains(table) && order.containsAll(table.after) && !(order.isEmpty() && table.outer)) {
                    next = table;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            order.add(next);
        }
        StringBuilder sql = new StringBuilder(text(tokens, 0, from));
        sql.append(tokens.get(from).text).append(' ');
        for (int i = 0; i < order.size(); i++) {
            Table table = order.get(i);
            if (i > 0) {
                sql.append(table.outer ? " LEFT OUTER JOIN " : " CROSS JOIN ");
            }
            sql.append(table.text);
            if (table.outer) {
                sql.append(" ON ").append(table.conditions.isEmpty() ? "1 = 1" : String.join(" AND ", table.conditions));
            }
        }
        sql.append(' ');
        if (!kept.isEmpty()) {
            sql.append("WHERE ").append(String.join(" AND ", kept)).append(' ');
        }
        sql.append(text(tokens, whereEnd, tokens.size()));
        return sql.toString();
    }

    /** A table of the FROM list: [OUTER] name [[AS] alias], or OUTER ( that ); null if not one. */
    private static Table table(List<Token> tokens, int from, int to)
    {
        List<Token> words = new ArrayList<Token>();
        for (int i = from; i < to; i++) {
            if (tokens.get(i).kind != SPACE) {
                words.add(tokens.get(i));
            }
        }
        boolean outer = false;
        if (!words.isEmpty() && words.get(0).is("OUTER")) {
            outer = true;
            words.remove(0);
            if (!words.isEmpty() && words.get(0).isSymbol('(') && words.get(words.size() - 1).isSymbol(')')) {
                words.remove(0);
                words.remove(words.size() - 1);
            }
        }
        if (words.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Token t : words) {
            if (text.length() > 0 && !t.isSymbol('.') && !text.toString().endsWith(".")) {
                text.append(' ');
            }
            text.append(t.text);
        }
        Table table = new Table(text.toString(), outer);
        if (words.get(0).isSymbol('(')) {
            Token last = words.get(words.size() - 1);
            if (last.isName()) {
                table.names.add(name(last));
            }
            return table;
        }
        int i = 0;
        String last = null;
        while (i < words.size() && words.get(i).isName()) {
            last = name(words.get(i));
            i++;
            if (i < words.size() && words.get(i).isSymbol('.')) {
                i++;
            }
            else {
                break;
            }
        }
        if (last == null) {
            return null;
        }
        table.names.add(last);
        if (i < words.size() && words.get(i).is("AS")) {
            i++;
        }
        if (i == words.size() - 1 && words.get(i).isName()) {
            table.names.add(name(words.get(i)));
        }
        else if (i != words.size()) {
            return null;
        }
        return table;
    }

    /**
     * Adds the [from, to) ranges of the conditions joined by AND at depth d; a condition in
     * parentheses is split in turn.
     */
    private static void conjuncts(List<Token> tokens, int[] depths, int from, int to, int d, List<int[]> conditions)
    {
        List<int[]> parts = SqlTokens.conjuncts(tokens, depths, from, to, d);
        if (parts == null) {
            // Conditions joined by OR stay one condition.
            conditions.add(new int[] { from, to });
            return;
        }
        for (int[] part : parts) {
            if (wrapped(tokens, part[0], part[1])) {
                conjuncts(tokens, depths, part[0] + 1, part[1], d + 1, conditions);
            }
            else {
                conditions.add(new int[] { part[0], part[1] + 1 });
            }
        }
    }
}
