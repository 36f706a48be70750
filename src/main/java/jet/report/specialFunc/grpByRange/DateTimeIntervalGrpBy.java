/*
 * Describes a date-time range grouping as four properties, each read back through a typed getter.
 * The start line is kept as text and turned into a long when read, and the other settings are
 * plain numbers.
 */
package jet.report.specialFunc.grpByRange;

import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * Groups dates and times into ranges of interval units (intervalUnit says which: days, weeks,
 * months ...) counted from startLine (milliseconds), in a time zone timeZoneOffset away, weeks
 * starting on firstDayOfWeek.
 */
public class DateTimeIntervalGrpBy extends GroupByRange
{
	public JetString startLine;
	public JetNumber intervalUnit;
	public JetNumber timeZoneOffset;
	public JetNumber firstDayOfWeek;

	public DateTimeIntervalGrpBy()
	{
		// Text default "0", which getStartLine turns into 0L.
		startLine = new JetString( this, "StartLine", "0" );
		intervalUnit = new JetNumber( this, "IntervalUnit", 0 );
		timeZoneOffset = new JetNumber( this, "TimeZoneOffset", 0 );
		firstDayOfWeek = new JetNumber( this, "FirstDayOfWeek", 1 );
	}

	public int getGroupByRangeType()
	{
		// Fixed range-grouping type code for this class.
		return 3;
	}

	public String getInstancePrefix()
	{
		return "DateTimeIntervalGrpBy";
	}

	public Number getStartLine()
	{
		// Converted through toNumber and cut to a long, so any fraction of a millisecond is
		// dropped.
		return Long.valueOf( toNumber( startLine.get() ).longValue() );
	}

	public int getIntervalUnit()
	{
		return intervalUnit.get();
	}

	public int getTimeZoneOffset()
	{
		return timeZoneOffset.get();
	}

	public int getFirstDayOfWeek()
	{
		return firstDayOfWeek.get();
	}
}
