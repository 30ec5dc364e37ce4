/*
 * Builds a describe request for either a cursor id or a SQL text, and parses the column
 * descriptions the server sends back. The request goes out through streamOut. The reply is read by
 * streamIn, which builds one OracleColumn per described column into a BaseColumns collection.
 * getColumnDescriptions returns that collection, which is null until streamIn has run.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.oracle.OracleColumn;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TTIFUN_ODNY extends TTIFUNDataPacket {

	private static String footprint = "$Revision:   3.2.1.0  $";

	private short cid;
	private String SQLToDescribe;
	private BaseColumns columnDescriptions;
	private int nrColumns;
	private boolean wireCSmatchesOracleCS = true;

	/**
	 * Constructs an ODNY packet for a cursor
	 *
	 * @param currentcid cursor id
	 *
	 */
	public TTIFUN_ODNY(short currentcid, boolean isWireCharSetMatchesOracleCharSet) {
		TTCCode = 3;
		FUNCode = 98;

		wireCSmatchesOracleCS = isWireCharSetMatchesOracleCharSet;

		cid = currentcid;
		SQLToDescribe = "";

		// Stays -1 until streamIn replaces it with the column count read from the reply.
		nrColumns = -1;
	}

	/**
	 * Constructs an ODNY packet, with sql as parameter
	 */
	public TTIFUN_ODNY(String sql, boolean isWireCharSetMatchesOracleCharSet) {
		TTCCode = 3;
		FUNCode = 98;

		wireCSmatchesOracleCS = isWireCharSetMatchesOracleCharSet;

		// Cursor id 0 goes with a describe by SQL text, where the statement bytes carry the
		// request.
		cid = 0;
		SQLToDescribe = sql;

		nrColumns = -1;
	}

	/**
	 * Writes the data into the stream
	 * @param out output stream
	 * @exception UtilException if exception occurs
	 */
	public void streamOut(UtilByteOrderedDataWriter out) throws UtilException {
		byte[] internalBytes = out.getTransliterator().encode(SQLToDescribe);

		writeB1(out,(byte)7);
		writeB2(out,cid);
		writeBoolean(out,internalBytes.length > 0);

		// When character sets match, the length sent is the encoded byte count, otherwise the
		// string's character count; if 3 characters encode to 6 bytes, 6 is sent in the first case
		// and 3 in the second.
		if (wireCSmatchesOracleCS) {
			writeB4(out,internalBytes.length);
		} else {
			writeB4(out,SQLToDescribe.length());
		}

		writeB4(out,2);
		writeBoolean(out,true);
		writeBoolean(out,true);

		if (wireCSmatchesOracleCS) {
			out.writeBytes(internalBytes);
		} else {
			// An empty statement writes no body at all in the non-matching case.
			if (internalBytes.length > 0) {
				writeCLR(out,internalBytes);
			}
		}
	}

	/**
	 * Reads the column descriptions from the reader
	 * @param in byte ordered reader
	 * @exception UtilException if stream fails
	 */
	public void streamIn(UtilByteOrderedDataReader in) throws UtilException {
		byte[] nameBytes;
		String columnName;

		columnDescriptions = new BaseColumns();
		nrColumns = readB2(in);
		for (int i = 0; i < nrColumns; ++i) {
			byte retDataType = readB1(in);
			// readB1 returns a signed byte, so negative values get 256 added to land in 0..255;
			// for example -76 becomes type 180.
			int dataType = retDataType < 0 ? retDataType + 256 : retDataType;
			byte flags =  readB1(in);
			byte colMaxLen = readB1(in);
			short charSet;
			// Only these type codes carry a two-byte character set id; every other type carries
			// one byte.
			if (dataType ==  2 || dataType == 180 || dataType == 181 || dataType == 231) {
				charSet = readB2(in);
			} else {
				charSet = (short) readB1(in);
			}
			// Every field must be read in wire order, even those not passed to the column, or the
			// next column's fields would be misread.
			int maxLen = readB4(in); 
			int maxLen1 = readB4(in); 
			int maxLen2 = readB4(in); 
			nameBytes = readVCS(in);
			short schemaNameLen = readB2(in);
			short typeNameLen = readB2(in);
			byte scale = readB1(in);
			byte precision = readB1(in);
			byte csetEnc = readB1(in); 
			nameBytes = readVCS(in);
			// The column name is decoded with the reader's transliterator.
			columnName = in.getTransliterator().decode(nameBytes, 0, nameBytes.length);
			byte[] unknown8 = readVCS(in);
			nameBytes = readVCS(in);
			OracleColumn column;
			column = new OracleColumn(dataType,columnName,maxLen,colMaxLen,charSet,precision,typeNameLen,scale);
			columnDescriptions.add(column);
		}
	}

	/**
	 * Returns the column descriptions read by streamIn
	 */
	public BaseColumns getColumnDescriptions() {
		return columnDescriptions;
	}
}
