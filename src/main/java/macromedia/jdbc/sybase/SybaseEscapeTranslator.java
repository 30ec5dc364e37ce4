package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeParseInfoTreeNode;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseSQLScanner;
import macromedia.jdbc.base.BaseSQLScanner_Full;
import macromedia.jdbc.base.BaseSQLToken;
import macromedia.jdbc.base.BaseTimestampEscape;

/**
 * SybaseEscapeTranslator translates the JDBC escape sequence
 * into its Sybase equivalent.
 */
public class SybaseEscapeTranslator extends BaseEscapeTranslator
{

    /**
     * Only escape types 1, 2 and 8 always return 1. Type 5 depends on the server version given to
     * the constructor. Every other type returns 2.
     */
    private static String footprint = "$Revision:   3.4.1.0  $";

    /**
     *  Holds the version of the database server
     */
    float serverVersionNumber;

    /**
     *  Constructor of the SybaseEscapeTranslator
     *
     * @param serverVersionNumber The version number of the database server
     */
    public SybaseEscapeTranslator(float serverVersionNumber)
    {
        this.serverVersionNumber = serverVersionNumber;
    }

    /**
     *  Gets the escape translation that is needed
     *
     * @param escapeType  The escape type
     * @return            The escape type translation
     */
    public int getTranslationNeeded(int escapeType)
    {
        int result;
        switch (escapeType)
        {
            case 1:
            case 2:
            case 8: result = 1;
                break;
            // only translated for servers of version 12.0 and later
            case 5: result = (serverVersionNumber >= 12.0) ? 1 : 2;
                break;
            default: result = 2;
                break;
        }
        return result;
    }

    /**
     *  Translates the call escape into Sybase syntax
     *
     * @param escape                    The escape that needs to be translated
     * @return                          The translation of the given escape
     */
    public String translateCallEscape(BaseCallEscape escape)
    {

        // With type 7, "?=" goes before the name, so procedure p becomes "execute ?=p " followed
        // by the parameter text. Any other type gives "execute p " and the parameters.
        String result = new String("execute ");
        // Check if the escape type is a pure call or a call to a function
        if (escape.getEscapeType() == 7)
        {
            result+="?=";
        }
        result += escape.getProcedureName() + " " + escape.getAllParameters();

        return result;
    }

    /**
     *  Translates the function escape into Sybase syntax
     *
     * @param escape                    The escape that needs to be translated
     * @return                          The translation of the given escape
     * @exception java.sql.SQLException  Exception thrown while running the application
     */
    public String translateFunctionEscape(BaseFunctionEscape escape) throws SQLException
    {
        String result = new String();
        // Parameters are inserted as the parsed text, unquoted and unchecked. An unmatched type
        // falls through to the default and is returned untranslated.
        switch (escape.getFunctionType())
        {
            case 1:
            case 3:
            case 7:
            case 13:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            {
                // The parsed sql had the same function name; send the db name and the parameters back to the db.
                result = escape.getFunctionTypeText().toLowerCase() + "(" + escape.getAllParameters() + ")";
                break;
            }
            case 37:
            {
                // Each parameter gets its own parentheses so an expression passed in keeps its
                // grouping: a+1 and b give "((a+1)%(b))".
                result = "((" + escape.getParameter(1) + ")%" + "(" + escape.getParameter(2) + "))";
                break;
            }

            case 28:
            {
                result = "ATN2(" + escape.getAllParameters() + ")";
                break;
            }

            case 6:
            {
                // The same wrapping applies here with '+': x and y give "((x)+(y))".
                result = "((" + escape.getParameter(1) + ")+" + "(" + escape.getParameter(2) + "))";
                break;
            }

            case 8:
            {
                result = "stuff(" + escape.getAllParameters() + ")";
                break;
            }
            case 9:
            {
                result = "lower(" + escape.getAllParameters() + ")";
                break;
            }
            case 10:
            {
                // substring(parameter1, 1, parameter2)
                result = "substring(" + escape.getParameter(1) + ",1," + escape.getParameter(2) + ")";
                break;
            }
            case 4:
            case 5:
                {
                result = "char_length(" + escape.getAllParameters() + ")";
                break;
            }
            case 11:
            {
                result = "char_length(" + escape.getAllParameters() + ")";
                break;
            }

            case 23:
            {
                result = "upper(" + escape.getAllParameters() + ")";
                break;
            }

            case 12:
            {
                // charindex has no start argument, so only a start of 1 can be translated
                if(escape.getParameterCount() == 3 && !escape.getParameter(3).toString().equals("1"))
                {
                    String throwVal = escape.getFunctionText(); 
                    // throw exception, cannot translate third parameter "start"
                    throw exceptions.getException(7018);
                }

                // Only the first two parameters are passed on, so a third parameter of "1" is
                // dropped.
                result = "charindex(" + escape.getParameter(1) + "," + escape.getParameter(2) + ")";
                break;
            }
            case 16:
            {
                result = "replicate(" + escape.getAllParameters() + ")";
                break;
            }
            case 70:
            {
                result = "isnull(" + escape.getAllParameters() + ")";
                break;
            }
            case 71:
            {               
                result = "suser_name()";
                break;
            }
            case 51:
            {
                // date only, without hours, minutes and seconds
                result = "convert(varchar, getdate(), 102)";
                break;
            }
            case 52:
            {
                result = "convert(varchar, getdate(), 108)";
                break;
            }
            case 62:
            {
                result = "getdate()";
                break;
            }
            case 69:
            {               
                result = "db_name()";
                break;
            }
            case 53:
            {
                result = "datename(weekday," + escape.getAllParameters() + ")";
                break;
            }

            case 54:
            {
                result = "datepart(day," + escape.getAllParameters() + ")";
                break;
            }
            case 55:
            {
                result = "datepart(weekday," + escape.getAllParameters() + ")";
                break;
            }           
            case 56:
            {
                result = "datepart(dy," + escape.getAllParameters() + ")";
                break;
            }
            case 58:
            case 59:
            case 60:
            case 63:
            case 64:
            case 67:
            case 68:
            {
                // the function name is used as the datepart
                result = "datepart(" + escape.getFunctionTypeText().toLowerCase() + "," + escape.getAllParameters() + ")";
                break;
            }
            case 61:
            {
                result = "datename(month," + escape.getAllParameters() + ")";
                break;
            }

            // for TIMESTAMPADD and TIMESTAMPDIFF:
            case 65:
            case 66:
            {
                // normalize/interpret interval-type argument for sybase-specific token
                String interval = escape.getParameter(1).toString();
                // Interval names not listed below pass through unchanged as the datepart.
                String sybInterval = interval; // init

                if(interval.equals("SQL_TSI_FRAC_SECOND"))
                {
                    sybInterval = "ms";
                }
                else if(interval.equals("SQL_TSI_SECOND"))
                {
                    sybInterval = "ss";
                }
                else if(interval.equals("SQL_TSI_MINUTE"))
                {
                    sybInterval = "mi";
                }
                else if(interval.equals("SQL_TSI_HOUR"))
                {
                    sybInterval = "hh";
                }
                else if(interval.equals("SQL_TSI_DAY"))
                {
                    sybInterval = "dd";
                }
                else if(interval.equals("SQL_TSI_WEEK"))
                {
                    sybInterval = "wk";
                }
                else if(interval.equals("SQL_TSI_MONTH"))
                {
                    sybInterval = "mm";
                }
                else if(interval.equals("SQL_TSI_QUARTER"))
                {
                    sybInterval = "qq";
                }
                else if(interval.equals("SQL_TSI_YEAR"))
                {
                    sybInterval = "yy";
                }

                String opType = (escape.getFunctionType() == 65) ? "dateadd" : "datediff";

            // The interval moves into the datepart slot and the other two parameters keep their
            // order. SQL_TSI_DAY, 3, d gives "dateadd(dd,3,d)" for type 65 and "datediff(dd,3,d)"
            // for type 66.
            result = opType + "("+sybInterval+","+
                                        escape.getParameter(2)+","+
                      escape.getParameter(3)+")";     
                break;
            }

            case 72:
            {           
                // map the JDBC type name in the 2nd parameter to a Sybase type name
                String jdType = escape.getParameter(2).toString();
                
                // Only these four names are rewritten. Any other type name is used as given and
                // lowercased, so INTEGER and x give "convert(integer,x)".
                if(jdType.equals("DECIMAL"))
                {
                    jdType = "decimal(8,4)"; 
                }
                else if(jdType.equals("DOUBLE"))
                {
                    jdType = "float";
                }
                else if(jdType.equals("LONGVARCHAR"))
                {
                    jdType = "text";
                }
                else if(jdType.equals("LONGVARBINARY"))
                {
                    jdType = "image";
                }
                
                // The type from the second parameter comes first in convert, and the value from
                // the first parameter comes second.
                result = "convert("+ jdType.toLowerCase() + "," + escape.getParameter(1)+")";
                break;
            }

            default:
            // Unlisted function types are sent back as the original function text.
            result = escape.getFunctionText();
            break;
        }
        return result;

    }

    /**
     *  Translates the timestamp escape into Sybase syntax
     *
     * @param escape                    The escape that needs to be translated
     * @return                          The translation of the given escape
     */
    public String translateTimestampEscape(BaseTimestampEscape escape)
    {

        String result;
        switch (escape.getEscapeType())
        {
            case 1:
            {
                result = "'" + escape.getTime() + "'";
                break;
            }
            case 2:
            {
                result = "'" + escape.getDate() + "'";
                break;
            }
            default:
            {
                String timeStampString = escape.getTimestamp();
                String fraction = escape.getSecondsFraction();
                // cut the fraction down to milliseconds
                if(fraction != null && fraction.length() > 3)
                {
                    // This keeps the first 23 characters, so "2001-02-03 04:05:06.789123" becomes
                    // "2001-02-03 04:05:06.789". Warning 7007 records the dropped digits.
                    timeStampString = timeStampString.substring(0,23);
                    warnings.add(7007);
                }
                result = "'" + timeStampString + "'";
                break;
            }
        }
        return result;
    }

    /**
     * Insert an outer join operator into a where clause based on the comparison operator in the where clause and the
     * outer join operator. This method will insert the outer join operator based on where the equals sign is located in
     * the condition: table1.col1 = table2.col2 Left Join: table1.col1 *= table2.col2 Right Join: table1.col1 =* table2.col2
     * 
     * @param whereClause
     *            a StringBuffer containing the where clause
     * @param outerJoinType
     *            the outer join operator
     */
    public void insertOuterJoinOperator(StringBuffer whereClause, int outerJoinType)
    {
        if (outerJoinType == BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP)
        {
            // This syntax isn't supported in Sybase; leave the where clause unchanged
            return;
        }
        BaseSQLScanner sc = new BaseSQLScanner_Full();
        // Set up the scanner to use ' and " as quoting characters
        sc.setup(whereClause.toString(), '\'', '"');
        BaseSQLToken t;
        // currentEnd is the offset in whereClause just past the current token. It holds only while
        // the token values, in order, make up the whole text.
        int currentEnd = 0;
        while (true)
        {
            t = sc.getNextToken();
            // end of the sql
            if (t.type == 8)
                break;
            currentEnd = currentEnd + t.value.length();
            // Every token starting with '=' gets the operator, so each comparison in the clause is
            // marked.
            if (t.value.charAt(0) == '=')
            {
                // For a one-character "=" token, currentEnd - 1 is the '=' itself. A left join
                // puts '*' before it, giving "a.x *= b.y"; otherwise it goes after, giving "a.x =*
                // b.y".
                if (outerJoinType == BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP)
                    whereClause.insert(currentEnd - 1, '*');
                else
                    whereClause.insert(currentEnd, '*');
                // The insert shifts the rest of the buffer by one, so the offset has to move with
                // it.
                ++currentEnd;
            }
        }
    }
}
