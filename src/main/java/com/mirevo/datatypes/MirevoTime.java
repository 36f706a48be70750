/*
 * A java.sql.Time that also implements the API Time, and is ordered against another by their
 * millisecond values from getTime.
 */
package com.mirevo.datatypes;

/**
 * The data service's time of day: a java.sql.Time.
 */
public class MirevoTime extends java.sql.Time implements com.mirevo.api.datatypes.Time {
    public MirevoTime(long millis) {
        super(millis);
    }

    public int compareTo(com.mirevo.api.datatypes.Time other) {
        return Long.compare(getTime(), other.getTime());
    }
}
