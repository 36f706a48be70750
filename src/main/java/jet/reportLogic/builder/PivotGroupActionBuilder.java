/*
 * Queues a pivot of the two group panels with the given direction. When the report maps the first
 * panel to a different original object, it queues a second pivot of the two originals with the
 * same direction.
 */
package jet.reportLogic.builder;

import jet.report.JetRptGroupPanel;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.GroupPanelAction;
import jet.reportset.JetRptReport;

/**
 * Exchanges two group panels of a banded object; direction goes to the group panel logic as the
 * pivot column. The same is done in the report's original tree when the panels are separate
 * objects there.
 */
public class PivotGroupActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptGroupPanel group;
	private JetRptGroupPanel other;
	private int direction;

	public PivotGroupActionBuilder(Object report, Object group, Object other, int direction) {
		this.report = (JetRptReport)report;
		this.group = (JetRptGroupPanel)group;
		this.other = (JetRptGroupPanel)other;
		this.direction = direction;
	}

	public Action build() {
		addActions(this.group, this.other);
		// Compared by identity: if getOriginalObject returns the same panel, only one action is
		// queued. Only the first panel's mapping decides this; the second panel is looked up only
		// when a second pivot is queued.
		Object originalGroup = getOriginalObject(this.report, this.group);
		if (originalGroup != this.group)
			addActions(originalGroup, getOriginalObject(this.report, this.other));
		return getAction();
	}

	private void addActions(Object g1, Object g2) {
		GroupPanelAction action = new GroupPanelAction();
		action.prepareToPivot(g1, g2, this.direction);
		getAction().addAtomicAction(action);
	}
}
