/*
 * Builds an edit that sets or clears a data set's filter or its named pre-filter. The
 * DataSetFilterAction is prepared entirely in the constructor, and build only appends it to
 * getAction()'s action.
 */
package jet.reportLogic.builder;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.DataSetFilterAction;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportset.JetRptDataSet;

/**
 * Sets the filter (an IExpression) or, with preFilter, the named pre-filter (an IExpressionInfo)
 * of a data set; a null condition clears it.
 */
public class SetDataSetFilterActionBuilder extends EditingActionBuilder {

	private DataSetFilterAction action;

	public SetDataSetFilterActionBuilder(Object dataSet, Object condition) throws ConditionException {
		// Defaults to the ordinary filter, not the pre-filter.
		this(dataSet, condition, false);
	}

	/**
	 * The data set's current filter is read here, so a filter it can't give back fails here.
	 */
	public SetDataSetFilterActionBuilder(Object dataSet, Object condition, boolean preFilter) throws ConditionException {
		this.action = new DataSetFilterAction();
		// preFilter fixes what the condition must be: an IExpressionInfo for the pre-filter and an
		// IExpression otherwise. A mismatch throws ClassCastException here.
		if (preFilter)
			this.action.prepareToSetPreFilter((JetRptDataSet)dataSet, (IExpressionInfo)condition);
		else
			this.action.prepareToSetFilter((JetRptDataSet)dataSet, (IExpression)condition);
	}

	public Action build() {
		getAction().addAtomicAction(this.action);
		return getAction();
	}
}
