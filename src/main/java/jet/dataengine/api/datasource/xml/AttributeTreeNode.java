package jet.dataengine.api.datasource.xml;

/**
 * An attribute of an element of the tree of an XML data source.
 */
public interface AttributeTreeNode extends TreeNode {
}
