/*
 * Holds the target href and the media list of an @import rule, and writes them back as CSS text.
 * The whole rule is read-only through setCssText. The parent sheet, parent rule, href and media
 * are only stored and returned, and getStyleSheet gives callers nothing to follow.
 */
package com.mirevo.css.dom;

import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

/**
 * An @import rule. The imported sheet is not read, so getStyleSheet gives null.
 */
public class CSSImportRuleImpl implements CSSImportRule, Serializable {

    private static final long serialVersionUID = 1L;

    private CSSStyleSheet parentStyleSheet;
    private CSSRule parentRule;
    private String href;
    private MediaList media;

    public CSSImportRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, String href, MediaList media) {
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
        this.href = href;
        this.media = media;
    }

    public short getType() {
        return IMPORT_RULE;
    }

    public String getCssText() {
        // The media list must not be null, because its text is read on every call.
        String mediaText = media.getMediaText();
        // The href is written inside url() without quotes. A media text is added after one space
        // only when it is non-empty. For example, href a.css with media "screen" gives @import
        // url(a.css) screen;, and with empty media it gives @import url(a.css);.
        return "@import url(" + href + ")" + (mediaText.length() > 0 ? " " + mediaText : "") + ";";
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

    public String getHref() {
        return href;
    }

    public MediaList getMedia() {
        return media;
    }

    public CSSStyleSheet getStyleSheet() {
        return null;
    }

    public String toString() {
        return getCssText();
    }
}
