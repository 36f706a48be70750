/*
 * The information comes back as the general type. Its informationType, TOPN_INFORMATION, tells it
 * apart from other kinds.
 */
package jet.dataengine.api.expression.set.op;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorInformation;

/**
 * The top N operator; its information is an ITopNInformation.
 */
public interface ITopNOperator extends IOperator {
    IOperatorInformation getOperatorInformation();
}
