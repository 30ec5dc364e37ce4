package macromedia.jdbc.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * An implementation of the ParameterMetaData interface. Just field checks
 * for the Parameter information and throw the necessary exceptions if needed. 
 */
public class BaseParameterMetaData implements ParameterMetaData
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * Only the constructor taking parameters sets this; with the default constructor every method
     * throws NullPointerException.
     */
    BaseParameters parameters; // info from server

    public BaseParameterMetaData(BaseParameters _parameters)
    {
	// Holds a reference to the live parameter collection, so later metadata updates are visible
	// through this object.
	parameters = _parameters;
    }

    /**
     * The default ParameterMetaData constructor.
     */
    public BaseParameterMetaData()
    {
	
    }
    
    /**
     * Returns the number of parameters. 
     * @return the number of parameters
     * @exception SQLException thrown if exception occurs
     */
    public int getParameterCount() throws SQLException
    {
	// Counts all positions, whether or not a value has been bound.
	return parameters.count();
    }

    /**
     * Returns the nullability of the parameter. 
     * @return the nullability of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public int isNullable(int param) throws SQLException
    {
	// Validation uses the 1-based JDBC index; the stored info is 0-based, hence the minus one in
	// each accessor below.
	parameters.validateParameterIndex(param);
	return parameters.getParameterInfo(param-1).nullable;
    }
    
    /**
     * Checks if the parameter is signed or not. 
     * @return true if parameter is signed, else false
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public boolean isSigned(int param) throws SQLException
    {
	parameters.validateParameterIndex(param);
	return parameters.getParameterInfo(param-1).signed;
    }
    
   /**
     * Checks the precision of the parameter. 
     * @return the precision of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public int getPrecision(int param) throws SQLException
    {
	parameters.validateParameterIndex(param);
	return parameters.getParameterInfo(param-1).precision;
    }

   /**
     * Checks the scale of the parameter. 
     * @return the scale of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public int getScale(int param) throws SQLException
    {
	parameters.validateParameterIndex(param);
        return parameters.getParameterInfo(param-1).scale;
    }

   /**
     * Gets the type of the parameter. 
     * @return the type of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public int getParameterType(int param) throws SQLException
    {
	parameters.validateParameterIndex(param); 	
        return parameters.getParameterInfo(param-1).sqlType;
    }
    
   /**
     * Text type name of the parameter. 
     * @return the text type of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public String getParameterTypeName(int param) throws SQLException
    {
	parameters.validateParameterIndex(param);
	return parameters.getParameterInfo(param-1).nativeTypeName;	
    }
    
    /**
     * Returns the class name associated with a given parameter. 
     * @return the class name of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public String getParameterClassName(int param) throws SQLException
    {
	parameters.validateParameterIndex(param);
	return parameters.getParameterInfo(param-1).typeClassName;	
    }
    
    /**
     * Returns the mode of the parameter. 
     * @return the mode of the parameter
     * @param param param number
     * @exception SQLException thrown if exception occurs
     */
    public int getParameterMode(int param) throws SQLException
    {
	parameters.validateParameterIndex(param);
	return parameters.getParameterInfo(param-1).mode;
    }

    /**
     * Checks if this object is an instance of the given interface.
     * @return true if it is, else false
     * @param iface the interface
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
	return iface.isInstance(this);
    }

    /**
     * Returns this object as the given interface.
     * @return this object
     * @param iface the interface
     * @exception SQLException thrown if this object is not an instance of iface
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
	if (iface.isInstance(this))
	    return iface.cast(this);
	throw parameters.exceptions.getException(6069);
    }
}
