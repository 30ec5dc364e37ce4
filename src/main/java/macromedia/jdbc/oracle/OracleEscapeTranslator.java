/*
 * Rewrites JDBC escape clauses into Oracle SQL text. getTranslationNeeded reports a code per
 * escape type, insertOuterJoinOperator splices the (+) marker into a join condition held in a
 * StringBuffer, and the translate methods each return a new string for a call, date/time or scalar
 * function escape. Call escapes become a PL/SQL BEGIN ... END block, dates and timestamps go
 * through to_date or to_timestamp, and scalar functions map to Oracle built-ins or expressions
 * built from them. getTranslationNeeded and translateTimestampEscape read connection state through
 * implStatement, so it must be set before they reach those branches.
 */
package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeParseInfoTreeNode;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseSQLScanner;
import macromedia.jdbc.base.BaseSQLScanner_Full;
import macromedia.jdbc.base.BaseSQLToken;
import macromedia.jdbc.base.BaseTimestampEscape;

/**
 * OracleEscapeTranslator object.  This interface allows the driver to determine
 * the appropriate escape values for the data source.
 */
public class OracleEscapeTranslator extends BaseEscapeTranslator {

	private static String footprint = "$Revision:   3.1.2.0  $";

	/**
	 * Returns 2 for every escape type except 8, which gets 1, and 5, which gets 1 unless the
	 * server version string starts with "8".
	 */
	public int getTranslationNeeded (int escapeType) {
		int res ;
		
		switch (escapeType) {
			case 1 :
			case 2 :
			case 3 :
				res = 2 ;
			break ;
			case 4 :
				res = 2 ;
			break ;
			case 5 :
				// This branch requires implStatement to be a BaseImplStatement whose connection is
				// an OracleImplConnection with its version string already filled in.
				OracleImplConnection oic = (OracleImplConnection)((BaseImplStatement)implStatement).implConnection;
				if(oic.OraVersionString.startsWith("8"))
					res = 2 ;
				else
					res = 1 ;
			break ;
			case 6 :
				res = 2 ;
			break ;
			case 7 :
				res = 2;		
			break ;
			case 8 :
				res =  1 ;
			break ;
			default :
				res = 2 ;
		} // switch
		
		return res ;
	} // getTranslationNeeded
	
	
	public void insertOuterJoinOperator(StringBuffer pString, int nPosition_) {
		// get the lexical token from SQL string as necessary
		int pos = 0;
		BaseSQLToken token;
		
		// Full outer joins have no Oracle (+) form, so the text is left unchanged.
		if (nPosition_ == BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP)
			return;
					
		// Now go find the "=" sign
		BaseSQLScanner scanner = new BaseSQLScanner_Full();
		// Single and double quotes mark quoted text for the scanner; pos is the running sum of the
		// token lengths seen so far and serves as the insertion offset.
		scanner.setup(pString.toString(),'\'','"');
		for (;;) {
			token = scanner.getNextToken();
			// token type 8 ends the token stream
			if (token.type == 8 || token.value.charAt(0) == ')' ) {
				// For a left outer join the operator goes at the end of the condition.
				if (nPosition_ == BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP)
					pString.insert(pos, " (+)");
				return;
			}
			pos += token.value.length();
			// For a right outer join, " (+) " is inserted at pos - 1, one character before the
			// running offset just reached by the '=' token; each such token before the stop point
			// gets one.
			if (token.value.charAt(0) == '=' && nPosition_ == BaseEscapeParseInfoTreeNode.RIGHT_OUTER_JOIN_OP) {
				// Put it just before the operator.
				pString.insert(pos-1, " (+) ");
				// Moves pos past the five inserted characters so later offsets still line up with
				// the edited buffer.
				pos += " (+) ".length();
			}
		}
	} // insertOuterJoinOperator
	
	
	/**
	 * Procedure p with parameters "?, ?" becomes "BEGIN p (?, ?) ; END;", or "BEGIN  ? := p (?, ?)
	 * ; END;" for escape type 7.
	 */
	public String translateCallEscape(BaseCallEscape pEscape) {
		String result = new String("BEGIN ") ;
		
		// Add the return variables as necesary
		if(pEscape.getEscapeType() == 7)
			result = result + " ? := ";
		
		result = result + pEscape.getProcedureName() + " (" + pEscape.getAllParameters() +") ; END;";
		
		return result ;
	} // translateCallEscape
	
	public String translateTimestampEscape (BaseTimestampEscape pEscape) {
		String result ;
		
		// Type 1 pairs the given time with today's date from sysdate, type 2 converts a date
		// alone, and every other type converts a full timestamp.
		switch (pEscape.getEscapeType()) {
			case 1 :
				result = "to_date(to_char(sysdate,'YYYY-MM-DD') || ' ' || '" + 
									pEscape.getTime() + "','YYYY-MM-DD HH24:MI:SS')" ;
			break ;
			case 2 :
				result = "to_date('" + pEscape.getDate() + "','YYYY-MM-DD')";
			break ;
			default:
				String secondsFraction = pEscape.getSecondsFraction();
				if(secondsFraction != null && secondsFraction.length() > 0) {
					// A non-empty seconds fraction reaches the server only when the connection
					// supports timestamps; otherwise warning 7005 is added and the text is cut at
					// its last '.', so "YYYY-MM-DD HH:MI:SS.f" keeps only "YYYY-MM-DD HH:MI:SS".
					if(((OracleImplStatement)implStatement).implConn.supportsTimestamp)
						result = "to_timestamp('" + pEscape.getTimestamp() + "','YYYY-MM-DD HH24:MI:SS.FF')" ;
					else {
						warnings.add(7005);
						String timestamp = pEscape.getTimestamp();
						result = "to_date('" + timestamp.substring(0, timestamp.lastIndexOf(".")) + "','YYYY-MM-DD HH24:MI:SS')" ;
					}				
				}	
				else
					result = "to_date('" + pEscape.getTimestamp() + "','YYYY-MM-DD HH24:MI:SS')" ; 
		} // switch

		return result ;
	} // translateTimestampEscape
	
	
	public String translateFunctionEscape (BaseFunctionEscape pEscape) {
		String result ; 

		switch (pEscape.getFunctionType()) {
			case 1 :
			case 13 :
			case 19 :
			case 20 :
			case 24 :
			case 30 :
			case 33 :
			case 34 :
			case 37 :
			case 39 :
			case 42 :
			case 43 :
			case 44 :
			case 45 :
			case 46 :
				// These function types pass through as the lower-cased function name applied to
				// all parameters unchanged.
				result = pEscape.getFunctionTypeText().toLowerCase() + 
									"(" + pEscape.getAllParameters() + ")" ; 
			break ;
			case 3 :
				result = "chr(" + pEscape.getAllParameters() + ")" ;
			break ;
			case 6 :
				// Parameters are numbered from 1; this case joins the first two with the ||
				// operator and ignores the rest.
				result = pEscape.getParameter(1) + " || " + pEscape.getParameter(2);
			break ;
			case 8 :
				// Keeps the text before position p2, adds p4, then resumes at p2 + p3: for
				// 'abcdef', 2, 3, 'X' this gives 'a' || 'X' || 'ef', that is 'aXef'.
				result= "substr(" + pEscape.getParameter(1) + ",1,(" + pEscape.getParameter(2) +")-1) || " 
						+ pEscape.getParameter(4) + " || " +
						"substr(" + pEscape.getParameter(1) + ", (" + 
						pEscape.getParameter(2) +")+(" + pEscape.getParameter(3) + "))" ;
			break ;
			case 9 :
				result = "lower(" + pEscape.getAllParameters() + ")" ;
			break ;
			case 10 :
				result = "substr(" + pEscape.getParameter(1) + ",1," + pEscape.getParameter(2) + ")" ;
			break ;
			case 11 :
				result = "length(rtrim(" + pEscape.getAllParameters() + "))" ;
			break ;
			case 12 :
				String start;
				// Start defaults to 1 when only two parameters are given, and the first two are
				// swapped so instr searches parameter 2 for parameter 1.
				if ( pEscape.getParameterCount() < 3 )
				  start = "1";
				else
				  start = pEscape.getParameter(3).toString();
				result = "instr(" + pEscape.getParameter(2) +
									"," + pEscape.getParameter(1) + "," + start + ")";
			break ;
			case 16 :
				// Pads p1 with copies of itself to p2 times its trimmed length: 'ab' with 3 gives
				// rpad('ab',6,'ab'), that is 'ababab'.
				result = "rpad(" + pEscape.getParameter(1) + ",(" + pEscape.getParameter(2) + 
									"*length(rtrim(" + pEscape.getParameter(1) + "))),"  +
									pEscape.getParameter(1) + ")";
			break ;
			case 17 :
				result = "replace(" + pEscape.getAllParameters() + ")" ;
			break ;
			case 18 :
				 // A negative start counts from the end, so 'abcdef' with 2 yields 'ef'.
				 result = "substr(" + pEscape.getParameter(1) + ", -(" + pEscape.getParameter(2) + "))";
			break ;
			case 21 :
				// Padding a single space out to the given length produces that many spaces.
				result = "rpad(' ',"  + pEscape.getAllParameters()+ ")" ;
			break ;
			case 22 :
				result = "substr(" + pEscape.getAllParameters() + ")" ; 
			break ;
			case 23 :
				result = "upper(" + pEscape.getAllParameters() + ")" ; 
			break ;
			case 29 :
				result = "ceil(" + pEscape.getAllParameters() + ")" ; 
			break ;
			case 31 :
				/* There is no cot() function, so 1/tan(x) is used.
				 * The inner parentheses keep arguments such as '1/2'
				 * intact; the outer ones keep the result a single term.
				 */
				result = "(1/tan(" + pEscape.getAllParameters() + "))";
			break ;
			case 35 :
				result = "ln(" + pEscape.getAllParameters() + ")";
			break ;
			case 36 :
				// The two-argument log with base 10 gives a base-10 logarithm.
				result = "log(10," + pEscape.getAllParameters() + ")";
			break ;
			case 38 :
				result = "3.14159265358979";
			break ;
			case 47 :
				result = "trunc(" + pEscape.getAllParameters() + ")";
			break ;
			case 51 :
				// The 'J' format truncates sysdate to the start of the current day.
				result = "trunc(sysdate,'J')";
			break ;
			case 53 :
				result = "to_char(" + pEscape.getAllParameters() + ",'fmDay')";
			break ;
			case 54:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'DD'))";
			break ;
			case 55:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'D'))";
			break ;
			case 56:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'DDD'))";
			break ;
			case 58:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'HH24'))";
			break ;
			case 59:
				result = "to_number(to_char(" +  pEscape.getAllParameters() + ",'MI'))";
			break ;
			case 60:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'MM'))";
			break ;
			case 61:
				result = "to_char(" + pEscape.getAllParameters() + ",'fmMonth')";
			break ;
			case 62:
				result = "sysdate";
			break ;
			case 63:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'Q'))";
			break ;
			case 64:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'SS'))";
			break ;
			case 67:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'WW'))";
			break ;
			case 68:
				result = "to_number(to_char(" + pEscape.getAllParameters() + ",'SYYYY'))";
			break ;
			case 70:
				result = "nvl("  + pEscape.getAllParameters() + ")" ;
			break ;
			case 71:
				result = "user";
			break ;
			case 72:
				// Parameter 2 holds the target type name; four names are replaced by the fixed
				// strings below and every name is lower-cased before being placed ahead of the
				// value in convert().
				String stype = pEscape.getParameter(2).toString();
				// The DECIMAL,DOUBLE, LONGVARCHAR and LONGVARBINARY 
				// data types should be mapped to their closest 
				// equivalent type.
				if (stype.equals("DECIMAL"))
					stype = "decimal(8,4)";
				else if (stype.equals("DOUBLE") )
					stype = "float";
				else if (stype.equals("LONGVARCHAR"))
					stype = "text";
				else if (stype.equals("LONGVARBINARY"))
					stype = "image";
				
				result = "convert(" + stype.toLowerCase() +
									"," + pEscape.getParameter(1) + ")" ;				
			break ;
			default :
				// Function types not listed above are returned as their original escape text.
				result = pEscape.getFunctionText();
			break;
		} // switch
				
		return result;
	} // translateFunctionEscape
	
} // OracleEscapeTranslator
