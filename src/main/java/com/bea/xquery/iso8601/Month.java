/*
 * Holds an XML Schema month value using a shared MonthDV validator. It prints as "--MM--",
 * followed by 'Z' when a tz array is present; tz is null for values built from a string, so those
 * never print 'Z'.
 */
package com.bea.xquery.iso8601;

import weblogic.apache.xerces.impl.dv.xs.AbstractDateTimeDV;
import weblogic.apache.xerces.impl.dv.xs.MonthDV;

public class Month extends AbstractDateTime {

    private static AbstractDateTimeDV validator = new MonthDV();

    protected AbstractDateTimeDV validator() {
        return validator;
    }

    public Month(int[] value, int[] tz) {
        super(value, tz);
    }

    public Month(int[] value) {
        super(value);
    }

    public Month(String str) {
        super(validator.parse(str));
    }

    public String toString() {
        StringBuffer message = new StringBuffer(25);
        message.append("--");
        message.append(fmt2.sprintf(getMonth()));
        message.append("--");
        appendTimezone(message);
        return message.toString();
    }
}
