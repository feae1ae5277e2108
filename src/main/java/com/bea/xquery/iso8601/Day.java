/*
 * Holds an XML Schema day value, parsed and compared through a shared DayDV validator. It prints
 * as "---DD", followed by 'Z' when a timezone array was supplied; the String constructor leaves tz
 * null, so parsed values never print 'Z'.
 */
package com.bea.xquery.iso8601;

import weblogic.apache.xerces.impl.dv.xs.AbstractDateTimeDV;
import weblogic.apache.xerces.impl.dv.xs.DayDV;

public class Day extends AbstractDateTime {

    private static AbstractDateTimeDV validator = new DayDV();

    protected AbstractDateTimeDV validator() {
        return validator;
    }

    public Day(int[] value, int[] tz) {
        super(value, tz);
    }

    public Day(int[] value) {
        super(value);
    }

    public Day(String str) {
        super(validator.parse(str));
    }

    public String toString() {
        StringBuffer message = new StringBuffer(25);
        message.append("---");
        message.append(fmt2.sprintf(getDay()));
        appendTimezone(message);
        return message.toString();
    }
}
