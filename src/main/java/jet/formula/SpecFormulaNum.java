/*
 * Turns a numeric value into the lower bound of the bucket of width interval that holds it,
 * counting buckets from startPoint, and names a bucket by its two ends. The setters fix the width
 * and the origin before computeKey and groupName run. Both methods read the same interval, so it
 * has to stay unchanged between computing keys and naming them, or the names stop matching the
 * buckets.
 */
package jet.formula;

import jet.connect.DbNumber;
import jet.connect.DbValue;

/**
 * Groups numbers into ranges of interval counted from startPoint: the key is the range's lower
 * bound, the group name "from - to".
 */
public class SpecFormulaNum extends SpecFormulaInfo
{
	private double interval = 1;
	private double startPoint;

	public void setInterval(Number interval)
	{
		// A zero or null interval falls back to 1, which keeps computeKey from dividing by zero.
		this.interval = interval == null || interval.doubleValue() == 0 ? 1 : interval.doubleValue();
	}

	public void setStartPoint(Number start)
	{
		this.startPoint = start == null ? 0 : start.doubleValue();
	}

	public void computeKey(DbValue value, DbValue key)
	{
		if (value == null || value.isNull() || !(value instanceof DbNumber))
		{
			key.setNull();
			return;
		}
		double v = ((DbNumber) value).doubleValue();
		// Example: startPoint 5, interval 10 and v 27 give floor(2.2) = 2 and key 25; v 3 gives
		// floor(-0.2) = -1 and key -5, so values below startPoint still fall into whole buckets.
		key.set(JavaFormula.number(startPoint + Math.floor((v - startPoint) / interval) * interval));
	}

	public String groupName(DbValue key)
	{
		if (!(key instanceof DbNumber) || key.isNull())
			return super.groupName(key);
		double from = ((DbNumber) key).doubleValue();
		return format(from) + " - " + format(from + interval);
	}

	private static String format(double d)
	{
		// Whole values print without a fraction, so key 20 with interval 10 is named "20 - 30",
		// while 2.5 stays "2.5".
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
