/*
 * Formula node naming its formula in resourceName with a numeric data type defaulting to 0. The
 * name accessors read and write the same property that the converters copy.
 */
package jet.report.filter.variable;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.filter.JetFilterExpression;

/**
 * The value of the formula named resourceName.
 */
public class JetFormulaExpression extends JetFilterExpression
{
	public JetString resourceName;
	public JetNumber dataType;

	public JetFormulaExpression()
	{
		resourceName = new JetString( this, "ResourceName" );
		dataType = new JetNumber( this, "DataType", 0 );
	}

	public String getInstancePrefix()
	{
		return "JetFormulaExpression";
	}

	public String getFormulaName()
	{
		return resourceName.get();
	}

	public void setFormulaName( String name )
	{
		resourceName.set( name );
	}
}
