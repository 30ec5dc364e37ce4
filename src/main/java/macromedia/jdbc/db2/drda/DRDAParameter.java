package macromedia.jdbc.db2.drda;

import macromedia.jdbc.base.BaseParameter;

/**
 * Holds the FDOCA type, length and scale of one parameter together with its BaseParameter. The
 * constructor leaves isLobLocator false and lobLength 0.
 */
public class DRDAParameter {	

	// ----------------------------- Class Fields -----------------------------
    
    /**
     * This static string is the source control version of this class.
     */
    private static String footprint = "$Revision:   3.1.1.0  $";

    //---------------------------Member Fields------------------------------

    /**
     * parameter type from FDOCA
     */
    public int fdocaType;

    /**
     * parameter length from FDOCA
     */
    public int fdocaLen;

    /**
     * parameter scale from FDOCA
     */
    public int fdocaScale;	    

    public boolean isOutParam;  

    public boolean isLobLocator;
    public long lobLength; //length of the lob
    BaseParameter baseParam;

    
    // ---------------------------Constructors--------------------------------

	public DRDAParameter(BaseParameter baseParam,int fdocaType, int fdocaLen, int fdocaScale, boolean isOutParam) {
		this.baseParam = baseParam;
		this.fdocaType = fdocaType;
		this.fdocaScale = fdocaScale;
		this.fdocaLen = fdocaLen;
		this.isOutParam = isOutParam;
	}
}
