/*
 * A mutable holder with no logic of its own. Both declaration tables start empty and are handed
 * out live, so callers fill them in place.
 */
package jet.css;

import java.util.Hashtable;

/**
 * One selector of a style rule as CSSHandler keeps it: its key, its normal and !important
 * declarations (property name to JCSSProperty) and its priority.
 */
public class CSSMemRule {

    private CSSRuleKey key;
    /**
     * Keyed by property name, so a later put for the same name replaces the earlier declaration.
     */
    private Hashtable decls = new Hashtable();
    private Hashtable importantDecls = new Hashtable();
    /**
     * Stored as given; this class never compares or changes it.
     */
    private int prioty;
    private boolean addUniDec = false;

    public CSSRuleKey getKey() {
        return key;
    }

    public void setKey(CSSRuleKey key) {
        this.key = key;
    }

    public Hashtable getDecls() {
        return decls;
    }

    public Hashtable getImportantDecls() {
        return importantDecls;
    }

    public int getPrioty() {
        return prioty;
    }

    public void setPrioty(int prioty) {
        this.prioty = prioty;
    }

    /** Whether the declarations of the universal ("*") rules have been folded in. */
    public boolean isAddUniDec() {
        return addUniDec;
    }

    public void setAddUniDec(boolean addUniDec) {
        this.addUniDec = addUniDec;
    }
}
