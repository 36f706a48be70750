package com.mirevo.dataservice.api.expression.relational.localrelation;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

/**
 * The rows of two relations paired by a join condition.
 */
public interface IJoinOperator extends IBinaryRelationOperator {
}
