/*
 * Builds a single-step removal action for a detail panel. It hands the report, the panel's current
 * parent and the panel itself to an OtherObjectAction.
 */
package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Removes a detail panel, with what it holds, from its group panel or banded object.
 */
public class RemoveDetailPanelActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetObject detailPanel;

	public RemoveDetailPanelActionBuilder(Object report, Object detailPanel) {
		this.report = (JetRptReport)report;
		this.detailPanel = (JetObject)detailPanel;
	}

	public Action build() {
		OtherObjectAction action = new OtherObjectAction();
		// getParent is called here, so the panel's container at build time is the one used.
		action.prepareToRemove(-5, this.report, this.detailPanel.getParent(), this.detailPanel);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
