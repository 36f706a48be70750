/*
 * Moves between blocks by clamping a target index, storing it in currentIndex and telling the
 * child index area to show the page of items holding it. Every button, item click and reset goes
 * through move, so the clamping and area update apply to all of them.
 */
package jet.report.navigator;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.report.JetRptRectangle;

/**
 * Moves a part between its blocks (or pages): buttons for the first, previous, next and last
 * block and an index area of numbered items. currentIndex is the block shown, counted from 0;
 * totalCount is the number of blocks, -1 while it is not known.
 */
public class JetRptNavigator extends JetRptRectangle
{
	public JetNumber currentIndex;
	public JetNumber totalCount;

	public JetRptNavigator()
	{
		currentIndex = new JetNumber( this, "CurrentIndex", 0 );
		totalCount = new JetNumber( this, "TotalCount", -1 );
	}

	public String getInstancePrefix()
	{
		return "Navigator";
	}

	public void setCurrentIndex( int index )
	{
		currentIndex.set( index );
	}

	/**
	 * Only the first index-area child is used; null when there is none.
	 */
	private JetRptIndexArea getIndexArea()
	{
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetRptIndexArea )
				return (JetRptIndexArea) v.elementAt( i );
		}
		return null;
	}

	private int move( int index )
	{
		int total = totalCount.get();
		// Above the last block clamps down only when the total is known; example: total 5, next
		// from 4 asks for 5 and stays at 4.
		if( total >= 0 && index > total - 1 )
			index = total - 1;
		// Checked after the upper clamp, so a total of 0 turns -1 into 0.
		if( index < 0 )
			index = 0;
		currentIndex.set( index );
		JetRptIndexArea area = getIndexArea();
		// The area keeps its own item count, only realigned to the new index.
		if( area != null )
			area.show( index, area.displayItemCount.get() );
		return index;
	}

	public int onFirstAction()
	{
		return move( 0 );
	}

	public int onPreviousAction()
	{
		return move( currentIndex.get() - 1 );
	}

	public int onNextAction()
	{
		return move( currentIndex.get() + 1 );
	}

	/** The last block when their number is known; else the current one stays. */
	public int onLastAction()
	{
		int total = totalCount.get();
		// A total of 0 asks for -1, which move turns into 0.
		return move( total >= 0 ? total - 1 : currentIndex.get() );
	}

	/** The block of the item-th item of the index area. */
	public int clickOnIndexOfItem( int item )
	{
		JetRptIndexArea area = getIndexArea();
		// Example: start 20 and item 3 move to block 23, clamped if beyond the total.
		int start = area == null ? 0 : area.startIndex.get();
		return move( start + item );
	}

	public boolean resetIndexArea( int current )
	{
		return resetIndexArea( current, totalCount.get() );
	}

	/**
	 * Sets the current block and the number of blocks (-1 unknown). False, changing nothing, when
	 * current is not one of them.
	 */
	public boolean resetIndexArea( int current, int total )
	{
		// With an unknown total (-1), any current of 0 or more is accepted.
		if( current < 0 || (total >= 0 && current >= total) )
			return false;
		// Set before move so that the clamp uses the new total.
		totalCount.set( total );
		move( current );
		return true;
	}
}
