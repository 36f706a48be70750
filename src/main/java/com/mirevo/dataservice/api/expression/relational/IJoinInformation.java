/*
 * Operator information for a join: a tuple expression as the pairing condition and an int code for
 * NULL-key handling.
 */
package com.mirevo.dataservice.api.expression.relational;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * The condition a join pairs rows by, and how it treats NULL keys.
 */
public interface IJoinInformation extends IOperatorInformation {

    ITupleExpression getJoinConditionExpression();

    int getNullStrategy();
}
