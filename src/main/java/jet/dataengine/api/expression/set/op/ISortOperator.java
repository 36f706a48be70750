/*
 * The information comes back as the general type. Its informationType code, checked with
 * OperatorInfoToolkit, tells which kind it is.
 */
package jet.dataengine.api.expression.set.op;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorInformation;

/**
 * The sort operator; its information is the sort keys.
 */
public interface ISortOperator extends IOperator {
    IOperatorInformation getOperatorInformation();
}
