package macromedia.jdbc.base;

//--------------------------------------------------------------------
/**
* This class represents the core data for a JDBC function escape
* sequence. JDBC drivers should subclass this function to extend
* the functionality of the class such as storing additional data 
* elements or restricting the types of parameters allowed in a 
* parameter list for a given function type.
*/
public class BaseFunctionEscape extends BaseEscapeParameterList
{
	/**
	 * This string is never read inside the class.
	 */
	private static String footprint = "$Revision:   3.0.2.0  $";

	//--------------------------------------------------------------
	// Class Variables
	//--------------------------------------------------------------

	/** Type for this escape */
	private int functionType = BaseFunctionEscape.NONE;

	/** Text portion of this escapes type. */
	private String functionTypeText;

	//--------------------------------------------------------------
	// Class Constants
	//--------------------------------------------------------------

	/** Field is not initialized */
	public static final int NONE = 0;

	// String Functions

	/** String function type for JDBC ASCII() scalar function. */
	public static final int ASCII = 1;

	/** String function type for JDBC BIT_LENGTH() scalar function. */
	public static final int BIT_LENGTH = 2;

	/** String function type for JDBC CHAR() scalar function. */
	public static final int CHAR= 3;

	/** String function type for JDBC CHAR_LENGTH() scalar function. */
	public static final int CHAR_LENGTH = 4;

	/** String function type for JDBC CHARACTER_LENGTH() scalar function. */
	public static final int CHARACTER_LENGTH = 5;

	/** String function type for JDBC CONCAT() scalar function. */
	public static final int CONCAT = 6;

	/** String function type for JDBC DIFFERENCE() scalar function. */
	public static final int DIFFERENCE = 7;

	/** String function type for JDBC INSERT() scalar function. */
	public static final int INSERT = 8;

	/** String function type for JDBC LCASE() scalar function. */
	public static final int LCASE = 9;

	/** String function type for JDBC LEFT() scalar function. */
	public static final int LEFT = 10;

	/** String function type for JDBC LENGTH() scalar function. */
	public static final int LENGTH = 11;

	/** String function type for JDBC LOCATE() scalar function. */
	public static final int LOCATE = 12;

	/** String function type for JDBC LTRIM() scalar function. */
	public static final int LTRIM = 13;

	/** String function type for JDBC OCTET_LENGTH() scalar function. */
	public static final int OCTET_LENGTH = 14;

	/** String function type for JDBC POSITION() scalar function. */
	public static final int POSITION = 15;

	/** String function type for JDBC REPEAT() scalar function. */
	public static final int REPEAT = 16;

	/** String function type for JDBC REPLACE() scalar function. */
	public static final int REPLACE = 17;

	/** String function type for JDBC RIGHT() scalar function. */
	public static final int RIGHT = 18;

	/** String function type for JDBC RTRIM() scalar function. */
	public static final int RTRIM = 19;

	/** String function type for JDBC SOUNDEX() scalar function. */
	public static final int SOUNDEX = 20;

	/** String function type for JDBC SPACE() scalar function. */
	public static final int SPACE = 21;

	/** String function type for JDBC SUBSTRING() scalar function. */
	public static final int SUBSTRING = 22;

	/** String function type for JDBC UCASE() scalar function. */
	public static final int UCASE = 23;

	// Numeric functions

	/** Numeric function type for JDBC ABS() scalar function. */
	public static final int ABS = 24;

	/** Numeric function type for JDBC ACOS() scalar function. */
	public static final int ACOS = 25;
	
	/** Numeric function type for JDBC ASIN() scalar function. */
	public static final int ASIN = 26;

	/** Numeric function type for JDBC ATAN() scalar function. */
	public static final int ATAN = 27;

	/** Numeric function type for JDBC ATAN2() scalar function. */
	public static final int ATAN2 = 28;

	/** Numeric function type for JDBC CEILING() scalar function. */
	public static final int CEILING = 29;

	/** Numeric function type for JDBC COS() scalar function. */
	public static final int COS = 30;

	/** Numeric function type for JDBC COT() scalar function. */
	public static final int COT = 31;

	/** Numeric function type for JDBC DEGREES() scalar function. */
	public static final int DEGREES = 32;

	/** Numeric function type for JDBC EXP() scalar function. */
	public static final int EXP = 33;

	/** Numeric function type for JDBC FLOOR() scalar function. */
	public static final int FLOOR = 34;

	/** Numeric function type for JDBC LOG() scalar function. */
	public static final int LOG = 35;

	/** Numeric function type for JDBC LOG10() scalar function. */
	public static final int LOG10 = 36;

	/** Numeric function type for JDBC MOD() scalar function. */
	public static final int MOD = 37;

	/** Numeric function type for JDBC PI() scalar function. */
	public static final int PI = 38;

	/** Numeric function type for JDBC POWER() scalar function. */
	public static final int POWER = 39;

	/** Numeric function type for JDBC RADIANS() scalar function. */
	public static final int RADIANS = 40;

	/** Numeric function type for JDBC RAND() scalar function. */
	public static final int RAND = 41;

	/** Numeric function type for JDBC ROUND() scalar function. */
	public static final int ROUND = 42;

	/** Numeric function type for JDBC SIGN() scalar function. */
	public static final int SIGN = 43;

	/** Numeric function type for JDBC SIN() scalar function. */
	public static final int SIN = 44;

	/** Numeric function type for JDBC SQRT() scalar function. */
	public static final int SQRT = 45;

	/** Numeric function type for JDBC TAN() scalar function. */
	public static final int TAN = 46;

	/** Numeric function type for JDBC TRUNCATE() scalar function. */
	public static final int TRUNCATE = 47;


	// Date functions

	/** Date function type for JDBC CURRENT_DATE() scalar function. */
	public static final int CURRENT_DATE = 48;

	/** Date function type for JDBC CURRENT_TIME() scalar function. */
	public static final int CURRENT_TIME = 49;

	/** Date function type for JDBC CURRENT_TIMESTAMP() scalar function. */
	public static final int CURRENT_TIMESTAMP = 50;

	/** Date function type for JDBC CURDATE() scalar function. */
	public static final int CURDATE = 51;

	/** Date function type for JDBC CURTIME() scalar function. */
	public static final int CURTIME = 52;

	/** Date function type for JDBC DAYNAME() scalar function. */
	public static final int DAYNAME = 53;

	/** Date function type for JDBC DAYOFMONTH() scalar function. */
	public static final int DAYOFMONTH = 54;

	/** Date function type for JDBC DAYOFWEEK) scalar function. */
	public static final int DAYOFWEEK = 55;

	/** Date function type for JDBC JDBC DAYOFYEAR() scalar function. */
	public static final int DAYOFYEAR = 56;

	/** Date function type for JDBC EXTRACT() scalar function. */
	public static final int EXTRACT = 57;

	/** Date function type for JDBC HOUR() scalar function. */
	public static final int HOUR = 58;

	/** Date function type for JDBC MINUTE() scalar function. */
	public static final int MINUTE = 59;

	/** Date function type for JDBC MONTH() scalar function. */
	public static final int MONTH = 60;

	/** Date function type for JDBC MONTHNAME) scalar function. */
	public static final int MONTHNAME = 61;

	/** Date function type for JDBC NOW() scalar function. */
	public static final int NOW = 62;

	/** Date function type for JDBC QUARTER() scalar function. */
	public static final int QUARTER = 63;

	/** Date function type for JDBC SECOND() scalar function. */
	public static final int SECOND = 64;

	/** Date function type for JDBC TIMESTAMPADD() scalar function. */
	public static final int TIMESTAMPADD = 65;

	/** Date function type for JDBC TIMESTAMPDIFF() scalar function. */
	public static final int TIMESTAMPDIFF = 66;

	/** Date function type for JDBC WEEK() scalar function. */
	public static final int WEEK = 67;

	/** Date function type for JDBC YEAR() scalar function. */
	public static final int YEAR = 68;

	// System functions

	/** System function type for JDBC DATABASE() scalar function. */
	public static final int DATABASE = 69;

	/** System function type for JDBC IFNULL() scalar function. */
	public static final int IFNULL = 70;

	/** System function type for JDBC USER() scalar function. */
	public static final int USER = 71;	

	/** System function type for JDBC CONVERT() scalar function. */
	public static final int CONVERT = 72;	

	//--------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------

	/**
	* Access function for the function type
	*
	* @return function type.
	*/
	public final int getFunctionType()
	{
		return functionType;
	}

	/**
	* Access function for the function type text.
	*
	* @return function type text.
	*/
	public final String getFunctionTypeText()
	{
		return functionTypeText;
	}

	/**
	* Builds the function text including its parameters.
	*
	* @return formatted function text to include parameters.
	*/
	public final String getFunctionText()
	{
		// The result is the type text, a space, then the parameter list in parentheses, for
		// example "UCASE (x)".
		return getFunctionTypeText() + " (" + getAllParameters() + ")";
	}
	//--------------------------------------------------------------
	// Package Methods
	//--------------------------------------------------------------

	/**
	* Mutator for the function type
	*
	* @param functionType function type.
	*/
	final void setFunctionType(int functionType)
	{
		// This is package-private so that only parsing code in this package assigns the type.
		this.functionType = functionType;
	}

	/**
	* Mutator for the function type text.
	*
	* @param functionTypeText function type text.
	*/
	final void setFunctionTypeText(String functionTypeText)
	{
		this.functionTypeText = functionTypeText;
	}

	/**
	* Resets the items in this object to their null/default state.
	* Developers should be careful to call this when one of these objects
	* is reused to avoid old data from another object appearing in the reused
	* object.
	*/
	public void resetEscapeData()
	{
		// Only the type is reset here; the parameter data is cleared by the superclass.
		functionType = BaseFunctionEscape.NONE;
		super.resetEscapeData();
	}
}
