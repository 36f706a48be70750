/*
 * Supplies the object type and instance prefix for ellipse shapes.
 */
package jet.report;

/**
 * An ellipse inside its bounds, drawn with its border and filled with its background.
 */
public class JetRptOvalShape extends JetRptBox
{
	public JetRptOvalShape()
	{
		setObjectType( 19 );
	}

	public String getInstancePrefix()
	{
		return "Oval";
	}
}
