/*
 * Holds an XML Schema year value using a shared YearDV validator. It prints the year padded to at
 * least two digits, followed by 'Z' only when a tz array was passed to the constructor.
 */
package com.bea.xquery.iso8601;

import weblogic.apache.xerces.impl.dv.xs.AbstractDateTimeDV;
import weblogic.apache.xerces.impl.dv.xs.YearDV;

public class Year extends AbstractDateTime {

    private static AbstractDateTimeDV validator = new YearDV();

    protected AbstractDateTimeDV validator() {
        return validator;
    }

    public Year(int[] value, int[] tz) {
        super(value, tz);
    }

    public Year(int[] value) {
        super(value);
    }

    public Year(String str) {
        super(validator.parse(str));
    }

    public String toString() {
        StringBuffer message = new StringBuffer(25);
        message.append(fmt2.sprintf(getYear()));
        appendTimezone(message);
        return message.toString();
    }
}
