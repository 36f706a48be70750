/*
 * Tells the field-filling rules of an XML transform apart by the constants below, which callers
 * read through getType; every rule also names its target field.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * How one field of a relation gets its value from an XML record: from a node's text or
 * attribute (type 0), as the record's own key (type 1) or as the key of the enclosing record
 * (type 2).
 */
public interface IXmlMappingRule {

    int SIMPLE = 0;
    int NODE_PRIMARY_KEY = 1;
    int NODE_FOREIGN_KEY = 2;

    int getType();

    XmlMappingTarget getXmlTransformTarget();
}
