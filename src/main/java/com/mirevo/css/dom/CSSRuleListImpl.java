/*
 * Keeps an ordered list of CSS rules and offers two ways to add them. add places each rule by
 * type: charset rules ahead of all others, imports after the leading charset and import run, and
 * style, media and page rules at the end. addAndMerge instead folds an incoming rule into an
 * existing one with the same key, such as the selector for style and page rules, the first medium
 * for media rules or the text for imports. deleteCSSRule removes the first stored rule matching by
 * type and text. updateCSSRule rewrites a stored rule in place.
 */
package com.mirevo.css.dom;

import com.mirevo.dom.JCSSRuleList;
import com.mirevo.dom.JCSSStyleDeclaration;
import com.mirevo.dom.JMediaList;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.stylesheets.MediaList;

public class CSSRuleListImpl implements JCSSRuleList, Serializable {
    private static final long serialVersionUID = 1048832L;
    /**
     * Created lazily by the first add, merge, insert or delete call. While it is null the list
     * reads as empty.
     */
    private Vector _rules;

    public CSSRuleListImpl() {
        _rules = null;
    }

    public int getLength() {
        return (_rules != null) ? _rules.size() : 0;
    }

    public CSSRule item(int index) {
        // Returns null only while the list was never created. After that, an index outside the
        // list makes Vector throw.
        return (_rules != null) ? ((CSSRule) _rules.elementAt(index)) : null;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < getLength(); ++i) {
            // Each rule's text is followed by CRLF, so an empty list yields an empty string.
            buffer.append(this.item(i).toString()).append("\r\n");
        }
        return buffer.toString();
    }

    /**
     * The rules are re-added through add, so they are placed again by type and converted again by
     * cvCSSRule. duplate is not called on the individual rules.
     */
    public CSSRuleList duplate() {
        CSSRuleListImpl rl = new CSSRuleListImpl();
        for (int i = 0; i < this.getLength(); ++i) {
            rl.add(this.item(i));
        }
        return rl;
    }

    /**
     * The vector is created even when the rule turns out to be null and nothing is added.
     */
    public void addAndMerge(CSSRule rule) {
        if (_rules == null) {
            _rules = new Vector();
        }
        if (rule == null) {
            return;
        }
        rule = LitConvertKit.cvCSSRule(rule);
        // Unknown and font-face rules are dropped here, as are any types without a case.
        switch (rule.getType()) {
            case CSSRule.UNKNOWN_RULE: {
                return;
            }
            case CSSRule.STYLE_RULE: {
                // The merge helper returns the rule to store and an index. An index of -1 means no
                // match was found and the rule goes at the end. Otherwise the matching rule was
                // removed from that index and goes back into the same slot.
                Object[] objs = this.mergeStyleRule((CSSStyleRule) rule);
                CSSRule mergedRule = (CSSRule) objs[0];
                final int position = (Integer) objs[1];
                if (position == -1) {
                    _rules.addElement(mergedRule);
                    break;
                }
                _rules.insertElementAt(mergedRule, position);
                break;
            }
            case CSSRule.CHARSET_RULE: {
                // Only index 0 is checked, so a charset rule already at the front is replaced
                // rather than joined by a second one.
                if (this.getLength() > 0 && this.item(0).getType() == CSSRule.CHARSET_RULE) {
                    this.delete(0);
                }
                _rules.insertElementAt(rule, 0);
                break;
            }
            case CSSRule.IMPORT_RULE: {
                // A null result means the media were merged into an existing import and nothing is
                // inserted.
                final Object[] objs = this.mergeImportRule((CSSImportRule) rule);
                if (objs != null) {
                    _rules.insertElementAt((CSSImportRule) objs[0], (int) objs[1]);
                    break;
                }
                break;
            }
            case CSSRule.MEDIA_RULE: {
                Object[] objs = this.mergeMediaRule((CSSMediaRule) rule);
                CSSRule mergedRule = (CSSRule) objs[0];
                final int position = (Integer) objs[1];
                // mergeMediaRule() always reports -1, so a merged media rule moves to the end of the list.
                if (position == -1) {
                    _rules.addElement(mergedRule);
                    break;
                }
                _rules.insertElementAt(mergedRule, position);
                break;
            }
            case CSSRule.FONT_FACE_RULE: {
                return;
            }
            case CSSRule.PAGE_RULE: {
                Object[] objs = this.mergePageRule((CSSPageRule) rule);
                CSSRule mergedRule = (CSSRule) objs[0];
                final int position = (Integer) objs[1];
                if (position == -1) {
                    _rules.addElement(mergedRule);
                    break;
                }
                _rules.insertElementAt(mergedRule, position);
                break;
            }
        }
    }

    public void add(CSSRule rule) {
        if (_rules == null) {
            _rules = new Vector();
        }
        if (rule == null) {
            return;
        }
        rule = LitConvertKit.cvCSSRule(rule);
        switch (rule.getType()) {
            // No merging happens here, so rules with equal selectors or media pile up as separate
            // entries. Unknown and font-face rules fall through the switch and are ignored.
            case CSSRule.STYLE_RULE:
            case CSSRule.MEDIA_RULE:
            case CSSRule.PAGE_RULE: {
                _rules.addElement(rule);
                break;
            }
            case CSSRule.CHARSET_RULE: {
                // This puts the new charset after the existing leading charsets. In an empty list,
                // or one holding only charset rules, the helper returns 0 and the rule goes to the
                // front.
                final int cPos = this.findFirstNonCharsetIndex();
                _rules.add(cPos, rule);
                break;
            }
            case CSSRule.IMPORT_RULE: {
                // The import is placed after the leading run of charset and import rules.
                final int iPos = this.findPostImportIndex();
                _rules.add(iPos, rule);
                break;
            }
        }
    }

    /**
     * isRaw chooses between add, which keeps duplicates, and addAndMerge, which folds them
     * together.
     */
    public void addRuleList(CSSRuleList rl, boolean isRaw) {
        CSSRuleList rl2 = rl;
        if (isRaw) {
            for (int i = 0; i < rl2.getLength(); ++i) {
                this.add(rl2.item(i));
            }
        } else {
            for (int i = 0; i < rl2.getLength(); ++i) {
                this.addAndMerge(rl2.item(i));
            }
        }
    }

    /**
     * Unlike add, there is no null check, no conversion and no type placement. The index must lie
     * between 0 and the size, or Vector throws.
     */
    public void insert(CSSRule rule, int index) {
        if (_rules == null) {
            _rules = new Vector();
        }
        _rules.insertElementAt(rule, index);
    }

    public void delete(int index) {
        if (_rules == null) {
            _rules = new Vector();
        }
        // An index outside the list is silently ignored.
        if (index >= _rules.size() || index < 0) {
            return;
        }
        _rules.removeElementAt(index);
    }

    /**
     * Returns 0 both for an empty list and for a list made only of charset rules. For [charset,
     * style] it returns 1.
     */
    private int findFirstNonCharsetIndex() {
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule rule = this.item(i);
            if (rule.getType() != CSSRule.CHARSET_RULE) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Skips the leading run of charset and import rules in any mix and stops at the first other
     * rule. For [charset, import, import, style] it returns 3.
     */
    private int findPostImportIndex() {
        int index = 0;
        while (index < this.getLength()) {
            final CSSRule rule = this.item(index);
            if (rule.getType() == CSSRule.CHARSET_RULE) {
                ++index;
            } else {
                if (rule.getType() != CSSRule.IMPORT_RULE) {
                    break;
                }
                ++index;
            }
        }
        return index;
    }

    /**
     * Only the leading run of charset and import rules is searched. Imports are compared by their
     * lowercased full text.
     */
    private Object[] mergeImportRule(final CSSImportRule rule) {
        int index = -1;
        final Object[] objs = new Object[2];
        final String cssText = rule.getCssText().toLowerCase();
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() != CSSRule.CHARSET_RULE) {
                if (item.getType() != CSSRule.IMPORT_RULE) {
                    break;
                }
                final CSSImportRule iRule = (CSSImportRule) item;
                if (iRule.getCssText().toLowerCase().compareTo(cssText) == 0) {
                    index = i;
                    break;
                }
            }
        }
        // With no match, the rule is returned for insertion after the leading charsets and
        // imports.
        if (index == -1) {
            objs[0] = rule;
            objs[1] = this.findPostImportIndex();
            return objs;
        }
        // With a match, every medium of the new import that the stored one lacks is appended to
        // the stored rule. Null is returned so the caller inserts nothing.
        final CSSImportRule iRule = (CSSImportRule) this.item(index);
        final MediaList mediaList = rule.getMedia();
        for (int j = 0; j < mediaList.getLength(); ++j) {
            if (!((JMediaList) iRule.getMedia()).contains(mediaList.item(j))) {
                iRule.getMedia().appendMedium(mediaList.item(j));
            }
        }
        return null;
    }

    /**
     * Finds the first style rule whose selector equals the new one, ignoring case.
     */
    private Object[] mergeStyleRule(final CSSStyleRule rule) {
        int index = -1;
        final Object[] objs = new Object[2];
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.STYLE_RULE) {
                final CSSStyleRule sRule = (CSSStyleRule) item;
                if (sRule.getSelectorText().toLowerCase().equals(rule.getSelectorText().toLowerCase())) {
                    index = i;
                    break;
                }
            }
        }
        objs[1] = index;
        if (index == -1) {
            objs[0] = rule;
            return objs;
        }
        // The stored rule is kept and removed from its slot. The new rule's declarations are
        // appended to the stored rule's style, and the caller puts the stored rule back at the
        // same index. The incoming rule object itself is not stored, and the cast requires the
        // stored rule to be a CSSStyleRuleImpl.
        final CSSStyleRuleImpl sRule = (CSSStyleRuleImpl) this.item(index);
        this.delete(index);
        final JCSSStyleDeclaration source = (JCSSStyleDeclaration) sRule.getStyle();
        final CSSStyleDeclaration dest = rule.getStyle();
        source.appendDeclarations(dest);
        objs[0] = sRule;
        return objs;
    }

    /**
     * Works like the style merge, keyed on page selector text ignoring case, so ":first" and
     * ":FIRST" match. The stored rule keeps its slot and gains the new declarations.
     */
    private Object[] mergePageRule(final CSSPageRule rule) {
        int index = -1;
        final Object[] objs = new Object[2];
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.PAGE_RULE) {
                final String source = ((CSSPageRule) item).getSelectorText();
                final String dest = (rule).getSelectorText();
                if (source.toLowerCase().equals(dest.toLowerCase())) {
                    index = i;
                    break;
                }
            }
        }
        objs[1] = index;
        if (index == -1) {
            objs[0] = rule;
            return objs;
        }
        final CSSPageRule sRule = (CSSPageRule) this.item(index);
        this.delete(index);
        final JCSSStyleDeclaration source2 = (JCSSStyleDeclaration) ((CSSPageRuleImpl) sRule).getStyle();
        final CSSStyleDeclaration dest2 = ((CSSPageRuleImpl) rule).getStyle();
        source2.appendDeclarations(dest2);
        objs[0] = sRule;
        return objs;
    }

    /**
     * Matches on the first medium only, ignoring case. For example, a stored "screen, print" rule
     * matches an incoming "screen" rule.
     */
    private Object[] mergeMediaRule(final CSSMediaRule rule) {
        int index = -1;
        final Object[] objs = new Object[2];
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.MEDIA_RULE) {
                final MediaList mList = ((CSSMediaRule) item).getMedia();
                if (mList.item(0).toLowerCase().equals((rule).getMedia().item(0).toLowerCase())) {
                    index = i;
                    break;
                }
            }
        }
        objs[1] = index;
        if (index == -1) {
            objs[0] = rule;
            return objs;
        }
        final CSSMediaRule sRule = (CSSMediaRule) this.item(index);
        this.delete(index);
        // For each nested rule of the stored media rule, the declarations of the first incoming
        // nested rule with the same selector are appended. Incoming nested rules with no
        // counterpart are not added. The casts require every nested rule to be a style rule.
        final CSSRuleList slist = sRule.getCssRules();
        final CSSRuleList dRuleList = rule.getCssRules();
        for (int j = 0; j < slist.getLength(); ++j) {
            final CSSStyleRule sr = (CSSStyleRule) slist.item(j);
            final String selector = sr.getSelectorText().toLowerCase();
            for (int k = 0; k < dRuleList.getLength(); ++k) {
                final CSSStyleRule dr = (CSSStyleRule) dRuleList.item(k);
                if (dr.getSelectorText().toLowerCase().equals(selector)) {
                    final JCSSStyleDeclaration source2 = (JCSSStyleDeclaration) ((CSSStyleRuleImpl) sr)
                            .getStyle();
                    final CSSStyleDeclaration dest2 = ((CSSStyleRuleImpl) dr).getStyle();
                    source2.appendDeclarations(dest2);
                    break;
                }
            }
        }
        objs[1] = -1;
        objs[0] = sRule;
        return objs;
    }

    /**
     * Rule types without a case here are ignored.
     */
    public void deleteCSSRule(final CSSRule rule) {
        switch (rule.getType()) {
            case CSSRule.STYLE_RULE: {
                this.removeStyleRule((CSSStyleRule) rule);
                break;
            }
            case CSSRule.CHARSET_RULE: {
                this.removeCharsetRule((CSSCharsetRule) rule);
                break;
            }
            case CSSRule.IMPORT_RULE: {
                this.removeImportRule((CSSImportRule) rule);
                break;
            }
            case CSSRule.MEDIA_RULE: {
                this.removeMediaRule((CSSMediaRule) rule);
                break;
            }
            case CSSRule.PAGE_RULE: {
                this.removePageRule((CSSPageRule) rule);
                break;
            }
        }
    }

    /**
     * Only the leading run of charset rules is searched, comparing encodings in lowercase. The
     * first match is removed.
     */
    private void removeCharsetRule(final CSSCharsetRule cRule) {
        final String text = cRule.getEncoding().toLowerCase();
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() != CSSRule.CHARSET_RULE) {
                return;
            }
            final CSSCharsetRule _cRule = (CSSCharsetRule) item;
            if (_cRule.getEncoding().toLowerCase().compareTo(text) == 0) {
                this.delete(i);
                break;
            }
        }
    }

    /**
     * Searches only the leading charset and import run. A stored import matches when both its href
     * and its media text equal the given ones, ignoring case.
     */
    private void removeImportRule(final CSSImportRule iRule) {
        final String href = iRule.getHref();
        final String media = iRule.getMedia().getMediaText();
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() != CSSRule.CHARSET_RULE) {
                if (item.getType() != CSSRule.IMPORT_RULE) {
                    return;
                }
                final CSSImportRule _iRule = (CSSImportRule) item;
                if (_iRule.getHref().compareToIgnoreCase(href) == 0
                        && _iRule.getMedia().getMediaText().compareToIgnoreCase(media) == 0) {
                    this.delete(i);
                    return;
                }
            }
        }
    }

    /**
     * The media, page and style removals compare the whole lowercased rule text and remove only
     * the first match of that type.
     */
    private void removeMediaRule(final CSSMediaRule mRule) {
        final String text = mRule.getCssText().toLowerCase();
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.MEDIA_RULE) {
                final CSSMediaRule _mRule = (CSSMediaRule) item;
                if (_mRule.getCssText().toLowerCase().compareTo(text) == 0) {
                    this.delete(i);
                    break;
                }
            }
        }
    }

    private void removePageRule(final CSSPageRule pRule) {
        final String text = pRule.getCssText().toLowerCase();
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.PAGE_RULE) {
                final CSSPageRule _pRule = (CSSPageRule) item;
                if (_pRule.getCssText().toLowerCase().compareTo(text) == 0) {
                    this.delete(i);
                    break;
                }
            }
        }
    }

    private void removeStyleRule(final CSSStyleRule sRule) {
        final String text = sRule.getCssText().toLowerCase();
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.STYLE_RULE) {
                final CSSStyleRule _sRule = (CSSStyleRule) item;
                if (_sRule.getCssText().toLowerCase().compareTo(text) == 0) {
                    this.delete(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns false for a null rule, differing types or identical text, and true only after the
     * list or rule actually changed.
     */
    public boolean updateCSSRule(final CSSRule oriRule, final CSSRule newRule) {
        if (oriRule == null || newRule == null) {
            return false;
        }
        if (oriRule.getType() != newRule.getType()) {
            return false;
        }
        if (oriRule.getCssText().compareTo(newRule.getCssText()) == 0) {
            return false;
        }
        // A charset rule is replaced only when the list starts with a charset rule followed by
        // some other rule, so cPos is above 0. If every rule is a charset rule the helper returns
        // 0, and false is returned.
        if (oriRule.getType() == CSSRule.CHARSET_RULE) {
            final int cPos = this.findFirstNonCharsetIndex();
            if (cPos > 0) {
                this.removeCharsetRule((CSSCharsetRule) oriRule);
                this.addAndMerge(newRule);
            } else {
                return false;
            }
        } else {
            // Other types are rewritten in place through their own setCssText, so their position
            // is unchanged. A rejected text yields false.
            try {
                oriRule.setCssText(newRule.getCssText());
            } catch (DOMException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like the style merge, except that a matched rule stays in its slot rather than being removed
     * and reinserted. Declarations are added through appendDeclarationsIngoreImportant. An
     * unmatched rule is appended without going through cvCSSRule.
     */
    protected void addAndMergeIngoreImportant(final CSSStyleRule rule) {
        int index = -1;
        for (int i = 0; i < this.getLength(); ++i) {
            final CSSRule item = this.item(i);
            if (item.getType() == CSSRule.STYLE_RULE) {
                final CSSStyleRule cr = (CSSStyleRule) item;
                if (cr.getSelectorText().toLowerCase().equals(rule.getSelectorText().toLowerCase())) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            if (_rules == null) {
                _rules = new Vector();
            }
            _rules.addElement(rule);
        } else {
            // The casts require the stored rule and its style to be the concrete CSSStyleRuleImpl
            // and CSSStyleDeclarationImpl classes.
            final CSSStyleRuleImpl sRule = (CSSStyleRuleImpl) this.item(index);
            final CSSStyleDeclarationImpl source = (CSSStyleDeclarationImpl) sRule.getStyle();
            final CSSStyleDeclaration dest = rule.getStyle();
            source.appendDeclarationsIngoreImportant(dest);
        }
    }
}
