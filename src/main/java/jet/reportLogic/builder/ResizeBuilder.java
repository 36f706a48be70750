/*
 * Holds the settings and arithmetic shared by the resize builders. Subclasses compute new sizes
 * with scale, then call addSizeEdits or addPlaceEdits. Those shift the position so the reference
 * corner stays put and may grow the container. Every edit goes through addEdit with the stored
 * report.
 */
package jet.reportLogic.builder;

import jet.report.JRObjectTemplate;
import jet.reportset.JetRptReport;

/**
 * The base of the builders that resize an object by a ratio across (xRatio) and down (yRatio).
 * The reference point is the corner of the object that stays where it is, coded as
 * EditObjectService's points: 1 left-up, 2 right-up, 3 right-under, 4 left-under. With
 * increaseContainer the object's container grows when the object outgrows it.
 */
abstract class ResizeBuilder extends EditingActionBuilder {

	protected JetRptReport report;
	protected int referencePoint;
	protected double xRatio;
	protected double yRatio;
	protected boolean increaseContainer;

	protected ResizeBuilder(Object report, int referencePoint, double xRatio, double yRatio, boolean increaseContainer) {
		this.report = (JetRptReport)report;
		this.referencePoint = referencePoint;
		this.xRatio = xRatio;
		this.yRatio = yRatio;
		this.increaseContainer = increaseContainer;
	}

	/**
	 * Rounds value times ratio to the nearest unit. A NaN, infinite or negative ratio leaves value
	 * unchanged. Example: 75 at 0.5 gives 37.5, which rounds to 38.
	 */
	protected static int scale(int value, double ratio) {
		if (Double.isNaN(ratio) || Double.isInfinite(ratio) || ratio < 0)
			return value;
		return (int)Math.round(value * ratio);
	}

	/**
	 * Edits the object's position so that its reference point stays, for the new size; and its
	 * container's size when it grows past it.
	 */
	protected void addPlaceEdits(JRObjectTemplate target, int newWidth, int newHeight) {
		// col and row are 2 for a reference corner on the right or bottom and 0 otherwise, so x or
		// y moves by the whole change only in those cases. Any other referencePoint moves nothing.
		int col = this.referencePoint == 2 || this.referencePoint == 3 ? 2 : 0;
		int row = this.referencePoint == 3 || this.referencePoint == 4 ? 2 : 0;
		int dw = newWidth - target.width.getUnit();
		int dh = newHeight - target.height.getUnit();
		// Example: referencePoint 3, width 100 growing to 150, and x 200 give dw 50 and a new x of
		// 150, so the right edge stays at 300.
		if (col > 0 && dw != 0)
			addEdit(target, target.x.getName(), target.x.getUnit() - dw * col / 2);
		if (row > 0 && dh != 0)
			addEdit(target, target.y.getName(), target.y.getUnit() - dh * row / 2);
		if (this.increaseContainer && target.getParent() instanceof JRObjectTemplate) {
			JRObjectTemplate container = (JRObjectTemplate)target.getParent();
			// right and bottom are how far the object's new right and bottom edges reach past the
			// container's size. Either can be zero or negative.
			int right = target.x.getUnit() + newWidth - container.width.getUnit();
			int bottom = target.y.getUnit() + newHeight - container.height.getUnit();
			resetContainerSize(this.report, container, right, bottom);
		}
	}

	protected void addSizeEdits(JRObjectTemplate target, int newWidth, int newHeight) {
		// Place edits are added before the width and height edits, so their deltas are measured
		// from the size the object has before this resize.
		addPlaceEdits(target, newWidth, newHeight);
		addEdit(target, target.width.getName(), newWidth);
		addEdit(target, target.height.getName(), newHeight);
	}

	protected void addEdit(JRObjectTemplate target, String propertyName, int value) {
		addUnitEdit(this.report, target, propertyName, value);
	}
}
