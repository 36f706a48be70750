/*
 * Constant node whose value is kept as a string property with a numeric data type, defaulting to
 * 0, and an isNull flag. CvIExpression fills all three from the engine constant, and
 * CvJetExpression sets the type and null flag on the rebuilt constant.
 */
package jet.report.filter.variable;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.filter.JetFilterExpression;

/**
 * A constant value, as text, with its data type; null when isNull is set.
 */
public class JetConstantExpression extends JetFilterExpression
{
	public JetString value;
	public JetNumber dataType;
	public JetBoolean isNull;

	public JetConstantExpression()
	{
		value = new JetString( this, "Value" );
		dataType = new JetNumber( this, "DataType", 0 );
		isNull = new JetBoolean( this, "IsNull", false );
	}

	public String getInstancePrefix()
	{
		return "JetConstantExpression";
	}
}
