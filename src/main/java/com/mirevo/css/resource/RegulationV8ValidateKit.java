/*
 * Filters a parsed style sheet against a per-selector library of allowed properties loaded from
 * CSSRegulationLibV8. regulationValidate replaces the sheet's rule list with the result of
 * filterRules, which keeps every non-style rule and keeps a style rule only when validate finds a
 * surviving selector and a non-empty surviving declaration block. Selector checks recurse through
 * sibling, descendant and conditional forms down to element names that must have a library entry.
 * Declaration checks use the regulation of the first selector's subject element plus
 * ValueValidateKit, and remove failing properties in place. The static regulationLibrary field is
 * shared state that must be loaded before validate or its helpers run.
 */
package com.mirevo.css.resource;

import com.mirevo.css.dom.CSSRuleListImpl;
import com.mirevo.css.parser.SelectorListImpl;
import com.mirevo.dom.JCSSRuleList;
import com.mirevo.dom.JCSSStyleRule;
import com.mirevo.dom.JCSSStyleSheet;
import com.mirevo.util.JRLog;

import java.util.Hashtable;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.LangCondition;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.css.sac.SimpleSelector;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

public class RegulationV8ValidateKit
{
  // fields
  private static Hashtable regulationLibrary = null;

  /**
   * The sheet must be a JCSSStyleSheet; the same object is returned with its rule list replaced.
   */
  public static CSSStyleSheet regulationValidate(CSSStyleSheet css)
  {
    regulationLibrary = CSSRegulationLibV8.getRegulationLibHash();
    CSSRuleList ruleList = filterRules(css.getCssRules());
    ((JCSSStyleSheet) css).setRuleList(ruleList);

    return css;
  }

  /**
   * Builds a new list in the original order, but holds the same rule objects, so selectors and
   * properties removed during validation stay removed in those rules.
   */
  private static CSSRuleList filterRules(CSSRuleList ruleList)
  {
    regulationLibrary = CSSRegulationLibV8.getRegulationLibHash();
    int len = ruleList.getLength();
    CSSRule tmpRule = null;
    CSSRuleListImpl validRules = new CSSRuleListImpl();

    for (int i = 0; i < len; i++)
    {
      tmpRule = ruleList.item(i);

      // Non-style rules are not checked and always survive.
      if (tmpRule.getType() != CSSRule.STYLE_RULE)
      {
        ((JCSSRuleList) validRules).add(tmpRule);
      }
      else if (validate((CSSStyleRule) tmpRule))
      {
        ((JCSSRuleList) validRules).add(tmpRule);
      }
    }

    return validRules;
  }

  protected static boolean validate(CSSStyleRule tmpRule)
  {
    JCSSStyleRule tmpStyleRule = null;

    // The cast requires the rule to be a JCSSStyleRule, whose selector list validateSelectors then
    // edits.
    tmpStyleRule = (JCSSStyleRule) tmpRule;

    // check selector
    SelectorList sl = tmpStyleRule.getSelectors();
    // validateSelectors edits the rule's own list, so the getSelectors call below sees only the
    // surviving selectors.
    SelectorList validSelectors = validateSelectors(sl);

    // a rule with no valid selector left is dropped
    if (validSelectors.getLength() == 0) return false;

    // check declarations
    CSSStyleDeclaration validdcl = validateDeclarations(tmpStyleRule.getSelectors(), tmpRule.getStyle());

    // null comes from a selector type validateDeclarations does not handle; either null or an
    // emptied block drops the rule.
    if (validdcl != null && validdcl.getLength() != 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Walks backward so a removal never shifts an item not yet visited; with three items where 0 and
   * 2 fail, removing 2 then 0 leaves the old item 1 alone. The list must be a SelectorListImpl.
   */
  protected static SelectorList validateSelectors(SelectorList sl)
  {
    for (int i = sl.getLength() - 1; i >= 0; i--)
    {
      if (!isValidSelector(sl.item(i))) ((SelectorListImpl) sl).remove(i);
    }

    return sl;
  }

  /**
   * Only the first selector decides which properties survive, even when the rule lists several. It
   * unwraps the selector down to its rightmost simple part; for "div > p.x" the child selector
   * leads to "p.x", the conditional to "p", and the element case then filters the block.
   */
  protected static CSSStyleDeclaration validateDeclarations(SelectorList sl, CSSStyleDeclaration sd)
  {
    int index = sd.getLength() - 1;
    Selector selector = sl.item(0);
    CSSRegulationV8 regulation;
    int selectorIndex = -1;
    int propertyIndex;

    while (true)
    {
      switch (selector.getSelectorType())
      {
      // Declarations under a pseudo-element are kept without any property or value check.
      case Selector.SAC_PSEUDO_ELEMENT_SELECTOR: // 9
        return sd;

      case Selector.SAC_ELEMENT_NODE_SELECTOR: // 4
        String localName = ((ElementSelector) selector).getLocalName();
        // A missing name means the universal selector, which maps to the "*" entry.
        if (localName == null || localName.length() == 0) localName = "*";
        selectorIndex = SelectorKeyWord.getSelectorIndex(localName);
        regulation = (CSSRegulationV8) regulationLibrary.get(new Integer(selectorIndex));

        // Walks backward because removeProperty shifts the indexes of later properties.
        for (; index >= 0; index--)
        {
          String curItem = sd.item(index);
          propertyIndex = PropertyKeyWord.getPropertyIndex(curItem);

          // checkDeclaration runs first, so values of disallowed properties are never converted;
          // an allowed property also needs valueConvert to succeed, and that call rewrites its
          // value in place.
          if (regulation.checkDeclaration(propertyIndex) && ValueValidateKit.valueConvert(sd.getPropertyCSSValue(curItem))) continue;

          sd.removeProperty(curItem);
        }

        return sd;

      case Selector.SAC_CONDITIONAL_SELECTOR: // 0
        selector = ((ConditionalSelector) selector).getSimpleSelector();
        continue;

      // For "a + b" the walk follows b, the element the rule applies to.
      case Selector.SAC_DIRECT_ADJACENT_SELECTOR: // 12
        selector = ((SiblingSelector) selector).getSiblingSelector();
        continue;

      // Both combinators expose the right-hand simple selector, so they share one branch.
      case Selector.SAC_CHILD_SELECTOR: // 11
      case Selector.SAC_DESCENDANT_SELECTOR: // 10
        selector = ((DescendantSelector) selector).getSimpleSelector();
        continue;

      // Any other selector type makes validate drop the rule.
      default:
        return null;
      }
    }
  }

  /**
   * ConditionalSelector and ElementSelector extend SimpleSelector in SAC, so both take the first
   * branch.
   */
  private static boolean isValidSelector(Selector selector)
  {
    if (selector instanceof SimpleSelector)
    {
      return isValidSimple((SimpleSelector) selector);
    }
    else if (selector instanceof SiblingSelector)
    {
      return isValidSibling((SiblingSelector) selector);
    }
    else if (selector instanceof DescendantSelector)
    {
      return isValidDescendant((DescendantSelector) selector);
    }
    else
    {
      return false;
    }
  }

  private static boolean isValidSimple(SimpleSelector selector)
  {
    boolean result = true;
    // Conditional selectors go to isValidConditional and element selectors must exist in the library.
    // Pseudo-elements always pass, and anything else is logged and rejected.
    if (selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR)
    {
      result = isValidConditional((ConditionalSelector) selector);
    }
    else if (selector.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR)
    {
      result = isValidElement((ElementSelector) selector);
    }
    else if (selector.getSelectorType() == Selector.SAC_PSEUDO_ELEMENT_SELECTOR)
    {
      result = true;
    }
    else
    {
      // unsupported selector
      result = false;
      JRLog.error(2, 2205011);
    }

    return result;
  }

  /**
   * The left side may be any selector; the right side must be a simple one.
   */
  private static boolean isValidSibling(SiblingSelector selector)
  {
    return isValidSelector(selector.getSelector()) && isValidSimple(selector.getSiblingSelector());
  }

  private static boolean isValidDescendant(DescendantSelector selector)
  {
    return isValidSelector(selector.getAncestorSelector()) && isValidSimple(selector.getSimpleSelector());
  }

  /**
   * "*" maps to SELECTOR_GOBAL, and an unknown name maps to Integer.MIN_VALUE; the selector passes
   * only when its tag has a library entry, and otherwise the name is logged.
   */
  private static boolean isValidElement(ElementSelector elementSelector)
  {
    String selectorName = elementSelector.getLocalName();
    if (selectorName == null || selectorName.length() == 0) selectorName = "*";
    int selectorIdx = SelectorKeyWord.getSelectorIndex(selectorName);

    if (((CSSRegulationV8) regulationLibrary.get(new Integer(selectorIdx))) != null)
    {
      return true;
    }
    else
    {
      JRLog.error(3, 3205017, selectorName);

      return false;
    }
  }

  /**
   * Nested conditionals recurse toward the innermost one; isValidCondition is then called only
   * with the condition that wraps the element directly.
   */
  private static boolean isValidConditional(ConditionalSelector condSelector)
  {
    SimpleSelector selector = condSelector.getSimpleSelector();

    if (selector.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR)
    {
      return isValidConditional((ConditionalSelector) selector);
    }
    else if (selector.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR)
    {
      if (isValidElement((ElementSelector) selector))
      {
        return isValidCondition(condSelector.getCondition(), (ElementSelector) selector);
      }
      else
      {
        return false;
      }
    }
    else
    {
      // unsupported selector
      JRLog.error(2, 2205011);

      return false;
    }
  }

  /**
   * An attribute-style condition with no local name passes only as an id, class or pseudo-class,
   * while one with a local name, such as [title=x], always passes. A combined condition such as
   * ".a#b" needs both halves to pass. Lang and all other conditions are logged and rejected.
   */
  private static boolean isValidCondition(Condition cond, ElementSelector ancestor)
  {
    if (cond instanceof AttributeCondition)
    {
      String selectorName = ancestor.getLocalName();
      if (selectorName == null || selectorName.length() == 0) selectorName = "*";
      AttributeCondition attrCond = (AttributeCondition) cond;

      if (attrCond.getLocalName() == null)
      {
        if (cond.getConditionType() == Condition.SAC_ID_CONDITION) return true;
        else if (cond.getConditionType() == Condition.SAC_PSEUDO_CLASS_CONDITION) return true;
        else if (cond.getConditionType() == Condition.SAC_CLASS_CONDITION) return true;
        else return false;
      }
      else
      {
        return true;
      }
    }
    else if (cond instanceof CombinatorCondition)
    {
      CombinatorCondition compCond = (CombinatorCondition) cond;

      return isValidCondition(compCond.getFirstCondition(), ancestor) && isValidCondition(compCond.getSecondCondition(), ancestor);
    }
    else if (cond instanceof LangCondition)
    {
      // not supported condition
      JRLog.error(2, 2205012, "Lang Codition");

      return false;
    }
    else
    {
      // not supported condition
      JRLog.error(2, 2205013);

      return false;
    }
  }
}
