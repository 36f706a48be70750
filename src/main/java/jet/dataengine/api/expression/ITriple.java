/*
 * The three operands are read and replaced by number, such as the value and two bounds of a
 * BETWEEN. Each setter may throw ConditionException.
 */
package jet.dataengine.api.expression;

/**
 * An expression with three sub expressions.
 */
public interface ITriple extends IExpression {
    IExpression getExpression1();

    IExpression getExpression2();

    IExpression getExpression3();

    void setExpression1(IExpression exp) throws ConditionException;

    void setExpression2(IExpression exp) throws ConditionException;

    void setExpression3(IExpression exp) throws ConditionException;
}
