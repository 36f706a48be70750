/*
 * Pairs a parsed SelectorList with a declaration block. The block is attached after construction
 * through setStyle, so getCssText and getDeclarations need it to be set first. setCssText and
 * setSelectorText parse text with CSSDOMParser and replace fields only when parsing succeeds. Both
 * first refuse any change when the parent sheet is a read-only JCSSStyleSheet.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.dom.JCSSStyleDeclaration;
import com.mirevo.dom.JCSSStyleRule;
import com.mirevo.dom.JCSSStyleSheet;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * A style rule: its parsed selectors and its declaration block.
 */
public class CSSStyleRuleImpl implements JCSSStyleRule, Serializable {

    private static final long serialVersionUID = 1L;

    private CSSStyleSheet parentStyleSheet;
    private CSSRule parentRule;
    private SelectorList selectors;
    private CSSStyleDeclaration style;

    public CSSStyleRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, SelectorList selectors) {
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
        this.selectors = selectors;
    }

    public short getType() {
        return STYLE_RULE;
    }

    public String getCssText() {
        // Joins the selector text and the block text with one space.
        return getSelectorText() + " " + getStyle().getCssText();
    }

    /**
     * Takes the selectors and declarations of the text, which must be one style rule.
     */
    public void setCssText(String cssText) throws DOMException {
        // This check runs before parsing, so a read-only sheet reports NO_MODIFICATION_ALLOWED_ERR
        // even for text that would not parse.
        checkWritable();
        try {
            CSSRule rule = CSSDOMParser.newInstance().parseRule(new InputSource(new StringReader(cssText)));
            // Text that parses to nothing, or to another kind of rule such as @media, is refused
            // with INVALID_MODIFICATION_ERR and key 4. The current selectors and style are left
            // unchanged.
            if (rule == null || rule.getType() != STYLE_RULE) {
                throw new DOMExceptionImpl(DOMException.INVALID_MODIFICATION_ERR, 4);
            }
            // Both fields come from the parsed rule, so its block replaces the old one. A block
            // object that a caller got earlier from getStyle no longer belongs to this rule.
            selectors = ((CSSStyleRuleImpl) rule).selectors;
            style = ((CSSStyleRuleImpl) rule).style;
        } catch (CSSException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        } catch (IOException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        }
    }

    public CSSStyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public String getSelectorText() {
        return selectors.toString();
    }

    public void setSelectorText(String selectorText) throws DOMException {
        checkWritable();
        try {
            SelectorList parsed = CSSDOMParser.newInstance().parseSelectors(new InputSource(new StringReader(selectorText)));
            if (parsed == null) {
                // A null parse result is a syntax error, and the old selectors stay in place.
                throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, selectorText);
            }
            selectors = parsed;
        } catch (IOException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        }
    }

    private void checkWritable() {
        // Only a parent that is a JCSSStyleSheet can block changes. A null parent or any other
        // sheet type never blocks.
        if (parentStyleSheet instanceof JCSSStyleSheet && ((JCSSStyleSheet) parentStyleSheet).isReadOnly()) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 2);
        }
    }

    public CSSStyleDeclaration getStyle() {
        return style;
    }

    public void setStyle(CSSStyleDeclaration style) {
        this.style = style;
    }

    public SelectorList getSelectors() {
        return selectors;
    }

    public Hashtable getDeclarations() {
        // The block must be a JCSSStyleDeclaration. The returned table is a fresh copy, not a live
        // view.
        return ((JCSSStyleDeclaration) style).getElements();
    }

    public String toString() {
        return getCssText();
    }
}
