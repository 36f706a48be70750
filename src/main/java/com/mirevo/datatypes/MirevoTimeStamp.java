/*
 * A java.sql.Timestamp that also implements the API Timestamp. Against another java.sql.Timestamp,
 * comparison goes through Timestamp's own compareTo, which includes nanoseconds; against anything
 * else, only milliseconds count.
 */
package com.mirevo.datatypes;

/**
 * The data service's timestamp: a java.sql.Timestamp, ordered to the nanosecond.
 */
public class MirevoTimeStamp extends java.sql.Timestamp implements com.mirevo.api.datatypes.Timestamp {
    public MirevoTimeStamp(long millis) {
        super(millis);
    }

    public int compareTo(com.mirevo.api.datatypes.Timestamp other) {
        if (other instanceof java.sql.Timestamp) {
            return compareTo((java.sql.Timestamp) other);
        }
        return Long.compare(getTime(), other.getTime());
    }
}
