/*
 * Keeps which numbered navigator items are shown: a count and the first item, aligned to whole
 * pages of that count. The navigator calls show after each move, and displayItemCountChanged
 * realigns when the count changes.
 */
package jet.report.navigator;

import jet.controls.JetNumber;
import jet.report.JetRptRectangle;

/**
 * The numbered items of a navigator: displayItemCount items from startIndex, the one of the
 * current block among them.
 */
public class JetRptIndexArea extends JetRptRectangle
{
	public JetNumber displayItemCount;
	public JetNumber startIndex;

	public JetRptIndexArea()
	{
		displayItemCount = new JetNumber( this, "DisplayItemCount", 10 );
		startIndex = new JetNumber( this, "StartIndex", 0 );
	}

	public String getInstancePrefix()
	{
		return "IndexArea";
	}

	/** Shows count items (at least one) from the first page of items holding current. */
	void show( int current, int count )
	{
		// A count below 1 becomes 1, so the division never sees zero.
		int n = Math.max( 1, count );
		displayItemCount.set( n );
		// Example: current 23 with 10 items gives start 20; a negative current gives 0.
		startIndex.set( current < 0 ? 0 : (current / n) * n );
	}

	/** Shows count items from now on, keeping the current item among them. */
	public void displayItemCountChanged( int count )
	{
		// Falls back to the start index when the area is not inside a navigator.
		int current = startIndex.get();
		if( getParent() instanceof JetRptNavigator )
			current = ((JetRptNavigator) getParent()).currentIndex.get();
		show( current, count );
	}
}
