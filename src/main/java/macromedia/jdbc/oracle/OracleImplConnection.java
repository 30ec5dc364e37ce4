package macromedia.jdbc.oracle;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.TimeZone;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.oracle.net8.OracleNet8Communication;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTACPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTCNPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTRDPacket;
import macromedia.jdbc.oracle.net8.OracleNet8NSPTRFPacket;
import macromedia.jdbc.oracle.net8.TTIDTYDataPacket;
import macromedia.jdbc.oracle.net8.TTIFUNDataPacket;
import macromedia.jdbc.oracle.net8.TTIFUN_O3LOG;
import macromedia.jdbc.oracle.net8.TTIFUN_OALL7;
import macromedia.jdbc.oracle.net8.TTIFUN_OCOMMIT;
import macromedia.jdbc.oracle.net8.TTIFUN_OCOMOFF;
import macromedia.jdbc.oracle.net8.TTIFUN_OCOMON;
import macromedia.jdbc.oracle.net8.TTIFUN_OLOGOFF;
import macromedia.jdbc.oracle.net8.TTIFUN_OOPEN;
import macromedia.jdbc.oracle.net8.TTIFUN_OROLLBACK;
import macromedia.jdbc.oracle.net8.TTIFUN_OVERSION;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIPRODataPacket;
import macromedia.jdbc.oracle.sec.PasswordCipher;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class OracleImplConnection extends BaseImplConnection
{
	private OracleNet8Communication comm;
	public OracleConnection connection;
	public short currentOraCharset;
	private int byteOrder;
	public TTIOERDataPacket gTTIoer;
	public OracleNet8NSPTDAPacket NSPTDAPacket;
	public String OraVersionString = null;
	public boolean supportsTimestamp = false;
	public String user;
	public String database;
	private short auxiliaryCursorid = 0;
	SQLException myException;
	private UtilTransliterator UTF8Transliterator = null;
	public boolean refCursorSupport = true;
	public Hashtable procParamInfoHashtable = null;
	public boolean wireCSmatchesOracleCS = true;
	public int SessionTimeZoneOffsetMillis = 0;

    private static String footprint = "$Revision:   3.12.1.0  $";

	
	/********************************************************************************/
	/***                          Methods                                         ***/
	/********************************************************************************/
	
	
	/* IMPLEMENTATION
	 *  returns true if the implementation supports the statements method
	 *  setQueryTimeout.
	 */
	public boolean supportsQueryTimeout()
	{
		return false;
	}

	/* IMPLEMENTATION
	 *  returns true if the implementation supports the cancel method
	 *  on statements.
	 */
	public boolean supportsCancel()
	{
		return true;
	}

	/* IMPLEMENTATION
	 *  returns true if the implementation supports the use
	 *  of select * combined with explicit columns:
	 *  select *, myCol from myTable
	 */
	public boolean supportsSelectStarCommaColumn()
	{
		return false;
	}

	/* IMPLEMENTATION
	 *  returns the code specifying the particular empty insert
	 *  row syntax this implementation understands, or 0 if there
	 *  is none.
	 */
	public int getEmptyRowInsertSyntax()
	{
		return 3;
	}
	public OracleImplConnection(OracleConnection c)
	{
		this.connection = c;
	}
	
	/**
	 * Begins manual transaction mode for this connection.
	 * It ensures that commits and rollbacks will only take place when a commit or rollback
	 * is explicitly called by the user.
	 */
	protected void startManualTransactionMode()
	throws SQLException
	{
		TTIFUN_OCOMOFF ocomoff = new TTIFUN_OCOMOFF();
		NSPTDAPacket.appendTTISubPacket(ocomoff);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(ocomoff);
		if (gTTIoer.retCode != 0)
		{
			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}//if
	}
	
	/**
	 * Gets the default transaction isolation of this connection.
	 *
	 * @return  The transaction isolation value (TRANSACTION_READ_COMMITTED).
	 */
	protected int getTransactionIsolation()
	throws SQLException
	{
		  // Oracle's default transaction level is Read Committed(!).
          return Connection.TRANSACTION_READ_COMMITTED;
	}
	
	/**
	 * Sets the default transaction isolation of this connection.
	 *
	 * @param transactionIsolation  The transaction isolation value (TRANSACTION_READ_COMMITTED or TRANSACTION_SERIALIZABLE).
	 */
	protected void setTransactionIsolation(int transactionIsolation)
	throws SQLException
	{
		String sql = "";

		switch (transactionIsolation)
		{
			case Connection.TRANSACTION_READ_COMMITTED:
				sql = "set transaction isolation level read committed";
				break;
			case Connection.TRANSACTION_SERIALIZABLE:
				sql = "set transaction isolation level serializable";
				break;
			default:
				throw this.exceptions.getException(7009, "HY024");
		}//switch

		short tempCID = getAuxiliaryCursorid();
		TTIFUN_OALL7 oall7 = new TTIFUN_OALL7(tempCID);
		oall7.SetOptions(32801);
		oall7.SetSqlStmt(sql, wireCSmatchesOracleCS);
		NSPTDAPacket.appendTTISubPacket(oall7);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(oall7);

		if(gTTIoer.retCode != 0)
		{
	        String[] errorMessage = {gTTIoer.errMsg};
			throw comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
		}//if

	}
	
	/**
	 * Gets the default catalog of this connection (unimplemented).
	 *
	 * @return  An empty String.
	 */
	protected String getCatalog()
	throws SQLException
	{
		return "";
	}
      
	public void open() throws SQLException
	{
		user = connectProps.get("user");
		String password = connectProps.get("password");
		if(connectProps.get("refCursorSupport").equalsIgnoreCase("false"))
		refCursorSupport = false;
		else
		refCursorSupport = true;
		gTTIoer = new TTIOERDataPacket();
		auxiliaryCursorid=0;
		makeConnection();	
		NSPTDAPacket = new OracleNet8NSPTDAPacket(comm);
				
		comm.getReader().setToLittleEndian();
		comm.getWriter().setToLittleEndian();

	
		TTIPRODataPacket proPacket = new TTIPRODataPacket(8);
		
		NSPTDAPacket.appendTTISubPacket(proPacket);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		
		if(NSPTDAPacket.getNextTTCCode() != 1)
			throw exceptions.getException(7002, "08001"); // expected a TTIPROPacket from the DB


		NSPTDAPacket.getNextNextTTISubpacket(proPacket);
		int atIndex = proPacket.proSrvStr.lastIndexOf('-');
		
		if (atIndex >= 0)
			OraVersionString = proPacket.proSrvStr.substring(atIndex + 1);
			
		TTIDTYDataPacket dtyPacket = new TTIDTYDataPacket();

		this.currentOraCharset = (short) proPacket.srvCharSet;
		wireCSmatchesOracleCS=true;
		
		  boolean success = false;
		 
		 try
		 {
		 try
		 {
			 String localCharset = "";
		   
		  switch(currentOraCharset)
		  {
			  case 31:  // singlebyte locale default
			  case 1:
			  {
				  localCharset = "ISO8859-1";
				  break;
			  }
			  case 830:
			  case 832: // JA16SJISTILDE
			  {
				  localCharset = "ORA" + String.valueOf(currentOraCharset);
				  OracleByteOrderedDataReader theReader = (OracleByteOrderedDataReader)comm.getReader();
				  theReader.isJapaneseCharSet = true;
				  break;
			  }
			  case 5:
			  {
				  localCharset = "37";
				  break;
			  }
			  case 6:
			  {
				  localCharset = "500";
				  break;
			  }
			  case 8:
			  {
				  localCharset = "285";
				  break;
			  }
			  case 10:
			  {
				  localCharset = "850";
				  break;
			  }
			  case 178:
			  {
				  localCharset = "1252";
				  break;
			  }
			  case 180:
			  {
				  localCharset = "273";
				  break;
			  }
			  case 181:
			  {
				  localCharset = "280";
				  break;
			  }
			  case 183:
			  {
				  localCharset = "278";
				  break;
			  }
			  case 186:
			  {
				  localCharset = "297";
				  break;
			  }
			  case 261:
			  case 351:
			  case 352:
			  {
				  localCharset = "ROMAN8";
				 break;
			  }
			  default:
			  {
					localCharset = "ORA" + String.valueOf(currentOraCharset);
			  }
		  }
				UTF8Transliterator = UtilTransliterator.GetNewTransliterator(localCharset);   
				success = true;
				wireCSmatchesOracleCS=true;
		  }
		  catch (UtilException m)
		  {
			  success = false;
		  }
		  if (success == false) // no transliterator for the server charset
		  {
			  wireCSmatchesOracleCS=false;
			   proPacket.srvFlags = 2; // override the server's encoding signal
			   currentOraCharset = 871; // fall back to Oracle charset 871
			  UTF8Transliterator = UtilTransliterator.GetNewTransliterator("ORA" + 871); 
		  }
		  
		   comm.getReader().setTransliterator(UTF8Transliterator);
		   comm.getWriter().setTransliterator(UTF8Transliterator);
		 }
		 catch (UtilException e)
		 {
			 throw comm.exceptions.getException(e);
		 }

		   
		dtyPacket.cliRIn = this.currentOraCharset;
		dtyPacket.cliRout = this.currentOraCharset;
		dtyPacket.flags = (byte)proPacket.srvFlags;	
		
	    NSPTDAPacket.appendTTISubPacket(dtyPacket);
	    NSPTDAPacket.sendRequest();
	    NSPTDAPacket.receiveReply();
	    
	    if(NSPTDAPacket.getNextTTCCode() != 2)
	    	throw exceptions.getException(7002, "08001");// expected a TTIDTYPacket from the DB 
	    
	    NSPTDAPacket.getNextNextTTISubpacket(dtyPacket);
	    
	    TTIFUN_O3LOG o3log = new TTIFUN_O3LOG(false,user,"",wireCSmatchesOracleCS);
	    NSPTDAPacket.appendTTISubPacket(o3log);
	    NSPTDAPacket.sendRequest();
	    NSPTDAPacket.receiveReply();
	    
	    gTTIoer.retCode = 0;
	    processReply(o3log);
		if (gTTIoer.retCode != 0)
		{//return ora error

			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}//if


		String convertedPW;
		byte[] rawPW = encryptPassword(user, password,o3log.getEncryptionKey());
	    try {
	    convertedPW = new String(rawPW,"Cp1252");
	    }
	    catch(UnsupportedEncodingException e)
	    {
			convertedPW = new String(rawPW);
	    }
	    
		
	    TTIFUN_O3LOG o3log2 = new TTIFUN_O3LOG(true,user,convertedPW,wireCSmatchesOracleCS );
	    NSPTDAPacket.appendTTISubPacket(o3log2);
	    NSPTDAPacket.sendRequest();
	    NSPTDAPacket.receiveReply();
	    
	    gTTIoer.retCode = 0;
	    processReply(o3log2);
		if (gTTIoer.retCode != 0)
		{//return ora error
			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}//if

		stopManualTransactionMode();
		
		 // Retrieve the Oracle version string.
		TTIFUN_OVERSION oVers = new TTIFUN_OVERSION(wireCSmatchesOracleCS);
		NSPTDAPacket.appendTTISubPacket(oVers);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();

		gTTIoer.retCode = 0;
		processReply(oVers);

		if (gTTIoer.retCode == 0)
		{
			// Parse the "Release x.x" string from the Oracle version string.
			int releaseNumberStart = oVers.RdbmsVersion.indexOf("Release ") + 8;
			int releaseNumberEnd = oVers.RdbmsVersion.indexOf(" -", releaseNumberStart);

  			if (releaseNumberStart > 0 & releaseNumberEnd > 0 & releaseNumberEnd > releaseNumberStart)
			{
				OraVersionString = oVers.RdbmsVersion.substring(releaseNumberStart, releaseNumberEnd);
				supportsTimestamp = (OraVersionString.charAt(0) != 56); // supports timestamp if not version 8.x
			}
		}
		
		short tempCID = getAuxiliaryCursorid();

		TTIFUN_OALL7 oall7 = new TTIFUN_OALL7(tempCID, 32881);
		SessionTimeZoneOffsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		String timeZone = null;
		int hours = SessionTimeZoneOffsetMillis/(1000*60*60);
		int minutes = (SessionTimeZoneOffsetMillis-hours*(1000*60*60))/(1000*60);
		if (minutes<0)
			minutes=(-minutes);  // get rid of the sign;

		oall7.SetOptions(32801);
		oall7.SetSqlStmt("ALTER SESSION SET TIME_ZONE = '" + hours + ":" + minutes + "'", wireCSmatchesOracleCS);
		oall7.SetBindArraySize(0);
		oall7.SetDefineArraySize(0);
		oall7.SetFetchArraySize(1);
		NSPTDAPacket.appendTTISubPacket(oall7);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(oall7);

		if(gTTIoer.retCode != 0)
		{
	        String[] errorMessage = {gTTIoer.errMsg};
			throw comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
		}//if

		
	}//open
	
	//==============================================================================
	// encryptPassword -- encrypts the password to send to Oracle
	//==============================================================================
	  protected byte[] encryptPassword(String user, String password, byte[] serverKey)
		throws SQLException
	  {
	    int pswdSize = password.length();
	    int pad = pswdSize % 8 > 0 ? 8 - pswdSize % 8 : 0;
	    PasswordCipher cipher = new PasswordCipher(exceptions);
	    byte[] n = cipher.keyMaterial(user, password,false);
	    byte[] key = cipher.logonKey(n, serverKey);
	    
	    byte[] passwordBytes = new byte[pswdSize + pad ];
	   
		 try
		 {
	    System.arraycopy(password.getBytes("Cp1252"), 0, passwordBytes, 0, pswdSize);
		 }
		 catch(UnsupportedEncodingException e)
		 {
		    System.arraycopy(password.getBytes(), 0, passwordBytes, 0, pswdSize);
		 }

	    byte[] bpassword = cipher.encrypt(key, passwordBytes);
	    byte[] b2 = new byte[passwordBytes.length * 2 + 1];

	    if (b2.length < bpassword.length*2)
	    	throw exceptions.getException(7003, "08001");
	    	
	    for (int i = 0; i < bpassword.length; i++)
	    {
	      b2[i*2] = nibbleToHex((byte)((bpassword[i] & 0xF0) >> 4));
	      b2[i*2 + 1] = nibbleToHex((byte)(bpassword[i] & 0x0F));
	    }
	    b2[b2.length - 1] = nibbleToHex((byte)pad);
	    return b2;
	  }
	  
	  private byte nibbleToHex(byte b)
	  {
	    b &= 0x0F;
	    return b < 10 ? (byte)('0' + b) : (byte)('A' + b - 10);
	  }


	protected void makeConnection()
	throws SQLException{
	    boolean connected = false;
	    String serverName = connectProps.get("serverName");
	    String portNumber = connectProps.get("portNumber");
	    String oracleSID = connectProps.get("SID");
	    
	    StringBuffer sb = new StringBuffer(512);
	    // Build the connect descriptor
		sb.append("(DESCRIPTION=(CONNECT_DATA=(SID=");
		sb.append(oracleSID);
		sb.append(")(CID=(PROGRAM=)(HOST=__jdbc__)(USER=oracle)))");
		sb.append( "(ADDRESS_LIST=(ADDRESS=(PROTOCOL=tcp)(HOST=");
		sb.append(serverName);
		sb.append(")(PORT=");
		sb.append(portNumber);
		sb.append("))))");
	    
	    comm = new OracleNet8Communication(serverName,portNumber, exceptions, warnings);
	    while (connected == false)
	    {
	    	OracleNet8NSPTCNPacket nspTCNPacket = new OracleNet8NSPTCNPacket(comm, sb.toString());
	    	nspTCNPacket.submitRequest();
	    	int pktType = nspTCNPacket.getReplyNSPTPacketType();
	    	switch(pktType)
	    	{
	    		case 4: // refuse
	    			OracleNet8NSPTRFPacket nspTRFPacket = new OracleNet8NSPTRFPacket(comm);
	    			nspTRFPacket.receiveReply();
	    			int errorNumber = nspTRFPacket.userReason;
					  
	    			int errStart = nspTRFPacket.errorString.indexOf("ERR=") + 4;
	    			int errEnd = nspTRFPacket.errorString.indexOf(')', errStart);

	    			if (errStart > 0 & errEnd > errStart)
	    				errorNumber = Integer.parseInt(nspTRFPacket.errorString.substring(errStart, errEnd));
	 
	    	        String[] errorMessage = new String[1];

	    	        if(errorNumber == 12505)
	    	        	errorMessage[0] = "ORA-12505 Connection refused, the specified SID (" + oracleSID + ") was not recognized by the Oracle server.";
	    	        else  
	    	        	errorMessage[0] = "Connection refused, " + nspTRFPacket.errorString;
 
	    			throw comm.exceptions.getException(6001, errorMessage, "08001", errorNumber);
	    		case 5: // redirect
	    			OracleNet8NSPTRDPacket nspTRD = new OracleNet8NSPTRDPacket(comm);
	    			nspTRD.receiveReply();
	    			serverName = parseHostFromString(nspTRD.conString);
	    			portNumber = parsePortFromString(nspTRD.conString); 
	    			sb = new StringBuffer(nspTRD.conString);
	    			comm.close();
	    			comm = new OracleNet8Communication(serverName, portNumber, exceptions, warnings);
	    			break;
	    		case 11: // resend
	    			break;
	    		case 2: // accept
	    			OracleNet8NSPTACPacket acceptPacket = new OracleNet8NSPTACPacket(comm);
	    			acceptPacket.receiveReply();
	    			byteOrder = acceptPacket.byteOrder;
	    			comm.setMaxPacketSize(2000);
	    			connected = true;
	    			break;
	    		case 3:
	    			connected = true;
	    			break;
	    		default:
	    			// unexpected packet type
	     			throw exceptions.getException(7002, "08001");
	    	}//switch
	    }//while
	}//makeConnnection
	
	protected String parseHostFromString(String connectString)
	{
		int index = connectString.indexOf("HOST=");
		index += 5;
		int index2 = connectString.indexOf(')', index);
		return connectString.substring(index, index2);
	}

	protected String parsePortFromString(String connectString)
	{
		int index = connectString.indexOf("PORT=");
		index += 5;
		int index2 = connectString.indexOf(')', index);
		return connectString.substring(index, index2);
	}

	/**
	 * Creates a new statement with the specified parameters.
	 *
	 * @param resultSetType         The default result set type for this statement.
	 * @param resultSetConcurrency  The default result set concurrency for this statement.
	 *
	 * @return A new statement with the specified parameters.
	 */
	protected BaseImplStatement createImplStatement(int resultSetType,
													 int resultSetConcurrency)
	throws SQLException
	{
		return new OracleImplStatement(	resultSetType,
										resultSetConcurrency,
										comm,
										this);
	}
	

	  public short getAuxiliaryCursorid()
	     throws SQLException
	     {
		   if(auxiliaryCursorid==0)  { // need to create an auxilary cursor id
					TTIFUN_OOPEN oOpen = new TTIFUN_OOPEN();
					NSPTDAPacket.appendTTISubPacket(oOpen);
					NSPTDAPacket.sendRequest();
					NSPTDAPacket.receiveReply();
					processReply(oOpen);
					auxiliaryCursorid = oOpen.cid;
		   		 }//outer if
	 	   return auxiliaryCursorid;
	     } //getAuxiliaryCursorid()


	  
	protected void setSavepoint(String name)
	throws SQLException
	{
		String sql = "SAVEPOINT "+savepointIdentifier(name);
		
		short tempCID = getAuxiliaryCursorid();
		TTIFUN_OALL7 oall7 = new TTIFUN_OALL7(tempCID);
		oall7.SetOptions(32801);
		oall7.SetSqlStmt(sql, wireCSmatchesOracleCS);
		NSPTDAPacket.appendTTISubPacket(oall7);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(oall7);

		if (gTTIoer.retCode!=0)
		{
	        String[] errorMessage = {gTTIoer.errMsg};
			throw comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
		}//if
	}
	
	private String savepointIdentifier(String name)
	throws SQLException
	{
		int len = (name == null) ? 0 : name.length();
		if (len > 2 && name.charAt(0) == '"' && name.charAt(len - 1) == '"'
			&& name.indexOf('"', 1) == len - 1 && name.indexOf('\u0000') < 0)
			return name;
		if (len == 0 || !Character.isLetter(name.charAt(0)))
			throw this.exceptions.getException(7009, "HY024");
		for (int i = 1; i < len; i++)
		{
			char ch = name.charAt(i);
			if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '$' && ch != '#')
				throw this.exceptions.getException(7009, "HY024");
		}
		return name;
	}

	protected void releaseSavepoint(String name)
	throws SQLException
	{
		// Oracle does not have a release savepoint "action".
	}
	
	protected void rollbackTransaction(String name)
	throws SQLException
	{
		String sql = "ROLLBACK TO SAVEPOINT "+savepointIdentifier(name);
		short tempCID = getAuxiliaryCursorid();
		TTIFUN_OALL7 oall7 = new TTIFUN_OALL7(tempCID);
		
		oall7.SetOptions(32801);
		oall7.SetSqlStmt(sql, wireCSmatchesOracleCS);
		NSPTDAPacket.appendTTISubPacket(oall7);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(oall7);

		if (gTTIoer.retCode!=0)
		{
	        String[] errorMessage = {gTTIoer.errMsg};			
			throw comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
		}
	}


	protected void commitTransaction()
	throws SQLException
	{
		TTIFUN_OCOMMIT ocommit = new TTIFUN_OCOMMIT();
		NSPTDAPacket.appendTTISubPacket(ocommit);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(ocommit);
		
		if (gTTIoer.retCode!=0)
		{//return ora error

			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}
	}
	
	protected void rollbackTransaction()
	throws SQLException
	{
		TTIFUN_OROLLBACK orollback = new TTIFUN_OROLLBACK();
		NSPTDAPacket.appendTTISubPacket(orollback);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(orollback);
		
		if (gTTIoer.retCode!=0)
		{//return ora error

			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}//if
	}
	
	
	public void close()
	throws SQLException
	{
		TTIFUN_OLOGOFF ologoff = new TTIFUN_OLOGOFF();
		NSPTDAPacket.appendTTISubPacket(ologoff);
		try
		{
			NSPTDAPacket.sendRequest();
			NSPTDAPacket.receiveReply();
			processReply(ologoff);
		}
		catch (SQLException e)
		{
			comm.close();
			throw e;
		}
		
		if (gTTIoer.retCode!=0)
		{//return ora error

			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}//if

		comm.close();
	}
	
	
	protected void stopManualTransactionMode()
	throws SQLException
	{
		TTIFUN_OCOMON ocomon = new TTIFUN_OCOMON();
		NSPTDAPacket.appendTTISubPacket(ocomon);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		processReply(ocomon);
		
		if (gTTIoer.retCode!=0)
		{//return ora error
			String[] errorMessage = {gTTIoer.errMsg};
			myException = comm.exceptions.getException(6001, errorMessage, gTTIoer.getSQLState(), gTTIoer.retCode);
			throw myException;
		}
	}
	
	/* Reads the reply sub-packets, collecting any error into the shared error packet. */
	public int processReply(TTIFUNDataPacket fun)
	throws SQLException
	{
		return processReply(fun,gTTIoer);
	}// end of processReply
	
	  public int processReply(TTIFUNDataPacket fun, TTIOERDataPacket oer)
	   throws SQLException
	   {
	    int i = 0;
	    boolean noMoreData = false;
	    oer.retCode=0;
	    
	    while(!noMoreData){
	     i= NSPTDAPacket.getNextTTCCode();
	     switch(i)
	     {
	      case -1:
	      case 9:
		    noMoreData=true;
		    break;
	      case 8: 
	       NSPTDAPacket.getNextNextTTISubpacket(fun);
	       break;
	      case 4:
	       NSPTDAPacket.getNextNextTTISubpacket(oer);
	       noMoreData=true;
	       break;
	      case 6:
	      case 7:
	       return i; 
	      default:
	       throw exceptions.getException(7002, "08001");
		 }
	     }
		return 0;
	   } // end of processReply

		/**
		 * Returns whether ROWID is supported by this implementation.
		 *
		 * @return  true
		 */
		protected boolean supportsRowId()
		{
			return true;
		}
		
		protected String[] getAggregateFunctions()
		{
			return new String[]
			{
			"AVG",
			"COUNT",
			"FIRST",
			"LAST",
			"MAX",
			"MIN",
			"SUM"						
			};			
		}
}//OracleImplConnection
