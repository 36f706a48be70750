/*
 * The SIMPLE rule: pairs the XML node a value is read from with the relation field it fills. Both
 * are fixed at construction, and getType always returns SIMPLE.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * A field filled with the text (or attribute value) of an XML node.
 */
public class XmlMappingRule implements IXmlMappingRule {

    private final XmlMappingSource source;
    private final XmlMappingTarget target;

    public XmlMappingRule(XmlMappingSource source, XmlMappingTarget target) {
        this.source = source;
        this.target = target;
    }

    public int getType() {
        return SIMPLE;
    }

    public XmlMappingSource getXmlTransformSource() {
        return source;
    }

    public XmlMappingTarget getXmlTransformTarget() {
        return target;
    }
}
