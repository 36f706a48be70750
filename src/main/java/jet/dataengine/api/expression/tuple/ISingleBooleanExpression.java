package jet.dataengine.api.expression.tuple;

/**
 * A boolean tuple expression with one operand.
 */
public interface ISingleBooleanExpression extends IBooleanExpression, ISingleTupleExpression {
}
