/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text work on T-SQL for the TDS stand-ins (tests and tries only): splitting a batch into
 * statements, turning @Pn parameter markers into H2 '?' markers, replacing @@ variables, and
 * reading EXEC procedure calls. Quoted strings, quoted and bracketed names and comments are never
 * touched.
 */
public final class TSql
{
    private static final Pattern SET_OPTION_HEAD = Pattern.compile("(?is)^\\s*(SET\\s+(?:FMTONLY|ANSINULL)\\s+(?:ON|OFF))\\b(.*)$");

    private static final Pattern SET_OPTION_TAIL = Pattern.compile("(?is)^(.*)\\b(SET\\s+(?:FMTONLY|ANSINULL)\\s+(?:ON|OFF))\\s*$");

    private static final Pattern CONVERT = Pattern.compile("(?is)\\{\\s*fn\\s+CONVERT\\s*\\((.*?),\\s*SQL_(?:TYPE_)?(\\w+)\\s*\\)\\s*\\}");

    private static final Pattern EXEC = Pattern.compile(
        "(?is)^\\s*EXEC(?:UTE)?\\s+(?:(@[A-Za-z_]\\w*)\\s*=\\s*)?((?:\\[[^\\]]*\\]|\"[^\"]*\"|[^\\s,;(])+)\\s*(.*?)\\s*$");

    private static final Pattern OUTPUT_SUFFIX = Pattern.compile("(?is)^(.*?)\\s+OUT(?:PUT)?$");

    private static final Pattern NAMED_ARGUMENT = Pattern.compile("(?s)^@\\w+\\s*=\\s*(.+)$");

    private TSql()
    {
    }

    /** A statement rewritten for H2: its text and the @Pn markers in the order of its '?'s. */
    public static final class Bound
    {
        public String sql;
        public final List<String> markers = new ArrayList<String>();
    }

    /** An EXEC statement: return marker (or null), procedure name and argument texts. */
    public static final class Exec
    {
        public String returnMarker;
        public String procedure;
        public final List<String> arguments = new ArrayList<String>();
    }

    /**
     * Splits a batch at ';' and apart from SET FMTONLY ON/OFF and SET ANSINULL ON/OFF, which the
     * clients put around a statement without separators.
     */
    public static List<String> split(String batch)
    {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int i = 0;
        int n = batch.length();
        while (i < n) {
            char c = batch.charAt(i);
            int skip = skipQuoted(batch, i);
            if (skip > i) {
                i = skip;
                continue;
            }
            // Only ';' separates statements here, besides the SET options below. SQL Server itself
            // also accepts statements that follow each other with no separator.
            if (c == ';') {
                pieces.add(batch.substring(start, i));
                start = i + 1;
            }
            i++;
        }
        pieces.add(batch.substring(start));
        List<String> statements = new ArrayList<String>();
        for (String piece : pieces) {
            List<String> tail = new ArrayList<String>();
            boolean changed = true;
            while (changed) {
                changed = false;
                Matcher m = SET_OPTION_HEAD.matcher(piece);
                if (m.matches()) {
                    statements.add(m.group(1));
                    piece = m.group(2);
                    changed = true;
                }
                m = SET_OPTION_TAIL.matcher(piece);
                if (m.matches() && m.group(1).trim().length() > 0) {
                    tail.add(0, m.group(2));
                    piece = m.group(1);
                    changed = true;
                }
            }
            if (piece.trim().length() > 0) {
                statements.add(piece.trim());
            }
            statements.addAll(tail);
        }
        return statements;
    }

    /**
     * Rewrites a statement for H2: @Pn markers become '?' (a following OUTPUT is dropped), and @@
     * variables found in the map are replaced by their text.
     */
    public static Bound bind(String sql, Map<String, String> variables)
    {
        Bound bound = new Bound();
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        int n = sql.length();
        while (i < n) {
            int skip = skipQuoted(sql, i);
            if (skip > i) {
                out.append(sql, i, skip);
                i = skip;
                continue;
            }
            char c = sql.charAt(i);
            if (c == '@' && i + 1 < n && sql.charAt(i + 1) == '@') {
                int end = identifierEnd(sql, i + 2);
                String name = sql.substring(i, end).toUpperCase();
                String value = variables.get(name);
                out.append(value != null ? value : sql.substring(i, end));
                i = end;
                continue;
            }
            if (c == '@' && i + 2 < n && (sql.charAt(i + 1) == 'P' || sql.charAt(i + 1) == 'p')
                && Character.isDigit(sql.charAt(i + 2)) && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)))) {
                int end = i + 2;
                while (end < n && Character.isDigit(sql.charAt(end))) {
                    end++;
                }
                if (end == n || !(Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    bound.markers.add(sql.substring(i, end).toUpperCase());
                    out.append('?');
                    i = skipOutputKeyword(sql, end);
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        bound.sql = out.toString();
        return bound;
    }

    /** The ODBC CONVERT escape {fn CONVERT(value, SQL_type)}, which SQL Server takes, as CAST(value AS type). */
    public static String odbcConvert(String sql)
    {
        Matcher m = CONVERT.matcher(sql);
        StringBuffer converted = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(converted, Matcher.quoteReplacement("CAST(" + m.group(1) + " AS " + odbcTypeName(m.group(2)) + ")"));
        }
        m.appendTail(converted);
        return converted.toString();
    }

    /**
     * Reads "EXEC [@Pn =] name [argument [OUTPUT], ...]", or returns null if the statement is no
     * procedure call.
     */
    public static Exec parseExec(String statement)
    {
        Matcher m = EXEC.matcher(statement);
        if (!m.matches()) {
            return null;
        }
        Exec exec = new Exec();
        exec.returnMarker = m.group(1) == null ? null : m.group(1).toUpperCase();
        exec.procedure = procedureName(m.group(2));
        String rest = m.group(3);
        if (rest.length() > 0) {
            for (String argument : splitTopLevel(rest, ',')) {
                argument = argument.trim();
                Matcher out = OUTPUT_SUFFIX.matcher(argument);
                if (out.matches()) {
                    argument = out.group(1).trim();
                }
                Matcher named = NAMED_ARGUMENT.matcher(argument);
                if (named.matches()) {
                    argument = named.group(1).trim();
                }
                exec.arguments.add(argument);
            }
        }
        return exec;
    }

    /** Numbers the '?' parameter markers of a statement: the n-th becomes @pn. */
    public static String numberMarkers(String sql)
    {
        StringBuilder out = new StringBuilder(sql.length() + 8);
        int n = 0;
        int i = 0;
        while (i < sql.length()) {
            int skip = skipQuoted(sql, i);
            if (skip > i) {
                out.append(sql, i, skip);
                i = skip;
                continue;
            }
            char c = sql.charAt(i++);
            if (c == '?') {
                out.append("@p").append(++n);
            }
            else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The first word of a statement, upper case. */
    public static String verb(String statement)
    {
        String s = statement.trim();
        int i = 0;
        while (i < s.length() && (s.charAt(i) == '(' || Character.isWhitespace(s.charAt(i)))) {
            i++;
        }
        int end = i;
        while (end < s.length() && Character.isLetter(s.charAt(end))) {
            end++;
        }
        return s.substring(i, end).toUpperCase();
    }

    /** Whether the text is exactly one @Pn marker. */
    public static boolean isMarker(String text)
    {
        return text.matches("(?i)@P\\d+");
    }

    /** Parameter names of a definitions string such as "@P1 int,@P2 decimal(38,2) OUTPUT". */
    public static List<String> definitionNames(String definitions)
    {
        List<String> names = new ArrayList<String>();
        if (definitions == null) {
            return names;
        }
        for (String definition : splitTopLevel(definitions, ',')) {
            String d = definition.trim();
            if (d.length() == 0) {
                continue;
            }
            int end = 0;
            while (end < d.length() && !Character.isWhitespace(d.charAt(end))) {
                end++;
            }
            names.add(d.substring(0, end).toUpperCase());
        }
        return names;
    }

    /** An unquoted name: brackets and quotes removed, owner and database dropped, ";n" removed. */
    public static String procedureName(String name)
    {
        String s = name.trim();
        int semicolon = s.lastIndexOf(';');
        if (semicolon > 0 && s.substring(semicolon + 1).matches("\\d+")) {
            s = s.substring(0, semicolon);
        }
        List<String> parts = splitTopLevel(s, '.');
        String last = parts.get(parts.size() - 1).trim();
        if ((last.startsWith("[") && last.endsWith("]")) || (last.startsWith("\"") && last.endsWith("\""))) {
            last = last.substring(1, last.length() - 1);
        }
        return last;
    }

    private static String odbcTypeName(String type)
    {
        String t = type.toUpperCase();
        switch (t) {
            case "LONGVARCHAR":
            case "WCHAR":
            case "WVARCHAR":
            case "WLONGVARCHAR":
                return "VARCHAR";
            case "LONGVARBINARY":
                return "VARBINARY";
            case "DOUBLE":
            case "FLOAT":
                return "DOUBLE PRECISION";
            case "BIT":
                return "BOOLEAN";
            default:
                return t;
        }
    }

    private static int skipOutputKeyword(String sql, int i)
    {
        int j = i;
        while (j < sql.length() && Character.isWhitespace(sql.charAt(j))) {
            j++;
        }
        for (String word : new String[] { "OUTPUT", "OUT" }) {
            if (sql.regionMatches(true, j, word, 0, word.length())) {
                int end = j + word.length();
                if (end == sql.length() || !(Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    return end;
                }
            }
        }
        return i;
    }

    private static int identifierEnd(String sql, int i)
    {
        while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
            i++;
        }
        return i;
    }

    /** Splits at a separator outside quotes, brackets, comments and parentheses. */
    public static List<String> splitTopLevel(String text, char separator)
    {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        int i = 0;
        while (i < text.length()) {
            int skip = skipQuoted(text, i);
            if (skip > i) {
                i = skip;
                continue;
            }
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            }
            else if (c == ')') {
                depth--;
            }
            else if (c == separator && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
            i++;
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * If a quoted string ('...' or H2's $$...$$), quoted or bracketed name, or comment starts at
     * i, returns the index after it; otherwise i.
     */
    private static int skipQuoted(String s, int i)
    {
        char c = s.charAt(i);
        int n = s.length();
        if (c == '\'' || c == '"') {
            int j = i + 1;
            while (j < n) {
                if (s.charAt(j) == c) {
                    if (j + 1 < n && s.charAt(j + 1) == c) {
                        j += 2;
                        continue;
                    }
                    return j + 1;
                }
                j++;
            }
            return n;
        }
        if (c == '$' && i + 1 < n && s.charAt(i + 1) == '$') {
            int j = s.indexOf("$$", i + 2);
            return j < 0 ? n : j + 2;
        }
        if (c == '[') {
            // The name ends at the first ']'. SQL Server reads "]]" inside brackets as one ']', so
            // such a name is cut short here.
            int j = s.indexOf(']', i + 1);
            return j < 0 ? n : j + 1;
        }
        if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
            int j = s.indexOf('\n', i);
            return j < 0 ? n : j + 1;
        }
        if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
            int j = s.indexOf("*/", i + 2);
            return j < 0 ? n : j + 2;
        }
        return i;
    }
}
