/*
 * Ties each operator on relations to an OperatorTypes code and an information object. Each nested
 * class fixes its code in its constructor and passes the information through unchanged. The marker
 * interface it implements (ISelect, IProject, IJoinOperator ...) lets callers tell the kinds apart
 * by type. The base constructor is protected, so operators are made through these kinds or through
 * subclasses.
 */
package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.api.expression.relational.localrelation.ICartesian;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.localrelation.ILeftOuterJoin;
import com.mirevo.dataservice.api.expression.relational.localrelation.IRightOuterJoin;
import com.mirevo.dataservice.api.expression.relational.localrelation.IThetaJoin;
import com.mirevo.dataservice.api.expression.relational.op.IExtend;
import com.mirevo.dataservice.api.expression.relational.op.IProject;
import com.mirevo.dataservice.api.expression.relational.op.IRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.IRelationSort;
import com.mirevo.dataservice.api.expression.relational.op.ISelect;
import com.mirevo.dataservice.expression.tuple.op.OperatorImpl;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * An operation on relations, with its information. The nested classes are its kinds.
 */
public class RelationOperatorImpl extends OperatorImpl implements IRelationOperator {

    /**
     * Stored as given and never checked against the type code; Cartesian always passes null here.
     */
    private final IOperatorInformation information;

    /**
     * type is an OperatorTypes code that is handed to OperatorImpl; each nested kind supplies its
     * own.
     */
    protected RelationOperatorImpl(int type, IOperatorInformation information) {
        super(type);
        this.information = information;
    }

    public IOperatorInformation getOperatorInformation() {
        return information;
    }

    public static class Select extends RelationOperatorImpl implements ISelect {
        public Select(IOperatorInformation information) {
            super(OperatorTypes.SELECT, information);
        }
    }

    public static class Project extends RelationOperatorImpl implements IProject {
        public Project(IOperatorInformation information) {
            super(OperatorTypes.PROJECT, information);
        }
    }

    public static class Extend extends RelationOperatorImpl implements IExtend {
        public Extend(IOperatorInformation information) {
            super(OperatorTypes.EXTEND, information);
        }
    }

    public static class Sort extends RelationOperatorImpl implements IRelationSort {
        public Sort(IOperatorInformation information) {
            super(OperatorTypes.SORT, information);
        }
    }

    /**
     * Cartesian takes no information, so getOperatorInformation always returns null for it and
     * callers must allow for that.
     */
    public static class Cartesian extends RelationOperatorImpl implements ICartesian {
        public Cartesian() {
            super(OperatorTypes.CARTESTIAN, null);
        }
    }

    /**
     * Join takes its code from the caller, so it can carry any join code; the three subclasses
     * below fix theirs.
     */
    public static class Join extends RelationOperatorImpl implements IJoinOperator {
        public Join(int type, IOperatorInformation information) {
            super(type, information);
        }
    }

    /**
     * ThetaJoin, LeftOuterJoin and RightOuterJoin extend Join, so each of them also passes
     * instanceof IJoinOperator checks.
     */
    public static class ThetaJoin extends Join implements IThetaJoin {
        public ThetaJoin(IOperatorInformation information) {
            super(OperatorTypes.THETA_JOIN, information);
        }
    }

    public static class LeftOuterJoin extends Join implements ILeftOuterJoin {
        public LeftOuterJoin(IOperatorInformation information) {
            super(OperatorTypes.LEFT_OUTJOIN, information);
        }
    }

    public static class RightOuterJoin extends Join implements IRightOuterJoin {
        public RightOuterJoin(IOperatorInformation information) {
            super(OperatorTypes.RIGHT_OUTJOIN, information);
        }
    }
}
