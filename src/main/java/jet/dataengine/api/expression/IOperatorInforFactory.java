package jet.dataengine.api.expression;

import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Builds the information that sort and top N operators work with.
 */
public interface IOperatorInforFactory {
    /** One sort key: the reference, its sort type (see OperatorInfoToolkit) and whether case is ignored. */
    ISortInformation createSortInfo(IReference reference, int sortType, boolean ignoreCase) throws ConditionException;

    /** An empty list of sort keys. */
    ISortInformationCollector createSortInfoCollector() throws ConditionException;

    /** What a top N keeps: its type (see OperatorInfoToolkit) and N. */
    ITopNInformation createTopNInfo(int topNType, int n) throws ConditionException;
}
