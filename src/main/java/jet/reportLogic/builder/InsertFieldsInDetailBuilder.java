/*
 * Lays fields out in a row, queues one append of each into the detail panel, then queues one
 * resize of the panel. A running x carries the layout: an explicit position resets it, and
 * otherwise a field starts where the previous one ended. right and bottom track the furthest
 * extents seen. resetContainerSize receives their differences from the panel's current width and
 * height.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Puts fields into the detail panel of a banded object, side by side: the field at i goes to the
 * x position at i of positions (in units; after the previous field when there is none) and gets
 * the horizontal alignment at i of aligns (a key of the alignment, when there is one). The
 * detail panel grows to hold them.
 */
public class InsertFieldsInDetailBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private Object sectionObject;
	private JetContainable detailPanel;
	private Object page;
	private Vector fields;
	private Vector positions;
	private Vector aligns;

	public InsertFieldsInDetailBuilder(Object report, Object sectionObject, Object detailPanel, Object page,
			Vector fields, Vector positions, Vector aligns) {
		this.report = (JetRptReport)report;
		this.sectionObject = sectionObject;
		this.detailPanel = (JetContainable)detailPanel;
		this.page = page;
		this.fields = fields;
		this.positions = positions;
		this.aligns = aligns;
	}

	public Action build() {
		// x starts at 0, so a first field without a position goes to the left edge.
		int x = 0;
		int right = 0;
		int bottom = 0;
		for (int i = 0; this.fields != null && i < this.fields.size(); i++) {
			Object field = this.fields.get(i);
			if (field instanceof JRObjectTemplate) {
				JRObjectTemplate f = (JRObjectTemplate)field;
				// A missing, short or null positions vector and a non-Number entry all leave x
				// where the previous field ended.
				Object pos = this.positions != null && i < this.positions.size() ? this.positions.get(i) : null;
				if (pos instanceof Number)
					x = ((Number)pos).intValue();
				f.x.setUnitValue(x);
				// Example: positions 10 and none, widths 30 and 20. The fields land at 10 and 40,
				// and right ends at 60.
				x += f.width.getUnit();
				right = Math.max(right, x);
				bottom = Math.max(bottom, f.y.getUnit() + f.height.getUnit());
			}
			// Position and alignment are written on the field object itself before its insert is
			// queued. Alignment applies to any JetRptField, even one that is not a
			// JRObjectTemplate.
			Object align = this.aligns != null && i < this.aligns.size() ? this.aligns.get(i) : null;
			if (field instanceof JetRptField && align != null)
				((JetRptField)field).HAlignment.setUnitValue(align.toString());
			OtherObjectAction action = new OtherObjectAction();
			// -1 appends, so the fields keep their list order in the panel.
			action.prepareToInsert(-5, this.report, this.detailPanel, field, -1);
			getAction().addAtomicAction(action);
		}
		if (this.detailPanel instanceof JRObjectTemplate) {
			JRObjectTemplate panel = (JRObjectTemplate)this.detailPanel;
			// Example: right 60 on a panel 100 wide gives a width delta of -40. An empty fields
			// list leaves right and bottom at 0.
			resetContainerSize(this.report, panel, right - panel.width.getUnit(), bottom - panel.height.getUnit());
		}
		return getAction();
	}
}
