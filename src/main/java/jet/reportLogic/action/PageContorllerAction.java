/*
 * Two undoable edits on page controllers, both chosen by the actionType that initLogic sets. Type
 * 2 inserts the controller into a container with BasicComponentLogic, after bounding the index.
 * Type 4 records the controller's current page panel in edit and then sets the new one.
 * Controllers of other classes are accepted, but getPagePanel and setPagePanel leave them alone.
 */
package jet.reportLogic.action;

import jet.controls.JetContainable;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Works on the page controllers of a report body: inserts a page start, page end or page breaker
 * into a container at an index (type 2, -1 appends), or points a page start or page end at a page
 * panel (type 4). Both are undoable; undo removes the inserted controller or gives back the panel
 * the controller referred to before.
 */
public class PageContorllerAction extends UndoRedoableAction
                                  implements Insertable,
                                             Editable {

	private BasicComponentLogic basicComponentLogic;
	private JetContainable container;
	private JetRptObject controller;
	private int index = -1;
	private JetRptPagePanel pagePanel;
	private JetRptPagePanel oldPagePanel;

	public PageContorllerAction()
	{
		super(-1);
	}

	private void initLogic(int type) {
		this.actionType = type;
		this.basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
		this.undoable = false;
		this.redoable = false;
	}

	public void prepareToInsert(JetContainable container, JetRptObject controller, int index) {
		this.initLogic(2);
		this.container = container;
		this.controller = controller;
		this.index = index;
	}

	public void prepareToSetPageReference(JetRptObject controller, JetRptPagePanel pagePanel) {
		this.initLogic(4);
		this.controller = controller;
		this.pagePanel = pagePanel;
	}

	/**
	 * Both handled types return the controller; any other type returns null without touching the
	 * undo flags.
	 */
	protected Object doAtomicAction() {
		switch (actionType) {
			case 2:
				this.insert();
				break;
			case 4:
				this.edit();
				break;
			default:
				return null;
		}
		this.undoable = true;
		this.redoable = false;
		return this.controller;
	}

	public void insert() {
		if (this.container == null || this.controller == null)
			return;
		int size = this.container.getChildren().size();
		// A negative or out-of-range index appends; for example, index 7 with 4 children becomes
		// -1.
		int pos = this.index < 0 || this.index > size ? -1 : this.index;
		this.basicComponentLogic.add(this.container, this.controller, pos);
	}

	public void edit() {
		// Captured at run time, so undo restores the panel the controller had just before this
		// run.
		this.oldPagePanel = getPagePanel(this.controller);
		setPagePanel(this.controller, this.pagePanel);
	}

	private static JetRptPagePanel getPagePanel(JetRptObject controller) {
		if (controller instanceof JetRptPageStart)
			return ((JetRptPageStart)controller).getPagePanel();
		if (controller instanceof JetRptPageEnd)
			return ((JetRptPageEnd)controller).getPagePanel();
		// Other controllers report null here, and setPagePanel leaves them unchanged.
		return null;
	}

	private static void setPagePanel(JetRptObject controller, JetRptPagePanel panel) {
		if (controller instanceof JetRptPageStart)
			((JetRptPageStart)controller).setPagePanel(panel);
		else if (controller instanceof JetRptPageEnd)
			((JetRptPageEnd)controller).setPagePanel(panel);
	}

	/**
	 * Undo of an insert removes the controller wherever it now is, since remove takes only the
	 * object.
	 */
	public Object undo() {
		switch (actionType) {
			case 2:
				if (this.container != null)
					this.index = this.container.getChildren().indexOf(this.controller);
				this.basicComponentLogic.remove(this.controller);
				break;
			case 4:
				setPagePanel(this.controller, this.oldPagePanel);
				break;
		}
		this.undoable = false;
		this.redoable = true;
		return this.controller;
	}

	public AtomicAction getConverse() {
		// Only a type 4 action that has run and found an old panel has a converse; a null old
		// panel, or any insert, gives null.
		if (actionType == 4 && this.oldPagePanel != null) {
			PageContorllerAction converse = new PageContorllerAction();
			converse.prepareToSetPageReference(this.controller, this.oldPagePanel);
			return converse;
		}
		return null;
	}
}
