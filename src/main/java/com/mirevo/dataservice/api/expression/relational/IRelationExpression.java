package com.mirevo.dataservice.api.expression.relational;

import jet.dataengine.api.expression.IExpression;

/**
 * An expression whose value is a relation: a relation model, or an operation on relations.
 */
public interface IRelationExpression extends IExpression {
}
