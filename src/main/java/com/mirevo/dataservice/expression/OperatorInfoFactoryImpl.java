package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.expression.info.SortInformationCollectorImpl;
import com.mirevo.dataservice.expression.info.SortInformationImpl;
import com.mirevo.dataservice.expression.info.TopNInformationImpl;

import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Makes the information of sorts and top-Ns. ExpressionFactoryCreator loads it by name.
 */
public class OperatorInfoFactoryImpl implements IOperatorInforFactory {

    public ITopNInformation createTopNInfo(int type, int n) {
        return new TopNInformationImpl(type, n, 0);
    }

    public ISortInformationCollector createSortInfoCollector() {
        return new SortInformationCollectorImpl();
    }

    public ISortInformation createSortInfo(IReference ref, int sortType, boolean ignoreCase) {
        return new SortInformationImpl(ref, sortType, ignoreCase);
    }
}
