package macromedia.jdbc.informix;

import java.util.ArrayList;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeParseInfoTreeNode;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseJoinEscape;
import macromedia.jdbc.base.BaseTimestampEscape;

/**
 * Rewrites JDBC escape clauses into Informix SQL syntax.
 */
public class InformixEscapeTranslator extends BaseEscapeTranslator {
    private static String footprint = "$Revision:   3.4.1.1  $";

    /**
     * Reference to the InformixImplDatabaseMetaData so we can gather
     * server-specific information while translating.
     */
    InformixImplDatabaseMetaData databaseMetaData;

    /**
     * Server version number, used to decide which escapes need translation.
     */
    int serverVersion;

    /**
     * Constructor expects an InformixImplDatabaseMetaData object so it can
     * extract information that applies to this server.
     */
    InformixEscapeTranslator(InformixImplDatabaseMetaData dbmd,
                             int serverVersion) {
        this.databaseMetaData = dbmd;
        this.serverVersion = serverVersion;
    }

    public int getTranslationNeeded(int typeId) {
        // 1 means translation is required and 2 means it is optional. Type 5 becomes required only
        // for server version 9030 and above.
        int translationNeeded = 2; // Assume optional

        // Translation is required if the server does not support it
        switch (typeId) {
        case 1:
        case 2:
        case 8:
            translationNeeded = 1;
            break;

        case 5:
            if (this.serverVersion >= 9030) {
                translationNeeded = 1;
            }
            break;

        default:
            translationNeeded = 2;
            break;
        }

        return translationNeeded;
    }

    public String translateCallEscape(BaseCallEscape callEscape) {
        // For example, a call to p with parameters a,b becomes "execute procedure p(a,b)".
        return ("execute procedure "
                + callEscape.getProcedureName()
                + "("
                + callEscape.getAllParameters()
                + ")");
    }

    public String translateFunctionEscape(BaseFunctionEscape functionEscape) {
        // Returning null marks a function as unsupported. Cases not listed keep the escape's own
        // function text. Every non-null result gets a trailing space.
        String returnStr = functionEscape.getFunctionText();

        // if the DBMS does not support the function, stick with defaults here
        switch (functionEscape.getFunctionType()) {
        // Not supported
        case 1:
        case 3:
        case 7:
        case 8:
        case 9:
        case 12:
        case 16:
        case 18:
        case 20:
        case 21:
        case 23:
            return null;

        case 6:
            returnStr = (functionEscape.getParameter(1) + "||"
                         + functionEscape.getParameter(2));
            break;
        case 10:
            // Informix subscript form col[1,n] yields the first n characters of parameter 1.
            returnStr = (functionEscape.getParameter(1) + "[1," +
                         functionEscape.getParameter(2) + "]");
            break;
        // Trim translated
        case 13:
            returnStr = "trim(leading from "
                + functionEscape.getParameter(1) + ")";
            break;
        case 19:
            returnStr = "trim(trailing from "
                + functionEscape.getParameter(1) + ")";
            break;
        // Trim end
        case 22:
            returnStr = "substr(" + functionEscape.getParameter(1)
                + "," + functionEscape.getParameter(2)
                + "," + functionEscape.getParameter(3) + ")";
            break;

        // Not supported
        case 29:
        case 40:
        case 41:
        case 43:
            return null;

        case 31: // Informix does not have a cotangent function!
            returnStr = "(1/tan(" + functionEscape.getAllParameters()
                + "))";
            break;
        case 39:
            returnStr = "pow(" + functionEscape.getAllParameters() + ")";
            break;
        case 35:
            returnStr = "logn(" + functionEscape.getAllParameters() + ")";
            break;
        case 38:
            // Pi is a literal with only five decimals, so results using it are accurate to about
            // that many digits.
            returnStr= "3.14159";
            break;
        case 47:
            returnStr = "trunc(" + functionEscape.getAllParameters() + ")";
            break;
        case 34:
            returnStr = "trunc(" + functionEscape.getParameter(1) + ",0)";
            break;

        // System functions
        case 71:
            returnStr = "user";
            break;
        
        case 69:
        	// databaseMetaData must be non-null here. The name is emitted as a quoted string
        	// literal.
        	returnStr = "'" + databaseMetaData.databaseName + "'";
        	break;
        // Date and Time
        case 54:
            returnStr = "day("+functionEscape.getAllParameters()+")";
            break;
        case 55:
            // weekday() counts Sunday as 0. Adding 1 gives the JDBC range of 1 (Sunday) to 7.
            returnStr = "(weekday("+functionEscape.getAllParameters()+")+1)";
            break;
        case 51:
            returnStr = "today";
            break;
        case 52:
            returnStr = "current hour to second";
            break;
        case 62:
            returnStr = "current";
            break;
        case 65:
            // Drops the eight-character "SQL_TSI_" prefix. For example, SQL_TSI_MONTH with 3 and d
            // gives "(date(d) + 3 units month)". Other units keep the original text.
            String units = functionEscape.getParameter(1).toString().substring(8);
            if( units.equals("DAY") == true || units.equals("MONTH") == true ||
                units.equals("YEAR") == true ) {

                returnStr = "(date(" + functionEscape.getParameter(3) + ") + " +
                            functionEscape.getParameter(2) + " units "+ units.toLowerCase() + ")";
            }

            break;
        case 66:
            units = functionEscape.getParameter(1).toString().substring(8);
            // Month and year differences are approximated as 30 and 365 days. For example, 400
            // days in YEAR units gives trunc(400/365) = 1. Unlisted units leave the original text.
            int interval = 1; // default = day

            if( units.equals("DAY") == true ) {
                interval = 1;
            }

            else if( units.equals("MONTH") == true ) {
                interval = 30;
            }

            else if( units.equals("YEAR") == true ) {
                interval = 365;
            }

            else {
                break;
            }

            returnStr = "trunc((date(" + functionEscape.getParameter(3) + ")-date(" +
                        functionEscape.getParameter(2) + "))/" + interval + ")";

            break;

        default:
            break;
        }

        return returnStr + " ";
    }

    /**
     * Translate timestamp escape to the format that Informix wants. A timestamp
     * without fractional seconds becomes YEAR TO SECOND; otherwise the fraction
     * is padded or cut to Informix's fraction(5), since JDBC is in nanoseconds.
     */
    public String translateTimestampEscape(BaseTimestampEscape timestampEscape) {
        String nativeFormat = timestampEscape.getTimestamp();

        if (nativeFormat != null) {
            // Supplies the padding characters for short fractions. Its length of 25 matches
            // fraction(5).
            String searchStr = "1900-01-01 00:00:00.00000";

            //The datetime string should be yyyy-mm-dd hh:mm:ss.fffffffff
            int len = nativeFormat.length();
            // Nineteen characters is "yyyy-mm-dd hh:mm:ss" with no fraction.
            if (len == 19) // no fraction
                return "DATETIME (" + nativeFormat + ") YEAR TO SECOND";

            //Informix supports up to fraction(5).
            if (len < 25) {
                // For example, "2001-02-03 04:05:06.7" has length 21 and gains "0000" to become
                // ".70000".
                nativeFormat = nativeFormat +
                    searchStr.substring(len);
            } else {
                // Fraction digits past the fifth are cut off, not rounded.
                nativeFormat = nativeFormat.substring(0, 25);
            }
            nativeFormat = "DATETIME (" + nativeFormat + ") YEAR TO FRACTION(5)";
        }

        // A null timestamp is returned as null.
        return nativeFormat;
    }

    /**
     * Replace the JDBC "oj" syntax with a more normal table reference list.
     */
    public String translateJoinEscapeFromClause(BaseJoinEscape joinEscape) {
        String curTableName;
        String curCorrelationName;
        int curJoinOp;
        ArrayList<Integer> prefOuterPriority = new ArrayList<>();
        StringBuffer trans = new StringBuffer();

        // Walk the table references of the oj escape clause.
        while (joinEscape.moveToNextTableReference() == true) {
            curJoinOp = joinEscape.getCurrentJoinOperator();
            curTableName = joinEscape.getCurrentTableName();
            curCorrelationName = joinEscape.getCurrentCorrelationName();

            if (curCorrelationName != null) {
                // A correlation name follows its table, as in "orders o".
                curTableName += " " + curCorrelationName;
            }

            // Put the first table in the from clause.
            if (trans.length() == 0) {
                trans.append(curTableName);
            } else { // All other tables specify the join operator.

                if (curJoinOp ==
                    BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP) {
                    // The right-hand table of a left outer join becomes ", outer(t)".
                    trans.append(", outer(");
                    trans.append(curTableName);
                    trans.append(')');
                } else {
                    // Any other operator puts the new table first and wraps what was already
                    // built. For example, "a" followed by b gives "b, outer(a)".
                    trans.insert(0, ", outer(");
                    trans.insert(0, curTableName);
                    trans.append(')');
                }
            }
        }
        return trans.toString();
    }

    public void insertOuterJoinOperator(StringBuffer query, int currentToken) {
    }
}
