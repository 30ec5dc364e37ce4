package macromedia.jdbc.base;

import java.sql.SQLException;

import macromedia.util.UtilDebug;

/**
 * A class that represents the collection of parameters that a
 * statement has. This class keeps an array of IN parameters and an
 * array of OUT params. All parameters are indexed by their ordinal
 * position.
 */
public class BaseParameters {
    /**
     * The IN and OUT arrays always have the same length, and count() reports that shared length.
     */
    private static String footprint = "$Revision:   3.5.2.0  $";

    BaseExceptions exceptions;

    // Array of parameters
	private BaseParameter[] parametersIn;
	private BaseParameter[] parametersOut;

    /**
     *  ParameterMetaData information, one BaseParameterInfo per
     *  parameter, set through setParameterInfo.
     */
    BaseParameterInfo[] parameterMetaData = null;

    public BaseParameters(int numParams, BaseExceptions _exceptions)
    {
		parametersIn = new BaseParameter[numParams];
		parametersOut = new BaseParameter[numParams];
	exceptions = _exceptions;
    }

    public BaseParameters(BaseParameters parameters, BaseExceptions _exceptions)
    {
		parametersIn = new BaseParameter[parameters.parametersIn.length];
		parametersOut = new BaseParameter[parameters.parametersOut.length];
	exceptions = _exceptions;

	// The metadata array is shared with the source, not copied, so setParameterInfo on either
	// object affects both.
	parameterMetaData = parameters.parameterMetaData;
	    
		// Each bound value is wrapped in a new BaseParameter, so later set calls on one collection
		// do not affect the other.
		for (int i = 0; i < parametersIn.length; i++) {
			if (parameters.parametersIn[i] != null)
				this.parametersIn[i] = new BaseParameter(parameters.parametersIn[i]);
			if (parameters.parametersOut[i] != null)
				this.parametersOut[i] = new BaseParameter(parameters.parametersOut[i]);
	    }
    }

    /**
     * Ordinals are 1-based; an out-of-range ordinal throws ArrayIndexOutOfBoundsException, and any
     * direction other than IN or OUT stores nothing.
     */
    public void set(int ordinal, int dir, BaseParameter param)
    {
			// the ordinal is expected to be checked by the caller
			if (dir == BaseParameter.DIR_IN)
				parametersIn[ordinal-1] = param;
			else if (dir == BaseParameter.DIR_OUT)
				parametersOut[ordinal-1] = param;
			else
				UtilDebug.assert_("IN / OUT parameters are maintained as separate instances", false);
	}

    /**
     * For use by prepared statements: clear out the IN parameters
     */
    public void clearInput()
    {
	// Only IN values are cleared; OUT registrations stay in place for the next execution.
	for (int i = 0; i < this.count(); i++)
	{
            parametersIn[i] = null;
	}
    }

    public int count()
    {
		return parametersIn.length;
    }


    /**
     * Returns null for an unbound position or an unrecognised direction.
     */
    public BaseParameter get(int ordinal, int dir)
    {
	BaseParameter param = null;

		if (dir == BaseParameter.DIR_IN)
			param = parametersIn[ordinal-1];
		else if (dir == BaseParameter.DIR_OUT)
			param = parametersOut[ordinal-1];
		else
			UtilDebug.assert_("IN / OUT parameters are maintained as separate instances", false);

		return param;
    }

    /**
     * Ordinal number is an integer value >= 1
     */
    boolean isValidOrdinal(int ordinal)
    {
	// Example: with 3 parameters, ordinals 1 to 3 are valid and 0 or 4 are not.
	if ((ordinal > 0) && (ordinal <= this.count()))
	    return true;
	else
	    return false;
    }

	/**
	 * Check if all bindings required to execute the operation exist. This
	 * logic cannot differentiate without the correct OUT parameter information.
	 *
	 * @return true if all parameters exist, false otherwise
	 */
	protected boolean haveMinimalBindings()
	{
		int totCntIn = 0;
		int totCntOut = 0;
		int tmp = 0;
		boolean retVal = true;
		int totCnt = this.count();		

		for (tmp = 0; tmp < totCnt; tmp++) {
			// A position counts once if it has either an IN or an OUT binding, so every position
			// needs at least one of them.
			if (parametersIn[tmp] != null)
				totCntIn ++;
			else if (parametersOut[tmp] != null)
				totCntOut ++;
		}

		if ((totCntIn + totCntOut) < totCnt)
			retVal = false;

		return retVal;
	}
    
    /**
     * Validates that the specified parameter number is valid. 
     * @param paramNum the specified parameter number
     * @exception SQLException if the specified parameter is bad
     */
    void validateParameterIndex(int paramNum) throws SQLException
    {
        // "07009" is the SQLSTATE used for an invalid descriptor index.
        if (!(isValidOrdinal(paramNum)))
            throw exceptions.getException(BaseLocalMessages.ERR_BAD_PARAM,
                                              "07009");
    }
    /**
     * Set the ParameterMetaData information for a parameter
     * 
     */
    public void setParameterInfo( int index, BaseParameterInfo param)
    {
	// create the array on first use
	if (parameterMetaData == null)
	    parameterMetaData = new BaseParameterInfo[this.count()];

	// The index here is 0-based, unlike set and get; an index past count() throws
	// ArrayIndexOutOfBoundsException.
	parameterMetaData[index] = param;
    }
    /**
     * Returns the BaseParameterInfo class object created for each parameter. 
     * @param index the index of the parameter
     * @see BaseParameterInfo
     * @return the BaseParameterInfo class object to retreive parameter metadata
     * for each parameter
     */
    public BaseParameterInfo getParameterInfo(int index) throws SQLException
    {
	// Both a negative index and a position never filled in fail here; a negative index throws
	// ArrayIndexOutOfBoundsException instead of this error.
	if (parameterMetaData == null ||
	    index > parameterMetaData.length-1 || 
	    parameterMetaData[index] == null)
	    throw exceptions.getException(BaseLocalMessages.ERR_PARAM_METADATA_UNAVAILABLE);

	return parameterMetaData[index];
    }
}
