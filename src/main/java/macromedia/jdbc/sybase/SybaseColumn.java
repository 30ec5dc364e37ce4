package macromedia.jdbc.sybase;

import macromedia.jdbc.base.BaseData;

/**
 * Holds one result column: its metadata, the decoded value, and the type of that value.
 */
public class SybaseColumn {
    static private String footprint = "$Revision:   3.2.2.0  $";

    public SybaseMetaData metaData = null;  // metaData.

    public BaseData baseDataObject; // base data object. Used by ImplResultSet.build.
    public Object data = null;

    public int baseDataType; // the BaseData type used during the build method

    public SybaseColumn() {
        baseDataObject = null;
    }

    public boolean isLongColumn() {
        // Native types 34 and 35 are the long types, as the comment on this line says; metaData
        // must be set before this is called.
        if ((metaData.nativeType == 35) || (metaData.nativeType == 34))  // longvarchar or longvarbinary
            return true;
        return false;
    }

    // data object and basedatatype are NULL prior to setData
    public void setData(Object obj, int baseType) {
        data = obj;
        baseDataType = baseType;
    }
}
