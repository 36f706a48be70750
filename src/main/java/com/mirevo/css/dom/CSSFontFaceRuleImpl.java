/*
 * Represents a CSS @font-face rule as a holder for its parent sheet, parent rule and declaration
 * block, each stored after passing through LitConvertKit. Its text form is built from the style,
 * which starts out null and is only set through setStyle.
 */
package com.mirevo.css.dom;

import com.mirevo.dom.JCSSFontFaceRule;

import java.io.Serializable;

import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

public class CSSFontFaceRuleImpl implements JCSSFontFaceRule, Serializable {
  private static final long serialVersionUID = 1048832L;

  private CSSStyleSheet _parentStyleSheet;

  private CSSRule _parentRule;

  private CSSStyleDeclaration _style;

  public CSSFontFaceRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule) {
    this._parentStyleSheet = null;
    this._parentRule = null;
    this._style = null;
    this._parentStyleSheet = LitConvertKit.cvStyleSheet(parentStyleSheet);
    this._parentRule = LitConvertKit.cvCSSRule(parentRule);
  }

  public short getType() {
    return CSSRule.FONT_FACE_RULE;
  }

  public String getCssText() {
    StringBuffer cssText = new StringBuffer();
    // Requires setStyle to have been called first; until then getStyle returns null and this call
    // fails. The result is "@font-face " followed by the declaration text.
    cssText.append("@font-face ").append(getStyle().getCssText());
    return cssText.toString();
  }

  public void setCssText(String cssText) {}

  public CSSStyleSheet getParentStyleSheet() {
    return this._parentStyleSheet;
  }

  public CSSRule getParentRule() {
    return this._parentRule;
  }

  public CSSStyleDeclaration getStyle() {
    return this._style;
  }

  public void setStyle(CSSStyleDeclaration style) {
    this._style = LitConvertKit.cvCSSStyleDeclaration(style);
  }

  /**
   * Replaces both parents, each passed through LitConvertKit again; the style stays as it is.
   */
  public void resetParent(CSSStyleSheet sheet, CSSRule rule) {
    this._parentStyleSheet = LitConvertKit.cvStyleSheet(sheet);
    this._parentRule = LitConvertKit.cvCSSRule(rule);
  }

  /**
   * Creates a rule with the same parents and hands this rule's style to its setStyle, so the new
   * style is whatever LitConvertKit.cvCSSStyleDeclaration returns for it.
   */
  public CSSFontFaceRule duplate() {
    JCSSFontFaceRule rule = new CSSFontFaceRuleImpl(this._parentStyleSheet, this._parentRule);
    rule.setStyle(this._style);
    return rule;
  }
}
