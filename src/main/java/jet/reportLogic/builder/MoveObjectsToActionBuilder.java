/*
 * For each object, queues a removal from its current parent and an insert into the new container.
 * It then queues the same clamped offset edits and optional container growth as a move within one
 * panel. Every list entry is cast to JetObject. Per object, removal, insert, offsets and resize
 * are queued in that order.
 */
package jet.reportLogic.builder;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Moves objects into another container, at index among its children (-1 appends), and then by
 * dx across and dy down there. With increaseContainer the new container grows when an object
 * passes its right or bottom edge. widths is not needed here: each object keeps its width.
 */
public class MoveObjectsToActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private Vector objects;
	private JetContainable container;
	private int dx;
	private int dy;
	private int index;
	private boolean increaseContainer;

	public MoveObjectsToActionBuilder(Object report, Vector objects, Hashtable widths, Object container,
			int dx, int dy, int index, boolean increaseContainer) {
		this.report = (JetRptReport)report;
		this.objects = objects;
		this.container = (JetContainable)container;
		this.dx = dx;
		this.dy = dy;
		this.index = index;
		this.increaseContainer = increaseContainer;
	}

	public Action build() {
		// at advances after each insert only while it is non-negative, so -1 stays -1 and every
		// object is appended.
		int at = this.index;
		for (int i = 0; this.objects != null && i < this.objects.size(); i++) {
			JetObject obj = (JetObject)this.objects.get(i);
			OtherObjectAction remove = new OtherObjectAction();
			// The parent is read here, at build time, from the object as it is now.
			remove.prepareToRemove(-5, this.report, obj.getParent(), obj);
			getAction().addAtomicAction(remove);
			OtherObjectAction insert = new OtherObjectAction();
			insert.prepareToInsert(-5, this.report, this.container, obj, at, true);
			getAction().addAtomicAction(insert);
			// Example: index 3 with three objects inserts them at 3, 4 and 5, keeping list order.
			if (at >= 0)
				at++;
			if (obj instanceof JRObjectTemplate) {
				JRObjectTemplate target = (JRObjectTemplate)obj;
				// New positions come from the object's current x and y plus the offsets, clamped
				// at 0.
				int x = Math.max(0, target.x.getUnit() + this.dx);
				int y = Math.max(0, target.y.getUnit() + this.dy);
				if (this.dx != 0)
					addUnitEdit(this.report, target, target.x.getName(), x);
				if (this.dy != 0)
					addUnitEdit(this.report, target, target.y.getName(), y);
				if (this.increaseContainer && this.container instanceof JRObjectTemplate) {
					JRObjectTemplate c = (JRObjectTemplate)this.container;
					// Growth is measured against the new container's size, using the object's own
					// width.
					resetContainerSize(this.report, c, x + target.width.getUnit() - c.width.getUnit(),
						y + target.height.getUnit() - c.height.getUnit());
				}
			}
		}
		return getAction();
	}
}
