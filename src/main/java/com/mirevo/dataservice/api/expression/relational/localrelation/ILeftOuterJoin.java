package com.mirevo.dataservice.api.expression.relational.localrelation;

/**
 * A join that keeps also each row of the first relation that has no match.
 */
public interface ILeftOuterJoin extends IJoinOperator {
}
