/*
 * Lets a parser append rules to a media rule one at a time as it reads them.
 */
package com.mirevo.dom;

import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;

/**
 * A media rule that rules can be appended to as they are read.
 */
public interface JCSSMediaRule extends CSSMediaRule {

    void addRule(CSSRule rule);
}
