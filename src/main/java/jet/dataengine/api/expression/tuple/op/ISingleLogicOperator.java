package jet.dataengine.api.expression.tuple.op;

import jet.dataengine.api.expression.IOperator;

/**
 * The NOT operator.
 */
public interface ISingleLogicOperator extends IOperator {
}
