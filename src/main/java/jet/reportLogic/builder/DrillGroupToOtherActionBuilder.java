/*
 * Builds the drill edit for a group panel. build runs addActions on the panel, then again on its
 * counterpart in the report's original tree when getOriginalObject finds a separate one, so both
 * trees get the same regrouping and drill filter. Each pass queues a GroupPanelAction, followed by
 * a DataContainerFilterAction when there is a filter.
 */
package jet.reportLogic.builder;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.DataContainerFilterAction;
import jet.reportLogic.action.GroupPanelAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

/**
 * Drills a group panel to another column: it then groups by groupBy (a mapping name) or by
 * blColumnName (a business logic column), and the data container that holds it gets filter as
 * its drill filter (the values drilled on). The same is done in the report's original tree when
 * the panel is a separate object there.
 */
public class DrillGroupToOtherActionBuilder extends DrillingActionBuilder {

	private JetRptReport report;
	private JetRptGroupPanel groupPanel;
	private String groupBy;
	private String blColumnName;
	private IExpression filter;

	/**
	 * The filter is checked here: one that can't be kept in a report fails with
	 * ConditionException.
	 */
	public DrillGroupToOtherActionBuilder(Object report, Object groupPanel, String groupBy, String blColumnName,
			IExpression filter) throws ConditionException {
		super(12);
		this.report = (JetRptReport)report;
		this.groupPanel = (JetRptGroupPanel)groupPanel;
		this.groupBy = groupBy;
		this.blColumnName = blColumnName;
		this.filter = filter;
		if (filter != null)
			new CvIExpression().cvIExpresstion(filter);
	}

	public Action build() {
		addActions(this.groupPanel);
		Object original = getOriginalObject(this.report, this.groupPanel);
		// This is a reference comparison: getOriginalObject returns the panel itself when the
		// report is null or no name matches, and then one pass is enough.
		if (original != this.groupPanel)
			addActions((JetRptGroupPanel)original);
		return getAction();
	}

	private void addActions(JetRptGroupPanel panel) {
		GroupPanelAction action = new GroupPanelAction();
		action.prepareToDrillToOther(panel, this.groupBy, this.blColumnName);
		getAction().addAtomicAction(action);
		if (this.filter != null) {
			JetRptDataContainer dc = ObjectLogicFactory.getDataContainerLogic().getDataContainer(panel, true);
			// When no data container is found for a panel, it still gets the regrouping step but
			// no drill filter step.
			if (dc != null) {
				DataContainerFilterAction filterAction = new DataContainerFilterAction();
				filterAction.prepareToSetDrill(dc, this.filter);
				getAction().addAtomicAction(filterAction);
			}
		}
	}
}
