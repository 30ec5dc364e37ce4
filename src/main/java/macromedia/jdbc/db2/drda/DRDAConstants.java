package macromedia.jdbc.db2.drda;

public class DRDAConstants
{

	/**
	 * Revision tag kept as a string; nothing in this class reads it.
	 */
	static String footprint = "$Revision:   3.7.1.0  $";

	public static final byte EBCDICspace = 0x40;

	// CCSID codes provided by DB2
	public static final int DB2_UTF8 = 1208;

	public static final int DB2_UCS2 = 1200;

	public static final int DB2_EBCDIC_500 = 500;

	public static final int DB2_EBCDIC = 37;

	public static final int DB2_LATIN1 = 1252;

	public static final String DB2_LATIN1_STR = "1252";

	// Types of transactions for RDBCMM
	public static final int TRANS_COMMIT = 1;

	public static final int TRANS_ROLLBACK = 2;

	/**
	 * Largest packet size, 32768 bytes, one more than MAXLL (32767).
	 */
	public static final int MAX_PACKET_SIZE = 32768;

	// SQL states and codes reported for dynamic commit / rollback
	public static final String DYN_COMMIT_SQLSTATE = "2D528";

	/**
	 * Commit and rollback share SQLCODE -426; only the SQLSTATE tells them apart.
	 */
	public static final int DYN_COMMIT_SQLCODE = -426;

	public static final String DYN_RLLBAK_SQLSTATE = "2D529";

	public static final int DYN_RLLBAK_SQLCODE = -426;

	// List of servers
	public static final int SRVTYPE_NT = 1;

	public static final int SRVTYPE_AIX = 2;

	public static final int SRVTYPE_MVS = 3;

	public static final int SRVTYPE_LINUX = 4;

	public static final int SRVTYPE_SUN = 5;

	public static final int SRVTYPE_HPUX = 6;

	public static final int SRVTYPE_LINUX390 = 7;

	public static final int SRVTYPE_AS400 = 8;

	public static final String QTDSQL370 = "QTDSQL370";

	public static final String QTDSQL400 = "QTDSQL400";

	public static final String QTDSQLX86 = "QTDSQLX86";

	public static final String QTDSQLASC = "QTDSQLASC";

	/**
	 * Defaults below are public, non-final statics, so any class can reassign them at runtime for
	 * every connection.
	 */
	public static String DEFAULT_AFFIRMATIVE_PROP = "true";

	public static String DEFAULT_NEGATIVE_PROP = "false";

	public static String DEFAULT_GRANTEE_PROP = "PUBLIC";

	public static String DEFAULT_DEC_DELIMITER_PROP = ".";

	public static String DEFAULT_DEC_PRECISION_PROP = "31";

	public static String DEFAULT_STR_DELIMITER_PROP = "'";

	public static String DEFAULT_ISOLATION_LEVEL_PROP = "CS";

	public static String DEFAULT_TIME_FORMAT_PROP = "ISO";

	public static String DEFAULT_DATE_FORMAT_PROP = "ISO";

	public static String DEFAULT_CHAR_SUBTYPE_PROP = "SYSD";

	public static String DEFAULT_CREATE_CONTROL_PROP = "NE";

	public static String DEFAULT_COLLECTION_ID_PROP = "DEFAULT";

	public static String DEFAULT_PACKAGE_NAME = "DDTEK";

	public static String DEFAULT_VERNAME_PROP = "01";

	/**
	 * Numeric form of DEFAULT_DYNAMIC_SECTIONS_STRING; keep both at 100 if either changes.
	 */
	public static int DEFAULT_DYNAMIC_SECTIONS_PROP = 100;

	public static String DEFAULT_DYNAMIC_SECTIONS_STRING = "100";

	public static final int CSN_SIZE = 68;

	public static final String DEFAULT_CNSTKN = "JDBC4DB2";

	// Bind phases
	public static final int BEGIN_BIND = 1;

	public static final int BIND_SQL = 2;

	public static final int END_BIND = 3;

	public static final short RDB_OPTIONAL = 0x241D;

	public static final short RDB_REQUIRED = 0x241C;

	// boolean properties
	public static int BOOL_CREATEPACKAGE = 1;

	public static int BOOL_DROPPACKAGE = 2;

	public static int BOOL_EXPLAINSTATEMENTS = 3;

	public static int BOOL_FORCEFIXROW = 4;

	public static int BOOL_GRANTEXECUTE = 5;

	public static int BOOL_WITHHOLDCURSORS = 6;

	public static int BOOL_RELEASEATCOMMIT = 7;

	public static int BOOL_REPLACEPACKAGE = 8;

	public static int BOOL_REVOKEAUTH = 9;

	// numeric properties
	public static int NUMB_DECIMALPREPCISION = 1;

	public static int NUMB_DYNAMICSECTIONS = 2;

	// string properties
	public static int STRN_ADDRESSTOKEN = 1;

	public static int STRN_ADDTOCREATETABLE = 2;

	public static int STRN_BLOCKPROTOCOL = 3;

	public static int STRN_COLLID = 4;

	public static int STRN_CREATECONTROL = 5;

	public static int STRN_DATABASENAME = 7;

	public static int STRN_DATEFORMAT = 8;

	public static int STRN_DECIMALDELIMITER = 9;

	public static int STRN_DEFAULTCHARSUBTYPE = 10;

	public static int STRN_GRANTEE = 11;

	public static int STRN_ISOLATIONLEVEL = 12;

	public static int STRN_LOCATION = 13;

	public static int STRN_OSARCH = 14;

	public static int STRN_OSNAME = 15;

	public static int STRN_OWNER = 16;

	public static int STRN_PACKAGENAME = 17;

	public static int STRN_PASSWORD = 18;

	public static int STRN_PORTNUMBER = 19;

	public static int STRN_QUALIFIER = 20;

	public static int STRN_SERVERNAME = 21;

	public static int STRN_STRINGDELIMITER = 22;

	public static int STRN_TIMEFORMAT = 23;

	public static int STRN_USER = 24;

	public static int STRN_VERSIONNAME = 25;

	// Security mechanisms
	public static final int SECMEC_DCESEC = 0x01;

	public static final int SECMEC_USRIDPWD = 0x03;

	public static final int SECMEC_USRIDONL = 0x04;

	public static final int SECMEC_USRIDNWPWD = 0x05;

	public static final int SECMEC_USRSBSPWD = 0x06;

	public static final int SECMEC_USRENCPWD = 0x07;

	// Maximum number of statements per DB2 program
	public static final int MAX_STMT_NUM = 32;

	// Maximum statement size
	public static final int MAX_STMT_SIZE = 32765;

	// Maximum number of tables referenced in a single SELECT statement
	public static final int MAX_TBLS_IN_SELECT = 15;

	// Maximum length of a schema name.
	public static final int MAX_SCHEMA_LEN = 8;

	// Maximum length of a procedure name.
	public static final int MAX_PROC_NAME_LEN = 18;

	// Maximum length of a SQL literal.
	public static final int MAX_LITERAL_LEN = 254;

	// Maximum number of remote databases we can concurrently connect to.
	public static final int MAX_CONNECTIONS = 10;

	// Special values for DB2 for OS/390

	// Maximum length of an OS/390 location name.
	public static final int MAX_LOC_NAME_LEN_MVS = 16;

	// Maximum number of columns in an OS/390 index.
	public static final int MAX_COLS_IN_IDX_MVS = 64;

	// Maximum number of columns in an OS/390 table.
	public static final int MAX_SQL_COLUMNS_MVS = 750;

	// Maximum length of an OS/390 index.
	public static final int MAX_INDEX_LEN_MVS = 254;

	// Maximum length of an OS/390 column name.
	public static final int MAX_COL_NAME_LEN_MVS = 18;

	// Maximum row size for OS/390.
	public static final int MAX_ROW_SIZE_MVS = 0;

	// Version levels
	public static final int VER_MVS5 = 15;

	public static final int VER_MVS6 = 16;

	public static final int VER_MVS7 = 17;

	// Special values for DB2 UDB

	// Maximum length of a UDB database name.
	public static final int MAX_DDB_NAME_LEN_UDB = 16;

	// Maximum number of columns in a UDB index.
	public static final int MAX_COLS_IN_IDX_UDB = 16;

	// Maximum number of columns in a UDB table.
	public static final int MAX_SQL_COLUMNS_UDB = 500;

	// Maximum length of a UDB index.
	public static final int MAX_INDEX_LEN_UDB = 1024;

	// Maximum length of a UDB column name.
	public static final int MAX_COL_NAME_LEN_UDB = 30;

	// Maximum length of a UDB procedure name.
	public static final int MAX_PROC_NAME_LEN_UDB7 = 128;

	// Maximum row size for UDB.
	public static final int MAX_ROW_SIZE_UDB = 0;

	// Version levels
	public static final int VER_UDB6 = 26;

	public static final int VER_UDB7 = 27;

	// DRDA error codes
	public static int DRDAERRSQLCA = 1;

	public static int DRDAERRRM = -4000;

	public static int DRDAERRDEALLOC = -4020;

	public static int DRDAERRMGR = -4021;

	public static int DRDAERRBINDACT = -4050;

	public static int DRDAERRBINDNA = -4051;

	public static int DRDAERRCMDAUTH = -4053;

	public static int DRDAERRRDBAUTH = -4060;

	public static int DRDAERRRDBNF = -4061;

	public static int DRDAERRCMD = -4070;

	public static int DRDAERROBJ = -4071;

	public static int DRDAERRPARMNSP = -4072;

	public static int DRDAERRPARM = -4073;

	public static int DRDAERRRPYNSP = -4074;

	// Syntax error reason codes
	public static short CD_NOERR = 0x0000;

	public static short CD_MDDTYPE = 0x0113;

	public static short CD_NOSUPPORT = 0x0105;

	public static short CD_BADVALUE = 0x0107;

	public static short CD_LENGTH = 0x010B;

	public static short CD_HEADER = 0x0101;

	public static short CD_LONGDSS = 0x010C;

	public static short CD_FORMAT = 0x0104;

	public static short CD_CPNTNFD = 0x010E;

	// DRDA Severity Codes
	public static final int ERRORSVRCOD = 0x08;

	public static final int WARNSVRCOD = 0x04;

	public static final int INFOSVRCOD = 0x00;

	// Maximum size that can be specified in an LL field
	public static final int MAXALLOC = 65535;

	// Maximum value that can be specified in the LL field
	public static final int MAXLL = 32767;

	// Manager level length
	public static final int MGRLVLLEN = 32;

	// DRDA constants

	// DRDA Header Length
	public static final int DRDA_HEADERLEN = 6;

	// DDM GDS identifier
	public static final short DDMGDSID = 0xD0;

	// DSS Header Flags
	public static final short RSVD = (short) 0x80;

	public static final short CHAIN = (short) 0x40;

	public static final short CNTERR = 0x20;

	public static final short CORRID = 0x10;

	public static final short NOFLAGS = 0x00;

	/**
	 * Mask of every defined DSS header flag bit (0x80|0x40|0x20|0x10 = 0xF0); the low four bits of
	 * the same byte carry the DSS type, which TYPMASK selects.
	 */
	public static final short FLAGMASK = (short) (RSVD | CHAIN | CNTERR | CORRID);

	// DSS Header Types
	public static final short REQDSS = 0x01; // Request DSS

	public static final short RPYDSS = 0x02; // Reply DSS

	public static final short OBJDSS = 0x03; // Object DSS

	public static final short COMDSS = 0x04; // Communications DSS

	/**
	 * Shares type bits 0x05 in the low nibble, as the other DSS types do.
	 */
	public static final short REQDSS_NOREPLY = 0x05;

	// Datastream code points
	public static final short TYPMASK = 0x000F; // 4 bit mask

	// Format Descriptors
	// FDODSC_SDA refers to the short descriptor
	public static final short FDODSC_SDA = 0x70;

	// FDODSC_RLO refers to the row layout description
	public static final short FDODSC_RLO = 0x71;

	// FDODSC_GDA refers to the long descriptor
	public static final short FDODSC_GDA = 0x75;

	// FDODSC_NGDA refers to no LID, no LL for GDA descriptors
	public static final short FDODSC_NGDA = 0x76;

	public static final short FDODSC_MDD = 0x78;

	public static final short FDODSC_CPT = 0x7F;

	public static final short FDODSC_ISD = 0x7E;

	/**
	 * The fields below with value 0xFF are cast to short because the hex literal is an int; the
	 * cast keeps the value 255, since 0xFF fits in a short.
	 */
	public static final short FDOCANULL = (short) 0xFF;

	public static final short FDOCAHIBIT = (short) 0x80;

	/**
	 * Clears the high bit of an LL value; the result never exceeds MAXLL (32767).
	 */
	public static final short LLMASK = (short) 0x7FFF;

	/**
	 * High bit of a 16-bit LL field; LLMASK (0x7FFF) drops it, so an LL of 0x8010 masks to 0x0010,
	 * i.e. 16.
	 */
	public static final int LLHIBIT = 0x8000;

	public static final short SQLCANULL = (short) 0xFF;

	public static final short SQLCAXNULL = (short) 0xFF;

	public static final short SQLERRDELIMITER = (short) 0xFF;

	public static final short EXCSATRD_CHAINED_WITH_SYNCRRD = 0x0003;

	// DSS Header Types
	public static final short NOCHAIN_DSSTYPE5 = 0x0003;

	public static final short CHAINED_DSSTYPE5 = 0x0004;

	public static final int FOR_BIT_DATA = 0xFFFF;

	// DRDA Datatypes

	public static final int DB2_DATE = 0x180;

	public static final int DB2_DATENULL = 0x181;

	public static final int DB2_FDODESC = 0x182;

	public static final int DB2_TIME = 0x184;

	public static final int DB2_TIMENULL = 0x185;

	/**
	 * In each DB2_* type pair the odd code is the nullable form of the even one, e.g. 0x188 and
	 * 0x189.
	 */
	public static final int DB2_TIMESTAMP = 0x188;

	public static final int DB2_TIMESTAMPNULL = 0x189;

	public static final int DB2_BLOB = 0x194;

	public static final int DB2_BLOBNULL = 0x195;

	public static final int DB2_CLOB = 0x198;

	public static final int DB2_CLOBNULL = 0x199;

	public static final int DB2_BLOB_LOCATOR = 0x3C0;

	public static final int DB2_BLOBNULL_LOCATOR = 0x3C1;

	public static final int DB2_CLOB_LOCATOR = 0x3C4;

	public static final int DB2_CLOBNULL_LOCATOR = 0x3C5;

	public static final int DB2_CHAR = 0x1C4;

	public static final int DB2_CHARNULL = 0x1C5;

	public static final int DB2_LONGVARCHAR = 0x1C8;

	public static final int DB2_LONGVARCHARNULL = 0x1C9;

	public static final int DB2_VARCHAR = 0x1C0;

	public static final int DB2_VARCHARNULL = 0x1C1;

	public static final int DB2_GRAPHIC = 0x1D4;

	public static final int DB2_GRAPHICNULL = 0x1D5;

	public static final int DB2_LONGVARGRAPHIC = 0x1D8;

	public static final int DB2_LONGVARGRAPHICNULL = 0x1D9;

	public static final int DB2_VARGRAPHIC = 0x1D0;

	public static final int DB2_VARGRAPHICNULL = 0x1D1;

	public static final int DB2_FLOAT = 0x1E0;

	public static final int DB2_FLOATNULL = 0x1E1;

	public static final int DB2_DECIMAL = 0x1E4;

	public static final int DB2_DECIMALNULL = 0x1E5;

	public static final int DB2_NUMERIC = 0x1E8;

	public static final int DB2_NUMERICNULL = 0x1E9;

	public static final int DB2_LARGEINTEGER = 0x1EC;

	public static final int DB2_LARGEINTEGERNULL = 0x1ED;

	public static final int DB2_INTEGER = 0x1F0;

	public static final int DB2_INTEGERNULL = 0x1F1;

	public static final int DB2_SMALLINTEGER = 0x1F4;

	public static final int DB2_SMALLINTEGERNULL = 0x1F5;

	public static final int DB2_COBOL = 0x1F8;

	public static final int DB2_COBOLIDX = 0x1F9;

	/**
	 * Has the same value as DB2_NUMERIC (0x1E8), so a switch on these codes cannot list both.
	 */
	public static final int DB2_ZONEDDECIMAL = 0x1E8;

	/**
	 * Has the same value as DB2_NUMERICNULL (0x1E9).
	 */
	public static final int DB2_ZONEDDECIMALNULL = 0x1E9;

	public static final int DB2_ROWID = 0x388;

	public static final int DB2_ROWIDNULL = 0x389;

	/**
	 * Fixed char strings run from 1 to 254 bytes, as the DRDA_FCS comment states.
	 */
	public static final int DRDA_FCS_SIZE = 254;

	public static final int DRDA_LVCS_SIZE = 32700;

	/**
	 * 32700 data bytes plus 4 more gives 32704.
	 */
	public static final int DRDA_LVB_SIZE = DRDA_LVCS_SIZE + 4; // Length of Varying -Length Bytes

	public static final int DRDA_VCS_SIZE = 32672;

	public static final int DRDA_BF8_SIZE = 0x08;

	public static final int DRDA_BF4_SIZE = 0x04;

	/**
	 * Length 0 for DRDA_FD, as no fixed size is given here.
	 */
	public static final int DRDA_FD_SIZE = 0x00;

	public static final int DRDA_I8_SIZE = 0x08;

	public static final int DRDA_I4_SIZE = 0x04;

	public static final int DRDA_I2_SIZE = 0x02;

	/**
	 * Size 0x0A is 10 bytes, 0x08 is 8 and 0x1A is 26, matching the date, time and timestamp
	 * format comments.
	 */
	public static final int DRDA_D_SIZE = 0x0A;

	public static final int DRDA_T_SIZE = 0x08;

	public static final int DRDA_TS_SIZE = 0x1A;

	/**
	 * 0x06 gives 6 digits of fractional seconds.
	 */
	public static final int DRDA_TS_NANOS = 0x06;

	// Data Stream formats of objects sent over DRDA.
	public static final short DRDA_I4 = 0x02; // 4 byte signed integer

	public static final short DRDA_NI4 = 0x03; // 4 byte signed integer (NULL capable)

	public static final short DRDA_I2 = 0x04; // 2 byte binary signed integer

	public static final short DRDA_NI2 = 0x05; // 2 byte binary signed integer (NULL capable)

	public static final short DRDA_BF8 = 0x0A; // 8 byte floating point

	public static final short DRDA_NBF8 = 0x0B; // 8 byte floating point (NULL capable)

	public static final short DRDA_BF4 = 0x0C; // 4 byte floating point

	public static final short DRDA_NBF4 = 0x0D; // 4 byte floating point (NULL capable)

	public static final short DRDA_FD = 0x0E;

	public static final short DRDA_NFD = 0x0F;

	public static final short DRDA_ZD = 0x10; // Zoned Decimal

	public static final short DRDA_NZD = 0x11; // Zoned Decimal (NULL capable)

	public static final short DRDA_I8 = 0x16; // 8 byte signed integer

	public static final short DRDA_NI8 = 0x17; // 8 byte signed integer (NULL capable)

	public static final short DRDA_D = 0x20; // 10 byte packed decimal date

	public static final short DRDA_ND = 0x21; // 10 byte packed decimal date (NULL capable)

	public static final short DRDA_T = 0x22; // 8 byte packed decimal time

	public static final short DRDA_NT = 0x23; // 8 byte packed decimal time (NULL capable)

	public static final short DRDA_TS = 0x24; // 26 byte packed decimal timestamp

	public static final short DRDA_NTS = 0x25; // 26 byte packed decimal timestamp (NULL capable)

	public static final short DRDA_FB = 0x26; // Fixed Byte String (for FOR BIT DATA types and BINARY types)

	public static final short DRDA_NFB = 0x27; // Fixed Byte String (NULL capable) (for FOR BIT DATA types and BINARY
												// types)

	public static final short DRDA_VB = 0x28; // Varying Length Byte String (<= 255 bytes)

	public static final short DRDA_NVB = 0x29; // Varying Length Byte String (<= 255 bytes) (NULL capable)

	public static final short DRDA_LVB = 0x2A; // Length of Varying -Length Bytes

	public static final short DRDA_NLVB = 0x2B; // Length of Varying -Length Bytes (NULL capable)

	public static final short DRDA_FCS = 0x30; // Fixed CHAR string, 1 to 254 bytes

	public static final short DRDA_NFCS = 0x31; // Fixed CHAR string, 1 to 254 bytes (NULL capable)

	public static final short DRDA_VCS = 0x32; // Varying Length Character String (<= 255 bytes)

	public static final short DRDA_NVCS = 0x33; // Varying Length Character String (<= 255 bytes) (NULL capable)

	public static final short DRDA_LVCS = 0x34; // Length of Varying -Length Characters

	public static final short DRDA_NLVCS = 0x35; // Length of Varying -Length Characters (NULL capable)

	public static final short DRDA_FCD = 0x36; // FOR SBCS DATA Fixed length character string

	public static final short DRDA_NFCD = 0x37; // FOR SBCS DATA Fixed length character string (NULL capable)

	public static final short DRDA_VCD = 0x38; // FOR SBCS DATA Varying Length Character String (<= 255 bytes)

	public static final short DRDA_NVCD = 0x39; // FOR SBCS DATA Varying Length Character String (<= 255 bytes) (NULL
												// capable)

	public static final short DRDA_LVCD = 0x3A; // FOR SBCS DATA Length of Varying -Length Characters

	public static final short DRDA_NLVCD = 0x3B; // FOR SBCS DATA Length of Varying -Length Characters (NULL capable)

	public static final short DRDA_FCM = 0x3C; // FOR MBCS DATA Fixed length character string

	public static final short DRDA_NFCM = 0x3D; // FOR MBCS DATA Fixed length character string (NULL capable)

	public static final short DRDA_VCM = 0x3E; // FOR MBCS DATA Varying Length Character String (<= 255 bytes)

	public static final short DRDA_NVCM = 0x3F; // FOR MBCS DATA Varying Length Character String (<= 255 bytes) (NULL
												// capable)

	public static final short DRDA_LVCM = 0x40; // FOR MBCS DATA Length of Varying -Length Characters

	public static final short DRDA_NLVCM = 0x41; // FOR MBCS DATA Length of Varying -Length Characters (NULL capable)

	public static final short DRDA_OB = 0xC8; // OS_390 binary

	public static final short DRDA_NOB = 0xC9; // OS_390 binary (NULL capable)

	public static final short DRDA_OCS = 0xCA; // OS_390 SBCS string

	public static final short DRDA_NOCS = 0xCB; // OS_390 SBCS string (NULL capable)

	public static final short DRDA_OC = 0xCE; // OS_390 MBCS string

	public static final short DRDA_NOC = 0xCF; // OS_390 MBCS string (NULL capable)

	public static final short DRDA_OBL = 0x18; // OS_390 DBCS string

	public static final short DRDA_NOBL = 0x19; // OS_390 DBCS string (NULL capable)

	public static final short DRDA_OCL = 0x1A; // OS_390 DBCS string

	public static final short DRDA_NOCL = 0x1B; // OS_390 DBCS string (NULL capable)

	public static final short DRDA_RI = 0x1E; // UDB Unqualified Row ID

	public static final short DRDA_NRI = 0x1F; // UDB Unqualified Row ID (NULL capable)

	// Codepoints

	public static final short CPNT_OUTOVR = 0x2415;

	public static final short CPNT_AGENT = 0x1403;

	public static final short CPNT_BNDCHKEXS = 0x211B;

	public static final short CPNT_BNDCRTCTL = 0x211D;

	public static final short CHECK_ONLY = 0x2421;

	public static final short NO_ERRORS = 0x2422;

	public static final short ERR_ALLOW = 0x2423;

	public static final short CPNT_BNDEXPOPT = 0x2130;

	public static final short EXPALL = 0x243B;

	public static final short EXPNON = 0x243A;

	public static final short CPNT_CCSIDDBC = 0x119D;

	public static final short CPNT_CCSIDMBC = 0x119E;

	public static final short CPNT_CCSIDSBC = 0x119C;

	public static final short CPNT_CCSIDMGR = 0x14CC;

	public static final short CPNT_CMNAPPC = 0x1444;

	public static final short CPNT_CMNTCPIP = 0x1474;

	public static final short CPNT_CODPNT = 0x000C;

	public static final short CPNT_CNNTKN = 0x1070;

	public static final short CPNT_CRRTKN = 0x2135;

	public static final short CPNT_DECDELPRD = 0x243C;

	public static final short CPNT_DECPRC = 0x2106;

	public static final short CPNT_DEPERRCD = 0x119B;

	public static final short CPNT_DFTRDBCOL = 0x2128;

	public static final short CPNT_DGRIOPRL = 0x212F;

	/**
	 * The -1 and 1 values pair with CPNT_DGRIOPRL, read as parallel or single processing.
	 */
	public static final int PROCESS_PARALELL = -1;

	public static final int PROCESS_SINGLE = 1;

	public static final short CPNT_DSCERRCD = 0x2101;

	public static final short CPNT_DSCSQLSTT = 0x2008;

	public static final short CPNT_DSCRDBTBL = 0x2012;

	public static final short CPNT_DTALCKST = 0x115C;

	public static final short CPNT_EXTNAM = 0x115E;

	public static final short CPNT_FDODSCOFF = 0x2118;

	public static final short CPNT_FDOPRMOFF = 0x212B;

	public static final short CPNT_FDOTRPOFF = 0x212A;

	public static final short CPNT_FORGET = 0x1186;

	public static final short CPNT_FRCFIXROW = 0x2410;

	public static final short CPNT_IPADDR = 0x11E8;

	public static final short CPNT_LMTBLKPRC = 0x2417;

	public static final short CPNT_LOGNAME = 0x1184;

	public static final short CPNT_LOGTSTMP = 0x1185;

	public static final short CPNT_MAXSCTNBR = 0x2127;

	public static final short CPNT_MAXRSLCNT = 0x2140;

	public static final short CPNT_MAXBLKEXT = 0x2141;

	public static final short CPNT_MGRLVLLS = 0x1404;

	public static final short CPNT_NBRROW = 0x213A;

	public static final short CPNT_OUTEXP = 0x2111;

	public static final short CPNT_OUTOVROPT = 0x2147;

	public static final short CPNT_PASSWORD = 0x11A1;

	public static final short CPNT_PKGATHOPT = 0x211E;

	public static final short KEEP_AUTH = 0x2425;

	public static final short REVOKE_AUTH = 0x2424;

	public static final short CPNT_PKGDFTCC = 0x119A;

	public static final short CPNT_PKGDFTCST = 0x2125;

	public static final short SYS_DEFAULT = 0x2432;

	public static final short SUBTYPE_BITS = 0x2433;

	public static final short SUBTYPE_SBCS = 0x2434;

	public static final short SUBTYPE_MBCS = 0x2435;

	public static final short CPNT_PKGISOLVL = 0x2124;

	public static final short CPNT_ISOLVLCHG = 0x2441;

	public static final short CPNT_ISOLVLCS = 0x2442;

	public static final short CPNT_ISOLVLALL = 0x2443;

	public static final short CPNT_ISOLVLRR = 0x2444;

	public static final short CPNT_ISOLVLNC = 0x2445;

	public static final short CPNT_PKGNAM = 0x210A;

	public static final short CPNT_PKGNAMCSN = 0x2113;

	public static final short CPNT_PKGNAMCT = 0x2112;

	public static final short CPNT_PKGOWNID = 0x2131;

	public static final short CPNT_PKGRPLOPT = 0x211C;

	public static final short PKG_REPLACE = 0x241F;

	public static final short PKG_NOREPLACE = 0x2420;

	public static final short CPNT_PKGRPLVRS = 0x212D;

	public static final short CPNT_PKGSNLST = 0x2139;

	public static final short CPNT_PRCCNVCD = 0x113F;

	public static final short CPNT_PRCNAM = 0x2138;

	public static final short CPNT_PRDID = 0x112E;

	public static final short CPNT_PRDDTA = 0x2104;

	public static final short CPNT_PSSWRD = 0x11B4;

	public static final short CPNT_QRYRELSCR = 0x213C;

	public static final short CPNT_QRYROWNBR = 0x213D;

	public static final short CPNT_QRYRFRTBL = 0x213E;

	public static final short CPNT_QRYBLKCTL = 0x2132;

	/**
	 * Same value as CPNT_LMTBLKPRC (0x2417).
	 */
	public static final short LIMIT_BLOCK = 0x2417;

	/**
	 * Same value as CPNT_FRCFIXROW (0x2410).
	 */
	public static final short FORCE_FIXROW = 0x2410;

	public static final short FIXED_ROW = 0x2418;

	public static final short CPNT_QRYBLKSZ = 0x2114;

	public static final short CPNT_QRYDSC = 0x241A;

	public static final short CPNT_QRYDTA = 0x241B;

	public static final short CPNT_QRYPRCTYP = 0x2102;

	public static final short CPNT_RDB = 0x240F;

	public static final short CPNT_RDBACCCL = 0x210F;

	public static final short CPNT_RDBALWUPD = 0x211A;

	/**
	 * The 0xF1 and 0xF0 flags are reused by RETURN_SQLDA and NO_SQLDA; the meaning comes from the
	 * codepoint they follow.
	 */
	public static final short ALLOW_UPDATE = (short) 0x00F1;

	public static final short READ_ONLY = (short) 0x00F0;

	public static final short CPNT_RDBCMTOK = 0x2105;

	public static final short CPNT_RDBINTTKN = 0x2103;

	public static final short CPNT_RDBNAM = 0x2110;

	/**
	 * Fixed length of an RDB name field, 22 bytes.
	 */
	public static final int RDBNAM_LEN = 22;

	public static final short CPNT_RDBRLSOPT = 0x2129;

	public static final int RELEASE_ON_COMMIT = 0x2438;

	public static final int RELEASE_ON_DISCONNECT = 0x2439;

	public static final short CPNT_RLSCONV = 0x119F;

	public static final short CPNT_RSCNAM = 0x112D;

	public static final short CPNT_RSCTYP = 0x111F;

	public static final short CPNT_RSNCOD = 0x1127;

	public static final short CPNT_RSYNCTYP = 0x11EA;

	public static final short CPNT_RSYNCMGR = 0x14C1;

	public static final short CPNT_RSLSETFLG = 0x2142;

	public static final short CPNT_RTNSQLDA = 0x2116;

	public static final short RETURN_SQLDA = (short) 0x00F1;

	public static final short NO_SQLDA = (short) 0x00F0;

	public static final short CPNT_SECCHK = 0x106E;

	public static final short CPNT_SECCHKCD = 0x11A4;

	public static final short CPNT_SECMEC = 0x11A2;

	/**
	 * Length 6 for the SECMEC field and 4 for SECMGRNM, given in bytes.
	 */
	public static final short SECMECLEN = 0x06;

	public static final short CPNT_SECMGR = 0x1440;

	public static final short CPNT_SECMGRNM = 0x1196;

	public static final short SECMGRNMLEN = 0x0004;

	public static final short CPNT_SECTKN = 0x11DC;

	public static final short CPNT_SNAADDR = 0x11E9;

	public static final short CPNT_SQLAM = 0x2407;

	public static final short CPNT_SQLCINRD = 0x240B;

	public static final short CPNT_SQLRSLRD = 0x240E;

	public static final short CPNT_SQLCSRHLD = 0x211F;

	public static final short CPNT_SQLSTTNBR = 0x2117;

	public static final short CPNT_SQLOBJNAM = 0x243E;

	public static final short CPNT_SRVCLSNM = 0x1147;

	public static final short CPNT_SRVDGN = 0x1153;

	public static final short CPNT_SRVLST = 0x244E;

	public static final short CPNT_SRVNAM = 0x116D;

	public static final short CPNT_SRVRLSLV = 0x115A;

	public static final short CPNT_STRDELAP = 0x2426;

	public static final short CPNT_STTDATFMT = 0x2122;

	public static final short ISO_DATE = 0x2429;

	public static final short USA_DATE = 0x242A;

	public static final short EURO_DATE = 0x242B;

	/**
	 * Follows EURO_DATE (0x242B) in the date format sequence.
	 */
	public static final short JIS_DATE = 0x242C;

	public static final short CPNT_STTDECDEL = 0x2121;

	public static final short CPNT_STTSTRDEL = 0x2120;

	public static final short CPNT_STTTIMFMT = 0x2123;

	public static final short ISO_TIME = 0x242E;

	public static final short USA_TIME = 0x242F;

	public static final short EURO_TIME = 0x2430;

	public static final short JIS_TIME = 0x2431;

	public static final short CPNT_SVRCOD = 0x1149;

	public static final short CPNT_SYNCPTMGR = 0x14C0;

	public static final short CPNT_SYNCTYPE = 0x1187;

	public static final short PREPARE_TO_COMMIT = 0x0001;

	public static final short MIGRATE_TO_RESYNC_SERVER = 0x0002;

	public static final short COMMIT_UOW = 0x0003;

	public static final short ROLLBACK_UOW = 0x0004;

	public static final short REQUEST_TO_COMMIT = 0x0005;

	public static final short FORGET_UOW = 0x0006;

	public static final short REQUEST_LOG_INFO = 0x0008;

	public static final short REQUEST_NEW_UOW = 0x0009;

	public static final short UOW_MIGRATED = 0x000A;

	public static final short CPNT_SYNCRRD = 0x126D;

	public static final short CPNT_SYNERRCD = 0x114A;

	public static final short CPNT_TCPHOST = 0x11DD;

	public static final short CPNT_UOWDSP = 0x2115;

	public static final short CPNT_UOWID = 0x11AA;

	public static final short CPNT_UOWSTATE = 0x11AC;

	public static final short CPNT_USRID = 0x11A0;

	public static final short CPNT_VRSNAM = 0x1144;

	public static final short CPNT_XID = 0x1801;

	public static final short CPNT_XIDSHR = 0x1802;

	public static final short UOW_COMMITTED = 0x0001;

	public static final short UOW_ROLLED_BACK = 0x0002;

	public static final short CPNT_SQLERRM = 0x2213;

	// Manager Level Codepoints
	public static final short CPNT_EXCSAT = 0x1041;

	public static final short CPNT_ACCSEC = 0x106D;

	// RDB Command Codepoints
	public static final short CPNT_ACCRDB = 0x2001;

	public static final short CPNT_PRPSQLSTT = 0x200D;

	public static final short CPNT_EXCSQLSTT = 0x200B;

	public static final short CPNT_OPNQRY = 0x200C;

	public static final short CPNT_CNTQRY = 0x2006;

	public static final short CPNT_CLSQRY = 0x2005;

	public static final short CPNT_EXCSQLIMM = 0x200A;

	public static final short CPNT_RDBCMM = 0x200E;

	public static final short CPNT_RDBRLLBCK = 0x200F;

	public static final short CPNT_BGNBND = 0x2002;

	public static final short CPNT_BNDSQLSTT = 0x2004;

	public static final short CPNT_ENDBND = 0x2009;

	public static final short CPNT_DRPPKG = 0x2007;

	public static final short CPNT_REBIND = 0x2010;

	public static final short CPNT_SYNCCTL = 0x1055;

	public static final short CPNT_SYNCRSY = 0x1069;

	// DTA Objects
	public static final short CPNT_EXTDTA = 0x146C;

	public static final short CPNT_EXCSATRD = 0x1443;

	public static final short CPNT_ACCSECRD = 0x14AC;

	public static final short CPNT_FDODTA = 0x147A;

	public static final short CPNT_FDODSC = 0x0010;

	public static final short CPNT_SQLCARD = 0x2408;

	public static final short CPNT_SQLDARD = 0x2411;

	public static final short CPNT_SQLDTA = 0x2412;

	public static final short CPNT_SQLDTARD = 0x2413;

	public static final short CPNT_SQLSTT = 0x2414;

	public static final short CPNT_RDBUPDRM = 0x2218;

	public static final short CPNT_RSLSETRM = 0x2219;

	public static final short CPNT_SQLSTTVRB = 0x2419;

	public static final short CPNT_TYPDEFNAM = 0x002F;

	public static final short CPNT_TYPDEFOVR = 0x0035;

	// Constant for Prepared Sql Statements

	public static final short CPNT_TYPSQLDA = 0x2146;

	/**
	 * RETURN_SELECT_INFO (0) and RETURN_PARAM_INFO (1) are values of CPNT_TYPSQLDA.
	 */
	public static final short RETURN_SELECT_INFO = 0x0000;

	public static final short RETURN_PARAM_INFO = 0x0001;

	public static final short CPNT_SYNCCRD = 0x1248;

	public static final short CPNT_SYNCLOG = 0x106F;

	// Reply Message Reply Data Codepoints
	public static final short CPNT_ABNUOWRM = 0x220D;

	public static final short CPNT_ACCRDBRM = 0x2201;

	public static final short CPNT_AGNPRMRM = 0x1232;

	public static final short CPNT_BGNBNDRM = 0x2208;

	public static final short CPNT_SECCHKRM = 0x1219;

	public static final short CPNT_CMDATHRM = 0x121C;

	public static final short CPNT_CMDCHKRM = 0x1254;

	public static final short CPNT_CMDNSPRM = 0x1250;

	public static final short CPNT_DSCINVRM = 0x220A;

	public static final short CPNT_DTAMCHRM = 0x220E;

	public static final short CPNT_ENDQRYRM = 0x220B;

	public static final short CPNT_ENDUOWRM = 0x220C;

	public static final short CPNT_MGRDEPRM = 0x1218;

	public static final short CPNT_MGRLVLRM = 0x1210;

	public static final short CPNT_OBJNSPRM = 0x1253;

	public static final short CPNT_OPNQFLRM = 0x2212;

	public static final short CPNT_OPNQRYRM = 0x2205;

	public static final short CPNT_PKGBNARM = 0x2206;

	public static final short CPNT_PKGBPARM = 0x2209;

	public static final short CPNT_PRCCNVRM = 0x1245;

	public static final short CPNT_PRMNSPRM = 0x1251;

	public static final short CPNT_QRYNOPRM = 0x2202;

	public static final short CPNT_QRYPOPRM = 0x220F;

	public static final short CPNT_RDBACCRM = 0x2207;

	public static final short CPNT_RDBAFLRM = 0x221A;

	public static final short CPNT_RDBATHRM = 0x2203;

	public static final short CPNT_RDBNACRM = 0x2204;

	public static final short CPNT_RDBNFNRM = 0x2211;

	public static final short CPNT_RSCLMTRM = 0x1233;

	/**
	 * Same value as CPNT_SQLERRM (0x2213).
	 */
	public static final short CPNT_SQLERRRM = 0x2213;

	public static final short CPNT_SYNTAXRM = 0x124C;

	public static final short CPNT_TRGNSPRM = 0x125F;

	public static final short CPNT_VALNSPRM = 0x1252;

	public static final short CPNT_CMMRQSRM = 0x2225;

	public static final short CPNT_CMMTYP = 0x2143;

	/**
	 * CMMTYP values 1 and 2 match TRANS_COMMIT and TRANS_ROLLBACK.
	 */
	public static final short CMMTYP_COMM = 0x0001;

	public static final short CMMTYP_RBK = 0x0002;

}
