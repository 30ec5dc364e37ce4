package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;
import java.sql.Timestamp;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.util.UtilDateAndTimeFunctions;

/*
 * Microsoft-specific date-time class. Dates are stored as the number of days
 * since 1/1/1900 and time stored as the number of 1/300ths seconds since
 * midnight.
 */
public class TDSDateTime {

    private static String footprint = "$Revision:   3.2.1.0  $";

    public static final int NUM_300TH_SECONDS_IN_ONE_MINUTE = 18000;

    public static final int NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND = 3333333;

    /**
     * Values outside 1753 to 9999 are rejected by validateTimestamp.
     */
    private static int BASEYEAR = 1753; // Min year supported by Server.

    private static int MAXYEAR = 9999; // Max year supported by Server.

    private static int BASEBIAS = 53690; // number of days from 1/1/1753
                                         // to 1/1/1900

    public int numDaysSince_1_1_1900; // number of days since 1st Jan 1900; can
                                      // be negative.

    public int num300thSecondsSinceMidnight; // number of 1/300th of second
                                             // since 00:00:00:000

    public Timestamp timestamp; // native representation

    public TDSDateTime(BaseExceptions exceptions, Timestamp timestamp) throws SQLException {
        int full, year, month, date, hours, minutes, seconds, nanos;

        // Break down timestamp.
        year = timestamp.getYear() + 1900;
        month = timestamp.getMonth() + 1;
        date = timestamp.getDate();
        hours = timestamp.getHours();
        minutes = timestamp.getMinutes();
        seconds = timestamp.getSeconds();
        nanos = timestamp.getNanos();

        // year offset
        year -= BASEYEAR;

        // numdayssince 1/1/1753
        full = (year * 365) + (UtilDateAndTimeFunctions.leapCount(year) +
                UtilDateAndTimeFunctions.JulianDays[month] + date);

        if (month > 2 &&
                UtilDateAndTimeFunctions.isLeapYear(year + BASEYEAR)) {
            full += 1;
        }

        // number of days since 1/1/1900
        full = full - BASEBIAS - 1;
        numDaysSince_1_1_1900 = full;

        num300thSecondsSinceMidnight = (hours *
                TDSDateTime.NUM_300TH_SECONDS_IN_ONE_MINUTE * 60) +
                (minutes * TDSDateTime.NUM_300TH_SECONDS_IN_ONE_MINUTE) +
                (seconds * 300) +
                (nanos / TDSDateTime.NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND);

        // round to the nearest 300th of a second
        if (nanos % TDSDateTime.NUM_NANOSECONDS_IN_A_300TH_OF_A_SECOND > 1666666) {
            num300thSecondsSinceMidnight++;
        }

        this.timestamp = timestamp;
    }

    public TDSDateTime(int numDaysSince_1_1_1900, int num300thSecondsSinceMidnight) {
        int minutes = num300thSecondsSinceMidnight /
                TDSDateTime.NUM_300TH_SECONDS_IN_ONE_MINUTE;

        int rmn300th = num300thSecondsSinceMidnight %
                TDSDateTime.NUM_300TH_SECONDS_IN_ONE_MINUTE;

        float rmnnanos = (float) rmn300th;

        int seconds = (int) (rmnnanos / 300.0f);

        rmnnanos -= seconds * 300;

        int nanos =
                (int) ((rmnnanos / 300.0f) * 1000000000.0f);

        // round to nearest 1/1000 of a second
        int remain = nanos % 1000000;
        if (remain > 0) {
            nanos = (nanos / 1000000) * 1000000;

            if (remain > 500000) {
                nanos += 1000000;
            }
        }

        // year 0 and month 0 mean January 1900; the day and minute counts
        // roll over into the right date and time.
        // note +1 to the numDaysSince_1_1_1900 because Timestamp assumes date
        // ranging 1-31
        numDaysSince_1_1_1900 += 1;

        // The minutes value can exceed 59 and the day value can exceed 31; Timestamp normalizes
        // the overflow into the correct date and time.
        timestamp = new Timestamp(0,
                0,
                numDaysSince_1_1_1900,
                0,
                minutes,
                seconds,
                nanos);

        this.numDaysSince_1_1_1900 = numDaysSince_1_1_1900;
        this.num300thSecondsSinceMidnight = num300thSecondsSinceMidnight;
    }

    public static void validateTimestamp(BaseExceptions exceptions,
            Timestamp timestamp) throws SQLException {
        // A null timestamp passes without any check.
        if (timestamp == null) {
            return;
        }

        int year = timestamp.getYear() + 1900;

        if (year < BASEYEAR || year > MAXYEAR) {
            throw exceptions.getException(7012,
                    new String[]{String.valueOf(year)});
        }
    }
}
