package jet.dataengine.api.expression.tuple;

/**
 * A condition on one operand (IS NULL, IS NOT NULL).
 */
public interface ISingleConditionExpression extends IConditionExpression, ISingleBooleanExpression {
}
