/*
 * Positions the sub-report vertically, queues its insert into owner, then asks resetContainerSize
 * for the height change that brings owner down to the sub-report's bottom. The y value is written
 * straight onto the sub-report before the insert is queued.
 */
package jet.reportLogic.builder;

import jet.controls.JetContainable;
import jet.report.JetRptSubReport;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Puts a sub-report into a container at an index (-1 appends), top units from the container's
 * top; the container grows when the sub-report reaches past its bottom, up to the page height
 * when one is given.
 */
public class InsertSubReportActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetContainable owner;
	private JetRptSubReport subReport;
	private int index;
	private int top;
	private int pageHeight;

	public InsertSubReportActionBuilder(Object report, Object owner, Object subReport, int index, int top, int pageHeight) {
		this.report = (JetRptReport)report;
		this.owner = (JetContainable)owner;
		this.subReport = (JetRptSubReport)subReport;
		this.index = index;
		this.top = top;
		this.pageHeight = pageHeight;
	}

	public Action build() {
		// A negative top is clamped to 0.
		this.subReport.y.setUnitValue(Math.max(this.top, 0));
		OtherObjectAction action = new OtherObjectAction();
		action.prepareToInsert(-5, this.report, this.owner, this.subReport, this.index);
		getAction().addAtomicAction(action);
		if (this.owner instanceof jet.report.JRObjectTemplate) {
			jet.report.JRObjectTemplate container = (jet.report.JRObjectTemplate)this.owner;
			// Example: top 50 and height 100 give bottom 150. With pageHeight 120 it becomes 120,
			// and on a container 80 high the height delta is 40.
			int bottom = this.subReport.y.getUnit() + this.subReport.height.getUnit();
			// A pageHeight of 0 or below means no cap.
			if (this.pageHeight > 0)
				bottom = Math.min(bottom, this.pageHeight);
			// The width delta is always 0, so only the height changes.
			resetContainerSize(this.report, container, 0, bottom - container.height.getUnit());
		}
		return getAction();
	}
}
