package jet.dataengine.api.expression.calculate;

import jet.dataengine.api.expression.ISingle;

/**
 * An arithmetic expression of one operand(s).
 */
public interface ISingleCalculateExpression extends ICalculateExpression, ISingle {
}
