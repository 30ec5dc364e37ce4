package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseCallEscape;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseFunctionEscape;
import macromedia.jdbc.base.BaseTimestampEscape;
import macromedia.util.UtilDebug;

/**
 * An escape translator for SQL Server.
 * This uses the default translations in BaseEscapeTranslator
 * where possible.
 */
public class SQLServerEscapeTranslator extends BaseEscapeTranslator
{
	private static String footprint="$Revision:   3.0.2.0  $";

	/**
	 * Returns an enum value indicating whether an escape token needs
	 * to be include in the translation of a SQL statement.
	 * @param escapeType is the JDBC type of the escape.
	 * @return an enum value indicating if an escape token is required.
	 */
	public int getTranslationNeeded(int escapeType)
	{
		int currentValue = 0;
		switch (escapeType) {
			case 1:
			case 3:
			case 4:
			case 6:
			case 7:
				// Types 1, 3, 4, 6 and 7 get 2, types 2 and 5 get 0, and type 8 gets 1.
				currentValue = 2;	
				break;
			case 2:
			case 5:
				currentValue = 0;
				break;
			case 8:
				currentValue = 1;
				break;
		default:
			// An unknown type fires the debug assert, and if that returns, 0 is used.
			UtilDebug.assert_("Unknown escape type.", false);
		    currentValue = 0;
		}
		return currentValue;
	}

	/**
	 * Translates a BaseCallEscape into a String which satisfies the escape sequence requested.
	 * The call is translated into an EXEC statement.
	 * @param callEscape is the escape to translate.
	 * @return a String which satisfies the escape sequence requested.
	 */
	public String translateCallEscape(BaseCallEscape callEscape)
	{
		String result = new String("EXEC ");

		// If there is a return value parameter, the "? = " must be added.
		if (callEscape.getEscapeType() == 7) {
				// Type 7 is a call with a return value, so it becomes "EXEC ? = proc params".
				result = result + "? = ";
		}
				result = result + callEscape.getProcedureName() + " " + callEscape.getAllParameters();
		return result;
	}

	/**
	 * Translates a BaseFunctionEscape into a String which satisfies the escape sequence requested.
	 * BaseFunctionEscape will contain the function type, and iff a CONVERT function the data type.
	 * @param functionEscape is the escape to translate.
	 * @return a String which satisfies the escape sequence requested.
	 */
	public String translateFunctionEscape(BaseFunctionEscape functionEscape)
	{
		String result = null;

		switch (functionEscape.getFunctionType()) 
		{
		  	case 72: // The CONVERT escape.
				// The CONVERT is passed on as a {fn} escape, with the type prefixed by SQL_.
				String outStr = new String("{fn CONVERT(");
				outStr += functionEscape.getParameter(1) + ", SQL_";
				String dataType = functionEscape.getParameter(2).toString();
				// TIME, DATE and TIMESTAMP are matched by prefix and ignoring case, so "date"
				// becomes SQL_TYPE_date. TIMESTAMP also matches the "TIME" prefix.
				if (dataType.regionMatches(true, 0, "TIME", 0, 4)
				|| dataType.regionMatches(true, 0, "DATE", 0, 4)
				|| dataType.regionMatches(true, 0, "TIMESTAMP", 0, 9)) {
					outStr += "TYPE_";
				}
				result = outStr + dataType + ")}"; // Append the DATA TYPE.
				// Other function types return null, and this flag stays unchanged for them.
				translatedToEscape = true;
		}

		return result;
	}

	/**
	 * Translates a BaseTimestampEscape into a String which satisfies the escape sequence requested.
	 * BaseTimestampEscape will return a timestamp, time, or date.
	 * @param timestampEscape is the escape to translate.
	 * @return a String which satisfies the escape sequence requested.
	 */
	public String translateTimestampEscape(BaseTimestampEscape timestampEscape)
	{
		String result = null;

		switch (timestampEscape.getEscapeType()) 
		{
			case 1: 
			case 3: 
				String frac = timestampEscape.getSecondsFraction();
				// Only fractions longer than 3 digits are rewritten, so "123456" becomes "123" and
				// adds warning 7008. A shorter fraction or a date escape returns null.
				if (frac != null && frac.length() > 3) { // Fraction of seconds
                        // contains more than 3 digits, so we need to trim.
					StringBuffer outStr = new StringBuffer();
					if (timestampEscape.getEscapeType() == 3) {
						outStr.append("{ts '");
						outStr.append(timestampEscape.getYear()).append("-");
						outStr.append(timestampEscape.getMonth()).append("-");
						outStr.append(timestampEscape.getDay()).append(" ");
					} else { // Time escape.
						outStr.append("{t '");
					}
					outStr.append(timestampEscape.getHour()).append(":");
					outStr.append(timestampEscape.getMinutes()).append(":");
					outStr.append(timestampEscape.getSeconds()).append(".");
					// The fraction is cut off, not rounded.
					outStr.append(frac.substring(0, 3)).append("'}");
					result = outStr.toString();
                    // Log the fact that we had to trim.
                    warnings.add(7008);
					translatedToEscape = true;
				}
				break;
			default:
			// Use result null.
				break;
		}

		return result;
	}
}
