/*
 * Serves as the values of the declaration tables, keyed by property name; duplate gives a copy.
 */
package com.mirevo.dom;

import org.w3c.dom.css.CSSValue;

/**
 * One declaration: a property name, its value and whether it is marked !important.
 */
public interface JCSSProperty {

    String getName();

    CSSValue getValue();

    boolean isImportant();

    JCSSProperty duplate();
}
