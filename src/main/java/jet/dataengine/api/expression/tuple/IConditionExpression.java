package jet.dataengine.api.expression.tuple;

/**
 * A condition (a comparison, IN, LIKE, IS NULL, BETWEEN ...).
 */
public interface IConditionExpression extends IBooleanExpression {
}
