/*
 * Holds the laid-out lines of a page by paragraph and answers lookups by index, giving 0 or null
 * out of range. moveCaretToPoint maps a point to a place in the text. It picks the line nearest to
 * y, then the TextHolder on that line nearest to x, then the character boundary inside that run.
 */
package jet.textobj;

import java.util.Vector;

/**
 * The laid-out page of a rich text: its paragraphs, each a list of LineHolders top to bottom.
 */
public class PageHolder
{
	private final Vector paras = new Vector();

	/** Adds line at the end of paragraph para, making the paragraphs up to it. */
	public void addLine( int para, LineHolder line )
	{
		// Adding to paragraph 3 of an empty page creates paragraphs 0 to 3, the first three empty.
		while( paras.size() <= para )
			paras.addElement( new Vector() );
		((Vector) paras.elementAt( para )).addElement( line );
	}

	public int getParaCount()
	{
		return paras.size();
	}

	public int getLineCount( int para )
	{
		return para < 0 || para >= paras.size() ? 0 : ((Vector) paras.elementAt( para )).size();
	}

	/** The line-th line of paragraph para, or null. */
	public LineHolder getLine( int para, int line )
	{
		// getLineCount already answers 0 for a bad para, so this one check covers both indexes.
		if( line < 0 || line >= getLineCount( para ) )
			return null;
		return (LineHolder) ((Vector) paras.elementAt( para )).elementAt( line );
	}

	/**
	 * Moves the caret to the character boundary nearest to x on the line nearest to y.
	 */
	public void moveCaretToPoint( int x, int y, Caret caret )
	{
		LineHolder best = null;
		int bestDist = Integer.MAX_VALUE;
		for( int p = 0; p < paras.size(); p++ )
		{
			for( int l = 0; l < getLineCount( p ); l++ )
			{
				LineHolder line = getLine( p, l );
				// Distance is 0 inside the line. Example: a line at y 20 of height 10 covers 20 to
				// 29, so y 30 is 1 away and y 15 is 5 away.
				int dist = y < line.y ? line.y - y : (y >= line.y + line.height ? y - (line.y + line.height) + 1 : 0);
				// A strict comparison keeps the earliest of equally near lines in paragraph order.
				if( dist < bestDist )
				{
					best = line;
					bestDist = dist;
				}
			}
		}
		// On a page with no lines the caret stays where it was.
		if( best == null )
			return;
		TextHolder nearest = null;
		bestDist = Integer.MAX_VALUE;
		for( Holder tab = best.getHead(); tab != null; tab = tab.getNext() )
		{
			for( Holder h = tab.getHead(); h != null; h = h.getNext() )
			{
				// Here the right edge counts as inside: x equal to h.x + width gives 0.
				int dist = x < h.x ? h.x - x : (x > h.x + h.width ? x - h.x - h.width : 0);
				if( dist < bestDist )
				{
					// The parts under tab pieces must be TextHolders, or this cast fails.
					nearest = (TextHolder) h;
					bestDist = dist;
				}
			}
		}
		if( nearest != null )
			caret.moveToObj( nearest.obj, nearest.objPos + nearest.offsetAt( x ) );
	}
}
