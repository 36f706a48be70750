/*
 * Parses CSS style rules, taken from a named style sheet or a given rule list, into per-medium
 * tables and applies the matching declarations to report objects as property values. While
 * collecting, collectRule turns each selector into a CSSRuleKey through buildKey, counts its
 * conditions and elements into a priority, folds universal "*" rules into the rules they match,
 * and merges a repeated selector into the rule already stored. While applying, applyCSS walks the
 * object tree and collectProperties picks the rules whose keys fit each object through matchesKey
 * and matchesCondition. applyProperties then writes the merged declarations through setValue.
 * Every apply path passes a null medium, so only the default table is read there, and normal and
 * important declarations are handled in separate passes.
 */
package jet.css;

import com.mirevo.dom.JCSSMediaRule;
import com.mirevo.dom.JCSSPageRule;
import com.mirevo.dom.JCSSProperty;
import com.mirevo.dom.JCSSStyleRule;
import com.mirevo.util.JRLog;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.log.JRLogger;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.UpgradeName;
import jet.report.mode.JetRptMode;
import jet.report.mode.common.RptRenderer;
import jet.util.MiscTools;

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
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.stylesheets.MediaList;

public class CSSHandler {
    public static final int MEDIA_DEFAULT = 0;
    public static final int MEDIA_SCREEN = 1;
    public static final int MEDIA_PRINT = 2;
    public static final int MEDIA_TV = 3;
    public static final int MEDIA_RADIO = 4;
    public static final int MEDIA_AURAL = 5;

    /**
     * Indexed by the MEDIA_ constants, so position i holds the medium name that mediaIndex maps to
     * i.
     */
    private static final String[] MEDIA_NAMES = {"default", "screen", "print", "tv", "radio", "aural"};

    /**
     * Scratch counters reset in collectRule before each selector, raised by buildKey and
     * countConditions, then read to form that selector's priority.
     */
    private int idCount = 0;
    private int attrCount = 0;
    private int elementCount = 0;

    private Hashtable defaultRules = new Hashtable();
    private Hashtable screenRules = new Hashtable();
    private Hashtable printRules = new Hashtable();
    private Hashtable tvRules = new Hashtable();
    private Hashtable radioRules = new Hashtable();
    private Hashtable auralRules = new Hashtable();

    /**
     * A null style sheet from the manager leaves all tables empty, so the handler then applies
     * nothing.
     */
    public CSSHandler(String styleSheetName) throws JCSSException {
        CSSStyleSheet styleSheet =
                CssStyleSheetManager.getCSSStyleSheetManager().getCSSStyleSheet(styleSheetName);
        if (styleSheet != null) {
            CSSRuleList cssRuleList = styleSheet.getCssRules();
            // Top-level rules are collected with no medium, which files them in the default table;
            // only rules nested in @media reach the other tables.
            for (int i = 0; i < cssRuleList.getLength(); i++) {
                CSSRule cssRule = cssRuleList.item(i);
                collectRule(cssRule, null);
                JRLog.trace(4, cssRule.toString());
            }
        }
    }

    /**
     * Same collection as the named-sheet constructor, for a rule list the caller already holds.
     */
    public CSSHandler(CSSRuleList cssRuleList) {
        for (int i = 0; i < cssRuleList.getLength(); i++) {
            CSSRule cssRule = cssRuleList.item(i);
            collectRule(cssRule, null);
        }
    }

    /**
     * Maps a medium name to its table index; null and any unlisted name give 0, the default table.
     * The loop starts at 1, so "default" itself also falls through to 0.
     */
    private int mediaIndex(String media) {
        if (media == null) return 0;
        for (int i = 1; i < MEDIA_NAMES.length; i++)
            if (MEDIA_NAMES[i].compareTo(media) == 0) return i;

        return 0;
    }

    /**
     * Stores one CSS rule under the given medium. Style rules yield one stored rule per selector,
     * media rules recurse once per medium, page rules are keyed by their page selector, and other
     * rule types are ignored.
     */
    private void collectRule(CSSRule rule, String media) {
        int type = rule.getType();
        switch (type) {
            case CSSRule.STYLE_RULE:
                JCSSStyleRule styleRule = (JCSSStyleRule) rule;
                SelectorList selectorList = styleRule.getSelectors();
                int len = selectorList.getLength();
                for (int i = 0; i < len; i++) {
                    CSSMemRule cssMemRule = null;
                    Selector sel = selectorList.item(i);
                    cssMemRule = new CSSMemRule();
                    // The counters must be zeroed per selector, since buildKey only increments
                    // them and the priority below is read from their totals.
                    idCount = attrCount = elementCount = 0;
                    CSSRuleKey key = buildKey(sel, new CSSRuleKey());
                    cssMemRule.setKey(key);
                    Hashtable decls = styleRule.getDeclarations();
                    // A universal rule is copied into every stored rule its key matches, across
                    // all tags of this medium, and is then stored itself under "*".
                    if (cssMemRule.getKey().getElement().equals("*")) {
                        Vector keys = keysFor(media);
                        for (int j = 0; j < keys.size(); j++) {
                            String medKey = (String) keys.elementAt(j);
                            Vector existings = matchingRules(media, medKey, cssMemRule.getKey());
                            for (int k = 0; k < existings.size(); k++) {
                                CSSMemRule existingRule = (CSSMemRule) existings.elementAt(k);
                                copyDecls(decls, existingRule);
                                // The flag marks that this rule now carries universal
                                // declarations.
                                if (!existingRule.isAddUniDec())
                                    existingRule.setAddUniDec(true);
                            }
                        }
                        addRule(decls, cssMemRule, media);
                    } else {
                        // A tag rule first takes the declarations of each stored universal rule
                        // whose key matches it, so its own declarations, copied afterwards by
                        // addRule, override them.
                        Vector existings = lookupRules(media, "*");
                        for (int j = 0; j < existings.size(); j++) {
                            CSSMemRule existingRule = (CSSMemRule) existings.elementAt(j);
                            if (keyMatches(cssMemRule.getKey(), existingRule.getKey())) {
                                copyDecls(existingRule.getDecls(), cssMemRule);
                                copyDecls(existingRule.getImportantDecls(), cssMemRule);
                            }
                        }
                        // This rule has already been checked against every stored universal rule
                        // above, so it is marked as done.
                        cssMemRule.setAddUniDec(true);
                        addRule(decls, cssMemRule, media);
                    }
                    // The three counts are joined as decimal digits, not added. For "div.note > p"
                    // the counts are id 0, attr 1 and element 2, giving "012" and priority 12. A
                    // count above 9 takes more than one digit.
                    cssMemRule.setPrioty(Integer.valueOf("" + idCount + attrCount + elementCount));
                }
                break;
            case CSSRule.MEDIA_RULE:
                JCSSMediaRule mediaRule = (JCSSMediaRule) rule;
                MediaList mediaList = mediaRule.getMedia();
                CSSRuleList cssRuleList = mediaRule.getCssRules();
                // The nested rule is collected once for each listed medium, so "@media screen,
                // print" files the same rule in both the screen and print tables.
                for (int i = 0; i < cssRuleList.getLength(); i++) {
                    for (int j = 0; j < mediaList.getLength(); j++)
                        collectRule(cssRuleList.item(i), mediaList.item(j));
                }
                break;
            case CSSRule.PAGE_RULE:
                JCSSPageRule pageRule = (JCSSPageRule) rule;
                CSSMemRule cssMemRule = new CSSMemRule();
                CSSRuleKey key = new CSSRuleKey();
                // Page rules are filed under "@page " plus the selector text, a key no element tag
                // can equal.
                key.setElement("@page " + pageRule.getSelectorText());
                Vector pseudos = key.getPseudos();
                if (pseudos == null)
                    pseudos = new Vector();
                key.setPseudos(pseudos);
                cssMemRule.setKey(key);
                // The priority of a page rule is its number of pseudo entries, 0 when the list is
                // empty.
                int pseudoQuantity = 0;
                if (pseudos != null)
                    pseudoQuantity = pseudos.size();
                cssMemRule.setPrioty(pseudoQuantity);
                CSSRule pageParent = pageRule.getParentRule();
                // A page rule nested in @media takes its media from the parent rule rather than
                // from the media argument.
                if (pageParent != null && pageParent.getType() == CSSRule.MEDIA_RULE) {
                    MediaList mediaList1 = ((JCSSMediaRule) pageParent).getMedia();
                    for (int i = 0; i < mediaList1.getLength(); i++) {
                        addRule(pageRule.getDeclarations(), cssMemRule, mediaList1.item(i));
                    }
                } else {
                    addRule(pageRule.getDeclarations(), cssMemRule, null);
                }
                break;
        }
    }

    /**
     * Copies each declaration as a duplicate into the rule's tables. An important declaration goes
     * into the important table and is removed from the normal one. A normal declaration goes only
     * into the normal table, so an important entry of the same name stays.
     */
    private void copyDecls(Hashtable decls, CSSMemRule cssMemRule) {
        Hashtable rDecls = cssMemRule.getDecls();
        Hashtable rImpDecls = cssMemRule.getImportantDecls();
        Enumeration enu = decls.keys();
        while (enu.hasMoreElements()) {
            String property = (String) enu.nextElement();
            JCSSProperty p = (JCSSProperty) decls.get(property);
            JCSSProperty r_p = (JCSSProperty) rDecls.get(property);
            JCSSProperty r_ip = (JCSSProperty) rImpDecls.get(property);
            if (p.isImportant()) {
                rImpDecls.put(property, p.duplate());
                rDecls.remove(property);
            } else rDecls.put(property, p.duplate());
        }
    }

    /**
     * A rule whose key equals, per sameKey, one already stored for this medium and tag is not
     * stored again. Its declarations are merged into the stored rule, and later ones win for each
     * property name.
     */
    private void addRule(Hashtable decls, CSSMemRule cssMemRule, String media) {
        String tag = cssMemRule.getKey().getElement();
        CSSMemRule existing = findRule(media, tag, cssMemRule.getKey());
        if (existing == null) {
            storeRule(media, tag, cssMemRule);
            copyDecls(decls, cssMemRule);
        } else copyDecls(decls, existing);
    }

    /**
     * Returns the stored Vector for the tag in the medium's table, or a fresh empty Vector that is
     * not stored when the tag is absent, so callers never get null.
     */
    private Vector lookupRules(String media, String tag) {
        Vector ret = null;
        switch (mediaIndex(media)) {
            case MEDIA_SCREEN:
                ret = (Vector) screenRules.get(tag);
                break;
            case MEDIA_PRINT:
                ret = (Vector) printRules.get(tag);
                break;
            case MEDIA_TV:
                ret = (Vector) tvRules.get(tag);
                break;
            case MEDIA_RADIO:
                ret = (Vector) radioRules.get(tag);
                break;
            case MEDIA_AURAL:
                ret = (Vector) auralRules.get(tag);
                break;
            default:
                ret = (Vector) defaultRules.get(tag);
                break;
        }
        if (ret == null) ret = new Vector();
        return ret;
    }

    /**
     * Copies the tag names of one medium's table into a new Vector, so callers can walk them while
     * declarations are changed.
     */
    private Vector keysFor(String media) {
        Vector ret = new Vector();
        Enumeration enu = null;
        switch (mediaIndex(media)) {
            case MEDIA_SCREEN:
                enu = screenRules.keys();
                break;
            case MEDIA_PRINT:
                enu = printRules.keys();
                break;
            case MEDIA_TV:
                enu = tvRules.keys();
                break;
            case MEDIA_RADIO:
                enu = radioRules.keys();
                break;
            case MEDIA_AURAL:
                enu = auralRules.keys();
                break;
            default:
                enu = defaultRules.keys();
                break;
        }
        while (enu.hasMoreElements()) ret.add(enu.nextElement());
        return ret;
    }

    /**
     * Puts the rule Vector under the given key in the table that mediaIndex selects, with unknown
     * media going to the default table.
     */
    private void putRules(String media, String key, Vector rules) {
        switch (mediaIndex(media)) {
            case MEDIA_SCREEN:
                screenRules.put(key, rules);
                break;
            case MEDIA_PRINT:
                printRules.put(key, rules);
                break;
            case MEDIA_TV:
                tvRules.put(key, rules);
                break;
            case MEDIA_RADIO:
                radioRules.put(key, rules);
                break;
            case MEDIA_AURAL:
                auralRules.put(key, rules);
                break;
            default:
                defaultRules.put(key, rules);
                break;
        }
    }

    /**
     * Collects every stored rule under the given tag whose key fits the given key by keyMatches,
     * with "*" acting as a wildcard element. The result is empty when none fit.
     */
    private Vector matchingRules(String media, String medKey, CSSRuleKey key) {
        Vector ret = new Vector();
        Vector rules = lookupRules(media, medKey);
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                CSSMemRule rule = (CSSMemRule) rules.elementAt(i);
                if (keyMatches(rule.getKey(), key))
                    ret.add(rule);
            }
        } else return ret;
        return ret;
    }

    /**
     * Returns the first stored rule whose key fits the given key by sameKey, or null.
     */
    private CSSMemRule findRule(String media, String medKey, CSSRuleKey key) {
        Vector rules = lookupRules(media, medKey);
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                CSSMemRule rule = (CSSMemRule) rules.elementAt(i);
                if (sameKey(rule.getKey(), key))
                    return rule;
            }
            return null;
        } else return null;
    }

    /**
     * Strict key comparison: element names must be equal as strings, so "*" matches only "*". Only
     * the first link present among adjacent sibling, parent and ancestor is compared, and nested
     * keys are compared with keyMatches.
     */
    private boolean sameKey(CSSRuleKey key1, CSSRuleKey key2) {
        if (key1.getElement().compareTo(key2.getElement()) != 0) return false;
        if (!conditionsEqual(key1.getConditions(), key2.getConditions()))
            return false;
        // If exactly one key has a given link the keys differ, and if both have it the result of
        // that link decides and the later links are not examined.
        if (key1.getAdjSibling() != null && key2.getAdjSibling() != null) {
            return keyMatches(key1.getAdjSibling(), key2.getAdjSibling());
        } else if (key1.getAdjSibling() != null || key2.getAdjSibling() != null) {
            return false;
        }
        if (key1.getParent() != null && key2.getParent() != null) {
            return keyMatches(key1.getParent(), key2.getParent());
        } else if (key1.getParent() != null || key2.getParent() != null) {
            return false;
        }

        if (key1.getAncestor() != null && key2.getAncestor() != null) {
            return keyMatches(key1.getAncestor(), key2.getAncestor());
        } else if (key1.getAncestor() != null || key2.getAncestor() != null) {
            return false;
        }
        return true;
    }

    /**
     * Like sameKey, except that a "*" element on either side fits any element; for example a "*"
     * key with class "x" fits a "p" key with class "x".
     */
    private boolean keyMatches(CSSRuleKey k1, CSSRuleKey k2) {
        if (!k1.getElement().equals("*") && !k2.getElement().equals("*")
                && k1.getElement().compareTo(k2.getElement()) != 0) return false;
        if (!conditionsEqual(k1.getConditions(), k2.getConditions()))
            return false;
        if (k1.getAdjSibling() != null && k2.getAdjSibling() != null) {
            return keyMatches(k1.getAdjSibling(), k2.getAdjSibling());
        } else if (k1.getAdjSibling() != null || k2.getAdjSibling() != null) {
            return false;
        }
        if (k1.getParent() != null && k2.getParent() != null) {
            return keyMatches(k1.getParent(), k2.getParent());
        } else if (k1.getParent() != null || k2.getParent() != null) {
            return false;
        }

        if (k1.getAncestor() != null && k2.getAncestor() != null) {
            return keyMatches(k1.getAncestor(), k2.getAncestor());
        } else if (k1.getAncestor() != null || k2.getAncestor() != null) {
            return false;
        }
        return true;
    }

    /**
     * Structural comparison of two SAC conditions. Both null are equal, one null is unequal, and
     * differing condition types are unequal.
     */
    private boolean conditionsEqual(Condition c1, Condition c2) {
        if (c1 != null && c2 != null) {
            if (c1.getConditionType() != c2.getConditionType()) return false;
            switch (c1.getConditionType()) {
                case Condition.SAC_AND_CONDITION:
                    if (conditionsEqual(((CombinatorCondition) c1).getFirstCondition(),
                            ((CombinatorCondition) c2).getFirstCondition()) &&
                            conditionsEqual(((CombinatorCondition) c1).getSecondCondition(),
                                    ((CombinatorCondition) c2).getSecondCondition()))
                        return true;
                    else return false;
                // An OR condition counts as equal when either branch pair is equal.
                case Condition.SAC_OR_CONDITION:
                    return conditionsEqual(((CombinatorCondition) c1).getFirstCondition(),
                            ((CombinatorCondition) c2).getFirstCondition()) ||
                            conditionsEqual(((CombinatorCondition) c1).getSecondCondition(),
                                    ((CombinatorCondition) c2).getSecondCondition());
                // Positional conditions of the same type always count as equal.
                case Condition.SAC_POSITIONAL_CONDITION:
                    return true;
                case Condition.SAC_ATTRIBUTE_CONDITION:
                case Condition.SAC_ID_CONDITION:
                case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
                case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
                case Condition.SAC_CLASS_CONDITION:
                case Condition.SAC_PSEUDO_CLASS_CONDITION:
                    return attributesEqual(((AttributeCondition) c1),
                            (AttributeCondition) c2,
                            c1.getConditionType());
                case Condition.SAC_LANG_CONDITION:
                    LangCondition lang1 = (LangCondition) c1;
                    LangCondition lang2 = (LangCondition) c2;
                    if (lang1.getLang().compareTo(lang2.getLang()) == 0)
                        return true;
                    else return false;
                // An unknown condition type is logged and then treated as equal by the return
                // below.
                default:
                    JRLogger templogger = JRLogger.getLogger(getClass());
                    templogger.warn("condition type = " + c1.getConditionType());
            }
        } else if (c1 == null && c2 == null) return true;
        else return false;
        return true;
    }

    /**
     * If either condition has no local name, only the values are compared; otherwise both the
     * names and the values must be equal. The type argument is not consulted.
     */
    private boolean attributesEqual(AttributeCondition c1, AttributeCondition c2, int type) {
        String localName1 = c1.getLocalName();
        String localName2 = c2.getLocalName();
        if (localName1 == null || localName2 == null) {
            if (c1.getValue().compareTo(c2.getValue()) == 0)
                return true;
            else return false;
        } else {
            if (localName1.compareTo(localName2) == 0) {
                if (c1.getValue().compareTo(c2.getValue()) == 0)
                    return true;
                else return false;
            }
        }
        return false;
    }

    /**
     * Because lookupRules returns an unstored empty Vector for a missing tag, a new Vector is
     * registered before adding; this also replaces a stored Vector that is empty.
     */
    private void storeRule(String media, String medKey, CSSMemRule rule) {
        Vector rules = lookupRules(media, medKey);
        if (rules.size() == 0) {
            rules = new Vector();
            putRules(media, medKey, rules);
        }
        rules.add(rule);
    }

    /**
     * Fills the given key from the selector and returns it. Conditions and element names go into
     * key, while combinators build separate keys for the ancestor, parent or sibling and link
     * them. The counters are raised for every part of the selector, including ancestors.
     */
    private CSSRuleKey buildKey(Selector selector,
                                CSSRuleKey key) {
        ConditionalSelector conditionalSelector;
        Condition condition;
        CSSRuleKey parentKey;
        CSSRuleKey ancestorKey;
        CSSRuleKey siblingKey;
        int type = selector.getSelectorType();
        switch (type) {
            case Selector.SAC_CONDITIONAL_SELECTOR:
                conditionalSelector = (ConditionalSelector) selector;
                condition = conditionalSelector.getCondition();
                // A conditional selector keeps its conditions on this key, then recurses into its
                // simple selector to set the element.
                key.setConditions(condition);
                countConditions(condition);
                key = buildKey(conditionalSelector.getSimpleSelector(), key);
                break;
            case Selector.SAC_ELEMENT_NODE_SELECTOR:
                ElementSelector elementSelector = (ElementSelector) selector;
                key.setElement(elementSelector.toString());
                // A selector with no local name sets the element but adds nothing to the element
                // count.
                if (elementSelector.getLocalName() != null) {
                    elementCount++;
                }
                return key;
            case Selector.SAC_PSEUDO_ELEMENT_SELECTOR:
                ElementSelector eSelector = (ElementSelector) selector;
                key.setElement(eSelector.getLocalName());
                return key;
            case Selector.SAC_DESCENDANT_SELECTOR:
                DescendantSelector dSelector = (DescendantSelector) selector;
                ancestorKey = new CSSRuleKey();
                // The ancestor part fills its own new key, so its conditions and element do not
                // overwrite those of the current key.
                buildKey(dSelector.getAncestorSelector(), ancestorKey);
                key = buildKey(dSelector.getSimpleSelector(), key);
                key.setAncestor(ancestorKey);
                return key;
            case Selector.SAC_CHILD_SELECTOR:
                DescendantSelector dSelector2 = (DescendantSelector) selector;
                parentKey = new CSSRuleKey();
                buildKey(dSelector2.getAncestorSelector(), parentKey);
                key = buildKey(dSelector2.getSimpleSelector(), key);
                key.setParent(parentKey);
                return key;
            // For "a + b" the current key is built from b, and the preceding sibling a becomes the
            // linked key.
            case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
                SiblingSelector sSelector = (SiblingSelector) selector;
                siblingKey = new CSSRuleKey();
                buildKey(sSelector.getSelector(), siblingKey);
                key = buildKey(sSelector.getSiblingSelector(), key);
                key.setAdjSibling(siblingKey);
                return key;
            default:
                break;
        }
        return key;
    }

    /**
     * Raises idCount for id conditions and attrCount for attribute, class, pseudo-class and lang
     * conditions, and recurses into both branches of AND and OR. Other types are printed and not
     * counted.
     */
    private void countConditions(Condition condition) {
        switch (condition.getConditionType()) {
            case Condition.SAC_ID_CONDITION:
                idCount++;
                break;
            case Condition.SAC_ATTRIBUTE_CONDITION:
            case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
            case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
            case Condition.SAC_PSEUDO_CLASS_CONDITION:
            case Condition.SAC_CLASS_CONDITION:
                attrCount++;
                break;
            case Condition.SAC_OR_CONDITION:
            case Condition.SAC_AND_CONDITION:
                countConditions(((CombinatorCondition) condition).getFirstCondition());
                countConditions(((CombinatorCondition) condition).getSecondCondition());
                break;
            case Condition.SAC_LANG_CONDITION:
                attrCount++;
                break;
            default:
                System.out.println("condition type = " + condition.getConditionType());
        }
    }

    /**
     * Runs a normal pass and then an important pass, so important declarations are written last
     * and override normal ones for the same property.
     */
    public void applyCSS(JetRptObject object, boolean recursive) {
        applyTo(object, recursive, null, false);
        applyTo(object, recursive, null, true);
    }

    /**
     * Runs a single pass, normal or important, without the other.
     */
    public void applyCSS(JetRptObject object, boolean recursive, boolean important) {
        applyTo(object, recursive, null, important);
    }

    /**
     * Applies the object's own declarations before recursing, so children are styled after their
     * parent and an "inherit" value in a child reads the parent's properties as already updated.
     */
    private void applyTo(JetRptObject object, boolean recursive,
                         String media, boolean important) {
        Hashtable props = new Hashtable();
        props = collectProperties(object, media, important);
        applyProperties(props, object);
        if (recursive) {
            Vector children = object.getChildren();
            if (children == null) return;
            for (int i = 0; i < children.size(); i++)
                applyTo((JetRptObject) children.elementAt(i),
                        recursive, media, important);
        }
    }

    /**
     * Merges normal and important declarations for the object; an important entry replaces a
     * normal one of the same name. Values may be JCSSProperty, or a parent's JetProperty where
     * "inherit" was resolved.
     */
    public Collection getDeclareations(JetRptObject object) {
        Hashtable props = collectProperties(object, null, false);
        Hashtable propsImportant = collectProperties(object, null, true);
        Enumeration enu = propsImportant.keys();
        while (enu.hasMoreElements()) {
            String property = (String) enu.nextElement();
            props.put(property, propsImportant.get(property));
        }
        return props.values();
    }

    /**
     * Builds the declarations that apply to the object from the rules under its tag plus the
     * universal rules. The first matching rule seeds the result with a copy of its tables, and
     * each later match is merged by mergeDecls. When no rule matches, the result is an empty
     * Hashtable.
     */
    private Hashtable collectProperties(JetRptObject object, String media,
                                        boolean important) {
        Hashtable ret = null;
        String tag = objectTag(object);
        // A null medium is replaced by "default", which mediaIndex maps to the default table.
        if (media == null) media = MEDIA_NAMES[MEDIA_DEFAULT];
        int max = 0;
        Vector rules = lookupRules(media, tag);
        Vector others = lookupRules(media, "*");
        // Universal rules are appended after the tag rules unless already present, so tag rules
        // are visited first.
        for (int i = 0; others != null && i < others.size(); i++) {
            if (!rules.contains(others.elementAt(i)))
                rules.add(others.elementAt(i));
        }

        Hashtable parentProps = new Hashtable();
        JetRptObject parentObj = (JetRptObject) object.getParent();
        if (parentObj != null)
            parentProps = parentObj.getProperties();

        CSSMemRule rule = null;
        ret = new Hashtable();
        // minPriority of -1 marks that no rule has matched yet. Afterwards it holds the highest
        // priority merged so far. For example, a match of priority 1 followed by one of priority
        // 12 lets the second override shared properties and raises the bar to 12, so a third rule
        // of priority 1 can then only add new properties.
        int minPriority = -1;
        if (rules != null) max = rules.size();
        for (int i = 0; i < max; i++) {
            rule = (CSSMemRule) rules.elementAt(i);
            if (matchesKey(rule.getKey(), object)) {
                if (minPriority == -1) {
                    minPriority = rule.getPrioty();
                    if (important)
                        ret = (Hashtable) rule.getImportantDecls().clone();
                    else ret = (Hashtable) rule.getDecls().clone();
                } else if (mergeDecls(ret, rule, parentProps,
                        minPriority, important))
                    minPriority = Math.max(minPriority, rule.getPrioty());
            }
        }
        return ret;
    }

    /**
     * Merges one rule's normal or important declarations into ret. A property is taken when ret
     * lacks it, or when the rule's priority is at least minPriority. The method returns true when
     * any property was taken.
     */
    private boolean mergeDecls(Hashtable ret, CSSMemRule rule,
                               Hashtable parentProps, int minPriority, boolean important) {
        boolean ret2 = false;
        JCSSProperty p = null;
        Hashtable isDecls = ret;
        Hashtable decls = rule.getDecls();
        if (important)
            decls = rule.getImportantDecls();
        Enumeration e2 = decls.keys();
        while (e2.hasMoreElements()) {
            String key = (String) e2.nextElement();
            p = (JCSSProperty) decls.get(key);
            if ((isDecls.containsKey(key) && (rule.getPrioty() >= minPriority)) ||
                    !isDecls.containsKey(key)) {
                // An "inherit" value is replaced by the parent's property of the same name. When
                // the parent has none, nothing is stored but the property still counts as taken.
                if (p.getValue().getCssText().equals("inherit")) {
                    if (parentProps.get(key) != null)
                        isDecls.put(key, (JetProperty) parentProps.get(key));
                } else isDecls.put(key, p);
                ret2 = true;
            }
        }
        return ret2;
    }

    /**
     * When the property named by id 525 is present, its value is copied to four other property
     * names, and likewise for id 522. Names are resolved through PropertyNameConstant at each
     * call.
     */
    private void mapAliases(Hashtable props) {
        Object alias = props.get(PropertyNameConstant.getNameByID(525));
        if (alias != null) {
            props.put(PropertyNameConstant.getNameByID(1878), alias);
            props.put(PropertyNameConstant.getNameByID(1885), alias);
            props.put(PropertyNameConstant.getNameByID(1881), alias);
            props.put(PropertyNameConstant.getNameByID(1883), alias);
        }
        alias = props.get(PropertyNameConstant.getNameByID(522));
        if (alias != null) {
            props.put(PropertyNameConstant.getNameByID(1877), alias);
            props.put(PropertyNameConstant.getNameByID(1884), alias);
            props.put(PropertyNameConstant.getNameByID(1880), alias);
            props.put(PropertyNameConstant.getNameByID(1882), alias);
        }
    }

    /**
     * Writes each collected value into the object's own property of the same name. Otherwise, for
     * a template object with a mode and current renderer, it writes into the renderer property of
     * that name and hands it back through setRenderValueByProperty. Names found in neither place
     * are skipped.
     */
    private void applyProperties(Hashtable props, JetRptObject object) {
        mapAliases(props);
        Hashtable objProps = object.getProperties();
        Enumeration enu = props.keys();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            Object value = props.get(key);
            JCSSProperty domProperty = null;
            JetProperty prop = null;

            // Values from rules are JCSSProperty, while values resolved from "inherit" are the
            // parent's JetProperty, which is copied directly.
            if (value instanceof JCSSProperty) {
                domProperty = (JCSSProperty) value;
            } else prop = (JetProperty) value;

            if (objProps.containsKey(key)) {
                JetProperty objProp = (JetProperty) objProps.get(key);
                if (domProperty != null) setValue(objProp, domProperty.getValue());
                else setValue(objProp, prop);
            } else {
                if (object instanceof JRObjectTemplate) {
                    JRObjectTemplate temp = (JRObjectTemplate) object;
                    JetRptMode mode = temp.getJetRptMode();
                    if (mode != null) {
                        RptRenderer jetRender = mode.getCurrentRender();
                        JetProperty renderProperty = jetRender == null ? null :
                                jetRender.getRenderPropertyByName(key);
                        if (renderProperty != null) {
                            if (domProperty != null)
                                setValue(renderProperty, domProperty.getValue());
                            else setValue(renderProperty, prop);
                            jetRender.setRenderValueByProperty(renderProperty);
                        }
                    }
                }
            }
        }
    }

    private void setValue(JetProperty p, JetProperty m_V) {
        p.setObject(m_V.getValue());
    }

    /**
     * Converts a CSS value into the property's value according to the property type code. Only
     * primitive CSS values are handled, and others leave the property unchanged.
     */
    private void setValue(JetProperty p, CSSValue value) {
        switch (value.getCssValueType()) {
            case CSSValue.CSS_PRIMITIVE_VALUE:
                CSSPrimitiveValue cssPrimitiveValue =
                        (CSSPrimitiveValue) value;
                String jreVariable = cssPrimitiveValue.getStringValue();
                // a value wrapped in '@' names a variable to bind instead of a literal
                if (jreVariable != null && jreVariable.length() > 3 && jreVariable.startsWith("@") && jreVariable.endsWith("@")) {
                    String changeVariable = jreVariable.substring(1, jreVariable.length() - 1);
                    p.setChangeByObject(changeVariable);
                    return;
                }
                short type = cssPrimitiveValue.getPrimitiveType();
                switch (p.getPropType()) {
                    // Type 1 is handled as a JetBoolean; only the exact strings "true" and "false"
                    // set it, and any other text leaves it unchanged.
                    case 1:
                        JetBoolean b = (JetBoolean) p;
                        if (cssPrimitiveValue.getStringValue().compareTo("true") == 0)
                            p.setObject(new Boolean(true));
                        else if (cssPrimitiveValue.getStringValue().compareTo("false") == 0)
                            p.setObject(new Boolean(false));
                        break;
                    case 2:
                        // Type 2 is a color: an identifier is converted only when it starts with
                        // "#" or equals "Transparent", and an RGB value is converted from the text
                        // of its RGBColor.
                        if (type == CSSPrimitiveValue.CSS_IDENT) {
                            String str = cssPrimitiveValue.getStringValue();
                            if (str.startsWith("#") || str.equals("Transparent")) {
                                p.setObject(MiscTools._mapStringToColor(str));
                            }
                        } else if (type == CSSPrimitiveValue.CSS_RGBCOLOR) {
                            String str = cssPrimitiveValue.getRGBColorValue().toString();
                            p.setObject(MiscTools._mapStringToColor(str));
                        }
                        break;
                    case 3:
                        JetEnumeration en = (JetEnumeration) p;
                        en.setValue(cssPrimitiveValue.getStringValue());
                        break;
                    case 4:
                        // The float is cast to int, which truncates toward zero, so 12.7 becomes
                        // 12.
                        int oldStyle = (int) cssPrimitiveValue.getFloatValue(cssPrimitiveValue.getPrimitiveType());
                        ((JetUnitNumber) p).setUnitValue(oldStyle);
                        break;
                    case 5:
                        JetNumber number = (JetNumber) p;
                        float oldValue = cssPrimitiveValue.getFloatValue(cssPrimitiveValue.getPrimitiveType());
                        number.set(oldValue);
                        break;
                    case 6:
                        p.setObject(cssPrimitiveValue.getStringValue());
                        break;
                    case 9:
                        JetVector vect = (JetVector) p;
                        String sValue = cssPrimitiveValue.getStringValue();
                        // Single quotes are turned into JetVector.DELIM, then everything up to and
                        // including the first DELIM found from index 1 onward is dropped before
                        // the string is set.
                        sValue = sValue.replaceAll("'", JetVector.DELIM);
                        sValue = sValue.substring(sValue.indexOf(JetVector.DELIM, 1) + 1);
                        vect.set(sValue);
                        break;
                }
                // Reached for any type code, including codes not listed in the switch, so a
                // CSS-set property is marked as not changeable by others.
                p.setCanChangeByOthers(false);
                break;
        }
    }

    private String objectTag(JetRptObject object) {
        return UpgradeName.getInstancePrefixTag(object);
    }

    /**
     * Tests whether the object fits the key: element (or "*"), then conditions, then at most one
     * link, checked in the order adjacent sibling, ancestor, parent. Each link is matched
     * recursively against the related object.
     */
    private boolean matchesKey(CSSRuleKey key, JetRptObject object) {
        Condition condition;
        if (!key.getElement().equals("*") && !key.getElement().equals(objectTag(object)))
            return false;
        condition = key.getConditions();
        if (!matchesCondition(condition, object)) return false;
        CSSRuleKey siblingKey = null;
        JetRptObject sibling = null;
        JetRptObject parent = null;
        CSSRuleKey parentKey = null;
        String tag = null;
        CSSRuleKey ancestorKey = null;

        if (key.getAdjSibling() != null) {
            siblingKey = key.getAdjSibling();
            sibling = previousSibling(object);
            if (sibling == null) return false;
            tag = objectTag(sibling);
            if (!siblingKey.getElement().equals("*") && !siblingKey.getElement().equals(tag))
                return false;
            return matchesKey(siblingKey, sibling);
        } else if (key.getAncestor() != null) {
            ancestorKey = key.getAncestor();
            parent = (JetRptObject) object.getParent();
            // Only the nearest ancestor whose tag fits is tested in full; if its conditions fail,
            // higher ancestors are not tried.
            while (parent != null) {
                tag = objectTag(parent);
                if (ancestorKey.getElement().equals("*") || ancestorKey.getElement().equals(tag))
                    return matchesKey(ancestorKey, parent);
                else parent = (JetRptObject) parent.getParent();
            }
            return false;
        } else if (key.getParent() != null) {
            parentKey = key.getParent();
            parent = (JetRptObject) object.getParent();
            if (parent == null) return false;
            tag = objectTag(parent);
            if (parentKey.getElement().equals("*") || parentKey.getElement().equals(tag))
                return matchesKey(parentKey, parent);
            else return false;
        }
        return true;
    }

    /**
     * Expects the object to have a parent. Returns null when the object is the first child or is
     * not in its parent's children.
     */
    private JetRptObject previousSibling(JetRptObject obj) {
        Vector children = obj.getParent().getChildren();
        int idx = children.indexOf(obj);
        if (idx == -1 || idx == 0) return null;
        else return (JetRptObject) children.elementAt(idx - 1);
    }

    /**
     * Evaluates a SAC condition against the object's properties. A null condition matches, AND and
     * OR combine their branches, and unknown types are printed and match.
     */
    private boolean matchesCondition(Condition c1, JetRptObject object) {
        if (c1 == null) return true;
        switch (c1.getConditionType()) {
            case Condition.SAC_AND_CONDITION:
                return matchesCondition(((CombinatorCondition) c1).getFirstCondition(), object)
                        && matchesCondition(((CombinatorCondition) c1).getSecondCondition(), object);
            case Condition.SAC_OR_CONDITION:
                return matchesCondition(((CombinatorCondition) c1).getFirstCondition(), object) ||
                        matchesCondition(((CombinatorCondition) c1).getSecondCondition(), object);
            case Condition.SAC_POSITIONAL_CONDITION:
                return isFirstChild(object);
            case Condition.SAC_ATTRIBUTE_CONDITION:
                AttributeCondition a_c = (AttributeCondition) c1;
                return matchesValue(object, a_c.getLocalName(), a_c.getValue(),
                        a_c.getConditionType());
            // Id and class conditions test the properties named "id" and "class"; lang tests the
            // property named "lang".
            case Condition.SAC_ID_CONDITION:
                a_c = (AttributeCondition) c1;
                return matchesValue(object, "id", a_c.getValue(),
                        a_c.getConditionType());
            case Condition.SAC_LANG_CONDITION:
                LangCondition l_c = (LangCondition) c1;
                return matchesValue(object, "lang", l_c.getLang(),
                        l_c.getConditionType());
            case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
                a_c = (AttributeCondition) c1;
                return matchesValue(object, a_c.getLocalName(), a_c.getValue(),
                        a_c.getConditionType());
            case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
                a_c = (AttributeCondition) c1;
                return matchesValue(object, a_c.getLocalName(), a_c.getValue(),
                        a_c.getConditionType());
            case Condition.SAC_CLASS_CONDITION:
                a_c = (AttributeCondition) c1;
                return matchesValue(object, "class", a_c.getValue(),
                        a_c.getConditionType());
            // A pseudo-class such as ":x" matches when the object's property named x renders as
            // the text "true".
            case Condition.SAC_PSEUDO_CLASS_CONDITION:
                a_c = (AttributeCondition) c1;
                return matchesValue(object, a_c.getValue(), "true",
                        a_c.getConditionType());
            default:
                System.out.println("condition type = " + c1.getConditionType());
        }
        return true;
    }

    /**
     * Compares the property's unit string with the value. A missing property never matches.
     */
    private boolean matchesValue(JetRptObject object, String property,
                                 String value, int condType) {
        JetProperty p = object.nameToProperty(property);
        if (p == null) return false;
        String stringValue = p.toUnitString();
        if (p != null) {
            switch (condType) {
                // One-of is a plain substring test, so the value "b" matches "abc".
                case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
                    if (stringValue.indexOf(value) != -1) return true;
                    else return false;
                // Begin-hyphen requires the value plus "-" as a prefix, so "en" matches "en-US"
                // but not "en" itself.
                case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
                    if (stringValue.startsWith(value + "-")) return true;
                    else return false;
                // Other condition types need the unit string to equal the value exactly.
                default:
                    if (value.compareTo(stringValue) == 0)
                        return true;
                    else return false;
            }
        }
        return false;
    }

    /**
     * An object without a parent is not a first child, and only index 0 counts as first.
     */
    private boolean isFirstChild(JetRptObject object) {
        if (object.getParent() == null) return false;
        Vector children = object.getParent().getChildren();
        int idx = children.indexOf(object);
        if (idx == 0) return true;
        else
            return false;
    }


}
