/*
 * Gives every report object its shared properties and the no-op base of the primitive-property
 * protocol, which subclasses extend layer by layer. Each layer overrides getPrimProp, setInt,
 * setPrimUnit, setChangeBy and writePrim, handles its own names and calls up for the rest, so a
 * call on a subclass runs through every layer from the bottom. The id form of setChangeBy relies
 * on this: it finds the name for an id in the full table and hands it to the name form.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.util.HashVector;
import jet.util.Propertiable;

/**
 * Root of the report object tree. It holds what every report object shares: the display name,
 * the TOC anchor, the style name, the object type, the primitive-property protocol (each property mirrored in a
 * plain field for the engine, written by writePrim and read back through setInt, setPrimUnit and
 * setChangeBy) and the place of the object among its parent's children.
 */
public abstract class JetRptObject extends JetObject
{
	public JetString displayName;
	public JetBoolean anchor;
	public JetString anchorDispValue;
	public JetString styleName;

	/** Number of primitive properties the layers of this object keep. */
	protected int primProSize = 0;

	/**
	 * Set by subclass constructors through setObjectType; it is 0 until then.
	 */
	private int objectType = 0;

	private String belongFormInstName;

	private String viewComponentName;

	public JetRptObject()
	{
		displayName = new JetString( this, "DisplayName" );
		anchor = new JetBoolean( this, "TOCAnchor", false );
		anchorDispValue = new JetString( this, "AnchorDispValue" );
		styleName = new JetString( this, "StyleName" );
	}

	public int getObjectType()
	{
		return objectType;
	}

	public void setObjectType( int type )
	{
		objectType = type;
	}

	public String getDisplayName()
	{
		return displayName.get();
	}

	public void setDisplayName( String name )
	{
		displayName.set( name );
	}

	/**
	 * Name of each primitive property to its id. This layer has none; each layer that has some
	 * adds its own to the table of the layer above.
	 */
	public Hashtable getPrimProp()
	{
		// Returns a new table on every call, so the layer just below can add its ids to it.
		return new Hashtable();
	}

	public short getPrimPropS()
	{
		return (short) primProSize;
	}

	/**
	 * Empty at this layer, so a name that no layer claims ends here with no effect.
	 */
	public void setInt( String name, int value, int unit )
	{
	}

	public void setPrimUnit( String name, String value )
	{
	}

	public void setChangeBy( String name, String value )
	{
	}

	/**
	 * Renames the formula that drives the primitive property with the given id: the id is turned
	 * back into the property name through getPrimProp.
	 */
	public void setChangeBy( int id, String newName )
	{
		// getPrimProp is virtual, so the table holds the ids of every layer. For example, on a
		// line, id 231 is found under LineStyle, and setChangeBy with LineStyle stores the new
		// formula name; an id in no table changes nothing.
		Hashtable prims = getPrimProp();
		for( Enumeration e = prims.keys(); e.hasMoreElements(); )
		{
			String name = (String) e.nextElement();
			if( ((Integer) prims.get( name )).intValue() == id )
			{
				setChangeBy( name, newName );
				return;
			}
		}
	}

	/**
	 * Writes the primitive properties of this layer, naming each in list, and returns the next
	 * free index. This layer has none.
	 */
	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// Nothing is written, so the index passed in is returned as the next free one.
		return ind;
	}

	public Propertiable getPropertyByName( String name )
	{
		// Both lookups go through nameToProperty and differ only in their return type.
		return nameToProperty( name );
	}

	public JetProperty getProperty( String name )
	{
		return nameToProperty( name );
	}

	/**
	 * Position of this object among the children of its parent, -1 when it has none.
	 */
	public int getIndexInChildren()
	{
		JetContainable p = getParent();
		// Returns -1 without a parent; otherwise the position comes from indexOf on the parent's
		// child list.
		if( p == null )
			return -1;
		return p.getChildren().indexOf( this );
	}

	public String getBelongFormInstName()
	{
		return belongFormInstName;
	}

	public void setBelongFormInstName( String name )
	{
		belongFormInstName = name;
	}

	public String getViewComponentName()
	{
		return viewComponentName;
	}

	public void setViewComponentName( String name )
	{
		viewComponentName = name;
	}
}
