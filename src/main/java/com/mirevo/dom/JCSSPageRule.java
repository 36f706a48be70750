/*
 * A page rule with a replaceable style, a copy through duplate, and a new parent sheet and rule
 * through resetParent, plus its declarations keyed by name.
 */
package com.mirevo.dom;

import java.util.Hashtable;

import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

public interface JCSSPageRule extends CSSPageRule {

    /** String to JCSSProperty. */
    Hashtable getDeclarations();

    void setStyle(CSSStyleDeclaration style);

    CSSPageRule duplate();

    void resetParent(CSSStyleSheet parent, CSSRule parentRule);
}
