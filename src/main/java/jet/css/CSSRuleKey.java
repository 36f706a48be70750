/*
 * Every field starts null and is set from outside; the class only stores values. Each of the three
 * links holds another CSSRuleKey that can carry links of its own, so a selector with several
 * combinators is a chain of keys.
 */
package jet.css;

import java.util.Vector;

import org.w3c.css.sac.Condition;

/**
 * What a selector matches: an element name ("*" for any), its conditions, and the keys its
 * adjacent sibling, parent or ancestor must match.
 */
public class CSSRuleKey {

    private String element;
    /**
     * A single SAC Condition. In SAC, several conditions on one selector are combined into one
     * Condition object.
     */
    private Condition conditions;
    private Vector pseudos;
    private CSSRuleKey adjSibling;
    private CSSRuleKey parent;
    private CSSRuleKey ancestor;

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public Condition getConditions() {
        return conditions;
    }

    public void setConditions(Condition conditions) {
        this.conditions = conditions;
    }

    public Vector getPseudos() {
        return pseudos;
    }

    public void setPseudos(Vector pseudos) {
        this.pseudos = pseudos;
    }

    public CSSRuleKey getAdjSibling() {
        return adjSibling;
    }

    public void setAdjSibling(CSSRuleKey adjSibling) {
        this.adjSibling = adjSibling;
    }

    public CSSRuleKey getParent() {
        return parent;
    }

    public void setParent(CSSRuleKey parent) {
        this.parent = parent;
    }

    public CSSRuleKey getAncestor() {
        return ancestor;
    }

    public void setAncestor(CSSRuleKey ancestor) {
        this.ancestor = ancestor;
    }
}
