/*
 * A font-face rule whose style block can be replaced, which duplate copies, and which resetParent
 * moves under another sheet and parent rule.
 */
package com.mirevo.dom;

import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

public interface JCSSFontFaceRule extends CSSFontFaceRule {

    void setStyle(CSSStyleDeclaration style);

    CSSFontFaceRule duplate();

    void resetParent(CSSStyleSheet sheet, CSSRule rule);
}
