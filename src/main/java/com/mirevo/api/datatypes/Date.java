package com.mirevo.api.datatypes;

/**
 * A date value of the data service, ordered in time; getTime gives its milliseconds since 1970.
 */
public interface Date {
    long getTime();

    /** Negative, zero or positive as this value is before, at or after the other. */
    int compareTo(Date other);
}
