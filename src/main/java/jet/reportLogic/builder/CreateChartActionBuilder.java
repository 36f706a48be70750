/*
 * Builds a one-step edit whose ChartFormatAction creates a chart from the definition; no report or
 * parent is involved, so the caller takes the new chart from the action.
 */
package jet.reportLogic.builder;

import chart.ChartDefinition;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.ChartFormatAction;

/**
 * Creates a chart from its definition; the action gives it back.
 */
public class CreateChartActionBuilder extends EditingActionBuilder {

	private ChartDefinition definition;

	public CreateChartActionBuilder(ChartDefinition definition) {
		this.definition = definition;
	}

	public Action build() {
		ChartFormatAction action = new ChartFormatAction();
		action.prepareToCreate(this.definition);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
