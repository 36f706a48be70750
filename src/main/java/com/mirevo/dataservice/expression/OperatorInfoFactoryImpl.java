/*
 * Each builder wraps its arguments in the matching info class with no checks, returns a new object
 * per call and keeps no state. Sort infos gathered in a collector go to OperatorFactoryImpl's sort
 * builders, and top-N info goes to createTopNOp.
 */
package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.api.expression.relational.IExtendInformation;
import com.mirevo.dataservice.api.expression.relational.IJoinInformation;
import com.mirevo.dataservice.api.expression.relational.IProjectInformation;
import com.mirevo.dataservice.api.expression.relational.ISelectInformation;
import com.mirevo.dataservice.expression.info.RelationInformationImpl;
import com.mirevo.dataservice.expression.info.SortInformationCollectorImpl;
import com.mirevo.dataservice.expression.info.SortInformationImpl;
import com.mirevo.dataservice.expression.info.TopNInformationImpl;

import jet.dataengine.api.expression.IExtendFunction;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Makes the information of sorts and top-Ns, and of the relation operations that
 * IOperatorFactory's select, join, project and extend builders take. ExpressionFactoryCreator
 * loads it by name.
 */
public class OperatorInfoFactoryImpl implements IOperatorInforFactory {

    public ITopNInformation createTopNInfo(int type, int n) {
        // The third argument to TopNInformationImpl is always 0 here, so callers can set only the
        // type and n.
        return new TopNInformationImpl(type, n, 0);
    }

    public ISortInformationCollector createSortInfoCollector() {
        // The collector built here is untagged, built the same way as in
        // createSortOp(ISortInformation) and unlike the relation-sort collector.
        return new SortInformationCollectorImpl();
    }

    public ISortInformation createSortInfo(IReference ref, int sortType, boolean ignoreCase) {
        return new SortInformationImpl(ref, sortType, ignoreCase);
    }

    public ISelectInformation createSelectInfo(ITupleExpression condition) {
        return new RelationInformationImpl.Select(condition);
    }

    public IJoinInformation createJoinInfo(ITupleExpression condition, int nullStrategy) {
        return new RelationInformationImpl.Join(condition, nullStrategy);
    }

    /**
     * The two-level array is passed on as given, with no check here.
     */
    public IProjectInformation createProjectInfo(String[][] projects) {
        return new RelationInformationImpl.Project(projects);
    }

    public IExtendInformation createExtendInfo(IExtendFunction[] functions) {
        return new RelationInformationImpl.Extend(functions);
    }
}
