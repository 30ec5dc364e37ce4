package macromedia.jdbc.sybase;

import java.sql.SQLException;
import java.sql.Timestamp;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.util.UtilDateAndTimeFunctions;

/**
 * This class represents the date time value in Sybase.  The Sybase server sends
 * date time values as 2 integers to the client.  The first integer represents the
 * number of days since 1/1/1900. The second integer represents the
 * number of 1/300ths of a second since midnight. The second integer does not have
 * a component that represents the day for this time.<p>
 * <p>
 * This class takes Sybase-specific data and converts it into a java.sql.Timestamp
 * object.  It also takes a java.sql.Timestamp object and converts it into
 * Sybase-specific data.<p>
 * <p>
 * In order to convert a java.sql.Timestamp into a Sybase timestamp value, 1/1/1753
 * is used as a base date for the day count.
 */
public class SybaseDateTime {
    static private String footprint = "$Revision:   3.1.1.0  $";

    /**
     * 60 seconds times 300 gives 18000 ticks per minute.
     */
    public static final int NUM_300TH_SECONDS_IN_ONE_MINUTE = 18000;

    /**
     * One tick is 1/300 of a second, which is about 3,333,333.33 nanoseconds.
     */
    public static final double NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND = 3.3333333333333335E06;

    private static int BASEYEAR = 1753;
    private static int MAXYEAR = 9999;

    // The base bias is the number of days between 1753 and 1900
    private static int BASEBIAS = 53690;

    //
    // instance variables
    //

    // form of data returned by Sybase --
    // ---------------------------------------------------------------
    // the number of days since base date (1900)
    // after (or before) 1900, negative before
    public int numDaysSince_1_1_1900;

    // the number of 1/300s of a second since midnight
    public int num300thSecondsSinceMidnight;

    // form of data passed to Sybase --
    // ---------------------------------------------------------------
    // the java timestamp object to represent date/time info
    public Timestamp timestamp;

    public SybaseDateTime(Timestamp ts, BaseExceptions conn_exceptions) throws SQLException {
        int year = ts.getYear() + 1900;
        int day = ts.getDate();
        int month = ts.getMonth() + 1;
        int hour = ts.getHours();
        int minute = ts.getMinutes();
        int second = ts.getSeconds();
        int nanos = ts.getNanos();
        int days, seconds300;

        int year2 = year - BASEYEAR;
        // The day count is taken from 1/1/1753, with one extra day added after February in leap
        // years.
        days = year2 * 365 + UtilDateAndTimeFunctions.leapCount(year2) +
                UtilDateAndTimeFunctions.JulianDays[month] + day;

        if (month > 2 && UtilDateAndTimeFunctions.isLeapYear(year2 + BASEYEAR))
            days += 1;

        // make the day count relative to 1/1/1900, which is day 0
        days = days - BASEBIAS - 1;

        // Example: 01:02:03.5 gives 18000*60 + 18000*2 + 900 + 150, which is 1117050 ticks.
        seconds300 = (hour * 60) * (NUM_300TH_SECONDS_IN_ONE_MINUTE) +
                (minute * NUM_300TH_SECONDS_IN_ONE_MINUTE) +
                (second * 300) +
                (int) ((nanos / NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND) + 0.5);

        numDaysSince_1_1_1900 = days;
        num300thSecondsSinceMidnight = seconds300;

        timestamp = ts;
    }

    public SybaseDateTime(int daysSinceBase, int hundredthsSinceBase) {
        int minute, second, nanos;
        // total minutes since midnight; Timestamp normalizes them into hours
        minute = hundredthsSinceBase / NUM_300TH_SECONDS_IN_ONE_MINUTE;
        int remainder = hundredthsSinceBase % NUM_300TH_SECONDS_IN_ONE_MINUTE;
        second = remainder / 300;
        // The leftover ticks are converted to nanoseconds and rounded to whole milliseconds.
        // Example: 1 tick gives 3,333,333 nanoseconds, which becomes 3,000,000.
        nanos = (int) ((int) (((remainder - (second * 300)) * NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND) + 0.5)
                / 1.0E6 + 0.5) * 1000000;

        daysSinceBase++; // to account for 0 being Jan 1st
        // Year 0 and month 0 mean January 1900. Timestamp carries the overflowing day and minute
        // counts forward, and a day count of 0 becomes 31 December 1899.
        timestamp = new Timestamp(0, 0, daysSinceBase,
                0, minute, second, nanos);

        // The stored day count has the 1 added above, so it is one more than the value that was
        // passed in.
        numDaysSince_1_1_1900 = daysSinceBase;
        num300thSecondsSinceMidnight = hundredthsSinceBase;
    }

    public static void validateTimestamp(BaseExceptions exceptions, Timestamp ts) throws SQLException {
        // A null timestamp passes without a check.
        if (ts == null)
            return;

        int year = ts.getYear() + 1900;

        // Valid date values are from 1/1/1753 to 12/31/9999
        if ((year >= BASEYEAR) && (year <= MAXYEAR))
            return;
        throw (exceptions.getException(7011));
    }
}
