/*
 * Builds the reformat edit for a chart platform. build runs addActions on the platform, then again
 * on its counterpart in the report's original tree when getOriginalObject finds a separate one.
 * Each pass queues one ChartFormatAction that carries both the new and the old definition and
 * groups, so that single step holds what it needs to apply the change and to undo it.
 */
package jet.reportLogic.builder;

import chart.ChartDefinition;

import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ChartFormatAction;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportset.JetRptReport;

/**
 * Gives a chart a new definition and new category and series groups; the old ones are what undo
 * puts back. The chart objects before and after the change are not needed to do this; the
 * platform is changed in place, and in the report's original tree too when it is a separate
 * object there.
 */
public class FormatChartObjectBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptChartPlatform platform;
	private ChartDefinition definition;
	private ChartDefinition oldDefinition;
	private GroupInfo oldCategory;
	private GroupInfo oldSeries;
	private GroupInfo category;
	private GroupInfo series;

	public FormatChartObjectBuilder(Object report, Object platform, Object chart, Object oldChart,
			ChartDefinition definition, ChartDefinition oldDefinition, GroupInfo oldCategory, GroupInfo oldSeries,
			GroupInfo category, GroupInfo series) {
		this.report = (JetRptReport)report;
		this.platform = (JetRptChartPlatform)platform;
		this.definition = definition;
		this.oldDefinition = oldDefinition;
		this.oldCategory = oldCategory;
		this.oldSeries = oldSeries;
		this.category = category;
		this.series = series;
	}

	public Action build() {
		addActions(this.platform);
		Object original = getOriginalObject(this.report, this.platform);
		// This is a reference comparison: with a null report or no name match the original is the
		// platform itself, and only one step is queued.
		if (original != this.platform)
			addActions((JetRptChartPlatform)original);
		return getAction();
	}

	private void addActions(JetRptChartPlatform target) {
		ChartFormatAction action = new ChartFormatAction();
		action.prepareToFormat(target, this.definition, this.category, this.series, this.oldDefinition,
			this.oldCategory, this.oldSeries);
		getAction().addAtomicAction(action);
	}
}
