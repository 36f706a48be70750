package com.mirevo.dataservice.api.expression.relational.localrelation;

/**
 * A join that keeps only the pairs that meet the condition.
 */
public interface IThetaJoin extends IJoinOperator {
}
