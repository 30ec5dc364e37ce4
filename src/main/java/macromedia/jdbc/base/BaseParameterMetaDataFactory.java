package macromedia.jdbc.base;

import java.sql.ParameterMetaData;

/**
 * This class manufactures instances of ParameterMetaData.
 */
public final class BaseParameterMetaDataFactory
{
	/**
	 * Package-private entry point so statements obtain metadata without depending on the concrete
	 * class.
	 */
	private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * This function creates and returns an instance of ParameterMetaData.
     */
	static ParameterMetaData getMetaData(BaseParameters parameters)
    {
		// A fresh wrapper on each call, all sharing the same parameters object.
		return new BaseParameterMetaData(parameters);
    }
}
