/*
 * Converts a data container into a chart and styles it when css is set. createTarget builds the
 * chart platform and keeps it in chart, and the base build swaps it in for the source. The build
 * override then queues a StyleAction that applies css to that one chart.
 */
package jet.reportLogic.builder;

import chart.ChartDefinition;

import java.util.Vector;

import jet.report.JetRptDataContainer;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.StyleAction;
import jet.reportLogic.objectInfo.GroupInfo;

/**
 * Turns a data container (a cross table) into the chart the definition describes, grouped by
 * the category and series group infos, with the style sheet css when one is given (a URL when
 * isURL).
 */
public class ConvertToChartActionBuilder extends ConvertActionBuilder {

	private ChartDefinition definition;
	private GroupInfo categoryInfo;
	private GroupInfo seriesInfo;
	private String css;
	private boolean isURL;
	/**
	 * Set by createTarget while super.build runs, so it stays null until then; the style step must
	 * therefore come after the super.build call.
	 */
	private JetRptChartPlatform chart;

	public ConvertToChartActionBuilder(Object report, Object source, ChartDefinition definition,
			GroupInfo categoryInfo, GroupInfo seriesInfo, String css, boolean isURL) {
		super(report, source);
		this.definition = definition;
		this.categoryInfo = categoryInfo;
		this.seriesInfo = seriesInfo;
		this.css = css;
		this.isURL = isURL;
	}

	protected JetRptDataContainer createTarget() {
		JetRptChartPlatform chart = new JetRptChartPlatform(this.definition);
		chart.setEditable();
		chart.createChildren();
		this.chart = chart;
		// A null category or series info skips that setter, leaving the chart as createChildren
		// made it.
		if (this.categoryInfo != null)
			chart.setCagegoryGroupInfo(this.categoryInfo);
		if (this.seriesInfo != null)
			chart.setSeriesGroupInfo(this.seriesInfo);
		return chart;
	}

	public Action build() {
		Action action = super.build();
		if (this.css != null) {
			Vector targets = new Vector(1);
			targets.add(this.chart);
			StyleAction style = new StyleAction();
			style.prepareToApply(targets, this.css, this.isURL);
			action.addAtomicAction(style);
		}
		return action;
	}
}
