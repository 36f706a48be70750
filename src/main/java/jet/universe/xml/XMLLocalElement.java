/*
 * Element subtype whose only constructor hands the name to XMLElement.
 */
package jet.universe.xml;

/**
 * An element declared inside another element.
 */
public class XMLLocalElement extends XMLElement {
    public XMLLocalElement(String name) {
        super(name);
    }
}
