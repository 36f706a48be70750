/*
 * The keys are read back by index, from 0 to size minus 1, in the order they were added.
 */
package jet.dataengine.api.expression.info;

import jet.dataengine.api.expression.IOperatorInformation;

/**
 * The sort keys of a sort, in order.
 */
public interface ISortInformationCollector extends IOperatorInformation {
    int size();

    ISortInformation getSortInformation(int index);

    void addSortInformation(ISortInformation info);
}
