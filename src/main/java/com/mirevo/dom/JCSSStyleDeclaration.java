package com.mirevo.dom;

import java.util.Hashtable;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * A declaration block whose properties are JCSSProperty objects.
 */
public interface JCSSStyleDeclaration extends CSSStyleDeclaration {

    /** A copy holding copies of the properties. */
    CSSStyleDeclaration duplate();

    /** The properties by name: String to JCSSProperty. */
    Hashtable getElements();

    /** Adds or replaces the given block's properties here, an important one kept over a normal one. */
    void appendDeclarations(CSSStyleDeclaration declarations);
}
