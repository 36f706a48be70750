/*
 * Top-level element type whose two constructors only pass their arguments up to XMLElement: the
 * name alone, or the name with every element setting.
 */
package jet.universe.xml;

/**
 * An element declared at the top of a schema (or the root of an instance document).
 */
public class XMLGlobalElement extends XMLElement {
    public XMLGlobalElement(String name) {
        super(name);
    }

    public XMLGlobalElement(String name, String type, String pattern, String defaultValue, boolean array,
            boolean multi, String delimiter, boolean conflict) {
        super(name, type, pattern, defaultValue, array, multi, delimiter, conflict);
    }
}
