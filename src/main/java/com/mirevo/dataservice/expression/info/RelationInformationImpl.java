/*
 * Holders for the information of operations on relations. Each nested class keeps its constructor
 * arguments in final fields, returns them as they are (arrays are not copied) and reports a fixed
 * informationType code. A caller can read that code before casting to the matching interface. The
 * outer class is never instantiated.
 */
package com.mirevo.dataservice.expression.info;

import com.mirevo.dataservice.api.expression.relational.IExtendInformation;
import com.mirevo.dataservice.api.expression.relational.IJoinInformation;
import com.mirevo.dataservice.api.expression.relational.IProjectInformation;
import com.mirevo.dataservice.api.expression.relational.ISelectInformation;

import jet.dataengine.api.expression.IExtendFunction;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * The information of the operations on relations, of the kind informationType tells
 * (OperatorInfoToolkit). The nested classes are its kinds, as RelationOperatorImpl's are the
 * operators that carry them.
 */
public final class RelationInformationImpl {

    /**
     * The constructor is private so that only the nested classes are ever created.
     */
    private RelationInformationImpl() {
    }

    /** The condition a select keeps rows by. */
    public static class Select implements ISelectInformation {
        /**
         * Stored as given with no null check; a null condition prints as "select null".
         */
        private final ITupleExpression condition;

        public Select(ITupleExpression condition) {
            this.condition = condition;
        }

        public int informationType() {
            return OperatorInfoToolkit.SELECT_INFORMATION;
        }

        public ITupleExpression getSelectExpression() {
            return condition;
        }

        public String toString() {
            return "select " + condition;
        }
    }

    /** The condition a join pairs rows by, and how it treats NULL keys. */
    public static class Join implements IJoinInformation {
        private final ITupleExpression condition;
        /**
         * Passed through without any check; this class never reads the value itself.
         */
        private final int nullStrategy;

        public Join(ITupleExpression condition, int nullStrategy) {
            this.condition = condition;
            this.nullStrategy = nullStrategy;
        }

        public int informationType() {
            return OperatorInfoToolkit.JOIN_INFORMATION;
        }

        public ITupleExpression getJoinConditionExpression() {
            return condition;
        }

        public int getNullStrategy() {
            return nullStrategy;
        }

        public String toString() {
            // Only the condition is printed; nullStrategy does not appear in the text.
            return "join " + condition;
        }
    }

    /** The [input name, output name] pairs a project keeps, in output order. */
    public static class Project implements IProjectInformation {
        /**
         * getProjects returns this same array, not a copy, so changes a caller makes to it are
         * seen here as well.
         */
        private final String[][] projects;

        public Project(String[][] projects) {
            this.projects = projects;
        }

        public int informationType() {
            return OperatorInfoToolkit.PROJECT_INFORMATION;
        }

        /**
         * Project has no toString of its own, so it prints as the default Object text.
         */
        public String[][] getProjects() {
            return projects;
        }
    }

    /** The functions of the columns an extend adds, in order. */
    public static class Extend implements IExtendInformation {
        /**
         * getExtendFunctions returns this same array, not a copy, so changes a caller makes to it
         * are seen here as well.
         */
        private final IExtendFunction[] functions;

        public Extend(IExtendFunction[] functions) {
            this.functions = functions;
        }

        public int informationType() {
            return OperatorInfoToolkit.EXTEND_INFORMATION;
        }

        public IExtendFunction[] getExtendFunctions() {
            return functions;
        }
    }
}
