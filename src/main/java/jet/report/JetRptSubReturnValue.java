/*
 * Keeps the main and sub column of one return value both as editable properties and as plain
 * strings, which are empty by default. toPrimitive copies a property's current value into its
 * field, and setPrimUnit stores a given value there; other names are ignored.
 */
package jet.report;

import jet.controls.JetString;

/**
 * A value a sub report hands back: its column subColumn goes to the main report under
 * mainColumn.
 */
public class JetRptSubReturnValue extends JetRptObject
{
	public JetString mainColumn;
	public JetString subColumn;

	public String sNMainColumn = "";
	public String sNSubColumn = "";

	public JetRptSubReturnValue()
	{
		mainColumn = new JetString( this, "MainColumn" );
		subColumn = new JetString( this, "SubColumn" );
	}

	public String getInstancePrefix()
	{
		return "SubReturnValue";
	}

	public void toPrimitive( String name )
	{
		if( "MainColumn".equals( name ) )
			sNMainColumn = mainColumn.get();
		else if( "SubColumn".equals( name ) )
			sNSubColumn = subColumn.get();
	}

	public void setPrimUnit( String name, String value )
	{
		if( "MainColumn".equals( name ) )
			sNMainColumn = value;
		else if( "SubColumn".equals( name ) )
			sNSubColumn = value;
	}
}
