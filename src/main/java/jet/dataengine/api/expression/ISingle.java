/*
 * Holds one operand, and setting it may throw ConditionException.
 */
package jet.dataengine.api.expression;

/**
 * An expression with one sub expression.
 */
public interface ISingle extends IExpression {
    IExpression getExpression();

    void setExpression(IExpression exp) throws ConditionException;
}
