package jet.dataengine.api.expression.calculate.op;

import jet.dataengine.api.expression.IOperator;

/**
 * An arithmetic operator (see OperatorTypes).
 */
public interface ITripleCalculateOperator extends IOperator {
}
