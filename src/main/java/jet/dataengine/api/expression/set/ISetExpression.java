/*
 * The operator, a sort or a top N, carries the information that orders or cuts the tuples of the
 * single sub expression.
 */
package jet.dataengine.api.expression.set;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.ISingle;

/**
 * An expression over a set of tuples (sort, top N), applied to its sub expression.
 */
public interface ISetExpression extends ISingle {
    IOperator getOperator();
}
