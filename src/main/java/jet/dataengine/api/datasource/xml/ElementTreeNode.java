/*
 * An element node of the XML data source tree; it links to its parent and gives access to its
 * child elements and attributes.
 */
package jet.dataengine.api.datasource.xml;

/**
 * An element of the tree of an XML data source, with its child elements and attributes.
 */
public interface ElementTreeNode extends TreeNode {
    ElementTreeNode getParentTreeNode();

    ElementTreeNode[] getSubTreeNodes();

    AttributeTreeNode[] getAttributeTreeNodes();

    /** Whether another element of the same name stands beside it or at the top. */
    boolean isConflict();
}
