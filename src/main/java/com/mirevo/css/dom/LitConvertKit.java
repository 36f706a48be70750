/*
 * Converts CSS style sheets, rules and declarations from another DOM implementation into this
 * package's classes by taking each object's CSS text and reading it back in. Sheets and rules go
 * through CSSDOMParser, and declarations go through CSSStyleDeclarationImpl.setCssText. Each
 * method stands alone and keeps no state.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.dom.JCSSStyleDeclaration;
import com.mirevo.dom.JCSSStyleSheet;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Brings CSS objects of another implementation into this one by their CSS text; this package's
 * own objects and null are given back as they are.
 */
public class LitConvertKit {

    public static CSSStyleSheet cvStyleSheet(CSSStyleSheet sheet) {
        if (sheet == null || sheet instanceof JCSSStyleSheet) {
            return sheet;
        }
        // Each rule's text goes on its own line, so the parser sees the rules in their order; a
        // sheet with no rules yields empty text.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < sheet.getCssRules().getLength(); i++) {
            text.append(sheet.getCssRules().item(i).getCssText()).append("\n");
        }
        try {
            return CSSDOMParser.newInstance().parseStyleSheet(new InputSource(new StringReader(text.toString())));
        } catch (IOException e) {
            // A failed read gives null rather than a partial sheet.
            return null;
        }
    }

    public static CSSRule cvCSSRule(CSSRule rule) {
        // Unlike the other two methods, this one tests by package: any rule whose class lies in
        // com.mirevo.css.dom comes back unchanged.
        if (rule == null || rule.getClass().getPackage() == LitConvertKit.class.getPackage()) {
            return rule;
        }
        try {
            return CSSDOMParser.newInstance().parseRule(new InputSource(new StringReader(rule.getCssText())));
        } catch (IOException e) {
            return null;
        }
    }

    public static CSSStyleDeclaration cvCSSStyleDeclaration(CSSStyleDeclaration style) {
        if (style == null || style instanceof JCSSStyleDeclaration) {
            return style;
        }
        // The copy keeps the source's parent rule and takes its properties only from the CSS text.
        CSSStyleDeclarationImpl converted = new CSSStyleDeclarationImpl(style.getParentRule());
        converted.setCssText(style.getCssText());
        return converted;
    }
}
