package jet.report.filter.variable;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.filter.JetFilterExpression;

/**
 * The value of the parameter named paramName.
 */
public class JetParameterExpression extends JetFilterExpression
{
	public JetString paramName;
	public JetBoolean refParameter;
	public JetNumber dataType;

	public JetParameterExpression()
	{
		paramName = new JetString( this, "ParameterName" );
		refParameter = new JetBoolean( this, "RefParameter", false );
		dataType = new JetNumber( this, "DataType", 0 );
	}

	public String getInstancePrefix()
	{
		return "JetParameterExpression";
	}
}
