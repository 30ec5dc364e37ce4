package macromedia.jdbc.base;

/**
 * Holds the kind of the JDBC escape clause being parsed, one of the constants below.
 */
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
	public static final int TIME_ESCAPE = TIME, DATE_ESCAPE = DATE, TIMESTAMP_ESCAPE = TIMESTAMP, FN_ESCAPE = FUNCTION, OJ_ESCAPE = OUTER_JOIN, CALL_ESCAPE = CALL_PROCEDURE, EXEC_ESCAPE = CALL_FUNCTION, ESCAPE_ESCAPE = ESCAPE;


	// mechanism for resetting the escape data
	//
    public void resetEscapeData() { 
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
