/*
 * Holds an XML Schema year-and-month value using a shared YearMonthDV validator. It prints as
 * year, '-', and a two-digit month, with the year padded to at least two digits, and appends 'Z'
 * only when a tz array was supplied.
 */
package com.bea.xquery.iso8601;

import weblogic.apache.xerces.impl.dv.xs.AbstractDateTimeDV;
import weblogic.apache.xerces.impl.dv.xs.YearMonthDV;

public class YearMonth extends AbstractDateTime {

    private static AbstractDateTimeDV validator = new YearMonthDV();

    protected AbstractDateTimeDV validator() {
        return validator;
    }

    public YearMonth(int[] value, int[] tz) {
        super(value, tz);
    }

    public YearMonth(int[] value) {
        super(value);
    }

    public YearMonth(String str) {
        super(validator.parse(str));
    }

    public String toString() {
        StringBuffer message = new StringBuffer(25);
        message.append(fmt2.sprintf(getYear()));
        message.append('-');
        message.append(fmt2.sprintf(getMonth()));
        appendTimezone(message);
        return message.toString();
    }
}
