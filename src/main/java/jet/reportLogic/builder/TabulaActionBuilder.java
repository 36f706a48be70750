/*
 * Base for edits to a tabular's grid. The constructor resolves the original tabular. build creates
 * a TabulaAction, lets the subclass prepare it for the edited tabular and appends it, then repeats
 * with a fresh action when the original is a different object. toIndices turns the loosely typed
 * index arguments into an int array.
 */
package jet.reportLogic.builder;

import java.util.Arrays;
import java.util.List;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TabulaAction;
import jet.reportset.JetRptReport;
import jet.util.IntVector;

/**
 * The base of the builders that edit the grid of a tabular: the edit is done to the tabular, and
 * the same to the report's original tabular when that is a different object.
 */
abstract class TabulaActionBuilder extends EditingActionBuilder {

	protected JetRptReport report;
	protected JetRptTabular tabular;
	protected JetRptTabular origTabular;

	protected TabulaActionBuilder(Object report, Object tabular) {
		this.report = (JetRptReport)report;
		this.tabular = (JetRptTabular)tabular;
		this.origTabular = (JetRptTabular)getOriginalObject(this.report, this.tabular);
	}

	/**
	 * Sets action up to do the edit to target.
	 */
	protected abstract void prepare(TabulaAction action, JetRptTabular target);

	public Action build() {
		TabulaAction action = new TabulaAction();
		prepare(action, this.tabular);
		getAction().addAtomicAction(action);
		if (this.origTabular != this.tabular) {
			// A fresh action is needed here; re-preparing the first one would change an action
			// that is already appended.
			action = new TabulaAction();
			prepare(action, this.origTabular);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}

	/**
	 * The indices given as an IntVector, an int[], a Vector or array of numbers, or one number.
	 */
	protected static int[] toIndices(Object indices) {
		// An IntVector is copied element by element into a new array.
		if (indices instanceof IntVector) {
			IntVector v = (IntVector)indices;
			int[] result = new int[v.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = v.elementAt(i);
			return result;
		}
		if (indices instanceof int[])
			return (int[])indices;
		if (indices instanceof Object[])
			indices = Arrays.asList((Object[])indices);
		if (indices instanceof List) {
			List v = (List)indices;
			int[] result = new int[v.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = Integer.parseInt(String.valueOf(v.get(i)).trim());
			return result;
		}
		// instanceof is false for null, so null reaches this point and yields an empty array.
		if (indices == null)
			return new int[0];
		// Any other value is a single index read from its text; for example, the String "4" gives
		// {4}.
		return new int[] { Integer.parseInt(String.valueOf(indices).trim()) };
	}
}
