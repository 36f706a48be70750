/*
 * Adds a Caption text property to the renderer base; subclasses supply the type code.
 */
package jet.report.mode.renderer;

import jet.controls.JetString;

/**
 * A renderer that shows the object as a button with a caption.
 */
public abstract class JetRptButtonRender extends JetRptRenderer
{
	public JetString caption;

	public JetRptButtonRender()
	{
		caption = new JetString( this, "Caption" );
	}
}
