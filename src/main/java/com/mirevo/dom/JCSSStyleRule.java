/*
 * Gives the parsed SAC selectors, besides the selector text that CSSStyleRule holds, and the
 * declarations keyed by property name.
 */
package com.mirevo.dom;

import java.util.Hashtable;

import org.w3c.css.sac.SelectorList;
import org.w3c.dom.css.CSSStyleRule;

/**
 * A style rule that keeps its parsed selectors and gives its declarations by name.
 */
public interface JCSSStyleRule extends CSSStyleRule {

    SelectorList getSelectors();

    /** String to JCSSProperty. */
    Hashtable getDeclarations();
}
