package jet.dataengine.api.expression.tuple;

/**
 * NOT of an operand.
 */
public interface ISingleLogicExpression extends ILogicExpression, ISingleBooleanExpression {
}
