/*
 * Keeps running totals as values are added and derives the result only in getValue, so a result
 * can be read at any point of the group. reset is needed between groups, since add only grows the
 * totals.
 */
package jet.formula;

import java.util.HashSet;

import jet.connect.DbNumber;
import jet.connect.DbValue;

/**
 * Computes one summary (see AggDesc) over the values added to it, one per record of the group;
 * NULL values are skipped.
 */
public class Aggregation implements Cloneable
{
	protected AggDesc aggDesc;
	private long count;
	private double sum;
	private double sumOfSquares;
	private DbValue min;
	private DbValue max;
	private HashSet distinct = new HashSet();

	public Aggregation(AggDesc aggDesc)
	{
		this.aggDesc = aggDesc;
	}

	public AggDesc getAggDesc()
	{
		return aggDesc;
	}

	public void reset()
	{
		count = 0;
		sum = sumOfSquares = 0;
		min = max = null;
		distinct = new HashSet();
	}

	public void add(DbValue value)
	{
		if (value == null || value.isNull())
			return;
		// Non-numbers are counted and take part in Maximum, Minimum and DistinctCount, but add
		// nothing to the sum.
		count++;
		if (value instanceof DbNumber)
		{
			double d = ((DbNumber) value).doubleValue();
			sum += d;
			sumOfSquares += d * d;
		}
		if (min == null || value.compareTo(min) < 0)
			min = (DbValue) value.clone();
		if (max == null || value.compareTo(max) > 0)
			max = (DbValue) value.clone();
		// Values are compared by their text, so two with the same toString count once.
		distinct.add(value.toString());
	}

	/** The summary of the values added so far; NULL where it needs at least one (two) values. */
	public DbValue getValue()
	{
		switch (aggDesc.aggCode)
		{
			case 0:
				return JavaFormula.number(sum);
			case 1:
				return JavaFormula.integer(count);
			case 3:
				return max == null ? JavaFormula.nul(DataTypeDef.NUMBER) : max;
			case 4:
				return min == null ? JavaFormula.nul(DataTypeDef.NUMBER) : min;
			case 5:
				return JavaFormula.integer(distinct.size());
			default:
				// n is the fewest values needed: Average and the population forms need one, the
				// sample forms two.
				long n = aggDesc.aggCode == 2 ? 1 : aggDesc.aggCode % 2 == 0 ? 2 : 1;
				if (count < n)
					return JavaFormula.nul(DataTypeDef.NUMBER);
				double mean = sum / count;
				if (aggDesc.aggCode == 2)
					return JavaFormula.number(mean);
				// 6 and 8 are of a sample (n - 1), 7 and 9 of the population (n)
				double variance = (sumOfSquares - count * mean * mean) / (aggDesc.aggCode % 2 == 0 ? count - 1 : count);
				return JavaFormula.number(aggDesc.aggCode < 8 ? Math.sqrt(variance) : variance);
		}
	}

	public Object clone()
	{
		try
		{
			Aggregation a = (Aggregation) super.clone();
			a.aggDesc = (AggDesc) aggDesc.clone();
			// reset gives the clone its own new HashSet, so it starts empty and shares no distinct
			// set with the original.
			a.reset();
			return a;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
