/*
 * A read-only view of a node's type, pattern and default or fixed text, shared by the tree nodes
 * that extend it.
 */
package jet.dataengine.api.datasource.xml;

/**
 * A node of the metadata of an XML data source: its XSD type, its default or fixed value, and
 * the pattern its text follows (pattern type 1 is a date and time pattern, -1 none).
 */
public interface InterNode {
    /** The delimiters of node paths: between elements, and before an attribute. */
    String[] delims = { "/", "@" };

    String getType();

    String getPattern();

    int getPatternIntType();

    String getDefault();

    String getFixed();
}
