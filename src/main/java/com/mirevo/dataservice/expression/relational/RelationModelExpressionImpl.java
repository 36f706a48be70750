/*
 * Leaf of a relation expression tree. It names a relation and keeps the data source URL, schema
 * and relation model it is read from, all final and stored without checks. text returns only the
 * name, so the URL, schema and model are never written.
 */
package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.api.expression.relational.IRelationModelExpression;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.expression.AExpression;

import jet.dataengine.api.expression.ExpressionTypes;

/**
 * A relation read from a relation model of a schema at a data source URL; written by its name.
 */
public class RelationModelExpressionImpl extends AExpression implements IRelationModelExpression {

    private final String name;
    private final String dbURL;
    private final JRelationalSchema schema;
    private final JRelationModel relationModel;

    public RelationModelExpressionImpl(String name, String dbURL, JRelationalSchema schema, JRelationModel relationModel) {
        super(ExpressionTypes.RELATIONMODELEXP);
        this.name = name;
        this.dbURL = dbURL;
        this.schema = schema;
        this.relationModel = relationModel;
    }

    /**
     * A leaf has no operands, so its name is its whole text.
     */
    protected String text() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getDbURL() {
        return dbURL;
    }

    public JRelationalSchema getSchema() {
        return schema;
    }

    public JRelationModel getRelationModel() {
        return relationModel;
    }
}
