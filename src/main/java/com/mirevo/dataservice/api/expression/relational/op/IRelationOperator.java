/*
 * Each relational operator carries an information object with its particulars, such as a select's
 * row condition as ISelectInformation.
 */
package com.mirevo.dataservice.api.expression.relational.op;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorInformation;

/**
 * An operation on relations, with the information that says what it does.
 */
public interface IRelationOperator extends IOperator {

    IOperatorInformation getOperatorInformation();
}
