/*
 * Adds to InterNode the node's identity (its XPath and name) and three flags describing the shape
 * of its content.
 */
package jet.dataengine.api.datasource.xml;

/**
 * A node of the tree of an XML data source, known by its XPath expression.
 */
public interface TreeNode extends InterNode {
    String getXPathExpression();

    String getName();

    /** Whether the node's text is a list of values. */
    boolean isArray();

    /** Whether the node holds only text (no child elements). */
    boolean isSimple();

    /** Whether the node may occur more than once in its parent. */
    boolean isMulti();
}
