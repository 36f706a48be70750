/*
 * Reads a TreeNode's xpath expression and pattern once, in the constructor, so later readers get
 * those values without holding the node. Whatever the node gives is kept as it is.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

import jet.dataengine.api.datasource.xml.TreeNode;

/**
 * The XML node a value is read from: its absolute xpath ("/a/b" for an element's text, "/a/@x"
 * for an attribute) and the pattern its text is written in, if any.
 */
public class XmlMappingSource {

    private final String xpath;
    private final String pattern;

    public XmlMappingSource(TreeNode node) {
        this.xpath = node.getXPathExpression();
        this.pattern = node.getPattern();
    }

    public String getXpath() {
        return xpath;
    }

    public String getPattern() {
        return pattern;
    }
}
