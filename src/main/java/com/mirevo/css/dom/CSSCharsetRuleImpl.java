/*
 * Keeps the encoding of an @charset rule and writes it back as CSS text. setCssText always throws,
 * so the rule text cannot be replaced. setEncoding does change the encoding in place, and
 * getCssText and toString then show the new value. The parent sheet and parent rule are only
 * stored and returned.
 */
package com.mirevo.css.dom;

import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * An @charset rule, holding the charset the sheet was read in.
 */
public class CSSCharsetRuleImpl implements CSSCharsetRule, Serializable {

    private static final long serialVersionUID = 1L;

    private CSSStyleSheet parentStyleSheet;
    private CSSRule parentRule;
    private String encoding;

    public CSSCharsetRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, String encoding) {
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
        this.encoding = encoding;
    }

    public short getType() {
        return CHARSET_RULE;
    }

    public String getCssText() {
        // The stored encoding goes between double quotes with no escaping. For example, encoding
        // UTF-8 gives @charset "UTF-8";.
        return "@charset \"" + encoding + "\";";
    }

    public void setCssText(String cssText) throws DOMException {
        // Always throws NO_MODIFICATION_ALLOWED_ERR. The message is key 7 followed by the rejected
        // text, for example "7: @charset ...".
        throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 7, cssText);
    }

    public CSSStyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) throws DOMException {
        this.encoding = encoding;
    }

    public String toString() {
        return getCssText();
    }
}
