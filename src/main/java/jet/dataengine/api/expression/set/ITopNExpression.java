package jet.dataengine.api.expression.set;

/**
 * Keeps the top N tuples of its sub expression.
 */
public interface ITopNExpression extends ISetExpression {
}
