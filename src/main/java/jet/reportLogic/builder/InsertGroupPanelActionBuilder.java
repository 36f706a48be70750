/*
 * Chooses between two GroupPanelAction preparations by the constructor used. The three-argument
 * form wraps the group panel around owner; the four-argument form adds it among owner's children
 * at index. Either way one atomic action is queued and the compound action returned.
 */
package jet.reportLogic.builder;

import jet.report.JetRptDetailPanel;
import jet.report.JetRptSectionObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.GroupPanelAction;
import jet.reportset.JetRptReport;

/**
 * Puts a group panel into a report: around a detail panel or a group panel (owner), or, with an
 * index, added among the children of a banded object or a group panel at that index.
 */
public class InsertGroupPanelActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private Object groupPanel;
	private Object owner;
	private int index;
	/**
	 * Set only by the constructors: false for wrapping, and true once an index is given.
	 */
	private boolean add;

	public InsertGroupPanelActionBuilder(Object report, Object groupPanel, Object owner) {
		this.report = (JetRptReport)report;
		this.groupPanel = groupPanel;
		this.owner = owner;
		this.add = false;
	}

	public InsertGroupPanelActionBuilder(Object report, Object groupPanel, Object owner, int index) {
		this(report, groupPanel, owner);
		this.index = index;
		this.add = true;
	}

	public Action build() {
		GroupPanelAction action = new GroupPanelAction();
		// The last flag is an instanceof test on owner. It checks for JetRptSectionObject when
		// adding and for JetRptDetailPanel when wrapping.
		if (this.add)
			action.prepareToAdd(this.owner, this.groupPanel, this.index, this.owner instanceof JetRptSectionObject);
		else
			action.prepareToInsert(this.owner, this.groupPanel, this.owner instanceof JetRptDetailPanel);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
