/*
 * A run of characters that holds its text buffer and defines the eight character properties,
 * stored in converted form. setPropValue turns a size into half points and, given an RtfDest, a
 * font or color name into a table position; getPropValue turns them back. The same RtfDest must
 * therefore be used both ways. All other values go to Obj as plain strings.
 */
package jet.textobj;

import jet.util.CharBuf;

/**
 * A run of characters with one character format: background (chrfmt.cb), foreground
 * (chrfmt.cf), font (chrfmt.f), size (chrfmt.fs, kept in half points), bold, italic, strike
 * and underline.
 */
public class ChrObj extends Obj
{
	/**
	 * The only names hasProp accepts for this kind.
	 */
	private static final String[] CHAR_PROPS = { "chrfmt.cb", "chrfmt.cf", "chrfmt.f", "chrfmt.fs", "chrfmt.b",
		"chrfmt.i", "chrfmt.strike", "chrfmt.ul" };

	private final CharBuf text;

	protected ChrObj( Obj parent, CharBuf text )
	{
		super( parent );
		this.text = text;
	}

	public static ChrObj newChrObj( Obj parent, CharBuf text )
	{
		return new ChrObj( parent, text );
	}

	public CharBuf getText()
	{
		return text;
	}

	public int getTextSize()
	{
		// A null buffer counts as empty.
		return text == null ? 0 : text.getMainBuf().length;
	}

	protected String[] definedProps()
	{
		return CHAR_PROPS;
	}

	/**
	 * The size is given in points and kept in half points; fonts and colors are kept as their
	 * positions in the tables of rtf when there is one.
	 */
	public void setPropValue( String name, String value, RtfDest rtf )
	{
		// Example: 10.5 becomes 21 half points, and 10.25 gives 20.5, rounded to 21. A value that
		// is not a number throws NumberFormatException. Without an rtf, a font or color name falls
		// through and is stored as a plain string.
		if( value != null && name.equals( "chrfmt.fs" ) )
			setStored( name, Integer.valueOf( (int) Math.round( Double.parseDouble( value ) * 2 ) ) );
		else if( value != null && rtf != null && name.equals( "chrfmt.f" ) )
			setStored( name, Integer.valueOf( rtf.fontIndex( value ) ) );
		else if( value != null && rtf != null && (name.equals( "chrfmt.cf" ) || name.equals( "chrfmt.cb" )) )
			setStored( name, Integer.valueOf( rtf.colorIndex( value ) ) );
		else
			super.setPropValue( name, value, rtf );
	}

	/** The size in whole points when it is whole; fonts and colors by name. */
	public String getPropValue( String name, RtfDest rtf )
	{
		Object v = getStored( name );
		if( v == null )
			return null;
		if( name.equals( "chrfmt.fs" ) )
		{
			// Example: 21 half points gives "10.5", and 20 gives "10".
			int half = ((Integer) v).intValue();
			return half % 2 == 0 ? Integer.toString( half / 2 ) : Double.toString( half / 2.0 );
		}
		// The instanceof check returns a name that was stored as text without an rtf unchanged.
		if( rtf != null && v instanceof Integer && name.equals( "chrfmt.f" ) )
			return rtf.fontAt( ((Integer) v).intValue() );
		if( rtf != null && v instanceof Integer && (name.equals( "chrfmt.cf" ) || name.equals( "chrfmt.cb" )) )
			return rtf.colorAt( ((Integer) v).intValue() );
		// With no rtf, a stored font or color position comes back as its number in text.
		return v.toString();
	}
}
