/*
 * Holds a column index and insertFlag. prepare receives a TabulaAction and a target tabular, and
 * forwards both numbers unchanged to prepareToInsertColumn.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Inserts a grid column left (insertFlag 97 or 99) or right of a column of a tabular.
 */
public class InsertTabulaColumnBuilder extends TabulaActionBuilder {
	private int column;
	private int insertFlag;

	public InsertTabulaColumnBuilder(Object report, Object tabular, int column, int insertFlag) {
		super(report, tabular);
		this.column = column;
		this.insertFlag = insertFlag;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToInsertColumn(target, this.column, this.insertFlag);
	}
}
