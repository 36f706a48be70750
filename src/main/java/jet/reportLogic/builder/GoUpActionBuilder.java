/*
 * Builds the go-up step of a go-to action. The constructor passes all of its state to
 * GoToActionBuilder, and prepare forwards the builder's compound action, the container, parent,
 * view center, info center, selections and values to GoToAction.prepareToGoUp.
 */
package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Goes one group level up in a data container.
 */
public class GoUpActionBuilder extends GoToActionBuilder {

	public GoUpActionBuilder(Object report, Object dataContainer, Object parent, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		super(report, dataContainer, parent, viewCenter, infoCenter, selections, values);
	}

	protected void prepare(GoToAction action) {
		action.prepareToGoUp(getAction(), this.dataContainer, this.parent, this.viewCenter, this.infoCenter,
			this.selections, this.values);
	}
}
