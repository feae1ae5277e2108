/*
 * Holds an XML Schema month-and-day value using a shared MonthDayDV validator. It prints as
 * "--MM-DD" with two-digit fields, followed by 'Z' only when a tz array was passed in, never for
 * values parsed from a string.
 */
package com.bea.xquery.iso8601;

import weblogic.apache.xerces.impl.dv.xs.AbstractDateTimeDV;
import weblogic.apache.xerces.impl.dv.xs.MonthDayDV;

public class MonthDay extends AbstractDateTime {

    private static AbstractDateTimeDV validator = new MonthDayDV();

    protected AbstractDateTimeDV validator() {
        return validator;
    }

    public MonthDay(int[] value, int[] tz) {
        super(value, tz);
    }

    public MonthDay(int[] value) {
        super(value);
    }

    public MonthDay(String str) {
        super(validator.parse(str));
    }

    public String toString() {
        StringBuffer message = new StringBuffer(25);
        message.append("--");
        message.append(fmt2.sprintf(getMonth()));
        message.append('-');
        message.append(fmt2.sprintf(getDay()));
        appendTimezone(message);
        return message.toString();
    }
}
