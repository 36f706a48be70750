/*
 * get() returns the referenced object from getObject(); the constructors only pass their arguments
 * through to JetQualifyReference.
 */
package jet.report;

import jet.controls.JetObject;
import jet.controls.JetQualifyReference;

/**
 * A reference from a field to the report data source it takes its column from.
 */
public class JetRptDataSourceProperty extends JetQualifyReference
{
	public JetRptDataSourceProperty()
	{
	}

	public JetRptDataSourceProperty( JetObject parent, String name )
	{
		super( parent, name );
	}

	public Object get()
	{
		return getObject();
	}
}
