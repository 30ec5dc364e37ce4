package macromedia.jdbcx.base;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;

class BaseClassUtilityX extends BaseClassUtility {

    /*
     * Class Attributes
     */

    // class variables
    private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * getRootName: Utility routine to extract the Root Name from a data source
     *
     * @param inData
     *                 where we get the root name
     *
     * @return Root name of the data source
     */
    protected static String getRootName(BaseDataSource inData) {
        // Takes the root name from the data source's string form, using "DataSource" as the name
        // to strip.
        return BaseClassUtility.getRootName(inData.toString(), "DataSource");
    }

    /**
     * getConnection: Utility routine used to get the connection
     * referred to by the root name of a data source
     *
     * @param inData
     *                 to access root name
     *
     * @return Connection referred to by the root name in Data
     */
    protected static BaseConnection getConnection(BaseDataSource inData) {
        // Looks up the connection registered under that root name, so a data source whose string
        // form changes resolves to a different connection.
        return BaseClassUtility.getConnection(getRootName(inData));
    }
}
