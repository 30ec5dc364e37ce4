/*
 * Parses an SQL string into a tree of BaseSQLTreeNode objects and answers questions about it: the
 * statement kind, its parameter markers, the select list, create-table columns, and which column
 * an insert or update parameter targets. processSQL drives everything. It clears cached
 * per-statement state, builds the tree with one of three parsers, translates escapes when a
 * translator is present, and classifies the statement from its verb. Most queries run helper
 * objects (list manipulators, string generators, the parameter processor) over treeRoot, and some
 * cache their results in fields that processSQL resets. A batch instance queues several
 * sub-statements and reparses itself for each one in turn through nextBatchStatement.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * This class provides information for an SQL string.
 */
public final class BaseSQL {
    private static String footprint = "$Revision:   3.10.1.0  $";

    // ------------- one of these is passed to the constructor -----------
    /**
     * No processing requested; the statement goes to the pass-through parser.
     */
    public static final int PROCESS_NONE       = 0;
    /**
     * Parse for parameters and escapes if the string contains ? parameter markers.
     */
    public static final int PROCESS_PARAMS     = 1;
    /**
     * Parse for parameters and escapes if the string contains escapes.
     */
    public static final int PROCESS_ESCAPES    = 2;
    /**
     * Process no matter what with a full parse. Note that if escapes
     * are present and an escape translator is given, translation still takes place.
     */
    public static final int PROCESS_FULL       = 4;

    // ------------- statement types returned by getType() -----------
    public static final int SQL_UNKNOWN = 0;
    /**
     * These values are stored in type by resultType. The getters for select, create-table, insert
     * and update details check type before walking the tree.
     */
    public static final int SQL_DML_SELECT = 1;
    public static final int SQL_DDL_CREATE_TABLE = 2;
    public static final int SQL_DML_CALL = 3;
    public static final int SQL_DML_INSERT_TABLE = 4;
    public static final int SQL_DML_UPDATE_TABLE = 5;

    // original SQL statement
    private String originalSQL;

    // ------------- ... and maybe this too -----------------

    // to translate escapes if any
    BaseEscapeTranslator escapeTranslator;

    // ------------- ... this value is set in the constructor -----------

    // processing type
    private int processLevel;

    // quote character
    private char quote;

    // -------------- these are set after parsing -----------------

    // statement type (one of the SQL_ constants)
    private int type;

    // SQL statement tree root node
    private BaseSQLTreeNode treeRoot;

    // nodes for create table columns
    private Vector createTableColumnSpecificationNodes;

    // list manipulator for select list
    private BaseSQLListPartManipulator selectListManipulator;

    // ----------- for figuring out the initial processing -----------
    // has escape
    private boolean hasEscape = false;
    // first escape was call
    private boolean firstEscapeWasCall = false;
    // first thing was an escape
    private boolean firstThingWasEscape = false;
    // has parameter marker
    private boolean hasParameter = false;
    // parameters
    private int     parameterCount = -1;

    // ----------- for batches --------------------------------

    // is batch
    private boolean isBatch = false;
    // storage
    private Vector originalSQLs;
    // current
    private int currentBatch = 0;

    //--------------------------------------------------------------

    //To throw exceptions.
    private BaseExceptions exceptions;

    //--------------------------------------------------------------
    // insert table storage

    // insert table nodes
    private BaseSQLTreeNode updateTableRootNode;
    /**
     * These subtrees are recorded through the package-private setters while parsing. processSQL
     * sets all four to null before each parse, so nodes from a previous statement do not carry
     * over.
     */
    private BaseSQLTreeNode updateNamesRootNode;
    private BaseSQLTreeNode updateValuesRootNode;
    private BaseSQLTreeNode updateNameValuesRootNode;

    /**
     * Lazily filled caches for getUpdateColumnSpecification. Each Vector holds one list
     * manipulator at index 0, and the matching count is that manipulator's element count. A null
     * Vector means the cache has not been built for the current statement.
     */
    private Vector          updateNames;
    private int             updateNamesCount;
    private Vector          updateValues;
    private int             updateValuesCount;
    //--------------------------------------------------------------

    // update table storage

    // update nodes
    private BaseSQLListPartManipulator updateNameValues;
    /**
     * Element count of the SET name=value list. It is computed together with updateNameValues and
     * only means something once updateNameValues is non-null.
     */
    private int                        updateNamesValuesCount;

    //--------------------------------------------------------------

    /**
     * Constructor
     */
    public BaseSQL (String originalSQL, int processLevel, char quote, BaseEscapeTranslator escapeTranslator, BaseExceptions exceptions)
    throws SQLException {
        this.originalSQL = originalSQL;
        this.processLevel = processLevel;
        this.quote = quote;
        this.escapeTranslator = escapeTranslator;
        this.exceptions = exceptions;
        // Parsing happens during construction, so any SQLException from parsing or escape
        // translation propagates out of the constructor.
        processSQL();
    }

    /**
     * Constructor
     * Processes a new original SQL using the settings of another BaseSQL object.
     */
    public BaseSQL (String originalSQL, BaseSQL copyThis)
    throws SQLException {
        // Only the parse settings are copied. The tree, the caches and the batch state all come
        // from parsing the new string.
        this.originalSQL    = originalSQL;
        this.processLevel   = copyThis.processLevel;
        this.quote          = copyThis.quote;
        this.escapeTranslator = copyThis.escapeTranslator;
        this.exceptions     = copyThis.exceptions;
        processSQL();
    }

    /**
     * Constructor for batches
     * Do not include the original SQL here.
     */
    public BaseSQL (char quote, BaseEscapeTranslator escapeTranslator, BaseExceptions exceptions) throws SQLException {
        // No SQL is parsed here. originalSQL and treeRoot stay null until nextBatchStatement loads
        // a sub-statement, and each sub-statement brings its own processLevel.
        this.quote = quote;
        this.escapeTranslator = escapeTranslator;
        this.exceptions = exceptions;
        isBatch = true;
    }

    /**
     * dumpTree
     */
    public void dumpTree () throws SQLException {
        // Walks treeRoot in pre-order and reports errors through the shared exceptions object.
        BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
        traverser.setExceptions(exceptions);
        traverser.traverse(treeRoot);
    }

    /**
     * processSQL
     */
    void processSQL () throws SQLException {
        // The order of resets matters. The parameter count and the insert/update caches belong to
        // the previous statement, and the node fields must be null before the parser records new
        // ones.
        parameterCount = -1;
        updateTableRootNode = null;
        updateNamesRootNode = null;
        updateValuesRootNode = null;
        updateNameValuesRootNode = null;
        updateNames = null;
        updateValues = null;
        updateNameValues = null;
        buildSQLTree();
        // These flags are cleared after the tree is built and before translation, because
        // translateEscapes is the only place here that sets firstEscapeWasCall. A stale true value
        // would make resultType classify a later batch statement as a call.
        firstThingWasEscape = false;
        firstEscapeWasCall = false;
        // translate escape to native if any
        if ((escapeTranslator != null) &&
            hasEscape) {
            // Escapes are translated in the tree before classification, so resultType sees the
            // call flag and the verb generated from the translated tree.
            translateEscapes(escapeTranslator);
        }

        // is the SQL a result producing one?
        resultType();
    }

    /**
     * nextBatchStatement
     */
    public boolean nextBatchStatement () throws SQLException {
        // Each call consumes one sub-statement: it replaces originalSQL and processLevel, reparses
        // with this instance's quote and translator, then advances currentBatch. Once currentBatch
        // reaches the queue size, nothing changes.
        boolean result = false;
        if ((originalSQLs != null) && (currentBatch < originalSQLs.size())) {
            BaseBatchSubStatement next = (BaseBatchSubStatement) originalSQLs.elementAt(currentBatch);
            originalSQL = next.originalSQL;
            processLevel = next.processLevel;
            processSQL();
            currentBatch += 1;
        }
        return result;
    }

    /**
     * isBatch
     */
    public boolean isBatch () {
        return isBatch;
    }

    /**
     * batchSize
     */
    public int batchSize () {
        // Counts every queued sub-statement, including those that nextBatchStatement has already
        // consumed.
        return (originalSQLs == null) ? 0 : originalSQLs.size();
    }

    /**
     * addToBatch
     * If originalSQLs Vector has not been created, then create it.
     */
    public void addToBatch (String originalSQL, int processLevel) {
        // The list is created on first use, so batchSize and nextBatchStatement also work for a
        // batch that never had statements added. Adding does not move currentBatch, so a statement
        // appended during iteration is reached later.
        if (originalSQLs == null) originalSQLs = new Vector();
        BaseBatchSubStatement next = new BaseBatchSubStatement();
        next.originalSQL = originalSQL;
        next.processLevel = processLevel;
        originalSQLs.addElement(next);
    }

    /**
     * clearBatch
     */
    public void clearBatch () {
        // setSize(0) empties the queue but keeps the Vector. Resetting currentBatch makes the next
        // nextBatchStatement start at the first newly added entry. The last parsed tree stays in
        // place.
        if (originalSQLs != null) originalSQLs.setSize(0);
        currentBatch = 0;
    }

    /**
     * getOriginal
     */
    public String getOriginal () {
        return originalSQL;
    }

    /**
     * getVerb
     */
    public String getVerb () {
        // Passes true to the generator, unlike getFormatted. On SQLException an empty string comes
        // back, which resultType classifies as SQL_UNKNOWN.
        try {
            return new BaseSQLStringGenerator().generateSQL(treeRoot,true, exceptions);
        } catch (SQLException ex) {
            return "";
        }
    }

    /**
     * getType
     */
    public int getType () {
        return type;
    }

    /**
     * getFormatted
     */
    public String getFormatted () {
        // Uses the same generator as getVerb but with false, rendering the tree as it stands after
        // any escape translation or element replacement. Errors give an empty string.
        try {
            return new BaseSQLStringGenerator().generateSQL(treeRoot,false, exceptions);
        } catch (SQLException ex) {
            return "";
        }
    }

    /**
     * replaceSelectListWithString
     */
    void replaceSelectListWithString (String newSelectList)
    throws SQLException{
        // Uses a throwaway manipulator and then clears selectListManipulator, because the tree has
        // changed and a cached element list would be stale. The next select-list access counts the
        // elements again.
        selectListManipulator = new BaseSQLListPartManipulator();
        selectListManipulator.replaceSelectList(treeRoot,newSelectList, exceptions);
        selectListManipulator = null;
    }

    /**
     * setUpdateTableNode
     */
    void setUpdateTableNode (BaseSQLTreeNode updateNode) {
        updateTableRootNode = updateNode;
    }

    /**
     * setUpdateValuesNode
     */
    void setUpdateValuesNode (BaseSQLTreeNode updateNode) {
        updateValuesRootNode = updateNode;
    }


    /**
     * setUpdateNamesNode
     */
    void setUpdateNamesNode (BaseSQLTreeNode updateNode) {
        updateNamesRootNode = updateNode;
    }

    /**
     * setUpdateNameValuesNode
     */
    void setUpdateNameValuesNode (BaseSQLTreeNode updateNode) {
        updateNameValuesRootNode = updateNode;
    }


    /**
     * getUpdateTableSpecification
     */
    public String getUpdateTableSpecification () {
        // Returns null when no table node was recorded for this statement or when generation
        // fails.
        String result = null;
        try {
            if (updateTableRootNode != null) {
                result = new BaseSQLStringGenerator().generateSQL(updateTableRootNode,false, exceptions);
            }
        } catch (SQLException ex) {}

        return result;
    }


    /**
     * getUpdateColumnSpecification
     */
    public String getUpdateColumnSpecification (int ord) {

        // Maps the ord-th parameter marker to the column it targets. ord is one-based and counts
        // only list elements that contain a marker node. Any SQLException is swallowed and the
        // result is null.
        String result = null;
        try {
            if (type == SQL_DML_UPDATE_TABLE) {
                if ((updateNameValuesRootNode != null) &&
                    (updateNameValues == null)) {
                    // The SET list is counted once per parsed statement. processSQL nulls
                    // updateNameValues, so a new statement is counted again.
                    updateNameValues = new BaseSQLListPartManipulator();
                    updateNamesValuesCount = updateNameValues.countElements(updateNameValuesRootNode, exceptions);
                }
                if (ord <= updateNamesValuesCount) {
                    int matchCount = 0;
                    Vector nodeVector = null;
                    // Example for UPDATE t SET a=1, b=?, c=? with ord 2: element 0 has no marker.
                    // Element 1 raises matchCount to 1, and its nodes are dropped because 1 < 2.
                    // Element 2 raises it to 2, so the loop stops with element 2's nodes kept.
                    for (int i = 0; (matchCount < ord) && (i < updateNamesValuesCount); i++) {
                        nodeVector = updateNameValues.getElementNodes(i);
                        // node type 18 is a parameter marker
                        if (selectColumnSpecificationContainsNode(nodeVector,18)) {
                            matchCount++;
                        }
                        // Only the element that reaches ord survives. If the markers run out
                        // before ord, nodeVector ends as null and the result stays null.
                        if (matchCount < ord) {
                            nodeVector = null;
                        }
                    }
                    if (nodeVector != null) {
                        // Stops at the first node whose value is "=", so only the text of the
                        // nodes on the name side of name=value is returned, such as c in the
                        // example above.
                        result = buildFromParts(nodeVector,"=");
                    }
                }
            } else if ((type == SQL_DML_INSERT_TABLE) &&
                       (updateValuesRootNode != null)) {
                // Names and values are each counted once per statement and cached. Counting also
                // stores the manipulator at index 0 of the Vector for later element lookups.
                if (updateNames == null) {
                    updateNames = new Vector();
                    updateNamesCount  = getFirstTopLevelParenExpListCount(updateNamesRootNode, updateNames);

                }
                if (updateValues == null) {
                    updateValues = new Vector();
                    updateValuesCount = getFirstTopLevelParenExpListCount(updateValuesRootNode, updateValues);
                }
                Vector nodeVector = null;
                int matchCount = 0;
                int lastGoodI = 0;
                // When ord exceeds the number of values, the loop is skipped, lastGoodI stays 0,
                // and the result is null.
                if (ord <= updateValuesCount) {
                    // The loop is bounded only by matchCount. It ends either on reaching the
                    // ord-th marker or through the null return when an element lookup yields null.
                    for (int i = 0; (matchCount < ord); i++) {
                        nodeVector = getFirstTopLevelParenExpListElementNodes(updateValues, i);
                        if (nodeVector != null) {
                            // one-based position of the value
                            lastGoodI = i + 1;
                            if (selectColumnSpecificationContainsNode(nodeVector,18)) {
                                matchCount++;
                            }
                        } else {
                            // This means a null was encountered before proper match count for the ordinal.
                            return null;
                        }
                    }
                }
                // Example: INSERT INTO t (a,b,c) VALUES (1,?,?) with ord 2 stops at value index 2,
                // so lastGoodI is 3. With 3 names that is within range, and the name at index 2,
                // c, is built. When lastGoodI exceeds updateNamesCount, as with fewer names than
                // values, the position itself comes back as a decimal string such as "3".
                if (lastGoodI != 0) {
                    if (lastGoodI > updateNamesCount) {
                        result = Integer.toString(lastGoodI);
                    } else {
                        // Passing null to buildFromParts appends every node that has a value, so
                        // the whole text of the name element is returned.
                        result = buildFromParts(getFirstTopLevelParenExpListElementNodes(updateNames,lastGoodI-1),null);
                    }
                }
            }
        } catch (SQLException ex) {}

        return result;
    }

    /**
     * buildSQLTree
     */
    private void buildSQLTree ()
    throws SQLException {
        BaseSQLParser parser = null;
        // Both scans look for one character anywhere in the raw string, including inside literals.
        // A match there only causes a fuller parser to be chosen.
        hasParameter = containsParameterMarker();
        hasEscape = containsEscape();
        // parser choice: 0 = pass-through, 1 = parameters and escapes, 4 = full
        int lst = 0;
        /*
        PROCESS_FULL always does a full parse. PROCESS_PARAMS and PROCESS_ESCAPES
        use the parameters-and-escapes parser if the string has ? or escapes
        respectively. Anything else is passed through.
        */
        if ((processLevel & PROCESS_FULL) != 0) {
            lst = 4;
        } else if ((processLevel & PROCESS_NONE) != 0) {
            if (hasParameter) {
                lst = 1;
            }
        } else if ( (((processLevel & PROCESS_PARAMS) != 0) && hasParameter) ||
                    (((processLevel & PROCESS_ESCAPES) != 0) && hasEscape) ) {
            // processLevel is tested bit by bit, so PROCESS_PARAMS | PROCESS_ESCAPES (3) picks
            // this parser when either condition holds. Example: level 1 on "select * from t where
            // a = ?" picks it. Level 2 on the same string has no escape and falls through to
            // pass-through.
            lst = 1;
        } else {
            lst = 0;
        }
        if (lst == 0) {
            parser = new BaseSQLParser_PassThrough();
        } else if (lst == 1) {
            parser = new BaseSQLParser_ParametersAndEscapes();
        } else {
            parser = new BaseSQLParser_Full();
        }
        // give the parser access to this BaseSQL so it can record nodes of interest
        parser.setUp(this, exceptions);
        treeRoot = parser.parse(originalSQL, '\"');
    }

    /**
     * translateEscapes
     * escape translations
     */
    private void translateEscapes (BaseEscapeTranslator escapeTranslator)
    throws SQLException {
        // Only processor.firstEscape is checked, so the call decision rests on that single
        // recorded kind.
        BaseSQLEscapeProcessor processor = new BaseSQLEscapeProcessor();
        processor.processEscapes(treeRoot, escapeTranslator, exceptions);
        // escape kinds 7 and 6 are calls
        if ((processor.firstEscape == 7) || (processor.firstEscape == 6)) {
            firstEscapeWasCall = true;
        }
    }

    /**
     * getParameterCount
     */
    public int getParameterCount() {
        try {
            // -1 marks a count not yet computed for the current statement, and processSQL resets
            // it. A failed count returns 0 and leaves the cache at -1, so the next call tries
            // again.
            if (parameterCount == -1) {
                parameterCount = new BaseSQLParameterProcessor().getParameterCount(treeRoot, exceptions);
            }
            return parameterCount;
        } catch (SQLException ex) {
            return 0;
        }
    }

    /**
     * setParameter
     */
    public void setParameter(int parameterIndex, String parameterValue) {
        try {
            // Errors are swallowed, so a caller cannot tell from this method whether the value was
            // applied.
            new BaseSQLParameterProcessor().setParameterValue(treeRoot, parameterIndex, parameterValue, exceptions);
        } catch (SQLException ex) { }
    }

    /**
     * getStringPreceedingParameter
     */
    public String getStringPreceedingParameter(int parameterIndex) {
        try {
            String result = null;
            BaseSQLTreeNode param = new BaseSQLParameterProcessor().getParameter(parameterIndex, treeRoot, exceptions);
            // Walks backwards from the marker node past whitespace nodes and returns the value of
            // the nearest other node. The result is null when nothing precedes the marker, and an
            // empty string when the lookup throws.
            param = param.getPrevious();
            // skip white space nodes (type 20)
            while ((param != null) &&
                   (param.type == 20)) {
                param = param.getPrevious();
            }
            if (param != null) {
                result = param.value;
            }
            return result;

        } catch (SQLException ex) {
            return "";
        }
    }

    /**
     * resultType
     */
    public boolean resultType () throws SQLException {
        boolean result;
        // A call escape takes precedence over the verb, so a translated call is reported as
        // SQL_DML_CALL whatever verb the tree shows. Verb matching ignores case but needs the
        // whole string to match, so "create table" must be rendered with exactly one space. The
        // boolean is true only for calls and selects.
        String verb = getVerb();
        if (firstEscapeWasCall) {
            result = true;
            type = SQL_DML_CALL;
        } else if (verb.equalsIgnoreCase("select")) {
            result = true;
            type = SQL_DML_SELECT;
        } else if (verb.equalsIgnoreCase("create table")) {
            result = false;
            type = SQL_DDL_CREATE_TABLE;
        } else if (verb.equalsIgnoreCase("insert")) {
            result = false;
            type = SQL_DML_INSERT_TABLE;
        } else if (verb.equalsIgnoreCase("update")) {
            result = false;
            type = SQL_DML_UPDATE_TABLE;
        } else {
            result = false;
            type = SQL_UNKNOWN;
        }
        return result;
    }

    /**
     * getCreateTableColumnSpecificationCount
     */
    public int getCreateTableColumnSpecificationCount() {
        // Returns -1 for anything other than CREATE TABLE. Each call starts a fresh Vector, so the
        // element getter and setter below use the manipulator from the latest count.
        if (getType() != SQL_DDL_CREATE_TABLE) {
            return -1;
        }
        try {
            createTableColumnSpecificationNodes = new Vector();
            return getFirstTopLevelParenExpListCount(treeRoot,createTableColumnSpecificationNodes);
        } catch (SQLException ex) {
            return 0;
        }
    }

    /**
     * getCreateTableColumnSpecification
     */
    public Vector getCreateTableColumnSpecification(int ordinalPosition) {
        try {
            // The Vector stays null until getCreateTableColumnSpecificationCount has run, so that
            // method must be called first.
            if (createTableColumnSpecificationNodes == null) {
                return null;
            } else {
                return getFirstTopLevelParenExpListElement(createTableColumnSpecificationNodes,ordinalPosition);
            }
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * setCreateTableColumnSpecification
     */
    public void setCreateTableColumnSpecification(int ordinalPosition, String withThis) {
        try {
            if (createTableColumnSpecificationNodes != null) {
                setFirstTopLevelParenExpListElement(createTableColumnSpecificationNodes,ordinalPosition,withThis);
            }
        } catch (SQLException ex) { }
    }


    /**
     * getFirstTopLevelParenExpListCount
     */
    public int getFirstTopLevelParenExpListCount (BaseSQLTreeNode sqlTreeNode, Vector manipulatorVector)
    throws SQLException {
        // Adds a new manipulator to the caller's Vector before counting. The element accessors
        // below always read index 0, so the Vector passed in must be empty, or later manipulators
        // are ignored.
        BaseSQLParenExpListManipulator manipulator = new BaseSQLParenExpListManipulator();
        manipulatorVector.addElement(manipulator);
        return manipulator.countElements(sqlTreeNode, exceptions);
    }

    /**
     * getFirstTopLevelParenExpListCount
     */
    public int getFirstTopLevelParenExpListCount (Vector manipulatorVector) throws SQLException {
        return getFirstTopLevelParenExpListCount(treeRoot, manipulatorVector);
    }

    /**
     * getFirstTopLevelParenExpListElement
     */
    public Vector getFirstTopLevelParenExpListElement(Vector treeNodeVector, int i)
    throws SQLException {
        // Reads the manipulator that a count stored at index 0, so a count must have been taken
        // into this Vector first. On an empty Vector, elementAt throws.
        BaseSQLListManipulator manipulator = (BaseSQLListManipulator) treeNodeVector.elementAt(0);
        return manipulator.getElement(i);
    }

    /**
     * getFirstTopLevelParenExpListElementNodes
     */
    public Vector getFirstTopLevelParenExpListElementNodes(Vector treeNodeVector, int i)
    throws SQLException {
        return ((BaseSQLListManipulator) treeNodeVector.elementAt(0)).getElementNodes(i);
    }

    /**
     * setFirstTopLevelParenExpListElement
     */
    public void setFirstTopLevelParenExpListElement(Vector treeNodeVector, int i, String withThis)
    throws SQLException {
        ((BaseSQLListManipulator) treeNodeVector.elementAt(0)).setElement(i,withThis + " ", exceptions);
    }

    /**
     * getSelectList
     */
    public String getSelectList () {
        // Concatenates the string parts of each select-list element, with no separator inserted
        // between elements. For a non-select the count is -1, the loop never runs, and the result
        // is an empty string. null comes back only on SQLException.
        StringBuffer result = new StringBuffer();
        Vector columnSpecification = null;
        int count;
        try {
            count = getSelectColumnSpecificationCount();
            for (int i=0; i< count; i++) {
                columnSpecification = getSelectColumnSpecification(i);
                int vecSize = columnSpecification.size();
                for (int j=0; j< vecSize; j++) {
                    result.append((String) columnSpecification.elementAt(j));
                }
            }
        } catch (SQLException ex) {
            return null;
        }

        return result.toString();
    }

    /**
     * getSelectColumnSpecificationCount
     */
    public int getSelectColumnSpecificationCount()
    throws SQLException {
        // Non-selects return -1 as a sentinel that callers check. Every call replaces
        // selectListManipulator with a fresh one counted over the current tree, discarding any
        // earlier one.
        if (getType() != SQL_DML_SELECT) {
            return -1;
        }
        selectListManipulator = new BaseSQLListPartManipulator();
        return selectListManipulator.countElements(treeRoot, exceptions);
    }

    /**
     * getSelectColumnSpecification (Zero based Vector.)
     */
    public Vector getSelectColumnSpecification(int i)
    throws SQLException {
        // Counts lazily on first access. The -1 check makes a non-select return null instead of
        // failing. The index is zero-based.
        if (selectListManipulator == null) {
            if (getSelectColumnSpecificationCount() == -1) {
                return null;
            }
        }
        return selectListManipulator.getElement(i);
    }

    /**
     * setSelectColumnSpecification (Zero based Vector.)
     */
    public void setSelectColumnSpecification(int i, String withThis)
    throws SQLException {
        if (selectListManipulator == null) {
            if (getSelectColumnSpecificationCount() == -1) {
                return;
            }
        }
        // A trailing space is appended to the replacement. Unlike replaceSelectListWithString,
        // this keeps the manipulator for further edits.
        selectListManipulator.setElement(i,withThis + " ", exceptions);
    }

    /**
     * selectColumnSpecificationContainsValue
     */
    public boolean selectColumnSpecificationContainsValue(Vector columnSpecification, String valueString) {
        int size = columnSpecification.size();
        for (int i=0; i<size; i++) {
            // Compares whole tokens, ignoring case: DISTINCT matches distinct, but a token that
            // merely contains it does not. The Vector must hold Strings, as returned by
            // getSelectColumnSpecification.
            if (valueString.equalsIgnoreCase((String) columnSpecification.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * selectColumnSpecificationContainsNode
     */
    public boolean selectColumnSpecificationContainsNode(Vector columnSpecification, int nodeType) {
        int size = columnSpecification.size();
        for (int i=0; i<size; i++) {
            // Here the Vector must hold BaseSQLTreeNode objects, as from getElementNodes, and
            // matching is by node type code, such as 18 for a parameter marker.
            if (nodeType == ((BaseSQLTreeNode) columnSpecification.elementAt(i)).type) {
                return true;
            }
        }
        return false;
    }

    /**
     * buildFromParts
     */
    public String buildFromParts(Vector vector, String stopAtThis) {
        // Nodes with a null value are skipped and do not end the scan. Example with nodes b, =, ?
        // and stopAtThis "=": b is appended, the = node stops the loop, and the result is b. With
        // a null stopAtThis every valued node is appended.
        StringBuffer result = new StringBuffer();
        int size = vector.size();
        BaseSQLTreeNode node = null;
        for (int i = 0; i<size; i++) {
            node = (BaseSQLTreeNode) vector.elementAt(i);
            if (node.value != null) {
                if ((stopAtThis == null) ||
                    (!(stopAtThis.equals(node.value)))) {
                    result.append(node.value);
                } else {
                    break;
                }
            }
        }
        return result.toString();
    }

    /**
     * getSingleTableFromSpecification
     */
    public String getSingleTableFromSpecification()
    throws SQLException {
        // Returns null for non-selects and for a from clause with no objects. It also returns null
        // when any from object starts with a comma or a double quote.
        String result = null;
        if (getType() == SQL_DML_SELECT) {
            BaseSQLFromSpecificationGenerator fromSpecificationGenerator = new BaseSQLFromSpecificationGenerator();
            fromSpecificationGenerator.generate(treeRoot,exceptions);
            int specificationCount = fromSpecificationGenerator.getSpecificationObjectCount();
            if (specificationCount > 0) {
                boolean needsName = true;
                boolean nameCondition = true;
                result = "";
                for (int i= 0; i<specificationCount; i++) {
                    String fromObject = fromSpecificationGenerator.getSpecificationObject(i);
                    char firstChar = fromObject.charAt(0);
                    // nameCondition sets which positions must hold a . or : separator. Normally
                    // these are the odd positions, but a leading separator shifts them to the even
                    // ones.
                    if ((i == 0) && ((firstChar == '.') | (firstChar == ':'))) {
                        nameCondition = false;
                    }
                    // a name part where a separator is expected ends the table name
                    if (((i % 2) == (nameCondition?1:0)) &&
                        (firstChar != '.') &&
                        (firstChar != ':')) {
                        needsName = false;
                    }
                    // Example: parts t1 and a give, at i=1, an odd position that is not a
                    // separator, so needsName turns false and only t1 is kept. Parts s, ., t give
                    // s.t. needsName never turns true again, yet later parts are still checked for
                    // a comma or quote.
                    if ((firstChar == ',') ||
                        (firstChar == '\"')) {
                        return null;
                    } else if (needsName) {
                        result += fromObject;
                    }
                }
            }
        }
        return result;
    }

    /**
     * lookForSelectNodeType
     */
    protected boolean lookForSelectNodeType(int tokenNodeType) {
        // Searches the whole tree for a node of the given type code. Non-selects and search errors
        // both give false.
        boolean result = false;
        if (getType() == SQL_DML_SELECT) {
            BaseSQLTreeNodeSearch search = new BaseSQLTreeNodeSearch();
            try{
                if (search.search(treeRoot, tokenNodeType, exceptions) != null) {
                    result = true;
                }
            } catch (SQLException ex) { }
        }
        return result;
    }

    /**
     * hasGroupBy
     */
    public boolean hasGroupBy() {
        // Each of these four checks passes a fixed node type code to lookForSelectNodeType, so all
        // of them are false for any non-select.
        return lookForSelectNodeType(10);
    }

    /**
     * hasHaving
     */
    public boolean hasHaving() {
        return lookForSelectNodeType(13);
    }

    /**
     * hasSetOperation
     */
    public boolean hasSetOperation() {
        return lookForSelectNodeType(11);
    }

    /**
     * hasOrderBy
     */
    public boolean hasOrderBy() {
        return lookForSelectNodeType(12);
    }

    /**
     * hasAggregateOrParameterInSelectList
     */
    public boolean hasAggregateOrParameterInSelectList(String[] aggregates)
    throws SQLException{
        // A null array means there is nothing to look for. Each select element is checked token by
        // token, ignoring case. A "?" token in an element also gives true. For a non-select the
        // count is -1, so the result is false.
        if (aggregates == null) return false;
        int selectListCount = getSelectColumnSpecificationCount();
        for (int i=0; i<selectListCount; i++) {
            Vector selectListElement = getSelectColumnSpecification(i);
            for (int j=0; j<aggregates.length; j++) {
                if (selectColumnSpecificationContainsValue(selectListElement,aggregates[j])) {
                    return true;
                } else if (selectColumnSpecificationContainsValue(selectListElement,"?")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * hasSelectDistinct
     */
    public boolean hasSelectDistinct()
    throws SQLException {
        // Only the first select-list element is inspected for a DISTINCT token. A non-select gives
        // a count of -1 and therefore false.
        if (getSelectColumnSpecificationCount() > 0) {
            if (selectColumnSpecificationContainsValue(getSelectColumnSpecification(0),"DISTINCT")) {
                return true;
            }
        }
        return false;
    }

    /**
     * containsParameterMarker
     */
    private boolean containsParameterMarker () {
        // Any occurrence anywhere in the raw string sets the flag. buildSQLTree runs this before
        // parsing, so originalSQL must be non-null by then.
        if (originalSQL.indexOf(63) == -1) {
            return false;
        }
        return true;
    }

    /**
     * containsEscape
     */
    private boolean containsEscape () {
        if (originalSQL.indexOf(123) == -1) {
            return false;
        }
        return true;
    }

    // inner class to hold info for batches
    class BaseBatchSubStatement {
        /**
         * One queued batch entry: the SQL text, and the processing level it is parsed with when
         * nextBatchStatement reaches it.
         */
        String originalSQL;
        int     processLevel;
    }
}
