package macromedia.jdbc.db2.drda;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2LocalMessages;
import macromedia.util.UtilException;

/**
 * This class encodes DRDA bind requests.
 */
public class DRDABindRequest extends DRDARequest {


	private static String footprint = "$Revision:   3.5.1.1  $";

	/**
	 * Stays null until setPackageName is called. The consistency token below is built with this
	 * null name.
	 */
	protected String packageName = null;
	protected String isolationLevel;
	protected String defaultQualifier;
	protected String packageOwner;
	protected String collectionId;
	protected String packageVersion;

	protected int dynamicSections;
	protected boolean replace;

	protected DRDAPkgNamCsn packageConsistencyToken;


	/**
	 * The common setup for all DRDABindRequests.
	 */
	public DRDABindRequest (DB2ImplConnection   connection,
				DRDACommunication   comm,
				DRDAByteOrderedDataReader reader,
				DRDAByteOrderedDataWriter writer,
				String database,
				String collectionId,
				String isolationLevel,
				String defaultQualifier,
				String packageOwner,
				String packageVersion,
				boolean replace) {

		super(connection, comm, reader, writer);

		this.collectionId = collectionId;
		this.isolationLevel = isolationLevel;
		this.defaultQualifier = defaultQualifier;
		this.packageOwner = packageOwner;
		this.database = database;
		this.packageVersion = packageVersion;
		this.replace = replace;

		// The section number starts at 1. writeBNDSQLSTT sets it again for each statement.
		packageConsistencyToken = new DRDAPkgNamCsn(database, collectionId, packageName, 1, null);

	}


	public void setPackageName(String name) {
		this.packageName = name;
		// Keeps the token in step with the name; otherwise the token would still carry the null
		// name.
		packageConsistencyToken.setPackageName(name);
	}

       /**
	 * Write the DRDA BGNBND command.  This is the same regardless of the
	 * RDBNAM length.
	 */
	public void writeBGNBND() throws UtilException {
		// The returned position is patched by writePacketLength at the end. That call must stay
		// last, after the command length is closed.
		int BgnBndDSSPos = writePacketHeader((short)1, (short)0, (short)1);

		// The command length is backfilled once all options are written, so nothing may be added
		// after its writeCodePointLength call.
		int BgnBndPos = writeCodePoint((short)8194);

		// -- 22	RDBNAM	18	first 18 bytes of RDBNAM
		writer.writeInt16(22);
		// 22 = 2 length bytes + 2 code point bytes + 18 name bytes, blank padded with 0x40.
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString
			(database,
			comm.defaultCCSIDTransliterator,
			18,
			(byte)0x40);

		writePKGNAMCT(packageConsistencyToken);

		// package version, and with REPLACE also the version to be replaced,
		// are only sent to servers of type 3 at agent level 6 or above
		if (comm.DDMAgentLevel >= 6 && comm.serverType == SRVTYPE_MVS) {
			// The version has variable length, so its length field is backfilled after the string
			// is written.
			int extDiagPos = writeCodePoint((short)4420);
			writer.writeString(packageVersion);
			writeCodePointLength(extDiagPos);

			if (replace) {
				int deletePos = writeCodePoint((short)8493);
				writer.writeString(packageVersion);
				writeCodePointLength(deletePos);
			}
		}

		// each bind option below is 6 bytes: length, code point, value
		writer.writeInt16(6);
		writer.writeInt16(8475);
		writer.writeInt16(9244);

		writer.writeInt16(6);
		writer.writeInt16(8477);
		writer.writeInt16(9250);

		writer.writeInt16(6);
		writer.writeInt16(8496);
		writer.writeInt16(9274);

		// Server type 8 never receives this option.
		if (comm.serverType != SRVTYPE_AS400) {
			writer.writeInt16(6);
			writer.writeInt16(8454);
			writer.writeInt16(31);
		}

		// default qualifier, blank padded to 18 bytes
		if (defaultQualifier != null) {
			// Uses the same 22-byte layout as RDBNAM: 4 header bytes plus 18 padded bytes.
			writer.writeInt16(22);
			writer.writeInt16(8488);
			writer.writeFixedLengthEncodedString
				(defaultQualifier,
				comm.defaultCCSIDTransliterator,
				18,
				(byte)0x40);
		}

		writer.writeInt16(6);
		writer.writeInt16(8495);
		writer.writeInt16(1);

		writer.writeInt16(6);
		writer.writeInt16(8478);
		writer.writeInt16(9253);

		writer.writeInt16(6);
		writer.writeInt16(8485);
		writer.writeInt16(9266);

		// isolation level of the package
		int isolationCode;
		// isolationLevel must not be null. Matching ignores case, so "cs" selects the same code as
		// "CS".
		if (isolationLevel.equalsIgnoreCase("CHG")) {
			isolationCode = 9281;
		}
		else if (isolationLevel.equalsIgnoreCase("CS")) {
			isolationCode = 9282;
		}
		else if (isolationLevel.equalsIgnoreCase("ALL")) {
			isolationCode = 9283;
		}
		else if (isolationLevel.equalsIgnoreCase("RR")) {
			isolationCode = 9284;
		}
		else {
			// NC and NO share one code. Any other value throws INVALID_TRANSACTION_LEVEL with the
			// value as its detail.
			if (!isolationLevel.equalsIgnoreCase("NC") && !isolationLevel.equalsIgnoreCase("NO")) {
				String[] details = {isolationLevel};
				throw new UtilException(DB2LocalMessages.INVALID_TRANSACTION_LEVEL, details);
			}
			isolationCode = 9285;
		}
		writer.writeInt16(6);
		writer.writeInt16(8484);
		writer.writeInt16(isolationCode);

		// replace or keep an existing package
		writer.writeInt16(6);
		writer.writeInt16(8476);
		if (replace)
			writer.writeInt16(9247);
		else
			writer.writeInt16(9248);

		if (packageOwner != null) {
			// The owner is sent only when set, and its length is backfilled.
			int ownerPos = writeCodePoint((short)8497);
			writer.writeString(packageOwner);
			writeCodePointLength(ownerPos);
		}

		writer.writeInt16(6);
		writer.writeInt16(8498);
		writer.writeInt16(9239);

		writer.writeInt16(6);
		writer.writeInt16(8489);
		writer.writeInt16(9272);

		writer.writeInt16(6);
		writer.writeInt16(8482);
		writer.writeInt16(9257);

		writer.writeInt16(6);
		writer.writeInt16(8481);
		writer.writeInt16(9276);

		writer.writeInt16(6);
		writer.writeInt16(8480);
		writer.writeInt16(9254);

		writer.writeInt16(6);
		writer.writeInt16(8483);
		writer.writeInt16(9262);

		// The command length must be closed before the packet length that encloses it.
		writeCodePointLength(BgnBndPos);

		writePacketLength(BgnBndDSSPos);
	}


	public void writeBNDSQLSTT(String sql,
				 int    section,
				 BaseParameters parameterDescriptions) throws UtilException {

		// kept for writeSQLSTTVRB
		this.parameterDescriptions = parameterDescriptions;

		// chained to the statement object that follows
		int DssPktPos = writePacketHeader((short)1, (short)80, (short)1);

		int command = writeCodePoint((short)8196);

		// -- 22	RDBNAM	18	first 18 bytes of RDBNAM
		writer.writeInt16(22);
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString
			(database,
			comm.defaultCCSIDTransliterator,
			18,
			(byte)0x40);

		// Set before writePKGNAMCSN so the token carries this statement's section.
		packageConsistencyToken.setSectionNumber(section);

		writePKGNAMCSN(packageConsistencyToken);

		// 8 = 4 header bytes + the 4-byte section number.
		writer.writeInt16(8);
		writer.writeInt16(8471);
		writer.writeInt32(section);

		writeCodePointLength(command);
		writePacketLength(DssPktPos);

		// the statement object is chained only if the
		// parameter object follows it
		int stmtPktPos;
		// Chain flag 80 is set only when a parameter object follows. Otherwise this packet ends
		// the chain.
		if (parameterDescriptions != null)
			stmtPktPos = writePacketHeader((short)3, (short)80, (short)1);
		else
			stmtPktPos = writePacketHeader((short)3, (short)0, (short)1);

		int sqlstt = writeCodePoint((short)9236);
		writer.writeEncodedStringWithLength32(sql, comm.SingleByteClientTransliterator);
		writeCodePointLength(sqlstt);
		writePacketLength(stmtPktPos);

		// optional SQLSTTVRB
		if (parameterDescriptions != null) {
			// The last packet in the chain, so it is unchained.
			int varPktPos = writePacketHeader((short)3, (short)0, (short)1);
			int sqlsttvrbPos = writeCodePoint((short)9241);
			writeSQLSTTVRB();
			writeCodePointLength(sqlsttvrbPos);
			writePacketLength(varPktPos);
		}
	}


	/**
	 * Write the DRDA ENDBND command.
	 */
	public void writeENDBND(int cmtrqs) throws UtilException {
		//assume it's not chained
		int enddsspos = writePacketHeader((short)1, (short)0, (short)1);
		int endbandpos = writeCodePoint((short)8201);

		// -- 22	RDBNAM	18	first 18 bytes of RDBNAM
		writer.writeInt16(22);
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString
			(database,
			comm.defaultCCSIDTransliterator,
			18,
			(byte)0x40);

		writePKGNAMCT(packageConsistencyToken);

		writer.writeInt16(6);
		writer.writeInt16(8487);
		// cmtrqs is sent as a 16-bit value inside a 6-byte option.
		writer.writeInt16(cmtrqs);

		writeCodePointLength(endbandpos);
		writePacketLength(enddsspos);
	}


     /**
	 * drop package and write PKGNAMCT data stream
	 */
	public void writeDRPPKG() throws UtilException {
		//assume it's not chained
		int enddsspos = writePacketHeader((short)1, (short)0, (short)1);
		int endbandpos = writeCodePoint((short)8199);

		// -- 22	RDBNAM	18	first 18 bytes of RDBNAM
		writer.writeInt16(22);
		writer.writeInt16(8464);
		writer.writeFixedLengthEncodedString
			(database,
			comm.defaultCCSIDTransliterator,
			18,
			(byte)0x40);

		// Writes the package name form, not PKGNAMCT. The version is sent here for every server
		// type, unlike BGNBND.
		super.writePKGNAM(packageConsistencyToken);

		// package version
		int extDiagPos = writeCodePoint((short)4420);
		writer.writeString(packageVersion);
		writeCodePointLength(extDiagPos);

        writeCodePointLength(endbandpos);
		writePacketLength(enddsspos);
	}


	/**
	 * Handle the bind specific reply code points, delegating the rest.
	 */
	public boolean processCodePoint(int dssLength,
			int codePoint,
			BaseWarnings warnings) throws SQLException {

		try { 
			switch (codePoint) {
				// The bodies of these code points are skipped by reading dssLength bytes.
				case 47:
				case 53:
					reader.readAndDiscardBytes(dssLength);
					return true;

				case 8710:
					// The error is stored rather than thrown, and the code point counts as
					// handled.
					exception = comm.exceptions.getException(DB2LocalMessages.BIND_PROCESS_NOT_ACTIVE);
					return true;

				case 8712:
					exception = comm.exceptions.getException(DB2LocalMessages.BEGIN_BIND_FAILED);
					return true;

				case 8713:
					exception = comm.exceptions.getException(DB2LocalMessages.BIND_PROCESS_ACTIVE);
					return true;

				// Accepted without reading any body.
				case 8728:
					return true;

				default: 
					return super.processCodePoint(dssLength, codePoint, warnings);
			} 
		}
		catch(UtilException e) {
			// Converts reader errors into SQLException for the caller.
			throw comm.exceptions.getException(e);
		}
	}


	/**
	 * Write the SQLSTTVRB object describing the statement's parameters:
	 * a count followed by one entry per parameter.
	 */
	private void writeSQLSTTVRB() throws UtilException {

		try { 
			// servers other than types 3 and 8 get little endian data
			if (comm.serverType != SRVTYPE_MVS && 
				comm.serverType != SRVTYPE_AS400) {
				// Must be matched by setToBigEndian at the end, so that later writes are
				// big-endian again.
				writer.setToLittleEndian();
			}
			
			// Parameters are 1-based in get(), hence i+1.
			writer.writeInt16(parameterDescriptions.count());
			for (int i=0; i<parameterDescriptions.count(); i++) {
				BaseParameter descSQLDA = parameterDescriptions.get(i+1, 1);

				// write out null SQLHEADER
				writer.writeInt16(0);
				writer.writeInt16(0);

				// length field: 4 bytes below agent level 6 (except server
				// type 8), 8 bytes otherwise; zero for Types.OTHER
				if (comm.DDMAgentLevel < 6 && comm.serverType != SRVTYPE_AS400) {
					// 1111 is java.sql.Types.OTHER, which is sent with a length of zero. Other
					// types send 44.
					if (descSQLDA.sqlType == 1111)
						writer.writeInt32(0);
					else
						writer.writeInt32(44);
				}
				else {
					if (descSQLDA.sqlType == 1111)
						writer.writeInt64(0L);
					else
						writer.writeInt64(44L);
				}

				// Java type -> internal DB2 representation
				writer.writeInt16(JdbcToDB2Type(descSQLDA.sqlType, false));

				// CCSID
				if (descSQLDA.sqlType == 1111)
					writer.writeInt16(0);
				else
					writer.writeInt16(comm.clientSBCS);

				String outputValue = descSQLDA.getString(-1, comm.exceptions);

				if (outputValue != null) {

					// The value and its 32-bit length are written big-endian for every server
					// type.
					writer.setToBigEndian();

					writer.writeEncodedStringWithLength32(outputValue,
									  comm.SingleByteClientTransliterator);
					
					if (comm.serverType != SRVTYPE_MVS && comm.serverType != SRVTYPE_AS400)
						writer.setToLittleEndian();
				} else
					writer.writeInt16(0); //value field for null is non-existing

				writer.writeInt32(0);
			}

			// Restores the default byte order for whatever is written next.
			writer.setToBigEndian();
		}
		catch(SQLException e) {
			// Any SQLException becomes driver error 6024, and the original detail is dropped.
			throw new UtilException(6024);
		}
	}
}
