/*
 * Hands out operator objects by kind. Relation operations become nested classes of
 * RelationOperatorImpl that wrap the given information. Arithmetic, logic and condition operators
 * become an OperatorImpl that holds the type code, and sorts and top-Ns become a SetOperatorImpl.
 * Condition and logic builders first ask OperatorToolKit whether the code belongs to their kind,
 * and all of them pass through the shared of helper; the calculate builders and createNotOp take
 * their code with no such check. The factory keeps no state, so every call returns a new operator
 * and calls may come in any order.
 */
package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.api.expression.relational.IExtendInformation;
import com.mirevo.dataservice.api.expression.relational.IJoinInformation;
import com.mirevo.dataservice.api.expression.relational.IProjectInformation;
import com.mirevo.dataservice.api.expression.relational.ISelectInformation;
import com.mirevo.dataservice.api.expression.relational.localrelation.ICartesian;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.op.IExtend;
import com.mirevo.dataservice.api.expression.relational.op.IProject;
import com.mirevo.dataservice.api.expression.relational.op.IRelationSort;
import com.mirevo.dataservice.api.expression.relational.op.ISelect;
import com.mirevo.dataservice.expression.info.SortInformationCollectorImpl;
import com.mirevo.dataservice.expression.relational.RelationOperatorImpl;
import com.mirevo.dataservice.expression.set.op.SetOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.InOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.NotInOperatorImpl;
import com.mirevo.dataservice.expression.tuple.op.OperatorImpl;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.calculate.op.IBinaryCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ISingleCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ITripleCalculateOperator;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.tuple.op.INotIn;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;

/**
 * Makes the operators of expressions and relation operations. ExpressionFactoryCreator loads it
 * by name. A condition or logic operator of a code that is not of its kind is refused with
 * ConditionException 8310.
 */
public class OperatorFactoryImpl implements IOperatorFactory {

    public ISelect createSelectOp(ISelectInformation info) {
        return new RelationOperatorImpl.Select(info);
    }

    /**
     * The collector's keys become the relation sort's information.
     */
    public IRelationSort createRelationSortOp(ISortInformationCollector info) {
        // Keys are copied one by one into a new collector tagged as relation sort information, so
        // the sort is built on this new collector and not on the caller's; an empty collector
        // gives a sort with no keys.
        SortInformationCollectorImpl sort = new SortInformationCollectorImpl(OperatorInfoToolkit.RELATION_SORT_INFORMATION);
        for (int i = 0; i < info.size(); i++) {
            sort.addSortInformation(info.getSortInformation(i));
        }
        return new RelationOperatorImpl.Sort(sort);
    }

    public IRelationSort createRelationSortOp(ISortInformation info) {
        // Builds the same tagged collector as the collector overload, holding just this one key.
        SortInformationCollectorImpl sort = new SortInformationCollectorImpl(OperatorInfoToolkit.RELATION_SORT_INFORMATION);
        sort.addSortInformation(info);
        return new RelationOperatorImpl.Sort(sort);
    }

    public IExtend createExtendOp(IExtendInformation info) {
        return new RelationOperatorImpl.Extend(info);
    }

    public IProject createProjectOp(IProjectInformation info) {
        return new RelationOperatorImpl.Project(info);
    }

    public IJoinOperator createThetaJoinOp(IJoinInformation info) {
        return new RelationOperatorImpl.ThetaJoin(info);
    }

    public IJoinOperator createLeftOuterJoinOp(IJoinInformation info) {
        return new RelationOperatorImpl.LeftOuterJoin(info);
    }

    public IJoinOperator createRightOuterJoinOp(IJoinInformation info) {
        return new RelationOperatorImpl.RightOuterJoin(info);
    }

    public IJoinOperator createFullOuterJoinOp(IJoinInformation info) {
        // Unlike the other joins, full outer join has no class of its own: the general Join is
        // told its kind through OperatorTypes.FULL_OUTJOIN.
        return new RelationOperatorImpl.Join(OperatorTypes.FULL_OUTJOIN, info);
    }

    public ICartesian createCartesianOp() {
        return new RelationOperatorImpl.Cartesian();
    }

    public ISingleCalculateOperator createSingleCalculateOp(int type) {
        // The type code is passed on unchecked, and the same OperatorImpl class serves single,
        // binary and triple calculate operators, so nothing here ties the code to the arity of the
        // method called.
        return new OperatorImpl(type);
    }

    public IBinaryCalculateOperator createBinaryCalculateOp(int type) {
        return new OperatorImpl(type);
    }

    public ITripleCalculateOperator createTripleCalculateOp(int type) {
        return new OperatorImpl(type);
    }

    public ISortOperator createSortOp(ISortInformation theSortInfo) {
        // Uses the untagged default collector, unlike createRelationSortOp, so a set sort and a
        // relation sort over the same key carry differently built information.
        SortInformationCollectorImpl sort = new SortInformationCollectorImpl();
        sort.addSortInformation(theSortInfo);
        return new SetOperatorImpl(sort);
    }

    public ISortOperator createSortOp(ISortInformationCollector theInfoSet) {
        // The caller's collector is handed over directly instead of being copied into a new one as
        // createRelationSortOp does.
        return new SetOperatorImpl(theInfoSet);
    }

    public ITopNOperator createTopNOp(ITopNInformation theTopNInfo) {
        return new SetOperatorImpl(theTopNInfo);
    }

    public ISingleLogicOperator createNotOp() {
        // NOT is the only single logic operator built here, so no kind check is made.
        return new OperatorImpl(OperatorTypes.NOT);
    }

    /**
     * Shared gate for the checked builders: kind is the OperatorToolKit verdict for type. When
     * kind is false the code is refused with key 8310 and the code as a string argument, e.g. type
     * 42 gives the argument "42"; when it is true a plain OperatorImpl of that code is returned.
     */
    private static OperatorImpl of(int type, boolean kind) throws ConditionException {
        if (!kind) {
            throw new ConditionException(8310, new Object[]{String.valueOf(type)});
        }
        return new OperatorImpl(type);
    }

    public ISingleConditionOperator createSingleConsitionOp(int type) throws ConditionException {
        return of(type, OperatorToolKit.isSingleConditionOperator(type));
    }

    public IBinaryLogicOperator createBinaryLogicOp(int type) throws ConditionException {
        return of(type, OperatorToolKit.isBinaryLogicOperator(type));
    }

    /**
     * In and not in get their own operator classes.
     */
    public IBinaryConditionOperator createBinaryConditionOp(int type) throws ConditionException {
        // IN and NOT_IN are matched before the generic check, so they get InOperatorImpl and
        // NotInOperatorImpl whatever isBinaryConditionOperator would say of them.
        if (type == OperatorTypes.IN) {
            return new InOperatorImpl();
        }
        if (type == OperatorTypes.NOT_IN) {
            return new NotInOperatorImpl();
        }
        return of(type, OperatorToolKit.isBinaryConditionOperator(type));
    }

    public IIn createInOp() {
        return new InOperatorImpl();
    }

    public INotIn createNotInOp() {
        return new NotInOperatorImpl();
    }

    public ITripleConditionOperator createTripleConditionOp(int type) throws ConditionException {
        // Ternary codes are vetted by OperatorToolKit.isTernaryConditonOperator and then built
        // into an OperatorImpl by of.
        return of(type, OperatorToolKit.isTernaryConditonOperator(type));
    }
}
