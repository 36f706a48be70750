package com.mirevo.dataservice.api.expression.relational.localrelation;

/**
 * A join that keeps also each row of the second relation that has no match.
 */
public interface IRightOuterJoin extends IJoinOperator {
}
