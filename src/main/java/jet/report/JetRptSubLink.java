/*
 * Keeps the main column, sub column and operator of a link both as editable properties and as
 * plain strings. The plain strings default to empty names and "=". toPrimitive copies a property's
 * current value into its plain field, and setPrimUnit stores a given value there; other names are
 * ignored.
 */
package jet.report;

import jet.controls.JetString;

/**
 * Filters a sub report: its column subColumn must stand in the relation operator to the column
 * mainColumn of the main report.
 */
public class JetRptSubLink extends JetRptObject
{
	public JetString mainColumn;
	public JetString subColumn;
	public JetString operator;

	public String sNMainColumn = "";
	public String sNSubColumn = "";
	public String sNOperator = "=";

	public JetRptSubLink()
	{
		mainColumn = new JetString( this, "MainColumn" );
		subColumn = new JetString( this, "SubColumn" );
		operator = new JetString( this, "Operator", "=" );
	}

	public String getInstancePrefix()
	{
		return "SubLink";
	}

	public void toPrimitive( String name )
	{
		if( "MainColumn".equals( name ) )
			sNMainColumn = mainColumn.get();
		else if( "SubColumn".equals( name ) )
			sNSubColumn = subColumn.get();
		else if( "Operator".equals( name ) )
			sNOperator = operator.get();
	}

	public void setPrimUnit( String name, String value )
	{
		if( "MainColumn".equals( name ) )
			sNMainColumn = value;
		else if( "SubColumn".equals( name ) )
			sNSubColumn = value;
		else if( "Operator".equals( name ) )
			sNOperator = value;
	}
}
