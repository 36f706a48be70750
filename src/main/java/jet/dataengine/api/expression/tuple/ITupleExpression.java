/*
 * The operator fixes the comparison or logic that is applied. The number of operands comes from
 * the single, binary and triple forms.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;

/**
 * An expression over the values of one tuple (row), made by an operator.
 */
public interface ITupleExpression extends IExpression {
    IOperator getOperator();
}
