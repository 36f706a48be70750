/*
 * Each create method wraps its arguments in a small immutable, serializable selector class and
 * tags it with a SAC selector type constant. Compound selectors nest: a descendant, child or
 * sibling selector holds a left-hand Selector that may itself be compound, plus a simple selector
 * on the right. toString recurses through that tree to rebuild the CSS text. Element and
 * pseudo-element selectors share ElementSelectorImpl, and descendant and child share
 * DescendantSelectorImpl, differing only in the type constant. The factory keeps no state;
 * unsupported kinds throw a CSSException with SAC_NOT_SUPPORTED_ERR when asked for.
 */
package com.mirevo.css.parser.selectors;

import java.io.Serializable;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CharacterDataSelector;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.NegativeSelector;
import org.w3c.css.sac.ProcessingInstructionSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorFactory;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.css.sac.SimpleSelector;

/**
 * Makes the selectors SACParser builds: element, pseudo-element, conditional, descendant, child
 * and direct-adjacent selectors. Their texts are the CSS they were read from, an element with no
 * name reading "*". The other SAC selector kinds are not supported.
 */
public class SelectorFactoryImpl implements SelectorFactory {

    public ConditionalSelector createConditionalSelector(SimpleSelector selector, Condition condition)
            throws CSSException {
        // The condition is attached to the simple selector without being checked against it; the
        // pair prints as one compound selector.
        return new ConditionalSelectorImpl(selector, condition);
    }

    public SimpleSelector createAnyNodeSelector() throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public SimpleSelector createRootNodeSelector() throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public NegativeSelector createNegativeSelector(SimpleSelector selector) throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public ElementSelector createElementSelector(String namespaceURI, String tagName) throws CSSException {
        // A null tagName stands for any element and prints as "*".
        return new ElementSelectorImpl(Selector.SAC_ELEMENT_NODE_SELECTOR, namespaceURI, tagName);
    }

    public CharacterDataSelector createTextNodeSelector(String data) throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public CharacterDataSelector createCDataSectionSelector(String data) throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public ProcessingInstructionSelector createProcessingInstructionSelector(String target, String data)
            throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public CharacterDataSelector createCommentSelector(String data) throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public ElementSelector createPseudoElementSelector(String namespaceURI, String pseudoName)
            throws CSSException {
        // Printed with a single colon, so the pseudo name "first-line" reads ":first-line".
        return new ElementSelectorImpl(Selector.SAC_PSEUDO_ELEMENT_SELECTOR, namespaceURI, pseudoName);
    }

    public DescendantSelector createDescendantSelector(Selector parent, SimpleSelector descendant)
            throws CSSException {
        // Descendant and child selectors differ only in the type passed here, which picks the
        // space or " > " separator in toString.
        return new DescendantSelectorImpl(Selector.SAC_DESCENDANT_SELECTOR, parent, descendant);
    }

    public DescendantSelector createChildSelector(Selector parent, SimpleSelector child) throws CSSException {
        return new DescendantSelectorImpl(Selector.SAC_CHILD_SELECTOR, parent, child);
    }

    public SiblingSelector createDirectAdjacentSelector(short nodeType, Selector child,
            SimpleSelector directAdjacent) throws CSSException {
        // The node type is stored and returned as given; the selector type is always
        // SAC_DIRECT_ADJACENT_SELECTOR.
        return new SiblingSelectorImpl(nodeType, child, directAdjacent);
    }

    /**
     * localName is the tag or pseudo name; the namespace is kept for getNamespaceURI but is not
     * printed.
     */
    static final class ElementSelectorImpl implements ElementSelector, Serializable {
        private static final long serialVersionUID = 1L;
        private final short type;
        private final String namespaceURI;
        private final String localName;

        ElementSelectorImpl(short type, String namespaceURI, String localName) {
            this.type = type;
            this.namespaceURI = namespaceURI;
            this.localName = localName;
        }

        public short getSelectorType() {
            // Returns the type the factory chose, element or pseudo-element.
            return type;
        }

        public String getNamespaceURI() {
            return namespaceURI;
        }

        public String getLocalName() {
            return localName;
        }

        public String toString() {
            if (type == SAC_PSEUDO_ELEMENT_SELECTOR) {
                return ":" + localName;
            }
            // Any type other than pseudo-element prints the name, or "*" when the name is null.
            return (localName != null) ? localName : "*";
        }
    }

    /**
     * Pairs one simple selector with one condition, which may itself be a combinator condition
     * holding several.
     */
    static final class ConditionalSelectorImpl implements ConditionalSelector, Serializable {
        private static final long serialVersionUID = 1L;
        private final SimpleSelector selector;
        private final Condition condition;

        ConditionalSelectorImpl(SimpleSelector selector, Condition condition) {
            this.selector = selector;
            this.condition = condition;
        }

        public short getSelectorType() {
            return SAC_CONDITIONAL_SELECTOR;
        }

        public SimpleSelector getSimpleSelector() {
            return selector;
        }

        public Condition getCondition() {
            return condition;
        }

        /**
         * A condition on any element is written without the "*".
         */
        public String toString() {
            String element = selector.toString();
            // For example, "p" with ".x" gives "p.x", while a null-named element prints "*" and is
            // dropped, giving ".x".
            return ("*".equals(element) ? "" : element) + condition.toString();
        }
    }

    /**
     * The ancestor may be any selector, including another descendant, so chains nest to the left.
     */
    static final class DescendantSelectorImpl implements DescendantSelector, Serializable {
        private static final long serialVersionUID = 1L;
        private final short type;
        private final Selector ancestor;
        private final SimpleSelector simple;

        DescendantSelectorImpl(short type, Selector ancestor, SimpleSelector simple) {
            this.type = type;
            this.ancestor = ancestor;
            this.simple = simple;
        }

        public short getSelectorType() {
            return type;
        }

        public Selector getAncestorSelector() {
            return ancestor;
        }

        public SimpleSelector getSimpleSelector() {
            return simple;
        }

        public String toString() {
            // Both parts become text through their own toString, so "div", then child "p", then
            // descendant "a" reads "div > p a".
            return ancestor + (type == SAC_CHILD_SELECTOR ? " > " : " ") + simple;
        }
    }

    /**
     * Holds the preceding selector and the sibling that must directly follow it.
     */
    static final class SiblingSelectorImpl implements SiblingSelector, Serializable {
        private static final long serialVersionUID = 1L;
        private final short nodeType;
        private final Selector selector;
        private final SimpleSelector sibling;

        SiblingSelectorImpl(short nodeType, Selector selector, SimpleSelector sibling) {
            this.nodeType = nodeType;
            this.selector = selector;
            this.sibling = sibling;
        }

        public short getSelectorType() {
            return SAC_DIRECT_ADJACENT_SELECTOR;
        }

        public short getNodeType() {
            return nodeType;
        }

        public Selector getSelector() {
            return selector;
        }

        public SimpleSelector getSiblingSelector() {
            return sibling;
        }

        public String toString() {
            // For example, "h1" followed by "p" prints "h1 + p".
            return selector + " + " + sibling;
        }
    }
}
