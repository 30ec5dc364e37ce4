/*
 * Runs SQL statements against a DB2 server over DRDA, one statement handle at a time, and steps
 * callers through their results. execute picks or reuses a package section through
 * initializePackageConsistencyToken and the connection's section bookkeeping. It then builds a
 * cursor, execute or stored-procedure request by statement type, writes the protocol commands and
 * submits them. getNextResultType reads the replies, and getNextResultSet and
 * getNextRowsAffectedCount hand out what they hold. describeColumns and describeParameters prepare
 * the statement ahead of execution to learn its columns and parameter types, sharing the flags
 * needsToBePrepared, needsNewColumnDescriptions and isInitialized, which setSQL and reset raise
 * and a prepare or section setup lowers.
 */
package macromedia.jdbc.db2;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAConstants;
import macromedia.jdbc.db2.drda.DRDACursorRequest;
import macromedia.jdbc.db2.drda.DRDAExecuteRequest;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDARequest;
import macromedia.jdbc.db2.drda.DRDAStoredProcedureRequest;
import macromedia.util.UtilException;

public class DB2ImplStatement extends BaseImplStatement
{
    private static String       footprint                   =   "$Revision:   3.19.1.3  $";

    /**
     * Connection that owns the sections, package name, collection and auto-commit state this
     * statement uses; comm is taken from it in the constructor, and comm.serverType selects the
     * MVS and AS400 behavior throughout.
     */
    public    DB2ImplConnection     implConn;
    public DRDACommunication    comm;

    /**
     * Request of the latest execute or describe; a new one replaces it each time, and reset
     * discards its unread reply bytes and sets it to null.
     */
    DRDARequest                 request;

    /**
     * Filled from the stored-procedure request by the first getNextResultType call after a
     * procedure call that returned at least one result set; closeResultSets and close set it back
     * to null.
     */
    DB2ImplResultSet[] resultSetArray;              // array of result sets (for Stored Procedure calls)

    /**
     * Zero-based index into resultSetArray; getNextResultType advances it and getNextResultSet
     * reads the entry it points at.
     */
    int currentResultSetNumber;                 // current result set in resultSetArray

    /**
     * Result set last handed out by getNextResultSet, or one built by getNextResultType only to
     * close it.
     */
    DB2ImplResultSet            resultSet;
    /**
     * Result type starting at 0 after execute and reset; getNextResultType uses the value it last
     * stored to decide what to do next.
     */
    int resultType;
    /**
     * Set by initializePackageConsistencyToken once a section and token are chosen for the current
     * SQL; setSQL and reset clear it so the next execute or describe checks the section again.
     */
    boolean isInitialized;
    boolean                     isStoredProc;

    /**
     * Name of the procedure a call runs; getStoredProcedureInformation and execute may prefix it
     * with collectionId and a period on AS400 servers.
     */
    public String procedureName;
    public String procedureParamList;

    /**
     * True once parameter infos for the procedure were loaded, so describeParameters and execute
     * do not query the catalog again; reset clears it.
     */
    public boolean haveProcedureInfo;

    /**
     * Text appended, after a space, to a statement of type 2, only on MVS servers.
     */
    String                  addToCreateTable;

    /**
     * Section, sub-package and package chosen by initializePackageConsistencyToken;
     * packageConsistencyToken bundles them with the database and collection and is handed to each
     * request.
     */
    int                         sectionNumber;
    String                      subPackage;
    String                      packageName;
    DRDAPkgNamCsn               packageConsistencyToken;

    int                         resultSetScrollType;
    int                         resultSetConcurrency;

    public BaseExceptions           exceptions;

    /**
     * Whether the next cursor or execute request must send a prepare first; a prepare clears it,
     * and after each execute on MVS and AS400 it is raised again in auto-commit mode or when the
     * section is marked for prepare.
     */
    private boolean             needsToBePrepared;
    /**
     * While false, execute hands the previous request's column descriptions and CLOB flag to the
     * new cursor request, so the prepare can skip the describe.
     */
    private boolean             needsNewColumnDescriptions;

    /**
     * True when the current request is a cursor select, whose single result set getNextResultType
     * reports without reading a reply.
     */
    boolean                     isCursorSelect;
    /**
     * Statement type of the SQL replaced by the latest setSQL; execute compares it with the new
     * type to decide whether the old section can be reused.
     */
    int                         previousSQL;
    /**
     * Chooses sub-package "B" instead of "A" for statements that are not procedure calls.
     */
    boolean                     cursorWithHold;
    /**
     * Parameters sent with the latest request: a copy of the first parameter set made in execute,
     * kept between executions so reExecuteWithParamInfos can describe and resend it.
     */
    BaseParameters              baseParams;


    /**
     * Protocol buffers passed to every request this statement builds; they must be set before
     * execute, a describe or reset, which empties both.
     */
    public DRDAByteOrderedDataWriter writer;
    public DRDAByteOrderedDataReader reader;

    /**
        States of a package section.
    */

    public static final int SECTION_FREE                = -1;
    /**
     * Section states passed to implConn.markThisSectionNumber; execute marks a reused section in
     * use, and close or a change of statement type marks it for close.
     */
    public static final int SECTION_IN_USE              = 1;
    public static final int SECTION_MARKED_FOR_CLOSE    = 2;
    public static final int SECTION_MARKED_FOR_PREPARE  = 3;

    // Constructors

    public DB2ImplStatement(
        DB2ImplConnection   implConn,
        int                 resultSetScrollType,
        int                 resultSetConcurrency,
        BaseExceptions      exceptions)
        throws SQLException
    {
        // Leaves reader and writer null and no section chosen; isInitialized starts false as a
        // Java boolean field default, so the first execute or describe picks a section.
        super();
        this.implConn = implConn;
        this.comm = implConn.comm;
        this.resultSetScrollType = resultSetScrollType;
        this.resultSetConcurrency = resultSetConcurrency;
        isStoredProc = false;
        request = null;
        resultSet = null;
        resultType = 0;
        procedureName = null;
        this.exceptions = exceptions;
        needsToBePrepared = true;
        needsNewColumnDescriptions = true;
        isCursorSelect = false;
        cursorWithHold = false;
        procedureParamList = null;
        haveProcedureInfo = false;
        resultSetArray = null;
        currentResultSetNumber = 0;
        previousSQL = 0;
    }

    public void setReader(DRDAByteOrderedDataReader reader)
    {
        this.reader = reader;
    }

    public void setWriter(DRDAByteOrderedDataWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Takes effect only at the next section choice, since subPackage is read in
     * initializePackageConsistencyToken.
     */
    public void setCursorHoldability(boolean hold)
    {
        this.cursorWithHold = hold;
    }

    public void setAddToCreateTable(String s)
    {
        this.addToCreateTable = s;
    }




    // Get Properties

    public BaseColumns describeColumns(BaseColumns baseColumns) throws SQLException
    {
        // Returns the columns of the current statement: a cursor select that still needs
        // descriptions is first prepared with describe, then the procedure's cached result-set
        // columns, the request's columns or the caller's columns are picked.
        BaseColumns         retColumns;
        String singleTableFromSpecification = null;

        // With no SQL, the caller's columns come back unchanged except for the tableName and flag
        // set at the end.
        if (sql != null)
        { // We only need to try to prepare the statement if there
          // is an actual statement.

            singleTableFromSpecification = sql.getSingleTableFromSpecification();

            // Only statement type 1 is prepared here; for other types the existing request is
            // kept, with its column descriptions cleared just above.
            if (needsNewColumnDescriptions)
            {
                if (request != null)
                    request.columnDescriptions = null;
                String sqlStr = sql.getFormatted();

                if (isInitialized == false)
                {
                    // A section and token must exist before the prepare so the command names the
                    // right package section.
                    initializePackageConsistencyToken();
                }

                switch(sql.getType())
                {
                    case 1:

                        request = new DRDACursorRequest(implConn,
                                                        comm,
                                                        reader,
                                                        writer,
                                                        implConn.databaseName,
                                                        packageConsistencyToken,
                                                        implConn.inAutoCommit,
                                                        null);
                        // Writes a prepare with describe, submits it and reads the reply in
                        // processMode 2, after which request.columnDescriptions is returned; the
                        // flags then let execute reuse the prepared section and descriptions.
                        request.writePRPSQLSTT(sqlStr, true, true);
                        request.submitRequest();
                        request.processMode = 2;
                        request.processReply(warnings);
                        needsToBePrepared = false;
                        needsNewColumnDescriptions = false;
                        isCursorSelect=true;
                        break;

                    default:
                        break;
                }
            }

            // For a procedure call, a cached result set takes its columns from the current entry
            // of resultSetArray rather than from the request.
            if (isStoredProc && resultSet!=null)
            {
                if (resultSet.isCachedResultSet)
                {
                    retColumns = resultSetArray[currentResultSetNumber].
                        getColumnDescriptions();
                }
                else
                    retColumns = request.columnDescriptions;
            }
            else if (databaseMetaDataResultSet == 0)
            {
                retColumns = request.columnDescriptions;
            }
            else
            { //We were called from a call to getMetaData(), and will want
              //to return those columns to the caller of getMetaData(), not
              //the "SELECT ..." statement used behind the scenes.
                retColumns = baseColumns;
            }
        }
        else
            retColumns = baseColumns;

        // Each returned column gets whatever getSingleTableFromSpecification gave, null when sql
        // is null, and is flagged so auto-increment is settled after the describe; get takes
        // 1-based positions, hence i+1.
        if (null != retColumns)
        {
            for (int i =0; i<retColumns.count(0) ; i++)
            {
                retColumns.get(i+1).tableName = singleTableFromSpecification;
                retColumns.get(i+1).isAutoIncrementDeterminedPostDescribe = true;

            }
        }

        return retColumns;
    }



    /**
     * Fills the parameter infos in baseParams, but only on MVS servers; other server types raise
     * exception 6003 naming getParameterMetaData(). For statement type 3 the procedure's catalog
     * entries are read once; other types are prepared if needed and then described with a
     * DSCSQLSTT command.
     */
    public void describeParameters(BaseParameters baseParams) throws SQLException
    {   
        if (comm.serverType != DRDAConstants.SRVTYPE_MVS)
        {
            throw exceptions.getException(6003, new String[]{"getParameterMetaData()"});
        }

        if (sql.getType() != 3)
        {
            // Each slot gets a new BaseParameterInfo before the describe reply is read.
            for(int i=0; i < baseParams.count(); i++)
            {
                baseParams.setParameterInfo(i, new BaseParameterInfo());
            }
            
            if (isInitialized == false)
            {
                initializePackageConsistencyToken();
            }

            // The prepare uses a cursor request for type 1 and an execute request otherwise, both
            // carrying baseParams; clearing the flags lets the next execute skip its own prepare.
            if(needsToBePrepared == true)
            {
                String sqlStr = sql.getFormatted();

                switch(sql.getType())
                {
                    case 1:

                        request = new DRDACursorRequest(implConn,
                                                        comm,
                                                        reader,
                                                        writer,
                                                        implConn.databaseName,
                                                        packageConsistencyToken,
                                                        implConn.inAutoCommit,
                                                        baseParams);
                        request.writePRPSQLSTT(sqlStr, true, true);
                        request.submitRequest();
                        request.processMode = 2;
                        request.processReply(warnings);
                        needsToBePrepared = false;
                        needsNewColumnDescriptions = false;
                        isCursorSelect=true;
                        break;

                    default:
                        request = new DRDAExecuteRequest(implConn,
                                                        comm,
                                                        reader,
                                                        writer,
                                                        implConn.databaseName,
                                                        packageConsistencyToken,
                                                        implConn.inAutoCommit,
                                                        baseParams);
                        request.writePRPSQLSTT(sqlStr, true, true);
                        request.submitRequest();
                        request.processMode = 2;
                        request.processReply(warnings);
                        needsToBePrepared = false;
                        needsNewColumnDescriptions = false;
                        isCursorSelect = false;
                        break;
                }
            }

            // The describe goes through the request just prepared or, when no prepare was needed,
            // the one left by an earlier describe or execute, and its reply is read in processMode
            // 4.
            request.writeDSCSQLSTT();
            request.submitRequest();
            request.processMode = 4;
            request.processReply(warnings);

        }
        else
        {
            // Procedure calls skip the protocol describe and use the catalog instead, at most once
            // until reset.
            if (haveProcedureInfo == false)
                getStoredProcedureInformation(baseParams);
        }
    }

    /**
     * Returns the result set for the reply getNextResultType announced: an empty one when there is
     * no SQL, the current entry of resultSetArray for procedure calls, or a new result set over
     * the request after reading the next reply.
     */
    public BaseImplResultSet getNextResultSet() throws SQLException
    {
        if (sql == null)
            resultSet = new DB2ImplResultSet();
        else if (sql.getType() == 3)
        { // Stored procedure result sets were collected by the request
            resultSet = resultSetArray[currentResultSetNumber];
        }
        else
        {
            request.processReply(warnings);
            resultSet = new DB2ImplResultSet(request, comm);
            request.hasWarnings = false;
        }
        return resultSet;
    }

    /**
     * Moves to the next result and returns its type; execute sets resultType to 0 so the first
     * call starts with the first reply, and once 1 is stored every later call returns 1 without
     * reading anything.
     */
    public int getNextResultType() throws SQLException
    {
        if (resultType == 1)
            return 1;
        else if (sql == null)
            return 2;
        
        else if (sql.getType() == 3)
        { //Stored procedures: the first call processes the reply of the
          //procedure call, later calls step through the result sets
          //the procedure returned.
            if (resultType == 0)
            {
                // On the first call the procedure call's reply is read; a type of 1 is stored as
                // 3, and the result sets the procedure returned are taken from the request.
                request.processReply(warnings);

                resultType = request.getResultType();
                if (resultType == 1)
                    resultType = 3;
                if (((DRDAStoredProcedureRequest) request).numResultSets >= 1)
                {
                    resultSetArray =
                        ((DRDAStoredProcedureRequest) request).resultSetArray;
                }
            }
            else
            {
                // Another reply is read only when the previous call reported 3.
                if(resultType == 3)
                {
                    request.processReply(warnings);
                }
                // numResultSets and currentResultSetNumber tell how many
                // more result sets are left.
                if (((DRDAStoredProcedureRequest) request).numResultSets-1 <= currentResultSetNumber)
                    // At the end of the list
                    resultType = 1;
                else
                {   // More result sets available in the list
                    currentResultSetNumber++;
                    resultType = 2;
                }
            }
            return resultType;
        }
        else
        { // Not a stored procedure: the replies come directly from the
          // execute call.
            if (resultType == 2)
            { // Need to close the previous result set first, before
              // the next process reply statement (done below).
                if (resultSet == null)
                {
                    // The previous result set was never obtained, so
                    // create one to close it.
                    resultSet = new DB2ImplResultSet(request, comm);
                    resultSet.setWarnings(warnings);
                    resultSet.setImplStatement(this);
                }
                resultSet.close();
                // Cleared so closeResultSets and later calls do not act on the closed result set.
                resultSet = null;
            }

            // A cursor select reports one result: 0 becomes 2, and the next call turns 2 into 1.
            if (isCursorSelect)
            { // This was a select, so we have one result set
                if (resultType == 0)
                    resultType = 2;
                else
                    resultType = 1;
            }
            else
            { // Process the reply and take its result type
                try
                {
                    request.processReply(warnings);
                    // A first reply of type 1 is reported as 3, with
                    // checkingForAdditionalUpdateCounts set on the request, while resultType stays
                    // 0, so the next call reads another reply through this same check.
                    if (request.getResultType() == 1 &&
                            resultType == 0)
                    { // First reply: mark that additional update counts are still to be checked.
                        request.checkingForAdditionalUpdateCounts = true;
                        request.resultType = 3;
                        return 3;
                    }

                    resultType = request.getResultType();
                }
                catch (SQLException e)
                {
                    // reExecuteWithParamInfos calls execute, which resets resultType to 0 before
                    // the returned type is stored here.
                    if (e.getErrorCode() == -301 && comm.serverType == DRDAConstants.SRVTYPE_MVS)
                    { // Describe the parameters, apply their types and
                      // rerun the statement

                        resultType = reExecuteWithParamInfos();
                    }
                    else throw e;
                }
            }
            return resultType;
        }
    }

    /**
     * Returns the affected-row count the current request holds from its latest processReply.
     */
    public int getNextRowsAffectedCount() throws SQLException
    {
        return request.getNumRowsAffected();
    }


    /**
     * Sends the current SQL but leaves most replies unread: getNextResultType, starting from
     * resultType 0, reads them; only a cursor select that needs descriptions reads its reply here.
     * With no SQL nothing happens.
     */
    public void execute() throws SQLException
    {
        if (sql == null)
            return;

        String sqlStr = sql.getFormatted();

        // Any value other than "false", in any letter case, turns newlines into spaces; "TRUE" or
        // "yes" do, while carriage returns are left as they are.
        if(!implConn.stripNewlines.equalsIgnoreCase("false"))
        {
            // Unless stripNewlines is "false", replace newlines with spaces.
            sqlStr = sqlStr.replace('\n', ' ');
        }


        // After setSQL or reset the section is reused when the statement type matches the previous
        // one, and isInitialized then stays false; otherwise a new section is chosen.
        if (isInitialized == false)
        {
            if (packageConsistencyToken != null)
            { // A token exists from a previous statement. If the statement
              // type changed, mark the former section for close and
              // allocate a new Package Consistency Token.
                if (sql.getType() != previousSQL)
                {
                    implConn.markThisSectionNumber(sectionNumber,
                                                   subPackage,
                                                   parameterSets != null,
                                                   SECTION_MARKED_FOR_CLOSE);
                    initializePackageConsistencyToken();
                }
            }
            else
            { // No token yet.
                initializePackageConsistencyToken();
            }
        }
        else if (implConn.isSectionMarkedForPrepare(sectionNumber,
                                                    subPackage) == true)
        { // Marked for Prepare means we can't reuse the statement but must
          // prepare first.
        }
        else
        {
            // Mark this as in use because it's been used now
            implConn.markThisSectionNumber(sectionNumber,
                                           subPackage,
                                           parameterSets != null,
                                           SECTION_IN_USE);
        }

        // On MVS and AS400 a section the connection marked for prepare forces a new prepare even
        // after an earlier one; such a section was also not marked in use above.
        if (((comm.serverType == DRDAConstants.SRVTYPE_MVS) ||
             (comm.serverType == DRDAConstants.SRVTYPE_AS400)) &&
            (needsToBePrepared == false))
        {
            needsToBePrepared =
                implConn.isSectionMarkedForPrepare(sectionNumber,
                                                   subPackage);
        }

        // A first set with no parameters leaves baseParams as it was.
        if (parameterSets != null)
        {
            if (((BaseParameters) parameterSets.elementAt(0)).count() > 0)
            {// Only the first set of parameters is used.

                // The request turns the input values into their DRDA form in place, so it is given
                // copies of them, and the set keeps its values for the next execution. The output
                // parameters stay the set's own, to take the values the server returns.
                BaseParameters firstSet = (BaseParameters) parameterSets.elementAt(0);
                BaseParameters sentSet = new BaseParameters(firstSet, exceptions);
                for (int i = 1; i <= firstSet.count(); i++)
                    sentSet.set(i, BaseParameter.DIR_OUT, firstSet.get(i, BaseParameter.DIR_OUT));


                if (haveProcedureInfo == true)
                { // If we already have the procedure info, then we
                  // don't want to reinitialize it, we want to reuse
                  // the information that is in the base parameters.
                  // The only thing we want to do is set those values
                  // in the BaseParameters of the first parameter set.

                    BaseParameters tempBaseParams = sentSet;

                    // Procedure infos loaded earlier live in the previous baseParams; they are
                    // copied onto the new copy by 0-based index before it replaces baseParams.
                    for(int i=0; i < tempBaseParams.count(); i++)
                    {
                        tempBaseParams.setParameterInfo(i, baseParams.getParameterInfo(i));
                    }
                    baseParams = tempBaseParams;
                }
                else
                {
                    baseParams = sentSet;
                }
           }
        }
        // Result sets of the previous execution are closed before a new request is built.
        closeResultSets();

        // Type 1 runs through a cursor request, type 2 may get addToCreateTable and falls into
        // default, type 3 calls a procedure, and any other type is executed directly.
        switch(sql.getType())
        {
            case 1:
                {
                    BaseColumns         baseColumns          = null;
                    boolean             clobColumns     = false;

                    // Reuse the column descriptions of the previous request.
                    if (needsNewColumnDescriptions == false)
                    {
                        // Descriptions and the CLOB flag are carried across because each execute
                        // builds a new request.
                        baseColumns = request.columnDescriptions;
                        clobColumns = request.hasClobColumns;
                    }
                    request = new DRDACursorRequest(implConn,
                                                    comm,
                                                    reader,
                                                    writer,
                                                    implConn.databaseName,
                                                    packageConsistencyToken,
                                                    implConn.inAutoCommit,
                                                    baseParams);

                    if (needsNewColumnDescriptions == false)
                    {
                        request.columnDescriptions = baseColumns;
                        request.hasClobColumns = clobColumns;
                    }
                    if(needsToBePrepared)
                    {
                        // With carried-over descriptions the prepare skips the describe; otherwise
                        // descriptions are cleared and the prepare asks for one, whose reply is
                        // read in processMode 3.
                        if ((needsNewColumnDescriptions == false)&&
                            (request.columnDescriptions != null))
                        {
                            request.writePRPSQLSTT(sqlStr, false, false);
                        }
                        else
                        {
                            // Prepare with describe to get fresh column
                            // descriptions.
                            request.columnDescriptions = null;
                            request.writePRPSQLSTT(sqlStr, true, false);
                            request.processMode = 3;
                        }
                    }
                    ((DRDACursorRequest) request).openCursor(warnings,
                                                             false);
                    // Prepare and open are both written before this single submit, so they reach
                    // the server together.
                    request.submitRequest();
                    // Only when descriptions are needed is the reply read here, followed by a
                    // rewrite and reopen if a CLOB column was described; otherwise
                    // getNextResultSet reads it before building the result set.
                    if (needsNewColumnDescriptions == true) // we don't have descriptions yet
                    {
                        request.processReply(warnings);
                        needsNewColumnDescriptions = false;

                        // CLOB columns: rewrite the select list and
                        // reopen the cursor.
                        if (request.hasClobColumns == true)
                            reFetchWithClobSubstitution();
                    }

                    // Later replies of this request are read in processMode 1.
                    request.processMode = 1;
                    needsToBePrepared = false;
                    isCursorSelect = true;
                }
                break;

            case 2:
                // Example: "create table T (A INT)" with addToCreateTable "IN D1" becomes "create
                // table T (A INT) IN D1", only on MVS; execution then falls into default.
                if ((comm.serverType == DRDAConstants.SRVTYPE_MVS) &&
                    (addToCreateTable != null))
                {
                    sqlStr = sqlStr + " " + addToCreateTable;
                }

            default: // Also executes the "create table" statement that may have been modified in the previous step
                isCursorSelect = false;
                request = new DRDAExecuteRequest(implConn,
                                                 comm,
                                                 reader,
                                                 writer,
                                                 implConn.databaseName,
                                                 packageConsistencyToken,
                                                 implConn.inAutoCommit,
                                                 baseParams);
                // With parameters the statement is prepared when needed and run with EXCSQLSTT
                // against the section; without, the text goes in an EXCSQLIMM command and
                // needsToBePrepared is left as it was.
                if (baseParams!=null)
                {
                    if(needsToBePrepared)
                    {
                        request.writePRPSQLSTT(sqlStr, false, false);
                        needsToBePrepared=false;
                    }
                    ((DRDAExecuteRequest)request).writeEXCSQLSTT();
                    request.submitRequest();
                    request.processMode = 0;
                }
                else
                {
                    ((DRDAExecuteRequest)request).writeEXCSQLIMM(sqlStr);
                    request.submitRequest();
                    request.processMode = 0;
                }
                break;

            case 3:
                // isStoredProc makes describeColumns take result-set columns from resultSetArray.
                isStoredProc=true;
                if (haveProcedureInfo == false )
                {  // describeParameters may already have loaded the
                   // procedure information; otherwise load it here.

                    if (baseParams != null)
                    {
                        // Loads parameter modes and types from the catalog and may qualify
                        // procedureName.
                        getStoredProcedureInformation(baseParams);
                    }
                    // Without parameters, qualify an unqualified procedure
                    // name with the connection's collectionId.
                    else if (comm.serverType == DRDAConstants.SRVTYPE_AS400 &&
                             procedureName.indexOf(".") == -1 )
                    {
                        // Example: with collectionId "LIB" an unqualified "PROC" becomes
                        // "LIB.PROC".
                        procedureName = implConn.collectionId + "." + procedureName;
                    }
                }

                isCursorSelect=false;


                // The request is given this statement; the result sets it collects become
                // resultSetArray in getNextResultType.
                request = new DRDAStoredProcedureRequest(implConn,
                                                         comm,
                                                         reader,
                                                         writer,
                                                         implConn.databaseName,
                                                         packageConsistencyToken,
                                                         implConn.inAutoCommit,
                                                         baseParams,
                                                         procedureName,
                                                         this);
                ((DRDAStoredProcedureRequest)request).writeEXCSQLSTT();
                request.processMode = 0;
                request.submitRequest();

                needsNewColumnDescriptions = false;
                break;

            }


            // After each run on MVS and AS400, auto-commit forces a new prepare next time;
            // otherwise the connection's mark on the section decides.
            if ((comm.serverType == DRDAConstants.SRVTYPE_MVS) ||
                (comm.serverType == DRDAConstants.SRVTYPE_AS400))
            { // In auto-commit mode always prepare again; otherwise only
              // if the section is marked for prepare.
                if (implConn.inAutoCommit)
                {
                        needsToBePrepared = true;
                }
                else
                    needsToBePrepared =
                        implConn.isSectionMarkedForPrepare(sectionNumber,
                                                          subPackage);
            }

            // Zero makes the next getNextResultType start with the first reply.
            resultType = 0;
    }



    /**
     * Loads mode, type, precision, scale and nullability for each parameter from
     * DatabaseMetaData.getProcedureColumns, then copies type and scale onto bound input
     * parameters; rows are taken in order, one per parameter, and extra rows are ignored.
     */
    public void getStoredProcedureInformation(BaseParameters baseParams) throws SQLException
    {
        // Set before the lookup, so a failed lookup still counts as loaded until reset.
        haveProcedureInfo = true;
        ResultSet procedureCallInformation;

        String searchId = null;
        String partialName = null;

        // The name is split at its first period: "LIB.PROC" gives schema "LIB" and name "PROC"; an
        // unqualified name is searched under collectionId on AS400, where procedureName is also
        // qualified, and under the user name elsewhere.
        int periodIndex = procedureName.indexOf(".");
        if (periodIndex == -1 )
        {
            if (comm.serverType == DRDAConstants.SRVTYPE_AS400)
            {
                searchId = implConn.collectionId;
                partialName = procedureName;
                procedureName = implConn.collectionId + "." +procedureName;
            }
            else
            {
                partialName = procedureName;
                searchId = implConn.user;
            }
        }
        else
        {
            searchId = procedureName.substring(0, periodIndex);
            partialName = procedureName.substring(periodIndex+1);
        }

        // Both patterns are upper-cased, the catalog is the connection's databaseName, and "%"
        // matches every column.
        procedureCallInformation = implConn.db2Connection.getMetaData().getProcedureColumns(implConn.databaseName, searchId.toUpperCase(), partialName.toUpperCase(), "%");

        for(int i=0; i < baseParams.count(); i++)
        {
            // Fewer rows than parameters fails: with no row at all, exception -10013 names the
            // procedure; a later missing row raises exception 7074.
            if (procedureCallInformation.next() == false)
            {
                if (i == 0)
                {
                    String[] parmStrings = new String[1];
                    parmStrings[0] = procedureName;
                    throw exceptions.getException(-10013,
                                                  parmStrings,
                                                  "HY000",
                                                  -10013);
                }
                else
                {
                    throw exceptions.getException(7074);
                }
            }
            BaseParameterInfo baseParamInfo = new BaseParameterInfo();
            baseParamInfo.signed = false;
            // Column 5 is COLUMN_TYPE of the standard JDBC result; the values 1, 2 and 4 are
            // copied as the mode and every other value becomes 0.
            switch (procedureCallInformation.getInt(5))
            {
                case 1: baseParamInfo.mode = 1;
                        break;
                case 2: baseParamInfo.mode = 2;
                        break;
                case 4: baseParamInfo.mode = 4;
                        break;
                default: baseParamInfo.mode = 0;
                        break;
            }
            // Columns 7, 8, 10 and 12 are TYPE_NAME, PRECISION, SCALE and NULLABLE; only a
            // NULLABLE of 1 marks the parameter nullable, and the type name is trimmed before
            // matching.
            baseParamInfo.nativeTypeName=procedureCallInformation.getString(7).trim();
            baseParamInfo.precision=procedureCallInformation.getInt(8);
            baseParamInfo.scale=procedureCallInformation.getInt(10);
            if (procedureCallInformation.getInt(12) == 1)
                baseParamInfo.nullable = 1;
            else
                baseParamInfo.nullable = 0;
            // Names are matched exactly and case-sensitively; an unlisted name such as "BLOB"
            // leaves sqlType and typeClassName as the new BaseParameterInfo holds them.
            if (baseParamInfo.nativeTypeName.equals("BIGINT"))
            {
                baseParamInfo.sqlType = Types.BIGINT;
                baseParamInfo.typeClassName = "java.sql.Types.BIGINT";
            }
            else if (baseParamInfo.nativeTypeName.equals("LONG VARCHAR FOR BIT DATA"))
            {
                baseParamInfo.sqlType = Types.LONGVARBINARY;
                baseParamInfo.typeClassName = "java.sql.Types.LONGVARBINARY";
            }
            else if (baseParamInfo.nativeTypeName.equals("VARCHAR() FOR BIT DATA"))
            {
                baseParamInfo.sqlType = Types.VARBINARY;
                baseParamInfo.typeClassName = "java.sql.Types.VARBINARY";
            }
            else if (baseParamInfo.nativeTypeName.equals("CHAR() FOR BIT DATA"))
            {
                baseParamInfo.sqlType = Types.BINARY;
                baseParamInfo.typeClassName = "java.sql.Types.BINARY";
            }
            else if (baseParamInfo.nativeTypeName.equals("LONG VARCHAR"))
            {
                baseParamInfo.sqlType = Types.LONGVARCHAR;
                baseParamInfo.typeClassName = "java.sql.Types.LONGVARCHAR";
            }
            else if (baseParamInfo.nativeTypeName.equals("CHAR") ||
                     baseParamInfo.nativeTypeName.equals("CHARACTER"))
            {
                baseParamInfo.sqlType = Types.CHAR;
                baseParamInfo.typeClassName = "java.sql.Types.CHAR";
            }
            else if (baseParamInfo.nativeTypeName.equals("NUMERIC"))
            {
                baseParamInfo.sqlType = Types.NUMERIC;
                baseParamInfo.typeClassName = "java.sql.Types.NUMERIC";
            }
            else if (baseParamInfo.nativeTypeName.equals("DECIMAL"))
            {
                baseParamInfo.sqlType = Types.DECIMAL;
                baseParamInfo.typeClassName = "java.sql.Types.DECIMAL";
            }
            else if (baseParamInfo.nativeTypeName.equals("INTEGER"))
            {
                baseParamInfo.sqlType = Types.INTEGER;
                baseParamInfo.typeClassName = "java.sql.Types.INTEGER";
            }
            else if (baseParamInfo.nativeTypeName.equals("SMALLINT"))
            {
                baseParamInfo.sqlType = Types.SMALLINT;
                baseParamInfo.typeClassName = "java.sql.Types.SMALLINT";
            }
            else if (baseParamInfo.nativeTypeName.equals("FLOAT"))
            {
                baseParamInfo.sqlType = Types.FLOAT;
                baseParamInfo.typeClassName = "java.sql.Types.FLOAT";
            }
            else if (baseParamInfo.nativeTypeName.equals("REAL"))
            {
                baseParamInfo.sqlType = Types.REAL;
                baseParamInfo.typeClassName = "java.sql.Types.REAL";
            }
            else if (baseParamInfo.nativeTypeName.equals("DOUBLE")||
                     baseParamInfo.nativeTypeName.equals("DOUBLE PRECISION"))
            {
                baseParamInfo.sqlType = Types.DOUBLE;
                baseParamInfo.typeClassName = "java.sql.Types.DOUBLE";
            }
            else if (baseParamInfo.nativeTypeName.equals("VARCHAR") ||
                     baseParamInfo.nativeTypeName.equals("CHARACTER VARYING"))
            {
                baseParamInfo.sqlType = Types.VARCHAR;
                baseParamInfo.typeClassName = "java.sql.Types.VARCHAR";
            }
            else if (baseParamInfo.nativeTypeName.equals("DATE"))
            {
                baseParamInfo.sqlType = Types.DATE;
                baseParamInfo.typeClassName = "java.sql.Types.DATE";
            }
            else if (baseParamInfo.nativeTypeName.equals("TIME"))
            {
                baseParamInfo.sqlType = Types.TIME;
                baseParamInfo.typeClassName = "java.sql.Types.TIME";
            }
            else if (baseParamInfo.nativeTypeName.equals("TIMESTAMP"))
            {
                baseParamInfo.sqlType = Types.TIMESTAMP;
                baseParamInfo.typeClassName = "java.sql.Types.TIMESTAMP";
            }
            else if (baseParamInfo.nativeTypeName.equals("CLOB"))
            {
                baseParamInfo.sqlType = Types.CLOB;
                baseParamInfo.typeClassName = "java.sql.Types.CLOB";
            }

            // Infos are stored by 0-based index, while baseParams.get takes 1-based positions,
            // hence i+1 below.
            baseParams.setParameterInfo(i, baseParamInfo);
        }

        //Apply the described types to the bound parameters, leaving
        //binary types alone.
        for(int i=0; i < baseParams.count(); i++)
        {
            BaseParameterInfo baseParamInfo = baseParams.getParameterInfo(i);

            // Types are applied only where position i+1 has no parameter under direction 2 and has
            // one under direction 1.
            if (baseParams.get(i+1, 2) == null )
            { //If we have a RETURN parameter, we don't want to muck with the types
                BaseParameter baseParam = baseParams.get(i+1, 1);

                if (baseParam != null)
                {
                    // Example: a VARBINARY value bound where the catalog says INTEGER stays
                    // VARBINARY, while a VARCHAR value there becomes INTEGER with the catalog's
                    // scale.
                    if ((baseParam.sqlType != Types.BINARY) &&
                        (baseParam.sqlType != Types.VARBINARY) &&
                        (baseParam.sqlType != Types.LONGVARBINARY))
                    { //Don't allow binary fields to be munged

                        baseParam.sqlType = baseParamInfo.sqlType;
                        baseParam.scale = baseParamInfo.scale;
                    }
                }
            }
        }

        procedureCallInformation.close();
    }



    /**
     * Chooses a section and builds the package token for the current SQL. Procedure calls use
     * sub-package C and pass true to getAvailableSectionNumber with, as second argument, whether
     * the first parameter set has any parameters; other statements use A, or B when the cursor is
     * held, and pass false twice. Example: packageName "PKG" with a held cursor gives "PKGB".
     */
    private void initializePackageConsistencyToken() throws SQLException
    {
        isInitialized = true;

        if (sql.getType() == 3)
        {
            isStoredProc = true;
            subPackage = "C";
            if (parameterSets!=null)
            {
                if (((BaseParameters) (parameterSets.elementAt(0))).count() > 0)
                {
                    sectionNumber = implConn.getAvailableSectionNumber(true,
                        true);
                } 
                else
                {
                    sectionNumber = implConn.getAvailableSectionNumber(true,
                        false);
                }
            }
            else
            {
                sectionNumber = implConn.getAvailableSectionNumber(true,
                    false);
            }
        }
        else
        {
            if (cursorWithHold == true)
                subPackage = "B";
            else
                subPackage = "A";
            sectionNumber = implConn.getAvailableSectionNumber(false, false);
        }

        packageName = implConn.packageName + subPackage;

        packageConsistencyToken = new DRDAPkgNamCsn(implConn.databaseName,
                                                    implConn.collectionId,
                                                    packageName,
                                                    sectionNumber,
                                                    null);
    }


    /**
     * Records the old statement type for execute, then raises the flags so the new text is
     * prepared, described and checked for a section again.
     */
    protected void setSQL(BaseSQL sql)
    {
        if (this.sql!=null)
            previousSQL= this.sql.getType();
        this.sql = sql;
        needsToBePrepared = true;

        needsNewColumnDescriptions = true;
        isInitialized = false;
   }


    /**
     * Closes the open result set if there is one; only when none is set does it close the first
     * numResultSets entries of resultSetArray and rewind the index, which needs request to still
     * be the procedure request.
     */
    public void closeResultSets() throws SQLException
    {
        if (resultSet != null)
        {
            resultSet.close();
        }
        else if (resultSetArray != null)
        {
            for(int i = 0 ; i < ((DRDAStoredProcedureRequest) request).numResultSets; i++)
                resultSetArray[i].close();
            resultSetArray = null;
            currentResultSetNumber = 0;
        }
    }


    // Close and Reset

    public void close() throws SQLException
    {
        // Closes results as closeResultSets does, then gives up the section: in auto-commit the
        // transaction is committed and the section freed, otherwise the section is marked for
        // close; reset runs last.
        if (resultSet != null)
        {
            resultSet.close();
        }
        else if (resultSetArray != null)
        {
            for(int i = 0 ; i < ((DRDAStoredProcedureRequest) request).numResultSets; i++)
                resultSetArray[i].close();
            resultSetArray = null;
            currentResultSetNumber = 0;
        }

        if (implConn.inAutoCommit)
        { // In auto-commit mode commit and free this section.
            implConn.commitTransaction();
            implConn.freeThisSectionNumber(sectionNumber, subPackage, parameterSets != null );
        }
        else
        { // We've used this section, now mark it for Close (Drop)
            implConn.markThisSectionNumber(sectionNumber,
                                           subPackage,
                                           parameterSets != null,
                                           SECTION_MARKED_FOR_CLOSE);
        }

        reset();
   }


    /**
     * Clears per-execution state: unread reply bytes are dropped, reader and writer emptied and
     * the flags raised; packageConsistencyToken and the section fields survive, so the next
     * execute may reuse them when the statement type is unchanged.
     */
    public void reset() throws SQLException
    {
        if (request != null)
        {
            request.discardReplyBytes();
            request = null;
        }
        resultType = 0;
        try
        { // Empty out the writer and reader.
            reader.empty();
            writer.empty();
        }
        catch (UtilException ue)
        {
            // A UtilException from emptying the buffers is turned into an SQLException through
            // exceptions.
            throw exceptions.getException(ue);
        }

        needsToBePrepared = true;
        needsNewColumnDescriptions = true;
        isInitialized=false;
        isStoredProc = false;
        isCursorSelect = false;
        procedureParamList = null;
        haveProcedureInfo = false;
        super.reset();
    }

    private void reFetchWithClobSubstitution() throws SQLException
        // Uses information in columnDescriptions to change the select
        // list so that CLOB columns are fetched as character data, then
        // prepares and opens the cursor again.
    {
        try
        {
            int numberOfColumns = request.columnDescriptions.count(0);
            // A select list of "*", in any case, is rebuilt from the described column names when
            // there are more columns than column specifications; an explicit list is rewritten in
            // place, position by position.
            if (((String) (sql.getSelectColumnSpecification(0).elementAt(0))).equalsIgnoreCase("*"))
            { // The select list is an asterisk: if the statement has more
              // columns than column specifications, build an explicit
              // select list in front of the FROM clause.
                if (sql.getCreateTableColumnSpecificationCount() < numberOfColumns)
                {
                    // Each CLOB column becomes VARCHAR (name) on AS400 and CAST ( name AS LONG
                    // VARCHAR ) elsewhere; other columns are copied by name, joined by ", ".
                    StringBuffer newSQL = new StringBuffer("Select ");

                    for (int i = 1; i <= numberOfColumns; ++i)
                    {
                        if (request.columnDescriptions.get(i).type == Types.CLOB )
                        {
                            if (comm.serverType == DRDAConstants.SRVTYPE_AS400)
                            {
                                newSQL.append("VARCHAR (" + request.columnDescriptions.get(i).name + ")");
                            }
                            else
                                newSQL.append("CAST ( " + request.columnDescriptions.get(i).name + " AS LONG VARCHAR )");
                        }
                        else newSQL.append(request.columnDescriptions.get(i).name);

                        if (i != numberOfColumns)
                            newSQL.append(", ");
                    }

                    StringBuffer oldSQL = new StringBuffer(sql.getFormatted());

                    // The bound i + 5 <= length keeps substring(i+1, i+5) inside the text, and the
                    // first whitespace followed by "from" in any case is taken as the start of the
                    // FROM clause.
                    for(int i=0; i + 5 <= oldSQL.length(); i++)
                    { // Find the start of the FROM clause
                        // The match includes the leading whitespace, so the text copied after the new
                        // select list starts with it and "from". For example, "select * from T" with a
                        // CLOB column B becomes "Select A, CAST ( B AS LONG VARCHAR ) from T".
                        if(Character.isWhitespace(oldSQL.charAt(i)) &&
                           oldSQL.substring(i+1, (i+5)).equalsIgnoreCase("from"))
                        {
                            newSQL.append(oldSQL.substring(i));
                            break;
                        }
                    }
                    // The rewritten text replaces sql without calling setSQL, so the flags and
                    // section stay as they are and later executes use the new text.
                    sql = new BaseSQL(newSQL.toString(),
                                              0,
                                              implConn.quotingChar,
                                              new DB2EscapeTranslator(),
                                              implConn.exceptions);
                }
            }
            else
            { // Browse through the columnDescription for each column and change the
              // requested column to something else if it returns a CLOB type.
                String           changeColumnToLongVarChar = "";
                for (int i = 1; i <= numberOfColumns; ++i)
                {
                    changeColumnToLongVarChar = "";
                    if (request.columnDescriptions.get(i).type == Types.CLOB )
                    {
                        if (comm.serverType == DRDAConstants.SRVTYPE_AS400)
                        {
                            changeColumnToLongVarChar += "VARCHAR (" + request.columnDescriptions.get(i).name + ")";

                        }
                        else
                            changeColumnToLongVarChar += "CAST ( " + request.columnDescriptions.get(i).name + " AS LONG VARCHAR )";
                    }
                    else changeColumnToLongVarChar += request.columnDescriptions.get(i).name;

                    // Specifications are 0-based while descriptions are 1-based, hence i-1; every
                    // position is rewritten, non-CLOB ones with their described name.
                    sql.setSelectColumnSpecification(i-1, changeColumnToLongVarChar);
                }
            }

        }
        catch  (SQLException ex)
        {
            throw ex;
        }
        // The same request and section are prepared again without describe, and prepare and open
        // go out in one submit.
        request.writePRPSQLSTT(sql.getFormatted(), false, false);
        ((DRDACursorRequest) request).openCursor(warnings,
                                                 false);
        request.submitRequest();
    }

    /**
     * describeParameters accepts only MVS servers, which matches the caller's check before calling
     * this.
     */
    private int reExecuteWithParamInfos() throws SQLException
        // Runs after SQLCODE -301: describes the parameters, applies the
        // described types, resets stream data and executes again.
    {
        // The request's stored error is cleared before the describe runs on it.
        request.clearExceptions();
        // This overwrites every parameter info with the described one. The types are then copied
        // onto the bound parameters of the first set, whose values execute() copies and sends
        // again, converted to those types.
        describeParameters(baseParams);

        for(int i=0; i < baseParams.count(); i++)
        {
            BaseParameterInfo baseParamInfo = baseParams.getParameterInfo(i);
            // Types go onto the first parameter set's bound input parameters by 1-based position,
            // which execute copies again into a new baseParams.
            BaseParameter baseParam = ((BaseParameters) parameterSets.elementAt(0)).get(i+1, 1);

            baseParam.sqlType = baseParamInfo.sqlType;
            baseParam.scale = baseParamInfo.scale;

            // Stream values may already have been read by the first send, so each is reset to be
            // read again; a failure raises exception 7076 with the 1-based position.
            if (baseParam.data instanceof InputStream)
            {
                try
                {
                    (((InputStream) baseParam.data)).reset();
                }
                catch (IOException ex)
                {
                    String[] parmStrings = new String[1];
                    parmStrings[0] = String.valueOf(i+1);

                    throw exceptions.getException(7076, parmStrings);
                }
            }
        }
        // execute builds and submits a new request and sets resultType to 0; its first reply is
        // read here and its type returned to getNextResultType.
        execute();
        request.processReply(warnings);
        return request.getResultType();
    }
}
