/*
 * Records which kind of escape clause was parsed, as one of the integer codes below, along with
 * its text; subclasses add their own data and override resetEscapeData, calling this version so
 * the type goes back to NONE.
 */
package macromedia.jdbc.base;

public class BaseEscape { 

	private static String footprint = "$Revision:   3.0.2.0  $";

	private int escapeType = NONE;
	private String escapeTypeText;  

	public static final int NONE = 0;
	public static final int TIME = 1;
	public static final int DATE = 2;
	public static final int TIMESTAMP = 3;
	public static final int FUNCTION = 4; 
	public static final int OUTER_JOIN = 5;
	public static final int CALL_PROCEDURE = 6;
	public static final int CALL_FUNCTION = 7;
	public static final int ESCAPE = 8;
	/**
	 * These alias names share the values of the base codes, so TIME_ESCAPE equals TIME.
	 */
	public static final int TIME_ESCAPE = TIME;
	public static final int DATE_ESCAPE = DATE;
	public static final int TIMESTAMP_ESCAPE = TIMESTAMP;
	public static final int FN_ESCAPE = FUNCTION;
	public static final int OJ_ESCAPE = OUTER_JOIN;
	public static final int CALL_ESCAPE = CALL_PROCEDURE;
	public static final int EXEC_ESCAPE = CALL_FUNCTION;
	public static final int ESCAPE_ESCAPE = ESCAPE;


	// mechanism for resetting the escape data
	//
    public void resetEscapeData() { 
		// Only the type is reset; escapeTypeText keeps its last value.
		escapeType = NONE;
	}

	public final int getEscapeType() { 
		return escapeType;
	}
	
	final void setEscapeType(int inType) { 
		escapeType = inType;
	}
	
	public final String getEscapeTypeText() { 
		return escapeTypeText;
	}
	
	final void setEscapeTypeText(String inText) { 
		escapeTypeText = inText;
	}

}
