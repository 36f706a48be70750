/*
 * Subclasses supply doAtomicAction and undo and keep the two protected flags; redo only runs
 * doAtomicAction again, so a second run has to give the first run's result.
 */
package jet.reportLogic.action;

/**
 * The base of the atomic actions that undo and redo themselves: doAtomicAction sets undoable,
 * undo sets redoable, and redo does the action again. It has no converse unless a subclass gives
 * one.
 */
public abstract class UndoRedoableAction extends AtomicAction implements UndoRedoable {

	protected boolean undoable;
	protected boolean redoable;

	protected UndoRedoableAction(int actionType) {
		super(actionType);
	}

	public Object redo() {
		// The flags switch after the run, so undo is allowed next and redo is not.
		Object redoObj = this.doAtomicAction();
		this.undoable = true;
		this.redoable = false;
		return redoObj;
	}

	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() { return this.undoable; }
	public boolean isRedoable() { return this.redoable; }
}
