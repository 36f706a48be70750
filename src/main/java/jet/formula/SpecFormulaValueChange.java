/*
 * Numbers successive runs of values, keeping the last value and the current group count in fields
 * between calls. computeKey must therefore see values in record order, and one instance serves one
 * sequence, since no method here resets previous or group. A null or non-numeric value gets a null
 * key and leaves the run untouched.
 */
package jet.formula;

import jet.connect.DbNumber;
import jet.connect.DbValue;

/**
 * Groups a run of numbers: a new group starts when a value leaves the run, that is it moves
 * against the direction (down when increase, up otherwise) or by more than tolerance from the
 * previous value. The key counts the groups from 1.
 */
public class SpecFormulaValueChange extends SpecFormulaInfo
{
	private boolean increase = true;
	private int tolerance;
	private Double previous;
	private long group;

	public void setIncrease(boolean b)
	{
		increase = b;
	}

	public void setTolerance(int tolerance)
	{
		this.tolerance = tolerance;
	}

	public void computeKey(DbValue value, DbValue key)
	{
		if (value == null || value.isNull() || !(value instanceof DbNumber))
		{
			key.setNull();
			return;
		}
		double v = ((DbNumber) value).doubleValue();
		// The first numeric value opens group 1.
		if (previous == null)
			group = 1;
		else
		{
			double step = increase ? v - previous.doubleValue() : previous.doubleValue() - v;
			// With increase and tolerance 5, the values 10, 12, 17 stay in group 1 (steps 2 and
			// 5), 23 starts group 2 (step 6), and a following 20 starts group 3 (step -3). With
			// tolerance 0 only equal values stay together.
			if (step < 0 || step > tolerance)
				group++;
		}
		previous = Double.valueOf(v);
		key.set(JavaFormula.integer(group));
	}
}
