/*
 * Inserts or removes a report object through BasicComponentLogic as a step that can be undone, and
 * getConverse can build the opposite action. Each prepare method sets the type and the shared
 * logic and resets the undo flags; doAtomicAction then calls insert or remove. A remove, and the
 * undo of an insert, both record the object's index in its container before removing it. The undo
 * of a remove and the converse insert use that index to put the object back.
 */
package jet.reportLogic.action;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

/**
 * Inserts a report object into a container (type 2) or removes it from its container (type 3).
 * The object's kind is given as the view object code of the builders (19 section, 22 crosstab,
 * 23 table, 35 paragraph, ...); it is kept with the action. An insert at index -1 appends. The
 * converse of an insert is the remove of the same object, and the reverse.
 */
public class OtherObjectAction extends UndoRedoableAction
                               implements Insertable,
                                          Removable {

	private BasicComponentLogic basicComponentLogic;
	private int objectType;
	private JetRptReport report;
	private JetContainable container;
	private Object object;
	/**
	 * -1 means append; remove and undo overwrite it with the object's position.
	 */
	private int index = -1;
	/**
	 * keepName plays no part in insert; it is only carried into the converse.
	 */
	private boolean keepName;

	public OtherObjectAction()
	{
		super(-1);
	}

	private void initLogic(int type) {
		this.actionType = type;
		this.basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
		this.undoable = false;
		this.redoable = false;
	}

	public void prepareToInsert(int objectType, JetRptReport report, JetContainable container,
								Object obj, int index) {
		prepareToInsert(objectType, report, container, obj, index, false);
	}

	public void prepareToInsert(int objectType, JetRptReport report, JetContainable container,
								Object obj, int index, boolean keepName) {
		this.initLogic(2);
		this.objectType = objectType;
		this.report = report;
		this.container = container;
		this.object = obj;
		this.index = index;
		this.keepName = keepName;
	}

	public void prepareToRemove(int objectType, JetRptReport report, JetContainable container,
								Object obj) {
		this.initLogic(3);
		this.objectType = objectType;
		this.report = report;
		this.container = container;
		this.object = obj;
		this.index = -1;
	}

	protected Object doAtomicAction() {
		switch (actionType) {
			case 2:
				this.insert();
				this.undoable = true;
				this.redoable = false;
				return this.object;
			case 3:
				this.remove();
				this.undoable = true;
				this.redoable = false;
				return this.container;
		}
		return null;
	}

	public void insert() {
		if (this.container == null || this.object == null)
			return;
		int size = this.container.getChildren().size();
		// A negative index, or one past the end, becomes -1 so the add appends. For example, index
		// 5 in a container of 3 children appends, while index 3 is passed as is.
		int pos = this.index < 0 || this.index > size ? -1 : this.index;
		this.basicComponentLogic.add(this.container, (JetObject)this.object, pos);
	}

	public void remove() {
		if (this.object == null)
			return;
		// When the object is not a child, indexOf gives -1, so a later re-insert appends.
		if (this.container != null)
			// The index is kept so that undo puts the object back where it was.
			this.index = this.container.getChildren().indexOf(this.object);
		this.basicComponentLogic.remove((JetObject)this.object);
	}

	public Object undo() {
		switch (actionType) {
			case 2:
				if (this.container != null)
					this.index = this.container.getChildren().indexOf(this.object);
				this.basicComponentLogic.remove((JetObject)this.object);
				break;
			case 3:
				this.insert();
				break;
		}
		this.undoable = false;
		this.redoable = true;
		return this.container;
	}

	/**
	 * Returns a new action, not yet run, that does the opposite. For a remove, it reinserts at the
	 * index recorded when the remove ran, or appends if the remove never ran.
	 */
	public AtomicAction getConverse() {
		OtherObjectAction converse = new OtherObjectAction();
		if (actionType == 2)
			converse.prepareToRemove(this.objectType, this.report, this.container, this.object);
		else if (actionType == 3)
			converse.prepareToInsert(this.objectType, this.report, this.container, this.object,
									 this.index, this.keepName);
		else
			return null;
		return converse;
	}

	public Object getObject() { return this.object; }
	public int getObjectType() { return this.objectType; }
}
