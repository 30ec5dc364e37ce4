package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * This is a per-parameter value class.  It is used by a statement
 * abstraction to hold the data for a parameter and the sql type that
 * should be used for the jdbc types setXXX, getXXX, MetaData.
 *
 */
public class BaseParameter extends BaseData {
    /**
     * The DIR_ values are distinct bits; BaseParameters only stores DIR_IN and DIR_OUT, so a
     * DIR_INOUT parameter must be set in each direction separately.
     */
    private static String footprint = "$Revision:   3.3.1.0  $";

    public static final int DIR_IN = 1;
    public static final int DIR_OUT = 2;
    public static final int DIR_INOUT = 4;
    /**
     * Integer.MAX_VALUE matches no java.sql.Types constant, so it marks a parameter whose target
     * type was never given.
     */
    public static final int TYPE_UNSPECIFIED = Integer.MAX_VALUE;

    /**
     * If user is trying to retrieve a date or timestamp, cal is used
     * to specify what timezone model to use.  If it is set with
     * setTimestamp(), we store the timezone here.  Otherwise, it is 
     * null.
     */
    
    public Calendar cal;
    // Transliterator used to convert character data to binary
	// representations (and viceversa)
    public UtilTransliterator transliterator;

    // Character set for the transliterator
    public String transliteratorCharSet;
        

    /**
     * Type of the parameter.  Specified explicitly by the user, or
     * implicit if we use setObject().  This could be one of the
     * java.sql.Types values, or it could be TYPE_UNSPECIFIED.
     */
    public int sqlType = TYPE_UNSPECIFIED;

    /**
     * # of decimal places
     */
    public int scale = -1;

    /**
     * @param data -- the BaseParameter object which we want to copy
     */
    public BaseParameter(BaseParameter data)
    {
	// The copy shares the data object and Calendar with the source rather than duplicating them,
	// and leaves the transliterator fields unset.
	this.data  = data.data;
	this.type  = data.type;
	this.sqlType = data.sqlType;
	this.scale = data.scale;
	this.cal   = data.cal;
    }
    
    /**
     * Creates a new BaseParameter from the specified desired data type and
     * super class type of data
     * @param desiredType desired data type
     * @param type super class data type
     * @param data the actual data
     */
    public BaseParameter(int desiredType, int type, Object data) {
	super(type, data);
	sqlType = desiredType;
    }

  /**
     * Creates a new BaseParameter from the specified desired data type, super class type
     * of data and scale
     * @param desiredType desired data type
     * @param type super class data type
     * @param data the actual data
     * @param scale scale of float value
     */
    public BaseParameter(int desiredType, int type, Object data, int scale) {
	super(type, data);
	sqlType = desiredType;
	this.scale = scale;
    }

    /**
     * Used for date/time setters that carry a Calendar, so the time zone travels with the value.
     */
    public BaseParameter(int desiredType, int type, Object data, Calendar cal)
    {
	super(type, data);
	this.sqlType = desiredType;
	this.cal     = cal;
    }

    /**
     * Returns the time value if the parameter sqlType was set to an 
     * instance of java.sql.Time.
     * @param exceptions a BaseExceptions instance in case an exception occurs
     * @exception SQLException if the data type was not a time or timezone 
     *           is turned on and we couldn't get the values correctly
     */
    public Time getTime(BaseExceptions exceptions) throws SQLException {
	// With an explicit TIME or TIMESTAMP target the result keeps only hours, minutes and seconds,
	// dropping any date part of the stored value.
	java.util.Date date = null;
	Time temp = null;
	
	// type 12 holds time data
	if (this.type == 12 && this.data != null) {
	    if ((this.sqlType == java.sql.Types.TIMESTAMP) ||
		(this.sqlType == java.sql.Types.TIME)) {
		date = (Time)this.data;
		// A DATE target cannot yield a time, so this reports an unsupported conversion; any other
		// sqlType falls through to the base conversion.
		temp = new Time(date.getHours(), date.getMinutes(),
			date.getSeconds());
		return temp;
	    } else if (this.sqlType == java.sql.Types.DATE)
		unsupportedConversion(exceptions);
	}
	// Else, we can do the default conversion
	return super.getTime(exceptions);
    }
	    
    /**
     * Returns the date value if the parameter sqlType was set to an 
     * instance of java.sql.Date.
     * @param exceptions a BaseExceptions instance in case an exception occurs
     * @exception SQLException if the data was not a date or timezone is turned on 
     *       and we couldnt get the values correctly
     */
    public java.sql.Date getDate(BaseExceptions exceptions) throws SQLException
    {
	// With an explicit DATE or TIMESTAMP target the result keeps only year, month and day,
	// dropping any time part.
	java.util.Date date = null;
	java.sql.Date temp = null;
	
	// type 11 holds date data
	if (this.type == 11 && this.data != null) {
	    if ((this.sqlType == java.sql.Types.TIMESTAMP) ||
		(this.sqlType == java.sql.Types.DATE)) {
		date = (java.sql.Date)this.data;
		temp = new java.sql.Date(date.getYear(), date.getMonth(), date.getDate());
		return temp;
	    } else if (this.sqlType == java.sql.Types.TIME)
		unsupportedConversion(exceptions);
	}
	// Else, we can do the default conversion
	return super.getDate(exceptions);
    }
    
    /**
     * Returns the date value if the parameter sqlType was set to an 
     * value of type java.sql.Types.TIMESTAMP.
     * @param exceptions a BaseExceptions instance in case an exception occurs
     * @exception SQLException if the data was not timestamp
     */
    public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException
    {
	// Only DATE and TIME targets are narrowed here; a TIMESTAMP or unspecified target uses the
	// base conversion unchanged.
	java.util.Date date = null;
	Timestamp temp = null;
	
	// type 13 holds timestamp data
	if (this.type == 13 && this.data != null) {
	    if (this.sqlType == java.sql.Types.DATE) {
		date = (Timestamp)this.data;
		// For a DATE target the time of day is zeroed, giving midnight of the same day.
		temp = new Timestamp(date.getYear(), date.getMonth(),
			date.getDate(), 0, 0, 0, 0);
		return temp;
	    } else if (this.sqlType == java.sql.Types.TIME) {
		temp = (Timestamp)this.data;
		// For a TIME target the date is fixed at 1970-01-01 (year 70, month 0) while hours through
		// nanoseconds are kept.
		temp = new Timestamp(70, 0, 1, temp.getHours(), 
		    temp.getMinutes(), temp.getSeconds(), temp.getNanos());
		return temp;
	    }
	}
	// Else, we can do the default conversion
	return super.getTimestamp(exceptions);
    }

    /**
     * An explicitly set transliterator wins over the character set name; a new one built from the
     * name is not cached, so each call may create another.
     */
    public UtilTransliterator getTransliterator()
    {
	UtilTransliterator t = null;

	if (transliterator != null) {
	    t = transliterator;
	} else if (transliteratorCharSet != null) {
	    try {
		// An unknown character set gives null rather than an exception, so callers must check for
		// null.
		t = UtilTransliterator.GetNewTransliterator(transliteratorCharSet);
	    } catch (UtilException e) {
		// no transliterator for this character set; return null
	    }
	}

	return t;
    }
}
