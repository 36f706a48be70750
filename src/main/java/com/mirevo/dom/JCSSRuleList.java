/*
 * A CSSRuleList the code builds up itself; duplate gives a copy of it as a CSSRuleList.
 */
package com.mirevo.dom;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

/**
 * A rule list that can be added to: add keeps every rule as given, addAndMerge folds a rule into
 * a matching one of the same kind.
 */
public interface JCSSRuleList extends CSSRuleList {

    void add(CSSRule rule);

    void addAndMerge(CSSRule rule);

    CSSRuleList duplate();
}
