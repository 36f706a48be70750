/*
 * Lays out wrapped text on a Graphics2D, one line per drawString call, and returns where the next
 * text may start. The font metrics of the graphics decide the widths.
 */
package jet.report.fax;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Draws text on images of fax pages.
 */
public class GraphicTool
{
	/**
	 * Draws text from (x, y) with the font of g, breaking it into lines at most width wide,
	 * between words where it can and inside a word longer than a line; a newline breaks too.
	 * Returns the y below the last line.
	 */
	public int renderString( Graphics2D g, String text, int x, int y, int width )
	{
		if( text == null )
			return y;
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		// The limit -1 keeps trailing empty strings, so "a\n" gives two paragraphs and the empty
		// one still moves y down by a line.
		String[] paragraphs = text.split( "\n", -1 );
		for( int p = 0; p < paragraphs.length; p++ )
		{
			String rest = paragraphs[p];
			do
			{
				int end = rest.length();
				// Shrinks the candidate one character at a time until it fits. It stops at one
				// character, so a glyph wider than width is still drawn, and the loop always makes
				// progress.
				while( end > 1 && fm.stringWidth( rest.substring( 0, end ) ) > width )
					end--;
				if( end < rest.length() )
				{
					// Searches back from the cut for a space. Requiring space > 0 stops a leading
					// space from producing an empty line. For example, if "hello world" fits only
					// up to "hello wor", the cut moves to index 5 and "hello" is drawn.
					int space = rest.lastIndexOf( ' ', end );
					if( space > 0 )
						end = space;
				}
				g.drawString( rest.substring( 0, end ), x, y );
				y += lineHeight;
				// The trim drops the space at the break, so the next line does not start with it.
				rest = rest.substring( end ).trim();
			}
			while( rest.length() > 0 );
		}
		return y;
	}
}
