/*
 * Builds an edit that sets or clears a data container's filter or browser filter, and can repeat
 * it on the report's matching container. The constructor turns a non-browser IExpression into a
 * JetFilterExpression up front, so a bad condition raises ConditionException at construction.
 * build then adds one DataContainerFilterAction for each target, the edited container first.
 */
package jet.reportLogic.builder;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.action.DataContainerFilterAction;
import jet.reportLogic.objectLogic.DataContainerLogic;

/**
 * Sets the filter of a data container (an IExpression or a JetFilterExpression; null clears it),
 * or with browser its browser filter. The same is done to the container of the same name in the
 * report when that is a separate object and toOriginal is set.
 */
public class SetDataContainerFilterActionBuilder extends EditingActionBuilder {

	private JetRptDataContainer dataContainer;
	/** The condition as an IExpression (browser filters) or a JetFilterExpression. */
	private Object condition;
	private Object report;
	private boolean browser;
	private boolean toOriginal;

	public SetDataContainerFilterActionBuilder(Object dataContainer, Object condition, Object report) throws ConditionException {
		// The short form edits the container filter, not the browser filter, and also edits the
		// original container.
		this(dataContainer, condition, report, false, true);
	}

	public SetDataContainerFilterActionBuilder(Object dataContainer, Object condition, Object report,
			boolean browser, boolean toOriginal) throws ConditionException {
		this.dataContainer = (JetRptDataContainer)dataContainer;
		// A container filter is kept as a JetFilterExpression; the turning fails here.
		this.condition = !browser && condition instanceof IExpression
			? new CvIExpression().cvIExpresstion((IExpression)condition) : condition;
		this.report = report;
		this.browser = browser;
		this.toOriginal = toOriginal;
	}

	/**
	 * A container filter its data set can't take fails with ActionBuilderException.
	 */
	public Action build() {
		addActions(this.dataContainer);
		// When toOriginal is off, or getOriginalObject gives back the edited container itself, the
		// identity check below adds no second action.
		Object original = this.toOriginal ? getOriginalObject(this.report, this.dataContainer) : this.dataContainer;
		if (original != this.dataContainer)
			addActions((JetRptDataContainer)original);
		return getAction();
	}

	private void addActions(JetRptDataContainer target) {
		DataContainerFilterAction action = new DataContainerFilterAction();
		if (this.browser) {
			// In browser mode, a condition that is not an IExpression (a JetFilterExpression or
			// null) is passed on as null.
			IExpression exp = this.condition instanceof IExpression ? (IExpression)this.condition : null;
			action.prepareToSetBrowser(target, exp, DataContainerLogic.IEXPRESSION_BROWSER_FILTER, null);
		} else {
			try {
				// A non-browser condition is null, a JetFilterExpression or the turned
				// IExpression; any other type fails here with ClassCastException.
				action.prepareToSet(target, (JetFilterExpression)this.condition);
			} catch (ActionException e) {
				// build declares no checked exception, so the checked ActionException is rethrown
				// wrapped in the unchecked ActionBuilderException.
				throw new ActionBuilderException(e);
			}
		}
		getAction().addAtomicAction(action);
	}
}
