/*
 * The row source contract: a size, plus a way to walk every element.
 */
package com.mirevo.jdbc.obj;

/**
 * A collection of Java objects that an object data source reads as the rows of a table.
 */
public interface JCollection {
    int size();

    JIterator getIterator();
}
