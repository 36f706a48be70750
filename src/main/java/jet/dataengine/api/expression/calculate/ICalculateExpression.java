/*
 * The operator decides the arithmetic. The single, binary and triple forms add their operands to
 * this.
 */
package jet.dataengine.api.expression.calculate;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;

/**
 * An arithmetic expression made by an operator.
 */
public interface ICalculateExpression extends IExpression {
    IOperator getOperator();
}
