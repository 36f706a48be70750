/*
 * Describes a relation that is a database table. Beyond RelationModel's fields and alias, it keeps
 * the table's name in the database, its schema and catalog, and an alias flag, all set through
 * plain setters after construction.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational;

import com.mirevo.dataservice.schema.relational.RelationModel;

import jet.dataengine.api.DSException;

/**
 * A database table: its name there, the schema and catalog it stands in, and whether a query uses
 * it under its alias name.
 */
public class RdbRelationModel extends RelationModel {

    private String nameInDs;
    private String schemaName;
    private String catalogName;
    private boolean alias = false;

    public RdbRelationModel(String name) throws DSException {
        super(name);
    }

    public String getNameInDs() {
        // Falls back to the model's own name when no database name was set; for example, a model
        // named "Orders" with nameInDs unset gives "Orders".
        return (nameInDs != null) ? nameInDs : name;
    }

    public void setNameInDs(String nameInDs) {
        this.nameInDs = nameInDs;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public boolean isAlias() {
        return alias;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }
}
