package macromedia.util;

/**
 * Calendar arithmetic for the day counts of server date types.
 */
public class UtilDateAndTimeFunctions
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * The days before each month (1 to 12) in a common year; index 0 is unused.
	 */
	public static int[] JulianDays = {0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

	/**
	 * Returns the number of leap years from 1753 up to, not including,
	 * 1753 + yearsSince1753.
	 */
	public static int leapCount(int yearsSince1753)
	{
		// Counts the leap years from 1753 through 1752 + yearsSince1753. For example, 48 gives 436
		// - 425 = 11, which are 1756 through 1796; 1800 is not a leap year.
		return leapYearsUpTo(1752 + yearsSince1753) - leapYearsUpTo(1752);
	}

	/**
	 * Tells whether a year is a leap year of the Gregorian calendar.
	 */
	public static boolean isLeapYear(int year)
	{
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	private static int leapYearsUpTo(int year)
	{
		// Gives the Gregorian leap years from year 1 through year, for a positive year.
		return year / 4 - year / 100 + year / 400;
	}
}
