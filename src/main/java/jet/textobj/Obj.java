/*
 * Base of rich text objects: a parent link and a Hashtable of property values by name. Subclasses
 * list their names in definedProps for hasProp, and may store converted values through setStored.
 * Here setPropValue stores strings as given, under any name.
 */
package jet.textobj;

import java.util.Hashtable;

/**
 * An object of rich text with named properties. An object has only the properties its kind
 * defines (hasProp); a defined property may still be unset. Fonts and colors are kept as
 * positions in the tables of the destination document.
 */
public class Obj
{
	protected Obj parent;
	/**
	 * Hashtable takes no nulls, so an unset property is absent, never a null value.
	 */
	private final Hashtable values = new Hashtable();

	public Obj( Obj parent )
	{
		this.parent = parent;
	}

	public Obj getParent()
	{
		return parent;
	}

	/** The number of characters the object shows; an object without text shows none. */
	public int getTextSize()
	{
		return 0;
	}

	/** The names of the properties this kind of object defines. */
	protected String[] definedProps()
	{
		return new String[0];
	}

	public boolean hasProp( String name )
	{
		// Linear scan of the kind's list; a plain Obj defines no names, so it answers false for
		// each one.
		String[] names = definedProps();
		for( int i = 0; i < names.length; i++ )
		{
			if( names[i].equals( name ) )
				return true;
		}
		return false;
	}

	/** The value as stored, or 0 when unset or not a number. */
	public int getIntValue( String name )
	{
		Object v = values.get( name );
		// Converted values, such as ChrObj's half-point sizes, come back directly; strings are
		// parsed, so "12" gives 12 and "12pt" gives 0.
		if( v instanceof Integer )
			return ((Integer) v).intValue();
		try
		{
			return v == null ? 0 : Integer.parseInt( v.toString() );
		}
		catch( NumberFormatException e )
		{
			return 0;
		}
	}

	/** The value as text, or null when unset; fonts and colors are looked up in rtf. */
	public String getPropValue( String name, RtfDest rtf )
	{
		Object v = values.get( name );
		return v == null ? null : v.toString();
	}

	public void setPropValue( String name, String value, RtfDest rtf )
	{
		if( value == null )
			values.remove( name );
		else
			values.put( name, value );
	}

	protected Object getStored( String name )
	{
		return values.get( name );
	}

	protected void setStored( String name, Object value )
	{
		// Unlike setPropValue, a null value here throws, because Hashtable rejects it.
		values.put( name, value );
	}
}
