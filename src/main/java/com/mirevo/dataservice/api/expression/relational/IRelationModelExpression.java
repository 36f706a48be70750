/*
 * Leaf of a relation expression tree: it says where rows come from by naming a data source URL, a
 * schema and one relation model of that schema.
 */
package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;

/**
 * A relation read from a relation model of a schema, at a data source URL.
 */
public interface IRelationModelExpression extends IRelationExpression {

    String getDbURL();

    JRelationalSchema getSchema();

    JRelationModel getRelationModel();
}
