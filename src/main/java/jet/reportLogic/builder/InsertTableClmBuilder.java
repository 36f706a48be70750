/*
 * Queues a column insert for the working table and, when toOriginal is set and the original table
 * is a different object, a second insert for the original. build overrides the base flow so that
 * this second step depends on toOriginal. Each target gets a plain insert when it has neither
 * field nor header, and an insert with data otherwise.
 */
package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.report.JetRptField;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;

/**
 * Inserts a column left or right (baseOrigin 97 or 99 left) of a column of a table, empty or
 * with a data field and its header field. With toOriginal the same is done to the report's
 * original table when it is a separate object (with copies of the fields).
 */
public class InsertTableClmBuilder extends TableEditingActionBuilder {

	private int column;
	private int baseOrigin;
	private JetRptField field;
	private JetRptField header;
	private boolean toOriginal;

	public InsertTableClmBuilder(Object report, Object table, int column, int baseOrigin, boolean toOriginal) {
		// No field or header: both flags are false, so build queues plain inserts.
		this(report, table, column, baseOrigin, null, null, false, false, toOriginal);
	}

	/**
	 * withField and withHeader tell whether the field and the header go into the new column.
	 */
	public InsertTableClmBuilder(Object report, Object table, int column, int baseOrigin, Object field,
			Object header, boolean withField, boolean withHeader, boolean toOriginal) {
		super(report, table);
		this.column = column;
		this.baseOrigin = baseOrigin;
		// A false flag drops the object here, so the cast is skipped and any value is accepted for
		// it.
		this.field = withField ? (JetRptField)field : null;
		this.header = withHeader ? (JetRptField)header : null;
		this.toOriginal = toOriginal;
	}

	public Action build() {
		addActions(this.table);
		if (this.toOriginal && this.originalTable != this.table)
			addActions(this.originalTable);
		return getAction();
	}

	private JetRptField copy(JetRptField f) {
		// A null field stays null; otherwise the original table receives a deepDup copy instead of
		// the working table's instance.
		return f == null ? null : (JetRptField)((JetObject)f).deepDup();
	}

	/** The original table gets copies of the field and the header. */
	protected void addActions(JetRptNewTable target) {
		// Identity with this.table picks the given objects for the working table and copies for
		// any other target.
		JetRptField f = target == this.table ? this.field : copy(this.field);
		JetRptField h = target == this.table ? this.header : copy(this.header);
		TableAction action = new TableAction();
		// Example: withField true and withHeader false give f set and h null, so the data form is
		// used with a null header.
		if (f == null && h == null)
			action.prepareToInsertClm(target, this.column, this.baseOrigin);
		else
			action.prepareToInsertClmWithData(target, this.column, this.baseOrigin, f, h);
		getAction().addAtomicAction(action);
	}
}
