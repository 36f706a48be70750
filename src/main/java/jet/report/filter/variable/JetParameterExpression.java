/*
 * Parameter node holding a parameter name, a reference-parameter flag and a data type, with
 * defaults of false and 0. The getParaValue and setParaValue pair exposes the single name as a
 * Vector of at most one element.
 */
package jet.report.filter.variable;

import java.util.Vector;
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

	/** The names of the parameters the expression takes its value from: its parameter name. */
	public Vector getParaValue()
	{
		// Returns a new vector holding zero or one name. It is empty when no name is set.
		Vector v = new Vector();
		if( paramName.get() != null )
			v.addElement( paramName.get() );
		return v;
	}

	/** Sets the parameter name to the first of the names, or clears it. */
	public void setParaValue( Vector names )
	{
		// Keeps only element 0; for example ["a", "b"] sets "a", after which getParaValue returns
		// ["a"]. Null or empty input clears the name. A non-String first element throws
		// ClassCastException.
		paramName.set( names == null || names.isEmpty() ? null : (String) names.elementAt( 0 ) );
	}
}
