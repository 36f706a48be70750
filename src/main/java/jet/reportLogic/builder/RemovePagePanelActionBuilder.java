/*
 * Builds a single-step action that removes a page panel. The panel goes to OtherObjectAction with
 * the report, and with the panel's parent as its container.
 */
package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Removes a page panel from the report.
 */
public class RemovePagePanelActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetObject page;

	/**
	 * Both casts happen here, so a wrong type fails when the builder is made rather than when
	 * build runs.
	 */
	public RemovePagePanelActionBuilder(Object report, Object page) {
		this.report = (JetRptReport)report;
		this.page = (JetObject)page;
	}

	public Action build() {
		OtherObjectAction action = new OtherObjectAction();
		action.prepareToRemove(-5, this.report, this.page.getParent(), this.page);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
