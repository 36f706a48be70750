/*
 * Builds a JetRptPagePanel, or attaches one, with BasicComponentLogic. A type 1 action creates the
 * panel inside prepareToCreate, and doAtomicAction creates one only if it is still null. A type 2
 * action adds the given panel to the report body and sets the undo flags; undo removes the panel
 * again. Undo leaves a type 1 action and its flags untouched.
 */
package jet.reportLogic.action;

import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

/**
 * Creates a page panel, with a page header and a page footer as asked (type 1), or adds a page
 * panel to the body of a report (type 2). The panel is created as soon as prepareToCreate is
 * called, so getCreation gives it before the action runs. Only an add is undoable; its undo
 * removes the panel again.
 */
public class PagePanelAction extends UndoRedoableAction
                             implements Creatable,
                                        Insertable {

	private BasicComponentLogic basicComponentLogic;
	private JetRptReport report;
	private JetRptPagePanel pagePanel;
	private boolean withHeader;
	private boolean withFooter;

	public PagePanelAction()
	{
		super(-1);
	}

	private void initLogic(int type) {
		this.actionType = type;
		this.basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
		this.undoable = false;
		this.redoable = false;
	}

	public void prepareToCreate(boolean withHeader, boolean withFooter) {
		this.initLogic(1);
		this.withHeader = withHeader;
		this.withFooter = withFooter;
		// Calling create here sets pagePanel, so doAtomicAction returns this same panel rather
		// than building a second one.
		this.create();
	}

	public void prepareToAdd(JetRptReport report, JetRptPagePanel pagePanel) {
		this.initLogic(2);
		this.report = report;
		this.pagePanel = pagePanel;
	}

	protected Object doAtomicAction() {
		switch (actionType) {
			case 1:
				if (this.pagePanel == null)
					this.create();
				break;
			case 2:
				this.insert();
				this.undoable = true;
				this.redoable = false;
				break;
		}
		return this.pagePanel;
	}

	public void create() {
		this.pagePanel = new JetRptPagePanel();
		this.pagePanel.setEditable();
		// With both flags false the panel has no header or footer child.
		if (this.withHeader)
			this.basicComponentLogic.add(this.pagePanel, new JetRptPageHeaderPanel());
		if (this.withFooter)
			this.basicComponentLogic.add(this.pagePanel, new JetRptPageFooterPanel());
	}

	public Object getCreation() {
		return this.pagePanel;
	}

	public void insert() {
		// A missing report or panel turns the add into a no-op, yet doAtomicAction still marks the
		// action undoable.
		if (this.report == null || this.pagePanel == null)
			return;
		this.basicComponentLogic.add(this.report.getRptBody(), this.pagePanel);
	}

	public Object undo() {
		if (actionType == 2) {
			this.basicComponentLogic.remove(this.pagePanel);
			this.undoable = false;
			this.redoable = true;
		}
		return this.pagePanel;
	}
}
