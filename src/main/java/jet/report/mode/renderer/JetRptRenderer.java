/*
 * Makes a renderer's own container properties its render properties, so that name lookup and
 * setting go through nameToProperty. Event support is a list of codes that subclasses override.
 */
package jet.report.mode.renderer;

import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.report.JetRptContainer;
import jet.report.mode.common.RptRenderer;

/**
 * The base of the renderers: a report object whose properties are those of the renderer. The
 * actions of its events are its children.
 */
public abstract class JetRptRenderer extends JetRptContainer implements RptRenderer
{
	public abstract int getRenderType();

	/** The event codes a renderer of this kind can run actions on. */
	public int[] getSupportEventTypes()
	{
		// None by default, so isSupportEventType is false until a subclass lists codes.
		return new int[0];
	}

	public boolean isSupportEventType( int eventType )
	{
		int[] types = getSupportEventTypes();
		for( int i = 0; i < types.length; i++ )
		{
			if( types[i] == eventType )
				return true;
		}
		return false;
	}

	public Hashtable getRenderProperties()
	{
		return getProperties();
	}

	public JetProperty getRenderPropertyByName( String name )
	{
		return nameToProperty( name );
	}

	public boolean setRenderValueByProperty( JetProperty property )
	{
		if( property == null )
			return false;
		// Passes the property's object, so a text value is parsed through setUnitValue on the
		// target.
		return setRenderValueByProperty( property.getName(), property.getObject(), false );
	}

	public boolean setRenderValueByProperty( String name, Object value, boolean bTransNumber )
	{
		JetProperty p = nameToProperty( name );
		if( p == null )
			return false;
		// Text goes through setUnitValue; any other value, null included, is set directly.
		if( value instanceof String )
			p.setUnitValue( (String) value );
		else
			p.setObject( value );
		return true;
	}

	public boolean setRenderValueByProperty( String name, String value, boolean bTransNumber )
	{
		// The cast selects the Object overload; without it this method would call itself.
		return setRenderValueByProperty( name, (Object) value, bTransNumber );
	}
}
