/*
 * Builds a row filter in two steps: ConditionAdapter turns the condition into a filter expression
 * tree, then DetailTupleFilter binds that tree's references to the metadata's columns.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.adapter.ConditionAdapter;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;

/**
 * Makes the row filter of a record-level condition over rows of the given columns.
 */
public class TupleFilterFactory {

    /**
     * The parameter values are not needed here: ConditionAdapter leaves parameters out of the
     * filter, the query having resolved them before.
     */
    public static DetailTupleFilter getFilter(IExpression condition, JRelationMetaData metaData,
            ParameterValueList parameterValues) throws DSException {
        // Binding happens here, so an unknown column or a non-boolean condition fails when the
        // filter is made, not on the first row.
        return new DetailTupleFilter(new ConditionAdapter().getFilterExpression(condition), metaData);
    }
}
