/*
 * For each table handed to addActions, queues one TableAction per column, in array order. Each
 * action moves that column by the same number of places in the same direction. Column indexes are
 * used as given for every target table, and a null or empty array queues nothing.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Moves columns of a table by places columns, toward the lower indexes when direction is 97 or
 * 99. The same is done to the report's original table when it is a separate object.
 */
public class MoveTableColumnsBuilder extends TableEditingActionBuilder {

	private int[] columns;
	private int places;
	private int direction;

	public MoveTableColumnsBuilder(Object report, Object table, int[] columns, int places, int direction) {
		super(report, table);
		this.columns = columns;
		this.places = places;
		this.direction = direction;
	}

	protected void addActions(JetRptNewTable target) {
		for (int i = 0; this.columns != null && i < this.columns.length; i++) {
			TableAction action = new TableAction();
			action.prepareToMoveColumn(target, this.columns[i], this.places, this.direction);
			getAction().addAtomicAction(action);
		}
	}
}
