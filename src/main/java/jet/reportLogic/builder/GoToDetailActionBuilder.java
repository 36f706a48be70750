package jet.reportLogic.builder;

import jet.connect.DbValue;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.GoToAction;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Goes from a group of a data container down to the detail of the selected values.
 */
public class GoToDetailActionBuilder extends EditingActionBuilder {

	private Object report;
	private Object dataContainer;
	private Object parent;
	private ReportViewCenter viewCenter;
	private GoToInfoCenter infoCenter;
	private int[] selections;
	private DbValue[] values;

	public GoToDetailActionBuilder(Object report, Object dataContainer, Object parent, ReportViewCenter viewCenter,
			GoToInfoCenter infoCenter, int[] selections, DbValue[] values) {
		this.report = report;
		this.dataContainer = dataContainer;
		this.parent = parent;
		this.viewCenter = viewCenter;
		this.infoCenter = infoCenter;
		this.selections = selections;
		this.values = values;
	}

	public Action build() {
		GoToAction action = new GoToAction();
		action.prepareToGoToDetail(getAction(), this.dataContainer, this.parent, this.viewCenter, this.infoCenter,
			this.selections, this.values);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
