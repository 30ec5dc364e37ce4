package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseTimestampEscape;
import macromedia.jdbc.db2.drda.DRDAConstants;
import macromedia.util.UtilDebug;
import macromedia.util.UtilStringFunctions;

/**
 * DB2EscapeTranslator module. This class is responsible for creating the
 * DB2 specific escape time translations in DB2ImplStatement (currently).
 *
 */

public class DB2EscapeTranslator extends BaseEscapeTranslator {
  private static String footprint = "$Revision:   3.4.1.0  $";

  /**
 * Constant for the prepared statement inserts
*/
  public static final String PARAM = "?";

  /**
 * Constant for the COMMA statement 
*/
  public static final String COMMA = ",";

  /**
 * Replace the function escape sequence in the string with the appropriate DB2 normalized SQL.
*/
  public String translateFunctionEscape(BaseFunctionEscape baseFunctionEscape) {
    // Stays null for function types without a case below, which makes the method return the
    // original text.
    String newString = null;
    switch (baseFunctionEscape.getFunctionType()) {
      case 3 :
        // server type 8 keeps the original function text
        newString = ((DB2ImplStatement) implStatement).comm.serverType == DRDAConstants.SRVTYPE_AS400 ? baseFunctionEscape.getFunctionText() : "CHR(" + baseFunctionEscape.getAllParameters() + ")";
        break;
      case 15 :
        newString = "POSSTR(" + baseFunctionEscape.getAllParameters() + ")";
        break;
      case 22 :
        newString = "SUBSTR(" + baseFunctionEscape.getAllParameters() + ")";
        break;
      case 28 :
        // ATAN2 takes its two arguments in reverse order
        newString = "ATAN2(";
        // The second parameter is written first. Parameters a and b produce ATAN2(b,a).
        newString +=  baseFunctionEscape.getParameter(2);
        newString +=  COMMA;
        newString +=  baseFunctionEscape.getParameter(1);
        newString +=  ")";
        break;
      // The empty case falls through, so 48 and 51 produce the same text. The same holds for 49/52
      // and 50/62.
      case 48 : ;
      case 51 :
        // replace with DATE(CURRENT_DATE)
        newString = "DATE(CURRENT DATE)";
        break;
      case 49 : ;
      case 52 :
        // replace with TIME(CURRENT_TIME)
        newString = "TIME(CURRENT TIME)";
        break;
      case 50 : ;
      case 62 :
        // replace with TIMESTAMP(CURRENT_TIMESTAMP)
        newString = "TIMESTAMP(CURRENT TIMESTAMP)";
        break;
      case 57 :
      {
        // Parameter 1 becomes the function name and parameter 2 its argument text. Name F with
        // "x,y" gives F(x,y).
        String funcName 
          = baseFunctionEscape.getParameter(1).toString();
        String funcParams 
          = baseFunctionEscape.getParameter(2).toString();
        newString = funcName + "(" + funcParams + ")";
      	break;
      }
      default :
        break;
    }

    if (newString == null) {
      // Copy the original fragment if there was no valid translation
      newString = baseFunctionEscape.getFunctionText();
    }

    return newString;
  }

/**
 * Create a DB2 specific SQL sub-string representing the input Timestamp escape sequence.
*/
  public String translateTimestampEscape(BaseTimestampEscape baseTimestampEscape) {
    // PARAM marks each slot to fill. Element 0 of every value array names that marker, and the
    // following elements fill the slots left to right.
    String dateString = "'" + PARAM + "-" + PARAM + "-" + PARAM + "'";	
    String timeString = "'" + PARAM + "." + PARAM + "." + PARAM + "'";	
    // Produces the hyphen-and-dot layout 'yyyy-mm-dd-hh.mm.ss.fraction', which has seven slots for
    // values[1] to values[7].
    String timestampString = "'" + PARAM + "-" + PARAM + "-" + PARAM + 
     "-" + PARAM + "." + PARAM + "." + PARAM + "." + PARAM + "'";

    String[] values = new String[8];    // delimiter, year, month, day, hour, min, sec, fraction
    StringBuffer buffer = new StringBuffer();

    // Grab the appropriate times and dates
    values[0] = PARAM;
    values[1] = baseTimestampEscape.getYear();
    values[2] = baseTimestampEscape.getMonth();
    values[3] = baseTimestampEscape.getDay();
    values[4] = baseTimestampEscape.getHour();
    values[5] = baseTimestampEscape.getMinutes();
    values[6] = baseTimestampEscape.getSeconds();
    values[7] = baseTimestampEscape.getSecondsFraction();

    switch (baseTimestampEscape.getEscapeType()) {
      case 1 :
        String[] timeValues = new String[4]; // Hour, Min, Sec
        timeValues[0] = values[0];
        timeValues[1] = values[4];
        timeValues[2] = values[5];
        timeValues[3] = values[6];
        UtilStringFunctions.replaceStringDelimiters(timeString, timeValues, buffer, false);
        break;
      case 2 :
        String[] dateValues = new String[4]; // Year, Month, Day
        dateValues[0] = values[0];
        dateValues[1] = values[1];
        dateValues[2] = values[2];
        dateValues[3] = values[3];
        UtilStringFunctions.replaceStringDelimiters(dateString, dateValues, buffer, false);
        break;
      case 3 :
        // A missing fraction becomes "0" so that all seven timestamp slots get a value.
        if (values[7] == null)
          values[7] = "0";
        UtilStringFunctions.replaceStringDelimiters(timestampString, values, buffer, false);
        break;
      // Unknown escape types leave the buffer empty, so an empty string is returned.
      default :
        break;
    }

    return buffer.toString();
  }

/**
 * Create a generic sp_ sql string to call a stored procedures.  To be used 
 * with the escaped {call ...} and {?= call ... }
*/
  public String translateCallEscape(BaseCallEscape baseCallEscape) {
    StringBuffer outParamBuffer = null;
    StringBuffer storedProcBuffer = baseCallEscape.getProcedureName();
    ((DB2ImplStatement) implStatement).procedureName = storedProcBuffer.toString().toUpperCase();
    ((DB2ImplStatement) implStatement).procedureParamList = baseCallEscape.getAllParameters();
    outParamBuffer = new StringBuffer();
    outParamBuffer.append("(").append(baseCallEscape.getAllParameters()).append(")");
    storedProcBuffer.append(outParamBuffer.toString());
    return(storedProcBuffer.toString());
  }

/**
 * This method checks to see what kind of translation this escape handler does.
*/
  public int getTranslationNeeded(int escapeType) {
    // By default, assume that no translation occurs.  If a function
    // or number type needs it adjust this accordingly.
    int translation = 0;

    // Check what sort of translation the class handles.
    switch (escapeType) {
      // Types 1 to 4 and 6 give 2, and types 5, 7 and 8 give 1. Any other type trips the debug
      // assertion and returns 0.
      case 1 :
      case 2 :
      case 3 :
      case 4 :
      case 6 :
        translation = 2;
        break;
      case 5 :
      case 7 :
      case 8 :
        translation = 1;
        break;
      default :
        UtilDebug.assert_("Unknown escape type.", false);
        break;
    }

    return(translation);
  }
}
