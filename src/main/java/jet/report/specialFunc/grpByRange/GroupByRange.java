/*
 * Holds the settings every group-by-range function shares as report properties (interval, grouping
 * to others and the name of the others group) and reads them back as typed values. Subclasses add
 * their own settings and report their range type through getGroupByRangeType. The interval text is
 * parsed anew on each call through toNumber, so a stored "10" comes back as Long 10 and "2.5" as
 * Double 2.5.
 */
package jet.report.specialFunc.grpByRange;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.report.specialFunc.SpecialFunction;

/**
 * Groups records by ranges of their values: text (range type 1), numbers (2) or dates and
 * times (3), each range interval wide. Records outside every range may go to one group of
 * others.
 */
public abstract class GroupByRange extends JetRptObject implements SpecialFunction
{
	/**
	 * Kept as text so one property serves both whole and decimal widths; it defaults to "1".
	 */
	public JetString interval;
	public JetBoolean groupingToOthers;
	public JetString othersGroupingName;

	public GroupByRange()
	{
		interval = new JetString( this, "Interval", "1" );
		groupingToOthers = new JetBoolean( this, "GroupingToOthers", false );
		othersGroupingName = new JetString( this, "OthersGroupingName", "" );
	}

	public int getFunctionType()
	{
		return GROUP_BY_RANGE;
	}

	public abstract int getGroupByRangeType();

	/** The width of a range: a Long for a whole number, else a Double. */
	public Number getInterval()
	{
		return toNumber( interval.get() );
	}

	/**
	 * Whole-number text becomes a Long and text holding '.', 'E' or 'e' becomes a Double: " 7 "
	 * gives 7L, "1e3" gives 1000.0, and null or blank gives 0L. Text that is no number throws
	 * NumberFormatException.
	 */
	static Number toNumber( String s )
	{
		String t = s == null ? "" : s.trim();
		if( t.length() == 0 )
			return Long.valueOf( 0 );
		if( t.indexOf( '.' ) < 0 && t.indexOf( 'E' ) < 0 && t.indexOf( 'e' ) < 0 )
			return Long.valueOf( t );
		return Double.valueOf( t );
	}

	public boolean isGroupingToOthers()
	{
		return groupingToOthers.get();
	}

	public String getOthersGroupingName()
	{
		return othersGroupingName.get();
	}

	/** Two group-by-range functions are equal when they group the same way. */
	public boolean equals( Object o )
	{
		if( o == null || o.getClass() != getClass() )
			return false;
		GroupByRange g = (GroupByRange) o;
		// A Long never equals a Double, so an interval of "1" and one of "1.0" make two functions
		// unequal. A null name compares as the text "null" through String.valueOf.
		return getInterval().equals( g.getInterval() ) && isGroupingToOthers() == g.isGroupingToOthers()
			&& String.valueOf( getOthersGroupingName() ).equals( String.valueOf( g.getOthersGroupingName() ) );
	}

	/**
	 * Uses only the interval; equal functions always have equal intervals, so this stays
	 * consistent with equals.
	 */
	public int hashCode()
	{
		return getInterval().hashCode();
	}
}
