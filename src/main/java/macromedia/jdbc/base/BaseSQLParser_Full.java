package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 *  Recursive descent parser which turns a complete escaped SQL string into
 *  a tree of BaseSQLTreeNode objects.
 *  <P>
 *  This class reads its input from a BaseSQLScanner_Full object, which
 *  tokenizes the SQL string.  SELECT, INSERT and UPDATE statements are
 *  recognized in some detail; anything else is kept as an unknown statement
 *  made up of the tokens that were found.  For INSERT and UPDATE statements
 *  the table name, column names and values nodes are handed to the
 *  sqlProcessor, when one is present.
 *  <P>
 *  If the string cannot be parsed at all, the result is a single node
 *  holding the whole SQL text.
 */

final class BaseSQLParser_Full extends BaseSQLParser {

    /**
     * Kept as a static string; nothing in this class reads it.
     */
    private static String footprint = "$Revision:   3.5.1.0  $";

    /**
     * Replaced with a fresh scanner on every call to parse, so one parser object should not run
     * two parses at once.
     */
    BaseSQLScanner_Full scanner;

    // Result of the most recent sub-parse.
    private BaseSQLTreeNode nodeSubParse;

    BaseSQLTreeNode nodeUpdateTable; // The (potentially multi-part) name of the table being updated.

    /**
     *  This method is the top level parse driver.  It tokenizes the given
     *  string with a BaseSQLScanner_Full object and works out how the tokens
     *  correspond to the grammar of a SQL statement.
     *  <P>
     *  The returned node is the root node of a parse tree for the string.
     *  <BLOCKQUOTE>
     *    escapedsql: sqltext
     *  </BLOCKQUOTE>
     *
     *  @param escapedString the raw text of an escaped SQL string.
     *  @param escapeChar   the escape character which the scanner
     *        needs to look out for in the string.
     *
     *  @return  the root node of a linked treelist of parse tree nodes.
     *
     *  @exception SQLException if the scanner reports an error.
     */
    public BaseSQLTreeNode parse(String escapedString, char escapeChar) throws SQLException {
        // The scanner object is responsible for converting a string of SQL
        // into a list of pre-parsed tokens.
        BaseSQLTreeNode node = null;
        // A new scanner per call resets the token position, so no state from an earlier parse
        // leaks into this one.
        scanner = new BaseSQLScanner_Full();
        // The single quote is passed as the string-literal delimiter, so quoted text reaches the
        // parser as one token.
        scanner.setup(escapedString, '\'', escapeChar);
        // Each match method eats only the white space and comments that follow its token. Without
        // this step, a statement that starts with a comment would fail every keyword match.
        tossLeadingWhiteSpace();
        // parseSQL falls back to parseUnknownStatement, so the else branch is reached only if a
        // sub-parse reports failure through some other path.
        if (parseSQL()) {
            node = nodeSubParse;
        } else {
            // this creates a top level parse node which encapsulates the entire
            // SQL text, since we were unable to parse anything useful out of it.
            node = new BaseSQLTreeNode(16, escapedString);
        }
        return node;
    }

    /**
     *  This private function is called at the beginning to set up the leftmost
     *  parsing point.  It skips the white space and comments at the left end
     *  of the SQL statement.
     *
     *  @exception SQLException if reading the first token from the scanner
     *             produces a serious error.
     */
    private void tossLeadingWhiteSpace() throws SQLException {
        this.matchWhiteSpaceOrComment();
        // The leading white space and comment nodes are not kept.
        nodeSubParse = null;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    sqltext: statement [ ';' statement ... ] 
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseSQL() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(1);

        if (parseStatement()) {
            // The statement subtree must be attached before parseNextStatement runs, because that
            // call overwrites nodeSubParse.
            node.setNextChild(nodeSubParse);
            if (parseNextStatement()) {
                // This leaves out a tail node that is of type 16 and carries no value.
                if (nodeSubParse.type != 16 || nodeSubParse.value != null) {
                    node.setNextChild(nodeSubParse);
                }
                nodeSubParse = node;
                result = true;
            }
        }

        if (!result) {
            // The input position is not restored here. The sub-rules that consume tokens restore
            // their own positions.
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    statement: query | insert | update | unknown
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseStatement() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(2);

        if (parseSelectStatement() ||
            parseInsertStatement() ||
            parseUpdateStatement() ||
            parseUnknownStatement()) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    nextStatement: ';' sqltextaftersemicolon | end-of-statement
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseNextStatement() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(2);

        // matchSemicolonTerminal also eats the white space after the ';'. That lets the statement
        // after it start on its first meaningful token.
        if (matchSemicolonTerminal()) {
            node.setNextChild(nodeSubParse);
            // This rule succeeds for trailing text after ';' and also for a bare end of input. So
            // "SELECT 1;" with nothing after the semicolon still parses.
            if (parseStatementAfterSemicolon()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else if (matchEndOfStatementTerminal()) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
            result = true;
        } else {
            nodeSubParse = null;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    sqltextaftersemicolon: sqltext | nextStatement
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseStatementAfterSemicolon() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        if (parseSQL()) {
            result = true;
        } else {
            // The slot is cleared because parseSQL may have set partial state before it failed.
            nodeSubParse = null;
            if (parseNextStatement()) {
                result = true;
            }
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    query: { select ... orderBy }
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseSelectStatement() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(3);
        // The position is saved because parseQueryExpression does not restore it. A failed SELECT
        // must hand the same tokens to the insert, update and unknown rules.
        int savePosition = scanner.getPosition();

        if (parseQueryExpression()) {
            node.setNextChild(nodeSubParse);
            if (parseOrderByClause()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        }

        if (!result) {
            nodeSubParse = null;
            // Rewinds past everything this rule consumed, including the SELECT keyword.
            scanner.setPosition(savePosition);
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    queryExpression: SELECT list fromClause whereClause groupBy havingClause setOperation
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseQueryExpression() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(22);

        if (matchSelectTerminal()) {
            node.setNextChild(nodeSubParse);
            // parseList stops at clause keywords such as FROM and WHERE. That lets "SELECT a, b
            // FROM t" end the list after "a, b" so parseFromClause can see FROM.
            if (parseList()) {
                node.setNextChild(nodeSubParse);
                if (parseFromClause()) {
                    node.setNextChild(nodeSubParse);
                    if (parseWhereClause()) {
                        node.setNextChild(nodeSubParse);
                        if (parseGroupByClause()) {
                            node.setNextChild(nodeSubParse);
                            if (parseHavingClause()) {
                                node.setNextChild(nodeSubParse);
                                // A query with no UNION, INTERSECT or EXCEPT still succeeds here
                                // because parseSetOperation reduces to empty.
                                if (parseSetOperation()) {
                                    node.setNextChild(nodeSubParse);
                                    nodeSubParse = node;
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    insert: INSERT INTO table [ '(' insertNames ')' ] tableValueConstructor
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseInsertStatement() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(4);
        // Saved so that a failed insert leaves the input untouched for parseUpdateStatement and
        // parseUnknownStatement.
        int savePosition = scanner.getPosition();

        if (matchInsertTerminal()) {
            node.setNextChild(nodeSubParse);
            if (matchIntoTerminal()) {
                node.setNextChild(nodeSubParse);
                if (parseTableName()) {
                    // Record the table name for the SQL processor.
                    if (sqlProcessor != null) {
                        // The processor receives the table node as soon as the name parses, before
                        // VALUES is checked. The call happens even if the statement later fails to
                        // reduce as an insert.
                        sqlProcessor.setUpdateTableNode(nodeSubParse);
                    }
                    node.setNextChild(nodeSubParse);
                    // A failed column list restores its own position, so
                    // parseTableValueConstructor then reads from just after the table name.
                    if (parseParenthesizedExpression()) {
                        if (sqlProcessor != null) {
                            sqlProcessor.setUpdateNamesNode(nodeSubParse);
                        }
                        node.setNextChild(nodeSubParse);
                    }
                    if (parseTableValueConstructor()) {
                        if (sqlProcessor != null) {
                            // The processor receives the whole VALUES node, including the VALUES
                            // keyword and what follows it.
                            sqlProcessor.setUpdateValuesNode(nodeSubParse);
                        }
                        node.setNextChild(nodeSubParse);
                        nodeSubParse = node;
                        result = true;
                    }
                }
            }
        }

        if (!result) {
            nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    update: UPDATE table SET nameValues [ WHERE ... ]
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseUpdateStatement() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(5);
        // Saved so that a failed update leaves the input untouched for parseUnknownStatement.
        int savePosition = scanner.getPosition();

        if (matchUpdateTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseTableName()) {
                // Record the table name for the SQL processor.
                if (sqlProcessor != null) {
                    sqlProcessor.setUpdateTableNode(nodeSubParse);
                }
                node.setNextChild(nodeSubParse);
                if (matchSetTerminal()) {
                    node.setNextChild(nodeSubParse);
                    // The list rejects clause keywords, so a WHERE after the assignments ends the
                    // list and is left for parseWhereClause.
                    if (parseList()) {
                        if (sqlProcessor != null) {
                            sqlProcessor.setUpdateNameValuesNode(nodeSubParse);
                        }
                        node.setNextChild(nodeSubParse);
                    }
                    if (parseWhereClause()) {
                        node.setNextChild(nodeSubParse);
                        nodeSubParse = node;
                        result = true;
                    }
                }
            }
        }

        if (!result) {
            nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }


    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    table: identifier [ '.' identifier ... ]
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseTableName() throws SQLException {
        BaseSQLTreeNode node = new BaseSQLTreeNode(16);
 
        if (matchIdentifierOrUknownKeyword(false) || matchDelimitedIdentifierTerminal()) {
            boolean done = false;
            while (!done) {
                // This runs for the first part and again after each dot and its following part.
                // Each child is attached while it is still in nodeSubParse.
                node.setNextChild(nodeSubParse);
                if (matchSpecialCharTerminal('.', 16)) {
                    node.setNextChild(nodeSubParse);
                    // A dot with no identifier after it, as in "t.", ends the loop and makes the
                    // whole rule fail.
                    done = !matchIdentifierOrUknownKeyword(false); 
                } else {
                    done = true;
                    nodeSubParse = node;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    tableValueConstructor: VALUES ( subQuery | '(' ... ')' )
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseTableValueConstructor() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(16);
        // Saved so the caller can go on as if no VALUES part was present when this rule fails.
        int savePosition = scanner.getPosition();

        if (matchValuesTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseSubQuery() || parseParenthesizedExpression()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            } else {
                if (parseParenthesizedExpression()) {
                    if (sqlProcessor != null) {
                        sqlProcessor.setUpdateValuesNode(nodeSubParse);
                    }
                    node.setNextChild(nodeSubParse);
                    nodeSubParse = node;
                    result = true;
                }
            }
        }

        if (!result) {
            nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    unknown: anyThing+
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseUnknownStatement() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(6);

        if (parseAnything()) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    list: almostAnything+ (commaList)
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseList() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(14);

        if (parseAlmostAnything(true, false)) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    fromClause: FROM list | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when FROM is absent, leaving a null node.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseFromClause() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(8);

        if (matchFromTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseList()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            nodeSubParse = null;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    whereClause: WHERE wherePredicate | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when WHERE is absent.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseWhereClause() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(9);

        if (matchWhereTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseWherePredicate()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            nodeSubParse = node;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    wherePredicate: almostAnything+ (commaList)
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseWherePredicate() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        if (parseAlmostAnything(true, false)) {
            result = true;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    groupBy: GROUP BY almostAnything+ | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when GROUP BY is absent.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseGroupByClause() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(10);

        if (matchGroupBy()) {
            node.setNextChild(nodeSubParse);
            if (parseAlmostAnything(true, false)) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            nodeSubParse = null;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    havingClause: HAVING ... | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when HAVING is absent.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseHavingClause() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(13);

        if (matchHavingTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseAlmostAnything(true, false)) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            nodeSubParse = null;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }
    
    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    setOperation: setOperator allPart corrByPart setOPart | epsilon
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseSetOperation() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(11);

        if (parseSetOperator()) {
            node.setNextChild(nodeSubParse);
            if (parseAllPart()) {
                node.setNextChild(nodeSubParse);
                if (parseCorrespondingClause()) {
                    node.setNextChild(nodeSubParse);
                    if (parseSetOperationLastPart()) {
                        node.setNextChild(nodeSubParse);
                        nodeSubParse = node;
                        result = true;
                    }
                }
            }
        } else {
            nodeSubParse = null;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    corrByPart: CORRESPONDING byPart | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when CORRESPONDING is absent.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseCorrespondingClause() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(16);

        if (matchCorrespondingTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseByPart()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            nodeSubParse = null;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    byPart: BY '(' list ')' | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when BY is absent.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseByPart() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(16);

        if (matchByTerminal()) {
            // BY must be followed by a parenthesized expression. A BY without one makes
            // CORRESPONDING fail, and that failure carries up through the whole query.
            node.setNextChild(nodeSubParse);
            if (parseParenthesizedExpression()) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            nodeSubParse = null;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    setOPart: queryExpression | almostAnything+ 
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseSetOperationLastPart() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(16);

        // A query expression is tried first, so "UNION SELECT ..." gets a query subtree. If that
        // fails, a plain token run is accepted.
        if (parseQueryExpression()) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
            result = true;
        } else if (parseAlmostAnything(true, false)) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    orderBy: ORDER BY almostAnything+ | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces when ORDER BY is absent.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseOrderByClause() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(12);

        if (matchOrderByTerminal()) {
            node.setNextChild(nodeSubParse);
            if (parseAlmostAnything(true, false)) {
                node.setNextChild(nodeSubParse);
                nodeSubParse = node;
                result = true;
            }
        } else {
            // nodeSubParse is already null at this point, because matchOrderByTerminal clears it
            // and restores the position on failure.
            result = true;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    allPart: ALL | epsilon
     *  </BLOCKQUOTE>
     *  This rule always reduces.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseAllPart() throws SQLException {
        nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(16);

        if (matchAllTerminal()) {
            node.setNextChild(nodeSubParse);
            nodeSubParse = node;
        }

        return true;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    setOperator: UNION | INTERSECT | EXCEPT
     *  </BLOCKQUOTE>
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseSetOperator() throws SQLException {
        boolean result = false;
        nodeSubParse = null;

        if (matchUnionTerminal()) {
            result = true;
        } else if (matchIntersectTerminal()) {
            result = true;
        } else if (matchExceptTerminal()) {
            result = true;
        } else {
            nodeSubParse = null;
        }

        if (!result) {
            nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    almostAnything: (void) | terminal almostAnything
     *  </BLOCKQUOTE>
     *  
     *  This nonterminal production works much like parseAnything, but limits
     *  its terminals to those legal in SQL text made of a comma-separated list
     *  of expressions.  The empty match is only accepted after at least one
     *  terminal has been consumed, unless firstThru is false.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseAlmostAnything(boolean firstThru, boolean almostAnything) throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        if (matchIdentifierOrUknownKeyword(almostAnything)) {
            // The head token must be kept in a local because the recursive call overwrites
            // nodeSubParse.
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.matchDotTerminal()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.matchUnknownTokenTerminal()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.matchStringLiteralTerminal()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.matchDelimitedIdentifierTerminal()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.parseEscape()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.matchParameterTerminal()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.matchCommaTerminal()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }

        } else if (this.parseSubQuery()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }

        } else if (this.parseParenthesizedExpression()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (this.parseSelectStatement()) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAlmostAnything(false, almostAnything)) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else if (!firstThru) {
            this.nodeSubParse = null;
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
        }

        return result;
    }

    /**
     *  Given a token stream coming out of the scanner, parse it according to
     *  the grammar 
     *  <BLOCKQUOTE>
     *    unknownClause: anyThing+
     *  </BLOCKQUOTE>
     *  
     *  This nonterminal production handles a token stream which has failed
     *  to reduce with anything better in parseSQL.  It consumes tokens up to
     *  the end of the statement, taking any single token when nothing more
     *  specific matches, so it always produces a parse tree.
     *  
     *  @return a boolean indicating whether we can reduce our tokens to the
     *        relevant grammar rule.  The resultant tree state is left in the
     *        nodeSubParse member variable.
     */
    private boolean parseAnything() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savedPosition = scanner.getPosition();

        // This checks for the end first. matchAnyToken would otherwise read the end token as an
        // ordinary token and recurse on it.
        if (this.matchEndOfStatementTerminal()) {
            result = true;
        } else if (this.parseAlmostAnything(true, true)) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.parseAnything()) {
                node.addNextSibling(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        } else {
            // Rewinds any partial read before taking one raw token.
            this.scanner.setPosition(savedPosition);
            // This takes a token that no other terminal accepts, such as ')' or ';'. A ';' taken
            // here is part of this unknown statement, so the text after it is not split into a new
            // statement.
            if (this.matchAnyToken()) {
                BaseSQLTreeNode node = this.nodeSubParse;
                if (this.parseAnything()) {
                    // Here the rest is attached as a child of the single token, while the branch
                    // above links it as a sibling.
                    node.setNextChild(this.nodeSubParse);
                    this.nodeSubParse = node;
                    result = true;
                }
            } else {
                this.scanner.setPosition(savedPosition);
                // Nothing left to parse; reduce to an empty match.
                this.nodeSubParse = null;
                result = true;
            }
        }

        if (!result) {
            this.nodeSubParse = null;
        }

        return result;
    }

    private boolean parseParenthesizedExpression() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;
 
        BaseSQLTreeNode node = new BaseSQLTreeNode(7);
        int startPosition = this.scanner.getPosition();

        if (this.matchLeftParenTerminal()) {
            node.setNextChild(this.nodeSubParse);
            // The "(" node is kept so the contents hang beneath it. The outer node still gets the
            // ")" as its next child.
            BaseSQLTreeNode n = this.nodeSubParse;
            if (this.parseAlmostAnything(false, true)) {
                n.setNextChild(this.nodeSubParse);
                if (this.matchRightParenTerminal()) {
                    node.setNextChild(this.nodeSubParse);
                    this.nodeSubParse = node;
                    result = true;
                }
            }
        }

        if (!result) {
            this.nodeSubParse = null;
            this.scanner.setPosition(startPosition);
        }

        return result;
    }

    private boolean parseSubQuery() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int startPosition = this.scanner.getPosition();

        BaseSQLTreeNode node = new BaseSQLTreeNode(7);

        if (this.matchLeftParenTerminal()) {
            node.setNextChild(this.nodeSubParse);
            BaseSQLTreeNode n = this.nodeSubParse;
            if (this.parseQueryExpression()) {
                n.setNextChild(this.nodeSubParse);
                if (this.matchRightParenTerminal()) {
                    node.setNextChild(this.nodeSubParse);
                    this.nodeSubParse = node;
                    result = true;
                }
            }
        }

        if (!result) {
            this.scanner.setPosition(startPosition);
            this.nodeSubParse = null;
        }

        return result;
    }

    private boolean parseEscape() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        BaseSQLTreeNode node = new BaseSQLTreeNode(17);

        if (this.matchLeftBraceTerminal()) {
            node.setNextChild(this.nodeSubParse);
            if (this.parseAlmostAnything(true, true)) {
                node.setNextChild(this.nodeSubParse);
                if (this.matchRightBraceTerminal()) {
                    node.setNextChild(this.nodeSubParse);
                    this.nodeSubParse = node;
                    result = true;
                }
            }
        }

        if (!result) {
            this.nodeSubParse = null;
        }

        return result;
    }

    private boolean matchGroupBy() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int saveTokenPosition = scanner.getPosition();

        if (this.matchKeywordTerminal("group")) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.matchKeywordTerminal("by")) {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        }

        if (!result) {
            scanner.setPosition(saveTokenPosition);
            this.nodeSubParse = null;
        }

        return result;
    }

    private boolean matchHavingTerminal() throws SQLException {
        return this.matchKeywordTerminal("having");
    }

    private boolean matchOrderByTerminal() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int saveTokenPosition = scanner.getPosition();

        if (this.matchKeywordTerminal("order")) {
            BaseSQLTreeNode node = this.nodeSubParse;
            if (this.matchKeywordTerminal("by")) {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
                result = true;
            }
        }

        if (!result) {
            scanner.setPosition(saveTokenPosition);
            this.nodeSubParse = null;
        }

        return result;
    }

    private boolean matchUnionTerminal() throws SQLException {
        return this.matchKeywordTerminal("union");
    }

    private boolean matchIntersectTerminal() throws SQLException {
        return this.matchKeywordTerminal("intersect");
    }

    private boolean matchExceptTerminal() throws SQLException {
        return this.matchKeywordTerminal("except");
    }

    private boolean matchByTerminal() throws SQLException {
        return this.matchKeywordTerminal("by");
    }

    private boolean matchSelectTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("select");
    }

    private boolean matchFromTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("from");
    }

    private boolean matchWhereTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("where");
    }

    private boolean matchAllTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("all");
    }

    private boolean matchCorrespondingTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("corresponding");
    }

    private boolean matchInsertTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("insert");
    }

    private boolean matchSetTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("set");
    }

    private boolean matchIntoTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("into");
    }

    private boolean matchUpdateTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("update");
    }

    private boolean matchValuesTerminal() throws SQLException {
        this.nodeSubParse = null;
        return this.matchKeywordTerminal("values");
    }

    private boolean matchStringLiteralTerminal() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        BaseSQLToken tkn = scanner.getNextToken();

        if (tkn.type == 4) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(16, tkn.value);

            this.matchWhiteSpaceOrComment();

            if (this.nodeSubParse == null) {
                this.nodeSubParse = node;
            } else {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
            }
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private boolean matchDelimitedIdentifierTerminal() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        BaseSQLToken tkn = scanner.getNextToken();

        if (tkn.type == 3) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(16, tkn.value);

            this.matchWhiteSpaceOrComment();

            if (this.nodeSubParse == null) {
                this.nodeSubParse = node;
            } else {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
            }
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private boolean matchIdentifierOrUknownKeyword(boolean almostAnything) throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        BaseSQLToken tkn = scanner.getNextToken();

        // Clause keywords are only accepted as identifiers when almostAnything is set.
        if (tkn.type == 2 && (almostAnything || !tkn.value.equalsIgnoreCase("SELECT") &&
                   !tkn.value.equalsIgnoreCase("FROM") &&
                   !tkn.value.equalsIgnoreCase("WHERE") &&
                   !tkn.value.equalsIgnoreCase("GROUP") &&
                   !tkn.value.equalsIgnoreCase("ORDER") &&
                   !tkn.value.equalsIgnoreCase("UNION") &&
                   !tkn.value.equalsIgnoreCase("EXCEPT") &&
                   !tkn.value.equalsIgnoreCase("HAVING") &&
                   !tkn.value.equalsIgnoreCase("INTERSECT") &&
                   !tkn.value.equalsIgnoreCase("VALUES"))) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(16, tkn.value);

            this.matchWhiteSpaceOrComment();

            if (this.nodeSubParse == null) {
                this.nodeSubParse = node;
            } else {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
            }
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private boolean matchUnknownTokenTerminal() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        BaseSQLToken tkn = scanner.getNextToken();

        if (tkn.type == 1) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(16, tkn.value);

            this.matchWhiteSpaceOrComment();

            if (this.nodeSubParse == null) {
                this.nodeSubParse = node;
            } else {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
            }
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private boolean matchSpecialCharTerminal(char typeChar, int nodeType) throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        BaseSQLToken tkn = scanner.getNextToken();

        if (tkn.type == 5 && tkn.value.charAt(0) == typeChar) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(nodeType, tkn.value);

            this.matchWhiteSpaceOrComment();

            if (this.nodeSubParse == null) {
                this.nodeSubParse = node;
            } else {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
            }
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private boolean matchSemicolonTerminal() throws SQLException {
        return matchSpecialCharTerminal(';', 15);
    }

    private boolean matchParameterTerminal() throws SQLException {
        return matchSpecialCharTerminal('?', 18);
    }

    private boolean matchCommaTerminal() throws SQLException {
        return matchSpecialCharTerminal(',', 19);
    }

    private boolean matchDotTerminal() throws SQLException {
        return matchSpecialCharTerminal('.', 16);
    }

    private boolean matchLeftParenTerminal() throws SQLException {
        return matchSpecialCharTerminal('(', 16);
    }

    private boolean matchRightParenTerminal() throws SQLException {
        return matchSpecialCharTerminal(')', 16);
    }

    private boolean matchLeftBraceTerminal() throws SQLException {
        return matchSpecialCharTerminal('{', 16);
    }

    private boolean matchRightBraceTerminal() throws SQLException {
        return matchSpecialCharTerminal('}', 16);
    }

    private boolean matchEndOfStatementTerminal() throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        this.matchWhiteSpaceOrComment();

        BaseSQLToken tkn = scanner.getNextToken();

        if (tkn.type == 8) {
            // The end marker is a node with a null value. The method yields a node, not null, even
            // when nothing follows.
            this.nodeSubParse = new BaseSQLTreeNode(16, null);
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private boolean matchAnyToken() throws SQLException {
        BaseSQLToken tkn = scanner.getNextToken();
        BaseSQLTreeNode node = new BaseSQLTreeNode(16, tkn.value);

        this.matchWhiteSpaceOrComment();

        if (this.nodeSubParse == null) {
            this.nodeSubParse = node;
        } else {
            node.setNextChild(this.nodeSubParse);
            this.nodeSubParse = node;
        }
        return true;
    }
    
    private boolean matchKeywordTerminal(String ucaseKeyword) throws SQLException {
        boolean result = false;
        this.nodeSubParse = null;

        int savePosition = scanner.getPosition();

        BaseSQLToken tkn = scanner.getNextToken();

        if (tkn.type == 2 && tkn.value.equalsIgnoreCase(ucaseKeyword)) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(16, tkn.value);

            this.matchWhiteSpaceOrComment();

            if (this.nodeSubParse == null) {
                this.nodeSubParse = node;
            } else {
                node.setNextChild(this.nodeSubParse);
                this.nodeSubParse = node;
            }
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            scanner.setPosition(savePosition);
        }

        return result;
    }

    private void matchWhiteSpaceOrComment() throws SQLException {

        nodeSubParse = null;

        BaseSQLToken tkn;
        boolean result = false;

        int savePosition = this.scanner.getPosition();

        tkn = this.scanner.getNextToken();

        if (tkn.type == 7) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(20, tkn.value);
            this.matchWhiteSpaceOrComment();
            if (this.nodeSubParse != null) {
                node.setRightSibling(this.nodeSubParse);
            }
            this.nodeSubParse = node;
            result = true;
        } else if (tkn.type == 6) {
            BaseSQLTreeNode node = new BaseSQLTreeNode(21, tkn.value);
            this.matchWhiteSpaceOrComment();
            if (this.nodeSubParse != null) {
                node.setRightSibling(this.nodeSubParse);
            }
            this.nodeSubParse = node;
            result = true;
        }

        if (!result) {
            this.nodeSubParse = null;
            this.scanner.setPosition(savePosition);
        }
    }
}
