/*
 * Adds a start line and the two value-change switches to the shared range settings, all stored as
 * report properties and read back typed, and reports range type 2.
 */
package jet.report.specialFunc.grpByRange;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * Groups numbers into ranges interval wide from startLine, or (valueChangedInterval) starts a
 * new group when a value moves more than interval from the group's first value, only upward
 * when increasedInterval.
 */
public class NumbericIntervalGrpBy extends GroupByRange
{
	public JetString startLine;
	public JetBoolean valueChangedInterval;
	public JetBoolean increasedInterval;

	public NumbericIntervalGrpBy()
	{
		// The start line is text like the interval, so it may be whole or decimal.
		startLine = new JetString( this, "StartLine", "0" );
		valueChangedInterval = new JetBoolean( this, "ValueChangedInterval", false );
		increasedInterval = new JetBoolean( this, "IncreasedInterval", true );
	}

	public int getGroupByRangeType()
	{
		return 2;
	}

	public String getInstancePrefix()
	{
		return "NumbericIntervalGrpBy";
	}

	public Number getStartLine()
	{
		// Parsed the same way as the interval: "5" gives 5L, "0.5" gives 0.5 and blank gives 0L.
		return toNumber( startLine.get() );
	}

	public boolean isValueChangedInterval()
	{
		return valueChangedInterval.get();
	}

	public boolean isIncreasedInterval()
	{
		return increasedInterval.get();
	}
}
