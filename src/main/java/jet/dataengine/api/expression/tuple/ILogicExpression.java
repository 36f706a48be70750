package jet.dataengine.api.expression.tuple;

/**
 * A logic expression (AND, OR, NOT).
 */
public interface ILogicExpression extends IBooleanExpression {
}
