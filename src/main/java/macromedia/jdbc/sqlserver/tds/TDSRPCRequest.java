package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * Builds one RPC request, sends its parameter list, and routes each returned value to the output
 * parameter it belongs to.
 */
public abstract class TDSRPCRequest extends TDSRequest {
    static private String footprint = "$Revision:   3.8.1.1  $";
    protected boolean isPreparedStatement;

    // contains SQL used in Prepared Statements:
    protected java.lang.String sql;
    // indicates whether prepare request has been sent to the server:
    private boolean prepareSubmitted;

    // member variables containing information about parameters to be set
    // on PreparedStatement:
    protected BaseParameters baseParams;
    protected int maxPrecision;
    protected boolean sendStringParametersAsUnicode;

    // contains RPC parameters (actual values) to be sent to the server:
    protected Vector parameters;

    // contains RPC parameters, used as meta data (user parameter names, data types)
    protected Vector userParameters;

    // one of PROCESS_NORMAL, PROCESS_TIL_ROW, PROCESS_TIL_END:
    protected int processMode;


    public static final short PROCESS_NORMAL = 0;
    public static final short PROCESS_TIL_ROW = 2;
    public static final short PROCESS_TIL_END = 1;

    // OptionFlags -- where/what options for command
    protected int RPCOptions;

    // temp storage for the base data type of a returned value:
    private int[] returnValueType;

    protected String procedureName;

    protected TDSRPCParameter userParamDefinitionsParam;

    // number of return values returned;
    // used to look up the output parameter that receives the next return value:
    private int numReturnedParameters;

    protected TDSRPCParameter prepareHandleParam;

    // JDBC SQL statement or prepare handle or cursor id
    protected TDSRPCParameter stmtParam;


    public TDSRPCRequest(TDSConnection conn,
                         UtilByteOrderedDataReader reader,
                         UtilByteOrderedDataWriter writer,
                         boolean isPreparedStatement) {
        super(conn, reader, writer, 3);

        this.isPreparedStatement = isPreparedStatement;

        parameters = new Vector();
        userParameters = new Vector();
        procedureName = null;
        processMode = PROCESS_NORMAL;
        RPCOptions = 0;
        prepareSubmitted = false;
        sql = null;
        returnValueType = new int[1];

        createRPCParameters();
    }

    public void setParamInfo(BaseParameters baseParams, int maxPrecision, boolean sendStringParametersAsUnicode) {
        this.baseParams = baseParams;
        this.maxPrecision = maxPrecision;
        this.sendStringParametersAsUnicode = sendStringParametersAsUnicode;
    }

    public final void setSQL(String s) {
        sql = s;
    }

    protected void createRPCParameters() {
        // these are not parameters to procedures, but parameters sent to RPC procedures:
        stmtParam = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, conn.exceptions);
        prepareHandleParam = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, conn.exceptions);
        userParamDefinitionsParam = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, conn.exceptions);
    }

    //-------------------------------------------------------------------------
    public void reset(String procedureName, int processMode, int RPCOptions) {
        parameters.removeAllElements();
        this.procedureName = procedureName;
        this.processMode = processMode;
        this.RPCOptions = RPCOptions;
    }

    //-------------------------------------------------------------------------
    protected abstract void submitUnpreparedExecute(BaseWarnings warnings) throws SQLException;

    protected abstract void submitPrepExec(BaseWarnings warnings) throws SQLException;

    protected abstract void submitExecute(BaseWarnings warnings) throws SQLException;


    //-------------------------------------------------------------------------
    // adds a parameter to the RPC command to be sent
    protected void addParameter(TDSRPCParameter param) {
        parameters.addElement(param);
    }

    // adds a parameter to be used by *_JNTDS_RPC_* functionality as a parameter meta data:
    private void addUserParameter(TDSRPCParameter param) {
        userParameters.addElement(param);
    }

    //-------------------------------------------------------------------------
    // gets the "num"ber-th output parameter
    // numbering starts with 1;
    private TDSRPCParameter getOutputParam(int num) {
        // Output parameters are counted in list order across "parameters", then across
        // "userParameters", so the send order must match that order.
        int searchPos = 0;
        int paramCount = 0;

        while (searchPos < parameters.size()) {
            TDSRPCParameter curParam = (TDSRPCParameter) parameters.elementAt(searchPos);
            if (curParam.isOutput) {
                paramCount++;
                if (paramCount == num)
                    return curParam;
            }

            searchPos++;
        }

        // need to look in JNTDS internal user parameters
        // since we've not found the required parameter in the "normal" parameter list
        // need to take into account already found parameters, adjust "num" accordingly:
        return getUserOutputParam(num - paramCount);
    }

    // gets the "num"ber-th output parameter, to be used as a user (PreparedStatement) parameter
    // numbering starts with 1;
    public final TDSRPCParameter getUserOutputParam(int num) {
        // Index 0 always holds the parameter definitions string, which is never an output.
        int searchPos = 1; // skip the first parameter (parameter definitions)
        int paramCount = 0;

        while (searchPos < userParameters.size()) {
            TDSRPCParameter curParam = (TDSRPCParameter) userParameters.elementAt(searchPos);
            if (curParam.isOutput) {
                paramCount++;
                if (paramCount == num)
                    return curParam;
            }

            searchPos++;
        }

        // didn't find the parameter -- this is an error
        UtilDebug.assert_("Requested output parameter doesn't exist", false);
        return null;
    }

    //-------------------------------------------------------------------------
    void processReturnValue()
            throws SQLException {
        try {
            // The length covers everything after this field, so skipping a value with a nonzero
            // ordinal discards length minus the one ordinal byte already read.
            short packetLenLeft = reader.readInt16(); // read length of return value
            short paramOrdinal = reader.readInt8();
            // Only values with ordinal 0 are kept; any other value is skipped whole and
            // numReturnedParameters is not advanced.
            if (paramOrdinal != 0) {
                reader.readAndDiscardBytes(packetLenLeft - 1);
                return;
            }

            short nameLen = reader.readInt8(); // name length
            short status = reader.readInt16();
            int DBType = reader.readInt16();
            byte protocolType = reader.readInt8();

            int intLength = 0; //must be declared, since byte arrays and strings need corresponding length to decode
            int userType = 0;
            short scale = 0;

            // The type byte decides how many length, precision or scale bytes follow; an unknown
            // type stops processing with error 7005.
            switch (protocolType) {
                case -91:
                case -89:
                case -83:
                case -81:
                case -25:
                case -17:
                    // Only these types keep their length, since it is needed to decode byte arrays
                    // and strings.
                    intLength = reader.readUnsignedInt16();
                    break;
                case 36:
                case 38:
                case 104:
                case 109:
                case 111:
                    reader.readUnsignedInt8();
                    break;
                case 48:
                case 50:
                case 52:
                case 56:
                case 61:
                case 62:
                case 127:
                    // fixed length types
                    break;
                case 106:
                case 108:
                    reader.readUnsignedInt8();
                    // For these types the second byte is the precision, and it is passed on in
                    // intLength.
                    intLength = reader.readUnsignedInt8();  //precision
                    scale = reader.readUnsignedInt8();
                    break;
                case 110:
                    scale = 4;
                    reader.readUnsignedInt8();
                    break;
                default:
                    throw conn.exceptions.getException(7005, new String[]
                            {getNameOfUnhandledDataType(protocolType)});
            }

            UtilTransliterator returnValTrans = null;
            // With TDS version 2, a 5-byte collation follows for character types. Only two of them
            // pick a transliterator from it; the other two read it and ignore it.
            if (conn.getTDSVersion() == 2) {
                // collation info for character and national character return values
                byte[] serverCollation = new byte[5];
                switch (protocolType) {
                    case -89:
                    case -81:
                        reader.readBytes(serverCollation, 0, 5);
                        returnValTrans = conn.getTransliteratorForCodePage(conn.mapCollationToCodePage(serverCollation));
                        break;
                    case -25:
                    case -17:
                        reader.readBytes(serverCollation, 0, 5);
                        break;
                    default:
                        break;
                }

            } else {
                if (protocolType == -81 || protocolType == -89)
                    returnValTrans = conn.nonUnicodeTransliterator;
            }

            Object retValue = getReturnedValue(returnValueType, protocolType, returnValTrans, intLength, scale);

            // Return values are matched to output parameters by arrival order;
            // numReturnedParameters is reset to 0 after each send.
            TDSRPCParameter retParam = getOutputParam(++numReturnedParameters);
            retParam.value = retValue;
            retParam.baseDataType = returnValueType[0];
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    //-------------------------------------------------------------------------

    public void submitRequest(BaseWarnings warnings) throws SQLException {
        if (!isPreparedStatement) {
            submitUnpreparedExecute(warnings);
        } else   // "preparedStatement is on" 
        {
            // If a prepare was sent but no handle has been stored yet, the replies are read until
            // the handle arrives, while userParameters still holds the outputs they return.
            if (prepareSubmitted && prepareHandleParam.value == null) {
                // second call to submitRequest, function as if checking return results of prepare exec:
                readPrepareHandle(warnings);
            }

            // This runs before the handle check because it rebuilds userParameters and reports
            // whether the definitions string changed.
            boolean userParamsChanged = addUserParameters();

            // When the parameter types change, the statement is prepared and executed again,
            // because the old handle was made for other definitions.
            if (prepareHandleParam.value == null || userParamsChanged) {
                submitPrepExec(warnings);
                prepareSubmitted = true;
            } else {
                submitExecute(warnings);
            }
        }
    }

    protected void submitRequestInternal(boolean onlySendJDBCParams) throws SQLException {
        try {
            // clear any stale packets that remained on the channel.
            clearReplyChannel();


            // Writing is locked on the connection so that requests from different threads do not
            // interleave within one message.
            synchronized (conn) {
                conn.setMessageType(this.messageType);

                // The name is written with a 16-bit length prefix; procedureName must be set
                // through reset first.
                writer.writeInt16(procedureName.length());
                writer.writeString(procedureName);

                writer.writeInt16(RPCOptions);

                for (int i = 0; i < parameters.size(); i++) {
                    TDSRPCParameter param = (TDSRPCParameter) parameters.elementAt(i);
                    param.write(conn, writer);
                }

                // need to take care of user parameters to *_JNTDS__RPC_ functionality:
                if (onlySendJDBCParams) {
                    // Starts at 1 so that the definitions parameter is not sent again in this
                    // loop.
                    for (int i = 1; i < userParameters.size(); i++) {
                        TDSRPCParameter param = (TDSRPCParameter) userParameters.elementAt(i);
                        param.write(conn, writer);
                    }
                }
                writer.send();
            }


            // wait for response from server.
            reader.receive();

            // clear any return values and state.
            numReturnedParameters = 0;
            returnStatus = 0;
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    //------------------------------------------------------------------------
    public boolean processReplyToken(byte token, BaseWarnings warnings)
            throws SQLException {
        try {
            boolean ret = true;
            switch (token) {
                case -127:
                case -120:
                    // column meta data; stop only if the processMode requires it
                    processColMetaData(token);
                    // Reading pauses at metadata unless processMode is PROCESS_TIL_END.
                    if (processMode == PROCESS_NORMAL || processMode == PROCESS_TIL_ROW) {
                        ret = false;
                    }
                    break;
                case -84:
                    // Returning true keeps reading tokens, so every return value in the reply is
                    // stored.
                    processReturnValue();
                    ret = true;
                    break;
                default:
                    ret = super.processReplyToken(token, warnings);
                    break;
            }
            return ret;
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    // adds JDBC-set parameters to "regular" parameters to be passed in
    // the RPC request; returns whether the parameter definitions changed
    private boolean addUserParameters() throws SQLException {
        // With no parameter info there is nothing to rebuild, so this reports no change and any
        // existing handle is reused.
        if (baseParams == null)   // no user parameters
            return false;

        userParameters.removeAllElements();

        StringBuffer paramDefinitions = new StringBuffer();

        String oldVal;

        if (userParamDefinitionsParam.value == null)
            oldVal = null;
        else
            oldVal = new String((String) userParamDefinitionsParam.value);

        // the first user parameter holds the parameter definitions:
        addUserParameter(userParamDefinitionsParam);
        TDSRPCParameter curParam = null;

        // BaseParameters is indexed from 1.
        for (int i = 1; i <= baseParams.count(); i++) {
            curParam = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, conn.exceptions);
            curParam.initializeUserParam(i, baseParams.get(i, 1),
                    baseParams.get(i, 2),
                    sendStringParametersAsUnicode);
            addUserParameter(curParam);

            // Definitions are joined with commas, with no comma before the first one.
            if (i != 1)
                paramDefinitions.append(",");

            paramDefinitions.append(curParam.paramName).append(" ").append(curParam.nativeTypeName);

        }

        userParamDefinitionsParam.initializeInternalParam((byte) 99, true, false, paramDefinitions.length(), paramDefinitions.length(),
                0, paramDefinitions.toString());

        // The first build always counts as a change, because no earlier definitions exist.
        if (oldVal != null) {
            String newVal = paramDefinitions.toString();
            if (oldVal.equals(newVal))
                return false;
        }

        return true;
    }


    // reads the prepare exec results until the execute result is done
    private void readPrepareHandle(BaseWarnings warnings) throws SQLException {
        // Stops only when resultType is 1; replies are read one after another until then.
        while (resultType != 1) {
            completeRowProcessing(warnings);
            processReply(warnings);
        }
    }
}
