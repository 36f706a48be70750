/*
 * Each node reports its kind and can render itself as expression text, which may fail.
 */
package jet.dataengine.api.expression;

/**
 * A node of a filter tree that the condition executor evaluates; FilterType tells its kind.
 */
public interface IFilterExpression {
    int FilterType();

    String toExpString() throws ConditionException;
}
