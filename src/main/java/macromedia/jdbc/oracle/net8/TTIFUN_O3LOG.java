/*
 * Builds and parses a login exchange. The constructor collects the user name and password, plus
 * client details from the user.name property, the local host name and a fixed program name.
 * streamOut writes a header of presence flags and B4 lengths for each field, then the field bytes:
 * raw when wireCSmatchesOracleCS is true, and as CLRs otherwise. streamIn then reads the key that
 * comes back, which getEncryptionKey exposes; the key stays null until streamIn runs.
 */
package macromedia.jdbc.oracle.net8;

import java.net.InetAddress;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class TTIFUN_O3LOG extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   3.1.2.0  $";

    private boolean encryptedPassword;
    private String userName;
    private byte[] userNameEncoded;
    private String password;
    private byte[] passwordEncoded;
    private String sysUserName;
    private byte[] sysUserNameEncoded;
    private String terminal = "unknown";
    private byte[] terminalEncoded;
    private String localhost;
    private byte[] localhostEncoded;
    private String progName;
    private byte[] progNameEncoded;
    private byte[] encryptionKey;
    private boolean wireCSmatchesOracleCS = true;

    /** Creates new TTIFUN_O3LOG */
    public TTIFUN_O3LOG (
			 boolean encPass,
			 String user,
			 String pass,
             boolean wireCSmatchesCS
             ) {
		this.wireCSmatchesOracleCS = wireCSmatchesCS;
		this.TTCCode = 3;
		// encPass true selects function code 0x51 and false selects 0x52; the same flag later sets
		// two header booleans.
		this.FUNCode = encPass ? 0x51 : 0x52;
		this.encryptedPassword = encPass;
	    this.userName = user;
		this.password = pass;
        this.sysUserName = System.getProperty("user.name");
        try {
            // Any failure in the host lookup falls back to "unknownclient".
            this.localhost = InetAddress.getLocalHost().getHostName();
        } catch(Exception ex) { localhost = "unknownclient"; }
        this.progName = "JDBC Connect Client";
    }

    public void streamOut (UtilByteOrderedDataWriter writer) throws UtilException {
	    // Each string is encoded with the writer's transliterator. The encoded arrays are kept in
	    // fields so the body written after the header uses the same bytes whose lengths the header
	    // announced.
	    userNameEncoded = writer.getTransliterator().encode(userName);
	    writeBoolean(writer,  userNameEncoded.length > 0);
	    // When the character sets differ, the user name, host and OS user lengths are sent as Java
	    // character counts, not encoded byte counts; the password, terminal and program name
	    // always use byte counts.
	    if(wireCSmatchesOracleCS) {
		writeB4(writer, userNameEncoded.length);
	    } else {
		writeB4(writer, userName.length());
	    }
	    passwordEncoded = writer.getTransliterator().encode(password);
	    writeBoolean(writer, passwordEncoded.length > 0);
	    writeB4(writer, passwordEncoded.length);
	    
	    writeB4Zero(writer);
	    writeB4Zero(writer);
	    writeB4Zero(writer);
	    writeBoolean(writer, false);

	    terminalEncoded = writer.getTransliterator().encode(terminal);
	    writeBoolean(writer, terminalEncoded.length > 0);
	    writeB4(writer, terminalEncoded.length);

	    localhostEncoded = writer.getTransliterator().encode(localhost);
	    writeBoolean(writer,  localhostEncoded.length>0);
	    if(wireCSmatchesOracleCS) {
		writeB4(writer, localhostEncoded.length);
	    } else {
		writeB4(writer, localhost.length());
	    }

	    sysUserNameEncoded = writer.getTransliterator().encode(sysUserName);
	    writeBoolean (writer,  sysUserNameEncoded.length>0);
	    if(wireCSmatchesOracleCS) {
		writeB4(writer, sysUserNameEncoded.length);
	    } else {
		writeB4(writer, sysUserName.length());
	    }
	    writeB4(writer, 4096);
	    writeBoolean (writer,  false);
	    writeB4Zero(writer);
	    
	    progNameEncoded = writer.getTransliterator().encode(progName);    
            writeBoolean (writer,  progNameEncoded.length>0);
            writeB4(writer, progNameEncoded.length);
	    writeB2Zero(writer);
	    writeB4Zero(writer);
		writeBoolean(writer, false);	
		writeB4Zero(writer);
		writeBoolean(writer, !this.encryptedPassword);
		writeB4(writer, 16);
	    	writeBoolean(writer,!this.encryptedPassword);

	    // In the matching case the field bytes are joined with no per-field lengths, so the reader
	    // relies on the header lengths.
	    if(wireCSmatchesOracleCS) {
		writer.writeBytes(userNameEncoded);
		writer.writeBytes(passwordEncoded);
		writer.writeBytes(terminalEncoded);
		writer.writeBytes(localhostEncoded);
		writer.writeBytes(sysUserNameEncoded);
		writer.writeString("");
		writer.writeBytes(progNameEncoded);
	    } else {
		// An empty user name or password is left out entirely, while the other fields are always
		// written as CLRs, where an empty one is a single 0 byte.
		if(userNameEncoded.length > 0) writeCLR(writer, userNameEncoded);
		if(passwordEncoded.length > 0) writeCLR(writer, passwordEncoded);
		writeCLR(writer, terminalEncoded);
		writeCLR(writer, localhostEncoded);
		writeCLR(writer, sysUserNameEncoded);
		writeCLR(writer, progNameEncoded);
	    }
    }


    public void streamIn (UtilByteOrderedDataReader reader) throws UtilException {
        int encKeyLength = TTIDataPacket.readB2(reader);
	    if(wireCSmatchesOracleCS) {
		// A length byte with its sign bit set makes readB2 negative, which is rejected with 1002.
		if (encKeyLength < 0) {
		    throw new UtilException(1002);
		}
		this.encryptionKey = new byte[encKeyLength];
		reader.readBytes(this.encryptionKey, 0, encKeyLength);
	    } else {
		// The key buffer is fixed at 16 bytes: a longer CLR throws 1002, and a shorter one leaves
		// the trailing bytes zero.
		this.encryptionKey = new byte[16];
		TTIDataPacket.readCLRInBuf(reader, this.encryptionKey, 16);
	    }
    }
    
    public byte[] getEncryptionKey() {
    	return this.encryptionKey;
    }

}
