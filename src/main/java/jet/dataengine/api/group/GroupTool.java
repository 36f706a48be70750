/*
 * Static helpers that walk group trees. Each Group holds subgroups, a group value, the model of
 * its level and the positions of its records in a database buffer. Lookups go down one level at a
 * time and match values with same(), which treats two nulls as equal. Value lists gather the
 * distinct values of one level across several trees into a one-column buffer. The extreme-value
 * and go-to methods read each record through a cursor record that is positioned by record number
 * and then refreshed. No state is kept between calls.
 */
package jet.dataengine.api.group;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupModel;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.RecordImplCompareAble;

/**
 * Reads group trees: finds the group a chain of group values leads to, lists the values a level
 * of the trees takes, and gives the records under a group as a result set.
 */
public class GroupTool {

	/**
	 * No instances can be made; every member is static.
	 */
	private GroupTool() {
	}

	/**
	 * The group below root reached by taking, level by level, the subgroup whose value equals
	 * values[i] (in branch branchIndexes[i] of a parallel layout; -1 for any branch). Null when a
	 * level has no such subgroup.
	 */
	public static Group findGroupByGroupValues(int[] branchIndexes, DbValue[] values, Group root) throws DSException {
		// Each pass of the loop moves g one level down. When a level has no match, g becomes null,
		// the loop ends and null is returned. An empty values array returns root unchanged.
		Group g = root;
		for (int i = 0; g != null && i < values.length; i++) {
			Vector subs = g.getSubgroups();
			Group found = null;
			for (int j = 0; subs != null && j < subs.size() && found == null; j++) {
				Group s = (Group) subs.elementAt(j);
				// The branch filter applies only when this level has an index that is not
				// negative. For example, branchIndexes {1, -1} keeps level 0 to branch 1 and lets
				// level 1 match any branch.
				if (branchIndexes != null && i < branchIndexes.length && branchIndexes[i] >= 0
						&& s.getBranchIdx() != branchIndexes[i])
					continue;
				// The first matching subgroup in order wins, because the inner loop stops as soon
				// as found is set.
				if (same(s.getGroupValue(), values[i]))
					found = s;
			}
			g = found;
		}
		return g;
	}

	/**
	 * Two values count as the same when both are a null reference or a SQL null, and a null never
	 * equals a non-null value. Two non-null values are compared with compareTo.
	 */
	private static boolean same(DbValue a, DbValue b) {
		if (a == null || a.isNull())
			return b == null || b.isNull();
		return b != null && !b.isNull() && a.compareTo(b) == 0;
	}

	/**
	 * The values the level grouping by groupName takes in the groups that are shown (filtered and
	 * ordered as the report asks), each once, in the order of the trees; sorted ascending instead
	 * when stByUser is false.
	 */
	public static JDbBufferData getValueList(Group[] groups, GroupModel[] leafModels, String groupName,
			boolean stByUser) throws DSException {
		return valueList(groups, leafModels, groupName, stByUser, true);
	}

	/** As getValueList over all groups, those filtered out included. */
	public static JDbBufferData getOriginalValueList(Group[] groups, GroupModel[] leafModels, String groupName,
			boolean stByUser) throws DSException {
		return valueList(groups, leafModels, groupName, stByUser, false);
	}

	/**
	 * Walks the trees in step with leafModels, reading tree i at the level found from
	 * leafModels[i]. Trees without that level, or with a null root, are skipped.
	 */
	private static JDbBufferData valueList(Group[] groups, GroupModel[] leafModels, String groupName,
			boolean stByUser, boolean availOnly) throws DSException {
		Vector values = new Vector();
		DbColDesc desc = null;
		for (int i = 0; i < groups.length; i++) {
			// When leafModels is null or shorter than groups, the leaf is null, so that tree is
			// skipped.
			GroupModel level = findLevel(leafModels == null || i >= leafModels.length ? null : leafModels[i], groupName);
			if (level == null || groups[i] == null)
				continue;
			// Only the first tree that has the level supplies the column description; later trees
			// are not consulted.
			if (desc == null)
				desc = level.groupColumn;
			collect(groups[i], level.groupId, availOnly, values);
		}
		// Nulls sort first, so {B, null, A} becomes {null, A, B}. When stByUser is true, values
		// keep the order in which they first appear in the trees.
		if (!stByUser) {
			Collections.sort(values, new Comparator() {
				public int compare(Object a, Object b) {
					DbValue x = (DbValue) a, y = (DbValue) b;
					if (x.isNull())
						return y.isNull() ? 0 : -1;
					return y.isNull() ? 1 : x.compareTo(y);
				}
			});
		}
		// When no tree has the level, the column falls back to a VARCHAR named groupName, with
		// precision and scale 0 and nullable 1 (the JDBC nullable code). The buffer then has no
		// rows.
		DbColDesc col = desc == null ? new DbColDesc(groupName, java.sql.Types.VARCHAR, 0, 0, 1)
				: new DbColDesc(desc.getColName(), desc.sqlType, desc.precision, desc.scale, desc.nullable);
		col.setColIndex(0);
		DbColDesc[] cols = new DbColDesc[] { col };
		DbBufferDataImpl data = new DbBufferDataImpl(new RecordModelInfo(cols), 0, 0);
		for (int i = 0; i < values.size(); i++) {
			// Each value gets its own record, built on the same column array.
			JRecord r = new RecordImplCompareAble(cols);
			r.getCell(0).set((DbValue) values.elementAt(i));
			data.addRecord(r);
		}
		// finish() is called only after the last record has been added, and before the buffer is
		// returned.
		data.finish();
		return data;
	}

	/** The model of the layout that groups by the name, from the leaf up; null when none does. */
	private static GroupModel findLevel(GroupModel leaf, String groupName) {
		// Climbs from the leaf through prevGroupModel, so the lowest matching level wins. The name
		// is matched, ignoring case, against both the short and the full group-by name. A null
		// name returns null at once.
		for (GroupModel m = leaf; m != null && groupName != null; m = m.prevGroupModel()) {
			if (groupName.equalsIgnoreCase(m.getGroupByName()) || groupName.equalsIgnoreCase(m.getFullGroupByName()))
				return m;
		}
		return null;
	}

	/**
	 * Gathers distinct values depth-first. A subgroup whose model id equals levelId adds its value
	 * unless a same() match is already in values, and its children are not visited. A subgroup
	 * with no model, or with a smaller id, is searched deeper. A subgroup with a larger id is
	 * skipped.
	 */
	private static void collect(Group g, int levelId, boolean availOnly, Vector values) {
		Vector subs = availOnly ? g.getAvailSubgroups() : g.getSubgroups();
		for (int i = 0; subs != null && i < subs.size(); i++) {
			Group s = (Group) subs.elementAt(i);
			GroupModel m = s.getGroupModel();
			if (m != null && m.groupId == levelId) {
				DbValue v = s.getGroupValue();
				boolean seen = false;
				// A linear search keeps first-seen order. The cost grows with the square of the
				// number of distinct values, and a null is added at most once.
				for (int k = 0; k < values.size() && !seen; k++)
					seen = same((DbValue) values.elementAt(k), v);
				if (!seen)
					values.addElement(v);
			} else if (m == null || m.groupId < levelId) {
				collect(s, levelId, availOnly, values);
			}
		}
	}

	/** The n largest distinct values of the column over the records of the group, largest first. */
	public static DbValue[] getTopNValues(int n, String colName, Group group) throws DSException {
		return extremes(n, colName, group, true);
	}

	/** The n smallest distinct values of the column over the records of the group, smallest first. */
	public static DbValue[] getBottomNValues(int n, String colName, Group group) throws DSException {
		return extremes(n, colName, group, false);
	}

	private static DbValue[] extremes(int n, String colName, Group group, final boolean top) throws DSException {
		Vector values = new Vector();
		// A null group, a null buffer or a null record list gives an empty array.
		JDbBufferCursor cursor = group == null ? null : group.getDbBuffer();
		int[] records = group == null ? null : group.allRecords();
		for (int i = 0; cursor != null && records != null && i < records.length; i++) {
			JRecord r = cursor.createRecord();
			// The record is moved to the buffer position taken from allRecords and refreshed
			// before its cell is read.
			r.setPosition(records[i]);
			r.refresh();
			DbValue v = r.getCell(colName);
			// Null cells are left out, so they never appear among the top or bottom values.
			if (v == null || v.isNull())
				continue;
			boolean seen = false;
			for (int k = 0; k < values.size() && !seen; k++)
				seen = same((DbValue) values.elementAt(k), v);
			if (!seen)
				values.addElement(v.clone());
		}
		Collections.sort(values, new Comparator() {
			public int compare(Object a, Object b) {
				int c = ((DbValue) a).compareTo((DbValue) b);
				// Negating the comparison gives descending order for top, so {3, 7, 5} sorts to
				// {7, 5, 3}.
				return top ? -c : c;
			}
		});
		// Clamps n between zero and the number of values: n = 5 with 3 values gives 3, and a
		// negative n gives an empty array.
		int size = Math.max(0, Math.min(n, values.size()));
		DbValue[] result = new DbValue[size];
		for (int i = 0; i < size; i++)
			result[i] = (DbValue) values.elementAt(i);
		return result;
	}

	/**
	 * The records under the group the go-to addresses (its values followed level by level from
	 * the root; the root itself when it locates nothing), with the columns of the group's records.
	 * Null when the go-to leads to no group.
	 */
	public static ResultSetExt getDataFromGroup(Group group, GoToInfo info) throws DSException {
		// Goes down one level per locate value, matching with same() and no branch filter. The
		// records of the group reached are copied into an in-memory relation pool, which backs the
		// result set returned.
		Group node = group;
		if (info != null && info.isNeedLocate()) {
			DbValue[] values = info.getLocateValues();
			// Locate values {A, B} go two levels down, or only one level when locateSingleValue is
			// true.
			int count = info.locateSingleValue() ? 1 : values.length;
			for (int i = 0; node != null && i < count; i++) {
				Vector subs = node.getSubgroups();
				Group found = null;
				for (int j = 0; subs != null && j < subs.size() && found == null; j++) {
					if (same(((Group) subs.elementAt(j)).getGroupValue(), values[i]))
						found = (Group) subs.elementAt(j);
				}
				node = found;
			}
		}
		if (node == null)
			return null;
		// Falls back to the starting group's buffer when the group reached has none.
		JDbBufferCursor cursor = node.getDbBuffer() != null ? node.getDbBuffer() : group.getDbBuffer();
		// With no buffer at all, the pool has no columns and the record loop adds no rows.
		DbColDesc[] cols = cursor == null ? new DbColDesc[0] : cursor.getRecordModel().getColDescs();
		JAttribute[] attributes = new JAttribute[cols.length];
		for (int i = 0; i < cols.length; i++)
			attributes[i] = new Attribute(cols[i].getColName(), cols[i].sqlType, cols[i].precision, cols[i].scale,
					cols[i].precision, cols[i].nullable, false);
		RelationPool pool = new RelationPool("group", new RelationMetaData(attributes));
		int[] records = node.allRecords();
		for (int i = 0; cursor != null && records != null && i < records.length; i++) {
			JRecord r = cursor.createRecord();
			r.setPosition(records[i]);
			r.refresh();
			// Each row is one slot longer than the column count, and column c goes to slot c + 1,
			// so slot 0 stays empty. SQL nulls are stored as Java null.
			Object[] row = new Object[cols.length + 1];
			for (int c = 0; c < cols.length; c++) {
				DbValue v = r.getCell(c);
				row[c + 1] = v == null || v.isNull() ? null : v.getObject();
			}
			pool.append(row);
		}
		// Marks the end of the rows before the pool is wrapped as a result set.
		pool.appendFinished();
		return new ResultSetExt(pool);
	}
}
