/*
 * Resizes each object in a vector on its own, in vector order. It scales the object's width, or
 * the width that widths holds for it, and its height, then adds size and position edits for that
 * object.
 */
package jet.reportLogic.builder;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JRObjectTemplate;
import jet.reportLogic.action.Action;

/**
 * Resizes objects by the ratios, each keeping its reference point (see ResizeBuilder). widths,
 * when given, holds the width (an Integer, in units) to start from for an object instead of its
 * own.
 */
public class ResizeObjectsActionBuilder extends ResizeBuilder {

	private Vector objects;
	private Hashtable widths;

	public ResizeObjectsActionBuilder(Object report, Vector objects, Hashtable widths, int referencePoint,
			double xRatio, double yRatio, boolean increaseContainer) {
		super(report, referencePoint, xRatio, yRatio, increaseContainer);
		this.objects = objects;
		this.widths = widths;
	}

	public Action build() {
		for (int i = 0; this.objects != null && i < this.objects.size(); i++) {
			// Elements that are not JRObjectTemplate are skipped without any edit.
			if (!(this.objects.get(i) instanceof JRObjectTemplate))
				continue;
			JRObjectTemplate target = (JRObjectTemplate)this.objects.get(i);
			Object w = this.widths == null ? null : this.widths.get(target);
			// A widths entry that is missing or not an Integer falls back to the object's own
			// width. Example: an entry of 200 with xRatio 1.5 gives 300.
			int width = w instanceof Integer ? ((Integer)w).intValue() : target.width.getUnit();
			addSizeEdits(target, scale(width, this.xRatio), scale(target.height.getUnit(), this.yRatio));
		}
		return getAction();
	}
}
