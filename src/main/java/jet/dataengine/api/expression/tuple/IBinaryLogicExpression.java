package jet.dataengine.api.expression.tuple;

/**
 * AND or OR of two operands.
 */
public interface IBinaryLogicExpression extends ILogicExpression, IBinaryBooleanExpression {
}
