package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.ISingle;

/**
 * A tuple expression with one operand.
 */
public interface ISingleTupleExpression extends ITupleExpression, ISingle {
}
