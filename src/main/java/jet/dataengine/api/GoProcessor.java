/*
 * Positions the cursors of a group tree on a path of located values. Starting at the root, each
 * located value picks a subgroup through indexOf. The cursor of the current group is set to that
 * index, and the walk then descends into that subgroup. If a later level fails, the cursors
 * already moved on the levels above stay moved.
 */
package jet.dataengine.api;

import java.util.Vector;

import jet.connect.DbValue;
import jet.formula.JavaFormula;
import jet.rptservice.engine.infocenter.GoToInfo;

/**
 * Applies a go-to on a group tree: the cursor of each level is set on the group whose value is
 * the one to locate at that level, so that reading the tree starts there. Locating a value the
 * tree does not hold fails with part key 4081.
 */
public class GoProcessor {

	public GoProcessor() {
	}

	/**
	 * Rewinds the tree first when reset is set; then, when the go-to locates, follows the values
	 * level by level. With singleValue only the first value is located.
	 */
	public void doProcess(GoToInfo info, Group group, JavaFormula javaFormula, boolean reset) throws DSException {
		if (group == null)
			return;
		if (reset)
			group.resetCursor();
		if (info == null || !info.isNeedLocate())
			return;
		int[] levels = info.getGroupIndexs();
		DbValue[] values = info.getLocateValues();
		// The walk depth is values.length, so levels must have at least that many entries or the
		// loop throws ArrayIndexOutOfBoundsException.
		int count = info.locateSingleValue() ? 1 : values.length;
		Group g = group;
		for (int i = 0; i < count; i++) {
			int index = indexOf(g, levels[i], values[i]);
			if (index < 0)
				throw new DSException(4081, new Object[] { String.valueOf(values[i]) });
			g.setCursor(index);
			g = (Group) g.getSubgroups().elementAt(index);
		}
	}

	/**
	 * The index among g's subgroups of the one holding the value, or -1. The subgroups are the
	 * next level down, which is the level the go-to names.
	 */
	private static int indexOf(Group g, int level, DbValue value) {
		Vector subs = g.getSubgroups();
		for (int i = 0; subs != null && i < subs.size(); i++) {
			Group s = (Group) subs.elementAt(i);
			DbValue v = s.getGroupValue();
			// Two null or SQL NULL values match each other. A null never matches a non-null value,
			// and two non-null values match when compareTo gives 0.
			if (v == null || v.isNull() ? value == null || value.isNull()
					: value != null && !value.isNull() && v.compareTo(value) == 0)
				return i;
		}
		return -1;
	}
}
