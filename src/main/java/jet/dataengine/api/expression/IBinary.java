/*
 * The two operands are read and replaced by number, and a setter may reject an expression with
 * ConditionException.
 */
package jet.dataengine.api.expression;

/**
 * An expression with two sub expressions.
 */
public interface IBinary extends IExpression {
    IExpression getExpression1();

    IExpression getExpression2();

    void setExpression1(IExpression exp) throws ConditionException;

    void setExpression2(IExpression exp) throws ConditionException;
}
