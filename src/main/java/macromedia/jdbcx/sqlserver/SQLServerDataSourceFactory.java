/*
 * Loads a SQL Server data source's six driver-specific properties back from a JNDI Reference by
 * copying each stored string into the data source's package-visible fields.
 */
package macromedia.jdbcx.sqlserver;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
 * SQLServerDataSourceFactory provides a JNDI factory
 * for SQL Server DataSource instances.
 */
public class SQLServerDataSourceFactory extends BaseDataSourceFactory
{
    /**
        Holds $Revision:   3.4.1.1  $
     */
    private static String footprint = "$Revision:   3.4.1.1  $";

    /**
     * ds must be a SQLServerDataSource or the cast throws ClassCastException. The setters are
     * bypassed, so a stored null content is kept rather than replaced by their defaults.
     */
    protected void implLoadProperties(Reference ref, BaseDataSource ds)
    {
        SQLServerDataSource dsi = (SQLServerDataSource) ds;
        // A property missing from the reference leaves the current value.
        try {dsi.selectMethod = (String) ref.get("selectMethod").getContent();}
        catch (NullPointerException e) {}
        try {dsi.sendStringParametersAsUnicode = (String) ref.get("sendStringParametersAsUnicode").getContent();}
        catch (NullPointerException e) {}
        try {dsi.programName = (String) ref.get("programName").getContent();}
        catch (NullPointerException e) {}
        // Kept as text; getHostProcess parses it later with Integer.valueOf, which throws if the
        // text is not a decimal int.
        try {dsi.hostProcess = (String) ref.get("hostProcess").getContent();}
        catch (NullPointerException e) {}
        try {dsi.netAddress = (String) ref.get("netAddress").getContent();}
        catch (NullPointerException e) {}
        try {dsi.WSID = (String) ref.get("WSID").getContent();}
        catch (NullPointerException e) {}
    }
}
