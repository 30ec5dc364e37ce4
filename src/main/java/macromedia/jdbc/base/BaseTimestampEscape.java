package macromedia.jdbc.base;

/**
 * Class used to hold escape data for Timestamp Literals
 * {ts 'value'}
 */
public class BaseTimestampEscape extends BaseEscape
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	/**
	 * Timestamp Value as string YYYY-MM-DD[SP]hh:mm:ss[.f...]
	 */
	private String timestampValue;
	
	/**
	 * Time Value as string HH:MM:SS.FFF
	 */
	private String timeValue;

	/**
	 * Date Value as string YYYY-MM-DD
	 */
	private String dateValue;
	
	/**
	 * Resets to empty strings, not null, so indexOf in getSecondsFraction does not throw after a
	 * reset.
	 */
	public void resetEscapeData()
	{
		timeValue 			= "";
		timestampValue 		= "";
		dateValue 			= "";
		super.resetEscapeData();
	}
	
	// escape type 2 is a date, 3 a timestamp and 1 a time
	public final String getYear()
	{
		String year;
		// Fixed positions assume the layout YYYY-MM-DD, so "2001-05-09" gives "2001", "05" and
		// "09".
		if (2 == getEscapeType())
			year = dateValue.substring(0,4);
		else if (3 == getEscapeType())
			year = timestampValue.substring(0,4);
		else
			year = null;
		
		return year;
	}
	
	public final String getMonth()		
	{
		String month;
		if (2 == getEscapeType())
			month = dateValue.substring(5,7);
		else if (3 == getEscapeType())
			month = timestampValue.substring(5,7);			
		else
			month = null;
		
		return month;
	}
	
	public final String getDay()			
	{
		String day;
		if (2 == getEscapeType())
			day = dateValue.substring(8,10);			
		else if (3 == getEscapeType())
			day = timestampValue.substring(8,10);						
		else
			day = null;
				
		return day;
	}
	
	public final String getHour()		
	{			
		String hour;
		if (1 == getEscapeType())
			hour = timeValue.substring(0,2);
		else if (3 == getEscapeType())
			hour = timestampValue.substring(11,13);
		else
			hour = null;
		
		return hour;
	}
	
	public final String getMinutes()		
	{
		String minutes;
		if (1 == getEscapeType())
			minutes = timeValue.substring(3,5);
		else if (3 == getEscapeType())			
			minutes = timestampValue.substring(14,16);
		else
			minutes = null;
		
		return minutes;
	}
	
	public final String getSeconds() 		
	{
		String seconds;
		if (1 == getEscapeType())
			seconds = timeValue.substring(6,8);			
		else if (3 == getEscapeType())
			seconds = timestampValue.substring(17,19);
		else
			seconds = null;		
		
		return seconds;		
	}
	
  public final String getSecondsFraction()		
  {
  	String secondsFraction;
    // The fraction starts after "hh:mm:ss." in a time and after "yyyy-mm-dd hh:mm:ss." in a
    // timestamp, so "10:20:30.5" gives "5".
    if ((1 == getEscapeType()) && (timeValue.indexOf('.') > 0))
     		secondsFraction = timeValue.substring(9, timeValue.length());
    else if ((3 == getEscapeType()) && (timestampValue.indexOf('.') > 0))
    	secondsFraction = timestampValue.substring(20, timestampValue.length());
    else
    	secondsFraction = null;
   	return secondsFraction;
  }	
	
	/*
	 * The following accessor methods should only be accessed depending
	 * on type.
	 */
	
	/**
	 * Sets timestamp 
	 */
	final void setTimestamp(String date, String time)
	{
		this.timestampValue = date;	//base
		// Joins the two parts with a space, not a dot.
		this.timestampValue = this.timestampValue + " "+time;
	}
	
	/**
	 * Get timestamp
	 */
	public final String getTimestamp()
	{
		return(timestampValue);
	}
	
	/**
	 * Sets time 
	 */
	final void setTime(String timeValue)
	{
		this.timeValue = timeValue;
	}
	
	/**
	 * Get time
	 */
	public final String getTime()
	{
		return(timeValue);
	}
	
	/**
	 * Set date
	 */
	final void setDate(String dateValue)
	{
		this.dateValue = dateValue;
	}
	
	/**
	 * Get date
	 */
	public final String getDate()
	{
		return(dateValue);
	}
	
	
}
