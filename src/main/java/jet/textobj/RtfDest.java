/*
 * Keeps the font and color tables as vectors of names. A lookup adds a missing name at the end, so
 * a name's position never changes once given.
 */
package jet.textobj;

import java.util.Vector;

/**
 * The rich text document objects are written to: its font table and color table, in which
 * character properties name fonts and colors by position.
 */
public class RtfDest
{
	private final Vector fonts = new Vector();
	private final Vector colors = new Vector();

	/** Position of the font in the font table, added when new. */
	public int fontIndex( String font )
	{
		return indexIn( fonts, font );
	}

	/** Position of the color in the color table, added when new. */
	public int colorIndex( String color )
	{
		return indexIn( colors, color );
	}

	public String fontAt( int i )
	{
		// A position out of range gives null instead of throwing.
		return i >= 0 && i < fonts.size() ? (String) fonts.elementAt( i ) : null;
	}

	public String colorAt( int i )
	{
		return i >= 0 && i < colors.size() ? (String) colors.elementAt( i ) : null;
	}

	private static int indexIn( Vector table, String value )
	{
		// indexOf matches with equals, so names that differ only in case get separate entries.
		int i = table.indexOf( value );
		if( i < 0 )
		{
			table.addElement( value );
			i = table.size() - 1;
		}
		return i;
	}
}
