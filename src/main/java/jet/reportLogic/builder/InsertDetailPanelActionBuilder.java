/*
 * The constructor casts report and owner, so an argument of the wrong type fails there rather than
 * in build. build then queues a single OtherObjectAction that inserts the detail panel into the
 * owner, and returns the compound action.
 */
package jet.reportLogic.builder;

import jet.controls.JetContainable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Puts a detail panel into a group panel or banded object at a position (-1 appends).
 */
public class InsertDetailPanelActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private Object detailPanel;
	private JetContainable owner;
	private int position;

	public InsertDetailPanelActionBuilder(Object report, Object detailPanel, Object owner, int position) {
		this.report = (JetRptReport)report;
		this.detailPanel = detailPanel;
		this.owner = (JetContainable)owner;
		this.position = position;
	}

	public Action build() {
		OtherObjectAction action = new OtherObjectAction();
		// position is passed through unchanged, so -1 keeps its append meaning.
		action.prepareToInsert(-5, this.report, this.owner, this.detailPanel, this.position);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
