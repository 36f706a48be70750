package com.mirevo.api.datatypes;

/**
 * A time value of the data service, ordered in time; getTime gives its milliseconds since 1970.
 */
public interface Time {
    long getTime();

    /** Negative, zero or positive as this value is before, at or after the other. */
    int compareTo(Time other);
}
