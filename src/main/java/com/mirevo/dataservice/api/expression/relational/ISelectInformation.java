/*
 * The operator information of a select: a tuple expression giving the condition each row must meet
 * to be kept.
 */
package com.mirevo.dataservice.api.expression.relational;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * The condition a select keeps rows by.
 */
public interface ISelectInformation extends IOperatorInformation {

    ITupleExpression getSelectExpression();
}
