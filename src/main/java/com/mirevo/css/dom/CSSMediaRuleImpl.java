/*
 * Holds an @media rule's media list and its own list of child rules. The parser fills the list
 * through addRule. insertRule and deleteRule edit the list by index after a bounds check;
 * insertRule parses the new rule's text first. getCssText joins the media text and the text of
 * each child rule onto one line. The rule's own text cannot be replaced.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.dom.JCSSMediaRule;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

/**
 * An @media rule: its media and the rules inside it.
 */
public class CSSMediaRuleImpl implements JCSSMediaRule, Serializable {

    private static final long serialVersionUID = 1L;

    private CSSStyleSheet parentStyleSheet;
    private CSSRule parentRule;
    private MediaList media;
    /**
     * Starts empty and belongs to this rule. getCssRules returns this same object, so callers see
     * every later insert or delete.
     */
    private CSSRuleListImpl rules = new CSSRuleListImpl();

    public CSSMediaRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, MediaList media) {
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
        this.media = media;
    }

    public short getType() {
        return MEDIA_RULE;
    }

    public String getCssText() {
        // Each child rule is separated by one space. For example, media "screen" with one child "p
        // { color: red }" gives "@media screen { p { color: red } }", and with no children it
        // gives "@media screen { }".
        StringBuffer text = new StringBuffer("@media ").append(media.getMediaText()).append(" {");
        for (int i = 0; i < rules.getLength(); i++) {
            text.append(" ").append(rules.item(i).getCssText());
        }
        return text.append(" }").toString();
    }

    public void setCssText(String cssText) throws DOMException {
        throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, 7, cssText);
    }

    public CSSStyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public MediaList getMedia() {
        return media;
    }

    public CSSRuleList getCssRules() {
        return rules;
    }

    public void addRule(CSSRule rule) {
        rules.add(rule);
    }

    public int insertRule(String rule, int index) throws DOMException {
        // An index equal to the current length is allowed and appends the rule. With 2 child
        // rules, index 2 appends and index 3 throws INDEX_SIZE_ERR.
        if (index < 0 || index > rules.getLength()) {
            throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, 1, String.valueOf(index));
        }
        try {
            // A null parse result means the text held no rule, and it is reported as SYNTAX_ERR
            // with key 0. A reader IOException is reported the same way, using its message. In
            // both cases the list is unchanged.
            CSSRule parsed = CSSDOMParser.newInstance().parseRule(new InputSource(new StringReader(rule)));
            if (parsed == null) {
                throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, rule);
            }
            rules.insert(parsed, index);
        } catch (IOException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        }
        // The index asked for is returned, which is where the new rule now sits.
        return index;
    }

    public void deleteRule(int index) throws DOMException {
        // Unlike insertRule, an index equal to the length is out of range here.
        if (index < 0 || index >= rules.getLength()) {
            throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, 1, String.valueOf(index));
        }
        rules.delete(index);
    }

    public String toString() {
        return getCssText();
    }
}
