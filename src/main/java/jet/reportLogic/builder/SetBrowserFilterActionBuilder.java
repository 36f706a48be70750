/*
 * Builds an action with one DataContainerFilterAction step that sets the condition on the data
 * container. The step is tagged with DataContainerLogic's browser filter constant and carries the
 * view center.
 */
package jet.reportLogic.builder;

import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.DataContainerFilterAction;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Sets the filter a browser user gave a data container (null clears it).
 */
public class SetBrowserFilterActionBuilder extends EditingActionBuilder {

	private Object report;
	private JetRptDataContainer dataContainer;
	private ReportViewCenter viewCenter;
	private IExpression condition;

	public SetBrowserFilterActionBuilder(Object report, Object dataContainer, ReportViewCenter viewCenter,
			IExpression condition) {
		this.report = report;
		// The data container is cast here, so a wrong type fails at construction. The report and
		// condition are stored as given.
		this.dataContainer = (JetRptDataContainer)dataContainer;
		this.viewCenter = viewCenter;
		this.condition = condition;
	}

	public Action build() {
		DataContainerFilterAction action = new DataContainerFilterAction();
		action.prepareToSetBrowser(this.dataContainer, this.condition, DataContainerLogic.IEXPRESSION_BROWSER_FILTER, this.viewCenter);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
