package jet.dataengine.api.expression.tuple;

/**
 * A boolean tuple expression with two operands.
 */
public interface IBinaryBooleanExpression extends IBooleanExpression, IBinaryTupleExpression {
}
