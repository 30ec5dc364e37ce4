package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * Request packet for one OALL7 call: it can parse, bind, define, execute and fetch in one round
 * trip. Which of these run depends on the option bits.
 */
public class TTIFUN_OALL7 extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.2.1.1  $";

	/* for all purposes */
	private short cid;
	private int options;   //OPTNAME

	/* input args */
	private String sqlStmt;
	private String dbLink;

	private int[] inVector;
	private int[] outVector;

	//bind array
	private int[] paramDataType;
	private int[] paramPrecision;
	private int[] paramScale;
	private int[] paramMaxlength;

	//define array
	private int[] BcaDataType;
	private int[] BcaPrecision;
	private int[] BcaScale;
	private int[] BcaMaxlength;
	private int[] BcaCharSet;
	private int[] BcaCharForm;

	private boolean outVecRet;
	private int definedColCount;
	private int boundParamCount;

	private boolean wireCSmatchesOracleCS = true;

	/* Options defined for parameters */
	public static final int OPTPARSE	   = 0x1;	/* exec: parse if set */
	public static final int OPTBIND        = 0x8;   /* bind if set */
	public static final int OPTDEFINE      = 0x10;	/* define */
	public static final int OPTEXECUTE     = 0x20;  /* execute */
	public static final int OPTFETCH       = 0x40;  /* fetch if set */
	public static final int OPTCANCEL      = 0x80;  /* cancel if set */
	public static final int OPTCOMMIT      = 0x100; /* Commit */
	public static final int OPTAXACTFE     = 0x200;
	public static final int OPTSNDIOV      = 0x400;
	public static final int OPTNOPLSQL      = 0x8000;


	/**
	 * Constructs olall data packet
	 * @param cidVal cursor id
	 * @param _options what operations to perform
	 */
	public TTIFUN_OALL7(short cidVal, int _options ) {
		TTCCode = 3;
		FUNCode = 71;
		wireCSmatchesOracleCS = true;

		options     = _options;
		cid         = cidVal;
		sqlStmt     = "";
		dbLink      = "";
		outVecRet   = false;

		// Seven B4 slots, all sent as is by streamOut. Slot 1 holds the fetch row count (see
		// SetFetchArraySize); the others keep these fixed start values.
		inVector    = new int[7];
		inVector[0] = 1;
		inVector[1] = 1;
		inVector[2] = 0;
		inVector[3] = 0;
		inVector[4] = 0;
		inVector[5] = 0;
  		inVector[6] = 0;

		// Two slots until streamIn swaps in an array of the length the reply gives. Only its
		// length goes out in streamOut.
		outVector   = new int[2];
		/* initialized when needed */
		definedColCount  = 0;
		boundParamCount  = 0;
		BcaDataType      = null;
	}

	/**
	 * Constructs olall data packet
	 * @param cidVal cursor id
	 */
	public TTIFUN_OALL7(short cidVal) {
		// Default call: parse and execute, with the OPTNOPLSQL bit set.
		this(cidVal,OPTPARSE | OPTEXECUTE | OPTNOPLSQL);
	}

	/**
	 * sets the sql statement
	 * @param newSqlStmt The new SqlStmt value
	 * @param isWireCharSetMatchOracleCharSet flag for character set matches
	 */
	public void SetSqlStmt(String newSqlStmt, boolean isWireCharSetMatchOracleCharSet) {
		wireCSmatchesOracleCS = isWireCharSetMatchOracleCharSet;
		sqlStmt=newSqlStmt;
	}

	/**
	 * sets the sql statement
	 * @param newSqlStmt The new SqlStmt value
	 */
	public void SetSqlStmt(String newSqlStmt) {
		wireCSmatchesOracleCS = true;
		sqlStmt=newSqlStmt;
	}

	/**
	 * sets the options parameter
	 * @param newOpt new parameter options
	 */
	public void SetOptions(int newOpt) {	  
		options = newOpt;
	}

	/**
	 * gets the options parameter
	 * @return options parameter
	 */
	public int GetOptions() {
		return options;
	}

	/**
	 * sets the fetch array size
	 * @param fetchArray size
	 */
	public void SetFetchArraySize(int fetchArray) {
		inVector[1] = fetchArray; /* num fetch iterations */
	}

	/**
	 *  "arrayCount" number of bind variables
	 * @param arrayCount the arrayCount
	 */
	public void SetBindArraySize(int arrayCount) {
		// Allocates fresh arrays each time, so earlier bindParam values are lost. Call this before
		// bindParam, with a count at least as large as the highest position used.
		boundParamCount = arrayCount;
		paramDataType	= new int[boundParamCount];
		paramPrecision  = new int[boundParamCount];
		paramScale	  	= new int[boundParamCount];
		paramMaxlength	= new int[boundParamCount];
	}

	/**
	 * sets the define array size
	 * @param arrayCount defined array size
	 */
	public void SetDefineArraySize(int arrayCount) {
		definedColCount = arrayCount;
		// Arrays are only reallocated when they must grow. A smaller count reuses the old arrays,
		// and only the first definedColCount entries are sent.
		if (BcaDataType == null ||
				(BcaDataType != null && arrayCount > BcaDataType.length)) {
			// allocate arrays of new size.
			BcaDataType		= new int[definedColCount];
			BcaPrecision 	= new int[definedColCount];
			BcaScale 		= new int[definedColCount];
			BcaMaxlength 	= new int[definedColCount];
			BcaCharSet 		= new int[definedColCount];
			BcaCharForm		= new int[definedColCount];
		}
	}

	/**
	 * Binds the stream and adds it to the binding array position
	 * @param position ordered array position
	 * @param dataType data type
	 * @param precision
	 * @param scale
	 * @param maxLength
	 */
	public void bindParam(int position, int dataType, int precision, int scale, int maxLength) {
		// Positions are 1-based. Position 1 fills index 0, and position 0 throws
		// ArrayIndexOutOfBoundsException.
		paramDataType[position - 1] 	= dataType;
		paramPrecision[position - 1] 	= precision;
		paramScale[position - 1] 		= scale;
		paramMaxlength[position - 1] 	= maxLength;
	}

	/**
	 * defines the column
	 * @param position ordered array position
	 * @param destype the destination type
	 * @param precision
	 * @param scale
	 * @param maxLength
	 * @param charset
	 * @param charform
	 */
	public void defineCol(int position, int destype, int precision, int scale, int maxLength, int charset, int charform) {
		BcaDataType[position - 1]	= destype;
		BcaPrecision[position - 1]	= precision;
		BcaScale[position - 1]		= scale;
		BcaMaxlength[position - 1]	= maxLength;
		BcaCharSet[position - 1]	= charset;
		BcaCharForm[position - 1]	= charform;
	}

	/**
	 * defines the column
	 * @param position ordered array position
	 * @param destype the destination type
	 * @param precision
	 * @param scale
	 * @param maxLength
	 */
	public void defineCol(int position, int destype, int precision, int scale, int maxLength) {
		defineCol(position, destype, precision, scale, maxLength, 0, 0);
	}

	/**
	 * Writes the data into the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
		byte[] internalBytes = null;

		writeB4(out, options);
		writeB2(out, cid);
		// Without the parse bit no statement text is sent, and the field is cleared for good, not
		// just for this send.
		if (0 == (options & OPTPARSE)) {
			sqlStmt = "";
		}

		writeBoolean(out, sqlStmt.length() > 0);

		internalBytes = out.getTransliterator().encode(sqlStmt);
		// When the character sets match, the length is the encoded byte count. Otherwise it is the
		// character count, and the text goes as a CLR chunk below.
		if (wireCSmatchesOracleCS) {
			writeB4(out, internalBytes.length);
		} else {
			writeB4(out, sqlStmt.length());
		}

		writeBoolean(out, dbLink.length() > 0);
		writeB4(out, dbLink.length());

		// Every vector and array is announced as a presence flag plus a count before any data. The
		// data sections below must follow in the same order.
		writeBoolean(out, inVector.length > 0);
		writeB4(out, inVector.length);

		writeBoolean(out, outVector.length > 0);
		writeB4(out, outVector.length);

		writeBoolean(out, outVecRet);

		writeBoolean(out, definedColCount > 0);
		writeB4(out, definedColCount);

		writeBoolean(out, boundParamCount > 0);
		writeB4(out, boundParamCount);

		if (wireCSmatchesOracleCS) {
			out.writeBytes(internalBytes);
		} else {
			// An empty statement writes no CLR chunk at all, so nothing is sent for it.
			if (internalBytes.length > 0) {
				writeCLR(out, internalBytes);
			}
		}
		
		out.writeString(dbLink);

		for (int invec = 0; invec < inVector.length; invec++) {
			writeB4(out, inVector[invec]);
		}
		for (int column = 0; column < definedColCount; column++) {
			// Each define entry holds type, a constant 1, precision, scale, max length, two zero
			// B4s, a zero B1 and a zero B2, then charset and char form. The byte casts keep only
			// the low 8 bits.
			writeB1(out, (byte) BcaDataType[column]);
			writeB1(out, (byte) 1);
			writeB1(out, (byte) BcaPrecision[column]);
			writeB1(out, (byte) BcaScale[column]);
			writeB4(out, BcaMaxlength[column]);
			writeB4(out, 0);
			writeB4(out, 0);
			writeB1(out, (byte) 0);
			writeB2(out, (short) 0);
			writeB2(out, (short) BcaCharSet[column]);
			writeB1(out, (byte) BcaCharForm[column]);
		}
		for (int param = 0; param < boundParamCount; param++) {
			// Bind entries use the define layout, but charset and char form are always written as
			// zero.
			writeB1(out, (byte) paramDataType[param] );
			writeB1(out, (byte) 1);
			writeB1(out, (byte) paramPrecision[param]);
			writeB1(out, (byte) paramScale[param]);
			writeB4(out, paramMaxlength[param]);
			writeB4(out, 0);
			writeB4(out, 0);
			writeB1(out, (byte) 0);
			writeB2(out, (short) 0);
			writeB2(out, (short) 0);
			writeB1(out, (byte) 0);
		}
	}

	/**
	 * Constructs the object from the reader
	 * @param in byte ordered reader
	 * @exception UtilException if stream fails
	 */
	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {

		int tmpOutVecLen = 0;
		// The reply holds a B2 count followed by that many B4 values, and they replace outVector.
		tmpOutVecLen = readB2(in);
		outVector = new int[tmpOutVecLen];
		for (int i = 0; i < tmpOutVecLen; i++) {
			 outVector[i] = readB4(in);
		}
	}

}
