package jet.dataengine.api.expression.tuple.op;

import jet.dataengine.api.expression.IOperator;

/**
 * IS NULL or IS NOT NULL.
 */
public interface ISingleConditionOperator extends IOperator {
}
