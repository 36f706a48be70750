/*
 * N serves the count types and the percent serves the percent types. The type codes come from
 * OperatorInfoToolkit.
 */
package jet.dataengine.api.expression.info;

import jet.dataengine.api.expression.IOperatorInformation;

/**
 * What a top N keeps: its type (0 and 1 by count, 2 and 3 by percent), N and the percent.
 */
public interface ITopNInformation extends IOperatorInformation {
    int getTopNType();

    int getN();

    double getPercent();
}
