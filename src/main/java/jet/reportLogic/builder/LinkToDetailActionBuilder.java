package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Links a data container to the detail of the selected values, keeping the sections as they are.
 */
public class LinkToDetailActionBuilder extends EditingActionBuilder {

	private Object report;
	private Object dataContainer;
	private ReportViewCenter viewCenter;
	private GoToInfoCenter infoCenter;
	private int[] selections;
	private DbValue[] values;

	public LinkToDetailActionBuilder(Object report, Object dataContainer, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		this.report = report;
		this.dataContainer = dataContainer;
		this.viewCenter = viewCenter;
		this.infoCenter = infoCenter;
		this.selections = selections;
		this.values = values;
	}

	public Action build() {
		GoToAction action = new GoToAction();
		action.prepareToLinkToDetail(getAction(), this.dataContainer, this.viewCenter, this.infoCenter,
			this.selections, this.values);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
