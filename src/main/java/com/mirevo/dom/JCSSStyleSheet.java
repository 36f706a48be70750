/*
 * Adds a read-only flag to CSSStyleSheet, and a way to swap in a whole new rule list at once.
 */
package com.mirevo.dom;

import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * A style sheet whose rule list can be replaced as a whole, and which may be read-only.
 */
public interface JCSSStyleSheet extends CSSStyleSheet {

    boolean isReadOnly();

    void setRuleList(CSSRuleList rules);
}
