/*
 * Turns a vector of column header infos into one CrosstableAction per info. All of them are
 * collected in the compound action from getAction(), which build returns. An empty vector yields
 * that compound action with nothing added. The actions are only queued here; none is applied while
 * building.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Inserts column headers into a crosstab at an index.
 */
public class InsertCTColumnsBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private Vector infos;
	private int index;

	public InsertCTColumnsBuilder(Object report, Object crosstab, Vector infos, int index) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.infos = infos;
		this.index = index;
	}

	public Action build() {
		// Each info goes in after the one before it, so they keep their order from index on.
		for(int i = 0; i < infos.size(); i++) {
			CrosstableAction action = new CrosstableAction();
			// With index 0 and two infos, the inserts target indexes 0 and 1.
			action.prepareToInsertColumn(this.crosstab, infos.get(i), this.index + i);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}
}
