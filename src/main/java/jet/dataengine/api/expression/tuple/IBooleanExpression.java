package jet.dataengine.api.expression.tuple;

/**
 * A tuple expression with a boolean result: a logic or a condition expression.
 */
public interface IBooleanExpression extends ITupleExpression {
}
