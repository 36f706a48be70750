/*
 * Binds a named enumeration property to its parent with the fixed enumeration id
 * BORDER_STYLE_ENUM; the no-argument constructor passes nothing on to JetEnumeration.
 */
package jet.report;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;

/**
 * The style of a line or border (solid, dashed, dotted ...), an enumeration.
 */
public class JetRptBorderStyle extends JetEnumeration
{
	/** Enumeration of the border styles. */
	public static final int BORDER_STYLE_ENUM = 9;

	public JetRptBorderStyle()
	{
	}

	public JetRptBorderStyle( JetObject parent, String name )
	{
		super( parent, name, BORDER_STYLE_ENUM );
	}
}
