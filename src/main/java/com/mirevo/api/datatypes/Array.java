package com.mirevo.api.datatypes;

/**
 * An array value of the data service: its elements' type (a Types code) and the Java array that
 * holds them.
 */
public interface Array {
    int getBaseType();

    Object getArray();
}
