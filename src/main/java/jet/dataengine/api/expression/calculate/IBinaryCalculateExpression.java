package jet.dataengine.api.expression.calculate;

import jet.dataengine.api.expression.IBinary;

/**
 * An arithmetic expression of two operand(s).
 */
public interface IBinaryCalculateExpression extends ICalculateExpression, IBinary {
}
