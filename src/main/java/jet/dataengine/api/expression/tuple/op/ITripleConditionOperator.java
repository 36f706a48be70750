package jet.dataengine.api.expression.tuple.op;

import jet.dataengine.api.expression.IOperator;

/**
 * A condition operator of three operands (BETWEEN).
 */
public interface ITripleConditionOperator extends IOperator {
}
