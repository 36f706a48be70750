/*
 * Overrides only the preparing step of GoToActionBuilder: build still creates one GoToAction and
 * queues it, while prepareToGoToDetail is given the root action and the stored selections and
 * values.
 */
package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Goes from a group of a data container down to the detail of the selected values.
 */
public class GoToDetailActionBuilder extends GoToActionBuilder {

	public GoToDetailActionBuilder(Object report, Object dataContainer, Object parent, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		super(report, dataContainer, parent, viewCenter, infoCenter, selections, values);
	}

	protected void prepare(GoToAction action) {
		action.prepareToGoToDetail(getAction(), this.dataContainer, this.parent, this.viewCenter, this.infoCenter,
			this.selections, this.values);
	}
}
