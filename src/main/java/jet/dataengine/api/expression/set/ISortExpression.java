package jet.dataengine.api.expression.set;

/**
 * Sorts the tuples of its sub expression.
 */
public interface ISortExpression extends ISetExpression {
}
