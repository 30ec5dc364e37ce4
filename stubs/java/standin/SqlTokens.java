/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pieces of an SQL text that the stand-ins' rewrites work on, for tests and tries only. The
 * texts of the tokens, put together, give the statement back, so string literals, quoted names
 * and comments stay as they were and nothing of the statement is repeated.
 */
public final class SqlTokens
{
    /** Spaces and comments. */
    public static final int SPACE = 0;

    /** A word: a name or keyword without quotes, or a number. */
    public static final int WORD = 1;

    /** A name in double quotes. */
    public static final int QUOTED = 2;

    /** A string literal. */
    public static final int STRING = 3;

    /** Any other character. */
    public static final int SYMBOL = 4;

    /** Oracle's outer-join mark (+). */
    public static final int OUTER = 5;

    private SqlTokens()
    {
    }

    /** A piece of the statement text. */
    public static final class Token
    {
        public final int kind;
        public String text;

        public Token(int kind, String text)
        {
            this.kind = kind;
            this.text = text;
        }

        public boolean is(String word)
        {
            return kind == WORD && text.equalsIgnoreCase(word);
        }

        public boolean isSymbol(char c)
        {
            return kind == SYMBOL && text.length() == 1 && text.charAt(0) == c;
        }

        public boolean isName()
        {
            return kind == QUOTED || (kind == WORD && !Character.isDigit(text.charAt(0)));
        }
    }

    /** Splits the text into tokens whose texts, put together, give the text back. */
    public static List<Token> tokenize(String sql)
    {
        List<Token> tokens = new ArrayList<Token>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            int kind;
            if (Character.isWhitespace(c)) {
                i = skipSpaces(sql, i);
                kind = SPACE;
            }
            else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
                kind = SPACE;
            }
            else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                kind = SPACE;
            }
            else if (c == '\'' || c == '"') {
                // A doubled quote stands for itself.
                i++;
                while (i < n) {
                    if (sql.charAt(i) == c) {
                        if (i + 1 < n && sql.charAt(i + 1) == c) {
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    i++;
                }
                kind = c == '\'' ? STRING : QUOTED;
            }
            else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
                // A number keeps its decimal point.
                boolean number = Character.isDigit(c);
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                    || sql.charAt(i) == '$' || sql.charAt(i) == '#' || (number && sql.charAt(i) == '.'))) {
                    i++;
                }
                kind = WORD;
            }
            else {
                i++;
                kind = SYMBOL;
                if (c == '(') {
                    // "(+)", with or without spaces inside.
                    int j = skipSpaces(sql, i);
                    if (j < n && sql.charAt(j) == '+') {
                        j = skipSpaces(sql, j + 1);
                        if (j < n && sql.charAt(j) == ')') {
                            i = j + 1;
                            kind = OUTER;
                        }
                    }
                }
            }
            tokens.add(new Token(kind, sql.substring(start, i)));
        }
        return tokens;
    }

    private static int skipSpaces(String sql, int i)
    {
        while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The text of the tokens from from up to to. */
    public static String text(List<Token> tokens, int from, int to)
    {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(tokens.get(i).text);
        }
        return text.toString();
    }

    /** The index of the next token after i that is not a space, or the token count. */
    public static int next(List<Token> tokens, int i)
    {
        i++;
        while (i < tokens.size() && tokens.get(i).kind == SPACE) {
            i++;
        }
        return i;
    }

    /** The index of the token before i that is not a space, or -1. */
    public static int previous(List<Token> tokens, int i)
    {
        i--;
        while (i >= 0 && tokens.get(i).kind == SPACE) {
            i--;
        }
        return i;
    }

    public static boolean at(List<Token> tokens, int i, String word)
    {
        return i >= 0 && i < tokens.size() && tokens.get(i).is(word);
    }

    public static boolean atSymbol(List<Token> tokens, int i, char c)
    {
        return i >= 0 && i < tokens.size() && tokens.get(i).isSymbol(c);
    }

    /** The index of the ')' (or ']') that closes the '(' (or '[') at open, or -1. */
    public static int closing(List<Token> tokens, int open)
    {
        int depth = 0;
        for (int i = open; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t.isSymbol('(') || t.isSymbol('[')) {
                depth++;
            }
            else if ((t.isSymbol(')') || t.isSymbol(']')) && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** The nesting depth of each token; a parenthesis counts as outside the pair it makes. */
    public static int[] depths(List<Token> tokens)
    {
        int[] depths = new int[tokens.size()];
        int depth = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t.isSymbol(')')) {
                depth--;
            }
            depths[i] = depth;
            if (t.isSymbol('(')) {
                depth++;
            }
        }
        return depths;
    }

    /**
     * The conditions joined by AND at depth d between from and to (the AND of a BETWEEN joins
     * none), each as {first, last} without the spaces around it; null if an OR at depth d joins
     * them.
     */
    public static List<int[]> conjuncts(List<Token> tokens, int[] depths, int from, int to, int d)
    {
        List<int[]> parts = new ArrayList<int[]>();
        int start = from;
        boolean between = false;
        for (int i = from; i <= to; i++) {
            if (i < to) {
                Token t = tokens.get(i);
                if (depths[i] != d) {
                    continue;
                }
                if (t.is("OR")) {
                    return null;
                }
                if (t.is("BETWEEN")) {
                    between = true;
                }
                if (!t.is("AND")) {
                    continue;
                }
                if (between) {
                    between = false;
                    continue;
                }
            }
            int first = start;
            while (first < i && tokens.get(first).kind == SPACE) {
                first++;
            }
            int last = i - 1;
            while (last > first && tokens.get(last).kind == SPACE) {
                last--;
            }
            if (first < i) {
                parts.add(new int[] {first, last});
            }
            start = i + 1;
        }
        return parts;
    }

    /** Whether the tokens from first to last are one pair of parentheses around no subquery. */
    public static boolean wrapped(List<Token> tokens, int first, int last)
    {
        return tokens.get(first).isSymbol('(') && closing(tokens, first) == last
            && !at(tokens, next(tokens, first), "SELECT");
    }

    /** The upper-case form of a name without quotes, the inner text of a quoted one. */
    public static String name(Token t)
    {
        if (t.kind == QUOTED) {
            return t.text.substring(1, t.text.length() - 1).replace("\"\"", "\"");
        }
        return t.text.toUpperCase(Locale.ROOT);
    }
}
