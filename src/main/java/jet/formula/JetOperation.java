/*
 * Checks report parameter limits with two static checks that share the helper bound, which reads a
 * vector slot and treats a missing slot or a NULL value as no bound; one check tests that the
 * limits fit together, the other tests a value against them.
 */
package jet.formula;

import java.util.Vector;

import jet.connect.DbValue;

/**
 * The limit checks of parameters. Limits are a vector of [minimum, maximum]; either may be null
 * (no bound on that side).
 */
public class JetOperation
{
	/**
	 * Checks the limits themselves: -1 when there is no bound at all (the limits can be dropped),
	 * 1 when the minimum is above the maximum, 0 when they fit. The operation is not used.
	 */
	public static int checkLimits(int operation, Vector limits)
	{
		DbValue min = bound(limits, 0);
		DbValue max = bound(limits, 1);
		if (min == null && max == null)
			return -1;
		if (min != null && max != null && min.compareTo(max) > 0)
			return 1;
		return 0;
	}

	/**
	 * Checks a value against the limits, both inclusive: -1 when it is below the minimum, 1 when
	 * it is above the maximum, 0 when it passes. The operation is not used.
	 */
	public static int Operation(int operation, Vector limits, DbValue value)
	{
		DbValue min = bound(limits, 0);
		DbValue max = bound(limits, 1);
		// The value is compared only with bounds that exist, and equal values pass, so min 5, max
		// 10 and value 10 gives 0.
		if (min != null && value.compareTo(min) < 0)
			return -1;
		if (max != null && value.compareTo(max) > 0)
			return 1;
		return 0;
	}

	/**
	 * Gives null for a null vector, an index past its end, a null element or a NULL value, so a
	 * one-element vector has only a minimum.
	 */
	private static DbValue bound(Vector limits, int i)
	{
		DbValue v = limits != null && limits.size() > i ? (DbValue) limits.elementAt(i) : null;
		return v == null || v.isNull() ? null : v;
	}
}
