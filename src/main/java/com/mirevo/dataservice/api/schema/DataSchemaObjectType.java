/*
 * Lists the kinds of schema objects, each constant holding the kind it is a variant of, or null
 * when it stands alone.
 */
package com.mirevo.dataservice.api.schema;

/**
 * The kinds of schema objects. A container keeps its content in one typed namespace per kind; a
 * kind that is a variant of another (a connection of a data source connection, a hierarchy
 * variant of a level hierarchy) goes into the namespace of the kind it varies.
 */
public enum DataSchemaObjectType {
    RELATIONALSCHEMA(null),
    /**
     * A constant may name only a constant declared above it; naming a later one here would be an
     * illegal forward reference in Java.
     */
    TRANSFORMRELATIONALSCHEMA(RELATIONALSCHEMA),
    RELATIONMODEL(null),
    DATAFIELD(null),
    FIELDJOIN(null),
    TRANSFORMFIELDJOIN(FIELDJOIN),
    DSCONNECTION(null),
    RDBCONNECTION(DSCONNECTION),
    CUBE(null),
    CUBEMETADATA(null),
    /**
     * Three kinds vary CUBEMETADATA, so dimensions, measures and detail information share one
     * namespace.
     */
    DIMENSION(CUBEMETADATA),
    MEASURE(CUBEMETADATA),
    DETAILINFORMATION(CUBEMETADATA),
    DIMENSIONHIERARCHY(null),
    LEVELHIERARCHY(null),
    LEVELBASEHIERARCHY(LEVELHIERARCHY),
    VALUEBASEHIERARCHY(LEVELHIERARCHY),
    LEVEL(null),
    MEMBERSELECTION(null);

    /**
     * Variants go one level deep: no shown constant names a constant that is itself a variant.
     */
    private final DataSchemaObjectType kind;

    DataSchemaObjectType(DataSchemaObjectType kind) {
        this.kind = kind;
    }

    /**
     * The kind this one is a variant of, or null.
     */
    public DataSchemaObjectType getKind() {
        return kind;
    }
}
