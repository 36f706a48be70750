/*
 * Walks the group tree depth first. At each node, sort takes the node's level from its group
 * model, reorders the subgroups Vector in place by group value, and reorders the node's record
 * index list through sortRecords. It then recurses into the subgroups in their new order. The tree
 * passed in is changed in place.
 */
package jet.dataengine.api;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * Sorts a group tree as a browsing user asks: sortInfos[0] holds, by group level, how the
 * subgroups of the groups of that level are ordered (by their group values); sortInfos[1] holds,
 * by leaf level, how the records of the groups of that level are ordered (by their cells). Order
 * 0 is ascending, 1 descending; NULL comes first. The sort is done in memory.
 */
public class SortProcessor {

	public SortProcessor() {
	}

	public void doSort(IntKeyHashtable[] sortInfos, Group group, int sortMemory) {
		if (sortInfos == null || group == null)
			return;
		// A one-entry array sorts groups only. sortInfos[0] may itself be null, which skips group
		// sorting.
		sort(group, sortInfos[0], sortInfos.length > 1 ? sortInfos[1] : null);
	}

	private void sort(Group g, IntKeyHashtable groupSorts, IntKeyHashtable recordSorts) {
		int level = g.getGroupModel() == null ? 0 : g.getGroupModel().getGroupIndex();
		final SortInfo gs = groupSorts == null ? null : (SortInfo) groupSorts.get(level);
		Vector subs = g.getSubgroups();
		if (gs != null && subs != null && subs.size() > 1) {
			// Subgroups are ordered by the first order only; when no orders are given they go
			// ascending.
			final int order = gs.getOrders().length > 0 ? gs.getOrders()[0] : 0;
			Collections.sort(subs, new Comparator() {
				public int compare(Object a, Object b) {
					int c = compareValues(((Group) a).getGroupValue(), ((Group) b).getGroupValue());
					// Negating reverses the result for descending order, which also moves NULL
					// group values to the end.
					return order == 1 ? -c : c;
				}
			});
		}
		SortInfo rs = recordSorts == null ? null : (SortInfo) recordSorts.get(level);
		if (rs != null)
			sortRecords(g, rs);
		for (int i = 0; subs != null && i < subs.size(); i++)
			sort((Group) subs.elementAt(i), groupSorts, recordSorts);
	}

	/** Orders the record indexes of the group by the cells of the sort columns. */
	private void sortRecords(Group g, SortInfo info) {
		IntVector indexes = g.getRecordIndexs();
		JDbBufferCursor cursor = g.getDbBuffer();
		if (indexes == null || cursor == null || indexes.size() < 2)
			return;
		final DbColDesc[] cols = info.getColumns();
		final int[] orders = info.getOrders();
		Vector rows = new Vector();
		try {
			for (int i = 0; i < indexes.size(); i++) {
				JRecord r = cursor.createRecord();
				r.setPosition(indexes.elementAt(i));
				r.refresh();
				// Each row pairs the cloned cells of the sort columns with the original record
				// index, so after sorting the indexes can be written back in key order.
				DbValue[] key = new DbValue[cols.length + 1];
				for (int c = 0; c < cols.length; c++) {
					DbValue v = r.getCell(cols[c].getColName());
					key[c] = v == null ? null : (DbValue) v.clone();
				}
				rows.addElement(new Object[] { key, Integer.valueOf(indexes.elementAt(i)) });
			}
		} catch (DSException e) {
			// records that cannot be read leave the group in its order
			return;
		}
		Collections.sort(rows, new Comparator() {
			public int compare(Object a, Object b) {
				DbValue[] x = (DbValue[]) ((Object[]) a)[0], y = (DbValue[]) ((Object[]) b)[0];
				for (int c = 0; c < cols.length; c++) {
					int r = compareValues(x[c], y[c]);
					// Columns are compared in turn, and the first that differs decides, reversed
					// when its order is 1. For example, keys (A,1) and (A,2) with orders {0,1} put
					// (A,2) first.
					if (r != 0)
						return orders[c] == 1 ? -r : r;
				}
				return 0;
			}
		});
		for (int i = 0; i < rows.size(); i++)
			indexes.setElementAt(((Integer) ((Object[]) rows.elementAt(i))[1]).intValue(), i);
	}

	private static int compareValues(DbValue a, DbValue b) {
		boolean an = a == null || a.isNull(), bn = b == null || b.isNull();
		if (an || bn)
			return an == bn ? 0 : an ? -1 : 1;
		return a.compareTo(b);
	}
}
