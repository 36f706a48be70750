/*
 * Each create method wraps its arguments in one of three small immutable, serializable classes and
 * picks the SAC condition type constant. That constant later decides both getConditionType and the
 * printed text. Attribute, id, class and pseudo-class conditions share AttributeConditionImpl and
 * differ only in that constant, while and and or share CombinatorConditionImpl. The factory keeps
 * no state, so one instance can serve any number of parses. Kinds it does not build throw a
 * CSSException with SAC_NOT_SUPPORTED_ERR at creation rather than returning null.
 */
package com.mirevo.css.parser.selectors;

import java.io.Serializable;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionFactory;
import org.w3c.css.sac.ContentCondition;
import org.w3c.css.sac.LangCondition;
import org.w3c.css.sac.NegativeCondition;
import org.w3c.css.sac.PositionalCondition;

/**
 * Makes the conditions SACParser builds: and, attribute ([a], [a=v], [a~=v], [a|=v]), id, class,
 * pseudo-class and lang conditions. Their texts are the CSS they were read from. The other SAC
 * condition kinds are not supported.
 */
public class ConditionFactoryImpl implements ConditionFactory {

    public CombinatorCondition createAndCondition(Condition first, Condition second) throws CSSException {
        return new CombinatorConditionImpl(Condition.SAC_AND_CONDITION, first, second);
    }

    /**
     * Or conditions are built too; their text puts ", " between the two parts.
     */
    public CombinatorCondition createOrCondition(Condition first, Condition second) throws CSSException {
        return new CombinatorConditionImpl(Condition.SAC_OR_CONDITION, first, second);
    }

    public NegativeCondition createNegativeCondition(Condition condition) throws CSSException {
        // Every unsupported kind fails here, at creation, so the caller gets the exception instead
        // of a condition.
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public PositionalCondition createPositionalCondition(int position, boolean typeNode, boolean type)
            throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public AttributeCondition createAttributeCondition(String localName, String namespaceURI,
            boolean specified, String value) throws CSSException {
        // The specified flag and the namespace are stored as given and are only returned by the
        // getters.
        return new AttributeConditionImpl(Condition.SAC_ATTRIBUTE_CONDITION, localName, namespaceURI, specified, value);
    }

    public AttributeCondition createIdCondition(String value) throws CSSException {
        // Id, class and pseudo-class conditions carry no local name and are always marked
        // specified; only the value shows in their text.
        return new AttributeConditionImpl(Condition.SAC_ID_CONDITION, null, null, true, value);
    }

    public LangCondition createLangCondition(String lang) throws CSSException {
        return new LangConditionImpl(lang);
    }

    public AttributeCondition createOneOfAttributeCondition(String localName, String namespaceURI,
            boolean specified, String value) throws CSSException {
        return new AttributeConditionImpl(Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION, localName, namespaceURI, specified, value);
    }

    public AttributeCondition createBeginHyphenAttributeCondition(String localName, String namespaceURI,
            boolean specified, String value) throws CSSException {
        return new AttributeConditionImpl(Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION, localName, namespaceURI, specified, value);
    }

    public AttributeCondition createClassCondition(String namespaceURI, String value) throws CSSException {
        // The namespace is stored and returned by getNamespaceURI but never appears in toString.
        return new AttributeConditionImpl(Condition.SAC_CLASS_CONDITION, null, namespaceURI, true, value);
    }

    public AttributeCondition createPseudoClassCondition(String namespaceURI, String value) throws CSSException {
        return new AttributeConditionImpl(Condition.SAC_PSEUDO_CLASS_CONDITION, null, namespaceURI, true, value);
    }

    public Condition createOnlyChildCondition() throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public Condition createOnlyTypeCondition() throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    public ContentCondition createContentCondition(String data) throws CSSException {
        throw new CSSException(CSSException.SAC_NOT_SUPPORTED_ERR);
    }

    /**
     * One immutable holder for every attribute-like condition; the type fixed at construction
     * selects which prefix or bracket form toString uses.
     */
    static final class AttributeConditionImpl implements AttributeCondition, Serializable {
        private static final long serialVersionUID = 1L;
        private final short type;
        private final String localName;
        private final String namespaceURI;
        private final boolean specified;
        private final String value;

        AttributeConditionImpl(short type, String localName, String namespaceURI, boolean specified, String value) {
            this.type = type;
            this.localName = localName;
            this.namespaceURI = namespaceURI;
            this.specified = specified;
            this.value = value;
        }

        public short getConditionType() {
            return type;
        }

        public String getNamespaceURI() {
            return namespaceURI;
        }

        public String getLocalName() {
            return localName;
        }

        public boolean getSpecified() {
            return specified;
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            // For example, id value "main" prints "#main", class "note" prints ".note", and a
            // one-of condition with local name "rel" and value "x" prints [rel~="x"]; the value is
            // put between double quotes as given.
            switch (type) {
            case SAC_ID_CONDITION:
                return "#" + value;
            case SAC_CLASS_CONDITION:
                return "." + value;
            case SAC_PSEUDO_CLASS_CONDITION:
                return ":" + value;
            case SAC_ONE_OF_ATTRIBUTE_CONDITION:
                return "[" + localName + "~=\"" + value + "\"]";
            case SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
                return "[" + localName + "|=\"" + value + "\"]";
            default:
                // Plain attribute conditions land here: a null value means presence only, so local
                // name "href" prints [href], while value "a" prints [href="a"]; specified is not
                // consulted.
                return (value == null) ? "[" + localName + "]" : "[" + localName + "=\"" + value + "\"]";
            }
        }
    }

    /**
     * Holds the two operands in order; the type says whether they are joined by and or by or.
     */
    static final class CombinatorConditionImpl implements CombinatorCondition, Serializable {
        private static final long serialVersionUID = 1L;
        private final short type;
        private final Condition first;
        private final Condition second;

        CombinatorConditionImpl(short type, Condition first, Condition second) {
            this.type = type;
            this.first = first;
            this.second = second;
        }

        public short getConditionType() {
            return type;
        }

        public Condition getFirstCondition() {
            return first;
        }

        public Condition getSecondCondition() {
            return second;
        }

        public String toString() {
            // An and condition is printed by plain concatenation, so ".a" and "#b" give ".a#b",
            // the way compound CSS conditions are written.
            return first.toString() + (type == SAC_OR_CONDITION ? ", " : "") + second.toString();
        }
    }

    /**
     * Keeps only the language; its condition type is always SAC_LANG_CONDITION.
     */
    static final class LangConditionImpl implements LangCondition, Serializable {
        private static final long serialVersionUID = 1L;
        private final String lang;

        LangConditionImpl(String lang) {
            this.lang = lang;
        }

        public short getConditionType() {
            return SAC_LANG_CONDITION;
        }

        public String getLang() {
            return lang;
        }

        public String toString() {
            // For example, lang "en" prints ":lang(en)".
            return ":lang(" + lang + ")";
        }
    }
}
