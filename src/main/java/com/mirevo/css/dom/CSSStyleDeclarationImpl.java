/*
 * Keeps a rule's declarations in a Vector of JCSSProperty objects. Every read, replace and remove
 * finds its entry by name, ignoring case, through find. setCssText and the string form of
 * setProperty parse text with CSSDOMParser, and their results end up in the same list. append
 * merges another block's declarations in as copies, and respects !important unless told to ignore
 * it. getElements builds a fresh table keyed by name on every call.
 */
package com.mirevo.css.dom;

import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.dom.JCSSProperty;
import com.mirevo.dom.JCSSStyleDeclaration;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

/**
 * The declarations of a rule in source order, one per property name: a later declaration of the
 * same name replaces the earlier one in its place. Its CSS text is "{ name: value; ... }".
 */
public class CSSStyleDeclarationImpl implements JCSSStyleDeclaration, Serializable {

    private static final long serialVersionUID = 1L;

    private CSSRule parentRule;
    /**
     * Holds JCSSProperty elements in source order, and a replacement keeps the old entry's
     * position. Entries that arrive through setProperty or append keep at most one entry per name,
     * ignoring case.
     */
    private Vector properties = new Vector();

    public CSSStyleDeclarationImpl(CSSRule parentRule) {
        this.parentRule = parentRule;
    }

    public String getCssText() {
        // Entries are separated by "; " with no trailing semicolon. For example, color: red and
        // margin: 0 give "{ color: red; margin: 0 }", and an empty block gives "{}".
        StringBuffer text = new StringBuffer("{");
        for (int i = 0; i < properties.size(); i++) {
            text.append(i == 0 ? " " : "; ").append(properties.elementAt(i));
        }
        return text.append(properties.size() > 0 ? " }" : "}").toString();
    }

    /**
     * Takes the declarations of the text, with or without the braces around them.
     */
    public void setCssText(String cssText) throws DOMException {
        // The brace test uses the trimmed text, but the text that is kept or wrapped is the
        // original. For example, "color: red" becomes "{color: red}", while " { color: red }" is
        // passed on as given.
        String block = cssText.trim().startsWith("{") ? cssText : "{" + cssText + "}";
        try {
            // The parser must return a CSSStyleDeclarationImpl here, or the cast throws
            // ClassCastException.
            CSSStyleDeclarationImpl parsed = (CSSStyleDeclarationImpl) CSSDOMParser.newInstance()
                    .parseStyleDeclaration(new InputSource(new StringReader(block)));
            // The whole list is replaced, not merged. A null parse result empties the block
            // instead of keeping the old declarations. The parsed block's Vector is taken over
            // directly.
            properties = (parsed != null) ? parsed.properties : new Vector();
        } catch (IOException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        }
    }

    public String getPropertyValue(String propertyName) {
        JCSSProperty p = find(propertyName);
        // A missing property gives an empty string, not null.
        return (p != null) ? p.getValue().getCssText() : "";
    }

    public CSSValue getPropertyCSSValue(String propertyName) {
        JCSSProperty p = find(propertyName);
        return (p != null) ? p.getValue() : null;
    }

    public String removeProperty(String propertyName) throws DOMException {
        JCSSProperty p = find(propertyName);
        if (p == null) {
            return "";
        }
        // Removes the exact object that find returned, which is the first entry whose name
        // matches.
        properties.removeElement(p);
        return p.getValue().getCssText();
    }

    public String getPropertyPriority(String propertyName) {
        JCSSProperty p = find(propertyName);
        // Gives "important" without the "!", and "" for a normal or missing property.
        return (p != null && p.isImportant()) ? "important" : "";
    }

    public void setProperty(String propertyName, String value, String priority) throws DOMException {
        try {
            CSSValue parsed = CSSDOMParser.newInstance().parsePropertyValue(new InputSource(new StringReader(value)));
            if (parsed == null) {
                throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, value);
            }
            // The priority is matched ignoring case, so "IMPORTANT" counts. Null or any other text
            // gives a normal declaration.
            setProperty(new CSSPropertyImpl(propertyName, parsed,
                    priority != null && priority.equalsIgnoreCase("important")));
        } catch (IOException e) {
            throw new DOMExceptionImpl(DOMException.SYNTAX_ERR, 0, e.getMessage());
        }
    }

    /**
     * Replaces the declaration of the same name in its place, or appends this one.
     */
    public void setProperty(JCSSProperty property) {
        JCSSProperty old = find(property.getName());
        if (old != null) {
            // The new entry takes the old entry's position. For example, setting color in [margin,
            // color, padding] leaves color at index 1.
            properties.setElementAt(property, properties.indexOf(old));
        } else {
            properties.addElement(property);
        }
    }

    public int getLength() {
        return properties.size();
    }

    public String item(int index) {
        // An out-of-range index gives "" instead of throwing.
        return (index < 0 || index >= properties.size()) ? "" : ((JCSSProperty) properties.elementAt(index)).getName();
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public CSSStyleDeclaration duplate() {
        // The copy gets its own Vector of duplicated holders and the same parent rule. Adding or
        // removing entries in either block therefore leaves the other block alone.
        CSSStyleDeclarationImpl copy = new CSSStyleDeclarationImpl(parentRule);
        for (int i = 0; i < properties.size(); i++) {
            copy.properties.addElement(((JCSSProperty) properties.elementAt(i)).duplate());
        }
        return copy;
    }

    public Hashtable getElements() {
        // Rebuilt from the list on every call, so changes made to the returned table never reach
        // this block. Keys keep their stored case, so lookups in the table depend on case, unlike
        // find.
        Hashtable elements = new Hashtable();
        for (int i = 0; i < properties.size(); i++) {
            JCSSProperty p = (JCSSProperty) properties.elementAt(i);
            elements.put(p.getName(), p);
        }
        return elements;
    }

    /**
     * A normal declaration does not replace an important one of the same name.
     */
    public void appendDeclarations(CSSStyleDeclaration declarations) {
        append(declarations, false);
    }

    /**
     * Every declaration replaces the one of the same name, important or not.
     */
    public void appendDeclarationsIngoreImportant(CSSStyleDeclaration declarations) {
        append(declarations, true);
    }

    private void append(CSSStyleDeclaration declarations, boolean ignoreImportant) {
        // The argument goes through LitConvertKit.cvCSSStyleDeclaration first, and the result must
        // be a CSSStyleDeclarationImpl or the cast throws ClassCastException.
        Vector others = ((CSSStyleDeclarationImpl) LitConvertKit.cvCSSStyleDeclaration(declarations)).properties;
        for (int i = 0; i < others.size(); i++) {
            JCSSProperty p = (JCSSProperty) others.elementAt(i);
            JCSSProperty old = find(p.getName());
            // Suppose this block has color: red !important. Merging color: blue keeps red, merging
            // color: blue !important replaces it, and with ignoreImportant set both merges replace
            // it.
            if (!ignoreImportant && old != null && old.isImportant() && !p.isImportant()) {
                continue;
            }
            // A copy is stored so the two blocks never hold the same entry object. It goes through
            // setProperty, so it replaces the old entry in place or is appended.
            setProperty(p.duplate());
        }
    }

    private JCSSProperty find(String name) {
        for (int i = 0; i < properties.size(); i++) {
            JCSSProperty p = (JCSSProperty) properties.elementAt(i);
            // Names match ignoring case, and the first match wins.
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public String toString() {
        return getCssText();
    }
}
