/*
 * A relation expression node with one input: getExpression gives the input, itself a model or
 * another operation, and getOperator gives the step applied to it.
 */
package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;

import jet.dataengine.api.expression.ISingle;

/**
 * An operation (select, project, extend, sort) on one relation.
 */
public interface ISingleRelationExpression extends IRelationExpression, ISingle {

    IRelationExpression getExpression();

    ISingleRelationOperator getOperator();

    String getSchemaName();
}
