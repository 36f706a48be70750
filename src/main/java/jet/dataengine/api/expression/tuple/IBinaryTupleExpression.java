package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.IBinary;

/**
 * A tuple expression with two operands.
 */
public interface IBinaryTupleExpression extends ITupleExpression, IBinary {
}
