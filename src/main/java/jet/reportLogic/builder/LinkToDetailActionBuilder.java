/*
 * Stores its state through GoToActionBuilder and has prepare forward it to
 * GoToAction.prepareToLinkToDetail. No parent is involved: the constructor passes null for it, and
 * prepare never reads it.
 */
package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Links a data container to the detail of the selected values, keeping the sections as they are.
 */
public class LinkToDetailActionBuilder extends GoToActionBuilder {

	public LinkToDetailActionBuilder(Object report, Object dataContainer, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		super(report, dataContainer, null, viewCenter, infoCenter, selections, values);
	}

	protected void prepare(GoToAction action) {
		action.prepareToLinkToDetail(getAction(), this.dataContainer, this.viewCenter, this.infoCenter,
			this.selections, this.values);
	}
}
