/*
 * Holds a parsed sheet's rule list together with its DOM stylesheet attributes; owner node, parent
 * sheet and owner rule are always null. insertRule and deleteRule first check the read-only flag,
 * then the index, and then edit the rule list in place. setRuleList replaces the whole list with
 * no checks. The media list is created once and handed out as the same object each time.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.dom.JCSSStyleSheet;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

/**
 * A parsed style sheet: its rules in source order. A read-only sheet refuses rule changes.
 */
public class CSSStyleSheetImpl implements JCSSStyleSheet, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * insertRule and deleteRule cast this field to CSSRuleListImpl. A list of another type set
     * through setRuleList therefore makes them throw ClassCastException.
     */
    private CSSRuleList rules = new CSSRuleListImpl();
    /**
     * When set, insertRule and deleteRule here refuse, and so do CSSStyleRuleImpl's text setters
     * through their parent-sheet check. setRuleList is not blocked by this flag.
     */
    private boolean readOnly = false;
    private boolean disabled = false;
    private String href;
    private String title;
    private MediaList media = new MediaListImpl(null);

    public CSSStyleSheetImpl() {
    }

    public CSSStyleSheetImpl(String href) {
        this.href = href;
    }

    public String getType() {
        return "text/css";
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Node getOwnerNode() {
        return null;
    }

    public StyleSheet getParentStyleSheet() {
        return null;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public MediaList getMedia() {
        return media;
    }

    public CSSRule getOwnerRule() {
        return null;
    }

    public CSSRuleList getCssRules() {
        return rules;
    }

    public void setRuleList(CSSRuleList rules) {
        this.rules = rules;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int insertRule(String rule, int index) throws DOMException {
        // The read-only check comes first, so a read-only sheet reports
        // NO_MODIFICATION_ALLOWED_ERR even for a bad index or bad text.
        if (readOnly) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 2);
        }
        // An index equal to the length appends the rule. With 3 rules, index 3 is allowed and
        // index 4 throws INDEX_SIZE_ERR.
        if (index < 0 || index > rules.getLength()) {
            throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, 1, String.valueOf(index));
        }
        try {
            CSSRule parsed = CSSDOMParser.newInstance().parseRule(new InputSource(new StringReader(rule)));
            if (parsed == null) {
                throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, rule);
            }
            ((CSSRuleListImpl) rules).insert(parsed, index);
        } catch (IOException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        }
        // The index asked for is returned, which is the new rule's position.
        return index;
    }

    public void deleteRule(int index) throws DOMException {
        if (readOnly) {
            throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 2);
        }
        // Here the index must be below the length, so with 3 rules only 0 to 2 are valid.
        if (index < 0 || index >= rules.getLength()) {
            throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, 1, String.valueOf(index));
        }
        ((CSSRuleListImpl) rules).delete(index);
    }

    public String toString() {
        // The text comes entirely from the rule list's own toString.
        return rules.toString();
    }
}
