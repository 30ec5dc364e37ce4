package macromedia.jdbc.base;

/**
 * Plain holder of the metadata reported for one statement parameter.
 */
public class BaseParameterInfo
{
    private static String footprint = "$Revision:   3.1.2.0  $";
    /**
     * The type of the variable
     */
    public int sqlType;

    /**
     * The mode value of the parameter
     *
     */
    public int mode;

    /**
     * The nullability value of the parameter
     */
    public int nullable; 
    
    /**
     * Indicates if the parameter is signed or not
     */
    public boolean signed;

    /**
     * Indicates the precision of the parameter
     */
    public int precision;

    /**
     * Indicated the scale of the parameter
     */
    public int scale;

    /**
     * Native type name of the parameter
     */
    public String nativeTypeName;

    /**
     * Class name of the java type of the parameter
     */
    public String typeClassName;

    /**
     * Set the type of the parameter information
     *
     */

    public void setType(int sqlType)
    {
	// Precision and scale are only overwritten when the type table gives a value other than -1, so
	// earlier settings survive for types without a fixed size.
	this.sqlType = sqlType;
	int[] dataTypes = BaseData.getInfoForSQLType(sqlType);
	// check precision
	if (dataTypes[1] != -1)
	    this.precision = dataTypes[1];
	// check scale
	if (dataTypes[2] != -1)
	    this.scale = dataTypes[2];
	// get java class name
	this.typeClassName = BaseData.mapJDBCTypeToJavaObjectTypeName(sqlType);	
    }
}
