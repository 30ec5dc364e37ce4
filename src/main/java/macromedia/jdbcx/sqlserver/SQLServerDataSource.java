package macromedia.jdbcx.sqlserver;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

/**
 * SQLServerDataSource implements an XADataSource specific for SQL Server.
 * <P>
 */

public class SQLServerDataSource extends BaseXADataSource
{
    private static String footprint = "$Revision:   3.5.1.1  $";

    // Instance Variables
    String selectMethod;
    String sendStringParametersAsUnicode;
    String programName;
    String hostProcess;
    String netAddress;
    String WSID;

    // Cross Implementation Constructors
    
    public SQLServerDataSource()
    {
        // Defaults are kept as strings so they go unchanged into the JNDI reference and the
        // name=value list; the port defaults to 1433.
        selectMethod = "direct";
        sendStringParametersAsUnicode = "true";
        programName = "";
        hostProcess = "0";
        netAddress = "000000000000";
        WSID = "";
        setPortNumber(1433);
    }

    /** 
     * Get the data source's send string parameters as Unicode value.
     *   true default
     * 
     * @return the data source's send string parameters as Unicode value.
     */
    public boolean getSendStringParametersAsUnicode()
    {
        // Any stored text other than "true" (ignoring case) reads back as false, including a value
        // loaded from a reference.
        return (Boolean.valueOf(sendStringParametersAsUnicode));
    }

    /** 
     * Set the data source's send string parameters as Unicode value.
     *   true default 
     * 
     * @param value for send string parameters as Unicode.
     */
    public void setSendStringParametersAsUnicode (boolean value)
    {
        // Kept as the text "true" or "false" so implAddProperties can pass it on as it is.
        sendStringParametersAsUnicode = new Boolean(value).toString();
    }
  
    // Cross Implementation Methods
    
    /** 
     * Gets the data source's method of getting data "direct" or "cursor".
     * 
     * @return the data source's method of getting data.
     */
    public String getSelectMethod()
    {
        return selectMethod;
    }

    /** 
     * Sets the data source's method of getting data "direct" or "cursor".
     *     direct is the default
     * 
     * @param selectMethod for getting data.
     */
    public void setSelectMethod(String selectMethod)
    {
        // Null restores the "direct" default, so a null value never reaches the reference or the
        // property list.
        if (selectMethod == null)
            this.selectMethod = "direct";
        else
            this.selectMethod = selectMethod;
    }
    public String getProgramName()
    {
        return programName;
    }

    /** 
     * Set the data source's program name value.
     *   default is empty
     * 
     * @param programName for program name as it appears in a sp_who2
     */
    public void setProgramName (String programName)
    {
        // Null is stored as an empty string.
        if (programName == null)
            this.programName = "";
        else
            this.programName = programName;
    }
    public int getHostProcess()
    {
        // Throws NumberFormatException if the stored text is not a decimal int, such as a
        // non-numeric value loaded from a reference.
        return (Integer.valueOf(hostProcess));
    }

    /** 
     * Set the data source's host process ID value.
     *    This value is used for a sp_who2
     *   default is 0
     * 
     * @param value host process ID as an int value
     */
    public void setHostProcess (int value)
    {
        hostProcess = new Integer(value).toString();
    }
    public String getNetAddress()
    {
        return netAddress;
    }

    /** 
     * Set the data source's MAC address or media access address value.
     *    This value is set in a sp_who2
     * for the individual user that created this connection.
     * default is 000000000000
     * 
     * @param netAddress for Mac address.
     */
    public void setNetAddress (String netAddress)
    {
        // Null is stored as an empty string, not as the twelve-zero value set by the constructor.
        if (netAddress == null)
            this.netAddress = "";
        else
            this.netAddress = netAddress;
    }
    public String getWSID()
    {
        return WSID;
    }

    /** 
     * Set the data source's WorkStation ID value.
     *    This value is set in a sp_who2
     * for the individual user that created this connection.
     * default is empty
     * 
     * @param WSID for WorkStation ID.
     */
    public void setWSID (String WSID)
    {
        if (WSID == null)
            this.WSID = "";
        else
            this.WSID = WSID;
    }

 
    //----------------------------------------------------------------
    // Implementation of strategy methods
    //----------------------------------------------------------------

    protected void implAddProperties(Reference ref)
    {
        // These names must match the ones read in SQLServerDataSourceFactory.implLoadProperties; a
        // key under a different name is not restored there.
        ref.add (new StringRefAddr ("selectMethod", selectMethod));
        ref.add (new StringRefAddr ("sendStringParametersAsUnicode", sendStringParametersAsUnicode));
        ref.add (new StringRefAddr ("programName", programName));
        ref.add (new StringRefAddr ("hostProcess", hostProcess));
        ref.add (new StringRefAddr ("netAddress", netAddress));
        ref.add (new StringRefAddr ("WSID", WSID));
    }

    protected String implGetPropertyNameValuePairs()
                        throws SQLException
    {
        // With the defaults this gives
        // "selectMethod=direct;sendStringParametersAsUnicode=true;programName=;hostProcess=0;netAddress=000000000000;WSID=".
        String msg = "selectMethod=" + selectMethod;
        msg += ";sendStringParametersAsUnicode=" + sendStringParametersAsUnicode;
        msg += ";programName=" + programName;
        msg += ";hostProcess=" + hostProcess;
        msg += ";netAddress=" + netAddress;
        msg += ";WSID=" + WSID;
        return msg;
    }

    protected BaseImplXAResource createImplXAResource(BaseConnection conn)
    {
        // Creating an XA resource switches this data source to "cursor"; later getSelectMethod
        // calls and later references see "cursor".
        selectMethod = "cursor";
        return  new SQLServerImplXAResource(this, conn);
    }
}
