package jet.dataengine.api.expression.tuple;

/**
 * A condition on three operands (BETWEEN).
 */
public interface ITripleConditionExpression extends IConditionExpression, ITripleTupleExpression {
}
