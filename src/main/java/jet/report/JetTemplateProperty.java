/*
 * A string property under its own type, with the same two constructors as JetString and no added
 * behaviour.
 */
package jet.report;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * The name of the template a report set was made from.
 */
public class JetTemplateProperty extends JetString
{
	public JetTemplateProperty()
	{
	}

	public JetTemplateProperty( JetObject parent, String name )
	{
		super( parent, name );
	}
}
