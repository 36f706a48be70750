/*
 * Models one @page rule: an optional pseudo page name, a style declaration, and links to its
 * parent sheet and parent rule. getCssText builds the text from the selector and the style.
 * setCssText parses new text with CSSDOMParser and takes the pseudo page and style from the parsed
 * rule. Parents and styles pass through LitConvertKit before they are stored. The style stays null
 * until setStyle or a successful setCssText, and getCssText, duplate and getDeclarations all read
 * it.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.dom.JCSSPageRule;
import com.mirevo.dom.JCSSStyleDeclaration;
import com.mirevo.dom.JCSSStyleSheet;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

public class CSSPageRuleImpl implements JCSSPageRule, Serializable {
    private static final long serialVersionUID = 1048832L;
    private CSSStyleSheet _parentStyleSheet;
    private CSSRule _parentRule;
    private String _pseudoPage;
    private CSSStyleDeclaration _style;

    /**
     * Both parent references are converted through LitConvertKit before they are kept. The style
     * is left null, so the caller must supply one with setStyle.
     */
    public CSSPageRuleImpl(CSSStyleSheet parentSS, CSSRule parentRule, String pseudoPage) {
        _parentStyleSheet = null;
        _parentRule = null;
        _pseudoPage = null;
        _style = null;
        _parentStyleSheet = LitConvertKit.cvStyleSheet(parentSS);
        _parentRule = LitConvertKit.cvCSSRule(parentRule);
        _pseudoPage = pseudoPage;
    }

    public CSSPageRuleImpl() {
        _parentStyleSheet = null;
        _parentRule = null;
        _pseudoPage = null;
        _style = null;
    }

    public short getType() {
        return CSSRule.PAGE_RULE;
    }

    public String getCssText() {
        String selector = getSelectorText();
        // For pseudo page "first" this gives "@page :first " followed by the style text. With no
        // pseudo page the selector is empty, so the result is "@page " followed directly by the
        // style text.
        return "@page " + selector + ((selector.length() > 0) ? " " : "") + getStyle().getCssText();
    }

    public void setCssText(String cssText) throws DOMException {
        // Read-only sheets are refused before any parsing, so a rejected call leaves the rule
        // unchanged.
        if (_parentStyleSheet != null && ((JCSSStyleSheet) _parentStyleSheet).isReadOnly()) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 2);
        }
        try {
            // The whole string is parsed as a single rule, so surrounding text must form exactly
            // one @page rule.
            InputSource source = new InputSource(new StringReader(cssText));
            CSSDOMParser parser = CSSDOMParser.newInstance();
            CSSRule import_rule = parser.parseRule(source);
            // If any other rule type is parsed, this rule keeps its
            // old pseudo page and style.
            if (import_rule == null || import_rule.getType() != CSSRule.PAGE_RULE) {
                throw new DOMExceptionImpl(DOMException.INVALID_MODIFICATION_ERR, 9);
            }
            // The casts rely on the parser returning a CSSPageRuleImpl for page rules. The parsed
            // rule's style object is taken over by reference, and both parent links stay
            // unchanged.
            _pseudoPage = ((CSSPageRuleImpl) import_rule)._pseudoPage;
            _style = ((CSSPageRuleImpl) import_rule)._style;
        } catch (CSSException e) {
            // Parser errors and read errors are both reported as SYNTAX_ERR, carrying the
            // underlying message.
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        } catch (IOException e2) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e2.getMessage());
        }
    }

    public CSSStyleSheet getParentStyleSheet() {
        return _parentStyleSheet;
    }

    public CSSRule getParentRule() {
        return _parentRule;
    }

    public String getSelectorText() {
        return (_pseudoPage != null) ? (":" + _pseudoPage) : "";
    }

    /**
     * A null argument leaves the pseudo page unchanged.
     */
    public void setSelectorText(String s) throws DOMException {
        if (s != null) {
            int bPos = s.indexOf(":");
            // Non-empty text must contain a colon, or it is rejected before any state changes.
            if (s.length() > 0 && bPos < 0) {
                throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 12);
            }
            if (s.length() > 0) {
                int lastPos = s.lastIndexOf(":");
                // Only the text after the first colon is kept, cut at the last colon when there
                // are two or more. For example, ":first" gives "first", and "a:left:x" (first
                // colon at 1, last at 6) gives "left".
                if (lastPos > bPos) {
                    _pseudoPage = s.substring(bPos + 1, lastPos).trim();
                } else {
                    _pseudoPage = s.substring(bPos + 1).trim();
                }
            } else {
                // An empty string is stored as is, and getSelectorText then returns ":" because
                // the field is no longer null.
                _pseudoPage = s;
            }
        }
    }

    public CSSStyleDeclaration getStyle() {
        return _style;
    }

    public void setPseudoPage(String newPage) {
        _pseudoPage = newPage;
    }

    public void setStyle(CSSStyleDeclaration style) {
        _style = LitConvertKit.cvCSSStyleDeclaration(style);
    }

    /**
     * The copy shares the parent references and the pseudo page string. The style is copied
     * through its own duplate, which requires the style to be a JCSSStyleDeclaration.
     */
    public CSSPageRule duplate() {
        CSSPageRuleImpl pr = new CSSPageRuleImpl(_parentStyleSheet, _parentRule, _pseudoPage);
        pr.setStyle(((JCSSStyleDeclaration) _style).duplate());
        return pr;
    }

    /**
     * Hands back the element table of the current style, which must be a JCSSStyleDeclaration.
     */
    public Hashtable getDeclarations() {
        return ((JCSSStyleDeclaration) _style).getElements();
    }

    public String toString() {
        return getCssText();
    }

    public void resetParent(CSSStyleSheet parent, CSSRule parentRule) {
        _parentStyleSheet = LitConvertKit.cvStyleSheet(parent);
        _parentRule = LitConvertKit.cvCSSRule(parentRule);
    }
}
