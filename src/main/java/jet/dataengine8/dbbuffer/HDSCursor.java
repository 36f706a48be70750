/*
 * Walks a hierarchical dataset as a stack of frames, one per table being read. next() reads the
 * next row of the table on top. A detail row is returned as a record, and any other row pushes its
 * children one by one. A table whose rows run out is popped, so its parent goes on to its next
 * child. Column values of each row read are kept in values, indexed like the record model.
 * makeRecord copies them by name into a record of the buffer whose branch matches the table. The
 * cursor must be closed to release the dataset.
 */
package jet.dataengine8.dbbuffer;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.datasource.JRHierarchicalDataset;

/**
 * Reads a hierarchical dataset table by table, depth first from the root table of the record
 * model: each row of a table fills that table's columns (table position, table length) of the
 * working values, then the child tables are read for it; a row of a leaf table (a detail) gives
 * one record of the branch of that table. The read group is the depth of the shallowest table
 * whose row was read since the previous record (0 is the root).
 */
class HDSCursor {

	/** The record made by the last successful next(). */
	JRecord currentRecord;

	private JRHierarchicalDataset dataset;

	private final ParallelRecordModel model;

	private final DbBufferDataImpl[] buffers;

	private final Vector branchNames;

	/**
	 * Indexed like the record model's columns; index 0, the group column, is never filled by
	 * readRow.
	 */
	private final String[] values;

	/** Tables being read, the innermost on top; each frame is {table path, next child index}. */
	private final Stack frames = new Stack();

	private String currentBranch;

	private int readGroup;

	HDSCursor(JRHierarchicalDataset dataset, ParallelRecordModel model, DbBufferDataImpl[] buffers) {
		this.dataset = dataset;
		this.model = model;
		this.buffers = buffers;
		this.branchNames = model.getBranchNames();
		this.values = new String[model.getColDescs().length];
		// With no root the stack starts empty, and next() returns false at once.
		if (model.getRoot() != null)
			frames.push(new Object[] { model.getRoot(), null });
	}

	/** Advances to the next leaf row; false at the end of the dataset. */
	boolean next() throws DSException {
		if (dataset == null)
			return false;
		// Lowers to the depth of each table whose row is read in this call.
		int shallowest = Integer.MAX_VALUE;
		while (!frames.isEmpty()) {
			Object[] frame = (Object[]) frames.peek();
			String table = (String) frame[0];
			// The root is at depth 0.
			int depth = frames.size() - 1;
			if (frame[1] == null) {
				// the table needs its next row
				if (!dataset.next(table)) {
					// The table's rows are used up: its parent frame resumes with its next child
					// or its next row.
					frames.pop();
					continue;
				}
				shallowest = Math.min(shallowest, depth);
				readRow(table);
				// 0 means the first child is read next.
				frame[1] = new Integer(0);
				if (isDetail(table)) {
					// Back to null, so the next call reads this detail table's next row.
					frame[1] = null;
					currentBranch = table;
					// With root R, child C and detail D: the first call reads R, C and D and gives
					// 0; the next gives 2 while D has rows; when D runs out, reading C's next row
					// gives 1.
					readGroup = shallowest;
					currentRecord = makeRecord(table);
					return true;
				}
			}
			Vector children = children(table);
			// The index of the next child to push for the current row.
			int child = ((Integer) frame[1]).intValue();
			if (child < children.size()) {
				frame[1] = new Integer(child + 1);
				frames.push(new Object[] { children.elementAt(child), null });
			} else {
				// every child read for this row: on to the table's next row
				frame[1] = null;
			}
		}
		return false;
	}

	private boolean isDetail(String table) {
		Vector detail = model.getDetail();
		// A table listed as detail ends the walk even if it has children, which are then never
		// read.
		return (detail != null && detail.contains(table)) || children(table).isEmpty();
	}

	private Vector children(String table) {
		Hashtable all = model.getTableChildren();
		Object c = all == null ? null : all.get(table);
		// A missing map or entry gives no children, so the table counts as a leaf.
		return c instanceof Vector ? (Vector) c : new Vector();
	}

	/** Copies the columns of the table's current row into the working values. */
	private void readRow(String table) {
		Object pos = model.getTablePos() == null ? null : model.getTablePos().get(table);
		Object len = model.getTableLength() == null ? null : model.getTableLength().get(table);
		// Without a position and length the table's values are left as the previous row set them.
		if (!(pos instanceof Integer) || !(len instanceof Integer))
			return;
		// the record model's column 0 is the group column: the table's column i sits at start + i + 1
		int start = ((Integer) pos).intValue() + 1;
		int n = ((Integer) len).intValue();
		// Stops at the end of values, so a length that runs past the model's columns is cut short.
		for (int i = 0; i < n && start + i < values.length; i++) {
			// Dataset columns count from 1; wasNull is asked after the get, as JDBC does.
			String v = dataset.getString(i + 1);
			values[start + i] = dataset.wasNull() ? null : v;
		}
	}

	/**
	 * A record of the buffer of the branch, each column filled from the working value of its name:
	 * a branch of a parallel model has the columns of its own tables only.
	 */
	private JRecord makeRecord(String table) throws DSException {
		// A new cursor of the branch's buffer is made for each record only to create the record.
		JRecord record = buffers[bufferIndex(table)].createCursor().createRecord();
		for (int i = 0; i < record.columnCount(); i++) {
			// Matched by name; a cell with no matching column keeps the value the new record was
			// made with.
			int from = model.indexOfCell(record.getCell(i).getColDesc().colName);
			if (from >= 0 && from < values.length)
				record.getCell(i).setValue(values[from]);
		}
		return record;
	}

	/** The buffer of the branch the table belongs to: its own name or a parent path of it. */
	private int bufferIndex(String table) {
		for (int i = 0; i < branchNames.size() && i < buffers.length; i++) {
			String b = (String) branchNames.elementAt(i);
			// Branch A.B matches table A.B, A.B.C (a child path) and A (a parent path).
			if (b != null && (b.equals(table) || table.startsWith(b + ".") || b.startsWith(table + ".")))
				return i;
		}
		// A table matching no branch goes to the first buffer.
		return 0;
	}

	String getCurrentBranch() {
		return currentBranch;
	}

	int getReadGroup() {
		return readGroup;
	}

	void close() {
		if (dataset != null) {
			dataset.close();
			// Set to null, so next() returns false from now on and a second close does nothing.
			dataset = null;
		}
	}
}
