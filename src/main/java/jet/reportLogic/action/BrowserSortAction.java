/*
 * Changes a report's sort in two phases. A prepareTo... method records the target and the new sort
 * as a private copy. doAtomicAction then applies it through edit, which first saves what was
 * there. Type 4 swaps a data container's sort container through the component logic, and type 5
 * replaces a group panel's sortBy and sortOrder vectors. undo restores the saved state; running
 * and undoing leave the undoable and redoable flags opposite each other.
 */
package jet.reportLogic.action;

import java.util.Vector;

import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Sets the sort a browser user chose: the sort keys of a data container (its sort container,
 * type 4) or the sort of a group panel (type 5). Undo puts back what was there before.
 */
public class BrowserSortAction extends UndoRedoableAction implements Editable {

	/** Sort orders of sortBy: ascending, descending, none given. */
	public static final int ORDER_ASCENDING = 0;
	public static final int ORDER_DESCENDING = 1;
	public static final int ORDER_NONE = 3;

	private BasicComponentLogic basicComponentLogic;
	private JetRptDataContainer dataContainer;
	private JetRptSortContainer sort;
	private JetRptSortContainer oldSort;
	private JetRptGroupPanel groupPanel;
	private Vector sortBy;
	private Vector sortOrder;
	private Vector oldSortBy;
	private Vector oldSortOrder;

	public BrowserSortAction() {
		super(-1);
	}

	private void init(int type) {
		this.actionType = type;
		this.basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
		// Both flags start false, so a freshly prepared or re-prepared action can be neither
		// undone nor redone until it has run.
		this.undoable = false;
		this.redoable = false;
	}

	/**
	 * The container gets a copy of sort as its sort keys; a null sort removes them.
	 */
	public void prepareToSetSort(JetRptDataContainer dataContainer, JetRptSortContainer sort) {
		init(4);
		this.dataContainer = dataContainer;
		// The copy keeps later changes to the caller's sort out of this action.
		this.sort = sort == null ? null : (JetRptSortContainer)sort.deepDup();
	}

	/**
	 * The container is sorted by the column alone, in that order; ORDER_NONE removes its sort
	 * keys.
	 */
	public void prepareToSortBy(JetRptDataContainer dataContainer, String column, int order) {
		init(4);
		this.dataContainer = dataContainer;
		if (order == ORDER_NONE || column == null) {
			this.sort = null;
			return;
		}
		this.sort = new JetRptSortContainer();
		this.sort.setEditable();
		JetRptSort key = new JetRptSort();
		key.setEditable();
		key.column.set(column);
		// Any order but ORDER_DESCENDING means ascending, so 0 and 2 both sort ascending.
		key.asc.set(order != ORDER_DESCENDING);
		this.basicComponentLogic.add(this.sort, key);
	}

	/**
	 * The group panel gets these sort columns and orders.
	 */
	public void prepareToSetGroupSort(JetRptGroupPanel groupPanel, Vector sortBy, Vector sortOrder) {
		init(5);
		this.groupPanel = groupPanel;
		// These are shallow copies, so the caller may change its own vectors afterwards; null
		// gives an empty vector, which clears the group sort.
		this.sortBy = sortBy == null ? new Vector() : (Vector)sortBy.clone();
		this.sortOrder = sortOrder == null ? new Vector() : (Vector)sortOrder.clone();
	}

	protected Object doAtomicAction() {
		// An unprepared action (type -1) does nothing, returns null and stays not undoable.
		if (actionType != 4 && actionType != 5)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return actionType == 4 ? (Object)this.dataContainer : this.groupPanel;
	}

	public void edit() {
		if (actionType == 5) {
			// The clones keep the saved state apart from the vectors set next.
			this.oldSortBy = (Vector)this.groupPanel.sortBy.get().clone();
			this.oldSortOrder = (Vector)this.groupPanel.sortOrder.get().clone();
			this.groupPanel.sortBy.set(this.sortBy);
			this.groupPanel.sortOrder.set(this.sortOrder);
			return;
		}
		// The current container object itself is kept, so undo can put the very same object back.
		this.oldSort = ObjectLogicFactory.getDataContainerLogic().getSortContainer(this.dataContainer);
		// A fresh copy goes into the tree each time, leaving this.sort detached so that a later
		// run can add it again.
		putSort(this.oldSort, this.sort == null ? null : (JetRptSortContainer)this.sort.deepDup());
	}

	private void putSort(JetRptSortContainer current, JetRptSortContainer next) {
		// Removing first means the data container never holds two sort containers; with both null,
		// nothing changes.
		if (current != null)
			this.basicComponentLogic.remove(current);
		if (next != null)
			this.basicComponentLogic.add(this.dataContainer, next);
	}

	public Object undo() {
		if (actionType == 5) {
			this.groupPanel.sortBy.set(this.oldSortBy);
			this.groupPanel.sortOrder.set(this.oldSortOrder);
		} else {
			// The container present now, whatever edit added, is removed and oldSort is put back;
			// a null oldSort just leaves the data container unsorted.
			putSort(ObjectLogicFactory.getDataContainerLogic().getSortContainer(this.dataContainer), this.oldSort);
		}
		this.undoable = false;
		this.redoable = true;
		return actionType == 4 ? (Object)this.dataContainer : this.groupPanel;
	}
}
