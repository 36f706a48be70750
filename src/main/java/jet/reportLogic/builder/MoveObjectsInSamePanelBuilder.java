/*
 * build walks the objects and hands each JRObjectTemplate to moveBy. moveBy queues unit edits for
 * the new x and y and, with increaseContainer, a size change of the object's parent. Entries of
 * other types are skipped. A null objects vector gives the compound action with nothing queued.
 */
package jet.reportLogic.builder;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JRObjectTemplate;
import jet.reportLogic.action.Action;
import jet.reportset.JetRptReport;

/**
 * Moves objects within their panel by dx across and dy down (report units); an object stops at
 * the panel's top and left edges. With increaseContainer the panel grows when an object passes
 * its right or bottom edge.
 */
public class MoveObjectsInSamePanelBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private Vector objects;
	/**
	 * Keyed by the moved object itself; only Integer values are read.
	 */
	private Hashtable widths;
	private int dx;
	private int dy;
	private boolean increaseContainer;

	public MoveObjectsInSamePanelBuilder(Object report, Vector objects, Hashtable widths, int dx, int dy,
			boolean increaseContainer) {
		this.report = (JetRptReport)report;
		this.objects = objects;
		this.widths = widths;
		this.dx = dx;
		this.dy = dy;
		this.increaseContainer = increaseContainer;
	}

	public Action build() {
		for (int i = 0; this.objects != null && i < this.objects.size(); i++) {
			if (!(this.objects.get(i) instanceof JRObjectTemplate))
				continue;
			JRObjectTemplate target = (JRObjectTemplate)this.objects.get(i);
			moveBy(target, this.dx, this.dy);
		}
		return getAction();
	}

	/**
	 * Queues the moves of target; widths may give the width to reckon with instead of its own.
	 */
	protected void moveBy(JRObjectTemplate target, int dx, int dy) {
		// Clamped at 0: x 5 with dx -8 ends at 0, not -3.
		int x = Math.max(0, target.x.getUnit() + dx);
		int y = Math.max(0, target.y.getUnit() + dy);
		// A zero offset queues no edit for that axis, though the container check below still runs.
		if (dx != 0)
			addUnitEdit(this.report, target, target.x.getName(), x);
		if (dy != 0)
			addUnitEdit(this.report, target, target.y.getName(), y);
		if (this.increaseContainer && target.getParent() instanceof JRObjectTemplate) {
			JRObjectTemplate container = (JRObjectTemplate)target.getParent();
			Object w = this.widths == null ? null : this.widths.get(target);
			// A missing or non-Integer entry falls back to the object's own width.
			int width = w instanceof Integer ? ((Integer)w).intValue() : target.width.getUnit();
			// The deltas use the clamped position. Example: x 90 and width 30 in a panel 100 wide
			// ask for 20 more width.
			resetContainerSize(this.report, container, x + width - container.width.getUnit(),
				y + target.height.getUnit() - container.height.getUnit());
		}
	}
}
