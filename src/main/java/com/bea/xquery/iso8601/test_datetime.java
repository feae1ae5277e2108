/*
 * Checks date-time duration arithmetic by round trip: for every start date and every generated
 * duration it adds the duration, subtracts the start from the result, normalizes that difference,
 * and adds it back to the start, expecting the same end point. Date-times and durations are both
 * eight-int arrays whose fields 0 to 6 run from year to fractional seconds, and index 7 is never
 * set by this test, so it stays 0. createStartDates and createDurations build the inputs. equals
 * compares the two end points, and toString formats the failure message.
 */
package com.bea.xquery.iso8601;

import com.bea.xquery.testharness.HarnessTestCase;

public class test_datetime extends HarnessTestCase
{
    /**
     * Length of every date-time and duration array built or compared here.
     */
    private static final int ARRAYLEN = 8;
    private static final int VERBOSITY = 0;

    public test_datetime(String name)
    {
        super(name);
    }


    public void testAddAndSubtract()
        throws Exception
    {
        int[][] start = createStartDates();
        int[][] dur = createDurations();
        int[] end1 = new int[ARRAYLEN];
        int[] end2 = new int[ARRAYLEN];
        int[] diff = new int[ARRAYLEN];

        for (int i = 0; i < start.length; i++) {
            for (int j = 0; j < dur.length; j++) {
                int len = dur[j].length;
                // A duration with a nonzero year or month goes through year-month normalization.
                // All others, including the all-zero duration, go through day-time normalization,
                // which also receives end1.
                boolean isYearMonth = dur[j][0] != 0 || dur[j][1] != 0;

                AbstractDateTime.Arith
                    .addDurationToDatetime(start[i], dur[j], end1);

                // diff is end1 minus start, so after normalization, adding it back to start is
                // expected to reproduce end1 exactly.
                AbstractDateTime.Arith.subtractDatetimes(end1, start[i],
                        diff);
                if (isYearMonth) {
                    AbstractDateTime.Arith.normalizeYearMonthDuration(diff);
                }
                else {
                    AbstractDateTime.Arith.normalizeDayTimeDuration(diff, end1);
                }

                AbstractDateTime.Arith.addDurationToDatetime(start[i],
                        diff, end2);

                // On a mismatch the message lists the three steps as start + dur = end1; end1 -
                // start = diff; start + diff = end2, and the exception ends the test at the first
                // failing pair.
                if (!equals(end1, end2)) {
                    StringBuffer msg = new StringBuffer();

                    msg.append(toString(start[i]));
                    msg.append(" + ").append(toString(dur[j]));
                    msg.append(" = ").append(toString(end1));
                    msg.append("; ");

                    msg.append(toString(end1));
                    msg.append(" - ").append(toString(start[i]));
                    msg.append(" = ").append(toString(diff));
                    msg.append("; ");

                    msg.append(toString(start[i]));
                    msg.append(" + ").append(toString(diff));
                    msg.append(" = ").append(toString(end2));
                    msg.append("; ");

                    throw new Exception(msg.toString());
                }
            }
        }
    }


    /**
     * Formats an array as { a, b, c }. The array needs at least one element, since the last one is
     * read outside the loop.
     */
    private static String toString(int[] inArray)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("{ ");

        int last = inArray.length - 1;
        for (int i = 0; i < last; i++) {
            sb.append(inArray[i]).append(", ");
        }
        sb.append(inArray[last]).append(" }");

        return sb.toString();
    }


    /**
     * Compares element by element and returns false at once for arrays of different length.
     */
    private static boolean equals(int[] inLeft, int[] inRight)
    {
        if (inLeft.length != inRight.length) {
            return false;
        }

        for (int i = 0; i < inLeft.length; i++) {
            if (inLeft[i] != inRight[i]) {
                return false;
            }
        }

        return true;
    }


    private static int[][] createStartDates()
    {
        // All three share the same time of day. The dates are the last day of February in 1995 and
        // in leap year 1996, plus 1 March 1996.
        int[][] result = new int[][] {
            new int[] { 1995, 2, 28, 13, 24, 34, 45, 0 },
            new int[] { 1996, 2, 29, 13, 24, 34, 45, 0 },
            new int[] { 1996, 3, 1, 13, 24, 34, 45, 0 },
        };

        return result;
    }


    private static int[][] createDurations()
    {
        int[] years = new int[] {
            0, 1, 2, 3, 4
        };

        int[] months = new int[] {
            0, 1, 2, 11, 12, 13
        };

        int[] days = new int[] {
            0, 1, 2, 28, 29, 30, 31, 32, 100, 200, 400, 800
        };

        int[] hours = new int[] {
            0, 1, 2, 23, 24, 25
        };

        int[] minutes = new int[] {
            0, 1, 2, 59, 60, 61
        };

        int[] seconds = new int[] {
            0, 1, 2, 59, 60, 61
        };

        int[] fracSecs = new int[] {
            0, 1, 2, 9999999, 10000000, 10000001
        };

        // There are two rows, a duration and its negation, per combination: 2 * (5*6 + 12*6*6*6*6)
        // = 2 * (30 + 15552) = 31164 rows. Over the three start dates that makes 93492 round
        // trips.
        int noDurations
            = 2 * (years.length * months.length
                   + days.length * hours.length * minutes.length
                   * seconds.length * fracSecs.length);
        int i = 0;

        int[][] result = new int[noDurations][];
        // All rows are allocated up front and zero-filled, so the fill loops below only assign
        // fields and copy into existing rows.
        for (i = 0; i < noDurations; i++) {
            result[i] = new int[ARRAYLEN];
        }

        i = 0;
        // Year-month durations have days through fractional seconds set to zero. The month values
        // straddle a whole year with 11, 12 and 13.
        for (int yearIndex = 0; yearIndex < years.length; yearIndex++) {
            for (int monthIndex = 0; monthIndex < months.length; monthIndex++) {
                result[i][0] = years[yearIndex];
                result[i][1] = months[monthIndex];
                result[i][2] = 0;
                result[i][3] = 0;
                result[i][4] = 0;
                result[i][5] = 0;
                result[i][6] = 0;

                i++;

                // The row just written is copied to the next row and negated, so each positive
                // form and its negative sit at consecutive indexes.
                System.arraycopy(result[i - 1], 0, result[i], 0, ARRAYLEN);
                multiplyDuration(result[i], -1);
                i++;
            }
        }

        // Day-time durations cover every combination of the listed values. Each field includes
        // values around a rollover point, such as 59, 60, 61 seconds or values either side of
        // 10000000.
        for (int dayIndex = 0; dayIndex < days.length; dayIndex++) {
            for (int hourIndex = 0; hourIndex < hours.length; hourIndex++) {
                for (int minuteIndex = 0; minuteIndex < minutes.length;
                        minuteIndex++) {
                    for (int secondIndex = 0; secondIndex < seconds.length;
                            secondIndex++) {
                        for (int fracSecIndex = 0; fracSecIndex
                                < fracSecs.length; fracSecIndex++) {
                            result[i][0] = 0;
                            result[i][1] = 0;
                            result[i][2] = days[dayIndex];
                            result[i][3] = hours[hourIndex];
                            result[i][4] = minutes[minuteIndex];
                            result[i][5] = seconds[secondIndex];
                            result[i][6] = fracSecs[fracSecIndex];

                            i++;

                            System.arraycopy(result[i - 1], 0, result[i], 0,
                                    ARRAYLEN);
                            multiplyDuration(result[i], -1);
                            i++;
                        }
                    }
                }
            }
        }

        return result;
    }


    // Negates fields 0 (year) through 6 (fractional seconds)
    private static void multiplyDuration(int[] ioDuration, int inFactor)
    {
        // Index 7 is left as it was copied.
        for (int i = 0; i <= 6; i++) {
            ioDuration[i] *= inFactor;
        }
    }
}
