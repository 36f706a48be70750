/*
 * Attribute subtype whose only constructor hands the name to XMLAttribute.
 */
package jet.universe.xml;

/**
 * An attribute declared on its own element.
 */
public class XMLLocalAttribute extends XMLAttribute {
    public XMLLocalAttribute(String name) {
        super(name);
    }
}
