/*
 * The NODE_FOREIGN_KEY rule: keeps only the xpath of the enclosing node, read once at
 * construction, and the target field. The field can then be filled with the key that the parent
 * record got.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

import jet.dataengine.api.datasource.xml.TreeNode;

/**
 * A field filled with the key of the enclosing record of the given node's xpath, which ties a
 * nested record to its parent.
 */
public class XmlNFKMappingRule implements IXmlMappingRule {

    private final String sourceXpath;
    private final XmlMappingTarget target;

    public XmlNFKMappingRule(TreeNode parentNode, XmlMappingTarget target) {
        this.sourceXpath = parentNode.getXPathExpression();
        this.target = target;
    }

    public int getType() {
        return NODE_FOREIGN_KEY;
    }

    public String getSource_xpath() {
        return sourceXpath;
    }

    public XmlMappingTarget getXmlTransformTarget() {
        return target;
    }
}
