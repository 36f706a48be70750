/*
 * Element subtype adding nothing; its constructor passes only the name to XMLElement.
 */
package jet.universe.xml;

/**
 * A child element that refers to a global element of the schema by its name.
 */
public class XMLRefElement extends XMLElement {
    public XMLRefElement(String name) {
        super(name);
    }
}
