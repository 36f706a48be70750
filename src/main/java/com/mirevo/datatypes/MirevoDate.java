/*
 * A java.sql.Date that also implements the API Date, and is ordered against another by their
 * millisecond values from getTime.
 */
package com.mirevo.datatypes;

/**
 * The data service's date: a java.sql.Date.
 */
public class MirevoDate extends java.sql.Date implements com.mirevo.api.datatypes.Date {
    public MirevoDate(long millis) {
        super(millis);
    }

    public int compareTo(com.mirevo.api.datatypes.Date other) {
        return Long.compare(getTime(), other.getTime());
    }
}
