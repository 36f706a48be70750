/*
 * Holds a row index and insertFlag. prepare receives a TabulaAction and a target tabular, and
 * forwards both numbers unchanged to prepareToInsertRow.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Inserts a grid row above (insertFlag 97 or 99) or below a row of a tabular.
 */
public class InsertTabulaRowBuilder extends TabulaActionBuilder {
	private int row;
	private int insertFlag;

	public InsertTabulaRowBuilder(Object report, Object tabular, int row, int insertFlag) {
		super(report, tabular);
		this.row = row;
		this.insertFlag = insertFlag;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToInsertRow(target, this.row, this.insertFlag);
	}
}
