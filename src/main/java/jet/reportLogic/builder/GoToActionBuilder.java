/*
 * Builds a navigation edit. build creates one GoToAction, lets prepare ready it from the stored
 * container, parent, view and info centers, selections and values, and then queues it in the root
 * action. Subclasses change only prepare, so the steps around it stay the same.
 */
package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Shows the data container (a banded object or a table) with the groups of the selected columns and values only; no selection shows it as it was at first.
 */
public class GoToActionBuilder extends EditingActionBuilder {

	protected Object dataContainer;
	protected Object parent;
	protected ReportViewCenter viewCenter;
	protected GoToInfoCenter infoCenter;
	protected int[] selections;
	protected DbValue[] values;

	public GoToActionBuilder(Object report, Object dataContainer, Object parent, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		this.dataContainer = dataContainer;
		this.parent = parent;
		this.viewCenter = viewCenter;
		this.infoCenter = infoCenter;
		this.selections = selections;
		this.values = values;
	}

	public Action build() {
		GoToAction action = new GoToAction();
		prepare(action);
		getAction().addAtomicAction(action);
		return getAction();
	}

	/** Readies action for this builder's move; the subclasses go down, up or to the detail instead. */
	protected void prepare(GoToAction action) {
		// The root action goes in as the first argument before this GoToAction has been added to
		// it, because build queues the action only after prepare returns.
		action.prepareToGoTo(getAction(), this.dataContainer, this.parent, this.viewCenter, this.infoCenter,
			this.selections, this.values);
	}
}
