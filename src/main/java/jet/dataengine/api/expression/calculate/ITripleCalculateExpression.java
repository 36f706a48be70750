package jet.dataengine.api.expression.calculate;

import jet.dataengine.api.expression.ITriple;

/**
 * An arithmetic expression of three operand(s).
 */
public interface ITripleCalculateExpression extends ICalculateExpression, ITriple {
}
