/*
 * Wraps building a chart, or reformatting one, as a step that can be undone. A prepare method must
 * be called first: it sets actionType and the fields, and doAtomicAction then dispatches on that
 * type. For a format, the old values are captured when the action is prepared, not when it runs.
 * Undo sends those captured values through the same set helper that edit uses, so changes made to
 * the chart between prepare and run are overwritten on undo.
 */
package jet.reportLogic.action;

import chart.ChartDefinition;

import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.GroupInfo;

/**
 * Creates a chart from a definition (type 1), or gives a chart a new definition and new category
 * and series groups (type 4); undo gives it back the ones it had.
 */
public class ChartFormatAction extends UndoRedoableAction implements Creatable, Editable {

	private JetRptChartPlatform chart;
	private ChartDefinition definition;
	private GroupInfo category;
	private GroupInfo series;
	private ChartDefinition oldDefinition;
	private GroupInfo oldCategory;
	private GroupInfo oldSeries;

	public ChartFormatAction() {
		// Starts with no action type (-1), so doAtomicAction returns null until a prepare method
		// sets one.
		super(-1);
	}

	public void prepareToCreate(ChartDefinition definition) {
		this.actionType = 1;
		this.definition = definition;
		// Cleared so that a reused action builds a fresh chart instead of returning the one it
		// built before.
		this.chart = null;
	}

	public void create() {
		this.chart = new JetRptChartPlatform(this.definition);
		this.chart.setEditable();
		this.chart.createChildren();
	}

	public Object getCreation() {
		return this.chart;
	}

	/**
	 * Null old values are read from the chart as it is now.
	 */
	public void prepareToFormat(JetRptChartPlatform chart, ChartDefinition definition, GroupInfo category,
			GroupInfo series, ChartDefinition oldDefinition, GroupInfo oldCategory, GroupInfo oldSeries) {
		this.actionType = 4;
		this.chart = chart;
		this.definition = definition;
		this.category = category;
		this.series = series;
		this.oldDefinition = oldDefinition != null ? oldDefinition : chart.getChartDefinition();
		this.oldCategory = oldCategory != null ? oldCategory : chart.getCategoryGropInfo();
		this.oldSeries = oldSeries != null ? oldSeries : chart.getSeriesGropInfo();
		// A format becomes undoable only after it has run; doAtomicAction sets the flag.
		this.undoable = false;
		this.redoable = false;
	}

	protected Object doAtomicAction() {
		if (actionType == 1) {
			if (this.chart == null)
				create();
			return this.chart;
		}
		if (actionType != 4)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.chart;
	}

	public void edit() {
		set(this.definition, this.category, this.series);
	}

	private void set(ChartDefinition d, GroupInfo c, GroupInfo s) {
		// A null definition leaves the chart's definition as it is, but both group infos are
		// always written, even when null.
		if (d != null)
			this.chart.setDefinition(d);
		this.chart.setCagegoryGroupInfo(c);
		this.chart.setSeriesGroupInfo(s);
	}

	public Object undo() {
		set(this.oldDefinition, this.oldCategory, this.oldSeries);
		this.undoable = false;
		this.redoable = true;
		return this.chart;
	}
}
