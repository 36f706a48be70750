/*
 * The NODE_PRIMARY_KEY rule needs no source, only a target field, because the value is the
 * record's own number among its xpath's records.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * A field filled with the record's own key: its number among the records of its xpath, from 1.
 */
public class XmlNPKMappingRule implements IXmlMappingRule {

    private final XmlMappingTarget target;

    public XmlNPKMappingRule(XmlMappingTarget target) {
        this.target = target;
    }

    public int getType() {
        return NODE_PRIMARY_KEY;
    }

    public XmlMappingTarget getXmlTransformTarget() {
        return target;
    }
}
