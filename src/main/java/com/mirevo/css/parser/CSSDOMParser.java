/*
 * Runs SACParser with a private Builder as its document handler and collects the rule objects that
 * the parser's events describe. Start events for style, page and font-face rules create the rule
 * and its declaration block, property events fill that block, and the matching end event adds the
 * rule. Rules between startMedia and endMedia go into that media rule, which is itself added at
 * endMedia. Each parse uses a fresh SACParser and Builder, and values and selectors are returned
 * from SACParser directly.
 */
package com.mirevo.css.parser;

import com.mirevo.css.dom.CSSCharsetRuleImpl;
import com.mirevo.css.dom.CSSFontFaceRuleImpl;
import com.mirevo.css.dom.CSSImportRuleImpl;
import com.mirevo.css.dom.CSSMediaRuleImpl;
import com.mirevo.css.dom.CSSPageRuleImpl;
import com.mirevo.css.dom.CSSPropertyImpl;
import com.mirevo.css.dom.CSSRuleListImpl;
import com.mirevo.css.dom.CSSStyleDeclarationImpl;
import com.mirevo.css.dom.CSSStyleRuleImpl;
import com.mirevo.css.dom.CSSStyleSheetImpl;
import com.mirevo.css.dom.CSSValueImpl;
import com.mirevo.css.dom.MediaListImpl;
import com.mirevo.css.sac.MirevoDocumentHandler;

import java.io.IOException;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;

/**
 * Builds the CSS object model of com.mirevo.css.dom from what SACParser reads: a style sheet, one
 * rule, a declaration block, a value or a selector list. Rules inside an @media rule go into it.
 */
public class CSSDOMParser {

    public static CSSDOMParser newInstance() {
        return new CSSDOMParser();
    }

    public CSSStyleSheet parseStyleSheet(InputSource source) throws IOException {
        // The new sheet takes the source's URI, and each top-level rule is appended to its rule
        // list when the rule's end event arrives.
        Builder builder = new Builder(new CSSStyleSheetImpl(source.getURI()));
        parser(builder).parseStyleSheet(source);
        return builder.sheet;
    }

    /**
     * Returns null when the text holds no rule.
     */
    public CSSRule parseRule(InputSource source) throws IOException {
        // With no sheet, rules are kept only in firstRule, so only the first top-level rule read
        // is returned.
        Builder builder = new Builder(null);
        parser(builder).parseRule(source);
        return builder.firstRule;
    }

    /**
     * The text must be a block in braces.
     */
    public CSSStyleDeclaration parseStyleDeclaration(InputSource source) throws IOException {
        Builder builder = new Builder(null);
        // The block is made before parsing because no start event creates it here; property events
        // fill whatever style is set.
        builder.style = new CSSStyleDeclarationImpl(null);
        parser(builder).parseStyleDeclaration(source);
        return builder.style;
    }

    /**
     * Returns null when the text is no value.
     */
    public CSSValue parsePropertyValue(InputSource source) throws IOException {
        LexicalUnit value = new SACParser().parsePropertyValue(source);
        return (value != null) ? new CSSValueImpl(value) : null;
    }

    public SelectorList parseSelectors(InputSource source) throws IOException {
        return new SACParser().parseSelectors(source);
    }

    private SACParser parser(Builder builder) {
        SACParser parser = new SACParser();
        parser.setDocumentHandler(builder);
        return parser;
    }

    private static final class Builder implements MirevoDocumentHandler {
        private final CSSStyleSheetImpl sheet;
        private CSSRule firstRule;
        private CSSMediaRuleImpl media;
        /**
         * The style, page or font-face rule whose declarations are being read; end() adds it.
         */
        private CSSRule current;
        /**
         * The target of property events; it is null between rules, so declarations read then are
         * dropped.
         */
        private CSSStyleDeclarationImpl style;

        Builder(CSSStyleSheetImpl sheet) {
            this.sheet = sheet;
        }

        private void add(CSSRule rule) {
            // The media rule itself is excluded so it can be added at top level; endMedia also
            // clears media first, so the rule is never added to itself.
            if (media != null && rule != media) {
                media.addRule(rule);
                return;
            }
            // Rules inside a media rule never become firstRule, though the media rule itself can.
            if (firstRule == null) {
                firstRule = rule;
            }
            // parseRule and parseStyleDeclaration pass no sheet; this cast relies on the sheet's
            // rule list being a CSSRuleListImpl.
            if (sheet != null) {
                ((CSSRuleListImpl) sheet.getCssRules()).add(rule);
            }
        }

        public void startDocument(InputSource source) throws CSSException {
        }

        public void endDocument(InputSource source) throws CSSException {
        }

        public void comment(String text) throws CSSException {
        }

        public void ignorableAtRule(String atRule) throws CSSException {
        }

        public void namespaceDeclaration(String prefix, String uri) throws CSSException {
        }

        public void charsetRule(String charset) throws CSSException {
            add(new CSSCharsetRuleImpl(sheet, null, charset));
        }

        public void importStyle(String uri, SACMediaList list, String defaultNamespaceURI) throws CSSException {
            add(new CSSImportRuleImpl(sheet, media, uri, new MediaListImpl(list)));
        }

        public void startMedia(SACMediaList list) throws CSSException {
            // The media rule is not added yet; endMedia adds it once its inner rules have been
            // collected.
            media = new CSSMediaRuleImpl(sheet, null, new MediaListImpl(list));
        }

        public void endMedia(SACMediaList list) throws CSSException {
            CSSMediaRuleImpl done = media;
            media = null;
            if (done != null) {
                add(done);
            }
        }

        public void startPage(String name, String pseudoPage) throws CSSException {
            CSSPageRuleImpl page = new CSSPageRuleImpl(sheet, media, pseudoPage);
            style = new CSSStyleDeclarationImpl(page);
            page.setStyle(style);
            current = page;
        }

        public void endPage(String name, String pseudoPage) throws CSSException {
            end();
        }

        public void startFontFace() throws CSSException {
            CSSFontFaceRuleImpl fontFace = new CSSFontFaceRuleImpl(sheet, media);
            style = new CSSStyleDeclarationImpl(fontFace);
            fontFace.setStyle(style);
            current = fontFace;
        }

        public void endFontFace() throws CSSException {
            end();
        }

        public void startSelector(SelectorList selectors) throws CSSException {
            CSSStyleRuleImpl rule = new CSSStyleRuleImpl(sheet, media, selectors);
            style = new CSSStyleDeclarationImpl(rule);
            rule.setStyle(style);
            current = rule;
        }

        public void endSelector(SelectorList selectors) throws CSSException {
            end();
        }

        private void end() {
            if (current != null) {
                add(current);
            }
            current = null;
            // Clearing style ends the block, so property drops any declarations read after the
            // rule closes.
            style = null;
        }

        /**
         * A declaration outside any rule (as in @font-face, whose body the parser reads without
         * start and end events) is dropped.
         */
        public void property(String name, LexicalUnit value, boolean important) throws CSSException {
            if (style != null) {
                style.setProperty(new CSSPropertyImpl(name, new CSSValueImpl(value), important));
            }
        }
    }
}
