/*
 * Implements a DB2 connection over DRDA. open() reads the connection properties, builds the
 * communication channel and its big-endian reader and writer, logs in and checks the license. It
 * can then drop, rebind and grant the three driver packages, and finally reads the server's
 * section count from the catalog. Dynamic SQL runs in numbered sections of package A (plain
 * cursors), package B (WITH HOLD cursors) and package C (two CALL statements); the section arrays
 * record which sections each statement holds. Statements created here share the connection's
 * writer and depacketizer. Commit and rollback go through one transaction request and then update
 * section states.
 */
package macromedia.jdbc.db2;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.Format;
import java.text.MessageFormat;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseSQL;
import macromedia.jdbc.db2.drda.DRDABindRequest;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAConstants;
import macromedia.jdbc.db2.drda.DRDAExecuteRequest;
import macromedia.jdbc.db2.drda.DRDALoginRequest;
import macromedia.jdbc.db2.drda.DRDAPkgNamCsn;
import macromedia.jdbc.db2.drda.DRDARequest;
import macromedia.jdbc.db2.drda.DRDATransactionRequest;
import macromedia.util.UtilByteArrayDataProvider;
import macromedia.util.UtilException;

/**
 * Holds the connection-level state that every DB2ImplStatement it creates relies on: the DRDA
 * channel, package naming and bind options, and the section tables.
 */
public class DB2ImplConnection extends BaseImplConnection
{
	private static String footprint = "$Revision:   3.11.1.2  $";

	//Communication objects
	public DRDAByteOrderedDataWriter dataWriter;
	/**
	 * The reader serves login, bind, grant and transaction replies; statements get their own
	 * readers over the same depacketizer, while the writer is handed to them directly.
	 */
	public DRDAByteOrderedDataReader dataReader;
	public DRDACommunication comm;

	/**
	 * True only when the databaseName property was given; false when the name came from
	 * locationName.
	 */
	private boolean isUDBCompatible;      //is the connection to UDB?

	public DB2Connection db2Connection;
	/**
	 * Upper-cased in open(); sent as the target of login, bind and execute requests and returned
	 * by getCatalog.
	 */
	public String databaseName;   //database or location name

	/**
	 * Upper-cased in open() and passed to every statement built by createImplStatement.
	 */
	public String addToCreateTable;   //a clause to be added to the CREATE TABLE statement
	public String collectionId;
	public String packageName;
	/**
	 * Parsed as an int by createPackage on servers other than iSeries, so it must hold digits
	 * there.
	 */
	public String dynSectionsString;
	public String isolationLevel;//RR,CS,UR,NC,RS
	/**
	 * Starts at 0, the value of Connection.TRANSACTION_NONE; setTransactionIsolation compares
	 * against it for the iSeries NONE case.
	 */
	public int transactionIsolationLevel;
	public String grantee;  //user to whom this package is being granted to.
	/**
	 * Any value other than "false", in any case, makes open() grant execute after creating the
	 * packages.
	 */
	public String grantExecute; //do we need to grant execute to this package
	/**
	 * Read with Boolean.valueOf, so only "true" in any case means replace; createPackage honours
	 * it only for MVS and iSeries.
	 */
	public String replacePackage;
	public String versionName;

	public String packageOwner;
	public String defaultQualifier;
	public String user;
	public String password;

	public String host;
	public String port;
    /**
     * "true" routes ordinary sections to package B and sets each new statement's cursor
     * holdability.
     */
    public String holdCursor;
	public String stripNewlines;

	/**
	 * Upper bound that searchForFreeSection scans in section_A or section_B; open(), createPackage
	 * and checkPackageInfo each reset it.
	 */
	public int numberOfSections;
	/**
	 * Suffixes appended to packageName, so PKG yields PKGA, PKGB and PKGC; these literals are what
	 * the reference comparisons against "A", "B" and "C" elsewhere match.
	 */
	public String packageSet[] = {"A","B","C"};

	// Section states: -1 free, 1 in use, 3 marked for prepare
	protected int section_A[];
	/**
	 * Each array is indexed by section number minus one. section_C has two fixed slots: slot 0 for
	 * the CALL without a descriptor and slot 1 for the CALL with one. markThisSectionNumber can
	 * store any marker value.
	 */
	protected int section_B[];
	protected int section_C[];

	/**
	 * Set true on open and toggled only by the manual transaction mode methods.
	 */
	protected boolean inAutoCommit;

	/**
	 * One request object serves every commit (code 1) and rollback (code 2), including the commit
	 * after each package bind.
	 */
	protected DRDATransactionRequest transactionRequest;


	public DB2ImplConnection(DB2Connection db2Connection)
	{
		// The single quote is the literal delimiter handed to every BaseSQL built here.
		quotingChar = '\'';
		this.db2Connection = db2Connection;
	}


	//------------------
	// Connection methods
	//------------------

	public void open() throws SQLException
	{
		// Must run before any other method, since it creates comm, the reader, the writer and the
		// section tables. The steps are order-dependent: login needs client transliteration, and
		// later catalog statements need sections to exist.
		inAutoCommit = true;

		// collectionId and packageName are upper-cased so that the DROP, GRANT and catalog text
		// matches stored names.
		collectionId        = connectProps.get("collectionId").toUpperCase();
		packageName         = connectProps.get("packageName").toUpperCase();
		databaseName        = connectProps.get("databaseName"); 
		addToCreateTable    = connectProps.get("addtoCreateTable");
		dynSectionsString   = connectProps.get("dynamicSections");
		isolationLevel      = connectProps.get("isolationLevel");
		grantee		        = connectProps.get("grantee");
		grantExecute	    = connectProps.get("grantExecute");
		replacePackage      = connectProps.get("replacePackage");
		versionName		    = connectProps.get("versionName");

		packageOwner        = connectProps.get("packageOwner"); 
		defaultQualifier    = connectProps.get("defaultQualifier"); 
		user                = connectProps.get("user");
		password            = connectProps.get("password");


		host                = connectProps.get("serverName");
		port                = connectProps.get("portNumber");

		holdCursor	        = connectProps.get("withholdcursors");
		stripNewlines       = connectProps.get("stripNewlines");
		numberOfSections    = 0;

		//If the addToCreateTable string is non-null, 
		//do upper case for consistance
		if (addToCreateTable != null)
			addToCreateTable = addToCreateTable.toUpperCase();


		// UDB compatibility is defined by the presence of the 
		// databaseName property.  If databaseName is not set 
		// we are NOT UDB compatible and the user must pass the 
		// locationName property

		if (databaseName != null)
		{   
			databaseName = databaseName.toUpperCase();
			isUDBCompatible = true;
		} 
		else 
		{
			databaseName = connectProps.get("locationName");
			if (databaseName != null)
				databaseName = databaseName.toUpperCase();
			isUDBCompatible = false;
		}

		// One of the two names is required (7083), and so is a package name (7084); both checks
		// come before any network activity.
		if (databaseName == null)
			throw exceptions.getException(7083);

		if (packageName == null)
			throw exceptions.getException(7084);


		comm = new DRDACommunication(this, host, port, exceptions);
		// Client side transliteration must be set before 
		// creating the data reader and writer
		comm.setClientSideTransliteration();
  
		// The writer feeds comm's buffered consumer and the reader drains its depacketizer; both
		// use the default CCSID transliterator until login completes.
		dataWriter = new DRDAByteOrderedDataWriter(comm.getBufferedConsumer());  
		dataWriter.setTransliterator(comm.defaultCCSIDTransliterator);
		dataWriter.setToBigEndian();

		dataReader = new DRDAByteOrderedDataReader(comm.getDepacketizer());  
		dataReader.setTransliterator(comm.defaultCCSIDTransliterator);
		dataReader.setToBigEndian();

		transactionRequest = new DRDATransactionRequest(this, comm, dataReader, dataWriter);

		DRDALoginRequest request;
		// Server-side transliteration and server info are set only after this login reply has been
		// processed.
		request = new DRDALoginRequest(this, comm, dataReader, dataWriter, user, password, databaseName);
		request.submitRequest();
		request.processReply(warnings);


		//Set the server side transliterator
		comm.setServerSideTransliteration();

		//Initialize serverInfo after serverType is set
		comm.setServerInfo();


		// Runs before any package work, so a disallowed server fails the open before anything is
		// dropped or bound.
		checkLicense();

		// Drop the default package unless "dropDefaultPackage=false"

		if(!(connectProps.get("dropDefaultPackage").equalsIgnoreCase("false")))
		{
			// Four provisional sections give the section tables room before dropPackage runs its
			// statements; createPackage resizes them.
			numberOfSections = 4;
			initializePackageSections(numberOfSections);
			dropPackage();
		}


		if(!(connectProps.get("createDefaultPackage").equalsIgnoreCase("false")))
		{
			createPackage();
			if(!(grantExecute.equalsIgnoreCase("false")) )
				grantPackagePrivileges();
		}

		// Two sections are enough for checkPackageInfo's single query, which then replaces the
		// count with the server's figure.
		numberOfSections = 2;
		initializePackageSections(numberOfSections);
		checkPackageInfo();

	}

	/**
	 * Reads the catalog entry for package A to set numberOfSections and the isolation level. The
	 * query depends on the server type. Each branch runs one query on a temporary statement, reads
	 * the first row if there is one, and closes the result set and statement before resizing the
	 * section tables.
	 */
	protected void checkPackageInfo() throws SQLException
	{
		DB2ImplStatement statement;
		BaseImplResultSet rs;
		String select;


		if (comm.serverType == DRDAConstants.SRVTYPE_AS400)
		{
			// iSeries server
			String value;

			// On iSeries only the isolation of package A is read; the section count is fixed at
			// 200 to match what createPackage binds there.
			select = "select ISOLATION from QSYS2.SYSPACKAGE where PACKAGE_NAME = " 
				+ "'" + packageName + "A" + "'";      

			statement = (DB2ImplStatement)createImplStatement(1000, 1003);
			statement.setup(this, warnings);

			statement.setSQL(new BaseSQL(select, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
			statement.execute();
			statement.getNextResultType();

			value = "";
			//Executing the query
			rs = statement.getNextResultSet();

			//Obtaining the result row 
			rs.setImplStatement(statement);
			rs.setWarnings(warnings);
			if (rs.fetchAtPosition(0))
            {
				value = rs.getData(1, 1).getString(10, exceptions);
            }

			rs.close();
			statement.close();
            
			numberOfSections = 200;
			initializePackageSections(numberOfSections);
            
            // With no row, value stays "" and no branch runs. setTransactionIsolation accepts only
            // READ_COMMITTED, and NONE on iSeries when the level is already NONE, so the RS, RR
            // and UR branches reach its throwing cases.
            if(value.equalsIgnoreCase("RS"))
            {
                setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            }
            else if(value.equalsIgnoreCase("RR"))
            {
                setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            }    
            else if(value.equalsIgnoreCase("UR"))
            {
                setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            }    
            else if(value.equalsIgnoreCase("CS"))
            {
                setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);           
            }    
            else if(value.equalsIgnoreCase("NO"))
            {
                setTransactionIsolation(Connection.TRANSACTION_NONE);           
            }  
            
		}
		else if (comm.serverType == DRDAConstants.SRVTYPE_MVS)
		{
			// MVS server
			select = "SELECT COUNT(*) FROM SYSIBM.SYSPACKSTMT "
				+ "WHERE NAME ='" + packageName + "A' and COLLID = '"
				+ collectionId.trim() + "' AND LOCATION = ''";

			// On MVS this counts the stored statements of package A in this collection.
			statement = (DB2ImplStatement)createImplStatement(1000, 1003);
			statement.setup(this, warnings);

			statement.setSQL(new BaseSQL(select, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
			statement.execute();
			statement.getNextResultType();

			int value = 0;
			//Executing the query
			rs = statement.getNextResultSet();

			//Obtaining the result row 
			rs.setImplStatement(statement);
			rs.setWarnings(warnings);
			if (rs.fetchAtPosition(0))
            {
				value = rs.getData(1, 4).getInteger(exceptions);
            }

			rs.close();
			statement.close();
			// The count less one becomes the number of sections, so 101 rows give 100. With no
			// row, value is 0 and initializePackageSections falls back to the default array size.
			numberOfSections =  value - 1;
            setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			initializePackageSections(numberOfSections);
		}
		else
		{
			select = "SELECT TOTALSECT FROM SYSIBM.SYSPLAN WHERE NAME = " 
				+ "'" + packageName + "A" + "'";      

			// For other servers the TOTALSECT of the plan named after package A gives the count
			// directly.
			statement = (DB2ImplStatement)createImplStatement(1000, 1003);
			statement.setup(this, warnings);

			statement.setSQL(new BaseSQL(select, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
			statement.execute();
			statement.getNextResultType();

			int value = 0;
			//Executing the query
			rs = statement.getNextResultSet();

			//Obtaining the result row 
			rs.setImplStatement(statement);
			rs.setWarnings(warnings);
			if (rs.fetchAtPosition(0))
				value = rs.getData(1, 4).getInteger(exceptions);


			rs.close();
			statement.close();
			// If no row was fetched this is 0, and the arrays again get the default size.
			numberOfSections = value;
            
            setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			initializePackageSections(numberOfSections);
		}

	}



	/**
	 * Binds the packages in packageSet order. Each package gets BGNBND, then its statements, then
	 * ENDBND and a commit. Every request is submitted and its reply processed before the next is
	 * written. A UtilException from these requests is rethrown as an SQLException.
	 */
	protected void createPackage()  throws SQLException
	{

		try
		{
			Object[] args = {new Integer(1)};
			// MessageFormat fills {0} in both places, so section 3 binds "DECLARE C03 CURSOR FOR
			// S03".
			Format sectionForm = new MessageFormat("DECLARE C0{0} CURSOR FOR S0{0}");
			Format sectionFormHold = new MessageFormat("DECLARE C0{0} CURSOR WITH HOLD FOR S0{0}");
			// Package C binds the first form as section 1 and the second as section 2; these are
			// the two slots getAvailableSectionNumber hands out for output variables.
			String callFormWOLOB = "CALL :H";
			String callFormWLOB = "CALL :H USING DESCRIPTOR :H";
			String pkgName;
			String sql;
			int i=0;
			int j=0;
			int numSect;
			boolean replace;

            // iSeries servers always get 200 sections
            if (comm.serverType == DRDAConstants.SRVTYPE_AS400)
                numSect = 200;
            else
                numSect =  Integer.parseInt(dynSectionsString);
			// On non-iSeries servers a non-numeric dynamicSections value makes parseInt throw
			// NumberFormatException out of open().
			numberOfSections = numSect;

			replace = Boolean.valueOf(replacePackage);

			// Servers other than MVS and iSeries always replace the package
			if ((comm.serverType != DRDAConstants.SRVTYPE_MVS) && (comm.serverType != DRDAConstants.SRVTYPE_AS400))
            {
				replace = true;
            }

			// One bind request is reused for all three packages; only the package name changes per
			// pass.
			DRDABindRequest bindReq  = new DRDABindRequest(this,comm,dataReader,dataWriter,
					databaseName, collectionId, isolationLevel, 
					defaultQualifier, packageOwner,versionName,replace);
            
			for (; j < packageSet.length; j++)
			{
				pkgName = packageName + packageSet[j];
				bindReq.setPackageName(pkgName);
				bindReq.writeBGNBND(); 
				bindReq.submitRequest();
				bindReq.processReply(warnings);

				// Reference comparison succeeds because packageSet holds these same literals.
				if (packageSet[j] == "A")
				{
					// Sections run from 1 to numSect inclusive, matching the 1-based numbers
					// searchForFreeSection returns.
					for (i=1; i <= numSect ; i++) 
					{
						args[0] = new Integer(i);	
						sql = sectionForm.format(args);
						bindReq.writeBNDSQLSTT(sql, i,null);
						bindReq.submitRequest();
						bindReq.processReply(warnings);
					} // for the multiple prepare statements  

				} // if its for the "A" package
				else if(packageSet[j] == "B") 
				{
					for (i=1; i <= numSect; i++)
					{
						args[0] = new Integer(i);	
						sql = sectionFormHold.format(args);
						bindReq.writeBNDSQLSTT(sql, i,null);
						bindReq.submitRequest();
						bindReq.processReply(warnings);
					}// for the multiple prepare statements
				}
				else if(packageSet[j] == "C") 
				{
					// The first CALL takes one CHAR(10) procedure-name parameter; the second adds
					// a descriptor parameter of type OTHER.
					BaseParameters params= new BaseParameters(1, exceptions);
					params.set(1, 1, new BaseParameter(java.sql.Types.CHAR, 10, "spName"));
					bindReq.writeBNDSQLSTT(callFormWOLOB, 1, params);
					bindReq.submitRequest();
					bindReq.processReply(warnings);

					BaseParameters params2= new BaseParameters(2, exceptions);
					params2.set(1, 1, new BaseParameter(java.sql.Types.CHAR, 10, "spName"));
					params2.set(2,1,new BaseParameter(java.sql.Types.OTHER, 10, "spSqlDa"));
					bindReq.writeBNDSQLSTT(callFormWLOB, 2, params2);
					bindReq.submitRequest();
					bindReq.processReply(warnings);

				}
				// ENDBND carries numSect for every package, including C, which binds only two
				// statements.
				bindReq.writeENDBND(numSect);
				bindReq.submitRequest();
				bindReq.processReply(warnings);
				// commit
				transactionRequest.submitRequest(1);
				transactionRequest.processReply(warnings);
			}
			// Resizes the tables to the bound count; open() later resizes them again in
			// checkPackageInfo.
			initializePackageSections(numSect);
		}
		catch(UtilException e)
		{
			throw exceptions.getException(e);
		}

	}



	/**
	 * Drops packages C, B and A in that order; for collection COLL and package PKG the first
	 * statement is DROP PACKAGE COLL.PKGC. If an execute throws, the remaining drops are skipped,
	 * and the statement is still closed by the finally block.
	 */
	protected void dropPackage() throws SQLException
	{

		DB2ImplStatement stmt;
		String sql = "";
		String plnName;
		String collName = "";
		String[] drops = {"C","B","A"};


		collName = collectionId;

		stmt = (DB2ImplStatement)createImplStatement(1000, 1003);
		try
		{
			stmt.setup(this, warnings);

			plnName = collName + "." + packageName;


			for (int i = 0; i < drops.length; i++)
			{
				sql = "DROP PACKAGE " + plnName + drops[i];

				stmt.setSQL(new BaseSQL(sql, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
				stmt.execute();
			}
		} 
		finally
		{
			stmt.close();
		}
	}


	protected void grantPackagePrivileges() throws SQLException
	{
		int availSection;
		DRDARequest grantPackage;

		String sql;
		String plnName;
		String[] grants = {"C","B","A"};
		DRDAPkgNamCsn pkgNamCsn;

		availSection = getAvailableSectionNumber(false,false);

		pkgNamCsn = new DRDAPkgNamCsn(databaseName,collectionId,packageName+"A",
				availSection, null);

		// The request executes against package A with the borrowed section, and each GRANT is sent
		// as EXCSQLIMM text.
		grantPackage = new DRDAExecuteRequest(this,comm,dataReader,dataWriter,
				databaseName, pkgNamCsn, true, null);

		for (int k = 0; k < grants.length; k++)
		{
			plnName = packageName + grants[k];
			// Grants run C, B, A, each naming the collection-qualified package and the upper-cased
			// grantee.
			sql = "GRANT EXECUTE ON PACKAGE " + collectionId + "." + plnName + 
				" TO " + grantee.toUpperCase();

			((DRDAExecuteRequest)grantPackage).writeEXCSQLIMM(sql);
			grantPackage.submitRequest();

			// processMode is set before every reply is processed.
			grantPackage.processMode = 2;
			grantPackage.processReply(warnings);
		}
        
		freeThisSectionNumber(availSection, "A", false);
	}



	/**
	 * Replaces the arrays outright, discarding every earlier section state. A numSect of zero or
	 * less uses DRDAConstants.DEFAULT_DYNAMIC_SECTIONS_PROP. A and B get numSect entries, C always
	 * gets 2, and every entry starts at -1.
	 */
	protected void initializePackageSections(int numSect)
	{
		Object objSections[];
		int arr_A[];
		int arr_B[];
		int arr_C[];

		objSections = new Object[3];

		if (numSect <= 0)
			numSect = DRDAConstants.DEFAULT_DYNAMIC_SECTIONS_PROP;

		arr_A = new int[numSect];
		arr_B = new int[numSect];
		arr_C = new int[2];

		objSections[0] = arr_A;
		objSections[1] = arr_B;
		objSections[2] = arr_C;

		section_A = arr_A;
		section_B = arr_B;
		section_C = arr_C;

		// mark every section as free
		for (int i = 0 ; i  < objSections.length; i++)
		{
			int iIntegerArray[] = (int[])objSections[i];
			for (int j = 0; j < iIntegerArray.length; j++)
				iIntegerArray[j] = -1;
		}
	}


	public int getAvailableSectionNumber(boolean isOutputVar, boolean isLOB) throws SQLException
	{
		// Returns a 1-based section number. Output variables get fixed package C section 2 for
		// LOBs or 1 otherwise; that slot is marked in use without first checking it is free. Other
		// statements claim the first free section of B when holdCursor is "true", else of A.
		int index;

		if (isOutputVar)
		{
			if (isLOB)
			{
				index = 2;
				section_C[1] = 1;
			}
			else
			{
				index = 1;
				section_C[0] = 1;
			}                                               
		}
		else
		{
			if ((Boolean.valueOf(holdCursor)).booleanValue())        
			{
				index = searchForFreeSection(section_B);
			}    
			else
			{
				index = searchForFreeSection(section_A);
			}
		}
        
		return index;
	}

	private int searchForFreeSection(int data[]) throws SQLException
	{
		// Scans only the first numberOfSections entries and claims the first -1 by setting it to
		// 1; states 1, 2 and 3 all count as taken. For {1,-1,-1} with numberOfSections 3, index 1
		// is claimed and 2 is returned. When none is free or the count is 0 it throws 7070.
		int index = -1;

		for (int i = 0; i < numberOfSections; i++)        
			if (data[i] == -1)			       
			{
				index = i;
				data[i] = 1;
				break;
			}

		if ((numberOfSections == 0)  || (index == -1)) 
			throw comm.exceptions.getException(7070);

		index++;      //DRDA section numbers start from 1
		return index;			
	}



	/**
	 * After a commit or rollback, frees sections in state 2 and, on iSeries (8)
	 * and MVS (3) servers, marks sections in use so they are prepared again.
	 */
	protected void updatePackageSections()
	{
		// The same rule is applied to each of the three arrays; entries in state 3 or -1 are left
		// as they are.
		for (int i = 0; i < section_A.length; i++)
		{   
			if (section_A[i] == 2)
				section_A[i] = -1;
			else if (section_A[i] == 1 && ((comm.serverType == DRDAConstants.SRVTYPE_AS400) || (comm.serverType == DRDAConstants.SRVTYPE_MVS)))
				section_A[i] = 3;
		}

		for (int i = 0; i < section_B.length; i++)
		{   
			if (section_B[i] == 2)
				section_B[i] = -1;
			else if (section_B[i] == 1 && ((comm.serverType == DRDAConstants.SRVTYPE_AS400) || (comm.serverType == DRDAConstants.SRVTYPE_MVS)))
				section_B[i] = 3;
		}

		for (int i = 0; i < section_C.length; i++)
		{
			if (section_C[i] == 2)
				section_C[i] = -1;
			else if (section_C[i] == 1 && ((comm.serverType == DRDAConstants.SRVTYPE_AS400) || (comm.serverType == DRDAConstants.SRVTYPE_MVS)))
				section_C[i] = 3;
		}


	}

	protected boolean isSectionMarkedForPrepare(int sectionNumber, String pkgName)
	{
		// Section number 0 means no section and yields false. A pkgName other than the literals
		// "A", "B" or "C" also yields false.
		int index = 0;
		boolean isMarked = false;

		if (sectionNumber == 0)
			return false;

		if (pkgName == "A")
		{
			if (section_A[sectionNumber - 1] == 3)
				isMarked = true;
		}
		else if (pkgName == "B")
		{
			if (section_B[sectionNumber - 1] == 3)
				isMarked = true;
		}
		else if (pkgName == "C")
		{
			if (section_C[sectionNumber - 1] == 3)
				isMarked = true;
		}
		return isMarked;
	}    

	public void freeThisSectionNumber(int sectionNumber, String pkgName, boolean isLob) throws SQLException
	{
		int index = 0;

		// Section 0 is ignored. For package C the number only has to be nonzero, because isLob
		// alone picks the slot.
		if (sectionNumber == 0)
			return;

		if (pkgName == "A")
		{
			section_A[sectionNumber - 1] = -1;
		}
		else if (pkgName == "B")
		{
			section_B[sectionNumber - 1] = -1;
		}
		else if (pkgName == "C")
		{
			if (isLob)
				section_C[1] = -1;
			else
				section_C[0] = -1;
		}
	}    

	public void markThisSectionNumber(int sectionNumber, String pkgName, boolean isLob, int marker) throws SQLException
	{
		int index = 0;

		// Uses the same addressing as freeThisSectionNumber but stores the caller's marker, for
		// example 3 to force a re-prepare.
		if (sectionNumber == 0)
			return;

		if (pkgName == "A")
		{
			section_A[sectionNumber - 1] = marker;
		}
		else if (pkgName == "B")
		{
			section_B[sectionNumber - 1] = marker;
		}
		else if (pkgName == "C")
		{
			if (isLob)
				section_C[1] = marker;
			else
				section_C[0] = marker;
		}
	}    
	/**
	 * Check to see if this connection is allowed.
	 */
	protected void checkLicense() throws SQLException
	{
		// Loads DB2License reflectively; when the class is absent, any server is allowed.
		// CONNECT_TO_UDB rejects server types 8 and 3, and CONNECT_TO_MVS accepts only those two.
		// Either rejection raises 7042 with SQLSTATE 57015 and code -923.
		Object check;
		try
		{
			check = Class.forName("macromedia.jdbc.db2.DB2License").newInstance();
			if (check != null)
			{
                int connectionType = ((DB2License)check).getConnectionType();
                if (connectionType == DB2License.CONNECT_TO_UDB)  // Connections to UDB only
                {
                    if ((comm.serverType == 8) || (comm.serverType == 3))
                        throw exceptions.getException(7042, null, "57015", -923);
                }
                else if (connectionType == DB2License.CONNECT_TO_MVS)    // MVS only
                {
                    if ((comm.serverType != 8) && (comm.serverType != 3))
                        throw exceptions.getException(7042, null, "57015", -923);
                }
			}
		}
		catch (ClassNotFoundException e)                
		{
			// no license class, the connection is allowed
		}                
		catch (InstantiationException e)
		{ throw exceptions.getException(e); }
		catch (IllegalAccessException e)
		{ throw exceptions.getException(e); }
	}



    //--------------------------
    // Utility methods
    //--------------------------


    protected void startManualTransactionMode() throws SQLException
    {
        // Sends nothing to the server; it only records the mode.
        inAutoCommit = false;
    }

    protected void stopManualTransactionMode() throws SQLException
    {
        inAutoCommit = true;
    }

    protected void commitTransaction() throws SQLException
    {
	// Submit a commit request to commit the transaction
	transactionRequest.submitRequest(1);
	// Section states are updated only after the commit reply has been processed, so a failed
	// commit leaves them unchanged.
	transactionRequest.processReply(warnings);
	updatePackageSections();
    }

    protected void rollbackTransaction() throws SQLException
    {
	//Submit an rollback request to rollback the transaction
	transactionRequest.submitRequest(2);
	transactionRequest.processReply(warnings);
	updatePackageSections();
    }



    /**
     * Each statement gets its own reader over a byte-array provider on the shared depacketizer,
     * but writes through the connection's single writer. Hold ability and the CREATE TABLE clause
     * are copied at creation time.
     */
    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        DB2ImplStatement stmt;
        
        stmt = new DB2ImplStatement(this, resultSetType, resultSetConcurrency, exceptions);
		stmt.setCursorHoldability(Boolean.valueOf(holdCursor));
        stmt.setAddToCreateTable(addToCreateTable);
        UtilByteArrayDataProvider bytearray = new UtilByteArrayDataProvider(comm.getDepacketizer());
        DRDAByteOrderedDataReader  bor = new DRDAByteOrderedDataReader(bytearray); 
        bor.setTransliterator(comm.defaultCCSIDTransliterator);
        bor.setToBigEndian();
        stmt.setReader(bor);
        stmt.setWriter(dataWriter);
        
        return stmt;
    }

    protected int getTransactionIsolation() throws SQLException
    {
        return transactionIsolationLevel;
    }

    protected void setTransactionIsolation(int level) throws SQLException
    {
        // Only READ_COMMITTED is ever stored. READ_UNCOMMITTED, SERIALIZABLE and REPEATABLE_READ
        // throw 7072 with the level as the insert. NONE is accepted only on iSeries when the
        // current level is already NONE; otherwise it throws 7075 on iSeries and 7072 elsewhere.
        // Other values fall through with no change.
        switch(level)
        {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
        case Connection.TRANSACTION_SERIALIZABLE:
        case Connection.TRANSACTION_REPEATABLE_READ:
        {
            String[] msgInserts= {new String(Integer.toString(level))};
            throw exceptions.getException(7072, msgInserts);
        }
        case Connection.TRANSACTION_READ_COMMITTED:
            transactionIsolationLevel=level;
            break;
        case Connection.TRANSACTION_NONE:
        {
            if (comm.serverType == DRDAConstants.SRVTYPE_AS400)
            {
                if (transactionIsolationLevel == level)
                {
                    transactionIsolationLevel=level;
                    break;
                }
                throw exceptions.getException(7075);
            }
            String[] msgInserts= {new String(Integer.toString(level))};
            throw exceptions.getException(7072, msgInserts);
        }
       }
    }

    public void close() throws SQLException
    {
        // Closing comm ends the session; statements built on this connection share its channel.
        comm.close();
    }

    public void reset() throws SQLException
    {
        // Commits first so pending work and section states are settled before the channel is
        // reset.
        commitTransaction();
        comm.reset();
    }

    public boolean isUDBCompatible()
    {
        return isUDBCompatible;    
    }
    
    protected void setSavepoint(String saveName) throws SQLException
    {
        // Each savepoint operation runs its SQL on a one-off statement that the finally block
        // closes even when execute fails; saveName is inserted as written.
        String sql= new String("SAVEPOINT " + saveName + " ON ROLLBACK RETAIN CURSORS");
        DB2ImplStatement stmt = (DB2ImplStatement)createImplStatement(1000, 1003);
        try
        {
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }
    
   protected void releaseSavepoint(String saveName) throws SQLException
    {
       String sql= new String("RELEASE SAVEPOINT " + saveName);
        DB2ImplStatement stmt = (DB2ImplStatement)createImplStatement(1000, 1003);
        try
        {
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }
    
   protected void rollbackTransaction(String saveName) throws SQLException
    {
       String sql= new String("ROLLBACK TO SAVEPOINT " + saveName);
        DB2ImplStatement stmt = (DB2ImplStatement)createImplStatement(1000, 1003);
        try
        {
            stmt.setup(this, warnings);
            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }

    //--------------------------
    // Connection Metadata methods
    //--------------------------

    // Returns the database or location name.
    public String getCatalog() throws SQLException
    {
	return databaseName;
    }

	public boolean supportsCancel()
	{
		return false;  
	}
    

    /**
     * Advertises no support for cancel, for SELECT *,column lists or for query timeouts.
     */
    public boolean supportsSelectStarCommaColumn()
    {
	return false;  
    }

     public boolean supportsQueryTimeout()
    {
	return false;  
    }

    // Identify if the column is an auto increment column.
    // No lookup is made for iSeries servers.
    protected void fixupAutoIncrement( BaseColumn col )  throws SQLException
    {
        // On iSeries nothing is queried. Elsewhere the column's catalog row is read, with table
        // and column names upper-cased and quote-doubled into the literals. With no row the value
        // stays "" and isAutoIncrement is left unchanged.
        String sql = "";
        String value = "";
        BaseImplResultSet rs;
        DB2ImplStatement stmt;

        if(comm.serverType != DRDAConstants.SRVTYPE_AS400)
        {
            if(comm.serverType == DRDAConstants.SRVTYPE_MVS)
                //if the connection is to the MVS server
            {
            sql = "SELECT DEFAULT FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='"
                + quoteLiteralText(col.tableName.toUpperCase()) + "'" + "AND NAME='" + quoteLiteralText(col.name.toUpperCase()) + "'";
            stmt = (DB2ImplStatement)createImplStatement(1000, 1003);
            //Pass in the values of the DRDAConnection 
            stmt.setup(this, warnings); 

            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
            stmt.execute();
            stmt.getNextResultType();
        
            //Executing the query
            rs = stmt.getNextResultSet();
            //Obtaining the result row
            rs.setImplStatement(stmt);
            rs.setWarnings(warnings);

            if(rs.fetchAtPosition(0))
            {
                value =  rs.getData(1, 1).getString(-1, exceptions);
            }
            rs.close();
            stmt.close();

            // On MVS the DEFAULT column counts as auto increment for A, D or Y; the other branch
            // accepts only A or D from GENERATED.
            if (value.equalsIgnoreCase("A") || value.equalsIgnoreCase("D") || value.equalsIgnoreCase("Y"))
                col.isAutoIncrement = true; 

            }

            else
            {
            sql = "SELECT GENERATED FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='"
                + quoteLiteralText(col.tableName.toUpperCase()) + "'" + "AND NAME='" + quoteLiteralText(col.name.toUpperCase()) + "'";

            stmt = (DB2ImplStatement)createImplStatement(1000, 1003);

            //Pass in the values of the DRDAConnection 
            stmt.setup(this, warnings); 


            stmt.setSQL(new BaseSQL(sql, 0, quotingChar, new DB2EscapeTranslator(), exceptions));
            stmt.execute();
            stmt.getNextResultType();

            //Executing the query
            rs = stmt.getNextResultSet();
            //Obtaining the result row
            rs.setImplStatement(stmt);
            rs.setWarnings(warnings);

            if(rs.fetchAtPosition(0))
            {
                value =  rs.getData(1, 1).getString(-1, exceptions);
            }
            rs.close();
            stmt.close();

            if (value.equalsIgnoreCase("A") || value.equalsIgnoreCase("D"))
                col.isAutoIncrement = true;  
            }
        }

    }

    // Doubles single quotes so the text can be placed inside a string literal.
    static String quoteLiteralText(String text)
    {
        // The eight extra characters leave room for a few doubled quotes before the buffer grows;
        // O'Brien becomes O''Brien.
        StringBuffer buf = new StringBuffer(text.length() + 8);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\'')
                buf.append('\'');
            buf.append(c);
        }
        return buf.toString();
    }
}
