/*
 * Exposes a renderer's properties by name so that callers can read or set them without knowing the
 * renderer class.
 */
package jet.report.mode.common;

import java.util.Hashtable;

import jet.controls.JetProperty;

/**
 * One way of showing a report object on the web (text, list, radio buttons, image ...), with
 * its own properties.
 */
public interface RptRenderer
{
	/** The kind of renderer, a code fixed by each renderer class. */
	int getRenderType();

	/** The properties of the renderer by name. */
	Hashtable getRenderProperties();

	/** The property of that name, or null. */
	JetProperty getRenderPropertyByName( String name );

	/** Takes over the value of a property of the same name; false when there is none. */
	boolean setRenderValueByProperty( JetProperty property );

	/**
	 * Sets the property of that name from value (a text, or the value itself); false when there
	 * is no such property.
	 */
	boolean setRenderValueByProperty( String name, Object value, boolean bTransNumber );

	/**
	 * Same as the Object form for a text value.
	 */
	boolean setRenderValueByProperty( String name, String value, boolean bTransNumber );
}
