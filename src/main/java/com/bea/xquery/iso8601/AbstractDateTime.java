/*
 * Represents ISO 8601 / XML Schema date and time values as a flat int array indexed by the
 * constants CY through fs plus utc, with an optional separate timezone array. Each subclass
 * supplies a Xerces AbstractDateTimeDV validator, and equality, ordering and timezone
 * denormalization delegate to it. Text forms are built from shared append helpers using
 * fixed-width formatters. Fractional seconds are stored as integer units of
 * 1/Arith.fractionsPerSecond: fixFracSecs rescales parsed digits into that unit, and getSeconds
 * and appendTime read it back. The nested Arith class does field-wise date and duration arithmetic
 * on the same layout, writing into caller-supplied arrays and carrying between fields with floor
 * quotient and modulo.
 */
package com.bea.xquery.iso8601;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.runtime.numeric.Round;
import com.bea.xquery.util.PrintfFormat;

import java.math.BigDecimal;

import weblogic.apache.xerces.impl.dv.xs.AbstractDateTimeDV;

/**
 * ISO-8601 Date, Time and DateTime abstraction
 */
public abstract class AbstractDateTime implements Comparable {

    /**
     * Actual date data
     */
    protected final int[] value;

    /**
     * Contains timezone for Date, Time and DateTime
     * this will be set to non-null when Z, [+|-]HH:MM is found
     */
    protected final int[] tz;

    /**
     * Each subclass returns its own shared static validator; equals, compareTo and
     * denormalizeTimeZone depend on it.
     */
    protected abstract AbstractDateTimeDV validator();

    /**
     * Construct date instance using provided parameters
     *
     * @param value date
     * @param tz    timezone (if applicable)
     */
    protected AbstractDateTime(int[] value, int[] tz) {
        // Both arrays are kept by reference, so setDatefromJulianDay writes into the array the
        // caller passed in.
        this.value = value;
        this.tz = tz;
    }

    protected AbstractDateTime(int[] value) {
        this.value = value;
        this.tz = null;
    }

    /**
     * Get the values
     */
    public int[] getValue() {
        // Returns the live array rather than a copy, so a caller's writes change this object and
        // its hashCode.
        return value;
    }

    /**
     * Get the timezone
     */
    public int[] getTimezone() {
        return tz;
    }

    /**
     * Rescales value[fs] from however many fraction digits appear in strValue to units of
     * 1/Arith.fractionsPerSecond, and returns the same array. With a null string or no '.', the
     * value is left untouched.
     */
    public static int[] fixFracSecs(int[] value, String strValue) {

        if(strValue != null) {
            int fsStart = strValue.indexOf('.');
            if(fsStart >= 0) {
                int strLen = strValue.length();
                boolean done = false;
                int fsEnd = fsStart;
                // Scans from the '.' to the first '+', '-', 'Z' or 'S', or to the end of the
                // string, so fsEnd lands just past the last fraction digit.
                while(!done && (fsEnd < strLen)) {
                    switch(strValue.charAt(fsEnd)) {
                        case '+':
                        case '-':
                        case 'Z':
                        case 'S':
                            done = true;
                            break;
                        default:
                            fsEnd++;
                            break;
                    }
                }

                // A sketch of the count: "12:00:00.5Z" gives noDigits 1, so 5 becomes 5 * 1000000
                // = 5000000, which is half a second.
                int noDigits = fsEnd - fsStart - 1;
                switch(noDigits) {
                    case 0:
                        value[fs] = 0;
                        break;
                    case 1:
                        value[fs] = (value[fs] * 1000000);
                        break;
                    case 2:
                        value[fs] = (value[fs] * 100000);
                        break;
                    case 3:
                        value[fs] = (value[fs] * 10000);
                        break;
                    case 4:
                        value[fs] = (value[fs] * 1000);
                        break;
                    case 5:
                        value[fs] = (value[fs] * 100);
                        break;
                    case 6:
                        value[fs] = (value[fs] * 10);
                        break;
                    case 7:
                        // no ops - it's an exact fit
                        break;
                    // More than seven digits drops the extra low-order digits by integer division,
                    // which truncates rather than rounds.
                    default:
                        int ignoredDigits = noDigits - 7;
                        while(ignoredDigits > 0) {
                            value[fs] = (value[fs] / 10);
                            ignoredDigits--;
                        }
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Convenience method to retrieve seconds that may contain a second fraction
     */
    public BigDecimal getSeconds() {
        // The fraction becomes a BigDecimal with scale Arith.digits. For example, s 5 and fs
        // 5000000 give 5 plus 0.5000000.
        BigDecimal result = BigDecimal.valueOf(value[s]);
        if(value[fs] != 0) {
            result = result.add(BigDecimal.valueOf((long) value[fs], Arith.digits));
        }
        return result;
    }

    /**
     * Most format operations use this
     */
    protected static PrintfFormat fmt2 = new PrintfFormat("%02d");   // should be replaced by faster technique
    /**
     * Zero-pads the fraction to Arith.digits characters, so leading zeros of a small fraction
     * survive printing.
     */
    protected static PrintfFormat fmtDig = new PrintfFormat("%0" + Arith.digits + "d");

    // Date point
    public static final int CY = 0;
    public static final int M = 1;
    public static final int D = 2;

    // Time point
    public static final int h = 3;
    public static final int m = 4;
    public static final int s = 5;
    /**
     * value[fs] is an integer count of 1/Arith.fractionsPerSecond of a second, not a decimal digit
     * string.
     */
    public static final int fs = 6;

    // TimeZone index
    public static final int utc = 7;

    // TimeZone point
    public static final int hh = 0;
    /**
     * Timezone arrays use hh and mm, which reuse indices 0 and 1 but address the separate tz
     * array.
     */
    public static final int mm = 1;

    private static final long secondsPerYear = 31556926;
    private static final long milliSecondsPerDay = 86400000;
    private static final long milliSecondsPerMonth = 2629743833l;


    /**
     * Sets the timezone sign; an offset above 14 hours is turned into its negative counterpart
     */
    protected void denormalizeTimeZone(int[] date) {

        // The date array carries the offset hours and minutes in its h and m slots. A zero offset
        // returns before utc is set.
        if(date[h] == 0 && date[m] == 0) { // Common case - skip
            return;
        }
        if(date[h] > 14) {
            // Recompute timezone
            int[] timeZone = new int[2];
            // Offsets above 14 hours are turned into their complement to 24 hours. For example,
            // 20:30 gives hdiff 23-20 = 3 and mdiff 60-30 = 30, which is -03:30.
            int hdiff = date[m] > 0 ? 23 - date[h] : 24 - date[h];
            int mdiff = date[m] > 0 ? 60 - date[m] : 0;
            timeZone[hh] = hdiff;
            timeZone[mm] = mdiff;
            date[utc] = '+';
            // The validator normalizes the fields with the complement offset while utc is '+'.
            // Only afterwards are h, m and the '-' sign written back.
            validator().normalize(date, timeZone);
            date[h] = hdiff;
            date[m] = mdiff;
            date[utc] = '-';
        }
        else {
            date[utc] = '+';
        }
    }

    /**
     * Print timezone
     */
    void formatTimeZone(StringBuffer message, int[] date) {
        // no time zone
        if((date[h] == 0) && (date[m] == 0)) {

            // With a zero offset, only the utc character is printed, and only if one was set.
            if(date[utc] != 0) {
                message.append((char) date[utc]);
            }
            return;
        }
        // normal
        message.append((char) date[utc]);
        // A nonzero offset prints sign, hours and minutes, each two digits wide. For example, '-',
        // 5, 30 gives "-05:30".
        message.append(fmt2.sprintf(date[h]));
        message.append(':');
        message.append(fmt2.sprintf(date[m]));
    }

    public abstract String toString();


    public int getYear() {
        return value[CY];
    }

    public int getMonth() {
        return value[M];
    }

    public int getDay() {
        return value[D];
    }

    public int getHour() {
        return value[h];
    }

    public int getMinute() {
        return value[m];
    }

    public int getSecond() {
        return value[s];
    }

    public int getSecondFraction() {
        return value[fs];
    }

    public int getUTC() {
        return value[utc];
    }

    protected void appendDate(StringBuffer sb) {
        // %02d only sets a minimum width, so year 2004 prints as "2004" and year 5 as "05".
        sb.append(fmt2.sprintf(value[CY]));
        sb.append('-');
        sb.append(fmt2.sprintf(value[M]));
        sb.append('-');
        sb.append(fmt2.sprintf(value[D]));
    }

    protected void appendTime(StringBuffer sb) {
        sb.append(fmt2.sprintf(value[h]));
        sb.append(':');
        sb.append(fmt2.sprintf(value[m]));
        sb.append(':');
        sb.append(fmt2.sprintf(value[s]));
        // A fraction of zero is omitted entirely, so "12:00:00" carries no trailing ".0000000".
        if(value[fs] != 0) {
            sb.append('.');
            sb.append(fmtDig.sprintf(value[fs]));
        }
    }

    protected void appendTimezone(StringBuffer sb) {
        // Only 'Z' is ever written, and only when a tz array is present; its hh and mm values are
        // not printed.
        if(tz != null) {
            sb.append('Z');
        }
    }

    /**
     * Returns the date as a Julian day number
     */
    public final int getDateAsJulianDay() {

        int year = value[CY], month = value[M], day = value[D];
        int jy = year;
        // Negative years are shifted up by one because the calendar has no year 0, so year -1 is
        // treated as 0.
        if(year < 0) {
            jy += 1;
        }
        int jm;

        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if(month > 2) {
            jm = month + 1;

        } else {
            jy--;
            jm = month + 13;
        }
        // Example for 2000-01-01: jy 1999 and jm 14 give 730134 + 428 + 1 + 1720995 = 2451558
        // before the Gregorian correction.
        int jul = (int) (Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995.0);
        // first day of the Gregorian calendar: 15 October 1582
        int IGREG = 15 + 31 * (10 + 12 * 1582);
        // The date is packed as day + 31*(month + 12*year) so it can be compared with IGREG in one
        // step; earlier dates stay on the Julian calendar.
        if(day + 31 * (month + 12 * year) >= IGREG) {
            // Applies the century leap-day correction. For 2000-01-01, ja = 19 and jul += 2 - 19 +
            // 4, which gives 2451545.
            int ja = (int) (0.01 * jy);
            jul += 2 - ja + (int) (0.25 * ja);
        }
        return jul;
    }

    public final void setDatefromJulianDay(int j) {
        int ja = j;
        int JGREG = 2299161;

        // Day numbers at or after 2299161 get the Gregorian century correction removed before the
        // Julian-calendar decomposition.
        if(j >= JGREG) {
            int jalpha = (int) (((float) (j - 1867216) - 0.25) / 36524.25);
            ja += 1 + jalpha - (int) (0.25 * jalpha);
        }
        // Tracing 2451545: ja 2451558, jb 2453082, jc 6715, jd 2452653, je 14, which gives day 1,
        // month 13 wrapped to 1, and year 2000.
        int jb = ja + 1524;
        int jc = (int) (6680.0 + ((float) (jb - 2439870) - 122.1) / 365.25);
        int jd = (int) (365 * jc + (0.25 * jc));
        int je = (int) ((jb - jd) / 30.6001);
        int day = jb - jd - (int) (30.6001 * je);
        int month = je - 1;
        if(month > 12) {
            month -= 12;
        }
        int year = jc - 4715;

        // Months past February belong to the year before jc - 4715, which mirrors the month shift
        // in getDateAsJulianDay.
        if(month > 2) {
            year--;
        }

        // Skips year 0, so the year before 1 is written as -1.
        if(year <= 0) {
            year--;
        }

        // Only year, month and day are written; time and utc slots keep their earlier values.
        value[CY] = year;
        value[M] = month;
        value[D] = day;

    }


    public boolean equals(Object o) {
        if(this == o) return true;
        if(o instanceof AbstractDateTime) {
            AbstractDateTime dt = (AbstractDateTime) o;
            // Compares only the value arrays through the validator; tz is not consulted.
            return validator().isEqual(value, dt.value);
        }
        return false;
    }

    public int compareTo(Object o) {
        // A non-AbstractDateTime argument fails the cast with ClassCastException.
        return validator().compare(value, ((AbstractDateTime) o).value);
    }


    public int hashCode() {
        int result = 0;
        for(int i = 0; i < value.length; i++) {
            // Folds every slot of value, including utc, into a base-37 polynomial.
            result = 37 * result + value[i];
        }
        return result;
    }

    /**
     * Date and duration arithmetic
     */
    public static class Arith {
        /**
         * The resolution of value[fs]: ten million units per second.
         */
        static final public int fractionsPerSecond = 10000000;
        static final public int secondsPerMinute = 60;
        static final public int minutesPerHour = 60;
        static final public int hoursPerDay = 24;
        static final public int monthsPerYear = 12;

        /**
         * The decimal width of fractionsPerSecond, taken as a truncated base-10 logarithm; it sets
         * the BigDecimal scale and the fmtDig width.
         */
        static final public int digits = (int) (Math.log(fractionsPerSecond) / Math.log(10));
        /**
         * Indexed like the value layout; multipliers[i] is how many units of field i make one unit
         * of field i-1. Only the h through fs entries are used by the conversions below.
         */
        static final public int[] multipliers = {1, monthsPerYear, 30, hoursPerDay, minutesPerHour, secondsPerMinute, fractionsPerSecond};


        /**
         * Add duration to dateTime and save result into the
         * passed outE argument.
         */
        public static void addDurationToDatetime(int[] inS, int[] inD, int[] outE) {

            // order: month and year, then time fields, then day

            int temp = inS[M] + inD[M];
            // Months are added first and wrapped into 1..12. For example, 11 + 3 = 14 gives month
            // 2 and a carry of 1 year.
            outE[M] = modulo(temp, 1, 13);
            int carry = fQuotient(temp, 1, 13);
            outE[CY] = inS[CY] + inD[CY] + carry;

            // seconds
            temp = inS[fs] + inD[fs];
            // Time fields carry upward from fraction to seconds, minutes and hours, each using
            // floor division so negative durations borrow correctly.
            outE[fs] = modulo(temp, fractionsPerSecond);
            carry = fQuotient(temp, fractionsPerSecond);
            temp = inS[s] + inD[s] + carry;
            outE[s] = modulo(temp, secondsPerMinute);
            carry = fQuotient(temp, secondsPerMinute);
            // minutes
            temp = inS[m] + inD[m] + carry;
            outE[m] = modulo(temp, minutesPerHour);
            carry = fQuotient(temp, minutesPerHour);
            // hours
            temp = inS[h] + inD[h] + carry;
            outE[h] = modulo(temp, hoursPerDay);
            carry = fQuotient(temp, hoursPerDay);
            // days
            if(inS[D] > maximumDayInMonthFor(outE[CY], outE[M]))
                temp = maximumDayInMonthFor(outE[CY], outE[M]);
            else if(inS[D] < 1)
                temp = 1;
            else
                temp = inS[D];
            // The start day is first clamped into 1..length of the new month, so Jan 31 plus one
            // month starts from Feb 28 or 29. The hour carry is then added.
            outE[D] = temp + inD[D] + carry;
            while(true) {
                // Days below 1 borrow the previous month's length, and days above the length
                // subtract it, moving month and year each time until the day fits.
                if(outE[D] < 1) {
                    outE[D] += maximumDayInMonthFor(outE[CY], outE[M] - 1);
                    carry = -1;
                } else if(outE[D] > maximumDayInMonthFor(outE[CY], outE[M])) {
                    outE[D] -= maximumDayInMonthFor(outE[CY], outE[M]);
                    carry = 1;
                } else
                    break;
                // The day loop shifts the month by the carry and wraps it, so year boundaries are
                // crossed correctly.
                temp = outE[M] + carry;
                outE[M] = modulo(temp, 1, 13);
                outE[CY] = outE[CY] + fQuotient(temp, 1, 13);
            }
        }

        public static void subtractDatetimes(int[] inE, int[] inS, int[] outD) {
            // Gives a raw per-field difference over year through fraction, with no carrying;
            // fields may be negative or out of range, and utc is untouched.
            for(int i = 0; i <= fs; i++) {
                outD[i] = inE[i] - inS[i];
            }
            // When the start day exceeds the end month's length (day 31 against April's 30,
            // pinDiff 1), the day difference is moved that much toward zero.
            int pinDiff = inS[D] - maximumDayInMonthFor(inE[CY], inE[M]);
            if(pinDiff > 0) {
                if(outD[D] < 0) {
                    outD[D] += pinDiff;
                } else {
                    outD[D] -= pinDiff;
                }
            }
        }

        public static void addDurations(int[] inLeft, int[] inRight, int[] outResult) {
            // Adds or subtracts field by field without carrying; callers normalize afterwards.
            for(int i = CY; i <= fs; i++) {
                outResult[i] = inLeft[i] + inRight[i];
            }
        }

        public static void subtractDurations(int[] inLeft, int[] inRight, int[] outResult) {
            for(int i = CY; i <= fs; i++) {
                outResult[i] = inLeft[i] - inRight[i];
            }
        }


        public static void multiplyDayTimeDuration(int[] inDur, BigDecimal inFactor, int[] outResult) throws XQRLSystemException {

            // Days + 1 bounds the duration's magnitude in days, so scaling it by |factor|
            // estimates the result before any long arithmetic could overflow.
            double origDays = Math.abs((double) inDur[D]) + 1;
            double resultDays = origDays * Math.abs(inFactor.doubleValue());

            checkValuesDayTimeDuration(origDays, resultDays);

            long origFracSecs = dayTimeDurationToSecondFractions(inDur);
            // The tick count is scaled exactly in BigDecimal. Round.round then reduces it to a
            // long before it is split back into fields.
            BigDecimal value = BigDecimal.valueOf(origFracSecs).multiply(inFactor);
            long resultFracSecs = Round.round(value);
            secondFractionsToDayTimeDuration(resultFracSecs, outResult);
        }

        public static void divideDayTimeDuration(int[] inDur, BigDecimal inDivisor, int[] outResult) throws XQRLSystemException {

            double origDays = Math.abs((double) inDur[D]) + 1;
            // A zero divisor makes resultDays infinite, so checkValuesDayTimeDuration throws
            // "Overflow" before BigDecimal.divide is reached.
            double resultDays = origDays / Math.abs(inDivisor.doubleValue());

            checkValuesDayTimeDuration(origDays, resultDays);

            long origFracSecs = dayTimeDurationToSecondFractions(inDur);
            // Dividing to scale 0 with HALF_UP already yields whole ticks.
            BigDecimal value = BigDecimal.valueOf(origFracSecs).divide(inDivisor, 0, BigDecimal.ROUND_HALF_UP);
            long resultFracSecs = Round.round(value);
            secondFractionsToDayTimeDuration(resultFracSecs, outResult);
        }

        public static void multiplyYearMonthDuration(int[] inDur, BigDecimal inFactor, int[] outResult) throws XQRLSystemException {

            // Year-month durations scale as a total month count. For example, P1Y3M is 15 months,
            // and times 2 is 30 months, written back as 2 years 6 months.
            long origMonths = yearMonthDurationToMonths(inDur);
            BigDecimal value = BigDecimal.valueOf(origMonths).multiply(inFactor);
            long resultMonths = Round.round(value);
            monthsToYearMonthDuration(resultMonths, outResult);
        }

        public static void divideYearMonthDuration(int[] inDur, BigDecimal inDivisor, int[] outResult) throws XQRLSystemException {

            long origMonths = yearMonthDurationToMonths(inDur);
            // Unlike the day-time path, there is no precheck, so a zero divisor reaches
            // BigDecimal.divide, which throws ArithmeticException.
            BigDecimal value = BigDecimal.valueOf(origMonths).divide(inDivisor, 0, BigDecimal.ROUND_HALF_UP);
            long resultMonths = Round.round(value);
            monthsToYearMonthDuration(resultMonths, outResult);
        }

        private static void checkValuesDayTimeDuration(double origDays, double resultDays) throws XQRLSystemException {

            // About Long.MAX_VALUE ticks divided by 10^7 ticks per second and 86400 seconds per
            // day.
            double maxDays = 1.0675199116E7; // upper bound on days: Long.MAX_VALUE 10^-7 seconds

            if((origDays >= maxDays) || (resultDays >= maxDays)) {

                throw new XQRLSystemException("Overflow");
            }
        }

        // to fixed point arithmetic: ignore period
        private static long dayTimeDurationToSecondFractions(int[] inDur) {

            // Horner evaluation: ((D*24 + h)*60 + m)*60 + s, then *10^7 + fs. Year and month
            // fields are ignored.
            long fracSecs = inDur[D];
            for(int i = h; i <= fs; i++) {
                fracSecs *= multipliers[i];
                fracSecs += inDur[i];
            }
            return fracSecs;
        }

        private static void secondFractionsToDayTimeDuration(long inFracSecs, int[] outResult) {

            // Peels off fraction, seconds, minutes and hours by remainder. Java's % keeps the
            // dividend's sign, so a negative total gives all-negative fields.
            for(int i = fs; i > D; i--) {
                outResult[i] = (int) (inFracSecs % multipliers[i]);
                inFracSecs /= multipliers[i];
            }
            // Whatever remains after hours is days; the year and month slots are not written.
            outResult[D] = (int) inFracSecs; // rem
        }

        private static long yearMonthDurationToMonths(int[] inDur) {

            // For example, CY 1 and M 3 give 15.
            return (inDur[CY] * monthsPerYear + inDur[M]);
        }

        private static void monthsToYearMonthDuration(long inMonths, int[] outResult) {

            // Truncating division, so -15 months becomes -1 year and -3 months.
            outResult[CY] = (int) (inMonths / monthsPerYear);
            outResult[M] = (int) (inMonths % monthsPerYear);
        }

        /**
         * Make fields that are out of bounds normal.
         * Uses simple pair wise normalization.
         */
        public static void normalizeDateTime(int[] value) {
            // Time goes first so that an hour overflow lands in the day count before the date is
            // normalized.
            int carry = normalizeTime(value);
            value[D] = value[D] + carry;
            normalizeDate(value);
        }

        // normalizeTime = 24:00:00.0000000 ---> 00:00:00.0000000
        // Return the number of wrapped days in x
        public static int normalizeTime(int[] value) {
            // Check for negative seconds!
            int result = 0;
            // A negative field borrows one unit only, so values down to minus one unit are fixed;
            // positive overflow is reduced in a loop.
            if(value[s] < 0) {
                value[m] = value[m] - 1;
                value[s] = value[s] + secondsPerMinute;
            } else {
                while(value[s] >= secondsPerMinute) {
                    value[s] = value[s] - secondsPerMinute;
                    value[m] = value[m] + 1;
                }
            }
            if(value[m] < 0) {
                value[h] = value[h] - 1;
                value[m] = value[m] + minutesPerHour;
            } else {
                while(value[m] >= minutesPerHour) {
                    value[m] = value[m] - minutesPerHour;
                    value[h] = value[h] + 1;
                }
            }
            // The returned count is the day carry. For example, 23:59:60 becomes 00:00:00 and
            // returns 1.
            if(value[h] < 0) {
                result = result - 1;
                value[h] = value[h] + hoursPerDay;
            } else {
                while(value[h] >= hoursPerDay) {
                    value[h] = value[h] - hoursPerDay;
                    result = result + 1;
                }
            }
            return result;
        }

        public static void normalizeDate(int[] value) {
            // A day below 1 takes the length of the month after it is decremented; month 0 is
            // wrapped by maximumDayInMonthFor as December of the year before.
            if(value[D] < 1) {
                value[M] = value[M] - 1;
                value[D] = value[D] + maximumDayInMonthFor(value[CY], value[M]);
            } else {
                // Month may pass 12 inside this loop; the lookup wraps it and adjusts February's
                // year. For example, 2001-02-30 becomes day 2 of month 3.
                while(value[D] > maximumDayInMonthFor(value[CY], value[M])) {

                    value[D] = value[D] - maximumDayInMonthFor(value[CY], value[M]);
                    value[M] = value[M] + 1;
                }
            }
            // Only after the days fit is the month brought into 1..12, carrying into the year.
            if(value[M] < 1) {
                value[CY] = value[CY] - 1;
                value[M] = value[M] + monthsPerYear;
            } else {
                while(value[M] > monthsPerYear) {
                    value[M] = value[M] - monthsPerYear;
                    value[CY] = value[CY] + 1;
                }
            }
        }


        /**
         * Reduce years months into days
         */
        public static void normalizeDayTimeDuration(int[] ioDuration, int[] inEndDate) {

            // Turns years and months into days using real month lengths, counted backward from the
            // month of inEndDate.
            if((ioDuration[CY] != 0) || (ioDuration[M] != 0)) {

                // This requires a date: works for years and months
                int months = ioDuration[CY] * monthsPerYear + ioDuration[M];
                ioDuration[CY] = 0;
                ioDuration[M] = 0;

                int currentYear = inEndDate[CY];
                int currentMonth = inEndDate[M];

                // Each positive month first steps to the previous month and then adds its length.
                // For example, an end date of 2004-03 plus one month adds February's 29 days.
                while(months > 0) {

                    // add months forward to compute duration

                    int temp = currentMonth - 1; // computed in years and months
                    currentMonth = modulo(temp, 1, 13);
                    currentYear += fQuotient(temp, 1, 13);

                    ioDuration[D] += maximumDayInMonthFor(currentYear, currentMonth);
                    months--;
                }

                // Negative months subtract the current month's length and then step forward. For
                // example, from 2004-03 one month subtracts 31.
                while(months < 0) {

                    // subtract months backward to compute duration
                    ioDuration[D] -= maximumDayInMonthFor(currentYear, currentMonth);
                    months++;

                    int temp = currentMonth + 1;
                    currentMonth = modulo(temp, 1, 13);
                    currentYear += fQuotient(temp, 1, 13);
                }


            }
            // now we have everything in day: time terms


            // to fixed point arithmetic: ignore period

            // normalize into fractions
            long fracSecs = ioDuration[D];
            // All day-time fields fold into one signed tick count, so mixed signs cancel before
            // the fields are split again.
            fracSecs = fracSecs * hoursPerDay + ioDuration[h]; // -> hours
            fracSecs = fracSecs * minutesPerHour + ioDuration[m]; // -> minutes
            fracSecs = fracSecs * secondsPerMinute + ioDuration[s]; // -> seconds
            fracSecs = fracSecs * fractionsPerSecond + ioDuration[fs]; // -> fractional seconds



            // apply mod
            ioDuration[fs] = (int) (fracSecs % fractionsPerSecond); // -> back to fraction
            // Splitting with truncating % and / gives each field the sign of the total.
            fracSecs /= fractionsPerSecond;
            ioDuration[s] = (int) (fracSecs % secondsPerMinute); // -> seconds
            fracSecs /= secondsPerMinute;
            ioDuration[m] = (int) (fracSecs % minutesPerHour); // back to minutes
            fracSecs /= minutesPerHour;
            ioDuration[h] = (int) (fracSecs % hoursPerDay); // back to hours
            fracSecs /= hoursPerDay;
            ioDuration[D] = (int) fracSecs;
        }

        /**
         * Round days into months and clear the day and time fields
         */
        public static void normalizeYearMonthDuration(int[] ioDuration) {

            int monthModifier = 0;
            // Rounds up when days exceed 16, or when days are 15 or 16 with at least 12 hours;
            // negative durations mirror this.
            if(ioDuration[D] >= 15) {
                if((ioDuration[D] > 16) || (ioDuration[h] >= 12)) {
                    monthModifier = 1;
                }
            } else if(ioDuration[D] <= -15) {
                if((ioDuration[D] < -16) || (ioDuration[h] <= -12)) {
                    monthModifier = -1;
                }
            }

            // Truncating division keeps the sign of the month total on both fields; day and time
            // fields are then cleared.
            int months = ioDuration[CY] * monthsPerYear + ioDuration[M] + monthModifier;
            ioDuration[CY] = months / monthsPerYear;
            ioDuration[M] = months % monthsPerYear;

            ioDuration[D] = 0;
            ioDuration[h] = 0;
            ioDuration[m] = 0;
            ioDuration[s] = 0;
            ioDuration[fs] = 0;
        }


        private static int fQuotient(int a, int b) {
            // Floor division via double. For example, fQuotient(-1, 12) is -1, where plain integer
            // division would give 0.
            return (int) Math.floor((double) a / (double) b);
        }

        private static int modulo(int a, int b) {
            // The result lies in [0, b) for positive b. For example, modulo(-1, 12) is 11.
            return a - fQuotient(a, b) * b;
        }

        private static int fQuotient(int a, int low, int high) {
            // The range forms wrap into [low, high). For example, month 0 gives modulo 12 and
            // fQuotient -1, which is December of the year before.
            return fQuotient(a - low, high - low);
        }

        private static int modulo(int a, int low, int high) {
            return modulo(a - low, high - low) + low;
        }

        private static int maximumDayInMonthFor(int yearValue, int monthValue) {

            // Any month number, including 0 or 13, is wrapped into 1..12 before the lookup.
            int month = modulo(monthValue, 1, 13);
            switch(month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    return 31;
                case 4:
                case 6:
                case 9:
                case 11:
                    return 30;
                case 2: {
                    // February's year takes the carry from wrapping, so month 0 of 2001 checks the
                    // year 2000.
                    int year = yearValue + fQuotient(monthValue, 1, 13);

                    // Gregorian leap rule: divisible by 400, or divisible by 4 but not by 100.
                    if((modulo(year, 400) == 0) || ((modulo(year, 100) != 0) && (modulo(year, 4) == 0))) {
                        return 29;
                    } else {
                        return 28;
                    }
                }
            }
            return -1;
        }
    }
}
