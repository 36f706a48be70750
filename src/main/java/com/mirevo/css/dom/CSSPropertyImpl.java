/*
 * Holds the name, value and priority of one declaration, none of which can change. toString writes
 * the declaration as it appears inside a declaration block. duplate gives a new holder that can be
 * merged into another block.
 */
package com.mirevo.css.dom;

import com.mirevo.dom.JCSSProperty;

import java.io.Serializable;

import org.w3c.dom.css.CSSValue;

/**
 * One declaration of a style declaration block.
 */
public class CSSPropertyImpl implements JCSSProperty, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final CSSValue value;
    private final boolean important;

    public CSSPropertyImpl(String name, CSSValue value, boolean important) {
        this.name = name;
        this.value = value;
        this.important = important;
    }

    public String getName() {
        return name;
    }

    public CSSValue getValue() {
        return value;
    }

    public boolean isImportant() {
        return important;
    }

    /**
     * The value object is shared; a value is only changed in place by the validation, which runs
     * on the rules of one sheet.
     */
    public JCSSProperty duplate() {
        return new CSSPropertyImpl(name, value, important);
    }

    public String toString() {
        // For example, name color, value red and important gives "color: red !important". There is
        // no trailing semicolon; CSSStyleDeclarationImpl adds the separators between entries.
        return name + ": " + value.getCssText() + (important ? " !important" : "");
    }
}
