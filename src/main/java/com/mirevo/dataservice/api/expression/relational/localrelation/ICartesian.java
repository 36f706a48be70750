package com.mirevo.dataservice.api.expression.relational.localrelation;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

/**
 * Every row of one relation with every row of the other.
 */
public interface ICartesian extends IBinaryRelationOperator {
}
