package com.mirevo.dataservice.api.schema.relational;

/**
 * An attribute that maps a source: a data field (type 0), a formula or a parameter.
 */
public interface JFieldMapping extends JAttribute {

    int getFieldMappingType();
}
