/*
 * Builds a date-time grouping function from plain values by writing each one into the matching
 * property of a new DateTimeIntervalGrpBy and returning it.
 */
package jet.report.specialFuncImpl;

import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFunc.grpByRange.DateTimeIntervalGrpBy;

/**
 * Makes the special functions of group panels.
 */
public class SpecialFunctionFactory
{
	/**
	 * Grouping of dates and times by ranges of interval units of the kind unit, counted from
	 * startLine.
	 */
	public static SpecialFunction createDateIntervalGrpBy( long startLine, long interval, int unit,
		boolean groupingToOthers, String othersName, int firstDayOfWeek, int timeZoneOffset )
	{
		DateTimeIntervalGrpBy f = new DateTimeIntervalGrpBy();
		// startLine and interval are stored as decimal text, so getInterval later reads them back
		// as Longs: an interval of 7 is stored as "7" and comes back as 7L.
		f.startLine.set( Long.toString( startLine ) );
		f.interval.set( Long.toString( interval ) );
		f.intervalUnit.set( unit );
		f.groupingToOthers.set( groupingToOthers );
		f.othersGroupingName.set( othersName );
		f.firstDayOfWeek.set( firstDayOfWeek );
		f.timeZoneOffset.set( timeZoneOffset );
		return f;
	}
}
