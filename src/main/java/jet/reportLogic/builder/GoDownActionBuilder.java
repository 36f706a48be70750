/*
 * Overrides only the preparing step of GoToActionBuilder: build still creates one GoToAction and
 * queues it in the root action, while prepareToGoDown is given the root and the stored selections
 * and values.
 */
package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Goes one group level down in a data container, to the selected values.
 */
public class GoDownActionBuilder extends GoToActionBuilder {

	public GoDownActionBuilder(Object report, Object dataContainer, Object parent, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		super(report, dataContainer, parent, viewCenter, infoCenter, selections, values);
	}

	protected void prepare(GoToAction action) {
		action.prepareToGoDown(getAction(), this.dataContainer, this.parent, this.viewCenter, this.infoCenter,
			this.selections, this.values);
	}
}
