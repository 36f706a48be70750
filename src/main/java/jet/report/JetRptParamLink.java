/*
 * Keeps the two link names and the column switch twice: once as properties and once as plain
 * fields that the engine reads. toPrimitive copies a changed property into its field. setInt and
 * setPrimUnit write the fields directly from stored values and leave the properties untouched.
 */
package jet.report;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * Passes a value of the main report to a parameter of a sub report: mainColumn names the column
 * (or, when isColumn is off, the parameter) of the main report, subColumn the parameter of the
 * sub report.
 */
public class JetRptParamLink extends JetRptObject
{
	public JetString mainColumn;
	public JetString subColumn;
	public JetBoolean isColumn;

	public String sNMainColumn = "";
	public String sNSubColumn = "";
	/**
	 * 1 means the main name is a column and 0 a parameter, which matches the default true given to
	 * IsColumn.
	 */
	public int iNIsColumn = 1;

	public JetRptParamLink()
	{
		mainColumn = new JetString( this, "MainColumn" );
		subColumn = new JetString( this, "SubColumn" );
		isColumn = new JetBoolean( this, "IsColumn", true );
	}

	public String getInstancePrefix()
	{
		return "ParamLink";
	}

	public void toPrimitive( String name )
	{
		if( "MainColumn".equals( name ) )
			sNMainColumn = mainColumn.get();
		else if( "SubColumn".equals( name ) )
			sNSubColumn = subColumn.get();
		else if( "IsColumn".equals( name ) )
			iNIsColumn = isColumn.get() ? 1 : 0;
	}

	/**
	 * Only IsColumn is an int here. Any other name is ignored without error.
	 */
	public void setInt( String name, int value )
	{
		if( "IsColumn".equals( name ) )
			iNIsColumn = value;
	}

	public void setPrimUnit( String name, String value )
	{
		if( "MainColumn".equals( name ) )
			sNMainColumn = value;
		else if( "SubColumn".equals( name ) )
			sNSubColumn = value;
	}
}
