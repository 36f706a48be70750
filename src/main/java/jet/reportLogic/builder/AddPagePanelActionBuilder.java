/*
 * Builds the edit that adds an existing page panel to a report: one PagePanelAction, readied from
 * the report and panel the constructor casts, is queued in the root action that build returns.
 */
package jet.reportLogic.builder;

import jet.report.JetRptPagePanel;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PagePanelAction;
import jet.reportset.JetRptReport;

/**
 * Adds a page panel to the body of a report.
 */
public class AddPagePanelActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptPagePanel pagePanel;

	public AddPagePanelActionBuilder(Object report, Object pagePanel) {
		this.report = (JetRptReport)report;
		this.pagePanel = (JetRptPagePanel)pagePanel;
	}

	public Action build() {
		PagePanelAction action = new PagePanelAction();
		action.prepareToAdd(this.report, this.pagePanel);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
