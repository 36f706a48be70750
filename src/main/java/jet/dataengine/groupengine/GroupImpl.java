/*
 * Builds and serves a group tree. The data buffer's thread adds records at the root through
 * addRecord, which writes each record to the buffer's group data. Through addBranchRecord and
 * leafFor, it then files the record's position under one group per level, making groups as new
 * values appear. breaking on the root works bottom-up: each group sorts its children and records,
 * breaks its subgroups, filters and cuts them, and only then runs its summary formulas and wakes
 * its waiters. Readers share the root's DataBuffer, which buffer() finds; fetch, peek, get and
 * getAggValue first wait in whole() until the root is broken, then read records back by position
 * through read().
 */
package jet.dataengine.groupengine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine8.dbbuffer.DbBufferDataRefImpl;
import jet.formula.AggDesc;
import jet.formula.Aggregation;
import jet.formula.JetRptFormula;
import jet.util.IntVector;
import jet.util.QuickSortableNode;

/**
 * A group of a group tree. The root (made by the first model of the layout, which groups by
 * nothing) and each group below group their records by the next model's column, and a
 * group with no model below it keeps the record positions (a leaf). Groups are made in the order
 * their first record comes, and sorted by the model's order (0 ascending, 1 descending, 3 as
 * they came) when the tree breaks, when also the records of a leaf are ordered by the sort group
 * of its leaf model. A record added to the root is also written to the data
 * buffer's group data (the buffer of the first model), and the records are read back from it by
 * position. A summary (getAggValue of an AggDesc) is taken over the records of the group, or
 * of its ancestor that groups by the summary's group name, and kept once the tree is broken; when
 * it breaks, each group also keeps the values of the summary formulas of its level, which the
 * leaf group list writes into the records read for it. A level grouped in a specified order
 * groups by the names of its breaker's conditions (a record of none is kept out, isGrouped); when
 * the tree breaks, the subgroups that fail their model's group filters are dropped, and the rest
 * are ordered by the reprocess column and cut to the model's top or bottom N. getAggValue(int,
 * int), which nothing calls, gives null.
 */
public class GroupImpl implements LeafGroup, QuickSortableNode {

	/** The model of the level this group belongs to (the first model for the root). */
	protected final GroupModel model;

	/**
	 * The root groups by nothing: getGroupLevelValues stops before it and dump prints it as root.
	 */
	protected final boolean isRoot;

	/**
	 * Null at the top of the tree, which buffer() and getAggValue climb to. take and deepDup reset
	 * it when they move groups under a new father.
	 */
	GroupImpl father;

	/**
	 * The branch this group belongs to in a parallel tree. It is -1 until newChild sets it, and
	 * getBranchIdx and getBranchIdxes report it.
	 */
	int siblingIndex = -1;

	/**
	 * Set on leaves whose model is a LeafGroupModel. Such a leaf is then also listed among that
	 * list's leaf groups, and drop takes it out again.
	 */
	LeafGroupList leafGroupList;

	/**
	 * A clone of the record cell that made this group, or the CHAR name of a specified-order
	 * group. It is null when the record had no cell for the column.
	 */
	private DbValue groupValue;

	/**
	 * Copies of the first record's cells at the model's DB field indexes, taken when the group is
	 * made.
	 */
	private DbValue[] dbFieldValues;

	/**
	 * Children in the order their first record arrived, until breaking sorts, filters and cuts
	 * them.
	 */
	private final Vector subgroups = new Vector();

	/**
	 * Finds the child for a value while records are being added. All null and NULL cells share
	 * NULL_KEY, because a Hashtable cannot hold a null key.
	 */
	private final Hashtable byValue = new Hashtable();

	/**
	 * Positions of the records in the group data. Only leaves fill it, and allRecords gathers it
	 * from the whole subtree.
	 */
	private final IntVector records = new IntVector();

	/**
	 * Groups of other branches that stand for the same value, keyed by branch index. They are not
	 * in subgroups and can be reached only through getSibling.
	 */
	private final Hashtable siblings = new Hashtable();

	/**
	 * Taken from the first record that reaches leafFor.
	 */
	private JRecordModel recordModel;

	/**
	 * Volatile because whole() reads the root's flag from reader threads that do not hold the
	 * root's lock.
	 */
	private volatile boolean broken;

	/**
	 * Set by abort; isAvail reports it once the wait ends.
	 */
	private boolean aborted;

	/**
	 * Set on a leaf and all its ancestors for each real record. addFakeRecord leaves it false, so
	 * isNoRecord stays true and summarize skips the group.
	 */
	private boolean hasRecord;

	/**
	 * One position shared by fetch, fetchGroup, fetchRecord and peek with a negative index, so
	 * interleaved calls move each other's place.
	 */
	private int cursor;

	/**
	 * Made on the first read and reused for every later read of this group.
	 */
	private JDbBufferCursor recordReader;

	/**
	 * Stands for a null or NULL group value in byValue.
	 */
	private static final Object NULL_KEY = new Object();

	GroupImpl(GroupModel model, GroupImpl father, DbValue groupValue, boolean isRoot) {
		this.model = model;
		this.father = father;
		this.groupValue = groupValue;
		this.isRoot = isRoot;
	}

	/** The model whose column groups this group's records; null for a leaf. */
	private GroupModel childModel() {
		return model == null ? null : model.nextGroupModel();
	}

	/**
	 * A group is a leaf when there is no next model or that model has no preprocess column to
	 * group by, so a trailing model without a column adds no level.
	 */
	private boolean isLeaf() {
		GroupModel m = childModel();
		return m == null || m.getPreprocess() == null;
	}

	/** Whether the record is kept out of the tree: a level grouped in a specified order has no group for it. */
	public boolean isGrouped(Record record) {
		// Checks every level below this group, not only the next one, and stops at the first
		// specified-order level that has no name for the record's value.
		for (GroupModel m = childModel(); m != null && m.getPreprocess() != null; m = m.nextGroupModel()) {
			RangGroupBreaker r = specified(m);
			if (r != null && r.indexOf(cell((JRecord) record, m.getPreprocess())) < 0)
				return true;
		}
		return false;
	}

	/** The breaker of a level grouped in a specified order (with its names), else null. */
	private static RangGroupBreaker specified(GroupModel m) {
		NormalGroupBreaker b = m.isSpecifiedOrder() ? m.getBreaker() : null;
		return b instanceof RangGroupBreaker && ((RangGroupBreaker) b).names != null ? (RangGroupBreaker) b : null;
	}

	/** The record's value at the level: the name of its group for a level grouped in a specified order. */
	private static DbValue key(JRecord record, GroupModel m) {
		// When indexOf finds the cell under condition i, the key becomes a new CHAR value holding
		// getName(i), so every record in that condition shares one key. Otherwise the raw cell is
		// the key.
		DbValue cell = cell(record, m.getPreprocess());
		RangGroupBreaker r = specified(m);
		int i = r != null ? r.indexOf(cell) : -1;
		if (i < 0)
			return cell;
		DbValue name = DbValue.makeDbValue(DbValue.CHAR_DESC);
		name.setValue(r.getName(i));
		return name;
	}

	public void addRecord(JRecord record, boolean available) throws DSException {
		DataBuffer buffer = buffer();
		int kept = record.getPosition();
		// a reference buffer keeps the record's source row; the tree keeps its place among the kept records
		if (buffer != null && buffer.groupData instanceof DbBufferDataRefImpl)
			record.setPosition(buffer.position);
		// Without group data, the record is only indexed.
		if (buffer != null && buffer.groupData != null)
			buffer.groupData.addRecord(record);
		// The position must be restored because addBranchRecord files record.getPosition() in the
		// leaf, and that value must be the record's place among the kept records.
		record.setPosition(kept);
		addIndexedRecord(record, kept);
	}

	/** The data buffer that builds this tree: the one of the root's model. */
	private DataBuffer buffer() {
		GroupImpl g = this;
		// Every group climbs to the root, so the whole tree shares the root model's buffer. A root
		// model without a DataBuffer gives null, and then no record can be read.
		while (g.father != null)
			g = g.father;
		return g.model == null || !(g.model.dataBuffer instanceof DataBuffer) ? null : (DataBuffer) g.model.dataBuffer;
	}

	/**
	 * The record at that position of the group data, or, in the tree of a parallel (HDS) buffer,
	 * of the buffer of this leaf's branch; or null.
	 */
	private JRecord read(int position) {
		try {
			DataBuffer buffer = buffer();
			// With neither group data nor a parallel buffer there is nothing to read, so every
			// peek at a record gives null.
			if (buffer == null || (buffer.groupData == null && buffer.parallelBuffer == null))
				return null;
			// The reader is made once per group: on the group data when there is any, otherwise on
			// the branch buffer that branchIndex picks.
			if (recordReader == null)
				recordReader = buffer.groupData != null ? buffer.groupData.createCursor()
						: buffer.parallelBuffer.getBuffers()[branchIndex(buffer)];
			JRecord record = recordReader.createRecord();
			// The cursor is set one before the wanted position and nextRecord steps onto it; for
			// position 5 it is set to 4 and then reads the record at 5.
			recordReader.beforeFirst();
			recordReader.setPosition(position - 1);
			recordReader.nextRecord(record);
			return record;
		} catch (DSException e) {
			// A failed read gives null. aggregate and passes treat that as a record with no value,
			// and copy treats it as no record.
			return null;
		}
	}

	/** A record that only makes the tree's shape for an empty result: no record is counted. */
	public void addFakeRecord(JRecord record) {
		// A fake record goes in only while the leaf is empty, so a leaf holds at most one, and
		// hasRecord and the model counts stay untouched.
		GroupImpl leaf = leafFor(record, -1);
		if (leaf != null && leaf.records.size() == 0)
			leaf.records.addElement(record.getPosition());
	}

	/** The buffer index of the branch whose leaf model is this group's (0 for a single branch). */
	private int branchIndex(DataBuffer buffer) {
		// The groupables table maps branch names to leaf group lists. The branch whose list ends
		// in this group's model gives the buffer index, and a negative index is raised to 0.
		Hashtable groupables = buffer.parallelModel.getGroupables();
		for (Enumeration e = groupables.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (((LeafGroupList) groupables.get(name)).getLeafModel() == model)
				return Math.max(0, buffer.parallelBuffer.getIndexByName(name));
		}
		return 0;
	}

	/**
	 * The record goes to its leaf group by its position (in its branch's buffer for a parallel
	 * tree). The index (the leaf's level less the level the parallel buffer read last) is not
	 * used: records are grouped by value.
	 */
	public void addIndexedRecord(JRecord record, int index) {
		addBranchRecord(record, index, -1, null);
	}

	/**
	 * A record of a branch of a parallel tree goes, at the level where the layout splits into
	 * branches, to the sibling of the group of the first branch that heads its branch.
	 */
	public void addBranchRecord(JRecord record, int index, int siblingIdx, String branchName) {
		GroupImpl leaf = leafFor(record, siblingIdx);
		leaf.records.addElement(record.getPosition());
		// Each level on the path counts the record once. The leaf and its ancestors get hasRecord,
		// and each model's recordCount, read as 0 while negative, goes up by one, so the root
		// model counts every record.
		for (GroupImpl g = leaf; g != null; g = g.father) {
			g.hasRecord = true;
			if (g.model != null)
				g.model.recordCount = Math.max(g.model.recordCount, 0) + 1;
		}
	}

	/** The leaf group of the record, made (with the groups above it) when it is the first. */
	private synchronized GroupImpl leafFor(JRecord record, int branch) {
		// Synchronized on the group it is called on, so two threads adding the same new value
		// cannot make two children for it.
		if (recordModel == null)
			recordModel = record.getRecordModel();
		GroupImpl g = this;
		while (!g.isLeaf()) {
			GroupModel m = g.childModel();
			DbValue cell = key(record, m);
			// A null or NULL cell maps to NULL_KEY, so all such records share one group.
			Object key = cell == null || cell.isNull() ? NULL_KEY : (Object) cell;
			GroupImpl child = (GroupImpl) g.byValue.get(key);
			if (child == null) {
				child = newChild(m, g, cell, record, m.getBranchIdx());
				// The stored key is the child's cloned value, not the record's own cell, so later
				// changes to that cell cannot move the entry.
				g.byValue.put(key == NULL_KEY ? key : child.groupValue, child);
				g.subgroups.addElement(child);
			}
			// Where the layout splits into branches, a record of another branch is sent to a
			// sibling made from that branch's head model, once per value and branch. A branch of
			// -1 stays on the main child unless some head has branch -1.
			Vector heads = m instanceof ParaGroupModel ? ((ParaGroupModel) m).getSiblings() : null;
			for (int i = 0; branch != m.getBranchIdx() && heads != null && i < heads.size(); i++) {
				GroupModel head = (GroupModel) heads.elementAt(i);
				if (head.getBranchIdx() != branch)
					continue;
				if (child.getSibling(branch) == null)
					child.addSibling(branch, newChild(head, g, cell, record, branch));
				child = child.getSibling(branch);
				break;
			}
			g = child;
		}
		return g;
	}

	/** A group of the model below the father, for the record's value, in the given branch. */
	private static GroupImpl newChild(GroupModel m, GroupImpl father, DbValue cell, JRecord record, int branch) {
		// The cell is cloned so the group value stays fixed after the record moves on. groupCount,
		// read as 0 while negative, counts the groups made for the model.
		GroupImpl child = new GroupImpl(m, father, cell == null ? null : (DbValue) cell.clone(), false);
		m.groupCount = Math.max(m.groupCount, 0) + 1;
		child.dbFieldValues = values(record, m.getDBFieldIndexes());
		child.siblingIndex = branch;
		// Leaves join their LeafGroupModel's list in the order they are made, which is the order
		// of their first records.
		if (child.isLeaf() && m instanceof LeafGroupModel) {
			child.leafGroupList = ((LeafGroupModel) m).getList();
			child.leafGroupList.getLeafGroups().addElement(child);
		}
		return child;
	}

	private static DbValue cell(JRecord record, DbColDesc desc) {
		// A missing record gives null, and so does a column the record cannot give (a
		// RuntimeException), so such records fall into the NULL group.
		if (record == null)
			return null;
		try {
			return record.getCell(desc);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static DbValue[] values(JRecord record, int[] indexes) {
		if (indexes == null)
			return null;
		DbValue[] v = new DbValue[indexes.length];
		// An index outside the record's columns gives a null entry instead of an exception.
		for (int i = 0; i < indexes.length; i++)
			v[i] = indexes[i] >= 0 && indexes[i] < record.columnCount() ? (DbValue) record.getCell(indexes[i]).clone() : null;
		return v;
	}

	/** The thread that breaks the tree, on its root. */
	private volatile Thread breaker;

	/** Ends the tree: sorts every level by its model's order, applies its options and wakes the waiters. */
	public synchronized void breaking() {
		// Only the root records its thread, so that whole(), reached through isNoRecord inside
		// summarize, does not make this thread wait for its own break.
		if (father == null)
			breaker = Thread.currentThread();
		// The order matters. Children and records are sorted first, then each subgroup breaks and
		// computes its own formula values, which select then uses to filter and reorder. broken is
		// set before summarize so that getAggValue caches the summaries it computes.
		sortChildren();
		sortRecords();
		for (int i = 0; i < subgroups.size(); i++)
			((GroupImpl) subgroups.elementAt(i)).breaking();
		select();
		broken = true;
		summarize();
		// Wakes threads in waitWholeReady or whole() that are waiting on this group's monitor.
		notifyAll();
	}

	/** The values of the summary formulas of this group's level, by formula name. */
	final Hashtable formulaValues = new Hashtable();

	/** Runs the summary formulas of the group's level on its last record, with the group as their aggregate. */
	private void summarize() {
		DataBuffer b = buffer();
		// The last record supplies the environment. A group with no buffer, no formula queue, no
		// formula object or no real record keeps no formula values.
		JRecord r = b == null || b.formulaQueue == null || b.formula == null || isNoRecord() ? null : peekLastRecord(0);
		for (int p = 0; r != null && p < 2; p++) {
			// Both queue 0 and queue 1 of this level's group id are run, in that order.
			Vector q = b.formulaQueue.getSumFmlQueue(p, model.groupId);
			for (int j = 0; j < q.size(); j++) {
				JetRptFormula f = (JetRptFormula) q.elementAt(j);
				// Only formulas that the record has a cell for are run.
				if (r.indexOfCell(f.getName()) >= 0)
					synchronized (b.formula) {
						b.formula.setEnvironment(r);
						b.formula.agg = this;
						// The result is cloned so that the next run of the same formula cannot
						// change the stored value.
						formulaValues.put(f.getName(), f.exec(b.formula).clone());
					}
			}
		}
	}

	/**
	 * Keeps the subgroups that pass the group filters of their model (joined left to right by
	 * AND or OR), orders them by this model's reprocess column (a summary of each subgroup) in
	 * its reorder, then keeps the top N (or the bottom N) of them; the rest go to one group under
	 * the others' name when the model names one, and are dropped when not. A leaf keeps the first
	 * (or the last) N of its records in their sort order.
	 */
	private void select() {
		GroupModel m = childModel();
		Vector filters = m == null ? null : m.getGroupfilter();
		// Walked from the end so that drop(i) does not shift the indexes still to visit.
		for (int i = subgroups.size() - 1; filters != null && i >= 0; i--)
			if (!((GroupImpl) subgroups.elementAt(i)).passes(filters, m.getGFLogic()))
				drop(i);
		final DbColDesc re = model == null ? null : model.getReprocess();
		// -1 when there is no reprocess column. ORIGINAL also skips the sort and keeps the current
		// order.
		final int reOrder = re == null ? -1 : model.getReOrder();
		if (reOrder == GroupConstant.ASCENDING || reOrder == GroupConstant.DESCENDING)
			Collections.sort(subgroups, new Comparator() {
				public int compare(Object a, Object b) {
					int c = compareValues(((GroupImpl) a).valueOf(re), ((GroupImpl) b).valueOf(re));
					return reOrder == GroupConstant.DESCENDING ? -c : c;
				}
			});
		// Top N wins when it is set, otherwise bottom N applies; zero or less means no cut.
		int n = model == null ? -1 : model.getTopN() > 0 ? model.getTopN() : model.getBottomN();
		// A leaf trims its records instead. With 7 records and top 3 it removes 4 from the end;
		// with bottom 3 it removes 4 from the front.
		for (int i = isLeaf() && n > 0 ? records.size() - n : 0; i > 0; i--)
			records.removeElement(records.elementAt(model.getTopN() > 0 ? records.size() - 1 : 0));
		// No subgroup is cut when N is at least the number of subgroups.
		if (n <= 0 || n >= subgroups.size())
			return;
		GroupImpl others = model.getOtherName() == null ? null
				: new GroupImpl(m, this, DbValue.makeDbValue(DbValue.CHAR_DESC), false);
		boolean top = model.getTopN() > 0;
		// With 5 subgroups, top 2 drops indexes 4, 3 and 2, and bottom 2 drops 2, 1 and 0. Because
		// take puts each dropped group's content at the front, the others group holds that content
		// in its old order.
		for (int i = top ? subgroups.size() - 1 : subgroups.size() - n - 1; i >= (top ? n : 0); i--) {
			GroupImpl g = (GroupImpl) subgroups.elementAt(i);
			drop(i);
			if (others != null)
				others.take(g);
		}
		if (others != null) {
			// The name is set after the take. The group is marked broken and summarized here
			// because it was not among the subgroups broken earlier.
			others.groupValue.setValue(model.getOtherName());
			others.broken = true;
			others.summarize();
			subgroups.addElement(others);
		}
	}

	/** Takes the records and subgroups of a group left out of the top or bottom N, at the front. */
	private void take(GroupImpl g) {
		hasRecord |= g.hasRecord;
		for (int i = g.records.size() - 1; i >= 0; i--)
			records.insertElementAt(g.records.elementAt(i), 0);
		// Moved subgroups get this group as their father, so climbing from them reaches the others
		// group.
		for (int i = g.subgroups.size() - 1; i >= 0; i--) {
			((GroupImpl) g.subgroups.elementAt(i)).father = this;
			subgroups.insertElementAt(g.subgroups.elementAt(i), 0);
		}
		// The others group takes the first leaf group list it meets and joins that list once.
		if (g.leafGroupList != null && leafGroupList == null) {
			leafGroupList = g.leafGroupList;
			leafGroupList.getLeafGroups().addElement(this);
		}
	}

	/** Takes subgroup i out of the tree (and a leaf out of its leaf group list). */
	private void drop(int i) {
		GroupImpl g = (GroupImpl) subgroups.elementAt(i);
		subgroups.removeElementAt(i);
		// Removing g from the values view also removes its entry from byValue, whatever key it was
		// stored under.
		byValue.values().remove(g);
		if (g.leafGroupList != null)
			g.leafGroupList.getLeafGroups().removeElement(g);
	}

	/** Whether the records of the group pass the filters, joined left to right by the logic (AND, OR). */
	private boolean passes(Vector filters, Vector logic) {
		Aggregation[] fs = new Aggregation[filters.size()];
		// Each filter is cloned so every subgroup aggregates from a fresh state, since the model's
		// filters are shared by all its groups.
		for (int i = 0; i < fs.length; i++)
			fs[i] = (Aggregation) ((Aggregation) filters.elementAt(i)).clone();
		int[] all = allRecords();
		for (int j = 0; j < all.length; j++) {
			JRecord r = read(all[j]);
			for (int i = 0; i < fs.length; i++) {
				int c = r == null ? -1 : r.indexOfCell(fs[i].getAggDesc().fieldname);
				// A record that cannot be read, or that lacks the filter's field, adds null.
				fs[i].add(c < 0 ? null : r.getCell(c));
			}
		}
		boolean result = true;
		for (int i = 0; i < fs.length; i++) {
			boolean b = ((DbBit) fs[i].getValue()).get();
			// Filters are joined left to right with no precedence, and logic i-1 joins filter i.
			// Results true, false, true with OR, AND give (true OR false) AND true, which is true.
			result = i == 0 ? b : "OR".equalsIgnoreCase((String) logic.elementAt(i - 1)) ? result || b : result && b;
		}
		return result;
	}

	/** The group's value of a column: its summary formula's value by that name, else the column in its first record. */
	private DbValue valueOf(DbColDesc desc) {
		DbValue v = (DbValue) formulaValues.get(desc.getColName());
		return v != null ? v : cell(peekFirstRecord(0), desc);
	}

	/** Orders the records of a leaf by the sort group of its leaf model, level by level. */
	private void sortRecords() {
		GroupModel sort = model instanceof LeafGroupModel && isLeaf() ? ((LeafGroupModel) model).getSortGroupInLeaf() : null;
		final Vector levels = new Vector();
		// Levels without a preprocess column are skipped, so they add no key.
		for (GroupModel m = sort; m != null; m = m.nextGroupModel())
			if (m.getPreprocess() != null)
				levels.addElement(m);
		int n = records.size();
		if (levels.isEmpty() || n < 2)
			return;
		// Every key is read once before sorting, so the sort costs n record reads rather than a
		// read on each compare.
		final DbValue[][] keys = new DbValue[n][levels.size()];
		Integer[] order = new Integer[n];
		int[] positions = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = new Integer(i);
			positions[i] = records.elementAt(i);
			JRecord r = read(positions[i]);
			for (int j = 0; r != null && j < levels.size(); j++)
				keys[i][j] = cell(r, ((GroupModel) levels.elementAt(j)).getPreprocess());
		}
		// Arrays.sort on objects is stable, and a DESCENDING level reverses only that level. Keys
		// (A,1), (A,2), (B,0) with the second level descending sort to (A,2), (A,1), (B,0).
		java.util.Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				for (int j = 0; j < levels.size(); j++) {
					int c = compareValues(keys[((Integer) a).intValue()][j], keys[((Integer) b).intValue()][j]);
					if (c != 0)
						return ((GroupModel) levels.elementAt(j)).getOrderBeforeGrouping() == GroupConstant.DESCENDING ? -c : c;
				}
				return 0;
			}
		});
		// The sorted indexes are mapped back to the positions saved before sorting.
		for (int i = 0; i < n; i++)
			records.setElementAt(positions[order[i].intValue()], i);
	}

	private void sortChildren() {
		GroupModel m = childModel();
		if (m == null || subgroups.size() < 2)
			return;
		final RangGroupBreaker r = specified(m);
		// A specified-order level sorts groups by each name's index in the breaker's list and
		// ignores the model's order.
		if (r != null) {
			Collections.sort(subgroups, new Comparator() {
				public int compare(Object a, Object b) {
					return r.indexOfName(((GroupImpl) a).groupValue.toString()) - r.indexOfName(((GroupImpl) b).groupValue.toString());
				}
			});
			return;
		}
		final int order = m.getOrderBeforeGrouping();
		// ORIGINAL and any other order keep the groups in the order their first records arrived.
		if (order != GroupConstant.ASCENDING && order != GroupConstant.DESCENDING)
			return;
		Collections.sort(subgroups, new Comparator() {
			public int compare(Object a, Object b) {
				int c = compareValues(((GroupImpl) a).groupValue, ((GroupImpl) b).groupValue);
				return order == GroupConstant.DESCENDING ? -c : c;
			}
		});
	}

	/** Ascending order of two values, a null or NULL value first. */
	private static int compareValues(DbValue x, DbValue y) {
		// Null and NULL values come first in ascending order, and so last when a caller negates
		// for DESCENDING; two nulls compare equal.
		return x == null || x.isNull() ? (y == null || y.isNull() ? 0 : -1) : (y == null || y.isNull() ? 1 : x.compareTo(y));
	}

	public synchronized void abort() {
		// broken is set as well, so waiters and whole() stop waiting, and isAvail then reports
		// false.
		aborted = true;
		broken = true;
		notifyAll();
	}

	public boolean isBreak() {
		return broken;
	}

	public synchronized void waitWholeReady() {
		// Waits on this group's monitor, which breaking notifies when this group's own break ends.
		// An interrupt ends the wait early.
		while (!broken) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public GroupImpl getSibling(int index) {
		return (GroupImpl) siblings.get(new Integer(index));
	}

	public void addSibling(int index, GroupImpl sibling) {
		siblings.put(new Integer(index), sibling);
	}

	/**
	 * Only the structure is emptied; formula values and cached summaries stay.
	 */
	public void clear() {
		subgroups.removeAllElements();
		byValue.clear();
		records.removeAllElements();
		siblings.clear();
	}

	public void clearMem() {
		clear();
	}

	// Group

	public DbValue getGroupValue() {
		return groupValue;
	}

	/**
	 * Gives the values from the top level down to this group, root excluded; a group B under A
	 * gives [A, B].
	 */
	public DbValue[] getGroupLevelValues() {
		Vector v = new Vector();
		for (GroupImpl g = this; g != null && !g.isRoot; g = g.father)
			v.insertElementAt(g.groupValue, 0);
		return (DbValue[]) v.toArray(new DbValue[v.size()]);
	}

	public DbValue[] getDbFieldValues() {
		return dbFieldValues;
	}

	public String getGroupByName() {
		return model == null ? null : model.getGroupByName();
	}

	public DbValue getGroupName() {
		return groupValue;
	}

	public DbValue getSortValue() {
		return groupValue;
	}

	public GroupModel getGroupModel() {
		return model;
	}

	public boolean hasGlobalF() {
		return false;
	}

	public Group getParent() {
		return father;
	}

	public Vector getBranchIdxes() {
		Vector v = new Vector();
		v.addElement(new Integer(siblingIndex));
		return v;
	}

	public int getBranchIdx() {
		return siblingIndex;
	}

	/** The child at the cursor (a Group, or the record at a leaf), then the next; the group end after the last. */
	public synchronized Object fetch() {
		whole();
		// At the end the cursor does not advance, so every later call returns the group end again.
		Object o = peekOut(cursor);
		if (o != DataBuffer.groupEnd)
			cursor++;
		return o;
	}

	/** The subgroup at the cursor, then the next; the group end (type 2) after the last. */
	public synchronized Group fetchGroup() {
		whole();
		// A leaf holds records, not groups, so it gives the group end at once.
		Object o = isLeaf() ? null : peek(cursor);
		if (o == null)
			return DataBuffer.groupEnd;
		cursor++;
		return (Group) o;
	}

	/**
	 * Waits while the data buffer's thread still fills the tree, until its root is broken or
	 * aborted: the tree is sorted and summed only when it breaks. The breaking thread (a reader
	 * may hold the root too) and a single-thread buffer, which has filled it already, go on at once.
	 */
	private void whole() {
		DataBuffer b = buffer();
		// A single-thread buffer or a tree without a buffer never waits.
		GroupImpl r = b == null || b.singleThread ? null : b.root;
		// Polls every 50 ms instead of relying on a notify: this group's notifyAll comes when its
		// own break ends, before the root's flag is set. wait also releases this group's lock, so
		// breaking can take it.
		while (r != null && !r.broken && r.breaker != Thread.currentThread()) {
			try {
				wait(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait, and the caller then reads the tree as it stands.
				return;
			}
		}
	}

	public Group fetchGroup(int byLevel) {
		// The level is ignored, and the next subgroup at the cursor is returned.
		return fetchGroup();
	}

	public Group fetchSibling(int byLevel) {
		// The level is used as the branch index of the sibling.
		return getSibling(byLevel);
	}

	/** The record at the cursor of a leaf, then the next; null at the end or above the leaves. */
	public synchronized JRecord fetchRecord() {
		whole();
		// Above the leaves no record is fetched and the cursor stays put.
		if (!isLeaf() || cursor >= records.size())
			return null;
		return read(records.elementAt(cursor++));
	}

	public Group peek(int[][] idx) throws DSException {
		return peek(idx, false);
	}

	/** Walks down by the first index of each row; null (or, with bThrow, DSException) when out of range. */
	public Group peek(int[][] idx, boolean bThrow) throws DSException {
		Group g = this;
		// Only the first entry of each row is used: {{2},{0}} gives subgroup 0 of subgroup 2. A
		// record or an index out of range ends the walk with null.
		for (int i = 0; idx != null && i < idx.length && g != null; i++) {
			Object o = g.peek(idx[i][0]);
			g = o instanceof Group ? (Group) o : null;
		}
		if (g == null && bThrow)
			throw new DSException("no group at that index");
		return g;
	}

	/** Child i (a Group, or the record at a leaf); for a negative i (no branch) the child at the cursor, or the group end after the last. */
	public Object peek(int i) {
		// Follows the same path as fetch, without moving the cursor.
		if (i < 0)
			return peekOut(cursor);
		// At a leaf the index picks a record position, and the record is read from the buffer.
		if (isLeaf())
			return i < records.size() ? read(records.elementAt(i)) : null;
		return i >= 0 && i < subgroups.size() ? subgroups.elementAt(i) : null;
	}

	public Object peek(int i, int j) {
		Object o = peek(i);
		return o instanceof Group ? ((Group) o).peek(j) : null;
	}

	/** Child i, or the group end after the last. */
	public Object peekOut(int i) {
		Object o = peek(i);
		return o != null ? o : DataBuffer.groupEnd;
	}

	/** Child i, taken in the given branch where it has a sibling of that branch; the group end after the last. */
	public Object peekOut(int i, int branch) {
		Object o = peekOut(i);
		// Only groups are swapped for their branch sibling; records and the group end pass through
		// unchanged.
		return o instanceof GroupImpl && ((GroupImpl) o).getSibling(branch) != null ? ((GroupImpl) o).getSibling(branch) : o;
	}

	public void peekFirstRecord(JRecord r) {
		// The boolean result is dropped, so r stays as it was when the group has no record.
		peekFirstAvailRecord(r);
	}

	/** Copies the group's first record into r; false when it has none. */
	public boolean peekFirstAvailRecord(JRecord r) {
		int[] all = allRecords();
		// allRecords lists a group's own records before its subgroups', depth first, so index 0 is
		// the first record in sorted order.
		return all.length > 0 && copy(read(all[0]), r);
	}

	public boolean peekLastRecord(JRecord r) {
		int[] all = allRecords();
		return all.length > 0 && copy(read(all[all.length - 1]), r);
	}

	private static boolean copy(JRecord from, JRecord to) {
		if (from == null)
			return false;
		// Cells are copied with set into r's own cells, up to the smaller of the two column
		// counts, so r keeps its cell objects.
		to.setPosition(from.getPosition());
		for (int i = 0; i < from.columnCount() && i < to.columnCount(); i++)
			to.getCell(i).set(from.getCell(i));
		return true;
	}

	public JRecord peekFirstRecord(int rm) {
		// Unlike the boolean form, this returns the record object read from the buffer rather than
		// filling one given by the caller.
		int[] all = allRecords();
		return all.length == 0 ? null : read(all[0]);
	}

	public JRecord peekLastRecord(int rm) {
		int[] all = allRecords();
		return all.length == 0 ? null : read(all[all.length - 1]);
	}

	public synchronized int groupNumber() {
		// Waits for the tree to break, whereas availGroupNumber counts the subgroups present now.
		whole();
		return subgroups.size();
	}

	public int availGroupNumber() {
		return subgroups.size();
	}

	public int totalGroupNumber() {
		// Counts every group below this one at all depths, but not this group and not its
		// siblings.
		int n = subgroups.size();
		for (int i = 0; i < subgroups.size(); i++)
			n += ((GroupImpl) subgroups.elementAt(i)).totalGroupNumber();
		return n;
	}

	public int sizeOfRecords() {
		return allRecords().length;
	}

	public int sizeOfRecords(int i) {
		// A subgroup gives its record count, a record at a leaf counts as 1, and an index out of
		// range counts as 0.
		Object o = peek(i);
		return o instanceof Group ? ((Group) o).sizeOfRecords() : (o == null ? 0 : 1);
	}

	public int size() {
		// Counts records at a leaf and subgroups elsewhere.
		return isLeaf() ? records.size() : subgroups.size();
	}

	public void dump(PrintWriter out) {
		dump(out, "");
		out.flush();
	}

	private void dump(PrintWriter out, String indent) {
		out.println(indent + (isRoot ? "root" : String.valueOf(groupValue)) + (isLeaf() ? " records " + records : ""));
		for (int i = 0; i < subgroups.size(); i++)
			((GroupImpl) subgroups.elementAt(i)).dump(out, indent + "  ");
	}

	public void resetCursor() {
		cursor = 0;
	}

	public void setCursor(int toCursor) {
		cursor = toCursor;
	}

	public synchronized boolean isAvail() {
		// Waits for the break first, so false means the tree was aborted.
		whole();
		return !aborted;
	}

	public Group dup() {
		// A shallow copy: the subgroup objects are shared and still name the original as their
		// father, and the record positions are copied. The cursor, reader, siblings, leaf list,
		// formula values and cached summaries start empty.
		GroupImpl g = new GroupImpl(model, father, groupValue, isRoot);
		g.dbFieldValues = dbFieldValues;
		g.subgroups.addAll(subgroups);
		g.byValue.putAll(byValue);
		for (int i = 0; i < records.size(); i++)
			g.records.addElement(records.elementAt(i));
		g.broken = broken;
		g.hasRecord = hasRecord;
		g.siblingIndex = siblingIndex;
		return g;
	}

	public Group deepDup() {
		// Replaces the shared subgroups with deep copies whose father is the copy, so record
		// positions are copied at every level; siblings are not copied.
		GroupImpl g = (GroupImpl) dup();
		g.subgroups.removeAllElements();
		for (int i = 0; i < subgroups.size(); i++) {
			GroupImpl c = (GroupImpl) ((GroupImpl) subgroups.elementAt(i)).deepDup();
			c.father = g;
			g.subgroups.addElement(c);
		}
		return g;
	}

	public LeafGroupList[] getLGList() {
		// Taken from the last leaf of this group's model chain, which gives one list or none.
		GroupModel leaf = model == null ? null : model.getLastLeaf();
		return leaf instanceof LeafGroupModel ? new LeafGroupList[] { ((LeafGroupModel) leaf).getList() } : new LeafGroupList[0];
	}

	public int[] allRecords() {
		IntVector all = new IntVector();
		collect(all);
		all.trimToSize();
		return all.getAllElements();
	}

	private void collect(IntVector all) {
		for (int i = 0; i < records.size(); i++)
			all.addElement(records.elementAt(i));
		for (int i = 0; i < subgroups.size(); i++)
			((GroupImpl) subgroups.elementAt(i)).collect(all);
	}

	public int[] allRecords(int level) {
		return allRecords();
	}

	/**
	 * A new Vector of the siblings, in no set order, since they come from a Hashtable.
	 */
	public Vector getSiblings() {
		return new Vector(siblings.values());
	}

	public Vector getAvailSiblings() {
		return getSiblings();
	}

	public synchronized Group get(int i) {
		whole();
		return i >= 0 && i < subgroups.size() ? (Group) subgroups.elementAt(i) : null;
	}

	public Vector getSubgroups() {
		// Returns the live vector, so changing it changes the tree.
		return subgroups;
	}

	public Vector getAvailSubgroups() {
		return subgroups;
	}

	/** The subgroups: a leaf's records are no nodes of the group tree. */
	public Vector getChildren() {
		return subgroups;
	}

	/** The next leaf group after this one in the tree, or null. */
	public Group nextLeaf() {
		GroupImpl g = this;
		// Climbs until an ancestor has a later subgroup, then goes down through first subgroups.
		// With leaves L1 and L2 under A and L3 under B, L2 gives L3 and L3 gives null.
		while (g.father != null) {
			int i = g.father.subgroups.indexOf(g);
			if (i + 1 < g.father.subgroups.size()) {
				GroupImpl n = (GroupImpl) g.father.subgroups.elementAt(i + 1);
				while (!n.isLeaf() && n.subgroups.size() > 0)
					n = (GroupImpl) n.subgroups.elementAt(0);
				return n;
			}
			g = g.father;
		}
		return null;
	}

	public IntVector getRecordIndexs() {
		return records;
	}

	/** The cursor over the data buffer's group data, or null. */
	public JDbBufferCursor getDbBuffer() {
		DataBuffer buffer = buffer();
		// Returns the group data cursor held by the buffer, which is separate from the reader this
		// group makes in read.
		return buffer == null ? null : buffer.groupCursor;
	}

	public JParallelDbBuffer getParaDbBuffer() {
		DataBuffer buffer = buffer();
		return buffer == null ? null : buffer.parallelBuffer;
	}

	public synchronized boolean isNoRecord() {
		whole();
		return !hasRecord;
	}

	/** 1 for a group that keeps records, 0 for one that keeps groups. */
	public int getGroupType() {
		return isLeaf() ? 1 : 0;
	}

	public DbValue getAggValue(int level, int j) {
		return null;
	}

	private final Hashtable aggValues = new Hashtable();

	/**
	 * The summary over the records of this group (or of the ancestor grouping by desc.groupName, or
	 * of the one -n levels up for a dynamic summary of level -n):
	 * 0 sum, 1 count, 2 average, 3 maximum, 4 minimum, 5 distinct count, 6 standard deviation,
	 * 7 population standard deviation, 8 variance, 9 population variance; null values are skipped,
	 * and a sum or average over no value is NULL.
	 */
	public synchronized DbValue getAggValue(AggDesc desc) {
		whole();
		if (desc == null || desc.fieldname == null)
			return null;
		GroupImpl g = this;
		if (desc.isDynamicSummary()) {
			// A dynamic summary's group name holds a negative level, so -2 climbs two fathers,
			// stopping at the root.
			for (int up = -Integer.parseInt(desc.groupName); up > 0 && g.father != null; up--)
				g = g.father;
		} else if (desc.groupName != null && desc.groupName.length() > 0) {
			// Climbs to the nearest group, this one included, whose model groups by that name
			// ignoring case, and stops at the root when none does.
			while (g != null && !g.isRoot && !desc.groupName.equalsIgnoreCase(g.getGroupByName()))
				g = g.father;
			if (g == null)
				g = this;
		} else {
			// With no group name, the summary covers the whole tree from the root.
			while (g.father != null)
				g = g.father;
		}
		// The key joins the aggregation code and the upper-cased field, such as 0;AMOUNT, so field
		// names that differ only in case share one entry on the group the summary covers.
		String key = desc.aggCode + ";" + desc.fieldname.toUpperCase();
		DbValue cached = (DbValue) g.aggValues.get(key);
		if (cached != null)
			return cached;
		DbValue v = g.aggregate(desc.aggCode, desc.fieldname);
		// Only non-null results of a broken group are cached, so a value read while the tree is
		// still filling is computed again later.
		if (v != null && g.broken)
			g.aggValues.put(key, v);
		return v;
	}

	private DbValue aggregate(int code, String field) {
		int[] all = allRecords();
		long n = 0;
		double sum = 0, squares = 0;
		DbValue max = null, min = null;
		java.util.HashSet distinct = new java.util.HashSet();
		// One pass gathers everything. NULL and unreadable cells are skipped; every other value
		// counts and goes to the distinct set and to max and min, while only Number values add to
		// the sum and the sum of squares.
		for (int i = 0; i < all.length; i++) {
			JRecord r = read(all[i]);
			DbValue c = r == null ? null : r.getCell(field);
			if (c == null || c.isNull())
				continue;
			n++;
			distinct.add(c.getObject());
			Object o = c.getObject();
			if (o instanceof Number) {
				double d = ((Number) o).doubleValue();
				sum += d;
				squares += d * d;
			}
			if (max == null || c.compareTo(max) > 0)
				max = (DbValue) c.clone();
			if (min == null || c.compareTo(min) < 0)
				min = (DbValue) c.clone();
		}
		switch (code) {
		case 0:
			// For the values 2, 4 and 4 this gives sum 10, count 3, average 3.33, distinct count
			// 2, maximum 4 and minimum 2.
			return n == 0 ? number(null) : number(new Double(sum));
		case 1:
			return number(new Long(n));
		case 2:
			return n == 0 ? number(null) : number(new Double(sum / n));
		case 3:
			// Maximum and minimum are clones of the cells, and are plain null when no value was
			// found.
			return max;
		case 4:
			return min;
		case 5:
			return number(new Long(distinct.size()));
		case 6:
		case 7:
		case 8:
		case 9: {
			// Sample measures divide by n-1 and population ones by n, so a single value gives NULL
			// for codes 6 and 8. For 2, 4, 4 the sample variance is (36 - 3 x 3.33 x 3.33) / 2 =
			// 1.33, and the population variance is 0.89.
			long d = (code == 7 || code == 9) ? n : n - 1;
			if (d <= 0)
				return number(null);
			double mean = sum / n;
			// Math.max keeps rounding error from giving a slightly negative variance.
			double var = Math.max(0, (squares - n * mean * mean) / d);
			return number(new Double((code == 6 || code == 7) ? Math.sqrt(var) : var));
		}
		default:
			return null;
		}
	}

	private static DbValue number(Object value) {
		// A Long makes an INTEGER value, and anything else, null included, makes a DOUBLE value.
		// The number is set from its string form, and null sets no value.
		DbValue v = DbValue.makeDbValue(new DbColDesc(null, value instanceof Long ? java.sql.Types.INTEGER
				: java.sql.Types.DOUBLE, 0, 0, java.sql.DatabaseMetaData.columnNullableUnknown));
		v.setValue(value == null ? null : value.toString());
		return v;
	}

	public void setFormulaValue(int pos, DbValue value) {
	}

	public boolean sortComplete(int start, int end) {
		return true;
	}

	public QuickSortableNode nodeAt(int idx) {
		// Goes through get, so it waits for the tree to break.
		return (QuickSortableNode) get(idx);
	}

	public void swap(int idx1, int idx2) {
		// Swaps subgroups only; byValue is untouched, so lookups by value still find the same
		// groups.
		Object a = subgroups.elementAt(idx1);
		subgroups.setElementAt(subgroups.elementAt(idx2), idx1);
		subgroups.setElementAt(a, idx2);
	}
}
